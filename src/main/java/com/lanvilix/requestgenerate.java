/*
 * Shows a screen that loads a list of subjects from a remote service on a worker thread, fills a
 * spinner with them, and wires the sign-out, home and submit buttons. fetchSubjects builds a
 * request envelope carrying a random request number and sessionTags, signs it with sha512Safe and
 * appendChecksum, posts it as the form field strRequest, and reads COUNT, NAMEi and CODEi tags
 * from the upper-cased reply into two parallel lists. onCreate waits on the shared loadState until
 * the worker sets it to 1, then builds the adapter over those lists. buildCreateRequest assembles
 * a separate CreateSRMS envelope from selectedSubjectCode and details.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class requestgenerate extends SessionActivity {

	ProgressDialog	progressDialog107;
	String			requestXml = "", responseText = null , message = null, requestSignature = null;

	ArrayAdapter<String> dataAdapter;
	/**
	 * subjectNames and subjectCodes are parallel: index 0 is the placeholder with code "0^0", and
	 * index i holds NAMEi and CODEi from the reply.
	 */
	ArrayList<String>	subjectNames = new ArrayList<String>();
	ArrayList<String>	subjectCodes = new ArrayList<String>();
	String 				selectedSubjectCode = "", details = "";

	/**
	 * Volatile so the waiting loop in onCreate sees the worker's write; 0 while loading, 1 once
	 * loading has ended, whether it worked or not.
	 */
	volatile Integer	loadState = 0;

	@Override
	protected void onRestart() { super.onRestart(); }
	@Override
	public void onStop() { super.onStop(); }
	@Override
	public void onPause() { super.onPause(); }
	@Override
	protected void onDestroy() { super.onDestroy(); }
	@Override
	protected void onResume() { super.onResume(); }

	private void fetchSubjects() throws IOException {
		requestXml = "<VSTLREQUEST><REQUESTTYPE>GetSubjects</REQUESTTYPE>"+
				"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
				sessionTags+"</VSTLREQUEST>";
		// The signature covers the XML before the checksum is appended, so it never signs its own
		// checksum.
		requestSignature = sha512Safe(requestXml);
		requestXml = appendChecksum(requestXml, requestSignature);
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams param = httpClient.getParams();
		// 120000 ms is two minutes, used for both connecting and reading.
		HttpConnectionParams.setConnectionTimeout(param, 120000);
		HttpConnectionParams.setSoTimeout(param, 120000);
		HttpPost httpPost = new HttpPost(PreferenceHelper.serviceUrl(this, "https://203.0.113.13/wsSRMS/service.asmx/GetSubjects"));
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("strRequest", requestXml));
		httpPost.setEntity(new UrlEncodedFormEntity(postParameters, HTTP.UTF_8));
		HttpEntity httpEntity;
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				responseText = EntityUtils.toString(httpEntity);
				// Upper-casing lets the upper-case tag names below match, but subject names and
				// codes also come out upper-cased.
				responseText = responseText.toUpperCase();
			}
		} finally {
			// Runs in finally so connections are released even when execute throws.
			httpClient.getConnectionManager().shutdown();
		}
		if (httpEntity != null) {
			// An HTML error page leaves the placeholder-only list in place.
			if(responseText.toUpperCase().startsWith("<!DOCTYPE") || responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
				loadState = 1;
				return;
			}
		}
		// Goes on only when the tag sits past the first character; a reply starting
		// "<VSTLRESPONSE>" has it at index 1, and an absent tag gives -1.
		if(responseText.indexOf("VSTLRESPONSE")<=0) {
			loadState = 1;
			return;
		}
		// Rebuilds both lists from scratch, e.g. COUNT 2 gives names [select1, NAME1, NAME2] and
		// codes ["0^0", CODE1, CODE2].
		subjectNames.clear();
		subjectNames.add(0, getResources().getString(R.string.select1));
		subjectCodes.clear();
		subjectCodes.add(0,"0^0");
		// A missing or non-numeric COUNT throws NumberFormatException, which the catch in onCreate
		// handles; the lists then hold only the placeholder.
		int countSubjects = Integer.parseInt(getTagValue(responseText, "COUNT"));
		for(int i=1;i<=countSubjects;i++) {
			subjectNames.add(i,getTagValue(responseText, "NAME"+i));
			subjectCodes.add(i,getTagValue(responseText, "CODE"+i));
		}
		// Set last so the waiting loop in onCreate reads complete lists.
		loadState = 1;
	}

	final String buildCreateRequest() {
		// Details are HTML-encoded so characters such as < and & cannot break the XML; the subject
		// code goes in as it stands.
		return "<VSTLREQUEST><REQUESTTYPE>CreateSRMS</REQUESTTYPE>"+
				"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
				"<CUSTID>"+customerId+"</CUSTID>"+
				"<SUBCODE>"+selectedSubjectCode+"</SUBCODE>"+
				"<DETAILS>"+TextUtils.htmlEncode(details)+"</DETAILS>"+
				"<MODULENAME>CBS</MODULENAME>"+
				"<CLIENTIP>192.168.1.111</CLIENTIP>"+sessionTags+"</VSTLREQUEST>";
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.requestgenerate, null);
		setContentView(v);
		// Reset before the worker starts so the wait below does not end early.
		loadState = 0;
		final TextView messageView = (TextView) findViewById(R.id.strMsg);
		Spinner subjectSpinner = (Spinner) findViewById(R.id.subject);
		EditText detailsEdit = (EditText) findViewById(R.id.description);

		Thread t = new Thread() 	{
			@Override
			public void run() {
				try {
					fetchSubjects();
				} catch (Exception e) {
					// Any Exception from fetchSubjects, a parse failure included, shows an error
					// message and still sets loadState so the wait ends.
					messageView.setText(R.string.errMsg5);
					loadState = 1;
				}
			}
		};
		// the list offered where the subjects can't be had; a reply replaces it
		subjectNames.add(getResources().getString(R.string.select1));
		subjectCodes.add("0^0");
		t.start();

		// Block until the subject list has been loaded
		while(loadState<1) { }

		// Built only after the wait, so the spinner shows the lists as the worker left them.
		dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, subjectNames);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		subjectSpinner.setAdapter(dataAdapter);
		subjectSpinner.setClickable(true);
		subjectSpinner.requestFocus(0);
		selectedSubjectCode = "";
		details = "";
		message = "";

		progressDialog107 = new ProgressDialog(this);
		progressDialog107.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog107.setTitle(R.string.bank_name);
		progressDialog107.setIndeterminate(true);
		progressDialog107.setIcon(R.drawable.icon);
		progressDialog107.setCancelable(false);
		((ImageView)findViewById(R.id.imageViewSignOut)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(requestgenerate.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
				Thread thread = new Thread()	{
					@Override
					public void run() {
						int i = 0;
						try {
							// Four 50 ms sleeps give the toast about 200 ms before the process is
							// killed; finally kills it even if the sleep is interrupted.
							while(i<200) {
								sleep(50);
								i = i+50;
							}
						} catch (InterruptedException e) {
						} finally {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				};
				thread.start();
			}
		});
		((ImageView)findViewById(R.id.imageViewHome)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The builder is handed to the submit listener; its OK button only dismisses the dialog.
		final AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
		alertBox.setTitle(R.string.bank_name);
		alertBox.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		});
		((Button)findViewById(R.id.button1)).setOnClickListener(new SubmitClickListener17(this, subjectSpinner, alertBox, detailsEdit, messageView));
    }

	
}

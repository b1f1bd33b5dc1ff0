/*
 * Shows a screen prefilled with the session's user id, mobile number and customer name, and on
 * submit posts a KYC-status request to a web service and shows the reply in a dialog.
 * checkKycStatus builds the XML request from session values, appends a checksum and sends it on a
 * background thread. When resultMessage is set, that thread signals a Handler created on the UI
 * thread, which dismisses the progress dialog and shows the result. The fields response,
 * resultMessage, requestXml and requestChecksum are shared between that thread and the UI thread,
 * and closing the result dialog finishes the activity.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class KYCCheck extends SessionActivity {

	private EditText mobileNoField;
	private EditText userNameField;
	private EditText nameField;
	private Button submitButton;
	/**
	 * Modal spinner shown for the whole request; only the Handler in checkKycStatus dismisses it.
	 */
	ProgressDialog progressDialog16;
	private ImageView signOutImage;
	private ImageView homeImage;

	AlertDialog.Builder messageDialogBuilder;
	/**
	 * Builder for the reply dialog; its OK button finishes the activity, while the OK button of
	 * messageDialogBuilder only dismisses its own dialog.
	 */
	AlertDialog.Builder resultDialogBuilder;
	String response = null;
	/**
	 * Written by the worker thread before it signals the Handler, then read on the UI thread in
	 * handleMessage.
	 */
	String resultMessage = null;
	private String requestXml = "";
	private String requestChecksum = "";

	/**
	 * Values are concatenated without escaping, and sessionTags is inserted as it stands just
	 * before the closing tag. A new random UUID on each call gives every request its own
	 * UNIQUEREQNO.
	 */
	private String buildRequestXml() {
		String uniqueReqNo = UUID.randomUUID().toString();
		return "<VSTLREQUEST>"
				+ "<REQUESTTYPE>CHECKAIRTELKYCSTATUS</REQUESTTYPE>"
				+ "<UNIQUEREQNO>"
				+ uniqueReqNo
				+ "</UNIQUEREQNO>"
				+ "<LOGAUTO>613</LOGAUTO>"
				+ "<PROGID>219</PROGID>"
				+ "<CHANNEL>MB</CHANNEL>"
				+ "<SUBCHANNEL>MB</SUBCHANNEL>"
				+ "<APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERIDLOG>"
				+ currentUserId
				+ "</USERIDLOG>"
				+ "<USERALPHACODE>"
				+ currentUserId
				+ "</USERALPHACODE>"
				+ "<CUSTID>"
				+ customerId
				+ "</CUSTID>"
				+ "<MOBNO>" +customerMobileNo
				+ "</MOBNO>" +sessionTags
				+"</VSTLREQUEST>";
	}

	private void checkKycStatus() {
		// Shown on the UI thread before the worker starts, so the spinner is already up when the
		// request goes out.
		progressDialog16.show();
		// Built on the calling UI thread, so handleMessage runs there; the worker thread itself
		// never touches the dialogs.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog16.dismiss();
				resultDialogBuilder.setMessage(resultMessage);
				resultDialogBuilder.show();
			}
		};
		new Thread() {
			public void run() {
				// The checksum is computed over the XML before anything is appended, and the
				// result of appendChecksum then replaces requestXml.
				requestXml = buildRequestXml();
				requestChecksum = sha512Safe(requestXml);
				requestXml = appendChecksum(requestXml, requestChecksum);
				// Cleared so a reply from an earlier submit is never reused.
				response = null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpParams httpParams = httpClient.getParams();
					// Connect and read timeouts are each 120000 ms, so a silent server can keep
					// the spinner up for up to two minutes per phase.
					HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
					HttpConnectionParams.setSoTimeout(httpParams, 120000);
					HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/CheckAirtelKYCStatus");
					List nameValuePair = new ArrayList<>();
					// The whole XML travels as one form field, strRequest, URL-encoded as UTF-8.
					nameValuePair.add(new BasicNameValuePair("strRequest", requestXml));
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
					HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();
					if (httpEntity != null) {
						// Upper-cased here, so the prefix checks and the tag names passed to
						// getTagValue are all in upper case.
						response = EntityUtils.toString(httpEntity).toUpperCase();
						// A reply that starts like an HTML page or an HTML error title is mapped
						// to errMsg5 and ends the thread early; the finally block still shuts the
						// client down.
						if (response.toUpperCase().startsWith("<!DOCTYPE")
								|| response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							resultMessage = getResources().getString(R.string.errMsg5);
							handler.sendEmptyMessage(0);
							return;
						}
					}
					// Both branches take RESULTDESC, so the dialog shows that tag's text whatever
					// RESULTCODE holds.
					resultMessage = getTagValue(response, "RESULTCODE").equals("0") ?
							getTagValue(response, "RESULTDESC") :
							getTagValue(response, "RESULTDESC");
							handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					resultMessage = getResources().getString(R.string.errMsg5);
					handler.sendEmptyMessage(0);
				} finally {
					// Runs on every path, including the early return, and releases the client's
					// connections.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		setContentView(layoutInflater.inflate(R.layout.activity_kyccheck,
				null));
		mobileNoField = (EditText) findViewById(R.id.etMobileNo);
		userNameField = (EditText) findViewById(R.id.etUserName);
		nameField = (EditText) findViewById(R.id.etName);
		submitButton = (Button) findViewById(R.id.btnSubmit);
		// The fields are only filled for display; buildRequestXml reads the session values, not
		// the text typed here.
		userNameField.setText(currentUserId);
		mobileNoField.setText(customerMobileNo);
		nameField.setText(pendingCustomerName);
		signOutImage = (ImageView) findViewById(R.id.imageViewSignOut);
		homeImage = (ImageView) findViewById(R.id.imageViewHome);
		progressDialog16 = new ProgressDialog(this);
		progressDialog16.setMessage(this.getResources().getString(
				R.string.waitMsg));
		progressDialog16.setTitle(R.string.bank_name);
		progressDialog16
		.setIndeterminate(true);
		progressDialog16.setIcon(R.drawable.icon);
		// Back cannot cancel the spinner, so the user waits until the Handler dismisses it.
		progressDialog16.setCancelable(false);
		signOutImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showExitDialog(KYCCheck.this);
			}
		});
		homeImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				KYCCheck.this.finish();
			}
		});
		messageDialogBuilder = new AlertDialog.Builder(this);
		messageDialogBuilder.setTitle(R.string.bank_name);
		messageDialogBuilder.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		resultDialogBuilder = new AlertDialog.Builder(this);
		resultDialogBuilder.setTitle(R.string.bank_name);
		resultDialogBuilder.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				KYCCheck.this.finish();
			}
		});
		// Each press starts a new request thread; the modal spinner blocks further presses while a
		// request runs.
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkKycStatus();
			}
		});
	}
}

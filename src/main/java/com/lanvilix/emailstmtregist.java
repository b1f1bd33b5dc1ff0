/*
 * Lets the user register or deregister an account for statements by email, with the mode taken
 * from an intent extra where 0 means register and 1 means deregister. onCreate fills the account
 * and frequency spinners and hides the frequency picker when deregistering. It then wires the
 * submit button, which checks the choices and the network before calling makeRequest. makeRequest
 * posts a signed XML request on a worker thread and verifies the response checksum. The outcome
 * goes back through the result and resultmsg fields to a Handler that updates the message view on
 * the thread that created it.
 */
package com.lanvilix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class emailstmtregist extends SessionActivity {
	/**
	 * Holds the outgoing XML, which is overwritten with the checksummed version before it is
	 * posted.
	 */
	private String						requestXml						= "";
	private String						signature						= "";
	String						response						= null;
	String						resultmsg						= null;
	String						accountNo						= null;
	String						frequency						= null;
	/**
	 * Written by the worker thread and read by the Handler, so it is set before sendEmptyMessage
	 * is called.
	 */
	Boolean						result							= false;
	ArrayAdapter<String>	adapter;
	ArrayAdapter<String>	frequencyAdapter;
	/**
	 * 0 selects registration and 1 deregistration; it drives the DISABLED tag, the visible
	 * frequency picker and the success text.
	 */
	int						menuPosition					= 0;
	TextView					frequencyLabel							= null;
	TextView					messageView						= null;
	ProgressDialog				progressDialog67;
	String						email							= null;

	/**
	 * frequencyNames and frequencyCodes are parallel lists indexed by spinner position, so
	 * position 1 (monthly) sends code "3".
	 */
	ArrayList<String>			frequencyNames						= new ArrayList<String>();
	ArrayList<String>			frequencyCodes						= new ArrayList<String>();

	/**
	 * Shows the progress dialog, then runs the network exchange off the UI thread; each path of
	 * the worker sends one empty message so the dialog gets dismissed.
	 */
	private void makeRequest() {
		progressDialog67.show();
		// Created on the calling thread, so handleMessage runs on that thread's looper and can
		// update the views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog67.dismiss();
				if (result == true) {
					messageView.setText(menuPosition == 0 ? R.string.emailregistsucc : R.string.emailderegistsucc);
				} else {
					messageView.setText(resultmsg);
				}
			}
		};
		Thread transactionThread = new Thread() {
			@Override
			public void run() {
				HttpClient httpclient = null;
				try {
					// Shared state is reset first so a previous request's outcome cannot carry
					// over into this one.
					resultmsg = "";
					result = false;
					response = null;
					// Deregistration sends DISABLED=1, registration DISABLED=0.
					String disabled = menuPosition == 1 ? "1" : "0";
					requestXml = "<VSTLREQUEST><REQUESTTYPE>STATEMENTBYEMAILACTIVATION</REQUESTTYPE>" + "<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>" + "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" + "<CUSTID>" + customerId + "</CUSTID>"
							+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + "<DISABLED>" + disabled + "</DISABLED>" + "<ACNO>" + accountNo + "</ACNO>" + "<EMAILID>" + custEmailId + "</EMAILID>" + "<FREQUENCY>" + frequency + "</FREQUENCY>"
							+ "<PROGID>63</PROGID>" + "<CHANNEL>IB</CHANNEL>" + "<SUBCHANNEL>IB</SUBCHANNEL>" + "<APPSERVLOG>SERVER8</APPSERVLOG>" + "<USERIDLOG>" + currentUserId + "</USERIDLOG>" + sessionTags + "</VSTLREQUEST>";
					// The digest is taken over the plain request before appendChecksum adds it, so
					// the checksum covers only the original XML.
					signature = SessionActivity.sha512Safe(requestXml);
					requestXml = SessionActivity.appendChecksum(requestXml, signature);
					httpclient = new DefaultHttpClient();
					HttpParams httpParameters = httpclient.getParams();
					// Both the connect and read timeouts are 120000 ms, i.e. two minutes.
					HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
					HttpConnectionParams.setSoTimeout(httpParameters, 120000);
					HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/StatementByEmailActivation");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpEntity resEntity = httpclient.execute(httppost).getEntity();
					if (resEntity != null) {
						// The body is upper-cased here, which is why every later tag name and
						// entity pattern is written in upper case.
						response = EntityUtils.toString(resEntity).toUpperCase();
						// An HTML page in place of XML means a server error page; the DOCTYPE case
						// and the error-title case get different messages.
						if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							if (response.toUpperCase().startsWith("<!DOCTYPE")) {
								resultmsg = getResources().getString(R.string.errMsg1);
							} else {
								resultmsg = getResources().getString(R.string.errMsg2);
							}
							handler.sendEmptyMessage(0);
							return;
						}
					}
					// Fails when VSTLRESPONSE is absent (-1) or at index 0, so the tag must appear
					// after at least one character such as its opening bracket.
					if (response.indexOf("VSTLRESPONSE") <= 0) {
						resultmsg = getResources().getString(R.string.errMsg3);
						handler.sendEmptyMessage(0);
						return;
					}
					// The payload arrives entity-escaped; replacing &LT;, &GT; and then &AMP;
					// restores the inner tags, and doing &AMP; last turns "&AMP;LT;" into "&LT;"
					// rather than "<".
					String unescaped = SessionActivity.replaceAllOccurrences(response, "&LT;", "<");
					unescaped = SessionActivity.replaceAllOccurrences(unescaped, "&GT;", ">");
					unescaped = SessionActivity.replaceAllOccurrences(unescaped, "&AMP;", "&");
					String vstlResponse = SessionActivity.getXmlTagValue(unescaped, "VSTLRESPONSE");
					// the response checksum is computed and compared with the one received
					String localChecksum = SessionActivity.sha512Safe("<VSTLRESPONSE>" + vstlResponse + "</VSTLRESPONSE>");
					// When the response has no VSTLCHECKSUM tag, the received value is taken as
					// "0", and the local digest is compared against that.
					if (!localChecksum.equalsIgnoreCase(response.indexOf("VSTLCHECKSUM") <= 0 ? "0" : SessionActivity.getXmlTagValue(unescaped, "VSTLCHECKSUM"))) {
						resultmsg = getResources().getString(R.string.errMsg4);
						handler.sendEmptyMessage(0);
						return;
					}
					// RESULTCODE 0 marks success; RESULTDESC is stored in both branches, but the
					// Handler shows it only on failure and uses its own success string otherwise.
					if (SessionActivity.getTagValue(response, "RESULTCODE").equals("0")) {
						result = true;
						resultmsg = SessionActivity.getTagValue(response, "RESULTDESC");
						handler.sendEmptyMessage(0);

					} else {
						result = false;
						resultmsg = SessionActivity.getTagValue(response, "RESULTDESC");
						handler.sendEmptyMessage(0);

					}
					return;
				} catch (Exception e) {
					e.printStackTrace();
					resultmsg = getResources().getString(R.string.errMsg5);
					handler.sendEmptyMessage(0);
					return;
				} finally {
					// The connection manager is shut down on every exit path, including the early
					// returns.
					if (httpclient != null) {
						httpclient.getConnectionManager().shutdown();
					}
				}
			}
		};
		transactionThread.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();
		// The extra defaults to 0, so a missing value opens the registration mode.
		menuPosition = getIntent().getIntExtra("com.vstl.mbank.menuposition", 0);
		setContentView(LayoutInflater.from(this).inflate(R.layout.registeremailstatement, null));
		frequencyLabel = (TextView) findViewById(R.id.bAcNoF);
		TextView lblTv = (TextView) findViewById(R.id.inquiry5);
		// The heading text differs between the registration and deregistration modes.
		lblTv.setText(menuPosition == 0 ? R.string.req4 : R.string.req5);
		EditText emailTv = (EditText) findViewById(R.id.emailadd);
		emailTv.setText(custEmailId);
		messageView = (TextView) findViewById(R.id.strMsg);
		Spinner accounts = (Spinner) findViewById(R.id.accountno);
		Spinner frequencies = (Spinner) findViewById(R.id.frequency);
		frequencyNames.clear();
		// Index 0 is the prompt entry paired with code "0", so an untouched frequency spinner maps
		// to "0".
		frequencyNames.add(0, getResources().getString(R.string.select1));
		frequencyNames.add(1, getResources().getString(R.string.monthly));
		frequencyCodes.clear();
		frequencyCodes.add(0, "0");
		frequencyCodes.add(1, "3");
		// adapter
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, operativeAccountNos);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accounts.setAdapter(adapter);
		accounts.setClickable(true);
		accounts.requestFocus(0);
		frequencyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, frequencyNames);
		frequencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		frequencies.setAdapter(frequencyAdapter);
		frequencies.setClickable(true);
		frequencies.requestFocus(0);
		resultmsg = "";
		accountNo = "";
		// Frequency matters only when registering; when deregistering, the hidden picker stays at
		// position 0, so FREQUENCY is sent as "0".
		if (menuPosition == 0) {
			frequencies.setVisibility(View.VISIBLE);
			frequencyLabel.setVisibility(View.VISIBLE);
		} else {
			frequencies.setVisibility(View.GONE);
			frequencyLabel.setVisibility(View.GONE);
		}
		progressDialog67 = new ProgressDialog(this);
		progressDialog67.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog67.setTitle(R.string.bank_name);
		progressDialog67.setIndeterminate(true);
		progressDialog67.setIcon(R.drawable.icon);
		// Not cancelable, so the user cannot close it while the request runs; in this class only
		// the Handler dismisses it.
		progressDialog67.setCancelable(false);
		ImageView imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
		imageViewSignOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				emailstmtregist.this.showExitDialog(emailstmtregist.this);
			}
		});
		ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
		imageViewHome.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				emailstmtregist.this.finish();
			}
		});
		// One builder serves every validation message; each show call builds a new dialog with the
		// latest message.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.bank_name);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		Button submitButton = (Button) findViewById(R.id.button1);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: account, then frequency (registration only), then
				// connectivity; the first failure shows its message and stops.
				if (accounts.getSelectedItem().toString().equalsIgnoreCase(emailstmtregist.this.getResources().getString(R.string.select))) {
					builder.setMessage(R.string.plsselectacno);
					builder.show();
					accounts.requestFocus(0);
					accountNo = "";
					return;
				} else if ((menuPosition == 0) && (frequencies.getSelectedItem().toString().equalsIgnoreCase(emailstmtregist.this.getResources().getString(R.string.select1)))) {
					builder.setMessage(R.string.plssetfrequency);
					builder.show();
					frequencies.requestFocus(0);
					return;
				} else {
					accountNo = accounts.getSelectedItem().toString();
					// Reads the code at the same position as the selected name, e.g. position 1
					// gives "3".
					frequency = frequencyCodes.get(frequencies.getSelectedItemPosition());
					email = custEmailId;
					if (!SessionActivity.isNetworkAvailable(emailstmtregist.this)) {
						builder.setMessage(R.string.connotavailable);
						builder.show();
						return;
					} else {
						makeRequest();
					}
				}
			}
		});
	}

	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}

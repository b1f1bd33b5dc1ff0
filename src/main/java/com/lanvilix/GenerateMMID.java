/*
 * Requests a new MMID for one of the customer's operative accounts from a remote service, through
 * a two-step screen. The first panel collects the account from a spinner and a terms checkbox.
 * Continue validates both and swaps to a confirmation panel showing the account, while Cancel
 * swaps back. Confirm builds the request with buildMmidRequest on a worker thread, appends a
 * checksum, posts it and checks the response checksum. The worker then leaves the outcome in
 * responseXml and resultMessage and signals a Handler, which shows the message in a dialog whose
 * OK either closes the screen on success or only dismisses it.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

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
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GenerateMMID extends SessionActivity {

	private TextView nameView;
	private TextView mobileView;
	private TextView accountView;
	private TextView mobileNoView;
	private TextView userNameView;
	private ImageView signOutView;
	private ImageView homeView;
	/**
	 * Written by the worker thread; the Handler reads responseXml and resultMessage to choose and
	 * fill its dialog.
	 */
	String requestXml = "";
	String checksum = "";
	String responseXml = null;
	String resultMessage = null;
	private Button continueButton;
	private Button cancelButton;
	private Button confirmButton;
	private CheckBox termsCheckBox;
	private ScrollView mainScroll;
	private LinearLayout confirmLayout;
	Spinner accountSpinner;
	ArrayAdapter<String> accountAdapter;
	ProgressDialog progressDialog13;

	/**
	 * Builds the GENMMID request XML. The account goes into ACNO, currentUserId fills both
	 * USERIDLOG and USERALPHACODE, MOBNO comes from customerMobileNo, TPIN is left empty and
	 * sessionTags is inlined before the closing tag. A new random UUID on each call keeps
	 * UNIQUEREQNO distinct between attempts.
	 */
	final String buildMmidRequest(String account, String mobileNumber) {

		return "<VSTLREQUEST><REQUESTTYPE>GENMMID</REQUESTTYPE><UNIQUEREQNO>"
				+ UUID.randomUUID().toString()
				+ "</UNIQUEREQNO><PROGID>11</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"
				+ currentUserId + "</USERIDLOG><USERALPHACODE>"
				+ currentUserId
				+ "</USERALPHACODE><TPIN></TPIN><MODULETYPE>2</MODULETYPE><CUSTID>"
				+ customerId + "</CUSTID><ACNO>" + account
				+ "</ACNO><MOBNO>" + customerMobileNo
				+ "</MOBNO><PRIMAC>0</PRIMAC><QUERY>0</QUERY>" + sessionTags
				+ "</VSTLREQUEST>";

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater inflater = LayoutInflater.from(this);
		View globalView = inflater
				.inflate(R.layout.activity_generate_mmid, null);
		setContentView(globalView);

		nameView = (TextView) findViewById(R.id.cName);
		mobileView = (TextView) findViewById(R.id.cMobile);
		accountView = (TextView) findViewById(R.id.cAcno);
		mobileNoView = (TextView) findViewById(R.id.cMobNo);
		userNameView = (TextView) findViewById(R.id.cUname);

		continueButton = (Button) findViewById(R.id.btnContinue);
		confirmButton = (Button) findViewById(R.id.btnConfirm);
		cancelButton = (Button) findViewById(R.id.btnCancel);

		accountSpinner = (Spinner) findViewById(R.id.balqueryacnospinner);
		termsCheckBox = (CheckBox) findViewById(R.id.tandc);

		mainScroll = (ScrollView) findViewById(R.id.scrollMain);
		confirmLayout = (LinearLayout) findViewById(R.id.layoutConfirmScreen);

		progressDialog13 = new ProgressDialog(this);
		progressDialog13
				.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog13.setTitle(R.string.bank_name);
		progressDialog13.setIndeterminate(true);
		progressDialog13.setIcon(R.drawable.icon);
		progressDialog13.setCancelable(false);

		// Backed by operativeAccountNos, so a spinner position indexes that same list when the
		// confirmation panel is filled.
		accountAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, operativeAccountNos);
		accountAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(accountAdapter);
		accountSpinner.setClickable(true);
		accountSpinner.requestFocus(0);

		signOutView = (ImageView) findViewById(R.id.imageViewSignOut);
		homeView = (ImageView) findViewById(R.id.imageViewHome);

		// Masks all but the characters from index 5 on, so "1234567890" becomes "XXXXX67890"; a
		// number shorter than five characters makes substring throw.
		String tempPhone = "XXXXX" + customerMobileNo.substring(5);

		// The same upper-cased name and masked number are written to two pairs of views.
		nameView.setText(currentUserName.toUpperCase());
		mobileView.setText(tempPhone);
		userNameView.setText(currentUserName.toUpperCase());
		mobileNoView.setText(tempPhone);

		signOutView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showExitDialog(GenerateMMID.this);

			}

		});

		homeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}

		});

		// alertbox only dismisses itself, while finishAlert below closes the screen on OK and is
		// shown only for a RESULTCODE of "0".
		final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle(R.string.bank_name);
		alertbox.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}

				});

		final AlertDialog.Builder finishAlert = new AlertDialog.Builder(this);
		finishAlert.setTitle(R.string.bank_name);
		finishAlert.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}

				});

		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order, account chosen first and then terms accepted; only when
				// both pass does the confirmation panel replace the form.
				if (accountSpinner.getSelectedItem().toString()
						.equalsIgnoreCase(
								getResources().getString(R.string.select))) {
					alertbox.setMessage(R.string.plsselectacno);
					alertbox.show();
					accountSpinner.requestFocus(0);
				} else if (!termsCheckBox.isChecked()) {
					alertbox.setMessage(R.string.plsactandc);
					alertbox.show();
					termsCheckBox.requestFocus(0);
				} else {
					mainScroll.setVisibility(View.GONE);
					confirmLayout.setVisibility(View.VISIBLE);
					// Shows the entry of operativeAccountNos at the spinner's position, the same
					// list that backs the spinner.
					accountView.setText(operativeAccountNos
							.get(accountSpinner.getSelectedItemPosition()));
					accountSpinner.requestFocus(0);
				}

			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isNetworkAvailable(GenerateMMID.this)) {
					alertbox.setMessage(R.string.connotavailable);
					alertbox.show();
				} else {

					// Not cancelable, as set above, so it stays up until the Handler dismisses it.
					progressDialog13.show();

					// Made on the UI thread in this click handler, so handleMessage may update
					// views. It picks the dialog by RESULTCODE in responseXml and shows
					// resultMessage, which the worker sets on every path before it signals.
					final Handler requestHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							progressDialog13.dismiss();
							if (getTagValue(responseXml, "RESULTCODE").equals(
									"0")) {
								finishAlert.setMessage(resultMessage);
								finishAlert.show();
							} else {

								alertbox.setMessage(resultMessage);
								alertbox.show();
							}

						}

					};

					Thread thread = new Thread() {
						@Override
						public void run() {

							// Created before the try so the finally block has it to shut down.
							HttpClient httpclient = new DefaultHttpClient();
							try {
								requestXml = buildMmidRequest(accountSpinner
										.getSelectedItem().toString(), "");

								checksum = sha512Safe(requestXml);
								requestXml = appendChecksum(requestXml,
										checksum);
								// Reset so the Handler reads this request's outcome rather than
								// the previous one's.
								resultMessage = "";
								responseXml = "";

								HttpParams hparams = httpclient.getParams();
								HttpConnectionParams.setConnectionTimeout(
										hparams, 120000);
								HttpConnectionParams.setSoTimeout(hparams,
										120000);
								HttpPost httppost = new HttpPost(
										"https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GENMMID");
								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								nameValuePairs.add(new BasicNameValuePair(
										"strRequest", requestXml));
								httppost.setEntity(new UrlEncodedFormEntity(
										nameValuePairs, "UTF-8"));

								HttpResponse response = httpclient
										.execute(httppost);
								HttpEntity entity = response.getEntity();
								if (entity != null) {
									responseXml = EntityUtils.toString(
											entity).toUpperCase();
									// Error pages are caught before any parsing: <!DOCTYPE maps to
									// errMsg1 and the error-titled HTML page to errMsg2.
									if (responseXml.toUpperCase().startsWith(
											"<!DOCTYPE")
											|| responseXml
													.toUpperCase()
													.startsWith(
															"<HTML><HEAD><TITLE>ERROR")) {
										resultMessage = responseXml
												.toUpperCase().startsWith(
														"<!DOCTYPE") ? getResources()
												.getString(R.string.errMsg1)
												: getResources().getString(
														R.string.errMsg2);
										requestHandler.sendEmptyMessage(0);
										return;
									}

								}

								String out = "";

								// Entities are matched in upper case because the body was
								// uppercased. &AMP; is replaced last, so a literal "&AMP;LT;" ends
								// up as "&LT;" rather than "<".
								out = replaceAllOccurrences(
										responseXml, "&LT;", "<");
								out = replaceAllOccurrences(
										out, "&GT;", ">");
								out = replaceAllOccurrences(out,
										"&AMP;", "&");
								// the response is accepted only if its checksum matches the received one
								String tempChecksum = sha512Safe("<VSTLRESPONSE>"
										+ getXmlTagValue(out,
												"VSTLRESPONSE")
										+ "</VSTLRESPONSE>");

								// The local hash covers the VSTLRESPONSE element text rewrapped in
								// its tags. When "VSTLCHECKSUM" is absent (indexOf -1) or sits at
								// index 0, the received value is taken as "0".
								String rcvdchecksum = (responseXml
										.indexOf("VSTLCHECKSUM") <= 0) ? "0"
										: getXmlTagValue(out, "VSTLCHECKSUM");

								// Compared ignoring case, since the received value was uppercased
								// along with the whole body; a mismatch reports errMsg4 and skips
								// reading the result.
								if (!tempChecksum
										.equalsIgnoreCase(rcvdchecksum)) {
									resultMessage = getResources().getString(
											R.string.errMsg4);
									requestHandler.sendEmptyMessage(0);
									return;
								}

								// On success the MMID is appended to the mmidmsg text and also
								// stored in generatedMmid; otherwise RESULTDESC becomes the
								// message.
								if (getTagValue(responseXml, "RESULTCODE")
										.equals("0")) {
									resultMessage = getResources().getString(
											R.string.mmidmsg)
											+ getTagValue(responseXml, "MMID");
									generatedMmid = getTagValue(responseXml,
											"MMID");
									requestHandler.sendEmptyMessage(0);
								} else {
									resultMessage = getTagValue(responseXml,
											"RESULTDESC");
									requestHandler.sendEmptyMessage(0);
								}

							} catch (Exception e) {
								// Any failure reports errMsg5, and the Handler is still signalled
								// so the progress dialog is dismissed.
								e.printStackTrace();
								resultMessage = getResources().getString(
										R.string.errMsg5);
								requestHandler.sendEmptyMessage(0);
							} finally {
								httpclient.getConnectionManager().shutdown();
							}
						}
					};
					thread.start();

				}

			}
		});

		// Returns to the form without clearing the chosen account or the checkbox.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mainScroll.setVisibility(View.VISIBLE);
				confirmLayout.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * The lifecycle overrides only delegate to SessionActivity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

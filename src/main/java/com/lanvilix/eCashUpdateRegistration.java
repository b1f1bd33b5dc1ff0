/*
 * Screen that changes an e-cash registration in two steps, preview then confirm. onCreate builds
 * the dialogs and views, gives each parallel account list a placeholder at index 0, wires the
 * listeners, and calls loadAccountNumbers last. Its worker thread posts a hashed active-accounts
 * request and fills the lists that back the spinner. The package-visible fields and the two
 * request builders are open to the submit and confirm listeners, which receive this activity. So
 * response, errorMessage and otpId are shared by the worker thread, the handlers and those
 * listeners.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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

public class eCashUpdateRegistration extends SessionActivity {
	/**
	 * Holds the activity itself so anonymous handlers and dialog builders can use it as their
	 * Context.
	 */
	private Context context = this;
	static final String logTag = AirtelRegister.class.getSimpleName();
	/**
	 * Raw server reply, upper-cased in loadAccountNumbers so getTagValue can look up upper-case
	 * tag names; PreviewResultHandler also reads OTPID from it.
	 */
	java.lang.String response = null;
	/**
	 * Stays null on success in loadAccountNumbers, whose handler shows a dialog only when it is
	 * non-null; PreviewResultHandler instead treats any non-empty text as an error.
	 */
	java.lang.String errorMessage = null;
	java.lang.String requestXml = "";
	java.lang.String requestHash = "";
	private ArrayList<String> selectLabels = new ArrayList<String>();
	private ArrayList<String> selectCodes = new ArrayList<String>();
	/**
	 * Shared with the loading handler and PreviewResultHandler, each of which dismisses it when
	 * its reply arrives.
	 */
	ProgressDialog progressDialog66;
	Spinner accountSpinner;
	EditText reasonInput;
	EditText aliasInput;

	TextView accountNumberLabel;
	TextView aliasLabel;
	TextView reasonLabel;
	
	/**
	 * Set from the preview reply by PreviewResultHandler; if confirmation runs before a successful
	 * preview it is still empty.
	 */
	java.lang.String otpId ="";

	EditText otpInput;


	private Button submitButton, confirmButton;

	/**
	 * The details panel is shown first; PreviewResultHandler hides it and shows the OTP panel
	 * after a successful preview.
	 */
	android.widget.FrameLayout otpLayout, detailsLayout;
	
	/**
	 * Together with the next ten lists this is a set of parallel lists: the same index names the
	 * same account in every list. Each starts with one placeholder entry from onCreate, so server
	 * accounts begin at index 1.
	 */
	private ArrayList<String> emails = new ArrayList<String>();
	ArrayList<String> accountNumbers = new ArrayList<String>();
	private ArrayList<String> accountLabels = new ArrayList<String>();
	private ArrayList<String> baseTypes = new ArrayList<String>();
	private ArrayList<String> currencyCodes = new ArrayList<String>();
	private ArrayList<String> wallets = new ArrayList<String>();
	private ArrayList<String> fvrValues = new ArrayList<String>();
	private ArrayList<String> accountNames = new ArrayList<String>();
	private ArrayList<String> addresses = new ArrayList<String>();
	private ArrayList<String> cities = new ArrayList<String>();
	private ArrayList<String> countries = new ArrayList<String>();
	private ArrayList<String> mobileNumbers = new ArrayList<String>();

	/**
	 * Fetches the customer's active accounts on a background thread. The handler is created here
	 * on the main thread; it closes the progress dialog, refreshes the spinner and shows any error.
	 */
	private void loadAccountNumbers() {
		progressDialog66.show();

		// Created on the main thread, so handleMessage runs there, where the dialog and adapter
		// can be touched safely.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog66.dismiss();
				// The adapter is backed by accountLabels, so rows added by the worker thread
				// appear only after this notify.
				accountAdapter.notifyDataSetChanged();
				if (errorMessage != null) {
					new AlertDialog.Builder(context).setTitle(com.lanvilix.R.string.bank_name)
							.setMessage(errorMessage)
							.setNeutralButton(com.lanvilix.R.string.ok, null).show();
				}
			}
		};

		new Thread() {
			public void run() {
				// The request is hashed and the checksum appended before it is sent
				requestXml = buildActiveAccountsRequest();
				requestHash = SessionActivity.sha512Safe(requestXml);
				requestXml = SessionActivity.appendChecksum(requestXml, requestHash);

				HttpClient httpclient = new DefaultHttpClient();
				try {
					HttpParams params = httpclient.getParams();
					// 120000 ms gives two minutes for both connecting and waiting on the socket.
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);

					HttpPost post = new HttpPost(
							"https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetActiveAcNoList");

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// The signed XML travels as the single URL-encoded form field strRequest, in
					// UTF-8.
					nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
					post.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

					HttpEntity resEntity = httpclient.execute(post).getEntity();
					if(resEntity!=null)
					{
						response = EntityUtils.toString(resEntity).toUpperCase();
						// An HTML page instead of XML is treated as a server error; the early
						// return skips parsing, but the finally block still shuts the client down.
						if(response.toUpperCase().startsWith("<!DOCTYPE") ||
								response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
							errorMessage = getResources().getString(com.lanvilix.R.string.errMsg5);
							handler.sendEmptyMessage(0);
							return;
						}
					}



					Log.d(logTag, "get account no response code: " + getTagValue(response, "RESULTCODE"));

					// Only RESULTCODE "0" fills the lists; any other code shows the server's
					// RESULTDESC text.
					if (getTagValue(response, "RESULTCODE").equals("0")) {
						// COUNT sets how many numbered tag groups to read, e.g. 3 reads ACNO1 to
						// ACNO3. A missing or non-numeric COUNT throws NumberFormatException,
						// which the catch below turns into errMsg5.
						int count = Integer.parseInt(getTagValue(response,"COUNT"));
						for(int i = 1;i<=count;i++) {

							// Only accounts of base type 2, 3 or 4 are listed
							if(getTagValue(response,"BASETYPE"+i).toString().equalsIgnoreCase("2") ||
									getTagValue(response,"BASETYPE"+i).toString().equalsIgnoreCase("3")||
									getTagValue(response,"BASETYPE"+i).toString().equalsIgnoreCase("4")) {

								// Kept accounts are appended after the placeholder in reply order,
								// e.g. BASETYPE1=2, BASETYPE2=5, BASETYPE3=3 puts accounts 1 and 3
								// at indexes 1 and 2.
								emails.add(getTagValue(response, "EMAIL"+i));
								accountNumbers.add(getTagValue(response, "ACNO"+i));
								// The spinner shows "ACNO - ACNAME" while accountNumbers keeps the
								// bare number at the same index.
								accountLabels.add(getTagValue(response, "ACNO"+i)+" - " +getTagValue(response, "ACNAME"+i));
								baseTypes.add(getTagValue(response, "BASETYPE"+i));
								currencyCodes.add(getTagValue(response, "CURRENCYCODE"+i));
								wallets.add(getTagValue(response, "WALLET"+i));
								fvrValues.add(getTagValue(response, "FVR"+i));
								accountNames.add(getTagValue(response, "ACNAME"+i));
								addresses.add(getTagValue(response, "ADDRESS"+i));
								cities.add(getTagValue(response, "CITY"+i));
								countries.add(getTagValue(response, "COUNTRY"+i));
								mobileNumbers.add(getTagValue(response, "MOBILE"+i));
							}
						}

					} else {
						errorMessage = getTagValue(response, "RESULTDESC");
					}

					handler.sendEmptyMessage(0);

				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, whether network, parsing or a missing tag, replaces the message
					// with the generic errMsg5 text.
					errorMessage = getResources().getString(com.lanvilix.R.string.errMsg5);
					handler.sendEmptyMessage(0);
				} finally {
					// Runs on every path, including the early return for HTML error pages.
					httpclient.getConnectionManager().shutdown();
				}

			}
		}.start();
	}

	/**
	 * A fresh random UUID goes into UNIQUEREQNO on every call, so no two requests share a number.
	 * The user and customer ids come from SessionActivity fields.
	 */
	private java.lang.String buildActiveAccountsRequest() {
		java.lang.String request = "";

		request += "<VSTLREQUEST>";
		request += "<REQUESTTYPE>GETACTIVEACNOLIST</REQUESTTYPE>";
		request += "<ISFOREX>1</ISFOREX>";
		request += "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
		request += "<PROGID>312</PROGID>";
		request += "<CHANNEL>MB</CHANNEL>";
		request += "<SUBCHANNEL>MB</SUBCHANNEL>";
		request +="<APPSERVLOG>APP1</APPSERVLOG>";
		request += "<USERIDLOG>" + currentUserId + "</USERIDLOG>";
		request += "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>";
		request += "<CUSTID>" + customerId + "</CUSTID>";
		request += "<CUSTOMERGROUP>0</CUSTOMERGROUP>";
		// sessionTags is appended as is, between the other tags.
		request += sessionTags;
		request += "</VSTLREQUEST>";

		return request;
	}


	/**
	 * Builds the first step of the update. It differs from buildConfirmRequest in PREVIEW 1,
	 * GENPIN 1, an empty EMAILPIN and OTPID 0, and in the order of the REASON, UPDATEMODE and
	 * ALIASNAME tags.
	 */
	final java.lang.String buildPreviewRequest() {
		java.lang.String request = "";

		request += "<VSTLREQUEST>";
		request += "<REQUESTTYPE>REGEKASH</REQUESTTYPE>";
		request += "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
		request += "<PROGID>315</PROGID>";
		request += "<CHANNEL>MB</CHANNEL>";
		request += "<SUBCHANNEL>MB</SUBCHANNEL>";
		request += "<APPSERVLOG>APP1</APPSERVLOG>";
		request += "<USERIDLOG>" + currentUserId + "</USERIDLOG>";
		request += "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>";
		// The spinner position indexes accountNumbers directly because the adapter's list and
		// accountNumbers share one order. Position 0 yields the placeholder text.
		request += "<CRACNO>" + accountNumbers.get(accountSpinner.getSelectedItemPosition()) + "</CRACNO>";
		request += "<CUSTID>" + customerId + "</CUSTID>";
		request += "<CUSTOMERGROUP>0</CUSTOMERGROUP>";
		request += "<TPIN>" + currentUserId + "</TPIN>";
		request += "<EMAILPIN></EMAILPIN>";
		request += "<TRNDATE>" + workingDate + "</TRNDATE>";
		request += "<ATTEMPTNO>0</ATTEMPTNO>";
		request += "<PREVIEW>1</PREVIEW>";
		request += "<GENERATE>0</GENERATE>";
		request += "<GENPIN>1</GENPIN>";
		request += "<GENTRN>0</GENTRN>";
		request += "<STATUS>0</STATUS>";
		request += "<EMAILID>" + customerEmailId + "</EMAILID>";
		request += "<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>";
		request += "<OTPID>0</OTPID>";
		request += "<SMSPWDREQ>1</SMSPWDREQ>";
		request += "<UPDATEMODE>1</UPDATEMODE>";

		// htmlEncode escapes <, >, & and quotes so that typed text cannot break the XML structure.
		request += "<ALIASNAME>" + TextUtils.htmlEncode(aliasInput.getText().toString()) + "</ALIASNAME>";
		request += "<REASON>" + TextUtils.htmlEncode(reasonInput.getText().toString()) + "</REASON>";

		request += "<CELLNO>" + customerMobileNo + "</CELLNO>";
		request += sessionTags;
		request += "</VSTLREQUEST>";

		return request;
	}

	final java.lang.String buildConfirmRequest() {
		java.lang.String request = "";

		request += "<VSTLREQUEST>";
		request += "<REQUESTTYPE>REGEKASH</REQUESTTYPE>";
		request += "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
		request += "<PROGID>315</PROGID>";
		request += "<CHANNEL>MB</CHANNEL>";
		request += "<SUBCHANNEL>MB</SUBCHANNEL>";
		request += "<APPSERVLOG>APP1</APPSERVLOG>";
		request += "<USERIDLOG>" + currentUserId + "</USERIDLOG>";
		request += "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>";
		request += "<CRACNO>" + accountNumbers.get(accountSpinner.getSelectedItemPosition()) + "</CRACNO>";
		request += "<CUSTID>" + customerId + "</CUSTID>";
		request += "<CUSTOMERGROUP>0</CUSTOMERGROUP>";
		request += "<TPIN>" + currentUserId + "</TPIN>";
		// The typed OTP goes through xorEncodeBase64 before it is embedded, unlike the alias and
		// reason, which are only HTML-escaped.
		request += "<EMAILPIN>" + xorEncodeBase64(otpInput.getText().toString())	+ "</EMAILPIN>";
		request += "<TRNDATE>" + workingDate + "</TRNDATE>";
		request += "<ATTEMPTNO>0</ATTEMPTNO>";
		request += "<PREVIEW>0</PREVIEW>";
		request += "<GENERATE>0</GENERATE>";
		request += "<GENPIN>0</GENPIN>";
		request += "<GENTRN>0</GENTRN>";
		request += "<STATUS>0</STATUS>";
		request += "<EMAILID>" + customerEmailId + "</EMAILID>";
		request += "<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>";
		// Carries the id that PreviewResultHandler stored from the preview reply, tying this
		// confirmation to that OTP.
		request += "<OTPID>" + otpId + "</OTPID>";
		request += "<SMSPWDREQ>1</SMSPWDREQ>";
		request += "<REASON>" + TextUtils.htmlEncode(reasonInput.getText().toString()) + "</REASON>";
		request += "<UPDATEMODE>1</UPDATEMODE>";
		request += "<ALIASNAME>" + TextUtils.htmlEncode(aliasInput.getText().toString()) + "</ALIASNAME>";
		request += "<CELLNO>" + customerMobileNo + "</CELLNO>";
		request += sessionTags;

		request += "</VSTLREQUEST>";

		return request;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(com.lanvilix.R.layout.activity_ecash_updateregi);

		progressDialog66 = new ProgressDialog(this);
		progressDialog66.setMessage(getResources().getString(com.lanvilix.R.string.waitMsg));
		progressDialog66.setTitle(com.lanvilix.R.string.bank_name);
		progressDialog66.setIndeterminate(true);
		progressDialog66.setIcon(com.lanvilix.R.drawable.icon);
		// Not cancelable, so the user cannot dismiss it while a worker thread is still running.
		progressDialog66.setCancelable(false);

		// One builder is shared by both listeners; PreviewResultHandler sets its message for each
		// reply before showing it.
		final AlertDialog.Builder builder_form_validator = new AlertDialog.Builder(
				eCashUpdateRegistration.this);
		builder_form_validator.setTitle(com.lanvilix.R.string.bank_name);
		builder_form_validator.setNeutralButton(com.lanvilix.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// Used by the confirm listener; its OK button also finishes the activity.
		final AlertDialog.Builder successBuilder = new AlertDialog.Builder(eCashUpdateRegistration.this);
		successBuilder.setTitle(com.lanvilix.R.string.bank_name);
		successBuilder.setNeutralButton(com.lanvilix.R.string.ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});

		// Every list is cleared and then given exactly one placeholder, so index 0 is the "select"
		// row in all parallel lists and they start out the same length.
		selectLabels.clear();
		selectCodes.clear();

		selectLabels.add(0, getString(com.lanvilix.R.string.select));
		selectCodes.add(0, "0");
		accountNumbers.clear();
		accountLabels.clear();
		emails.clear();
		baseTypes.clear();
		currencyCodes.clear();
		wallets.clear();
		fvrValues.clear();
		accountNames.clear();
		addresses.clear();
		cities.clear();
		countries.clear();
		mobileNumbers.clear();




		accountNumbers.add(0, getString(com.lanvilix.R.string.select));
		accountLabels.add(0, getString(com.lanvilix.R.string.select));
		emails.add(0, "0");
		baseTypes.add(0, "0");
		currencyCodes.add(0, "0");
		wallets.add(0, "0");
		fvrValues.add(0, "0");
		accountNames.add(0, "0");
		addresses.add(0, "0");
		cities.add(0, "0");
		countries.add(0, "0");
		mobileNumbers.add(0, "0");


		accountSpinner = (Spinner) findViewById(com.lanvilix.R.id.spAccountNumber);

		aliasInput = (EditText) findViewById(com.lanvilix.R.id.etAlias);
		reasonInput = (EditText) findViewById(com.lanvilix.R.id.etReason);
		otpInput = (EditText) findViewById(com.lanvilix.R.id.OtpPin);

		aliasLabel = (TextView) findViewById(com.lanvilix.R.id.txtAlias);
		accountNumberLabel = (TextView) findViewById(com.lanvilix.R.id.txtAccountNumber);
		reasonLabel = (TextView) findViewById(com.lanvilix.R.id.txtReason);

		submitButton = (Button) findViewById(com.lanvilix.R.id.btnSubmit);
		confirmButton = (Button) findViewById(com.lanvilix.R.id.btnconfirm);

		// ArrayAdapter keeps a reference to accountLabels itself, which is why rows the worker
		// thread adds appear after notifyDataSetChanged.
		accountAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, accountLabels);
		accountSpinner.setAdapter(accountAdapter);
		otpLayout = (FrameLayout) findViewById(R.id.frameLayout2);

		detailsLayout = (FrameLayout) findViewById(R.id.frameLayout1);

		// Both listeners get the activity and the shared validator builder; confirmation also gets
		// the success builder that closes the screen.
		submitButton.setOnClickListener(new SubmitClickListener10(this,builder_form_validator));

		confirmButton.setOnClickListener(new ConfirmClickListener8(this,builder_form_validator,successBuilder));

		((ImageView)findViewById(R.id.imageViewHome)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((ImageView)findViewById(R.id.imageViewSignOut)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDialog(eCashUpdateRegistration.this);
			}
		});

		// Called last because its handler needs the progress dialog and the adapter, both created
		// above.
		loadAccountNumbers();
	}

	/**
	 * Assigned in onCreate before loadAccountNumbers starts, so the handler never sees it unset.
	 */
	ArrayAdapter<String> accountAdapter;

}

/*
 * Runs a screen for opening a term deposit paid from one of the customer's accounts, with the
 * result later credited to an account the customer picks. onCreate builds the spinners over shared
 * static lists and then calls loadAccounts. When the accounts reply is handled, loadAccounts calls
 * loadSchemes, so the two lists always load one after the other on the UI thread. The confirm
 * button posts a signed DEPOSITOPEN request on a worker thread and checks the reply's checksum
 * before it reads the result. Worker threads and UI handlers share the requestXml, responseXml,
 * resultMessage and success fields, and each request overwrites them.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * currentUserId, customerId, customerBaseType, customerGroupNo, customerBranchCode, sessionTags
 * and helpers such as sha512Safe, appendChecksum and getTagValue are not declared here, so they
 * come from SessionActivity.
 */
public class opennewdeposit extends SessionActivity {

	/**
	 * Set to 1 by the accounts request and to 2 by the schemes request.
	 */
	Integer lastRequestType;

	/**
	 * Scratch fields reused by every request in this class: each network thread overwrites them,
	 * and the handlers read resultMessage after the thread posts.
	 */
	String requestXml = "";
	String signature = "";
	String responseXml = null;
	String resultMessage = null;

	/**
	 * Static and index-aligned: accountNumbers.get(i) is the account behind accountLabels.get(i).
	 * Both the debit and the credit spinner are bound directly to accountLabels.
	 */
	public static ArrayList<String> accountNumbers = new ArrayList<String>();
	public static ArrayList<String> accountLabels = new ArrayList<String>();

	/**
	 * Three parallel lists over the same index. Slot 0 is always the placeholder ("0", the select1
	 * text, "0"), and real schemes start at index 1.
	 */
	public static ArrayList<String> schemeCodes = new ArrayList<String>();
	public static ArrayList<String> schemeNames = new ArrayList<String>();
	public static ArrayList<String> schemeCurrencies = new ArrayList<String>();

	/**
	 * Deposit details for the current request and its preview. onCreate and the cancel button
	 * reset all of them to empty strings.
	 */
	String schemeName = null;
	String accountType = null;
	String currencyCode = null;

	String months = null;
	String days = null;
	String depositAmount = null;
	String debitAccountNo = null;
	String creditAccountNo = null;
	String period = null;
	String interestRate = null;
	String interestType = null;
	String maturityAmount = null;
	String maturityDate = null;

	/**
	 * Written by the confirm thread and read by its handler to choose which frame stays visible.
	 */
	Boolean success = false;

	/**
	 * Each adapter wraps one of the static lists itself, not a copy, so refilling a list and
	 * calling notifyDataSetChanged redraws its spinner.
	 */
	ArrayAdapter<String> schemeAdapter;
	ArrayAdapter<String> debitAccountAdapter;
	ArrayAdapter<String> creditAccountAdapter;

	TextView messageView;
	ProgressDialog progressDialog101;

	/**
	 * Builds a DEPOSITOPENPREVIEW request with the same fields as the confirm request, and a fresh
	 * UUID as UNIQUEREQNO on each call. Only the user-typed amount, months and days go through
	 * TextUtils.htmlEncode, so characters such as < or & in them cannot break the XML. sessionTags
	 * is inserted just before the closing tag.
	 */
	final String buildPreviewXml() {
		return "<VSTLREQUEST>"
				+ "<REQUESTTYPE>DEPOSITOPENPREVIEW</REQUESTTYPE>"
				+ "<UNIQUEREQNO>" 	+ UUID.randomUUID().toString() + "</UNIQUEREQNO>"
				+ "<PROGID>15</PROGID>" 
				+ "<CHANNEL>MB</CHANNEL>" 
				+ "<SUBCHANNEL>MB</SUBCHANNEL>" 
				+ "<APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERIDLOG>" + currentUserId	+ "</USERIDLOG>" 
				+ "<USERALPHACODE>" + currentUserId	+ "</USERALPHACODE>" 
				+ "<CUSTID>" + customerId + "</CUSTID>" 
				+ "<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>"
				+ "<ACTYPE>" + accountType	+ "</ACTYPE>" 
				+ "<CURRENCYCODE>" + currencyCode	+ "</CURRENCYCODE>" 
				+ "<DEPOSITAMOUNT>" + TextUtils.htmlEncode(depositAmount)	+ "</DEPOSITAMOUNT>" 
				+ "<MONTHS>" + TextUtils.htmlEncode(months)	+ "</MONTHS>"
				+ "<DAYS>" + TextUtils.htmlEncode(days)	+ "</DAYS>" 
				+ "<DRACNO>" + debitAccountNo	+ "</DRACNO>" 
				+ "<MATURITYRACNO>" + creditAccountNo	+ "</MATURITYRACNO>" 
				+ sessionTags 
				+ "</VSTLREQUEST>";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Android needs requestWindowFeature before setContentView, which is why this runs before
        // the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View contentView = layoutInflater.inflate(R.layout.opennewdeposit, null);
		setContentView(contentView);

		
		resultMessage = "";
		messageView = (TextView) findViewById(R.id.strMsg);
		
		// spinner for existing schemes
		final Spinner schemeSpinner = (Spinner) findViewById(R.id.cmbDepScheme);
		// The spinner is bound first and the list is filled afterwards. notifyDataSetChanged in
		// loadSchemes later refreshes the spinner.
		schemeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, schemeNames);
		schemeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		schemeSpinner.setAdapter(schemeAdapter);
		schemeSpinner.setClickable(true);
		schemeSpinner.requestFocus(0);
		// Scheme lists are static, so they are reset to the single placeholder here so that
		// schemes from an earlier screen are not offered before loadSchemes replies. The account
		// lists are not reset here and keep their last contents until loadAccounts replaces them.
		schemeCodes.clear();
		schemeCodes.add(0, "0");
		schemeNames.clear();
		schemeNames.add(0, getResources().getString(R.string.select1));
		schemeCurrencies.clear();
		schemeCurrencies.add(0, "0");


		// spinner for the customer's account to debit
		final Spinner debitSpinner = (Spinner) findViewById(R.id.cmbDrAcNo);
		// The debit and credit spinners share accountLabels, so the same position maps to the same
		// entry in accountNumbers for both.
		debitAccountAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, accountLabels);
		debitAccountAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		debitSpinner.setAdapter(debitAccountAdapter);
		debitSpinner.setClickable(true);
		debitSpinner.requestFocus(0);


		// spinner for the customer's account to credit at maturity
		final Spinner creditSpinner = (Spinner) findViewById(R.id.cmbCrAcNo);
		creditAccountAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, accountLabels);
		creditAccountAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		creditSpinner.setAdapter(creditAccountAdapter);
		creditSpinner.setClickable(true);
		creditSpinner.requestFocus(0);

		final EditText amountInput  = (EditText) findViewById(R.id.txtAmount);
		final EditText perMonthInput = (EditText) findViewById(R.id.txtPerMonth);
		final EditText perDayInput  = (EditText) findViewById(R.id.txtPerDay);
		
		
		// labels to show the confirmation message
		final TextView confDepScheme  = (TextView) findViewById(R.id.txtCnfDepSch);
		final TextView confAmount = (TextView) findViewById(R.id.txtCnfAmount);
		final TextView confPeriod = (TextView) findViewById(R.id.txtCnfPeriod);
		final TextView confDrAcNo = (TextView) findViewById(R.id.txtCnfDrAcNo);
		final TextView confCrAcNo = (TextView) findViewById(R.id.txtCnfCrAcNo);		
		final TextView confIntRate = (TextView) findViewById(R.id.txtCnfIntRate);
		final TextView confIntType = (TextView) findViewById(R.id.txtCnfIntType);
		final TextView confMatAmt = (TextView) findViewById(R.id.txtCnfMatAmt);
		final TextView confMatDate = (TextView) findViewById(R.id.txtCnfMatDate);
		
		

		final FrameLayout frameLayout1 = (FrameLayout) findViewById(R.id.frameLayout1);
		final FrameLayout frameLayout2 = (FrameLayout) findViewById(R.id.frameLayout2);

		// frameLayout1 starts shown and frameLayout2 hidden. The confirm handler and the cancel
		// button switch these same two frames.
		frameLayout1.setVisibility(View.VISIBLE);
		frameLayout2.setVisibility(View.GONE);

		
		schemeName = "";
		accountType = "";
		currencyCode = "";
		
		depositAmount  = "";
		months = "";
		days = "";
		
		debitAccountNo = "";
		creditAccountNo = "";
		period = "";
		interestRate = "";
		interestType = "";
		maturityAmount = "";
		maturityDate = "";
		
		
		// One progress dialog serves all three network paths: each path shows it and its handler
		// dismisses it. It cannot be cancelled, so the user waits for the handler.
		progressDialog101 = new ProgressDialog(this);
		progressDialog101.setMessage(getResources().getString(
				R.string.waitMsg));
		progressDialog101.setTitle(R.string.bank_name);
		progressDialog101.setIndeterminate(true);
		progressDialog101.setIcon(R.drawable.icon);
		progressDialog101.setCancelable(false);

		// This must come after progressDialog101 and both account adapters exist, because
		// loadAccounts shows the dialog and its handler notifies the adapters.
		loadAccounts();

		
		ImageView imageViewSignOut =  (ImageView) findViewById(R.id.imageViewSignOut );
		imageViewSignOut.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				showExitDialog(opennewdeposit.this);
			}
		});

		ImageView imageViewHome =  (ImageView) findViewById(R.id.imageViewHome );
		imageViewHome.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// A single builder is shared by the confirm path and the submit listener. Each caller sets
		// the message and then calls show, and the neutral button only dismisses.
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.bank_name);
		dialogBuilder.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
		

		
		// preview the new deposit
		Button SubmitButton = (Button) findViewById(R.id.btnSubmit);
		// The submit listener receives the activity, the dialog builder and every spinner, input,
		// frame and confirmation label it works with.
		SubmitButton.setOnClickListener(new SubmitClickListener15(opennewdeposit.this, dialogBuilder, schemeSpinner, debitSpinner, creditSpinner, amountInput, perMonthInput, perDayInput, frameLayout1, frameLayout2, confDepScheme, confAmount, confPeriod, confDrAcNo, confCrAcNo, confIntRate, confIntType, confMatAmt, confMatDate));

		// confirm deposit open
		Button ConfirmButton = (Button) findViewById(R.id.btnConfirm);
		ConfirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network, the confirm request is skipped and only the dialog is shown.
				if (!isNetworkAvailable(opennewdeposit.this)) {
					dialogBuilder.setMessage(R.string.connotavailable);
					dialogBuilder.show();
				} else {

					progressDialog101.show();
					// The Handler is created on the UI thread inside the click, so handleMessage
					// runs there and can touch views. The worker thread only posts an empty
					// message.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							progressDialog101.dismiss();
							// On success both frames are hidden and only messageView remains. On
							// failure frameLayout2 is shown again.
							if (success) {
								frameLayout1.setVisibility(View.GONE);
								frameLayout2.setVisibility(View.GONE);
							} else {
								frameLayout1.setVisibility(View.GONE);
								frameLayout2.setVisibility(View.VISIBLE);
							}
							
							messageView.setText(resultMessage);
						}
					};

					new Thread() {
						public void run() {

							HttpClient client = null;
							try {
								// Cleared first so a message or success flag from an earlier
								// attempt cannot carry into this result.
								resultMessage = "";
								success = false;
								// Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
								responseXml = null;
								
								requestXml = "<VSTLREQUEST>"
										+ "<REQUESTTYPE>DEPOSITOPEN</REQUESTTYPE>"
										+ "<UNIQUEREQNO>" 	+ UUID.randomUUID().toString() + "</UNIQUEREQNO>"
										+ "<PROGID>15</PROGID>" 
										+ "<CHANNEL>MB</CHANNEL>" 
										+ "<SUBCHANNEL>MB</SUBCHANNEL>" 
										+ "<APPSERVLOG>APP1</APPSERVLOG>"
										+ "<USERIDLOG>" + currentUserId	+ "</USERIDLOG>" 
										+ "<USERALPHACODE>" + currentUserId	+ "</USERALPHACODE>" 
										+ "<CUSTID>" + customerId + "</CUSTID>" 
										+ "<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>"
										+ "<ACTYPE>" + accountType	+ "</ACTYPE>" 
										+ "<CURRENCYCODE>" + currencyCode	+ "</CURRENCYCODE>" 
										+ "<DEPOSITAMOUNT>" + TextUtils.htmlEncode(depositAmount)	+ "</DEPOSITAMOUNT>" 
										+ "<MONTHS>" + TextUtils.htmlEncode(months)	+ "</MONTHS>"
										+ "<DAYS>" + TextUtils.htmlEncode(days)	+ "</DAYS>" 
										+ "<DRACNO>" + debitAccountNo	+ "</DRACNO>" 
										+ "<MATURITYRACNO>" + creditAccountNo	+ "</MATURITYRACNO>" 
										+ sessionTags 
								        + "</VSTLREQUEST>";
								
								
								// The checksum is computed over the request without the checksum,
								// and only then appended to it.
								signature = sha512Safe(requestXml);
								requestXml = appendChecksum(requestXml, signature);

								client = new DefaultHttpClient();
								HttpParams params = client.getParams();
								// 120000 ms gives two minutes for the connection and two minutes
								// between reads on the socket.
								HttpConnectionParams.setConnectionTimeout(
										params, 120000);
								HttpConnectionParams.setSoTimeout(params,
										120000);

								HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/NEWDEPOSITOPENByTransfer");

								List<NameValuePair> pairs = new ArrayList<NameValuePair>();
								// The whole signed XML is sent as a single form field named
								// strRequest, URL-encoded as UTF-8.
								pairs.add(new BasicNameValuePair("strRequest",
										requestXml));
								httpPost.setEntity(new UrlEncodedFormEntity(
										pairs, HTTP.UTF_8));

								HttpResponse response = client
										.execute(httpPost);
								HttpEntity entity = response.getEntity();
								if (entity != null) {
									responseXml = EntityUtils.toString(entity);
									// The reply is upper-cased once, so every tag name searched
									// below and every value shown to the user is upper case.
									responseXml = responseXml.toUpperCase();

									// A reply that begins like an HTML page is not treated as a
									// service reply: "<!DOCTYPE" gives errMsg1, and
									// "<HTML><HEAD><TITLE>ERROR" gives errMsg2.
									if (responseXml.toUpperCase().startsWith(
											"<!DOCTYPE")
											|| responseXml
													.toUpperCase()
													.startsWith(
															"<HTML><HEAD><TITLE>ERROR")) {
										if (responseXml.toUpperCase()
												.startsWith("<!DOCTYPE")) {
											resultMessage = getResources()
													.getString(R.string.errMsg1);

										} else {
											resultMessage = getResources()
													.getString(R.string.errMsg2);
										}

										// Returning from inside try still runs the finally block,
										// and the post at the end of run is skipped, so the
										// handler gets one message.
										handler.sendEmptyMessage(0);

										return;
									}

								}
								

								// Entities are matched in their upper-cased form. &AMP; is
								// replaced last so that text such as "&AMP;LT;" becomes "&LT;" and
								// not "<", which means it is decoded only once.
								String decodedXml = replaceAllOccurrences(
										responseXml, "&LT;", "<");
								decodedXml = replaceAllOccurrences(decodedXml, "&GT;",
										">");
								decodedXml = replaceAllOccurrences(decodedXml,
										"&AMP;", "&");

								// The local checksum covers only the VSTLRESPONSE body wrapped
								// again in its own tags, taken from the decoded text, and is
								// compared with VSTLCHECKSUM ignoring case.
								String responseBody = getXmlTagValue(decodedXml,
										"VSTLRESPONSE");
								String localChecksum = sha512Safe("<VSTLRESPONSE>"
										+ responseBody + "</VSTLRESPONSE>");

								String responseChecksum = ""; 
								// If VSTLCHECKSUM is not in the reply, responseChecksum stays
								// empty and is compared as the empty string.
								if (responseXml.indexOf("VSTLCHECKSUM") > 0) {
									responseChecksum = getXmlTagValue(decodedXml,
											"VSTLCHECKSUM");
								}
								if (!localChecksum.equalsIgnoreCase(responseChecksum)) {
									resultMessage = getResources().getString(
											R.string.errMsg5);
									handler.sendEmptyMessage(0);
									return;
								}
								

								// RESULTCODE "0" means the deposit was opened. The message then
								// lists ACCOUNTNUMBER, DEPOSITNUMBER and the DEPOISTREFNO tag,
								// read from the upper-cased but not decoded reply.
								if (getTagValue(responseXml, "RESULTCODE") .equals("0")) {
									resultMessage = getResources()
											.getString(R.string.fundsuccemsg)
											+ ", "+ getResources().getString(R.string.accountno)
											+ ": "+ getTagValue(responseXml,"ACCOUNTNUMBER")
											+ ", "+ getResources().getString(R.string.depno)
											+ ": "+ getTagValue(responseXml,"DEPOSITNUMBER")
											+ ", "+ getResources().getString(R.string.refno)
											+ ": "+ getTagValue(responseXml,"DEPOISTREFNO");
									
									
									success = true;
									
									handler.sendEmptyMessage(0);
									return;
								} else {
									success = false;
									// For any other result code, the service's RESULTDESC is shown
									// as it is.
									resultMessage = getTagValue(responseXml,"RESULTDESC");

									handler.sendEmptyMessage(0);
									return;
								}

							} catch (ClientProtocolException e) {
								e.printStackTrace();
								resultMessage = getResources().getString(
										R.string.errMsg7);
							} catch (ConnectTimeoutException e) {
								e.printStackTrace();
								resultMessage = getResources().getString(
										R.string.errMsg6);
							} catch (Exception e) {
								e.printStackTrace();
								resultMessage = getResources().getString(
										R.string.errMsg5);
							} finally {
								// Runs on every path, including the early returns, so the client's
								// connections are released each time.
								if (client != null)
									client.getConnectionManager().shutdown();
							}

							// Reached only after one of the catch blocks, because each branch in
							// try returns after posting.
							handler.sendEmptyMessage(0);
						}
					}.start();
				}
			}

		});

		
		// cancel edit/view
		Button cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cancel clears every deposit field, puts all three spinners back on the slot 0
				// placeholder, empties the inputs and labels, and shows frameLayout1 again.
				schemeName = "";
				accountType = "";
				currencyCode = "";
				
				depositAmount  = "";
				months = "";
				days = "";
				
				debitAccountNo = "";
				creditAccountNo = "";
				period = "";
				interestRate = "";
				interestType = "";
				maturityAmount = "";
				maturityDate = "";
				
				
				messageView.setText("");
				success = false;
				schemeSpinner.setSelection(0);
				debitSpinner.setSelection(0);
				creditSpinner.setSelection(0);
				amountInput.setText("");
				perMonthInput.setText("");
				perDayInput.setText("");
				confDepScheme.setText("");
				confAmount.setText("");
				confPeriod.setText("");
				confDrAcNo.setText("");
				confCrAcNo.setText("");
				confIntRate.setText("");
				confIntType.setText("");
				confMatAmt.setText("");
				confMatDate.setText("");
								
				
				frameLayout1.setVisibility(View.VISIBLE);
				frameLayout2.setVisibility(View.GONE);
				schemeSpinner.requestFocus(0);
			}
		});
		
		
	}

	
	// get customer accounts
	private void loadAccounts() {
		// The reply is parsed into local lists on the worker thread. The handler copies them into
		// the static adapter lists on the UI thread, so the lists the adapters read only change on
		// the main thread.
		progressDialog101.show();
		final ArrayList<String> numbers = new ArrayList<String>();
		final ArrayList<String> labels = new ArrayList<String>();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog101.dismiss();
				// The accounts are replaced only when labels is non-empty, so a reply without
				// VSTLRESPONSE keeps the previous accounts. A reply with VSTLRESPONSE always has
				// at least the placeholder, so it replaces them even when no account follows.
				if (!labels.isEmpty()) {
					accountNumbers.clear();
					accountNumbers.addAll(numbers);
					accountLabels.clear();
					accountLabels.addAll(labels);
				}
				debitAccountAdapter.notifyDataSetChanged();
				creditAccountAdapter.notifyDataSetChanged();
				if (resultMessage.length() > 0) {
					messageView.setText(resultMessage);
				}
				// Called from every completion path of loadAccounts, so the schemes are always
				// requested after the accounts, and one at a time.
				loadSchemes();
			}
		};

		new Thread() {
			public void run() {
				HttpClient client = null;
				try {
					// This request sends CUSTOMERGROUP, and not the CUSTBASETYPE that the deposit
					// requests use.
					requestXml = "<VSTLREQUEST>"
							+ "<REQUESTTYPE>GetActiveAcNoListForDebit</REQUESTTYPE>"
							+ "<UNIQUEREQNO>"
							+ UUID.randomUUID().toString()
							+ "</UNIQUEREQNO>"
							+ "<PROGID>15</PROGID>"
							+ "<CHANNEL>MB</CHANNEL>"
							+ "<SUBCHANNEL>MB</SUBCHANNEL>"
							+ "<APPSERVLOG>APP1</APPSERVLOG>"
							+ "<USERIDLOG>" + currentUserId + "</USERIDLOG>"
							+ "<USERALPHACODE>" + currentUserId
							+ "</USERALPHACODE>" 
							+ "<CUSTID>" + customerId + "</CUSTID>"
							+ "<CUSTOMERGROUP>" + customerGroupNo + "</CUSTOMERGROUP>"
				            + sessionTags + "</VSTLREQUEST>";
				
					
					signature = sha512Safe(requestXml);
					requestXml = appendChecksum(requestXml, signature);

					client = new DefaultHttpClient();
					HttpParams params = client.getParams();
					HttpConnectionParams.setConnectionTimeout(params,
							120000);
					HttpConnectionParams
							.setSoTimeout(params, 120000);

					HttpPost httpPost = new HttpPost(
							"https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetActiveAcNoListFORDebit");

					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("strRequest",
							requestXml));
					httpPost.setEntity(new UrlEncodedFormEntity(pairs,
							HTTP.UTF_8));

					HttpResponse response = client.execute(httpPost);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						responseXml = EntityUtils.toString(entity);
						responseXml = responseXml.toUpperCase();

						if (responseXml.toUpperCase().startsWith(
								"<!DOCTYPE")
								|| responseXml
										.toUpperCase()
										.startsWith(
												"<HTML><HEAD><TITLE>ERROR")) {
							lastRequestType = 1;
							// responseXml is already upper-cased, so this startsWith test matches
							// the one in the condition above.
							resultMessage = responseXml.startsWith("<!DOCTYPE") ? getResources().getString(R.string.errMsg1)
									: getResources().getString(R.string.errMsg2);
							handler.sendEmptyMessage(0);
							return;
						}
					}
					int ncount;
					int i;
					// indexOf > 0 requires the tag name somewhere after the first character.
					// Without it the reply gives errMsg3 and leaves the lists empty.
					if (responseXml.indexOf("VSTLRESPONSE") > 0) {
						
						// Example: COUNT 2 gives numbers ["0", ACNO1, ACNO2] and labels [select1,
						// "ACNO1 - CURRENCYCODE1", "ACNO2 - CURRENCYCODE2"]. The placeholder is
						// added before COUNT is parsed, so a COUNT that is not a number ends in
						// errMsg5 with a list holding only the placeholder.
						numbers.add(0, "0");
						labels.add(0, getResources().getString(R.string.select1));
						

						if (getTagValue(responseXml, "RESULTCODE")
								.equals("0")) {
							
							ncount = Integer.parseInt(getTagValue(
									responseXml, "COUNT"));
							for (i = 1; i <= ncount; i++) {
								numbers.add(i, getTagValue(responseXml, "ACNO" + i));
								labels.add(i, getTagValue(responseXml, "ACNO" + i) + " - " + getTagValue(responseXml, "CURRENCYCODE" + i));
							}
							
							
						} else {
							// With a non-zero RESULTCODE the lists hold only the placeholder, and
							// the handler still installs that list.
							resultMessage = getTagValue(responseXml,
									"RESULTDESC");
						}
						handler.sendEmptyMessage(0);
						lastRequestType = 1;
						return;
					} else {
						lastRequestType = 1;
						resultMessage = getResources().getString(R.string.errMsg3);
						handler.sendEmptyMessage(0);
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
					resultMessage = getResources().getString(
							R.string.errMsg5);
				} finally {
					if (client != null)
						client.getConnectionManager().shutdown();
				}
				handler.sendEmptyMessage(0);
				return;
			}
		}.start();
	}
	
	
	// get available schemes
	private void loadSchemes() {
		// Works like loadAccounts, but fills three parallel lists from CODEi, NAMEi and
		// CURRENCYCODEi. Its handler ends the chain and only refreshes the scheme spinner.
		progressDialog101.show();
		final ArrayList<String> codes = new ArrayList<String>();
		final ArrayList<String> names = new ArrayList<String>();
		final ArrayList<String> currencies = new ArrayList<String>();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog101.dismiss();
				// The same rule applies as for accounts: a non-empty list, even one holding only
				// the placeholder, replaces the shared scheme lists.
				if (!names.isEmpty()) {
					schemeCodes.clear();
					schemeCodes.addAll(codes);
					schemeNames.clear();
					schemeNames.addAll(names);
					schemeCurrencies.clear();
					schemeCurrencies.addAll(currencies);
				}
				schemeAdapter.notifyDataSetChanged();
				
				if (resultMessage.length() > 0) {
					messageView.setText(resultMessage);
				}
			}
		};

		new Thread() {
			public void run() {
				HttpClient client = null;
				try {
					// Null, not the accounts reply: with no reply the lookups below throw and the catch reports errMsg5.
					responseXml = null;
					// The scheme list is requested for the customer's branch with SCHEMENATURE
					// fixed to F.
					requestXml = "<VSTLREQUEST>"
							+ "<REQUESTTYPE>FDACTYPELIST</REQUESTTYPE>"
							+ "<UNIQUEREQNO>"
							+ UUID.randomUUID().toString()
							+ "</UNIQUEREQNO>"
							+ "<PROGID>15</PROGID>"
							+ "<CHANNEL>MB</CHANNEL>"
							+ "<SUBCHANNEL>MB</SUBCHANNEL>"
							+ "<APPSERVLOG>APP1</APPSERVLOG>"
							+ "<USERIDLOG>" + currentUserId + "</USERIDLOG>"
							+ "<BRANCHCODE>" + customerBranchCode + "</BRANCHCODE>"
							+ "<SCHEMENATURE>F</SCHEMENATURE>"
							+ "<USERALPHACODE>" + currentUserId
							+ "</USERALPHACODE>" 
							+ "<CUSTID>" + customerId + "</CUSTID>"
							+ "<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>"
				            + sessionTags + "</VSTLREQUEST>";
				
					
					signature = sha512Safe(requestXml);
					requestXml = appendChecksum(requestXml, signature);

					client = new DefaultHttpClient();
					HttpParams params = client.getParams();
					HttpConnectionParams.setConnectionTimeout(params,
							120000);
					HttpConnectionParams
							.setSoTimeout(params, 120000);

					HttpPost httpPost = new HttpPost(
							"https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetGFDRDAccountTypeList");

					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("strRequest",
							requestXml));
					httpPost.setEntity(new UrlEncodedFormEntity(pairs,
							HTTP.UTF_8));

					HttpResponse response = client.execute(httpPost);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						responseXml = EntityUtils.toString(entity);
						responseXml = responseXml.toUpperCase();

						if (responseXml.toUpperCase().startsWith(
								"<!DOCTYPE")
								|| responseXml
										.toUpperCase()
										.startsWith(
												"<HTML><HEAD><TITLE>ERROR")) {
							lastRequestType = 2;
							handler.sendEmptyMessage(0);
							return;
						}
					}
					int ncount;
					int i;
					if (responseXml.indexOf("VSTLRESPONSE") > 0) {

						// Slot 0 is the placeholder, so scheme i from the reply ends up at index i
						// in all three lists. For example, CODE1, NAME1 and CURRENCYCODE1 all land
						// at index 1.
						codes.add(0, "0");
						names.add(0, getResources().getString(R.string.select1));
						currencies.add(0, "0");

						if (getTagValue(responseXml, "RESULTCODE")
								.equals("0")) {
							ncount = Integer.parseInt(getTagValue(
									responseXml, "COUNT"));
							for (i = 1; i <= ncount; i++) {
								codes.add(i, getTagValue(responseXml, "CODE" + i));
								names.add(i, getTagValue(responseXml, "NAME" + i));
								currencies.add(i, getTagValue(responseXml, "CURRENCYCODE" + i));
							}
							handler.sendEmptyMessage(0);
							lastRequestType = 2;
							return;
						} else {
							resultMessage = getTagValue(responseXml,
										"RESULTDESC");
							handler.sendEmptyMessage(0);
							lastRequestType = 2;
							return;
						}
					}else {
							// With no VSTLRESPONSE, only the placeholder is installed. The earlier
							// scheme list is dropped and no message is set.
							lastRequestType = 2;
							codes.add(0, "0");
							names.add(0, getResources().getString(R.string.select1));
							currencies.add(0, "0");
							
							handler.sendEmptyMessage(0);
							return;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					resultMessage = getResources().getString(R.string.errMsg5);
				} finally {
					if (client != null)
						client.getConnectionManager().shutdown();
				}
				handler.sendEmptyMessage(0);
			}
		}.start();
	}


	
	
	/**
	 * Each of these lifecycle overrides only calls the superclass method.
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

	@Override
	public void onStop() {
		super.onStop();
	}
}

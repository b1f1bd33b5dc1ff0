/*
 * Screen for transfers to another bank, run in two steps: the form frame collects details and
 * triggers a bank-code lookup, then the confirmation frame collects a PIN and submits the
 * transfer. onCreate loads the document-type list from the server on a helper thread and waits for
 * it. It then binds both spinners and wires the buttons to DetailsClickListener,
 * TransferConfirmListener and inline listeners. Listeners, worker threads and handlers exchange
 * data through this activity's package-level fields: the details step and its handler fill them,
 * and the request builders read them.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class otherbanktransfer extends SessionActivity {
	/**
	 * Request, response and form values shared between the UI thread, worker threads and handlers;
	 * onCreate and the cancel button reset most of them to empty strings.
	 */
	String requestXml = "", requestChecksum = "", responseXml = null, message = null, debitAccount = null, receiverBic;
	String receiverBankCode = null, receiverBankName = null, receiverAccount = null, receiverName = null;
	String receiverTaxNo = null, senderTaxNo = null, amount = null, particulars = null, documentTypeName = null;
	String documentTypeCode = null, currencyCode = null;
	/**
	 * Set by the worker threads and read by the result handlers to choose the success or failure
	 * branch.
	 */
	Boolean success = false;
	volatile Integer loadState = 0; // read by onCreate's wait loop while the loader thread sets it
	/**
	 * Shared by both steps; it is not cancelable, so only the result handlers close it.
	 */
	ProgressDialog progressDialog103;
	ArrayAdapter<String> accountAdapter, documentTypeAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final LayoutInflater factory = LayoutInflater.from(this);
		View firsttab = factory.inflate(R.layout.otherbanktransfer, null);
		// The title feature is requested before setContentView, as the framework requires; the
		// inflated view is attached only afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(firsttab);

		final FrameLayout frameLayout1 = (FrameLayout) findViewById(R.id.frameLayout1);
		final FrameLayout frameLayout2 = (FrameLayout) findViewById(R.id.frameLayout2);
		final TextView errMsg = (TextView) findViewById(R.id.strMsg);
		final Spinner accountSpinner = (Spinner) findViewById(R.id.balqueryacnospinner);
		final Spinner documentTypeSpinner = (Spinner) findViewById(R.id.DocumentType);
		final EditText receiverBankCodeField = (EditText) findViewById(R.id.receiverbankcode);
		final EditText receiverAccountField = (EditText) findViewById(R.id.receiverAcno);
		final EditText receiverNameField = (EditText) findViewById(R.id.receivername);
		final EditText amountField = (EditText) findViewById(R.id.amount);
		final EditText particularsField = (EditText) findViewById(R.id.particular);
		final EditText senderTaxField = (EditText) findViewById(R.id.sendertaxno);
		final EditText receiverTaxField = (EditText) findViewById(R.id.receivertaxno);
		// The sender tax number is fixed to the session's taxId and cannot be edited.
		senderTaxField.setText(taxId);
		senderTaxField.setEnabled(false);
		final TextView debitAccountView = (TextView) findViewById(R.id.dAcNo);
		final TextView documentTypeView = (TextView) findViewById(R.id.dDocumentType);
		final TextView receiverBankCodeView = (TextView) findViewById(R.id.dreceiverbankcode);
		final TextView receiverBankView = (TextView) findViewById(R.id.dreceiverbank);
		final TextView receiverAccountView = (TextView) findViewById(R.id.dreceiverAcno);
		final TextView receiverNameView = (TextView) findViewById(R.id.dreceivername);
		final TextView amountView = (TextView) findViewById(R.id.damount);
		final TextView particularsView = (TextView) findViewById(R.id.dparticular);
		final TextView senderTaxView = (TextView) findViewById(R.id.dsendertaxno);
		final TextView receiverTaxView = (TextView) findViewById(R.id.dreceivertaxno);
		final EditText trnPinField = (EditText) findViewById(R.id.trnpin);

		// Load Document Types from the server on a background thread
		Thread requestThread = new Thread() {
            @Override
			public void run () {
				try {
					loadDocumentTypes();
				} catch (Exception e) {
					// 2 marks a failed load, such as a network IOException or a COUNT that is not
					// a number; loadDocumentTypes itself sets only 1.
					loadState = 2;
				}
           }
        };

        // Start Thread
        requestThread.start();

		// Spins on the UI thread until the loader writes loadState, so the document list is
		// complete before the adapter below is built from it.
		while (loadState < 1) {
			// Wait for Data Loading
		}
		// Only a thrown exception gives 2. An HTML reply or a reply without VSTLRESPONSE ends with
		// 1, shows no error and leaves the document lists as they were.
		if (loadState > 1) {
			errMsg.setText(R.string.errMsg5);
		}
		
		// The account spinner lists operativeAccountNos, whose positions DetailsClickListener uses
		// to index accountCurrencyCodes.
		accountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, operativeAccountNos);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(accountAdapter);
		accountSpinner.setClickable(true);
		accountSpinner.requestFocus(0);	
 
		// loadDocumentTypes fills names and codes in parallel, so a spinner position indexes
		// documentTypeCodes directly.
		documentTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, documentTypeNames);
		documentTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		documentTypeSpinner.setAdapter(documentTypeAdapter);
		documentTypeSpinner.setClickable(true);
		documentTypeSpinner.requestFocus(0);	

		// frameLayout1 is the entry form and frameLayout2 the confirmation view; the code in this
		// document shows at most one of them at a time.
		frameLayout1.setVisibility(View.VISIBLE);
		frameLayout2.setVisibility(View.GONE);
		
		// Initialize strings
		message = "";
		debitAccount = "";
		receiverBankCode = "";
		receiverBankName = "";
		receiverAccount = "";
		receiverName = "";
		receiverTaxNo = "";
		senderTaxNo = "";
		amount = "";
		particulars = "";
		documentTypeName = "";
		documentTypeCode = "";
		currencyCode = "";

		// Built once and reused by both listeners for every request.
		progressDialog103 = new ProgressDialog(this);
		progressDialog103.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog103.setTitle(R.string.bank_name);
		progressDialog103.setIndeterminate(true);
		progressDialog103.setIcon(R.drawable.icon);
		progressDialog103.setCancelable(false);

		// Sign out button listener
		final ImageView imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
		imageViewSignOut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showExitDialog(otherbanktransfer.this);
			}
		});

		// Home button listener
		final ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
		imageViewHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// One builder serves every alert: callers set the message and call show, which creates a
		// new dialog each time, with an OK button that only dismisses it.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.bank_name);
		dialogBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			 }
		});

		final Button confirm = (Button) findViewById(R.id.btnconfirm);
		confirm.setOnClickListener(new TransferConfirmListener(this, trnPinField, dialogBuilder,
			frameLayout1, frameLayout2, errMsg));

		final Button proceed = (Button) findViewById(R.id.button1);
		// The proceed button runs validation and the bank lookup; the listener receives every form
		// and confirmation view that it or its handler touches.
		proceed.setOnClickListener(new DetailsClickListener(this, accountSpinner, dialogBuilder,
			documentTypeSpinner, receiverBankCodeField, receiverAccountField,
			receiverNameField, amountField, particularsField, senderTaxField, receiverTaxField,
			errMsg, frameLayout1, frameLayout2, debitAccountView, documentTypeView,
			receiverBankCodeView, receiverBankView, receiverAccountView, receiverNameView,
			amountView, particularsView, senderTaxView, receiverTaxView, trnPinField));
		
		final Button cancel = (Button) findViewById(R.id.btncancel);
		// Cancel returns to the form and blanks the shared values, including receiverBic, which
		// onCreate leaves unset. The PIN field is not cleared, while the input fields were already
		// emptied by a successful lookup.
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				message = "";
				debitAccount = "";
				receiverBic = "";
				receiverBankCode = "";
				receiverBankName = "";
				receiverAccount = "";
				receiverName = "";
				receiverTaxNo = "";
				senderTaxNo = "";
				amount = "";
				particulars = "";
				documentTypeName = "";
				documentTypeCode = "";
				currencyCode = "";
				frameLayout1.setVisibility(View.VISIBLE);
				frameLayout2.setVisibility(View.GONE);
				accountSpinner.requestFocus(0);
			}
		});
	}	
	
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
	
	/**
	 * Builds the transfer request XML with a fresh random request number. Receiver fields, debit
	 * account, amount and particulars pass through escapeXml, while document type code, sender tax
	 * number and currency code go in as stored. debitAccount and particulars must be non-null,
	 * because toString is called on them. No checksum is attached here, and sessionTags is placed
	 * inside the root element.
	 */
	final String buildTransferRequest (String security) {
		return "<VSTLREQUEST>" +
						"<REQUESTTYPE>OTHERBANKTRANSFER</REQUESTTYPE>" +
						"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + 
						"<PROGID>104</PROGID>" +
						"<CHANNEL>MB</CHANNEL>" +
						"<SUBCHANNEL>MB</SUBCHANNEL>" +
						"<APPSERVLOG>APP1</APPSERVLOG>" + 
						"<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +			
						"<TPIN>" + xorEncodeBase64 (security) + "</TPIN>" +
						"<EMAILPIN></EMAILPIN>" +
						"<USERTYPE>P</USERTYPE>" +
						"<PRIMUSER>1</PRIMUSER>" +
						"<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>" +
						"<TRNDATE>" + SessionActivity.workingDate + "</TRNDATE>" +
						"<MODULETYPE>20</MODULETYPE>" +
						"<ATTEMPTNO>0</ATTEMPTNO>" +
						"<CUSTID>" + customerId + "</CUSTID>" + 
						"<EMAILID>" + customerEmailId + "</EMAILID>" +
						"<EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED>" +
						"<SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ>" +
						"<CELLNO>" + customerMobileNo + "</CELLNO>" +
						"<PROVIDER>" + cellProviderId + "</PROVIDER>" +
						"<BANKNAME></BANKNAME>" +
						"<DOCTYPE>" + documentTypeCode + "</DOCTYPE>" +
						"<PTAXNO>" + senderTaxNo + "</PTAXNO>" +
						"<RECBIC>" + escapeXml (receiverBankCode) + "</RECBIC>" +
						"<RECACNO>" + escapeXml (receiverAccount) + "</RECACNO>" +
						"<RECNAME>" + escapeXml (receiverName) + "</RECNAME>" +
						"<DRACNO>" + escapeXml (debitAccount.toString()) + "</DRACNO>" +
						"<RECTAXNO>" + escapeXml (receiverTaxNo) + "</RECTAXNO>" +
						"<AMOUNT>" + escapeXml (amount) + "</AMOUNT>" + 
						"<CURRCODE>" + currencyCode + "</CURRCODE>" +			
						"<PARTICULARS>" + escapeXml (particulars.toString()) + "</PARTICULARS>" +
						"<PREVIEW>0</PREVIEW>" +
						"<GENERATE>1</GENERATE>" +
						"<GENPIN>0</GENPIN>" +
						"<GENTRN>1</GENTRN>" +
						sessionTags +
					 "</VSTLREQUEST>";
	}

	/**
	 * Builds the lookup request for one receiver bank code, escaped into BICCODE;
	 * DetailsRequestThread hashes the result and appends the checksum afterwards.
	 */
	final String buildDetailsRequest (String rbankcode) {
		return "<VSTLREQUEST><REQUESTTYPE>OTHERBANKDETAILS</REQUESTTYPE>" +
						"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + 
						"<PROGID>104</PROGID><CHANNEL>IB</CHANNEL>" +
						"<SUBCHANNEL>IB</SUBCHANNEL>" +
						"<APPSERVLOG>APP1</APPSERVLOG>" + 
						"<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +								
						"<CUSTID>" + customerId + "</CUSTID>" +
						"<CUSTOMERGROUP>" + customerBaseType + "</CUSTOMERGROUP>" +
						"<BICCODE>" + escapeXml (rbankcode) + "</BICCODE>" +
						sessionTags + 
					 "</VSTLREQUEST>";
	}
	
	/**
	 * The ampersand goes first, so the entities added later are not escaped again: "A&B<C" becomes
	 * "A&amp;B&lt;C", whereas escaping & last would turn &lt; into &amp;lt;. A null value yields
	 * null, which the builders' string concatenation writes as the text null.
	 */
	private static String escapeXml (String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Runs on the loader thread started by onCreate. It posts a checksummed document-type request,
	 * rebuilds documentTypeNames and documentTypeCodes, and sets loadState to 1. Network failures
	 * propagate to the thread, which sets 2.
	 */
	final private void loadDocumentTypes () throws IOException {
		requestXml = "<VSTLREQUEST><REQUESTTYPE>OTHERBKDOCTYPE</REQUESTTYPE>" +
						"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + 
						"<PROGID>104</PROGID><CHANNEL>IB</CHANNEL>" +
						"<SUBCHANNEL>IB</SUBCHANNEL>" +
						"<APPSERVLOG>APP1</APPSERVLOG>" + 
						sessionTags + 
					 "</VSTLREQUEST>";

		requestChecksum = sha512Safe (requestXml);
		requestXml = appendChecksum (requestXml, requestChecksum);
		pendingAccountType = "";

		// Uses the same 120000 ms connect and read timeouts as the lookup thread.
		final DefaultHttpClient httpClient = new DefaultHttpClient();
		final HttpParams httpParameters = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
		HttpConnectionParams.setSoTimeout(httpParameters, 120000);
		
		final HttpPost httpPost = new HttpPost ("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetOtherBankDocumentTypeList");
		final List<NameValuePair>nameValuePairs = new ArrayList <NameValuePair>();
	    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
	    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	    
		final HttpEntity httpEntity;
		try {
			final HttpResponse httpResponse = httpClient.execute (httpPost);
			httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				responseXml = EntityUtils.toString(httpEntity);
				responseXml = responseXml.toUpperCase();
			}
		} finally {
			// The body has already been read into responseXml inside the try, so shutting down the
			// connections here loses nothing.
			httpClient.getConnectionManager().shutdown();
		}

		if (httpEntity != null) {
			if (responseXml.toUpperCase().startsWith ("<!DOCTYPE") || responseXml.toUpperCase().startsWith ("<HTML><HEAD><TITLE>ERROR")) {
				loadState = 1;
				return;
			}
		}

		// If the entity was null, responseXml is still null from the field's initial value; this
		// call then throws, and the loader thread sets loadState to 2.
		if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
			loadState = 1;
			return;
		}
		int count = 0;
		// Both lists start with a placeholder at index 0, the select text paired with code "0",
		// which DetailsClickListener treats as no choice.
		documentTypeNames.clear();
		documentTypeNames.add (0, getResources().getString(R.string.select));
		documentTypeCodes.clear();
		documentTypeCodes.add (0, "0");
			
		String resultCode = getTagValue (responseXml, "RESULTCODE");
		// Entries are read as DESCR1/CODE1 up to COUNT, each at its own index, so the two lists
		// stay parallel. COUNT 2 yields names [select, DESCR1, DESCR2] and codes ["0", CODE1,
		// CODE2]. Values are upper case because the reply was uppercased, and a non-numeric COUNT
		// throws after the placeholder is added.
		if (resultCode.equals("0")) {
			count = Integer.parseInt (getTagValue (responseXml, "COUNT"));
			for (int i = 1; i <= count; i++) {
				documentTypeNames.add (i, getTagValue (responseXml, "DESCR" + i));
				documentTypeCodes.add (i, getTagValue (responseXml, "CODE" + i));
			}
		}
		// Reached for any result code; a nonzero code leaves only the placeholder in each list.
		loadState = 1;	
	}
}

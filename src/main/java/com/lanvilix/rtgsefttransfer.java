/*
 * Hosts the RTGS/NEFT transfer screen and holds one transfer's state in plain fields shared with
 * ChargesClickListener, ChargesThread and ChargesHandler. onCreate wires the views. The charges
 * button validates the form and fetches charges, the confirm button passes the PIN field to
 * TransferClickListener2, and cancel clears the state and returns to the form. The two builders
 * turn that state into XML strings for the charges query and for the transfer, using session
 * values inherited from SessionActivity.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.UUID;

public class rtgsefttransfer extends SessionActivity {


	/**
	 * The last request sent and response received, kept on the screen so the worker thread and the
	 * handler can share them.
	 */
	String requestXml = "";
	String checksum = "";
	String responseXml = null;
	ArrayAdapter<String> accountAdapter;
	/**
	 * Transfer details filled by the listener and handler; onCreate sets them to empty strings, so
	 * they start non-null.
	 */
	String resultMessage = null, debitAccount = null, paymentType = null;
	String recipientBankCode = null, recipientAccount = null, amount = null;
	String particulars = null, beneficiaryAccountType = null, beneficiaryDetails = null;
	ProgressDialog progressDialog109;
	/**
	 * Boxed flag read by ChargesHandler; only ChargesThread sets it true, after a reply with
	 * result code "0".
	 */
	Boolean transferSuccessful = false;
	/**
	 * Charges come from the server reply and totalAmount from ChargesHandler; cancel leaves both
	 * as they were and clears only currencyCode.
	 */
	String charges = null, totalAmount = null, currencyCode = null;

	/**
	 * Each call makes a fresh UUID for UNIQUEREQNO, so repeated queries get distinct request
	 * numbers. Only the typed amount is HTML-escaped; the account and the inherited user, customer
	 * and session values go in as they are.
	 */
	final String buildChargesRequest(String sourceAccount, String transferAmount) {
		return "<VSTLREQUEST>"
				+ "<REQUESTTYPE>RTGSNEFTCHARGES</REQUESTTYPE>"
				+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
				+ "<PROGID>77</PROGID>"
				+ "<CHANNEL>MB</CHANNEL>"
				+ "<SUBCHANNEL>MB</SUBCHANNEL>"
				+ "<APPSERVLOG>APP1</APPSERVLOG>"	
				+ "<USERIDLOG>" + currentUserId + "</USERIDLOG>"
				+ "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" 
				+ "<CUSTID>" + customerId + "</CUSTID>"
				+ "<CUSTOMERGROUP>0</CUSTOMERGROUP>"
				+ "<BRANCHCODE>1001</BRANCHCODE>"
				+ "<DRACNO>" + sourceAccount + "</DRACNO>"
				+ "<TRNAMOUNT>" + TextUtils.htmlEncode(transferAmount) + "</TRNAMOUNT>" + sessionTags
				+ "</VSTLREQUEST>";
	}

	/**
	 * Call only after a successful charges query, because totalAmount is null until ChargesHandler
	 * sets it and trim() on it would throw. Any paymentType other than RTGS, ignoring case,
	 * selects the MESSAGETYPE 2 fields, and that includes an empty value.
	 */
	final String buildTransferRequest(String verificationCode) {
		String paymentTypeFields = paymentType.equalsIgnoreCase("RTGS") ? "<MESSAGETYPE>1</MESSAGETYPE><RTGSMsgType>41</RTGSMsgType>"
				: "<MESSAGETYPE>2</MESSAGETYPE><RTGSMsgType></RTGSMsgType>";

		// User-typed text is HTML-escaped and the PIN goes through the inherited xorEncodeBase64.
		// The amount sent is the trimmed total including charges, and the charges are also listed
		// separately.
		return "<VSTLREQUEST>"
				+ "<REQUESTTYPE>RTGSNEFTTRF</REQUESTTYPE>"
				+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
				+ "<PROGID>77</PROGID>"
				+ "<CHANNEL>MB</CHANNEL>"
				+ "<SUBCHANNEL>MB</SUBCHANNEL>"
				+ "<APPSERVLOG>APP1</APPSERVLOG>"				
				+ "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>"
				+ "<TPIN>" + xorEncodeBase64(verificationCode) + "</TPIN>"
				+ "<EMAILPIN></EMAILPIN>"
				+ "<USERTYPE>P</USERTYPE>"
				+ "<PRIMUSER></PRIMUSER>"
				+ "<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>"
				+ "<TRNDATE>" + workingDate + "</TRNDATE>"
				+ "<MODULETYPE>96</MODULETYPE>"
				+ "<ATTEMPTNO>0</ATTEMPTNO>"
				+ "<CUSTID>" + customerId + "</CUSTID>"
				+ "<EMAILID>" + customerEmailId + "</EMAILID>"
				+ "<EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED>"
				+ "<SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ>"
				+ "<CELLNO>" + customerMobileNo + "</CELLNO>"
				+ "<PROVIDER>" + cellProviderId + "</PROVIDER>"
				+ "<BANKNAME></BANKNAME>"
				+ "<DRACNO>" + debitAccount.toString() + "</DRACNO>"
				+ "<AMOUNT>" + totalAmount.trim() + "</AMOUNT>"
				+ "<BRANCHCODE>1001</BRANCHCODE>"
				+ "<PARTICULARS1>" + TextUtils.htmlEncode(particulars) + "</PARTICULARS1>"
				+ "<PARTICULARS2></PARTICULARS2>"
				+ "<PARTICULARS3></PARTICULARS3>"
				+ "<PARTICULARS4></PARTICULARS4>"
				+ "<RECBANKCODE>" + TextUtils.htmlEncode(recipientBankCode) + "</RECBANKCODE>"
				+ "<RECACNO>" + TextUtils.htmlEncode(recipientAccount) + "</RECACNO>"
				+ "<BENFDETAILS1>" + TextUtils.htmlEncode(beneficiaryDetails) + "</BENFDETAILS1>"
				+ "<BENFDETAILS2></BENFDETAILS2>"
				+ "<BENFDETAILS3></BENFDETAILS3>"
				+ "<BENFDETAILS4></BENFDETAILS4>"
				+ "<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>"
				+ "<VALUEDATE>15102013</VALUEDATE>"
				+ "<RELATEDREF></RELATEDREF>"
				+ "<SENDERDETAILS4></SENDERDETAILS4>"
				+ "<SENDERDETAILS3></SENDERDETAILS3>"
				+ "<SENDERDETAILS2></SENDERDETAILS2>"
				+ "<SENDERDETAILS1></SENDERDETAILS1>"
				+ "<ORDACTYPE>10</ORDACTYPE>"
				+ "<BENFACTYPE>" + TextUtils.htmlEncode(beneficiaryAccountType) + "</BENFACTYPE>"
				+ "<SMSEMAIL>EML</SMSEMAIL>"
				+ "<CHARGESAMT>" + charges + "</CHARGESAMT>"
				+ "<SENDERTORECINFO1></SENDERTORECINFO1>"
				+ "<SENDERTORECINFO2></SENDERTORECINFO2>"
				+ "<SENDERTORECINFO3></SENDERTORECINFO3>"
				+ "<SENDERTORECINFO4></SENDERTORECINFO4>"
				+ "<SENDERTORECINFO5></SENDERTORECINFO5>"
				+ "<SENDERTORECINFO6></SENDERTORECINFO6>"
				+ paymentTypeFields
				+ "<PREVIEW>0</PREVIEW>"
				+ "<GENERATE>1</GENERATE>"
				+ "<GENPIN>0</GENPIN>"
				+ "<GENTRN>1</GENTRN>"
				+ sessionTags
				+ "</VSTLREQUEST>";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// dialogs and views belong to the ListViewGroup1 this screen runs in, or to the screen when started on its own
		setContentView(LayoutInflater.from(ControlApplication.appContext)
				.inflate(R.layout.rtgsefttransfer, null));

		// Views are looked up once here and handed to the listeners, which keep references to
		// them.
		final FrameLayout formLayout = (FrameLayout) findViewById(R.id.frameLayout1);
		final FrameLayout confirmLayout = (FrameLayout) findViewById(R.id.frameLayout2);
		final TextView messageView = (TextView) findViewById(R.id.strMsg);
		final Spinner accounts = (Spinner) findViewById(R.id.balqueryacnospinner);
		final RadioGroup messageType = (RadioGroup) findViewById(R.id.radioGroup1);
		final RadioButton rtgs = (RadioButton) findViewById(R.id.radio0);
		final RadioButton neft = (RadioButton) findViewById(R.id.radio1);
		final EditText amount = (EditText) findViewById(R.id.amount);
		final EditText particular = (EditText) findViewById(R.id.particular);
		final EditText destination = (EditText) findViewById(R.id.benybankcode);
		final EditText recipientAccount = (EditText) findViewById(R.id.creditAcno);
		final EditText beneType = (EditText) findViewById(R.id.benyAcctype);
		final EditText details = (EditText) findViewById(R.id.benydtl);
		final TextView debitAccountView = (TextView) findViewById(R.id.dAcNo);
		final TextView paymentTypeView = (TextView) findViewById(R.id.dMessageType);
		final TextView amountView = (TextView) findViewById(R.id.damounttext);
		final TextView particularsView = (TextView) findViewById(R.id.dParticular);
		final TextView bankCodeView = (TextView) findViewById(R.id.dbenybankcode);
		final TextView accountView = (TextView) findViewById(R.id.dcreditAcno);
		final TextView accountTypeView = (TextView) findViewById(R.id.dbenyAcctype);
		final TextView detailsView = (TextView) findViewById(R.id.dbenydtl);
		// This is the same view as messageView, since both look up R.id.strMsg. One goes to the
		// charges listener and the other to the confirm listener.
		final TextView strMsg = (TextView) findViewById(R.id.strMsg);
		final EditText trnPin = (EditText) findViewById(R.id.trnpin);
		

		// The spinner lists operativeAccountNos, and ChargesClickListener maps the chosen position
		// into accountCurrencyCodes, so both lists must stay in the same order.
		accountAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, operativeAccountNos);
		accountAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accounts.setAdapter(accountAdapter);
		accounts.setClickable(true);
		accounts.requestFocus(0);

		// Start on the entry form; ChargesHandler switches to the confirmation panel after a
		// successful query.
		formLayout.setVisibility(View.VISIBLE);
		confirmLayout.setVisibility(View.GONE);

		resultMessage = "";
		debitAccount = "";
		paymentType = "";
		recipientBankCode = "";
		this.recipientAccount = "";
		this.amount = "";
		particulars = "";
		beneficiaryAccountType = "";
		beneficiaryDetails = "";
		currencyCode = "";

		// Built once and reused for every query. The user cannot cancel it, and ChargesHandler
		// dismisses it when the thread reports back.
		progressDialog109 = new ProgressDialog(ControlApplication.appContext);
		progressDialog109.setMessage(getResources()
				.getString(R.string.waitMsg));
		progressDialog109.setTitle(R.string.bank_name);
		progressDialog109.setIndeterminate(true);
		progressDialog109.setIcon(R.drawable.icon);
		progressDialog109.setCancelable(false);

		ImageView imageviewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
		imageviewSignOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(rtgsefttransfer.this, " Logging Out ... ",
						Toast.LENGTH_SHORT).show();
				// Sleeps four times for 50 ms (i = 0, 50, 100, 150), about 200 ms in all, then
				// kills the process; the kill sits in finally, so an interrupted sleep still ends
				// it.
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							for (int i = 0; i < 200; i += 50) {
								sleep(50);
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

		ImageView imageviewHome = (ImageView) findViewById(R.id.imageViewHome);
		imageviewHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Back navigation goes to whatever host() returns, not to this activity directly.
				host().onBackPressed();
			}
		});

		// One builder is shared by every validation and network alert. Each use sets a new message
		// and shows a new dialog, whose OK button only dismisses it.
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				ControlApplication.appContext);
		builder.setTitle(R.string.bank_name);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		
		((Button) findViewById(R.id.btnconfirm))
				.setOnClickListener(new TransferClickListener2(this, trnPin, builder, formLayout, confirmLayout, strMsg));			
		
		((Button) findViewById(R.id.button1))
				.setOnClickListener(new ChargesClickListener(this, accounts, builder, amount, destination, recipientAccount,
						beneType, rtgs, neft, formLayout, confirmLayout, messageView, particular, details, debitAccountView, paymentTypeView, amountView, particularsView, bankCodeView, accountView, accountTypeView, detailsView));
		
		((Button) findViewById(R.id.btncancel))
				.setOnClickListener(new View.OnClickListener() {
					// Cancel clears the pending transfer details and switches back to the form. It
					// leaves the input fields alone, since ChargesHandler has already emptied them
					// on success.
					@Override
					public void onClick(View arg0) {
						debitAccount = "";
						paymentType = "";
						recipientBankCode = "";
						rtgsefttransfer.this.recipientAccount = "";
						rtgsefttransfer.this.amount = "";
						particulars = "";
						beneficiaryAccountType = "";
						beneficiaryDetails = "";
						currencyCode = "";
						formLayout.setVisibility(View.VISIBLE);
						confirmLayout.setVisibility(View.GONE);
						accounts.requestFocus(0);
					}
				});

	}

	/**
	 * These lifecycle overrides only call through to SessionActivity and add no behaviour of their
	 * own.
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
	public void onStop() {
		super.onStop();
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

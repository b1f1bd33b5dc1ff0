/*
 * Drives a two-step card transfer screen: the first panel collects debit account, card number and
 * amount, and the second shows them for confirmation beside transaction PIN and OTP inputs.
 * onCreate binds the views, resets the per-transaction strings to empty and gives this activity,
 * the panels, the confirmation labels and a shared dialog builder to the submit and confirm
 * listeners. The two builders produce XML requests for the preview step (PREVIEW 1) and the
 * payment itself (PREVIEW 0, adding encoded PINs and the scroll id). Cancel clears every input and
 * label and returns to the first panel.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.UUID;

/**
 * KITS fund transfer to card UI activity.
 *
 */
public class kitspaytocard extends SessionActivity {
	Spinner accountSpinner;
	EditText cardNoInput;
	EditText amountInput;
	TextView messageView;
	TableLayout messageTable;
	EditText tpinInput;
	EditText otpInput;

	String requestXml = "";
	String requestHash = "";
	String responseXml = null;
	/**
	 * These start null, but onCreate sets each one through scrollId to an empty string. A builder
	 * called afterwards therefore inserts empty text, not the word "null", for any value still
	 * unset.
	 */
	String errorMessage = null;
	String debitAccount = null;
	String cardNo = null;
	String amount = null;
	String tpin = null;
	String emailPin = null;
	String emailSent = null;
	String smsSent = null;
	/**
	 * Sent as TSCROLLID only in the payment request, not in the preview.
	 */
	String scrollId = null;
	Boolean otpRequired = false;

	ArrayAdapter<String> accountAdapter;
	ProgressDialog progressDialog83;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView below, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LayoutInflater layoutInflater = LayoutInflater.from(kitspaytocard.this);
		View promptView = layoutInflater.inflate(R.layout.kitspaytocard, null);
		setContentView(promptView);
		
		final FrameLayout firstpartLayout = ((FrameLayout) findViewById(R.id.frameLayout1));
		final FrameLayout secondpartLayout = ((FrameLayout) findViewById(R.id.frameLayout2));
		
		messageTable = ((TableLayout) findViewById(R.id.tblMsg));
		messageView = ((TextView) findViewById(R.id.strMsg));
		toggleTableVisibility(messageView, messageTable);

		accountSpinner = ((Spinner) findViewById(R.id.cmbDrAcNo));
		cardNoInput = ((EditText) findViewById(R.id.txtCardNo));
		amountInput = ((EditText) findViewById(R.id.txtAmount));
		
		final TextView txtCnfAcNo = (TextView) findViewById(R.id.txtCnfDrAcNo);
		final TextView txtCnfCardNo = (TextView) findViewById(R.id.txtCnfCardNo);
		final TextView txtCnfAmount = (TextView) findViewById(R.id.txtCnfAmount);

		tpinInput = ((EditText) findViewById(R.id.txtTrnPin));
		
		otpInput = ((EditText) findViewById(R.id.txtOTPPin));
		final TableLayout otpTable = ((TableLayout) findViewById(R.id.tblOTP));
		
		// The spinner lists operativeAccountNos, which is not declared in this class, in the
		// platform's simple spinner layouts.
		accountAdapter = new ArrayAdapter<String>(kitspaytocard.this,android.R.layout.simple_spinner_item, operativeAccountNos);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(accountAdapter);
		accountSpinner.setClickable(true);
		accountSpinner.requestFocus(0);
		// Starts on the entry panel with the confirmation panel gone; the cancel button restores
		// this same state.
		firstpartLayout.setVisibility(LinearLayout.VISIBLE);
		secondpartLayout.setVisibility(LinearLayout.GONE);

		errorMessage = "";
		debitAccount = "";
		cardNo = "";
		amount = "";
		tpin = "";
		emailPin = "";
		emailSent = "";
		smsSent = "";
		scrollId = "";
		otpRequired = false;
		
		// Built once and kept in a field so it can be reused; setCancelable(false) stops the back
		// key from dismissing it while it shows.
		progressDialog83 = new ProgressDialog(this);
		progressDialog83.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog83.setTitle(R.string.bank_name);
		progressDialog83.setIndeterminate(true);
		progressDialog83.setIcon(R.drawable.icon);
		progressDialog83.setCancelable(false);
		
		ImageView imgSignout = (ImageView)findViewById(R.id.imageViewSignOut);
		imgSignout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showExitDialog(kitspaytocard.this);
			}
		});
		
		ImageView imgHome = (ImageView)findViewById(R.id.imageViewHome);
		imgHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// One builder is given to both button listeners; its single neutral OK button only
		// dismisses the dialog.
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.bank_name);
		dialogBuilder.setNeutralButton(R.string.ok,new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		((Button) findViewById(R.id.btnSubmit)).setOnClickListener(new PreviewClickListener2(this, dialogBuilder, firstpartLayout, secondpartLayout, txtCnfAcNo, txtCnfCardNo, txtCnfAmount, otpTable));
		((Button) findViewById(R.id.btnConfirm)).setOnClickListener(new ConfirmClickListener14(this, dialogBuilder, firstpartLayout, secondpartLayout, txtCnfAcNo, txtCnfCardNo, txtCnfAmount));
		((Button) findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				messageView.setText("");
				accountSpinner.setSelection(0);
				cardNoInput.setText("");
				amountInput.setText("");
				txtCnfAcNo.setText("");
				txtCnfCardNo.setText("");
				txtCnfAmount.setText("");
				tpinInput.setText("");
				otpInput.setText("");
				firstpartLayout.setVisibility(LinearLayout.VISIBLE);
				secondpartLayout.setVisibility(LinearLayout.GONE);
				toggleTableVisibility(messageView, messageTable);
			}
		});
	}
	
	/**
	 * Fixed values mark a KITSPAYMENT request under program 164 on the MB channel. Each call draws
	 * a fresh random UUID as the unique request number, and the card number is HTML-escaped before
	 * it is placed in CARDNO. sessionTags goes just before the closing tag.
	 */
	final String buildPreviewRequest() {
		return "<VSTLREQUEST>" + "<REQUESTTYPE>KITSPAYMENT</REQUESTTYPE>"
		+ "<UNIQUEREQNO>" + UUID.randomUUID().toString()
		+ "</UNIQUEREQNO>" + "<PROGID>164</PROGID>"
		+ "<CHANNEL>MB</CHANNEL>" + "<SUBCHANNEL>MB</SUBCHANNEL>"
		+ "<APPSERVLOG>APP1</APPSERVLOG>" + "<USERALPHACODE>"
		+ currentUserId + "</USERALPHACODE>" + "<CUSTID>"
		+ customerId + "</CUSTID>" + "<DRACNO>" + debitAccount
		+ "</DRACNO>" + "<AMOUNT>" + amount + "</AMOUNT>"
		+ "<REFTYPE>3</REFTYPE>" + "<CARDNO>" + TextUtils.htmlEncode(cardNo) + "</CARDNO>"
		+ "<REFERANCE></REFERANCE>" + "<PREVIEW>1</PREVIEW>"
		+ sessionTags + "</VSTLREQUEST>";
	}

	/**
	 * Carries the same header and account, amount and card fields as the preview request, but with
	 * PREVIEW 0. It adds TPIN and EMAILPIN, each run through xorEncodeBase64 and trimmed, plus
	 * TSCROLLID. It draws its own UUID, so its request number differs from the preview's.
	 */
	final String buildPaymentRequest() {
		return "<VSTLREQUEST>" + "<REQUESTTYPE>KITSPAYMENT</REQUESTTYPE>"
		+ "<UNIQUEREQNO>" + UUID.randomUUID().toString()
		+ "</UNIQUEREQNO>" + "<PROGID>164</PROGID>"
		+ "<CHANNEL>MB</CHANNEL>" + "<SUBCHANNEL>MB</SUBCHANNEL>"
		+ "<APPSERVLOG>APP1</APPSERVLOG>" + "<USERALPHACODE>"
		+ currentUserId + "</USERALPHACODE>" + "<CUSTID>"
		+ customerId + "</CUSTID>" + "<DRACNO>" + debitAccount
		+ "</DRACNO>" + "<AMOUNT>" + amount + "</AMOUNT>"
		+ "<REFTYPE>3</REFTYPE>" + "<CARDNO>" + TextUtils.htmlEncode(cardNo) + "</CARDNO>"
		+ "<REFERANCE></REFERANCE><TPIN>" + xorEncodeBase64(tpin).trim() + "</TPIN><EMAILPIN>" + xorEncodeBase64(emailPin).trim() + "</EMAILPIN>"
		+ "<TSCROLLID>" + scrollId + "</TSCROLLID>"
		+ "<PREVIEW>0</PREVIEW>" + sessionTags + "</VSTLREQUEST>";
	}
	
	/**
	 * This and the following lifecycle overrides only delegate to the superclass and add no
	 * behaviour.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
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

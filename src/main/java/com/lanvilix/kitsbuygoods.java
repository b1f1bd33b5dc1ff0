/*
 * Hosts a two-stage payment screen. A preview panel (frameLayout1) takes the account, business
 * number and amount, and a confirm panel (frameLayout2) shows the returned business name with PIN
 * and OTP inputs. Its package-visible fields are the shared state: PreviewClickListener and
 * PreviewThread write them, PreviewHandler reads them, and the two builders turn them into request
 * XML. onCreate wires views and listeners. scrollId and businessCode, which buildConfirmRequest
 * embeds, are set only from the preview reply.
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
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.UUID;

public class kitsbuygoods extends SessionActivity {

	TextView messageView;
	TableLayout messageTable;
	
	Spinner accountSpinner;
	ArrayAdapter<String> spinnerAdapter;
	
	EditText businessNoInput, amountInput, trnPinInput, otpInput;
	
	String requestXml = "";
	String requestSignature = "";
	String responseXml = null;
	/**
	 * Starts null, but onCreate sets it to an empty string and PreviewThread always assigns it
	 * before signalling the handler, which calls length() on it.
	 */
	String resultMessage = null;
	
	String debitAccountNo = null;
	String businessNumber = null;
	String paymentAmount = null;
	String businessCode = null;
	String businessName = null;
	
	String tpin = null;
	String emailPin = null;
	String emailSent = null;
	String smsSent = null;
	String scrollId = null;
	/**
	 * Boxed Boolean set by PreviewHandler: true only when the reply reported an OTP sent by SMS or
	 * email.
	 */
	Boolean otpRequired = false;
	
	ProgressDialog progressDialog80;
	
	/**
	 * Builds the final request, marked PREVIEW 0. Besides the preview tags it adds BUSINESSCODE
	 * and TSCROLLID taken from the preview reply, and both PINs, each passed through
	 * xorEncodeBase64 and trimmed. Each call puts a fresh random UUID in UNIQUEREQNO. Only the
	 * business number is HTML-escaped; the account, amount and other values go in as they are.
	 */
	String buildConfirmRequest() {
		return "<VSTLREQUEST>"+
				// Base Tags
				"<REQUESTTYPE>KITSPAYMENT</REQUESTTYPE>"+
				"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
				"<PROGID>166</PROGID>"+
				"<CHANNEL>MB</CHANNEL>"+
				"<SUBCHANNEL>MB</SUBCHANNEL>"+
				"<APPSERVLOG>APP1</APPSERVLOG>"+
				"<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"+
				"<CUSTID>"+customerId+"</CUSTID>"+
				
				// Specific Tags
				"<DRACNO>"+debitAccountNo+"</DRACNO>"+
				"<AMOUNT>"+paymentAmount+"</AMOUNT>"+
				"<REFTYPE>5</REFTYPE>"+
				"<BUSINESSCODE>"+businessCode+"</BUSINESSCODE>"+
				"<BUSINESSNO>"+TextUtils.htmlEncode(businessNumber)+"</BUSINESSNO>"+
				"<TPIN>"+xorEncodeBase64(tpin).trim()+"</TPIN>"+
				"<EMAILPIN>"+xorEncodeBase64(emailPin).trim()+"</EMAILPIN>"+
				"<TSCROLLID>"+scrollId+"</TSCROLLID>"+
				"<PREVIEW>0</PREVIEW>"+
				
				// Session Tags
				sessionTags+
				"</VSTLREQUEST>";
	}
	// Duplicated Code
	String buildPreviewRequest() {
		// Same envelope as buildConfirmRequest but with PREVIEW 1 and without business code, PINs
		// or scroll id, which only exist after the preview reply.
		return "<VSTLREQUEST>"+
				// Base Tags
				"<REQUESTTYPE>KITSPAYMENT</REQUESTTYPE>"+
				"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
				"<PROGID>166</PROGID>"+
				"<CHANNEL>MB</CHANNEL>"+
				"<SUBCHANNEL>MB</SUBCHANNEL>"+
				"<APPSERVLOG>APP1</APPSERVLOG>"+
				"<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"+
				"<CUSTID>"+customerId+"</CUSTID>"+
				
				// Specific Tags
				"<DRACNO>"+debitAccountNo+"</DRACNO>"+
				"<AMOUNT>"+paymentAmount+"</AMOUNT>"+
				"<REFTYPE>5</REFTYPE>"+
				"<BUSINESSNO>"+TextUtils.htmlEncode(businessNumber)+"</BUSINESSNO>"+
				"<PREVIEW>1</PREVIEW>"+
				
				// Session Tags
				sessionTags+
				"</VSTLREQUEST>";
	}

	// Overriding parent methods
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView or Android throws, which is why
		// this comes straight after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Showing current layout
		setContentView(LayoutInflater.from(this).inflate(R.layout.kitsbuygoods,null));

		// Layout holders
		FrameLayout frameLayout1 = (FrameLayout)findViewById(R.id.frameLayout1);
		FrameLayout frameLayout2 = (FrameLayout)findViewById(R.id.frameLayout2);

		// Display message elements
		messageTable = (TableLayout)findViewById(R.id.tblMsg);
		messageView = (TextView)findViewById(R.id.strMsg);
		toggleTableVisibility(messageView,messageTable);

		// Preview stage elements
		accountSpinner = (Spinner)findViewById(R.id.cmbDrAcNo);
		businessNoInput = (EditText)findViewById(R.id.txtBusinessNo);
		amountInput = (EditText)findViewById(R.id.txtAmount);

		// Confirm stage elements
		TextView confirmDrAccount = (TextView)findViewById(R.id.txtCnfDrAcNo);
		TextView confirmBusinessName = (TextView)findViewById(R.id.txtCnfBusinessName);
		TextView confirmBusinessNo = (TextView)findViewById(R.id.txtCnfBusinessNo);
		TextView confirmAmount = (TextView)findViewById(R.id.txtCnfAmount);
		trnPinInput = (EditText)findViewById(R.id.txtTrnPin);
		otpInput = (EditText)findViewById(R.id.txtOTPPin);
		TableLayout otpTable = (TableLayout)findViewById(R.id.tblOTP);
		
		// Populate dropdown for account numbers
		spinnerAdapter = new ArrayAdapter<String>(kitsbuygoods.this,android.R.layout.simple_spinner_item,operativeAccountNos);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(spinnerAdapter);
		
		// Setting default focus on the account dropdown
		accountSpinner.setClickable(true);
		accountSpinner.requestFocus(0);

		// Default view settings (frame layout)
		frameLayout1.setVisibility(View.VISIBLE);
		frameLayout2.setVisibility(View.GONE);

		// Inicialization of vars before
		resultMessage = "";
		debitAccountNo = "";
		businessNumber = "";
		paymentAmount = "";
		businessCode = "";
		businessName = "";
		tpin = "";
		emailPin = "";
		emailSent = "";
		smsSent = "";
		scrollId = "";
		otpRequired = false;

		// Setting waiting dialog
		progressDialog80 = new ProgressDialog(kitsbuygoods.this);
		progressDialog80.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog80.setTitle(R.string.bank_name);
		progressDialog80.setIndeterminate(true);
		progressDialog80.setIcon(R.drawable.icon);
		// Not cancelable, so it stays up until PreviewHandler dismisses it after the worker thread
		// reports.
		progressDialog80.setCancelable(false);

		// Actions for main buttons
		
		// Exit Button Click Event 
		((ImageView)findViewById(R.id.imageViewSignOut)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showExitDialog(kitsbuygoods.this);
			}
		});
		
		// Home button Click Event
		((ImageView)findViewById(R.id.imageViewHome)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				kitsbuygoods.this.finish(); 
			}
		});
		
		// Setting simple dialog for errors displaying
		final AlertDialog.Builder builder = new AlertDialog.Builder(kitsbuygoods.this);
		builder.setTitle(R.string.bank_name);
		builder.setNeutralButton(R.string.ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {dialog.dismiss();}
		});
		
		// Preview button action (move from preview stage to confirm stage)
		Button previewButton = (Button)findViewById(R.id.btnSubmit);
		previewButton.setOnClickListener(new PreviewClickListener(kitsbuygoods.this,builder,frameLayout1,frameLayout2,confirmDrAccount,confirmBusinessName,confirmBusinessNo,confirmAmount,otpTable));
		
		// Finish confirm stage button action (process end)
		Button confirmButton = (Button)findViewById(R.id.btnConfirm);
		// Both stage listeners receive the same panels and confirm views; only the preview
		// listener also gets otpTable.
		confirmButton.setOnClickListener(new ConfirmClickListener11(kitsbuygoods.this,builder,frameLayout1,frameLayout2,confirmDrAccount,confirmBusinessName,confirmBusinessNo,confirmAmount));
		
		// Cancel button action (back to preview stage)
		Button cancelButton = (Button)findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			// Clears the inputs and confirm views and shows the preview panel again; fields such
			// as scrollId keep their values until the next preview resets them.
			public void onClick(View v) {
				messageView.setText("");
				accountSpinner.setSelection(0);
				businessNoInput.setText("");
				amountInput.setText("");
				confirmDrAccount.setText("");
				confirmBusinessName.setText("");
				confirmBusinessNo.setText("");
				confirmAmount.setText("");
				trnPinInput.setText("");
				otpInput.setText("");
				frameLayout1.setVisibility(View.VISIBLE);
				frameLayout2.setVisibility(View.GONE);
				toggleTableVisibility(messageView,messageTable);
			}
		});		
	}

	/**
	 * These lifecycle overrides only delegate to SessionActivity.
	 */
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onRestart() {
		super.onRestart();
	}

	protected void onResume() {
		super.onResume();
	}

	public void onStop() {
		super.onStop();
	}

}

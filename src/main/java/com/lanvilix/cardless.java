/*
 * Activity for a cardless cash withdrawal, taken either at an ATM or from an agent. onCreate wires
 * one screen with an entry panel and a confirmation panel. PayClickListener validates the entry
 * and, for ATMs, triggers the OTP request whose result PayResultHandler shows, while
 * ConfirmClickListener5 is attached to the confirm button. The string fields below are the shared
 * state of that flow: the listeners and the request thread write them, and the three XML builders
 * read them. Cancel and failed requests reset them to empty strings so that a new attempt starts
 * blank.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

public class cardless extends SessionActivity {


	/**
	 * Set true by the request thread only after a result code of 0; PayResultHandler reads it and
	 * sets it back to false.
	 */
	Boolean requestSucceeded = false;
	/**
	 * responseXml stays null until a reply arrives; the request thread also sets it back to null
	 * at the start of each run.
	 */
	String requestXml = "", requestSignature = "", responseXml = null, statusMessage = null;
	String debitAccount = null, currencyCode = null, beneficiaryId = null, mobileNo = null, amount = null, remarks = null;
	/**
	 * scrollId, smsSent and emailSent come from the OTP reply; trnPin and otpPin are only read by
	 * the two final request builders.
	 */
	String withdrawalType = null, agentCode = null, trnPin = null, otpPin = null, emailSent = null, smsSent = null, scrollId = null;
	Boolean otpRequired = false;

	ArrayAdapter<String> accountAdapter;
	ArrayAdapter<String> withdrawalAdapter;
	ProgressDialog progressDialog;

	/**
	 * These lists are static, so they outlive one activity instance; onCreate clears them before
	 * adding its three entries. Index 0 is the prompt, 1 is ATM and 2 is agent, with the codes
	 * "0", "1" and "2" at the same positions.
	 */
	public static ArrayList<String> withdrawalLabels = new ArrayList<String>();
	public static ArrayList<String> withdrawalCodes = new ArrayList<String>();

	TableRow agentRow1, agentRow2, agentRow3, otpRow;

	/**
	 * Builds the final ATM withdrawal request. Each call takes a new random UUID, so every request
	 * gets its own UNIQUEREQNO. Both PINs pass through xorEncodeBase64, and the scroll ID from the
	 * OTP reply is sent back; GENPIN is 0 here, unlike the OTP request. Values are appended as
	 * they are, so a null field would be written as the text null.
	 */
	final String buildCardlessRequestXml() {
		String uniqueReqNo = UUID.randomUUID().toString();
		String encryptedTrnPin = xorEncodeBase64(trnPin);
		String encryptedOtpPin = xorEncodeBase64(otpPin);
		StringBuilder xml = new StringBuilder("<VSTLREQUEST>");
		xml.append("<REQUESTTYPE>CARDLESSWITHDRAWAL</REQUESTTYPE>");
		xml.append("<UNIQUEREQNO>").append(uniqueReqNo).append("</UNIQUEREQNO>");
		xml.append("<PROGID>148</PROGID>");
		xml.append("<CHANNEL>MB</CHANNEL>");
		xml.append("<SUBCHANNEL>MB</SUBCHANNEL>");
		xml.append("<APPSERVLOG>APP1</APPSERVLOG>");
		xml.append("<USERIDLOG>").append(currentUserId).append("</USERIDLOG>");
		xml.append("<USERALPHACODE>").append(currentUserId).append("</USERALPHACODE>");
		xml.append("<CUSTID>").append(customerId).append("</CUSTID>");
		xml.append("<TPIN>").append(encryptedTrnPin).append("</TPIN>");
		xml.append("<EMAILPIN>").append(encryptedOtpPin).append("</EMAILPIN>");
		xml.append("<TSCROLLID>").append(scrollId).append("</TSCROLLID>");
		xml.append("<DRACNO>").append(debitAccount).append("</DRACNO>");
		xml.append("<CREDITMOBILENO>").append(mobileNo).append("</CREDITMOBILENO>");
		xml.append("<AMOUNT>").append(amount).append("</AMOUNT>");
		xml.append("<GENPIN>0</GENPIN>");
		xml.append("<GENTRN>0</GENTRN>");
		xml.append(sessionTags);
		xml.append("</VSTLREQUEST>");
		return xml.toString();
	}

	/**
	 * Builds the agent withdrawal request with type CASHWDFROMAGENT. It carries no OTP or scroll
	 * ID but adds the currency code. Only agentCode goes through TextUtils.htmlEncode, so a typed
	 * &, < or > in it is escaped; the other values go in unchanged.
	 */
	final String buildAgentRequestXml() {
		String uniqueReqNo = UUID.randomUUID().toString();
		String encryptedTrnPin = xorEncodeBase64(trnPin);
		StringBuilder xml = new StringBuilder("<VSTLREQUEST>");
		xml.append("<REQUESTTYPE>CASHWDFROMAGENT</REQUESTTYPE>");
		xml.append("<UNIQUEREQNO>").append(uniqueReqNo).append("</UNIQUEREQNO>");
		xml.append("<PROGID>148</PROGID>");
		xml.append("<CHANNEL>MB</CHANNEL>");
		xml.append("<SUBCHANNEL>MB</SUBCHANNEL>");
		xml.append("<APPSERVLOG>APP1</APPSERVLOG>");
		xml.append("<USERIDLOG>").append(currentUserId).append("</USERIDLOG>");
		xml.append("<USERALPHACODE>").append(currentUserId).append("</USERALPHACODE>");
		xml.append("<CUSTID>").append(customerId).append("</CUSTID>");
		xml.append("<GROUPCODE>0</GROUPCODE>");
		xml.append("<ACNO>").append(debitAccount).append("</ACNO>");
		xml.append("<AMOUNT>").append(amount).append("</AMOUNT>");
		xml.append("<MOBILENO>").append(mobileNo).append("</MOBILENO>");
		xml.append("<AGENTID>").append(TextUtils.htmlEncode(agentCode)).append("</AGENTID>");
		xml.append("<TPIN>").append(encryptedTrnPin).append("</TPIN>");
		xml.append("<CURRENCYCODE>").append(currencyCode).append("</CURRENCYCODE>");
		xml.append("<BANKNAME></BANKNAME>");
		xml.append(sessionTags);
		xml.append("</VSTLREQUEST>");
		return xml.toString();
	}

	// First step of an ATM withdrawal: GENPIN=1 asks the server to generate and send an OTP
	final String buildOtpRequestXml() {
		// EMAILPIN and TSCROLLID stay empty because the OTP and the scroll ID only come back in
		// this request's reply.
		String uniqueReqNo = UUID.randomUUID().toString();
		StringBuilder xml = new StringBuilder("<VSTLREQUEST>");
		xml.append("<REQUESTTYPE>CARDLESSWITHDRAWAL</REQUESTTYPE>");
		xml.append("<UNIQUEREQNO>").append(uniqueReqNo).append("</UNIQUEREQNO>");
		xml.append("<PROGID>148</PROGID>");
		xml.append("<CHANNEL>MB</CHANNEL>");
		xml.append("<SUBCHANNEL>MB</SUBCHANNEL>");
		xml.append("<APPSERVLOG>APP1</APPSERVLOG>");
		xml.append("<USERIDLOG>").append(currentUserId).append("</USERIDLOG>");
		xml.append("<USERALPHACODE>").append(currentUserId).append("</USERALPHACODE>");
		xml.append("<CUSTID>").append(customerId).append("</CUSTID>");
		xml.append("<TPIN>").append(currentUserId).append("</TPIN>");
		xml.append("<EMAILPIN></EMAILPIN>");
		xml.append("<TSCROLLID></TSCROLLID>");
		xml.append("<DRACNO>").append(debitAccount).append("</DRACNO>");
		xml.append("<CREDITMOBILENO>").append(mobileNo).append("</CREDITMOBILENO>");
		xml.append("<AMOUNT>").append(amount).append("</AMOUNT>");
		xml.append("<GENPIN>1</GENPIN>");
		xml.append("<GENTRN>0</GENTRN>");
		xml.append(sessionTags);
		xml.append("</VSTLREQUEST>");
		return xml.toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, since Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.cardlesscashwithdrawal, null);
		setContentView(view);

		final FrameLayout inputLayout = (FrameLayout) findViewById(R.id.frameLayout1);
		final FrameLayout confirmLayout = (FrameLayout) findViewById(R.id.frameLayout2);
		agentRow1 = (TableRow) findViewById(R.id.tr13);
		agentRow2 = (TableRow) findViewById(R.id.tr14);
		agentRow3 = (TableRow) findViewById(R.id.tr20);
		otpRow = (TableRow) findViewById(R.id.tr21);
		final EditText beneficiaryIdField = (EditText) findViewById(R.id.txtBenNationalID);
		final EditText mobileField = (EditText) findViewById(R.id.trnMobile);
		final EditText amountField = (EditText) findViewById(R.id.trnAmount);
		final EditText remarksField = (EditText) findViewById(R.id.trnRemarks);
		final EditText agentCodeField = (EditText) findViewById(R.id.txtAgentCode);
		final EditText trnPinField = (EditText) findViewById(R.id.txtTrnPin);
		final EditText otpPinField = (EditText) findViewById(R.id.txtOTPPin);
		final TextView statusView = (TextView) findViewById(R.id.strMsg);
		final Spinner debitAccountSpinner = (Spinner) findViewById(R.id.debitacno);
		final Spinner withdrawalTypeSpinner = (Spinner) findViewById(R.id.cmbWithdrawalAt);
		final TextView confirmAccountView = (TextView) findViewById(R.id.txtCnfAcNo);
		final TextView confirmBeneficiaryView = (TextView) findViewById(R.id.txtCnfBenNationalID);
		final TextView confirmMobileView = (TextView) findViewById(R.id.txtCnfMobileNo);
		final TextView confirmAmountView = (TextView) findViewById(R.id.txtCnfAmount);
		final TextView confirmRemarksView = (TextView) findViewById(R.id.txtCnfRemarks);
		final TextView confirmWithdrawAtView = (TextView) findViewById(R.id.txtCnfWithdrawAt);
		final TextView confirmAgentCodeView = (TextView) findViewById(R.id.txtCnfAgentCode);

		// PayClickListener rejects the item equal to the select string and takes currency codes by
		// this spinner's position, so both depend on the order of operativeAccountNos.
		accountAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,operativeAccountNos);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		debitAccountSpinner.setAdapter(accountAdapter);
		debitAccountSpinner.setClickable(true);
		debitAccountSpinner.requestFocus(0);

		// The lists are cleared first because they are static; without this, each new instance
		// would append three more entries.
		withdrawalLabels.clear();
		withdrawalCodes.clear();
		// PayClickListener and the selection listener test these positions directly (1 is ATM, 2
		// is agent), so the order must stay.
		withdrawalLabels.add(0, getResources().getString(R.string.select1)); withdrawalCodes.add(0, "0");
		withdrawalLabels.add(1, getResources().getString(R.string.lblATM)); withdrawalCodes.add(1, "1");
		withdrawalLabels.add(2, getResources().getString(R.string.lblAgent)); withdrawalCodes.add(2, "2");
		withdrawalAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,withdrawalLabels);
		withdrawalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		withdrawalTypeSpinner.setAdapter(withdrawalAdapter);
		withdrawalTypeSpinner.setClickable(true);
		withdrawalTypeSpinner.requestFocus(0);

		// Starting state: the entry panel is shown, while the confirmation panel, the agent rows
		// and the OTP row are hidden; the mobile field is prefilled from customerMobileNo.
		inputLayout.setVisibility(View.VISIBLE);
		confirmLayout.setVisibility(View.GONE);
		agentRow1.setVisibility(View.GONE);
		agentRow2.setVisibility(View.GONE);
		agentRow3.setVisibility(View.GONE);
		otpRow.setVisibility(View.GONE);
		mobileField.setText(customerMobileNo);

		// Blanking every field here keeps them non-null, so the builders and the equalsIgnoreCase
		// checks in PayResultHandler see empty strings.
		statusMessage = ""; debitAccount = ""; currencyCode = ""; beneficiaryId = ""; mobileNo = ""; amount = ""; remarks = "";
		withdrawalType = ""; agentCode = ""; trnPin = ""; otpPin = ""; emailSent = ""; smsSent = ""; scrollId = "";
		otpRequired = false;

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog.setTitle(R.string.bank_name);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(R.drawable.icon);
		// The dialog is not cancelable, so the user cannot close it while the request thread runs;
		// only PayResultHandler dismisses it.
		progressDialog.setCancelable(false);

		ImageView signOut = (ImageView) findViewById(R.id.imageViewSignOut);
		signOut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { showExitDialog(cardless.this); }
		});

		ImageView home = (ImageView) findViewById(R.id.imageViewHome);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { cardless.this.finish(); }
		});

		// One builder is passed to both PayClickListener and ConfirmClickListener5; its single OK
		// button just closes the dialog.
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(cardless.this);
		dialogBuilder.setTitle(R.string.bank_name);
		dialogBuilder.setNeutralButton(R.string.ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
		});

		// Position 2 shows the three agent rows and records the agent label. Any other position,
		// the prompt included, records the ATM label and hides those rows. The agent code is
		// cleared on every change, so a code typed for one choice is not carried over.
		withdrawalTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> p, View v, int i, long id) {
				if (i == 2) {
					withdrawalType = getResources().getString(R.string.lblAgent);
					agentCodeField.setText("");
					agentRow1.setVisibility(View.VISIBLE);
					agentRow2.setVisibility(View.VISIBLE);
					agentRow3.setVisibility(View.VISIBLE);
					agentCodeField.requestFocus(0);
				} else {
					withdrawalType = getResources().getString(R.string.lblATM);
					agentCodeField.setText("");
					agentRow1.setVisibility(View.GONE);
					agentRow2.setVisibility(View.GONE);
					agentRow3.setVisibility(View.GONE);
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		// Every view the pay step reads or fills is handed in, so the listener and its result
		// handler need no view lookups of their own.
		Button payButton = (Button) findViewById(R.id.button1);
		payButton.setOnClickListener(new PayClickListener(cardless.this,
				debitAccountSpinner, dialogBuilder, beneficiaryIdField, mobileField,
				amountField, remarksField, withdrawalTypeSpinner, agentCodeField,
				inputLayout, confirmLayout, statusView, confirmAccountView,
				confirmBeneficiaryView, confirmMobileView, confirmAmountView,
				confirmRemarksView, confirmWithdrawAtView, confirmAgentCodeView,
				trnPinField));

		Button confirmButton = (Button) findViewById(R.id.btnconfirm);
		confirmButton.setOnClickListener(new ConfirmClickListener5(cardless.this,
				dialogBuilder, trnPinField, otpPinField, inputLayout,
				confirmLayout, statusView, withdrawalTypeSpinner));

		Button cancelButton = (Button) findViewById(R.id.btncancel);
		// Cancel returns the screen to its starting state. All fields are blanked and both
		// spinners go back to position 0. The mobile field is refilled from customerMobileNo, the
		// entry panel is shown, and the confirmation panel, agent rows and OTP row are hidden.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				debitAccount = ""; currencyCode = ""; beneficiaryId = ""; mobileNo = ""; amount = ""; remarks = "";
				withdrawalType = ""; agentCode = ""; trnPin = ""; otpPin = ""; scrollId = ""; emailSent = ""; smsSent = "";
				requestSucceeded = false; otpRequired = false;
				debitAccountSpinner.setSelection(0);
				beneficiaryIdField.setText("");
				mobileField.setText(customerMobileNo);
				withdrawalTypeSpinner.setSelection(0);
				amountField.setText("");
				remarksField.setText("");
				agentCodeField.setText("");
				trnPinField.setText("");
				otpPinField.setText("");
				confirmAccountView.setText("");
				confirmBeneficiaryView.setText("");
				confirmMobileView.setText("");
				confirmAmountView.setText("");
				confirmRemarksView.setText("");
				confirmWithdrawAtView.setText("");
				confirmAgentCodeView.setText("");
				inputLayout.setVisibility(View.VISIBLE);
				confirmLayout.setVisibility(View.GONE);
				agentRow1.setVisibility(View.GONE);
				agentRow2.setVisibility(View.GONE);
				agentRow3.setVisibility(View.GONE);
				otpRow.setVisibility(View.GONE);
				debitAccountSpinner.requestFocus(0);
			}
		});
	}

	/**
	 * These lifecycle overrides only pass through to SessionActivity.
	 */
	@Override protected void onDestroy() { super.onDestroy(); }
	@Override public void onPause() { super.onPause(); }
	@Override protected void onRestart() { super.onRestart(); }
	@Override protected void onResume() { super.onResume(); }
	@Override public void onStop() { super.onStop(); }
}

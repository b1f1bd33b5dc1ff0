/*
 * Drives an IMPS transfer by mobile number and MMID inside one activity, showing one of four
 * panels at a time. Continue validates the form and copies it to the details panel, a second
 * button opens the Send OTP panel, SendOtpClickListener requests an OTP and its handler reveals
 * the OTP panel, and the Confirm button gets a ConfirmClickListener2, whose activity field
 * ConfirmThread uses to build and send the payment. The two request builders read the live form
 * fields and the shared session values. The worker threads write requestXML, checksum, response
 * and message here for the handlers to read. scrollId starts as "" and is filled only by a
 * successful OTP reply.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.UUID;

public class IMPS_MMIDTransfer extends SessionActivity {
	private ImageView signOutImage, homeImage;
	private Spinner accountSpinnerList;
	private EditText benMobileNo, benMMID, benRemarks;
	EditText benAmount, benOTP, benTrnPin;
	private CheckBox benTandC;
	CheckBox benMobNoToConfirm;
	private TextView cFromAccount, cAmount, cBenMobileNo, cBenMMID, cRemarks;
	private Button btnContinue, btnSendOTP, btnConfirm, btnSendOTPConfirm;
	private ArrayAdapter<String> adapter;
	/**
	 * Shown by SendOtpClickListener before its thread starts and dismissed first thing in each
	 * handler.
	 */
	ProgressDialog progressDialog;
	ScrollView mainLayout, confirmDetailsLayout, sendOtpLayout;
	LinearLayout otpConfirmLayout;
	/**
	 * Shared with the worker threads and handlers: threads write requestXML, checksum, response
	 * and message; handlers read response and message; scrollId is set by SendOtpHandler.
	 */
	String requestXML = "", checksum = "", response = null, message = null, scrollId = "";


	// Payment request carrying the encoded transaction PIN and the OTP
	final String buildPaymentRequest() {
		// A fresh random UUID makes UNIQUEREQNO differ on every call. Free-text fields are
		// HTML-encoded so characters such as < or & cannot break the XML. PREVIEW and GENPIN are
		// 0, and TSCROLLID carries the scrollId saved from the OTP reply. DRACNO indexes
		// operativeAccountNos with the spinner position, which lines up because the same list
		// backs the adapter.
		return "<VSTLREQUEST><REQUESTTYPE>IMPSPAYMENT</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>108</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" + currentUserId + "</USERIDLOG><USERALPHACODE>" + currentUserId + "</USERALPHACODE><TPIN>"+SessionActivity.xorEncodeBase64(benTrnPin.getText().toString())+"</TPIN><EMAILPIN>"+SessionActivity.xorEncodeBase64(benOTP.getText().toString())+"</EMAILPIN><TSCROLLID>" + scrollId + "</TSCROLLID><USERTYPE>" + "P" + "</USERTYPE><PRIMUSER></PRIMUSER><CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE><PREVIEW>" + "0" + "</PREVIEW><IMPSTRNTYPE>" + "1" + "</IMPSTRNTYPE><TRNDATE>" + workingDate + "</TRNDATE><MODULETYPE>" + "2" + "</MODULETYPE><ATTEMPTNO>" + "0" + "</ATTEMPTNO><CUSTID>" + customerId + "</CUSTID><EMAILID>" + customerEmailId + "</EMAILID><EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED><SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ><CELLNO>" + customerMobileNo + "</CELLNO><PROVIDER>" + cellProviderId + "</PROVIDER><BANKNAME></BANKNAME><AMOUNT>" + TextUtils.htmlEncode(benAmount.getText().toString()) + "</AMOUNT><CURRENCYCODE></CURRENCYCODE><DRACNO>" + operativeAccountNos.get(accountSpinnerList.getSelectedItemPosition()) + "</DRACNO><MOBNO>" + TextUtils.htmlEncode(benMobileNo.getText().toString()) + "</MOBNO><PARTICULARS>" + TextUtils.htmlEncode(benRemarks.getText().toString()) + "</PARTICULARS><CREDITREMARKS></CREDITREMARKS><MMID>" +TextUtils.htmlEncode(benMMID.getText().toString())+"</MMID><GENPIN>" + "0" + "</GENPIN><GENTRN>" + "0" + "</GENTRN>"+sessionTags+"</VSTLREQUEST>";
	
	}

	// Preview request sent by the Send OTP button
	final String buildOtpRequest() {
		// Differs from the payment request in PREVIEW 1 and GENPIN 1, an empty EMAILPIN and
		// TSCROLLID, and a TPIN holding currentUserId.
		return "<VSTLREQUEST><REQUESTTYPE>IMPSPAYMENT</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>108</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" + currentUserId + "</USERIDLOG><USERALPHACODE>" + currentUserId + "</USERALPHACODE><TPIN>" + currentUserId + "</TPIN><EMAILPIN></EMAILPIN><TSCROLLID></TSCROLLID><USERTYPE>" + "P" + "</USERTYPE><PRIMUSER></PRIMUSER><CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE><TRNDATE>" + workingDate + "</TRNDATE><MODULETYPE>" + "2" + "</MODULETYPE><ATTEMPTNO>" + "0" + "</ATTEMPTNO><CUSTID>" + customerId + "</CUSTID><EMAILID>" + customerEmailId + "</EMAILID><PREVIEW>" + "1" + "</PREVIEW><IMPSTRNTYPE>" + "1" + "</IMPSTRNTYPE><EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED><SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ><CELLNO>" + customerMobileNo + "</CELLNO><PROVIDER>" + cellProviderId + "</PROVIDER><BANKNAME></BANKNAME><AMOUNT>" + TextUtils.htmlEncode(benAmount.getText().toString()) + "</AMOUNT><CURRENCYCODE></CURRENCYCODE><DRACNO>" + operativeAccountNos.get(accountSpinnerList.getSelectedItemPosition()) + "</DRACNO><MOBNO>" + TextUtils.htmlEncode(benMobileNo.getText().toString()) + "</MOBNO><PARTICULARS>" +TextUtils.htmlEncode(benRemarks.getText().toString())+ "</PARTICULARS><CREDITREMARKS></CREDITREMARKS><MMID>" +TextUtils.htmlEncode(benMMID.getText().toString())+"</MMID><GENPIN>" + "1" + "</GENPIN><GENTRN>" + "0" + "</GENTRN>"+sessionTags+"</VSTLREQUEST>";
	}

	@Override
	public void onCreate(Bundle arg2) {
		super.onCreate(arg2);
		LayoutInflater inflater = LayoutInflater.from(this);
		View mainView = inflater.inflate(R.layout.activity_imps__mmidtransfer,null);
		setContentView(mainView);
		signOutImage = (ImageView) findViewById(R.id.imageViewSignOut);
		homeImage = (ImageView) findViewById(R.id.imageViewHome);
		accountSpinnerList = (Spinner) findViewById(R.id.benbalqueryacnospinner);
		benMobileNo = (EditText) findViewById(R.id.benMobilenNumber);
		benMMID = (EditText)findViewById(R.id.benMMID);
		benAmount = (EditText) findViewById(R.id.benAmount);
		benRemarks = (EditText) findViewById(R.id.benRemarks);
		benOTP = (EditText) findViewById(R.id.bOTPPin);
		benTrnPin = (EditText) findViewById(R.id.bTrnPin);
		cFromAccount = (TextView) findViewById(R.id.cFromAccount);
		cAmount = (TextView) findViewById(R.id.cAmount);
		cBenMobileNo = (TextView) findViewById(R.id.cBenMobNo);
		cBenMMID = (TextView) findViewById(R.id.cBenMMID);
		cRemarks = (TextView) findViewById(R.id.cRemarks);
		benTandC = (CheckBox) findViewById(R.id.bentandc);
		benMobNoToConfirm = (CheckBox) findViewById(R.id.tandcNumber);
		btnContinue = (Button) findViewById(R.id.btnContinue);
		btnSendOTP = (Button) findViewById(R.id.btnSendOTP);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnSendOTPConfirm = (Button) findViewById(R.id.btnSendOTPConfirm);
		mainLayout = (ScrollView) findViewById(R.id.scrollMain);
		confirmDetailsLayout = (ScrollView) findViewById(R.id.confirmDetailsScreen);
		otpConfirmLayout = (LinearLayout) findViewById(R.id.otpConfimation);
		sendOtpLayout = (ScrollView) findViewById(R.id.SendOTPScreeen);
		// Only the main form is visible at start; each later step hides the other three panels and
		// shows one.
		mainLayout.setVisibility(View.VISIBLE);
		confirmDetailsLayout.setVisibility(View.GONE);
		otpConfirmLayout.setVisibility(View.GONE);
		sendOtpLayout.setVisibility(View.GONE);
		String mobileNo = customerMobileNo;
		// Masks the first five characters, so 9876543210 becomes XXXXX43210; customerMobileNo
		// needs at least five characters or substring throws.
		mobileNo = "XXXXX" + mobileNo.substring(5);
		benMobNoToConfirm.setText("Mobile Number " + mobileNo);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(this.getResources().getString(R.string.waitMsg));
		progressDialog.setTitle(R.string.bank_name);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(R.drawable.icon);
		// Not cancelable, so the user cannot close it while a request is in flight; only the
		// handlers dismiss it.
		progressDialog.setCancelable(false);
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.bank_name);
		// OK on this builder only closes the dialog, leaving the user on the current panel to
		// retry.
		alertBuilder.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog.Builder confirmAlertBuilder = new AlertDialog.Builder(this);
		confirmAlertBuilder.setTitle(R.string.bank_name);
		// OK on this builder finishes the whole activity, ending the transfer flow.
		confirmAlertBuilder.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						IMPS_MMIDTransfer.this.finish();
					}
				});

		// The adapter shows operativeAccountNos directly, so a spinner position is also an index
		// into that list.
		adapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, operativeAccountNos);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinnerList.setAdapter(adapter);
		accountSpinnerList.setClickable(true);
		accountSpinnerList.requestFocus(0);
		signOutImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(IMPS_MMIDTransfer.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
				// Kill the app process after a short delay
				Thread thread = new Thread() {
					@Override
					public void run() {
						// Four 50 ms sleeps give about 200 ms for the toast to appear; the kill
						// sits in finally so it runs even when the sleep is interrupted.
						int waited = 0;
						try {
							while (waited < 200) {
								sleep(50);
								waited += 50;
							}
						} catch (InterruptedException e) {
							// stop waiting and exit right away
						} finally {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				};
				thread.start();
			}
		});
		homeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home just finishes this activity, discarding the form.
				IMPS_MMIDTransfer.this.finish();
			}
		});
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in form order and stop at the first failure, which shows an alert and
				// moves focus to that field. The account check rejects the item whose text equals
				// the select string, ignoring case.
				if (accountSpinnerList.getSelectedItem().toString().equalsIgnoreCase(IMPS_MMIDTransfer.this.getResources().getString(R.string.select))) {
					alertBuilder.setMessage(R.string.plsselectacno);
					alertBuilder.show();
					accountSpinnerList.requestFocus(0);
					return;
				}
				// These are exact empty-string tests, so whitespace-only input passes.
				if (benMobileNo.getText().toString().equals("")) {
					alertBuilder.setMessage(R.string.plsenterbenemobile);
					alertBuilder.show();
					benMobileNo.requestFocus(0);
					return;
				}
				if (benMMID.getText().toString().equals("")) {
					alertBuilder.setMessage(R.string.plsenterbenemmid);
					alertBuilder.show();
					benMMID.requestFocus(0);
					return;
				}
				if (benAmount.getText().toString().equals("")) {
					alertBuilder.setMessage(R.string.plsenteramout);
					alertBuilder.show();
					benAmount.requestFocus(0);
					return;
				}
				if (!benTandC.isChecked()) {
					alertBuilder.setMessage(R.string.plsactandc);
					alertBuilder.show();
					benTandC.requestFocus(0);
					return;
				}
                // Copies the validated values into the details panel before it is shown, so it
                // reflects the form as it was when Continue was pressed.
                cFromAccount.setText(operativeAccountNos.get(accountSpinnerList.getSelectedItemPosition()));
				cAmount.setText(benAmount.getText().toString());
				cBenMMID.setText(benMMID.getText().toString());
				cBenMobileNo.setText(benMobileNo.getText().toString());
				cRemarks.setText(benRemarks.getText().toString());
				mainLayout.setVisibility(View.GONE);
				confirmDetailsLayout.setVisibility(View.VISIBLE);
				otpConfirmLayout.setVisibility(View.GONE);
				sendOtpLayout.setVisibility(View.GONE);
			}
		});
		btnSendOTPConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves to the Send OTP panel without further checks; the mobile-number checkbox
				// shown there is checked later by SendOtpClickListener.
				mainLayout.setVisibility(View.GONE);
				confirmDetailsLayout.setVisibility(View.GONE);
				otpConfirmLayout.setVisibility(View.GONE);
				sendOtpLayout.setVisibility(View.VISIBLE);
			}
		});
		// Both listeners receive the same error builder; only the Confirm listener also gets the
		// builder whose OK finishes the activity.
		btnSendOTP.setOnClickListener(new SendOtpClickListener(this, alertBuilder));
		btnConfirm.setOnClickListener(new ConfirmClickListener2(this, alertBuilder, confirmAlertBuilder));
	}
}

/*
 * Screen for moving money from one of the user's operative accounts into their wallet in two
 * stages, a form and a confirmation panel, shown by toggling two FrameLayouts. onCreate binds the
 * views, hands them to SubmitListener3 and ConfirmListener2 and shares one AlertDialog.Builder
 * between them. The package-visible fields hold both the form values and the request and reply
 * state that SubmitWorker and ConfirmWorker read and write through listener.activity.
 * buildTransactionXml combines those fields with session values inherited from SessionActivity
 * into the request XML: key 0 builds the submit request, and any other key builds the confirm
 * request.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class grptowallet extends SessionActivity {

	ProgressDialog progressDialog73;
	/**
	 * Written by the worker threads before they send the handler message; requestXml holds the XML
	 * with its checksum already appended.
	 */
	String requestXml = "", requestChecksum = "", responseXml = null,
			errorMessage = null;
	Boolean success = false;
	ArrayAdapter<String> adapter;
	/**
	 * debitAccount, amount, remarks and currencyCode go into both requests; trnPin, otpPin and
	 * scrollId change only the confirm request. scrollId, smsSent and emailSent are filled by
	 * SubmitWorker from the reply.
	 */
	String debitAccount = null, amount = null, remarks = null,
			trnPin = null, otpPin = null, currencyCode = null, emailSent=null,smsSent=null,
			scrollId = null;
	Boolean otpRequired = false;
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(LayoutInflater.from(host()).inflate(
				R.layout.grptowallet, null));

		final FrameLayout formLayout, confirmLayout;

		final Spinner cmbGrpAcNo;
		final EditText txtGrpWlNo, txtAmount, txtParticular, txtTrnPin, txtOTPPin;

		final TextView messageView, txtCnfGrpAcNo, txtCnfGrpWlNo, txtCnfAmount, txtCnfParticular;
		 final TableLayout tblOTP;
		 
		formLayout = (FrameLayout) findViewById(R.id.frameLayout1);
		confirmLayout = (FrameLayout) findViewById(R.id.frameLayout2);
		cmbGrpAcNo = (Spinner) findViewById(R.id.cmbGrpAcNo);

		txtGrpWlNo = (EditText) findViewById(R.id.txtWalletNo);
		txtAmount = (EditText) findViewById(R.id.txtAmount);
		txtParticular = (EditText) findViewById(R.id.txtParticular);
		txtTrnPin = (EditText) findViewById(R.id.txtTrnPin);
		txtOTPPin = (EditText) findViewById(R.id.txtOTPPin);

		messageView = (TextView) findViewById(R.id.strMsg);
		txtCnfGrpAcNo = (TextView) findViewById(R.id.txtCnfGrpAcNo);
		txtCnfGrpWlNo = (TextView) findViewById(R.id.txtCnfWalletNo);
		txtCnfAmount = (TextView) findViewById(R.id.txtCnfAmount);
		txtCnfParticular = (TextView) findViewById(R.id.txtCnfParticular);
		tblOTP = (TableLayout) findViewById(R.id.tblOTP);
		
		// The spinner lists operativeAccountNos in order, so selection 0, which Cancel restores,
		// is the first account.
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, operativeAccountNos);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmbGrpAcNo.setAdapter(adapter);
		cmbGrpAcNo.setClickable(true);
		cmbGrpAcNo.requestFocus(0);
		
		// The screen always opens on the form, with the confirmation panel removed from layout.
		formLayout.setVisibility(View.VISIBLE);
		confirmLayout.setVisibility(View.GONE);

		txtGrpWlNo.setText(walletMobileNo);

		// Starting from empty strings rather than the declared nulls keeps buildTransactionXml
		// from writing the text null into tags such as CURRENCYCODE, TSCROLLID or TRNAMOUNT.
		errorMessage = "";
		debitAccount = "";
		amount = "";
		remarks = "";
		currencyCode = "";
		trnPin = "";
		otpPin = "";
		emailSent = "";
		smsSent = "";
		scrollId = "";
		// initialize progress dialog
		progressDialog73 = new ProgressDialog(host());
		// The dialog is indeterminate and cannot be cancelled by the user, so it stays up until
		// code dismisses it.
		progressDialog73.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog73.setTitle(R.string.bank_name);
		progressDialog73.setIndeterminate(true);
		progressDialog73.setIcon(R.drawable.icon);
		progressDialog73.setCancelable(false);

		ImageView imgSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
		imgSignOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(grptowallet.this, " Logging Out ... ",
						Toast.LENGTH_SHORT).show();

				// Sleep for some time
				final Thread thread = new Thread() {
					@Override
					public void run() {
						int count = 0;
						try {
							while (count < 200) {
								sleep(50);
								count += 50;
							}
						} catch (InterruptedException e) {
						} finally {
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					}
				};
				thread.start();
			}
		});
		ImageView imgHome = (ImageView) findViewById(R.id.imageViewHome);
		imgHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				host().onBackPressed();
			}
		});

		// One builder serves both listeners; its only button, OK, just dismisses the dialog, so
		// the caller sets the message for each use.
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				host());
		dialogBuilder.setTitle(R.string.bank_name);
		dialogBuilder.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		Button submitButton = (Button) findViewById(R.id.btnSubmit);
		// The submit listener gets the form inputs, both panels and the confirmation text views;
		// the confirm listener below needs only the PIN fields, the panels and the message view.
		submitButton.setOnClickListener(new SubmitListener3(this,cmbGrpAcNo,dialogBuilder,txtAmount,txtGrpWlNo,txtParticular,formLayout,confirmLayout,messageView,txtCnfGrpAcNo,txtCnfGrpWlNo,txtCnfAmount,txtCnfParticular,txtTrnPin,txtOTPPin,tblOTP));
		
		Button confirmButton = (Button) findViewById(R.id.btnConfirm);
		confirmButton.setOnClickListener(new ConfirmListener2(this, dialogBuilder,  txtTrnPin,  txtOTPPin, formLayout, confirmLayout,messageView));

		Button cancelButton = (Button) findViewById(R.id.btnCancel);
		// Cancel clears every transaction field, including scrollId, so a later confirm cannot
		// reuse the scroll id of an abandoned submit. It also restores the wallet number and
		// returns to the form.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				debitAccount = "";
				amount = "";
				remarks = "";
				trnPin = "";
				otpPin = "";
				currencyCode = "";
				scrollId = "";
				emailSent = "";
				smsSent = "";
				cmbGrpAcNo.setSelection(0);
				txtGrpWlNo.setText(walletMobileNo);

				txtAmount.setText("");
				txtParticular.setText("");
				txtTrnPin.setText("");
				txtOTPPin.setText("");

				formLayout.setVisibility(View.VISIBLE);
				confirmLayout.setVisibility(View.GONE);

				messageView.setText("");

				cmbGrpAcNo.requestFocus(0);
			}
		});
	}	

	/**
	 * Builds the request XML for a GENERATETRANSACTION call, with a fresh random UNIQUEREQNO each
	 * time, so two calls never share a request number. Amount and remarks are escaped with
	 * escapeXmlText, while the other values are inserted as they are.
	 */
	String buildTransactionXml(int key) {
		String xmlString;
		String monthStr, dayStr, hourStr, minuteStr, secondStr;

		Calendar c = Calendar.getInstance();

		c.setTime(new Date());
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so the +1 gives 1 to 12.
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);

		// Each part is padded to two digits; month 3 becomes "03", while 11 stays "11".
		monthStr = (month < 10) ? "0" + Integer.toString(month) : Integer
				.toString(month);
		dayStr = (day < 10) ? "0" + Integer.toString(day) : Integer
				.toString(day);
		hourStr = (hour < 10) ? "0" + Integer.toString(hour) : Integer
				.toString(hour);
		minuteStr = (minute < 10) ? "0" + Integer.toString(minute) : Integer
				.toString(minute);
		secondStr = (second < 10) ? "0" + Integer.toString(second) : Integer
				.toString(second);

		// The reference is MBTRN followed by 14 digits for year, month, day, hour, minute and
		// second, so two requests in the same second get the same reference.
		String refNo = "MBTRN" + Integer.toString(year) + monthStr + dayStr
				+ hourStr + minuteStr + secondStr;
		// The submit request sends GENPIN 1, currentUserId in TPIN, and an empty EMAILPIN and
		// TSCROLLID.
		if (key == 0) {
			xmlString = "<VSTLREQUEST>" + "<REQUESTTYPE>GENERATETRANSACTION"
					+ "</REQUESTTYPE>" + "<UNIQUEREQNO>"
					+ UUID.randomUUID().toString() + "</UNIQUEREQNO>"
					+ "<PROGID>11</PROGID>" + "<CHANNEL>MB</CHANNEL>"
					+ "<SUBCHANNEL>MB</SUBCHANNEL>"
					+ "<APPSERVLOG>APP1</APPSERVLOG>" + "<USERALPHACODE>"
					+ currentUserId + "</USERALPHACODE>" + "<TPIN>"
					+ currentUserId + "</TPIN>" + "<EMAILPIN>" + "" + "</EMAILPIN>"
					+ "<TSCROLLID>" + "" + "</TSCROLLID>"
					+ "<USERTYPE>P</USERTYPE>" + "<PRIMUSER>" + ""
					+ "</PRIMUSER>" + "<CUSTBASETYPE>" + customerBaseType
					+ "</CUSTBASETYPE>" + "<TRNDATE>" + workingDate
					+ "</TRNDATE>" + "<MODULETYPE>2</MODULETYPE>"
					+ "<ATTEMPTNO>0</ATTEMPTNO>" + "<CUSTID>"
					+ customerId + "</CUSTID>" + "<EMAILID>"
					+ customerEmailId + "</EMAILID>" + "<EMAILPWDREQUIRED>"
					+ emailPasswordRequired + "</EMAILPWDREQUIRED>" + "<SMSPWDREQ>"
					+ smsPasswordRequired + "</SMSPWDREQ>" + "<CELLNO>"
					+ customerMobileNo + "</CELLNO>" + "<PROVIDER>"
					+ cellProviderId + "</PROVIDER>" + "<BANKNAME>" + ""
					+ "</BANKNAME>" + "<TRNAMOUNT>" + escapeXmlText(amount) + "</TRNAMOUNT>"
					+ "<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>"
					+ "<DRACNO>" + debitAccount + "</DRACNO>" + "<CRACNO>"
					+ walletAccountNo + "</CRACNO>" 
					+ "<DEBITREMARKS>" + escapeXmlText(remarks) + "</DEBITREMARKS>"
					+ "<CREDITREMARKS>" + escapeXmlText(remarks) + "</CREDITREMARKS>"
					+ "<INTERNETBANKREFNO>" + refNo + "</INTERNETBANKREFNO>"
					+ "<GENPIN>1</GENPIN>" + "<GENTRN>0</GENTRN>"
					+ sessionTags + "</VSTLREQUEST>";
		} else {
			// The confirm request sends GENPIN 0, passes trnPin and otpPin through
			// xorEncodeBase64, and returns the scroll id from the submit reply.
			xmlString = "<VSTLREQUEST>" + "<REQUESTTYPE>GENERATETRANSACTION"
					+ "</REQUESTTYPE>" + "<UNIQUEREQNO>"
					+ UUID.randomUUID().toString() + "</UNIQUEREQNO>"
					+ "<PROGID>11</PROGID>" + "<CHANNEL>MB</CHANNEL>"
					+ "<SUBCHANNEL>MB</SUBCHANNEL>"
					+ "<APPSERVLOG>APP1</APPSERVLOG>" + "<USERALPHACODE>"
					+ currentUserId + "</USERALPHACODE>" + "<TPIN>"
					+ xorEncodeBase64(trnPin) + "</TPIN>" + "<EMAILPIN>"
					+ xorEncodeBase64(otpPin) + "</EMAILPIN>" 
					+ "<TSCROLLID>" + scrollId + "</TSCROLLID>"
					+ "<USERTYPE>P</USERTYPE>" + "<PRIMUSER>" + ""
					+ "</PRIMUSER>" + "<CUSTBASETYPE>" + customerBaseType
					+ "</CUSTBASETYPE>" + "<TRNDATE>" + workingDate
					+ "</TRNDATE>" + "<MODULETYPE>2</MODULETYPE>"
					+ "<ATTEMPTNO>0</ATTEMPTNO>" + "<CUSTID>"
					+ customerId + "</CUSTID>" + "<EMAILID>"
					+ customerEmailId + "</EMAILID>" + "<EMAILPWDREQUIRED>"
					+ emailPasswordRequired + "</EMAILPWDREQUIRED>" + "<SMSPWDREQ>"
					+ smsPasswordRequired + "</SMSPWDREQ>" + "<CELLNO>"
					+ customerMobileNo + "</CELLNO>" + "<PROVIDER>"
					+ cellProviderId + "</PROVIDER>" + "<BANKNAME>" + ""
					+ "</BANKNAME>" + "<TRNAMOUNT>" + escapeXmlText(amount) + "</TRNAMOUNT>"
					+ "<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>"
					+ "<DRACNO>" + debitAccount + "</DRACNO>" + "<CRACNO>"
					+ walletAccountNo + "</CRACNO>" 
					+ "<DEBITREMARKS>" + escapeXmlText(remarks) + "</DEBITREMARKS>"
					+ "<CREDITREMARKS>" + escapeXmlText(remarks) + "</CREDITREMARKS>"
					+ "<INTERNETBANKREFNO>" + refNo + "</INTERNETBANKREFNO>"
					+ "<GENPIN>0</GENPIN>" + "<GENTRN>0</GENTRN>"
					+ sessionTags + "</VSTLREQUEST>";
		}

		return xmlString;
	}

	/**
	 * Replaces the five XML special characters with entities, so "A&B<1" becomes "A&amp;B&lt;1"; a
	 * null input returns null, which the caller's concatenation writes as the text null.
	 */
	private static String escapeXmlText(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	
	/**
	 * These lifecycle methods only call through to SessionActivity.
	 */
	protected void onRestart() {
		super.onRestart();
	}

	protected void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	
}

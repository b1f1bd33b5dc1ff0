/*
 * Runs the IMPS transfer screen: the user picks a debit account and enters beneficiary mobile
 * number, MMID, amount and remarks, then confirms with a TPIN on a second frame. The Get Details
 * handler validates the entries, copies them into the activity's fields and switches from the
 * entry frame to the confirm frame, while Cancel clears the fields and switches back.
 * buildRequestXml turns those fields, plus session values inherited from SessionActivity, into the
 * request XML. PaymentThread calls buildRequestXml with the TPIN text and writes its outcome back
 * into resultMessage, success and responseXml. The confirm button is handled by a
 * ConfirmClickListener10 given this activity, the TPIN field, the dialog builder, both frames and
 * the message label.
 */
package com.lanvilix;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class imps extends SessionActivity {

	/**
	 * Hold the request, checksum and reply of the latest payment, all written by PaymentThread.
	 * responseXml stays null until a reply body arrives.
	 */
	String requestXml = "", checksum = "";
	String responseXml = null;
	ArrayAdapter<String> accountAdapter;

	/**
	 * Entry values are captured by Get Details and read by buildRequestXml. onCreate and Cancel
	 * set them to "", so amount.trim() and debitAccount.toString() there always have a value.
	 */
	String resultMessage = null, debitAccount = null;
	String amount = null, statusText, remarks = null;

	Boolean success = false;
	String mobileNumber = null, mmid = null, currencyCode = null;

	ProgressDialog progressDialog75;

	/**
	 * Escapes & first so the ampersands added by the later replacements are not escaped again; for
	 * example, a<b&c becomes a&lt;b&amp;c. A null input is returned as null.
	 */
	private static String xmlEscape(String s) {
		if (s == null)
			return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Builds the request fresh on each call, with a new random UUID as UNIQUEREQNO and a reference
	 * number taken from the current local time. Only the user-typed amount, remarks, mobile number
	 * and MMID go through xmlEscape; session values and the encoded TPIN are inserted as they are.
	 */
	final String buildRequestXml(String tpin) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		// Calendar.MONTH counts from 0, so the value is raised by one before padding.
		month++;
		int date = cal.get(Calendar.DATE);
		int hrs = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		String yys = "";
		String mms = "";
		String dds = "";
		String hhs = "";
		String mims = "";
		String secs = "";
		yys = Integer.toString(year);

		// Each part is padded to two digits, so month 3 gives "03" and hour 9 gives "09". For a
		// four-digit year, refNo is MBTRN followed by 14 digits in year, month, day, hour, minute,
		// second order.
		if (month < 10)
			mms = "0" + Integer.toString(month);
		else
			mms = Integer.toString(month);

		if (date < 10)
			dds = "0" + Integer.toString(date);
		else
			dds = Integer.toString(date);

		if (hrs < 10)
			hhs = "0" + Integer.toString(hrs);
		else
			hhs = Integer.toString(hrs);

		if (min < 10)
			mims = "0" + Integer.toString(min);
		else
			mims = Integer.toString(min);

		if (sec < 10)
			secs = "0" + Integer.toString(sec);
		else
			secs = Integer.toString(sec);

		String refNo = "MBTRN" + yys + mms + dds + hhs + mims + secs;

		String xmlToSign = "";
		xmlToSign += "<VSTLREQUEST>" + "<REQUESTTYPE>" + "IMPSPAYMENT" + "</REQUESTTYPE>";
		xmlToSign += "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
		xmlToSign += "<PROGID>" + "11" + "</PROGID>";
		xmlToSign += "<CHANNEL>" + "MB" + "</CHANNEL>";
		xmlToSign += "<SUBCHANNEL>" + "MB" + "</SUBCHANNEL>";
		xmlToSign += "<APPSERVLOG>" + "APP1" + "</APPSERVLOG>";
		xmlToSign += "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>";
		xmlToSign += "<TPIN>" + xorEncodeBase64(tpin).toString().trim() + "</TPIN>";
		xmlToSign += "<EMAILPIN>" + "" + "</EMAILPIN>";
		xmlToSign += "<TSCROLLID>" + "" + "</TSCROLLID>";
		xmlToSign += "<USERTYPE>" + "P" + "</USERTYPE>";
		xmlToSign += "<PRIMUSER>" + "" + "</PRIMUSER>";
		xmlToSign += "<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>";
		xmlToSign += "<TRNDATE>" + workingDate + "</TRNDATE>";
		xmlToSign += "<MODULETYPE>" + "21" + "</MODULETYPE>";
		xmlToSign += "<ATTEMPTNO>" + "0" + "</ATTEMPTNO>";
		xmlToSign += "<CUSTID>" + customerId + "</CUSTID>";
		xmlToSign += "<EMAILID>" + customerEmailId + "</EMAILID>";
		xmlToSign += "<EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED>";
		xmlToSign += "<SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ>";
		xmlToSign += "<CELLNO>" + customerMobileNo + "</CELLNO>";
		xmlToSign += "<PROVIDER>" + cellProviderId + "</PROVIDER>";
		xmlToSign += "<BANKNAME>" + "" + "</BANKNAME>";
		xmlToSign += "<TRNAMOUNT>" + xmlEscape(amount.trim()) + "</TRNAMOUNT>";
		xmlToSign += "<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>";

		xmlToSign += "<DRACNO>" + debitAccount.toString() + "</DRACNO>";
		xmlToSign += "<DEBITREMARKS>" + xmlEscape(remarks) + "</DEBITREMARKS>";
		xmlToSign += "<CREDITREMARKS>" + xmlEscape(remarks) + "</CREDITREMARKS>";
		xmlToSign += "<INTERNETBANKREFNO>" + refNo + "</INTERNETBANKREFNO>";
		xmlToSign += "<GENPIN>" + "0" + "</GENPIN>";
		xmlToSign += "<GENTRN>" + "1" + "</GENTRN>";
		xmlToSign += "<IMPSTRNTYPE>" + "1" + "</IMPSTRNTYPE>";
		xmlToSign += "<MOBNO>" + xmlEscape(mobileNumber) + "</MOBNO>";
		xmlToSign += "<MMID>" + xmlEscape(mmid) + "</MMID>";
		xmlToSign += "<IFSC>" + "" + "</IFSC>";
		xmlToSign += "<BACNO>" + "" + "</BACNO>";
		xmlToSign += sessionTags;
		xmlToSign += "</VSTLREQUEST>";

		return xmlToSign;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Activity host = host(); // the group inside ListViewGroup1, else this screen
		LayoutInflater inflater = LayoutInflater.from(host);
		View rowView = inflater.inflate(R.layout.imps, null);
		setContentView(rowView);

		FrameLayout frmConfirm, frmInitial;
		Spinner spinnerDraccount;
		frmInitial = (FrameLayout) findViewById(R.id.frameLayout1);
		frmConfirm = (FrameLayout) findViewById(R.id.frameLayout2);

		spinnerDraccount = (Spinner) findViewById(R.id.balqueryacnospinner);

		EditText eBenymobile = (EditText) findViewById(R.id.ebenymobile);
		EditText eBenymmid = (EditText) findViewById(R.id.ebenymmid);
		EditText eAmount = (EditText) findViewById(R.id.eamount);
		EditText eRemarks = (EditText) findViewById(R.id.eparticular);

		final TextView strMsg = (TextView) findViewById(R.id.strMsg);
		TextView dFromAc = (TextView) findViewById(R.id.dFrAcNo);

		TextView dPayeeMobilNo = (TextView) findViewById(R.id.dbenymobile);
		TextView dPayeeMmidNo = (TextView) findViewById(R.id.dbenymmid);
		TextView dAmount = (TextView) findViewById(R.id.damount);
		TextView dRemarks = (TextView) findViewById(R.id.dparticular);

		EditText tpin = (EditText) findViewById(R.id.trnpin);

		// ------------------Adapter for Spinner
		accountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, operativeAccountNos);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The spinner lists operativeAccountNos, and Get Details treats the entry whose text
		// equals R.string.select as no choice. It takes the currency from accountCurrencyCodes at
		// the same position, so the two lists must stay index-aligned.
		spinnerDraccount.setAdapter(accountAdapter);
		spinnerDraccount.setClickable(true);
		spinnerDraccount.requestFocus(0);

		final Spinner spinner = spinnerDraccount;

		// ------------- Make Frame 1 as visible Frame
		frmInitial.setVisibility(FrameLayout.VISIBLE);
		frmConfirm.setVisibility(FrameLayout.GONE);
		// Fields are reset on every creation, so a rebuilt screen starts with empty values.
		resultMessage = "";

		debitAccount = "";

		mmid = "";
		mobileNumber = "";
		remarks = "";
		amount = "";
		remarks = "";
		currencyCode = "";

		// Built on host, the same context as the alert dialogs, and not cancelable by the user.
		progressDialog75 = new ProgressDialog(host);
		progressDialog75.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog75.setTitle(R.string.bank_name);
		progressDialog75.setIndeterminate(true);
		progressDialog75.setIcon(R.drawable.icon);
		progressDialog75.setCancelable(false);
		ImageView logoutimage = (ImageView) findViewById(R.id.imageViewSignOut);
		logoutimage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				Toast.makeText(imps.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
				Thread thread = new Thread() {

					@Override
					public void run() {
						try {
							// Four passes of 50 ms, about 200 ms in all, run before the process is
							// killed. The kill sits in finally, so an interrupt still ends the
							// process.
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

		ImageView homeimage = (ImageView) findViewById(R.id.imageViewHome);
		homeimage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Back navigation is handed to host, so when this screen runs inside
				// ListViewGroup1 the group handles it.
				host.onBackPressed();
			}
		});

		// One builder serves every validation message: setMessage is called before each show, and
		// each show creates a new dialog whose OK button dismisses it.
		final AlertDialog.Builder builder = new AlertDialog.Builder(host);
		builder.setTitle(R.string.bank_name);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// ------------------------------Confirm Payment------------------------------------------------------------

		Button btnConfirm = (Button) findViewById(R.id.btnconfirm);
		btnConfirm.setOnClickListener(new ConfirmClickListener10(this, tpin, builder, frmInitial, frmConfirm, strMsg));

		// ---------------------------------------Get the Details------------------------------------------------------------------
		Button getdetails = (Button) findViewById(R.id.button1);
		getdetails.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (spinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select))) {
					builder.setMessage(R.string.plsselectacno);
					builder.show();
					spinner.requestFocus(0);
					debitAccount = "";
					return;
				} else {
					debitAccount = spinner.getSelectedItem().toString();
					currencyCode = accountCurrencyCodes.get(spinner.getSelectedItemPosition());
				}

				// Checks run in the order account, mobile, MMID, amount, and stop at the first
				// empty one with its own message and focus. Remarks may stay empty.
				if (eBenymobile.getText().toString().length() == 0) {
					builder.setMessage(R.string.plsenterbenemobile);
					builder.show();
					eBenymobile.requestFocus();
					mobileNumber = "";
					return;
				} else if (eBenymmid.getText().toString().length() == 0) {
					builder.setMessage(R.string.plsenterbenemmid);
					builder.show();
					eBenymmid.requestFocus();
					mmid = "";
					return;
				} else if (eAmount.getText().toString().length() == 0) {
					builder.setMessage(R.string.plsenteramout);
					builder.show();
					eAmount.requestFocus();
					amount = "";
					return;
				}

				else {

					mobileNumber = eBenymobile.getText().toString();
					mmid = eBenymmid.getText().toString();
					amount = eAmount.getText().toString();
					remarks = eRemarks.getText().toString();

				}

				// The confirm frame shows the captured values, then the entry fields are cleared
				// and the spinner reset. The copies already stored in the fields remain for
				// buildRequestXml.
				dFromAc.setText(debitAccount);
				dPayeeMobilNo.setText(mobileNumber);
				dPayeeMmidNo.setText(mmid);
				dAmount.setText(amount);
				dRemarks.setText(remarks);

				eBenymobile.setText("");
				eBenymmid.setText("");
				eAmount.setText("");
				eRemarks.setText("");

				spinner.setSelection(0);
				frmInitial.setVisibility(FrameLayout.GONE);
				frmConfirm.setVisibility(FrameLayout.VISIBLE);
				tpin.requestFocus(0);
				return;
			}
		});
		Button eCancel = (Button) findViewById(R.id.btncancel);

		eCancel.setOnClickListener(new View.OnClickListener() {
			// Clears every captured value and the typed TPIN and returns to the entry frame. The
			// confirm labels keep their text until the next Get Details overwrites them.
			public void onClick(View v) {
				resultMessage = "";
				debitAccount = "";
				mmid = "";
				mobileNumber = "";
				remarks = "";
				statusText = "";
				amount = "";
				remarks = "";
				currencyCode = "";
				tpin.setText("");
				frmInitial.setVisibility(FrameLayout.VISIBLE);
				frmConfirm.setVisibility(FrameLayout.GONE);
				spinner.requestFocus(0);
				strMsg.setText("");
			}
		});

	}

	/**
	 * The lifecycle overrides only call through to SessionActivity.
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

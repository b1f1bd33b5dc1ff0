/*
 * Runs an Android screen for paying a student fee from one of the customer's accounts to a listed
 * institution. onCreate starts a background thread that posts a list request and fills
 * pickerLabels and pickerValues with institutions, then spins until loadState reaches 2 before
 * binding both spinners. The confirm and payment buttons are handled by ConfirmClickListener20 and
 * PaymentClickListener3, which receive this activity and its views. buildPaymentRequest turns the
 * shared fields (institutionCode, creditAccountNumber, debitAccountNumber, studentRegNo,
 * birthDate, feeAmount, scrollId) into the payment XML, so those fields must be set before it is
 * called.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Fields such as currentUserId, customerId, sessionTags, pickerLabels, pickerValues and
 * operativeAccountNos are not declared here and are inherited.
 */
public class schoolfeecollection extends SessionActivity implements OnClickListener {

	/**
	 * Per-payment state read by buildPaymentRequest; onCreate and the cancel button reset most of
	 * it to empty strings.
	 */
	String requestXml = "", checksum = "", responseXml = null,
			statusMessage = null, debitAccountNumber = null,
			institutionName = null, institutionCode = null,
			studentRegNo = null, birthDate = null, feeAmount = "";
	Boolean paymentSuccessful = false;
	String selectedAccount, accountLabel, institutionLabel, accountType,
			currencyCode;
	ProgressDialog progressDialog110;
	/**
	 * Volatile because the loader thread writes it and the UI thread polls it in onCreate; 0 means
	 * loading and 2 means the load has ended, whether or not it succeeded.
	 */
	volatile int loadState = 0;
	EditText birthDateField;
	String creditAccountNumber = null;
	/**
	 * scrollId is sent as TSCROLLID only when buildPaymentRequest is called with a nonzero flag.
	 */
	String emailSent = null, smsSent = null, scrollId = null;
	/**
	 * Initial date for the birth-date picker, set to today in onCreate; month is zero-based as
	 * Calendar returns it.
	 */
	private int pickerYear, pickerMonth, pickerDay;
	Boolean otpRequired = false;
	ArrayAdapter<String> debitAccountAdapter, institutionAdapter;

	/**
	 * Flag 0 builds the first-step request: TPIN carries currentUserId, EMAILPIN and TSCROLLID are
	 * empty, GENERATE is 0 and GENPIN is 1. Any other flag sends both pins through
	 * xorEncodeBase64, adds scrollId, and sets GENERATE to 1 and GENPIN to 0. Both forms set
	 * VALIDATE to 1 and GENTRN to 0, and append sessionTags before the closing tag.
	 */
	final String buildPaymentRequest(String tPin, String emailPin, int flag) {
		// transaction reference from the current time; built but not sent
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		// Pads each part to two digits, so month 3 becomes "03" and minute 7 becomes "07".
		String strMonth = month < 10 ? "0" + Integer.toString(month) : Integer.toString(month);
		String strDay = day < 10 ? "0" + Integer.toString(day) : Integer.toString(day);
		String strHour = hour < 10 ? "0" + Integer.toString(hour) : Integer.toString(hour);
		String strMinute = minute < 10 ? "0" + Integer.toString(minute) : Integer.toString(minute);
		String strSecond = second < 10 ? "0" + Integer.toString(second) : Integer.toString(second);
		// Gives "MBTRN" plus a four-digit year and two digits each for month, day, hour, minute
		// and second, so fourteen digits in all.
		String trnRefNo = "MBTRN" + Integer.toString(year) + strMonth + strDay + strHour + strMinute + strSecond;
		String payRequest = "", requestType = "STUDENTFEESPAYMENT", uniqReq, progId = "68", channel = "MB", subChannel = "MB", appServLog = "APP1", userAlphCode = currentUserId, tPinStr, emailPinStr, tScrollId = "", userType = "P", primUser = "";
		String custBasTyp = customerBaseType, modType = "10", attemptNo = "0";
		String emailId, emailPwdReq, smsPwdReq, provider, trnDate, cellNo, bankName = "";
		String moduleType, custId, val, expBirtdt = "";
		if (flag == 0) {
			tPinStr = currentUserId;
			emailPinStr = "";
			val = "1";
			uniqReq = UUID.randomUUID().toString();
			moduleType = modType;
			custId = customerId;
			emailId = customerEmailId;
			cellNo = customerMobileNo;
			provider = cellProviderId;
			emailPwdReq = emailPasswordRequired;
			smsPwdReq = smsPasswordRequired;
			trnDate = workingDate;
			try {
				// birthDate is expected as dd/mm/yyyy, the form onDateSet writes, and is reordered
				// to yyyymmdd from characters 6-9, 3-4 and 0-1. An empty, short or null value
				// throws, and the catch sends an empty birth date instead.
				expBirtdt = birthDate.substring(6, 10)
						+ birthDate.substring(3, 5) + birthDate.substring(0, 2);
			} catch (Exception e) {
				expBirtdt = "";
			}
		} else {
			// Second step: the entered pins are passed through xorEncodeBase64 instead of the user
			// id.
			tPinStr = xorEncodeBase64(tPin);
			emailPinStr = xorEncodeBase64(emailPin);
			tScrollId = scrollId;
			val = "1";
			uniqReq = UUID.randomUUID().toString();
			moduleType = modType;
			custId = customerId;
			emailId = customerEmailId;
			cellNo = customerMobileNo;
			provider = cellProviderId;
			emailPwdReq = emailPasswordRequired;
			smsPwdReq = smsPasswordRequired;
			trnDate = workingDate;
			try {
				expBirtdt = birthDate.substring(6, 10)
						+ birthDate.substring(3, 5) + birthDate.substring(0, 2);
			} catch (Exception e) {
				expBirtdt = "";
			}
		}

		// Both templates have the same tags in the same order; only TPIN, EMAILPIN, TSCROLLID,
		// GENERATE and GENPIN differ.
		if (flag == 0)
			payRequest = "<VSTLREQUEST><REQUESTTYPE>" + requestType + "</REQUESTTYPE><UNIQUEREQNO>"
					+ uniqReq
					+ "</UNIQUEREQNO><PROGID>"
					+ progId
					+ "</PROGID><CHANNEL>"
					+ channel
					+ "</CHANNEL><SUBCHANNEL>"
					+ subChannel
					+ "</SUBCHANNEL><APPSERVLOG>"
					+ appServLog
					+ "</APPSERVLOG><USERALPHACODE>"
					+ userAlphCode
					+ "</USERALPHACODE><TPIN>"
					+ currentUserId
					+ "</TPIN><EMAILPIN></EMAILPIN><TSCROLLID></TSCROLLID><USERTYPE>"
					+ userType
					+ "</USERTYPE><PRIMUSER></PRIMUSER><CUSTBASETYPE>"
					+ custBasTyp
					+ "</CUSTBASETYPE><TRNDATE>"
					+ trnDate
					+ "</TRNDATE><MODULETYPE>"
					+ moduleType
					+ "</MODULETYPE><ATTEMPTNO>"
					+ attemptNo
					+ "</ATTEMPTNO><CUSTID>"
					+ custId
					+ "</CUSTID><EMAILID>"
					+ emailId
					+ "</EMAILID><EMAILPWDREQUIRED>"
					+ emailPwdReq
					+ "</EMAILPWDREQUIRED><SMSPWDREQ>"
					+ smsPwdReq
					+ "</SMSPWDREQ><CELLNO>"
					+ cellNo
					+ "</CELLNO><PROVIDER>"
					+ provider
					+ "</PROVIDER><BANKNAME>"
					+ bankName
					+ "</BANKNAME><INSTCODE>"
					+ institutionCode
					+ "</INSTCODE><CRACNO>"
					+ creditAccountNumber
					+ "</CRACNO><DRACNO>"
					+ debitAccountNumber
					+ "</DRACNO><REGNO>"
					+ escapeXmlText(studentRegNo)
					+ "</REGNO><BIRTHDATE>"
					+ escapeXmlText(expBirtdt)
					+ "</BIRTHDATE><AMOUNT>"
					+ escapeXmlText(feeAmount)
					+ "</AMOUNT><VALIDATE>"
					+ val
					+ "</VALIDATE><GENERATE>0</GENERATE><GENPIN>1</GENPIN><GENTRN>0</GENTRN>"
					+ sessionTags + "</VSTLREQUEST>";
		else
			payRequest = "<VSTLREQUEST><REQUESTTYPE>" + requestType + "</REQUESTTYPE><UNIQUEREQNO>"
					+ uniqReq
					+ "</UNIQUEREQNO><PROGID>"
					+ progId
					+ "</PROGID><CHANNEL>"
					+ channel
					+ "</CHANNEL><SUBCHANNEL>"
					+ subChannel
					+ "</SUBCHANNEL><APPSERVLOG>"
					+ appServLog
					+ "</APPSERVLOG><USERALPHACODE>"
					+ userAlphCode
					+ "</USERALPHACODE><TPIN>"
					+ tPinStr
					+ "</TPIN><EMAILPIN>"
					+ emailPinStr
					+ "</EMAILPIN><TSCROLLID>"
					+ tScrollId
					+ "</TSCROLLID><USERTYPE>"
					+ userType
					+ "</USERTYPE><PRIMUSER></PRIMUSER><CUSTBASETYPE>"
					+ custBasTyp
					+ "</CUSTBASETYPE><TRNDATE>"
					+ trnDate
					+ "</TRNDATE><MODULETYPE>"
					+ moduleType
					+ "</MODULETYPE><ATTEMPTNO>"
					+ attemptNo
					+ "</ATTEMPTNO><CUSTID>"
					+ custId
					+ "</CUSTID><EMAILID>"
					+ emailId
					+ "</EMAILID><EMAILPWDREQUIRED>"
					+ emailPwdReq
					+ "</EMAILPWDREQUIRED><SMSPWDREQ>"
					+ smsPwdReq
					+ "</SMSPWDREQ><CELLNO>"
					+ cellNo
					+ "</CELLNO><PROVIDER>"
					+ provider
					+ "</PROVIDER><BANKNAME>"
					+ bankName
					+ "</BANKNAME><INSTCODE>"
					+ institutionCode
					+ "</INSTCODE><CRACNO>"
					+ creditAccountNumber
					+ "</CRACNO><DRACNO>"
					+ debitAccountNumber
					+ "</DRACNO><REGNO>"
					+ escapeXmlText(studentRegNo)
					+ "</REGNO><BIRTHDATE>"
					+ escapeXmlText(expBirtdt)
					+ "</BIRTHDATE><AMOUNT>"
					+ escapeXmlText(feeAmount)
					+ "</AMOUNT><VALIDATE>"
					+ val
					+ "</VALIDATE><GENERATE>1</GENERATE><GENPIN>0</GENPIN><GENTRN>0</GENTRN>"
					+ sessionTags + "</VSTLREQUEST>";
		return payRequest;
	}

	/**
	 * Ampersand is replaced first so the entities added by the later replacements are not escaped
	 * again; "A<B" becomes "A&lt;B". Null comes back as null, which string concatenation writes as
	 * "null".
	 */
	private static String escapeXmlText(String value) {
		if (value == null)
			return null;
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Called only from the loader thread in onCreate. The request is hashed with sha512Safe and
	 * the checksum attached by appendChecksum before posting. Each path that finishes normally
	 * sets loadState to 2. Thrown exceptions go to the thread's catch, which also sets it.
	 */
	private void loadInstitutions() throws IOException {
		String username = currentUserId;
		String progId = "68", channel = "MB", subChannel = "MB", appServLog = "APP1";
		String uniqReq = UUID.randomUUID().toString();
		requestXml = "<VSTLREQUEST><REQUESTTYPE>FEESPAYINSTLIST</REQUESTTYPE><UNIQUEREQNO>"
				+ uniqReq
				+ "</UNIQUEREQNO><PROGID>"
				+ progId
				+ "</PROGID><CHANNEL>"
				+ channel
				+ "</CHANNEL><SUBCHANNEL>"
				+ subChannel
				+ "</SUBCHANNEL><APPSERVLOG>"
				+ appServLog
				+ "</APPSERVLOG><USERIDLOG>"
				+ username
				+ "</USERIDLOG>"
				+ sessionTags
				+ "</VSTLREQUEST>";
		checksum = sha512Safe(requestXml);
		requestXml = appendChecksum(requestXml, checksum);
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		// 120 * 1000 ms gives two minutes for connecting and two minutes of socket inactivity.
		HttpConnectionParams.setConnectionTimeout(httpParams, 120 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 120 * 1000);
		HttpPost httpPost = new HttpPost(
				"https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetInstitutionList");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The whole XML travels as a single form field named strRequest.
		nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		HttpResponse httpResponse;
		HttpEntity resEntity;
		try {
			httpResponse = httpClient.execute(httpPost);
			resEntity = httpResponse.getEntity();
			// The response is uppercased here, so every later tag and entity lookup uses uppercase
			// names.
			if (resEntity != null)
				responseXml = EntityUtils.toString(resEntity).toUpperCase();
		} finally {
			// Runs whether the post succeeded or threw, so the client's connections are released
			// either way.
			httpClient.getConnectionManager().shutdown();
		}
		if (resEntity != null) {
			// An HTML error page ends the load without changing the picker lists.
			if (responseXml.toUpperCase().startsWith("<!DOCTYPE")
					|| responseXml.toUpperCase().startsWith(
							"<HTML><HEAD><TITLE>ERROR")) {
				loadState = 2;
				return;
			}

		}
		// The tag is always preceded by at least "<", so any occurrence yields an index above 0.
		if (responseXml.indexOf("VSTLRESPONSE") > 0) {
			// Entities are matched in uppercase because of the earlier uppercasing; "&AMP;" is
			// replaced last, so "&AMP;LT;" becomes "&LT;" rather than "<".
			String decodedXml = replaceAllOccurrences(responseXml, "&LT;", "<");
			decodedXml = replaceAllOccurrences(decodedXml, "&GT;", ">");
			decodedXml = replaceAllOccurrences(decodedXml, "&AMP;",
					"&");
			String parsedXml = getXmlTagValue(decodedXml, "VSTLRESPONSE");
			// the response checksum is computed and compared for this list
			if (!sha512Safe("<VSTLRESPONSE>" + parsedXml
					+ "</VSTLRESPONSE>").equalsIgnoreCase(getXmlTagValue(decodedXml, "VSTLCHECKSUM"))) {
				loadState = 2;
				return;
			}
		} else {
			loadState = 2;
			return;
		}

		// Index 0 is a "select" placeholder whose value is "0^0", so institution entries start at
		// index 1 in both lists.
		pickerLabels.clear();
		pickerLabels.add(0,
				getResources().getString(R.string.select));
		pickerValues.clear();
		pickerValues.add(0, "0^0");
		// Entries are numbered tags from 1 to COUNT; with COUNT 2 the lists hold 3 items each.
		// Each value is code^account^currency, for example CODE1^ACNO1^CURRENCYCODE1. A missing or
		// non-numeric COUNT throws NumberFormatException, which the loader thread catches.
		if (getTagValue(responseXml, "RESULTCODE").equals("0")) {
			int count = 0;
			count = Integer.parseInt(getTagValue(responseXml, "COUNT"));
			for (int i = 1; i <= count; i++) {
				pickerLabels
						.add(i, getTagValue(responseXml, "INSTITUTIONNAME"
								+ i));
				pickerValues.add(i, getTagValue(responseXml, "CODE" + i)
						+ "^" + getTagValue(responseXml, "ACNO" + i) + "^"
						+ getTagValue(responseXml, "CURRENCYCODE" + i));
			}
		}
		loadState = 2;
		return;
	}

	/**
	 * monthOfYear is zero-based, so 1 is added; day 5 of monthOfYear 2 is written as "05/03/"
	 * followed by the year, the dd/mm/yyyy form buildPaymentRequest slices.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			String seldate = "", selmonth = "";
			if (dayOfMonth < 10)
				seldate = "0" + dayOfMonth;
			else
				seldate = String.valueOf(dayOfMonth);
			if ((monthOfYear + 1) < 10)
				selmonth = "0" + (monthOfYear + 1);
			else
				selmonth = String.valueOf(monthOfYear + 1);
			birthDateField.setText(new StringBuilder().append(seldate)
					.append("/").append(selmonth).append("/").append(year));
		}
	};

	/**
	 * Only the calendar button carries the "bdate" tag, set in onCreate; it opens dialog id 999.
	 */
	@Override
	public void onClick(View v) {
		String tagValue = v.getTag().toString();
		if (tagValue.equalsIgnoreCase("bdate"))
			showDialog(999);
	}

	/**
	 * Id 999 opens the date picker at pickerYear, pickerMonth and pickerDay; other ids return
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 999:
			return new DatePickerDialog(ControlApplication.appContext, dateSetListener,
					pickerYear, pickerMonth, pickerDay);
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View contentView = LayoutInflater.from(ControlApplication.appContext).inflate(
				R.layout.schoolfeecollection, null);
		setContentView(contentView);
		final FrameLayout formLayout = (FrameLayout) findViewById(R.id.frameLayout1);
		final FrameLayout resultLayout = (FrameLayout) findViewById(R.id.frameLayout2);
		final TextView strMsg = (TextView) findViewById(R.id.strMsg);
		final TextView strOtpMsg = (TextView) findViewById(R.id.strOtpMsg);
		final Spinner instName = (Spinner) findViewById(R.id.instName);
		final Spinner debitAcNo = (Spinner) findViewById(R.id.debitacno);
		final EditText eTxtStudRgNo = (EditText) findViewById(R.id.studregis);
		birthDateField = (EditText) findViewById(R.id.birthdate);
		final EditText eTxFeesAmt = (EditText) findViewById(R.id.feeamount);
		final TextView dinstName = (TextView) findViewById(R.id.dinstname);
		final TextView dAcNo = (TextView) findViewById(R.id.dacno);
		final TextView dstudregNo = (TextView) findViewById(R.id.dstudregis);
		final TextView dbirthdt = (TextView) findViewById(R.id.dbirthdt);
		final TextView dfeesAmt = (TextView) findViewById(R.id.dfeesamt);
		final EditText otpNo = (EditText) findViewById(R.id.otppin);
		final TableLayout OTPTab = (TableLayout) findViewById(R.id.tabOTP);
		strMsg.setText("");
		ImageButton imageButton1 = (ImageButton) findViewById(R.id.imageButton1);
		imageButton1.setTag("bdate");
		imageButton1.setOnClickListener(this);
		Calendar today = Calendar.getInstance();
		pickerYear = today.get(Calendar.YEAR);
		pickerMonth = today.get(Calendar.MONTH);
		pickerDay = today.get(Calendar.DAY_OF_MONTH);
		final EditText trnPin = (EditText) findViewById(R.id.trnpin);

		// Any exception in the load shows errMsg5 and sets loadState to 2, so the wait below can
		// end.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					loadInstitutions();
				} catch (Exception e2) {
					strMsg.setText(R.string.errMsg5);
					loadState = 2;
				}
			}
		};
		thread.start();
		// wait until the institution list has been loaded
		while (true) {
			// Because loadState is volatile, each pass reads the thread's latest write, and the
			// adapters below see the lists it filled.
			if (loadState >= 2)
				break;
		}
		// Debit accounts come from operativeAccountNos; the institution spinner uses pickerLabels,
		// whose positions match pickerValues, so a selected position finds its
		// code^account^currency value.
		debitAccountAdapter = new ArrayAdapter<String>(schoolfeecollection.this,
				android.R.layout.simple_spinner_item, operativeAccountNos);
		debitAccountAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		debitAcNo.setAdapter(debitAccountAdapter);
		debitAcNo.setClickable(true);
		institutionAdapter = new ArrayAdapter<String>(
				schoolfeecollection.this, android.R.layout.simple_spinner_item,
				pickerLabels);
		institutionAdapter
				.setDropDownViewResource(
						android.R.layout.simple_spinner_dropdown_item);
		instName.setAdapter(institutionAdapter);
		instName.setClickable(true);
		instName.requestFocus(0);
		formLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
		// Clears the payment fields that buildPaymentRequest reads, so nothing from an earlier use
		// of the screen is sent.
		statusMessage = "";
		debitAccountNumber = "";
		institutionName = "";
		institutionCode = "";
		studentRegNo = "";
		birthDate = "";
		feeAmount = "";
		creditAccountNumber = "";
		emailSent = "";
		smsSent = "";
		scrollId = "";
		// Built once here and kept in a field; setCancelable(false) stops the back key from
		// dismissing it.
		progressDialog110 = new ProgressDialog(ControlApplication.appContext);
		progressDialog110.setMessage(getResources().getString(
				R.string.waitMsg));
		progressDialog110.setTitle(R.string.bank_name);
		progressDialog110.setIndeterminate(true);
		progressDialog110.setIcon(R.drawable.icon);
		progressDialog110.setCancelable(false);
		ImageView ivSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
		ivSignOut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(schoolfeecollection.this, " Logging Out ... ",
						Toast.LENGTH_SHORT).show();
				// Sleeps four times for 50 ms, 200 ms in all, so the toast can show, then finishes
				// and kills the process; the catch tries the same steps once more.
				Thread logOutWait = new Thread() {

					@Override
					public void run() {
						int wait = 0;
						try {
							while (wait < 200) {
								sleep(50);
								wait += 50;
							}
						} catch (InterruptedException e) {

						} finally {
							try {
								finish();
								android.os.Process
										.killProcess(android.os.Process
												.myPid());
							} catch (Exception e11) {
								try {
									finish();
									android.os.Process.killProcess(android.os.Process
											.myPid());
								} catch (Exception e22) {
								}
							}
						}
					}
				};
				logOutWait.start();
			}
		});
		ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
		imageViewHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back navigation is left to host().
				host().onBackPressed();
			}
		});
		// One builder is shared with both listener classes; its OK button only dismisses the
		// dialog.
		final AlertDialog.Builder alert = new AlertDialog.Builder(ControlApplication.appContext);
		alert.setTitle(R.string.bank_name);
		alert.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				});
		final Button btnConfirm = (Button) findViewById(R.id.btnconfirm);
		// The confirm listener gets the pin and OTP fields, the shared alert, both layouts and the
		// message view.
		btnConfirm.setOnClickListener(new ConfirmClickListener20(this, otpNo,
				alert, trnPin, formLayout, resultLayout, strMsg));
		Button btnTrnconfirm = (Button) findViewById(R.id.button1);
		// The payment listener gets the input spinners and fields, the display TextViews, the OTP
		// table and its message view.
		btnTrnconfirm.setOnClickListener(new PaymentClickListener3(this,
				instName, alert, debitAcNo, eTxtStudRgNo, eTxFeesAmt,
				formLayout, resultLayout, strMsg, dAcNo, dinstName, dbirthdt,
				dstudregNo, dfeesAmt, otpNo, trnPin, OTPTab, strOtpMsg));
		Button btnCancel = (Button) findViewById(R.id.btncancel);
		// Clears the payment fields and the pin and OTP inputs, then shows the form again with the
		// institution spinner focused.
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				statusMessage = "";
				debitAccountNumber = "";
				statusMessage = "";
				debitAccountNumber = "";
				selectedAccount = "";
				selectedAccount = "";
				institutionName = "";
				institutionCode = "";
				studentRegNo = "";
				birthDate = "";
				feeAmount = "";
				accountLabel = "";
				institutionLabel = "";
				accountType = "";
				accountLabel = "";
				accountType = "";
				currencyCode = "";
				creditAccountNumber = "";
				trnPin.setText("");
				otpNo.setText("");
				strMsg.setText("");
				formLayout.setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
				instName.requestFocus(0);
			}
		});
	}

	/**
	 * Each of the lifecycle overrides that follow only calls the superclass method.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
}

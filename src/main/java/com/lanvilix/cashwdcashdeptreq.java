/*
 * Runs a two-step cash withdrawal or deposit request screen: an input panel collects account,
 * amount, particulars, SMS choice and mobile number, and a confirmation panel echoes them before
 * sending. Submit validates the input and copies it into the instance fields; Confirm builds an
 * XML request from those fields on a background thread, signs it with a SHA-512 checksum, and
 * posts it as a form parameter. The response's checksum is checked before the result code is read,
 * and a Handler hands the outcome back to the UI. Cancel clears the fields and the form.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Inherits currentUserId, customerBranchCode, sessionTags, operativeAccountNos,
 * accountCurrencyCodes and the XML and checksum helpers from SessionActivity.
 */
public class cashwdcashdeptreq extends SessionActivity {
	ProgressDialog progressDialog47;
	private String requestXml = "";
	private String requestChecksum = "";
	String responseXml = null;
	String statusMessage = null;
	TextView statusMessageView;
	ArrayAdapter<String> accountAdapter;
	/**
	 * Set by the worker thread and read by the Handler to choose which panel stays visible after a
	 * reply.
	 */
	Boolean requestSucceeded = false;
	/**
	 * Stays null until Submit or Cancel assigns 0 or 1.
	 */
	Integer smsFlag;
	String transactionTypeLabel = null;
	String accountNumber = null;
	String amount = null;
	String particulars = null;
	/**
	 * 1 means deposit and 2 means withdrawal, as chosen on Submit; 0 means no choice has been made
	 * yet.
	 */
	Integer transactionTypeCode;
	String smsLabel = null;
	String mobileNumber = null;
	String currencyCodeValue = null;

	/**
	 * Reads the fields that Submit filled in, so it is only meaningful after a successful Submit.
	 * A new random UUID is generated on each call, so every Confirm press sends a distinct request
	 * number. Only particulars and mobile number are HTML-encoded, because they are free text; the
	 * other values come from the spinner, the stored lists or the session. sessionTags is placed
	 * inside the root element, so the checksum computed later covers it as well.
	 */
	private String buildRequestXml() {
		String pContent = "<VSTLREQUEST>";
		pContent += "<REQUESTTYPE>CASHWITHDRAWDEPOSITREQUEST</REQUESTTYPE>";
		pContent += "<UNIQUEREQNO>" + UUID.randomUUID().toString()
				+ "</UNIQUEREQNO>";
		pContent += "<PROGID>83</PROGID>";
		pContent += "<CHANNEL>MB</CHANNEL>";
		pContent += "<SUBCHANNEL>MB</SUBCHANNEL>";
		pContent += "<APPSERVLOG>APP1</APPSERVLOG>";
		pContent += "<USERIDLOG>" + currentUserId + "</USERIDLOG>";
		pContent += "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>";
		pContent += "<ACNO>" + accountNumber + "</ACNO>";
		pContent += "<AMOUNT>" + amount + "</AMOUNT>";
		pContent += "<PARTICULARS>" + TextUtils.htmlEncode(particulars) + "</PARTICULARS>";
		pContent += "<CURRENCYCODE>" + currencyCodeValue + "</CURRENCYCODE>";
		pContent += "<CASHWITHDRAWDEPOSIT>" + transactionTypeCode+ "</CASHWITHDRAWDEPOSIT>";
		pContent += "<MOBILENO>" + TextUtils.htmlEncode(mobileNumber) + "</MOBILENO>";
		pContent += "<SMSFLAG>" + smsFlag + "</SMSFLAG>";
		pContent += "<BRANCHCODE>" + customerBranchCode + "</BRANCHCODE>";
		pContent += "<BANKNAME></BANKNAME><DRACNAME></DRACNAME><CRACNAME></CRACNAME>";
		pContent += sessionTags;
		pContent += "</VSTLREQUEST>";
		return pContent;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View promptLayout = layoutInflater.inflate(R.layout.cashwdcashdeptreq, null);
		setContentView(promptLayout);

        // Starts empty so the status line shows nothing until a request completes.
        statusMessage = "";
		statusMessageView=(TextView)findViewById(R.id.strMsg);
		final Spinner cmbAcNo=(Spinner)findViewById(R.id.cmbAcNo);

		// The currency lookup on Submit uses the same position as this spinner. The two lists must
		// therefore stay index-aligned.
		accountAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,operativeAccountNos);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmbAcNo.setAdapter(accountAdapter);
		cmbAcNo.setClickable(true);
		cmbAcNo.requestFocus(0);

		final FrameLayout inputLayout=(FrameLayout)findViewById(R.id.frameLayout1);
		final FrameLayout confirmLayout=(FrameLayout)findViewById(R.id.frameLayout2);
		final RadioButton cashDepositRadio=(RadioButton)findViewById(R.id.rbCashDep);
		final RadioButton cashWithdrawRadio=(RadioButton)findViewById(R.id.rbCashWid);
		final EditText amountEdit=(EditText)findViewById(R.id.txtAmount);
		final EditText particularsEdit=(EditText)findViewById(R.id.txtParticular);
		final CheckBox smsCheckBox=(CheckBox)findViewById(R.id.chkSMS);
		final EditText mobileEdit=(EditText)findViewById(R.id.txtMobileNo);

		final TextView confirmTypeView=(TextView)findViewById(R.id.lblvCnfType);
		final TextView confirmAccountView=(TextView)findViewById(R.id.lblvCnfAcNo);
		final TextView confirmAmountView=(TextView)findViewById(R.id.lblvCnfAmount);
		final TextView confirmParticularsView=(TextView)findViewById(R.id.lblvCnfParticular);
		final TextView confirmSmsView=(TextView)findViewById(R.id.lblvCnfSMS);
		final TextView confirmMobileView=(TextView)findViewById(R.id.lblvCnfMobileNo);

		inputLayout.setVisibility(View.VISIBLE);
		confirmLayout.setVisibility(View.GONE);

		// Fields start as empty strings rather than null, so the confirmation labels never show
		// "null" before Submit.
		transactionTypeCode = 0;
		transactionTypeLabel = "";
		accountNumber = "";
		amount = "";
		particulars = "";
		smsLabel = "";
		mobileNumber = "";
		currencyCodeValue = "";

		progressDialog47 = new ProgressDialog(this);
		progressDialog47.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog47.setTitle(R.string.bank_name);
		progressDialog47.setIndeterminate(true);
		progressDialog47.setIcon(R.drawable.icon);
		// Not cancelable, so the user cannot dismiss it while the request thread is still running.
		progressDialog47.setCancelable(false);

		ImageView signOutImageView = (ImageView) findViewById(R.id.imageViewSignOut);
		signOutImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(cashwdcashdeptreq.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
				// Waits four 50 ms sleeps, 200 ms in all, which lets the toast appear before the
				// process is killed. The kill sits in finally, so an interrupt only shortens the
				// wait.
				final Thread timerThread = new Thread() {
					@Override
					public void run() {
						try {
							int waited = 0;
							while (waited < 200) {
								sleep(50);
								waited += 50;
							}
						} catch (InterruptedException e) {

						} finally {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				};
				timerThread.start();

			}
		});

		ImageView imageHome = (ImageView) findViewById(R.id.imageViewHome);
		imageHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// One shared builder serves every validation and network alert; each use replaces its
		// message before show().
		final AlertDialog.Builder alertBuilderRef=new AlertDialog.Builder(this);
		alertBuilderRef.setTitle(R.string.bank_name);
		alertBuilderRef.setNeutralButton(R.string.ok,new android.content.DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		Button submitButton=(Button)findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The checks run in order: network, then account, then amount, then mobile number.
				// The first failure alerts and returns before any field is copied. Particulars may
				// be left empty.
				AlertDialog.Builder alertBuilder=null;
				if(!isNetworkAvailable(cashwdcashdeptreq.this))
				{
					alertBuilder=alertBuilderRef;
					alertBuilder.setMessage(R.string.connotavailable);
					alertBuilder.show();
					return;
				}

				// The spinner's placeholder entry matches the "select" string, ignoring case, and
				// counts as no account chosen.
				if(cmbAcNo.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select)))
				{
					alertBuilder=alertBuilderRef;
					alertBuilder.setMessage(R.string.plsselectacno);
					alertBuilder.show();
					cmbAcNo.requestFocus(0);
					accountNumber = "";
					return;
				}

				if(amountEdit.getText().toString().length()==0)
				{
					alertBuilder=alertBuilderRef;
					alertBuilder.setMessage(R.string.plsenteramout);
					alertBuilder.show();
					amountEdit.requestFocus();
					amount = "";
					return;
				}

				if(mobileEdit.getText().toString().length()==0)
				{
					alertBuilder=alertBuilderRef;
					alertBuilder.setMessage(R.string.plsentermobileno);
					alertBuilder.show();
					mobileEdit.requestFocus();
					mobileNumber = "";
					return;
				}

				// Any state other than the deposit radio being checked is treated as a withdrawal
				// (code 2).
				if(cashDepositRadio.isChecked())
				{
					transactionTypeCode = 1;
					transactionTypeLabel = getResources().getString(R.string.CashDeposit);
				}
				else
				{
					transactionTypeCode = 2;
					transactionTypeLabel = getResources().getString(R.string.CashWithdrawal);
				}

				accountNumber = cmbAcNo.getSelectedItem().toString();
				amount = amountEdit.getText().toString();
				particulars = particularsEdit.getText().toString();

				if(smsCheckBox.isChecked()) {
					smsFlag = 1;
					smsLabel = getResources().getString(R.string.yes);
				}
				else {
					smsFlag = 0;
					smsLabel = getResources().getString(R.string.no);
				}

				mobileNumber = mobileEdit.getText().toString();
				// Looks up the currency at the spinner's selected index. For example, position 3
				// in the spinner reads accountCurrencyCodes entry 3.
				currencyCodeValue = accountCurrencyCodes.get(cmbAcNo.getSelectedItemPosition());

				confirmTypeView.setText(transactionTypeLabel);
				confirmAccountView.setText(accountNumber);
				confirmAmountView.setText(amount);
				confirmParticularsView.setText(particulars);
				confirmSmsView.setText(smsLabel);
				confirmMobileView.setText(mobileNumber);

				// Only swaps panels. Nothing is sent until Confirm is pressed.
				inputLayout.setVisibility(View.GONE);
				confirmLayout.setVisibility(View.VISIBLE);
			}

		});

		Button confirmButton=(Button)findViewById(R.id.btnConfirm);
		confirmButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isNetworkAvailable(cashwdcashdeptreq.this)) {
					alertBuilderRef.setMessage(R.string.connotavailable);
					alertBuilderRef.show();
					return;
				}
				progressDialog47.show();
				// Created on the UI thread, so handleMessage runs there even though the worker
				// thread sends the message. On failure the confirmation panel stays in view with
				// its labels intact, so the user can retry. On success the input panel returns. In
				// both cases the input widgets are reset.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						progressDialog47.dismiss();
						if (!requestSucceeded) {
							inputLayout.setVisibility(View.GONE);
							confirmLayout.setVisibility(View.VISIBLE);
						} else {
							inputLayout.setVisibility(View.VISIBLE);
							confirmLayout.setVisibility(View.GONE);
						}
						statusMessageView.setText(statusMessage);
						cmbAcNo.setSelection(0);
						cashDepositRadio.setChecked(true);
						cashWithdrawRadio.setChecked(false);
						amountEdit.setText("");
						particularsEdit.setText("");
						smsCheckBox.setChecked(false);
						mobileEdit.setText("");
					}
				};

				final Thread cashWithdrawDepositRequestThread = new Thread() {
					@Override
					public void run() {
						HttpClient httpRequestClient = null;
						try {
							// Clears the previous outcome, so a Handler message always reflects
							// this attempt.
							statusMessage = "";
							requestSucceeded = false;
							responseXml = null;
							requestXml = buildRequestXml();
							// The digest covers the whole request built above, and it is then
							// appended to that request.
							requestChecksum = sha512Safe(requestXml);
							requestXml = appendChecksum(requestXml, requestChecksum);
							httpRequestClient = new DefaultHttpClient();
							HttpParams connectionParams = httpRequestClient.getParams();
							// Both the connect timeout and the read timeout are 120000 ms, which
							// is two minutes each.
							HttpConnectionParams.setConnectionTimeout(connectionParams, 120000);
							HttpConnectionParams.setSoTimeout(connectionParams, 120000);
							HttpPost postMethod = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/CashWithdrawDepositRequest");
							List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
							nameValuePairList.add(new BasicNameValuePair("strRequest", requestXml));
							postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairList, "UTF-8"));
							HttpResponse response = httpRequestClient.execute(postMethod);
							HttpEntity resEntity = response.getEntity();
							if (resEntity != null) {
								// The whole body is uppercased, so every later tag lookup and
								// entity string is written in uppercase.
								responseXml = EntityUtils.toString(resEntity).toUpperCase();
								// An HTML body means the service returned an error page instead of
								// XML. A doctype page maps to errMsg1, and an error-title page
								// maps to errMsg2.
								if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
									if (responseXml.toUpperCase().startsWith("<!DOCTYPE")) statusMessage = getResources().getString(R.string.errMsg1);
									else statusMessage = getResources().getString(R.string.errMsg2);
									handler.sendEmptyMessage(0);
									return;
								}
							}
							// Entity-decoded copy is used only for the checksum parts; result tags are read from the raw response
							String decodedResponse = replaceAllOccurrences(responseXml, "&LT;", "<");
							decodedResponse = replaceAllOccurrences(decodedResponse, "&GT;", ">");
							decodedResponse = replaceAllOccurrences(decodedResponse, "&AMP;", "&");
							// Rebuilds the VSTLRESPONSE element from its decoded content and
							// hashes it, so it can be compared with the checksum the server sent.
							String computedChecksum = sha512Safe("<VSTLRESPONSE>" + getXmlTagValue(decodedResponse, "VSTLRESPONSE") + "</VSTLRESPONSE>");
							String receivedChecksum = "";
							// If the VSTLCHECKSUM tag is not found past the first character,
							// receivedChecksum stays empty. A non-empty computed digest then fails
							// the comparison.
							if (responseXml.indexOf("VSTLCHECKSUM") > 0) receivedChecksum = getXmlTagValue(decodedResponse, "VSTLCHECKSUM");
							// A checksum mismatch stops processing before RESULTCODE is read, so a
							// reply whose checksum fails never counts as success.
							if (!computedChecksum.equalsIgnoreCase(receivedChecksum)) {
								statusMessage = getResources().getString(R.string.errMsg4);
								handler.sendEmptyMessage(0);
								return;
							}
							String resultCode = getTagValue(responseXml, "RESULTCODE");
							// Result code "0" counts as success and shows the reference number.
							// Any other code shows the server's RESULTDESC text.
							if (resultCode.equals("0")) {
								statusMessage = getResources().getString(R.string.reqrefno) + " : " + getTagValue(responseXml, "REFERENCENO");
								requestSucceeded = true;
								handler.sendEmptyMessage(0);
							} else {
								requestSucceeded = false;
								statusMessage = getTagValue(responseXml, "RESULTDESC");
								handler.sendEmptyMessage(0);
							}
						} catch (ClientProtocolException cpe) {
							cpe.printStackTrace();
							statusMessage = getResources().getString(R.string.errMsg7);
							handler.sendEmptyMessage(0);
						} catch (ConnectTimeoutException connectionException) {
							connectionException.printStackTrace();
							statusMessage = getResources().getString(R.string.errMsg6);
							handler.sendEmptyMessage(0);
						} catch (Exception e) {
							e.printStackTrace();
							statusMessage = getResources().getString(R.string.errMsg5);
							handler.sendEmptyMessage(0);
						} finally {
							// Shuts down the client's connections on every path, including the
							// early returns for error pages and checksum mismatches.
							if (httpRequestClient != null) httpRequestClient.getConnectionManager().shutdown();
						}
					}
				};
				cashWithdrawDepositRequestThread.start();
			}
		});

		Button cancelButton=(Button)findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Resets the transaction fields, including smsFlag, to the same values onCreate
				// gives them, so a new Submit starts clean.
				transactionTypeCode = 0;
				transactionTypeLabel = "";
				accountNumber = "";
				amount = "";
				particulars = "";
				smsFlag=0;
				smsLabel = "";
				mobileNumber = "";
				currencyCodeValue = "";

				// The previous status message and success flag are cleared as well. This stops an
				// old reference number from remaining visible over a new entry.
				statusMessageView.setText("");
				requestSucceeded=false;
				cmbAcNo.setSelection(0);
				cashDepositRadio.setChecked(true);
				cashWithdrawRadio.setChecked(false);
				amountEdit.setText("");
				particularsEdit.setText("");
				smsCheckBox.setChecked(false);
				mobileEdit.setText("");

				// Cleared because the Handler keeps these labels on failure. Without this step,
				// stale values would reappear the next time the confirmation panel is shown.
				confirmTypeView.setText("");
				confirmAccountView.setText("");
				confirmAmountView.setText("");
				confirmParticularsView.setText("");
				confirmSmsView.setText("");
				confirmMobileView.setText("");

				inputLayout.setVisibility(View.VISIBLE);
				confirmLayout.setVisibility(View.GONE);
				cashDepositRadio.requestFocus(0);
			}
		});

	}



	/**
	 * The lifecycle overrides below only call the superclass and add no behaviour.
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
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

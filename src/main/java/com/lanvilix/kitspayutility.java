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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class kitspayutility extends SessionActivity {

	//declare the global variables
	ArrayAdapter<String> utilityAdapter;
	ArrayAdapter<String> accountAdapter;
	String requestXml = "";
	String requestHash = "";
	String responseXml = null;
	String errorMessage = null;
	String utilityName = null;
	String businessCode = null;
	String businessNo = null;
	String referenceNo = null;
	String debitAccountNo = null;
	String paymentAmount = null;
	String transactionPin = null;
	String otpPin = null;
	String beneficiaryName;
	String emailSent = null;
	String smsSent = null;
	String scrollId = null;
	TextView messageText;
	TableLayout messageTable;
	Spinner utilitySpinner;
	Spinner accountSpinner;
	ProgressDialog progressDialog85;
	Boolean otpRequired = false;
	volatile Integer loadState = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//make this activity full screen
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//render the activity from "kitspayutility.xml"
		setContentView(LayoutInflater.from(this).inflate(R.layout.kitspayutility,null));
		//catch different user interface elements
		final FrameLayout frameLayout1 = (FrameLayout)findViewById(R.id.frameLayout1);
		final FrameLayout frameLayout2 = (FrameLayout)findViewById(R.id.frameLayout2);
		messageTable = (TableLayout)findViewById(R.id.tblMsg);
		//toggle the message table visibility
		messageText = (TextView)findViewById(R.id.strMsg);
		toggleTableVisibility(messageText, messageTable);
		//access "Utility Type" dropdown spinner
		utilitySpinner = (Spinner)findViewById(R.id.cmbUtilityType);
		//declare business number text box object
		final EditText businessNoInput = (EditText)findViewById(R.id.txtBusinessNo);
		//declare reference number text box object
		final EditText refNoInput = (EditText)findViewById(R.id.txtRefNo);
		//access "Debit Account No." dropdown spinner
		accountSpinner = (Spinner)findViewById(R.id.cmbDrAcNo);
		//declare payment amount text box object
		final EditText amountInput = (EditText)findViewById(R.id.txtAmount);
		//declare "Utility Type" text object of payment voucher
		final TextView confirmUtilityType = (TextView)findViewById(R.id.txtCnfUtilityType);
		//declare "Reference No" text object of payment voucher
		final TextView confirmRefNo = (TextView)findViewById(R.id.txtCnfRefNo);
		//declare "Debit Account No." text object of payment voucher
		final TextView confirmDrAcNo = (TextView)findViewById(R.id.txtCnfDrAcNo);
		//declare "Amount" text object of payment voucher
		final TextView confirmAmount = (TextView)findViewById(R.id.txtCnfAmount);
		//declare transaction pin textbox object
		final EditText trnPinInput = (EditText)findViewById(R.id.txtTrnPin);
		//declare OTP pin textbox object
		final EditText otpPinInput = (EditText)findViewById(R.id.txtOTPPin);
		//declare OTP table object
		final TableLayout otpTable = (TableLayout)findViewById(R.id.tblOTP);
		
		Thread background = new Thread() {
			public void run() {
				try {
					//load utility list
					loadUtilityList();
				}
				catch(Exception e1) {
					messageText.setText(R.string.errMsg5);
					toggleTableVisibility(messageText, messageTable);
					loadState = 1;
				}
			};
		};
		background.start();
		//wait until the utility list has been loaded
		while(loadState < 1) {
			continue;
		}
		//load the "Utility Type" dropdown spinner
		utilityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, billerNames);
		utilityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		utilitySpinner.setAdapter(utilityAdapter);
		//set the "Utility Type" dropdown spinner clickable
		utilitySpinner.setClickable(true);
		utilitySpinner.requestFocus(0);
		//load the "Debit Account No." dropdown spinner with my account list
		accountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, operativeAccountNos);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(accountAdapter);
		//set the "Debit Account No." dropdown spinner clickable
		accountSpinner.setClickable(true);
		accountSpinner.requestFocus(0);
		frameLayout1.setVisibility(View.VISIBLE);
		frameLayout2.setVisibility(View.GONE);
		errorMessage = "";
		utilityName = "";
		businessCode = "";
		businessNo = "";
		debitAccountNo = "";
		referenceNo = "";
		paymentAmount = "";
		transactionPin = "";
		otpPin = "";
		emailSent = "";
		smsSent = "";
		scrollId = "";
		otpRequired = false;
		//initialize the progress dialog
		progressDialog85 = new ProgressDialog(this);
		progressDialog85.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog85.setTitle(R.string.bank_name);
		progressDialog85.setIndeterminate(true);
		progressDialog85.setIcon(R.drawable.icon);
		progressDialog85.setCancelable(false);
		ImageView img = (ImageView) findViewById(R.id.imageViewSignOut);
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showExitDialog(kitspayutility.this);
			}
		});
		img = (ImageView) findViewById(R.id.imageViewHome);
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		//declare the alert dialog and set its message to "ok" only
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.bank_name);
		alertBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		//register a click event handler willing to do the validations and process the service call at backend
		Button btn = (Button)findViewById(R.id.btnSubmit);
		PaymentClickListener2 submitListener = new PaymentClickListener2(this, alertBuilder, businessNoInput, refNoInput, amountInput, frameLayout1, frameLayout2, confirmUtilityType, confirmRefNo, confirmDrAcNo, confirmAmount, trnPinInput, otpTable);
		btn.setOnClickListener(submitListener);
		//register a click event handler willing to do the validations and process the service call at backend
		btn = (Button)findViewById(R.id.btnConfirm);
		btn.setOnClickListener(new ConfirmClickListener16(this, alertBuilder, trnPinInput, otpPinInput, frameLayout1, frameLayout2, businessNoInput, refNoInput, amountInput, confirmUtilityType, confirmRefNo, confirmDrAcNo));
		//register a click event handler willing to cancel the data entry
		btn = (Button)findViewById(R.id.btnCancel);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				//clear all the fields
				messageText.setText("");
				utilitySpinner.setSelection(0);
				businessNoInput.setText("");
				refNoInput.setText("");
				accountSpinner.setSelection(0);
				amountInput.setText("");
				confirmUtilityType.setText("");
				confirmRefNo.setText("");
				confirmDrAcNo.setText("");
				confirmAmount.setText("");
				trnPinInput.setText("");
				otpPinInput.setText("");
				frameLayout1.setVisibility(View.VISIBLE);
				frameLayout2.setVisibility(View.GONE);
				toggleTableVisibility(messageText, messageTable);
			}
		});
	}

	//check the status of current activity and release resources wherever applicable
	protected void onDestroy() {
		//destroy this activity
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
	
	private void loadUtilityList() throws IOException {
		billerCodes.clear();
		billerCodes.add(0, "0");
		billerNames.clear();
		billerNames.add(0, getResources().getString(R.string.select1));
		//generate the "request-xml" using login credentials for retrieving the "Utility Type" list
		requestXml = buildUtilityListRequest();
		requestHash = sha512Safe(requestXml);
		requestXml = appendChecksum(requestXml, requestHash);
		//make a webservice call passing the "request-xml" string as "strRequest" parameter
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
		HttpConnectionParams.setSoTimeout(httpParams, 120000);
		HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/GetKitsBusinessCompanyList");
		List nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		HttpEntity entity;
		try {
			entity = httpClient.execute(httpPost).getEntity();
			if(entity != null)
				responseXml = EntityUtils.toString(entity).toUpperCase();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		if(entity != null) {
			//stop processing if the response is an error page
			if(responseXml.startsWith("<!DOCTYPE") || responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
				loadState = 1;
				return;
			}
		}
		if(responseXml.indexOf("VSTLRESPONSE") <= 0) {
			loadState = 1;
			return;
		}
		int I = 0;
		if(getTagValue(responseXml, "RESULTCODE").equals("0")) {
			I = Integer.parseInt(getTagValue(responseXml, "COUNT"));
			for(int J = 1; J <= I; J ++) {
		    	billerCodes.add(J, getTagValue(responseXml, ("BCODE" + J)));
		    	billerNames.add(J, getTagValue(responseXml, ("BNAME" + J)));
	     	}
		}
		else {
			errorMessage = getTagValue(responseXml, "RESULTDESC");
			messageText.setText(errorMessage);
			toggleTableVisibility(messageText, messageTable);
		}
		loadState = 1;
	}

	private String buildUtilityListRequest() {
		String xml = "";
		xml = "<VSTLREQUEST>";
		xml += "<REQUESTTYPE>KISTCOMPLIST</REQUESTTYPE>";
		xml += "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
		xml += "<PROGID>165</PROGID>";
		xml += "<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>";
		xml += "<APPSERVLOG>APP1</APPSERVLOG>";
		xml += ("<USERIDLOG>" + currentUserId + "</USERIDLOG>");
		xml += ("<USERALPHACODE>" + currentUserId + "</USERALPHACODE>");
		xml += sessionTags;
		xml += "</VSTLREQUEST>";
		return xml;
	}

	final String buildPaymentRequest() {
		String xml = "";
		xml = "<VSTLREQUEST>";
		xml += "<REQUESTTYPE>KITSPAYMENT</REQUESTTYPE>";
		xml += "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
		xml += "<PROGID>164</PROGID>";
		xml += "<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>";
		xml += "<APPSERVLOG>APP1</APPSERVLOG>";
		xml += ("<USERALPHACODE>" + currentUserId + "</USERALPHACODE>");
		xml += ("<CUSTID>" + customerId + "</CUSTID>");
		xml += ("<DRACNO>" + debitAccountNo + "</DRACNO>");
		xml += ("<AMOUNT>" + TextUtils.htmlEncode(paymentAmount) + "</AMOUNT>");
		xml += "<REFTYPE>4</REFTYPE>";
		xml += ("<BUSINESSCODE>" + businessCode + "</BUSINESSCODE>");
		xml += ("<BUSINESSNO>" + TextUtils.htmlEncode(businessNo) + "</BUSINESSNO>");
		xml += ("<REFERANCE>" + TextUtils.htmlEncode(referenceNo) + "</REFERANCE>");
		xml += ("<TPIN>" + xorEncodeBase64(transactionPin).trim() + "</TPIN>");
		xml += ("<EMAILPIN>" + xorEncodeBase64(otpPin).trim() + "</EMAILPIN>");
		xml += ("<TSCROLLID>" + scrollId + "</TSCROLLID>");
		xml += "<PREVIEW>0</PREVIEW>";
		xml += sessionTags;
		xml += "</VSTLREQUEST>";
		return xml;
	}

	final String buildPreviewRequest() {
		String xml = "";
		xml = "<VSTLREQUEST>";
		xml += "<REQUESTTYPE>KITSPAYMENT</REQUESTTYPE>";
		xml += "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
		xml += "<PROGID>165</PROGID>";
		xml += "<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>";
		xml += "<APPSERVLOG>APP1</APPSERVLOG>";
		xml += ("<USERALPHACODE>" + currentUserId + "</USERALPHACODE>");
		xml += ("<CUSTID>" + customerId + "</CUSTID>");
		xml += ("<DRACNO>" + debitAccountNo + "</DRACNO>");
		xml += ("<AMOUNT>" + TextUtils.htmlEncode(paymentAmount) + "</AMOUNT>");
		xml += "<REFTYPE>4</REFTYPE>";
		xml += ("<BUSINESSCODE>" + businessCode + "</BUSINESSCODE>");
		xml += ("<BUSINESSNO>" + TextUtils.htmlEncode(businessNo) + "</BUSINESSNO>");
		xml += ("<REFERANCE>" + TextUtils.htmlEncode(referenceNo) + "</REFERANCE>");
		xml += "<PREVIEW>1</PREVIEW>";
		xml += sessionTags;
		xml += "</VSTLREQUEST>";
		return xml;
	}

}

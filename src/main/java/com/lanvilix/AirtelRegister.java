/*
 * Runs a two-step screen that registers or deregisters a customer account using a one-time code.
 * On start, a worker thread fetches the customer's active accounts and fills a spinner. Submit
 * requests a code through RequestOtpListener, OtpRequestThread and OtpRequestHandler, which then
 * swaps in the confirm panel. Confirm sends the code and the chosen account through
 * ConfirmOtpListener, ConfirmRequestThread and ConfirmResultHandler. Those classes share this
 * activity's package-visible fields: requestXml, response and resultMessage carry each exchange,
 * otpId links the code step to the confirmation, and progressDialog2 covers every request.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AirtelRegister extends SessionActivity{ 
	
	/**
	 * Kept so the anonymous Handler in loadAccounts can build its result dialog against this
	 * activity.
	 */
	private Context context = this;
	/**
	 * These parallel lists line up with the spinner: index 0 is a placeholder added in onCreate,
	 * and index k holds one field of the k-th kept account, so one spinner position reads every
	 * list. accountLabels backs accountAdapter, and accountNumbers supplies DRACNO in
	 * buildRegisterRequest.
	 */
	private ArrayList<String> emails = new ArrayList<String>();
	private ArrayList<String> accountNumbers = new ArrayList<String>();
	private ArrayList<String> accountLabels = new ArrayList<String>();
	private ArrayList<String> baseTypes = new ArrayList<String>();
	private ArrayList<String> currencyCodes = new ArrayList<String>();
	private ArrayList<String> wallets = new ArrayList<String>();    
	private ArrayList<String> fvrs = new ArrayList<String>();
	private ArrayList<String> accountNames = new ArrayList<String>();
	private ArrayList<String> addresses = new ArrayList<String>();
	private ArrayList<String> cities = new ArrayList<String>();   
	private ArrayList<String> countries = new ArrayList<String>();
	private ArrayList<String> mobileNumbers = new ArrayList<String>();  
	/**
	 * Package-visible so OtpRequestHandler can copy the form values into these confirm-panel
	 * labels.
	 */
	TextView accountNumberText;
	TextView mobileNoText;
	TextView userNameText;
	TextView nameText;
	private TextView titleText;
	EditText mobileEdit;
	EditText userNameEdit;
	EditText nameEdit; 
	EditText otpEdit; 
	private Button submitButton;
	private Button confirmButton;
	Spinner accountSpinner;
	FrameLayout formLayout;
	FrameLayout confirmLayout;
	/**
	 * Shared by every request on this screen: shown before a worker starts and dismissed by the
	 * handler that gets its result. It is not cancelable, so the user cannot leave it while a
	 * request is running.
	 */
	ProgressDialog progressDialog2;
	ArrayAdapter<String> accountAdapter; 
	/**
	 * Written on worker threads and read by the handlers after sendEmptyMessage: response holds
	 * the upper-cased reply and resultMessage the text to show. For loadAccounts, a null
	 * resultMessage means no dialog is shown.
	 */
	String response = null;
	String resultMessage =null; 
	/**
	 * Holds the last request body, which is hashed into requestDigest and then replaced by the
	 * body with the checksum appended.
	 */
	String requestXml = ""; 
	String requestDigest = ""; 
	private ArrayList<String> selectLabels = new ArrayList<String>();
	private ArrayList<String> selectValues = new ArrayList<String>();  
	static final String TAG = AirtelRegister.class.getSimpleName(); 
	/**
	 * Holds the OTPID from the code request, stored by OtpRequestHandler and sent back in
	 * buildRegisterRequest; it stays empty until a code has been requested.
	 */
	String otpId =""; 
	
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_airtel_register);
		progressDialog2 	= new ProgressDialog(this);   
		progressDialog2 	.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog2		.setTitle(R.string.bank_name);
		progressDialog2		.setIndeterminate(true);
		progressDialog2		.setIcon(R.drawable.icon);
		progressDialog2		.setCancelable(false);   

		// The error dialog only dismisses, which leaves the user on the current step; the success
		// dialog below also finishes the activity.
		AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);
		errorBuilder.setTitle(R.string.bank_name);
		errorBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog.Builder successBuilder = new AlertDialog.Builder(this);
		successBuilder.setTitle(R.string.bank_name); 
		successBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});

		// Clearing each list and then inserting a placeholder at index 0 keeps all lists the same
		// length. The spinner's "select" entry at position 0 then matches an entry in each list,
		// and RequestOtpListener rejects that position.
		accountNumbers	.clear();
		accountLabels	.clear();
		emails			.clear();
		baseTypes		.clear();
		currencyCodes	.clear();
		wallets			.clear();
		fvrs			.clear();
		accountNames	.clear();
		addresses		.clear();
		cities			.clear();
		countries		.clear();
		mobileNumbers	.clear();


		accountNumbers	.add(0,getString(R.string.select));
		accountLabels	.add(0,getString(R.string.select));
		emails			.add(0,"0");
		baseTypes		.add(0,"0");
		currencyCodes	.add(0,"0");  
		wallets			.add(0,"0");
		fvrs			.add(0,"0");
		accountNames	.add(0,"0");
		addresses		.add(0,"0");
		cities			.add(0,"0");
		countries		.add(0,"0");
		mobileNumbers	.add(0,"0");

		selectLabels	.clear();
		selectValues	.clear();

		selectLabels	.add(0,getString(R.string.select));
		selectValues	.add(0,"0");

		mobileEdit 		= (EditText) findViewById(R.id.etMobile);
		userNameEdit 	= (EditText) findViewById(R.id.etUserName);
		nameEdit 		= (EditText) findViewById(R.id.etName);
		otpEdit			= (EditText) findViewById(R.id.OtpPin);

		// Prefilled from session values; OtpRequestHandler later copies these fields into the
		// confirm labels.
		userNameEdit.setText(currentUserId);
		mobileEdit.setText(customerMobileNo);
		nameEdit.setText(pendingCustomerName);  

		submitButton 	= (Button) findViewById(R.id.btnSubmit);
		Button cancelButton = (Button) findViewById(R.id.btnCancel);   
		confirmButton = (Button) findViewById(R.id.btnconfirm); 

		accountSpinner	= (Spinner) findViewById(R.id.spAccountNumber);  

		accountNumberText = (TextView) findViewById(R.id.txtAccountNumber);
		userNameText = (TextView) findViewById(R.id.txtUserName);
		mobileNoText = (TextView) findViewById(R.id.txtMobileNo);
		nameText = (TextView) findViewById(R.id.txtName);    

		titleText		= (TextView) findViewById(R.id.txtTitle);
		formLayout		= (FrameLayout) findViewById(R.id.frameLayout1);
		confirmLayout	= (FrameLayout) findViewById(R.id.frameLayout2); 

		Intent intent = getIntent();

		// The launching intent must carry a "type" extra. It only picks the title; a value other
		// than register or deregister leaves the layout's own title.
		if(intent.getStringExtra("type").equalsIgnoreCase("register"))
		{
			titleText.setText(getResources().getString(R.string.airtel_register));
		}
		else if(intent.getStringExtra("type").equalsIgnoreCase("deregister"))
		{
			titleText.setText(getResources().getString(R.string.airtel_deregister));
		} 

		// The adapter wraps accountLabels itself, so loadAccounts adds labels to that list and
		// then calls notifyDataSetChanged on the UI thread.
		accountAdapter 	= new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, accountLabels);

		accountSpinner	.setAdapter(accountAdapter); 

		accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){ 

			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {  

			}  

			public void onNothingSelected(AdapterView<?> parent) { 

			} 
		}); 

		// Each listener sets the message just before show, so one error builder serves every error
		// on the screen.
		confirmButton.setOnClickListener(new ConfirmOtpListener(this,errorBuilder,successBuilder));

		ImageView homeButton = (ImageView) findViewById(R.id.imageViewHome);
		homeButton.setOnClickListener(new View.OnClickListener() { 

			public void onClick(View v) { 
				if(confirmLayout.getVisibility()==View.VISIBLE)
				{
					formLayout.setVisibility(View.VISIBLE);
					confirmLayout.setVisibility(View.GONE); 
				}
				else 
				{
					finish(); 
				}
			}

		});
		ImageView signOutButton = (ImageView) findViewById(R.id.imageViewSignOut);
		signOutButton.setOnClickListener(new View.OnClickListener() { 

			public void onClick(View v) { 
				showExitDialog(AirtelRegister.this);
			} 
		});


		submitButton.setOnClickListener(new RequestOtpListener(this,errorBuilder));

		loadAccounts();

	}  

	/**
	 * Fetches the customer's active accounts off the UI thread and keeps those whose BASETYPE is
	 * 2, 3 or 4. For example, COUNT 3 with BASETYPE1=2, BASETYPE2=1 and BASETYPE3=4 keeps entries
	 * 1 and 3. The lists then hold placeholder, ACNO1, ACNO3, and spinner position 2 maps to
	 * ACNO3.
	 */
	private void loadAccounts(){

		progressDialog2.show(); 
		// Labels are gathered locally and merged into accountLabels only by the handler, so the
		// adapter's backing list changes on the UI thread.
		final ArrayList<String> labels = new ArrayList<String>();
		// Created on the UI thread, so handleMessage runs there; every path through run sends
		// exactly one message.
		final Handler handler = new Handler()
		{ 
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				progressDialog2.dismiss();  
				accountLabels.addAll(labels);
				accountAdapter.notifyDataSetChanged();
				if(resultMessage != null)
				{
					new AlertDialog.Builder(context).setTitle(R.string.bank_name)
							.setMessage(resultMessage)
							.setNeutralButton(R.string.ok, null).show();
				}
			}
		};
		Thread thread = new Thread()
		{
			public void run()
			{   
				// Each load builds a new request with a fresh UUID, hashes it with sha512Safe, and
				// appends the digest through appendChecksum before posting.
				requestXml = buildAccountListRequest();
				requestDigest = sha512Safe(requestXml);
				requestXml = appendChecksum(requestXml, requestDigest); 

				HttpClient client = new DefaultHttpClient(); 
				try
				{
					HttpParams params = client.getParams();
					// Both the connect and read timeouts are 120000 ms, two minutes.
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000); 
					
					HttpPost post = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetActiveAcNoList");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
					nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
					post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
					HttpResponse responseEntity = client.execute(post);
					HttpEntity entity = responseEntity.getEntity(); 
					if(entity!=null)
					{ 
						// Upper-casing the reply lets the lookups below use upper-case tag names.
						response = EntityUtils.toString(entity).toUpperCase(); 
						// An HTML page instead of XML counts as a server error: errMsg5 is shown
						// and no accounts are added.
						if(response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
						{
							resultMessage = getResources().getString(R.string.errMsg5);
							handler.sendEmptyMessage(0);
							return;
						}
					}  

					// RESULTCODE 0 means success; any other code shows RESULTDESC. Per-account
					// tags are numbered from 1 to COUNT, such as ACNO1 and ACNO2.
					if(getTagValue(response,"RESULTCODE").equals("0"))
					{

						// A non-numeric COUNT throws, and the catch reports errMsg5 before any
						// account is added.
						int count = Integer.parseInt(getTagValue(response,"COUNT"));

						for(int i = 1; i<=count;i++)
						{   
							// An entry with any other base type adds nothing to any list, which
							// keeps the lists aligned.
							if((getTagValue(response,"BASETYPE"+i).toString().equalsIgnoreCase("2")) ||
									(getTagValue(response,"BASETYPE"+i).toString().equalsIgnoreCase("3")) ||
									(getTagValue(response,"BASETYPE"+i).toString().equalsIgnoreCase("4")))
							{

								emails.add(getTagValue(response,"EMAIL"+i));
								accountNumbers.add(getTagValue(response,"ACNO"+i));
								labels.add(getTagValue(response,"ACNO"+i) +" - "+ getTagValue(response,"ACNAME"+i));
								baseTypes.add(getTagValue(response,"BASETYPE"+i));
								currencyCodes.add(getTagValue(response,"CURRENCYCODE"+i));
								wallets.add(getTagValue(response,"WALLET"+i));
								fvrs.add(getTagValue(response,"FVR"+i));
								accountNames.add(getTagValue(response,"ACNAME"+i));
								addresses.add(getTagValue(response,"ADDRESS"+i));
								cities.add(getTagValue(response,"CITY"+i));
								countries.add(getTagValue(response,"COUNTRY"+i));
								mobileNumbers.add(getTagValue(response,"MOBILE"+i));  
							} 
						}    

					}
					else
					{
						resultMessage = getTagValue(response,"RESULTDESC");   
					}  
				}
				catch(Exception e)
				{
					e.printStackTrace();
					resultMessage = getResources().getString(R.string.errMsg5); 

				}
				finally
				{
					// Done in finally so the connection is released on success, on failure and on
					// the early return.
					client.getConnectionManager().shutdown();
				}
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}

	private String buildAccountListRequest()
	{
		return "<VSTLREQUEST>"+
				"<REQUESTTYPE>GETACTIVEACNOLIST</REQUESTTYPE>"+
				"<ISFOREX>1</ISFOREX>"+
				"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
				"<PROGID>218</PROGID>"+
				"<CHANNEL>MB</CHANNEL>"+
				"<SUBCHANNEL>MB</SUBCHANNEL>"+
				"<APPSERVLOG>APP1</APPSERVLOG>"+
				"<USERIDLOG>"+currentUserId+"</USERIDLOG>"+
				"<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"+
				"<CUSTID>"+customerId+"</CUSTID>"+
				"<CUSTOMERGROUP>0</CUSTOMERGROUP>"+sessionTags+ 
				"</VSTLREQUEST>";
	}
	/**
	 * Requests a one-time code for the current user. OtpRequestThread builds it, each call gets a
	 * fresh UUID as UNIQUEREQNO, and it is package-visible so that thread can call it.
	 */
	final String buildPinRequest()
	{

		return "<VSTLREQUEST>"+
				"<REQUESTTYPE>GENERALPINPROCESS</REQUESTTYPE>"+
				"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
				"<PROGID>218</PROGID>"+
				"<CHANNEL>MB</CHANNEL>"+
				"<SUBCHANNEL>MB</SUBCHANNEL>"+
				"<APPSERVLOG>APP1</APPSERVLOG>"+
				"<USERIDLOG>"+currentUserId+"</USERIDLOG>"+
				"<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"+
				"<CUSTID>"+customerId+"</CUSTID>"+
				"<CUSTOMERGROUP>0</CUSTOMERGROUP>"+
				"<TPIN>"+currentUserId+"</TPIN>"+
				"<EMAILPIN></EMAILPIN>"+
				"<TRNDATE>"+workingDate+"</TRNDATE>"+
				"<ATTEMPTNO>0</ATTEMPTNO>"+
				"<PREVIEW>1</PREVIEW>"+
				"<GENERATE>0</GENERATE>"+
				"<GENPIN>1</GENPIN>"+
				"<GENTRN>0</GENTRN>"+
				"<STATUS>0</STATUS>"+
				"<EMAILID>"+customerEmailId+"</EMAILID>"+
				"<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>"+
				"<OPTID>0</OPTID>"+
				"<SMSPWDREQ>1</SMSPWDREQ>"+
				"<CELLNO>"+customerMobileNo+"</CELLNO>"+
				sessionTags+
				"</VSTLREQUEST>";
	}

	/**
	 * Builds the confirmation request from the OTP field and the spinner position. The position
	 * must be past 0 so DRACNO is a real account, not the placeholder. It sends the otpId saved
	 * from the code step, and the typed code goes in EMAILPIN after xorEncodeBase64.
	 */
	final String buildRegisterRequest()
	{
		return "<VSTLREQUEST>"+
				"<REQUESTTYPE>AIRTELREGDEREG</REQUESTTYPE>"+
				"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+ 
				"<LOGAUTO>610</LOGAUTO>"+
				"<PROGID>218</PROGID>"+
				"<CHANNEL>MB</CHANNEL>"+
				"<SUBCHANNEL>MB</SUBCHANNEL>"+
				"<APPSERVLOG>APP1</APPSERVLOG>"+
				"<USERIDLOG>"+currentUserId+"</USERIDLOG>"+
				"<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"+
				"<CUSTID>"+customerId+"</CUSTID>"+
				"<CUSTOMERGROUP>0</CUSTOMERGROUP>"+
				"<PIN></PIN>"+
				"<EMAILPIN>"+xorEncodeBase64(otpEdit.getText().toString())+"</EMAILPIN>"+ 
				"<TRNDATE>"+workingDate+"</TRNDATE>"+
				"<ATTEMPTNO>0</ATTEMPTNO>"+
				"<DRACNO>"+accountNumbers.get(accountSpinner.getSelectedItemPosition())+"</DRACNO>"+
				"<PREVIEW>0</PREVIEW>"+
				"<GENERATE>0</GENERATE>"+
				"<GENPIN>0</GENPIN>"+
				"<GENTRN>0</GENTRN>"+
				"<OTPID>"+otpId+"</OTPID>"+
				"<MOBNO>"+customerMobileNo+"</MOBNO>"+
				sessionTags+
				"</VSTLREQUEST>";
	} 

	/**
	 * Works like the home button: on the confirm step, back returns to the form and stops;
	 * otherwise the activity finishes.
	 */
	@Override
	public void onBackPressed() {
		if(confirmLayout.getVisibility()==View.VISIBLE)
		{
			formLayout.setVisibility(View.VISIBLE);
			confirmLayout.setVisibility(View.GONE); 
			return;
		}
		else 
		{
			finish(); 
		}
		super.onBackPressed();
	}
}

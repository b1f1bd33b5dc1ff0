/*
 * Screen for requesting a cash withdrawal, either cardless or from an agent. onCreate loads the
 * group and currency lists on a background thread and spins until loadState reaches 2. It then
 * binds the static lists to three spinners and wires the sign-out, home, submit, confirm and
 * cancel controls. Instance fields hold both the form values and the last request, reply and
 * message; background threads write them and UI handlers read them. Each request is XML carrying a
 * fresh UUID and sessionTags, signed with sha512Safe and appendChecksum, and posted as the
 * strRequest form field.
 */
package com.lanvilix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class cashwithdrawsg extends SessionActivity
{

/**
 * requestXml, requestSignature, responseXml and resultMessage are shared by every request this
 * screen sends, so each request overwrites the previous one's values; a reader must finish with
 * them before another request starts.
 */
String		requestXml					="";
String		requestSignature			="";
String		responseXml					=null;
String		resultMessage				=null; 
volatile Integer	loadState					=0;	// 1 after the group list, 2 after the currency list (volatile: onCreate waits for it)

Boolean		requestSucceeded			=false;

/**
 * These form values are copied from the views at submit time; onCreate and the cancel button reset
 * them all to empty strings.
 */
String		groupCode					=null;
String		groupName					=null;
String		amount						=null;
String		mobileNo					=null;
String		withdrawAt					=null;
String		agentCode					=null;
String		currencyCode				=null;
String		trnPin						=null;
/**
 * otpPin and scrollId have no initializer, so they stay null until Confirm, cancel or a cardless
 * success assigns them.
 */
String		otpPin;
String		emailSent					=null;
String		smsSent						=null;
String		scrollId;
/**
 * When true, Confirm also demands the OTP field; cancel sets it back to false.
 */
Boolean		otpRequired					=false;

  /**
   * The lists are static, so every instance of the screen shares them, and each loader clears and
   * refills its own lists. Index 0 always holds a placeholder (select1 for display lists, "0" for
   * code lists), which keeps spinner positions equal to list indexes.
   */
  public static ArrayList<String> groupNames 			= new ArrayList<String>();
  public static ArrayList<String> groupCodes 			= new ArrayList<String>();
  public static ArrayList<String> withdrawAtOptions 	= new ArrayList<String>();
  public static ArrayList<String> withdrawAtCodes 		= new ArrayList<String>();
  public static ArrayList<String> currencies 			= new ArrayList<String>();

ArrayAdapter<String> 	groupAdapter;		
ArrayAdapter<String> 	withdrawAtAdapter;	
ArrayAdapter<String> 	currencyAdapter;	
	
TextView		statusText;

TableRow		agentRow1,agentRow2,agentRow3,otpRow;

ProgressDialog	progressDialog49;


/**
 * Builds the cardless request from groupCode, mobileNo and amount, so WithdrawSubmitListener must
 * have stored those first. The new UUID makes each call's UNIQUEREQNO differ, so building twice
 * yields different XML and different signatures.
 */
final String buildCardlessWithdrawRequest()
{
	return
	    ""	+	"<VSTLREQUEST>"
 		+	"<REQUESTTYPE>"+		"CARDLESSWITHDRAWAL"		+	"</REQUESTTYPE>"
 		+	"<UNIQUEREQNO>"+		UUID.randomUUID().toString()+	"</UNIQUEREQNO>"
 		+	"<PROGID>"+				"148"						+	"</PROGID>"
 		+	"<CHANNEL>"+			"MB"						+	"</CHANNEL>"
 		+	"<SUBCHANNEL>"+			"MB"						+	"</SUBCHANNEL>"
 		+	"<APPSERVLOG>"+			"APP1"						+	"</APPSERVLOG>"
 		+	"<USERIDLOG>"+			currentUserId				+	"</USERIDLOG>"
 		+	"<USERALPHACODE>"+		currentUserId 				+	"</USERALPHACODE>"
 		+	"<CUSTID>"+				customerId			+	"</CUSTID>"
 		+	"<TPIN>"+				currentUserId 				+	"</TPIN>"
 		+	"<EMAILPIN>"+			""							+	"</EMAILPIN>"
 		+	"<TSCROLLID>"+			""							+	"</TSCROLLID>"
 		+	"<GROUPCODE>"+			groupCode					+	"</GROUPCODE>"
 		+	"<DRACNO>"+				"0"							+	"</DRACNO>"
 		+	"<CREDITMOBILENO>"+		mobileNo					+	"</CREDITMOBILENO>"
 		+	"<AMOUNT>"+				amount						+	"</AMOUNT>"
 		+	"<GENPIN>"+				"1"							+	"</GENPIN>"
 		+	"<GENTRN>"+				"0"							+	"</GENTRN>"
		+	sessionTags
		+	"</VSTLREQUEST>";
}

/**
 * Builds the agent request. The agent code passes through TextUtils.htmlEncode, so characters such
 * as & or < typed into it cannot break the XML. The PIN goes through xorEncodeBase64, so trnPin
 * must be set by Confirm before this runs. Other values are inserted as they are.
 */
private String buildCashWithdrawRequest()
{
	return
	    ""	+	"<VSTLREQUEST>"
 		+	"<REQUESTTYPE>"+		"CASHWDFROMAGENT"			+	"</REQUESTTYPE>"
 		+	"<UNIQUEREQNO>"+		UUID.randomUUID().toString()+	"</UNIQUEREQNO>"
 		+	"<PROGID>"+				"148"						+	"</PROGID>"
 		+	"<CHANNEL>"+			"MB"						+	"</CHANNEL>"
 		+	"<SUBCHANNEL>"+			"MB"						+	"</SUBCHANNEL>"
 		+	"<APPSERVLOG>"+			"APP1"						+	"</APPSERVLOG>"
 		+	"<USERIDLOG>"+			currentUserId				+	"</USERIDLOG>"
 		+	"<USERALPHACODE>"+		currentUserId 				+	"</USERALPHACODE>"
 		+	"<CUSTID>"+				customerId			+	"</CUSTID>"
 		+	"<GROUPCODE>"+			groupCode					+	"</GROUPCODE>"
 		+	"<ACNO>"+				"0"							+	"</ACNO>"
 		+	"<AMOUNT>"+				amount						+	"</AMOUNT>"
 		+	"<MOBILENO>"+			mobileNo					+	"</MOBILENO>"
 		+	"<AGENTID>"+			TextUtils.htmlEncode(agentCode)	+	"</AGENTID>"
 		+	"<TPIN>"+				xorEncodeBase64(trnPin)		+	"</TPIN>"
 		+	"<CURRENCYCODE>"+		currencyCode				+	"</CURRENCYCODE>"
 		+	"<BANKNAME>"+			""							+	"</BANKNAME>"
		+	sessionTags
		+	"</VSTLREQUEST>";
}

/**
 * Refills currencies with the placeholder plus CODE1..CODEn from a GETCURRENCYLIST reply. Every
 * normal exit sets loadState to 2. An exception, such as a failed execute or a bad COUNT,
 * propagates instead and leaves that to the catch in onCreate.
 */
private void loadCurrencyList() throws IOException
{
		currencies.clear();
		currencies.add(0,getResources().getString(R.string.select1));
		requestXml			=	"<VSTLREQUEST>"
						+	"<REQUESTTYPE>"+		"GETCURRENCYLIST"				+	"</REQUESTTYPE>"
						+	"<UNIQUEREQNO>"+		UUID.randomUUID().toString()	+	"</UNIQUEREQNO>"
						+	"<PROGID>"+				"148"							+	"</PROGID>"
						+	"<CHANNEL>"+			"MB"							+	"</CHANNEL>"
						+	"<SUBCHANNEL>"+			"MB"							+	"</SUBCHANNEL>"
						+	"<APPSERVLOG>"+			"APP1"							+	"</APPSERVLOG>"
						+	"<USERIDLOG>"+			currentUserId					+	"</USERIDLOG>"
						+	"<USERALPHACODE>"+		currentUserId 					+	"</USERALPHACODE>"
						+	"<CUSTID>"+				customerId				+	"</CUSTID>"
						+	"<CUSTOMERGROUP>"+		customerGroupNo					+	"</CUSTOMERGROUP>"
						+	"<ISFORMEMBEROWNER>"+	"1"								+	"</ISFORMEMBEROWNER>"
						+	sessionTags
  						+	"</VSTLREQUEST>";
		requestSignature	=	sha512Safe(requestXml);
		requestXml			=	appendChecksum(requestXml,requestSignature);
	HttpClient httpClient = new DefaultHttpClient();  
	HttpParams params = httpClient.getParams();       
	HttpConnectionParams.setConnectionTimeout(params, 120000);
	HttpConnectionParams.setSoTimeout(params, 120000);
	
	HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetCurrencyList");
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
	httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
	// Clearing the field means a reply without an entity leaves null here, rather than the group
	// list's XML from the previous call.
	responseXml = null;
	try
	{
		HttpResponse response = httpClient.execute(httpPost);
		HttpEntity resEntity = response.getEntity();
		if(resEntity !=null)
		{
			responseXml = EntityUtils.toString(resEntity);
			responseXml = responseXml.toUpperCase();
			
			// On an HTML error page, only the placeholder remains in currencies.
			if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
			{
				loadState = 2;
				return;
			}
		}
	}
	finally
	{
		// The client is shut down before parsing starts, and also when execute throws.
		httpClient.getConnectionManager().shutdown();
	}

	// indexOf must be above 0, not merely found. A reply beginning "<VSTLRESPONSE" still passes,
	// because the tag name sits at index 1 after the '<'.
	if(responseXml.indexOf("VSTLRESPONSE")>0)
	{
		if(getTagValue(responseXml,"RESULTCODE").equals("0"))
		{
			// COUNT n adds entries at indexes 1..n, after the placeholder. For example, COUNT 2
			// gives [select1, CODE1, CODE2]. A non-numeric COUNT throws NumberFormatException up
			// to onCreate.
			int Count = Integer.parseInt(getTagValue(responseXml,"COUNT"));
			for(int i=1; i<=Count; i++)
			{
				currencies.add(i,getTagValue(responseXml,"CODE"+i));
			}
		}
		else
		{
			// On a nonzero result code, the service's description becomes the status line and the
			// list keeps only the placeholder.
			resultMessage = getTagValue(responseXml,"RESULTDESC");
			statusText.setText(resultMessage);
		}
	}
	else
	{
		loadState = 2;
		return;
	}
	
	loadState = 2;		
}

/**
 * Follows the same request-and-parse pattern as loadCurrencyList, but fills two parallel lists and
 * sets loadState to 1. That value only marks progress, since onCreate waits for 2.
 */
private void loadGroupNameList() throws IOException
{
		groupCodes.clear();
		// The code list's placeholder is "0", matching the display placeholder select1 at the same
		// index.
		groupCodes.add(0,"0");
		groupNames.clear();
		groupNames.add(0,getResources().getString(R.string.select1));
		requestXml			=	"<VSTLREQUEST>"
						+	"<REQUESTTYPE>"+		"GETGROUPNAMELIST"				+	"</REQUESTTYPE>"
						+	"<UNIQUEREQNO>"+		UUID.randomUUID().toString()	+	"</UNIQUEREQNO>"
						+	"<PROGID>"+				"148"							+	"</PROGID>"
						+	"<CHANNEL>"+			"MB"							+	"</CHANNEL>"
						+	"<SUBCHANNEL>"+			"MB"							+	"</SUBCHANNEL>"
						+	"<APPSERVLOG>"+			"APP1"							+	"</APPSERVLOG>"
						+	"<USERIDLOG>"+			currentUserId					+	"</USERIDLOG>"
						+	"<USERALPHACODE>"+		currentUserId 					+	"</USERALPHACODE>"
						+	"<CUSTID>"+				customerId				+	"</CUSTID>"
						+	"<CUSTOMERGROUP>"+		customerGroupNo					+	"</CUSTOMERGROUP>"
						+	"<ISFORMEMBEROWNER>"+	"1"								+	"</ISFORMEMBEROWNER>"
						+	sessionTags
  						+	"</VSTLREQUEST>";
		requestSignature	=	sha512Safe(requestXml);
		requestXml			=	appendChecksum(requestXml,requestSignature);
	HttpClient httpClient = new DefaultHttpClient();  
	HttpParams params = httpClient.getParams();       
	HttpConnectionParams.setConnectionTimeout(params, 120000);
	HttpConnectionParams.setSoTimeout(params, 120000);
	
	HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/GetGroupNameList");
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
	httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
	try
	{
		HttpResponse response = httpClient.execute(httpPost);
		HttpEntity resEntity = response.getEntity();
		if(resEntity !=null)
		{
			responseXml = EntityUtils.toString(resEntity);
			responseXml = responseXml.toUpperCase();
			
			if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
			{
				loadState = 1;
				return;
			}
		}
	}
	finally
	{
		httpClient.getConnectionManager().shutdown();
	}

	if(responseXml.indexOf("VSTLRESPONSE")>0)
	{
		if(getTagValue(responseXml,"RESULTCODE").equals("0"))
		{
			int Count = Integer.parseInt(getTagValue(responseXml,"COUNT"));
			for(int i=1; i<=Count; i++)
			{
				// Code and description are inserted at the same index i, so GROUPCODEi and
				// GROUPDESCRi stay paired for lookup by spinner position.
				groupCodes.add(i,getTagValue(responseXml,"GROUPCODE"+i));
				
					groupNames.add(i,getTagValue(responseXml,"GROUPDESCR"+i));
			}
		}
		else
		{
			resultMessage = getTagValue(responseXml,"RESULTDESC");
			statusText.setText(resultMessage);
		}
	}
	else
	{
		loadState = 1;
		return;
	}

	
	loadState = 1;		
}

@Override
public void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	this.setContentView(LayoutInflater.from(host()).inflate(R.layout.cashwithdrawsg, null));
	
	resultMessage		= "";
	statusText			= (TextView)findViewById(R.id.strMsg);
		
	// The group list loads before the currency list, and the currency loader's final assignment of
	// 2 ends the wait below. The catch also sets 2, so a failure in either loader still releases
	// onCreate.
	new Thread() 
	{
		public void run() 
		{	
			try
			{
				loadGroupNameList();						//GET GROUP NAMES
				loadCurrencyList();							//GET CURRENCIES
			}
			catch(Exception ex)
			{
				statusText.setText(R.string.errMsg5);
				loadState	= 2;				
			}
		}
	}.start();
	
	// wait until both lists have been requested
	while(loadState<2) {}
	
	// Execution reaches here only once loadState is 2, so the adapters below wrap lists that the
	// loaders have already filled.
	final Spinner 		groupSpinner	= (Spinner)findViewById(R.id.cmbGroupName);
					groupAdapter	= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, groupNames);		          
					groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					groupSpinner.setAdapter(groupAdapter);
					groupSpinner.setClickable(true);
					groupSpinner.requestFocus(0);

					
					// The withdraw-at choices are fixed: 0 is the placeholder with code "0", 1 is
					// the ATM label with code "1", and 2 is the agent label with code "2".
					// WithdrawSubmitListener depends on these positions, sending 1 directly and
					// taking the confirmation step for anything above 1.
					withdrawAtOptions.clear();
					withdrawAtCodes.clear();
					withdrawAtOptions.add(0,getResources().getString(R.string.select1));
					withdrawAtCodes.add(0,"0");
					{
						withdrawAtOptions.add(1,getResources().getString(R.string.lblATM));
						withdrawAtCodes.add(1,"1");
						
						withdrawAtOptions.add(2,getResources().getString(R.string.lblAgent));
						withdrawAtCodes.add(2,"2");
					}
	final Spinner		withdrawAtSpinner	= (Spinner)findViewById(R.id.cmbWithdrawalAt);
					withdrawAtAdapter	= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, withdrawAtOptions);
					withdrawAtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					withdrawAtSpinner.setAdapter(withdrawAtAdapter);
					withdrawAtSpinner.setClickable(true);
					withdrawAtSpinner.requestFocus(0);

	final Spinner		currencySpinner	= (Spinner)findViewById(R.id.cmbCurrency);
					currencyAdapter	= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, currencies);
					currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					currencySpinner.setAdapter(currencyAdapter);
					currencySpinner.setClickable(true);
					currencySpinner.requestFocus(0);

				final FrameLayout	formLayout			= (FrameLayout)findViewById(R.id.frameLayout1);
				final FrameLayout	confirmLayout		= (FrameLayout)findViewById(R.id.frameLayout2);

					agentRow1							= (TableRow)findViewById(R.id.tr9);
					agentRow2							= (TableRow)findViewById(R.id.tr10);
					agentRow3							= (TableRow)findViewById(R.id.tr17);
					otpRow								= (TableRow)findViewById(R.id.tr20);

				final EditText		amountText			= (EditText)findViewById(R.id.txtAmount);
				final EditText		mobileText			= (EditText)findViewById(R.id.txtMobileNo);
				final EditText		agentCodeText		= (EditText)findViewById(R.id.txtAgentCode);
				
				final EditText		trnPinText			= (EditText)findViewById(R.id.txtTrnPin);
				final EditText		otpText				= (EditText)findViewById(R.id.txtOTPPin);

				final TextView		confirmGroupView		= (TextView)findViewById(R.id.txtCnfGroupName);
				final TextView		confirmAmountView		= (TextView)findViewById(R.id.txtCnfAmount);
				final TextView		confirmMobileView		= (TextView)findViewById(R.id.txtCnfMobileNo);
				final TextView		confirmWithdrawAtView	= (TextView)findViewById(R.id.txtCnfWithdrawAt);
				final TextView		confirmAgentCodeView	= (TextView)findViewById(R.id.txtCnfAgentCode);
				final TextView		confirmCurrencyView	= (TextView)findViewById(R.id.txtCnfCurrency);

					// The initial layout shows only the form; the confirmation panel, the three
					// agent rows and the OTP row start hidden.
					formLayout.setVisibility(View.VISIBLE);
					confirmLayout.setVisibility(View.GONE);
					agentRow1.setVisibility(View.GONE);
					agentRow2.setVisibility(View.GONE);
					agentRow3.setVisibility(View.GONE);
					otpRow.setVisibility(View.GONE);
					
					// The mobile field is prefilled with customerMobileNo, and the result handler
					// and cancel restore it the same way.
					mobileText.setText(customerMobileNo);
					
					groupCode		="";
					groupName		="";
					amount			="";
					mobileNo		="";
					withdrawAt		="";
					agentCode		="";
					currencyCode	="";
					trnPin			="";
					emailSent		="";
					smsSent			="";

	progressDialog49	= new ProgressDialog(host());
	progressDialog49.setMessage(getResources().getString(R.string.waitMsg));
	progressDialog49.setTitle(R.string.bank_name);
	progressDialog49.setIndeterminate(true);
	progressDialog49.setIcon(R.drawable.icon);
	// The dialog cannot be cancelled by the user; only the result handlers dismiss it.
	progressDialog49.setCancelable(false);

		ImageView signOutView = (ImageView)findViewById(R.id.imageViewSignOut);
		signOutView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Toast.makeText(cashwithdrawsg.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
				new Thread()
				{
					public void run() 
					{
						try
						{             
							// The loop sleeps four times 50 ms, about 200 ms in all, giving the
							// toast time to appear. The finally block kills the process even if
							// the sleep is interrupted.
							int y=0;
							while(true)
							{
								Thread.sleep(50);
								y=y+50;
								if(y>=200)
								{	
									break;
								}
							}
						}
						catch (InterruptedException e1)
						{
						}
						finally
						{
							Process.killProcess(Process.myPid());
						}
					}
					}.start();
				}
		});

		ImageView homeView = (ImageView)findViewById(R.id.imageViewHome);
		homeView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Home delegates to the host activity's back handling instead of finishing this
				// screen directly.
				Activity parentAct = host(); 
				parentAct.onBackPressed();
			}
		});

	final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(host());
				dialogBuilder.setTitle(R.string.bank_name);
				// A single builder serves every alert on the screen; each caller sets its message
				// and then calls show.
				dialogBuilder.setNeutralButton(R.string.ok,new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

	withdrawAtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View selectedView,int position, long id) 
		{
			// Position 2 reveals the agent rows and stores the agent label. Every other position,
			// including the placeholder 0, stores the ATM label and hides the rows. Each change
			// clears the agent code.
			if(position==2)
            {
				withdrawAt =	 getResources().getString(R.string.lblAgent);
				agentCodeText.setText("");
				agentRow1.setVisibility(View.VISIBLE);
				agentRow2.setVisibility(View.VISIBLE);
				agentRow3.setVisibility(View.VISIBLE);
				agentCodeText.requestFocus(0);
            }
			else
			{
				withdrawAt =	 getResources().getString(R.string.lblATM);
				agentCodeText.setText("");
				agentRow1.setVisibility(View.GONE);
				agentRow2.setVisibility(View.GONE);
				agentRow3.setVisibility(View.GONE);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) 
		{
		}
	});
	
	Button submitButton	=(Button)findViewById(R.id.btnSubmit);
		   // The submit listener receives every view it validates or fills, plus this screen for
		   // the shared fields.
		   submitButton.setOnClickListener(new WithdrawSubmitListener(this, dialogBuilder, groupSpinner, amountText, mobileText,
				   withdrawAtSpinner, agentCodeText, currencySpinner, formLayout, confirmLayout, confirmGroupView,
				   confirmAmountView, confirmMobileView, confirmWithdrawAtView, confirmAgentCodeView, trnPinText,
				   confirmCurrencyView));
	
	Button confirmButton	=(Button)findViewById(R.id.btnConfirm);
		   confirmButton.setOnClickListener(new View.OnClickListener() 
		   {
			  @Override
			  public void onClick(View view)
			  {
				  if(isNetworkAvailable(host()))
				  {
					  // The PIN is always required, and the OTP is checked only when otpRequired
					  // is true; the PIN check runs first.
					  if(trnPinText.getText().toString().length()==0)
					  {
						  dialogBuilder.setMessage(R.string.plsentertrnpin1);
						  dialogBuilder.show();
						  trnPinText.requestFocus();
						  trnPin = "";
						  return;
					  }
					  else if (otpRequired && otpText.getText().toString().length()==0 )
					  {
						  dialogBuilder.setMessage(R.string.plsEnterOTP);
						  dialogBuilder.show();
						  otpText.requestFocus();
						  otpPin = "";
						  return;
					  }
					  else
					  {
						  trnPin	= trnPinText.getText().toString();
						  otpPin	= otpText.getText().toString();

						  cashwithdrawsg.this.progressDialog49.show();
						  // The handler is created in this click callback, so handleMessage runs
						  // on the UI thread. It hides both panels, leaving only the status line,
						  // and clears the form, though it leaves the currency selection as it
						  // was.
						  Handler resultHandler = new Handler()
						  	{
								public void handleMessage(Message msg)
								{
									cashwithdrawsg.this.progressDialog49.dismiss();
								
									formLayout.setVisibility(View.GONE);
									agentRow1.setVisibility(View.GONE);
									agentRow2.setVisibility(View.GONE);
									agentRow3.setVisibility(View.GONE);
									otpRow.setVisibility(View.GONE);
									confirmLayout.setVisibility(View.GONE);
									statusText.setText(resultMessage);
									
									groupSpinner.setSelection(0);
									amountText.setText("");
									mobileText.setText(customerMobileNo);
									withdrawAtSpinner.setSelection(0);
									agentCodeText.setText("");
									trnPinText.setText("");
									otpText.setText("");
								}
							};
						  new Thread() 
						  {
							  public void run() 
							  {
								 HttpClient httpClient = null;
								 try
								 {
									resultMessage		= "";
									requestSucceeded	= false;
									responseXml			= null;
									  
								   // The request is built from the fields the submit listener
								   // stored plus the trnPin just read, so its contents match the
								   // confirmation panel.
								   requestXml			= buildCashWithdrawRequest(); 
								   requestSignature		= sha512Safe(requestXml);
								   requestXml			= appendChecksum(requestXml,requestSignature);							
									 
							 	  httpClient = new DefaultHttpClient();  
							 	  HttpParams params = httpClient.getParams();          
							 	  HttpConnectionParams.setConnectionTimeout(params, 120000);
							 	  HttpConnectionParams.setSoTimeout(params, 120000);
							         
							 	  HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/RequestForCashWithdrawFromAgent");
							 	  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							 	  nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
							 	  httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
						         
							 	  HttpResponse response = httpClient.execute(httpPost);
							 	  HttpEntity resEntity = response.getEntity();
						         
							 	  if(resEntity !=null)
							 	  {
							 		  responseXml = EntityUtils.toString(resEntity);
							 		  responseXml = responseXml.toUpperCase();
							 	     
							 		  // This applies the same HTML-page check as the cardless
							 		  // thread: DOCTYPE maps to errMsg1 and an HTML error title to
							 		  // errMsg2, followed by an early return.
							 		  if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
							 		  {
							 			  resultMessage = responseXml.toUpperCase().startsWith("<!DOCTYPE")? getResources().getString(R.string.errMsg1):getResources().getString(R.string.errMsg2);
										  resultHandler.sendEmptyMessage(0);
							 			  return;
							 		  }
							 	  }
									
		 						  if(getTagValue(responseXml,"RESULTCODE").equals("0"))
		 						  {
		 							  // On success the message becomes the reqrefno label, then "
		 							  // : ", then the reply's REFNO value.
		 							  resultMessage			=	getResources().getString(R.string.reqrefno)+" : "+getTagValue(responseXml,"REFNO");
		 							  requestSucceeded		=	true;
									  resultHandler.sendEmptyMessage(0);
		 						  }
		 						  else
		 						  {
		 							  requestSucceeded		=	false;
		 							  resultMessage			=	getTagValue(responseXml,"RESULTDESC");
									  resultHandler.sendEmptyMessage(0);
		 						  }
							 	  }
							 	  catch(ClientProtocolException ex)
								  {
									 ex.printStackTrace();
									 resultMessage	= getResources().getString(R.string.errMsg7);
								     resultHandler.sendEmptyMessage(0);										  
								  }
								  catch(ConnectTimeoutException ex)
								  {
									 ex.printStackTrace();
									 resultMessage	= getResources().getString(R.string.errMsg6);
								     resultHandler.sendEmptyMessage(0);										  
								  }
								  catch(Exception ex)
								  {
									 ex.printStackTrace();
									 resultMessage	= getResources().getString(R.string.errMsg5);
								     resultHandler.sendEmptyMessage(0);										  
								  }
								  finally
								  {
									 if (httpClient != null)
										 httpClient.getConnectionManager().shutdown();
								  }
							   }
							}.start();
					  }				  
				  }
				  else
				  {
					  dialogBuilder.setMessage(R.string.connotavailable);
					  dialogBuilder.show() ;   
				  }
			  }
		  });
	
	Button cancelButton	=(Button)findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			  @Override
			  public void onClick(View view)
			  {
			  		// Cancel returns the screen to its starting state: every field blank, the
			  		// spinners at the placeholder, the confirmation texts empty, the form shown,
			  		// and the agent and OTP rows hidden.
			  		groupCode		="";
					groupName		="";
					amount			="";
					mobileNo		="";
					withdrawAt		="";
					agentCode		="";
					currencyCode	="";
					trnPin			="";
					otpPin			="";
					emailSent		="";
					smsSent			="";
					scrollId		="";
					statusText.setText("");
					requestSucceeded=otpRequired	= false;
										
					groupSpinner.setSelection(0);
					amountText.setText("");
					mobileText.setText(customerMobileNo);
					withdrawAtSpinner.setSelection(0);
					agentCodeText.setText("");
					trnPinText.setText("");
					otpText.setText("");
					
					currencySpinner.setSelection(0);
					
					confirmGroupView.setText("");
					confirmAmountView.setText("");
					confirmMobileView.setText("");
					confirmWithdrawAtView.setText("");
					confirmAgentCodeView.setText("");
					confirmCurrencyView.setText("");
					
					formLayout.setVisibility(View.VISIBLE);
					confirmLayout.setVisibility(View.GONE);

					agentRow1.setVisibility(View.GONE);
					agentRow2.setVisibility(View.GONE);
					agentRow3.setVisibility(View.GONE);
					otpRow.setVisibility(View.GONE);
				
					groupSpinner.requestFocus(0);
			  }
		});
}
/**
 * Each lifecycle override only calls through to the superclass.
 */
@Override
public void onStop()
{
	super.onStop();
}
@Override
public void onPause()
{
  super.onPause();
}
@Override
protected void onResume()
{
	super.onResume();
}
@Override
protected void onRestart() 
{
	super.onRestart();
}
@Override
protected void onDestroy() 
{
	super.onDestroy();
}
}

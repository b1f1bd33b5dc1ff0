/*
 * Drives a two-step payment screen. On start it loads the customer's eligible debit accounts from
 * the service into a spinner, and its two payment builders produce the XML for a payment preview
 * and for the final payment. Network work runs on background threads that fill shared fields
 * (response, errorMessage and the parallel account lists). Those threads then signal a Handler
 * created on the UI thread, which dismisses the progress dialog and shows the outcome. The submit
 * and confirm buttons hand this activity and its dialog builders to listener objects. Every
 * account list keeps a placeholder at index 0, so one spinner position indexes all of them alike.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class eCashPayment extends SessionActivity{
	/**
	 * Holds the activity itself, so the anonymous Handler can build dialogs without qualifying
	 * this.
	 */
	private Context context=this;
	/**
	 * It is made non-cancelable in onCreate, so it stays up until a result handler dismisses it.
	 */
	ProgressDialog progressDialog64;
	String response=null;
	/**
	 * After an account fetch, null means there is nothing to report, and the handler shows an
	 * alert only when this is non-null. It is written on a worker thread and read on the UI thread
	 * once the message arrives.
	 */
	String errorMessage=null;
	
	/**
	 * These hold the last request built and its checksum, and each network call overwrites both.
	 */
	String requestXml="";
	String signature="";
	
	private Button submitButton,confirmButton;
	ArrayAdapter<String> adapter;
	Spinner accountSpinner;
	private ArrayList<String> accountLabels=new ArrayList<String>();
	private ArrayList<String> accountValues=new ArrayList<String>();

	EditText accountNoInput,reasonInput,amountInput,otpInput,trnPinInput;
	TextView reasonView,amountView,accountNumberView,recAcNoView,resNameView,resBankCodeView,informOnView;
	
	LinearLayout otpLayout,tPinLayout;
	FrameLayout confirmFrame,entryFrame;
	
	/**
	 * Both start empty. buildPaymentRequest sends them as TSCROLLID and BKAC, so they must be
	 * filled before it runs.
	 */
	String scrollId="";
	String bankAccount="";
	
	/**
	 * These twelve lists are parallel: entry i of each describes the same account.
	 * accountDisplayNames backs the spinner adapter and is changed only on the UI thread, while
	 * the worker appends to the others.
	 */
	private ArrayList<String> emails=new ArrayList<String>();
	ArrayList<String> accountNumbers=new ArrayList<String>();
	private ArrayList<String> accountDisplayNames=new ArrayList<String>();
	private ArrayList<String> baseTypes=new ArrayList<String>();
	private ArrayList<String> currencyCodes=new ArrayList<String>();
	private ArrayList<String> wallets=new ArrayList<String>();
	private ArrayList<String> fvrs=new ArrayList<String>();
	private ArrayList<String> accountNames=new ArrayList<String>();
	private ArrayList<String> addresses=new ArrayList<String>();
	private ArrayList<String> cities=new ArrayList<String>();
	private ArrayList<String> countries=new ArrayList<String>();
	private ArrayList<String> mobiles=new ArrayList<String>();

	
	static final String TAG = AirtelRegister.class.getSimpleName();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_ecash_payment);
		
		progressDialog64 =new ProgressDialog(this);
		progressDialog64.setMessage(this.getResources().getString(R.string.waitMsg));
		progressDialog64.setTitle(R.string.bank_name);
		progressDialog64.setIndeterminate(true);
		progressDialog64.setIcon(R.drawable.icon);
		progressDialog64.setCancelable(false);
		
		// The OK button of this error dialog only dismisses it and leaves the user on the form,
		// whereas the OK of successBuilder also finishes the activity.
		final AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(R.string.bank_name);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		
		final AlertDialog.Builder successBuilder=new AlertDialog.Builder(this);
		successBuilder.setTitle(R.string.bank_name);
		successBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				finish();
			}
		});

		accountLabels.clear();accountValues.clear();
		accountLabels.add(0,getString(R.string.select));accountValues.add(0,"0");
	

		accountNumbers.clear();accountDisplayNames.clear();emails.clear();baseTypes.clear();currencyCodes.clear();wallets.clear();
		fvrs.clear();accountNames.clear();addresses.clear();cities.clear();countries.clear();mobiles.clear();
		
		// Each list gets one placeholder at index 0 to match the "select" entry shown first in the
		// spinner. Because of it, the worker's appends start at index 1 in every list and stay
		// aligned with spinner positions.
		accountNumbers.add(0,getString(R.string.select));accountDisplayNames.add(0,getString(R.string.select));emails.add(0,"0");baseTypes.add(0,"0");
		currencyCodes.add(0,"0");wallets.add(0,"0");fvrs.add(0,"0");accountNames.add(0,"0");addresses.add(0,"0");
		cities.add(0,"0");countries.add(0,"0");mobiles.add(0,"0");
		
		accountSpinner=(Spinner)findViewById(R.id.spAccountNumber);
	
		accountNoInput=(EditText)findViewById(R.id.etAccountNo);
		reasonInput=(EditText)findViewById(R.id.etReason);
		amountInput=(EditText)findViewById(R.id.etAmount);
		otpInput=(EditText)findViewById(R.id.OtpPin);
		trnPinInput=(EditText)findViewById(R.id.TrnPin);
		reasonView=(TextView)findViewById(R.id.txtReason);
		accountNumberView=(TextView)findViewById(R.id.txtAccountNumber);
		recAcNoView=(TextView)findViewById(R.id.txtRecAcNo);
		resBankCodeView=(TextView)findViewById(R.id.txtResBankCode);
		resNameView=(TextView)findViewById(R.id.txtResName);
		informOnView=(TextView)findViewById(R.id.txtInformOn);
		amountView=(TextView)findViewById(R.id.txtAmount);
		reasonView=(TextView)findViewById(R.id.txtReason);
		
		submitButton=(Button)findViewById(R.id.btnSubmit);
		confirmButton=(Button)findViewById(R.id.btnconfirm);
		
		otpLayout=(LinearLayout)findViewById(R.id.otpLayout);
		tPinLayout=(LinearLayout)findViewById(R.id.tPinLayout);
		
		// The adapter keeps a reference to accountDisplayNames, so appending to that list and
		// calling notifyDataSetChanged refreshes the spinner.
		adapter=new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1,accountDisplayNames);
		accountSpinner.setAdapter(adapter);
		
        confirmFrame=(FrameLayout)findViewById(R.id.frameLayout2);
        entryFrame=(FrameLayout)findViewById(R.id.frameLayout1);
		
		// Both listeners receive this activity. The confirm listener also gets successBuilder, so
		// a completed payment can close the screen.
		submitButton.setOnClickListener(new SubmitClickListener8(this,builder));
		
		confirmButton.setOnClickListener(new ConfirmClickListener6(this,builder,successBuilder));
		
		((ImageView)findViewById(R.id.imageViewHome)).setOnClickListener(
				new View.OnClickListener() {
					
					public void onClick(View v) {
						finish();
					}
				}
				);
		
		((ImageView)findViewById(R.id.imageViewSignOut)).setOnClickListener(
				new View.OnClickListener() {
					
					public void onClick(View v) {
						showExitDialog(eCashPayment.this);
					}
				}
				);
		
		
		// It is called last because its handler uses progressDialog64 and adapter, which must
		// already exist.
		fetchAccounts();
	}
	
	/**
	 * Shows the progress dialog, then sends a signed account-list request on a new thread. The
	 * thread fills the parallel lists directly and passes the display labels to resultHandler as
	 * msg.obj. On the HTML-reply and exception paths it sends an empty message instead, so msg.obj
	 * is null and only errorMessage is shown.
	 */
	private void fetchAccounts(){
		progressDialog64.show();
		// The reset makes sure an alert appears only for an error from this fetch.
		errorMessage=null;
		// Created on the UI thread, so handleMessage runs there and may touch the dialog and
		// adapter.
		final Handler resultHandler=new Handler(){
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog64.dismiss();
				if(msg.obj!=null){
					accountDisplayNames.addAll((ArrayList<String>)msg.obj);
					adapter.notifyDataSetChanged();
				}
				if(errorMessage!=null){
					new AlertDialog.Builder(context).setTitle(R.string.bank_name).setMessage(errorMessage).setNeutralButton(R.string.ok, null).show();
				}
			}
		};
		// Labels are collected here rather than in accountDisplayNames, so the worker never
		// touches the adapter's backing list.
		final ArrayList<String> names=new ArrayList<String>();
		new Thread() {
            public void run() { 
         			
    				requestXml=buildAccountListRequest();
    				signature=sha512Safe(requestXml);
    				// The signature is taken over the bare XML before it is appended, so this
    				// order must hold.
    				requestXml=appendChecksum(requestXml,signature);
    				HttpClient httpclient = null;
    				try{
        				
    					httpclient = new DefaultHttpClient();
    		            HttpParams params = httpclient.getParams();
    		            // The connect and read timeouts are each 120000 ms, that is two minutes
    		            // per phase.
    		            HttpConnectionParams.setConnectionTimeout(params, 120000);
    		            HttpConnectionParams.setSoTimeout(params, 120000);
    		            	
    		          
    		            HttpPost httpPost = new HttpPost("https://ebanking.example/cbsmwwebservice/CoreAccounts.asmx/GetActiveAcNoList");
    		            UrlEncodedFormEntity reqEntity;
    		            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			           	nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
		    			reqEntity=new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
    		            httpPost.setEntity(reqEntity); 
    		           
    					HttpEntity en = httpclient.execute(httpPost).getEntity();
    					if(en!=null)
    					{
    						 // The reply is uppercased, which is why every tag below is looked up
    						 // in upper case and the HTML prefixes match regardless of case.
    						 response=  EntityUtils.toString(en).toUpperCase(); 
    						if(response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
    						{
    							errorMessage=getResources().getString(R.string.errMsg5);
    							resultHandler.sendEmptyMessage(0);
								return;
    						}
    					}
				            
				            // Tags are numbered from 1. With COUNT 3 the loop reads BASETYPE1 to
				            // BASETYPE3, ACNO1 to ACNO3 and so on. A non-numeric COUNT throws
				            // NumberFormatException and ends in the catch with errMsg5.
				            if(getTagValue(response, "RESULTCODE").equals("0"))
				            {
				            	int count=Integer.parseInt(getTagValue(response, "COUNT"));
				            	// only accounts of base type 2, 3 or 4 are offered as debit accounts
				            	for (int i = 1; i <=count; i++) {
				            		if(getTagValue(response, "BASETYPE"+i).toString().equalsIgnoreCase("2")||
				            			getTagValue(response, "BASETYPE"+i).toString().equalsIgnoreCase("3")||
				            			getTagValue(response, "BASETYPE"+i).toString().equalsIgnoreCase("4"))
				            		{
				            			// Example: with BASETYPE1=2, BASETYPE2=1 and BASETYPE3=4,
				            			// accounts 1 and 3 are kept and accountNumbers becomes
				            			// [select, ACNO1, ACNO3], so spinner position 2 selects
				            			// ACNO3.
				            			emails.add(getTagValue(response, "EMAIL"+i));
				            			accountNumbers.add(getTagValue(response, "ACNO"+i));
				            			// The label joins number and name with " - ", so ACNO
				            			// "1001" with ACNAME "SAVINGS" shows as "1001 - SAVINGS".
				            			names.add(getTagValue(response, "ACNO"+i)+" - "+getTagValue(response, "ACNAME"+i));
				            			baseTypes.add(getTagValue(response, "BASETYPE"+i));
				            			currencyCodes.add(getTagValue(response, "CURRENCYCODE"+i));
				            			wallets.add(getTagValue(response, "WALLET"+i));
				            			fvrs.add(getTagValue(response, "FVR"+i));
				            			accountNames.add(getTagValue(response, "ACNAME"+i));
				            			addresses.add(getTagValue(response, "ADDRESS"+i));
				            			cities.add(getTagValue(response, "CITY"+i));
				            			countries.add(getTagValue(response, "COUNTRY"+i));
				            			mobiles.add(getTagValue(response, "MOBILE"+i));
				            		}	
				            	}
				            }
				            else
				            	errorMessage=getTagValue(response, "RESULTDESC");
				            // This is sent on both success and a non-zero RESULTCODE. In the
				            // latter case names is empty, so the handler adds nothing and only
				            // shows RESULTDESC.
				            resultHandler.sendMessage(resultHandler.obtainMessage(0, names));
    		  
    					} catch (Exception e) {
    			            e.printStackTrace();
    			            // Any failure, from the network to parsing, ends with the generic
    			            // errMsg5 and a null msg.obj.
    			            errorMessage=getResources().getString(R.string.errMsg5);
    			            resultHandler.sendEmptyMessage(0);
    					} finally {
    						// This runs on every path, including the early return, so the client's
    						// connections are released.
    						if(httpclient!=null)
    							httpclient.getConnectionManager().shutdown();
    					}
            	
            }
        }.start();	
		
		
	}
	
	
	/**
	 * Each call puts a fresh UUID in UNIQUEREQNO, and sessionTags is appended just before the
	 * closing tag.
	 */
	private String buildAccountListRequest(){
		return  "<VSTLREQUEST>"+
				"<REQUESTTYPE>"+
				"GETACTIVEACNOLIST"+
				"</REQUESTTYPE>" +
				"<ISFOREX>1</ISFOREX>"+
				"<UNIQUEREQNO>"+
				UUID.randomUUID().toString()+
				"</UNIQUEREQNO>"+
				"<PROGID>312</PROGID>"+
                "<CHANNEL>MB</CHANNEL>"+
                "<SUBCHANNEL>MB</SUBCHANNEL>"+
                "<APPSERVLOG>APP1</APPSERVLOG>"+
               	"<USERIDLOG>"+							
               	currentUserId+
               	"</USERIDLOG>"+
               	"<USERALPHACODE>"+
               	currentUserId+
               	"</USERALPHACODE>"+
                "<CUSTID>"+
               	customerId+
 				"</CUSTID>"+
 				"<CUSTOMERGROUP>0</CUSTOMERGROUP>"+
				sessionTags+
                "</VSTLREQUEST>";	
	}
		
	/**
	 * This is the preview variant: PREVIEW 1 and GENPIN 1, with TSCROLLID 0 and empty BKID, BKNAME
	 * and ACNAME. DRACNO is the accountNumbers entry at the spinner's selected position. The typed
	 * amount, receiver account and particulars pass through TextUtils.htmlEncode, so characters
	 * such as < or & cannot break the XML.
	 */
	final String buildPaymentPreviewRequest(){
		return  "<VSTLREQUEST>"+
				"<REQUESTTYPE>"+
				"EKASHPAYMENT"+
				"</REQUESTTYPE>" +
				"<UNIQUEREQNO>"+
				UUID.randomUUID().toString()+
				"</UNIQUEREQNO>"+
				"<PROGID>314</PROGID>"+
                "<CHANNEL>MB</CHANNEL>"+
                "<SUBCHANNEL>MB</SUBCHANNEL>"+
                "<APPSERVLOG>APP1</APPSERVLOG>"+
               	"<USERIDLOG>"+							
               	currentUserId+
               	"</USERIDLOG>"+
               	"<USERALPHACODE>"+
               	currentUserId+
               	"</USERALPHACODE>"+
               	"<DRACNO>"+
               	accountNumbers.get(accountSpinner.getSelectedItemPosition())+
 				"</DRACNO>"+
                "<CUSTID>"+
               	customerId+
 				"</CUSTID>"+
 				"<CUSTOMERGROUP>0</CUSTOMERGROUP>"+
				"<TPIN>"+
				currentUserId+
                "</TPIN>"+
                "<EMAILPIN></EMAILPIN>"+
                "<TRNDATE>"+
                workingDate+
 				"</TRNDATE>"+
 				"<ATTEMPTNO>0</ATTEMPTNO>"+
 				"<AMOUNT>"+
                TextUtils.htmlEncode(amountInput.getText().toString())+
 				"</AMOUNT>"+
 			    "<PREVIEW>1</PREVIEW>"+
 			    "<GENERATE>0</GENERATE>"+
 			    "<GENPIN>1</GENPIN>"+	
 			   	"<GENTRN>0</GENTRN>"+
                "<STATUS>0</STATUS>"+
                "<EMAILID>"+ 
                customerEmailId+
 				"</EMAILID>"+
 				"<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>"+	
 			   	"<TSCROLLID>0</TSCROLLID>"+
                "<SMSPWDREQ>1</SMSPWDREQ>"+
                "<RECACNO>"+
                TextUtils.htmlEncode(accountNoInput.getText().toString())+
 				"</RECACNO>"+
 				"<PARTICULARS>"+
 				TextUtils.htmlEncode(reasonInput.getText().toString())+
 				"</PARTICULARS>"+
				"<BKID>" +
 				"</BKID>"+
 				"<BKNAME>" +
 				"</BKNAME>"+
 				"<ACNAME>" +
 				"</ACNAME>"+
                "<CELLNO>"+
                customerMobileNo+
 				"</CELLNO>"+
 				sessionTags+
                "</VSTLREQUEST>";	
	}
	
	/**
	 * This is the final variant: PREVIEW 0 and GENPIN 0, with both PINs passed through
	 * xorEncodeBase64. TSCROLLID, BKID, BKAC and ACNAME come from scrollId, resBankCodeView,
	 * bankAccount and resNameView, so these must be filled before the call. It draws a new UUID,
	 * so its UNIQUEREQNO differs from the preview's.
	 */
	final String buildPaymentRequest(){
		return  "<VSTLREQUEST>"+
				"<REQUESTTYPE>"+
				"EKASHPAYMENT"+
				"</REQUESTTYPE>" +
				"<UNIQUEREQNO>"+
				UUID.randomUUID().toString()+
				"</UNIQUEREQNO>"+
				"<PROGID>314</PROGID>"+
                "<CHANNEL>MB</CHANNEL>"+
                "<SUBCHANNEL>MB</SUBCHANNEL>"+
                "<APPSERVLOG>APP1</APPSERVLOG>"+
               	"<USERIDLOG>"+							
               	currentUserId+
               	"</USERIDLOG>"+
               	"<USERALPHACODE>"+
               	currentUserId+
               	"</USERALPHACODE>"+
               	"<DRACNO>"+
               	accountNumbers.get(accountSpinner.getSelectedItemPosition())+
 				"</DRACNO>"+
                "<CUSTID>"+
               	customerId+
 				"</CUSTID>"+
 				"<CUSTOMERGROUP>0</CUSTOMERGROUP>"+
				"<TPIN>"+
				xorEncodeBase64(trnPinInput.getText().toString())+
                "</TPIN>"+
                "<EMAILPIN>"+
                xorEncodeBase64(otpInput.getText().toString())+
                "</EMAILPIN>"+
                "<TRNDATE>"+
                workingDate+
 				"</TRNDATE>"+
 				"<ATTEMPTNO>0</ATTEMPTNO>"+
 				"<AMOUNT>"+
                TextUtils.htmlEncode(amountInput.getText().toString())+
 				"</AMOUNT>"+
 			    "<PREVIEW>0</PREVIEW>"+
 			    "<GENERATE>0</GENERATE>"+
 			    "<GENPIN>0</GENPIN>"+	
 			   	"<GENTRN>0</GENTRN>"+
                "<STATUS>0</STATUS>"+
                "<EMAILID>"+ 
                customerEmailId+
 				"</EMAILID>"+
 				"<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>"+	
 			   	"<TSCROLLID>"+scrollId+"</TSCROLLID>"+
                "<SMSPWDREQ>1</SMSPWDREQ>"+
                "<RECACNO>"+
                TextUtils.htmlEncode(accountNoInput.getText().toString())+
 				"</RECACNO>"+
 				"<PARTICULARS>"+
 				TextUtils.htmlEncode(reasonInput.getText().toString())+
 				"</PARTICULARS>"+
 				"<BKID>" +
 				resBankCodeView.getText().toString()+
 				"</BKID>"+
 				"<BKNAME>" +
                 "</BKNAME>"+
                 "<BKAC>" +
                 bankAccount+
                 "</BKAC>"+
 				"<ACNAME>" +
 				resNameView.getText().toString()+
 				"</ACNAME>"+
                "<CELLNO>"+
                customerMobileNo+
 				"</CELLNO>"+
 				sessionTags+
                "</VSTLREQUEST>";	
	}
	

	
}

/*
 * Drives a mobile money transfer screen. A background call first loads the mobile network
 * operators into three aligned static lists. The submit button hands validation and the start of a
 * request thread to MobileMoneySubmitListener, and the confirm button sends the transfer with the
 * transaction PIN and an optional OTP. Each request is an XML string with a checksum appended,
 * posted as the form field strRequest; each response is uppercased before tags are read from it.
 * Form state lives in instance fields shared between the UI thread and worker threads: the confirm
 * worker writes resultMessage and transactionSuccess, then posts an empty message whose handler
 * updates the views.
 */
package com.lanvilix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.List;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class transfercashtompesa extends SessionActivity {

	/**
	 * These lists are static, so one copy is shared across activity instances and with
	 * MobileMoneySubmitListener. Index 0 holds a placeholder and indexes 1..COUNT hold provider
	 * entries, so one index addresses a code, its display name and its currency.
	 */
	public static ArrayList<String> mnoCodes = new ArrayList<String> ();
	public static ArrayList<String> mnoNames = new ArrayList<String> ();
	public static ArrayList<String> mnoCurrencies = new ArrayList<String> ();

	ProgressDialog progressDialog121;								// progress dialog
	TextView statusText;												// Text to return the response to
	ArrayAdapter<String> mobileMoneyAdapter;   								//	spinner adapter
	ArrayAdapter<String> drAccountAdapter;   								//	spinner adapter
	String selectedCurrency;
	/**
	 * requestXml and requestChecksum are overwritten by every request built in this class, whether
	 * for provider loading or for the transfer.
	 */
	String requestXml = "", requestChecksum ="";						// Request and response parameters
	String responseXml = null, resultMessage = null;					// Request and response parameters
	/**
	 * Set to 1 when provider loading finishes or fails with an exception. It is volatile so the UI
	 * thread spinning in onCreate sees the write.
	 */
	volatile Integer loadState = 0;
	/**
	 * The confirm worker thread writes this flag and resultMessage; its handler reads them to
	 * choose which form to show.
	 */
	Boolean transactionSuccess = false;
	String selectedMnoName = null, mnoCode = null;	
	String drAccountNo = null, mobileNo=null;
	String amount = null, particulars = null;
	String trnPin=null, otpPin=null;
	String emailSent = null, smsSent = null, scrollId = null;
	/**
	 * Read only by the confirm button. While it is false the OTP field may be left empty.
	 */
	Boolean otpRequired = false;


	/** Encode a value for use as XML element text */
    private static String escapeXml(String value) {
        // Null passes through unchanged. For example, an account entered as A&B becomes A&amp;B,
        // and text without the five special characters is returned as is.
        if (value == null) {
            return value;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }


	/** Build the transfer request */
    private String buildTransferRequest() {
        // A new UUID is drawn on every call, so rebuilding after a failed attempt sends a new
        // request number. Only the account number, mobile number and amount go through escapeXml.
        // The two PINs go through xorEncodeBase64, and all other values are inserted as stored.
        // GENPIN is 0 and there is no PREVIEW tag.
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>TRANSFERMPESAB2C</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<PROGID>141</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>" +
                "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
                "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
                "<CUSTID>" + customerId + "</CUSTID>" +

                "<EMAILID>" + custEmailId + "</EMAILID>" +
                "<CELLNO>" + customerMobileNo + "</CELLNO>" +
                "<PROVIDER>" + cellProviderId + "</PROVIDER>" +

                "<BANKNAME></BANKNAME>" +

                "<TPIN>" + xorEncodeBase64(trnPin) + "</TPIN>" +
                "<EMAILPIN>" + xorEncodeBase64(otpPin) + "</EMAILPIN>" +
                "<TSCROLLID>" + scrollId + "</TSCROLLID>" +

                "<USERTYPE>" + "P" + "</USERTYPE>" +
                "<PRIMUSER>" + "</PRIMUSER>" +
                "<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>" +
                "<TRNDATE>" + workingDate + "</TRNDATE>" +
                "<MODULETYPE>" + "23" + "</MODULETYPE>" +
                "<ATTEMPTNO>" + "0" + "</ATTEMPTNO>" +

                "<EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED>" +
                "<SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ>" +

                "<MNOCODE>" + mnoCode + "</MNOCODE>" +
                "<DRACNO>" + escapeXml(drAccountNo) + "</DRACNO>" +
                "<MPESAMOBILENO>" + escapeXml(mobileNo) + "</MPESAMOBILENO>" +
                "<AMOUNT>" + escapeXml(amount) + "</AMOUNT>" +
                "<GENPIN>" + "0" + "</GENPIN>" +
                "<GENTRN>" + "0" + "</GENTRN>" +
                sessionTags +
                "</VSTLREQUEST>";
    }


    /** Build the preview request */
    final String buildPreviewRequest()
    {
        // Differs from the transfer request in several ways: TPIN carries currentUserId, EMAILPIN
        // and TSCROLLID are empty, GENPIN is 1, and a PREVIEW tag set to 1 is added.
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>TRANSFERMPESAB2C</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<PROGID>141</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>" +
                "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
                "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
                "<CUSTID>" + customerId + "</CUSTID>" +

                "<EMAILID>" + custEmailId + "</EMAILID>" +
                "<CELLNO>" + customerMobileNo + "</CELLNO>" +
                "<PROVIDER>" + cellProviderId + "</PROVIDER>" +

                "<BANKNAME></BANKNAME>" +

                "<TPIN>" + currentUserId + "</TPIN>" +
                "<EMAILPIN></EMAILPIN>" +
                "<TSCROLLID></TSCROLLID>" +

                "<USERTYPE>" + "P" + "</USERTYPE>" +
                "<PRIMUSER>" + "</PRIMUSER>" +
                "<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>" +
                "<TRNDATE>" + workingDate + "</TRNDATE>" +
                "<MODULETYPE>" + "23" + "</MODULETYPE>" +
                "<ATTEMPTNO>" + "0" + "</ATTEMPTNO>" +

                "<EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED>" +
                "<SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ>" +

                "<MNOCODE>" + mnoCode + "</MNOCODE>" +
                "<DRACNO>" + escapeXml(drAccountNo) + "</DRACNO>" +
                "<MPESAMOBILENO>" + escapeXml(mobileNo) + "</MPESAMOBILENO>" +
                "<AMOUNT>" + escapeXml(amount) + "</AMOUNT>" +
                "<GENPIN>" + "1" + "</GENPIN>" +
                "<GENTRN>" + "0" + "</GENTRN>" +
                "<PREVIEW>" + "1" + "</PREVIEW>" +
                sessionTags +
                "</VSTLREQUEST>";
    }



	/** Get a list of MNO Providers */
	private void loadMnoProviders() throws IOException
	{
		// Each list is cleared and reseeded with a placeholder at index 0, which keeps spinner
		// positions aligned with list indexes after a reload. The name placeholder is the select1
		// string; the code and currency placeholders are "0".
		mnoCodes.clear();mnoCodes.add(0, "0");
		mnoNames.clear();mnoNames.add(0, getResources().getString(R.string.select1));
		mnoCurrencies.clear();mnoCurrencies.add(0, "0");
        // Build and sign request
        requestXml = "<VSTLREQUEST>" +
            "<REQUESTTYPE>MNOPROVIDERS</REQUESTTYPE>" +
            "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
            "<PROGID>141</PROGID>" +
            "<CHANNEL>MB</CHANNEL>" +
            "<SUBCHANNEL>MB</SUBCHANNEL>" +
            "<APPSERVLOG>APP1</APPSERVLOG>" +
            "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +

            sessionTags +
            "</VSTLREQUEST>";

        // The checksum is computed over the request before appendChecksum attaches it, so it
        // covers the XML without the checksum itself.
        requestChecksum = sha512Safe(requestXml);

        requestXml = appendChecksum(requestXml, requestChecksum);

		// Post using webclient
		HttpClient httpclient = new DefaultHttpClient();
		HttpParams httpParameters = httpclient.getParams();
		// Both the connect timeout and the read timeout are 120000 ms, that is, two minutes each.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
		HttpConnectionParams.setSoTimeout(httpParameters, 120000);
		HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetMNOProviderList");

		// Set content and send request
		List<NameValuePair> postParameterList = new ArrayList<NameValuePair>();
		postParameterList.add(new BasicNameValuePair("strRequest", requestXml));		

		httppost.setEntity(new UrlEncodedFormEntity(postParameterList, HTTP.UTF_8));
		HttpResponse response;
		HttpEntity resEntity;
		try {
			// The body is read into responseXml inside the try, before the finally block shuts the
			// connection manager down. Network errors propagate out of this method as IOException
			// once the shutdown has run.
			response = httpclient.execute(httppost);
			resEntity = response.getEntity();

			// Format response received for processing
			if ( resEntity != null)
				responseXml = EntityUtils.toString(resEntity).toUpperCase();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		// Parse and assemble the response data
		if ( resEntity != null) {         	 

			// Protect against INVALID/HTML response received from the server
			if ((responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
				// An HTML page in place of XML ends loading early, with only the placeholder
				// entries in the lists.
				loadState = 1;
				return;
			}

			// Process response xml status
			if (responseXml.indexOf("VSTLRESPONSE") > 0) {

				// Check the response result
				if (getTagValue(responseXml,"RESULTCODE").equals("0")) {

					// COUNT drives the loop, which reads numbered tags. With COUNT 2, the entries
					// from MNOCODE1 and MNOCODE2 land at indexes 1 and 2 after the placeholder. A
					// non-numeric COUNT makes parseInt throw, and the loading thread in onCreate
					// catches that.
					int mnoCount = Integer.parseInt(getTagValue(responseXml,"COUNT"));					
					for (int mCtr=1; mCtr<=mnoCount; mCtr++) {
							mnoCodes.add(mCtr, getTagValue(responseXml,"MNOCODE" + mCtr));
							mnoNames.add(mCtr, getTagValue(responseXml,"MNONAME" + mCtr));
							mnoCurrencies.add(mCtr, getTagValue(responseXml,"CURRENCY" + mCtr));
					}
				} else {
					// On a nonzero result code the lists keep only their placeholders, and the
					// server's description is shown in statusText.
					resultMessage = getTagValue(responseXml,"RESULTDESC");
					statusText.setText(resultMessage);
				}
			}
        }

        // Reached after a parsed or unrecognised response. It releases the wait loop in onCreate.
        loadState = 1;
	}


	/** Activity created */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    View view = LayoutInflater.from(host()).inflate(R.layout.transfercashtompesa, null);
	    setContentView(view);

	    resultMessage = "";	    

	    statusText = (TextView) findViewById(R.id.strMsg);

	    // Load MNO Providers
		new Thread() {
			@Override
			public void run() {
				try {
					// Any exception from the request or the parsing is caught here. A generic
					// error is shown and loadState is still set, so onCreate stops waiting.
					loadMnoProviders();
				} catch (Exception e1) {
					statusText.setText(R.string.errMsg5);
					loadState = 1;
				}
			}
		}.start();

		// Wait until the providers have been loaded
		while (loadState < 1);


		// Bind to the spinner
		final Spinner mobileMoneyP = (Spinner)findViewById(R.id.cmbMobileMoney);
		// The adapter wraps the static mnoNames list only after the loop spinning on loadState has
		// ended, so it shows whatever providers were loaded by then.
		mobileMoneyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mnoNames);
		mobileMoneyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mobileMoneyP.setAdapter(mobileMoneyAdapter);
		mobileMoneyP.setClickable(true);
		mobileMoneyP.requestFocus(0);

		// Bind to the spinner
		final Spinner drAcNo = (Spinner)findViewById(R.id.cmbDrAcNo);
		drAccountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, operativeAccountNos);
		drAccountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		drAcNo.setAdapter(drAccountAdapter);
		drAcNo.setClickable(true);
		drAcNo.requestFocus(0);

	    final FrameLayout frameLayout1 = (FrameLayout)findViewById(R.id.frameLayout1);
	    final FrameLayout frameLayout2 = (FrameLayout)findViewById(R.id.frameLayout2);

	    final EditText mobileNoText = (EditText)findViewById(R.id.txtMobileNo);
	    final EditText amountText = (EditText)findViewById(R.id.txtAmount);
	    final EditText particularsText = (EditText)findViewById(R.id.txtParticular);
	    final EditText trnPinText = (EditText)findViewById(R.id.txtTrnPin);
	    final EditText otpPinText = (EditText)findViewById(R.id.txtOTPPin);

	    final TextView lblMobileMoneyView = (TextView)findViewById(R.id.lblvMobileMoney);
	    final TextView lblDrAcNoView = (TextView)findViewById(R.id.lblvDrAcNo);
	    final TextView lblMobileNoView = (TextView)findViewById(R.id.lblvMobileNo);
	    final TextView lblAmountView = (TextView)findViewById(R.id.lblvAmount);
	    final TextView lblParticularsView = (TextView)findViewById(R.id.lblvParticular);
	    final TableLayout otpTable = (TableLayout)findViewById(R.id.tblOTP);

	    // Show form01 and hide form02
	    frameLayout1.setVisibility(View.VISIBLE);
	    // The activity opens on frameLayout1 with frameLayout2 hidden. The cancel button restores
	    // this same state.
	    frameLayout2.setVisibility(View.GONE);


	    // Initialize objects
	    selectedMnoName = ""; mnoCode = ""; drAccountNo=""; mobileNo=""; amount=""; particulars="";
	    // Fields start as empty strings rather than null, so a request built before any selection
	    // inserts empty text instead of "null".
	    trnPin=""; otpPin=""; emailSent=""; smsSent=""; scrollId="";


	     progressDialog121 = new ProgressDialog(host());
	     progressDialog121.setMessage(getResources().getString(R.string.waitMsg));
	     progressDialog121.setTitle(R.string.bank_name);
	     progressDialog121.setIndeterminate(true);
	     progressDialog121.setIcon(R.drawable.icon);
	     // The dialog is not cancelable, so only code that calls dismiss can close it.
	     progressDialog121.setCancelable(false);


	     // Sign Out Button
 		 ImageView ImgBtn = (ImageView)findViewById(R.id.imageViewSignOut);
		 ImgBtn.setOnClickListener(new View.OnClickListener() {public void onClick(View v)
				{
				  Toast.makeText(transfercashtompesa.this," Logging Out ... ", Toast.LENGTH_SHORT).show();
		          new Thread()
		          {
		                @Override
		                public void run()
		                {
	        			  try {
		                        // Sleeps 50 ms four times, 200 ms in all, before ending the
		                        // process. The kill sits in finally, so an interrupted sleep still
		                        // ends it.
		                        int waited = 0;
		                        while (waited < 200) {
									sleep(50);
		                        	waited = waited + 50;
		                        }
							} catch(InterruptedException e) { }
	        			  finally
	        			  {
	        			    android.os.Process.killProcess(android.os.Process.myPid());
	        			  }
		                }
		            }.start();					
				}				
		 });	

		// Home button
		ImgBtn = (ImageView)findViewById(R.id.imageViewHome);
		ImgBtn.setOnClickListener(new View.OnClickListener() {public void onClick(View v)
		{					
			// Home hands off to the host's back handling instead of opening another screen.
			host().onBackPressed();
		}
		});
			

		// Dialog box
		final AlertDialog.Builder alertbox=new AlertDialog.Builder(host());
		alertbox.setTitle(R.string.bank_name);
		// One builder is shared by the submit listener and the confirm button. Each caller sets
		// its own message before show, so every dialog carries the bank title and an OK button
		// that only dismisses it.
		alertbox.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {public void onClick(DialogInterface arg0, int arg1){arg0.dismiss();}});

		// Submit/Proceed Button
		Button transferBtn = (Button)findViewById(R.id.btnSubmit);
		// Every view the submit step needs is passed into the listener, which writes its validated
		// values back into this activity's fields.
		transferBtn.setOnClickListener(new MobileMoneySubmitListener(this, alertbox, mobileMoneyP, drAcNo,
				mobileNoText, amountText, particularsText, frameLayout1, frameLayout2, lblMobileMoneyView,
				lblDrAcNoView, lblMobileNoView, lblAmountView, lblParticularsView, trnPinText, otpPinText,
				otpTable));



		// Cancel Button
		Button cancelBtn = (Button)findViewById(R.id.btnCancel);
		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
			{  

				// Initialize objects
				selectedMnoName = ""; mnoCode = ""; selectedCurrency=""; 
				drAccountNo = ""; mobileNo=""; amount=""; particulars="";
				trnPin=""; otpPin=""; smsSent = ""; emailSent = ""; scrollId="";


	    		// Reset users selection
				statusText.setText("");
				transactionSuccess = false;
				
				
				// Clear input values
				mobileMoneyP.setSelection(0);
				drAcNo.setSelection(0);
				mobileNoText.setText("");
				amountText.setText("");
				particularsText.setText("");
				trnPinText.setText("");
				otpPinText.setText("");
				
				
				// Display information message
				lblMobileMoneyView.setText("");
				lblDrAcNoView.setText("");
				lblMobileNoView.setText("");
				lblAmountView.setText("");
				lblParticularsView.setText("");
								
				
				// Display form01
				frameLayout1.setVisibility(View.VISIBLE);
				frameLayout2.setVisibility(View.GONE);


				// Set focus on the mobile money selection
	    		mobileMoneyP.requestFocus(0);
			}
		 }); 




		// Confirm Button (Process OTP)
		Button confirmBtn = (Button)findViewById(R.id.btnConfirm);
		confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
			{  

		    	// Validate the user input data
		    	// Check data connection
		    	if (!SessionActivity.isNetworkAvailable(host()))  {
		    		alertbox.setMessage(R.string.connotavailable);
		    		alertbox.show();
		    		return;
		    	}
		    			    	
	    		// Validate input data
	    	   if (trnPinText.getText().toString().length() == 0) { 						    		
	    		   alertbox.setMessage(R.string.plsentertrnpin1);
	    		   alertbox.show();
	    		   trnPinText.requestFocus();
					
	    		   trnPin = "";
	    		   return;
	    	   }

		   // Check if OTP is required
		    	
		    		if (otpRequired) {
		    			
		    				if (otpPinText.getText().toString().length() == 0) {
	    		   				alertbox.setMessage(R.string.plsEnterOTP);
	    		   				alertbox.show();
	    		   				otpPinText.requestFocus();	    		   
					
	    		   				otpPin = "";
	    		   				return;
		    				}
		    			    		
		    			}
				
				
				// Assign new values
				trnPin = trnPinText.getText().toString();
				otpPin = otpPinText.getText().toString(); 


	            // Show the dialog
	            progressDialog121.show();

		        // The handler for the messages posted to it
	            final Handler handler = new Handler() {
	                @Override
	                public void handleMessage(Message msg) {

	                    progressDialog121.dismiss();

	        			    // On failure, the entry form is hidden and frameLayout2 is shown with
	        			    // both PIN fields cleared for another attempt. On success, the PINs
	        			    // are cleared and both frames are hidden, leaving only the status
	        			    // message.
	        			    if (! transactionSuccess) {
	        						// Display error message
	        				 			frameLayout1.setVisibility(View.GONE);
	        						frameLayout2.setVisibility(View.VISIBLE);
	
			    				        trnPinText.setText("");
			    				        otpPinText.setText("");
	        						
	            					statusText.setText(resultMessage);
	        				 
	        			  } else {    
	        		        			
	        					// Clear input information        					        						
			    				        trnPinText.setText("");
			    				        otpPinText.setText("");
	
	        					// Hide both forms
			    				        frameLayout1.setVisibility(View.GONE);
			    				        frameLayout2.setVisibility(View.GONE);

				        					// Display result message
				                   		statusText.setText(resultMessage);
	        			  }
	                }

	            };

	    		// The runnable that executes the logic
	            new Thread() {
	                @Override
	                public void run() {
	                	HttpClient httpclient = null;
	                	try {

	                    // Shared result fields are reset first so that a message or flag from an
	                    // earlier attempt is not carried into this one.
	                    resultMessage = "";
	                    transactionSuccess = false;
	                    responseXml = null;

	                        // Build and send request
	                        requestXml = buildTransferRequest();
	                        // Signed the same way as the provider request: the checksum is taken
	                        // over the bare XML and then appended.
	                        requestChecksum = SessionActivity.sha512Safe(requestXml);
	                        requestXml = SessionActivity.appendChecksum(requestXml, requestChecksum);

	                    // Post using webclient
	                    httpclient = new DefaultHttpClient();
	                    HttpParams httpParameters = httpclient.getParams();
	                    HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
	                    HttpConnectionParams.setSoTimeout(httpParameters, 120000);
	                    HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/TransferMPesaB2C");

	                    // Set content and send request
	                    List<NameValuePair> postParameterList = new ArrayList<NameValuePair>();
	                    postParameterList.add(new BasicNameValuePair("strRequest", requestXml));		

	                    httppost.setEntity(new UrlEncodedFormEntity(postParameterList, HTTP.UTF_8));
	                    HttpResponse response = httpclient.execute(httppost);
	                    HttpEntity resEntity = response.getEntity();

	                    // Parse and assemble the response data
	                    if ( resEntity != null) {         	 

	                        // Format response received for processing
	                        responseXml = EntityUtils.toString(resEntity).toUpperCase();

	                            // Protect against INVALID/HTML response received from the server
	                            if ((responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {

	                                // A page starting with a DOCTYPE maps to errMsg1; an HTML
	                                // error page maps to errMsg2.
	                                resultMessage = ((responseXml.toUpperCase().startsWith("<!DOCTYPE")) ? getResources().getString(R.string.errMsg1) : getResources().getString(R.string.errMsg2));    
	                                handler.sendEmptyMessage(0);
	                                return;
	                            }
	                    }


	                // Verify the response checksum
	                String recvResponse = getXmlTagValue(replaceAllOccurrences(replaceAllOccurrences(replaceAllOccurrences(responseXml,"&LT;","<"),"&GT;", ">"),"&AMP;", "&"), "VSTLRESPONSE");
	                // The body is first un-escaped for the uppercased entities &LT;, &GT; and
	                // &AMP;. The VSTLRESPONSE content is then extracted, rewrapped in its tags and
	                // passed to sha512Safe. The expected value comes from VSTLCHECKSUM, or is "0"
	                // when indexOf finds that tag at position 0 or not at all.
	                String recvChecksum = SessionActivity.sha512Safe("<VSTLRESPONSE>" + recvResponse + "</VSTLRESPONSE>");
	                String recvHash = ((responseXml.indexOf("VSTLCHECKSUM") <= 0) ? "0" : getXmlTagValue(replaceAllOccurrences(replaceAllOccurrences(replaceAllOccurrences(responseXml,"&LT;","<"),"&GT;", ">"),"&AMP;", "&"), "VSTLCHECKSUM"));

	                // The comparison ignores case because responseXml was uppercased. A mismatch
	                // ends the attempt with errMsg4 before the result code is read.
	                if (! recvChecksum.equalsIgnoreCase(recvHash)) {
	                    resultMessage = getResources().getString(R.string.errMsg4);
	                    handler.sendEmptyMessage(0);
	                    return;
	                }

	                // Process response xml status
						if (getTagValue(responseXml, "RESULTCODE").equals("0")) {

							// The success text is the fundsuccemsg string followed directly by the
							// SCROLLID value, with nothing between them.
							resultMessage = getResources().getString(R.string.fundsuccemsg) + getTagValue(responseXml, "SCROLLID");
							transactionSuccess = true;

						} else {
							
							transactionSuccess = false;
							resultMessage = getTagValue(responseXml,"RESULTDESC");
						}

	        					// Return result message
	                    handler.sendEmptyMessage(0);	        				
	        					
						} catch (ClientProtocolException e) {
										// The catches run from specific to general. Each sets its
										// own message and posts to the handler, so the progress
										// dialog is dismissed whichever of these exceptions ends
										// the attempt.
										e.printStackTrace();
										resultMessage = getResources().getString(R.string.errMsg7);

	        					// Return result message
	                    handler.sendEmptyMessage(0);

									} catch (ConnectTimeoutException e) {
										e.printStackTrace();
										resultMessage = getResources().getString(R.string.errMsg6);

	        					// Return result message
	                    handler.sendEmptyMessage(0);

									} catch (Exception e) {
										e.printStackTrace();
										resultMessage = getResources().getString(R.string.errMsg5);

	        					// Return result message
	                    handler.sendEmptyMessage(0);
								} finally {
									// httpclient is still null if the failure comes before it is
									// created, which is why it is checked before shutdown.
									if (httpclient != null)
										httpclient.getConnectionManager().shutdown();
								}
	                	
	                }
	            }.start();
			}
		});

	}

	
	/**
	 * These lifecycle overrides only delegate to SessionActivity. Nothing here stops a running
	 * request thread or clears the static provider lists.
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
	protected void onDestroy()
	{
	   super.onDestroy();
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
	 
}

/*
 * Runs the screen where a signed-in customer blocks their own service, in two steps driven by
 * remote XML calls. onCreate builds the UI, loads the block reasons into the spinner through
 * loadReasons, and wires the buttons. Submit sends the chosen reason code and transaction PIN; on
 * a zero RESULTCODE the screen switches to the confirmation panel and requestOtp asks for a
 * one-time code. Confirm sends that code with the OTP id, and on success a dialog ends the app.
 * Each call runs on a worker thread that writes the shared fields and then messages a Handler on
 * the main thread, which updates the views.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The worker threads and the main-thread handlers talk only through the instance fields below
 * (responseXml, message, otpId, smsSent, emailSent, success). A handler reads them only after its
 * worker has set them and sent a message.
 */
public class blockmyservice extends SessionActivity 
{
	/**
	 * These are parallel lists: index i of reasonCodes is the code for the description at index i,
	 * and index 0 holds the "0" placeholder. The spinner's adapter wraps reasonDescriptions
	 * directly. Because the lists are static, onCreate clears and reseeds them.
	 */
	public static ArrayList<String> reasonCodes = new ArrayList<String>();
	public static ArrayList<String> reasonDescriptions = new ArrayList<String>();
	
	/**
	 * onCreate resets all of these to "". The submit and confirm listeners fill reasonCode,
	 * reasonText, trnPin and emailPin, and the requestOtp worker fills otpId, smsSent and
	 * emailSent from the reply.
	 */
	String reasonCode = null, reasonText = null, trnPin = null, emailPin = null, emailSent = null, smsSent = null, otpId = null;
	/**
	 * Holds the upper-cased body of the latest reply. The handlers re-read its RESULTCODE instead
	 * of trusting a separate flag.
	 */
	String responseXml = null;
	TextView statusView;
	ArrayAdapter<String> reasonAdapter;
	/**
	 * Set only by otpHandler: it becomes true when a code went out by SMS or email, and the
	 * confirm listener then requires a non-empty OTP field.
	 */
	Boolean otpRequired = false;
	/**
	 * The reason-loading worker sets this to 1 on each path that ends without an exception.
	 */
	Integer reasonLoadState;
	
    // These are the URLs for our ASP.NET webservice
    final private String BLOCK_SERVICE_URL = 
    		"https://ebanking.bank.example/cbsmwwebservice/Login.asmx/BlockCustomerService";
    final private String REASON_LIST_URL = 
    		"https://ebanking.bank.example/cbsmwwebservice/Login.asmx/GetReasonListForBlock";
    final private String GENERAL_PIN_URL = 
    		"https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GeneralPinProcess";

	/**
	 * A single non-cancelable dialog is shared by all four requests. It is shown before a worker
	 * starts, and each handler dismisses it first.
	 */
	ProgressDialog progressDialog43;

    Boolean success;
    /**
     * The current outgoing request, overwritten by whichever worker runs. After its checksum is
     * computed, the checksum is appended into it.
     */
    String requestXml = "";
    String requestChecksum = "";
    /**
     * The text a handler shows in statusView or in the final dialog. Workers set it from
     * RESULTDESC, a string resource, or "".
     */
    String message = null;
    TableLayout otpTable;
	
	/**
	 * Builds the confirm request. It has the same BLOCKCUSTOMERSERVICE type as buildPinRequest,
	 * but carries the entered OTP (through xorEncodeBase64) and the otpId returned by requestOtp
	 * instead of the PIN and reason. Each call produces a fresh UUID in UNIQUEREQNO, and values
	 * are joined by plain string concatenation.
	 */
	final String buildEmailPinRequest()
	{
		return "<VSTLREQUEST>" +
				"<REQUESTTYPE>" + "BLOCKCUSTOMERSERVICE" + "</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"+
				"<PROGID>" + "103" + "</PROGID>"+
				"<CHANNEL>" + "MB" + "</CHANNEL>"+
				"<SUBCHANNEL>" + "MB" + "</SUBCHANNEL>"+
				"<APPSERVLOG>" + "APP1" + "</APPSERVLOG>" +
				"<USERIDLOG>" + currentUserId + "</USERIDLOG>"+
				"<USERALPHACODE>" + currentUserId  + "</USERALPHACODE>"+
				"<EMAILPIN>" + xorEncodeBase64(emailPin) + "</EMAILPIN>"+
				"<OTPID>" + otpId + "</OTPID>"+
				"<CUSTID>" + customerId + "</CUSTID>"+
				"<EMAILID>" + custEmailId + "</EMAILID>"+
				"<EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED>"+
				"<SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ>"+
				"<CELLNO>" + customerMobileNo  + "</CELLNO>"+
				"<PROVIDER>" + cellProviderId  + "</PROVIDER>"+
				"<BANKNAME>" + "" + "</BANKNAME>"+
				sessionTags + "</VSTLREQUEST>";
	}

	/**
	 * Builds the submit request: the transaction PIN goes through xorEncodeBase64 into PASSWORD,
	 * PINCHECK is fixed at 1, and REASONCODE is the code picked in the spinner. The shared
	 * sessionTags string is appended just before the closing tag, as in every builder here.
	 */
	final String buildPinRequest()
	{
		return "<VSTLREQUEST>" +
				"<REQUESTTYPE>" + "BLOCKCUSTOMERSERVICE" + "</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"+
				"<PROGID>" + "103" + "</PROGID>"+
				"<CHANNEL>" + "MB" + "</CHANNEL>"+
				"<SUBCHANNEL>" + "MB" + "</SUBCHANNEL>"+
				"<APPSERVLOG>" + "APP1" + "</APPSERVLOG>" +
				"<USERIDLOG>" + currentUserId + "</USERIDLOG>"+
				"<USERALPHACODE>" + currentUserId  + "</USERALPHACODE>"+
				"<PASSWORD>" + xorEncodeBase64(trnPin) + "</PASSWORD>"+
				"<PINCHECK>" + "1" + "</PINCHECK>"+
				"<REASONCODE>" + reasonCode + "</REASONCODE>"+
				"<CUSTID>" + customerId + "</CUSTID>"+
				"<EMAILID>" + custEmailId + "</EMAILID>"+
				"<EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED>"+
				"<SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ>"+
				"<CELLNO>" + customerMobileNo  + "</CELLNO>"+
				"<PROVIDER>" + cellProviderId  + "</PROVIDER>"+
				"<BANKNAME>" + "" + "</BANKNAME>"+
				sessionTags + "</VSTLREQUEST>";
	}
	
    /**
     * Builds the GENERALPINPROCESS request that asks the server to send a one-time code. It
     * identifies the customer by id, email, mobile number and provider, and states which channels
     * (email, SMS) need a password.
     */
    private String buildGeneralPinRequest() 
    {
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>" + "GENERALPINPROCESS" + "</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"+
                "<PROGID>" + "144" + "</PROGID>"+
                "<CHANNEL>" + "MB" + "</CHANNEL>"+
                "<SUBCHANNEL>" + "MB" + "</SUBCHANNEL>"+
                "<APPSERVLOG>" + "APP1" + "</APPSERVLOG>" +
                "<USERIDLOG>" + currentUserId + "</USERIDLOG>"+
                "<USERALPHACODE>" + currentUserId  + "</USERALPHACODE>"+
                "<CUSTID>" + customerId  + "</CUSTID>"+
                "<EMAILID>" + custEmailId + "</EMAILID>"+
                "<CELLNO>" + customerMobileNo  + "</CELLNO>"+
                "<PROVIDER>" + cellProviderId  + "</PROVIDER>"+
                "<BANKNAME>" + "" + "</BANKNAME>"+
                "<USERTYPE>" + "P" + "</USERTYPE>" +
                "<PRIMUSER>" + "" + "</PRIMUSER>" +
                "<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>" +
                "<EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED>"+
                "<SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ>"+
                sessionTags + "</VSTLREQUEST>";
    }

	/**
	 * Starts the OTP request. Its only caller here is submitHandler, after a successful submit.
	 * The worker stores OTPID, SMSSENT and EMAILSENT, and otpHandler then decides whether the OTP
	 * row is shown.
	 */
	final void requestOtp ()
	{
				
		// This Handler is created on the main thread, because submitHandler calls requestOtp
		// there, so handleMessage can touch the views safely.
		final Handler otpHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{	
				progressDialog43.dismiss();
				
                // The RESULTCODE is re-read from responseXml; on a non-zero code the worker has
                // already put RESULTDESC into message.
                if (getTagValue(responseXml,"RESULTCODE").equals("0"))
                {
					// A channel counts as used only when its flag equals "1"; the check ignores
					// case.
					if (smsSent.equalsIgnoreCase("1") || emailSent.equalsIgnoreCase("1"))
					{
				    	System.out.println("SMS/Email " + smsSent + " : " + emailSent);
						// Example: if both flags are "1", the text becomes "** OTP Sent To  : SMS
						// : Email"; if only email went out, it becomes "** OTP Sent To  : Email".
						String tmpMessage = "** OTP Sent To ";
						if (smsSent.equalsIgnoreCase("1"))
							tmpMessage = tmpMessage + " : SMS ";
						if (emailSent.equalsIgnoreCase("1"))
							tmpMessage = tmpMessage + " : Email";
						Toast.makeText(blockmyservice.this, tmpMessage, Toast.LENGTH_SHORT).show();
						otpTable.setVisibility(View.VISIBLE);
						otpRequired = true;
						statusView.setText(tmpMessage);
					}
					else
					{
				    	System.out.println("SMS/Email " + smsSent + " : " + emailSent);
						// When no code was sent, the OTP row is hidden and otpRequired is false,
						// so confirm accepts an empty OTP field.
						otpTable.setVisibility(View.GONE);
						otpRequired = false;
						statusView.setText("");
					}
                }
                else
                {
                	statusView.setText(message);
                }
			}
		};
		
		// The network call must stay off the main thread. The worker only sets fields, and every
		// path ends in one otpHandler message.
		Thread otpThread = new Thread() 
		{

			public void run() 
			{
				HttpClient httpclient = null;
				try
				{
                    // Clearing the reply first means that if no entity arrives, the handler sees
                    // "" and not the previous exchange's reply.
                    responseXml = "";
                    requestXml = buildGeneralPinRequest();
                    // The checksum is computed over the request without the checksum, and
                    // appendChecksum then joins the two.
                    requestChecksum = sha512Safe(requestXml);
                    requestXml = appendChecksum(requestXml, requestChecksum);
                    httpclient = new DefaultHttpClient();
                    HttpParams httpParameters = httpclient.getParams();
                    // Both the connect timeout and the read timeout are 120000 ms, that is 120
                    // seconds.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 120000);
                    HttpPost httppost = new HttpPost(GENERAL_PIN_URL);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    // The whole XML travels as one form field named strRequest, URL-encoded as
                    // UTF-8.
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) 
                    {
        				// The body is upper-cased, so tag names and the values read from it
        				// (OTPID, RESULTDESC) are upper case too.
        				responseXml = EntityUtils.toString(resEntity).toUpperCase();
        				// A reply that starts like an HTML page is treated as a server error page
        				// and handed to the handler at once. message is not changed on this path.
        				if  (responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
        						responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
        				{
        					otpHandler.sendEmptyMessage(0);
        					return;
        				}
                    }
				
                    // The check needs the tag after position 0. For example, "<VSTLRESPONSE>..."
                    // has it at index 1 and passes, while -1 (tag absent) fails.
                    if (responseXml.indexOf("VSTLRESPONSE") > 0)
                    {
    					if (getTagValue(responseXml,"RESULTCODE").equals("0"))
    					{
    						message = "";
    						otpId = getTagValue(responseXml,"OTPID");
    						smsSent = getTagValue(responseXml,"SMSSENT");
    						emailSent = getTagValue(responseXml,"EMAILSENT");
    						success = true;
    						otpHandler.sendEmptyMessage(0);
    					}
    					else
    					{
    						success = false;
    						message = getTagValue(responseXml,"RESULTDESC");
    						otpHandler.sendEmptyMessage(0);
    					}
                    }
                    else
                    {
						otpHandler.sendEmptyMessage(0);
                    }
            	}
            	catch (Exception e)
            	{
            		e.printStackTrace();
            		// Any failure, including a network error or a missing tag, ends here with a
            		// generic resource message, and the handler still runs.
            		message = getResources().getString(R.string.errMsg5);
            		otpHandler.sendEmptyMessage(0);
            	}
            	finally
            	{
            		// The finally block also runs after the early return, so the client's
            		// connections are released on every path.
            		if (httpclient != null)
            			httpclient.getConnectionManager().shutdown();
            	}
			}
		};
	
		// The dialog is shown before the thread starts, so it is up before the handler can dismiss
		// it.
		progressDialog43.show();
		otpThread.start();
	}

    /**
     * Fetches the block reasons. The worker collects them into local lists, and only the
     * main-thread handler copies them into the static lists the spinner shows.
     */
    private void loadReasons()
    {
		// The worker fills these, and the handler copies them into the lists the spinner shows.
		final List<String> codes = new ArrayList<String>();
		final List<String> descriptions = new ArrayList<String>();
		// This handler is created during onCreate on the main thread, so its message is handled
		// only after onCreate returns, by which point reasonAdapter has been assigned.
		final Handler reasonHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{	
				progressDialog43.dismiss();
				// An empty list means the worker stopped before adding the placeholder (HTML
				// reply, no VSTLRESPONSE, or an early exception). The seeded placeholder then
				// stays as the only item.
				if (!descriptions.isEmpty())
				{
					reasonCodes.clear();
					reasonCodes.addAll(codes);
					reasonDescriptions.clear();
					reasonDescriptions.addAll(descriptions);
				}
				// Because the adapter wraps reasonDescriptions itself, this call alone makes the
				// spinner show the copied items.
				reasonAdapter.notifyDataSetChanged();
				statusView.setText(message);
			}
		};
		
		Thread reasonThread = new Thread() 
		{
			public void run() 
			{
				HttpClient httpclient = null;
				try
				{
                    // The request carries only identity and session data, with no customer or
                    // reason fields.
                    requestXml = "<VSTLREQUEST>" +
                    "<REQUESTTYPE>" + "REASONLISTFORBLOCK" + "</REQUESTTYPE>" +
                    "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"+
                    "<PROGID>" + "103" + "</PROGID>"+
                    "<CHANNEL>" + "MB" + "</CHANNEL>"+
                    "<SUBCHANNEL>" + "MB" + "</SUBCHANNEL>"+
                    "<APPSERVLOG>" + "APP1" + "</APPSERVLOG>"+
                    "<USERIDLOG>" + currentUserId  + "</USERIDLOG>"+
                    "<USERALPHACODE>" + currentUserId  + "</USERALPHACODE>"+
                    sessionTags + "</VSTLREQUEST>";

                    requestChecksum = sha512Safe(requestXml);
                    requestXml = appendChecksum(requestXml, requestChecksum);
                    httpclient = new DefaultHttpClient();
                    HttpParams httpParameters = httpclient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 120000);
                    HttpPost httppost = new HttpPost(REASON_LIST_URL);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) 
                    {
        				responseXml = EntityUtils.toString(resEntity).toUpperCase();
        				if  (responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
        						responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
        				{
        					// An HTML error page leaves the local lists empty, so the handler
        					// keeps the existing placeholder.
        					reasonLoadState = 1;
        					reasonHandler.sendEmptyMessage(0);
        					return;
        				}
                    }
				
                    // The same position test as in requestOtp: a reply without the tag, or with it
                    // only at index 0, is rejected before any list is touched.
                    if (responseXml.indexOf("VSTLRESPONSE") <= 0)
                    {
    					reasonLoadState = 1;
    					reasonHandler.sendEmptyMessage(0);
    					return;
                    }
			    	
                    // The placeholder is inserted first, so the server's reasons start at index 1
                    // and the spinner positions match the list indices.
                    codes.add(0, "0");
                    descriptions.add(0,(getResources().getString(R.string.select1)));
                    
					if (getTagValue(responseXml,"RESULTCODE").equals("0"))
					{
						// Example: COUNT = 3 reads CODE1..CODE3 and DESCR1..DESCR3 into indices
						// 1..3 after the placeholder. A non-numeric COUNT makes parseInt throw,
						// leaving only the placeholder.
						int count = Integer.parseInt(getTagValue(responseXml,"COUNT"));
						for (int i=1; i <= count; i++)
						{
		    				codes.add(i, getTagValue(responseXml,"CODE" + i));
		    				descriptions.add(i, getTagValue(responseXml,"DESCR" + i));
						}
					}
					else
					{
						// On a non-zero result only the placeholder is kept, and the handler shows
						// RESULTDESC.
						message = getTagValue(responseXml,"RESULTDESC");
					}
					reasonLoadState = 1;
					reasonHandler.sendEmptyMessage(0);
            	}
            	catch (Exception e)
            	{
            		e.printStackTrace();
            		message = getResources().getString(R.string.errMsg5);
            		// reasonLoadState is not set on this path. Whatever the local lists hold at
            		// this point is still copied by the handler.
            		reasonHandler.sendEmptyMessage(0);
            	}
            	finally
            	{
            		if (httpclient != null)
            			httpclient.getConnectionManager().shutdown();
            	}
			}
		};
	
		progressDialog43.show();
		reasonThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to run before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater factory = LayoutInflater.from(this);
        setContentView(factory.inflate(R.layout.blockmyservice, null));
        
        message = "";
        statusView  = (TextView) findViewById(R.id.strMsg);

        final FrameLayout layout1 = (FrameLayout) findViewById(R.id.frameLayout1);
        final FrameLayout layout2 = (FrameLayout) findViewById(R.id.frameLayout2);
        final Spinner cmbReason  = (Spinner) findViewById(R.id.cmbReason);
		final TextView txtUserID = (TextView) findViewById(R.id.txtUserID);
        final EditText txtTrnPin = (EditText) findViewById(R.id.txtTrnPin);
        final EditText txtOTPPin = (EditText) findViewById(R.id.txtOTPPin);
        final TextView txtCnfUserID = (TextView) findViewById(R.id.txtCnfUserID);
        final TextView txtCnfReason = (TextView) findViewById(R.id.txtCnfReason);
		otpTable = (TableLayout) findViewById(R.id.tblOTP);
        
        // layout1 is the form (reason and PIN) and layout2 is the confirmation panel with the OTP
        // row. Only one is visible at a time.
        layout1.setVisibility(View.VISIBLE);
        layout2.setVisibility(View.GONE);
        
    	// setCancelable(false) keeps the user from closing the dialog while a request is in
    	// flight.
    	progressDialog43 = new ProgressDialog(blockmyservice.this);        
    	progressDialog43.setMessage(getResources().getString(R.string.waitMsg));
    	progressDialog43.setTitle(R.string.bank_name);
    	progressDialog43.setIndeterminate(true);
    	progressDialog43.setIcon(R.drawable.icon);
    	progressDialog43.setCancelable(false);
    
        // All the request fields start as "", so a request built before the user enters data never
        // concatenates null.
        reasonCode = "";
        reasonText = "";
        trnPin = "";
        emailPin = "";
        emailSent = "";
        smsSent = "";
        otpId = "";
        txtUserID.setText(currentUserId);
        
        // The static lists are reseeded with only the placeholder, so the spinner has an item
        // before the reasons arrive and no reasons from an earlier instance remain.
        reasonCodes.clear();
        reasonCodes.add(0, "0");
		reasonDescriptions.clear();
        reasonDescriptions.add(0,(getResources().getString(R.string.select1)));
        // Calling loadReasons before the adapter exists is fine, because reasonHandler runs only
        // after onCreate returns.
        loadReasons();       
    	reasonAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, reasonDescriptions);
    	reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	cmbReason.setAdapter(reasonAdapter);
		cmbReason.setClickable(true);
		cmbReason.requestFocus(0);
		
        final ImageView imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
        imageViewSignOut.setOnClickListener(new OnClickListener() 
        {
            public void onClick(View v) 
            {
               // showExitDialog is given this activity as its context.
               showExitDialog(blockmyservice.this);
            }
        });

        final ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
        imageViewHome.setOnClickListener(new OnClickListener() 
        {
            public void onClick(View v) 
            {
            	// Home just finishes this screen and goes back to the previous one.
            	finish();
            }
        });

        // One builder serves the validation and error alerts. Each use sets its message and then
        // shows a new dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.bank_name);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id)
           {
        	   dialog.dismiss();
           }
        });
        
        // Used only after a successful confirm. OK finishes every activity in the task and then
        // ends the process.
        final AlertDialog.Builder exitBuilder = new AlertDialog.Builder(this);
        exitBuilder.setTitle(R.string.bank_name);
        exitBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id)
           {
                finishAffinity();
                System.exit(0);
           }
        });
        
		// Runs on the main thread after the submit worker. Both branches clear the inputs, and
		// which panel appears depends on the reply's RESULTCODE.
		final Handler submitHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{	
				progressDialog43.dismiss();
				
                // On failure the user returns to the form with the reason reset to the placeholder
                // and the server's message shown.
                if (!getTagValue(responseXml,"RESULTCODE").equals("0"))
                {
                	cmbReason.setSelection(0);
                	txtTrnPin.setText("");
                	txtOTPPin.setText("");
                	layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.GONE);
					statusView.setText(message);
                }
                else
                {
                	// On success the confirmation panel shows the user id and the chosen reason
                	// text, and requestOtp then starts the code request. That request shows the
                	// progress dialog again right after this dismissal.
                	cmbReason.setSelection(0);
                	txtTrnPin.setText("");
                	txtOTPPin.setText("");
					txtCnfUserID.setText(currentUserId);
					txtCnfReason.setText(reasonText);
                	layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					Toast.makeText(blockmyservice.this, getTagValue(responseXml,"RESULTDESC"), Toast.LENGTH_SHORT).show();
					requestOtp();
					statusView.setText(message);
				    txtOTPPin.requestFocus(0);
				    success = false;
                }
			}
		};
        
        // Validation runs in order (network, reason, PIN), and the first failure shows an alert
        // and stops before any request.
        Button submitButton=(Button) findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new OnClickListener() 
        {
            public void onClick(View v) 
            {
    		   // check network connection
               if (!isNetworkAvailable(blockmyservice.this))
   		       {
            	   builder.setMessage(R.string.connotavailable);
            	   builder.show();
            	   return;
     	       }

               // The placeholder is detected by comparing the selected text with the select1
               // string, not by position. A server reason with the same text would be rejected
               // too.
               if (cmbReason.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select1)))
            	{
                    builder.setMessage(R.string.plzselreason);
            	    builder.show();
            	    cmbReason.requestFocus(0);
            	    reasonCode = "";
            	    return;
            	}

               // Only emptiness is checked here; the PIN's content is checked by the server.
               if (txtTrnPin.getText().toString().length() == 0) 
               {
                 builder.setMessage(R.string.plsentertrnpin1);
                 builder.show();
            	 txtTrnPin.requestFocus();
           	     trnPin = "";
                 return;
               }
	           // The spinner position indexes both parallel lists, so code and description stay
	           // paired. Position 0 has already been excluded above.
	           reasonCode = reasonCodes.get(cmbReason.getSelectedItemPosition());
	           reasonText = reasonDescriptions.get(cmbReason.getSelectedItemPosition());
               trnPin = txtTrnPin.getText().toString();
               progressDialog43.show();
			   Thread submitThread = new Thread() 
			   {
		       public void run() 
			   {
			      HttpClient httpclient = null;
			      try
			      {
			          message = "";
			          success = false;
			          responseXml = "";
	                  requestXml = buildPinRequest();
	                  requestChecksum = sha512Safe(requestXml);
	                  requestXml = appendChecksum(requestXml, requestChecksum);
		              httpclient = new DefaultHttpClient();
		    		  HttpParams httpParameters = httpclient.getParams();
		    		  HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
		    	      HttpConnectionParams.setSoTimeout(httpParameters, 120000);
		              HttpPost httppost = new HttpPost(BLOCK_SERVICE_URL);
		              List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		              nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
		              httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		              HttpResponse response = httpclient.execute(httppost);
		              HttpEntity resEntity = response.getEntity();
		              if (resEntity != null) 
		              {
		  				responseXml = EntityUtils.toString(resEntity).toUpperCase();
		  				if  (responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
		  						responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
						{
			  				// A DOCTYPE page maps to errMsg1 and any other HTML error page maps to
			  				// errMsg2.
			  				if (responseXml.toUpperCase().startsWith("<!DOCTYPE"))
			  					message = getResources().getString(R.string.errMsg1);
			  				else
			  					message = getResources().getString(R.string.errMsg2);
							submitHandler.sendEmptyMessage(0);	
							return;
						}
		               }
		               
					   if (getTagValue(responseXml,"RESULTCODE").equals("0"))
					   {
	                       message = "";
						   submitHandler.sendEmptyMessage(0);
					   }
					   else
					   {
						   success = false;
						   message = getTagValue(responseXml,"RESULTDESC");
						   submitHandler.sendEmptyMessage(0);
					   }
			       }
		           catch (ClientProtocolException e) 
			       {
			    	  e.printStackTrace();
			    	  message = getResources().getString(R.string.errMsg7);
					  submitHandler.sendEmptyMessage(0);	
			       } 
			       catch (org.apache.http.conn.ConnectTimeoutException e)
			       {
			    	  e.printStackTrace();
			    	  message = getResources().getString(R.string.errMsg6);
					  submitHandler.sendEmptyMessage(0);	
			       }
			       catch (Exception e) 
			       {
			    	   e.printStackTrace();
			    	   message = getResources().getString(R.string.errMsg5);
					   submitHandler.sendEmptyMessage(0);	
			       }
			       finally
			       {
			    	   if (httpclient != null)
			    		   httpclient.getConnectionManager().shutdown();
			       }
			   }
		   };
           submitThread.start();
           }
        });

		// Runs after the confirm worker. On failure the user stays on the confirmation panel to
		// try another code; on success both panels are hidden and the closing dialog shows
		// message.
		final Handler confirmHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{	
				progressDialog43.dismiss();
				
                // Only the OTP field is cleared, so the reason and otpId from this attempt are
                // reused if confirm is pressed again.
                if (!getTagValue(responseXml,"RESULTCODE").equals("0"))
                {
                	txtOTPPin.setText("");
                	layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					statusView.setText(message);
                }
                else
                {
                	txtOTPPin.setText("");
                	layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.GONE);
                	exitBuilder.setMessage(message);
                	exitBuilder.show();
				}
			}
		};

        final Button confirmButton=(Button) findViewById(R.id.btnConfirm);
        confirmButton.setOnClickListener(new OnClickListener() 
        {
            public void onClick(View v) 
            {
    		   // check network connection
               if (!isNetworkAvailable(blockmyservice.this))
			   {
                  builder.setMessage(R.string.connotavailable);
                  builder.show();
            	  return;
 	            }
               
               // The OTP is required only when otpHandler recorded that a code was sent. Otherwise
               // an empty field is accepted and sent as is.
               if (otpRequired && (txtOTPPin.getText().toString().length() == 0))
            	{
                  builder.setMessage(R.string.plsEnterOTP);
            	  builder.show();
            	  txtOTPPin.requestFocus();
            	  emailPin = "";
            	  return;
            	}

               emailPin = txtOTPPin.getText().toString();
               progressDialog43.show();
			   Thread confirmThread = new Thread() 
			   {
		          public void run() 
			      {
			      HttpClient httpclient = null;
			      try
			      {
			          message = "";
			          success = false;
			          responseXml = "";
	                  // The confirm request goes to the same endpoint as submit; the EMAILPIN and
	                  // OTPID tags distinguish it.
	                  requestXml = buildEmailPinRequest();
	                  requestChecksum = sha512Safe(requestXml);
	                  requestXml = appendChecksum(requestXml, requestChecksum);
		              httpclient = new DefaultHttpClient();
		    		  HttpParams httpParameters = httpclient.getParams();
		    		  HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
		    	      HttpConnectionParams.setSoTimeout(httpParameters, 120000);
		              HttpPost httppost = new HttpPost(BLOCK_SERVICE_URL);
		              List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		              nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
		              httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		              HttpResponse response = httpclient.execute(httppost);
		              HttpEntity resEntity = response.getEntity();
		              if (resEntity != null) 
		              {
		  				responseXml = EntityUtils.toString(resEntity).toUpperCase();
		  				if  (responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
		  						responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
						{
			  				if (responseXml.toUpperCase().startsWith("<!DOCTYPE"))
			  					message = getResources().getString(R.string.errMsg1);
			  				else
			  					message = getResources().getString(R.string.errMsg2);
							confirmHandler.sendEmptyMessage(0);	
							return;
						}
		               }
		               
					   // On a zero RESULTCODE, message becomes the Successful resource text, which
					   // the handler shows in the closing dialog.
					   if (getTagValue(responseXml,"RESULTCODE").equals("0"))
					   {
						   success = true;
						   message = getResources().getString(R.string.Successful);
						   confirmHandler.sendEmptyMessage(0);
					   }
					   else
					   {
						   success = false;
						   message = getTagValue(responseXml,"RESULTDESC");
						   confirmHandler.sendEmptyMessage(0);
					   }
			       }
		           catch (ClientProtocolException e) 
			       {
			    	  e.printStackTrace();
			    	  message = getResources().getString(R.string.errMsg7);
					  confirmHandler.sendEmptyMessage(0);	
			       } 
			       catch (org.apache.http.conn.ConnectTimeoutException e)
			       {
			    	  e.printStackTrace();
			    	  message = getResources().getString(R.string.errMsg6);
					  confirmHandler.sendEmptyMessage(0);	
			       }
			       catch (Exception e) 
			       {
			    	   e.printStackTrace();
			    	   message = getResources().getString(R.string.errMsg5);
					   confirmHandler.sendEmptyMessage(0);	
			       }
			       finally
			       {
			    	   if (httpclient != null)
			    		   httpclient.getConnectionManager().shutdown();
			       }
				}
			};
	        confirmThread.start();
            }
        });
        
        // Cancel clears the entered and server-supplied values and returns to the form without any
        // request.
        final Button cancelButton=(Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	reasonCode = "";
            	reasonText = "";
            	emailPin = "";
            	smsSent = "";
            	emailSent = "";
            	otpId = "";
            	statusView.setText("");
                success = false;
            	cmbReason.setSelection(0);
            	txtTrnPin.setText("");
            	txtOTPPin.setText("");
        		txtCnfUserID.setText("");
        		txtCnfReason.setText("");
            	layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
    			cmbReason.requestFocus(0);
            }
        });
        
    }

    /**
     * These lifecycle hooks only call the superclass. Worker threads started by this screen are
     * not touched here.
     */
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }

    @Override
    public void onPause() 
    {
        super.onPause();
    }

    @Override
    protected void onRestart() 
    {
        super.onRestart();
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
    }

    @Override
    public void onStop() 
    {
        super.onStop();
    }

}

/*
 * Shows a signed-in customer's cheques under stop payment and lets them reverse the stop on any
 * one of them. onCreate checks the network, shows a progress dialog and starts a worker thread.
 * The worker posts a checksummed XML request, checks the uppercased reply, and signals a
 * main-thread Handler, which either shows an error or builds one block of table rows per cheque.
 * Tapping a block's cancel link passes the account, cheque number and cheque alpha stored in its
 * tag to reverseStopPayment. That method runs the same request-and-verify sequence against a
 * second endpoint and replaces the table with a result message. The worker threads and handlers
 * share the fields errorMessage and responseXml.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class stoppayreversal extends SessionActivity
{
	
	/**
	 * Written by the worker threads and read by the handlers after sendEmptyMessage. An empty
	 * errorMessage is how the list worker tells its handler to build the table.
	 */
	String errorMessage, responseXml; 
	/**
	 * Rebuilt by each worker before sending, first plain and then with its checksum appended.
	 */
	private String requestXml = "";
	private String requestChSum="";
	/**
	 * Created in onCreate and reused by reverseStopPayment, which shows it again for the reversal
	 * request.
	 */
	ProgressDialog progressDialog115;

	/**
	 * Builds the list request. Each call gets a fresh UUID, and the user id, customer id and
	 * sessionTags come from the session base class.
	 */
	private String buildStopPayListRequest() {
		return "<VSTLREQUEST>"
			+ "<REQUESTTYPE>STOPPAYREVLIST</REQUESTTYPE>"
			+ "<UNIQUEREQNO>" + java.util.UUID.randomUUID().toString() + "</UNIQUEREQNO>"
			+ "<PROGID>" + "1" + "</PROGID>"
			+ "<CHANNEL>" + "MB" + "</CHANNEL>"
			+ "<SUBCHANNEL>" + "MB" + "</SUBCHANNEL>"
			+ "<APPSERVLOG>" + "APP1" + "</APPSERVLOG>"
			+ "<IBUSERID>" + currentUserId + "</IBUSERID>"
			+ "<CUSTID>" + customerId + "</CUSTID>"
			+ sessionTags
			+ "</VSTLREQUEST>";
	}


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
         setContentView(LayoutInflater.from(host()).inflate(R.layout.stoppayreversal, null));
         errorMessage = "";
         final ImageView imageSignout = (ImageView) findViewById(R.id.imageViewSignOut);
         imageSignout.setOnClickListener(new View.OnClickListener()
         {
             public void onClick(View v)
             {
                showExitDialog(stoppayreversal.this);
             }
         }); 
         final ImageView imageHome = (ImageView) findViewById(R.id.imageViewHome);
         imageHome.setOnClickListener(new View.OnClickListener()
         {
             public void onClick(View v)
             {
            	 stoppayreversal.this.finish();
             }
         });
    	
    	final TextView messageView = (TextView) findViewById(R.id.strMsg);
		// Without a network the method shows the message and returns before the progress dialog
		// and worker exist, so no request is sent.
		if (!isNetworkAvailable(host())) {
			errorMessage = getResources().getString(R.string.connotavailable);
			messageView.setText(errorMessage);
			return;
		}
		progressDialog115 = new ProgressDialog(host());
		progressDialog115.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog115.setTitle(R.string.bank_name);
		progressDialog115.setIndeterminate(true);
		progressDialog115.setIcon(R.drawable.icon);
		// Because it is not cancelable, only a handler's dismiss() closes the dialog once the
		// worker reports back.
		progressDialog115.setCancelable(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(host());
		builder.setTitle(R.string.bank_name);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
				
			}

		});
		progressDialog115.show();
		// Created on the main thread, so handleMessage runs on the UI thread and may touch views
		// the worker thread must not.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog115.dismiss();
	    		if(errorMessage.length() > 0)
	    		{
	    			messageView.setText(errorMessage);
	    		}
	    		else
	    		{
	    			
	    	    	// One LayoutParams object with weight 1 is shared by every value cell, so the
	    	    	// value column takes the row width left over by its label.
	    	    	TableRow.LayoutParams params = new TableRow.LayoutParams();    	    	
	    	        params.weight = 1.0f;
	    	        params.width = LayoutParams.FILL_PARENT;
		  		TableLayout tableLayout1 = (TableLayout)findViewById(R.id.tableLayout1);
		  		// The response was uppercased in the worker, so every tag name here is uppercase.
		  		// A missing or non-numeric COUNT makes parseInt throw here on the UI thread,
		  		// outside the worker's try block.
		  		int iCount = Integer.parseInt(getTagValue(responseXml, "COUNT".toUpperCase()));
		  		for(int k = 1; k <= iCount; k++)
		  		{
		  			// PAGESk is the number of consecutive cheques under entry k, and each one gets
		  			// its own six-row block.
		  			int iPages= Integer.parseInt(getTagValue(responseXml, "PAGES"+k));
		  			getTagValue(responseXml, "ACNO"+k);
		  			for(int i = 1; i <= iPages; i++)
		  			{
		  				TableRow tr1 = new TableRow(stoppayreversal.this);
		  				// Row and cell ids are derived from k only, so all pages of the same entry
		  				// get the same ids.
		  				tr1.setId(k*100);		
		  				tr1.setPadding(3, 3, 3, 3);
		  				tr1.setBackgroundColor(Color.parseColor("#ccecff"));

		  				TextView lblLabel = new TextView(stoppayreversal.this);
		  				lblLabel.setId(k*100+1);// define id that must be unique
		  				lblLabel.setText(R.string.accountno); // the text
		  				lblLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); // font size
		  				lblLabel.setTextColor(Color.parseColor("#065480")); // text color
		  				lblLabel.setPadding(0, 0, 5, 0);// set  padding
		  				tr1.addView(lblLabel);
		  				
		  				TextView resultValue = new TextView(stoppayreversal.this);
		  				resultValue.setId(k*100+2);
		  				resultValue.setText(getTagValue(responseXml, "ACNO"+k));
		  				resultValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		  				resultValue.setTextColor(Color.parseColor("#242424")); 		  				
		  				resultValue.setLayoutParams(params);		  				
		  				tr1.addView(resultValue);
		  				
		  				// define the layout params for each row in the table
		  				tableLayout1.addView(tr1, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		  				
		  				TableRow tr2 = new TableRow(stoppayreversal.this);
		  				tr2.setId(k*10000);		
		  				tr2.setPadding(3, 3, 3, 3);
		  				tr2.setBackgroundColor(Color.parseColor("#ccecff"));

		  				TextView textViewLabel2 = new TextView(stoppayreversal.this);
		  				textViewLabel2.setId(k*10000+1);// define id that must be unique
		  				textViewLabel2.setText(R.string.chequeno); // the text
		  				textViewLabel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); // font size
		  				textViewLabel2.setTextColor(Color.parseColor("#065480")); // text color
		  				textViewLabel2.setPadding(0, 0, 5, 0);// set  padding
		  				tr2.addView(textViewLabel2);
		  				
		  				TextView resultValue2 = new TextView(stoppayreversal.this);
		  				resultValue2.setId(k*10000+2);
		  				// The entry holds only its first cheque number, so page i shows
		  				// CHEQUENUMBERk + i - 1. For example, CHEQUENUMBER1 = 100245 with PAGES1 =
		  				// 3 gives 100245, 100246 and 100247. The base must fit an int for
		  				// parseInt; the addition is done in long.
		  				long chequeno = (long)Integer.parseInt(getTagValue(responseXml, "CHEQUENUMBER"+k)) + i - 1;
		  				resultValue2.setText(String.valueOf(chequeno));
		  				resultValue2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		  				resultValue2.setTextColor(Color.parseColor("#242424")); 		  				
		  				resultValue2.setLayoutParams(params);		  				
		  				tr2.addView(resultValue2);
		  				
		  				// define the layout params for each row in the table
		  				tableLayout1.addView(tr2, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		  				
		  				TableRow tr4 = new TableRow(stoppayreversal.this);
		  				tr4.setId(k*100000);		
		  				tr4.setPadding(3, 3, 3, 3);
						tr4.setBackgroundColor(Color.parseColor("#e6f4ff"));
		  				TextView textViewLabel3 = new TextView(stoppayreversal.this);
		  				textViewLabel3.setId(k*100000+1);// define id that must be unique
		  				textViewLabel3.setText(R.string.stoppaydate); // the text
		  				textViewLabel3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); // font size
		  				textViewLabel3.setTextColor(Color.parseColor("#065480")); // text color
		  				textViewLabel3.setPadding(0, 0, 5, 0);// set  padding
		  				tr4.addView(textViewLabel3);

		  				TextView resultValue3 = new TextView(stoppayreversal.this);
		  				resultValue3.setId(k*100000+2);
		  				// Dates and payee names are shown in the uppercased form the worker
		  				// stored.
		  				resultValue3.setText(getTagValue(responseXml, "STOPPAYDATE"+k));
		  				resultValue3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		  				resultValue3.setTextColor(Color.parseColor("#242424")); 		  				
		  				resultValue3.setLayoutParams(params);		  				
		  				tr4.addView(resultValue3);
		  				
		  				// define the layout params for each row in the table
		  				tableLayout1.addView(tr4, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		  				
		  				TableRow tr6 = new TableRow(stoppayreversal.this);
		  				tr6.setId(k*120000);		
		  				tr6.setPadding(3, 3, 3, 3);
		  				tr6.setBackgroundColor(Color.parseColor("#ccecff"));

		  				TextView textViewLabel5 = new TextView(stoppayreversal.this);
		  				textViewLabel5.setId(k*120000+1);// define id that must be unique
		  				textViewLabel5.setText(R.string.lblPayee); // the text
		  				textViewLabel5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); // font size
		  				textViewLabel5.setTextColor(Color.parseColor("#065480")); // text color
		  				textViewLabel5.setPadding(0, 0, 5, 0);// set  padding
		  				tr6.addView(textViewLabel5);
		  				
		  				TextView resultValue5 = new TextView(stoppayreversal.this);
		  				resultValue5.setId(k*120000+2);
		  				resultValue5.setText(getTagValue(responseXml, "FAVOURING"+k));
		  				resultValue5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		  				resultValue5.setTextColor(Color.parseColor("#242424")); 		  				
		  				resultValue5.setLayoutParams(params);		  				
		  				tr6.addView(resultValue5);
		  				
		  				// define the layout params for each row in the table
		  				tableLayout1.addView(tr6, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		  				
		  				TableRow tr8 = new TableRow(stoppayreversal.this);
		  				tr8.setId(k*130000);		
		  				tr8.setPadding(3, 3, 3, 3);
		  				tr8.setBackgroundColor(Color.parseColor("#e6f4ff"));
		  				TextView linkCancel = new TextView(stoppayreversal.this);
		  				linkCancel.setId(k*130000+1);// define id that must be unique
		  				// Html.fromHtml underlines the text so it looks like a link. The label
		  				// repeats this page's computed cheque number so the user can see which
		  				// cheque is reversed.
		  				linkCancel.setText(Html.fromHtml("<u>"+getResources().getString(R.string.cancel)+ " (Cheque no : "+ String.valueOf(chequeno) + ")</u>"));
		  				linkCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);		  				
		  				linkCancel.setLayoutParams(params);		  				
		  				linkCancel.setTextColor(Color.parseColor("#065480")); // text color
		  				linkCancel.setPadding(0, 0, 5, 0);// set  padding
		  				// tag carries account number, cheque number and cheque alpha for the reversal request
		  				linkCancel.setTag(getTagValue(responseXml, "ACNO"+k)+"^"+String.valueOf(chequeno)+"^"+getTagValue(responseXml, "CHEQUEALPHA"+k));
		  				linkCancel.setClickable(true);
		  				// The listener only forwards to onLinkClick, which reads the tag set above
		  				// rather than any captured loop variable.
		  				linkCancel.setOnClickListener(new View.OnClickListener() {
		  			       		@Override
						    	public void onClick(View v) {
		  			       		onLinkClick(v);
						    	}
						    });
		  				tr8.addView(linkCancel);
		  				
		  				// define the layout params for each row in the table
		  				tableLayout1.addView(tr8, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		  				
		  				
		  				// A row with empty white text, used only as a spacer between one cheque's
		  				// block and the next.
		  				TableRow tr9 = new TableRow(stoppayreversal.this);
		  				tr9.setId(k*140000);		
		  				tr9.setPadding(3, 3, 3, 3);
		  				tr9.setBackgroundColor(Color.parseColor("#ccecff"));
		  				TextView textViewLabel10 = new TextView(stoppayreversal.this);
		  				textViewLabel10.setId(k*140000+1);
		  				textViewLabel10.setText(""); // the text
		  				textViewLabel10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); // font size
		  				textViewLabel10.setTextColor(Color.WHITE); // text color
		  				textViewLabel10.setPadding(0, 0, 5, 0);// set  padding
		  				tr9.addView(textViewLabel10);

		  				TextView resultValue10 = new TextView(stoppayreversal.this);
		  				resultValue10.setId(k*140000+2);
		  				resultValue10.setText("");
		  				resultValue10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		  				resultValue10.setTextColor(Color.WHITE); 		  				
		  				resultValue10.setLayoutParams(params);		  				
		  				tr9.addView(resultValue10);
		  				
		  				// define the layout params for each row in the table
		  				tableLayout1.addView(tr9, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		  				

		  			}		  			
		  		}
	    		// Clears any earlier message once the table has been built.
	    		messageView.setText("");
	    	  }
			}
		};
        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpClient client = null;
                try {
                	requestXml = buildStopPayListRequest();
					// The checksum is taken over the request before it is appended, so the
					// checksum never covers itself.
					requestChSum = sha512Safe(requestXml);
					requestXml = appendChecksum(requestXml, requestChSum);
					client = new DefaultHttpClient();
					HttpParams params = client.getParams();
					// Both the connect timeout and the read timeout are 120000 ms, two minutes
					// each.
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);
					HttpPost request = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetStoppaymentReversalList");
					 List nameValuePairs = new ArrayList();
					 // The whole XML goes in a single form field, strRequest, URL-encoded as
					 // UTF-8.
					 nameValuePairs.add(new BasicNameValuePair("strRequest",requestXml));
					request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpEntity httpEntity = client.execute(request).getEntity();
                    if (httpEntity != null)
                    {
                		// The whole reply is uppercased, which is why tag names and the entity
                		// names below are matched in uppercase.
                		responseXml = EntityUtils.toString(httpEntity).toUpperCase();  
                		// A reply that is an HTML page instead of XML is treated as a server
                		// error. A DOCTYPE page maps to errMsg1 and an error-titled page to
                		// errMsg2.
                		if (responseXml.toUpperCase().startsWith("<!DOCTYPE")|| responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
                		{
                			errorMessage = responseXml.toUpperCase().startsWith("<!DOCTYPE") ? getResources().getString(R.string.errMsg1) : getResources().getString(R.string.errMsg2);
	    		        	handler.sendEmptyMessage(0);
	    		        	return;
                		}    		        
                    }
                    
		        	// If the entity was null, responseXml is still null here, and indexOf throws
		        	// into the catch below, which reports errMsg5. A match at index 0 also counts
		        	// as failure, so VSTLRESPONSE must follow some leading text.
		        	if(responseXml.indexOf("VSTLRESPONSE") <= 0)
		    		{
		    			errorMessage = getResources().getString(R.string.errMsg3);
		    			handler.sendEmptyMessage(0);
		    			return;
		    		}
		        	// The payload arrives escaped, so the uppercased entities are decoded. &AMP;
		        	// is decoded last, so "&AMP;LT;" becomes "&LT;" and not "<".
		        	String decodedXml = replaceAllOccurrences(responseXml, "&LT;", "<");
					decodedXml = replaceAllOccurrences(decodedXml, "&GT;", ">");
					decodedXml = replaceAllOccurrences(decodedXml, "&AMP;", "&");
					// the response checksum is computed, extracted and verified
					String checksum = sha512Safe("<VSTLRESPONSE>" + getXmlTagValue(decodedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");
					// The check applies only when the reply carries VSTLCHECKSUM; a reply without
					// it passes. The case-insensitive compare is needed because the stored value
					// was uppercased.
					if(responseXml.indexOf("VSTLCHECKSUM") > 0 && !checksum.equalsIgnoreCase(getXmlTagValue(decodedXml, "VSTLCHECKSUM")))
					{
						errorMessage = getResources().getString(R.string.errMsg4);
						handler.sendEmptyMessage(0);
						return;
					}
		    		// Result code "0" leaves errorMessage empty, which tells the handler to build
		    		// the table. Any other code shows the server's RESULTDESC instead.
		    		if(getTagValue(responseXml, "RESULTCODE").equals("0"))
		    		{
		    			errorMessage = "";
		    			handler.sendEmptyMessage(0);
		    	    	return;
		    		} 		    			
		    		else
		    		{		    			
		    			errorMessage = getTagValue(responseXml, "RESULTDESC");
			    		handler.sendEmptyMessage(0);
		    			return;
		    		}		          		        	
		        }
		        catch (Exception e)
		        {
		        	e.printStackTrace();
		        	// Any failure, including parse errors and a null reply, ends with the generic
		        	// errMsg5 so the handler still dismisses the dialog.
		        	errorMessage = getResources().getString(R.string.errMsg5);
		        	handler.sendEmptyMessage(0);
		        	return;
		        }
		        finally
		        {
		        	// Runs after every return above as well, so each client's connections are
		        	// released once per request.
		        	if (client != null)
		        		client.getConnectionManager().shutdown();
		        }
            	
            }
        };
        thread.start();
    }
    /**
     * These lifecycle overrides only delegate to the base class.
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
    public void onStop()
    {
        super.onStop();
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
    public void onLinkClick(View v) {
		TextView reference = (TextView) v;
		String tagVal = reference.getTag().toString();
		// The regex "\\^" is escaped because split takes a pattern. split drops trailing empty
		// strings, so "12345^100246^" (empty alpha) gives two parts, and the else branch passes ""
		// for the alpha.
		final String[] tagValcnt = tagVal.split("\\^");
		if(tagValcnt.length == 3)
			reverseStopPayment(tagValcnt[0], tagValcnt[1], tagValcnt[2]);
		else
			reverseStopPayment(tagValcnt[0], tagValcnt[1], "");
	}
    
    void reverseStopPayment(final String accountNo, final String chequeNo, final String chequeAlpha)
    {
    	// Reuses the list screen's dialog, which exists only if onCreate passed its network check.
    	progressDialog115.show();
    	final TextView messageView = (TextView) findViewById(R.id.strMsg);
		final Handler handler = new Handler() {	  			
			@Override
			public void handleMessage(Message msg) {		  				
		  			progressDialog115.dismiss();
		  			// Whatever the outcome, the whole table is hidden and replaced by the single
		  			// result message, so further reversals need the list to be loaded again.
		  			TableLayout tl = (TableLayout) findViewById(R.id.tableLayout1);
		  			tl.setVisibility(View.GONE);
		  			messageView.setText(errorMessage);
		  				
		         }
		};
        Thread thread = new Thread() 
        {
            @Override
            public void run() 
            {
                HttpClient client = null;
                try 
                {
                	// Clearing the old list reply means a null entity leads to a null responseXml
                	// and the generic error, not a re-check of stale data.
                	responseXml = null;
                	// Reverses one cheque at a time. The amount is fixed at 0, pages at 1 and the
                	// reason left empty. The cheque number is the per-page value computed in the
                	// table.
                	requestXml = "<VSTLREQUEST>"
              			+ "<REQUESTTYPE>STOPPAYMENTREVERSAL</REQUESTTYPE>"
              			+ "<UNIQUEREQNO>" + java.util.UUID.randomUUID().toString() + "</UNIQUEREQNO>"
              			+ "<PROGID>" + "1" + "</PROGID>"
              			+ "<CHANNEL>" + "MB" + "</CHANNEL>"
              			+ "<SUBCHANNEL>" + "MB" + "</SUBCHANNEL>"
              			+ "<APPSERVLOG>" + "APP1" + "</APPSERVLOG>"
              			+ "<ACNO>" + accountNo + "</ACNO>"
              			+ "<CHEQUENUMBER>" + chequeNo + "</CHEQUENUMBER>"
              			+ "<CHEQUEAMOUNT>" + "0" + "</CHEQUEAMOUNT>"
              			+ "<CHEQUALPHA>" + chequeAlpha + "</CHEQUALPHA>" 
              			+ "<NOOFPAGES>" + "1" + "</NOOFPAGES>"
              			+ "<REVREASON>" + "</REVREASON>"
              			+ sessionTags                       			
              			+ "</VSTLREQUEST>";
                	requestChSum = sha512Safe(requestXml);
					requestXml = appendChecksum(requestXml, requestChSum);
  	
					client = new DefaultHttpClient();
					HttpParams params = client.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);
					HttpPost request = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/StoppaymentReversalRequest");
					 List nameValuePairs = new ArrayList();
					 nameValuePairs.add(new BasicNameValuePair("strRequest",requestXml));
					request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpEntity httpEntity = client.execute(request).getEntity();
                    if (httpEntity != null)
                    {
                		responseXml = EntityUtils.toString(httpEntity).toUpperCase();  
                		if (responseXml.toUpperCase().startsWith("<!DOCTYPE")|| responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
                		{
                			errorMessage = responseXml.toUpperCase().startsWith("<!DOCTYPE") ? getResources().getString(R.string.errMsg1) : getResources().getString(R.string.errMsg2);
	    		        	handler.sendEmptyMessage(0);
	    		        	return;
                		}    		        
                    }
                    
		        	if(responseXml.indexOf("VSTLRESPONSE") <= 0)
		    		{
		    			errorMessage = getResources().getString(R.string.errMsg3);
		    			handler.sendEmptyMessage(0);
		    			return;
		    		}
		        	String decodedXml = replaceAllOccurrences(responseXml, "&LT;", "<");
					decodedXml = replaceAllOccurrences(decodedXml, "&GT;", ">");
					decodedXml = replaceAllOccurrences(decodedXml, "&AMP;", "&");
					// the response checksum is computed, extracted and verified
					String checksum = sha512Safe("<VSTLRESPONSE>" + getXmlTagValue(decodedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");
					if(responseXml.indexOf("VSTLCHECKSUM") > 0 && !checksum.equalsIgnoreCase(getXmlTagValue(decodedXml, "VSTLCHECKSUM")))
					{
						errorMessage = getResources().getString(R.string.errMsg4);
						handler.sendEmptyMessage(0);
						return;
					}
		        	// Both outcomes name the cheque. For example, account 12345, alpha AB and
		        	// cheque 100246 give "12345 " + the cheque-number label + "AB:100246 " +
		        	// either the success text or RESULTDESC.
		        	if(getTagValue(responseXml, "RESULTCODE").equals("0"))
		    		{
		    			errorMessage=accountNo+" "+getResources().getString(R.string.chequeno)+chequeAlpha+":"+chequeNo+" "+getResources().getString(R.string.markedsuccessfullyforreversal);
		    			handler.sendEmptyMessage(0);
		    	    	return;
		    		} 		    			
		    		else
		    		{
		    			errorMessage=accountNo+" "+getResources().getString(R.string.chequeno)+chequeAlpha+":"+chequeNo+" "+getTagValue(responseXml, "RESULTDESC");
			    		handler.sendEmptyMessage(0);
		    			return;
		    		}
                }
            	catch(ClientProtocolException protocolException){
            		protocolException.printStackTrace();
            		errorMessage = getResources().getString(R.string.errMsg7);
                }catch(ConnectTimeoutException ioException){
                	ioException.printStackTrace();
                	errorMessage = getResources().getString(R.string.errMsg6);
                }catch (Exception e)
	            {
                    e.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
	            }
                finally
                {
                    if (client != null)
                        client.getConnectionManager().shutdown();
                }
            	// Reached only from the catch blocks, because each try path returns after
            	// signalling. Each run therefore sends exactly one message, after finally has
            	// closed the client.
            	handler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }
   
	
}

/*
 * Shows the signed-in customer's service requests: onCreate checks the network, shows a progress
 * dialog, and starts a worker thread that posts a request XML and reads the reply. The worker
 * reports back only through the fields responseXml and errorMessage, then sends an empty message
 * to resultHandler, which runs on the UI thread. An empty errorMessage means the reply held at
 * least one request, and the handler then builds a table from it. Any other value is shown as
 * plain text. The sign-out and home icons are wired up before the network check, so they work even
 * when no request is sent.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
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
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class requeststatusview extends SessionActivity
{
	/**
	 * Shown before the worker starts and dismissed only by resultHandler, because it cannot be
	 * cancelled by the user.
	 */
	ProgressDialog progressDialog108;
	/**
	 * Holds the built request and is then replaced by the version that has the appended value,
	 * which is what gets posted.
	 */
	private String requestXml = "";
   private String requestSignature = "";
	/**
	 * The whole response body, upper-cased by the worker, so every later tag lookup uses
	 * upper-case names.
	 */
	String responseXml = null;
	/**
	 * Written by the worker before every message it sends; resultHandler treats an empty string as
	 * success and any other text as the message to display.
	 */
	String errorMessage = null;
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {	 
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, so these two window calls
        // stay ahead of the inflate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater inflater = LayoutInflater.from(this);
    	View myView = inflater.inflate(R.layout.requeststatusview, null);
		setContentView(myView);
		errorMessage = "";
		ImageView signout = (ImageView) findViewById(R.id.imageViewSignOut);
    	signout.setOnClickListener(new View.OnClickListener() 
    	{
    		public void onClick(View v) 
    		{
    			Toast.makeText(requeststatusview.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
    		 	// Waits about 200 ms in four 50 ms sleeps, then kills the whole process in the
    		 	// finally block, so even an interrupted wait still ends the app.
    		 	new Thread() 
    			{
    		    	public void run()
    		    	{
    		     		try
    		     		{
    		     			// wait about 200 ms before killing the process
    		     			int waited = 0;
    		     			while (waited < 200)
    		     			{
    		     				sleep(50);
    		     				waited += 50;
    		     			}
    		    		} catch (InterruptedException e) {
    		    		} finally {
    		    		
    		           		android.os.Process.killProcess(android.os.Process.myPid()); 
    		    		}
    		    	}   
    		 	}.start();
    		}
    	});
    	ImageView homeimg = (ImageView) findViewById(R.id.imageViewHome);
    	homeimg.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v)
    		{
    			// Closes only this screen and returns to whatever activity is below it.
    			finish();
    		}
    	}); 
		final TextView statusText = (TextView) findViewById(R.id.strMsg); 
        
        // With no network, the message is shown and onCreate returns before the dialog, the
        // handler or the worker thread exist, so no request is sent.
        if (!isNetworkAvailable(this))
		{
			errorMessage = getResources().getString(R.string.connotavailable);
			statusText.setText(errorMessage);
    		return;
		}
        progressDialog108 = new ProgressDialog(this);
    	progressDialog108.setMessage(getResources().getString(R.string.waitMsg));
    	progressDialog108.setTitle(R.string.bank_name);
    	progressDialog108.setIndeterminate(true);
    	progressDialog108.setIcon(R.drawable.icon);
    	// Not cancellable, so the user cannot dismiss it while the worker runs; resultHandler
    	// dismisses it on every outcome.
    	progressDialog108.setCancelable(false);
    	AlertDialog.Builder popup = new AlertDialog.Builder(this);
    	popup.setTitle(R.string.bank_name);
    	popup.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			dialog.dismiss();
    		}
    	});
    	progressDialog108.show();
    	// Created on the UI thread inside onCreate, so handleMessage runs there and may touch
    	// views; the worker only ever sends message 0 and passes its data through the fields.
    	final Handler resultHandler = new Handler() 
		{ 
			public void handleMessage(Message msg) 
			{   
				// Dismissed first on every message, whether the result is an error or a list.
				progressDialog108.dismiss();
				if(errorMessage.length() > 0) statusText.setText(errorMessage);
				else 
				{
					System.out.println("KK");
					// One params object is shared by every value cell; weight 1 lets the value
					// column take the width left over by the label column.
					TableRow.LayoutParams params = new TableRow.LayoutParams();
			    	params.weight = 1.0f;
			    	params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			    	TableLayout detailsTable=(TableLayout) findViewById(R.id.accBalDetails);
			    	// The worker leaves errorMessage empty only when COUNT is above zero, so this
			    	// loop runs at least once.
			    	int counts = Integer.parseInt(getTagValue(responseXml,"COUNT".toUpperCase()));
			    	// Each request adds seven rows: request id, date, subject, description,
			    	// status, action taken, and a blank white spacer. The rows alternate between
			    	// two background colours. Row ids are i times a per-row factor, and the cells
			    	// add 1 and 2; for i = 2 the rows get 200, 2000, 20000, 200000, 240000, 260000
			    	// and 280000.
			    	for(int i=1;i<=counts;i++)
    		    	{
			    		TableRow row = new TableRow(requeststatusview.this);
			    		row.setId(i*100);
			            row.setPadding(3,3,3,3);
			    		row.setBackgroundColor(Color.parseColor("#40a0d8"));
				    	TextView tv_AccNo = new TextView(requeststatusview.this);
				    	tv_AccNo.setId(i*100+1);
				    	tv_AccNo.setText(R.string.requestId);
			        	tv_AccNo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			        	tv_AccNo.setTextColor(Color.parseColor("#000000"));
			        	tv_AccNo.setPadding(0,0,5,0);
			        	row.addView(tv_AccNo);
			        	TextView tv_AccNoVal = new TextView(requeststatusview.this);
			        	tv_AccNoVal.setId(i*100+2);
			        	// Values are read from tags numbered by i, so request 1 uses REQUESTID1
			        	// and the later rows use REQUESTDATE1, SUBJECT1 and so on.
			        	tv_AccNoVal.setText(getTagValue(responseXml,"REQUESTID"+i));
			        	tv_AccNoVal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			        	tv_AccNoVal.setTextColor(Color.parseColor("#000000"));
			        	tv_AccNoVal.setLayoutParams(params);
			        	row.addView(tv_AccNoVal);
			        	detailsTable.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			        	
			        	row = new TableRow(requeststatusview.this);
			    		row.setId(i*1000);
			            row.setPadding(3,3,3,3);
			            row.setBackgroundColor(Color.parseColor("#e0b048"));
				    	TextView tv_Bal = new TextView(requeststatusview.this);
				    	tv_Bal.setId(i*1000+1);
				    	tv_Bal.setText(R.string.date);
				    	tv_Bal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				    	tv_Bal.setTextColor(Color.parseColor("#000000"));
				    	tv_Bal.setPadding(0,0,5,0);
				    	row.addView(tv_Bal);
				    	TextView tv_BalVal = new TextView(requeststatusview.this);
				    	tv_BalVal.setId(i*1000+2);
				    	tv_BalVal.setText(getTagValue(responseXml,"REQUESTDATE"+i));
			        	tv_BalVal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			        	tv_BalVal.setTextColor(Color.parseColor("#000000"));
			        	tv_BalVal.setLayoutParams(params);
			        	row.addView(tv_BalVal);
			        	detailsTable.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			        	
			        	row = new TableRow(requeststatusview.this);
			    		row.setId(i*10000);
			            row.setPadding(3,3,3,3);
			    		row.setBackgroundColor(Color.parseColor("#40a0d8"));
				    	TextView tv_UkOR = new TextView(requeststatusview.this);
				    	tv_UkOR.setId(i*10000+1);
				    	tv_UkOR.setText(R.string.subject);
				    	tv_UkOR.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				    	tv_UkOR.setTextColor(Color.parseColor("#000000"));
				    	tv_UkOR.setPadding(0,0,5,0);
				    	row.addView(tv_UkOR);
				    	TextView tv_UkVal = new TextView(requeststatusview.this);
				    	tv_UkVal.setId(i*10000+2);
				    	tv_UkVal.setText(getTagValue(responseXml,"SUBJECT"+i));
			        	tv_UkVal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			        	tv_UkVal.setTextColor(Color.parseColor("#000000"));
			        	tv_UkVal.setLayoutParams(params);
			        	row.addView(tv_UkVal);
			        	detailsTable.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			        	
			        	row = new TableRow(requeststatusview.this);
			    		row.setId(i*100000);
			            row.setPadding(3,3,3,3);
			            row.setBackgroundColor(Color.parseColor("#e0b048"));
				    	TextView tv_DateSet = new TextView(requeststatusview.this);
				    	tv_DateSet.setId(i*100000+1);
				    	tv_DateSet.setText(R.string.description);
				    	tv_DateSet.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				    	tv_DateSet.setTextColor(Color.parseColor("#000000"));
				    	tv_DateSet.setPadding(0,0,5,0);
				    	row.addView(tv_DateSet);
				    	TextView tv_DateSetVal = new TextView(requeststatusview.this);
				    	tv_DateSetVal.setId(i*100000+2);
				    	tv_DateSetVal.setText(getTagValue(responseXml,"DETAILS"+i));
			        	tv_DateSetVal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			        	tv_DateSetVal.setTextColor(Color.parseColor("#000000"));
			        	tv_DateSetVal.setLayoutParams(params);
			        	row.addView(tv_DateSetVal);
			        	detailsTable.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			        	
			        	row = new TableRow(requeststatusview.this);
			    		row.setId(i*120000);
			            row.setPadding(3,3,3,3);
			    		row.setBackgroundColor(Color.parseColor("#40a0d8"));
				    	TextView tv_InBalDt = new TextView(requeststatusview.this);
				    	tv_InBalDt.setId(i*120000+1);
				    	tv_InBalDt.setText(R.string.Status);
				    	tv_InBalDt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				    	tv_InBalDt.setTextColor(Color.parseColor("#000000"));
				    	tv_InBalDt.setPadding(0,0,5,0);
				    	row.addView(tv_InBalDt);
				    	TextView tv_InBalDtVal = new TextView(requeststatusview.this);
				    	tv_InBalDtVal.setId(i*120000+2);
				    	tv_InBalDtVal.setText(getTagValue(responseXml,"STATUS"+i));
			        	tv_InBalDtVal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			        	tv_InBalDtVal.setTextColor(Color.parseColor("#000000"));
			        	tv_InBalDtVal.setLayoutParams(params);
			        	row.addView(tv_InBalDtVal);
			        	detailsTable.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			        	
			        	row = new TableRow(requeststatusview.this);
			    		row.setId(i*130000);
			            row.setPadding(3,3,3,3);
			            row.setBackgroundColor(Color.parseColor("#e0b048"));
				    	TextView tv_InBal = new TextView(requeststatusview.this);
				    	tv_InBal.setId(i*130000+1);
				    	tv_InBal.setText(R.string.actionTaken);
				    	tv_InBal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				    	tv_InBal.setTextColor(Color.parseColor("#000000"));
				    	tv_InBal.setPadding(0,0,5,0);
				    	row.addView(tv_InBal);
				    	TextView tv_InBalVal = new TextView(requeststatusview.this);
				    	tv_InBalVal.setId(i*130000+2);
				    	tv_InBalVal.setText(getTagValue(responseXml,"ACTIONTAKEN"+i));
			        	tv_InBalVal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			        	tv_InBalVal.setTextColor(Color.parseColor("#000000"));
			        	tv_InBalVal.setLayoutParams(params);
			        	row.addView(tv_InBalVal);
			        	detailsTable.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			        	
			        	// The spacer row reuses the description variables for two empty white
			        	// cells, which separates one request's block from the next.
			        	row = new TableRow(requeststatusview.this);
			    		row.setId(i*140000);
			            row.setPadding(3,3,3,3);
			    		row.setBackgroundColor(Color.WHITE);
				    	tv_DateSet = new TextView(requeststatusview.this);
				    	tv_DateSet.setId(i*140000+1);
				    	tv_DateSet.setText("");
				    	tv_DateSet.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				    	tv_DateSet.setTextColor(Color.WHITE);
				    	tv_DateSet.setPadding(0,0,5,0);
				    	row.addView(tv_DateSet);
				    	tv_DateSetVal = new TextView(requeststatusview.this);
				    	tv_DateSetVal.setId(i*140000+2);
				    	tv_DateSetVal.setText("");
			        	tv_DateSetVal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			        	tv_DateSetVal.setTextColor(Color.WHITE);
			        	tv_DateSetVal.setLayoutParams(params);
			        	row.addView(tv_DateSetVal);
			        	detailsTable.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    		    	}
			    	// Clears the waiting text once the table is filled.
			    	statusText.setText("");
				}
			 }
		};
    	Thread thread = new Thread()
		{
    	    @Override
    	    public void run()
    	    {
    	     	HttpClient httpClient = null;
    	     	try
    	     	{
             	   // Order matters: the value from sha512Safe is computed over the XML before
             	   // appendChecksum adds it, and the combined string is what gets posted.
             	   requestXml = buildRequestXml();
             	   requestSignature = sha512Safe(requestXml);
             	   requestXml = appendChecksum(requestXml, requestSignature);
            	   httpClient = new DefaultHttpClient();
            	   HttpParams httpParameters = httpClient.getParams();
            	   // Both the connect timeout and the socket read timeout are 120000 ms, so the
            	   // worker may wait up to two minutes at each stage.
            	   HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
            	   HttpConnectionParams.setSoTimeout(httpParameters, 120000);  
            	   // Building post parameters;
            	   // key and value pair
            	   HttpPost httpPost = new HttpPost(PreferenceHelper.serviceUrl(requeststatusview.this, "https://192.168.1.13/wsSRMS/Service.asmx/getSRMSRequestStatus"));    
            	   // The whole request travels as one form field, strRequest, which is UTF-8
            	   // form-encoded into the POST body.
            	   List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);    
            	   nameValuePair.add(new BasicNameValuePair("strRequest", requestXml));    
            	   //Encoding POST data    
            	   httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));    
            	   HttpResponse response = httpClient.execute(httpPost);    
            	   HttpEntity entity = response.getEntity();
            	   // If there is no entity, responseXml keeps its earlier value, which is null on
            	   // a fresh screen. The indexOf below then throws, and the catch reports errMsg5.
            	   if(entity!=null)
                   {
          	    	 responseXml=EntityUtils.toString(entity).toUpperCase();
                   	 // An HTML page instead of the service reply is mapped to its own message: a
                   	 // DOCTYPE start gives errMsg1 and an HTML error title gives errMsg2.
                   	 if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
                     {
          	    	    if(responseXml.toUpperCase().startsWith("<!DOCTYPE")) errorMessage = getResources().getString(R.string.errMsg1);
          	    	    else errorMessage = getResources().getString(R.string.errMsg2);
          	    	    resultHandler.sendEmptyMessage(0);
          	    	    return;
                     }
                   }
                   // indexOf returns -1 when the marker is absent, so the check "<= 0" also
                   // rejects a body whose first characters are the marker itself.
                   if(responseXml.indexOf("VSTLRESPONSE") <= 0)
                   {
             	     errorMessage = getResources().getString(R.string.errMsg3);
             	     resultHandler.sendEmptyMessage(0);
             	     return;
                   }
                   // The body is already upper-case, so the escapes appear as &LT;, &GT; and
                   // &AMP;. &AMP; is replaced last, so &AMP;LT; becomes &LT; and not <.
                   String decodedXml = replaceAllOccurrences(responseXml, "&LT;", "<");
                   decodedXml = replaceAllOccurrences(decodedXml, "&GT;", ">");
                   decodedXml = replaceAllOccurrences(decodedXml, "&AMP;", "&");
                   String xmlData = "<VSTLRESPONSE>"+getXmlTagValue(decodedXml,"VSTLRESPONSE")+"</VSTLRESPONSE>";
                   // COUNT is read from the raw upper-cased body; a value that is not a number
                   // throws, and the catch reports errMsg5.
                   int counts = Integer.valueOf(getTagValue(responseXml,"COUNT")).intValue();
                   // A positive count signals success with an empty errorMessage; zero or a
                   // negative count shows a fixed "no request" text instead of the table.
                   if(counts > 0)
                   {
                       errorMessage = "";
                       resultHandler.sendEmptyMessage(0);
                       return;
                   } else {
                       errorMessage = "NO REQUEST Found ...";
                       resultHandler.sendEmptyMessage(0);
                       return;
                   }
    	     }catch(Exception e){
    	    	 e.printStackTrace();
    	    	 errorMessage = getResources().getString(R.string.errMsg5);
            	 resultHandler.sendEmptyMessage(0);
    	     } finally {
    	    	 // Runs after every path, including the early returns, and releases the client's
    	    	 // connections.
    	    	 if (httpClient != null)
    	    	     httpClient.getConnectionManager().shutdown();
    	     }
    	    }
    	};
    	thread.start();
    }
	/**
	 * These lifecycle overrides only call through to SessionActivity and add no behaviour of their
	 * own.
	 */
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
	@Override
    protected void onResume() 
    {
        super.onResume();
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

		/**
		 * Each call embeds a fresh random UUID as UNIQUEREQNO, so two requests never carry the
		 * same number. customerId and the raw sessionTags string come from the inherited session
		 * state.
		 */
		private String buildRequestXml() {
			return "<VSTLREQUEST>" +
		       "<REQUESTTYPE>getRequests</REQUESTTYPE>" +
		       "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
		       "<CUSTID>" + customerId + "</CUSTID>" +
		       sessionTags +
		       "</VSTLREQUEST>";
		}
}

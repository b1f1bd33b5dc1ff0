/*
 * Runs one demand draft submission off the UI thread and reports the outcome through the screen's
 * fields. It takes the request XML from the screen's buildDemandDraftRequest, appends a SHA-512
 * checksum, posts it as a form field, and reads the uppercased reply into resultMessage and
 * requestSucceeded. Every path ends by sending empty message 0 to resultHandler, including each
 * exception. That handler's handleMessage runs on the thread that created it and reads the same
 * fields, so they are written before the message goes out.
 */
package com.lanvilix;

import android.os.Handler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * run uses the listener only to reach its screen, the activity whose fields carry both the request
 * inputs and the result back to the handler.
 */
class DraftRequestThread extends Thread {

    final DraftSubmitListener listener;
    final Handler resultHandler;

    DraftRequestThread(DraftSubmitListener listener, Handler resultHandler) {
        this.listener = listener;
        this.resultHandler = resultHandler;
    }
    
    @Override
    public void run()
    {
    	// Declared outside the try so the finally block can shut down its connection manager. It
    	// stays null if a failure comes before it is built, and the null check then skips the
    	// shutdown.
    	DefaultHttpClient httpClient = null;
    	try{	    
    		// Clearing the outputs first means that no older response or earlier success flag is
    		// left for the handler to read when a failure path sets only resultMessage.
    		listener.screen.resultMessage = "";
    		listener.screen.responseXml = "";
    		// build request xml
    		listener.screen.requestSucceeded = false;
    		// buildDemandDraftRequest draws a fresh UUID on each call, so a retry after a failure
    		// goes out with a new UNIQUEREQNO.
    		listener.screen.requestXml = listener.screen.buildDemandDraftRequest();


    		// hashing request xml 

    		listener.screen.requestSignature = SessionActivity.sha512Safe(listener.screen.requestXml);

    		// append hash to request
    		listener.screen.requestXml = SessionActivity.appendChecksum(listener.screen.requestXml,listener.screen.requestSignature);

    		// execute request
    		httpClient = new DefaultHttpClient();
    		HttpParams params = httpClient.getParams();
    		// Both timeouts are in milliseconds. A connect timeout raises ConnectTimeoutException
    		// and gets errMsg6. A read timeout from setSoTimeout raises a socket timeout
    		// exception, which is not that type, so it falls to the generic branch and gets
    		// errMsg5.
    		HttpConnectionParams.setConnectionTimeout(params, 120000); // 120 seconds
    		HttpConnectionParams.setSoTimeout(params, 120000); // 120 seconds
    		HttpPost httppost = new HttpPost(PreferenceHelper.serviceUrl(listener.screen, "https://ebanking.copeduplc.rw/cbsmwwebservice/Accounts.asmx/DemandDraftRequest"));

    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    		// The whole signed XML goes in a single form field named strRequest, URL-encoded as
    		// UTF-8.
    		nameValuePairs.add(new BasicNameValuePair("strRequest", listener.screen.requestXml));
    		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

    		// Get the response
    		HttpResponse response = httpClient.execute(httppost);      
    		HttpEntity entity = response.getEntity();

    		if (entity != null)       
    		{       
    			// The reply is uppercased here, so later tag lookups use uppercase names, and the
    			// REFERENCENO or RESULTDESC text shown to the user comes out in capitals. A reply
    			// that begins with a DOCTYPE or an HTML error title is a gateway page rather than
    			// host XML.
    			listener.screen.responseXml = EntityUtils.toString(entity).toUpperCase();
    			if (listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.screen.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))       
    			{       
    				// Wrong response from gateway
    				if (listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE"))       
    				{       
    					listener.screen.resultMessage = listener.screen.getResources().getString(R.string.errMsg1);       
    				}       
    				else       
    				{       
    					listener.screen.resultMessage = listener.screen.getResources().getString(R.string.errMsg2);       
    				}
    				resultHandler.sendEmptyMessage(0);
    				return;
    			}    
    		} 

    		// This is a string comparison, so only exactly "0" counts as success; any other value
    		// takes the failure branch and shows RESULTDESC.
    		if (SessionActivity.getTagValue(listener.screen.responseXml, "RESULTCODE").equals("0")) 
    		{                 
    			// The message is the reqrefno label, then " : ", then the host's reference number.
    			// For example, a label "Ref" with REFERENCENO "AB12" gives "Ref : AB12".
    			listener.screen.resultMessage = listener.screen.getResources().getString(R.string.reqrefno) + " : " + SessionActivity.getTagValue(listener.screen.responseXml, "REFERENCENO");
    			listener.screen.requestSucceeded = true;
    			resultHandler.sendEmptyMessage(0);
    		} 
    		else 
    		{                
    			listener.screen.requestSucceeded = false;
    			listener.screen.resultMessage = SessionActivity.getTagValue(listener.screen.responseXml, "RESULTDESC");
    			resultHandler.sendEmptyMessage(0);
    			return;
    		}

    	} 
    	catch (ClientProtocolException e)
    	{
    		// The two specific exception types are caught before Exception, and each branch picks
    		// its own message resource before it notifies the handler.
    		e.printStackTrace();
    		listener.screen.resultMessage = listener.screen.getResources().getString(R.string.errMsg7);
    		resultHandler.sendEmptyMessage(0);
    	}
    	catch (ConnectTimeoutException e)
    	{
    		e.printStackTrace();
    		listener.screen.resultMessage = listener.screen.getResources().getString(R.string.errMsg6);
    		resultHandler.sendEmptyMessage(0);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		listener.screen.resultMessage = listener.screen.getResources().getString(R.string.errMsg5);
    		resultHandler.sendEmptyMessage(0);
    	}
    	finally
    	{
    		// This releases the client's connections whether the request succeeded, returned early
    		// or threw.
    		if (httpClient != null)
    		{
    			httpClient.getConnectionManager().shutdown();
    		}
    	}

    }
}

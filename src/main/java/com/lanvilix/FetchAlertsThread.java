/*
 * Runs one alerts request off the UI thread: it builds the request XML on the activity, appends
 * its checksum, posts it as the form field strRequest, then validates the reply. Results go back
 * only through fields on the activity (requestXml, checksum, responseXml, errorMessage), which are
 * written before handler message 0 is sent, so the handler must read them after that message.
 * Success and each failure end with the same empty message 0, and an empty errorMessage marks
 * success.
 */
package com.lanvilix;

import android.os.Handler;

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

class FetchAlertsThread extends java.lang.Thread { 

    private final AlertButtonListener listener;
    private final Handler handler;

    FetchAlertsThread(AlertButtonListener listener, Handler handler) {
    	this.listener = listener;
        this.handler = handler; 
    } 
    
    @Override 
    public void run() {  
    	viewalerts activity = listener.activity;
    	HttpClient httpclient = null;
	    try {
		    activity.requestXml = activity.buildAlertsRequest();
		    activity.checksum = SessionActivity.sha512Safe(activity.requestXml);
        	activity.requestXml = SessionActivity.appendChecksum(activity.requestXml, activity.checksum);
	    	// Cleared before the call so a previous run's error or response cannot be taken for
	    	// this one.
	    	activity.errorMessage = "";  
	    	activity.responseXml = null;

	    	httpclient = new DefaultHttpClient();
	    	HttpParams httpParams = httpclient.getParams();

			// Both limits are 120000 ms, that is two minutes each.
			HttpConnectionParams.setConnectionTimeout(httpParams,120000);//time until a connection is established
			HttpConnectionParams.setSoTimeout(httpParams,120000);//incoming data read...

			HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetDataForAlerts");

	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        nameValuePairs.add(new BasicNameValuePair("strRequest", activity.requestXml));

	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8)); 
	        HttpResponse response = httpclient.execute(httppost);  
	        HttpEntity entity = response.getEntity();  

        	if(entity != null) {  
        		activity.responseXml = EntityUtils.toString(entity);
        		// Upper-cased once, so every later tag name and entity (such as "&LT;") must be
        		// written in upper case.
        		activity.responseXml = activity.responseXml.toUpperCase();
        		// A reply starting with a DOCTYPE or an HTML error title is a server page rather
        		// than service XML, so it gets a fixed message and skips the checksum check.
        		if (activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
		    		if (activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
		    			activity.errorMessage = activity.getResources().getString(R.string.errMsg1);	
		    		}
		    		else {
		    			activity.errorMessage = activity.getResources().getString(R.string.errMsg2);
		    		}
		    		handler.sendEmptyMessage(0);  
        			return;	
		    	}
        	}          			
        	
        	// Unescaped copy used only for the checksum check; responseXml itself stays as received
        	String unescapedXml = SessionActivity.replaceAllOccurrences (activity.responseXml, "&LT;" , "<");
		    unescapedXml = SessionActivity.replaceAllOccurrences (unescapedXml, "&GT;" , ">");
		    unescapedXml = SessionActivity.replaceAllOccurrences (unescapedXml, "&AMP;" , "&");
		    
        	// The checksum is recomputed over the VSTLRESPONSE element rebuilt from its tag value
        	// and compared, ignoring case, with the VSTLCHECKSUM value sent in the reply.
        	String checkSumResult = SessionActivity.sha512Safe("<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(unescapedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");
		    // Because indexOf <= 0 is the test, a tag at position 0 counts the same as a missing
		    // one, and the expected value becomes "0".
		    String checksumString = (activity.responseXml.indexOf("VSTLCHECKSUM") <= 0) ? "0" : SessionActivity.getXmlTagValue(unescapedXml, "VSTLCHECKSUM"); 
        
		    if (! checkSumResult.equalsIgnoreCase(checksumString)) {
		    	//processing error.	    
		    	activity.errorMessage = activity.getResources().getString(R.string.errMsg4);
		    	handler.sendEmptyMessage(0);  
		    	return;	            			    
		    }    
        
		    // Result code 0 leaves errorMessage empty; any other code copies RESULTDESC into it
		    // for display.
		    if (SessionActivity.getTagValue(activity.responseXml, "RESULTCODE").equals("0")) {
		    	activity.errorMessage = "";
		    }
		    else {
		    	activity.errorMessage = SessionActivity.getTagValue(activity.responseXml, "RESULTDESC"); 
		    }
		    handler.sendEmptyMessage(0);  
		    return;     
		    
	    } catch (Exception e) {
	    	e.printStackTrace();   

	    	// Any exception, such as a timeout or a failed read, is reduced to this one generic
	    	// message.
	    	activity.errorMessage = activity.getResources().getString(R.string.errMsg5);
		    handler.sendEmptyMessage(0);  
		    return;	
        } finally {
        	// Runs on the early returns above as well, releasing this client's connections.
        	if (httpclient != null) {
        		httpclient.getConnectionManager().shutdown();
        	}
        }
    } 
}

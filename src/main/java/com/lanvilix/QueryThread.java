/*
 * Runs one request round trip off the UI thread. It asks the listener's screen for request XML,
 * appends a checksum and posts it as the form field strRequest. It then checks the reply for an
 * HTML error page, a VSTLRESPONSE tag and a matching checksum before reading RESULTCODE. Results
 * go back through fields on the listener's screen, written from this thread. Every outcome ends in
 * one handler.sendEmptyMessage(0), so the receiver tells success from failure by whether
 * errorMessage is still empty.
 */
package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class QueryThread extends Thread {
    final SubmitClickListener11 listener;
    final Handler handler;

    QueryThread(SubmitClickListener11 listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        HttpClient httpClient = null;
        try 
	    {    	
	    	// Both fields are reset first because the same screen fields still hold results from
	    	// earlier runs, and an empty errorMessage is what marks success.
	    	listener.screen.errorMessage = "";
	    	listener.screen.responseXml = "";
	    	
	    	//Build request XML and calculate checksum
	    	listener.screen.requestXml = listener.screen.buildRequestXml();    	
	    	// The checksum is computed over the bare request XML and only then attached, so it
	    	// covers the request as built.
	    	listener.screen.requestChecksum = SessionActivity.sha512Safe(listener.screen.requestXml);
	    	listener.screen.requestXml = SessionActivity.appendChecksum(listener.screen.requestXml, 
	    			                             listener.screen.requestChecksum);	
	    	
	    	httpClient = new DefaultHttpClient();
	    	HttpParams params = httpClient.getParams();
				
	    	// The connect and read timeouts are each 120000 ms, that is two minutes.
	    	HttpConnectionParams.setConnectionTimeout(params, 120000);
	    	HttpConnectionParams.setSoTimeout(params, 120000);
				
	    	HttpPost httpPost = new HttpPost("https://ebanking.example/cbsmwwebservice/Accounts.asmx/GetTransactionListForView");
		        		  			
	    	List nameValuePairs = new ArrayList<>();
				
	    	nameValuePairs.add(new BasicNameValuePair("strRequest", listener.screen.requestXml));
	    	httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	    		    	
	    	//Send request using HTTP Post
	    	HttpEntity entity = httpClient.execute(httpPost).getEntity();
		       	    		
	    	if (entity != null) 
	    	{    		
	    		listener.screen.responseXml = EntityUtils.toString(entity);  
	    		
	    		// From here on the whole reply is upper case, so tag names and entities such as
	    		// &LT; are matched in upper case, and RESULTDESC text also ends up upper case.
	    		listener.screen.responseXml = listener.screen.responseXml.toUpperCase();
	    		
		    	// A reply that starts with a DOCTYPE or an HTML error title is a server page
		    	// rather than service XML, and the two cases get different messages.
		    	if (listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
	    			listener.screen.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
		    	{						
					if (listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
						listener.screen.errorMessage = listener.screen.getResources().getString(R.string.errMsg1);
					else
						listener.screen.errorMessage = listener.screen.getResources().getString(R.string.errMsg2);					
				
		    		handler.sendEmptyMessage(0); 							
		    		return;						
	    		}   	    			    		    		
	    	}

	    	// This test is also reached when entity is null, because responseXml is then still
	    	// empty and indexOf returns -1. Only a tag found after the first character passes.
	    	if(listener.screen.responseXml.indexOf("VSTLRESPONSE") <= 0) {
		    	listener.screen.errorMessage = listener.screen.getResources().getString(R.string.errMsg3);
								
				handler.sendEmptyMessage(0); 							
				return;						
			}
		    			
	    	// decoded copy is used only for the checksum check
	    	String decodedResponse = SessionActivity.replaceAllOccurrences(listener.screen.responseXml, "&LT;", "<");
	    	decodedResponse = SessionActivity.replaceAllOccurrences(decodedResponse, "&GT;", ">");	    	
	    	decodedResponse = SessionActivity.replaceAllOccurrences(decodedResponse, "&AMP;", "&");
	    	
	    	// The checksum is recomputed over the VSTLRESPONSE element rebuilt from its decoded
	    	// inner text. For example, inner text X gives the input
	    	// <VSTLRESPONSE>X</VSTLRESPONSE>. The result is compared case-insensitively with the
	    	// VSTLCHECKSUM value.
	    	String checksumResponse = SessionActivity.getXmlTagValue(decodedResponse, "VSTLRESPONSE");
	    	String connectorChecksumValue = "<VSTLRESPONSE>" + checksumResponse +"</VSTLRESPONSE>";
				String connectorChecksum = SessionActivity.sha512Safe(connectorChecksumValue);
	    	
			// When the reply has no VSTLCHECKSUM tag, the value compared against stays "0".
			String responseChecksum = "0"; 
				if(listener.screen.responseXml.indexOf("VSTLCHECKSUM") > 0) {
					responseChecksum = SessionActivity.getXmlTagValue(decodedResponse, "VSTLCHECKSUM");
				}

	    	if(!connectorChecksum.equalsIgnoreCase(responseChecksum)) {
	    		listener.screen.errorMessage = listener.screen.getResources().getString(R.string.errMsg4);
			    		
	    		handler.sendEmptyMessage(0); 							
	    		return;	    		
	    	}
	    	
	    	//Parse XML document	    	
	    	String strCode = SessionActivity.getTagValue(listener.screen.responseXml, "RESULTCODE");	    		    	
	    	
	    	// RESULTCODE is read from the upper-cased raw reply, not from the decoded copy. Code 0
	    	// leaves errorMessage empty, and any other code copies RESULTDESC into it.
	    	if (strCode.equals("0")) 
	    	{		    	
	    		handler.sendEmptyMessage(0); 	    	
			} 	    		    
	    	else 
	    	{				
	    		listener.screen.errorMessage = SessionActivity.getTagValue(listener.screen.responseXml,"RESULTDESC");		
	    		handler.sendEmptyMessage(0);         
	    	}   
		} 	
	    catch (Exception ex) 
		{
	    	// Any exception, such as a timeout or a parse error, maps to errMsg5 and still sends
	    	// message 0.
	    	ex.printStackTrace();
	    	listener.screen.errorMessage = listener.screen.getResources().getString(R.string.errMsg5);
	    	handler.sendEmptyMessage(0);
		}
	    finally
		{
	    	// This also runs after each early return inside the try, so the client's connections
	    	// are released on every path.
	    	if (httpClient != null)
	    		httpClient.getConnectionManager().shutdown();
		}
    }
}

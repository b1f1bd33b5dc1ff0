/*
 * Runs one transaction-list request off the UI thread and reports back through the handler. It
 * builds the request xml through the owning activity, appends a checksum from sha512Safe, and
 * posts the result as the form field strRequest. It then checks the upper-cased reply for an html
 * error page, unescapes the markup, verifies the embedded checksum and reads the result code.
 * Every outcome, success included, first writes the owner's errorMessage and other shared fields
 * and only then sends empty message 0, so the receiver must read errorMessage to tell an empty
 * success from a failure.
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

/**
 * Holds the submit listener, which gives access to the owner activity and the two spinners, plus
 * the handler used to signal the UI thread.
 */
class TransactionFetchThread extends Thread {
	final SubmitClickListener19 listener;
	final Handler handler;
	
	  TransactionFetchThread (SubmitClickListener19 listener, Handler handler) {
		  this.listener = listener;
		  this.handler = handler;
	  }
	
	public void run() {
		try {
	      // Build the VSTL getTransactionList request and attach its checksum.
			listener.owner.errorMessage = "";
			listener.owner.rawResponse = null;
	           
			// The raw spinner position is passed on, and buildTransactionRequest maps positions 0
			// to 3 onto date ranges.
			listener.owner.requestXml = listener.owner.buildTransactionRequest(listener.accountSpinner.getSelectedItem().toString(),listener.periodSpinner.getSelectedItemPosition());
	        listener.owner.requestChecksum = SessionActivity.sha512Safe(listener.owner.requestXml);
	        // The checksum is computed over the bare request before it is appended, so it never
	        // covers itself.
	        listener.owner.requestXml = SessionActivity.appendChecksum(listener.owner.requestXml, listener.owner.requestChecksum);
	        
	        // Connect to the web service and retrieve the response xml string
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpParams httpParams = httpclient.getParams();
        	// The connect and read timeouts are each 120000 ms, which is two minutes.
        	HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
        	HttpConnectionParams.setSoTimeout(httpParams, 120000);
	        HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetTransactionList");
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        nameValuePairs.add(new BasicNameValuePair("strRequest", listener.owner.requestXml));
	        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	        try {
	        HttpResponse response = httpclient.execute(httpPost);
	        HttpEntity entity = response.getEntity();
	    
	        if (entity != null) {
	        	// Upper-casing the whole body lets the later lookups use fixed upper-case names
	        	// such as VSTLRESPONSE and &LT;. If the entity is null, rawResponse stays null and
	        	// the indexOf call after the request block throws, which the outer catch reports
	        	// as errMsg5.
	        	listener.owner.rawResponse = EntityUtils.toString(entity).toUpperCase();
		        
	        	// A body that starts with a doctype or an html error title is a server page rather
	        	// than service xml. The doctype case reports errMsg1, and the other case reports
	        	// errMsg2.
	        	if(listener.owner.rawResponse.toUpperCase().startsWith("<!DOCTYPE") || listener.owner.rawResponse.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
	        		listener.owner.errorMessage = listener.owner.rawResponse.toUpperCase().startsWith("<!DOCTYPE") ? listener.owner.getResources().getString(R.string.errMsg1) : listener.owner.getResources().getString(R.string.errMsg2);
					handler.sendEmptyMessage(0);
					return;
	        	}
	        }
	        } finally {
	        	// This also runs on the early return above, so the connection manager is shut down
	        	// on every path out of the request block.
	        	httpclient.getConnectionManager().shutdown();
	        }
	        
	        // Unescape the markup in the response and read its checksum parts.
	        if (listener.owner.rawResponse.indexOf("VSTLRESPONSE") > 0) {
		        listener.owner.parsedResponse = listener.owner.rawResponse;
				listener.owner.parsedResponse = SessionActivity.replaceAllOccurrences(listener.owner.parsedResponse, "&LT;","<");
		        listener.owner.parsedResponse = SessionActivity.replaceAllOccurrences(listener.owner.parsedResponse, "&GT;", ">");
		       
		        listener.owner.parsedResponse = SessionActivity.replaceAllOccurrences(listener.owner.parsedResponse, "&AMP;", "&");
		       
		        
		        // This second round handles doubly escaped markup. For example, "&AMP;LT;" becomes
		        // "&LT;" after the first round and "<" after this one.
		        listener.owner.parsedResponse = SessionActivity.replaceAllOccurrences(listener.owner.parsedResponse, "&LT;","<");
		        listener.owner.parsedResponse = SessionActivity.replaceAllOccurrences(listener.owner.parsedResponse, "&GT;", ">");
		       
		        listener.owner.parsedResponse = SessionActivity.replaceAllOccurrences(listener.owner.parsedResponse, "&AMP;", "&");
		        
		        // The expected checksum is rebuilt from the VSTLRESPONSE element, wrapped around
		        // its unescaped, upper-cased content.
		        String responseCalculatedChecksum = "<VSTLRESPONSE>" 
		    	          		+ SessionActivity.getXmlTagValue(listener.owner.parsedResponse, "VSTLRESPONSE") + "</VSTLRESPONSE>";
		        responseCalculatedChecksum = SessionActivity.sha512Safe(responseCalculatedChecksum);
		        
		        // When no VSTLCHECKSUM appears, verification is skipped and the reply goes on to
		        // the result code.
		        if (!(listener.owner.rawResponse.indexOf("VSTLCHECKSUM") > 0)) {
		        	//Do Nothing
		        } else {
		        	String responseChecksum = SessionActivity.getXmlTagValue(listener.owner.parsedResponse, "VSTLCHECKSUM");
		        	// The values are compared ignoring case because the received digest was
		        	// upper-cased along with the whole body. A missing tag or a mismatch reports
		        	// errMsg3.
		        	if (responseChecksum == null || !responseCalculatedChecksum.equalsIgnoreCase(responseChecksum.trim())) {
		        		listener.owner.errorMessage = listener.owner.getResources().getString(R.string.errMsg3);
		        		handler.sendEmptyMessage(0);
		        		return;
		        	}
		        }
	        } else {
	        	listener.owner.errorMessage = listener.owner.getResources().getString(R.string.errMsg3);
	        	handler.sendEmptyMessage(0);
		         return;
	        }

	        // Result code "0" means success, which is signalled by an empty errorMessage. Any
	        // other code passes the server's RESULTDESC text on as the message.
	        if(SessionActivity.getXmlTagValue(listener.owner.parsedResponse,"RESULTCODE").equals("0") ) {
	        	listener.owner.errorMessage = "";
	        	handler.sendEmptyMessage(0);
	        	return;
	        } else {		        	
	        	listener.owner.errorMessage = SessionActivity.getXmlTagValue(listener.owner.parsedResponse, "RESULTDESC");
	           handler.sendEmptyMessage(0);
	        }
		}  catch (Exception e) {
			e.printStackTrace();
			listener.owner.errorMessage =listener.owner. getResources().getString(R.string.errMsg5); 
			handler.sendEmptyMessage(0);
			return;
		}
	}
}

/*
 * Sends a transaction request off the main thread and leaves its outcome in the screen's message
 * and requestSucceeded fields. The request XML is built from the PIN field, plus the OTP field
 * when otpRequired is set, and gets a SHA-512 checksum appended. It is then posted as the
 * strRequest form field. The upper-cased reply is rejected if it is an HTML error page or if its
 * VSTLCHECKSUM does not match a hash of its VSTLRESPONSE block; otherwise RESULTCODE decides
 * success. The handler is sent message 0 and reads those fields.
 */
package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.params.HttpConnectionParams;

import org.apache.http.conn.ConnectTimeoutException;

class ConfirmThread2 extends Thread {
	final ConfirmListener listener;
	final Handler handler;
	ConfirmThread2(ConfirmListener listener, Handler handler) {
		this.listener=listener;
		this.handler=handler;
	}
	public void run() {
		org.apache.http.client.HttpClient httpclient = new org.apache.http.impl.client.DefaultHttpClient();
		try {
	  		// These are reset first so that a message or success flag from an earlier run does not
	  		// carry over when this run fails.
	  		listener.screen.message = "";
	  		listener.screen.requestSucceeded=false;
	  		listener.screen.responseXml=null;
	  		if (listener.screen.otpRequired)
	  			listener.screen.requestXml=  listener.screen.buildRequestXml(listener.pinRef.getText().toString(),listener.otpRef.getText().toString(), 1);
	  		else
	  			listener.screen.requestXml=  listener.screen.buildRequestXml(listener.pinRef.getText().toString(),"", 1);
  		  	// The checksum covers the request as built, so hashing must come before
  		  	// appendChecksum.
  		  	listener.screen.checksum = SessionActivity.sha512Safe(listener.screen.requestXml);
  		  	listener.screen.requestXml= SessionActivity.appendChecksum(listener.screen.requestXml, listener.screen.checksum);
  		  	
  		  	org.apache.http.params.HttpParams httpParameters = httpclient.getParams();
  		  	// 120000 ms: two minutes to connect and two minutes for each socket read.
  		  	HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
  		  	HttpConnectionParams.setSoTimeout(httpParameters, 120000);
  		  	org.apache.http.client.methods.HttpPost httppost = new org.apache.http.client.methods.HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GenerateTransaction");
  		  	List<org.apache.http.message.BasicNameValuePair> nameValuePairs = new ArrayList<>();
  		  	nameValuePairs.add(new org.apache.http.message.BasicNameValuePair("strRequest", listener.screen.requestXml));
  		  	httppost.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
  		  	org.apache.http.HttpResponse response = httpclient.execute(httppost);
  		  	org.apache.http.HttpEntity webResponse = response.getEntity();
  		  	if (webResponse != null) {
  				// The whole body is upper-cased, so every tag name and prefix compared below must
  				// be in upper case.
  				listener.screen.responseXml = org.apache.http.util.EntityUtils.toString(webResponse).toUpperCase();
  				if (listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.screen.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
  					// A DOCTYPE page gets errMsg1 and an HTML error title gets errMsg2; in both
  					// cases the checksum step is skipped.
  					if (listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
  						listener.screen.message=listener.screen.getResources().getString(R.string.errMsg1);
  					else
  						listener.screen.message=listener.screen.getResources().getString(R.string.errMsg2);
  					handler.sendEmptyMessage(0);
						return;
					}
			}
  		
  		  	// The checksum is checked on the entity-decoded copy; tag values are read from the raw response
  		  	String decodedXml = SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(listener.screen.responseXml, "&LT;", "<"), "&GT;", ">"),"&AMP;", "&");
  	  		// The received checksum falls back to "0" when VSTLCHECKSUM is missing or sits at
  	  		// index 0, and the computed hash is then compared against "0".
  	  		String recChecksum=(listener.screen.responseXml.indexOf("VSTLCHECKSUM")> 0 ?SessionActivity.getXmlTagValue(decodedXml, "VSTLCHECKSUM") : "0");
  	  		String calChecksum=SessionActivity.sha512Safe("<VSTLRESPONSE>"+SessionActivity.getXmlTagValue(decodedXml, "VSTLRESPONSE")+"</VSTLRESPONSE>");
  	  		// equalsIgnoreCase is needed because the received checksum was upper-cased along with
  	  		// the rest of the body.
  	  		if (!calChecksum.equalsIgnoreCase(recChecksum)) {
  	  			listener.screen.message=listener.screen.getResources().getString(R.string.errMsg4);
  	  			handler.sendEmptyMessage(0);
	  	  		return;
			}
				
			// Only RESULTCODE "0" is success. The message is then the success text with the
			// SCROLLID value appended directly after it.
			if (SessionActivity.getTagValue(listener.screen.responseXml,"RESULTCODE").equals("0")) {
	  			listener.screen.message=listener.screen.getResources().getString(R.string.fundsuccemsg)+SessionActivity.getTagValue(listener.screen.responseXml,"SCROLLID");
	  		  	listener.screen.requestSucceeded=true;
	  		  	handler.sendEmptyMessage(0);
			  	return;
			}
		    else {
			    listener.screen.requestSucceeded=false;
			    listener.screen.message =SessionActivity.getTagValue(listener.screen.responseXml,"RESULTDESC");
			    handler.sendEmptyMessage(0);
			    return;
		    }
		} catch (org.apache.http.client.ClientProtocolException e1) {
			e1.printStackTrace();
			listener.screen.message=listener.screen.getResources().getString(R.string.errMsg7);
			handler.sendEmptyMessage(0);
		} catch (ConnectTimeoutException e1) {
			e1.printStackTrace();
		    listener.screen.message=listener.screen.getResources().getString(R.string.errMsg6);
		    handler.sendEmptyMessage(0);
		} catch (Exception e1) {
			e1.printStackTrace();
		    listener.screen.message=listener.screen.getResources().getString(R.string.errMsg5);
		    handler.sendEmptyMessage(0);
		} finally {
			// The client is created per run and shut down here on every exit, early returns
			// included.
			httpclient.getConnectionManager().shutdown();
		}
	}
}

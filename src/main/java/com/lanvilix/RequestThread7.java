/*
 * Runs one transaction-list request off the UI thread and reports the outcome only through fields
 * on listener.activity. It builds the request from the date field and the spinner position,
 * appends a checksum, and posts it form-encoded to one of two web methods picked by that same
 * position. The uppercased reply is rejected if it is an HTML page. Otherwise it is unescaped, its
 * VSTLRESPONSE element is rehashed and compared with VSTLCHECKSUM, and RESULTCODE decides success.
 * Each exit sets strError and sends one empty message 0 to handler, and the finally block then
 * shuts down the client's connection manager.
 */
package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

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

class RequestThread7 extends Thread {

	/**
	 * Gives access to the activity whose fields carry the request, the reply and the error, and to
	 * the spinner whose position picks the request type.
	 */
	final FetchClickListener listener;
	/**
	 * Receives only an empty message 0, so the outcome has to be read from the listener.activity
	 * fields.
	 */
	final Handler handler;

	RequestThread7(FetchClickListener listener, Handler handler) {
		this.listener = listener;

		this.handler = handler;
	}
	
	@Override
	public void run() {
		
		// Loads Request string
		
		final HttpClient httpclient = new DefaultHttpClient();
		try {
			listener.activity.strRequest = listener.activity.buildRequest(listener.activity.trnDate.getText().toString(), listener.spinner.getSelectedItemPosition());
			
			//Finds checkSum of request & appends to strRequest
			listener.activity.checkSum = SessionActivity.sha512Safe(listener.activity.strRequest);
			listener.activity.strRequest = SessionActivity.appendChecksum(listener.activity.strRequest, listener.activity.checkSum);

			listener.activity.strError = "";
			// Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
			listener.activity.strResponse = null;
			final HttpParams httpParameters = httpclient.getParams();
			// The connect timeout and the socket-read timeout are each 120000 ms, two minutes, so
			// run can block that long in each phase.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
			HttpConnectionParams.setSoTimeout(httpParameters, 120000);
	    		        
			// Position 0 selects GetPendingTransactionList and any other position selects
			// GetTransactionListForView, the same position that was passed to buildRequest.
			final String webmethod = (listener.spinner.getSelectedItemPosition()==0)?"GetPendingTransactionList":"GetTransactionListForView";
			final HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/" + webmethod);
			
	    	final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    	nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.strRequest));
	    	httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	    		        
	    	// Blocks this thread until the reply arrives, or until a timeout or an I/O error
	    	// throws into the catch below.
	    	final HttpResponse response = httpclient.execute(httpPost);
			final HttpEntity entity = response.getEntity();
					
			if (entity != null) {
				// The whole body is uppercased. That is why every tag name and entity below is
				// written in capitals, for example "&LT;".
				listener.activity.strResponse = EntityUtils.toString(entity).toUpperCase();
			
				if (listener.activity.strResponse.toUpperCase().startsWith("<!DOCTYPE") 
						|| listener.activity.strResponse.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
					// A DOCTYPE page maps to errMsg1 and the error-title page maps to errMsg2.
					if (listener.activity.strResponse.toUpperCase().startsWith("<!DOCTYPE")) {
						listener.activity.strError = listener.activity.getResources().getString(R.string.errMsg1);
					} else {
						listener.activity.strError = listener.activity.getResources().getString(R.string.errMsg2);
					}
					handler.sendEmptyMessage(0);
					return;
				}
			}
			
			// The body carries escaped XML. &AMP; is replaced last, so "&AMP;LT;" becomes the
			// literal "&LT;" and not "<".
			String respFromXml = SessionActivity.replaceAllOccurrences(listener.activity.strResponse,"&LT;", "<");
			respFromXml = SessionActivity.replaceAllOccurrences(respFromXml,"&GT;", ">");
			respFromXml = SessionActivity.replaceAllOccurrences(respFromXml,"&AMP;", "&");
			// The VSTLRESPONSE content is wrapped back in its opening and closing tags before
			// hashing, so the hash covers the whole element.
			String respToCheckSum = "<VSTLRESPONSE>"+SessionActivity.getXmlTagValue(respFromXml,"VSTLRESPONSE")+"</VSTLRESPONSE>";
			String respFromCheckSum = SessionActivity.sha512Safe(respToCheckSum);
			// The indexOf > 0 test checks the raw uppercased body. Without the tag, the expected
			// value becomes "0", and the comparison below has to match that.
			String checkSumFile = (listener.activity.strResponse.indexOf("VSTLCHECKSUM") > 0)?
					SessionActivity.getXmlTagValue(respFromXml,"VSTLCHECKSUM"):"0";
			
			// The comparison ignores case because the returned checksum was uppercased along with
			// the rest of the body.
			if (!respFromCheckSum.equalsIgnoreCase(checkSumFile)) {
				listener.activity.strError = listener.activity.getResources().getString(R.string.errMsg4);
				handler.sendEmptyMessage(0);
				return;
			}   
			
			// RESULTCODE and RESULTDESC are read from the still-escaped strResponse, not from
			// respFromXml.
			if (SessionActivity.getTagValue(listener.activity.strResponse,"RESULTCODE").equals("0")) {
				listener.activity.strError = "";
		      
			}
			else {
				// On any code other than "0", the server's RESULTDESC text becomes strError.
				listener.activity.strError = SessionActivity.getTagValue(listener.activity.strResponse,"RESULTDESC");
				handler.sendEmptyMessage(0);
				return;
			}
	    		        
			handler.sendEmptyMessage(0);
			return;
				
		} catch (Exception en) {
			en.printStackTrace();
			// Every exception ends here with errMsg5, whether it comes from a timeout, a network
			// failure or a reply with no body.
			listener.activity.strError = listener.activity.getResources().getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
			return;
		} finally {
			// This runs after every return above, so the client's connections are released on
			// every path.
			httpclient.getConnectionManager().shutdown();
		}
		
	}
}

/*
 * Performs the MMID generation request on a background thread and leaves the outcome in the
 * activity's statusMessage before signalling the handler. It reads the account and PIN from the
 * listener's widgets, has the activity build the request XML and append a SHA-512 checksum, and
 * posts the result as the form field strRequest. The reply is uppercased, its escaped entities are
 * decoded, and a checksum over the VSTLRESPONSE element is compared with the one the server sent.
 * Every exit path sets statusMessage and then sends empty message 0, so the handler can read the
 * message on the UI thread.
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

//Start the Thread to do the Network Communication
class TransferThread extends Thread {
			/**
			 * Gives the thread access to the activity and to the spinner and PIN field it reads
			 * from.
			 */
			final SubmitClickListener7 listener;

			TransferThread(SubmitClickListener7 listener , Handler h) {
				super();
				this.listener = listener;
				this.handler = h;
				
			}
			final Handler handler;
			@Override
			public void run() {
				HttpClient httpclient = null;
				try {
					//Build Request Xml for MMID generation
					listener.activity.requestXml = listener.activity.buildRequest(
							listener.accountSpinner.getSelectedItem().toString(),
							listener.pinEditText.getText().toString()
							);
					
					//Need to generate Checksum for Request Xml
					listener.activity.checksum = SessionActivity.sha512Safe(listener.activity.requestXml);
					//Append the Request Xml with Checksum Details
					listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.checksum);
					
					listener.activity.statusMessage = "";
					// Null, not "": with no reply the decoding below throws and the catch reports errMsg5.
					listener.activity.responseBody = null;
		
					// Create the HTTP client
					httpclient = new DefaultHttpClient();
					// Both the connect timeout and the socket read timeout are 120000 ms, which is
					// 2 minutes each.
					HttpParams httpParams = httpclient.getParams();
					//Set the Connection Time-out to 2 minutes
					HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
					HttpConnectionParams.setSoTimeout(httpParams, 120000);
					HttpPost httpPost = null;
					httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GENMMID");           
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
					nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
					// Execute HTTP Post Request
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
					HttpResponse response = httpclient.execute(httpPost);
					
					HttpEntity e = response.getEntity();          
					if (e != null) {
						// The whole body is uppercased, so every tag lookup below uses uppercase
						// names.
						listener.activity.responseBody = EntityUtils.toString(e).toUpperCase();
						//Check for Server Error Message
						if(listener.activity.responseBody.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							// A body starting with "<!DOCTYPE" gives errMsg1, and an HTML error
							// title gives errMsg2; checksum checking is skipped.
							listener.activity.statusMessage = listener.activity.responseBody.toUpperCase().startsWith("<!DOCTYPE") ? 
									listener.activity.getResources().getString(R.string.errMsg1) : listener.activity.getResources().getString(R.string.errMsg2);
									handler.sendEmptyMessage(0);
									return;
						}                 
					}
					//Decode the escaped &LT;, &GT; and &AMP; entities
					String decodedResponse = SessionActivity.replaceAllOccurrences(listener.activity.responseBody, "&LT;", "<");
					decodedResponse = SessionActivity.replaceAllOccurrences(decodedResponse, "&GT;", ">");
					decodedResponse = SessionActivity.replaceAllOccurrences(decodedResponse, "&AMP;", "&");
		
					//Verify the Response Xml Checksum
					String computedChecksum = SessionActivity.sha512Safe("<VSTLRESPONSE>"+SessionActivity.getXmlTagValue(decodedResponse, "VSTLRESPONSE")+"</VSTLRESPONSE>");
					// When VSTLCHECKSUM is missing, indexOf is -1, so the received value becomes
					// "0" and cannot equal a SHA-512 result; the comparison then fails into
					// errMsg4.
					String receivedChecksum = listener.activity.responseBody.indexOf("VSTLCHECKSUM") > 0 ? SessionActivity.getXmlTagValue(decodedResponse, "VSTLCHECKSUM") : "0";
					if(computedChecksum.equalsIgnoreCase(receivedChecksum)) {           
						// RESULTCODE "0" means success, and the MMID is appended to the mmidmsg
						// text; any other code shows the server's RESULTDESC.
						if(SessionActivity.getTagValue(listener.activity.responseBody, "RESULTCODE").equals("0")) {
							listener.activity.statusMessage = listener.activity.getResources().getString(R.string.mmidmsg) + SessionActivity.getTagValue(listener.activity.responseBody, "MMID");
						}
						else {
							listener.activity.statusMessage = SessionActivity.getTagValue(listener.activity.responseBody, "RESULTDESC");
						}
						handler.sendEmptyMessage(0);
					}
					else{
						listener.activity.statusMessage = listener.activity.getResources().getString(R.string.errMsg4);
						handler.sendEmptyMessage(0);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including one from decoding a null body, ends here with
					// errMsg5, so the handler still receives exactly one message.
					listener.activity.statusMessage = listener.activity.getResources().getString(R.string.errMsg5);
					handler.sendEmptyMessage(0);
				} finally {
					// httpclient is null when the failure happened before the client was created.
					if (httpclient != null) {
						httpclient.getConnectionManager().shutdown();
					}
				}
			} 		
		}

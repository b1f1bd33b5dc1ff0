/*
 * Runs the charges query off the UI thread. It builds the charges request XML, appends a checksum
 * computed by sha512Safe, and posts the result as the form field strRequest. It then checks the
 * reply's format and checksum before reading the result code. Outcomes go into the shared
 * rtgsefttransfer fields charges, transferSuccessful and resultMessage. One empty message then
 * goes to the handler so ChargesHandler can update the screen.
 */
package com.lanvilix;

import android.os.Handler;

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
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

class ChargesThread extends Thread {
	@Override
	public void run() {
		HttpClient httpClient = null;
		try {
			// Reset first, so a failure at any later step leaves transferSuccessful false and
			// ChargesHandler shows the form again.
			listener.screen.resultMessage = "";
			listener.screen.transferSuccessful = false;
			// The amount comes straight from the input field, since screen.amount is only filled
			// by ChargesHandler after a successful query.
			listener.screen.requestXml = listener.screen.buildChargesRequest(listener.screen.debitAccount, listener.amountField.getText().toString());
			listener.screen.checksum = SessionActivity.sha512Safe(listener.screen.requestXml);
			listener.screen.requestXml = SessionActivity.appendChecksum(listener.screen.requestXml, listener.screen.checksum);
			listener.screen.responseXml = null;
			
			httpClient = new DefaultHttpClient();
			HttpParams httpParameters = httpClient.getParams();
			// Both timeouts are in milliseconds, so connecting or a stalled read may each wait up
			// to two minutes.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 120000 );
			HttpConnectionParams.setSoTimeout(httpParameters, 120000);

			HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/RTGSNEFTCharges");
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(
					new BasicNameValuePair("strRequest", listener.screen.requestXml));
			
			httpPost.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			
			if (httpEntity != null) {
				// The whole body is uppercased, so later tag names are matched in upper case and
				// the received checksum has to be compared ignoring case.
				listener.screen.responseXml = EntityUtils.toString(httpEntity).toUpperCase();
					if (listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE")
							|| listener.screen.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
						listener.screen.resultMessage = listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE")? listener.screen.getResources().getString(R.string.errMsg1) : listener.screen.getResources().getString(R.string.errMsg2);
						handler.sendEmptyMessage(0);
						return;
					}		
			}

			// The tag must sit past index 0; in a normal reply starting "<VSTLRESPONSE>" it is
			// found at index 1.
			if (listener.screen.responseXml.indexOf("VSTLRESPONSE") <= 0) {
				listener.screen.resultMessage = listener.screen.getResources().getString(R.string.errMsg3);
				handler.sendEmptyMessage(0);
				return;
			}
			
			String responseXmlNew = listener.screen.responseXml;
			// Escaped markup in the body is decoded before tags are extracted, with &AMP; handled
			// last.
			responseXmlNew = SessionActivity.replaceAllOccurrences(responseXmlNew, "&LT;", "<");
			responseXmlNew = SessionActivity.replaceAllOccurrences(responseXmlNew, "&GT;", ">");
			responseXmlNew = SessionActivity.replaceAllOccurrences(responseXmlNew, "&AMP;", "&");

			// the response is only trusted when its checksum matches the hash of the response body
			String strCheckSum = listener.screen.responseXml.indexOf("VSTLCHECKSUM") <= 0? "0" : SessionActivity.getXmlTagValue(responseXmlNew,"VSTLCHECKSUM");
			// The expected checksum is recomputed over the decoded VSTLRESPONSE content rewrapped
			// in its tags; when the VSTLCHECKSUM tag is absent, "0" is compared instead.
			String checkSum = SessionActivity.sha512Safe("<VSTLRESPONSE>"
					+ SessionActivity.getXmlTagValue(responseXmlNew,"VSTLRESPONSE")
					+ "</VSTLRESPONSE>");


			if (!checkSum.equalsIgnoreCase(strCheckSum)) {				
				listener.screen.resultMessage = listener.screen.getResources().getString(R.string.errMsg4);
				handler.sendEmptyMessage(0);
				return;
			}

			// Result fields are read from the undecoded body. Code "0" stores the charge amount
			// and sets transferSuccessful; any other code passes RESULTDESC on as the message.
			if (SessionActivity.getTagValue(listener.screen.responseXml,"RESULTCODE").equals("0")) {
				listener.screen.charges = SessionActivity.getTagValue(listener.screen.responseXml,"RTGSNEFTCHARGEAMT");
				listener.screen.transferSuccessful = true;
				handler.sendEmptyMessage(0);
				return;
			} else {
				listener.screen.transferSuccessful = false;
				listener.screen.resultMessage = SessionActivity.getTagValue(listener.screen.responseXml,"RESULTDESC");
				handler.sendEmptyMessage(0);
				return;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			listener.screen.resultMessage = listener.screen.getResources().getString(R.string.errMsg7);
		} catch (ConnectTimeoutException e1) {
			e1.printStackTrace();
			listener.screen.resultMessage = listener.screen.getResources().getString(R.string.errMsg6);			
		} catch (Exception e) {
			e.printStackTrace();
			listener.screen.resultMessage = listener.screen.getResources().getString(R.string.errMsg5);
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}		
		handler.sendEmptyMessage(0);
	}
	
	ChargesThread(ChargesClickListener listener, Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}

	final Handler handler;

	final ChargesClickListener listener;
}

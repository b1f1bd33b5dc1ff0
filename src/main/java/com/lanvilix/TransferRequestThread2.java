/*
 * Sends a PIN-confirmed transfer on a background thread and leaves the outcome in the message and
 * success fields of listener.activity for the Handler it was given. The request XML is built from
 * the PIN field, hashed, given its checksum and posted as the strRequest form field. The reply is
 * upper-cased, checked for HTML error pages, required to contain VSTLRESPONSE and matched against
 * its VSTLCHECKSUM before RESULTCODE is read. Every return and catch sets message first and then
 * posts one empty message, so the handler reads fields that are already filled in.
 */
package com.lanvilix;

import android.os.Handler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

class TransferRequestThread2 extends Thread{
	final TransferConfirmListener listener;
	final Handler handler;

	TransferRequestThread2(TransferConfirmListener parent, Handler protocolHandler) {
		listener = parent;
		handler = protocolHandler;
	}

	public void run() {
		DefaultHttpClient httpClient = null;
		try {
			// Clearing the shared result fields first means an early exit never hands the handler
			// the message or success flag left over from an earlier attempt.
			listener.activity.message = "";
			listener.activity.success = false;
			listener.activity.responseXml = null;
			
			listener.activity.requestXml = listener.activity.buildTransferRequest (listener.pinField.getText().toString());
			// The hash covers the XML before appendChecksum runs, so these two steps must stay in
			// this order.
			listener.activity.requestChecksum = SessionActivity.sha512Safe (listener.activity.requestXml);
			listener.activity.requestXml = SessionActivity.appendChecksum (listener.activity.requestXml, listener.activity.requestChecksum);
			
			httpClient = new DefaultHttpClient();
			final HttpParams httpParameters = httpClient.getParams();
			// Both values are milliseconds: two minutes to connect and two minutes of silence
			// allowed while reading.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
			HttpConnectionParams.setSoTimeout(httpParameters, 120000);
			
			final HttpPost httpPost = new HttpPost ("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/OtherBankTransfer");
			final List<NameValuePair>nameValuePairs = new ArrayList <NameValuePair>();
		    nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
		    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		    
			final HttpResponse httpResponse = httpClient.execute (httpPost);
			final HttpEntity httpEntity = httpResponse.getEntity();

			if (httpEntity != null) {
				listener.activity.responseXml = EntityUtils.toString(httpEntity);
				// After upper-casing, every tag name and entity searched below is written in
				// capitals, and RESULTDESC also reaches the user in capitals.
				listener.activity.responseXml = listener.activity.responseXml.toUpperCase();
				if (listener.activity.responseXml.toUpperCase().startsWith ("<!DOCTYPE") || listener.activity.responseXml.toUpperCase().startsWith ("<HTML><HEAD><TITLE>ERROR")) {
					listener.activity.message = listener.activity.responseXml.toUpperCase().startsWith ("<!DOCTYPE") ? listener.activity.getResources().getString(R.string.errMsg1):listener.activity.getResources().getString(R.string.errMsg2);
					handler.sendEmptyMessage (0);
					return;
				}
			}

			// When no entity came back, responseXml is still null, so this call throws and the
			// catch reports errMsg5. A match at index 0 is also treated as missing.
			if (listener.activity.responseXml.indexOf("VSTLRESPONSE") <= 0) {
				listener.activity.message = listener.activity.getResources().getString(R.string.errMsg3);
				handler.sendEmptyMessage (0);
				return;
			}

			// Entity-decoded copy, used only to verify the response checksum
			String decodedXml = SessionActivity.replaceAllOccurrences (listener.activity.responseXml, "&LT;", "<");
			decodedXml = SessionActivity.replaceAllOccurrences (decodedXml, "&GT;", ">");
			// &AMP; is replaced last so that an encoded "&AMP;LT;" becomes "&LT;" and is not
			// decoded a second time into "<".
			decodedXml = SessionActivity.replaceAllOccurrences (decodedXml, "&AMP;", "&");
			String responseChecksum = SessionActivity.sha512Safe ("<VSTLRESPONSE>" + SessionActivity.getXmlTagValue (decodedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");

			// A reply without a VSTLCHECKSUM tag is compared against the string "0". The
			// comparison ignores case because the received value was upper-cased.
			if (!responseChecksum.equalsIgnoreCase((listener.activity.responseXml.indexOf("VSTLCHECKSUM") <= 0) ? "0":SessionActivity.getXmlTagValue (decodedXml, "VSTLCHECKSUM"))) {
				listener.activity.message = listener.activity.getResources().getString(R.string.errMsg4);
				handler.sendEmptyMessage (0);
				return;
			}

			String resultCode = SessionActivity.getTagValue (listener.activity.responseXml, "RESULTCODE");
			// Only result code "0" counts as success. The message is then the success text
			// followed by the REFNO value; otherwise the server's RESULTDESC is shown.
			if (resultCode.equals("0")) {
				listener.activity.message = listener.activity.getResources().getString(R.string.otherBankSucessMsg) + SessionActivity.getTagValue (listener.activity.responseXml, "REFNO");
				listener.activity.success = true;
				handler.sendEmptyMessage (0);
			} else {
				listener.activity.success = false;
				listener.activity.message = SessionActivity.getTagValue (listener.activity.responseXml, "RESULTDESC");
				handler.sendEmptyMessage (0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.activity.message = listener.activity.getResources().getString(R.string.errMsg5);
			handler.sendEmptyMessage (0);
		} finally {
			// Shutting down the connection manager in finally releases the connection on every
			// exit, including the early returns.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}
}

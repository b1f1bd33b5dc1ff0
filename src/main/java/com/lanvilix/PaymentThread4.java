/*
 * Background worker started by ConfirmClickListener18 that submits a tax payment and ends every
 * path with one sendEmptyMessage(0). It resets the activity's message, paymentSuccess and
 * response, signs the request XML with its sha512Safe hash, posts it and stores the upper-cased
 * reply. RESULTCODE is read only after the reply shows a VSTLRESPONSE element whose recomputed
 * hash matches VSTLCHECKSUM. Success sets paymentSuccess and a message ending in the reference
 * number. Any failure leaves a string resource or the server's RESULTDESC in message.
 */
package com.lanvilix;

import android.os.Handler;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

class PaymentThread4 extends Thread {
	final ConfirmClickListener18 listener;
	final Handler handler;
	
	PaymentThread4(ConfirmClickListener18 listener, Handler handler){
		this.listener=listener;
		this.handler=handler;
	}
	
	@Override
	public void run() {
		
		HttpClient httpclient = null;
		try {
			listener.activity.message="";
			listener.activity.paymentSuccess=false;
			// Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
			listener.activity.response=null;
			listener.activity.signedRequest = listener.activity.buildRequestXml();

			listener.activity.checksum = SessionActivity.sha512Safe(listener.activity.signedRequest);
			// The hash covers the unsigned XML. appendChecksum then attaches it, and the combined
			// text is what gets posted.
			listener.activity.signedRequest = SessionActivity.appendChecksum(listener.activity.signedRequest, listener.activity.checksum);
			httpclient = new DefaultHttpClient();
			HttpParams params = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 120000);
			HttpConnectionParams.setSoTimeout(params, 120000);
			HttpPost httppost = new HttpPost(
					"https://ebanking.bank.example/cbsmwwebservice/VSTLRequestService.asmx/MakeTaxPayment");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.signedRequest));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			org.apache.http.HttpEntity entity = response.getEntity();
			if (entity != null) {
				// Upper-casing here means the later toUpperCase calls change nothing, and every
				// tag name below must be written in capitals.
				listener.activity.response = EntityUtils.toString(entity).toUpperCase();

				if (listener.activity.response.toUpperCase().startsWith("<!DOCTYPE")
						|| listener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
					if (listener.activity.response.toUpperCase().startsWith("<!DOCTYPE")) {
						listener.activity.message = listener.activity.getResources().getString(R.string.errMsg1);

					} else
						listener.activity.message = listener.activity.getResources().getString(R.string.errMsg2);
					handler.sendEmptyMessage(0);
					return;
				}
			}

			int i;
			String serverHash = "0";
			// indexOf gives -1 when the tag is absent. A result of 0 is rejected too, so the name
			// must follow at least one character: "<VSTLRESPONSE>..." gives 1 and passes.
			i = listener.activity.response.indexOf("VSTLRESPONSE");
			
			  if (i <= 0) { listener.activity.message =
			  listener.activity.getResources().getString(R.string.errMsg3);
			  handler.sendEmptyMessage(0); return; }

			// Entity-decoded copy used only for checksum verification
			String decodedResponse = SessionActivity.replaceAllOccurrences(listener.activity.response, "&LT;", "<");
			decodedResponse = SessionActivity.replaceAllOccurrences(decodedResponse, "&GT;", ">");
			// &AMP; is replaced last, so an escaped sequence such as "&AMP;LT;" ends as "&LT;" and
			// is not decoded twice into "<".
			decodedResponse = SessionActivity.replaceAllOccurrences(decodedResponse, "&AMP;", "&");

			// The local hash covers the decoded, upper-cased body re-wrapped in its VSTLRESPONSE
			// tags. The server's checksum must have been made over that same text for the two to
			// match.
			String localHash = SessionActivity.sha512Safe("<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(decodedResponse, "VSTLRESPONSE")+ "</VSTLRESPONSE>");

			i = listener.activity.response.indexOf("VSTLCHECKSUM");
			if (i > 0) {
				serverHash = SessionActivity.getXmlTagValue(decodedResponse, "VSTLCHECKSUM");
			}
			
			// Case is ignored because the reply, checksum included, was upper-cased while
			// localHash was not.
			if (!localHash.equalsIgnoreCase(serverHash)) {
				listener.activity.message = listener.activity.getResources().getString(R.string.errMsg4);
				handler.sendEmptyMessage(0);
				return;
			}

			if (SessionActivity.getTagValue(listener.activity.response, "RESULTCODE").equals("0")) {

				// message was reset to empty at the start. The result is the taxpaymsgsuccess text
				// followed directly by REFERENCENO, with no separator added.
				listener.activity.message = listener.activity.message + listener.activity.getResources().getString(R.string.taxpaymsgsuccess)
						+ SessionActivity.getTagValue(listener.activity.response, "REFERENCENO");

				listener.activity.paymentSuccess = true;

				handler.sendEmptyMessage(0);
				return;
			}

			listener.activity.paymentSuccess = false;
			listener.activity.message = SessionActivity.getTagValue(listener.activity.response, "RESULTDESC");

			handler.sendEmptyMessage(0);
			return;

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			listener.activity.message = listener.activity.getResources().getString(R.string.errMsg7);

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			listener.activity.message = listener.activity.getResources().getString(R.string.errMsg6);
		} catch (Exception e) {

			e.printStackTrace();
			listener.activity.message = listener.activity.getResources().getString(R.string.errMsg5);

		} finally {
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
		// Reached only from the catch blocks, since each return inside the try has already sent
		// its message.
		handler.sendEmptyMessage(0);
	}
	
}

/*
 * Builds a payment request on the listener's payment object, appends a sha512Safe checksum, posts
 * it as the strRequest form field, and stores the uppercased reply and a message back on that
 * object. ConfirmResultHandler4 receives the empty message 0 and reads payment.response and
 * payment.errorMessage, so every path sets errorMessage before it signals.
 */
package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class ConfirmRequestThread4 extends Thread {
	final ConfirmClickListener6 listener;
	final Handler resultHandler;
	ConfirmRequestThread4(ConfirmClickListener6 clickListener,
			Handler res) {
		super();
		listener = clickListener;
		resultHandler=res;
	}

	@Override
	public void run() {
		// The hash is taken over the bare XML first. Only then is requestXml replaced by the
		// version that carries the checksum.
		listener.payment.requestXml = listener.payment.buildPaymentRequest();
		listener.payment.signature = SessionActivity.sha512Safe(listener.payment.requestXml);
		listener.payment.requestXml = SessionActivity.appendChecksum(listener.payment.requestXml,
				listener.payment.signature);
		// This is cleared before the call so that a failure leaves an empty string, not an earlier
		// reply, for ConfirmResultHandler4 to parse.
		listener.payment.response = "";
		HttpClient httpclient = new DefaultHttpClient();
		try {

			HttpParams params = httpclient.getParams();
			// Both limits are 120000 ms, which is two minutes, one for connecting and one for
			// waiting on data.
			HttpConnectionParams.setConnectionTimeout(params, 120000);
			HttpConnectionParams.setSoTimeout(params, 120000);

			HttpPost httpPost = new HttpPost(
					"https://ebanking.example/cbsmwwebservice/CoreAccounts.asmx/eKashPayment");
			UrlEncodedFormEntity reqEntity;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("strRequest",
					listener.payment.requestXml));
			reqEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			httpPost.setEntity(reqEntity);

			HttpEntity en = httpclient.execute(httpPost).getEntity();
			if (en != null) {
				// The body is uppercased here, so the HTML prefixes and tag names matched below
				// are all written in capitals.
				listener.payment.response = EntityUtils.toString(en).toUpperCase();
				if (listener.payment.response.toUpperCase().startsWith("<!DOCTYPE")
						|| listener.payment.response.toUpperCase().startsWith(
								"<HTML><HEAD><TITLE>ERROR")) {
					listener.payment.errorMessage = listener.payment.getResources().getString(
							R.string.errMsg5);
					resultHandler.sendEmptyMessage(0);
					return;
				}
			}
			if (SessionActivity.getTagValue(listener.payment.response, "RESULTCODE")
					.equals("0")) {
				listener.payment.errorMessage = SessionActivity.getTagValue(
						 listener.payment.response, "RESULTDESC");
			} else
				listener.payment.errorMessage = SessionActivity.getTagValue(
						 listener.payment.response, "RESULTDESC");
			resultHandler.sendEmptyMessage(0);

		} catch (Exception e) {
			e.printStackTrace();
			listener.payment.errorMessage = listener.payment.getResources().getString(
					R.string.errMsg5);
			resultHandler.sendEmptyMessage(0);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

	}
}

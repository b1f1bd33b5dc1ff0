/*
 * Sends the preview request from the activity's buildPreviewRequest to the KitsPayments method on
 * a background thread and stores the server's answer for the handler. The request carries its
 * SHA-512 hash through appendChecksum and is posted as the strRequest form field with two-minute
 * timeouts. The reply is uppercased and screened for HTML error pages, then split on RESULTCODE.
 * "0" fills scrollId, emailSent, smsSent and beneficiaryName and leaves errorMessage empty; any
 * other code puts RESULTDESC in errorMessage. Each path sends empty message 0, so errorMessage is
 * what tells success from failure.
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

class PaymentThread3 extends Thread {

	final PaymentClickListener2 listener;
	final Handler handler;

	PaymentThread3(PaymentClickListener2 listener, Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public void run() {
		//process the service call at backend
		HttpClient httpClient = null;
		try {
			//generate the "request-xml"
			listener.activity.requestXml = listener.activity.buildPreviewRequest();
			// The hash is taken before the checksum is attached, which is why requestXml is
			// reassigned in two steps.
			listener.activity.requestHash = SessionActivity.sha512Safe(listener.activity.requestXml);
			listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestHash);
			listener.activity.errorMessage = "";
			// Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
			listener.activity.responseXml = null;
			//define the http client and the post request
			httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			// 120000 ms is two minutes. A timeout of either kind ends in the single catch and
			// shows errMsg5.
			HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
			HttpConnectionParams.setSoTimeout(httpParams, 120000);
			HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/KitsPayments");
			//prepare array list of inputs to be passed to webservice
			List nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			//execute the service-request and pick up the response to that
			HttpEntity entity = httpClient.execute(httpPost).getEntity();
			if(entity != null) {
				//process the response if it is not error
				listener.activity.responseXml = EntityUtils.toString(entity).toUpperCase();
				// DOCTYPE maps to errMsg1 and the HTML error title to errMsg2, and the return
				// skips the result lookups.
				if(listener.activity.responseXml.startsWith("<!DOCTYPE") || listener.activity.responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
					if (listener.activity.responseXml.startsWith("<!DOCTYPE")) {
						listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg1);
					}
					else {
						listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg2);
					}
					handler.sendEmptyMessage(0);
					return;
				}
			}
			if(SessionActivity.getTagValue(listener.activity.responseXml, "RESULTCODE").equals("0")) {
				listener.activity.errorMessage = "";
				listener.activity.scrollId = SessionActivity.getTagValue(listener.activity.responseXml, "SCROLLID");
				listener.activity.emailSent = SessionActivity.getTagValue(listener.activity.responseXml, "EMAILSENT");
				listener.activity.smsSent = SessionActivity.getTagValue(listener.activity.responseXml, "SMSSENT");
				// BNAME is read only on success. On failure, beneficiaryName keeps whatever value
				// it held before.
				listener.activity.beneficiaryName = SessionActivity.getTagValue(listener.activity.responseXml, "BNAME");
			}
			else {
				listener.activity.errorMessage = SessionActivity.getTagValue(listener.activity.responseXml, "RESULTDESC");
			}
			// One message covers both outcomes, and the finally block still runs after this
			// return.
			handler.sendEmptyMessage(0);
			return;
		}
		catch(Exception e1) {
			e1.printStackTrace();
			listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
			return;
		}
		finally {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}
}

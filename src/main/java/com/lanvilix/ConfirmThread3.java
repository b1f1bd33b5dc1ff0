/*
 * Sends the activity's confirm request to the KitsPayments service off the main thread and leaves
 * the outcome in resultMessage. The request comes from buildConfirmRequest, gets its SHA-512
 * checksum appended, and is posted as the strRequest form field with two-minute timeouts.
 * resultMessage is empty when RESULTCODE is "0"; otherwise it holds RESULTDESC or an error string.
 * In every case the handler is then sent message 0.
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

// Confirm phase performed server call
class ConfirmThread3 extends Thread {
	final ConfirmClickListener11 listener;
	final Handler handler;
	ConfirmThread3(ConfirmClickListener11 listener,Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}
	public void run() {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// The request is built and signed before resultMessage is cleared, so an exception
			// here still ends in errMsg5 through the catch.
			this.listener.activity.requestXml = this.listener.activity.buildConfirmRequest();
			// The hash covers the request before appendChecksum adds it, so these two steps must
			// keep this order.
			this.listener.activity.requestSignature = SessionActivity.sha512Safe(this.listener.activity.requestXml);
			this.listener.activity.requestXml = SessionActivity.appendChecksum(this.listener.activity.requestXml,this.listener.activity.requestSignature);
			this.listener.activity.resultMessage = "";
			this.listener.activity.responseXml = null;
			
			HttpParams httpParameters = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,120000);
			HttpConnectionParams.setSoTimeout(httpParameters,120000);
			HttpPost httpRequest = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/KitsPayments");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("strRequest",this.listener.activity.requestXml));
			httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				// The body is upper-cased, so the prefixes and tag names checked below are all
				// upper case.
				this.listener.activity.responseXml = EntityUtils.toString(httpEntity).toUpperCase();
				// An HTML page in place of XML skips the RESULTCODE check. It gets errMsg1 for a
				// DOCTYPE and errMsg2 for an error title.
				if (this.listener.activity.responseXml.startsWith("<!DOCTYPE") || this.listener.activity.responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
					this.listener.activity.resultMessage = this.listener.activity.responseXml.startsWith("<!DOCTYPE")?this.listener.activity.getResources().getString(R.string.errMsg1):this.listener.activity.getResources().getString(R.string.errMsg2);
					this.handler.sendEmptyMessage(0);
					return;
				}
			}
			// Success is signalled only by leaving resultMessage empty.
			if (SessionActivity.getTagValue(this.listener.activity.responseXml,"RESULTCODE").equals("0")) {
				this.listener.activity.resultMessage = "";
				this.handler.sendEmptyMessage(0);
			} else {
				this.listener.activity.resultMessage = SessionActivity.getTagValue(this.listener.activity.responseXml,"RESULTDESC");
				this.handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.listener.activity.resultMessage = this.listener.activity.getResources().getString(R.string.errMsg5);
			this.handler.sendEmptyMessage(0);
			return;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}		
	}
}

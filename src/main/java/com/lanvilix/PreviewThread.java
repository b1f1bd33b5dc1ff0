/*
 * Performs the preview request off the UI thread. run builds the preview XML and passes it through
 * sha512Safe and appendChecksum, then posts it as the single UTF-8 form field strRequest. It
 * parses the upper-cased reply into the activity's fields. Each path, whether success, HTML error
 * page, non-zero result code or exception, ends with exactly one sendEmptyMessage(0), so the
 * handler always runs to dismiss the waiting dialog.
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

// Preview stage performed server call
class PreviewThread extends Thread {
	final PreviewClickListener listener;
	final Handler handler;
	PreviewThread(PreviewClickListener listener,Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}
	public void run() {
		HttpClient httpClient = null;
		try {
			// The value from sha512Safe is computed over the XML before appendChecksum adds it, so
			// these three steps must stay in this order.
			this.listener.activity.requestXml = this.listener.activity.buildPreviewRequest();
			this.listener.activity.requestSignature = SessionActivity.sha512Safe(this.listener.activity.requestXml);
			this.listener.activity.requestXml = SessionActivity.appendChecksum(this.listener.activity.requestXml,this.listener.activity.requestSignature);
			this.listener.activity.resultMessage = "";
			// Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
			this.listener.activity.responseXml = null;
			
			httpClient = new DefaultHttpClient();
			HttpParams httpParameters = httpClient.getParams();
			// Connect and read timeouts are both 120000 ms, two minutes each; a stalled server
			// then raises an exception and takes the errMsg5 path.
			HttpConnectionParams.setConnectionTimeout(httpParameters,120000);
			HttpConnectionParams.setSoTimeout(httpParameters,120000);
			HttpPost httpRequest = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/KitsPayments");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("strRequest",this.listener.activity.requestXml));
			httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				// The whole reply is upper-cased, so the tag lookups below use upper-case names
				// and values such as BNAME reach the screen in upper case.
				this.listener.activity.responseXml = EntityUtils.toString(httpEntity).toUpperCase();
				// An HTML page in place of XML is treated as a server fault: a DOCTYPE start gives
				// errMsg1, an error-titled HTML head gives errMsg2.
				if (this.listener.activity.responseXml.startsWith("<!DOCTYPE") || this.listener.activity.responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
					this.listener.activity.resultMessage = this.listener.activity.responseXml.startsWith("<!DOCTYPE")?this.listener.activity.getResources().getString(R.string.errMsg1):this.listener.activity.getResources().getString(R.string.errMsg2);
					this.handler.sendEmptyMessage(0);
					return;
				}
			}
			// RESULTCODE "0" is the only success; any other code puts RESULTDESC into
			// resultMessage for the handler to show.
			if (SessionActivity.getTagValue(this.listener.activity.responseXml,"RESULTCODE").equals("0")) {
				this.listener.activity.resultMessage = "";
				this.listener.activity.scrollId = SessionActivity.getTagValue(this.listener.activity.responseXml,"SCROLLID");
				this.listener.activity.emailSent = SessionActivity.getTagValue(this.listener.activity.responseXml,"EMAILSENT");
				this.listener.activity.smsSent = SessionActivity.getTagValue(this.listener.activity.responseXml,"SMSSENT");
				this.listener.activity.businessCode = SessionActivity.getTagValue(this.listener.activity.responseXml,"BCODE");
				this.listener.activity.businessName = SessionActivity.getTagValue(this.listener.activity.responseXml,"BNAME");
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
			// Runs after every return above, so the client's connections are released whichever
			// branch ended the call.
			if (httpClient != null) httpClient.getConnectionManager().shutdown();
		}
	}
}

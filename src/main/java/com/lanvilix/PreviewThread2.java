/*
 * Sends the payment preview request on a background thread and stores the outcome on
 * listener.outer for PreviewHandler2. A checksum from sha512Safe is appended to the request XML
 * before it is posted as the strRequest form field. The reply is upper-cased and checked for an
 * HTML error page, then for RESULTCODE. Every path posts exactly one empty message to the handler,
 * and the finally block shuts the client down.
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

class PreviewThread2  extends Thread{
	final PreviewClickListener2 listener;
	final Handler handler;
	
	 PreviewThread2(PreviewClickListener2 clicklistener, Handler handler)
	{
		listener = clicklistener;
		this.handler = handler;
	}

	@Override
	public void run() {
		HttpClient httpclient = null;
		try {
			// Create XML request.
			listener.outer.requestXml = listener.outer.buildPreviewRequest();

			// Create HASH of request.
			listener.outer.requestHash = SessionActivity.sha512Safe(listener.outer.requestXml);

			// Append HASH to request.
			listener.outer.requestXml = SessionActivity.appendChecksum(listener.outer.requestXml, listener.outer.requestHash);

			// Cleared before the call so that an error from an earlier run does not survive a
			// success; PreviewHandler2 treats any non-empty text as a failure.
			listener.outer.errorMessage = "";
			// Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
			listener.outer.responseXml = null;

			httpclient = new DefaultHttpClient();
			HttpParams httpParameters = httpclient.getParams();
			// The connect and read timeouts are both 120000 ms, which is two minutes each.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
			HttpConnectionParams.setSoTimeout(httpParameters, 120000);
			HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/KitsPayments");
			List nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new BasicNameValuePair("strRequest",listener.outer.requestXml));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		    HttpEntity entity = httpclient.execute(httppost).getEntity();

		    if (entity != null) {
				// Upper-casing lets the prefixes and tag names below be written in upper case
				// only, and every value read from this reply is upper case as well.
				listener.outer.responseXml = EntityUtils.toString(entity).toUpperCase();

				if (listener.outer.responseXml.startsWith("<!DOCTYPE") || listener.outer.responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
					// A reply starting with "<!DOCTYPE" maps to errMsg1 and one starting with
					// "<HTML><HEAD><TITLE>ERROR" maps to errMsg2; the early return skips the
					// RESULTCODE lookup.
					listener.outer.errorMessage = listener.outer.responseXml.startsWith("<!DOCTYPE") ? 
						listener.outer.getResources().getString(R.string.errMsg1) : 
						listener.outer.getResources().getString(R.string.errMsg2) ;

					handler.sendEmptyMessage(0);
					return;
				}
			}

			if (SessionActivity.getTagValue(listener.outer.responseXml, "RESULTCODE").equals("0")) {
				listener.outer.errorMessage = "";
				// SCROLLID, EMAILSENT and SMSSENT are stored only on RESULTCODE 0, so after a
				// failure they keep their previous values.
				listener.outer.scrollId = SessionActivity.getTagValue(listener.outer.responseXml, "SCROLLID");
				listener.outer.emailSent = SessionActivity.getTagValue(listener.outer.responseXml, "EMAILSENT");
				listener.outer.smsSent = SessionActivity.getTagValue(listener.outer.responseXml, "SMSSENT");
				handler.sendEmptyMessage(0);
			}
			else {
				listener.outer.errorMessage = SessionActivity.getTagValue(listener.outer.responseXml, "RESULTDESC");
				handler.sendEmptyMessage(0);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			listener.outer.errorMessage = listener.outer.getResources().getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
		}
		finally {
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
	}
}

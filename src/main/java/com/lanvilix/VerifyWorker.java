/*
 * Background thread that sends the device binding request for RegisterMobile. It builds the
 * request, appends its sha512Safe checksum, posts it as strRequest and maps the reply to
 * resultMessage, which stays empty only when RESULTCODE is 0. Unlike RetrieveWorker, it neither
 * decodes entities nor checks a response checksum. Each exit posts one empty message, and the
 * client is shut down in finally.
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

class VerifyWorker extends Thread {
	final VerifyClickListener clickListener;
	final Handler handler;

	VerifyWorker(VerifyClickListener listener, Handler handler) {
		this.clickListener = listener;
		this.handler = handler;
	}

	public void run() {
		HttpClient httpClient = null;
		try {
	clickListener.registerMobile.requestXml = clickListener.registerMobile
			.buildCheckDeviceBindingRequest();
	clickListener.registerMobile.checksum = SessionActivity
			.sha512Safe(clickListener.registerMobile.requestXml);
	clickListener.registerMobile.requestXml = SessionActivity
			.appendChecksum(clickListener.registerMobile.requestXml,
					clickListener.registerMobile.checksum);
	// Reset so that an error text from an earlier attempt is not shown again.
	clickListener.registerMobile.resultMessage = "";
	// Null, not "": "" would end in an empty message, which the handler shows as success.
	clickListener.registerMobile.response = null;
	
	httpClient = new DefaultHttpClient();
	HttpParams httpParameters = httpClient.getParams();
	// Connect and read each wait up to 120000 ms.
	HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
	HttpConnectionParams.setSoTimeout(httpParameters, 120000);

	String strURL = "https://ebanking.bank.example/cbsmwwebservice/Login.asmx/CheckDeviceBinding";
	HttpPost httpPost = new HttpPost(strURL);
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	nameValuePairs.add(new BasicNameValuePair("strRequest",
			clickListener.registerMobile.requestXml));
	httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
			"UTF-8"));
	HttpEntity objEntity = httpClient.execute(httpPost).getEntity();
	if (objEntity != null) {
		// The reply is upper-cased before any tag is read; HTML error pages map to errMsg1 for a
		// doctype and errMsg2 for an error title.
		clickListener.registerMobile.response = EntityUtils.toString(
				objEntity).toUpperCase();
		if (clickListener.registerMobile.response.toUpperCase()
				.startsWith("<!DOCTYPE")
				|| clickListener.registerMobile.response.toUpperCase()
						.startsWith("<HTML><HEAD><TITLE>ERROR")) {
			if (clickListener.registerMobile.response.toUpperCase()
					.startsWith("<!DOCTYPE")) {
				clickListener.registerMobile.resultMessage = clickListener.registerMobile
						.getResources().getString(R.string.errMsg1);
				handler.sendEmptyMessage(0);
				return;
			} else {
				clickListener.registerMobile.resultMessage = clickListener.registerMobile
						.getResources().getString(R.string.errMsg2);
				handler.sendEmptyMessage(0);
				return;
			}
		}
	}
	// RESULTCODE 0 sets an empty message, which VerifyResultHandler reads as success; otherwise
	// RESULTDESC becomes the error text.
	if (SessionActivity.getTagValue(
			clickListener.registerMobile.response, "RESULTCODE")
			.equals("0")) {
		clickListener.registerMobile.resultMessage = "";
		handler.sendEmptyMessage(0);
		return;
	} else {
		clickListener.registerMobile.resultMessage = SessionActivity
				.getTagValue(clickListener.registerMobile.response,
						"RESULTDESC");
		handler.sendEmptyMessage(0);
		return;
	}

		} catch (Exception e) {
			// Any exception, such as a timeout, becomes errMsg5 so the spinner is still dismissed.
			e.printStackTrace();
			clickListener.registerMobile.resultMessage = clickListener.registerMobile
						.getResources().getString(R.string.errMsg5);
				handler.sendEmptyMessage(0);
				return;
		} finally {
			// Also runs after the early returns above.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}
}

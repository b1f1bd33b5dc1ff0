/*
 * Sends the OTP preview request on a background thread and reports back through a Handler. It
 * builds the request with buildOtpRequest, appends a checksum from sha512Safe, posts it as the
 * form field strRequest, then checks the reply's checksum and result code. The outcome is stored
 * in the activity's shared message and response fields before message 0 is sent. SendOtpHandler
 * then branches on RESULTCODE from that response and keeps its SCROLLID.
 */
package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class SendOtpThread extends Thread {
	final SendOtpClickListener listener;
	final Handler handler;

	SendOtpThread(SendOtpClickListener listener, Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public void run() {
		HttpClient client = null;
		try {
			// Clearing message and response first keeps a previous attempt's text from reaching
			// the handler if this run fails early.
			listener.activity.message = "";
			listener.activity.response = "";
			listener.activity.requestXML = listener.activity.buildOtpRequest();
			listener.activity.checksum = SessionActivity.sha512Safe(listener.activity.requestXML);
			// The checksum is computed before appendChecksum adds it, so it never covers itself.
			listener.activity.requestXML = SessionActivity.appendChecksum(listener.activity.requestXML, listener.activity.checksum);
			client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
			HttpConnectionParams.setSoTimeout(httpParams, 120000);
			HttpPost postRequest = new HttpPost("https://ebanking.example/cbsmwwebservice/Accounts.asmx/IMPSPayment");
			List<NameValuePair> nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXML));
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpEntity response = client.execute(postRequest).getEntity();
			if (response != null) {
				// The body is uppercased once here, so later tag and entity lookups use uppercase
				// names; a null entity leaves response as "" and processing continues to the
				// checksum step.
				listener.activity.response = EntityUtils.toString(response).toUpperCase();
				if ((listener.activity.response.toUpperCase().startsWith("<!DOCTYPE"))
                        ||
                        (listener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
					// A reply starting with a DOCTYPE or an HTML error title is not parsed; one of
					// two fixed error strings is reported instead.
					listener.activity.message = (listener.activity.response.toUpperCase().startsWith("<!DOCTYPE")) ? listener.activity.getResources().getString(R.string.errMsg1) : listener.activity.getResources().getString(R.string.errMsg2);
					handler.sendEmptyMessage(0);
					return;
				}
			}
			// &LT; and &GT; are replaced before &AMP;, so a doubly escaped "&AMP;LT;" decodes one
			// level to "&LT;" instead of becoming "<".
			String decodedResponse = SessionActivity.replaceAllOccurrences(listener.activity.response, "&LT;", "<");
			decodedResponse = SessionActivity.replaceAllOccurrences(decodedResponse, "&GT;", ">");
			decodedResponse = SessionActivity.replaceAllOccurrences(decodedResponse, "&AMP;", "&");
			String resCheckSum = SessionActivity.sha512Safe("<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(decodedResponse, "VSTLRESPONSE") + "</VSTLRESPONSE>");
			// Falls back to "0" when VSTLCHECKSUM is not found after index 0; the comparison below
			// ignores case.
			String serverCheckSum = ((listener.activity.response.indexOf("VSTLCHECKSUM")) <= 0) ? "0" : SessionActivity.getXmlTagValue(decodedResponse, "VSTLCHECKSUM");
			if (resCheckSum.equalsIgnoreCase(serverCheckSum)) {
				String resultCode = SessionActivity.getTagValue(listener.activity.response, "RESULTCODE");
				if (resultCode.equals("0")) {
					listener.activity.message = listener.activity.getResources().getString(R.string.fundsuccemsg) + " : " + SessionActivity.getTagValue(listener.activity.response, "IMPSTRNREFNO");
					handler.sendEmptyMessage(0);
				} else {
					listener.activity.message = SessionActivity.getTagValue(listener.activity.response, "RESULTDESC");
					handler.sendEmptyMessage(0);
				}
			} else {
				// Clearing response on a checksum mismatch keeps the handler from reading a
				// RESULTCODE out of the unverified reply.
				listener.activity.response = "";
				listener.activity.message = listener.activity.getResources().getString(R.string.errMsg4);
				handler.sendEmptyMessage(0);
			}
		} catch (ClientProtocolException exp) {
			exp.printStackTrace();
			// Every catch still sends message 0 so the handler dismisses the progress dialog.
			listener.activity.message = listener.activity.getResources().getString(R.string.errMsg7);
			handler.sendEmptyMessage(0);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			listener.activity.message = listener.activity.getResources().getString(R.string.errMsg6);
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
			listener.activity.message = listener.activity.getResources().getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}
}

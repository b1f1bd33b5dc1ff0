/*
 * Runs one deposit lookup over HTTP on a background thread and leaves the outcome in the
 * activity's fields for the handler. It builds the request for the selected account, adds a
 * checksum from sha512Safe through appendChecksum, and posts the result as the form field
 * strRequest. It then sorts the reply into an HTML error page, a success code or a result
 * description. Every path, including an exception, ends with exactly one empty message to the
 * handler.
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

class DepositDetailsFetchThread extends Thread {

	final DepositDetailsClickListener listener;
	final Handler handler;
@SuppressWarnings("deprecation")

	DepositDetailsFetchThread(DepositDetailsClickListener parent, Handler handler) {
		this.listener = parent;
		this.handler = handler;
	}

	public void run() {
		HttpClient httpclient = null;
		try {

			listener.activity.requestXml = listener.activity.buildDepositRequest(listener.spinner.getSelectedItem().toString());
			// The key is computed from the request before the checksum is appended, so the hash
			// never covers text that already holds the checksum.
			listener.activity.requestKey = SessionActivity.sha512Safe(listener.activity.requestXml);
			listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestKey);
			listener.activity.errorMessage = "";
			// Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
			listener.activity.responseXml = null;
			httpclient = new DefaultHttpClient();
			HttpParams httpParameters = httpclient.getParams();
			// 120000 ms is two minutes, both for connecting and for waiting on data. A timeout
			// throws into the catch below, which reports errMsg5.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
			HttpConnectionParams.setSoTimeout(httpParameters, 120000);

			HttpPost httppost = new HttpPost(
					"https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GETDEPOSITDETAILSLIST");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
			httppost.setEntity(new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8"));
			HttpEntity entity = httpclient.execute(httppost)

					.getEntity();

			if (entity != null) {

				// The whole body is uppercased once. That is why later tag names are written in
				// capitals and the prefix checks compare against uppercase text.
				listener.activity.responseXml = EntityUtils.toString(entity).toUpperCase();
				// The reply is an HTML page rather than the expected XML. A DOCTYPE prefix maps to
				// errMsg1 and an error-titled page to errMsg2.
				if ((listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
					if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
						listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg1);
					else
						listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg2);
					handler.sendEmptyMessage(0);
					return;
				}
			}
			// Code "0" leaves errorMessage empty, which tells the handler to draw the table. Any
			// other code sends the RESULTDESC text to the status line instead.
			if (SessionActivity.getTagValue(listener.activity.responseXml, "RESULTCODE").equals("0")) {
				listener.activity.errorMessage = "";
				handler.sendEmptyMessage(0);
				return;
			} else {
				listener.activity.errorMessage = SessionActivity.getTagValue(listener.activity.responseXml,
						"RESULTDESC");
				handler.sendEmptyMessage(0);
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
			listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
			return;
		} finally {
			// Runs after every return and after the catch, so the client's connections are
			// released on each outcome.
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}

	}
}

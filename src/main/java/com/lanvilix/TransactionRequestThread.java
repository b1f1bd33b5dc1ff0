/*
 * Runs one transaction enquiry off the UI thread: it builds the request from the form fields,
 * appends a checksum computed by sha512Safe, posts it as a form field and checks the reply.
 * Results are left in the activity's responseXml and errorMessage fields, and every path ends by
 * sending an empty message to the handler, which reads those fields afterwards.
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

class TransactionRequestThread extends Thread {

	final Handler handler;
	final SubmitClickListener21 listener;

	TransactionRequestThread(SubmitClickListener21 submitclicklistener, Handler handler) {
		super();
		listener = submitclicklistener;
		this.handler = handler;
	}

	@Override
	public void run() {
		HttpClient httpclient = null;
		try {
			// Reset first so the handler never sees the previous run's result.
			listener.activity.errorMessage = "";
			listener.activity.responseXml = null;
			listener.activity.requestXml = listener.activity.buildRequest(listener.dematSpinner.getSelectedItem().toString(),
					listener.isinEditText.getText().toString(), listener.activity.fromDate.getText().toString(), listener.activity.toDate.getText().toString());
			// The checksum is computed over the request before the checksum is added, then
			// appended; the checksum field keeps that value.
			listener.activity.checksum = SessionActivity.sha512Safe(listener.activity.requestXml);
			listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.checksum);
			httpclient = new DefaultHttpClient();
			HttpParams httpParameters = httpclient.getParams();
			// Connect and read timeouts are each 120000 ms, that is two minutes.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
			HttpConnectionParams.setSoTimeout(httpParameters, 120000);
			HttpPost httppost = new HttpPost(PreferenceHelper.serviceUrl(listener.activity, "https://203.0.113.13/DematServices/DematService.asmx/TransactionEnquiry"));
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
			httppost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			HttpEntity httpEntity = httpclient.execute(httppost).getEntity();
			if (httpEntity != null) {
				// The whole body is upper-cased, so every later lookup uses upper-case tag names
				// and escapes appear as &LT;, &GT; and &AMP;.
				listener.activity.responseXml = EntityUtils.toString(httpEntity).toUpperCase();
				// A page starting with a doctype or an HTML error title gets its own message and
				// is reported at once, skipping all XML checks.
				if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
					String errorText;
					if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
						errorText = listener.activity.getResources().getString(R.string.errMsg1);
					else
						errorText = listener.activity.getResources().getString(R.string.errMsg2);
					listener.activity.errorMessage = errorText;
					handler.sendEmptyMessage(0);
					return;
				}
			}
			// A match only counts past index 0, so -1 and 0 both mean the response element is
			// missing; if the entity was null, responseXml is still null here and this call
			// throws, which ends in the catch branch.
			if (listener.activity.responseXml.indexOf("VSTLRESPONSE") <= 0) {
				listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg3);
			} else {
				// unescaped copy; responseXml itself keeps the escaped form
				String unescapedXml = SessionActivity.replaceAllOccurrences(listener.activity.responseXml, "&LT;", "<");
				unescapedXml = SessionActivity.replaceAllOccurrences(unescapedXml, "&GT;", ">");
				unescapedXml = SessionActivity.replaceAllOccurrences(unescapedXml, "&AMP;", "&");
				// The unescaped content of the response element is wrapped in its tags again and
				// hashed, then compared without regard to case with VSTLCHECKSUM; when that tag is
				// absent the comparison is skipped.
				String responseBody = SessionActivity.getXmlTagValue(unescapedXml, "VSTLRESPONSE");
				responseBody = (new StringBuilder()).append("<VSTLRESPONSE>").append(responseBody).append("</VSTLRESPONSE>").toString();
				responseBody = SessionActivity.sha512Safe(responseBody);
				if (listener.activity.responseXml.indexOf("VSTLCHECKSUM") > 0 && !responseBody.equalsIgnoreCase(SessionActivity.getXmlTagValue(unescapedXml, "VSTLCHECKSUM"))) {
					listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg4);
				} else if (!SessionActivity.getTagValue(listener.activity.responseXml, "RESULTCODE").equals("0")) {
					listener.activity.errorMessage = SessionActivity.getTagValue(listener.activity.responseXml, "RESULTDESC");
				} else {
					listener.activity.errorMessage = "";
					handler.sendEmptyMessage(0);
					return;
				}
			}
			handler.sendEmptyMessage(0);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
			return;
		} finally {
			// Runs on every exit, including the early returns, after the handler has already been
			// messaged.
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
	}
}

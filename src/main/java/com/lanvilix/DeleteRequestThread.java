/*
 * Runs the delete-MMID call off the UI thread for ConfirmClickListener. It builds the request from
 * the account selected in the activity's spinner, appends a sha512Safe checksum and POSTs it. It
 * then checks for HTML error pages and for a matching response checksum. The outcome text goes
 * into the activity's resultMessage and the raw body into responseText. Each outcome ends with an
 * empty message 0 to the handler, which carries no data, so the receiver must read those activity
 * fields.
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
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

class DeleteRequestThread extends Thread
{
	final ConfirmClickListener listener;
	final Handler resultHandler;

	DeleteRequestThread(ConfirmClickListener listener, Handler resultHandler)
	{
		this.listener = listener;
		this.resultHandler = resultHandler;
	}

	public void run() {
		HttpClient client = null;
		try {
			// An empty string is passed as the PIN, so the TPIN element is built from an empty
			// PIN.
			listener.activity.requestXml = listener.activity.buildDeleteRequest(listener.activity.accountSpinner.getSelectedItem().toString(), "");
			listener.activity.checksum = SessionActivity.sha512Safe(listener.activity.requestXml);
			listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.checksum);
			DeleteMMID deleteMMID = listener.activity;
			deleteMMID.resultMessage = "";
			// Both fields are cleared first, so the handler never reads the previous request's
			// text. With a null entity, the checks below run on this empty body.
			deleteMMID.responseText = "";
			client = new DefaultHttpClient();
			HttpParams httpParameters = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
			HttpConnectionParams.setSoTimeout(httpParameters, 120000);

			HttpPost post = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/DELMMID");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));

			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// Upper-cased once, so tags and entity names below are matched in upper case.
				listener.activity.responseText = EntityUtils.toString(entity).toUpperCase();
				if (listener.activity.responseText.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
					if (listener.activity.responseText.toUpperCase().startsWith("<!DOCTYPE")) {
						deleteMMID = listener.activity;
						deleteMMID.resultMessage = listener.activity.getResources().getString(R.string.errMsg1);
					} else {
						deleteMMID = listener.activity;
						deleteMMID.resultMessage = listener.activity.getResources().getString(R.string.errMsg2);
					}
					// This early return skips the checksum check, and the finally block still
					// releases the client.
					resultHandler.sendEmptyMessage(0);
					return;
				}
			}
			String out = listener.activity.responseText;
			out = SessionActivity.replaceAllOccurrences(out, "&LT;", "<");
			out = SessionActivity.replaceAllOccurrences(out, "&GT;", ">");
			// &AMP; is replaced last, so "&AMP;LT;" ends as "&LT;" rather than "<".
			out = SessionActivity.replaceAllOccurrences(out, "&AMP;", "&");
			// verify the response checksum
			String responseEnvelope = "<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(out, "VSTLRESPONSE") + "</VSTLRESPONSE>";
			// If the raw text has no VSTLCHECKSUM after index 0, the expected value is "0", so the
			// response goes to the errMsg4 branch unless the hash is "0".
			if (SessionActivity.sha512Safe(responseEnvelope).equalsIgnoreCase(listener.activity.responseText.indexOf("VSTLCHECKSUM") > 0 ? SessionActivity.getXmlTagValue(out, "VSTLCHECKSUM") : "0")) {
				// RESULTCODE "0" gives the fixed deletemmidmsg text. Any other code passes the
				// server's RESULTDESC through.
				if (SessionActivity.getTagValue(listener.activity.responseText, "RESULTCODE").equals("0")) {
					deleteMMID = listener.activity;
					deleteMMID.resultMessage = listener.activity.getResources().getString(R.string.deletemmidmsg);
					resultHandler.sendEmptyMessage(0);
				} else {
					deleteMMID = listener.activity;
					deleteMMID.resultMessage = SessionActivity.getTagValue(listener.activity.responseText, "RESULTDESC");
					resultHandler.sendEmptyMessage(0);
				}
			} else {
				deleteMMID = listener.activity;
				deleteMMID.resultMessage = listener.activity.getResources().getString(R.string.errMsg4);
				resultHandler.sendEmptyMessage(0);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception sets errMsg5, and responseText keeps whatever had been read before the
			// failure.
			listener.activity.resultMessage = listener.activity.getResources().getString(R.string.errMsg5);
			resultHandler.sendEmptyMessage(0);
			return;
		} finally {
			// Runs on every path, including the early returns, so the connection manager is shut
			// down after each request.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}
}

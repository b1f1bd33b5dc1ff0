/*
 * Runs the OTP request of an ATM cardless withdrawal off the UI thread and leaves the outcome in
 * fields of the shared cardless activity. It builds the request XML, signs it with sha512Safe,
 * appends that checksum, posts the result as the form field strRequest and reads tag values out of
 * the upper-cased reply. On each path, one empty message goes to the result handler once
 * statusMessage, requestSucceeded and, on success, scrollId, smsSent and emailSent are set. The
 * handler reads those fields rather than the message contents.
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

class PayRequestThread extends Thread {

	final PayClickListener clickListener;
	final Handler resultHandler;

	PayRequestThread(PayClickListener clickListener, Handler resultHandler) {
		this.clickListener = clickListener;
		this.resultHandler = resultHandler;
	}

	public void run() {
		HttpClient httpClient = null;
		try {
			// Results from the previous run are cleared first, so a failure below never leaves an
			// old success or message behind.
			clickListener.owner.statusMessage = "";
			clickListener.owner.requestSucceeded = false;
			// Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
			clickListener.owner.responseXml = null;

			// Order matters: the checksum is computed over the bare XML, then appended to it, and
			// the combined string is what gets posted.
			clickListener.owner.requestXml = clickListener.owner.buildOtpRequestXml();
			clickListener.owner.requestSignature = SessionActivity.sha512Safe(clickListener.owner.requestXml);
			clickListener.owner.requestXml = SessionActivity.appendChecksum(clickListener.owner.requestXml, clickListener.owner.requestSignature);

			httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			// Both limits are 120000 ms: two minutes to connect and two minutes of read
			// inactivity.
			HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
			HttpConnectionParams.setSoTimeout(httpParams, 120000);

			HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/CardLessWithdrawal");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("strRequest", clickListener.owner.requestXml));
			// The request XML travels URL-encoded as UTF-8 in a single form field named
			// strRequest.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();

			if (httpEntity != null) {
				// The whole reply is upper-cased once, which is why the HTML checks and every tag
				// name below are written in capitals.
				clickListener.owner.responseXml = EntityUtils.toString(httpEntity).toUpperCase();
				// An HTML page instead of XML means an error page. A reply starting with a DOCTYPE
				// gets errMsg1 and an error-title page gets errMsg2, and the handler is told at
				// once without any tags being read.
				if (clickListener.owner.responseXml.toUpperCase().startsWith("<!DOCTYPE") || clickListener.owner.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
					clickListener.owner.statusMessage = clickListener.owner.responseXml.toUpperCase().startsWith("<!DOCTYPE") ? clickListener.owner.getResources().getString(R.string.errMsg1) : clickListener.owner.getResources().getString(R.string.errMsg2);
					resultHandler.sendEmptyMessage(0); return;
				}
			}

			// A RESULTCODE of "0" is success, and the scroll ID and the two sent flags are kept
			// for the confirmation step and the OTP prompt. Any other code stores RESULTDESC as
			// the message shown to the user.
			if (SessionActivity.getTagValue(clickListener.owner.responseXml, "RESULTCODE").equals("0")) {
				clickListener.owner.statusMessage = "";
				clickListener.owner.scrollId = SessionActivity.getTagValue(clickListener.owner.responseXml, "SCROLLID");
				clickListener.owner.smsSent = SessionActivity.getTagValue(clickListener.owner.responseXml, "SMSSENT");
				clickListener.owner.emailSent = SessionActivity.getTagValue(clickListener.owner.responseXml, "EMAILSENT");
				clickListener.owner.requestSucceeded = true;
				resultHandler.sendEmptyMessage(0);
			} else {
				clickListener.owner.requestSucceeded = false;
				clickListener.owner.statusMessage = SessionActivity.getTagValue(clickListener.owner.responseXml, "RESULTDESC");
				resultHandler.sendEmptyMessage(0);
			}
			// Returning here skips the trailing send, so the handler is notified once; the finally
			// block still shuts the client down first.
			return;
		} catch (ClientProtocolException protocolException) {
			protocolException.printStackTrace(); clickListener.owner.statusMessage = clickListener.owner.getResources().getString(R.string.errMsg7);
		} catch (ConnectTimeoutException networkException) {
			networkException.printStackTrace(); clickListener.owner.statusMessage = clickListener.owner.getResources().getString(R.string.errMsg6);
		} catch (Exception exception) {
			exception.printStackTrace(); clickListener.owner.statusMessage = clickListener.owner.getResources().getString(R.string.errMsg5);
		} finally {
			// The client's connections are released on the early returns as well as after
			// exceptions.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		resultHandler.sendEmptyMessage(0);
	}
}

/*
 * Sends the cardless withdrawal request on a background thread and reports the outcome to the UI
 * through a Handler. It builds the request XML through the listener's screen, signs it with
 * SessionActivity.sha512Safe and appendChecksum, and posts it as the form field strRequest. It
 * then parses the upper-cased reply. Each branch writes its outcome into fields of the screen
 * (resultMessage, requestSucceeded, scrollId, smsSent, emailSent) before sending one empty
 * message, so the handler must read those fields only after that message arrives. The HTTP client
 * is shut down in finally on every path.
 */
package com.lanvilix;

import android.os.Handler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the listener only to reach its screen, whose fields carry both the request inputs and the
 * results; the handler is the route back to the thread that created it.
 */
class CardlessRequestThread extends Thread 
{
	final WithdrawSubmitListener listener;
	final Handler resultHandler;
	CardlessRequestThread(WithdrawSubmitListener listenerA,Handler handlerA)
	{
		super();
		this.listener = listenerA;
		this.resultHandler = handlerA;
	}
	@Override
	public void run() {
		HttpClient httpClient = null;
		try {
			// Results of an earlier attempt are cleared first, so a failure that sets only
			// resultMessage is not mixed with a stale success flag or reply.
			listener.screen.resultMessage = "";
			listener.screen.requestSucceeded = false;
			listener.screen.responseXml = null;

			listener.screen.requestXml = listener.screen.buildCardlessWithdrawRequest();

			// The signature is computed over the bare XML before appendChecksum runs, so it covers
			// the request body and not itself.
			listener.screen.requestSignature = SessionActivity.sha512Safe(listener.screen.requestXml);
			listener.screen.requestXml = SessionActivity.appendChecksum(listener.screen.requestXml,
					listener.screen.requestSignature);
			 
			httpClient = new DefaultHttpClient();

			HttpParams params = httpClient.getParams();
			// Connect and socket-read timeouts are both 120000 ms, which is two minutes; a connect
			// timeout arrives as ConnectTimeoutException and maps to errMsg6 below.
			HttpConnectionParams.setConnectionTimeout(params, 120000);
			HttpConnectionParams.setSoTimeout(params, 120000);

			HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/CardLessWithdrawal");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("strRequest",
					listener.screen.requestXml));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				listener.screen.responseXml = EntityUtils.toString(resEntity);
				// The reply is upper-cased once here, which is why every tag lookup below uses
				// upper-case names.
				listener.screen.responseXml = listener.screen.responseXml.toUpperCase();
				// A reply starting with a DOCTYPE or an HTML error title is a web page rather than
				// service XML. The DOCTYPE case maps to errMsg1 and the other to errMsg2, and the
				// early return keeps tag parsing away from it.
				if ((listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE")) || 
						(listener.screen.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
					listener.screen.resultMessage = (listener.screen.responseXml
							.toUpperCase().startsWith("<!DOCTYPE")) ? listener.screen
							.getResources().getString(R.string.errMsg1)
							: listener.screen.getResources().getString(
									R.string.errMsg2);

					resultHandler.sendEmptyMessage(0);
					return;
				}
			}
			// RESULTCODE "0" is the only success value, and any other code reports RESULTDESC. If
			// the entity was null, responseXml is still null when it reaches getTagValue.
			if (SessionActivity.getTagValue(listener.screen.responseXml, "RESULTCODE")
					.equals("0")) {
				listener.screen.resultMessage = "";
				listener.screen.scrollId = SessionActivity.getTagValue(
						listener.screen.responseXml, "SCROLLID");
				listener.screen.smsSent = SessionActivity.getTagValue(
						listener.screen.responseXml, "SMSSENT");
				listener.screen.emailSent = SessionActivity.getTagValue(
						listener.screen.responseXml, "EMAILSENT");

				listener.screen.requestSucceeded = true;
				resultHandler.sendEmptyMessage(0);
			} else {
				listener.screen.requestSucceeded = false;
				listener.screen.resultMessage = SessionActivity.getTagValue(
						listener.screen.responseXml, "RESULTDESC");
				resultHandler.sendEmptyMessage(0);
			}
		} catch (ClientProtocolException ex) {
			ex.printStackTrace();
			listener.screen.resultMessage = listener.screen.getResources().getString(
					R.string.errMsg7);
			resultHandler.sendEmptyMessage(0);
		} catch (ConnectTimeoutException ex) {
			ex.printStackTrace();
			listener.screen.resultMessage = listener.screen.getResources().getString(
					R.string.errMsg6);
			resultHandler.sendEmptyMessage(0);
		} catch (Exception ex) {
			ex.printStackTrace();
			listener.screen.resultMessage = listener.screen.getResources().getString(
					R.string.errMsg5);
			resultHandler.sendEmptyMessage(0);
		} finally {
			// httpClient is still null only when the failure came before its creation, for example
			// while the request was being built.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
}

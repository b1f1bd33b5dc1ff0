/*
 * Background thread for the withdrawal request from ConfirmClickListener5's screen, held in owner.
 * It clears the previous result and picks one of two request builders from the withdrawal type
 * spinner. It then signs the XML with a sha512Safe checksum and posts it as strRequest. RESULTCODE
 * "0" sets the success text and flag; an HTML error page, another RESULTCODE or a caught exception
 * leaves a message with requestSucceeded false. The handler then gets one empty message.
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

class ConfirmRequestThread3 extends Thread {

	final ConfirmClickListener5 clickListener;
	final Handler resultHandler;

	ConfirmRequestThread3(ConfirmClickListener5 clickListener, Handler resultHandler) {
		this.clickListener = clickListener;
		this.resultHandler = resultHandler;
	}

	public void run() {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// Cleared first so the handler never sees a previous attempt's text or flag; every
			// failure path below sets its own message.
			clickListener.owner.statusMessage = "";
			clickListener.owner.requestSucceeded = false;
			clickListener.owner.responseXml = null;

			// Positions above 1 use the agent builder, and positions 0 and 1 use the cardless one.
			// For example, the third entry (position 2) builds the agent request.
			clickListener.owner.requestXml = (clickListener.withdrawalTypeSpinner.getSelectedItemPosition() > 1)
					? clickListener.owner.buildAgentRequestXml()
					: clickListener.owner.buildCardlessRequestXml();
			// The checksum is taken over the unsigned XML and then attached by appendChecksum.
			clickListener.owner.requestSignature = SessionActivity.sha512Safe(clickListener.owner.requestXml);
			clickListener.owner.requestXml = SessionActivity.appendChecksum(clickListener.owner.requestXml, clickListener.owner.requestSignature);

			HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
			// Both timeouts are 120000 ms. A connect timeout reports errMsg6, while a read timeout
			// is not a ConnectTimeoutException and falls through to errMsg5.
			HttpConnectionParams.setSoTimeout(httpParams, 120000);

			HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/CardLessWithdrawal");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("strRequest", clickListener.owner.requestXml));
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();

			if (httpEntity != null) {
				clickListener.owner.responseXml = EntityUtils.toString(httpEntity).toUpperCase();
				// The reply is already upper-case, so the checks compare against upper-case
				// prefixes. A DOCTYPE page gives errMsg1, and an HTML error title gives errMsg2.
				if (clickListener.owner.responseXml.toUpperCase().startsWith("<!DOCTYPE") || clickListener.owner.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
					clickListener.owner.statusMessage = clickListener.owner.responseXml.toUpperCase().startsWith("<!DOCTYPE") ? clickListener.owner.getResources().getString(R.string.errMsg1) : clickListener.owner.getResources().getString(R.string.errMsg2);
					resultHandler.sendEmptyMessage(0); return;
				}
			}

			if (SessionActivity.getTagValue(clickListener.owner.responseXml, "RESULTCODE").equals("0")) {
				// The success text is fundsuccemsg followed directly by SCROLLID, with no space
				// between them.
				clickListener.owner.statusMessage = clickListener.owner.getResources().getString(R.string.fundsuccemsg) + SessionActivity.getTagValue(clickListener.owner.responseXml, "SCROLLID");
				clickListener.owner.requestSucceeded = true;
				resultHandler.sendEmptyMessage(0);
			} else {
				clickListener.owner.requestSucceeded = false;
				clickListener.owner.statusMessage = SessionActivity.getTagValue(clickListener.owner.responseXml, "RESULTDESC");
				resultHandler.sendEmptyMessage(0);
			}
			// Returns here so the send after the try block runs only on the exception paths.
			return;
		} catch (ClientProtocolException protocolException) {
			// Protocol errors map to errMsg7.
			protocolException.printStackTrace(); clickListener.owner.statusMessage = clickListener.owner.getResources().getString(R.string.errMsg7);
		} catch (ConnectTimeoutException networkException) {
			// A failure to connect within the timeout maps to errMsg6.
			networkException.printStackTrace(); clickListener.owner.statusMessage = clickListener.owner.getResources().getString(R.string.errMsg6);
		} catch (Exception exception) {
			// Any other exception maps to errMsg5.
			exception.printStackTrace(); clickListener.owner.statusMessage = clickListener.owner.getResources().getString(R.string.errMsg5);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		// Reached only after a caught exception, once finally has shut down the client, so the
		// handler still learns of the failure.
		resultHandler.sendEmptyMessage(0);
	}
}

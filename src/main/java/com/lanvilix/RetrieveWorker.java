/*
 * Background thread that performs the MMID request. It builds the request through RetireveMMID,
 * appends the sha512Safe checksum and posts it as the form field strRequest. It then checks the
 * reply for HTML error pages and for a matching response checksum before setting resultMessage.
 * Every exit path posts one empty message to the handler, and the HTTP client is shut down in
 * finally.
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

class RetrieveWorker extends Thread {
	final RetrieveClickListener clickListener;
	final Handler handler;

	RetrieveWorker(RetrieveClickListener clickListener,
			Handler handler) {
		this.clickListener = clickListener;
		this.handler = handler;
	}

	public void run() {
		HttpClient httpClient = null;
		try {
			clickListener.mmid.requestXml = clickListener.mmid
					.buildRetrieveMmidRequest(clickListener.mmid.accountSpinner
							.getSelectedItem().toString(), "");
			clickListener.mmid.checksum = SessionActivity
					.sha512Safe(clickListener.mmid.requestXml);
			clickListener.mmid.requestXml = SessionActivity.appendChecksum(
					clickListener.mmid.requestXml, clickListener.mmid.checksum);
			// Cleared before the call so a message from an earlier attempt cannot carry over into
			// this one.
			clickListener.mmid.resultMessage = "";
			clickListener.mmid.response = "";
			httpClient = new DefaultHttpClient();
			HttpParams httpParameters = httpClient.getParams();
			// Connect and read each time out after 120000 ms, which is two minutes.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
			HttpConnectionParams.setSoTimeout(
					httpParameters, 120000);
			String strURL = "https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/RetrieveMMID";
			HttpPost httpPost = new HttpPost(
					strURL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs
					.add(new BasicNameValuePair("strRequest", clickListener.mmid.requestXml));
			httpPost.setEntity(new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8"));
			HttpEntity objEntity = httpClient.execute(httpPost).getEntity();
			if (objEntity != null) {
				// The whole reply is upper-cased, so every later tag name, entity and compared
				// value is in upper case.
				clickListener.mmid.response = EntityUtils.toString(objEntity)
						.toUpperCase();
				// An HTML page in place of XML means a server-side error: a doctype gives errMsg1
				// and an error title page gives errMsg2.
				if (clickListener.mmid.response.toUpperCase().startsWith(
						"<!DOCTYPE")
						|| clickListener.mmid.response.toUpperCase().startsWith(
								"<HTML><HEAD><TITLE>ERROR")) {
					if (clickListener.mmid.response.toUpperCase().startsWith(
							"<!DOCTYPE")) {
						clickListener.mmid.resultMessage = clickListener.mmid
								.getResources().getString(R.string.errMsg1);
						handler.sendEmptyMessage(0);
						return;
					} else {
						clickListener.mmid.resultMessage = clickListener.mmid
								.getResources().getString(R.string.errMsg2);
						handler.sendEmptyMessage(0);
						return;
					}

				}
			}
			// The XML arrives escaped, so the upper-case entities are decoded; &AMP; goes last so
			// that '&AMP;LT;' ends as '&LT;' rather than '<'.
			String strResponse = clickListener.mmid.response;
			strResponse = SessionActivity.replaceAllOccurrences(strResponse,
					"&LT;", "<");
			strResponse = SessionActivity.replaceAllOccurrences(strResponse,
					"&GT;", ">");
			strResponse = SessionActivity.replaceAllOccurrences(strResponse,
					"&AMP;", "&");
			// The response element is rebuilt and hashed, then compared with VSTLCHECKSUM,
			// ignoring case because the reply was upper-cased, or with '0' when the raw reply
			// lacks that tag. A mismatch clears response and reports errMsg4.
			if (SessionActivity.sha512Safe(
					"<VSTLRESPONSE>"
							+ SessionActivity.getXmlTagValue(strResponse,
									"VSTLRESPONSE") + "</VSTLRESPONSE>")
					.equalsIgnoreCase(
							clickListener.mmid.response.indexOf("VSTLCHECKSUM") > 0 ? SessionActivity
									.getXmlTagValue(strResponse, "VSTLCHECKSUM")
									: "0")) {
			} else {
				clickListener.mmid.response = "";
				clickListener.mmid.resultMessage = clickListener.mmid
						.getResources().getString(R.string.errMsg4);
				handler.sendEmptyMessage(0);
				return;
			}
			// On RESULTCODE 0 the message is the genemmidmsg text, then ' : ', then the MMID tag
			// value; otherwise it is the server's RESULTDESC.
			if (SessionActivity.getTagValue(clickListener.mmid.response,
					"RESULTCODE").equals("0")) {
				
					clickListener.mmid.resultMessage = clickListener.mmid.getResources().getString(
							R.string.genemmidmsg)+" : "+ SessionActivity.getTagValue(
									clickListener.mmid.response, "MMID");
					handler.sendEmptyMessage(0);
				return;
			}
			clickListener.mmid.resultMessage = SessionActivity.getTagValue(
					clickListener.mmid.response, "RESULTDESC");
			handler.sendEmptyMessage(0);
			return;
		} catch (Exception ex) {
			// Any exception, such as a timeout, is reported as errMsg5 so the spinner is still
			// dismissed.
			ex.printStackTrace();
			clickListener.mmid.resultMessage = clickListener.mmid
					.getResources().getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
			return;
		} finally {
			// Also runs after each early return above, releasing the connections.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}
}

/*
 * Runs on a background thread to ask the banking web service for one document and leaves the
 * outcome in fields of the activity reached through the listener. It builds a request XML,
 * checksums it, posts it as a form field, and then sorts the reply into one of three cases: an
 * HTML page, a VSTLRESPONSE with a result code, or anything else. Each case writes errorMessage,
 * plus pdfBase64 on success, and then sends empty message 0 to the handler. The handler reads
 * those fields on its own thread, so the fields must be set before the message goes out.
 */
package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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

class DocumentFetchThread extends Thread 
{
	final DownloadClickListener listener;
	final Handler handler;

	DocumentFetchThread(DownloadClickListener listener, Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}

	/**
	 * Both result fields are reset first so that a document or error from an earlier click cannot
	 * be read as this run's outcome.
	 */
	public void run() {
		try {
			listener.activity.errorMessage = "";
			listener.activity.pdfBase64 = "";

			listener.activity.requestXml = "<VSTLREQUEST>";
			listener.activity.requestXml = listener.activity.requestXml
					+ "<REQUESTTYPE>GETDOCUMENTFORDOWNLOAD</REQUESTTYPE>";
			// A fresh random UUID gives each request its own UNIQUEREQNO, even when the same click
			// is repeated.
			listener.activity.requestXml = listener.activity.requestXml
					+ "<UNIQUEREQNO>" + UUID.randomUUID().toString()
					+ "</UNIQUEREQNO>";
			listener.activity.requestXml = listener.activity.requestXml
					+ "<PROGID>56</PROGID>";
			listener.activity.requestXml = listener.activity.requestXml
					+ "<CHANNEL>MB</CHANNEL>";
			listener.activity.requestXml = listener.activity.requestXml
					+ "<SUBCHANNEL>MB</SUBCHANNEL>";
			listener.activity.requestXml = listener.activity.requestXml
					+ "<TYPE>2</TYPE>";
			listener.activity.requestXml = listener.activity.requestXml
					+ "<SUBTYPE>" + 0 + "</SUBTYPE>";
			listener.activity.requestXml = listener.activity.requestXml
					+ "<CURRENCY>" + 0 + "</CURRENCY>";
			listener.activity.requestXml = listener.activity.requestXml + SessionActivity.sessionTags;
			listener.activity.requestXml = listener.activity.requestXml
					+ "</VSTLREQUEST>";
			// The SHA-512 helper runs over the finished XML, closing tag included, and only then
			// does appendChecksum combine the two. Hashing after appending would cover a different
			// string.
			listener.activity.requestHash = SessionActivity
					.sha512Safe(listener.activity.requestXml);
			listener.activity.requestXml = SessionActivity.appendChecksum(
					listener.activity.requestXml, listener.activity.requestHash);
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			// The connect and read timeouts are both 120000 ms, so a silent server can hold this
			// thread for up to two minutes in each phase.
			HttpConnectionParams.setConnectionTimeout(params, 120000); // Timeout Limit
			HttpConnectionParams.setSoTimeout(params, 120000);
			HttpPost httpPost = new HttpPost(
					"https://ebanking.example/cbsmwwebservice/Accounts.asmx/GetDocumentForDownload");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The whole XML travels as the single URL-encoded UTF-8 form field strRequest.
			nameValuePairs
					.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			// It is cleared before the call so that a reply with no entity leaves an empty string.
			// That string fails the VSTLRESPONSE test below and reports errMsg3.
			listener.activity.responseXml = "";
			HttpEntity entity;
			try {
				// The body is read fully into a string inside the try, ahead of the connection
				// manager shutdown in finally, so closing the connections does not cut it off.
				entity = httpClient.execute(httpPost).getEntity();
				if (entity != null)
					listener.activity.responseXml = EntityUtils.toString(entity);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

			if (entity != null) {
				// A reply that starts with a doctype or an HTML error title, compared in upper
				// case, is a web page rather than VSTL XML. The doctype case maps to errMsg1, the
				// error-title case maps to errMsg2, and the run ends there.
				if (listener.activity.responseXml.toUpperCase().startsWith(
						"<!DOCTYPE")
						|| listener.activity.responseXml.toUpperCase()
								.startsWith("<HTML><HEAD><TITLE>ERROR")) {
					if (listener.activity.responseXml.toUpperCase().startsWith(
							"<!DOCTYPE")) 
						listener.activity.errorMessage = listener.activity
								.getResources().getString(R.string.errMsg1);
					else
						listener.activity.errorMessage = listener.activity
								.getResources().getString(R.string.errMsg2);
					handler.sendEmptyMessage(0);
					return;
				}
			}

			// The tag must be found after position 0. A normal reply such as "<VSTLRESPONSE>..."
			// finds it at index 1, while an empty or foreign reply gives -1.
			if (listener.activity.responseXml.indexOf("VSTLRESPONSE") > 0) {
				// Result code "0" stores DOCIMG as the Base64 PDF and leaves errorMessage empty,
				// which the handler takes as the signal to save. Any other code copies RESULTDESC
				// into errorMessage.
				if (listener.activity.extractTagValue(
						listener.activity.responseXml, "RESULTCODE").equals("0")) {
					listener.activity.errorMessage = "";
					listener.activity.pdfBase64 = listener.activity
							.extractTagValue(listener.activity.responseXml,
									"DOCIMG");
					handler.sendEmptyMessage(0);
				} else {
					listener.activity.errorMessage = listener.activity
							.extractTagValue(listener.activity.responseXml,
									"RESULTDESC");
					handler.sendEmptyMessage(0);
				}
			} else {
				listener.activity.errorMessage = listener.activity
						.getResources().getString(R.string.errMsg3);
				handler.sendEmptyMessage(0);
			}

		} catch (Exception e) {
			// Any exception, whether from building the request, the network or tag extraction,
			// becomes errMsg5 and still sends message 0, so the handler runs and dismisses the
			// progress dialog.
			e.printStackTrace();
			listener.activity.errorMessage = listener.activity.getResources()
					.getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
		}
	}
}

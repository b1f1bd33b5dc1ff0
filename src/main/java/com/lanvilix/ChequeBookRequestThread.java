/*
 * Sends the cheque book request on a worker thread and turns the server's reply into a message for
 * the activity. It builds the request XML from the listener's inputs, appends a SHA-512 checksum
 * and posts the result as the form field strRequest. It then rejects HTML error pages, checks the
 * checksum over the VSTLRESPONSE block and reads RESULTCODE. Each path, including caught
 * exceptions, writes activity.resultMessage before sending one empty message to the handler, so
 * the handler finds the text already set.
 */
package com.lanvilix;

import android.os.Handler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

class ChequeBookRequestThread extends Thread {
	final Handler handler;

	final ChequeBookClickListener chequeBookClickListener;

	ChequeBookRequestThread(final ChequeBookClickListener chequeBookCL,
			final Handler handler) {
		super();
		this.chequeBookClickListener = chequeBookCL;
		this.handler = handler;
	}

	@Override
	public void run() {
		// A new client is made for each request and shut down in finally, so its connections are
		// released whatever the outcome.
		final org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
		try {
			// Clears the previous outcome so that a message or reply left from an earlier run
			// cannot carry into this one.
			this.chequeBookClickListener.activity.resultMessage = "";
			this.chequeBookClickListener.activity.responseXml = null;
			// Reads the spinners and the text field from this worker thread; the listener has
			// already rejected placeholder and empty values.
			this.chequeBookClickListener.activity.requestXml = this.chequeBookClickListener.activity
					.buildChequeBookXml(
							this.chequeBookClickListener.activity.accountSpinner
									.getSelectedItem().toString(),
							this.chequeBookClickListener.activity.pagesSpinner
									.getSelectedItem().toString(),
							this.chequeBookClickListener.noOfBooksInput
									.getText().toString());
			// The checksum is taken over the bare request before it is appended, so the server can
			// recompute it from the same body.
			this.chequeBookClickListener.activity.checksum = SessionActivity.sha512Safe(this.chequeBookClickListener.activity.requestXml);
			this.chequeBookClickListener.activity.requestXml = SessionActivity.appendChecksum(
					this.chequeBookClickListener.activity.requestXml,
					this.chequeBookClickListener.activity.checksum);
			final org.apache.http.params.HttpParams httpParameters = httpClient
					.getParams();
			// Both the connect timeout and the read timeout are 120000 ms, which is two minutes
			// each.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
			HttpConnectionParams.setSoTimeout(httpParameters, 120000);
			final HttpPost httppost = new HttpPost("https://ebanking.example/cbsmwwebservice/CoreAccounts.asmx/ChequeBookRequest");
			final List NameValuePairs = new ArrayList();
			NameValuePairs.add(new org.apache.http.message.BasicNameValuePair(
					"strRequest",
					this.chequeBookClickListener.activity.requestXml));
			httppost.setEntity(new UrlEncodedFormEntity(NameValuePairs,
					HTTP.UTF_8));
			final HttpResponse response = httpClient.execute(httppost);
			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				// The whole body is upper-cased once, which is why every later lookup uses
				// upper-case names such as RESULTCODE.
				this.chequeBookClickListener.activity.responseXml = EntityUtils.toString(entity)
						.toUpperCase();

				// A reply that starts with a doctype or with an HTML error title is a web error
				// page rather than service XML, and each kind gets its own message.
				if ((this.chequeBookClickListener.activity.responseXml
						.toUpperCase().startsWith("<!DOCTYPE"))
						|| (this.chequeBookClickListener.activity.responseXml
								.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
					if (this.chequeBookClickListener.activity.responseXml
							.toUpperCase().startsWith("<!DOCTYPE"))
						this.chequeBookClickListener.activity.resultMessage = this.chequeBookClickListener.activity
								.getResources().getString(R.string.errMsg1);
					else
						this.chequeBookClickListener.activity.resultMessage = this.chequeBookClickListener.activity
								.getResources().getString(R.string.errMsg2);
					this.handler.sendEmptyMessage(0);
					return;
				}
			}

			String responseXML = this.chequeBookClickListener.activity.responseXml;

			// Turns escaped entities back into markup so the inner VSTLRESPONSE element can be
			// found; the entities are matched in upper case because the body was upper-cased.
			responseXML = SessionActivity.replaceAllOccurrences(responseXML, "&LT;", "<");
			responseXML = SessionActivity.replaceAllOccurrences(responseXML, "&GT;", ">");
			responseXML = SessionActivity.replaceAllOccurrences(responseXML, "&AMP;", "&");

			final String responseBody = SessionActivity.getXmlTagValue(responseXML,
					"VSTLRESPONSE");

			// Re-wraps the extracted content in its tags so that its hash can be compared with the
			// checksum the server sent.
			String localXML = "<VSTLRESPONSE>" + responseBody + "</VSTLRESPONSE>";

			localXML = SessionActivity.sha512Safe(localXML);

			// Local and response checksums are computed and compared
			String responseChecksum = null;
			if (this.chequeBookClickListener.activity.responseXml
					.indexOf("VSTLCHECKSUM") > 0) {
				responseChecksum = SessionActivity.getXmlTagValue(responseXML,
						"VSTLCHECKSUM");

			}
			// A missing checksum tag is handled the same way as a mismatch; the comparison ignores
			// case because the received value was upper-cased along with the rest of the body.
			if (responseChecksum == null || !responseChecksum.equalsIgnoreCase(localXML)) {
				this.chequeBookClickListener.activity.resultMessage = this.chequeBookClickListener.activity
						.getResources().getString(R.string.errMsg5);
				this.handler.sendEmptyMessage(0);
				return;
			}

			// RESULTCODE "0" means success, and the text becomes the confirmation string followed
			// by the REFERENCENO value; any other code shows the server's RESULTDESC.
			if (SessionActivity.getTagValue(this.chequeBookClickListener.activity.responseXml,
					"RESULTCODE").equals("0")) {
				// display message
				this.chequeBookClickListener.activity.resultMessage = this.chequeBookClickListener.activity
						.getResources().getString(R.string.chequebookreqmsg)
						+ SessionActivity.getTagValue(
								this.chequeBookClickListener.activity.responseXml,
								"REFERENCENO");
				this.handler.sendEmptyMessage(0);

			} else {
				this.chequeBookClickListener.activity.resultMessage = SessionActivity.getTagValue(
						this.chequeBookClickListener.activity.responseXml,
						"RESULTDESC");
				this.handler.sendEmptyMessage(0);

			}

		} catch (final Exception e) {
			// A failure anywhere in building, sending or parsing ends here with the generic
			// message, so the handler is still signalled and the progress dialog closes.
			e.printStackTrace();
			this.chequeBookClickListener.activity.resultMessage = this.chequeBookClickListener.activity
					.getResources().getString(R.string.errMsg5);
			this.handler.sendEmptyMessage(0);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}

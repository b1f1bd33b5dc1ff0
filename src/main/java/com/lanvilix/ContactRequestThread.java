/*
 * Sends the contact form to the service on a worker thread and reports the reply through the
 * activity's resultMessage. It builds the request XML from the three fields, appends a SHA-512
 * checksum and posts the result as the strRequest form value. It then rejects HTML error pages,
 * checks the checksum over the VSTLRESPONSE block and takes RESULTDESC as the text to show. Each
 * path writes resultMessage first and then sends one empty message, which ContactResultHandler
 * uses as its cue.
 */
package com.lanvilix;

import android.os.Handler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

class ContactRequestThread extends Thread {

	final ContactClickListener btnSubmitOCLN;

	final Handler handler;

	ContactRequestThread(final ContactClickListener btnSubmitOCL,
			final Handler handler) {
		super();
		this.btnSubmitOCLN = btnSubmitOCL;
		this.handler = handler;
	}

	@Override
	public void run() {
		final HttpClient httpClient = new DefaultHttpClient();
		try {
			// Cleared so that a reply from an earlier submission cannot be read if this one fails
			// before a body arrives.
			this.btnSubmitOCLN.activity.responseXml = null;
			this.btnSubmitOCLN.activity.requestXml = this.btnSubmitOCLN.activity
					.buildContactXml(this.btnSubmitOCLN.emailInput.getText()
							.toString(), this.btnSubmitOCLN.subjectInput
							.getText().toString(),
							this.btnSubmitOCLN.descriptionInput.getText()
									.toString());
			// This is the hash of the body before the checksum is added; appendChecksum then
			// attaches it so the server can check the same text.
			this.btnSubmitOCLN.activity.checksum = SessionActivity.sha512Safe(this.btnSubmitOCLN.activity.requestXml);
			this.btnSubmitOCLN.activity.requestXml = SessionActivity.appendChecksum(
					this.btnSubmitOCLN.activity.requestXml,
					this.btnSubmitOCLN.activity.checksum);
			final HttpParams httpParameters = httpClient.getParams();
			// Connect and socket read timeouts of 120000 ms allow up to two minutes for each.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
			HttpConnectionParams.setSoTimeout(httpParameters, 120000);
			final String URL = "https://ebanking.example/cbsmwwebservice/Accounts.asmx/ContactBank";
			final HttpPost httppost = new HttpPost(URL);
			final List nameValuePairs = new ArrayList();
			nameValuePairs.add(new BasicNameValuePair("strRequest", this.btnSubmitOCLN.activity.requestXml));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
			final HttpResponse response = httpClient.execute(httppost);
			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				// The whole reply is upper-cased, which is why the entity names and tag names
				// below are written in upper case.
				this.btnSubmitOCLN.activity.responseXml = EntityUtils.toString(entity)
						.toUpperCase();

				// An HTML page in place of XML means a server or gateway error; a doctype page and
				// an error-title page get different messages.
				if ((this.btnSubmitOCLN.activity.responseXml.toUpperCase()
						.startsWith("<!DOCTYPE"))
						|| (this.btnSubmitOCLN.activity.responseXml.toUpperCase()
								.startsWith("<HTML><HEAD><TITLE>ERROR"))) {
					if (this.btnSubmitOCLN.activity.responseXml.toUpperCase()
							.startsWith("<!DOCTYPE"))
						this.btnSubmitOCLN.activity.resultMessage = this.btnSubmitOCLN.activity
								.getResources().getString(R.string.errMsg1);
					else
						this.btnSubmitOCLN.activity.resultMessage = this.btnSubmitOCLN.activity
								.getResources().getString(R.string.errMsg2);
					this.handler.sendEmptyMessage(0);
					return;
				}
			}
			
			String responseXML = this.btnSubmitOCLN.activity.responseXml;

			// Undoes the escaping so that the embedded VSTLRESPONSE element is real markup again
			// before it is extracted.
			responseXML = SessionActivity.replaceAllOccurrences(responseXML, "&LT;", "<");
			responseXML = SessionActivity.replaceAllOccurrences(responseXML, "&GT;", ">");
			responseXML = SessionActivity.replaceAllOccurrences(responseXML, "&AMP;", "&");

			final String responseToken = SessionActivity.getXmlTagValue(responseXML,
					"VSTLRESPONSE");

			// Re-wrapped in its own tags so that the hash covers the same text the server's
			// checksum was made from.
			String localXML = "<VSTLRESPONSE>" + responseToken
					+ "</VSTLRESPONSE>";

			localXML = SessionActivity.sha512Safe(localXML);

			// Local and response checksums are computed and compared
			String responseChecksum = null;
			if (this.btnSubmitOCLN.activity.responseXml
					.indexOf("VSTLCHECKSUM") > 0) {
				responseChecksum = SessionActivity.getXmlTagValue(responseXML,
						"VSTLCHECKSUM");

			}
			// A failed checksum uses errMsg4 here, while exceptions below use errMsg5, so the user
			// sees different text for the two cases.
			if (responseChecksum == null || !responseChecksum.equalsIgnoreCase(localXML)) {
				this.btnSubmitOCLN.activity.resultMessage = this.btnSubmitOCLN.activity
						.getResources().getString(R.string.errMsg4);
				this.handler.sendEmptyMessage(0);
				return;
			}
			
			// Success and failure both show the server's RESULTDESC, so the user sees the server's
			// own wording either way.
			if (SessionActivity.getTagValue(this.btnSubmitOCLN.activity.responseXml, "RESULTCODE")
					.equals("0")) {
				// display message
				this.btnSubmitOCLN.activity.resultMessage = SessionActivity.getTagValue(
						this.btnSubmitOCLN.activity.responseXml, "RESULTDESC");
				this.handler.sendEmptyMessage(0);

			} else {
				this.btnSubmitOCLN.activity.resultMessage = SessionActivity.getTagValue(
						this.btnSubmitOCLN.activity.responseXml, "RESULTDESC");
				this.handler.sendEmptyMessage(0);

			}

		} catch (final Exception e) {
			// Any exception ends here with errMsg5, so the result handler still runs and dismisses
			// the progress dialog.
			e.printStackTrace();
			this.btnSubmitOCLN.activity.resultMessage = this.btnSubmitOCLN.activity
					.getResources().getString(R.string.errMsg5);
			this.handler.sendEmptyMessage(0);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}

/*
 * Posts a checksummed XML request for the deposit maturity amount and turns the reply into a
 * message for the calculator screen. It clears the previous result fields and builds the request
 * with buildMaturityRequest. It then hashes the request with sha512Safe, appends the hash and
 * sends the whole as form field strRequest in an HTTP POST. The reply is upper-cased and screened
 * for HTML error pages. Its escaped VSTLRESPONSE body is decoded, re-hashed and compared with
 * VSTLCHECKSUM before RESULTCODE is read. Every outcome, exceptions included, sets resultMessage
 * and then sends empty message 0, so the handler reads the fields only after they are written.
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Network thread which requests the final maturity amount using
 * parameters from depositcalculator. */
class MaturityFetchThread extends Thread {
	/**
	 * The calculator fields are reached through listener.calculator, both to read inputs and to
	 * write results.
	 */
	final DepositClickListener listener;
	final Handler handler;
	
	MaturityFetchThread(DepositClickListener parent, Handler h) {
		super();
		this.listener = parent;
		this.handler = h;
	}

	public void run() {
		HttpClient client = null;
		try {
			final String url = "https://mobile.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetDepositMaturityAmount";
			
			// Earlier results are cleared first, so a stale message or success flag cannot carry
			// into this run's report.
			listener.calculator.resultMessage = "";
			listener.calculator.success = false;
			listener.calculator.responseXml = "";
			
			//Construct the request.
			listener.calculator.requestXml = listener.calculator.buildMaturityRequest();
			
			//Generate the checksum.
			listener.calculator.requestChecksum = SessionActivity.sha512Safe(listener.calculator.requestXml);

			//Append the checksum.
			listener.calculator.requestXml = SessionActivity.appendChecksum(listener.calculator.requestXml,
					listener.calculator.requestChecksum);		
			
			client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			// Both the connect and the socket read timeouts are 2 * 60 * 1000 = 120000 ms, that
			// is, two minutes each.
			HttpConnectionParams.setConnectionTimeout(params, 2 * 60 * 1000);
			HttpConnectionParams.setSoTimeout(params, 2 * 60 * 1000);

			HttpPost post = new HttpPost(url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("strRequest",
					listener.calculator.requestXml));

			// The XML travels as one URL-encoded UTF-8 form parameter, so its angle brackets are
			// percent-escaped in transit.
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
			final HttpResponse response = client.execute(post);

			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				// The body is upper-cased once here. That is why every tag lookup below uses
				// upper-case names and the entity replacements match "&LT;", "&GT;" and "&AMP;".
				listener.calculator.responseXml = EntityUtils.toString(resEntity).toUpperCase();

				// A body that starts with a doctype or an HTML error title is a web page, not a
				// service reply. A doctype maps to errMsg1 and the error title maps to errMsg2.
				if (listener.calculator.responseXml.toUpperCase().startsWith(
						"<!DOCTYPE")
						|| listener.calculator.responseXml.toUpperCase()
								.startsWith("<HTML><HEAD><TITLE>ERROR")) {
					if (listener.calculator.responseXml.toUpperCase()
							.startsWith("<!DOCTYPE")) {
						listener.calculator.resultMessage = listener.calculator.getResources()
								.getString(R.string.errMsg1);
					} else {
						listener.calculator.resultMessage = listener.calculator.getResources()
								.getString(R.string.errMsg2);
					}
					handler.sendEmptyMessage(0);
					return;
				}
			}

			// Now analyze the response.
			if (listener.calculator.responseXml.indexOf("VSTLRESPONSE") > 0) {
				// The reply carries the inner XML escaped. &LT; and &GT; are decoded first and
				// &AMP; last, so an escaped "&AMP;LT;" ends as "&LT;" rather than "<".
				String responseData = SessionActivity
						.getXmlTagValue(SessionActivity.replaceAllOccurrences(
								SessionActivity.replaceAllOccurrences(
										SessionActivity.replaceAllOccurrences(
												listener.calculator.responseXml,
												"&LT;", "<"), "&GT;", ">"),
								"&AMP;", "&"), "VSTLRESPONSE");

				// The checksum is recomputed over the decoded VSTLRESPONSE body, wrapped again in
				// its tags.
				String newChecksum = SessionActivity
						.sha512Safe("<VSTLRESPONSE>" + responseData
								+ "</VSTLRESPONSE>");
				// A reply with no VSTLCHECKSUM tag is compared against this "0".
				String newChecksumRecv = "0";

				if (listener.calculator.responseXml.indexOf("VSTLCHECKSUM") > 0) {
					newChecksumRecv = SessionActivity
							.getXmlTagValue(SessionActivity
									.replaceAllOccurrences(SessionActivity
											.replaceAllOccurrences(
													SessionActivity
															.replaceAllOccurrences(
																	listener.calculator.responseXml,
																	"&LT;", "<"),
													"&GT;", ">"), "&AMP;", "&"),
											"VSTLCHECKSUM");
				}

				// Case is ignored because the received checksum was upper-cased along with the
				// rest of the body.
				if (newChecksum.equalsIgnoreCase(newChecksumRecv)) {

					// RESULTCODE "0" yields the maturityamt label, a space and the MATURITYAMT
					// value, for example label + " " + "10500.00". Any other code reports
					// RESULTDESC with success false.
					if (SessionActivity.getTagValue(
							listener.calculator.responseXml, "RESULTCODE")
							.equals("0")) {

						listener.calculator.resultMessage = listener.calculator.getResources()
								.getString(R.string.maturityamt)
								+ " "
								+ SessionActivity.getTagValue(
										listener.calculator.responseXml,
										"MATURITYAMT");

						listener.calculator.success = true;
						handler.sendEmptyMessage(0);
						return;
					} else {
						listener.calculator.success = false;
						listener.calculator.resultMessage = SessionActivity
								.getTagValue(listener.calculator.responseXml,
										"RESULTDESC");

						handler.sendEmptyMessage(0);
						return;
					}
				} else {
					listener.calculator.resultMessage = listener.calculator.getResources()
							.getString(R.string.errMsg4);
					handler.sendEmptyMessage(0);
					return;
				}
			} else {
				// A body without VSTLRESPONSE reports errMsg3. This includes the empty string left
				// when the response had no entity.
				listener.calculator.resultMessage = listener.calculator.getResources()
						.getString(R.string.errMsg3);
				handler.sendEmptyMessage(0);
				return;
			}

		} catch (ClientProtocolException e) {
			// ClientProtocolException is a subclass of IOException, so it must be caught first to
			// get its own errMsg6. Other I/O failures and any other exception report errMsg5.
			e.printStackTrace();
			listener.calculator.resultMessage = listener.calculator.getResources()
					.getString(R.string.errMsg6);
			handler.sendEmptyMessage(0);
		} catch (IOException e) {
			e.printStackTrace();
			listener.calculator.resultMessage = listener.calculator.getResources()
					.getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
			listener.calculator.resultMessage = listener.calculator.getResources()
					.getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
		} finally {
			// Runs on every exit, including the early returns, and shuts down this per-run
			// client's connection manager.
			if (client != null)
				client.getConnectionManager().shutdown();
		}
	}

}

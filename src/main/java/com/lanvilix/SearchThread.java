/*
 * Runs one enquiry off the UI thread. It builds the request XML from the two inputs, appends a
 * SHA-512 checksum and posts it as the form field strRequest. It then uppercases the response and
 * checks it for an error page, for the VSTLRESPONSE tag and for a matching VSTLCHECKSUM. Finally
 * it reads RESULTCODE. Every outcome is written to the activity's errorMessage, an empty string
 * meaning success, before empty message 0 is sent to the handler.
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

class SearchThread extends Thread {
			final SearchClickListener listener;
			final Handler handler;
			SearchThread(SearchClickListener listener, Handler handler) {
				this.listener = listener;
				this.handler = handler;
			}

			@Override
			public void run() {
				HttpClient httpClientToken = null;
				try {

					// Cleared first so a message left from an earlier search cannot be mistaken
					// for this search's result.
					listener.activity.errorMessage = "";

					listener.activity.requestXml = listener.activity.buildRequest(listener.isinText
									.getText().toString(), listener.companyText
									.getText().toString());

					listener.activity.checksum = SessionActivity.sha512Safe(listener.activity.requestXml);

					listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml,
							listener.activity.checksum);

					listener.activity.responseXml = null;
					httpClientToken = new DefaultHttpClient();
					HttpParams httpParameters = httpClientToken.getParams();
					// 120 * 1000 = 120000 ms, so both the connect and the socket read timeouts are
					// two minutes.
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							120 * 1000);
					HttpConnectionParams.setSoTimeout(httpParameters,
							120 * 1000);
					HttpPost httppostToken = new HttpPost(PreferenceHelper.serviceUrl(listener.activity,
							"https://203.0.113.13/CBSDS/Dematservice.asmx/DematScriptEnquiry"));

					List<NameValuePair> nvpsToken = new ArrayList<NameValuePair>();
					nvpsToken.add(new BasicNameValuePair("strRequest",
							listener.activity.requestXml));

					httppostToken.setEntity(new UrlEncodedFormEntity(nvpsToken,
							HTTP.UTF_8));
					HttpResponse responseToken;

					responseToken = httpClientToken.execute(httppostToken);
					HttpEntity httpEntityToken = responseToken.getEntity();
					if (httpEntityToken != null) {

						// The whole body is uppercased here, so every later match uses uppercase
						// text: the "&LT;" entities, the tag names and the error-page prefixes.
						listener.activity.responseXml = (EntityUtils.toString(
								httpEntityToken)).toUpperCase();

						if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")
								|| listener.activity.responseXml
										.toUpperCase()
										.startsWith(
												"<HTML><HEAD><TITLE>ERROR")) {

							// A body starting with "<!DOCTYPE" gets errMsg1; one starting with the
							// "<HTML><HEAD><TITLE>ERROR" prefix gets errMsg2.
							if (listener.activity.responseXml.toUpperCase()
									.startsWith("<!DOCTYPE"))
								listener.activity.errorMessage = listener.activity.getResources()
										.getString(R.string.errMsg1);
							else
								listener.activity.errorMessage = listener.activity.getResources()
										.getString(R.string.errMsg2);
							handler.sendEmptyMessage(0);
							return;
						}
					}

					// The response must contain VSTLRESPONSE at some position after the first
					// character; otherwise it is reported with errMsg3.
					if (listener.activity.responseXml.indexOf("VSTLRESPONSE") <= 0) {
						listener.activity.errorMessage = listener.activity.getResources()
								.getString(R.string.errMsg3);
						handler.sendEmptyMessage(0);
						return;
					}

					// The escaped entities are turned back into characters before tags are read.
					// &AMP; is done last so that text such as "&AMP;LT;" becomes "&LT;" and is not
					// decoded a second time.
					String decodedXml = SessionActivity.replaceAllOccurrences(listener.activity.responseXml, "&LT;",
							"<");
					decodedXml = SessionActivity.replaceAllOccurrences(decodedXml, "&GT;",
							">");
					decodedXml = SessionActivity.replaceAllOccurrences(decodedXml, "&AMP;",
							"&");
					// The response checksum is computed over the decoded VSTLRESPONSE content
					// rewrapped in its own tags, for comparison with the VSTLCHECKSUM value.
					String inputForChecksum = "<VSTLRESPONSE>"
							+ SessionActivity.getXmlTagValue(decodedXml,
									"VSTLRESPONSE") + "</VSTLRESPONSE>";
					String checksumFromService = "";
					inputForChecksum = SessionActivity.sha512Safe(inputForChecksum);

					// If VSTLCHECKSUM is absent, checksumFromService stays an empty string and the
					// comparison below decides the outcome.
					if (listener.activity.responseXml.indexOf("VSTLCHECKSUM") > 0)
						checksumFromService = SessionActivity.getXmlTagValue(
								decodedXml, "VSTLCHECKSUM");

					// The comparison trims and ignores case, since the service value was
					// uppercased along with the rest of the body.
					if (checksumFromService == null || inputForChecksum == null
							|| !inputForChecksum.trim().equalsIgnoreCase(checksumFromService.trim())) {
						listener.activity.errorMessage = listener.activity.getResources()
								.getString(R.string.errMsg3);
						handler.sendEmptyMessage(0);
						return;
					}

					// A RESULTCODE of "0" is success, signalled by an empty errorMessage; any
					// other code carries RESULTDESC as the message.
					if (SessionActivity.getTagValue(listener.activity.responseXml, "RESULTCODE")
							.equals("0")) {
						listener.activity.errorMessage = "";
						handler.sendEmptyMessage(0);
					} else {
						listener.activity.errorMessage = SessionActivity.getTagValue(
								listener.activity.responseXml, "RESULTDESC");
						handler.sendEmptyMessage(0);
					}

				} catch (Exception e1) {
					e1.printStackTrace();
					listener.activity.errorMessage = listener.activity.getResources().getString(
							R.string.errMsg5);
					handler.sendEmptyMessage(0);
				} finally {
					// Runs on every path, including the early returns, so the client's connections
					// are always released.
					if (httpClientToken != null)
						httpClientToken.getConnectionManager().shutdown();
				}
			}
		}

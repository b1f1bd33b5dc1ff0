/*
 * Posts an inter-bank transfer confirmed with the PIN on a background thread and stores the
 * outcome in the resultMessage and transferSuccessful fields of listener.screen, which
 * TransferHandler2 reads after the posted message. The request XML is built from the PIN, hashed,
 * given its checksum and sent as the strRequest form field. The reply is upper-cased, checked for
 * HTML error pages, required to contain VSTLRESPONSE and matched against its VSTLCHECKSUM before
 * RESULTCODE decides the message. Each return and catch fills resultMessage and then posts exactly
 * one empty message.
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

class TransferThread2 extends Thread {

	@Override
	public void run() {
		HttpClient httpclient = null;
		try {

			// Clearing the result first keeps an early exit from showing an earlier attempt's
			// message or success flag.
			listener.screen.resultMessage = "";
			listener.screen.transferSuccessful = false;
			listener.screen.requestXml = listener.screen.buildTransferRequest(listener.pinField.getText().toString());
			// The checksum covers the XML before appendChecksum extends it, so the hash must be
			// taken first.
			listener.screen.checksum = SessionActivity.sha512Safe(listener.screen.requestXml);
			listener.screen.requestXml = SessionActivity.appendChecksum(listener.screen.requestXml, listener.screen.checksum);

			// Null, not "": with no reply the check below throws and the catch reports errMsg5.
			listener.screen.responseXml = null;
			httpclient = new DefaultHttpClient();
			HttpParams httpParameters = httpclient.getParams();
			// Both timeouts are in milliseconds: two minutes to connect and two minutes of read
			// silence.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 120000 );
			HttpConnectionParams.setSoTimeout(httpParameters, 120000);

			HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/RTGSNEFTTransfer");

			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("strRequest",listener.screen.requestXml));
			httpPost.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
			HttpResponse httpResponse = httpclient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
				
			if (httpEntity != null) {
				// The reply is upper-cased here, which is why the entities and tag names below are
				// matched in capitals.
				listener.screen.responseXml = EntityUtils.toString(httpEntity).toUpperCase();
				if (listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE")
						|| listener.screen.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
					listener.screen.resultMessage = listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE")? listener.screen.getResources().getString(R.string.errMsg1) : listener.screen.getResources().getString(R.string.errMsg2);
					handler.sendEmptyMessage(0);
					return;
				}
			}

			// A match at index 0 counts as missing as well, and errMsg3 is reported.
			if (listener.screen.responseXml.indexOf("VSTLRESPONSE") <= 0) {
				listener.screen.resultMessage = listener.screen.getResources().getString(R.string.errMsg3);
				handler.sendEmptyMessage(0);
				return;
			}

			String responseXmlNew = SessionActivity.replaceAllOccurrences(listener.screen.responseXml,
					"&LT;", "<");
			responseXmlNew = SessionActivity.replaceAllOccurrences(responseXmlNew,
					"&GT;", ">");
			// &AMP; is decoded last so that "&AMP;LT;" turns into "&LT;" and is not turned a
			// second time into "<".
			responseXmlNew = SessionActivity.replaceAllOccurrences(responseXmlNew,
					"&AMP;", "&");

			// the response is only trusted when its checksum matches the hash of the response body
			String strCheckSum = listener.screen.responseXml.indexOf("VSTLCHECKSUM") <= 0? "0" : SessionActivity.getXmlTagValue(responseXmlNew,"VSTLCHECKSUM");
			// The hash covers the decoded VSTLRESPONSE body wrapped in its own tags, upper-cased
			// like the rest of the reply.
			String checkSum = SessionActivity.sha512Safe("<VSTLRESPONSE>"
					+ SessionActivity.getXmlTagValue(responseXmlNew,"VSTLRESPONSE")
					+ "</VSTLRESPONSE>");


			if (!checkSum.equalsIgnoreCase(strCheckSum)) {
				listener.screen.resultMessage = listener.screen.getResources().getString(R.string.errMsg4);
				handler.sendEmptyMessage(0);
				return;
			}

		if (SessionActivity.getTagValue(listener.screen.responseXml,"RESULTCODE").equals("0")) {
				// resultMessage was set to "" at the start, so the text shown is the success
				// string followed by the UTRNO value.
				listener.screen.resultMessage = listener.screen.resultMessage
						+ listener.screen.getResources().getString(R.string.rtgssuccesmsg) 
						+ SessionActivity.getTagValue(listener.screen.responseXml,"UTRNO");
				listener.screen.transferSuccessful = true;
				handler.sendEmptyMessage(0);
				return;
			} else {
				listener.screen.transferSuccessful = false;
				// Any non-zero code shows the server's RESULTDESC, and transferSuccessful stays
				// false.
				listener.screen.resultMessage = SessionActivity.getTagValue(listener.screen.responseXml,"RESULTDESC");
				handler.sendEmptyMessage(0);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null reply or a parse error, ends here with errMsg5.
			listener.screen.resultMessage = listener.screen.getResources().getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
			return;
		} finally {
			// Shutting the connection manager down in finally releases the client on every exit,
			// including the early returns.
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}		
		
	}
	
	/**
	 * The listener supplies the screen that holds the shared result fields and the PIN field. The
	 * handler receives the single completion message.
	 */
	TransferThread2(TransferClickListener2 listener, Handler tHandler) {
		this.listener = listener;
		this.handler = tHandler;
	}

	final Handler handler;

	final TransferClickListener2 listener;
}

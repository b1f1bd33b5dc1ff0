/*
 * Performs one change-password call off the UI thread and reports back through the handler it was
 * given. It builds the request XML from the listener's old and new password fields through the
 * activity, adds a SHA-512 checksum, and posts the result form-encoded to the service. It then
 * checks the response checksum and reads RESULTCODE. State is passed through the activity's
 * requestXml, checksum, responseText and resultMessage fields. The error-page, checksum-mismatch,
 * result-code and exception paths each set resultMessage before calling
 * handler.sendEmptyMessage(0), so the receiving side only needs to read resultMessage.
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

class ChangePasswordThread extends Thread {

	final PasswordSubmitListener submitListener;
	final Handler handler;

	ChangePasswordThread(PasswordSubmitListener submitListener, Handler h) {
		this.submitListener = submitListener;
		this.handler = h;
	}

    @Override
	public void run() {
		HttpEntity resEntity;
		HttpClient httpclient = null;

		try {

			// The order matters here: the plain XML is built first, the checksum is computed over
			// exactly that text, and then requestXml is replaced by the text with the checksum
			// appended.
			submitListener.activity.requestXml = submitListener.activity.buildChangePasswordRequest(submitListener.oldPasswordField.getText().toString(), submitListener.newPasswordField.getText().toString());
			
			
			submitListener.activity.checksum = SessionActivity.sha512Safe(submitListener.activity.requestXml);
			submitListener.activity.requestXml = SessionActivity.appendChecksum(submitListener.activity.requestXml, submitListener.activity.checksum);
			// Both fields are cleared so that text from an earlier submission cannot show up as
			// this call's result.
			submitListener.activity.resultMessage = "";
			submitListener.activity.responseText = null;

			httpclient = new DefaultHttpClient();
            HttpParams httpParams = httpclient.getParams();
            // 2 * 60 * 1000 = 120000 ms, which gives two minutes for the connection and two
            // minutes of read inactivity on the socket.
            HttpConnectionParams.setConnectionTimeout(httpParams, 2 * 60 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 2 * 60 * 1000);
			
            HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Login.asmx/ChangePassword");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The whole request, checksum included, travels in the single form field strRequest.
			params.add(new BasicNameValuePair("strRequest", submitListener.activity.requestXml) );

			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		    
			HttpResponse resp = httpclient.execute(httppost);

			resEntity = resp.getEntity();

			if (resEntity != null) {
				// The body is uppercased once, so every later tag name and entity lookup must be
				// written in uppercase, for example "&LT;" rather than "&lt;".
				submitListener.activity.responseText = EntityUtils.toString(resEntity).toUpperCase();
				
				// HTML error pages instead of an XML response
				if(submitListener.activity.responseText.toUpperCase().startsWith("<!DOCTYPE") || submitListener.activity.responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
					// A page starting with <!DOCTYPE gets errMsg1, and the server error-title page
					// gets errMsg2; both return early, before any checksum check.
					submitListener.activity.resultMessage = submitListener.activity.responseText.toUpperCase().startsWith("<!DOCTYPE") ? submitListener.activity.getResources().getString(R.string.errMsg1) : submitListener.activity.getResources().getString(R.string.errMsg2);
					
					handler.sendEmptyMessage(0);
					
					return;
				}

			}
			// "&AMP;" is decoded last so that an escaped sequence such as "&AMP;LT;" becomes
			// "&LT;" and is not turned into "<".
			String decodedText = SessionActivity.replaceAllOccurrences(submitListener.activity.responseText, "&LT;", "<");
			decodedText = SessionActivity.replaceAllOccurrences(decodedText, "&GT;", ">");
			decodedText = SessionActivity.replaceAllOccurrences(decodedText, "&AMP;", "&");
			
			// The expected checksum is recomputed over the VSTLRESPONSE element, rebuilt with its
			// own tags around the decoded inner value.
			String confirmedChecksum = SessionActivity.sha512Safe("<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(decodedText, "VSTLRESPONSE") + "</VSTLRESPONSE>");
			int chkInd = submitListener.activity.responseText.indexOf("VSTLCHECKSUM");
			// If "VSTLCHECKSUM" is missing (indexOf gives -1), or sits at index 0, "0" is compared
			// instead of a tag value.
			String respChecksum = chkInd <= 0 ? "0" : SessionActivity.getXmlTagValue(decodedText, "VSTLCHECKSUM");
			
			// The comparison ignores case because the received checksum was uppercased along with
			// the rest of the body.
			if (!confirmedChecksum.equalsIgnoreCase(respChecksum)) {
				// Checksum verification fails
				// Display the message to the user
				submitListener.activity.resultMessage = submitListener.activity.getResources().getString(R.string.errMsg4);
				handler.sendEmptyMessage(0);
				return;
			}

			
			// RESULTCODE and RESULTDESC are read from the undecoded uppercase text, not from
			// decodedText.
			if(SessionActivity.getTagValue(submitListener.activity.responseText, "RESULTCODE").equals("0")) {
				submitListener.activity.resultMessage = submitListener.activity.getResources().getString(R.string.trnpwdpasswordchg);
				handler.sendEmptyMessage(0);
			} else {
				submitListener.activity.resultMessage = SessionActivity.getTagValue(submitListener.activity.responseText, "RESULTDESC");
				handler.sendEmptyMessage(0);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a timeout or an I/O error from execute, produces the errMsg5
			// message.
			submitListener.activity.resultMessage = submitListener.activity.getResources().getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
		} finally {
			if (httpclient != null) {
				// Shutting down the connection manager releases the client's connections whether
				// the call succeeded, returned early or threw.
				httpclient.getConnectionManager().shutdown();
			}
		}
	}
}

/*
 * Sends the registration or deregistration request with the entered code on a worker thread and
 * passes the outcome to a Handler. It builds the body with buildRegisterRequest, appends the
 * checksum, and posts it as strRequest with two-minute timeouts. The upper-cased reply goes into
 * register.response and the text to show into register.resultMessage. Every path, including an
 * HTML error page or an exception, sends one empty message, so the progress dialog is always
 * dismissed.
 */
package com.lanvilix;

import android.os.Handler;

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

import java.util.ArrayList;
import java.util.List;

class ConfirmRequestThread extends Thread {
    final ConfirmOtpListener listener;
    final Handler resultHandler;

    ConfirmRequestThread(ConfirmOtpListener listener, Handler handler) {
        this.listener = listener;
        this.resultHandler = handler;
    }

    public void run() {
        HttpPost post;
        this.listener.register.requestXml = this.listener.register.buildRegisterRequest();
        this.listener.register.requestDigest = SessionActivity.sha512Safe(this.listener.register.requestXml);
        this.listener.register.requestXml = SessionActivity.appendChecksum(this.listener.register.requestXml, this.listener.register.requestDigest);
        // Cleared so the handler never reads an earlier reply, such as the one from the code step.
        this.listener.register.response = "";
        HttpClient client = new DefaultHttpClient();
        try {
			HttpParams params = client.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 120000);
			HttpConnectionParams.setSoTimeout(params, 120000);
			post = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/AirtelRegisterDeRegisterRegister");
			List<NameValuePair> nameValuePairs = new ArrayList();
			nameValuePairs.add(new BasicNameValuePair("strRequest", this.listener.register.requestXml));
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpEntity entity = client.execute(post).getEntity();
			if (entity != null) {
				this.listener.register.response = EntityUtils.toString(entity).toUpperCase();
				// HTML instead of XML means the service failed, so errMsg5 is shown instead of any
				// RESULTDESC.
				if (this.listener.register.response.toUpperCase().startsWith("<!DOCTYPE") || this.listener.register.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
					this.listener.register.resultMessage = this.listener.register.getResources().getString(R.string.errMsg5);
					this.resultHandler.sendEmptyMessage(0);
					return;
				}
			}
			// RESULTDESC is shown whatever the code is; ConfirmResultHandler picks the success or
			// error dialog from RESULTCODE itself.
			if (SessionActivity.getTagValue(this.listener.register.response, "RESULTCODE").equals("0")) {
				this.listener.register.resultMessage = SessionActivity.getTagValue(this.listener.register.response, "RESULTDESC");
			} else {
				this.listener.register.resultMessage = SessionActivity.getTagValue(this.listener.register.response, "RESULTDESC");
			}
			this.resultHandler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
			this.listener.register.resultMessage = this.listener.register.getResources().getString(R.string.errMsg5);
			this.resultHandler.sendEmptyMessage(0);
		} finally {
			// Runs on every path, including the early return.
			client.getConnectionManager().shutdown();
		}
    }
}

/*
 * Background request for the confirm step started from ConfirmClickListener3, whose service field
 * holds the shared state. It builds the confirm XML, attaches a sha512Safe checksum, posts the
 * result as strRequest and upper-cases the reply. Only errorMessage carries the outcome: an HTML
 * error page or any exception maps to errMsg5, and otherwise the server's RESULTDESC is used. Each
 * path inside the try sends one empty message to the handler.
 */
package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class ConfirmRequestThread2 extends Thread {
    final ConfirmClickListener3 listener;
    final Handler handler;

    ConfirmRequestThread2(ConfirmClickListener3 listener, Handler paramHandler) {
        this.listener = listener;
        this.handler = paramHandler;
    }

    @Override
    public void run() {
        // The checksum covers the XML as built. requestSignature keeps it, and appendChecksum then
        // attaches it.
        this.listener.service.requestXml = this.listener.service.buildConfirmRequest();
        this.listener.service.requestSignature = SessionActivity.sha512Safe(this.listener.service.requestXml);
        this.listener.service.requestXml = SessionActivity.appendChecksum(this.listener.service.requestXml, this.listener.service.requestSignature);
        // Reset so a reply without an entity leaves an empty string rather than the previous
        // reply.
        this.listener.service.responseText = "";
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpParams params = httpClient.getParams();
            // The connect and read timeouts are each 120000 ms, which is two minutes.
            HttpConnectionParams.setConnectionTimeout(params, 120000);
            HttpConnectionParams.setSoTimeout(params, 120000);
            HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/MakePaymentTIGOPush");
            ArrayList nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("strRequest", this.listener.service.requestXml));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpEntity entity = httpClient.execute(httpPost).getEntity();
            if (entity != null) {
                this.listener.service.responseText = EntityUtils.toString(entity).toUpperCase();
                // Both HTML error checks give the same errMsg5 text that exceptions also use.
                if (this.listener.service.responseText.toUpperCase().startsWith("<!DOCTYPE")) {
                    this.listener.service.errorMessage = this.listener.service.getResources().getString(R.string.errMsg5);
                    this.handler.sendEmptyMessage(0);
                    return;
                }
                if (this.listener.service.responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    this.listener.service.errorMessage = this.listener.service.getResources().getString(R.string.errMsg5);
                    this.handler.sendEmptyMessage(0);
                    return;
                }
            }
            // Both branches store RESULTDESC, so the handler sees the server's description whether
            // or not RESULTCODE is "0".
            if (SessionActivity.getTagValue(this.listener.service.responseText, "RESULTCODE").equals("0")) {
                this.listener.service.errorMessage = SessionActivity.getTagValue(this.listener.service.responseText, "RESULTDESC");
                this.handler.sendEmptyMessage(0);
            } else {
                this.listener.service.errorMessage = SessionActivity.getTagValue(this.listener.service.responseText, "RESULTDESC");
                this.handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.service.errorMessage = this.listener.service.getResources().getString(R.string.errMsg5);
            this.handler.sendEmptyMessage(0);
        } finally {
            // Shuts down the connection manager on every exit, including the early returns.
            httpClient.getConnectionManager().shutdown();
        }
    }
}

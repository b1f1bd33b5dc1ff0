/*
 * A background thread that registers an account by posting a request with a checksum and passing
 * the result to a Handler. run builds XML with listener.activity.buildeKasRegistrationString,
 * appends a sha512Safe signature, and posts it as the form field strRequest. The upper-cased reply
 * goes into accountResponse, which the handler later reads for OTPID. resultMsg is empty on
 * RESULTCODE "0", RESULTDESC for other codes, and errMsg5 for an HTML error page or an exception.
 * Each path then sends message 0.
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

class SubmitRequestThread3 extends Thread {
    final SubmitClickListener9 listener;
    final Handler resultHandler;

    SubmitRequestThread3(SubmitClickListener9 listener, Handler resultHandler) {
        this.listener = listener;
        this.resultHandler = resultHandler;
    }

    @Override
    public void run() {
        // The signature covers the XML before the checksum is appended to it.
        listener.activity.requestXml = listener.activity.buildeKasRegistrationString();
        listener.activity.signature = SessionActivity.sha512Safe(listener.activity.requestXml);
        listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.signature);
        // The old reply is cleared before sending, so a failed run does not leave the previous
        // registration's data behind.
        listener.activity.accountResponse = null;
        HttpClient httpClient = new DefaultHttpClient();
        try {

            HttpParams params = httpClient.getParams();
            // Two minutes to connect and two minutes for each read.
            HttpConnectionParams.setConnectionTimeout(params, 120000);
            HttpConnectionParams.setSoTimeout(params, 120000);

            HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/RegistereKashAccount");

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity result = response.getEntity();
            if (result != null) {
                // Upper-casing makes tag lookups and the prefix checks independent of case. Values
                // read later are upper-case as well.
                listener.activity.accountResponse = EntityUtils.toString(result).toUpperCase();
                // Either HTML prefix means a server error page, and both map to errMsg5.
                if (listener.activity.accountResponse.toUpperCase().startsWith("<!DOCTYPE")||
                        listener.activity.accountResponse.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    listener.activity.resultMsg = listener.activity.getResources().getString(R.string.errMsg5);
                    resultHandler.sendEmptyMessage(0);
                    return;
                }
            }

            // Only "0" means success. Any other code shows the server's RESULTDESC.
            if (SessionActivity.getTagValue(listener.activity.accountResponse, "RESULTCODE").equals("0")) {

                listener.activity.resultMsg = "";
            } else {
                listener.activity.resultMsg = SessionActivity.getTagValue(listener.activity.accountResponse, "RESULTDESC");
            }
            // A single send covers both branches, so the handler runs once with resultMsg already
            // set.
            resultHandler.sendEmptyMessage(0);

        } catch (Exception e) {
            e.printStackTrace();
            listener.activity.resultMsg = listener.activity.getResources().getString(R.string.errMsg5);
            resultHandler.sendEmptyMessage(0);
        } finally {
            // Shuts down the client's connections on every exit, including the early return.
            httpClient.getConnectionManager().shutdown();
        }
    }
}

/*
 * Posts the activity's payment confirmation to the KitsPayments service on a background thread and
 * reports through errorMessage. c_payConfirmRequest builds the XML, and its SHA-512 hash is stored
 * in signature and appended before the XML is sent as the strRequest form field. The reply is
 * upper-cased and checked for HTML error pages before RESULTCODE is read. errorMessage ends empty
 * only for code "0". Once the fields are set, message 0 goes to the handler, including when an
 * exception was caught.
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

/** Thread: sends KITSPAYMENT confirm-with-PIN request, handles RESULTCODE. */
class ConfirmThread4 extends Thread {
    final ConfirmClickListener13 listener;
    final Handler handler;

    ConfirmThread4(ConfirmClickListener13 listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            listener.activity.requestXml = listener.activity.c_payConfirmRequest();
            // signature is the hash of the XML before appendChecksum adds it; swapping the two
            // steps would hash a different string.
            listener.activity.signature = SessionActivity
                    .sha512Safe(listener.activity.requestXml);
            listener.activity.requestXml = SessionActivity.appendChecksum(
                    listener.activity.requestXml, listener.activity.signature);
            // This is cleared only after the request is built, so a failure while building still
            // ends with errMsg5 from the catch.
            listener.activity.errorMessage = "";
            listener.activity.responseXml = null;

            HttpParams httpParams;
            httpParams = httpClient.getParams();
            // 120000 ms: two minutes to connect and two minutes per socket read.
            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
            HttpConnectionParams.setSoTimeout(httpParams, 120000);

            HttpPost post = new HttpPost(
                    "https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx"
                            + "/KitsPayments");

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // The whole signed XML travels as the single form field strRequest, URL-encoded in
            // UTF-8.
            nvps.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
            post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

            HttpResponse httpRsps = httpClient.execute(post);
            HttpEntity httpEntity = httpRsps.getEntity();

            if (httpEntity != null) {
                String bodyAsString = EntityUtils.toString(httpEntity);
                // Upper-casing lets the prefix checks and the RESULTCODE and RESULTDESC lookups
                // use only upper-case names.
                listener.activity.responseXml = bodyAsString.toUpperCase();
                if (listener.activity.responseXml.startsWith("<!DOCTYPE")
                        || listener.activity.responseXml
                                .startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    // errMsg1 marks a DOCTYPE page and errMsg2 marks an HTML error title.
                    if (listener.activity.responseXml.startsWith("<!DOCTYPE")) {
                        listener.activity.errorMessage = listener.activity.getResources()
                                .getString(R.string.errMsg1);
                    } else {
                        listener.activity.errorMessage = listener.activity.getResources()
                                .getString(R.string.errMsg2);
                    }
                    handler.sendEmptyMessage(0);
                    return;
                }
            }
            String result = SessionActivity.getTagValue(listener.activity.responseXml,
                    "RESULTCODE");
            // Only the exact string "0" counts as success; any other code, such as "1", sends
            // RESULTDESC as the message.
            if (result.equals("0")) {
                listener.activity.errorMessage = "";
                handler.sendEmptyMessage(0);
            } else {
                listener.activity.errorMessage = SessionActivity.getTagValue(listener.activity.responseXml,
                        "RESULTDESC");
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.activity.errorMessage = listener.activity.getResources()
                    .getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        } finally {
            // This runs on each exit, early return included, so every run releases its client's
            // connections.
            httpClient.getConnectionManager().shutdown();
        }
    }
}

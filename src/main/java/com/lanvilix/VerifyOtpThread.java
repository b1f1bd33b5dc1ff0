/*
 * Performs the confirm-step network call off the UI thread, following the same steps as
 * RequestOtpThread. It builds the request with buildConfirmRequestXml, so the request carries the
 * stored otpId and the encoded OTP. It posts to the same endpoint and sorts the reply the same
 * way. On success it writes only errorMessage and leaves responseXml for VerifyOtpHandler to read
 * the login id from.
 */
package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class VerifyOtpThread extends Thread {
    final VerifyOtpClickListener listener;
    final Handler handler;

    VerifyOtpThread(VerifyOtpClickListener listener, Handler handler) {
        super();
        this.listener = listener;
        this.handler = handler;
    }

    public void run() {
        HttpClient httpClient = null;
        try {
            listener.activity.requestXml = listener.activity.buildConfirmRequestXml();

            // The signature comes from the XML before appendChecksum runs, and appendChecksum's
            // result replaces requestXml.
            listener.activity.requestSignature = SessionActivity.sha512Safe(listener.activity.requestXml);

            listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestSignature);

            // Resetting both fields first means a failure during this call cannot leave the
            // previous step's reply or error in view.
            listener.activity.errorMessage = "";
            listener.activity.responseXml = "";

            httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            // Both the connect timeout and the socket read timeout are two minutes.
            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
            HttpConnectionParams.setSoTimeout(httpParams, 120000);

            HttpPost httpPost = new HttpPost(
                    "https://ebanking.bank.example/cbsmwwebservice/Login.asmx/ForgotUserID");

            List nameValuePairs = new ArrayList<>();

            // The signed XML is the only form field sent, and it is URL-encoded as UTF-8.
            nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpEntity entity = httpClient.execute(httpPost).getEntity();
            if (entity != null) {
                // Upper-casing here is why VerifyOtpHandler looks up LOGINUSERID in upper case and
                // shows the id in upper case.
                listener.activity.responseXml = EntityUtils.toString(entity).toUpperCase();

                // A reply that starts with a doctype maps to errMsg1, and one that starts with an
                // HTML error title maps to errMsg2; neither is parsed further.
                if (listener.activity.responseXml.startsWith("<!DOCTYPE")
                        || listener.activity.responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (listener.activity.responseXml.startsWith("<!DOCTYPE")) {
                        listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg1);
                    } else {
                        listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg2);
                    }
                    handler.sendEmptyMessage(0);
                    return;
                }

                int tagInd = listener.activity.responseXml.indexOf("VSTLRESPONSE");
                // An index of 0 or -1 is rejected; only a tag found at position 1 or later, as in
                // a reply starting with "<VSTLRESPONSE>", continues.
                if (tagInd <= 0) {
                    listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg3);
                    handler.sendEmptyMessage(0);
                    return;
                }

                // Success stores nothing extra here; the handler pulls the login id from
                // responseXml itself.
                if (SessionActivity.getTagValue(listener.activity.responseXml, "RESULTCODE").equals("0")) {
                    listener.activity.errorMessage = "";
                    handler.sendEmptyMessage(0);
                } else {
                    listener.activity.errorMessage = SessionActivity.getTagValue(listener.activity.responseXml, "RESULTDESC");
                    handler.sendEmptyMessage(0);
                }
            } else {
                // A reply with no entity gets errMsg7.
                listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg7);
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one raised while the request is built, ends in errMsg5 so
            // that the handler still runs.
            listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        } finally {
            // The connection manager is shut down whichever branch returned or threw.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
}

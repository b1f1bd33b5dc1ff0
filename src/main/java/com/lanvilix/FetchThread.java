/*
 * Runs one account-interest query off the UI thread and leaves its outcome on the activity held by
 * the submit listener. The run builds and signs the request XML, posts it as a form field, and
 * checks the body against HTML error pages, a SHA-512 checksum and the RESULTCODE tag. Results
 * come back only through fields of that activity: requestXml, requestSignature, responseXml and
 * errorMessage. The handler then gets message 0, so it must read errorMessage to tell success from
 * failure.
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

/**
 * A new HttpClient is made for each run and shut down at its end, so a FetchThread instance is
 * meant for a single start().
 */
class FetchThread extends Thread {
    final SubmitClickListener23 listener;
    final Handler handler;

    FetchThread(SubmitClickListener23 submitListener, Handler handler) {
        this.listener = submitListener;
        this.handler = handler;
    }

    @Override
    public void run() {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            SubmitClickListener23 submitClickListener = this.listener;
            // buildRequestXml puts a fresh random UUID in UNIQUEREQNO, so each run sends a
            // distinct request number. The signature is hashed over the XML before the checksum is
            // appended, so this order must stay.
            submitClickListener.activity.requestXml = submitClickListener.activity.buildRequestXml();
            submitClickListener = this.listener;
            submitClickListener.activity.requestSignature = SessionActivity.sha512Safe(submitClickListener.activity.requestXml);
            submitClickListener = this.listener;
            submitClickListener.activity.requestXml = SessionActivity.appendChecksum(submitClickListener.activity.requestXml, this.listener.activity.requestSignature);
            // Both results are reset before the call, so values from an earlier submit can't leak
            // into this one if the request fails.
            this.listener.activity.errorMessage = "";
            this.listener.activity.responseXml = null;
            HttpParams httpParameters = httpclient.getParams();
            // Both the connect and the read timeout are 120000 ms, two minutes each. A stalled
            // server ends in the catch block with errMsg5.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
            HttpConnectionParams.setSoTimeout(httpParameters, 120000);
            HttpPost request = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetAccountInterestInfo");
            List nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("strRequest", this.listener.activity.requestXml));
            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpEntity response = httpclient.execute(request).getEntity();
            if (response != null) {
                // The whole body is upper-cased once here. Every later tag lookup therefore uses
                // upper-case names, and the checksum is computed over upper-cased text.
                this.listener.activity.responseXml = EntityUtils.toString(response).toUpperCase();
                if (this.listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || this.listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    // This re-check picks the message. "<!DOCTYPE html…" gives errMsg1, and
                    // "<html><head><title>Error…" (upper-cased to match) gives errMsg2.
                    if (this.listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                        this.listener.activity.errorMessage = this.listener.activity.getResources().getString(R.string.errMsg1);
                    } else {
                        this.listener.activity.errorMessage = this.listener.activity.getResources().getString(R.string.errMsg2);
                    }
                    this.handler.sendEmptyMessage(0);
                    return;
                }
            }
            // &AMP; is decoded last so that "&AMP;LT;" becomes "&LT;" rather than "<".
            String out = SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(this.listener.activity.responseXml, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");
            // The response body must match its checksum
            int checksumIndex = this.listener.activity.responseXml.indexOf("VSTLCHECKSUM");
            // The VSTLRESPONSE element is rebuilt from the entity-decoded text and hashed, then
            // compared case-insensitively with VSTLCHECKSUM. If that tag name is not found after
            // position 0, the expected value becomes the literal "0".
            if (!SessionActivity.sha512Safe("<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(out, "VSTLRESPONSE") + "</VSTLRESPONSE>").equalsIgnoreCase(checksumIndex <= 0 ? "0" : SessionActivity.getXmlTagValue(out, "VSTLCHECKSUM"))) {
                this.listener.activity.errorMessage = this.listener.activity.getResources().getString(R.string.errMsg4);
                this.handler.sendEmptyMessage(0);
            } else if (SessionActivity.getTagValue(this.listener.activity.responseXml, "RESULTCODE").equals("0")) {
                this.listener.activity.errorMessage = "";
                this.handler.sendEmptyMessage(0);
            } else {
                this.listener.activity.errorMessage = SessionActivity.getTagValue(this.listener.activity.responseXml, "RESULTDESC");
                this.handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a failed execute or a missing tag, ends with the generic
            // errMsg5 and still notifies the handler.
            this.listener.activity.errorMessage = this.listener.activity.getResources().getString(R.string.errMsg5);
            this.handler.sendEmptyMessage(0);
        } finally {
            // This runs on every path, including the early return for HTML error pages.
            httpclient.getConnectionManager().shutdown();
        }
    }
}

/*
 * Posts the OTP request for a mobile recharge from a background thread and reports back to
 * RequestOtpHandler2 through the activity's message, success and responseXml fields. The reply
 * goes through three checks in order before RESULTCODE decides success: it must not be an HTML
 * error page, it must contain VSTLRESPONSE, and its checksum must match. Each failed check sets
 * its own error string and posts. Every path posts one empty message, and the client is shut down
 * in finally.
 */
package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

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

class RequestOtpThread2 extends Thread {
    final RequestOtpListener2 listener;
    final Handler handler;

    RequestOtpThread2(final RequestOtpListener2 listener, final Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        HttpClient httpClient = null;
        try {
            // Cleared up front so that any exit which does not reach the success branch reports
            // failure with a fresh message.
            listener.activity.message = "";
            listener.activity.success = false;
            // Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
            listener.activity.responseXml = null;
            listener.activity.requestXml = listener.activity.buildOtpRequest();
            listener.activity.requestChecksum = SessionActivity.sha512Safe(listener.activity.requestXml);
            listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestChecksum);
            httpClient = new DefaultHttpClient();
            final HttpParams httpParameters = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
            HttpConnectionParams.setSoTimeout(httpParameters, 120000);
            final HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/MobileRechargePayment");
            final List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            final HttpEntity httpResponse = httpClient.execute(httpPost).getEntity();
            if (httpResponse != null) {
                // Upper-casing the reply is why the tag names, HTML prefixes and entity names
                // below are all written in upper case.
                listener.activity.responseXml = EntityUtils.toString(httpResponse).toUpperCase();
                if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    // errMsg1 is used for a "<!DOCTYPE" page, and errMsg2 for one starting
                    // "<HTML><HEAD><TITLE>ERROR".
                    if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                        listener.activity.message = listener.activity.getResources().getString(R.string.errMsg1);
                    } else {
                        listener.activity.message = listener.activity.getResources().getString(R.string.errMsg2);
                    }
                    handler.sendEmptyMessage(0);
                    return;
                }
            }
            // The section tag must appear after position 0; a reply without it, or one that starts
            // with it, gives errMsg3.
            if (listener.activity.responseXml.indexOf("VSTLRESPONSE") <= 0) {
                listener.activity.message = listener.activity.getResources().getString(R.string.errMsg3);
                handler.sendEmptyMessage(0);
                return;
            }
            // The tag values below are read from the raw response; only the checksum uses the decoded text
            String decodedXml = SessionActivity.replaceAllOccurrences(listener.activity.responseXml, "&LT;", "<");
            decodedXml = SessionActivity.replaceAllOccurrences(decodedXml, "&GT;", ">");
            // &AMP; is replaced after &LT; and &GT; so that "&AMP;LT;" decodes once to "&LT;" and
            // not on to "<".
            decodedXml = SessionActivity.replaceAllOccurrences(decodedXml, "&AMP;", "&");
            // The hash covers the decoded section re-wrapped in its open and close tags.
            final String currentchecksum = SessionActivity.sha512Safe("<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(decodedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");
            // Without a VSTLCHECKSUM tag past position 0 the expected value is "0", so the check
            // below compares the hash with "0".
            final String checksum = (listener.activity.responseXml.indexOf("VSTLCHECKSUM") <= 0) ? "0" : SessionActivity.getXmlTagValue(decodedXml, "VSTLCHECKSUM");
            // A mismatch gives errMsg4; if sha512Safe returned null, this call throws and the
            // catch reports errMsg5.
            if (!currentchecksum.equalsIgnoreCase(checksum)) {
                listener.activity.message = listener.activity.getResources().getString(R.string.errMsg4);
                handler.sendEmptyMessage(0);
                return;
            }
            if (SessionActivity.getTagValue(listener.activity.responseXml, "RESULTCODE").equals("0")) {
                // The success text is fixed here rather than read from the reply.
                listener.activity.message = "OTP Send To Your Mobile Number / Email Id";
                listener.activity.success = true;
                handler.sendEmptyMessage(0);
                return;
            }
            // success is set false again so that a non-zero RESULTCODE shows RESULTDESC as a
            // failure.
            listener.activity.success = false;
            listener.activity.message = SessionActivity.getTagValue(listener.activity.responseXml, "RESULTDESC");
            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
            listener.activity.message = listener.activity.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        } finally {
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
    }
}

/*
 * Sends one stop-payment request for the account, cheque number and reason taken from listener,
 * and reports the outcome as resultMessage on listener.activity, followed by one empty message to
 * handler. The request is hashed with sha512Safe, signed with appendChecksum and posted as the
 * form field strRequest. The upper-cased reply is screened for HTML error pages, checked for
 * VSTLRESPONSE, verified against VSTLCHECKSUM when that tag is present, and read by RESULTCODE.
 * Success stores the stoppaydone string, so resultMessage is written on each path before the
 * message is sent.
 */
package com.lanvilix;

import android.os.Handler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

class RequestThread5 extends Thread {

    private final SubmitClickListener20 listener;
    private final Handler handler;

    RequestThread5(SubmitClickListener20 listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        HttpClient httpclient = null;
        try {
            listener.activity.resultMessage = "";
            // Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
            listener.activity.responseText = null;
            // The spinner item and both text fields are read on this worker thread at send time. A
            // null selected item throws and ends as errMsg5.
            listener.activity.requestXml = listener.activity.buildRequest(
                listener.accountSpinner.getSelectedItem().toString(),
                listener.chequeNoText.getText().toString(),
                listener.reasonText.getText().toString());

            // Hashed before appendChecksum adds the checksum to the request.
            listener.activity.checksum = SessionActivity.sha512Safe(listener.activity.requestXml);
            listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml,
                listener.activity.checksum);

            // Create a new HttpClient and Post Header
            httpclient = new DefaultHttpClient();
            HttpParams httpParams = httpclient.getParams();
            // Two-minute connect and read timeouts. A ConnectTimeoutException maps to errMsg6
            // below.
            HttpConnectionParams.setConnectionTimeout(httpParams,120000);
        	HttpConnectionParams.setSoTimeout(httpParams, 120000);
            HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/StoppaymentRequest");

            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // Upper-cased once, which is why each tag name and entity below is in capitals.
                listener.activity.responseText = EntityUtils.toString(entity).toUpperCase();

                if (listener.activity.responseText.toUpperCase().startsWith("<!DOCTYPE")
                    || listener.activity.responseText.toUpperCase().startsWith(
                        "<HTML><HEAD><TITLE>ERROR")) {
                    // DOCTYPE maps to errMsg1, and an HTML error title maps to errMsg2.
                    listener.activity.resultMessage = listener.activity.responseText.toUpperCase()
                        .startsWith("<!DOCTYPE")
                        ? listener.activity.getResources().getString(R.string.errMsg1)
                        : listener.activity.getResources().getString(R.string.errMsg2);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            // A match at index 0, or no match at all, skips to errMsg3 at the end of the try
            // block.
            if (listener.activity.responseText.indexOf("VSTLRESPONSE") > 0) {
                // &AMP; is decoded last, so "&AMP;LT;" becomes "&LT;" and not "<". responseText
                // itself stays escaped.
                String unescaped = SessionActivity.replaceAllOccurrences(
                    SessionActivity.replaceAllOccurrences(
                        SessionActivity.replaceAllOccurrences(listener.activity.responseText, "&LT;", "<"),
                        "&GT;", ">"),
                    "&AMP;", "&");

                // The response checksum is computed and compared with the one received.
                String checksum = SessionActivity.sha512Safe("<VSTLRESPONSE>"
                    + SessionActivity.getXmlTagValue(unescaped, "VSTLRESPONSE") + "</VSTLRESPONSE>");

                // The hash is compared only when VSTLCHECKSUM is present. A reply without that tag
                // skips verification and goes straight to RESULTCODE.
                if (listener.activity.responseText.indexOf("VSTLCHECKSUM") > 0
                    && !checksum.equalsIgnoreCase(SessionActivity.getXmlTagValue(unescaped, "VSTLCHECKSUM"))) {
                    listener.activity.resultMessage = listener.activity.getResources().getString(R.string.errMsg4);
                    handler.sendEmptyMessage(0);
                    return;
                }

                // Result code 0 means the stop payment was accepted
                if (SessionActivity.getTagValue(listener.activity.responseText, "RESULTCODE").equals("0")) {
                    listener.activity.resultMessage = listener.activity.getResources().getString(R.string.stoppaydone);
                    handler.sendEmptyMessage(0);
                    return;
                }
                // Any non-zero code shows RESULTDESC, read from the escaped text.
                listener.activity.resultMessage =  SessionActivity.getTagValue(listener.activity.responseText, "RESULTDESC");
                handler.sendEmptyMessage(0);
                return;
            }

            listener.activity.resultMessage = listener.activity.getResources().getString(R.string.errMsg3);
            handler.sendEmptyMessage(0);
            return;

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            // The three catch branches only set a message. The single sendEmptyMessage(0) after
            // the finally block reports it, so these paths also send exactly one message.
            listener.activity.resultMessage = listener.activity.getResources().getString(R.string.errMsg7);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            listener.activity.resultMessage = listener.activity.getResources().getString(R.string.errMsg6);
        } catch (Exception e) {
        	e.printStackTrace();
            listener.activity.resultMessage = listener.activity.getResources().getString(R.string.errMsg5);
        } finally {
            // Null only if the failure came before the client was created.
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        // Dismisses the progress dialog and shows the error message.
        handler.sendEmptyMessage(0);
    }
}

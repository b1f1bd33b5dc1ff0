/*
 * Background worker for SubmitClickListener10 that posts a preview request. It builds the request
 * XML on the activity, appends its sha512Safe hash, sends it as the strRequest form field and
 * keeps the upper-cased reply in activity.response. The only outcome it records is
 * activity.errorMessage: empty when RESULTCODE is 0, otherwise RESULTDESC or errMsg5. It then
 * signals the handler with sendEmptyMessage(0).
 */
package com.lanvilix;

import android.os.Handler;
import android.util.Log;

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

class PreviewRequestThread2 extends Thread {
    final SubmitClickListener10 listener;
    final Handler handler;
    PreviewRequestThread2(SubmitClickListener10 listener, Handler handler){
        this.listener=listener;
        this.handler= handler;
    }
    @Override
    public void run() {


        // The request is built and signed before the HTTP client is created. The checksum covers
        // the unsigned XML, and appendChecksum then attaches it.
        listener.activity.requestXml = listener.activity.buildPreviewRequest();
        listener.activity.requestHash = SessionActivity.sha512Safe(listener.activity.requestXml);
        listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml,
                listener.activity.requestHash);
        // Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
        listener.activity.response = null;

        HttpClient httpclient = null;
        try {
            httpclient = new DefaultHttpClient();
            HttpParams params = httpclient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, 120000);
            // The connect timeout and the socket timeout are both 120000 ms.
            HttpConnectionParams.setSoTimeout(params, 120000);

            HttpPost post = new HttpPost(
                    "https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/RegistereKashAccount");

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("strRequest",
                    listener.activity.requestXml));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

            HttpEntity resEntity = httpclient.execute(post).getEntity();
            if(resEntity!=null)
            {
                listener.activity.response = EntityUtils.toString(resEntity).toUpperCase();
                // Both kinds of HTML error page map to errMsg5, the same string used for
                // exceptions, so the user sees one text for all three cases.
                if(listener.activity.response.toUpperCase().startsWith("<!DOCTYPE") ||
                        listener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
                    listener.activity.errorMessage = listener.activity.getResources().
                            getString(R.string.errMsg5);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }



            // The tag names are in capitals because the reply was upper-cased above. RESULTCODE is
            // read directly from that reply.
            if (SessionActivity.getTagValue(listener.activity.response, "RESULTCODE").equals("0")) {
                listener.activity.errorMessage = "";
            } else {
                listener.activity.errorMessage = SessionActivity.getTagValue(listener.activity.response,
                        "RESULTDESC");
            }

            handler.sendEmptyMessage(0);

        } catch (Exception e) {
            e.printStackTrace();
            listener.activity.errorMessage = listener.activity.getResources().
                    getString(R.string.errMsg5);
            // The finally block still runs after this and shuts down the connection manager if the
            // client was created.
            handler.sendEmptyMessage(0);
        } finally {
            if (httpclient != null)
                httpclient.getConnectionManager().shutdown();
        }
    }
}

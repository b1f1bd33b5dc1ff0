/*
 * Builds the confirm request on ConfirmClickListener8's activity, appends a sha512Safe checksum,
 * and posts it as strRequest to the RegistereKashAccount method. The uppercased reply is stored in
 * response and a message in errorMessage. ConfirmResultHandler6 receives the empty message 0 and
 * picks its dialog from the RESULTCODE in response, using errorMessage only for the error dialog.
 * Every path through run, including an early HTML reply, signals the handler, and the client's
 * connection manager is shut down in finally.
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

/**
 * Sends the confirm request with the OTP, using the same transport and checksum order as the
 * preview.
 */
class ConfirmRequestThread6 extends Thread {
    final ConfirmClickListener8 listener;
    final Handler handler;

    ConfirmRequestThread6(ConfirmClickListener8 listener, Handler handler){
        this.listener=listener;
        this.handler=handler;
    }
    @Override
    public void run() {

        listener.activity.requestXml = listener.activity.buildConfirmRequest();
        // requestHash is computed from the bare XML before appendChecksum replaces requestXml, so
        // the checksum never covers itself.
        listener.activity.requestHash = SessionActivity.sha512Safe(listener.activity.requestXml);
        listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml,
                listener.activity.requestHash);

        // Starting from an empty string means a failure before any reply leaves
        // ConfirmResultHandler6 parsing an empty string rather than an older reply.
        listener.activity.response = "";
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpParams params = httpclient.getParams();
            // 120000 ms gives two minutes each for the connect and socket timeouts.
            HttpConnectionParams.setConnectionTimeout(params, 120000);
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
                // Uppercasing the body means the prefix checks and tag lookups below only need to
                // match capitals.
                listener.activity.response = EntityUtils.toString(resEntity).toUpperCase();
                // An HTML page in place of XML ends the call with the errMsg5 resource. response
                // still holds that HTML, and ConfirmResultHandler6 then looks in it for
                // RESULTCODE.
                if(listener.activity.response.toUpperCase().startsWith("<!DOCTYPE") ||
                        listener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
                    listener.activity.errorMessage = listener.activity.getResources().
                            getString(R.string.errMsg5);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }



            if (SessionActivity.getTagValue(listener.activity.response, "RESULTCODE").equals("0")) {
                // Both codes store RESULTDESC. ConfirmResultHandler decides success from
                // RESULTCODE itself, accepting 0 and -1.
                listener.activity.errorMessage = SessionActivity.getTagValue(listener.activity.response,"RESULTDESC");

            } else {
                listener.activity.errorMessage = SessionActivity.getTagValue(listener.activity.response, "RESULTDESC");
            }

            handler.sendEmptyMessage(0);

        } catch (Exception e) {
            e.printStackTrace();
            // Failures store a generic message and still signal the handler so the progress dialog
            // closes.
            listener.activity.errorMessage = listener.activity.getResources().
                    getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }
}

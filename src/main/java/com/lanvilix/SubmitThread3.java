/*
 * Sends a create request to a web service off the UI thread and leaves the outcome in fields of
 * the listener's activity for a Handler to show. run builds the request XML through the activity,
 * hashes it with sha512Safe, appends that checksum and posts it as the form field strRequest. The
 * upper-cased reply is screened for HTML error pages and for the VSTLRESPONSE marker. RESULTCODE
 * then decides between a message with the request id and the server's RESULTDESC. Each return path
 * sets activity.message and sends one empty message 0 to the handler.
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

class SubmitThread3 extends Thread {
    final SubmitClickListener17 listener;
    final Handler handler;

    SubmitThread3(SubmitClickListener17 listener, Handler handler) {
        super();
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        HttpClient httpClient = null;
        try {
            // Cleared first so a message or reply left by an earlier run cannot be shown as this
            // run's result.
            listener.activity.message = "";
            listener.activity.responseText = null;
            listener.activity.requestXml = listener.activity.buildCreateRequest();
            // The hash is taken over the request before appendChecksum adds it, so the appended
            // checksum is not part of what was hashed.
            listener.activity.requestSignature = SessionActivity.sha512Safe(listener.activity.requestXml);
            listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestSignature);
            httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            // The connect timeout and the socket read timeout are each 120000 ms, two minutes.
            HttpConnectionParams.setConnectionTimeout(params, 120000);
            HttpConnectionParams.setSoTimeout(params, 120000);
            // The post target is whatever PreferenceHelper.serviceUrl returns when given the
            // activity and this fixed address.
            HttpPost httpPost = new HttpPost(PreferenceHelper.serviceUrl(listener.activity, "https://203.0.113.13/wsSRMS/service.asmx/CreateSRMSRequest"));
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                listener.activity.responseText = EntityUtils.toString(httpEntity);
                // The reply is upper-cased once here, which is why the tag names and the escapes
                // &LT;, &GT; and &AMP; below are all matched in upper case.
                listener.activity.responseText = listener.activity.responseText.toUpperCase();
                // A reply starting with <!DOCTYPE reports errMsg1, and one starting with an HTML
                // error title reports errMsg2; neither is treated as a service reply.
                if (listener.activity.responseText.toUpperCase().startsWith("<!DOCTYPE")
                        || listener.activity.responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (listener.activity.responseText.toUpperCase().startsWith("<!DOCTYPE")) {
                        listener.activity.message = listener.activity.getResources().getString(R.string.errMsg1);
                    } else {
                        listener.activity.message = listener.activity.getResources().getString(R.string.errMsg2);
                    }
                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            // The marker must sit after index 0, so a reply that starts with VSTLRESPONSE also
            // reports errMsg3. When no entity was read, responseText is still null here, the call
            // throws, and the catch reports errMsg5.
            if (listener.activity.responseText.indexOf("VSTLRESPONSE") <= 0) {
                listener.activity.message = listener.activity.getResources().getString(R.string.errMsg3);
                handler.sendEmptyMessage(0);
                return;
            }

            SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(
                    listener.activity.responseText, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");
            // A RESULTCODE of 0 means success, and the message then carries the REQUESTID tag
            // value.
            String status = SessionActivity.getTagValue(listener.activity.responseText, "RESULTCODE");
            if (status.equals("0")) {
                listener.activity.message = "Request Id : " + SessionActivity.getTagValue(listener.activity.responseText, "REQUESTID");
                handler.sendEmptyMessage(0);
                return;
            }

            listener.activity.message = SessionActivity.getTagValue(listener.activity.responseText, "RESULTDESC");
            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, from building the request through reading the reply, reports errMsg5.
            listener.activity.message = listener.activity.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        } finally {
            // httpClient is still null when an exception came before it was created, so the
            // shutdown is guarded.
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
    }
}

/*
 * Sends the final transfer on a worker thread. It builds the request with buildTransferRequest,
 * signs it, posts it, checks the reply, and leaves the outcome in the activity's errorMessage and
 * responseXml before signalling the handler. HTML pages, a reply without VSTLRESPONSE and
 * exceptions each map to their own resource message, and server rejections show RESULTDESC.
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
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

class SaveRequestThread extends Thread {
    private final SaveClickListener owner;
    private final Handler handler;

    SaveRequestThread(SaveClickListener current, Handler incomingHandler) {
        owner = current;
        handler = incomingHandler;
    }

    public void run() {
        // Starts as null so the finally block skips shutdown if building or signing the request
        // throws before the client exists.
        HttpClient httpClient = null;
        try {
            owner.transfer.requestXml = owner.transfer.buildTransferRequest(SessionActivity.currentUserId);
            owner.transfer.requestSignature = SessionActivity.sha512Safe(owner.transfer.requestXml);
            // The signature covers the unsigned request built from the form, including TSCROLLID
            // from the preview.
            owner.transfer.requestXml = SessionActivity.appendChecksum(owner.transfer.requestXml, owner.transfer.requestSignature);

            // Set to an empty string, so a reply with no entity fails the VSTLRESPONSE check below
            // and reports errMsg3.
            owner.transfer.responseXml = "";
            httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, 120000);
            HttpConnectionParams.setSoTimeout(params, 120000);
            HttpPost postMethod = new HttpPost(
                    "https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/EFTOutTransfer");

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("strRequest", owner.transfer.requestXml));
            postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse httpResponse = httpClient.execute(postMethod);
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                owner.transfer.responseXml = EntityUtils.toString(entity).toUpperCase();
                if (owner.transfer.responseXml.toUpperCase().startsWith("<!DOCTYPE")
                        || owner.transfer.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (owner.transfer.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                        owner.transfer.errorMessage = owner.transfer.getResources().getString(R.string.errMsg1);
                    } else {
                        owner.transfer.errorMessage = owner.transfer.getResources().getString(R.string.errMsg2);
                    }
                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            // Same envelope rule as the loaders: the marker must appear after the first character.
            if (owner.transfer.responseXml.indexOf("VSTLRESPONSE") <= 0) {
                owner.transfer.errorMessage = owner.transfer.getResources().getString(R.string.errMsg3);
                handler.sendEmptyMessage(0);
                return;
            }

            // RESULTCODE 0 and -1 both count as success here, while the preview accepts only 0.
            // SaveResultHandler then reads REFNO from the reply.
            if (SessionActivity.getTagValue(owner.transfer.responseXml, "RESULTCODE").equals("0") || SessionActivity.getTagValue(owner.transfer.responseXml, "RESULTCODE").equals("-1")) {
                owner.transfer.errorMessage = "";
                handler.sendEmptyMessage(0);
            } else {
                owner.transfer.errorMessage = SessionActivity.getTagValue(owner.transfer.responseXml, "RESULTDESC");
                handler.sendEmptyMessage(0);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            owner.transfer.errorMessage = owner.transfer.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        } finally {
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
    }
}

/*
 * Sends one wallet transfer request to the bank off the UI thread and leaves the outcome on the
 * wallettransfer screen that owns the listener. It builds the request XML with
 * buildTransactionRequest(1), hashes it with sha512Safe, appends that hash as a checksum, and
 * posts the result as a form field. It then sorts the reply into an HTML error page, a reply with
 * no VSTLRESPONSE, a success or a refusal. It writes statusMessage and transferSucceeded on the
 * screen and then sends empty message 0 to the handler, so the handler's thread reads these fields
 * only after they are set.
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

class TransferThread4 extends Thread {

    /**
     * Its transfer field is the screen whose fields this thread reads and writes.
     */
    private final TransferConfirmClickListener listener;
    private final Handler handler;

    TransferThread4(TransferConfirmClickListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Declared outside the try so that finally can shut its connection manager down after a
        // return or an exception.
        HttpClient httpClient = null;
        try {
            wallettransfer owner = listener.transfer;
        // Reset first so that a message or success flag from an earlier run is not shown again.
        owner.statusMessage = "";
        owner.transferSucceeded = false;

        // The hash is taken over the XML before the checksum is added, so these three steps must
        // stay in this order.
        owner.requestXml = owner.buildTransactionRequest(1);
        owner.requestSignature = SessionActivity.sha512Safe(owner.requestXml);
        owner.requestXml = SessionActivity.appendChecksum(owner.requestXml, owner.requestSignature);
        // Null, not "": with no reply the check below throws and the catch reports errMsg5.
        owner.responseXml = null;

        httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
        // Two minutes to connect and two minutes between reads; a timeout throws into the catch.
        HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
        HttpConnectionParams.setSoTimeout(httpParams, 120000);

            HttpPost httpPost = new HttpPost("https://mobile.bank.example/cbsmwwebservice/Accounts.asmx/GenerateTransaction");
            List nameValuePairs = new ArrayList<>();
            // The whole signed XML travels as the single field strRequest, URL-encoded as UTF-8.
            nameValuePairs.add(new BasicNameValuePair("strRequest", owner.requestXml));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        httpPost.setEntity(entity);

            HttpEntity httpResponse = httpClient.execute(httpPost).getEntity();
        if (httpResponse != null) {
                // Uppercased once here, so the later prefix checks and the uppercase tag names
                // RESULTCODE and RESULTDESC match whatever case the server used.
                owner.responseXml = EntityUtils.toString(httpResponse).toUpperCase();
                if (owner.responseXml.toUpperCase().startsWith("<!DOCTYPE")
                        || owner.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                if (owner.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                    owner.statusMessage = owner.getResources().getString(R.string.errMsg1);
                } else {
                    owner.statusMessage = owner.getResources().getString(R.string.errMsg2);
                }
                handler.sendEmptyMessage(0);
                return;
            }
        }

            // The tag must appear after position 0; a reply beginning "<VSTLRESPONSE>" has it at
            // index 1 and passes.
            if (owner.responseXml.indexOf("VSTLRESPONSE") <= 0) {
            owner.statusMessage = owner.getResources().getString(R.string.errMsg3);
            handler.sendEmptyMessage(0);
            return;
        }

            // Only a RESULTCODE of "0" counts as success; any other code shows the server's
            // RESULTDESC text.
            if (SessionActivity.getTagValue(owner.responseXml, "RESULTCODE").equals("0")) {
            owner.statusMessage = owner.getResources().getString(R.string.transactiondonesuc);
            owner.transferSucceeded = true;
                handler.sendEmptyMessage(0);
            } else {
                owner.transferSucceeded = false;
                owner.statusMessage = SessionActivity.getTagValue(owner.responseXml, "RESULTDESC");
                handler.sendEmptyMessage(0);
        }
    } catch (Exception e) {
            e.printStackTrace();
            listener.transfer.statusMessage = listener.transfer.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
    } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
    }
}
}

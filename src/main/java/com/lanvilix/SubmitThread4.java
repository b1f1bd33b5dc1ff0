/*
 * Posts an add-member credit request off the UI thread and leaves the outcome in the activity's
 * statusMessage for the Handler. run builds the XML with buildAddMemberRequest, appends its
 * sha512Safe checksum and sends it as strRequest. The upper-cased reply is screened for HTML error
 * pages and the VSTLRESPONSE marker. It is then unescaped so the response body can be hashed and
 * compared with a VSTLCHECKSUM sent by the server. RESULTCODE 0 yields a success message with
 * REFNO, and any other code shows RESULTDESC.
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

class SubmitThread4 extends Thread {
    final SubmitClickListener18 listener;
    final Handler handler;

    SubmitThread4(SubmitClickListener18 listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        HttpClient client = null;
        try {
            // Reset so text or a reply left by an earlier run does not leak into this one.
            listener.activity.statusMessage = "";
            listener.activity.response = null;
            listener.activity.requestXml = listener.activity.buildAddMemberRequest();
            listener.activity.signature = SessionActivity.sha512Safe(listener.activity.requestXml);
            listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.signature);

            client = new DefaultHttpClient();
            HttpParams params = client.getParams();
            HttpConnectionParams.setConnectionTimeout(params, 120000);
            HttpConnectionParams.setSoTimeout(params, 120000);

            HttpPost post = new HttpPost(
                    "https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/AddMemberCreditRequest");
            List parameters = new ArrayList();
            parameters.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
            post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

            HttpEntity entity = client.execute(post).getEntity();
            if (entity != null) {
                // Upper-cased once, so the tag names, the escapes and the checksum are all
                // compared in upper case.
                listener.activity.response = EntityUtils.toString(entity).toUpperCase();

                if (listener.activity.response.toUpperCase().startsWith("<!DOCTYPE")
                    || listener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (listener.activity.response.toUpperCase().startsWith("<!DOCTYPE")) {
                        listener.activity.statusMessage = listener.activity.getResources().getString(R.string.errMsg1);
                    } else {
                        listener.activity.statusMessage = listener.activity.getResources().getString(R.string.errMsg2);
                    }
                    handler.sendEmptyMessage(0);
                    return;
                }
            }
            // The marker must occur after index 0. With no entity, response is still null, this
            // call throws, and the catch reports errMsg5.
            if (listener.activity.response.indexOf("VSTLRESPONSE") <= 0) {
                listener.activity.statusMessage = listener.activity.getResources().getString(R.string.errMsg3);
                handler.sendEmptyMessage(0);
                return;
            }

            // The escapes are undone with &AMP; last, so &AMP;LT; becomes &LT; rather than <.
            String decoded = SessionActivity.replaceAllOccurrences(listener.activity.response, "&LT;", "<");
            decoded = SessionActivity.replaceAllOccurrences(decoded, "&GT;", ">");
            decoded = SessionActivity.replaceAllOccurrences(decoded, "&AMP;", "&");
            // The hash input is the VSTLRESPONSE body rewrapped in its own tags, so the server's
            // checksum has to match exactly that text.
            String responseBody = SessionActivity.getXmlTagValue(decoded, "VSTLRESPONSE");
            // The digest is compared with the checksum sent
            String digest = SessionActivity.sha512Safe("<VSTLRESPONSE>" + responseBody + "</VSTLRESPONSE>");

            // Verification runs only when VSTLCHECKSUM appears after index 0; a reply without it
            // goes straight to RESULTCODE. The comparison ignores case because the received
            // checksum was upper-cased along with the reply.
            if (listener.activity.response.indexOf("VSTLCHECKSUM") > 0) {
                if (!digest.equalsIgnoreCase(SessionActivity.getXmlTagValue(decoded, "VSTLCHECKSUM"))) {
                    listener.activity.statusMessage = listener.activity.getResources().getString(R.string.errMsg4);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            // RESULTCODE, REFNO and RESULTDESC are read from the upper-cased response, not from
            // the decoded text.
            String resultCode = SessionActivity.getTagValue(listener.activity.response, "RESULTCODE");
            if (resultCode.equals("0")) {
                // For example, a REFNO of 12345 gives "Request was successful. Ref no 12345".
                listener.activity.statusMessage = "Request was successful. Ref no "
                    + SessionActivity.getTagValue(listener.activity.response, "REFNO");
                handler.sendEmptyMessage(0);
            } else {
                listener.activity.statusMessage = SessionActivity.getTagValue(listener.activity.response, "RESULTDESC");
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.activity.statusMessage = listener.activity.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        } finally {
            // client is null only when an exception came before it was created.
            if (client != null)
                client.getConnectionManager().shutdown();
        }
    }
}

/*
 * Sends the confirmed payment request, with the transaction PIN from the listener's input, to a
 * web service on a worker thread. It reports through the activity's statusMessage and
 * transferSuccess. It builds and checksums the request XML, posts it as strRequest, upper-cases
 * the reply and rejects HTML error pages. It then checks the reply's checksum over the decoded
 * VSTLRESPONSE element and reads RESULTCODE. Each exit sets the status fields before sending one
 * empty message, and the finally shuts down the client's connections.
 */
package com.lanvilix;

import android.os.Handler;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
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

import org.apache.http.conn.ConnectTimeoutException;

class PaymentRequestThread2 extends Thread {
    final ConfirmListener3 listener;
    final Handler handler;
    PaymentRequestThread2(ConfirmListener3 listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }
    @Override
    public void run() {
        HttpClient client = null;
        try {
            // Resetting both first means any early exit, including the catches, reports a failed
            // transfer along with the message that exit sets.
            listener.activity.statusMessage = "";
            listener.activity.transferSuccess = false;
            // Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
            listener.activity.responseXml = null;
            listener.activity.requestXml = listener.activity.buildRequestXml(listener.trnPinInput.getText().toString());
            // The hash covers the request XML before the checksum is appended to it.
            listener.activity.checksum = SessionActivity.sha512Safe(listener.activity.requestXml);
            listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.checksum);
            client = new DefaultHttpClient();
            HttpParams params = client.getParams();
            HttpConnectionParams.setConnectionTimeout(params, 120000);
            HttpConnectionParams.setSoTimeout(params, 120000);
            HttpPost post = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/IMPSPayment");
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
            post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            org.apache.http.HttpResponse response = client.execute(post);
            org.apache.http.HttpEntity entity = response.getEntity();
            if (entity != null) {
                listener.activity.responseXml = EntityUtils.toString(entity).toUpperCase();
                // The reply is already upper case at this point. A doctype start maps to errMsg1
                // and an HTML error title to errMsg2.
                if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
                    listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    listener.activity.statusMessage = listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") ? listener.activity.getResources().getString(R.string.errMsg1) : listener.activity.getResources().getString(R.string.errMsg2);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }
            // Decoding &AMP; last undoes only one level of escaping, so &AMP;GT; becomes the text
            // &GT;.
            String xml = SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(listener.activity.responseXml, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");
            String responseChecksum = SessionActivity.sha512Safe("<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(xml, "VSTLRESPONSE") + "</VSTLRESPONSE>");
            // A checksum tag at position 0 is treated as absent and compared as "0".
            // equalsIgnoreCase copes with the reply having been upper-cased.
            String responseChecksumFromXml = listener.activity.responseXml.indexOf("VSTLCHECKSUM") <= 0 ? "0" : SessionActivity.getXmlTagValue(xml, "VSTLCHECKSUM");
            if (!responseChecksum.equalsIgnoreCase(responseChecksumFromXml)) {
                listener.activity.statusMessage = listener.activity.getResources().getString(R.string.errMsg4);
                handler.sendEmptyMessage(0);
                return;
            }
            // On RESULTCODE 0 the message is fundsuccemsg followed by the SCROLLID, and
            // transferSuccess becomes true. Any other code shows RESULTDESC.
            if (SessionActivity.getTagValue(listener.activity.responseXml, "RESULTCODE").equals("0")) {
                listener.activity.statusMessage = listener.activity.getResources().getString(R.string.fundsuccemsg) + SessionActivity.getTagValue(listener.activity.responseXml, "SCROLLID");
                listener.activity.transferSuccess = true;
                handler.sendEmptyMessage(0);
                return;
            }
            listener.activity.transferSuccess = false;
            listener.activity.statusMessage = SessionActivity.getTagValue(listener.activity.responseXml, "RESULTDESC");
            handler.sendEmptyMessage(0);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            listener.activity.statusMessage = listener.activity.getResources().getString(R.string.errMsg7);
            handler.sendEmptyMessage(0);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            listener.activity.statusMessage = listener.activity.getResources().getString(R.string.errMsg6);
            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
            listener.activity.statusMessage = listener.activity.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        } finally {
            if (client != null)
                client.getConnectionManager().shutdown();
        }
    }
}

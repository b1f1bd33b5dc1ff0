/*
 * Runs the confirm step of the transfer on its own thread. It builds the request with
 * buildTransactionXml(1), appends a checksum from sha512Safe, posts it as one form field and then
 * checks the reply. All input and output goes through fields of listener.activity: they are reset
 * first, then success and errorMessage are set before empty message 0 goes to the handler, so the
 * handler should read them only after that message. The reply is upper-cased, screened for HTML
 * error pages and checked against its own checksum before RESULTCODE decides the outcome.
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

class ConfirmWorker extends Thread {
    /**
     * Its activity field supplies the request inputs and receives the outcome.
     */
    final ConfirmListener2 listener;
    final Handler handler;

    ConfirmWorker(ConfirmListener2 listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // Clearing the outcome first means a path that sets only errorMessage still leaves
            // success false and no reply left over from an earlier attempt.
            listener.activity.errorMessage = "";
            listener.activity.success = false;
            listener.activity.responseXml = null;

            // Key 1 selects the branch that carries the encoded PINs and the scroll id stored by
            // the submit step. The checksum is taken before appendChecksum adds it, so it never
            // covers itself.
            listener.activity.requestXml = listener.activity.buildTransactionXml(1);
            listener.activity.requestChecksum = SessionActivity.sha512Safe(listener.activity.requestXml);
            listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestChecksum);

            HttpClient httpClient = new DefaultHttpClient();

            // Both limits are 120000 ms, two minutes each; a connect timeout is reported below
            // with errMsg6.
            HttpParams httpParams = httpClient.getParams();
            // Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
            // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(httpParams, 120000);

            HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GenerateTransaction");

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            HttpEntity responseEntity;
            String responseBody = null;
            // The body is read inside this try so the shutdown in finally cannot close the stream
            // before EntityUtils has consumed it; if execute throws, the shutdown still runs and
            // the exception reaches the outer catches.
            try {
                HttpResponse response = httpClient.execute(httpPost);

                responseEntity = response.getEntity();
                if (responseEntity != null) {
                    responseBody = EntityUtils.toString(responseEntity);
                }
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            if (responseEntity != null) {
                listener.activity.responseXml = responseBody;

                // Because the whole reply is upper-cased, every tag and entity searched below is
                // written in capitals, and values such as RESULTDESC come back in capitals.
                listener.activity.responseXml = listener.activity.responseXml.toUpperCase();

                // A reply that starts with a doctype or an HTML error title is reported with
                // errMsg1 or errMsg2, and no checksum is checked.
                if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                        listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg1);
                    } else {
                        listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg2);
                    }
                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            // Unescaped copy used only for the checksum check; the tags below are read from the raw response
            String unescapedXml = SessionActivity.replaceAllOccurrences(listener.activity.responseXml, "&LT;", "<");
            unescapedXml = SessionActivity.replaceAllOccurrences(unescapedXml, "&GT;", ">");
            unescapedXml = SessionActivity.replaceAllOccurrences(unescapedXml, "&AMP;", "&");
            // indexOf > 0 accepts the tag anywhere except at position 0; when it is absent, the
            // expected value falls back to the string 0.
            String checkSumValue = listener.activity.responseXml.indexOf("VSTLCHECKSUM") > 0 ? SessionActivity.getXmlTagValue(unescapedXml, "VSTLCHECKSUM") : "0";
            // The hash covers the VSTLRESPONSE content rewrapped in its tags; for example, content
            // <RESULTCODE>0</RESULTCODE> hashes
            // <VSTLRESPONSE><RESULTCODE>0</RESULTCODE></VSTLRESPONSE>. The comparison ignores case
            // because the received checksum was upper-cased with the reply.
            if (!SessionActivity.sha512Safe("<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(unescapedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>").equalsIgnoreCase(checkSumValue)) {
                listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg4);
                handler.sendEmptyMessage(0);
                return;
            }

            if (SessionActivity.getTagValue(listener.activity.responseXml, "RESULTCODE").equals("0")) {
                // The success text is fundsuccemsg followed directly by the SCROLLID value, with
                // no separator.
                listener.activity.errorMessage = listener.activity.getResources().getString(R.string.fundsuccemsg) + SessionActivity.getTagValue(listener.activity.responseXml, "SCROLLID");

                listener.activity.success = true;
                handler.sendEmptyMessage(0);
                return;
            } else {
                listener.activity.success = false;
                listener.activity.errorMessage = SessionActivity.getTagValue(listener.activity.responseXml, "RESULTDESC");
                handler.sendEmptyMessage(0);
                return;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg7);
        } catch (ConnectTimeoutException cte) {
            cte.printStackTrace();
            listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg6);
        } catch (Exception e) {
            e.printStackTrace();
            listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg5);
        }
        handler.sendEmptyMessage(0);
    }
}

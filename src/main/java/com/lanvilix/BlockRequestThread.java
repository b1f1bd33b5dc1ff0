/*
 * Runs the card-block call and reports back through the handler. It builds the request from the
 * listener's selected card and password, appends a checksum from sha512Safe, and posts it as the
 * form field strRequest. It then checks the reply before taking its RESULTDESC. All state goes
 * through fields of the cardlost screen. Each exit, the catch included, sets resultMessage before
 * sending empty message 0.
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

// Work thread to request block
class BlockRequestThread extends Thread {
    final Handler handler;
    final BlockButtonListener listener;

    BlockRequestThread(BlockButtonListener buttonListener, Handler handler) {
        super();
        this.listener =buttonListener;
        this.handler = handler;
    }


    @Override
    public void run() {
        HttpClient httpclient = new DefaultHttpClient();
        try {

            listener.screen.requestXml = listener.screen.buildBlockRequest(listener.accountSpinner.getSelectedItem().toString(), listener.pinEditText.getText().toString());

            listener.screen.checksum = SessionActivity.sha512Safe(listener.screen.requestXml);
            listener.screen.requestXml = SessionActivity.appendChecksum(listener.screen.requestXml, listener.screen.checksum);

            // Cleared so that, with no response entity, the checks below run on an empty string
            // rather than on the card-list reply left in responseXml.
            listener.screen.resultMessage = "";
            listener.screen.responseXml = "";

            HttpParams httpParameters = httpclient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
            HttpConnectionParams.setSoTimeout(httpParameters, 120000);

            HttpPost pm = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/ATMCardBlockUSSD");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("strRequest", listener.screen.requestXml));
            pm.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            HttpResponse response = httpclient.execute(pm);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // The whole body is upper-cased, so every later tag and entity match uses
                // upper-case names such as &LT; and RESULTCODE.
                listener.screen.responseXml = EntityUtils.toString(entity).toUpperCase();
                if (listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
                        listener.screen.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {

                    if (listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {

                        listener.screen.resultMessage =listener.screen.getResources().getString(R.string.errMsg1);
                    } else {

                        listener.screen.resultMessage = listener.screen.getResources().getString(R.string.errMsg2);
                    }

                    handler.sendEmptyMessage(0);
                    return;
                }
            }
            // Entities are decoded in the order LT, GT, AMP, with AMP last, so an escaped &AMP;LT;
            // ends as the text &LT; rather than becoming <.
            String decodedXml = SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(listener.screen.responseXml, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");

            String serverResponseCheckSum=SessionActivity.sha512Safe("<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(decodedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");
            // indexOf <= 0 treats an absent tag (-1) and one at index 0 alike; in both cases the
            // recomputed checksum is compared with the literal "0".
            String responseCheckSum=(listener.screen.responseXml.indexOf("VSTLCHECKSUM") <= 0 ? "0" : SessionActivity.getXmlTagValue(decodedXml, "VSTLCHECKSUM"));

            if (!serverResponseCheckSum.equalsIgnoreCase(responseCheckSum)) {

                listener.screen.resultMessage = listener.screen.getResources().getString(R.string.errMsg4);

                handler.sendEmptyMessage(0);
                return;
            }

            // Whatever RESULTCODE holds, the RESULTDESC from the upper-cased body becomes the
            // message shown.
            if (SessionActivity.getTagValue(listener.screen.responseXml, "RESULTCODE").equals("0")) {

                listener.screen.resultMessage = SessionActivity.getTagValue(listener.screen.responseXml, "RESULTDESC");

                handler.sendEmptyMessage(0);
                return;
            } else {

                listener.screen.resultMessage = SessionActivity.getTagValue(listener.screen.responseXml, "RESULTDESC");

                handler.sendEmptyMessage(0);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            listener.screen.resultMessage = listener.screen.getResources().getString(R.string.errMsg5);

            handler.sendEmptyMessage(0);
            return;
        } finally {
            // Runs on every path, including the early returns after the handler has been messaged,
            // so the client's connections are always shut down.
            httpclient.getConnectionManager().shutdown();
        }

    }
}

/*
 * Submits the mobile-money preview request on a background thread and stores the outcome on
 * listener.activity. After the posted message arrives, TransferResultHandler3 reads
 * transactionSuccess, resultMessage, scrollId, smsSent and emailSent from there. The request XML
 * is hashed, given its checksum and posted as the strRequest form field. The reply is upper-cased
 * and checked for HTML error pages, and then RESULTCODE decides between saving the OTP-related
 * tags and showing RESULTDESC. Each return and catch sets resultMessage before it posts a single
 * empty message.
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

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

class TransferRequestThread3 extends Thread {
    final MobileMoneySubmitListener listener;
    final Handler handler;

    TransferRequestThread3(MobileMoneySubmitListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        HttpClient httpclient = null;
        try {
            // Resetting the message and flag first keeps an early return from showing an earlier
            // attempt's outcome.
            listener.activity.resultMessage = "";
            listener.activity.transactionSuccess = false;
            listener.activity.requestXml = listener.activity.buildPreviewRequest();
            // sha512Safe must see the XML before appendChecksum adds to it, because the checksum
            // covers only the bare request.
            listener.activity.requestChecksum = SessionActivity.sha512Safe(listener.activity.requestXml);
            listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml,
                    listener.activity.requestChecksum);
            // Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
            listener.activity.responseXml = null;
            httpclient = new DefaultHttpClient();
            HttpParams httpParameters = httpclient.getParams();
            // Two minutes each for connecting and for waiting between reads, both given in
            // milliseconds.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
            HttpConnectionParams.setSoTimeout(httpParameters, 120000);
            HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/TransferMPesaB2C");
            List<NameValuePair> postParameterList = new ArrayList<NameValuePair>();
            postParameterList.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
            // HTTP.UTF_8 is the charset name "UTF-8", so the XML is percent-encoded as UTF-8 in
            // the form body.
            httppost.setEntity(new UrlEncodedFormEntity(postParameterList, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                // The reply is upper-cased once here, so every tag below is looked up in capitals
                // and RESULTDESC is shown in capitals.
                listener.activity.responseXml = EntityUtils.toString(resEntity).toUpperCase();
                if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")
                        || listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    // A page starting with <!DOCTYPE maps to errMsg1, and the other error-page
                    // prefix maps to errMsg2.
                    listener.activity.resultMessage = (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")
                            ? listener.activity.getResources().getString(R.string.errMsg1)
                            : listener.activity.getResources().getString(R.string.errMsg2));
                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            // On result code "0" resultMessage stays empty, because the handler then writes its
            // own OTP notice in statusText.
            if (SessionActivity.getTagValue(listener.activity.responseXml, "RESULTCODE").equals("0")) {
                listener.activity.resultMessage = "";
                listener.activity.scrollId = SessionActivity.getTagValue(listener.activity.responseXml, "SCROLLID");
                listener.activity.smsSent = SessionActivity.getTagValue(listener.activity.responseXml, "SMSSENT");
                listener.activity.emailSent = SessionActivity.getTagValue(listener.activity.responseXml, "EMAILSENT");
                listener.activity.transactionSuccess = true;
                handler.sendEmptyMessage(0);
                return;
            }

            listener.activity.transactionSuccess = false;
            // Any non-zero code is a failure, and the server's description becomes the text the
            // handler shows.
            listener.activity.resultMessage = SessionActivity.getTagValue(listener.activity.responseXml, "RESULTDESC");
            handler.sendEmptyMessage(0);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            listener.activity.resultMessage = listener.activity.getResources().getString(R.string.errMsg7);
            handler.sendEmptyMessage(0);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            listener.activity.resultMessage = listener.activity.getResources().getString(R.string.errMsg6);
            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
            listener.activity.resultMessage = listener.activity.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        } finally {
            // The finally block releases the client's connections whether the request returned
            // early, finished or threw.
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
    }
}

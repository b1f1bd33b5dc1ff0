/*
 * Opens a deposit on a background thread using the values held by the deposit screen. It clears
 * the screen's result fields, has buildReference build the request, appends a SHA-512 checksum and
 * posts it form-encoded. It then rejects HTML error pages, checks the reply's own checksum and
 * reads its result code. Results go back only through the screen's message, isSuccessful and
 * response fields, followed by an empty message 0 on the handler, and the HTTP client is shut down
 * in finally.
 */
package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class GenerateTransactionThread extends Thread {
    final ConfirmClickListener19 listener;
    /**
     * Receives only the empty message 0 that marks the end of an outcome; the data itself stays on
     * the deposit screen.
     */
    final Handler handler;

    GenerateTransactionThread(ConfirmClickListener19 listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public void run() {
        newdeposit newdeposit;
        HttpClient httpclient = null;
        try {
            newdeposit = listener.deposit;
            // Earlier results are cleared first, so isSuccessful becomes true only when this run
            // reaches the RESULTCODE 0 branch.
            newdeposit.message = "";
            newdeposit.isSuccessful = Boolean.valueOf(false);
            newdeposit.response = null;
            newdeposit = listener.deposit;
            newdeposit.request = newdeposit.buildReference("");
            // The checksum covers the bare request and is appended afterwards, so these two steps
            // must stay in this order.
            listener.deposit.checksum = SessionActivity.sha512Safe(listener.deposit.request);
            listener.deposit.request = SessionActivity.appendChecksum(listener.deposit.request, listener.deposit.checksum);
            httpclient = new DefaultHttpClient();
            HttpParams params = httpclient.getParams();
            // 120000 ms gives two minutes to connect and two to wait for data. A slow connect
            // raises ConnectTimeoutException, while a slow read raises a SocketTimeoutException
            // that reaches the generic catch.
            HttpConnectionParams.setConnectionTimeout(params, 120000);
            HttpConnectionParams.setSoTimeout(params, 120000);
            HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GenerateTransaction");
            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("strRequest", listener.deposit.request));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpEntity entity = httpclient.execute(httppost).getEntity();
            // If entity is null, response stays null and the exception is caught below.
            if (entity != null) {
                // Uppercased once here, so the tag names and entities searched below are written
                // in uppercase.
                listener.deposit.response = EntityUtils.toString(entity).toUpperCase();
                // An HTML page instead of XML ends the run with errMsg1 for a DOCTYPE page or
                // errMsg2 for a server error title, with isSuccessful still false.
                if (listener.deposit.response.toUpperCase().startsWith("<!DOCTYPE") || listener.deposit.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    newdeposit deposit;
                    if (listener.deposit.response.toUpperCase().startsWith("<!DOCTYPE")) {
                        deposit = listener.deposit;
                        deposit.message = listener.deposit.getResources().getString(R.string.errMsg1);
                    } else {
                        deposit = listener.deposit;
                        deposit.message = listener.deposit.getResources().getString(R.string.errMsg2);
                    }
                    handler.sendEmptyMessage(0);
                    return;
                }
            }
            // Entities are uppercase because the response was uppercased. &AMP; is replaced last
            // so that "&AMP;LT;" becomes "&LT;" and not "<".
            String strResponse = SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(listener.deposit.response, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");
            // The reply is accepted only if the SHA-512 of its VSTLRESPONSE element, rebuilt from
            // the decoded text, matches VSTLCHECKSUM ignoring case. When VSTLCHECKSUM is missing
            // or at position 0, the expected value is "0".
            if (SessionActivity.sha512Safe("<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(strResponse, "VSTLRESPONSE") + "</VSTLRESPONSE>").equalsIgnoreCase(listener.deposit.response.indexOf("VSTLCHECKSUM") <= 0 ? "0" : SessionActivity.getXmlTagValue(strResponse, "VSTLCHECKSUM"))) {
                // RESULTCODE "0" is success, and the message is the success text followed by the
                // returned SCROLLID.
                if (SessionActivity.getTagValue(listener.deposit.response, "RESULTCODE").equals("0")) {
                    newdeposit = listener.deposit;
                    newdeposit.message = listener.deposit.getResources().getString(R.string.fundsuccemsg) + SessionActivity.getTagValue(listener.deposit.response, "SCROLLID");
                    listener.deposit.isSuccessful = Boolean.valueOf(true);
                    handler.sendEmptyMessage(0);
                    return;
                }
                newdeposit = listener.deposit;
                listener.deposit.isSuccessful = Boolean.valueOf(false);
                newdeposit.message = SessionActivity.getTagValue(listener.deposit.response, "RESULTDESC");
                handler.sendEmptyMessage(0);
                return;
            }
            // A checksum mismatch reports errMsg4 without reading the result code.
            newdeposit = listener.deposit;
            newdeposit.message = listener.deposit.getResources().getString(R.string.errMsg4);
            handler.sendEmptyMessage(0);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            newdeposit = listener.deposit;
            newdeposit.message = listener.deposit.getResources().getString(R.string.errMsg7);
            handler.sendEmptyMessage(0);
        } catch (ConnectTimeoutException e2) {
            e2.printStackTrace();
            newdeposit = listener.deposit;
            newdeposit.message = listener.deposit.getResources().getString(R.string.errMsg6);
            handler.sendEmptyMessage(0);
        } catch (Exception e3) {
            e3.printStackTrace();
            newdeposit = listener.deposit;
            newdeposit.message = listener.deposit.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
    }
}

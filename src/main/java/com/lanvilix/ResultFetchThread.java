/*
 * Runs on a background thread once the ATM search button passes its checks. It builds the request
 * through the activity's buildCityListRequest, appends a checksum from sha512Safe, posts it to
 * GetAMTList, and leaves the outcome in the activity's requestXml, responseXml and errorMessage
 * fields. Every outcome, success or failure, ends with one empty message 0 on the supplied
 * handler, which reads those fields on the main thread. The activity's selectedCityCode must be
 * set before start, because the request body carries it.
 */
package com.lanvilix;

import android.os.Handler;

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

import java.util.ArrayList;
import java.util.List;

class ResultFetchThread extends Thread {
    final StateSelectListener stateSelectListener;
    final Handler handler;

    ResultFetchThread(StateSelectListener stateSelectListener, Handler handler) {
        this.stateSelectListener = stateSelectListener;
        this.handler = handler;
    }

    @Override
    public void run() {
        HttpClient client = null;
        try {
            this.stateSelectListener.activity.requestXml = this.stateSelectListener.activity.buildCityListRequest();
            // The checksum covers the request before anything is appended, so these two steps must
            // stay in this order; appending first would change the text that is hashed.
            this.stateSelectListener.activity.requestChecksum = SessionActivity.sha512Safe(this.stateSelectListener.activity.requestXml);
            this.stateSelectListener.activity.requestXml = SessionActivity.appendChecksum(this.stateSelectListener.activity.requestXml, this.stateSelectListener.activity.requestChecksum);
            // Cleared so that a message left over from the city-list fetch is not shown after a
            // successful search.
            this.stateSelectListener.activity.errorMessage = "";
            client = new DefaultHttpClient();
            HttpParams httpParams = client.getParams();
            // Both limits are 120000 ms, that is two minutes: one for connecting and one for each
            // wait on data.
            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
            HttpConnectionParams.setSoTimeout(httpParams, 120000);
            HttpPost post = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetAMTList");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("strRequest", this.stateSelectListener.activity.requestXml));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpEntity entity = client.execute(post).getEntity();
            if (entity != null) {
                // The reply is upper-cased once here, so the tag lookups below use upper-case
                // names such as RESULTCODE, and every value in the reply reaches the handler in
                // upper case.
                this.stateSelectListener.activity.responseXml = EntityUtils.toString(entity).toUpperCase();
                // A reply starting with <!DOCTYPE reports errMsg1, and one starting with an HTML
                // error title reports errMsg2; neither is parsed any further.
                if (this.stateSelectListener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || this.stateSelectListener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (this.stateSelectListener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                        this.stateSelectListener.activity.errorMessage = this.stateSelectListener.activity.getResources().getString(R.string.errMsg1);
                    } else {
                        this.stateSelectListener.activity.errorMessage = this.stateSelectListener.activity.getResources().getString(R.string.errMsg2);
                    }
                    this.handler.sendEmptyMessage(0);
                    return;
                }
            } else {
                // A missing body ends in the catch below, which reports errMsg5.
                throw new Exception("Empty response body");
            }
            // RESULTCODE 0 means success: errorMessage stays empty and responseXml is left for the
            // handler to read.
            if (SessionActivity.getTagValue(this.stateSelectListener.activity.responseXml, "RESULTCODE").equals("0")) {
                this.stateSelectListener.activity.errorMessage = "";
                this.handler.sendEmptyMessage(0);
                return;
            }
            this.stateSelectListener.activity.errorMessage = SessionActivity.getTagValue(this.stateSelectListener.activity.responseXml, "RESULTDESC");
            this.handler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
            this.stateSelectListener.activity.errorMessage = this.stateSelectListener.activity.getResources().getString(R.string.errMsg5);
            this.handler.sendEmptyMessage(0);
        } finally {
            // client is still null if building the request or its checksum throws, so there is
            // then no connection to shut down.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }
}

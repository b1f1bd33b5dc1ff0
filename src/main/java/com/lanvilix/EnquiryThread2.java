/*
 * Sends a loan enquiry to a web service on a worker thread and leaves the outcome in the screen's
 * statusMessage for the handler. It builds the request XML through the screen, appends a checksum
 * from sha512Safe and posts the result as the form field strRequest. It then upper-cases the
 * reply, rejects HTML error pages, checks the reply's checksum and reads RESULTCODE. Each exit
 * sets statusMessage before sending one empty message, and the finally shuts down the client's
 * connections.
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

class EnquiryThread2 extends Thread {
    final LoanSubmitListener2 listener;
    final Handler handler;

    EnquiryThread2(LoanSubmitListener2 listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public void run() {
        HttpClient httpClient = null;
        try {
            // The checksum is taken over the request before it is appended, so it covers only the
            // built XML.
            listener.screen.requestXml = listener.screen.buildEnquiryRequest();
            listener.screen.checksum = SessionActivity.sha512Safe(listener.screen.requestXml);
            listener.screen.requestXml = SessionActivity.appendChecksum(listener.screen.requestXml,
                    listener.screen.checksum);
            // Clearing both first keeps an earlier enquiry's reply or message from showing. If no
            // entity comes back the reply stays null, the lookups below throw, and the catch
            // reports errMsg5.
            listener.screen.statusMessage = "";
            listener.screen.responseXml = null;

            httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            // Both the connect and the read timeout are 120000 ms, which is two minutes.
            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
            HttpConnectionParams.setSoTimeout(httpParams, 120000);

            HttpPost httpPost = new HttpPost(
                    "https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/GenerateLoanEnquiryUSSD");
            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("strRequest", listener.screen.requestXml));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpEntity entity = httpClient.execute(httpPost).getEntity();

            if (entity != null) {
                // The whole reply is upper-cased. That is why the entities and tag names searched
                // below are written in upper case, and why the RESULTDESC or ENQUIRYNO shown to
                // the user is upper case too.
                listener.screen.responseXml = EntityUtils.toString(entity).toUpperCase();
                // A reply that starts with a doctype or an HTML error title is a web page rather
                // than service XML. Each of the two kinds maps to its own message.
                if (listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE")
                        || listener.screen.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    listener.screen.statusMessage = listener.screen.responseXml
                            .toUpperCase().startsWith("<!DOCTYPE")
                            ? listener.screen.getResources().getString(R.string.errMsg1)
                            : listener.screen.getResources().getString(R.string.errMsg2);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            // &AMP; is decoded last, so only one level of escaping is undone: &AMP;LT; ends as the
            // text &LT;, not <.
            String decodedXml = SessionActivity.replaceAllOccurrences(
                    SessionActivity.replaceAllOccurrences(
                            SessionActivity.replaceAllOccurrences(listener.screen.responseXml, "&LT;", "<"),
                            "&GT;", ">"),
                    "&AMP;", "&");

            // Verify the checksum sent with the response
            String hashCheck = SessionActivity.sha512Safe(
                    "<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(decodedXml,
                            "VSTLRESPONSE") + "</VSTLRESPONSE>");
            // A tag found at position 0 counts as absent. With no checksum tag the placeholder "0"
            // is compared instead, and equalsIgnoreCase copes with the reply having been
            // upper-cased.
            String checksum = listener.screen.responseXml.indexOf("VSTLCHECKSUM") > 0
                    ? SessionActivity.getXmlTagValue(decodedXml, "VSTLCHECKSUM") : "0";

            if (!hashCheck.equalsIgnoreCase(checksum)) {
                listener.screen.statusMessage = listener.screen.getResources().getString(R.string.errMsg4);
                handler.sendEmptyMessage(0);
                return;
            }

            // RESULTCODE 0 means accepted, and the message becomes loanreqmsg followed by the
            // enquiry number. Any other code shows the server's RESULTDESC.
            if (SessionActivity.getTagValue(listener.screen.responseXml, "RESULTCODE").equals("0")) {
                listener.screen.statusMessage = listener.screen.getResources().getString(R.string.loanreqmsg)
                        + SessionActivity.getTagValue(listener.screen.responseXml, "ENQUIRYNO");
            } else {
                listener.screen.statusMessage = SessionActivity.getTagValue(
                        listener.screen.responseXml, "RESULTDESC");
            }

            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
            listener.screen.statusMessage = listener.screen.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
}

/*
 * Runs one payment call to the STUDENTFEESPAYMENT method of the Accounts service on a background
 * thread and reports the outcome through a Handler. It builds the request XML from the listener's
 * activity, appends a SHA-512 checksum, and posts the result as the form field strRequest with
 * two-minute timeouts. A reply is rejected if it is an HTML error page, or if the hash recomputed
 * over its VSTLRESPONSE element differs from VSTLCHECKSUM. Otherwise RESULTCODE chooses between
 * storing the success fields and passing on RESULTDESC. Every result is written to fields on
 * listener.activity before the empty message is sent, so the handler should read them only after
 * that message arrives.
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * The thread keeps no result of its own. listener.activity is the shared area that this thread
 * writes and the handler reads.
 */
class PaymentRequestThread3 extends Thread {
    private final PaymentClickListener3 listener;
    private final Handler handler;

    PaymentRequestThread3(PaymentClickListener3 listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        HttpClient httpClient = null;
        try {
            // These are cleared first. A failure that lands in a catch then cannot leave the
            // previous attempt's success flag or message in place.
            listener.activity.statusMessage = "";
            listener.activity.paymentSuccessful = false;
            // Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
            listener.activity.responseXml = null;
            listener.activity.requestXml = listener.activity.buildPaymentRequest("", "", 0);
            // The hash covers the request XML as it was built, before appendChecksum adds the hash
            // to it, which is why requestXml is reassigned in two steps.
            listener.activity.checksum = SessionActivity.sha512Safe(listener.activity.requestXml);
            listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.checksum);

            httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            // 120000 ms allows two minutes to connect and two minutes of socket silence while
            // reading. A connect timeout arrives as ConnectTimeoutException and maps to errMsg6. A
            // read timeout falls to the generic catch and maps to errMsg5.
            HttpConnectionParams.setConnectionTimeout(params, 120000);
            HttpConnectionParams.setSoTimeout(params, 120000);

            HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/STUDENTFEESPAYMENT");
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
            // The XML is URL-encoded in UTF-8 and sent as the single form field strRequest.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // The whole body is uppercased, so every tag and entity name matched below must be
                // written in uppercase. Text values read later, such as RESULTDESC, also reach the
                // user in uppercase.
                listener.activity.responseXml = EntityUtils.toString(entity).toUpperCase();
                // A body that begins with a DOCTYPE or an HTML error title is a web page rather
                // than XML. DOCTYPE maps to errMsg1 and the error title to errMsg2, and the return
                // skips all later checks.
                if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    listener.activity.statusMessage = listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")
                            ? listener.activity.getResources().getString(R.string.errMsg1)
                            : listener.activity.getResources().getString(R.string.errMsg2);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            // The entities are decoded into a separate copy that only the checksum uses; the tag
            // lookups below still read the undecoded responseXml. &AMP; is replaced last, so
            // "&AMP;LT;" becomes "&LT;" and not "<".
            String cleanedXml = SessionActivity.replaceAllOccurrences(listener.activity.responseXml, "&LT;", "<");
            cleanedXml = SessionActivity.replaceAllOccurrences(cleanedXml, "&GT;", ">");
            cleanedXml = SessionActivity.replaceAllOccurrences(cleanedXml, "&AMP;", "&");
            String xmlData = SessionActivity.getXmlTagValue(cleanedXml, "VSTLRESPONSE");
            // The hash is recomputed over the decoded inner text wrapped again in VSTLRESPONSE
            // tags, so it covers exactly that one element.
            String chksum = SessionActivity.sha512Safe("<VSTLRESPONSE>" + xmlData + "</VSTLRESPONSE>");
            // indexOf gives -1 when the tag is missing and 0 when the body starts with it. In both
            // cases the expected value stays "0", so the computed hash is compared against "0".
            String expectedChksum = listener.activity.responseXml.indexOf("VSTLCHECKSUM") <= 0 ? "0" : SessionActivity.getXmlTagValue(cleanedXml, "VSTLCHECKSUM");
            if (!chksum.equalsIgnoreCase(expectedChksum)) {
                listener.activity.statusMessage = listener.activity.getResources().getString(R.string.errMsg4);
                handler.sendEmptyMessage(0);
                return;
            }

            // Only RESULTCODE "0" counts as success, and it stores the values the handler shows
            // next. Any other code passes the server's RESULTDESC on as the message.
            if (SessionActivity.getTagValue(listener.activity.responseXml, "RESULTCODE").equals("0")) {
                listener.activity.statusMessage = "";
                listener.activity.scrollId = SessionActivity.getTagValue(listener.activity.responseXml, "SCROLLID");
                listener.activity.smsSent = SessionActivity.getTagValue(listener.activity.responseXml, "SMSSENT");
                listener.activity.emailSent = SessionActivity.getTagValue(listener.activity.responseXml, "EMAILSENT");
                listener.activity.paymentSuccessful = true;
                handler.sendEmptyMessage(0);
                return;
            } else {
                listener.activity.paymentSuccessful = false;
                listener.activity.statusMessage = SessionActivity.getTagValue(listener.activity.responseXml, "RESULTDESC");
                handler.sendEmptyMessage(0);
                return;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            listener.activity.statusMessage = listener.activity.getResources().getString(R.string.errMsg7);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            listener.activity.statusMessage = listener.activity.getResources().getString(R.string.errMsg6);
        } catch (Exception e) {
            e.printStackTrace();
            listener.activity.statusMessage = listener.activity.getResources().getString(R.string.errMsg5);
        } finally {
            // The finally block also runs after each return inside the try, so the connection
            // manager is shut down on those exits too.
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
        // This line is reached only after a catch, because every exit inside the try sends its own
        // message and returns.
        handler.sendEmptyMessage(0);
    }
}

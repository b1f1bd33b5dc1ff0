/*
 * Sends the ATM card request on a worker thread and leaves one user-facing text in the activity's
 * errorMessage. It builds and checksums the request XML, posts it as a form field, then checks the
 * reply. The reply can be a server error page, a checksum mismatch, a success with a reference
 * number, or a server-supplied result description; any exception gives the generic errMsg5. Each
 * outcome writes errorMessage first and then sends empty message 0 to the handler. Along the way
 * it overwrites the activity's requestXml, checksum and responseXml fields.
 */
package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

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

class CardRequestThread extends Thread {
    final CardRequestClickListener listener;
    final Handler handler;
    CardRequestThread(CardRequestClickListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }
    @Override
    public void run() {
        HttpClient httpClient = null;
        try {
            // Create a request object
            listener.activity.requestXml = listener.activity.buildRequestXml(listener.accountSpinner.getSelectedItem().toString());
            // The checksum is computed over the request without the checksum and only then
            // appended, so these two steps must stay in this order.
            listener.activity.checksum = SessionActivity.sha512Safe(listener.activity.requestXml);
            listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.checksum);
            // Clearing these first keeps values from an earlier request from being reported for
            // this one.
            listener.activity.errorMessage = "";
            listener.activity.responseXml = null;
            httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            // Both the connect and read timeouts are 120000 ms, that is two minutes each.
            HttpConnectionParams.setConnectionTimeout(params, 120000);
            HttpConnectionParams.setSoTimeout(params, 120000);
            HttpPost request = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/ATMCardRequest");
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            // The whole checksummed XML travels as a single UTF-8 form field named strRequest.
            parameters.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
            request.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
            HttpEntity entity = httpClient.execute(request).getEntity();
            // A null entity leaves responseXml null, so the lookups below throw and the catch reports errMsg5.
            if(entity != null) {
                // Upper-casing the whole reply is why every later tag name and prefix is written
                // in upper case, and why the texts shown to the user come out in upper case.
                listener.activity.responseXml = EntityUtils.toString(entity).toUpperCase();
                if(listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    // A reply starting with a DOCTYPE maps to errMsg1, and an HTML error page
                    // titled ERROR maps to errMsg2.
                    listener.activity.errorMessage = listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") ? listener.activity.getResources().getString(R.string.errMsg1) : listener.activity.getResources().getString(R.string.errMsg2);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }
            // The entities are upper-case because the whole response was upper-cased. &AMP; is
            // decoded last, so "&AMP;LT;" becomes "&LT;" and not "<".
            String responseXmlSanitized = SessionActivity.replaceAllOccurrences(listener.activity.responseXml, "&LT;", "<");
            responseXmlSanitized = SessionActivity.replaceAllOccurrences(responseXmlSanitized, "&GT;", ">");
            responseXmlSanitized = SessionActivity.replaceAllOccurrences(responseXmlSanitized, "&AMP;", "&");
            // Verify the checksum sent with the response
            String localChecksum = SessionActivity.sha512Safe("<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(responseXmlSanitized, "VSTLRESPONSE") + "</VSTLRESPONSE>"),
                    providedChecksum = (listener.activity.responseXml.indexOf("VSTLCHECKSUM") <= 0) ? "0" : SessionActivity.getXmlTagValue(responseXmlSanitized, "VSTLCHECKSUM");
            // The local hash is taken over the VSTLRESPONSE element rebuilt from the decoded text.
            // The comparison ignores case. When VSTLCHECKSUM is absent, or found only at index 0,
            // the provided value is taken as "0".
            if(!localChecksum.equalsIgnoreCase(providedChecksum)) {
                listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg4);
                handler.sendEmptyMessage(0);
                return;
            }
            // Parse Response
            if(SessionActivity.getTagValue(listener.activity.responseXml, "RESULTCODE").equals("0")) {
                // Result code "0" means success, and the message becomes the reference-number
                // label followed by the REFERENCENO value. These tag reads use the raw upper-cased
                // reply, not the decoded one.
                listener.activity.errorMessage = listener.activity.getResources().getString(R.string.atmcardrequestrefno) + SessionActivity.getTagValue(listener.activity.responseXml, "REFERENCENO");
                handler.sendEmptyMessage(0);
                return;
            }
            // Any other result code shows the server's RESULTDESC text as it stands.
            listener.activity.errorMessage = SessionActivity.getTagValue(listener.activity.responseXml, "RESULTDESC");
            handler.sendEmptyMessage(0);
            return;
        }
        catch(Exception e) {
            e.printStackTrace();
            // Every exception in the try block, including a non-numeric or missing tag, ends here
            // with errMsg5.
            listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
            return;
        }
        finally {
            if(httpClient != null) {
                // Runs after every return above as well, so the connection manager is shut down on
                // each path once a client exists.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
}

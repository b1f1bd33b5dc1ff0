/*
 * Sends one IMPS payment request on a background thread and leaves the outcome in fields of the
 * owning screen, reached through the ConfirmClickListener10. run clears the result fields, has the
 * owner build the request XML from the entered TPIN, appends a checksum from
 * SessionActivity.sha512Safe and posts the result as a form field. It then checks the reply for an
 * HTML error page and a matching checksum before reading RESULTCODE. Every path that finishes or
 * throws an Exception sets owner.resultMessage and then sends empty message 0 to the handler
 * exactly once.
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

class PaymentThread extends Thread {

    final Handler handler;
    final ConfirmClickListener10 confirm;

    PaymentThread(
            final ConfirmClickListener10 confirm,
            final Handler handler) {
        this.confirm = confirm;
        this.handler = handler;
    }

    public void run() {
        HttpClient httpClient = null;
        try {
            confirm.owner.resultMessage = "";
            confirm.owner.success = false;
            // Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
            confirm.owner.responseXml = null;
            // The checksum is computed over the bare XML, and the request actually sent is that
            // XML with the checksum appended.
            confirm.owner.requestXml = confirm.owner.buildRequestXml(confirm.input.getText().toString());
            confirm.owner.checksum = SessionActivity.sha512Safe(confirm.owner.requestXml);
            confirm.owner.requestXml = SessionActivity.appendChecksum(confirm.owner.requestXml, confirm.owner.checksum);

            // Get an HttpClient
            httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            // Both limits are 120000 ms, two minutes: one for opening the connection and one for
            // waiting on socket data.
            HttpConnectionParams.setConnectionTimeout(params, 120000);
            HttpConnectionParams.setSoTimeout(params, 120000);

            HttpPost method = new HttpPost(
                    "https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/IMPSPayment");

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // The whole request XML travels as a single URL-encoded form field named strRequest,
            // encoded as UTF-8.
            nameValuePairs.add(new BasicNameValuePair("strRequest", confirm.owner.requestXml));
            method.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
            HttpResponse response = httpClient.execute(method);

            HttpEntity entity = response.getEntity();

            if (entity != null) {

                confirm.owner.responseXml = EntityUtils.toString(entity);
                // Upper-casing here is why every later match uses upper-case tag names and
                // entities such as "&LT;".
                confirm.owner.responseXml = confirm.owner.responseXml.toUpperCase();
                // An HTML page instead of XML ends the run early: a DOCTYPE start gives errMsg1,
                // and the other error-page prefix gives errMsg2.
                if (confirm.owner.responseXml.toUpperCase().startsWith("<!DOCTYPE") || confirm.owner.responseXml.toUpperCase().startsWith(
                        "<HTML><HEAD><TITLE>ERROR")) {
                    confirm.owner.resultMessage = confirm.owner.responseXml.toUpperCase().startsWith("<!DOCTYPE") ? confirm.owner
                            .getResources().getString(R.string.errMsg1) : confirm.owner.getResources().getString(R.string.errMsg2);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }


            String inXml = confirm.owner.responseXml;

            // Entities in the reply are turned back into characters before the VSTLRESPONSE and
            // VSTLCHECKSUM blocks are extracted.
            inXml = SessionActivity.replaceAllOccurrences(inXml, "&LT;", "<");
            inXml = SessionActivity.replaceAllOccurrences(inXml, "&GT;", ">");
            inXml = SessionActivity.replaceAllOccurrences(inXml, "&AMP;", "&");

            // The checksum is recomputed over the VSTLRESPONSE content rewrapped in its own tags.
            String dataXml = "<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(inXml, "VSTLRESPONSE") + "</VSTLRESPONSE>";
            String checksum = SessionActivity.sha512Safe(dataXml);

            // The comparison runs only when VSTLCHECKSUM appears past the first character of the
            // reply. Case is ignored when comparing, since the reply was upper-cased.
            if (confirm.owner.responseXml.indexOf("VSTLCHECKSUM") > 0) {
                String checksumInfo = SessionActivity.getXmlTagValue(inXml, "VSTLCHECKSUM");
                if (!checksum.equalsIgnoreCase(checksumInfo)) {
                    confirm.owner.resultMessage = confirm.owner.getResources().getString(R.string.errMsg5);
                    handler.sendEmptyMessage(0);
                    return;
                }

            }
            // Pick up stuff from the XML.

            if (SessionActivity.getTagValue(confirm.owner.responseXml, "RESULTCODE").equals("0")) {
                // A RESULTCODE of "0" means success, and the message is fundsuccemsg with SCROLLID
                // appended. Any other code shows the RESULTDESC text instead. These lookups read
                // responseXml, which still holds the entities, not inXml.
                confirm.owner.resultMessage = confirm.owner.getResources().getString(R.string.fundsuccemsg) + SessionActivity.getTagValue(
                        confirm.owner.responseXml,
                        "SCROLLID");
                confirm.owner.success = true;
                handler.sendEmptyMessage(0);
            } else {
                confirm.owner.success = false;
                confirm.owner.resultMessage = SessionActivity.getTagValue(confirm.owner.responseXml, "RESULTDESC");
                handler.sendEmptyMessage(0);
            }
        } catch (ClientProtocolException cpex) {
            cpex.printStackTrace();

            confirm.owner.resultMessage = confirm.owner.getResources().getString(R.string.errMsg7);

            handler.sendEmptyMessage(0);

        } catch (ConnectTimeoutException ctex) {
            // Only a failed connect lands here. A read that exceeds the socket timeout throws a
            // different exception and falls through to the general catch, giving errMsg5.
            ctex.printStackTrace();

            confirm.owner.resultMessage = confirm.owner.getResources().getString(R.string.errMsg6);

            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();

            confirm.owner.resultMessage = confirm.owner.getResources().getString(R.string.errMsg5);

            handler.sendEmptyMessage(0);
        } finally {
            // httpClient is still null if building the request failed before the client was
            // created. Otherwise the connection manager is shut down on every exit path.
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
    }

}

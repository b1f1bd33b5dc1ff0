/*
 * Runs the deposit preview request off the UI thread and leaves the result in listener.screen for
 * PreviewResultHandler2: success, resultMessage and, on RESULTCODE 0, the interest and maturity
 * fields. The request carries a checksum appended to its XML. Before its result code is read, the
 * reply must pass a matching check, in which the VSTLRESPONSE section is hashed and compared with
 * the VSTLCHECKSUM value. Returns inside the try post their own message, while the catch blocks
 * only set resultMessage and fall through to the single post after the try, so each run posts one
 * message.
 */
package com.lanvilix;

import android.os.Handler;

import org.apache.http.NameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

class PreviewThread3 extends Thread {
    private final SubmitClickListener15 listener;
    private final Handler handler;

    PreviewThread3(SubmitClickListener15 listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        org.apache.http.client.HttpClient client = null;
        try {
            // Resetting these first means any early exit reports failure unless a later step sets
            // success to true.
            listener.screen.resultMessage = "";
            listener.screen.success = false;
            // Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
            listener.screen.responseXml = null;
            listener.screen.requestXml = listener.screen.buildPreviewXml();
            listener.screen.signature = SessionActivity.sha512Safe(listener.screen.requestXml);
            listener.screen.requestXml = SessionActivity.appendChecksum(listener.screen.requestXml, listener.screen.signature);

            client = new org.apache.http.impl.client.DefaultHttpClient();
            org.apache.http.params.HttpParams params = client.getParams();
            HttpConnectionParams.setConnectionTimeout(params, 120000);
            HttpConnectionParams.setSoTimeout(params, 120000);

            org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/NEWDEPOSITOPENPreview");
            List<org.apache.http.NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new org.apache.http.message.BasicNameValuePair("strRequest", listener.screen.requestXml));
            httpPost.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(pairs, HTTP.UTF_8));

            org.apache.http.HttpResponse response = client.execute(httpPost);
            org.apache.http.HttpEntity entity = response.getEntity();
            if (entity != null) {
                listener.screen.responseXml = EntityUtils.toString(entity);
                // The whole reply is upper-cased, so an entity such as "&lt;" arrives as "&LT;",
                // which is why the replacements below use upper-case entity names.
                listener.screen.responseXml = listener.screen.responseXml.toUpperCase();

                if (listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
                        listener.screen.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {

                    if (listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                        listener.screen.resultMessage = listener.screen.getResources().getString(R.string.errMsg1);
                    } else {
                        listener.screen.resultMessage = listener.screen.getResources().getString(R.string.errMsg2);
                    }

                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            String responseOpenTag = "<VSTLRESPONSE>";
            // &AMP; is decoded last so that text such as "&AMP;LT;" ends up as the literal "&LT;"
            // rather than being turned into "<".
            String decodedXml = SessionActivity.replaceAllOccurrences(listener.screen.responseXml, "&LT;", "<");
            decodedXml = SessionActivity.replaceAllOccurrences(decodedXml, "&GT;", ">");
            decodedXml = SessionActivity.replaceAllOccurrences(decodedXml, "&AMP;", "&");

            String responseBody = SessionActivity.getXmlTagValue(decodedXml, "VSTLRESPONSE");
            // The section body is re-wrapped in its own open and close tags before hashing, so the
            // hash covers "<VSTLRESPONSE>...</VSTLRESPONSE>" as a whole.
            String localChecksum = SessionActivity.sha512Safe(responseOpenTag + responseBody + "</VSTLRESPONSE>");

            String responseChecksum = "";
            // indexOf > 0 treats a tag at position 0 as absent; without the tag the expected value
            // stays empty, and the comparison below cannot match a non-empty hash.
            if (listener.screen.responseXml.indexOf("VSTLCHECKSUM") > 0) {
                responseChecksum = SessionActivity.getXmlTagValue(decodedXml, "VSTLCHECKSUM");
            }

            // A null hash counts as a mismatch instead of throwing, and any mismatch reports
            // errMsg5 without reading RESULTCODE.
            if (localChecksum == null || !localChecksum.equalsIgnoreCase(responseChecksum)) {
                listener.screen.success = false;
                listener.screen.resultMessage = listener.screen.getResources().getString(R.string.errMsg5);
                handler.sendEmptyMessage(0);
                return;
            }

            // Result values are read from the upper-cased reply before entity decoding; the
            // decoded text serves only the checksum.
            if (SessionActivity.getTagValue(listener.screen.responseXml, "RESULTCODE").equals("0")) {
                listener.screen.resultMessage = "";
                listener.screen.interestRate = SessionActivity.getTagValue(listener.screen.responseXml, "INTRATE");
                listener.screen.interestType = SessionActivity.getTagValue(listener.screen.responseXml, "INTERESTTYPE");
                listener.screen.maturityAmount = SessionActivity.getTagValue(listener.screen.responseXml, "MATURITYAMOUNT");
                listener.screen.maturityDate = SessionActivity.getTagValue(listener.screen.responseXml, "MATURITYDATE");
                listener.screen.success = true;
                handler.sendEmptyMessage(0);
                return;
            } else {
                listener.screen.success = false;
                listener.screen.resultMessage = SessionActivity.getTagValue(listener.screen.responseXml, "RESULTDESC");
                handler.sendEmptyMessage(0);
                return;
            }
        } catch (ClientProtocolException e) {
            // HTTP protocol failures map to errMsg7 and connection timeouts to errMsg6; these are
            // caught before the general Exception, which gives errMsg5.
            e.printStackTrace();
            listener.screen.resultMessage = listener.screen.getResources().getString(R.string.errMsg7);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            listener.screen.resultMessage = listener.screen.getResources().getString(R.string.errMsg6);
        } catch (Exception e) {
            e.printStackTrace();
            listener.screen.resultMessage = listener.screen.getResources().getString(R.string.errMsg5);
        } finally {
            if (client != null)
                client.getConnectionManager().shutdown();
        }
        // Reached only from the catch blocks, since every path through the try returns after
        // posting; without this post the handler would never run and the progress dialog would
        // stay open after an exception.
        handler.sendEmptyMessage(0);
    }
}

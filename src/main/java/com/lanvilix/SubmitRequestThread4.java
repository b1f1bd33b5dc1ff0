/*
 * A background thread that sends a preview request with a checksum and reports back through a
 * Handler. run builds XML with clickListener.activity.buildPreviewRequest, appends a sha512Safe
 * signature, and posts it as the form field strRequest with two-minute timeouts. An HTML error
 * page gives errMsg1 for a DOCTYPE prefix and errMsg2 for an error title. RESULTCODE "0" stores
 * the SCROLLID, EMAILSENT and SMSSENT values on the activity. Any other code stores RESULTDESC,
 * and an exception stores errMsg5. Each path sends one message 0, which SubmitResultHandler5 turns
 * into the confirmation or error screen.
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

class SubmitRequestThread4 extends Thread {

    private final SubmitClickListener12 clickListener;
    private final Handler handler;

    SubmitRequestThread4(SubmitClickListener12 clickListener, Handler handler) {

        super();
        this.clickListener = clickListener;
        this.handler = handler;
    }

    public void run() {

        // Endpoint for this request, fixed in the code.
        String url = "https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/RegisterKitsAccount";
        // Starts as null so the finally block can tell whether a client was ever created.
        HttpClient client = null;

        try {

            // Building the request is inside the try, so an exception there also ends in errMsg5
            // and a message.
            clickListener.activity.requestXml = clickListener.activity.buildPreviewRequest();
            // Attach the checksum of the request before sending it
            clickListener.activity.requestSignature
                    = SessionActivity.sha512Safe(clickListener.activity.requestXml);
            clickListener.activity.requestXml = SessionActivity.appendChecksum(clickListener.activity.requestXml,
                    clickListener.activity.requestSignature);
            // errorMsg is reset before sending, so a success that sets nothing else still reads as
            // success.
            clickListener.activity.errorMsg = "";
            clickListener.activity.responseXml = null;
            client = new DefaultHttpClient();
            HttpParams httpParams = client.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
            HttpConnectionParams.setSoTimeout(httpParams, 120000);
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> nvp = new ArrayList<NameValuePair>();
            nvp.add(new BasicNameValuePair("strRequest", clickListener.activity.requestXml));
            httpPost.setEntity(new UrlEncodedFormEntity(nvp, HTTP.UTF_8));
            HttpResponse response = client.execute(httpPost);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                // The reply is upper-cased once here, so the prefix checks below need no further
                // case conversion.
                clickListener.activity.responseXml = EntityUtils.toString(entity).toUpperCase();

                // An HTML page instead of XML means the server failed
                if (clickListener.activity.responseXml.startsWith("<!DOCTYPE")
                        || clickListener.activity.responseXml
                        .startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    // Picks the message by prefix. For example, a reply starting "<!DOCTYPE" gets
                    // errMsg1, and "<HTML><HEAD><TITLE>ERROR" gets errMsg2.
                    clickListener.activity.errorMsg = clickListener.activity.responseXml
                            .startsWith("<!DOCTYPE") ? clickListener.activity
                            .getResources().getString(R.string.errMsg1) : clickListener.activity
                            .getResources().getString(R.string.errMsg2);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            if (SessionActivity.getTagValue(clickListener.activity.responseXml, "RESULTCODE")
                    .equals("0")) {
                clickListener.activity.errorMsg = "";
                // These values are kept on the activity. SubmitResultHandler5 reads strSMSSent and
                // strEmailSent to decide whether the OTP row is shown.
                clickListener.activity.strScrollID =SessionActivity.getTagValue(
                        clickListener.activity.responseXml, "SCROLLID");
                clickListener.activity.strEmailSent = SessionActivity.getTagValue(
                        clickListener.activity.responseXml, "EMAILSENT");
                clickListener.activity.strSMSSent =SessionActivity.getTagValue(
                        clickListener.activity.responseXml, "SMSSENT");
                handler.sendEmptyMessage(0);

            } else {
                // The server's RESULTDESC becomes the message, and the handler shows it in a
                // dialog.
                clickListener.activity.errorMsg = SessionActivity.getTagValue(
                        clickListener.activity.responseXml, "RESULTDESC");
                handler.sendEmptyMessage(0);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            clickListener.activity.errorMsg = clickListener.activity
                    .getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        } finally {
            // The null check covers exceptions thrown before the client exists.
            if (client != null)
                client.getConnectionManager().shutdown();
        }
    }
}

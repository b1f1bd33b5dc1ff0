/*
 * Runs the mobile-money transfer request on a background thread and writes the result into the
 * strMessage, success, strScrollId, strSMSSent and strEmailSent fields of listener.activity. The
 * request XML is built, hashed and given its checksum, then posted as the strRequest form field.
 * An HTML error page or a non-zero RESULTCODE becomes a message, while code "0" keeps the
 * OTP-related tags. Each return and catch sets strMessage before posting one empty message to the
 * Handler it was given.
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

class TransferRequestThread4 extends Thread {

    final TransferSubmitListener listener;
    final Handler handler;

    TransferRequestThread4(final TransferSubmitListener listener, final Handler handler) {
        super();
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        HttpClient client = null;
        try {
            // Blanking the result fields first means that whatever the handler reads afterwards
            // comes from this attempt only.
            listener.activity.strMessage = "";
            listener.activity.success = false;
            listener.activity.requestXML = listener.activity.buildRequestXml();
            // The checksum is computed over the unsigned XML, so it has to be taken before
            // appendChecksum changes requestXML.
            listener.activity.checkSum = SessionActivity.sha512Safe(listener.activity.requestXML);
            listener.activity.requestXML = SessionActivity.appendChecksum(listener.activity.requestXML,
                    listener.activity.checkSum);
            // Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
            listener.activity.responseXML = null;
            client = new DefaultHttpClient();
            HttpParams httpParams = client.getParams();
            // 120000 ms gives two minutes to connect and two minutes of read inactivity before a
            // timeout.
            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
            HttpConnectionParams.setSoTimeout(httpParams, 120000);
            HttpPost post = new HttpPost("https://mobile.bank.example/cbsmwwebservice/USSDService.asmx/TransferMPesaB2C");
            // The raw list holds only the single strRequest pair, which UrlEncodedFormEntity
            // encodes as UTF-8 form data.
            List nvpairs = new ArrayList<>();
            nvpairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXML));
            post.setEntity(new UrlEncodedFormEntity(nvpairs, "UTF-8"));
            HttpEntity httpEntity = client.execute(post).getEntity();
            if (httpEntity != null) {
                // Upper-casing here is why RESULTCODE, SCROLLID and the other tags are all looked
                // up in capitals.
                listener.activity.responseXML = EntityUtils.toString(httpEntity).toUpperCase();
                if (listener.activity.responseXML.toUpperCase().startsWith("<!DOCTYPE")
                        || listener.activity.responseXML.toUpperCase().startsWith(
                        "<HTML><HEAD><TITLE>ERROR"))
                {
                    // A reply beginning with <!DOCTYPE gives errMsg1, and one with the error-page
                    // prefix gives errMsg2.
                    listener.activity.strMessage = (listener.activity.responseXML.toUpperCase().startsWith(
                            "<!DOCTYPE") ? listener.activity.getResources().getString(R.string.errMsg1)
                            : listener.activity.getResources().getString(R.string.errMsg2));
                    handler.sendEmptyMessage(0);
                    return;
                }
                ;
            }
            ;

            String resultCode = SessionActivity.getTagValue(listener.activity.responseXML, "RESULTCODE");
            // Success leaves strMessage empty and keeps the scroll id and the SMS and email flags
            // for the next step.
            if (resultCode.equals("0")) {
                listener.activity.strMessage = "";
                listener.activity.strScrollId = SessionActivity.getTagValue(listener.activity.responseXML, "SCROLLID");
                listener.activity.strSMSSent = SessionActivity.getTagValue(listener.activity.responseXML, "SMSSENT");
                listener.activity.strEmailSent = SessionActivity.getTagValue(listener.activity.responseXML,
                        "EMAILSENT");
                listener.activity.success = true;
                handler.sendEmptyMessage(0);
            } else {
                listener.activity.success = false;
                // On failure the server's RESULTDESC, upper-cased like the rest of the reply, is
                // what the user will see.
                listener.activity.strMessage = SessionActivity.getTagValue(listener.activity.responseXML, "RESULTDESC");
                handler.sendEmptyMessage(0);
            }
            ;

        } catch (ClientProtocolException ex) {
            ex.printStackTrace();
            listener.activity.strMessage = listener.activity.getResources().getString(R.string.errMsg7);
            handler.sendEmptyMessage(0);
        } catch (ConnectTimeoutException ex) {
            ex.printStackTrace();
            listener.activity.strMessage = listener.activity.getResources().getString(R.string.errMsg6);
            handler.sendEmptyMessage(0);
        } catch (Exception ex) {
            ex.printStackTrace();
            listener.activity.strMessage = listener.activity.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        } finally {
            // Shutting the connection manager down in finally frees the connection on every exit
            // path.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        ;
    }
}

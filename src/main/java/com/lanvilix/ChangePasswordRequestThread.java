/*
 * Performs the change-password call on a background thread. It builds the request XML, appends its
 * SHA-512 checksum and posts it as a form field. It then screens the reply for HTML error pages,
 * verifies the reply's checksum and reads RESULTCODE. Every outcome is left in the activity's
 * fields and signalled to the handler as empty message 0, so the UI work happens on the handler's
 * thread. The HTTP connection manager is shut down in finally on every path.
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

class ChangePasswordRequestThread extends Thread {
    final SubmitClickListener submitClickListener;
    final Handler handler;

    ChangePasswordRequestThread(SubmitClickListener submitClickListener, Handler handler) {
        this.submitClickListener = submitClickListener;
        this.handler = handler;
    }

    @Override
    public void run() {
        HttpClient httpClient = null;
        try {
            submitClickListener.changePasswordNew.requestXml = submitClickListener.changePasswordNew.buildChangePasswordRequest(submitClickListener.oldPasswordField.getText().toString(), submitClickListener.newPasswordField.getText().toString());
            // The hash is taken over the XML before appendChecksum adds it. Hashing afterwards
            // would make the checksum cover itself.
            submitClickListener.changePasswordNew.requestChecksum = SessionActivity.sha512Safe(submitClickListener.changePasswordNew.requestXml);
            submitClickListener.changePasswordNew.requestXml = SessionActivity.appendChecksum(submitClickListener.changePasswordNew.requestXml, submitClickListener.changePasswordNew.requestChecksum);

            // Clears any message and body left by an earlier attempt, so a stale outcome is not
            // reported again.
            submitClickListener.changePasswordNew.resultMessage = "";
            submitClickListener.changePasswordNew.responseBody = null;

            httpClient = new DefaultHttpClient();
            HttpParams httpParmeters = httpClient.getParams();
            // Both the connect timeout and the socket timeout are 120000 ms, two minutes. A
            // timeout surfaces as an exception and ends with errMsg5.
            HttpConnectionParams.setConnectionTimeout(httpParmeters, 120000);
            HttpConnectionParams.setSoTimeout(httpParmeters, 120000);
            HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Login.asmx/ChangePassword");

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The whole XML travels as the single form field strRequest, URL-encoded as UTF-8.
            nameValuePairs.add(new BasicNameValuePair("strRequest", submitClickListener.changePasswordNew.requestXml));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            HttpResponse response = httpClient.execute(httpPost);

            HttpEntity responseEntity = response.getEntity();
            // If the reply has no entity, responseBody stays null. The later steps then throw at
            // the latest at responseBody.indexOf, and the catch block reports errMsg5.
            if (responseEntity != null) {
                // The body is uppercased once here. From this point every tag and entity lookup
                // uses uppercase names such as "&LT;" and "RESULTCODE".
                submitClickListener.changePasswordNew.responseBody = EntityUtils.toString(responseEntity).toUpperCase();
                // An HTML page instead of XML means a server-side failure. A DOCTYPE page maps to
                // errMsg1 and an HTML error title maps to errMsg2.
                if (submitClickListener.changePasswordNew.responseBody.toUpperCase().startsWith("<!DOCTYPE")
                        || submitClickListener.changePasswordNew.responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    submitClickListener.changePasswordNew.resultMessage =
                            submitClickListener.changePasswordNew.responseBody.toUpperCase().startsWith("<!DOCTYPE") ?
                                    submitClickListener.changePasswordNew.getResources().getString(R.string.errMsg1) :
                                    submitClickListener.changePasswordNew.getResources().getString(R.string.errMsg2);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }
            // "&AMP;" is replaced last so that an escaped ampersand cannot create new markup. For
            // example, "&AMP;LT;" contains no "&LT;", so it survives the first two passes and only
            // becomes the literal text "&LT;", never "<".
            String unEscapedResponse = SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(submitClickListener.changePasswordNew.responseBody, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");
            // The VSTLRESPONSE content is wrapped back in its tags and hashed, to be compared with
            // the checksum the server sent.
            String respChecksum = SessionActivity.sha512Safe("<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(unEscapedResponse, "VSTLRESPONSE") + "</VSTLRESPONSE>");
            // If the raw body has no VSTLCHECKSUM tag after position 0, the expected value is "0".
            // Case is ignored in the comparison because the received checksum was uppercased with
            // the rest of the body.
            String cliChecksum = (submitClickListener.changePasswordNew.responseBody.indexOf("VSTLCHECKSUM") <= 0 ? "0" : SessionActivity.getXmlTagValue(unEscapedResponse, "VSTLCHECKSUM"));
            if (!respChecksum.equalsIgnoreCase(cliChecksum)) {
                submitClickListener.changePasswordNew.resultMessage = submitClickListener.changePasswordNew.getResources().getString(R.string.errMsg4);
                handler.sendEmptyMessage(0);
                return;
            }

            // RESULTCODE is read from the uppercased body without unescaping. Only "0" counts as
            // success.
            String resultCode = SessionActivity.getTagValue(submitClickListener.changePasswordNew.responseBody, "RESULTCODE");
            if (resultCode.equals("0")) {
                submitClickListener.changePasswordNew.success = true;
                submitClickListener.changePasswordNew.resultMessage =
                        (submitClickListener.changePasswordNew.passwordType == 0) ?
                                submitClickListener.changePasswordNew.getResources().getString(R.string.passwordchg) :
                                submitClickListener.changePasswordNew.getResources().getString(R.string.trnpwdpasswordchg);

                handler.sendEmptyMessage(0);
                return;
            } else {
                // On failure the server's RESULTDESC is shown as it stands, uppercased.
                submitClickListener.changePasswordNew.resultMessage = SessionActivity.getTagValue(submitClickListener.changePasswordNew.responseBody, "RESULTDESC");
                handler.sendEmptyMessage(0);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            submitClickListener.changePasswordNew.resultMessage = submitClickListener.changePasswordNew.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        } finally {
            // httpClient is still null if building the request failed before the client was
            // created.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
}

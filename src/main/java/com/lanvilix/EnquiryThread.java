/*
 * Sends one loan enquiry to the server on a background thread and leaves the outcome as text in
 * the activity's message field. It takes the amount, tenure and loan type from the activity
 * reached through listener.activity, builds the request XML, appends a checksum and POSTs it as a
 * form field. The reply is upper-cased, HTML-decoded and checked against its own VSTLCHECKSUM
 * before RESULTCODE is read. Every exit path, including the exception path, sets message first and
 * then sends one empty message to the handler it was given.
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

class EnquiryThread extends Thread {
    /**
     * listener is only used to reach the activity, whose requestXml, checksum, responseXml and
     * message fields serve as this thread's inputs and outputs.
     */
    final SubmitClickListener14 listener;
    final Handler handler;
    
    EnquiryThread(SubmitClickListener14 listener, Handler handler) {
    	this.listener = listener;
    	this.handler = handler;
    }
    
    @Override
    public void run() {
        HttpClient httpClient = null;
        try {
            // The order matters: the checksum is taken over the bare request, and only then is it
            // appended, so the server can check the same text.
            listener.activity.requestXml = listener.activity.buildLoanEnquiryRequest();
            listener.activity.checksum = SessionActivity.sha512Safe(listener.activity.requestXml);
            listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.checksum);
            // These are cleared so that a failure before the reply is read cannot show the text or
            // response left by an earlier enquiry.
            listener.activity.message = "";
            listener.activity.responseXml = null;
            
            httpClient = new DefaultHttpClient();
            HttpParams httpParameters = httpClient.getParams();
            // Both limits are in milliseconds, so 120000 allows two minutes to connect and two
            // minutes between reads.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
            HttpConnectionParams.setSoTimeout(httpParameters, 120000);
            
            // Make sure to use a POST in order to set a request entity
            HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/GenerateLoanEnquiryUSSD");

            // Create a list of name-value pairs
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));

            // Set the list as entity
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                // The whole reply is upper-cased here, so every tag name and entity searched below
                // has to be written in upper case.
                listener.activity.responseXml = EntityUtils.toString(httpEntity).toUpperCase();
                if(listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    // Server returns HTML on errors !!!
                    if(listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) listener.activity.message = listener.activity.getResources().getString(R.string.errMsg1);
                    else listener.activity.message = listener.activity.getResources().getString(R.string.errMsg2);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }
            
            // &LT; and &GT; are decoded before &AMP;, so an escaped "&AMP;LT;" becomes the text
            // "&LT;" and not a second "<".
            String decodedXml = listener.activity.responseXml;
            decodedXml = SessionActivity.replaceAllOccurrences(decodedXml, "&LT;", "<");
            decodedXml = SessionActivity.replaceAllOccurrences(decodedXml, "&GT;", ">");
            decodedXml = SessionActivity.replaceAllOccurrences(decodedXml, "&AMP;", "&");
            
            // The checksum is computed here and compared with the one in the response
            String responseVSTL = SessionActivity.sha512Safe(
                    "<VSTLRESPONSE>" +
                    SessionActivity.getXmlTagValue(decodedXml, "VSTLRESPONSE") +
                    "</VSTLRESPONSE>");
            String responseVSTLChecksum;
            // If the tag is absent, the computed value is compared with the literal "0".
            if(listener.activity.responseXml.indexOf("VSTLCHECKSUM") > 0)
                responseVSTLChecksum = SessionActivity.getXmlTagValue(decodedXml, "VSTLCHECKSUM");
            else responseVSTLChecksum = "0";
            
            if(!responseVSTL.equalsIgnoreCase(responseVSTLChecksum)) {
                listener.activity.message = listener.activity.getResources().getString(R.string.errMsg4);
                handler.sendEmptyMessage(0);
                return;
            }
            
            // On success the message joins the loanreqmsg text with the reply's ENQUIRYNO; for
            // ENQUIRYNO 42 it reads "<loanreqmsg> : 42".
            if(SessionActivity.getTagValue(listener.activity.responseXml, "RESULTCODE").equals("0")) {
                listener.activity.message = listener.activity.getResources().getString(R.string.loanreqmsg) + " : " + SessionActivity.getTagValue(listener.activity.responseXml, "ENQUIRYNO");
                handler.sendEmptyMessage(0);
                return;
            }
            
            // Any other result code passes on the server's own RESULTDESC text.
            listener.activity.message = SessionActivity.getTagValue(listener.activity.responseXml, "RESULTDESC");
            handler.sendEmptyMessage(0);
            return;
        } catch(Exception e) {
            // This also catches the case where the reply has no entity: responseXml is still null,
            // so the next string call throws and the user sees errMsg5.
            e.printStackTrace();
            listener.activity.message = listener.activity.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
            return;
        } finally {
            // This runs after each return above as well, so the connection manager is shut down on
            // every path.
            if (httpClient != null) httpClient.getConnectionManager().shutdown();
        }
    }
}

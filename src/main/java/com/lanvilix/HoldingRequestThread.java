/*
 * Performs the holding enquiry over HTTP on a background thread and leaves its outcome in fields
 * of the holdingquery activity reached through the click listener. It builds and checksums the
 * request XML and posts it as a form field. It then screens the uppercased reply for HTML error
 * pages, a missing VSTLRESPONSE tag, a checksum mismatch and a nonzero RESULTCODE. Each path
 * through the try block sets errorMessage and then sends empty message 0 to the handler, with an
 * empty errorMessage marking success.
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

class HoldingRequestThread extends Thread {
	
    final HoldingClickListener clickListener;
    final Handler handler;

    HoldingRequestThread( final HoldingClickListener clickListener,	final Handler handler ) {
    	super();
    	this.clickListener = clickListener;
        this.handler = handler;
    }

    @Override
    public void run() {
        HttpClient httpclient = null;
        try {
            // Both result fields are reset first, so text from an earlier query cannot carry over
            // into this one.
            clickListener.activity.errorMessage = "";
            clickListener.activity.responseXml = "";
            clickListener.activity.requestXml = clickListener.activity.buildRequest( this.clickListener.spinner.getSelectedItem().toString() );
            // The SHA-512 digest covers the request as built, before the checksum itself is
            // appended to it.
            clickListener.activity.requestChecksum = SessionActivity.sha512Safe(clickListener.activity.requestXml);
            clickListener.activity.requestXml = SessionActivity.appendChecksum( clickListener.activity.requestXml, clickListener.activity.requestChecksum);		
            httpclient = new DefaultHttpClient();
            HttpParams httpParameters = httpclient.getParams();
            // Both the connection timeout and the socket read timeout are 120000 ms, two minutes
            // each; a timeout throws and ends in errMsg5 through the catch block.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
            HttpConnectionParams.setSoTimeout(httpParameters, 120000);
            HttpPost httppost = new HttpPost(PreferenceHelper.serviceUrl(clickListener.activity, "https://203.0.113.13/DematService/DematService.asmx/HoldingEnquiry"));
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The whole request XML travels as the single form field strRequest, URL-encoded as
            // UTF-8.
            nameValuePairs.add(new BasicNameValuePair("strRequest", clickListener.activity.requestXml));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                // The body is uppercased once here, which is why every later tag and entity match
                // below uses uppercase names.
                clickListener.activity.responseXml = EntityUtils.toString(resEntity).toUpperCase();
                if (clickListener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || clickListener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (clickListener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                        clickListener.activity.errorMessage = clickListener.activity.getResources().getString(R.string.errMsg1);
                    } else {
                        clickListener.activity.errorMessage = clickListener.activity.getResources().getString(R.string.errMsg2);
                    }
                    this.handler.sendEmptyMessage(0);
                    return;
                }

            }
            // A null entity leaves responseXml as the empty string, so indexOf returns -1 and this
            // check reports errMsg3.
            if (clickListener.activity.responseXml.indexOf("VSTLRESPONSE") <= 0) {
                clickListener.activity.errorMessage = clickListener.activity.getResources().getString(R.string.errMsg3);
                this.handler.sendEmptyMessage(0);
                return;
            }
            String strResponse = clickListener.activity.responseXml;
            // Escaped markup is restored in its uppercase form, for example &LT;RESULTCODE&GT;
            // becomes <RESULTCODE>, so the tag lookups below can find it.
            strResponse = SessionActivity.replaceAllOccurrences(strResponse, "&LT;", "<");
            strResponse = SessionActivity.replaceAllOccurrences(strResponse, "&GT;", ">");
            strResponse = SessionActivity.replaceAllOccurrences(strResponse, "&AMP;", "&");
            // The response checksum is computed and compared with the one received.
            String checksum = "";
            String commandString = SessionActivity.getXmlTagValue(strResponse, "VSTLRESPONSE");
            // The extracted content is rewrapped so the digest is taken over the whole
            // VSTLRESPONSE element, tags included.
            commandString = "<VSTLRESPONSE>" + commandString + "</VSTLRESPONSE>" ;
            checksum = SessionActivity.sha512Safe(commandString);
            // The checksum is verified only when the reply carries a VSTLCHECKSUM tag; a reply
            // without one goes straight to the result code.
            if (clickListener.activity.responseXml.indexOf("VSTLCHECKSUM") > 0) {
              String receivedChecksum = SessionActivity.getXmlTagValue(strResponse, "VSTLCHECKSUM");
              if (!checksum.equalsIgnoreCase(receivedChecksum)) {
                  clickListener.activity.errorMessage = clickListener.activity.getResources().getString(R.string.errMsg3);
                  this.handler.sendEmptyMessage(0);
                  return;
              }
            }
            String resultCode = SessionActivity.getTagValue(clickListener.activity.responseXml, "RESULTCODE");
            // A RESULTCODE of 0 is success and clears errorMessage; any other code puts the
            // server's RESULTDESC text there instead.
            if (resultCode.equals("0")) {
                clickListener.activity.errorMessage = "";						
                this.handler.sendEmptyMessage(0);
                return;						
            } else {
                clickListener.activity.errorMessage = SessionActivity.getTagValue(clickListener.activity.responseXml, "RESULTDESC");
                this.handler.sendEmptyMessage(0);
                return;
            } 
        } catch (Exception e) {
            e.printStackTrace();
            clickListener.activity.errorMessage = clickListener.activity.getResources().getString(R.string.errMsg5);
            this.handler.sendEmptyMessage(0);
            return;
        } finally {
            // The connection manager is shut down on every exit from the try block, including the
            // early returns, releasing the client's connections.
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
    }
}

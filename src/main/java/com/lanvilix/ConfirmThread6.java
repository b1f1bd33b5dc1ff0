/*
 * Background worker for ConfirmClickListener15 that signs and posts a payment request, then wakes
 * its handler with sendEmptyMessage(0). It builds the request XML on the activity, appends its
 * sha512Safe hash, posts it as the strRequest form field, and keeps the upper-cased reply in
 * responseXml. The outcome travels only in activity.errorMessage. It is empty for RESULTCODE 0,
 * the server's RESULTDESC for any other code, or a string resource for an HTML error page or an
 * exception.
 */
package com.lanvilix;

import android.os.Handler;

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

import java.util.ArrayList;
import java.util.List;

class ConfirmThread6 extends Thread {
    final ConfirmClickListener15 listener;
    final Handler handler;

    ConfirmThread6(ConfirmClickListener15 listener, Handler handler) {
        super();
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
          HttpClient client = new DefaultHttpClient();
          try
          {
       // The checksum is computed over the unsigned XML and only then appended to it, so these two
       // steps must stay in this order.
       listener.activity.requestXml = listener.activity.buildPaymentRequest();         
            listener.activity.requestChecksum = SessionActivity.sha512Safe(listener.activity.requestXml);listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml,listener.activity.requestChecksum);

            // Cleared before the post so that an earlier run's text can't pass for this run's
            // result. ConfirmHandler8 treats an empty message as success.
            listener.activity.errorMessage = "";
            listener.activity.responseXml = null;
          
            final HttpParams params = client.getParams();
            // The connect timeout and the socket timeout are both 120000 ms, two minutes each.
            HttpConnectionParams.setConnectionTimeout(params, 120000);
            HttpConnectionParams.setSoTimeout(params, 120000);

             HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/KitsPayments");
          String responseString = "";
             List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
             nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
             httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
             HttpEntity entity = client.execute(httpPost).getEntity();
             if (entity != null) 
             {
                  // The reply is upper-cased once here, so the prefix tests and every tag name
                  // looked up below must be written in capitals.
                  responseString = EntityUtils.toString(entity).toUpperCase();
                listener.activity.responseXml = responseString;

                // Checking for error messages from the server
                if( (listener.activity.responseXml.startsWith("<!DOCTYPE")) || (listener.activity.responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) )
                {
                           // The two prefixes are told apart only to choose between errMsg1 and
                           // errMsg2. In both cases the handler is sent its message and no XML is
                           // read.
                           if( listener.activity.responseXml.startsWith("<!DOCTYPE"))
                        listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg1);
                           else
                        listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg2);

                        handler.sendEmptyMessage(0);
                return;
                } 
                // Error messages from the server ends
             }
                          
          
          // Checking for other responses from server
             if((SessionActivity.getTagValue(listener.activity.responseXml,"RESULTCODE")).equals("0"))
                {
                listener.activity.errorMessage = "";
                handler.sendEmptyMessage(0);                     
                return;
                }
            else
            {
              // Any code other than 0 passes the server's own description through as the text the
              // user will see.
              listener.activity.errorMessage = SessionActivity.getTagValue(listener.activity.responseXml,"RESULTDESC");
              handler.sendEmptyMessage(0);
              return;
            }
          }
            catch (Exception e) {e.printStackTrace();}
            finally {client.getConnectionManager().shutdown();}
            // Reached only after an exception, because every path inside the try sends its message
            // and returns. By this point the finally block has already shut down the connection
            // manager.
            listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        }
}

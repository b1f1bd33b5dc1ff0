/*
 * Sends the submit's preview request on its own thread and reports the result through the handler.
 * It builds the request XML from the activity and appends its checksum. It posts the request as
 * the form field strRequest and stores the upper-cased reply in responseXml. It then sets
 * errorMessage on the activity, and on success also the scroll id, SMS and email flags and account
 * name. Every path ends by posting one empty message 0, after those fields are written, because
 * the handler reads its result from them.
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

class SubmitThread2 extends Thread {
    final SubmitClickListener13 listener;
    final Handler handler;

    SubmitThread2(SubmitClickListener13 listener, Handler handler) {
        super();
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
          HttpClient client = null;
          try
          {
          // The checksum is computed over the request as built and only then appended, so these
          // two steps must run in this order.
          listener.activity.requestXml = listener.activity.buildPreviewRequest();
            listener.activity.requestChecksum = SessionActivity.sha512Safe(listener.activity.requestXml);listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml,listener.activity.requestChecksum);

            // These are reset before the call so that an earlier submit's error or reply is never
            // read as this one's.
            listener.activity.errorMessage = "";
            listener.activity.responseXml = null;
            client = new DefaultHttpClient();
          
            final HttpParams params = client.getParams();
            // The connect and read timeouts are each 120000 ms (two minutes), so a stalled connect
            // or read fails into the catch block.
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
                  // The reply is upper-cased here, which is why every later prefix and tag check
                  // is written in capitals.
                  responseString = EntityUtils.toString(entity).toUpperCase();
                listener.activity.responseXml = responseString;

                // Checking for error messages from the server
                if( (listener.activity.responseXml.startsWith("<!DOCTYPE")) || (listener.activity.responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) )
                {
                           // A reply starting with "<!DOCTYPE" maps to errMsg1, and any other HTML
                           // error page maps to errMsg2.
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
                // RESULTCODE "0" means success. errorMessage stays empty, and smsSent and
                // emailSent then decide in SubmitHandler3 whether the OTP table shows.
                listener.activity.errorMessage = "";
                listener.activity.scrollId = SessionActivity.getTagValue(listener.activity.responseXml,"SCROLLID");
                listener.activity.emailSent = SessionActivity.getTagValue(listener.activity.responseXml,"EMAILSENT");
                listener.activity.smsSent = SessionActivity.getTagValue(listener.activity.responseXml,"SMSSENT");
                listener.activity.accountName = SessionActivity.getTagValue(listener.activity.responseXml,"RNAME");

                handler.sendEmptyMessage(0);                     
                return;
                }
            else
            {
              // Any other result code passes the server's RESULTDESC text through as the error
              // shown to the user.
              listener.activity.errorMessage = SessionActivity.getTagValue(listener.activity.responseXml,"RESULTDESC");
              handler.sendEmptyMessage(0);
              return;
            }
          }
            catch (Exception e) {e.printStackTrace();}
            finally {if (client != null) client.getConnectionManager().shutdown();}
            // This is reached only after an exception, since every path inside the try returns. By
            // this point the finally block has already shut the connection manager down.
            listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        }
}

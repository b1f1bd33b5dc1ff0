/*
 * Fetches one card's summary on a background thread. It builds the request XML for the card chosen
 * in the listener's spinner, adds a checksum, posts it as a form field, and checks the reply
 * before copying its values into the summary screen. Results go back only through fields on
 * listener.summary, and each handled outcome ends with handler.sendEmptyMessage(0). The empty
 * message carries no data, so the handler can only read the outcome from errorMessage and the six
 * amount fields. The HTTP client is shut down in the finally block whatever the outcome.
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
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

class SummaryFetchThread extends Thread 
{
      final CardSummaryClickListener listener;
      final Handler handler;
      
      SummaryFetchThread(CardSummaryClickListener listener, Handler handler)
      {
         this.listener = listener;
         this.handler = handler;
      }
      
      public void run ()
      {
         HttpClient client = null;
         try
         {
            // The spinner text is used as the card number. The checksum is computed before
            // appendChecksum adds it to the request, so it does not cover itself.
            listener.summary.requestXml = listener.summary.buildSummaryRequest(listener.spinner.getSelectedItem().toString());
            listener.summary.checksum = SessionActivity.sha512Safe(listener.summary.requestXml);
            listener.summary.requestXml = SessionActivity.appendChecksum(listener.summary.requestXml, listener.summary.checksum);
            // Results are cleared first, so a failed fetch leaves empty fields rather than the
            // previous card's values.
            listener.summary.errorMessage = "";
            listener.summary.creditLimit = "";
            listener.summary.availableCreditLimit = "";
            listener.summary.availableCashLimit = "";
            listener.summary.billedAmount = "";
            listener.summary.minimumAmountDue = "";
            listener.summary.paymentDueDate = "";
            listener.summary.responseXml = null;

            client = new DefaultHttpClient();
            HttpParams params = client.getParams();
            // Both the connect and the read timeout are 120000 ms, that is two minutes each.
            HttpConnectionParams.setConnectionTimeout(params, 120000);
            HttpConnectionParams.setSoTimeout(params, 120000);

            HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetCreditCardSummary");

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The whole request XML travels as the single form field strRequest, URL-encoded as
            // UTF-8.
            nameValuePairs.add(new BasicNameValuePair("strRequest",listener.summary.requestXml));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = client.execute(httpPost);
            HttpEntity entity = response.getEntity();

            if (entity != null)
            {
               // The response is upper-cased, so tag lookups and the entity replacements below use
               // upper-case names such as "&LT;".
               listener.summary.responseXml = EntityUtils.toString(entity).toUpperCase();
               if(listener.summary.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.summary.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
               {            
                  // A DOCTYPE page gives errMsg1 and an HTML error page gives errMsg2. In both
                  // cases no checksum or result parsing follows.
                  listener.summary.errorMessage = (listener.summary.responseXml.toUpperCase().startsWith("<!DOCTYPE")) ? listener.summary.getResources().getString(R.string.errMsg1) : listener.summary.getResources().getString(R.string.errMsg2);
                  handler.sendEmptyMessage(0);
                  return;
               }
            }

            // Entities are replaced in this order, with &AMP; last. That way "&AMP;LT;" becomes
            // "&LT;" and not "<".
            String xml = SessionActivity.replaceAllOccurrences(listener.summary.responseXml, "&LT;", "<");
            xml = SessionActivity.replaceAllOccurrences(xml, "&GT;", ">");
            xml = SessionActivity.replaceAllOccurrences(xml, "&AMP;", "&");

            // Verify the response checksum against the VSTLRESPONSE body
            String expectedChecksum = "";
            // The expected checksum is recomputed from the decoded body, wrapped again in
            // VSTLRESPONSE tags, as upper-case text.
            String responseBody = SessionActivity.getXmlTagValue(xml, "VSTLRESPONSE");
            expectedChecksum = SessionActivity.sha512Safe("<VSTLRESPONSE>" + responseBody + "</VSTLRESPONSE>");

            // The tag is looked for in the undecoded text, and an index of 0 or less counts as
            // absent. In that case the value compared is the literal string "0".
            String actualrespchecksum = (listener.summary.responseXml.indexOf("VSTLCHECKSUM") <= 0) ? "0" : SessionActivity.getXmlTagValue(xml, "VSTLCHECKSUM");
            if ( ! expectedChecksum.equalsIgnoreCase(actualrespchecksum) )
            {
                  listener.summary.errorMessage = listener.summary.getResources().getString(R.string.errMsg4);
                  handler.sendEmptyMessage(0);
                  return;
            }

            // RESULTCODE and the six values below are read with getTagValue from the undecoded
            // responseXml, not from xml. A code of "0" fills all six fields.
            String resultCode = SessionActivity.getTagValue(listener.summary.responseXml, "RESULTCODE");
            if (resultCode.equals("0"))
            {
               listener.summary.creditLimit = SessionActivity.getTagValue(listener.summary.responseXml, "CREDITLIMIT");
               listener.summary.availableCreditLimit = SessionActivity.getTagValue(listener.summary.responseXml, "AVAILABLECREDITLIMIT");
               listener.summary.availableCashLimit = SessionActivity.getTagValue(listener.summary.responseXml, "AVAILABLECASHLIMIT");
               listener.summary.billedAmount = SessionActivity.getTagValue(listener.summary.responseXml, "BILLEDAMOUNT");
               listener.summary.minimumAmountDue = SessionActivity.getTagValue(listener.summary.responseXml, "MINIMUMAMOUNTDUE");
               listener.summary.paymentDueDate = SessionActivity.getTagValue(listener.summary.responseXml, "PAYMENTDUEDATE");
               handler.sendEmptyMessage(0);
               return;
            }
            // Any other result code leaves the six fields empty and puts the server's RESULTDESC
            // into errorMessage.
            listener.summary.errorMessage = SessionActivity.getTagValue(listener.summary.responseXml, "RESULTDESC");
            handler.sendEmptyMessage(0);
          }
          catch (Exception e) {
             e.printStackTrace();
             // Any exception lands here and is reported as errMsg5. This includes a timeout, or a
             // null responseXml when the reply had no entity.
             listener.summary.errorMessage = listener.summary.getResources().getString(R.string.errMsg5);
             handler.sendEmptyMessage(0);
          }
          finally
          {
             // client is null only if an exception came before it was created. This shutdown also
             // runs after each early return.
             if (client != null)
                client.getConnectionManager().shutdown();
          }
   }
}

/*
 * Posts one request to the GETIMPSTRN web method for the item chosen in listener.spinner and
 * reports the outcome through errorMessage on listener.activity, sending one empty message to
 * handler per path. The upper-cased reply is screened for HTML error pages and checked for
 * VSTLRESPONSE, then decoded twice into decodedResponse, which stays on the activity. The
 * checksum, RESULTCODE and RESULTDESC are all read from that decoded copy with getXmlTagValue. A
 * missing or mismatched VSTLCHECKSUM ends as errMsg5, the same message as any exception, and an
 * empty errorMessage marks success.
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

class RequestThread6 extends Thread {

  final QueryClickListener listener;
  final Handler handler;

  RequestThread6(QueryClickListener listener
      , Handler handler) {

    this.listener = listener;
    this.handler = handler;
  }


  @Override
  public void run() {

    HttpClient httpClient = null;
    try {

      // Cleared first so an earlier error does not survive a successful run.
      listener.activity.errorMessage = "";
      // Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
      listener.activity.rawResponse = null;
      // The spinner item is read on this worker thread at send time. A null selection throws and
      // ends as errMsg5.
      listener.activity.requestXml = listener.activity
          .buildRequestXml(listener.spinner.getSelectedItem().toString());
      // Hashed before appendChecksum adds the checksum.
      listener.activity.requestChecksum = SessionActivity.sha512Safe(listener.activity.requestXml);
      listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml
          , listener.activity.requestChecksum);

      httpClient = new DefaultHttpClient();

      // Set connection and socket timeouts
      HttpParams httpParams = httpClient.getParams();
      // Both timeouts are two minutes, and expiring ends in the generic catch as errMsg5.
      int timeoutConnection = 120000;

      HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);

      int timeoutSocket = 120000;

      HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);


      HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GETIMPSTRN");

      List<NameValuePair> postParameters = new ArrayList<NameValuePair>();

      postParameters.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));

      httppost.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
      HttpResponse response = httpClient.execute(httppost);
      HttpEntity responseBody = response.getEntity();

      if (responseBody != null) {
        // Upper-cased once, so the tag names and entities below are in capitals.
        listener.activity.rawResponse = EntityUtils.toString(responseBody).toUpperCase();

        // DOCTYPE maps to errMsg1, and an HTML error title maps to errMsg2.
        if ((listener.activity.rawResponse.toUpperCase().startsWith("<!DOCTYPE"))
            || (listener.activity.rawResponse.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {

          if (listener.activity.rawResponse.toUpperCase().startsWith("<!DOCTYPE")) {
            listener.activity.errorMessage = listener.activity.getResources()
                .getString(R.string.errMsg1);
          } else {
            listener.activity.errorMessage = listener.activity.getResources()
                .getString(R.string.errMsg2);
          }
          handler.sendEmptyMessage(0);
          return;
        }
      }

      // Using <= 0 rejects both no match (-1) and a match at index 0.
      if (listener.activity.rawResponse.indexOf("VSTLRESPONSE") <= 0) {
        listener.activity.errorMessage = listener.activity.getResources()
            .getString(R.string.errMsg3);
        handler.sendEmptyMessage(0);
        return;
      }

      // Decode escaped XML entities (twice, for double-escaped content)
      listener.activity.decodedResponse = listener.activity.rawResponse;
      listener.activity.decodedResponse = SessionActivity.replaceAllOccurrences(listener.activity.decodedResponse,
          "&LT;"
          , "<");
      listener.activity.decodedResponse = SessionActivity.replaceAllOccurrences(listener.activity.decodedResponse,
          "&GT;"
          , ">");
      listener.activity.decodedResponse = SessionActivity.replaceAllOccurrences(listener.activity.decodedResponse,
          "&AMP;"
          , "&");
      // For example, "&AMP;LT;B&AMP;GT;" leaves the first round with only &AMP; decoded, giving
      // "&LT;B&GT;", and this second round yields "<B>". A third escaping layer would stay partly
      // encoded.
      listener.activity.decodedResponse = SessionActivity.replaceAllOccurrences(listener.activity.decodedResponse,
          "&LT;"
          , "<");
      listener.activity.decodedResponse = SessionActivity.replaceAllOccurrences(listener.activity.decodedResponse,
          "&GT;"
          , ">");
      listener.activity.decodedResponse = SessionActivity.replaceAllOccurrences(listener.activity.decodedResponse,
          "&AMP;"
          , "&");

      // Separate out the response part of the decoded response and compute its checksum.
      String onlyResponse = "<VSTLRESPONSE>"
          + SessionActivity.getXmlTagValue(listener.activity.decodedResponse
          , "VSTLRESPONSE")
          + "</VSTLRESPONSE>";

      // The hash covers only the VSTLRESPONSE element rebuilt from the decoded text, and the
      // comparison ignores case.
      String checksum = SessionActivity.sha512Safe(onlyResponse);

      // Both an absent VSTLCHECKSUM tag and a mismatch report errMsg5, so by message alone they
      // cannot be told apart from an exception.
      if (listener.activity.rawResponse.indexOf("VSTLCHECKSUM") > 0) {

        String receivedCheckSum = SessionActivity.getXmlTagValue(listener.activity.decodedResponse
            , "VSTLCHECKSUM");

        if (checksum == null || !checksum.equalsIgnoreCase(receivedCheckSum)) {
          listener.activity.errorMessage = listener.activity.getResources()
              .getString(R.string.errMsg5);
          handler.sendEmptyMessage(0);
          return;
        }

      } else {
        listener.activity.errorMessage = listener.activity.getResources()
            .getString(R.string.errMsg5);
        handler.sendEmptyMessage(0);
        return;
      }

      // RESULTCODE is read from the decoded copy, not the escaped rawResponse. "0" leaves
      // errorMessage empty, and any other code stores RESULTDESC.
      if (SessionActivity.getXmlTagValue(listener.activity.decodedResponse
          , "RESULTCODE").equals("0")) {

        System.out.println("Hi gg: ");
        listener.activity.errorMessage = "";
        handler.sendEmptyMessage(0);
        return;
      } else {
        listener.activity.errorMessage = SessionActivity.getXmlTagValue(listener.activity.decodedResponse
            , "RESULTDESC");

        handler.sendEmptyMessage(0);
      }
      return;
    } catch (Exception e) {
      e.printStackTrace();
      // Any exception, timeouts included, reports errMsg5 and sends the message, and finally then
      // shuts the client down.
      listener.activity.errorMessage = listener.activity.getResources()
          .getString(R.string.errMsg5);
      handler.sendEmptyMessage(0);
    } finally {
      // Null only if the failure came before the client was created.
      if (httpClient != null)
        httpClient.getConnectionManager().shutdown();
    }
  }

}

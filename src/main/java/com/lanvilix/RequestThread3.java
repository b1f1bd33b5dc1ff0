/*
 * Runs one loan repayment request off the UI thread and reports through fields of
 * listener.activity, with one empty message to handler per path. The request is built, hashed with
 * sha512Safe, signed with appendChecksum and posted as the form field strRequest. The reply is
 * upper-cased, screened for HTML error pages, checked for VSTLRESPONSE, verified against
 * VSTLCHECKSUM and then read by RESULTCODE. strResult, success, strScrollId, strSmsSent and
 * strEMailSent are written before the message goes out.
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

class RequestThread3 extends Thread {
  final RequestClickListener listener;
  
  final Handler handler;
  
  RequestThread3(RequestClickListener listener, Handler handler) {
    this.listener = listener;
    this.handler = handler;
  }
  
  public void run() {
    HttpClient httpClient = null;
    try {
      this.listener.activity.strResult = "";
      this.listener.activity.success = false;
      // Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
      this.listener.activity.strResponse = null;
      this.listener.activity.strRequest = this.listener.activity.buildRequestXml("", "", 0);
      // The hash covers the request before the checksum is appended on the next line.
      this.listener.activity.checksum = SessionActivity.sha512Safe(this.listener.activity.strRequest);
      this.listener.activity.strRequest = SessionActivity.appendChecksum(this.listener.activity.strRequest, this.listener.activity.checksum);
      httpClient = new DefaultHttpClient();
      HttpParams params = httpClient.getParams();
      // Two minutes for both connecting and reading.
      int timeout = 120000;
      HttpConnectionParams.setConnectionTimeout(params, timeout);
      HttpConnectionParams.setSoTimeout(params, timeout);
      HttpPost httpPost = new HttpPost("https://ebanking.example/cbsmwwebservice/Accounts.asmx/LoanRepayment");
      List arrayList = new ArrayList();
      arrayList.add(new BasicNameValuePair("strRequest", this.listener.activity.strRequest));
      httpPost.setEntity(new UrlEncodedFormEntity(arrayList, "UTF-8"));
      HttpEntity entity = httpClient.execute(httpPost).getEntity();
      if (entity != null) {
        // Upper-cased once, so every tag and entity looked up below is written in capitals.
        this.listener.activity.strResponse = EntityUtils.toString(entity).toUpperCase();
        // A body that starts with DOCTYPE maps to errMsg1 and one that starts with an HTML error
        // title maps to errMsg2. Neither is parsed as a reply.
        if (this.listener.activity.strResponse.toUpperCase().startsWith("<!DOCTYPE") || this.listener.activity.strResponse.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
          if (this.listener.activity.strResponse.toUpperCase().startsWith("<!DOCTYPE")) {
            this.listener.activity.strResult = this.listener.activity.getResources().getString(R.string.errMsg1);
          } else {
            this.listener.activity.strResult = this.listener.activity.getResources().getString(R.string.errMsg2);
          } 
          this.handler.sendEmptyMessage(0);
          return;
        } 
      } 
      // Using <= 0 rejects both no match (-1) and a match at index 0, since a reply has markup
      // before the tag name.
      if (this.listener.activity.strResponse.indexOf("VSTLRESPONSE") <= 0) {
        this.listener.activity.strResult = this.listener.activity.getResources().getString(R.string.errMsg3);
        this.handler.sendEmptyMessage(0);
        return;
      } 
      // Decoding happens on a copy with &AMP; last, so "&AMP;LT;" becomes "&LT;" and not "<".
      // strResponse stays escaped for the getTagValue lookups below.
      String decodedXml = SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(this.listener.activity.strResponse, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");
      String computedCheckSum = SessionActivity.sha512Safe("<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(decodedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");
      int checksumIndex = this.listener.activity.strResponse.indexOf("VSTLCHECKSUM");
      // With no VSTLCHECKSUM tag the hash is compared with "0", so such a reply ends in errMsg4
      // unless the computed value is "0".
      boolean checksumValid = computedCheckSum.equalsIgnoreCase(checksumIndex > 0 ? SessionActivity.getXmlTagValue(decodedXml, "VSTLCHECKSUM") : "0");
      if (!checksumValid) {
        this.listener.activity.strResult = this.listener.activity.getResources().getString(R.string.errMsg4);
        this.handler.sendEmptyMessage(0);
        return;
      }
      // Result code "0" fills SCROLLID, SMSSENT and EMAILSENT and sets success. Any other code
      // clears success and puts RESULTDESC into strResult.
      if (SessionActivity.getTagValue(this.listener.activity.strResponse, "RESULTCODE").equals("0")) {
        this.listener.activity.strResult = "";
        this.listener.activity.strScrollId = SessionActivity.getTagValue(this.listener.activity.strResponse, "SCROLLID");
        this.listener.activity.strSmsSent = SessionActivity.getTagValue(this.listener.activity.strResponse, "SMSSENT");
        this.listener.activity.strEMailSent = SessionActivity.getTagValue(this.listener.activity.strResponse, "EMAILSENT");
        this.listener.activity.success = true;
        this.handler.sendEmptyMessage(0);
      } else {
        this.listener.activity.success = false;
        this.listener.activity.strResult = SessionActivity.getTagValue(this.listener.activity.strResponse, "RESULTDESC");
        this.handler.sendEmptyMessage(0);
      } 
      return;
    } catch (ClientProtocolException protocolException) {
      protocolException.printStackTrace();
      this.listener.activity.strResult = this.listener.activity.getResources().getString(R.string.errMsg6);
      this.handler.sendEmptyMessage(0);
      return;
    } catch (ConnectTimeoutException connectionException) {
      // A connect timeout, like any other exception, only logs here and falls through to errMsg5
      // after the finally block.
      connectionException.printStackTrace();
    } catch (Exception exception) {
      exception.printStackTrace();
    } finally {
      // httpClient is null only when the failure came before the client was created.
      if (httpClient != null)
        httpClient.getConnectionManager().shutdown();
    }
    this.listener.activity.strResult = this.listener.activity.getResources().getString(R.string.errMsg5);
    this.handler.sendEmptyMessage(0);
  }
}

/*
 * Changes the user's password on a background thread. It builds the request from the old and new
 * password fields, appends a checksum and posts it, then checks the reply for an HTML error page
 * and a matching VSTLCHECKSUM before reading RESULTCODE. Results go to activity.message,
 * passwordChanged and the stored encoded PIN, and each path posts one empty message to the
 * handler.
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
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

class RequestThread2 extends Thread {
  final SubmitClickListener5 submitListener;
  final Handler handler;

  RequestThread2(final SubmitClickListener5 aSubmitClickListener, final Handler aHandler) {
    submitListener = aSubmitClickListener;
    handler = aHandler;
  }

  @Override
  public void run() {

    String strReceivedOld = "";
    HttpClient cl = null;

    try {
      // The password text is read from the views on this worker thread, at the moment the request
      // is built.
      submitListener.activity.requestXml =
          submitListener.activity.buildRequest(submitListener.oldPasswordField.getText().toString(),
              submitListener.newPasswordField.getText().toString());
      submitListener.activity.checksum = SessionActivity.sha512Safe(submitListener.activity.requestXml);
      submitListener.activity.requestXml = SessionActivity.appendChecksum(submitListener.activity.requestXml, submitListener.activity.checksum);
      submitListener.activity.message = "";
      // Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
      submitListener.activity.response = null;

      cl = new DefaultHttpClient();
      org.apache.http.params.HttpParams httpParams = cl.getParams();
      HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
      HttpConnectionParams.setSoTimeout(httpParams, 120000);
      HttpPost p = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Login.asmx/ChangePassword");
      List<NameValuePair> pairs = new ArrayList<NameValuePair>();
      pairs.add(new BasicNameValuePair("strRequest", submitListener.activity.requestXml));
      p.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
      HttpEntity entity = cl.execute(p).getEntity();
      if (entity != null) {
        // The reply is upper-cased, so the prefix checks and the entity names decoded below are
        // written in upper case.
        submitListener.activity.response = EntityUtils.toString(entity).toUpperCase();

        if (submitListener.activity.response.toUpperCase().startsWith("<!DOCTYPE")
            || submitListener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
          if (submitListener.activity.response.toUpperCase().startsWith("<!DOCTYPE")) {
            submitListener.activity.message = submitListener.activity.getResources().getString(R.string.errMsg1);
          } else {
            submitListener.activity.message = submitListener.activity.getResources().getString(R.string.errMsg2);
          }
          handler.sendEmptyMessage(0);
          return;
        }

      }

      // strReceivedOld keeps the raw upper-cased reply for the tag lookups, while strres becomes
      // the entity-decoded copy used only for the checksum.
      strReceivedOld = submitListener.activity.response;

      String strres = strReceivedOld;
      strres = SessionActivity.replaceAllOccurrences(strres, "&LT;", "<");
      strres = SessionActivity.replaceAllOccurrences(strres, "&GT;", ">");
      // &AMP; goes last so that "&AMP;GT;" becomes the literal "&GT;" instead of ">".
      strres = SessionActivity.replaceAllOccurrences(strres, "&AMP;", "&");
      String strVstlResponse = SessionActivity.getXmlTagValue(strres, "VSTLRESPONSE");
      strVstlResponse = "<VSTLRESPONSE>" + strVstlResponse + "</VSTLRESPONSE>";

      String strcalcValue = SessionActivity.sha512Safe(strVstlResponse);
      String strReceivedValue = "";
      // Without a VSTLCHECKSUM after position 0 the expected value stays empty, and a null or
      // differing hash gives errMsg5.
      if (strReceivedOld.indexOf("VSTLCHECKSUM") > 0) {
        strReceivedValue = SessionActivity.getXmlTagValue(strres, "VSTLCHECKSUM");
      }
      if (strcalcValue == null || !strcalcValue.equalsIgnoreCase(strReceivedValue)) {
        submitListener.activity.message = submitListener.activity.getResources().getString(R.string.errMsg5);
        handler.sendEmptyMessage(0);
        return;
      }
      String strResultCode = SessionActivity.getTagValue(strReceivedOld, "RESULTCODE");
      // Only RESULTCODE "0" sets passwordChanged and stores the new PIN; other codes leave both as
      // they were and show RESULTDESC.
      if (strResultCode.equals("0")) {
        // Updated Mpin
        submitListener.activity.passwordChanged = true;
        submitListener.activity.message = submitListener.activity.getResources().getString(R.string.trnpwdpasswordchg1);
        // The new password is read from the field again here, not from the request, so the field
        // must still hold what was sent; the stored value is its xorEncodeBase64 form under
        // mPinEncryptedKey.
        PreferenceHelper.putString(submitListener.activity, SessionActivity.mPinEncryptedKey, SessionActivity.xorEncodeBase64(submitListener.newPasswordField.getText().toString()));
        handler.sendEmptyMessage(0);
      } else {
        submitListener.activity.message = SessionActivity.getTagValue(strReceivedOld, "RESULTDESC");
        handler.sendEmptyMessage(0);
      }
    } catch (Exception e) {
      // Any exception maps to errMsg5 and still posts, so the handler runs.
      e.printStackTrace();
      submitListener.activity.message = submitListener.activity.getResources().getString(R.string.errMsg5);
      handler.sendEmptyMessage(0);
      return;
    } finally {
      if (cl != null)
        cl.getConnectionManager().shutdown();
    }
  }
}

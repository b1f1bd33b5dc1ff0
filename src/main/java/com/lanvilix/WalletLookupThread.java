/*
 * Runs the wallet lookup off the UI thread and, when the wallet exists, asks the bank to generate
 * the pending transaction. It builds and checksums the GetWalletDetailsByMobileNo request and
 * posts it. It then screens the uppercased reply for HTML error pages and a missing response root,
 * and reads RESULTCODE, COUNT and ACNO1. On success it posts a type 0 transaction request and
 * keeps the SCROLLID. Each outcome is written to walletFound and statusMessage in wallettransfer
 * before one empty message goes to the handler, which reads those fields.
 */
package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class WalletLookupThread extends Thread {

    private final WalletLookupClickListener listener;
    private final Handler handler;

    WalletLookupThread(WalletLookupClickListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        HttpClient httpClient = null;
        try {
            wallettransfer owner = listener.transfer;
        // Reset first, so a result from an earlier click cannot leak into this one.
        owner.statusMessage = "";
        owner.walletFound = false;

        owner.requestXml = owner.buildWalletDetailsRequest();
        // appendChecksum attaches a signature of the finished XML, so the XML must be complete
        // before this step.
        owner.requestSignature = SessionActivity.sha512Safe(owner.requestXml);
        owner.requestXml = SessionActivity.appendChecksum(owner.requestXml, owner.requestSignature);
        // Null, not "": with no reply the check below throws and the catch reports errMsg5.
        owner.responseXml = null;

        httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
        // Both timeouts are 120000 ms: two minutes for connecting and two minutes for each socket
        // read.
        HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
        HttpConnectionParams.setSoTimeout(httpParams, 120000);

            HttpPost httpPost = new HttpPost("https://mobile.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetWalletDetailsByMobileNo");
            List nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("strRequest", owner.requestXml));
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpEntity responseEntity = httpClient.execute(httpPost).getEntity();
        if (responseEntity != null) {
                // The reply is uppercased once here, so every tag lookup below uses uppercase
                // names.
                owner.responseXml = EntityUtils.toString(responseEntity).toUpperCase();
                if (owner.responseXml.toUpperCase().startsWith("<!DOCTYPE")
                        || owner.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                if (owner.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                    owner.statusMessage = owner.getResources().getString(R.string.errMsg1);
                } else {
                    owner.statusMessage = owner.getResources().getString(R.string.errMsg2);
                }
                handler.sendEmptyMessage(0);
                return;
            }
        }

            // indexOf returns -1 when the marker is absent; a marker at index 0 also takes this
            // branch.
            if (owner.responseXml.indexOf("VSTLRESPONSE") <= 0) {
            owner.statusMessage = owner.getResources().getString(R.string.errMsg3);
            handler.sendEmptyMessage(0);
            return;
        }

            if (SessionActivity.getTagValue(owner.responseXml, "RESULTCODE").equals("0")) {
                // A COUNT that is not a number throws NumberFormatException, which ends in the
                // catch with errMsg5. For example, a COUNT of 1 takes ACNO1 as the credit account.
                if (Integer.valueOf(SessionActivity.getTagValue(owner.responseXml, "COUNT")) > 0) {
                    owner.creditAccountNo = SessionActivity.getTagValue(owner.responseXml, "ACNO1");
                    owner.walletFound = true;
                    // The bank keeps the transfer pending and sends its OTP before the PIN and the OTP are asked
                    owner.amount = listener.amountInput.getText().toString();
                    owner.remarks = listener.particularInput.getText().toString();
                    owner.requestXml = owner.buildTransactionRequest(0);
                    owner.requestXml = SessionActivity.appendChecksum(owner.requestXml, SessionActivity.sha512Safe(owner.requestXml));
                    HttpPost otpPost = new HttpPost("https://mobile.bank.example/cbsmwwebservice/Accounts.asmx/GenerateTransaction");
                    List otpPairs = new ArrayList<>();
                    otpPairs.add(new BasicNameValuePair("strRequest", owner.requestXml));
                    otpPost.setEntity(new UrlEncodedFormEntity(otpPairs, "UTF-8"));
                    // Reuses the same client and its timeouts; any failure here is reported
                    // through the catch as errMsg5.
                    String otpReply = EntityUtils.toString(httpClient.execute(otpPost).getEntity()).toUpperCase();
                    // Kept for the later authenticated request, which sends it as TSCROLLID.
                    owner.tScrollId = SessionActivity.getTagValue(otpReply, "SCROLLID");
                    // A non-zero code here turns the found wallet back into a failure and shows
                    // the server's RESULTDESC.
                    if (!SessionActivity.getTagValue(otpReply, "RESULTCODE").equals("0")) {
                        owner.walletFound = false;
                        owner.statusMessage = SessionActivity.getTagValue(otpReply, "RESULTDESC");
                    }
                } else {
                    owner.creditAccountNo = "";
                    owner.walletFound = false;
                    owner.statusMessage = owner.getResources().getString(R.string.walletnotregistered);
                }
                handler.sendEmptyMessage(0);
            } else {
                owner.walletFound = false;
                owner.statusMessage = SessionActivity.getTagValue(owner.responseXml, "RESULTDESC");
                handler.sendEmptyMessage(0);
        }
    } catch (Exception e) {
            // Any exception, including the one a null reply causes, ends as a failed lookup with
            // errMsg5. It still wakes the handler, so the progress dialog closes.
            e.printStackTrace();
            listener.transfer.walletFound = false;
            listener.transfer.statusMessage = listener.transfer.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
    } finally {
            // This is in finally, so connections are also released on the early returns.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
    }
}
}

/*
 * Sends one loan installment request from a background thread and stores the outcome on the
 * calculator activity held by its LoanSubmitListener. run clears the result fields, builds the
 * request XML with its checksum and posts it as the form field strRequest. It then sorts the reply
 * into one of five cases: an HTML error page, a reply without VSTLRESPONSE, a checksum mismatch, a
 * RESULTCODE of 0, or any other code. Each branch, the catch blocks included, writes resultMessage
 * before sending empty message 0 to resultHandler, so the outcome travels only in the activity
 * fields, never in the message. The HTTP client is shut down in finally whichever way run ends.
 */
package com.lanvilix;

import android.os.Handler;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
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

import java.util.ArrayList;
import java.util.List;

class LoanRequestThread extends Thread {
    /**
     * Receives message 0 once per run: every branch sends it exactly once and then returns or
     * ends.
     */
    final Handler resultHandler;
    final LoanSubmitListener submitListener;

    LoanRequestThread(LoanSubmitListener loanSubmitListener, Handler handler) {
        this.submitListener = loanSubmitListener;
        this.resultHandler = handler;
    }

    @Override
    public void run() {
        HttpClient httpClient = null;
        try {
            // Clears the fields from any earlier request first, so a failure partway through never
            // leaves an old installment message, success flag or reply behind.
            this.submitListener.calculator.resultMessage = "";
            this.submitListener.calculator.resultSuccess = Boolean.valueOf(false);
            this.submitListener.calculator.responseXml = null;
            this.submitListener.calculator.requestXml = this.submitListener.calculator.buildRequestXml();
            // The checksum is computed over the bare XML and only then appended to it, so the
            // appended value is not part of what was hashed; it is also kept in requestChecksum.
            this.submitListener.calculator.requestChecksum = SessionActivity.sha512Safe(this.submitListener.calculator.requestXml);
            this.submitListener.calculator.requestXml = SessionActivity.appendChecksum(this.submitListener.calculator.requestXml, this.submitListener.calculator.requestChecksum);
            httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            // Both the connect timeout and the socket read timeout are 120000 ms, two minutes
            // each; only a connect timeout lands in the ConnectTimeoutException branch.
            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
            HttpConnectionParams.setSoTimeout(httpParams, 120000);
            HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetLoanInstallmentAmount");
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("strRequest", this.submitListener.calculator.requestXml));
            // The whole request XML travels as one form-urlencoded field, strRequest, encoded as
            // UTF-8.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpEntity entity = httpClient.execute(httpPost).getEntity();
            if (entity != null) {
                // Uppercasing the whole body lets the later tag searches for VSTLRESPONSE,
                // RESULTCODE and the rest match whatever case the server used, but it also
                // uppercases every value read out of it, including the checksum and RESULTDESC.
                this.submitListener.calculator.responseXml = EntityUtils.toString(entity).toUpperCase();
                // An HTML page instead of XML is treated as a service failure: a DOCTYPE page maps
                // to errMsg1, an error-titled page to errMsg2.
                if (this.submitListener.calculator.responseXml.toUpperCase().startsWith("<!DOCTYPE") || this.submitListener.calculator.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (this.submitListener.calculator.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                        this.submitListener.calculator.resultMessage = this.submitListener.calculator.getResources().getString(R.string.errMsg1);
                    } else {
                        this.submitListener.calculator.resultMessage = this.submitListener.calculator.getResources().getString(R.string.errMsg2);
                    }
                    this.resultHandler.sendEmptyMessage(0);
                    return;
                }
            }
            // indexOf must be above 0, so the tag has to follow at least one character:
            // "<VSTLRESPONSE>" at the start gives 1 and passes, while a bare "VSTLRESPONSE" at
            // position 0 is rejected with errMsg3.
            if (this.submitListener.calculator.responseXml.indexOf("VSTLRESPONSE") <= 0) {
                this.submitListener.calculator.resultMessage = this.submitListener.calculator.getResources().getString(R.string.errMsg3);
                this.resultHandler.sendEmptyMessage(0);
                return;
            }
            // The checksum is computed over the entity-decoded response; result fields are read from the raw response
            String decodedXml = SessionActivity.replaceAllOccurrences(this.submitListener.calculator.responseXml, "&LT;", "<");
            decodedXml = SessionActivity.replaceAllOccurrences(decodedXml, "&GT;", ">");
            // &AMP; is decoded last, so "&AMP;LT;" becomes "&LT;" and not "<".
            decodedXml = SessionActivity.replaceAllOccurrences(decodedXml, "&AMP;", "&");
            // The hash covers only the VSTLRESPONSE content rewrapped in its own tags, for example
            // content "X" gives "<VSTLRESPONSE>X</VSTLRESPONSE>", not the whole reply.
            String checksums = "<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(decodedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>";
            String checksum = SessionActivity.sha512Safe(checksums);
            // Stays "0" when the reply has no VSTLCHECKSUM tag, so such a reply ends in errMsg4
            // unless the computed value is also "0".
            String vstlChecksumValue = "0";
            if (this.submitListener.calculator.responseXml.indexOf("VSTLCHECKSUM") > 0) {
                vstlChecksumValue = SessionActivity.getXmlTagValue(decodedXml, "VSTLCHECKSUM");
            }
            // equalsIgnoreCase is needed because the received checksum was uppercased with the
            // rest of the body, while the locally computed value may be in another case.
            if (checksum.equalsIgnoreCase(vstlChecksumValue)) {
                // A RESULTCODE of exactly "0" is success: the message is the installmentamountmsg
                // string, a space, then INSTALLMENTAMOUNT. Any other code shows RESULTDESC as the
                // message.
                if (SessionActivity.getTagValue(this.submitListener.calculator.responseXml, "RESULTCODE").equals("0")) {
                    this.submitListener.calculator.resultMessage = this.submitListener.calculator.getResources().getString(R.string.installmentamountmsg) + " " + SessionActivity.getTagValue(this.submitListener.calculator.responseXml, "INSTALLMENTAMOUNT");
                    this.submitListener.calculator.resultSuccess = Boolean.valueOf(true);
                    this.resultHandler.sendEmptyMessage(0);
                    return;
                }
                this.submitListener.calculator.resultSuccess = Boolean.valueOf(false);
                this.submitListener.calculator.resultMessage = SessionActivity.getTagValue(this.submitListener.calculator.responseXml, "RESULTDESC");
                this.resultHandler.sendEmptyMessage(0);
                return;
            }
            // On a checksum mismatch the reply is rejected with errMsg4, and resultSuccess keeps
            // the false set at the start.
            this.submitListener.calculator.resultMessage = this.submitListener.calculator.getResources().getString(R.string.errMsg4);
            this.resultHandler.sendEmptyMessage(0);
        } catch (ClientProtocolException e) {
            // Protocol errors give errMsg6. Connect timeouts and every other exception, including
            // a socket read timeout, give errMsg5.
            e.printStackTrace();
            this.submitListener.calculator.resultMessage = this.submitListener.calculator.getResources().getString(R.string.errMsg6);
            this.resultHandler.sendEmptyMessage(0);
        } catch (ConnectTimeoutException e2) {
            e2.printStackTrace();
            this.submitListener.calculator.resultMessage = this.submitListener.calculator.getResources().getString(R.string.errMsg5);
            this.resultHandler.sendEmptyMessage(0);
        } catch (Exception e3) {
            e3.printStackTrace();
            this.submitListener.calculator.resultMessage = this.submitListener.calculator.getResources().getString(R.string.errMsg5);
            this.resultHandler.sendEmptyMessage(0);
        } finally {
            // Also runs after each early return above; httpClient is null only if an exception
            // came before the client was created.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
}

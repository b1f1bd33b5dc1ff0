/*
 * Runs one loan query off the main thread for the account chosen in the listener's spinner. It
 * builds the request body, appends a token derived from it, posts it as a form field over HTTPS
 * and copies values from the uppercased reply into fields of the listener's activity. Results do
 * not come back as return values: the thread writes activity fields, then sends one empty message
 * to the handler, which reads those fields. An empty errorMessage marks success; any other text is
 * the error to show.
 */
package com.lanvilix;

import android.os.Handler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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

class LoanQueryThread extends Thread {
    LoanQueryThread(final LoanSearchClickListener listener, final Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        DefaultHttpClient httpClient = null;
        try {
            // The account is read from the spinner when the thread runs, and onClick has already
            // rejected the placeholder entry.
            String spAccountNo = listener.accountSpinner.getSelectedItem().toString();

            listener.activity.requestXml = listener.activity.buildLoanQueryXml(spAccountNo);
            // The token is derived from the body before appendChecksum changes it, so it covers
            // the plain body; swapping these two lines would derive it from the extended text.
            listener.activity.requestToken = SessionActivity.sha512Safe(listener.activity.requestXml);
            listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestToken);
            // This is cleared before the request so text from an earlier search cannot leak into
            // this result; the handler treats an empty string as success.
            listener.activity.errorMessage = "";
            listener.activity.responseXml = null;

            httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            // Both limits are in milliseconds, so 120000 gives two minutes to connect and two
            // minutes of silence between reads before an exception reaches the catch block.
            HttpConnectionParams.setConnectionTimeout(params, 120000);
            HttpConnectionParams.setSoTimeout(params, 120000);

            HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetLoanQuery");

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The whole XML request travels as the single form field strRequest, URL-encoded as
            // UTF-8.
            nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(entity);

            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpResponseEntity = httpResponse.getEntity();
            if (httpResponseEntity != null) {
                listener.activity.responseXml = EntityUtils.toString(httpResponseEntity);
                // Uppercasing the whole body means the tag lookups below use uppercase names, and
                // every returned value, including dates, currency and error descriptions, also
                // becomes uppercase.
                listener.activity.responseXml = listener.activity.responseXml.toUpperCase();

                // An HTML page instead of XML means the service answered with an error page; each
                // of the two prefixes selects its own error text, then the thread reports and
                // stops.
                if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if(listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
                        listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg1);
                    else
                        listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg2);

                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            // A RESULTCODE of exactly "0" is the only success case; any other code shows the
            // RESULTDESC text from the reply instead.
            if (SessionActivity.getTagValue(listener.activity.responseXml, "RESULTCODE").equals("0")) {
                listener.activity.errorMessage = "";
                listener.activity.accountNo = listener.accountSpinner.getSelectedItem().toString();
                listener.activity.openingDate = SessionActivity.getTagValue(listener.activity.responseXml, "OPENINGDATE");
                listener.activity.maturityDate = SessionActivity.getTagValue(listener.activity.responseXml, "LOANMATURITYDATE");
                listener.activity.principalAmount = SessionActivity.getTagValue(listener.activity.responseXml, "PRINCAMT");
                listener.activity.noOfInstallments = SessionActivity.getTagValue(listener.activity.responseXml, "NOOFINST");
                listener.activity.interestRate = SessionActivity.getTagValue(listener.activity.responseXml, "RATE");
                listener.activity.balanceOutstanding = SessionActivity.getTagValue(listener.activity.responseXml, "BALANCE");
                listener.activity.overdueAmount = SessionActivity.getTagValue(listener.activity.responseXml, "OVERDUE");
                listener.activity.accruedInterest = SessionActivity.getTagValue(listener.activity.responseXml, "ACCUMINT");
                listener.activity.penaltyAmount = SessionActivity.getTagValue(listener.activity.responseXml, "DUEPENAL");
                listener.activity.currency = SessionActivity.getTagValue(listener.activity.responseXml, "CURRENCY");
                handler.sendEmptyMessage(0);
            } else {
                listener.activity.errorMessage = SessionActivity.getTagValue(listener.activity.responseXml, "RESULTDESC");
                handler.sendEmptyMessage(0);
            }

        } catch (Exception e) {
            // Any exception, whether a timeout, an I/O failure or an error while reading tags,
            // ends here with one generic message, so the handler still runs and dismisses the
            // progress dialog.
            e.printStackTrace();
            listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        } finally {
            if (httpClient != null) {
                // The client is created for each run, and this releases its connections whichever
                // path the method took.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    final Handler handler;
    final LoanSearchClickListener listener;
}

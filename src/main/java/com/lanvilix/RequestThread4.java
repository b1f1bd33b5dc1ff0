/*
 * Background worker for ButtonClickListener that fetches a mini statement for the account chosen
 * in the listener's spinner. It clears the activity's result fields, signs the request XML with
 * its sha512Safe hash, posts it and keeps the upper-cased reply in responseXml. The reply is
 * accepted only if it has a VSTLRESPONSE element whose recomputed hash matches VSTLCHECKSUM.
 * RESULTCODE 0 then fills accountNumber, accountName, glName, accountStatus and transactionCount.
 * Any other outcome leaves a string resource or RESULTDESC in errorMessage. Each outcome ends with
 * sendEmptyMessage(0).
 */
package com.lanvilix;

import android.os.Handler;

import org.apache.http.HttpEntity;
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

class RequestThread4 extends Thread {
    private final ButtonClickListener listener;
    private final Handler paramHandler;
    
    RequestThread4(ButtonClickListener paramButtonClickListener,
            Handler paramHandler) {
        this.listener = paramButtonClickListener;
        this.paramHandler = paramHandler;
    }
    
    @Override
    public void run() {
        HttpClient httpClient2 = null;
        try {
            // Every result field is cleared first, so after a failure the handler sees empty
            // account data rather than the previous statement's.
            this.listener.activity.errorMessage = "";
            // Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
            this.listener.activity.responseXml = null;
            this.listener.activity.accountNumber = "";
            this.listener.activity.accountName = "";
            this.listener.activity.glName = "";
            this.listener.activity.accountStatus = "";
            this.listener.activity.transactionCount = "";
            
            // The text of the spinner's selected item is the account to query. getSelectedItem()
            // returns null when nothing is selected, which throws here and ends in the catch with
            // errMsg5.
            this.listener.activity.requestXml = this.listener.activity.buildMiniStatementRequest(this.listener.accountSpinner.getSelectedItem().toString());
            
            // The hash is taken over the unsigned XML and then attached to it by appendChecksum.
            this.listener.activity.requestChecksum = SessionActivity.sha512Safe(this.listener.activity.requestXml);
            
            this.listener.activity.requestXml = SessionActivity.appendChecksum(this.listener.activity.requestXml, this.listener.activity.requestChecksum);
            
            httpClient2 = new DefaultHttpClient();
            HttpParams httpParameters2 = httpClient2.getParams();
            // Connection and socket timeouts of two minutes.
            HttpConnectionParams.setConnectionTimeout(httpParameters2, 120000);
            HttpConnectionParams.setSoTimeout(httpParameters2, 120000);
            
            HttpPost request = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetMiniStatement");
            // The list carries a single strRequest pair, sent form-encoded as UTF-8.
            List params = new ArrayList();
            params.add(new BasicNameValuePair("strRequest", this.listener.activity.requestXml));
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            
            HttpEntity responseEntity = httpClient2.execute(request).getEntity();
            
            if (responseEntity != null) {
                // From here on the reply is upper case, which is why every tag name below is
                // written in capitals.
                this.listener.activity.responseXml = EntityUtils.toString(
                        responseEntity).toUpperCase();
                if ((this.listener.activity.responseXml.toUpperCase()
                        .startsWith("<!DOCTYPE"))
                        || (this.listener.activity.responseXml.toUpperCase()
                        .startsWith("<HTML><HEAD><TITLE>ERROR"))) {
                    // DOCTYPE pages map to errMsg1 and the HTML error title to errMsg2. Both stop
                    // before any XML is read.
                    if (this.listener.activity.responseXml.toUpperCase().startsWith(
                            "<!DOCTYPE"))
                        this.listener.activity.errorMessage = this.listener.activity
                        .getResources().getString(R.string.errMsg1);
                    else
                        this.listener.activity.errorMessage = this.listener.activity
                        .getResources().getString(R.string.errMsg2);
                    
                    this.paramHandler.sendEmptyMessage(0);
                    
                    return;
                }
            }
            
            // indexOf gives -1 when the tag is missing. A result of 0 is rejected too, so the name
            // must follow at least one character: "<VSTLRESPONSE>..." gives 1 and passes.
            int responseStartIndex = this.listener.activity.responseXml.indexOf("VSTLRESPONSE");
            
            if (responseStartIndex <= 0) {
                this.listener.activity.errorMessage = this.listener.activity.getResources()
                .getString(R.string.errMsg3);
                
                this.paramHandler.sendEmptyMessage(0);
                
                return;
            }
            
            String decodedXml = this.listener.activity.responseXml;
            
            // The envelope arrives escaped. After upper-casing, its entities read &LT;, &GT; and
            // &AMP;, and they are decoded on a copy. &AMP; is decoded last, so "&AMP;LT;" becomes
            // "&LT;" and not "<".
            decodedXml = SessionActivity.replaceAllOccurrences(decodedXml, "&LT;", "<");
            decodedXml = SessionActivity.replaceAllOccurrences(decodedXml, "&GT;", ">");
            decodedXml = SessionActivity.replaceAllOccurrences(decodedXml, "&AMP;", "&");
            
            // The inner text of VSTLRESPONSE is taken from the decoded copy and re-wrapped in its
            // tags before hashing. The hash therefore covers that element, not the whole reply.
            String responseContent = SessionActivity.getXmlTagValue(decodedXml,
                    "VSTLRESPONSE");
            
            String responseChecksum = "";
            
            responseChecksum = SessionActivity.sha512Safe("<VSTLRESPONSE>"
                    + responseContent + "</VSTLRESPONSE>");
            
            // This placeholder is what gets compared when the reply has no VSTLCHECKSUM tag.
            String checksumTag = "0";
            
            if (this.listener.activity.responseXml.indexOf("VSTLCHECKSUM") > 0)
                checksumTag = SessionActivity
                .getXmlTagValue(decodedXml, "VSTLCHECKSUM");
            
            // equalsIgnoreCase is needed because the server's checksum was upper-cased with the
            // rest of the reply, while the local hash was not.
            if (!responseChecksum.equalsIgnoreCase(checksumTag)) {
                this.listener.activity.errorMessage = this.listener.activity.getResources()
                .getString(R.string.errMsg4);
                
                this.paramHandler.sendEmptyMessage(0);
                
                return;
            }
            
            // RESULTCODE and the account fields are read from the upper-cased reply, not from the
            // decoded copy.
            if (SessionActivity.getTagValue(this.listener.activity.responseXml,
                    "RESULTCODE").equals("0")) {
                this.listener.activity.accountNumber = SessionActivity
                .getTagValue(this.listener.activity.responseXml,
                        "ACCOUNTNUMBER");
                this.listener.activity.accountName = SessionActivity
                .getTagValue(this.listener.activity.responseXml,
                        "ACCOUNTNAME");
                this.listener.activity.glName = SessionActivity.getTagValue(
                        this.listener.activity.responseXml, "GLNAME");
                this.listener.activity.accountStatus = SessionActivity.getTagValue(
                        this.listener.activity.responseXml, "ACCOUNTSTATUS");
                // The tag name is already in capitals, so toUpperCase leaves it unchanged.
                this.listener.activity.transactionCount = SessionActivity.getTagValue(
                        this.listener.activity.responseXml, "NUMBEROFTRANSACTIONS".toUpperCase());
                this.paramHandler.sendEmptyMessage(0);
            } else {
                // On a non-zero code the account fields stay empty from the reset above, and only
                // the server's description is reported.
                this.listener.activity.errorMessage = SessionActivity.getTagValue(
                        this.listener.activity.responseXml, "RESULTDESC");
                this.paramHandler.sendEmptyMessage(0);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a failed connection or a missing spinner selection, ends
            // here with errMsg5. The finally block then shuts down the connection manager if the
            // client was created.
            this.listener.activity.errorMessage = this.listener.activity.getResources()
            .getString(R.string.errMsg5);
            this.paramHandler.sendEmptyMessage(0);
        } finally {
            if (httpClient2 != null)
                httpClient2.getConnectionManager().shutdown();
        }
        
    }
}

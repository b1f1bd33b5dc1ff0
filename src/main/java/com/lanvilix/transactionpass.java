/*
 * Shows transactions waiting to be passed, lets the user open one, and sends a pass or reject
 * decision with a PIN to the bank's web service. onCreate starts a thread running
 * fetchTransactionList, which posts a checksummed XML request and adds a block of rows per record
 * to listTable; each block has a clickable scroll-id link whose tag joins eleven fields with '$'.
 * onLinkClick splits that tag, fills the detail views, stores scrollId, and runs
 * updateTransactionForPass. The Pass and Reject buttons build their request with
 * buildGenerateRequest or buildRejectRequest on a worker thread and report back through a Handler.
 * The request threads and the UI share requestXml, responseXml, resultMessage, scrollId, pin and
 * taskStatus, and the UI waits on taskStatus until a thread sets it to 1.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Fields used here but not declared here, such as currentUserId, customerId, custEmailId,
 * sessionTags and workingDate, are inherited from SessionActivity, which also supplies the static
 * signing, tag-reading and encoding helpers.
 */
public class transactionpass extends SessionActivity {
    /**
     * Only listTable is visible at start; onLinkClick swaps it for passTable and submitTable, and
     * the Pass and Reject handlers hide all three once a reply arrives, leaving only messageView.
     */
    TableLayout listTable;
    TableLayout passTable;
    TableLayout submitTable;
    /**
     * The detail views are filled by onLinkClick from parts 1 to 10 of the clicked link's tag.
     */
    TextView fromAcNoView;
    TextView fromAcNameView;
    TextView toAcNoView;
    TextView toAcNameView;
    TextView trnTypeView;
    TextView amountView;
    TextView particularView;
    TextView trnDateView;
    TextView userIdView;
    TextView ackByView;
    /**
     * Read by both buttons, which refuse to send while it is empty; each button's handler clears
     * it after the reply.
     */
    EditText pinField;

    /**
     * Overwritten by every request path and holds the signed XML, with the checksum from
     * appendChecksum appended, that is posted next.
     */
    private String requestXml = "";
    private String requestSignature = "";
    /**
     * Upper-cased body of the last reply. It stays null until a reply is read, and the Pass and
     * Reject threads reset it to null before each request.
     */
    String responseXml = null;
    /**
     * The text that ends up in messageView after a request. Every path clears it first, so it is
     * empty unless the reply or an error set it.
     */
    String resultMessage = null;
    TextView messageView;
    /**
     * 0 means a request is running and 1 that it has ended. The request methods set 1 on each
     * return, and the catch blocks of the threads that call them set 1 when they throw, so the
     * wait loops end in both cases.
     */
    volatile Integer taskStatus = 0; // read by the wait loops while the request threads set it
    /**
     * Set to the scroll id of the opened transaction by onLinkClick. It is sent as TSCROLLID in
     * the pass and reject requests and as VALIDLIST in the pass update.
     */
    String scrollId = null;
    /**
     * Copied from pinField when a button is pressed, and sent only after xorEncodeBase64.
     */
    String pin = null;
    /**
     * Built once in onCreate and shown by a button press; only the button's Handler dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * Builds the GENERATETRANSACTION request sent by the Pass button. A fresh random UUID goes
     * into UNIQUEREQNO on each call, so no two requests share one. It reads pin and scrollId at
     * call time, so both must be set first: pin by the button and scrollId by onLinkClick. The
     * caller signs the result and appends the checksum.
     */
    private String buildGenerateRequest() {
        return "<VSTLREQUEST><REQUESTTYPE>GENERATETRANSACTION</REQUESTTYPE><UNIQUEREQNO>"
                + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>43</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"
                + currentUserId + "</USERIDLOG><USERALPHACODE>" + currentUserId + "</USERALPHACODE><CUSTID>" + customerId + "</CUSTID><EMAILID>" + custEmailId
                + "</EMAILID><CELLNO>" + customerMobileNo + "</CELLNO><PROVIDER>" + cellProviderId + "</PROVIDER><BANKNAME></BANKNAME><TPIN>"
                + SessionActivity.xorEncodeBase64(pin) + "</TPIN><EMAILPIN></EMAILPIN><TSCROLLID>" + scrollId + "</TSCROLLID><USERTYPE>P</USERTYPE><PRIMUSER></PRIMUSER><CUSTBASETYPE>"
                + customerBaseType + "</CUSTBASETYPE><TRNDATE>" + workingDate + "</TRNDATE><MODULETYPE>1</MODULETYPE><ATTEMPTNO>0</ATTEMPTNO><EMAILPWDREQUIRED>" + emailPasswordRequired
                + "</EMAILPWDREQUIRED><SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ><CAPTUREDFIR></CAPTUREDFIR><DEVICETYPE>0</DEVICETYPE><FIRTYPE>3</FIRTYPE>" + sessionTags + "</VSTLREQUEST>";
    }

    /**
     * The body matches buildGenerateRequest tag for tag except for REQUESTTYPE, so a field added
     * to one is not in the other unless it is added there as well. The Reject button's thread
     * signs the result before posting it.
     */
    private String buildRejectRequest() {
        return "<VSTLREQUEST><REQUESTTYPE>UPDATETRANSACTIONSTATUSFORREMOVAL</REQUESTTYPE><UNIQUEREQNO>"
                + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>43</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"
                + currentUserId + "</USERIDLOG><USERALPHACODE>" + currentUserId + "</USERALPHACODE><CUSTID>" + customerId + "</CUSTID><EMAILID>" + custEmailId
                + "</EMAILID><CELLNO>" + customerMobileNo + "</CELLNO><PROVIDER>" + cellProviderId + "</PROVIDER><BANKNAME></BANKNAME><TPIN>"
                + SessionActivity.xorEncodeBase64(pin) + "</TPIN><EMAILPIN></EMAILPIN><TSCROLLID>" + scrollId + "</TSCROLLID><USERTYPE>P</USERTYPE><PRIMUSER></PRIMUSER><CUSTBASETYPE>"
                + customerBaseType + "</CUSTBASETYPE><TRNDATE>" + workingDate + "</TRNDATE><MODULETYPE>1</MODULETYPE><ATTEMPTNO>0</ATTEMPTNO><EMAILPWDREQUIRED>" + emailPasswordRequired
                + "</EMAILPWDREQUIRED><SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ><CAPTUREDFIR></CAPTUREDFIR><DEVICETYPE>0</DEVICETYPE><FIRTYPE>3</FIRTYPE>" + sessionTags + "</VSTLREQUEST>";
    }

    /**
     * Runs on the worker thread started in onCreate. It posts the list request and, on RESULTCODE
     * 0, adds twelve rows per record to listTable; otherwise it puts RESULTDESC or a not-found
     * message in messageView. Every normal return sets taskStatus to 1. Network errors and parse
     * errors escape to the caller's catch block, which sets it instead.
     */
    private void fetchTransactionList() throws IOException {
        requestXml = "<VSTLREQUEST><REQUESTTYPE>GETTRANSACTIONLISTFORPASS</REQUESTTYPE><UNIQUEREQNO>"
                + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>43</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"
                + currentUserId + "</USERIDLOG><USERALPHACODE>" + currentUserId + "</USERALPHACODE>" + sessionTags + "</VSTLREQUEST>";
        // The SHA-512 signature is taken over the XML before the checksum is appended, so the
        // checksum covers the request as built and not itself.
        requestSignature = SessionActivity.sha512Safe(requestXml);
        requestXml = SessionActivity.appendChecksum(requestXml, requestSignature);

        // Each call makes its own client with 120000 ms, which is two minutes, for both the
        // connect timeout and the read timeout.
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
        HttpConnectionParams.setSoTimeout(httpParams, 120000);

        HttpPost httpPost = new HttpPost(
                "https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetTransactionListForPass");

        // The whole XML travels as the single form field strRequest, URL-encoded as UTF-8.
        List postParams = new ArrayList<>();
        postParams.add(new BasicNameValuePair("strRequest", requestXml));

        httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));

        HttpEntity responseEntity;
        // The body is read inside the try, so it is fully consumed before the finally block shuts
        // down the connection manager. If execute throws, the manager is still shut down and the
        // exception reaches the thread in onCreate.
        try {
            responseEntity = httpClient.execute(httpPost).getEntity();
            // Upper-casing lets the lookups below use upper-case tag names, and it also means
            // every value shown in the list, such as account names, appears in upper case.
            if (responseEntity != null)
                responseXml = EntityUtils.toString(responseEntity).toUpperCase();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        // A body that starts like an HTML page or an error page is taken as a server failure: the
        // method marks itself finished and returns, and nothing is added to the table or the
        // message.
        if (responseEntity != null) {
            if (responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
                    responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                taskStatus = 1;
                return;
            }
        }

        // indexOf must be above 0, so the tag name has to come after the first character. For
        // example, "<VSTLRESPONSE>" finds it at index 1. If no entity was returned and responseXml
        // is still null, this line throws NullPointerException, and the thread in onCreate turns
        // that into errMsg5.
        if (responseXml.indexOf("VSTLRESPONSE") > 0) {
            // RESULTCODE "0" is success and builds the list. Any other code shows RESULTDESC
            // instead.
            if (SessionActivity.getTagValue(responseXml, "RESULTCODE").equals("0")) {
                // A single LayoutParams with weight 1 is shared by every value view in every row,
                // so the value column takes the width the label leaves.
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
                layoutParams.weight = 1.0f;
                layoutParams.width = TableRow.LayoutParams.WRAP_CONTENT;

                // COUNT gives the number of records, and record i's fields are tags suffixed with
                // i, such as TSCROLLID1 and FROMAC1 for the first. A non-numeric COUNT throws
                // NumberFormatException, which the caller's catch block handles.
                int recCount = Integer.parseInt(SessionActivity.getTagValue(responseXml, "COUNT".toUpperCase()));
                if (recCount == 0) {
                    taskStatus = 1;
                    messageView.setText(R.string.recnotfound);
                    return;
                }

                // Records are numbered from 1. Each one gets eleven label/value rows plus a white
                // spacer, and row k of record i has id i*(100+k), its label id+1 and its value
                // id+2. For example, record 2's first row is 202, with label 203 and value 204.
                for (int i = 1; i <= recCount; i++) {
                    TableRow row1 = new TableRow(this);
                    row1.setId(i * 101);
                    row1.setPadding(3, 3, 3, 3);
                    // Rows alternate between this darker blue and the lighter blue of the even
                    // rows, so each record reads as a striped block.
                    row1.setBackgroundColor(Color.parseColor("#ccecff"));
                    TextView label1 = new TextView(this);
                    label1.setId(row1.getId() + 1);
                    label1.setText(R.string.scrollId);
                    label1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    label1.setTextColor(Color.parseColor("#065480"));
                    label1.setPadding(0, 0, 5, 0);
                    row1.addView(label1);
                    // Only this value is clickable. It shows the scroll id underlined through
                    // Html.fromHtml, and its tag carries the whole record to onLinkClick.
                    TextView valueLink1 = new TextView(this);
                    valueLink1.setId(row1.getId() + 2);
                    valueLink1.setText(Html.fromHtml("<u>" + SessionActivity.getTagValue(responseXml, "TSCROLLID" + i) + "</u>"));
                    // The tag carries all fields of the transaction, separated by '$', for onLinkClick
                    valueLink1.setTag(SessionActivity.getTagValue(responseXml, "TSCROLLID" + i) + "$" +
                            SessionActivity.getTagValue(responseXml, "FROMAC" + i) + "$" +
                            SessionActivity.getTagValue(responseXml, "FROMACNAME" + i) + "$" +
                            SessionActivity.getTagValue(responseXml, "TOACNO" + i) + "$" +
                            SessionActivity.getTagValue(responseXml, "TOACNAME" + i) + "$" +
                            SessionActivity.getTagValue(responseXml, "TRNTYPE" + i) + "$" +
                            SessionActivity.getTagValue(responseXml, "AMOUNT" + i) + "$" +
                            SessionActivity.getTagValue(responseXml, "PARTICULARS" + i) + "$" +
                            SessionActivity.getTagValue(responseXml, "TRNDATE" + i) + "$" +
                            SessionActivity.getTagValue(responseXml, "USERID" + i) + "$" +
                            SessionActivity.getTagValue(responseXml, "ACKBY" + i));
                    valueLink1.setClickable(true);
                    // The listener passes the view itself to onLinkClick, so that method can read
                    // the tag set just above.
                    valueLink1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onLinkClick(v);
                        }
                    });
                    valueLink1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    valueLink1.setTextColor(Color.parseColor("#242424"));
                    valueLink1.setLayoutParams(layoutParams);
                    row1.addView(valueLink1);
                    listTable.addView(row1, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    // Row 2 shows the from-account number, the same FROMAC value that is packed
                    // into the tag as part 1.
                    TableRow row2 = new TableRow(this);
                    row2.setId(i * 102);
                    row2.setPadding(3, 3, 3, 3);
                    row2.setBackgroundColor(Color.parseColor("#e6f4ff"));
                    TextView label2 = new TextView(this);
                    label2.setId(row2.getId() + 1);
                    label2.setText(R.string.FromAcNo);
                    label2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    label2.setTextColor(Color.parseColor("#065480"));
                    label2.setPadding(0, 0, 5, 0);
                    row2.addView(label2);
                    TextView value2 = new TextView(this);
                    value2.setId(row2.getId() + 2);
                    value2.setText(SessionActivity.getTagValue(responseXml, "FROMAC" + i));
                    value2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    value2.setTextColor(Color.parseColor("#242424"));
                    value2.setLayoutParams(layoutParams);
                    row2.addView(value2);
                    listTable.addView(row2, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    // Row 3 shows the from-account name, under the shared accountname label.
                    TableRow row3 = new TableRow(this);
                    row3.setId(i * 103);
                    row3.setPadding(3, 3, 3, 3);
                    row3.setBackgroundColor(Color.parseColor("#ccecff"));
                    TextView label3 = new TextView(this);
                    label3.setId(row3.getId() + 1);
                    label3.setText(R.string.accountname);
                    label3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    label3.setTextColor(Color.parseColor("#065480"));
                    label3.setPadding(0, 0, 5, 0);
                    row3.addView(label3);
                    TextView value3 = new TextView(this);
                    value3.setId(row3.getId() + 2);
                    value3.setText(SessionActivity.getTagValue(responseXml, "FROMACNAME" + i));
                    value3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    value3.setTextColor(Color.parseColor("#242424"));
                    value3.setLayoutParams(layoutParams);
                    row3.addView(value3);
                    listTable.addView(row3, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    // Row 4 shows the to-account number.
                    TableRow row4 = new TableRow(this);
                    row4.setId(i * 104);
                    row4.setPadding(3, 3, 3, 3);
                    row4.setBackgroundColor(Color.parseColor("#e6f4ff"));
                    TextView label4 = new TextView(this);
                    label4.setId(row4.getId() + 1);
                    label4.setText(R.string.toacno);
                    label4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    label4.setTextColor(Color.parseColor("#065480"));
                    label4.setPadding(0, 0, 5, 0);
                    row4.addView(label4);
                    TextView value4 = new TextView(this);
                    value4.setId(row4.getId() + 2);
                    value4.setText(SessionActivity.getTagValue(responseXml, "TOACNO" + i));
                    value4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    value4.setTextColor(Color.parseColor("#242424"));
                    value4.setLayoutParams(layoutParams);
                    row4.addView(value4);
                    listTable.addView(row4, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    // Row 5 reuses the accountname label from row 3, so only its position and the
                    // TOACNAME value mark it as the to-account name.
                    TableRow row5 = new TableRow(this);
                    row5.setId(i * 105);
                    row5.setPadding(3, 3, 3, 3);
                    row5.setBackgroundColor(Color.parseColor("#ccecff"));
                    TextView label5 = new TextView(this);
                    label5.setId(row5.getId() + 1);
                    label5.setText(R.string.accountname);
                    label5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    label5.setTextColor(Color.parseColor("#065480"));
                    label5.setPadding(0, 0, 5, 0);
                    row5.addView(label5);
                    TextView value5 = new TextView(this);
                    value5.setId(row5.getId() + 2);
                    value5.setText(SessionActivity.getTagValue(responseXml, "TOACNAME" + i));
                    value5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    value5.setTextColor(Color.parseColor("#242424"));
                    value5.setLayoutParams(layoutParams);
                    row5.addView(value5);
                    listTable.addView(row5, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    // Rows 6 to 11 show the transaction type, amount, particulars, date, user id
                    // and ACKBY value, in the same order as tag parts 5 to 10.
                    TableRow row6 = new TableRow(this);
                    row6.setId(i * 106);
                    row6.setPadding(3, 3, 3, 3);
                    row6.setBackgroundColor(Color.parseColor("#e6f4ff"));
                    TextView label6 = new TextView(this);
                    label6.setId(row6.getId() + 1);
                    label6.setText(R.string.trntype);
                    label6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    label6.setTextColor(Color.parseColor("#065480"));
                    label6.setPadding(0, 0, 5, 0);
                    row6.addView(label6);
                    TextView value6 = new TextView(this);
                    value6.setId(row6.getId() + 2);
                    value6.setText(SessionActivity.getTagValue(responseXml, "TRNTYPE" + i));
                    value6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    value6.setTextColor(Color.parseColor("#242424"));
                    value6.setLayoutParams(layoutParams);
                    row6.addView(value6);
                    listTable.addView(row6, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    TableRow row7 = new TableRow(this);
                    row7.setId(i * 107);
                    row7.setPadding(3, 3, 3, 3);
                    row7.setBackgroundColor(Color.parseColor("#ccecff"));
                    TextView label7 = new TextView(this);
                    label7.setId(row7.getId() + 1);
                    label7.setText(R.string.amount);
                    label7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    label7.setTextColor(Color.parseColor("#065480"));
                    label7.setPadding(0, 0, 5, 0);
                    row7.addView(label7);
                    TextView value7 = new TextView(this);
                    value7.setId(row7.getId() + 2);
                    value7.setText(SessionActivity.getTagValue(responseXml, "AMOUNT" + i));
                    value7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    value7.setTextColor(Color.parseColor("#242424"));
                    value7.setLayoutParams(layoutParams);
                    row7.addView(value7);
                    listTable.addView(row7, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    TableRow row8 = new TableRow(this);
                    row8.setId(i * 108);
                    row8.setPadding(3, 3, 3, 3);
                    row8.setBackgroundColor(Color.parseColor("#e6f4ff"));
                    TextView label8 = new TextView(this);
                    label8.setId(row8.getId() + 1);
                    label8.setText(R.string.particular);
                    label8.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    label8.setTextColor(Color.parseColor("#065480"));
                    label8.setPadding(0, 0, 5, 0);
                    row8.addView(label8);
                    TextView value8 = new TextView(this);
                    value8.setId(row8.getId() + 2);
                    value8.setText(SessionActivity.getTagValue(responseXml, "PARTICULARS" + i));
                    value8.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    value8.setTextColor(Color.parseColor("#242424"));
                    value8.setLayoutParams(layoutParams);
                    row8.addView(value8);
                    // From row 8 on, rows are added with MATCH_PARENT width rather than
                    // WRAP_CONTENT.
                    listTable.addView(row8, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    TableRow row9 = new TableRow(this);
                    row9.setId(i * 109);
                    row9.setPadding(3, 3, 3, 3);
                    row9.setBackgroundColor(Color.parseColor("#ccecff"));
                    TextView label9 = new TextView(this);
                    label9.setId(row9.getId() + 1);
                    label9.setText(R.string.TrnDate);
                    label9.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    label9.setTextColor(Color.parseColor("#065480"));
                    label9.setPadding(0, 0, 5, 0);
                    row9.addView(label9);
                    TextView value9 = new TextView(this);
                    value9.setId(row9.getId() + 2);
                    value9.setText(SessionActivity.getTagValue(responseXml, "TRNDATE" + i));
                    value9.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    value9.setTextColor(Color.parseColor("#242424"));
                    value9.setLayoutParams(layoutParams);
                    row9.addView(value9);
                    listTable.addView(row9, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    TableRow row10 = new TableRow(this);
                    row10.setId(i * 110);
                    row10.setPadding(3, 3, 3, 3);
                    row10.setBackgroundColor(Color.parseColor("#e6f4ff"));
                    TextView label10 = new TextView(this);
                    label10.setId(row10.getId() + 1);
                    label10.setText(R.string.userid);
                    label10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    label10.setTextColor(Color.parseColor("#065480"));
                    label10.setPadding(0, 0, 5, 0);
                    row10.addView(label10);
                    TextView value10 = new TextView(this);
                    value10.setId(row10.getId() + 2);
                    value10.setText(SessionActivity.getTagValue(responseXml, "USERID" + i));
                    value10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    value10.setTextColor(Color.parseColor("#242424"));
                    value10.setLayoutParams(layoutParams);
                    row10.addView(value10);
                    listTable.addView(row10, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    TableRow row11 = new TableRow(this);
                    row11.setId(i * 111);
                    row11.setPadding(3, 3, 3, 3);
                    row11.setBackgroundColor(Color.parseColor("#ccecff"));
                    TextView label11 = new TextView(this);
                    label11.setId(row11.getId() + 1);
                    label11.setText(R.string.ackby);
                    label11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    label11.setTextColor(Color.parseColor("#065480"));
                    label11.setPadding(0, 0, 5, 0);
                    row11.addView(label11);
                    TextView value11 = new TextView(this);
                    value11.setId(row11.getId() + 2);
                    value11.setText(SessionActivity.getTagValue(responseXml, "ACKBY" + i));
                    value11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    value11.setTextColor(Color.parseColor("#242424"));
                    value11.setLayoutParams(layoutParams);
                    row11.addView(value11);
                    listTable.addView(row11, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    // Blank white row separating the transactions
                    TableRow row12 = new TableRow(this);
                    // Empty strings in white on white, so the spacer row adds only height between
                    // records.
                    row12.setId(i * 112);
                    row12.setPadding(3, 3, 3, 3);
                    row12.setBackgroundColor(Color.WHITE);
                    TextView label12 = new TextView(this);
                    label12.setId(row12.getId() + 1);
                    label12.setText("");
                    label12.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    label12.setTextColor(Color.WHITE);
                    label12.setPadding(0, 0, 5, 0);
                    row12.addView(label12);
                    TextView value12 = new TextView(this);
                    value12.setId(row12.getId() + 2);
                    value12.setText("");
                    value12.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    value12.setTextColor(Color.WHITE);
                    value12.setLayoutParams(layoutParams);
                    row12.addView(value12);
                    listTable.addView(row12, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                }

            } else {
                // A non-zero RESULTCODE leaves the table empty and shows the server's description.
                // The method then falls through to mark itself finished.
                resultMessage = SessionActivity.getTagValue(responseXml, "RESULTDESC");
                messageView.setText(resultMessage);
            }
        }
        // Reached after the rows are built, after RESULTDESC is shown, or when the body has no
        // VSTLRESPONSE tag; in that last case nothing is displayed.
        taskStatus = 1;
    }

    /**
     * Runs on the thread started by onLinkClick and sends the opened scroll id as VALIDLIST with
     * an empty INVALIDLIST. On success resultMessage keeps the empty value onLinkClick gave it. A
     * non-zero code stores RESULTDESC, and an HTML error page returns with no message. Every
     * normal return sets taskStatus to 1.
     */
    private void updateTransactionForPass() throws IOException {
        requestXml = "<VSTLREQUEST><REQUESTTYPE>UPDATETRANSACTIONFORPASS</REQUESTTYPE><UNIQUEREQNO>"
                + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>43</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"
                + currentUserId + "</USERIDLOG><USERALPHACODE>" + currentUserId + "</USERALPHACODE><VALIDLIST>" + scrollId + "</VALIDLIST><INVALIDLIST></INVALIDLIST>" + sessionTags + "</VSTLREQUEST>";
        requestSignature = SessionActivity.sha512Safe(requestXml);
        requestXml = SessionActivity.appendChecksum(requestXml, requestSignature);

        HttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
        HttpConnectionParams.setSoTimeout(httpParams, 120000);

        HttpPost httpPost = new HttpPost(
                "https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/UpdateTransactionForPass");

        List postParams = new ArrayList<>();
        postParams.add(new BasicNameValuePair("strRequest", requestXml));

        httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));

        HttpEntity responseEntity;
        try {
            responseEntity = httpClient.execute(httpPost).getEntity();
            if (responseEntity != null)
                responseXml = EntityUtils.toString(responseEntity).toUpperCase();
        } finally {
            // The connection manager is shut down before the reply is examined, whether or not
            // execute threw.
            httpClient.getConnectionManager().shutdown();
        }

        if (responseEntity != null) {
            if (responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
                    responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                taskStatus = 1;
                return;
            }
        }

        // Only a failure code changes resultMessage here; onLinkClick displays whatever it holds
        // once taskStatus reaches 1.
        if (responseXml.indexOf("VSTLRESPONSE") > 0) {
            if (!SessionActivity.getTagValue(responseXml, "RESULTCODE").equals("0")) {
                resultMessage = SessionActivity.getTagValue(responseXml, "RESULTDESC");
            }
        }
        taskStatus = 1;
    }

    /**
     * Builds the screen and loads the list before wiring the buttons, because onCreate waits on
     * taskStatus until fetchTransactionList's thread finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this order
        // cannot change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View contentView = LayoutInflater.from(this).inflate(R.layout.transactionpassing, null);
        setContentView(contentView);

        listTable = findViewById(R.id.tblList);
        passTable = findViewById(R.id.tblPass);
        submitTable = findViewById(R.id.tblSubmit);
        fromAcNoView = findViewById(R.id.txtFromAcNo);
        fromAcNameView = findViewById(R.id.txtFromAcName);
        toAcNoView = findViewById(R.id.txtToAcNo);
        toAcNameView = findViewById(R.id.txtToAcName);
        trnTypeView = findViewById(R.id.txtTrnType);
        amountView = findViewById(R.id.txtAmount);
        particularView = findViewById(R.id.txtParticular);
        trnDateView = findViewById(R.id.txtTrnDate);
        userIdView = findViewById(R.id.txtUserID);
        ackByView = findViewById(R.id.txtAckBy);
        pinField = findViewById(R.id.txtTrnPin);

        // At start only the list shows; the detail and submit tables appear once a scroll id is
        // clicked.
        listTable.setVisibility(View.VISIBLE);
        passTable.setVisibility(View.GONE);
        submitTable.setVisibility(View.GONE);
        resultMessage = "";
        // messageView must be found before the fetch thread starts, because fetchTransactionList
        // writes to it on the not-found, failure-code and exception paths.
        messageView = findViewById(R.id.strMsg);

        // Any exception from the fetch, whether an IOException, a bad COUNT or a null reply, shows
        // errMsg5 and sets taskStatus so the wait loop below ends.
        Thread fetchTransactionListThread = new Thread() {
            public void run() {
                try {
                    fetchTransactionList();
                } catch (Exception e) {
                    messageView.setText(R.string.errMsg5);
                    taskStatus = 1;
                }
            }
        };
        fetchTransactionListThread.start();
        // Block until the list request has finished
        while (taskStatus < 1) {}

        // Java concatenates null as the text "null", so setting empty strings here keeps that text
        // out of a request built before a transaction is opened.
        scrollId = "";
        pin = "";

        // The dialog is indeterminate and cannot be cancelled, so it stays up until a button's
        // Handler dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog.setTitle(R.string.bank_name);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(R.drawable.icon);
        progressDialog.setCancelable(false);

        // Sign-out goes through showExitDialog from SessionActivity, while home just finishes this
        // screen.
        ImageView signOutButton = findViewById(R.id.imageViewSignOut);
        signOutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showExitDialog(transactionpass.this);
            }
        });
        ImageView homeButton = findViewById(R.id.imageViewHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // One builder serves every validation alert. Each setMessage replaces the text before
        // show, and each show creates a new dialog.
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.bank_name);
        alertBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // The Pass button checks for a network, then for a PIN, then copies the PIN and posts
        // GENERATETRANSACTION on a worker thread.
        Button passButton = findViewById(R.id.btnPass);
        passButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!SessionActivity.isNetworkAvailable(transactionpass.this)) {
                    alertBuilder.setMessage(R.string.connotavailable);
                    alertBuilder.show();
                    return;
                }
                // An empty PIN stops here with an alert and moves focus back to the field, and
                // nothing is sent.
                if (pinField.getText().toString().length() == 0) {
                    alertBuilder.setMessage(R.string.plsenterpassword);
                    alertBuilder.show();
                    pinField.requestFocus(0);
                    return;
                }
                pin = pinField.getText().toString();

                progressDialog.show();
                // The Handler is created inside onClick on the main thread, so handleMessage runs
                // there and may touch views. The worker only sets resultMessage and sends an empty
                // message. Every outcome, success or failure, ends by hiding all three tables.
                final Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
                        progressDialog.dismiss();
                        messageView.setText(resultMessage);
                        pinField.setText("");
                        listTable.setVisibility(View.GONE);
                        passTable.setVisibility(View.GONE);
                        submitTable.setVisibility(View.GONE);
                    }
                };
                (new Thread() {
                    public void run() {
                        HttpClient httpClient = null;
                        try {
                            // Both values are reset before the request, so a failure cannot show
                            // text or parse a body left by an earlier request.
                            resultMessage = "";
                            responseXml = null;
                            requestXml = buildGenerateRequest();
                            requestSignature = SessionActivity.sha512Safe(requestXml);
                            requestXml = SessionActivity.appendChecksum(requestXml, requestSignature);

                            httpClient = new DefaultHttpClient();
                            HttpParams httpParams = httpClient.getParams();
                            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                            HttpConnectionParams.setSoTimeout(httpParams, 120000);

                            HttpPost httpPost = new HttpPost(
                                    "https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GenerateTransaction");

                            List postParams = new ArrayList<>();
                            postParams.add(new BasicNameValuePair("strRequest", requestXml));

                            httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));

                            // Unlike fetchTransactionList, the post and the read both sit inside
                            // this try, so the catch below also reports network errors.
                            HttpEntity responseEntity = httpClient.execute(httpPost).getEntity();

                            // A DOCTYPE page maps to errMsg1 and an error-titled page to errMsg2,
                            // and each returns after messaging the Handler.
                            if (responseEntity != null) {
                                responseXml = EntityUtils.toString(responseEntity).toUpperCase();
                                if (responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
                                        responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                                    if (responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                                        resultMessage = getResources().getString(R.string.errMsg1);
                                    } else {
                                        resultMessage = getResources().getString(R.string.errMsg2);
                                    }
                                    handler.sendEmptyMessage(0);
                                    return;
                                }
                            }

                            // On RESULTCODE 0 the message is the SICODEMSG string followed by the
                            // reply's SICODE value. A failure code shows RESULTDESC, and a body
                            // without VSTLRESPONSE falls to errMsg3. A null entity leaves
                            // responseXml null, so this line throws and the catch reports errMsg5.
                            if (responseXml.indexOf("VSTLRESPONSE") > 0) {
                                if (SessionActivity.getTagValue(responseXml, "RESULTCODE").equals("0")) {
                                    resultMessage = getResources().getString(R.string.SICODEMSG) +
                                            SessionActivity.getTagValue(responseXml, "SICODE");
                                    handler.sendEmptyMessage(0);
                                    return;
                                }
                                resultMessage = SessionActivity.getTagValue(responseXml, "RESULTDESC");
                                handler.sendEmptyMessage(0);
                                return;
                            }
                            resultMessage = getResources().getString(R.string.errMsg3);
                            handler.sendEmptyMessage(0);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            resultMessage = getResources().getString(R.string.errMsg5);
                            handler.sendEmptyMessage(0);
                        } finally {
                            // httpClient is still null if building or signing the request threw,
                            // so the guard skips the shutdown in that case.
                            if (httpClient != null)
                                httpClient.getConnectionManager().shutdown();
                        }
                    }
                }).start();
            }
        });

        // The Reject button runs the same checks, dialog and Handler as Pass, but posts the
        // removal request built by buildRejectRequest.
        Button rejectButton = findViewById(R.id.btnReject);
        rejectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!SessionActivity.isNetworkAvailable(transactionpass.this)) {
                    alertBuilder.setMessage(R.string.connotavailable);
                    alertBuilder.show();
                    return;
                }
                if (pinField.getText().toString().length() == 0) {
                    alertBuilder.setMessage(R.string.plsenterpassword);
                    alertBuilder.show();
                    pinField.requestFocus(0);
                    return;
                }
                pin = pinField.getText().toString();

                progressDialog.show();
                final Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
                        progressDialog.dismiss();
                        messageView.setText(resultMessage);
                        pinField.setText("");
                        listTable.setVisibility(View.GONE);
                        passTable.setVisibility(View.GONE);
                        submitTable.setVisibility(View.GONE);
                    }
                };
                (new Thread() {
                    public void run() {
                        HttpClient httpClient = null;
                        try {
                            resultMessage = "";
                            responseXml = null;
                            requestXml = buildRejectRequest();
                            requestSignature = SessionActivity.sha512Safe(requestXml);
                            requestXml = SessionActivity.appendChecksum(requestXml, requestSignature);

                            httpClient = new DefaultHttpClient();
                            HttpParams httpParams = httpClient.getParams();
                            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                            HttpConnectionParams.setSoTimeout(httpParams, 120000);

                            // The reply is handled exactly as for Pass, including the SICODE
                            // success message and the errMsg1, errMsg2, errMsg3 and errMsg5
                            // fallbacks.
                            HttpPost httpPost = new HttpPost(
                                    "https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/UpdateTransactionStatusForRemoval");

                            List postParams = new ArrayList<>();
                            postParams.add(new BasicNameValuePair("strRequest", requestXml));

                            httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));

                            HttpEntity responseEntity = httpClient.execute(httpPost).getEntity();

                            if (responseEntity != null) {
                                responseXml = EntityUtils.toString(responseEntity).toUpperCase();
                                if (responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
                                        responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                                    if (responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                                        resultMessage = getResources().getString(R.string.errMsg1);
                                    } else {
                                        resultMessage = getResources().getString(R.string.errMsg2);
                                    }
                                    handler.sendEmptyMessage(0);
                                    return;
                                }
                            }

                            // RESULTCODE 0 shows SICODEMSG plus SICODE here too; any other code
                            // shows RESULTDESC.
                            if (responseXml.indexOf("VSTLRESPONSE") > 0) {
                                if (SessionActivity.getTagValue(responseXml, "RESULTCODE").equals("0")) {
                                    resultMessage = getResources().getString(R.string.SICODEMSG) +
                                            SessionActivity.getTagValue(responseXml, "SICODE");
                                    handler.sendEmptyMessage(0);
                                    return;
                                }
                                resultMessage = SessionActivity.getTagValue(responseXml, "RESULTDESC");
                                handler.sendEmptyMessage(0);
                                return;
                            }
                            resultMessage = getResources().getString(R.string.errMsg3);
                            handler.sendEmptyMessage(0);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // As with Pass, the Handler is still messaged so the non-cancellable
                            // dialog goes away.
                            resultMessage = getResources().getString(R.string.errMsg5);
                            handler.sendEmptyMessage(0);
                        } finally {
                            if (httpClient != null)
                                httpClient.getConnectionManager().shutdown();
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Called on the main thread by a scroll-id link. It switches from the list to the detail and
     * submit tables, fills the details from the link's tag, and then runs updateTransactionForPass
     * and waits for it to finish.
     */
    public void onLinkClick(View view) {
        listTable.setVisibility(View.GONE);
        passTable.setVisibility(View.VISIBLE);
        submitTable.setVisibility(View.VISIBLE);

        String tagValue = view.getTag().toString();
        // The "$" is escaped because split takes a regular expression and a bare $ is the
        // end-of-input anchor. split also drops trailing empty strings, so an empty ACKBY value
        // leaves fewer than eleven parts, and tagParts[10] then throws
        // ArrayIndexOutOfBoundsException.
        String[] tagParts = tagValue.split("\\$");
        // The stored scroll id is what the later pass or reject request sends.
        scrollId = tagParts[0];

        fromAcNoView.setText(tagParts[1]);
        fromAcNameView.setText(tagParts[2]);
        toAcNoView.setText(tagParts[3]);
        toAcNameView.setText(tagParts[4]);
        trnTypeView.setText(tagParts[5]);
        amountView.setText(tagParts[6]);
        particularView.setText(tagParts[7]);
        trnDateView.setText(tagParts[8]);
        userIdView.setText(tagParts[9]);
        ackByView.setText(tagParts[10]);

        // Cleared so that a successful update, which sets no message, shows an empty line.
        resultMessage = "";
        messageView = findViewById(R.id.strMsg);

        // The list load left 1 here: start below 1, so that the wait below lasts until the bank answers.
        taskStatus = 0;
        // An exception from the update stores errMsg5 and sets taskStatus itself, so the wait
        // below still ends.
        Thread updateTransactionThread = new Thread() {
            public void run() {
                try {
                    updateTransactionForPass();
                } catch (Exception e) {
                    resultMessage = getResources().getString(R.string.errMsg5);
                    taskStatus = 1;
                }
            }
        };
        updateTransactionThread.start();
        while (taskStatus < 1) {}
        // This shows an empty line on success, RESULTDESC on a failure code, and errMsg5 on an
        // exception. After an HTML error page it stays empty.
        messageView.setText(resultMessage);
    }
}

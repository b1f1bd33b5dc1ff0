/*
 * Loads the list of transactions waiting for acknowledgement and lets the user open one to see its
 * details. onCreate starts a background thread that runs loadTransactionList, then waits until
 * loadState becomes 1 before wiring up the header buttons. loadTransactionList builds a hashed XML
 * request, posts it form-encoded, reads the upper-cased reply with getTagValue and adds one group
 * of rows per transaction to listTable. Each scroll id view carries a '$'-joined tag of its
 * transaction's fields. Tapping it calls onLinkClick, which hides the list and copies the tag's
 * fields into the detail views.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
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
 * Uses the session values and helpers reached through SessionActivity, such as currentUserId,
 * primaryUser, sha512Safe, appendChecksum and getTagValue, together with loginUserType and
 * sessionTags. The activity moves between two screens by toggling visibility: the list, and the
 * detail (ack) view with its submit area.
 */
public class transactionack extends SessionActivity implements View.OnClickListener {
    ProgressDialog progressDialog118;
    /**
     * Holds the generated transaction rows. onLinkClick sets it to GONE when a transaction is
     * opened.
     */
    TableLayout listTable;
    /**
     * Detail table holding the text views below. It is hidden in onCreate and shown by
     * onLinkClick.
     */
    TableLayout ackTable;
    TableLayout submitTable;
    /**
     * These detail views are found in onCreate and filled only by onLinkClick, from the fields of
     * the tapped transaction's tag.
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
    private String requestXml="";
    private String signature="";
    /**
     * Holds the whole response body, upper-cased as it is read, so every tag name passed to
     * getTagValue below is written in upper case.
     */
    String responseXml=null;
    String resultDesc=null;
    /**
     * Written by the loader thread and read by the wait loop in onCreate. volatile makes the loop
     * see the write, and 0 means loading while 1 means the load has ended, whatever its outcome.
     */
    volatile Integer loadState=0;
    /**
     * Shows the outcome text: no records, the server's RESULTDESC, or the generic error set by the
     * loader thread's catch.
     */
    TextView messageView;

    /**
     * Fetches and renders the pending list. It throws IOException from the network call, and any
     * exception, including a NumberFormatException from parsing COUNT, reaches the catch in
     * onCreate's thread, which shows errMsg5 and sets loadState.
     */
    private void loadTransactionList() throws IOException {
        // User type "P" sends its own user id as PRIMUSERID, and any other type sends
        // primaryUser. The two requests are otherwise identical, and each carries a fresh random
        // UNIQUEREQNO.
        if(loginUserType.toString().equalsIgnoreCase("P"))
            requestXml="<VSTLREQUEST><REQUESTTYPE>GETTRNLISTFORACK</REQUESTTYPE><UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"
                    +"<PROGID>43</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"
                    +"<USERIDLOG>"+SessionActivity.currentUserId+"</USERIDLOG>"
                    +"<USERALPHACODE>"+SessionActivity.currentUserId+"</USERALPHACODE>"
                    +"<USERTYPE>"+loginUserType+"</USERTYPE>"
                    +"<PRIMUSERID>"+SessionActivity.currentUserId+"</PRIMUSERID>"
                    +sessionTags+"</VSTLREQUEST>";
        else
            requestXml="<VSTLREQUEST><REQUESTTYPE>GETTRNLISTFORACK</REQUESTTYPE><UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"
                    +"<PROGID>43</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"
                    +"<USERIDLOG>"+SessionActivity.currentUserId+"</USERIDLOG>"
                    +"<USERALPHACODE>"+SessionActivity.currentUserId+"</USERALPHACODE>"
                    +"<USERTYPE>"+loginUserType+"</USERTYPE>"
                    +"<PRIMUSERID>"+SessionActivity.primaryUser+"</PRIMUSERID>"
                    +sessionTags+"</VSTLREQUEST>";
        // The hash is computed over the request exactly as built above and then appended by
        // appendChecksum. Any change to the request body must therefore happen before this line,
        // or the appended value will not describe what is sent.
        signature=SessionActivity.sha512Safe(requestXml);
        requestXml=SessionActivity.appendChecksum(requestXml, signature);
        HttpClient myClient = new DefaultHttpClient();
        HttpParams myHttpParams = myClient.getParams();
        // Both limits are 120000 ms, so connecting and each wait for response data may take up to
        // 120 seconds before an exception ends the load.
        HttpConnectionParams.setConnectionTimeout(myHttpParams, 120000);
        HttpConnectionParams.setSoTimeout(myHttpParams, 120000);

        HttpPost myRequest = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetTransactionListForAck");
        List parameters = new ArrayList();
        parameters.add(new BasicNameValuePair("strRequest", requestXml));
        // The whole XML travels as a single form field named strRequest, URL-encoded as UTF-8.
        myRequest.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

        HttpEntity entity;
        try {
            // The body is read fully into a string inside the try, so shutting down the connection
            // manager afterwards loses nothing. If execute throws, the finally still shuts the
            // client down and the exception goes to the caller.
            entity = myClient.execute(myRequest).getEntity();
            if ( entity != null )
                responseXml=EntityUtils.toString(entity).toUpperCase();
        } finally {
            myClient.getConnectionManager().shutdown();
        }
        if ( entity != null ) {
            // A reply that is an HTML page rather than the expected XML ends the load with no rows
            // and no message.
            if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
            {
                loadState=1;
                return;
            }
        }

        // indexOf returns -1 when the marker is absent and 0 when it starts the text. Both count
        // as failure, so the reply must contain VSTLRESPONSE after at least one character, as in
        // "<VSTLRESPONSE>".
        if (responseXml.indexOf("VSTLRESPONSE")<=0) {
            loadState=1;
            return;
        }

        // RESULTCODE "0" selects the list-building path. Any other code, including an empty one,
        // goes to the else branch, which shows RESULTDESC.
        if(SessionActivity.getTagValue(responseXml, "RESULTCODE").equals("0")) {
            TableRow.LayoutParams params=new TableRow.LayoutParams();
            params.weight = (float) 1.0;
            // This single params object is shared by every value view in all rows. Weight 1 lets
            // the value column take the width the label leaves.
            params.width= ViewGroup.LayoutParams.WRAP_CONTENT;
            // COUNT must be a decimal integer. A missing or non-numeric value throws here and the
            // load ends through the thread's catch.
            Integer totalRowCount=Integer.parseInt(SessionActivity.getTagValue(responseXml, "COUNT".toUpperCase()));
            if(totalRowCount==0){
            	loadState=1;
            	messageView.setText(R.string.recnotfound);
            	return;
            }
            // Transaction fields are numbered from 1, so for i = 2 the tags read are TSCROLLID2,
            // FROMAC2 and so on. Each pass adds eleven rows: ten label and value rows, then a
            // blank spacer.
            for(int i=1;i<=totalRowCount;i++)
            {
                TableRow tableRow=new TableRow(this);
                // Each kind of row uses its own multiplier, and the label and value add 1 and 2.
                // For i = 2 this row gets id 202, its label 203 and its value 204.
                tableRow.setId(i*101);
                tableRow.setPadding(3,3,3,3);
                // Row backgrounds alternate between two colours down each group, starting with
                // this one.
                tableRow.setBackgroundColor(Color.parseColor("#ccecff"));
                TextView labelTextView=new TextView(this);
                labelTextView.setId((i*101)+1);
                labelTextView.setText(R.string.scrollId);

                labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                labelTextView.setTextColor(Color.parseColor("#065480"));
                labelTextView.setPadding(0, 0, 5, 0);

                tableRow.addView(labelTextView);

                TextView valueTextView=new TextView(this);
                valueTextView.setId((i*101)+2);
                // The scroll id is underlined through Html.fromHtml so that it looks tappable. It
                // is the only clickable view in the group.
                valueTextView.setText(Html.fromHtml("<u>"+SessionActivity.getTagValue(responseXml, "TSCROLLID"+i)+"</u>"));

                // The ten fields are joined with '$' in the fixed order that onLinkClick reads
                // back as split[0] to split[9]. Adding, removing or reordering a field here means
                // changing those indices too, and a field value containing '$' would shift every
                // later index.
                valueTextView.setTag(SessionActivity.getTagValue(responseXml, "TSCROLLID"+i)
                        + "$" + SessionActivity.getTagValue(responseXml, "FROMAC" + i)
                        + "$" + SessionActivity.getTagValue(responseXml, "FROMACNAME" + i)
                        + "$" + SessionActivity.getTagValue(responseXml, "TOACNO" + i)
                        + "$" + SessionActivity.getTagValue(responseXml, "TOACNAME" + i)
                        + "$" + SessionActivity.getTagValue(responseXml, "TRNTYPE" + i)
                        + "$" + SessionActivity.getTagValue(responseXml, "AMOUNT" + i)
                        + "$" + SessionActivity.getTagValue(responseXml, "PARTICULARS" + i)
                        + "$" + SessionActivity.getTagValue(responseXml, "TRNDATE" + i)
                        + "$" + SessionActivity.getTagValue(responseXml, "USERID" + i));
                valueTextView.setClickable(true);
                valueTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tapped view is passed on, so getTag in onLinkClick returns this
                        // transaction's fields.
                        onLinkClick(view);
                    }
                });
                valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                valueTextView.setTextColor(Color.parseColor("#242424"));
                valueTextView.setLayoutParams(params);

                tableRow.addView(valueTextView);

                // Rows are added in order, so each transaction's group appears contiguously
                // beneath the previous one.
                listTable .addView(tableRow,new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                //rownew
                tableRow=new TableRow(this);
                tableRow.setId(i*102);
                tableRow.setPadding(3,3,3,3);
                tableRow.setBackgroundColor(Color.parseColor("#e6f4ff"));
                labelTextView=new TextView(this);
                labelTextView.setId((i*102)+1);
                labelTextView.setText(R.string.FromAcNo);

                labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                labelTextView.setTextColor(Color.parseColor("#065480"));
                labelTextView.setPadding(0, 0, 5, 0);

                tableRow.addView(labelTextView);

                valueTextView=new TextView(this);
                valueTextView.setId((i*102)+2);
                valueTextView.setText(SessionActivity.getTagValue(responseXml, "FROMAC"+i));

                valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                valueTextView.setTextColor(Color.parseColor("#242424"));
                valueTextView.setLayoutParams(params);

                tableRow.addView(valueTextView);

                listTable.addView(tableRow,new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                //rownew
                tableRow=new TableRow(this);
                tableRow.setId(i*103);
                tableRow.setPadding(3,3,3,3);
                tableRow.setBackgroundColor(Color.parseColor("#ccecff"));
                labelTextView=new TextView(this);
                labelTextView.setId((i*103)+1);
                labelTextView.setText(R.string.accountname);

                labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                labelTextView.setTextColor(Color.parseColor("#065480"));
                labelTextView.setPadding(0, 0, 5, 0);

                tableRow.addView(labelTextView);

                valueTextView=new TextView(this);
                valueTextView.setId((i*103)+2);
                valueTextView.setText(SessionActivity.getTagValue(responseXml, "FROMACNAME" + i));

                valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                valueTextView.setTextColor(Color.parseColor("#242424"));
                valueTextView.setLayoutParams(params);

                tableRow.addView(valueTextView);

                listTable.addView(tableRow,new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                //rownew
                tableRow=new TableRow(this);
                tableRow.setId(i*104);
                tableRow.setPadding(3,3,3,3);
                tableRow.setBackgroundColor(Color.parseColor("#e6f4ff"));
                labelTextView=new TextView(this);
                labelTextView.setId((i*104)+1);
                labelTextView.setText(R.string.toacno);

                labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                labelTextView.setTextColor(Color.parseColor("#065480"));
                labelTextView.setPadding(0, 0, 5, 0);

                tableRow.addView(labelTextView);

                valueTextView=new TextView(this);
                valueTextView.setId((i*104)+2);
                valueTextView.setText(SessionActivity.getTagValue(responseXml, "TOACNO" + i));

                valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                valueTextView.setTextColor(Color.parseColor("#242424"));
                valueTextView.setLayoutParams(params);

                tableRow.addView(valueTextView);

                listTable.addView(tableRow,new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                //rownew
                tableRow=new TableRow(this);
                tableRow.setId(i*105);
                tableRow.setPadding(3,3,3,3);
                tableRow.setBackgroundColor(Color.parseColor("#ccecff"));
                labelTextView=new TextView(this);
                labelTextView.setId((i*105)+1);
                labelTextView.setText(R.string.accountname);

                labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                labelTextView.setTextColor(Color.parseColor("#065480"));
                labelTextView.setPadding(0, 0, 5, 0);

                tableRow.addView(labelTextView);

                valueTextView=new TextView(this);
                valueTextView.setId((i*105)+2);
                // This row shows CREDITACNAME from the response, while the click tag carries
                // TOACNAME, so the detail screen's name comes from the other tag.
                valueTextView.setText(SessionActivity.getTagValue(responseXml, "CREDITACNAME" + i));

                valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                valueTextView.setTextColor(Color.parseColor("#242424"));
                valueTextView.setLayoutParams(params);

                tableRow.addView(valueTextView);

                listTable.addView(tableRow,new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                //rownew
                tableRow=new TableRow(this);
                tableRow.setId(i*106);
                tableRow.setPadding(3,3,3,3);
                tableRow.setBackgroundColor(Color.parseColor("#e6f4ff"));
                labelTextView=new TextView(this);
                labelTextView.setId((i*106)+1);
                labelTextView.setText(R.string.trntype);

                labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                labelTextView.setTextColor(Color.parseColor("#065480"));
                labelTextView.setPadding(0, 0, 5, 0);

                tableRow.addView(labelTextView);

                valueTextView=new TextView(this);
                valueTextView.setId((i*106)+2);
                valueTextView.setText(SessionActivity.getTagValue(responseXml, "TRNTYPE"+i));

                valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                valueTextView.setTextColor(Color.parseColor("#242424"));
                valueTextView.setLayoutParams(params);

                tableRow.addView(valueTextView);

                listTable.addView(tableRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));


                //rownew
                tableRow=new TableRow(this);
                tableRow.setId(i*107);
                tableRow.setPadding(3,3,3,3);
                tableRow.setBackgroundColor(Color.parseColor("#ccecff"));
                labelTextView=new TextView(this);
                labelTextView.setId((i*107)+1);
                labelTextView.setText(R.string.amount);

                labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                labelTextView.setTextColor(Color.parseColor("#065480"));
                labelTextView.setPadding(0, 0, 5, 0);

                tableRow.addView(labelTextView);

                valueTextView=new TextView(this);
                valueTextView.setId((i*107)+2);
                valueTextView.setText(SessionActivity.getTagValue(responseXml, "AMOUNT"+i));

                valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                valueTextView.setTextColor(Color.parseColor("#242424"));
                valueTextView.setLayoutParams(params);

                tableRow.addView(valueTextView);

                listTable.addView(tableRow,new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                //rownew
                tableRow=new TableRow(this);
                tableRow.setId(i*108);
                tableRow.setPadding(3,3,3,3);
                tableRow.setBackgroundColor(Color.parseColor("#e6f4ff"));
                labelTextView=new TextView(this);
                labelTextView.setId((i*108)+1);
                labelTextView.setText(R.string.particular);

                labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                labelTextView.setTextColor(Color.parseColor("#065480"));
                labelTextView.setPadding(0, 0, 5, 0);

                tableRow.addView(labelTextView);

                valueTextView=new TextView(this);
                valueTextView.setId((i*108)+2);
                valueTextView.setText(SessionActivity.getTagValue(responseXml, "PARTICULARS" + i));
                valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                valueTextView.setTextColor(Color.parseColor("#242424"));
                valueTextView.setLayoutParams(params);

                tableRow.addView(valueTextView);

                // From this row on the table width is FILL_PARENT rather than WRAP_CONTENT. The
                // cells still share the same weighted value params.
                listTable.addView(tableRow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

                //rownew
                tableRow=new TableRow(this);
                tableRow.setId(i*109);
                tableRow.setPadding(3,3,3,3);
                tableRow.setBackgroundColor(Color.parseColor("#ccecff"));
                labelTextView=new TextView(this);
                labelTextView.setId((i*109)+1);
                labelTextView.setText(R.string.particular);

                labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                labelTextView.setTextColor(Color.parseColor("#065480"));
                labelTextView.setPadding(0, 0, 5, 0);

                tableRow.addView(labelTextView);

                valueTextView=new TextView(this);
                valueTextView.setId((i*109)+2);
                // This row's value is the transaction date, though its label text is
                // R.string.particular.
                valueTextView.setText(SessionActivity.getTagValue(responseXml, "TRNDATE" + i));

                valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                valueTextView.setTextColor(Color.parseColor("#242424"));
                valueTextView.setLayoutParams(params);

                tableRow.addView(valueTextView);

                listTable.addView(tableRow,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

                //rownew
                tableRow=new TableRow(this);
                tableRow.setId(i*1010);
                tableRow.setPadding(3,3,3,3);
                tableRow.setBackgroundColor(Color.parseColor("#e6f4ff"));
                labelTextView=new TextView(this);
                labelTextView.setId((i*1010)+1);
                labelTextView.setText(R.string.particular);

                labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                labelTextView.setTextColor(Color.parseColor("#065480"));
                labelTextView.setPadding(0, 0, 5, 0);

                tableRow.addView(labelTextView);

                valueTextView=new TextView(this);
                valueTextView.setId((i*1010)+2);
                // This row's value is the user id, though its label text is R.string.particular.
                valueTextView.setText(SessionActivity.getTagValue(responseXml, "USERID" + i));

                valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                valueTextView.setTextColor(Color.parseColor("#242424"));
                valueTextView.setLayoutParams(params);

                tableRow.addView(valueTextView);

                listTable.addView(tableRow,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

                //rownew
                tableRow=new TableRow(this);
                // A white row with empty white text serves only as a gap between one transaction's
                // group and the next.
                tableRow.setId(i*1011);
                tableRow.setPadding(3,3,3,3);
                tableRow.setBackgroundColor(Color.WHITE);
                labelTextView=new TextView(this);
                labelTextView.setId((i*1011)+1);
                labelTextView.setText("");

                labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                labelTextView.setTextColor(Color.WHITE);
                labelTextView.setPadding(0, 0, 5, 0);

                tableRow.addView(labelTextView);

                valueTextView=new TextView(this);
                valueTextView.setId((i*1011)+2);
                valueTextView.setText("");

                valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                valueTextView.setTextColor(Color.WHITE);
                valueTextView.setLayoutParams(params);

                tableRow.addView(valueTextView);

                listTable.addView(tableRow,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
          }
        }  else {
            // On a non-zero result no rows are added and the server's description is shown
            // instead.
            resultDesc=SessionActivity.getTagValue(responseXml, "RESULTDESC");
            messageView.setText(resultDesc);
        }
        // Reached after all rows are added or after the error description is shown, which ends
        // onCreate's wait loop.
        loadState=1;
    }
    
    /**
     * Satisfies View.OnClickListener. It has no body, and the scroll id views react through their
     * own listeners, which call onLinkClick.
     */
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater inflater = LayoutInflater.from(this);
        View generatedView = inflater.inflate(R.layout.transactionack, null);
        setContentView(generatedView);
        listTable = (TableLayout)findViewById(R.id.tblList);
        ackTable = (TableLayout)findViewById(R.id.tblAck);
        submitTable = (TableLayout)findViewById(R.id.tblSubmit);
        fromAcNoView = (TextView) findViewById(R.id.txtFromAcNo);
        fromAcNameView = (TextView) findViewById(R.id.txtFromAcName);
        toAcNoView = (TextView) findViewById(R.id.txtToAcNo);
        toAcNameView = (TextView) findViewById(R.id.txtToAcName);
        trnTypeView = (TextView) findViewById(R.id.txtTrnType);
        amountView = (TextView) findViewById(R.id.txtAmount);
        particularView = (TextView) findViewById(R.id.txtParticular);
        trnDateView = (TextView) findViewById(R.id.txtTrnDate);
        userIdView = (TextView) findViewById(R.id.txtUserID);

        // The activity starts on the list screen. onLinkClick reverses these three visibilities.
        listTable.setVisibility(View.VISIBLE);
        ackTable.setVisibility(View.GONE);
        submitTable.setVisibility(View.GONE);

        resultDesc="";
        messageView = (TextView)findViewById(R.id.strMsg);
        // The load runs off the main thread because Android does not allow network calls on it.
        // The catch covers every exception from loadTransactionList, so a failed load still shows
        // errMsg5 and sets loadState instead of leaving onCreate waiting forever.
        Thread myThread = new Thread() {
            public void run() {
                try {
                    loadTransactionList();
                }  catch (Exception e) {
                    messageView.setText(R.string.errMsg5);
                    loadState=1;
                }
            }
        };    
        myThread.start();
        // onCreate spins here until the loader thread sets loadState to 1, so everything below
        // runs only after the list is built or the load has ended. loadTransactionList sets it on
        // each of its return paths, and the catch sets it too. Any new exit path must
        // also set it, or this loop does not end.
        while(loadState<1) 
        {
            //do nothing
        }

        // Built only after the wait loop. It is indeterminate and setCancelable(false) stops the
        // user from dismissing it with the back key.
        this.progressDialog118 = new ProgressDialog(this);
        this.progressDialog118.setMessage(getResources().getString(R.string.waitMsg));
        this.progressDialog118.setTitle(R.string.bank_name);
        this.progressDialog118.setIndeterminate(true);
        this.progressDialog118.setIcon(R.drawable.icon);
        this.progressDialog118.setCancelable(false);

        ImageView imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
        imageViewSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands exit confirmation to showExitDialog, passing this activity as the context.
                transactionack.this.showExitDialog(transactionack.this);
            }
        });
        
        ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
        imageViewHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home ends only this activity, returning to whatever started it.
                transactionack.this.finish();
            }});


        // The builder gets a title and an OK button whose handler only dismisses the dialog.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.bank_name);
        
        
        alert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                 dialog.dismiss();
            }
        });

    }

    /**
     * Switches from the list to the detail screen and fills it from the tag set on the tapped
     * scroll id view. It takes no server data beyond what that tag already holds.
     */
    public void onLinkClick(View view) {
        listTable.setVisibility(View.GONE);
        ackTable.setVisibility(View.VISIBLE);
        submitTable.setVisibility(View.VISIBLE);

        // For a tag such as "S1$A1$N1$A2$N2$T$5$P$D$", the split below yields ten elements, the
        // last one empty, so split[9] still exists and userIdView is cleared.
        String tagValue = view.getTag().toString();
        // fields are joined with a literal '$'; limit -1 keeps empty trailing fields
        String[] split = tagValue.split("\\$", -1);
        // The scroll id is held only in this local variable. The detail views show fields 1 to 9.
        String TOSCROLLID = split[0];
        fromAcNoView.setText(split[1]);
        fromAcNameView.setText(split[2]);
        toAcNoView.setText(split[3]);
        toAcNameView.setText(split[4]);
        trnTypeView.setText(split[5]);
        amountView.setText(split[6]);
        particularView.setText(split[7]);
        trnDateView.setText(split[8]);
        userIdView.setText(split[9]);
    }
}

/*
 * Fetches balances for the accounts in groupAccountCsv and shows them as a table. onCreate first
 * checks the network, then shows a non-cancelable progress dialog and starts a worker thread that
 * builds the request, adds its checksum, posts it, and checks the reply in stages: HTML error
 * page, missing VSTLRESPONSE, checksum mismatch, non-zero RESULTCODE. The worker and the UI share
 * the errorMessage and responseBody fields, and each path of the worker sets errorMessage and
 * sends one message to balanceHandler. The handler dismisses the dialog and either shows
 * errorMessage or, when it is empty, adds seven table rows per account.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Shows balances for the accounts in groupAccountCsv. A worker thread posts a signed request and
 * checks the reply and its checksum; the handler then builds one block of table rows per account.
 */
public class accsummary extends SessionActivity
{

    /**
     * Shown while the worker runs and dismissed first thing in the handler, whatever the outcome.
     */
    ProgressDialog progressDialog34;
    /**
     * Rebuilt on each run; holds the body first without, then with, its checksum.
     */
    private String requestBody = "";
    private String requestChecksum = "";
    /**
     * Written by the worker, already upper-cased, and read by the handler; it stays null until a
     * reply entity arrives.
     */
    String responseBody = null;
    /**
     * Empty means success to the handler; any other text is shown in place of the table.
     */
    String errorMessage = null;

    /**
     * Each call makes a new UNIQUEREQNO from a random UUID. sessionTags is inserted as it is,
     * just before the closing tag, so whatever it holds becomes part of the request body.
     */
    private String buildRequestXml() {
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>BALANCELISTFORACLIST</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString()	+ "</UNIQUEREQNO>" +
                "<PROGID>1</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>" +
                "<ACNOLIST>" + groupAccountCsv + "</ACNOLIST>" +
                sessionTags +
                "</VSTLREQUEST>";
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Request Full Screen
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both window changes come before setContentView, which requestWindowFeature requires.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Set design content view
        View localview = LayoutInflater.from(this).inflate(R.layout.accsummary, null);
        // errorMessage is reset to empty right after this, because the handler calls
        // errorMessage.length() and the field starts as null.
        setContentView(localview);

        // Initialize variables
        errorMessage = "";

        ImageView imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
        // Sign-out goes through the inherited showExitDialog with this activity as its context.
        imageViewSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog(accsummary.this);
            }
        });

        ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
        imageViewHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home only finishes this activity; no request is cancelled.
                finish();
            }
        });

        final TextView statusText = (TextView) findViewById(R.id.strMsg);

        boolean isConnected = isNetworkAvailable(this);
        // With no network the screen shows the message and stops here: no dialog, handler or
        // thread is created.
        if (!isConnected) {
            errorMessage = getResources().getString(R.string.connotavailable);
            statusText.setText(errorMessage);
            return;
        }

        progressDialog34 = new ProgressDialog(this);
        progressDialog34.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog34.setTitle(R.string.bank_name);
        progressDialog34.setIndeterminate(true);
        progressDialog34.setIcon(R.drawable.icon);
        // Not cancelable, so the dialog stays up until the handler dismisses it.
        progressDialog34.setCancelable(false);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.bank_name);
        alertDialogBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        });

        progressDialog34.show();
        // Created on the main thread without a Looper argument, so handleMessage runs on the main
        // thread and may touch views; the message itself carries nothing, and the shared fields
        // carry the result.
        Handler balanceHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog34.dismiss();
                // Error paths set errorMessage before sending; the success path sets it to empty,
                // so only success reaches the table code.
                if (errorMessage.length() > 0) {
                    statusText.setText(errorMessage);
                }
                else
                {
                    TableRow.LayoutParams lp = new TableRow.LayoutParams();
                    // The same LayoutParams object is given to every value cell; weight 1 lets the
                    // value column take the row's spare width.
                    lp.weight = 1f;
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;

                    // Rows are only appended to tableDetails; nothing clears it first.
                    TableLayout TableDetails = (TableLayout) findViewById(R.id.tableDetails);
                    // COUNT must parse as an int; a COUNT of 0 adds no rows and just clears the
                    // status text.
                    int noOfAccounts = Integer.parseInt(getTagValue(responseBody,"COUNT".toUpperCase()));
                    // Accounts are numbered from 1, so for i = 2 the fields come from tags such as
                    // ACNO2, BALANCE2 and NAME2.
                    for (int i = 1; i <= noOfAccounts; i++)
                    {
                        TableRow temprow0=new TableRow(accsummary.this);
                        // Ids scale with i to keep each account's views apart. For i = 2 the rows
                        // get 2, 200, 2000, 200000, 240000, 260000 and 280000, and their cells add
                        // 1 or 2.
                        temprow0.setId(i);
                        temprow0.setPadding(3,3, 3,3);

                        TextView acctcnt=new TextView(accsummary.this);
                        // The type heading uses i*15, which is 30 for i = 2, apart from the
                        // pattern of the row ids.
                        acctcnt.setId(i*15);

                        // BASETYPE picks the heading text; a value other than 2 to 6 leaves the
                        // heading empty.
                        if (getTagValue(responseBody, "BASETYPE" + i).equalsIgnoreCase("2")) {
                            acctcnt.setText(R.string.saving);
                        } else if (getTagValue(responseBody, "BASETYPE" + i).equalsIgnoreCase("3")) {
                            acctcnt.setText(R.string.current);
                        } else if (getTagValue(responseBody, "BASETYPE" + i).equalsIgnoreCase("4")) {
                            acctcnt.setText(R.string.advance);
                        } else if (getTagValue(responseBody, "BASETYPE" + i).equalsIgnoreCase("5")) {
                            acctcnt.setText(R.string.loan);
                        } else if (getTagValue(responseBody, "BASETYPE" + i).equalsIgnoreCase("6")) {
                            acctcnt.setText(R.string.deposit);
                        }

                        acctcnt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        acctcnt.setTextColor(getResources().getColor(R.color.app_theme_navigationbar));
                        acctcnt.setPadding(5,0,0,0);
                        acctcnt.setTypeface(null, Typeface.BOLD);
                        // The heading row holds only this one cell, while each detail row below
                        // holds a label and a value.
                        temprow0.addView(acctcnt);

                        // The heading row spans the table width; the detail rows wrap their
                        // content.
                        TableDetails.addView(temprow0, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        TableRow temprow1=new TableRow(accsummary.this);
                        temprow1.setId(i*100);
                        temprow1.setPadding(3,3, 3,3);
                        // Detail rows alternate grd1 and grd2 backgrounds, starting with grd1 for
                        // the account number.
                        temprow1.setBackgroundColor(getResources().getColor(R.color.grd1));

                        TextView acctno=new TextView(accsummary.this);
                        acctno.setId(i*100+1);
                        acctno.setText(R.string.accountno);
                        acctno.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        acctno.setTextColor(Color.parseColor("#000000"));
                        acctno.setPadding(0,0,5,0);
                        temprow1.addView(acctno);

                        TextView acctnoval=new TextView(accsummary.this);
                        acctnoval.setId(i*100+2);
                        // Values come from the upper-cased body, so names and other text appear in
                        // capitals.
                        acctnoval.setText(getTagValue(responseBody, "ACNO" + i));
                        acctnoval.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        acctnoval.setTextColor(Color.parseColor("#000000"));
                        // Value cells share lp and take the weight; labels keep their natural
                        // width with 5 px of right padding.
                        acctnoval.setLayoutParams(lp);
                        temprow1.addView(acctnoval);

                        TableDetails.addView(temprow1, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        TableRow temprow2=new TableRow(accsummary.this);
                        temprow2.setId(i*1000);
                        temprow2.setPadding(3,3, 3,3);
                        temprow2.setBackgroundColor(getResources().getColor(R.color.grd2));

                        TextView balance=new TextView(accsummary.this);
                        balance.setId(i*1000+1);
                        balance.setText("Balance");
                        balance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        balance.setTextColor(Color.parseColor("#000000"));
                        balance.setPadding(0,0,5,0);
                        temprow2.addView(balance);

                        TextView balanceval=new TextView(accsummary.this);
                        balanceval.setId(i*1000+2);
                        // BALANCE must parse as a double. The pattern groups thousands and always
                        // prints two decimals: 1234567.5 shows as 1,234,567.50, and 0.5 shows as
                        // 0.50.
                        double balamt=Double.parseDouble(getTagValue(responseBody, "BALANCE" + i));
                        DecimalFormat formatter=new DecimalFormat("#,###,##0.00");
                        balanceval.setText(formatter.format(balamt));
                        // Balance values use 18 dip text, larger than the 14 dip used for every
                        // other cell.
                        balanceval.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        balanceval.setTextColor(Color.parseColor("#000000"));
                        balanceval.setLayoutParams(lp);
                        temprow2.addView(balanceval);

                        TableDetails.addView(temprow2, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        //AccNm
                        TableRow temprow4=new TableRow(accsummary.this);
                        temprow4.setId(i*100000);
                        temprow4.setPadding(3,3, 3,3);
                        temprow4.setBackgroundColor(getResources().getColor(R.color.grd1));

                        TextView acctnme=new TextView(accsummary.this);
                        acctnme.setId(i*100000+1);
                        acctnme.setText(R.string.Name);
                        acctnme.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        acctnme.setTextColor(Color.parseColor("#000000"));
                        acctnme.setPadding(0,0,5,0);
                        temprow4.addView(acctnme);

                        TextView acctnmeval=new TextView(accsummary.this);
                        acctnmeval.setId(i*100000+2);
                        acctnmeval.setText(getTagValue(responseBody, "NAME" + i));
                        acctnmeval.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        acctnmeval.setTextColor(Color.parseColor("#000000"));
                        acctnmeval.setLayoutParams(lp);
                        temprow4.addView(acctnmeval);

                        TableDetails.addView(temprow4, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


                        //Accttype
                        TableRow temprow5=new TableRow(accsummary.this);
                        temprow5.setId(i*120000);
                        temprow5.setPadding(3,3, 3,3);
                        temprow5.setBackgroundColor(getResources().getColor(R.color.grd2));

                        TextView accttype=new TextView(accsummary.this);
                        accttype.setId(i*120000+1);
                        accttype.setText(R.string.accounttype);
                        accttype.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        accttype.setTextColor(Color.parseColor("#000000"));
                        accttype.setPadding(0,0,5,0);
                        temprow5.addView(accttype);

                        TextView accttypeval=new TextView(accsummary.this);
                        accttypeval.setId(i*120000+2);
                        // GLNAME is optional; when absent the cell gets a single space, so the row
                        // still shows its label beside a blank value.
                        if (containsTag(responseBody, "GLNAME" + i)) {
                            accttypeval.setText(getTagValue(responseBody,"GLNAME" + i));
                        } else {
                            accttypeval.setText(" ");
                        }
                        accttypeval.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        accttypeval.setTextColor(Color.parseColor("#000000"));
                        accttypeval.setLayoutParams(lp);
                        temprow5.addView(accttypeval);

                        TableDetails.addView(temprow5, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        //AccStat
                        TableRow temprow6=new TableRow(accsummary.this);
                        temprow6.setId(i*130000);
                        temprow6.setPadding(3,3, 3,3);
                        temprow6.setBackgroundColor(getResources().getColor(R.color.grd1));

                        TextView accstat=new TextView(accsummary.this);
                        accstat.setId(i*130000+1);
                        accstat.setText(R.string.baccountstatus);
                        accstat.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        accstat.setTextColor(Color.parseColor("#000000"));
                        accstat.setPadding(0,0,5,0);
                        temprow6.addView(accstat);

                        TextView accstatval=new TextView(accsummary.this);
                        accstatval.setId(i*130000+2);
                        // Same fallback for a missing ACCOUNTSTATUS.
                        if (containsTag(responseBody, "ACCOUNTSTATUS" + i)) {
                            accstatval.setText(getTagValue(responseBody, "ACCOUNTSTATUS" + i));
                        } else {
                            accstatval.setText(" ");
                        }
                        accstatval.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        accstatval.setTextColor(Color.parseColor("#000000"));
                        accstatval.setLayoutParams(lp);
                        temprow6.addView(accstatval);

                        TableDetails.addView(temprow6, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        //CURRENCY
                        TableRow temprow7=new TableRow(accsummary.this);
                        temprow7.setId(i*140000);
                        temprow7.setPadding(3,3, 3,3);
                        temprow7.setBackgroundColor(getResources().getColor(R.color.grd2));

                        TextView acccur=new TextView(accsummary.this);
                        acccur.setId(i*140000+1);
                        acccur.setText(R.string.currency);
                        acccur.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        acccur.setTextColor(Color.parseColor("#000000"));
                        acccur.setPadding(0,0,5,0);
                        temprow7.addView(acccur);

                        TextView acccurval=new TextView(accsummary.this);
                        acccurval.setId(i*140000+2);
                        acccurval.setText(getTagValue(responseBody, "CURRENCYCODE" + i));
                        acccurval.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        acccurval.setTextColor(Color.parseColor("#000000"));
                        acccurval.setLayoutParams(lp);
                        temprow7.addView(acccurval);

                        TableDetails.addView(temprow7, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    // The status line is cleared only after every account's rows have been added.
                    statusText.setText("");
                }
            }
        };
        // All network work runs here, off the main thread; results reach the UI only through the
        // shared fields and balanceHandler.
        new Thread() {
            public void run() {
                HttpClient httpClient = null;
                try {
                    requestBody = buildRequestXml();
                    // The checksum is computed over the body before appendChecksum adds it, so the
                    // checksum never covers itself.
                    requestChecksum = sha512Safe(requestBody);
                    requestBody = appendChecksum(requestBody, requestChecksum);

                    httpClient = new DefaultHttpClient();
                    HttpParams httpParams = httpClient.getParams();
                    // Connect and read timeouts are both 120000 ms, two minutes each; a timeout
                    // throws and ends in the catch with errMsg5.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                    HttpConnectionParams.setSoTimeout(httpParams, 120000);
                    HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetBalanceListForAcList");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // The whole XML goes as one form field, strRequest, URL-encoded as UTF-8.
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestBody));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    HttpEntity responseEntity = httpClient.execute(httppost).getEntity();
                    if (responseEntity != null) {
                        // The whole reply is upper-cased here, so every later tag and entity match
                        // uses upper-case names, and the checksum compare must ignore case.
                        responseBody = EntityUtils.toString(responseEntity).toUpperCase();
                        // Logs only the reply length, not its content.
                        System.out.println("ACC SM RESP "+responseBody.length());
                        // An HTML reply is reported as errMsg1 when it starts with a DOCTYPE and
                        // as errMsg2 when it starts with an error title.
                        if (responseBody.toUpperCase().startsWith("<!DOCTYPE") || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = responseBody.toUpperCase().startsWith("<!DOCTYPE") ? getResources().getString(R.string.errMsg1) : getResources().getString(R.string.errMsg2);
                            // Each early exit sends exactly one message and returns, so the
                            // handler runs once per request.
                            balanceHandler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    // indexOf must be above 0, so the tag has to follow at least one character, as
                    // in "<VSTLRESPONSE>" where it is found at 1. If no entity came back,
                    // responseBody is still null, indexOf throws, and the catch reports errMsg5.
                    if (responseBody.indexOf("VSTLRESPONSE") <= 0) {
                        errorMessage = getResources().getString(R.string.errMsg3);
                        balanceHandler.sendEmptyMessage(0);
                        return;
                    }

                    // &AMP; is decoded last. That way &AMP;LT; becomes the text &LT; and is not
                    // turned into a second '<'. The entity names are upper case because the body
                    // was upper-cased.
                    String decodedResponse = replaceAllOccurrences(responseBody, "&LT;", "<");
                    decodedResponse = replaceAllOccurrences(decodedResponse, "&GT;", ">");
                    decodedResponse = replaceAllOccurrences(decodedResponse, "&AMP;", "&");

                    // The expected checksum is recomputed over the decoded VSTLRESPONSE content
                    // wrapped back in its tags, with the same sha512Safe used for the request.
                    String chkSum = sha512Safe("<VSTLRESPONSE>" + getXmlTagValue(decodedResponse, "VSTLRESPONSE") + "</VSTLRESPONSE>");
                    // When the raw body has no VSTLCHECKSUM, the computed value is compared with
                    // "0" instead of a tag value.
                    if (!chkSum.equalsIgnoreCase(responseBody.indexOf("VSTLCHECKSUM") <= 0 ? "0" : getXmlTagValue(decodedResponse, "VSTLCHECKSUM"))) {
                        errorMessage = getResources().getString(R.string.errMsg4);
                        balanceHandler.sendEmptyMessage(0);
                        return;
                    }

                    // RESULTCODE is read from the raw upper-cased body, not from the decoded one.
                    String resultCode = getTagValue(responseBody,"RESULTCODE");
                    // Only "0" counts as success; any other code ends with the fixed no-account
                    // text on screen.
                    if (resultCode.equals("0")) {
                        // Cleared here as well so the handler takes the table branch.
                        errorMessage="";
                        balanceHandler.sendEmptyMessage(0);
                    }else{
                        errorMessage= getTagValue(responseBody,"RESULTDESC");
                        errorMessage= "Oops ! No Account Found";
                        balanceHandler.sendEmptyMessage(0);
                        return;
                    }

                } catch (Exception ex) {
                    // Any exception, from the network, a timeout or a null reply, gives errMsg5.
                    ex.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    balanceHandler.sendEmptyMessage(0);
                } finally {
                    if (httpClient != null) {
                        // Runs after every return above too, shutting down the client's
                        // connections whether the request succeeded or not.
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
        }.start();
    }

    @Override
    protected void onRestart() {
        // These four lifecycle overrides only call the superclass and add no behavior of their
        // own.
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}

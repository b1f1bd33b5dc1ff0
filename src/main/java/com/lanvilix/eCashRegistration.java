/*
 * An activity that loads the signed-in customer's accounts and registers one of them, under an
 * alias, for the service with the REGEKASH request type, in two steps: a preview request and then
 * a confirm request. onCreate builds the dialogs, seeds a set of parallel lists with a placeholder
 * at index 0, wires the buttons to separate listener classes, and then starts the account load.
 * accountslsAccounts posts a signed request on a worker thread and parses the tagged reply into
 * those lists. A main-thread Handler then refreshes the spinner and shows any message left in
 * resultMsg. The two builder methods produce the preview and confirm request XML, and both use the
 * spinner position as an index into acnoFromAccounts.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class eCashRegistration extends SessionActivity {
    static final String logTag = AirtelRegister.class.getSimpleName();
    ProgressDialog pd65;
    /**
     * Set during construction to the activity itself; the spinner adapter and the Handler's alert
     * dialog both use it as their Context.
     */
    private Context context = this;
    /**
     * Holds the whole reply body converted to upper case, so every tag lookup below uses
     * upper-case tag names.
     */
    String accountResponse = null;
    /**
     * Written by the worker thread; whenever it is non-null, the Handler shows it in a dialog
     * after the load finishes.
     */
    String resultMsg = null;
    String requestXml = "";
    String signature = "";
    ArrayAdapter<String> accountAdapter;
    private Button btnSubmit,btnconfirm;
    Spinner accountSpinner;
    EditText etAlias,OtpPin;
    TextView txtAlias,txtAccountNumber;
    FrameLayout frameLayout2,frameLayout1;
    private ArrayList<String> aliaslabels = new ArrayList<String>();
    private ArrayList<String> squeacode = new ArrayList<String>();

    /**
     * Sent as OTPID by the confirm request, which reads whatever value this field holds when that
     * request is built.
     */
    String strOtpId="";
    private ArrayList<String> emailid = new ArrayList<String>();
    /**
     * This list and the other *FromAccounts lists, along with emailid, are parallel: index k in
     * each describes the same account, and k matches the spinner position.
     */
    ArrayList<String> acnoFromAccounts = new ArrayList<String>();
    private ArrayList<String> accountdispFromAccounts = new ArrayList<String>();
    private ArrayList<String> basetypeFromAccounts = new ArrayList<String>();
    private ArrayList<String> currencyCodeFromAccounts = new ArrayList<String>();
    private ArrayList<String> walletCodeFromAccounts = new ArrayList<String>();
    private ArrayList<String> fvrCodeFromAccounts = new ArrayList<String>();
    private ArrayList<String> acnameFromAccounts = new ArrayList<String>();
    private ArrayList<String> addressFromAccounts = new ArrayList<String>();
    private ArrayList<String> cityFromAccounts = new ArrayList<String>();
    private ArrayList<String> countryFromAccounts = new ArrayList<String>();
    private ArrayList<String> mobileFromAccounts = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, or Android throws, so the window setup
        // comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ecash_regi);

        pd65 = new ProgressDialog(this);
        pd65.setMessage(getResources().getString(R.string.waitMsg));
        pd65.setTitle(R.string.bank_name);
        pd65.setIndeterminate(true);
        pd65.setIcon(R.drawable.icon);
        pd65.setCancelable(false);

        // The error dialog only closes itself, while the success dialog below also finishes the
        // activity; both builders are handed to the button listeners.
        final AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);
        errorBuilder.setTitle(R.string.bank_name);
        errorBuilder.setNeutralButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog.Builder successBuilder = new AlertDialog.Builder(this);
        successBuilder.setTitle(R.string.bank_name);
        successBuilder.setNeutralButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        eCashRegistration.this.finish();
                    }
                });

        // Each list is emptied and then given one placeholder at index 0, so spinner position 0 is
        // the "select" prompt and accepted accounts start at position 1 in every list alike.
        aliaslabels.clear();
        squeacode.clear();
        aliaslabels.add(0,getString(R.string.select));
        squeacode.add(0, "0");
        acnoFromAccounts.clear();
        accountdispFromAccounts.clear();
        emailid.clear();
        basetypeFromAccounts.clear();
        currencyCodeFromAccounts.clear();
        walletCodeFromAccounts.clear();
        fvrCodeFromAccounts.clear();
        acnameFromAccounts.clear();
        addressFromAccounts.clear();
        cityFromAccounts.clear();
        countryFromAccounts.clear();
        mobileFromAccounts.clear();
        acnoFromAccounts.add(0,getString(R.string.select));
        accountdispFromAccounts.add(0,getString(R.string.select));
        emailid.add(0, "0");
        basetypeFromAccounts.add(0, "0");
        currencyCodeFromAccounts.add(0, "0");
        walletCodeFromAccounts.add(0, "0");
        fvrCodeFromAccounts.add(0, "0");
        acnameFromAccounts.add(0, "0");
        addressFromAccounts.add(0, "0");
        cityFromAccounts.add(0, "0");
        countryFromAccounts.add(0, "0");
        mobileFromAccounts.add(0, "0");

        accountSpinner = (Spinner) findViewById(R.id.spAccountNumber);
        etAlias = (EditText)findViewById(R.id.etAlias);
        OtpPin = (EditText)findViewById(R.id.OtpPin);
        txtAlias = (TextView)findViewById(R.id.txtAlias);
        txtAccountNumber = (TextView)findViewById(R.id.txtAccountNumber);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnconfirm = (Button) findViewById(R.id.btnconfirm);

        // The adapter is backed by the accountdispFromAccounts list itself, so adding to that list
        // and calling notifyDataSetChanged is enough to update the spinner.
        accountAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, accountdispFromAccounts);
        accountSpinner.setAdapter(accountAdapter);
        frameLayout2 = (FrameLayout) findViewById(R.id.frameLayout2);
        frameLayout1 = (FrameLayout) findViewById(R.id.frameLayout1);

        // The submit and confirm steps live in separate listener classes that get this activity
        // and the dialog builders, and they call back into the builder methods below.
        btnSubmit.setOnClickListener(new SubmitClickListener9(this, errorBuilder));

        btnconfirm.setOnClickListener(new ConfirmClickListener7(this, errorBuilder, successBuilder));
        ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
        imageViewHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
        imageViewSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog(eCashRegistration.this);
            }
        });

        // Started last, because the Handler it creates touches pd65 and accountAdapter, and both
        // must already exist.
        accountslsAccounts();
    }

    /**
     * Shows the progress dialog, fetches the account list on a background thread, and leaves every
     * user-visible change to the Handler.
     */
    private void accountslsAccounts() {
        pd65.show();
        // Display labels are gathered here on the worker thread and merged into the adapter's list
        // only inside handleMessage, on the main thread.
        final ArrayList<String> labels = new ArrayList<String>();
        // A Handler created with no arguments attaches to the current thread's looper, which here
        // is the main thread. Every path through the worker sends it one message: success, a
        // server error description, an HTML error page, or an exception.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                pd65.dismiss();
                accountdispFromAccounts.addAll(labels);
                accountAdapter.notifyDataSetChanged();
                if (resultMsg != null) {
                    new AlertDialog.Builder(context).setTitle(R.string.bank_name)
                            .setMessage(resultMsg)
                            .setNeutralButton(R.string.ok, null).show();
                }
            }
        };

        Thread accountsThread = new Thread() {
            @Override
            public void run() {
                // The signature is computed over the XML before anything is appended, and the
                // request is then rebuilt by appendChecksum from that XML and its signature.
                requestXml = buildgetAccLsRequestString();
                signature = sha512Safe(requestXml);
                requestXml = appendChecksum(requestXml, signature);
                HttpClient httpClient = new DefaultHttpClient();
                try {

                    HttpParams params = httpClient.getParams();
                    // Both the connect timeout and the read timeout are 120000 ms, which is two
                    // minutes.
                    HttpConnectionParams.setConnectionTimeout(params, 120000);
                    HttpConnectionParams.setSoTimeout(params, 120000);

                    HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetActiveAcNoList");

                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    // The whole XML request travels as a single URL-encoded form field named
                    // strRequest, in UTF-8.
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity result = response.getEntity();
                    if (result != null) {
                        accountResponse = EntityUtils.toString(result).toUpperCase();
                        // A reply that is an HTML page rather than tagged data is treated as a
                        // service failure; the early return still runs the finally block.
                        if (accountResponse.toUpperCase().startsWith("<!DOCTYPE")||
                                accountResponse.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            resultMsg = getResources().getString(R.string.errMsg5);
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    // A RESULTCODE of "0" means success; any other value shows RESULTDESC instead.
                    if (getTagValue(accountResponse, "RESULTCODE").equals("0")) {

                        // COUNT gives the number of numbered records, whose tags carry the
                        // suffixes 1 to COUNT (ACNO1, ACNO2, and so on). A value that is not a
                        // number throws, and the catch then shows errMsg5.
                        int records = Integer.parseInt(getTagValue(accountResponse, "COUNT"));
                        // For example, with COUNT 3 and base types 2, 5 and 4, records 1 and 3 are
                        // kept and become spinner positions 1 and 2.
                        for (int i = 1; i <= records; i++) {
                            // Only accounts of base type 2, 3 or 4 are listed
                            if (getTagValue(accountResponse, "BASETYPE" + i).toString().equalsIgnoreCase("2") ||
                                    getTagValue(accountResponse, "BASETYPE" + i).toString().equalsIgnoreCase("3") ||
                                    getTagValue(accountResponse, "BASETYPE" + i).toString().equalsIgnoreCase("4")) {

                                // Every list gets exactly one entry per kept record, which keeps
                                // the index alignment with the spinner.
                                emailid.add(getTagValue(accountResponse, "EMAIL" + i));
                                acnoFromAccounts.add(getTagValue(accountResponse, "ACNO" + i));
                                // The spinner shows "account number - account name", for example
                                // "0012 - JOHN".
                                labels.add(getTagValue(accountResponse, "ACNO" + i) + " - " + getTagValue(accountResponse, "ACNAME" + i));
                                basetypeFromAccounts.add(getTagValue(accountResponse, "BASETYPE" + i));
                                currencyCodeFromAccounts.add(getTagValue(accountResponse, "CURRENCYCODE" + i));
                                walletCodeFromAccounts.add(getTagValue(accountResponse, "WALLET" + i));
                                fvrCodeFromAccounts.add(getTagValue(accountResponse, "FVR" + i));
                                acnameFromAccounts.add(getTagValue(accountResponse, "ACNAME" + i));
                                addressFromAccounts.add(getTagValue(accountResponse, "ADDRESS" + i));
                                cityFromAccounts.add(getTagValue(accountResponse, "CITY" + i));
                                countryFromAccounts.add(getTagValue(accountResponse, "COUNTRY" + i));
                                mobileFromAccounts.add(getTagValue(accountResponse, "MOBILE" + i));
                            }
                        }
                    } else {
                        resultMsg = getTagValue(accountResponse, "RESULTDESC");
                    }
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    resultMsg = getResources().getString(R.string.errMsg5);
                    handler.sendEmptyMessage(0);
                } finally {
                    // Runs on every path, including the early return for an HTML page, so the
                    // client's connections are always released.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        };
        accountsThread.start();
    }

    /**
     * Builds the account-list request. Each call gets a fresh UUID as its unique request number,
     * and sessionTags is added just before the closing tag.
     */
    private String buildgetAccLsRequestString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<VSTLREQUEST>");
        sb.append("<REQUESTTYPE>GETACTIVEACNOLIST</REQUESTTYPE>");
        sb.append("<ISFOREX>1</ISFOREX>");
        sb.append("<UNIQUEREQNO>").append(UUID.randomUUID().toString()).append("</UNIQUEREQNO>");
        sb.append("<PROGID>312</PROGID>");
        sb.append("<CHANNEL>MB</CHANNEL>");
        sb.append("<SUBCHANNEL>MB</SUBCHANNEL>");
        sb.append("<APPSERVLOG>").append("APP1").append("</APPSERVLOG>");
        sb.append("<USERIDLOG>").append(currentUserId).append("</USERIDLOG>");
        sb.append("<USERALPHACODE>").append(currentUserId).append("</USERALPHACODE>");
        sb.append("<CUSTID>").append(customerId).append("</CUSTID>");
        sb.append("<CUSTOMERGROUP>0</CUSTOMERGROUP>");
        sb.append(sessionTags);
        sb.append("</VSTLREQUEST>");
        return sb.toString();
    }

    /**
     * Builds the preview step: PREVIEW 1 and GENPIN 1, with EMAILPIN empty and OTPID 0. The
     * account number is the acnoFromAccounts entry at the spinner position, so at position 0 it
     * would be the placeholder text.
     */
    final String buildeKasRegistrationString() {
        StringBuilder sb = new StringBuilder();
        int accno = accountSpinner.getSelectedItemPosition();
        String strAccountNumber = acnoFromAccounts.get(accno);
        sb.append("<VSTLREQUEST>");
        sb.append("<REQUESTTYPE>REGEKASH</REQUESTTYPE>");
        sb.append("<UNIQUEREQNO>").append(UUID.randomUUID().toString()).append("</UNIQUEREQNO>");
        sb.append("<PROGID>312</PROGID>");
        sb.append("<CHANNEL>MB</CHANNEL>");
        sb.append("<SUBCHANNEL>MB</SUBCHANNEL>");
        sb.append("<APPSERVLOG>").append("APP1").append("</APPSERVLOG>");
        sb.append("<USERIDLOG>").append(currentUserId).append("</USERIDLOG>");
        sb.append("<USERALPHACODE>").append(currentUserId).append("</USERALPHACODE>");
        sb.append("<CRACNO>").append(strAccountNumber).append("</CRACNO>");
        sb.append("<CUSTID>").append(customerId).append("</CUSTID>");
        sb.append("<CUSTOMERGROUP>0</CUSTOMERGROUP>");
        sb.append("<TPIN>").append(currentUserId).append("</TPIN>");
        sb.append("<EMAILPIN></EMAILPIN>");
        sb.append("<TRNDATE>").append(workingDate).append("</TRNDATE>");
        sb.append("<ATTEMPTNO>0</ATTEMPTNO>");
        sb.append("<PREVIEW>1</PREVIEW>");
        sb.append("<GENERATE>0</GENERATE>");
        sb.append("<GENPIN>1</GENPIN>");
        sb.append("<GENTRN>0</GENTRN>");
        sb.append("<STATUS>0</STATUS>");
        sb.append("<EMAILID>").append(customerEmailId).append("</EMAILID>");
        sb.append("<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>");
        sb.append("<OTPID>0</OTPID>");
        sb.append("<SMSPWDREQ>1</SMSPWDREQ>");
        sb.append("<UPDATEMODE>0</UPDATEMODE>");
        // htmlEncode escapes characters such as & and <, so "A&B" is sent as "A&amp;B" and cannot
        // break the XML.
        sb.append("<ALIASNAME>").append(TextUtils.htmlEncode(etAlias.getText().toString())).append("</ALIASNAME>");
        sb.append("<CELLNO>").append(customerMobileNo).append("</CELLNO>");
        sb.append(sessionTags);
        sb.append("</VSTLREQUEST>");
        return sb.toString();
    }

    /**
     * Builds the confirm step. It matches the preview request except that PREVIEW and GENPIN are
     * 0, EMAILPIN carries the entered code, and OTPID comes from strOtpId. Account and alias are
     * read again here, so changing them between the two steps sends different values.
     */
    final String buildeKasRegistrationConfirmString() {
        StringBuilder sb = new StringBuilder();
        int accno = accountSpinner.getSelectedItemPosition();
        String strAccountNumber = acnoFromAccounts.get(accno);
        sb.append("<VSTLREQUEST>");
        sb.append("<REQUESTTYPE>REGEKASH</REQUESTTYPE>");
        sb.append("<UNIQUEREQNO>").append(UUID.randomUUID().toString()).append("</UNIQUEREQNO>");
        sb.append("<PROGID>312</PROGID>");
        sb.append("<CHANNEL>MB</CHANNEL>");
        sb.append("<SUBCHANNEL>MB</SUBCHANNEL>");
        sb.append("<APPSERVLOG>").append("APP1").append("</APPSERVLOG>");
        sb.append("<USERIDLOG>").append(currentUserId).append("</USERIDLOG>");
        sb.append("<USERALPHACODE>").append(currentUserId).append("</USERALPHACODE>");
        sb.append("<CRACNO>").append(strAccountNumber).append("</CRACNO>");
        sb.append("<CUSTID>").append(customerId).append("</CUSTID>");
        sb.append("<CUSTOMERGROUP>0</CUSTOMERGROUP>");
        sb.append("<TPIN>").append(currentUserId).append("</TPIN>");
        // The code typed into OtpPin is passed through xorEncodeBase64 before it is placed in the
        // request.
        sb.append("<EMAILPIN>").append(xorEncodeBase64(OtpPin.getText().toString())).append("</EMAILPIN>");
        sb.append("<TRNDATE>").append(workingDate).append("</TRNDATE>");
        sb.append("<ATTEMPTNO>0</ATTEMPTNO>");
        sb.append("<PREVIEW>0</PREVIEW>");
        sb.append("<GENERATE>0</GENERATE>");
        sb.append("<GENPIN>0</GENPIN>");
        sb.append("<GENTRN>0</GENTRN>");
        sb.append("<STATUS>0</STATUS>");
        sb.append("<EMAILID>").append(customerEmailId).append("</EMAILID>");
        sb.append("<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>");
        sb.append("<OTPID>").append(strOtpId).append("</OTPID>");
        sb.append("<SMSPWDREQ>1</SMSPWDREQ>");
        sb.append("<UPDATEMODE>0</UPDATEMODE>");
        sb.append("<ALIASNAME>").append(TextUtils.htmlEncode(etAlias.getText().toString())).append("</ALIASNAME>");
        sb.append("<CELLNO>").append(customerMobileNo).append("</CELLNO>");
        sb.append(sessionTags);
        sb.append("</VSTLREQUEST>");
        return sb.toString();
    }

}

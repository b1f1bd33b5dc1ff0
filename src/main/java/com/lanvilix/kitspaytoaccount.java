/*
 * Hosts the interbank transfer screen. On creation it binds the debit account, saved beneficiary
 * and bank spinners to shared lists, then loads the beneficiary list and, from that load's
 * handler, the bank list. Each load posts a checksummed XML request over HTTPS on a worker thread
 * and returns its results through a Handler on the UI thread. The worker fills local lists, and
 * the handler copies them into the adapter-backed lists, so adapters change only on the UI thread.
 * The fields from drAcNo to otpRequired hold the transaction in progress; PaymentClickListener and
 * PaymentHandler fill them, and c_payPreviewRequest and c_payConfirmRequest turn them into
 * KITSPAYMENT requests.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.apache.http.HttpEntity;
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
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class kitspaytoaccount extends SessionActivity {

    /**
     * requestXml, signature and responseXml are shared by both loader threads, and each load
     * overwrites them. The two loads do not overlap, because loadBankList starts only from
     * initialload's handler.
     */
    String requestXml = "";
    String signature = "";
    String responseXml = null;
    // last finished initial load: 1 = beneficiary list, 2 = bank list
    Integer lastFinishedLoad;
    /**
     * Starts as null, and onCreate sets it to "". Worker threads write a server RESULTDESC or the
     * errMsg5 text here, the UI handlers display it, and PaymentHandler treats any non-empty value
     * as failure.
     */
    String errorMessage = null;
    String drAcNo = null;
    String recAcNo = null;
    String bankName = null;
    String bankCode = null;
    String amount = null;
    String trnPin = null;
    String otpPin = null;
    /**
     * PaymentHandler treats the value "1" in emailSent or smsSent as an OTP sent through that
     * channel.
     */
    String emailSent = null;
    String smsSent = null;
    /**
     * Sent back as TSCROLLID in the confirm request, and cleared before each preview.
     */
    String scrollId = null;
    Boolean otpRequired = false;

    HashMap<String, String> hBankList = new HashMap<>();
    /**
     * These static lists back the beneficiary spinner and stay index-aligned: position i in
     * crAcNoList, recNameList and bankCodeList describes the same beneficiary, with index 0 the
     * placeholder. Being static, they outlive one activity instance, which is why onCreate clears
     * them.
     */
    public static ArrayList<String> crAcNoList = new ArrayList<>();
    public static ArrayList<String> recNameList = new ArrayList<>();
    public static ArrayList<String> bankCodeList = new ArrayList<>();

    TableLayout tblMsg;
    Spinner cmbDrAcNo, cmbCrAcNo, cmbBank;
    TextView strMsg;
    ArrayAdapter<String> drAdapter, crAdapter, bankAdapter;
    /**
     * One non-cancellable progress dialog is shared by the list loads and the payment steps, and
     * each handler here dismisses it first.
     */
    ProgressDialog progress82;

    /**
     * Builds the KISTBANKLIST request. UNIQUEREQNO is a fresh random UUID on every call, so no two
     * requests carry the same number. sessionTags goes just before the closing tag, and the caller
     * signs the result.
     */
    private String c_bankList() {
        StringBuilder requestBuilder = new StringBuilder();
        requestBuilder.append("<VSTLREQUEST>");
        requestBuilder.append("<REQUESTTYPE>KISTBANKLIST</REQUESTTYPE>");
        requestBuilder.append("<UNIQUEREQNO>").append(UUID.randomUUID().toString()).append("</UNIQUEREQNO>");
        requestBuilder.append("<PROGID>162</PROGID>");
        requestBuilder.append("<CHANNEL>MB</CHANNEL>");
        requestBuilder.append("<SUBCHANNEL>MB</SUBCHANNEL>");
        requestBuilder.append("<APPSERVLOG>APP1</APPSERVLOG>");
        requestBuilder.append("<USERIDLOG>").append(currentUserId).append("</USERIDLOG>");
        requestBuilder.append("<USERALPHACODE>").append(currentUserId).append("</USERALPHACODE>");
        requestBuilder.append(sessionTags);
        requestBuilder.append("</VSTLREQUEST>");
        return requestBuilder.toString();
    }

    /**
     * Matches c_bankList except for the request type KISTBENFLIST; both send PROGID 162.
     */
    private String c_transList() {
        StringBuilder requestBuilder = new StringBuilder();
        requestBuilder.append("<VSTLREQUEST>");
        requestBuilder.append("<REQUESTTYPE>KISTBENFLIST</REQUESTTYPE>");
        requestBuilder.append("<UNIQUEREQNO>").append(UUID.randomUUID().toString()).append("</UNIQUEREQNO>");
        requestBuilder.append("<PROGID>162</PROGID>");
        requestBuilder.append("<CHANNEL>MB</CHANNEL>");
        requestBuilder.append("<SUBCHANNEL>MB</SUBCHANNEL>");
        requestBuilder.append("<APPSERVLOG>APP1</APPSERVLOG>");
        requestBuilder.append("<USERIDLOG>").append(currentUserId).append("</USERIDLOG>");
        requestBuilder.append("<USERALPHACODE>").append(currentUserId).append("</USERALPHACODE>");
        requestBuilder.append(sessionTags);
        requestBuilder.append("</VSTLREQUEST>");
        return requestBuilder.toString();
    }

    /**
     * Preview form of KITSPAYMENT (PREVIEW 1) built from the current transaction fields. Unlike
     * the list requests, it carries CUSTID and omits USERIDLOG. Values are appended as stored on
     * the activity, so they must be set before this is called.
     */
    final String c_payPreviewRequest() {
        StringBuilder requestBuilder = new StringBuilder();
        requestBuilder.append("<VSTLREQUEST>");
        requestBuilder.append("<REQUESTTYPE>KITSPAYMENT</REQUESTTYPE>");
        requestBuilder.append("<UNIQUEREQNO>").append(UUID.randomUUID().toString()).append("</UNIQUEREQNO>");
        requestBuilder.append("<PROGID>163</PROGID>");
        requestBuilder.append("<CHANNEL>MB</CHANNEL>");
        requestBuilder.append("<SUBCHANNEL>MB</SUBCHANNEL>");
        requestBuilder.append("<APPSERVLOG>APP1</APPSERVLOG>");
        requestBuilder.append("<USERALPHACODE>").append(currentUserId).append("</USERALPHACODE>");
        requestBuilder.append("<CUSTID>").append(customerId).append("</CUSTID>");
        requestBuilder.append("<DRACNO>").append(drAcNo).append("</DRACNO>");
        requestBuilder.append("<AMOUNT>").append(amount).append("</AMOUNT>");
        requestBuilder.append("<REFTYPE>2</REFTYPE>");
        requestBuilder.append("<RECACNO>").append(recAcNo).append("</RECACNO>");
        requestBuilder.append("<BNKCD>").append(bankCode).append("</BNKCD>");
        requestBuilder.append("<REFERANCE></REFERANCE>");
        requestBuilder.append("<PREVIEW>1</PREVIEW>");
        requestBuilder.append(sessionTags);
        requestBuilder.append("</VSTLREQUEST>");
        return requestBuilder.toString();
    }

    /**
     * Same body as the preview but with PREVIEW 0, the two PINs and TSCROLLID. The transaction PIN
     * and the OTP pass through xorEncodeBase64 and are trimmed, so any whitespace at the ends of
     * the encoded text is dropped before sending.
     */
    final String c_payConfirmRequest() {
        StringBuilder requestBuilder = new StringBuilder();
        requestBuilder.append("<VSTLREQUEST>");
        requestBuilder.append("<REQUESTTYPE>KITSPAYMENT</REQUESTTYPE>");
        requestBuilder.append("<UNIQUEREQNO>").append(UUID.randomUUID().toString()).append("</UNIQUEREQNO>");
        requestBuilder.append("<PROGID>163</PROGID>");
        requestBuilder.append("<CHANNEL>MB</CHANNEL>");
        requestBuilder.append("<SUBCHANNEL>MB</SUBCHANNEL>");
        requestBuilder.append("<APPSERVLOG>APP1</APPSERVLOG>");
        requestBuilder.append("<USERALPHACODE>").append(currentUserId).append("</USERALPHACODE>");
        requestBuilder.append("<CUSTID>").append(customerId).append("</CUSTID>");
        requestBuilder.append("<DRACNO>").append(drAcNo).append("</DRACNO>");
        requestBuilder.append("<AMOUNT>").append(amount).append("</AMOUNT>");
        requestBuilder.append("<REFTYPE>2</REFTYPE>");
        requestBuilder.append("<RECACNO>").append(recAcNo).append("</RECACNO>");
        requestBuilder.append("<BNKCD>").append(bankCode).append("</BNKCD>");
        requestBuilder.append("<REFERANCE></REFERANCE>");
        requestBuilder.append("<TPIN>").append(xorEncodeBase64(trnPin).trim()).append("</TPIN>");
        requestBuilder.append("<EMAILPIN>").append(xorEncodeBase64(otpPin).trim()).append("</EMAILPIN>");
        requestBuilder.append("<TSCROLLID>").append(scrollId).append("</TSCROLLID>");
        requestBuilder.append("<PREVIEW>0</PREVIEW>");
        requestBuilder.append(sessionTags);
        requestBuilder.append("</VSTLREQUEST>");
        return requestBuilder.toString();
    }

    /**
     * Fetches the bank list on a worker thread into local lists. kitsBankCodes, kitsBankNames and
     * kitsBankAltCodes, which back the bank spinner and its lookups, are replaced only inside the
     * handler, all three together, which keeps them index-aligned.
     */
    private void loadBankList() {
        final ArrayList<String> bankCodes = new ArrayList<>();
        final ArrayList<String> bankNames = new ArrayList<>();
        final ArrayList<String> codes = new ArrayList<>();
        // Created on the calling thread, which is the UI thread because this method runs from
        // initialload's handler, so handleMessage runs there too.
        Handler responseHandler = new Handler() {
            public void handleMessage(Message msg) {
                progress82.dismiss();
                // Only a message carrying the list object replaces the shared lists.
                // sendEmptyMessage leaves obj null, so early exits and exceptions keep the current
                // lists, while errorMessage is shown in every case.
                if (msg.obj != null) {
                    kitsBankCodes.clear();
                    kitsBankCodes.addAll(bankCodes);
                    kitsBankNames.clear();
                    kitsBankNames.addAll(bankNames);
                    kitsBankAltCodes.clear();
                    kitsBankAltCodes.addAll(codes);
                    bankAdapter.notifyDataSetChanged();
                }
                strMsg.setText(errorMessage);
                toggleTableVisibility(strMsg, tblMsg);
            }
        };
        Thread thread = new Thread() {
            public void run() {
                HttpClient httpClient = null;
                try {
                    requestXml = c_bankList();
                    // The hash covers exactly the XML built on the line above, and the checksum is
                    // appended to it, so requestXml must not change between building and signing.
                    signature = sha512Safe(requestXml);
                    requestXml = appendChecksum(requestXml, signature);
                    responseXml = null;
                    httpClient = new DefaultHttpClient();
                    HttpParams httpParams = httpClient.getParams();
                    // 120000 ms, that is two minutes, both for connecting and for each socket
                    // read.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                    HttpConnectionParams.setSoTimeout(httpParams, 120000);
                    HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/GetKitsBankList");
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("strRequest", requestXml));
                    // The XML travels as the form field strRequest, URL-encoded in UTF-8.
                    httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                    HttpEntity response = httpClient.execute(httpPost).getEntity();
                    if (response != null) {
                        // The whole response is upper-cased, so every tag value read later,
                        // RESULTDESC included, comes out in capitals.
                        responseXml = EntityUtils.toString(response).toUpperCase();
                        // A normal response also sends an empty message here. The handler
                        // therefore runs once with obj null, closing the dialog early, and again
                        // with the list after parsing. An HTML page ends the load instead.
                        if (!responseXml.startsWith("<!DOCTYPE") && !responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            responseHandler.sendEmptyMessage(0);
                        } else {
                            lastFinishedLoad = 2;
                            responseHandler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    // indexOf <= 0 also rejects a response that begins with VSTLRESPONSE at
                    // position 0, so the marker must follow at least one character, such as the
                    // opening '<'. A null entity leaves responseXml null, this call throws, and
                    // the catch reports errMsg5.
                    if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
                        lastFinishedLoad = 2;
                        responseHandler.sendEmptyMessage(0);
                        return;
                    }
                    // Index 0 of each list is the placeholder: code "0", the select1 label and
                    // alternate code "0", matching what onCreate seeds.
                    hBankList = new HashMap<>();
                    bankCodes.add(0, "0");
                    bankNames.add(0, getResources().getString(R.string.select1));
                    hBankList.put("0", "0");
                    codes.add(0, "0");
                    String resultCode = SessionActivity.getTagValue(responseXml, "RESULTCODE");
                    if (resultCode.equals("0")) {
                        // COUNT gives the number of numbered entries. With COUNT 3, the loop reads
                        // BCODE1 to BCODE3, BNAME1 to BNAME3 and CODE1 to CODE3 into indexes 1 to
                        // 3, after the placeholder. A non-numeric COUNT throws
                        // NumberFormatException and lands in the catch.
                        int count = Integer.parseInt(SessionActivity.getTagValue(responseXml, "COUNT"));
                        for (int i = 1; i <= count; i++) {
                            bankCodes.add(i, SessionActivity.getTagValue(responseXml, "BCODE" + i));
                            bankNames.add(i, SessionActivity.getTagValue(responseXml, "BNAME" + i));
                            codes.add(i, SessionActivity.getTagValue(responseXml, "CODE" + i));
                        }
                        responseHandler.obtainMessage(0, bankNames).sendToTarget();
                    } else {
                        // On a non-zero RESULTCODE, the server text goes to errorMessage, and the
                        // placeholder-only lists are still sent, so the bank spinner resets to
                        // just the select entry.
                        errorMessage = SessionActivity.getTagValue(responseXml, "RESULTDESC");
                        responseHandler.obtainMessage(0, bankNames).sendToTarget();
                    }
                    lastFinishedLoad = 2;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including timeouts and parse errors, is reported with the
                    // generic errMsg5 text.
                    errorMessage = getResources().getString(R.string.errMsg5);
                    responseHandler.sendEmptyMessage(0);
                } finally {
                    if (httpClient != null)
                        httpClient.getConnectionManager().shutdown();
                }
            }
        };
        thread.start();
    }

    /**
     * Shows the progress dialog and fetches saved beneficiaries on a worker thread, following the
     * same steps as loadBankList. Its handler then starts loadBankList, so the two requests run
     * one after the other.
     */
    private void initialload() {
        progress82.show();
        final ArrayList<String> recAcNos = new ArrayList<>();
        final ArrayList<String> recNames = new ArrayList<>();
        final ArrayList<String> recBankCodes = new ArrayList<>();
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                progress82.dismiss();
                // Only a message with the list replaces crAcNoList, recNameList and bankCodeList.
                // Otherwise they keep the placeholder set in onCreate.
                if (msg.obj != null) {
                    crAcNoList.clear();
                    crAcNoList.addAll(recAcNos);
                    recNameList.clear();
                    recNameList.addAll(recNames);
                    bankCodeList.clear();
                    bankCodeList.addAll(recBankCodes);
                    crAdapter.notifyDataSetChanged();
                }
                strMsg.setText(errorMessage);
                toggleTableVisibility(strMsg, tblMsg);
                // Every path of the worker thread below sends exactly one message, so the bank
                // list is requested once, whether or not this load succeeded.
                loadBankList();
            }
        };
        Thread thread = new Thread() {
            public void run() {
                HttpClient httpClient = null;
                try {
                    requestXml = c_transList();
                    signature = sha512Safe(requestXml);
                    requestXml = appendChecksum(requestXml, signature);
                    httpClient = new DefaultHttpClient();
                    HttpParams httpParams = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                    HttpConnectionParams.setSoTimeout(httpParams, 120000);
                    HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/GetKitsBeneficiaryList");
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("strRequest", requestXml));
                    httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                    HttpEntity response = httpClient.execute(httpPost).getEntity();
                    if (response != null) {
                        responseXml = EntityUtils.toString(response).toUpperCase();
                        // Unlike loadBankList, a normal response sends no message before parsing,
                        // so this handler, and with it loadBankList, runs only once.
                        if (responseXml.startsWith("<!DOCTYPE") || responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            lastFinishedLoad = 1;
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
                        lastFinishedLoad = 1;
                        handler.sendEmptyMessage(0);
                        return;
                    }
                    // Placeholder at index 0: the select1 label for account and name, and bank
                    // code "0".
                    recAcNos.add(0, getResources().getString(R.string.select1));
                    recNames.add(0, getResources().getString(R.string.select1));
                    recBankCodes.add(0, "0");
                    String resultCode = SessionActivity.getTagValue(responseXml, "RESULTCODE");
                    if (resultCode.equals("0")) {
                        // With COUNT 2, the loop reads RACNO1, RNAME1 and RBANKCODE1 into index 1,
                        // and RACNO2, RNAME2 and RBANKCODE2 into index 2.
                        int count = Integer.parseInt(SessionActivity.getTagValue(responseXml, "COUNT"));
                        for (int i = 1; i <= count; i++) {
                            recAcNos.add(i, SessionActivity.getTagValue(responseXml, "RACNO" + i));
                            recNames.add(i, SessionActivity.getTagValue(responseXml, "RNAME" + i));
                            recBankCodes.add(i, SessionActivity.getTagValue(responseXml, "RBANKCODE" + i));
                        }
                        handler.obtainMessage(0, recAcNos).sendToTarget();
                    } else {
                        errorMessage = SessionActivity.getTagValue(responseXml, "RESULTDESC");
                        handler.obtainMessage(0, recAcNos).sendToTarget();
                    }
                    lastFinishedLoad = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    handler.sendEmptyMessage(0);
                } finally {
                    if (httpClient != null)
                        httpClient.getConnectionManager().shutdown();
                }
            }
        };
        thread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater mInflater = LayoutInflater.from(this);
        setContentView(mInflater.inflate(R.layout.kitspaytoaccount, null));
        final FrameLayout frmlay1 = findViewById(R.id.frameLayout1);
        final FrameLayout frmlay2 = findViewById(R.id.frameLayout2);
        tblMsg = findViewById(R.id.tblMsg);
        strMsg = findViewById(R.id.strMsg);
        toggleTableVisibility(strMsg, tblMsg);
        cmbDrAcNo = findViewById(R.id.cmbDrAcNo);
        cmbCrAcNo = findViewById(R.id.cmbCrAcNo);
        final EditText txtRecAcNo = findViewById(R.id.txtRecAcNo);
        cmbBank = findViewById(R.id.cmbBank);
        final EditText txtAmount = findViewById(R.id.txtAmount);
        final TextView txtCnfDrAcNo = findViewById(R.id.txtCnfDrAcNo);
        final TextView txtCnfCrAcNo = findViewById(R.id.txtCnfCrAcNo);
        final TextView txtCnfBank = findViewById(R.id.txtCnfBank);
        final TextView txtCnfAmount = findViewById(R.id.txtCnfAmount);
        final EditText txtTrnPin = findViewById(R.id.txtTrnPin);
        final EditText txtOTPPin = findViewById(R.id.txtOTPPin);
        final TableLayout tblOTPPin = findViewById(R.id.tblOTP);
        drAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, operativeAccountNos);
        drAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbDrAcNo.setAdapter(drAdapter);
        cmbDrAcNo.setClickable(true);
        cmbDrAcNo.requestFocus(0);
        // The static beneficiary lists are cleared and re-seeded, because they can still hold
        // entries from an earlier instance of this screen.
        crAcNoList.clear();
        crAcNoList.add(0, getResources().getString(R.string.select1));
        recNameList.clear();
        recNameList.add(0, getResources().getString(R.string.select1));
        bankCodeList.clear();
        bankCodeList.add(0, "0");
        crAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, crAcNoList);
        crAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbCrAcNo.setAdapter(crAdapter);
        cmbCrAcNo.setClickable(true);
        cmbCrAcNo.requestFocus(0);
        // The three bank lists must keep the same length and order. PaymentClickListener reads
        // kitsBankCodes by bank spinner position, and the beneficiary listener searches
        // kitsBankAltCodes to find that position.
        kitsBankCodes.clear();
        kitsBankAltCodes.clear();
        kitsBankCodes.add(0, "0");
        kitsBankNames.clear();
        kitsBankNames.add(0, getResources().getString(R.string.select1));
        hBankList.put("0", "0");
        kitsBankAltCodes.add(0, "0");
        bankAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, kitsBankNames);
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbBank.setAdapter(bankAdapter);
        cmbBank.setClickable(true);
        cmbBank.requestFocus(0);
        frmlay1.setVisibility(View.VISIBLE);
        frmlay2.setVisibility(View.GONE);
        errorMessage = "";
        drAcNo = "";
        recAcNo = "";
        bankName = "";
        bankCode = "";
        amount = "";
        trnPin = "";
        otpPin = "";
        emailSent = "";
        smsSent = "";
        scrollId = "";
        otpRequired = false;
        // progress82 must exist before initialload is called, because initialload shows it at
        // once.
        progress82 = new ProgressDialog(this);
        progress82.setMessage(getResources().getString(R.string.waitMsg));
        progress82.setTitle(R.string.bank_name);
        progress82.setIndeterminate(true);
        progress82.setIcon(R.drawable.icon);
        progress82.setCancelable(false);
        initialload();
        ImageView imgSignOut = findViewById(R.id.imageViewSignOut);
        imgSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog(kitspaytoaccount.this);
            }
        });
        ImageView imgHome = findViewById(R.id.imageViewHome);
        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // One builder is shared by the submit and confirm listeners. Each setMessage replaces the
        // earlier text, and each show creates a new dialog.
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.bank_name);
        alertBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                return;
            }
        });
        cmbCrAcNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                strMsg.setText("");
                toggleTableVisibility(strMsg, tblMsg);
                if (position == 0) {
                    txtRecAcNo.setText("");
                    cmbBank.setSelection(0);
                } else {
                    // The beneficiary's bank code is matched against kitsBankAltCodes, not
                    // kitsBankCodes, ignoring case. The loop keeps the last match, and without a
                    // match bankPosn stays 0, the placeholder. A code found at alternate-code
                    // index 4 selects bank spinner position 4.
                    String accountNo = crAcNoList.get(position).toString();
                    String bankCode = bankCodeList.get(position).toString();
                    int bankPosn = 0;
                    for (int i = 0; i <= (kitsBankAltCodes.size() - 1); i++) {
                        if (kitsBankAltCodes.get(i).toString().equalsIgnoreCase(bankCode)) {
                            bankPosn = i;
                        }
                    }
                    cmbBank.setSelection(bankPosn);
                    txtRecAcNo.setText(accountNo);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // The submit listener validates the form and runs the preview. ConfirmClickListener13 gets
        // the same builder and many of the same views for the confirm button.
        Button submit = findViewById(R.id.btnSubmit);
        submit.setOnClickListener(new PaymentClickListener(this, alertBuilder, txtRecAcNo, txtAmount, frmlay1, frmlay2,
                txtCnfDrAcNo, txtCnfCrAcNo, txtCnfBank, txtCnfAmount, txtTrnPin, tblOTPPin));
        Button confirm = findViewById(R.id.btnConfirm);
        confirm.setOnClickListener(new ConfirmClickListener13(this, alertBuilder, txtTrnPin, txtOTPPin, frmlay1, frmlay2,
                txtRecAcNo, txtAmount, txtCnfDrAcNo, txtCnfCrAcNo, txtCnfBank));
        Button cancel = findViewById(R.id.btnCancel);
        // Returns to the entry form and blanks every input and confirmation field. The activity's
        // transaction fields keep their values until the next submit that passes validation
        // overwrites them.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strMsg.setText("");
                cmbDrAcNo.setSelection(0);
                cmbCrAcNo.setSelection(0);
                txtRecAcNo.setText("");
                cmbBank.setSelection(0);
                txtAmount.setText("");
                txtCnfDrAcNo.setText("");
                txtCnfCrAcNo.setText("");
                txtCnfBank.setText("");
                txtCnfAmount.setText("");
                txtTrnPin.setText("");
                txtOTPPin.setText("");
                frmlay1.setVisibility(View.VISIBLE);
                frmlay2.setVisibility(View.GONE);
                toggleTableVisibility(strMsg, tblMsg);
                return;
            }
        });
    }

    /**
     * This and the lifecycle overrides below only defer to SessionActivity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

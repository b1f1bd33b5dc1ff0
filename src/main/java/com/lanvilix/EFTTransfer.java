/*
 * Runs the screen for an outgoing EFT transfer. onCreate seeds the static lookup lists, binds the
 * spinners to adapters and starts loadBeneficiaries; when that finds beneficiaries it goes on to
 * loadCurrencyRates. Choosing a debit account starts fetchAccountBalance. Every network call
 * builds an XML request, signs it with sha512Safe and appendChecksum, and posts it from a worker
 * thread. The thread passes its result to a UI-thread Handler through the shared responseXml and
 * errorMessage fields. SubmitRequestThread sends buildTransferPreviewRequest and SaveRequestThread
 * sends buildTransferRequest, and the preview's SCROLLID, kept in scrollId, links the second
 * request to the first.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import org.apache.http.util.EntityUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Members used here without qualification, such as customerId, customerBranchCode, workingDate,
 * sessionTags, operativeAccountNos, getTagValue, isNetworkAvailable and xorEncodeBase64, are
 * inherited through SessionActivity.
 */
public class EFTTransfer extends SessionActivity {
    private TextView balanceView;
    private TextView accountNameView;
    /**
     * Made visible only after a balance fetch succeeds, and hidden again on any balance error.
     */
    private LinearLayout accountDetailsLayout;
    LinearLayout payeDetailsLayout;
    LinearLayout vatDetailsLayout;
    /**
     * These confirmation-form sections for PAYE and VAT details are switched on when OK is pressed
     * in the confirm dialog, not while the user is entering data.
     */
    private LinearLayout cnfPayeDetailsLayout;
    private LinearLayout cnfVatDetailsLayout;
    //control for EFT Transfer
    Spinner debitAccountSpinner;
    Spinner transactionTypeSpinner;
    Spinner currencySpinner;
    Spinner beneficiarySpinner;
    EditText bankCodeField;
    EditText branchField;
    EditText beneficiaryAccountField;
    EditText beneficiaryNameField;
    EditText particularsField;
    /**
     * The PIN and OTP fields are package-private because SaveClickListener reads them directly to
     * check that they are filled before saving.
     */
    EditText transactionPinField;
    EditText otpPinField;
    Spinner paymentTypeSpinner;
    private TextView cnfPinNumberView;
    private TextView cnfPayePaymentTypeView;
    private EditText vatRegNameField;
    private EditText vatNumberField;
    private EditText vatReturnSerialField;
    Spinner vatPaymentTypeSpinner;
    private EditText vatReferenceNoField;
    private Spinner vatMonthSpinner;
    private Spinner vatYearSpinner;
    private TextView cnfMonthYearView;
    private ImageView signOutImage;
    private ImageView homeImage;
    EditText amountField;
    private Button submitButton;
    private Button saveButton;
    /**
     * A single non-cancelable progress dialog serves every network call here and in the save and
     * submit handlers. Each call shows it before starting its thread, and the matching handler
     * dismisses it on every path.
     */
    ProgressDialog progressDialog8;
    private ArrayAdapter<String> debitAccountAdapter;
    private ArrayAdapter<String> currencyAdapter;
    private ArrayAdapter<String> beneficiaryAdapter;
    private ArrayAdapter<String> vatTypeAdapter;
    private ArrayAdapter<String> paymentTypeAdapter;
    private ArrayAdapter<String> transactionTypeAdapter;
    /**
     * The entry form and the confirmation form share the screen. Pressing OK in the confirm dialog
     * hides the first and shows the second.
     */
    private ScrollView mainScrollView;
    private ScrollView confirmScrollView;
    /**
     * These static beneficiary lists are parallel. Index 0 holds a placeholder and index i
     * (1..COUNT) holds beneficiary i from the reply, so a beneficiarySpinner position indexes
     * every list. Being static, they outlive the activity, which is why onCreate clears and
     * reseeds them.
     */
    public static ArrayList<String> accountNumbers = new ArrayList<String>();//account number
    public static ArrayList<String> accountNames = new ArrayList<String>();
    public static ArrayList<String> beneficiaryBicCodes = new ArrayList<String>();
    public static ArrayList<String> beneficiaryBankAccountNumbers = new ArrayList<String>();
    public static ArrayList<String> beneficiaryBicNames = new ArrayList<String>();
    public static ArrayList<String> beneficiaryBankCodes = new ArrayList<String>();
    public static ArrayList<String> beneficiaryBranchNames = new ArrayList<String>();
    public static ArrayList<String> beneficiaryBranchCodes = new ArrayList<String>();
    /**
     * Currency lists use the same layout, with a placeholder at 0 and entries from 1.
     * currencyCodes also backs currencySpinner, so the spinner position selects the CURRENCYCODE
     * that is sent.
     */
    public static ArrayList<String> currencyCodes = new ArrayList<String>();
    public static ArrayList<String> currencyNoteRates = new ArrayList<String>();
    public static ArrayList<String> currencyKbaCodes = new ArrayList<String>();
    public static ArrayList<String> currencyBuyRates = new ArrayList<String>();
    public static ArrayList<String> currencySellRates = new ArrayList<String>();
    /**
     * Each name list and code list is seeded in onCreate with matching indexes. A spinner shows
     * the names, and its position picks the code sent to the server.
     */
    public static ArrayList<String> paymentTypeNames = new ArrayList<String>();
    public static ArrayList<String> paymentTypeCodes = new ArrayList<String>();
    public static ArrayList<String> vatTypeNames = new ArrayList<String>();
    public static ArrayList<String> vatTypeCodes = new ArrayList<String>();
    /**
     * Holds SCROLLID from the last successful preview, stored by SubmitResultHandler.
     * buildTransferRequest sends it as TSCROLLID, and it stays empty until a preview succeeds.
     */
    String scrollId = "";
    //control on confirm form
    private TextView cnfAccountNumberView;
    /**
     * Read-only copies of the entered values, filled in the confirm dialog's OK handler so the
     * user can check them before saving.
     */
    private TextView cnfBalanceView;
    private TextView cnfTrnTypeView;
    private TextView cnfTrnAmountView;
    private TextView cnfBeneficiaryNameView;
    private TextView cnfBeneficiaryBankCodeView;
    private TextView cnfBeneficiaryBranchCodeView;
    private TextView cnfParticularView;
    private TextView cnfRegNameView; //vat registeration name
    private TextView cnfVatNumberView;//vat number
    private TextView cnfVatMonthYearView;
    private TextView cnfReturnSerialNumberView;//vat retun serial number
    private TextView cnfVatPaymentTypeView;
    private TextView cnfVatRefNoView;
    //controls for transaction type = 1
    private EditText employerNameField;
    private EditText referenceNoField;
    private EditText payePinField;
    private Spinner payeMonthSpinner;
    private Spinner payeYearSpinner;
    private TextView cnfEmployerNameView;
    private TextView cnfRefNoView;
    //transaction voucher details
    private ArrayList<String> voucherTypeCodes = new ArrayList<String>();
    private ArrayList<String> transactionTypeNames = new ArrayList<String>();
    /**
     * Shared by each worker thread and its handler. The thread writes requestXml,
     * requestSignature, responseXml and errorMessage before sending message 0, and the handler
     * reads them. An empty errorMessage signals success. Every call writes these same fields, so a
     * later call's values replace an earlier one's.
     */
    String responseXml = "", requestXml = "", errorMessage = "", requestSignature = "";

    /**
     * Builds the GETBENEFICIARYDETAILS envelope with a fresh random UUID as UNIQUEREQNO, the
     * trimmed user code and the session tags before the closing root tag. The caller signs the
     * result afterwards.
     */
    private String buildBeneficiaryRequest(String customerAlocode) {

        return "<VSTLREQUEST><REQUESTTYPE>GETBENEFICIARYDETAILS</REQUESTTYPE><UNIQUEREQNO>"
                + UUID.randomUUID().toString()
                + "</UNIQUEREQNO><PROGID>77</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>"
                + customerAlocode.trim() + "</USERALPHACODE><REFTYPE>5</REFTYPE>" + sessionTags + "</VSTLREQUEST>";
    }

    /**
     * Builds a balance request for the given account number, with the session's customer id and a
     * fresh UUID for UNIQUEREQNO.
     */
    private String buildBalanceRequest(String acno) {

        return "<VSTLREQUEST><REQUESTTYPE>GETBALANCE</REQUESTTYPE><UNIQUEREQNO>"
                + UUID.randomUUID().toString()
                + "</UNIQUEREQNO><PROGID>1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><ACNO>"
                + acno + "</ACNO><CUSTID>" + customerId + "</CUSTID><CUSTOMERGROUP>0</CUSTOMERGROUP>" + sessionTags + "</VSTLREQUEST>";
    }

    /**
     * Fetches the clear balance and account name of the selected debit account and shows them. The
     * debit account spinner listener calls it. There is no network-availability check first, so
     * with no connection the failed execute lands in the catch block and shows errMsg5.
     */
    private void fetchAccountBalance() {
        // Created on the UI thread, so handleMessage runs there and may touch views. The worker
        // thread only signals it, and the data travels through the shared fields.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Dismissed before either branch so the non-cancelable dialog never stays up.
                progressDialog8.dismiss();
                if (errorMessage.length() > 0) {
                    // On error the details section is hidden, so a previous account's balance is
                    // not left showing for the new selection.
                    accountDetailsLayout.setVisibility(View.GONE);
                    new AlertDialog.Builder(EFTTransfer.this).setTitle(R.string.bank_name)
                            .setMessage(errorMessage).setNeutralButton(R.string.ok, null).show();
                } else {
                    accountDetailsLayout.setVisibility(View.VISIBLE);
                    // The reply was uppercased, so tags are looked up in upper case. With the
                    // pattern below, a CLEARBALANCE of 1234567.5 shows as 1,234,567.50 and 0.5
                    // shows as 0.50.
                    Double balance = Double.parseDouble(getTagValue(responseXml, "CLEARBALANCE"));
                    DecimalFormat df = new DecimalFormat("#,###,##0.00");
                    balanceView.setText(df.format(balance));
                    accountNameView.setText(getTagValue(responseXml, "ACCOUNTNAME"));
                }
            }
        };
        // Shown before the thread starts. Because it is not cancelable, the screen stays blocked
        // until the handler dismisses it.
        progressDialog8.show();

        //create the web service call thread
        Thread t = new Thread() {
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    // The spinner position indexes operativeAccountNos, the same list that backs
                    // debitAccountAdapter, so the number sent matches the one shown.
                    requestXml = buildBalanceRequest(operativeAccountNos.get(debitAccountSpinner.getSelectedItemPosition()));
                    // The signature is computed over the unsigned request and then attached by
                    // appendChecksum. Any change to the request text must therefore happen before
                    // sha512Safe runs.
                    requestSignature = sha512Safe(requestXml);
                    requestXml = appendChecksum(requestXml, requestSignature);
                    // Cleared before the call so that nothing from a previous reply can be read as
                    // this call's result.
                    responseXml = null;
                    HttpParams params = httpClient.getParams();
                    // Connect and read timeouts are both 120000 ms (two minutes), so a stalled
                    // server can keep the progress dialog up that long in each phase.
                    HttpConnectionParams.setConnectionTimeout(params, 120000);
                    HttpConnectionParams.setSoTimeout(params, 120000);
                    HttpPost postMethod = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetBalance");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // The signed XML travels as the single form field strRequest, URL-encoded as
                    // UTF-8.
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse httpResponse = httpClient.execute(postMethod);
                    HttpEntity entity = httpResponse.getEntity();
                    if (entity != null) {
                        responseXml = EntityUtils.toString(entity);
                        // Uppercased once here so every later prefix and tag check ignores case.
                        // This also changes the case of text read from the reply, such as
                        // ACCOUNTNAME.
                        responseXml = responseXml.toUpperCase();
                        // A reply that starts with a DOCTYPE or an HTML error title is a web page,
                        // not the XML envelope. errMsg1 reports the DOCTYPE case and errMsg2 the
                        // error page.
                        if (responseXml.toUpperCase().startsWith("<!DOCTYPE")
                                || responseXml.toUpperCase().startsWith(
                                "<HTML><HEAD><TITLE>ERROR")) {
                            if (responseXml.toUpperCase().startsWith(
                                    "<!DOCTYPE")) {
                                errorMessage = getResources()
                                        .getString(R.string.errMsg1);
                            } else {
                                errorMessage = getResources()
                                        .getString(R.string.errMsg2);
                            }
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    // RESULTCODE 0 is the only success value here. Any other code shows the
                    // server's RESULTDESC text.
                    String resultCode = getTagValue(responseXml, "RESULTCODE");

                    if (!resultCode.equals("0")) {
                        errorMessage = getTagValue(responseXml, "RESULTDESC");
                        handler.sendEmptyMessage(0);
                        return;
                    }

                    // Clearing errorMessage is what tells the handler that the call succeeded.
                    errorMessage = "";
                    handler.sendEmptyMessage(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    handler.sendEmptyMessage(0);
                } finally {
                    // Releases the client's connections on every path, including the early returns
                    // above.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        };
        t.start();

    }

    /**
     * Uses the same envelope as the beneficiary request, but the trimmed user code goes in
     * USERIDLOG instead of USERALPHACODE.
     */
    private String buildCurrencyListRequest(String customerAlocode) {

        return "<VSTLREQUEST><REQUESTTYPE>GETCURRENCYLIST</REQUESTTYPE><UNIQUEREQNO>"
                + UUID.randomUUID().toString()
                + "</UNIQUEREQNO><PROGID>77</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"
                + customerAlocode.trim() + "</USERIDLOG>" + sessionTags + "</VSTLREQUEST>";
    }

    /**
     * Loads the currency codes with their note, buy and sell rates and KBA codes into the static
     * currency lists, then refreshes currencySpinner. Its only caller is the loadBeneficiaries
     * handler, after a reply with a COUNT above zero.
     */
    private void loadCurrencyRates() {
        // With no network it shows connotavailable and returns before the progress dialog appears,
        // so nothing is left to dismiss.
        if (!isNetworkAvailable(EFTTransfer.this)) {
            errorMessage = getResources().getString(
                    R.string.connotavailable);
            new AlertDialog.Builder(EFTTransfer.this).setTitle(R.string.bank_name)
                    .setMessage(errorMessage).setNeutralButton(R.string.ok, null).show();
            return;
        }

        progressDialog8.show();


        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog8.dismiss();
                // An empty errorMessage means success. Otherwise the message, from the server or a
                // local resource, is shown in a plain alert and the lists stay as they are.
                if (errorMessage.length() <= 0) {
                    // COUNT gives the number of numbered entries. For COUNT 2 the reply carries
                    // CODE1, CODE2, BUYRATE1, BUYRATE2 and so on, added at indexes 1 and 2 after
                    // the placeholder at 0. A COUNT of 0 leaves only the placeholder.
                    int count = Integer.parseInt(getTagValue(responseXml, "COUNT"));
                    if (count > 0) {
                        int i = 1;

                        for (i = 1; i <= count; i++) {
                            currencyCodes.add(i, getTagValue(responseXml, "CODE" + i));

                            currencyNoteRates.add(i, getTagValue(responseXml,
                                    "NOTRATE" + i));
                            currencyKbaCodes.add(i, getTagValue(responseXml,
                                    "KBACODE" + i));
                            currencyBuyRates.add(i, getTagValue(responseXml,
                                    "BUYRATE" + i));
                            currencySellRates.add(i, getTagValue(responseXml, "SELLRATE" + i));

                        }
                        // currencyAdapter wraps currencyCodes itself, so notifying it is enough
                        // for the spinner to show the new codes.
                        currencyAdapter.notifyDataSetChanged();

                    }

                } else {
                    new AlertDialog.Builder(EFTTransfer.this).setTitle(R.string.bank_name)
                            .setMessage(errorMessage).setNeutralButton(R.string.ok, null).show();
                }
            }

        };


        //create the web service call thread
        Thread t = new Thread() {
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    // currentUserId supplies the user code for USERIDLOG.
                    requestXml = buildCurrencyListRequest(currentUserId);
                    requestSignature = sha512Safe(requestXml);
                    requestXml = appendChecksum(requestXml, requestSignature);
                    responseXml = null;
                    HttpParams params = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(params, 120000);
                    HttpConnectionParams.setSoTimeout(params, 120000);
                    HttpPost postMethod = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetCurrencyList");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse httpResponse = httpClient.execute(postMethod);
                    HttpEntity entity = httpResponse.getEntity();
                    // If there is no entity, responseXml stays null, indexOf below throws, and the
                    // catch block reports errMsg5.
                    if (entity != null) {
                        responseXml = EntityUtils.toString(entity);
                        responseXml = responseXml.toUpperCase();
                        if (responseXml.toUpperCase().startsWith("<!DOCTYPE")
                                || responseXml.toUpperCase().startsWith(
                                "<HTML><HEAD><TITLE>ERROR")) {
                            if (responseXml.toUpperCase().startsWith(
                                    "<!DOCTYPE")) {
                                errorMessage = getResources()
                                        .getString(R.string.errMsg1);
                            } else {
                                errorMessage = getResources()
                                        .getString(R.string.errMsg2);
                            }
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    // Requires VSTLRESPONSE somewhere after the first character. A reply such as
                    // <VSTLRESPONSE>... gives 1 and passes, while a reply without the marker gives
                    // -1 and reports errMsg3.
                    if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
                        errorMessage = getResources()
                                .getString(R.string.errMsg3);
                        handler.sendEmptyMessage(0);
                        return;
                    }


                    String resultCode = getTagValue(responseXml, "RESULTCODE");

                    // As with the balance call, only RESULTCODE 0 counts as success, and any other
                    // code passes RESULTDESC to the handler.
                    if (!resultCode.equals("0")) {

                        errorMessage = getTagValue(responseXml, "RESULTDESC");
                        handler.sendEmptyMessage(0);
                        return;
                    } else {
                        errorMessage = "";
                        handler.sendEmptyMessage(0);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    handler.sendEmptyMessage(0);

                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        };
        t.start();


    }

    /**
     * Builds the preview request from the current form, with PREVIEW 1, GENERATE 0, GENPIN 1 and
     * no TSCROLLID. SubmitRequestThread calls it on its worker thread. Every lookup by spinner
     * position depends on the parallel lists seeded in onCreate and filled by the loaders keeping
     * their indexes aligned with the spinners.
     */
    final String buildTransferPreviewRequest(String customerAlocode) {
        String paymentType = "";
        String vatType = "";
        // Position 0 of the transaction type spinner maps to the placeholder voucher code 0.
        String voucherType = voucherTypeCodes.get(transactionTypeSpinner.getSelectedItemPosition());

        // Position 1 (PAYE) adds the PAYE tags. The employer name goes in RegVatName, and the
        // period is the month item text followed directly by the year item text, with no
        // separator.
        if (transactionTypeSpinner.getSelectedItemPosition() == 1) {
            paymentType =
                    "<PayePinNumber>" + TextUtils.htmlEncode(payePinField.getText().toString()) + "</PayePinNumber>"
                            + "<PayePaymentType>" + paymentTypeCodes.get(paymentTypeSpinner.getSelectedItemPosition()) + "</PayePaymentType>"
                            + "<RegVatName>" + TextUtils.htmlEncode(employerNameField.getText().toString()) + "</RegVatName>"
                            + "<ProcessRefNo>" + TextUtils.htmlEncode(referenceNoField.getText().toString()) + "</ProcessRefNo>"
                            + "<VATPaymentPeriod>" + payeMonthSpinner.getSelectedItem().toString() + payeYearSpinner.getSelectedItem().toString() + "</VATPaymentPeriod>";

        }
        //check whether VAT transaction or not
        if (transactionTypeSpinner.getSelectedItemPosition() == 2) {
            // Position 2 (VAT) adds the VAT tags instead. The two positions exclude each other, so
            // at most one of paymentType and vatType is non-empty.
            vatType =
                    "<RegVatName>" + TextUtils.htmlEncode(vatRegNameField.getText().toString()) + "</RegVatName>"
                            + "<VATNumber>" + TextUtils.htmlEncode(vatNumberField.getText().toString()) + "</VATNumber>"
                            + "<VATReturnSerialNumber>" + TextUtils.htmlEncode(vatReturnSerialField.getText().toString()) + "</VATReturnSerialNumber>"
                            + "<VATTypeReturn>" + vatTypeCodes.get(vatPaymentTypeSpinner.getSelectedItemPosition()) + "</VATTypeReturn>"
                            + "<ProcessRefNo>" + TextUtils.htmlEncode(referenceNoField.getText().toString()) + "</ProcessRefNo>"
                            + "<VATPaymentPeriod>" + vatMonthSpinner.getSelectedItem().toString() + vatYearSpinner.getSelectedItem().toString() + "</VATPaymentPeriod>";
        }

        // Typed text goes through TextUtils.htmlEncode so characters such as < and & cannot break
        // the XML. Bank and branch codes come from the beneficiary lists at the beneficiary
        // spinner position, and the currency code from currencyCodes at the currency spinner
        // position.
        return "<VSTLREQUEST><REQUESTTYPE>EFTOUTTRANSFER</REQUESTTYPE><UNIQUEREQNO>"
                + UUID.randomUUID().toString()
                + "</UNIQUEREQNO><PROGID>77</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>"
                + customerAlocode.trim() + "</USERALPHACODE><TRNDATE>" + workingDate + "</TRNDATE>" +
                "<MODULETYPE>22</MODULETYPE>"
                + "<ATTEMPTNO>0</ATTEMPTNO><CUSTID>" + customerId + "</CUSTID><BANKNAME></BANKNAME><DRACNO>"
                + debitAccountSpinner.getSelectedItem().toString() + "</DRACNO><AMOUNT>"
                + amountField.getText().toString() + "</AMOUNT>" +
                "<VOUCHERTYPE>" + voucherType + "</VOUCHERTYPE>" +
                "<BRANCHCODE>" + customerBranchCode + "</BRANCHCODE>"
                + "<BNKCD>" + beneficiaryBankCodes.get(beneficiarySpinner.getSelectedItemPosition()) + "</BNKCD><BRNCH>"
                + beneficiaryBranchCodes.get(beneficiarySpinner.getSelectedItemPosition()) + "</BRNCH><RECACNO>"
                + TextUtils.htmlEncode(beneficiaryAccountField.getText().toString()) + "</RECACNO><RECNAME>" + TextUtils.htmlEncode(beneficiaryNameField.getText().toString()) + "</RECNAME><PARTICULARS>"
                + TextUtils.htmlEncode(particularsField.getText().toString()) + "</PARTICULARS><BENEFMOBNO></BENEFMOBNO><CURRENCYCODE>"
                + currencyCodes.get(currencySpinner.getSelectedItemPosition())
                + "</CURRENCYCODE><PREVIEW>1</PREVIEW>" + paymentType + vatType + "<GENERATE>0</GENERATE><GENPIN>1</GENPIN><GENTRN>0</GENTRN>"
                + "<TPIN>" + customerAlocode + "</TPIN>"
                + "<EMAILPIN></EMAILPIN>" + sessionTags + "</VSTLREQUEST>";
    }

    /**
     * Builds the final transfer request. It matches the preview except for PREVIEW 0, GENERATE 1
     * and GENPIN 0, the transaction PIN and OTP in TPIN and EMAILPIN, and TSCROLLID carrying
     * scrollId. Before a successful preview, scrollId is still empty and TSCROLLID goes out empty.
     */
    final String buildTransferRequest(String customerAlocode) {
        String paymentType = "";
        String vatType = "";
        // The PAYE and VAT sections below are built exactly as in the preview, so both requests
        // describe the same transfer for the same form state.
        String voucherType = voucherTypeCodes.get(transactionTypeSpinner.getSelectedItemPosition());

        if (transactionTypeSpinner.getSelectedItemPosition() == 1) {
            paymentType =
                    "<PayePinNumber>" + TextUtils.htmlEncode(payePinField.getText().toString()) + "</PayePinNumber>"
                            + "<PayePaymentType>" + paymentTypeCodes.get(paymentTypeSpinner.getSelectedItemPosition()) + "</PayePaymentType>"
                            + "<RegVatName>" + TextUtils.htmlEncode(employerNameField.getText().toString()) + "</RegVatName>"
                            + "<ProcessRefNo>" + TextUtils.htmlEncode(referenceNoField.getText().toString()) + "</ProcessRefNo>"
                            + "<VATPaymentPeriod>" + payeMonthSpinner.getSelectedItem().toString() + payeYearSpinner.getSelectedItem().toString() + "</VATPaymentPeriod>";

        }
        //check whether VAT transaction or not
        if (transactionTypeSpinner.getSelectedItemPosition() == 2) {
            vatType =
                    "<RegVatName>" + TextUtils.htmlEncode(vatRegNameField.getText().toString()) + "</RegVatName>"
                            + "<VATNumber>" + TextUtils.htmlEncode(vatNumberField.getText().toString()) + "</VATNumber>"
                            + "<VATReturnSerialNumber>" + TextUtils.htmlEncode(vatReturnSerialField.getText().toString()) + "</VATReturnSerialNumber>"
                            + "<VATTypeReturn>" + vatTypeCodes.get(vatPaymentTypeSpinner.getSelectedItemPosition()) + "</VATTypeReturn>"
                            + "<ProcessRefNo>" + TextUtils.htmlEncode(referenceNoField.getText().toString()) + "</ProcessRefNo>"
                            + "<VATPaymentPeriod>" + vatMonthSpinner.getSelectedItem().toString() + vatYearSpinner.getSelectedItem().toString() + "</VATPaymentPeriod>";
        }

        // The PIN and OTP go through xorEncodeBase64, not htmlEncode, and its output is placed
        // between the tags as it is.
        return "<VSTLREQUEST><REQUESTTYPE>EFTOUTTRANSFER</REQUESTTYPE><UNIQUEREQNO>"
                + UUID.randomUUID().toString()
                + "</UNIQUEREQNO><PROGID>77</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>"
                + customerAlocode.trim() + "</USERALPHACODE><TRNDATE>" + workingDate + "</TRNDATE>" +
                "<MODULETYPE>22</MODULETYPE>"
                + "<ATTEMPTNO>0</ATTEMPTNO><CUSTID>" + customerId + "</CUSTID><BANKNAME></BANKNAME><DRACNO>"
                + debitAccountSpinner.getSelectedItem().toString() + "</DRACNO><AMOUNT>"
                + amountField.getText().toString() + "</AMOUNT>" +
                "<VOUCHERTYPE>" + voucherType + "</VOUCHERTYPE>" +
                "<BRANCHCODE>" + customerBranchCode + "</BRANCHCODE>"
                + "<BNKCD>" + beneficiaryBankCodes.get(beneficiarySpinner.getSelectedItemPosition()) + "</BNKCD><BRNCH>"
                + beneficiaryBranchCodes.get(beneficiarySpinner.getSelectedItemPosition()) + "</BRNCH><RECACNO>"
                + TextUtils.htmlEncode(beneficiaryAccountField.getText().toString()) + "</RECACNO><RECNAME>" + TextUtils.htmlEncode(beneficiaryNameField.getText().toString()) + "</RECNAME><PARTICULARS>"
                + TextUtils.htmlEncode(particularsField.getText().toString()) + "</PARTICULARS><BENEFMOBNO></BENEFMOBNO><CURRENCYCODE>"
                + currencyCodes.get(currencySpinner.getSelectedItemPosition())
                + "</CURRENCYCODE><PREVIEW>0</PREVIEW>" + paymentType + vatType + "<GENERATE>1</GENERATE><GENPIN>0</GENPIN><GENTRN>0</GENTRN>"
                + "<TPIN>" + xorEncodeBase64(transactionPinField.getText().toString()) + "</TPIN>"
                + "<EMAILPIN>" + xorEncodeBase64(otpPinField.getText().toString()) + "</EMAILPIN><TSCROLLID>" + scrollId + "</TSCROLLID>" + sessionTags + "</VSTLREQUEST>";
    }

    /**
     * Loads the user's saved beneficiaries into the static beneficiary lists and refreshes
     * beneficiarySpinner. Only when COUNT is above zero does it go on to loadCurrencyRates.
     * onCreate starts it as the screen's first network call.
     */
    private void loadBeneficiaries() {
        if (!isNetworkAvailable(EFTTransfer.this)) {
            errorMessage = getResources().getString(
                    R.string.connotavailable);
            new AlertDialog.Builder(EFTTransfer.this).setTitle(R.string.bank_name)
                    .setMessage(errorMessage).setNeutralButton(R.string.ok, null).show();
            return;
        }

        progressDialog8.show();


        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog8.dismiss();
                if (errorMessage.length() <= 0) {
                    // For COUNT 3, the reply's NAME1..NAME3, ACNO1..ACNO3 and the other numbered
                    // tags go to indexes 1..3, matching beneficiarySpinner positions 1..3. Adding
                    // at index i depends on onCreate having put the placeholder at 0.
                    int count = Integer.parseInt(getTagValue(responseXml, "COUNT"));
                    if (count > 0) {
                        int i = 1;

                        for (i = 1; i <= count; i++) {
                            accountNames.add(i, getTagValue(responseXml, "NAME" + i));

                            accountNumbers.add(i, getTagValue(responseXml,
                                    "ACNO" + i));
                            beneficiaryBicCodes.add(i, getTagValue(responseXml,
                                    "RECBICCODE" + i));
                            beneficiaryBankAccountNumbers.add(i, getTagValue(responseXml,
                                    "RECBANKACNO" + i));
                            beneficiaryBicNames.add(i, getTagValue(responseXml, "RECBICNAME" + i));
                            beneficiaryBranchNames.add(i, getTagValue(responseXml, "RECBRANCHNAME" + i));
                            beneficiaryBranchCodes.add(i, getTagValue(responseXml, "RECBRANCH" + i));
                            // Bank codes are read from RECBICCODE, the same tag stored in
                            // beneficiaryBicCodes.
                            beneficiaryBankCodes.add(i, getTagValue(responseXml, "RECBICCODE" + i));
                        }
                        // beneficiaryAdapter wraps accountNames, so this notification makes the
                        // new names appear in beneficiarySpinner.
                        beneficiaryAdapter.notifyDataSetChanged();
                        // Currency loading starts here, after the progress dialog was dismissed
                        // above and this reply was read. The two calls therefore never overlap on
                        // the dialog or on the shared response fields.
                        loadCurrencyRates();
                    }

                } else {
                    new AlertDialog.Builder(EFTTransfer.this).setTitle(R.string.bank_name)
                            .setMessage(errorMessage).setNeutralButton(R.string.ok, null).show();
                }
            }


        };


        //create the web service call thread
        Thread t = new Thread() {
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    requestXml = buildBeneficiaryRequest(currentUserId);
                    requestSignature = sha512Safe(requestXml);
                    requestXml = appendChecksum(requestXml, requestSignature);
                    responseXml = null;
                    HttpParams params = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(params, 120000);
                    HttpConnectionParams.setSoTimeout(params, 120000);
                    HttpPost postMethod = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetOtherBankBeneficiaryDetails");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse httpResponse = httpClient.execute(postMethod);
                    HttpEntity entity = httpResponse.getEntity();
                    if (entity != null) {
                        responseXml = EntityUtils.toString(entity);
                        responseXml = responseXml.toUpperCase();
                        if (responseXml.toUpperCase().startsWith("<!DOCTYPE")
                                || responseXml.toUpperCase().startsWith(
                                "<HTML><HEAD><TITLE>ERROR")) {
                            if (responseXml.toUpperCase().startsWith(
                                    "<!DOCTYPE")) {
                                errorMessage = getResources()
                                        .getString(R.string.errMsg1);
                            } else {
                                errorMessage = getResources()
                                        .getString(R.string.errMsg2);
                            }
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    // Same envelope check as the currency call: without VSTLRESPONSE after the
                    // first character, errMsg3 is shown.
                    if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
                        errorMessage = getResources()
                                .getString(R.string.errMsg3);
                        handler.sendEmptyMessage(0);
                        return;
                    }


                    String resultCode = getTagValue(responseXml, "RESULTCODE");

                    if (!resultCode.equals("0")) {

                        errorMessage = getTagValue(responseXml, "RESULTDESC");
                        handler.sendEmptyMessage(0);
                        return;
                    } else {
                        errorMessage = "";
                        handler.sendEmptyMessage(0);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    handler.sendEmptyMessage(0);

                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        };
        t.start();


    }

    /**
     * Sets up the screen in a fixed order: window flags, layout, dialogs, lookup lists, views,
     * adapters, listeners, and finally the first network call. Later steps use views and lists
     * prepared by earlier ones.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eft_transfer);
        progressDialog8 = new ProgressDialog(this);
        progressDialog8.setMessage(getResources().getString(
                R.string.waitMsg));
        progressDialog8.setTitle(R.string.bank_name);
        progressDialog8.setIndeterminate(true);
        progressDialog8.setIcon(R.drawable.icon);
        // Not cancelable, so the back key cannot dismiss it while a request is running.
        progressDialog8.setCancelable(false);
        //other dialog boxed
        final AlertDialog.Builder validationDialog = new AlertDialog.Builder(EFTTransfer.this);
        validationDialog.setTitle(R.string.bank_name);
        validationDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        // Shown by SubmitResultHandler after a successful preview. OK swaps the entry form for the
        // confirmation form and copies the entered values into it.
        final AlertDialog.Builder confirmDialog = new AlertDialog.Builder(EFTTransfer.this);
        confirmDialog.setTitle(R.string.bank_name);
        confirmDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                mainScrollView.setVisibility(View.GONE);
                confirmScrollView.setVisibility(View.VISIBLE);
                // Position 1 shows the PAYE section and position 2 the VAT section of the
                // confirmation form. Other types hide both.
                if (transactionTypeSpinner.getSelectedItemPosition() == 1) //PAYE Payment
                    cnfPayeDetailsLayout.setVisibility(View.VISIBLE);
                else if (transactionTypeSpinner.getSelectedItemPosition() == 2) //VAT Payment
                    cnfVatDetailsLayout.setVisibility(View.VISIBLE);
                else {
                    cnfPayeDetailsLayout.setVisibility(View.GONE);
                    cnfVatDetailsLayout.setVisibility(View.GONE);
                }
                // Every confirmation view is filled whatever the type, but only the section made
                // visible above is seen.
                cnfEmployerNameView.setText(employerNameField.getText().toString());
                cnfRefNoView.setText(referenceNoField.getText().toString());
                cnfMonthYearView.setText(getResources().getString(R.string.date_of_which_payment_relates)
                        + " - " + payeMonthSpinner.getSelectedItem().toString() + " / " + payeYearSpinner.getSelectedItem().toString());
                cnfPinNumberView.setText(payePinField.getText().toString());
                cnfPayePaymentTypeView.setText(paymentTypeSpinner.getSelectedItem().toString());
                cnfAccountNumberView.setText(debitAccountSpinner.getSelectedItem().toString() + " - " + accountNameView.getText().toString());
                cnfBalanceView.setText(balanceView.getText().toString());
                cnfTrnTypeView.setText(transactionTypeNames.get(transactionTypeSpinner.getSelectedItemPosition()));
                // The amount is parsed again only for display, so 2500 shows as 2,500.00.
                Double amount = Double.parseDouble(amountField.getText().toString());
                DecimalFormat df = new DecimalFormat("#,###,##0.00");
                cnfTrnAmountView.setText(df.format(amount));
                // Each confirmation line pairs the displayed value with the code or number from
                // the parallel lists at the same beneficiary position.
                cnfBeneficiaryNameView.setText(beneficiarySpinner.getSelectedItem().toString() + " - " + accountNumbers.get(beneficiarySpinner.getSelectedItemPosition()));
                cnfBeneficiaryBankCodeView.setText(bankCodeField.getText().toString() + " - " + beneficiaryBicNames.get(beneficiarySpinner.getSelectedItemPosition()));
                cnfBeneficiaryBranchCodeView.setText(beneficiaryBranchCodes.get(beneficiarySpinner.getSelectedItemPosition()) + " - " + beneficiaryBranchNames.get(beneficiarySpinner.getSelectedItemPosition()));
                cnfParticularView.setText(particularsField.getText().toString());
                cnfRegNameView.setText(vatRegNameField.getText().toString());
                cnfVatNumberView.setText(vatNumberField.getText().toString());
                cnfVatMonthYearView.setText("VAT Payment Period : " + vatMonthSpinner.getSelectedItem().toString() + " / " + vatYearSpinner.getSelectedItem().toString());
                cnfReturnSerialNumberView.setText(vatReturnSerialField.getText().toString());
                cnfVatPaymentTypeView.setText(vatPaymentTypeSpinner.getSelectedItem().toString());
                cnfVatRefNoView.setText(vatReferenceNoField.getText().toString());
            }
        });
        //Other dialog boxes
        final AlertDialog.Builder finishDialog = new AlertDialog.Builder(EFTTransfer.this);
        finishDialog.setTitle(R.string.bank_name);
        finishDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                finish();
            }
        });

        // transaction voucher details
        transactionTypeNames.clear();
        // Index 0 is the --Select-- placeholder with code 0, and voucherTypeCodes at i is the
        // VOUCHERTYPE for transactionTypeNames at i. Positions 1 and 2 must stay PAYE and VAT
        // Payment, because the builders and listeners test for those positions.
        voucherTypeCodes.clear();
        voucherTypeCodes.add(0, "0");
        transactionTypeNames.add(0, "--Select--");
        voucherTypeCodes.add(1, "39");
        voucherTypeCodes.add(2, "42");
        voucherTypeCodes.add(3, "55");
        voucherTypeCodes.add(4, "56");
        voucherTypeCodes.add(5, "57");
        voucherTypeCodes.add(6, "58");
        voucherTypeCodes.add(7, "59");
        transactionTypeNames.add(1, "PAYE");
        transactionTypeNames.add(2, "VAT Payment");
        transactionTypeNames.add(3, "Non specific Standing Orders");
        transactionTypeNames.add(4, "Dividend Payment");
        transactionTypeNames.add(5, "Pensions Payment");
        transactionTypeNames.add(6, "Salary Payment");
        transactionTypeNames.add(7, "Direct Credit");

        // payment type for PAYE Details
        paymentTypeCodes.clear();
        // PAYE payment types, with names and codes paired by index. The code at the chosen
        // position is sent as PayePaymentType.
        paymentTypeNames.clear();
        paymentTypeCodes.add(0, "0");
        paymentTypeNames.add(0, "--Select--");
        paymentTypeCodes.add(1, "1");
        paymentTypeCodes.add(2, "2");
        paymentTypeCodes.add(3, "3");
        paymentTypeCodes.add(4, "4");
        paymentTypeCodes.add(5, "5");
        paymentTypeCodes.add(6, "6");
        paymentTypeCodes.add(7, "7");
        paymentTypeNames.add(1, "Normal Paye");
        paymentTypeNames.add(2, "Paye of Directors Fees");
        paymentTypeNames.add(3, "Lumpsum Payment Tax");
        paymentTypeNames.add(4, "Fringe Benefits Tax");
        paymentTypeNames.add(5, "Paye Children and widow funds");
        paymentTypeNames.add(6, "Penalties");
        paymentTypeNames.add(7, "Audit Tax");
        // VAT payment type for VAT details
        vatTypeCodes.clear();
        // VAT return types, paired the same way and sent as VATTypeReturn.
        vatTypeNames.clear();
        vatTypeCodes.add(0, "0");
        vatTypeNames.add(0, "--Select--");
        vatTypeCodes.add(1, "1");
        vatTypeCodes.add(2, "2");
        vatTypeNames.add(1, "VAT 3");
        vatTypeNames.add(2, "VAT 28");

        // Reseeding the static lists drops entries left from an earlier visit and puts a
        // placeholder at 0. loadBeneficiaries needs that placeholder because it adds entries
        // starting at index 1.
        accountNames.clear();
        accountNames.add(0, "--Select--");
        accountNumbers.clear();
        accountNumbers.add(0, "--Select--");
        beneficiaryBicCodes.clear();
        beneficiaryBicCodes.add(0, "--Select--");
        beneficiaryBankAccountNumbers.clear();
        beneficiaryBankAccountNumbers.add(0, "--Select--");
        beneficiaryBicNames.clear();
        beneficiaryBicNames.add(0, "--Select--");
        beneficiaryBranchNames.clear();
        beneficiaryBranchNames.add(0, "--Select--");
        beneficiaryBranchCodes.clear();
        // Branch and bank codes use 0 as their placeholder instead of --Select--.
        beneficiaryBranchCodes.add(0, "0");
        beneficiaryBankCodes.clear();
        beneficiaryBankCodes.add(0, "0");

        // The currency lists are reset the same way before loadCurrencyRates fills indexes
        // 1..COUNT, with KBA codes using 0 as the placeholder.
        currencyCodes.clear();
        currencyCodes.add(0, "--Select--");
        currencyNoteRates.clear();
        currencyNoteRates.add(0, "--Select--");
        currencyBuyRates.clear();
        currencyBuyRates.add(0, "--Select--");
        currencyKbaCodes.clear();
        currencyKbaCodes.add(0, "0");
        currencySellRates.clear();
        currencySellRates.add(0, "--Select--");


        // Views are looked up only after setContentView, and before any listener or handler that
        // uses them is set up.
        mainScrollView = (ScrollView) findViewById(R.id.scrollMain);// main scroll view
        confirmScrollView = (ScrollView) findViewById(R.id.scrollConfirm);
        //confirmation control for PAYE Details
        cnfEmployerNameView = (TextView) findViewById(R.id.cnfEmployerName);
        cnfRefNoView = (TextView) findViewById(R.id.cnfRefNo);
        cnfMonthYearView = (TextView) findViewById(R.id.cnfMonthYear);
        cnfPinNumberView = (TextView) findViewById(R.id.cnfPinNumber);
        cnfPayePaymentTypeView = (TextView) findViewById(R.id.cnfPayePaymentType);
        //confirmation control for transaction details
        cnfAccountNumberView = (TextView) findViewById(R.id.cnfAccountNumber);
        cnfBalanceView = (TextView) findViewById(R.id.cnfBalance);
        cnfTrnTypeView = (TextView) findViewById(R.id.cnfTrnType);
        cnfTrnAmountView = (TextView) findViewById(R.id.cnfTrnAmount);
        cnfBeneficiaryNameView = (TextView) findViewById(R.id.cnfBeneficiaryName);
        cnfBeneficiaryBankCodeView = (TextView) findViewById(R.id.cnfBeneficiaryBankCode);
        cnfBeneficiaryBranchCodeView = (TextView) findViewById(R.id.cnfBeneficiaryBranchCode);
        cnfParticularView = (TextView) findViewById(R.id.cnfParticular);
        // Confirmation control for VAT Details
        cnfRegNameView = (TextView) findViewById(R.id.cnfRegName); //vat registeration name
        cnfVatNumberView = (TextView) findViewById(R.id.cnfVATNumber);//vat number
        cnfVatMonthYearView = (TextView) findViewById(R.id.cnfVATMonthYear);
        cnfReturnSerialNumberView = (TextView) findViewById(R.id.cnfReturnSerialNumber);//vat retun serial number
        cnfVatPaymentTypeView = (TextView) findViewById(R.id.cnfVATPaymentType);
        cnfVatRefNoView = (TextView) findViewById(R.id.cnfVATRefNo);

        //find the entry control
        debitAccountSpinner = (Spinner) findViewById(R.id.spDebitAccountNumber);
        transactionTypeSpinner = (Spinner) findViewById(R.id.spTransactionType);
        currencySpinner = (Spinner) findViewById(R.id.spCurrency);
        beneficiarySpinner = (Spinner) findViewById(R.id.spBeneficiaryName);
        paymentTypeSpinner = (Spinner) findViewById(R.id.spPaymentType);
        vatPaymentTypeSpinner = (Spinner) findViewById(R.id.spVATPaymentType);
        balanceView = (TextView) findViewById(R.id.balance);
        accountNameView = (TextView) findViewById(R.id.name);
        amountField = (EditText) findViewById(R.id.etTransactionAmount);
        bankCodeField = (EditText) findViewById(R.id.etBankCode);
        branchField = (EditText) findViewById(R.id.etBranch);
        beneficiaryAccountField = (EditText) findViewById(R.id.etBeneficiaryAccountNumber);
        beneficiaryNameField = (EditText) findViewById(R.id.etBeneficiaryName);
        particularsField = (EditText) findViewById(R.id.etPerticular);
        transactionPinField = (EditText) findViewById(R.id.etTransactionPin);
        otpPinField = (EditText) findViewById(R.id.etOTPPin);
        vatRegNameField = (EditText) findViewById(R.id.etVatRegName);
        vatNumberField = (EditText) findViewById(R.id.etVatNumber);
        vatReturnSerialField = (EditText) findViewById(R.id.etVatReturnSerialNumber);
        vatReferenceNoField = (EditText) findViewById(R.id.etVATReferenceNo);
        vatMonthSpinner = (Spinner) findViewById(R.id.spVATMonth);
        vatYearSpinner = (Spinner) findViewById(R.id.spVATYear);
        //controls for transaction type PAYE Payment
        employerNameField = (EditText) findViewById(R.id.etEmployerName);
        referenceNoField = (EditText) findViewById(R.id.etReferenceNo);
        payePinField = (EditText) findViewById(R.id.etPinNumber);
        payeMonthSpinner = (Spinner) findViewById(R.id.spPayeMonth);
        payeYearSpinner = (Spinner) findViewById(R.id.spPayeYear);

        signOutImage = (ImageView) findViewById(R.id.imageViewSignOut);
        homeImage = (ImageView) findViewById(R.id.imageViewHome);

        accountDetailsLayout = (LinearLayout) findViewById(R.id.accountDetails);
        payeDetailsLayout = (LinearLayout) findViewById(R.id.PayeDetails);
        vatDetailsLayout = (LinearLayout) findViewById(R.id.VatDetails);
        cnfPayeDetailsLayout = (LinearLayout) findViewById(R.id.cnfPayeDetails);
        cnfVatDetailsLayout = (LinearLayout) findViewById(R.id.cnfVATDetails);


        // Sign-out is passed to showExitDialog for this activity.
        signOutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog(EFTTransfer.this);
            }
        });

        // Home simply closes this screen.
        homeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EFTTransfer.this.finish();
            }

        });


        submitButton = (Button) findViewById(R.id.btnSubmit);
        saveButton = (Button) findViewById(R.id.btnSave);

        //adapters
        //debit Account Adapter and Spinner
        debitAccountAdapter = new ArrayAdapter<String>(EFTTransfer.this,
                android.R.layout.simple_spinner_item, operativeAccountNos);
        // Each adapter wraps its list directly, so later additions appear after
        // notifyDataSetChanged. The debit adapter uses operativeAccountNos, the same list
        // fetchAccountBalance indexes.
        debitAccountAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        debitAccountSpinner.setAdapter(debitAccountAdapter);
        //Payment Type
        paymentTypeAdapter = new ArrayAdapter<String>(EFTTransfer.this,
                android.R.layout.simple_spinner_item, paymentTypeNames);
        paymentTypeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentTypeSpinner.setAdapter(paymentTypeAdapter);
        //vat payment type
        vatTypeAdapter = new ArrayAdapter<String>(EFTTransfer.this,
                android.R.layout.simple_spinner_item, vatTypeNames);
        vatTypeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vatPaymentTypeSpinner.setAdapter(vatTypeAdapter);
        //transaction type adapter
        transactionTypeAdapter = new ArrayAdapter<String>(EFTTransfer.this,
                android.R.layout.simple_spinner_item, transactionTypeNames);
        transactionTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        transactionTypeSpinner.setAdapter(transactionTypeAdapter);
        //currency
        currencyAdapter = new ArrayAdapter<String>(EFTTransfer.this,
                android.R.layout.simple_spinner_item, currencyCodes);
        currencyAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(currencyAdapter);
        //beneficiary name
        beneficiaryAdapter = new ArrayAdapter<String>(EFTTransfer.this,
                android.R.layout.simple_spinner_item, accountNames);
        beneficiaryAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        beneficiarySpinner.setAdapter(beneficiaryAdapter);

        //Listeners for spinners
        //debit account number on selected item listener
        debitAccountSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Position 0 makes no balance call, so the spinner's selection at position 0
                // during setup sends no request. Every other selection fetches again.
                if (position != 0) {
                    fetchAccountBalance();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // Shows the PAYE section for position 1, the VAT section for position 2 and neither
        // otherwise, matching the extra tags the request builders add.
        transactionTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (position != 0) {
                    if (position == 1) // paye details
                    {
                        payeDetailsLayout.setVisibility(View.VISIBLE);
                        vatDetailsLayout.setVisibility(View.GONE);
                    } else if (position == 2)//vat payment
                    {
                        payeDetailsLayout.setVisibility(View.GONE);
                        vatDetailsLayout.setVisibility(View.VISIBLE);
                    } else {
                        vatDetailsLayout.setVisibility(View.GONE);
                        payeDetailsLayout.setVisibility(View.GONE);
                    }

                } else {
                    vatDetailsLayout.setVisibility(View.GONE);
                    payeDetailsLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        beneficiarySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Copies the chosen beneficiary's bank code and name, account number, name, and
                // branch code and name into the form. Position 0 leaves the fields as they were.
                if (position != 0) {
                    bankCodeField.setText(beneficiaryBankCodes.get(beneficiarySpinner.getSelectedItemPosition()) + " - " + beneficiaryBicNames.get(beneficiarySpinner.getSelectedItemPosition()));
                    beneficiaryAccountField.setText(beneficiaryBankAccountNumbers.get(beneficiarySpinner.getSelectedItemPosition()));
                    beneficiaryNameField.setText(beneficiarySpinner.getSelectedItem().toString());
                    branchField.setText(beneficiaryBranchCodes.get(beneficiarySpinner.getSelectedItemPosition()) + " - " + beneficiaryBranchNames.get(beneficiarySpinner.getSelectedItemPosition()));

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // Started last, once every view, adapter and listener exists, because its handler
        // refreshes beneficiaryAdapter and may start loadCurrencyRates.
        loadBeneficiaries();
        // implementation of submit button click option
        submitButton.setOnClickListener(new SubmitClickListener2(EFTTransfer.this, validationDialog, confirmDialog));
        // implementation of save button click option
        saveButton.setOnClickListener(new SaveClickListener(EFTTransfer.this, validationDialog, finishDialog));

    }


}

/*
 * Lets a user review pending transfer requests fetched from the server and approve one after
 * entering an OTP. Startup loads the request list, then the industry code table. Tapping a request
 * entered by another user chains loadAccountBalance, loadOttDetail and requestPinProcess, each
 * started from the previous one's success handler, to fill the confirm screen and obtain an OTP
 * id. The acknowledge button then calls submitTransfer, whose request is built from that filled
 * screen. Every call shares requestPayload, responseBody, errorMessage and resultHandler: a worker
 * thread posts the XML request, sets those fields, then signals whichever Handler resultHandler
 * holds, which updates views on the UI thread.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Two screens live in one layout: listLayout lists the requests and confirmLayout shows one
 * request's details. Every switch made here shows one of the two and hides the other.
 */
public class SwiftPassing extends SessionActivity {
    private LinearLayout listLayout, confirmLayout;
    /**
     * The activity itself, used as the Context for the dialogs, the progress dialog and the list
     * adapter.
     */
    private Context context = this;
    /**
     * Both builders are reused: callers set a new message before each show(), so a dialog always
     * shows the latest message. Only the success builder's OK button navigates, returning to the
     * list and reloading it.
     */
    AlertDialog.Builder errorDialogBuilder, successDialogBuilder;
    /**
     * Views of the confirm screen. loadAccountBalance and loadOttDetail fill them from server
     * responses, and buildTransferRequest reads their text back, so whatever they show is what
     * gets sent on approval.
     */
    private TextView accountNumberView, nameView, addressView, mobileNoView, emailView,
            cityView, industryView, remittanceTypeView, chequeNoView, currencyView, amountView,
            buyingRateView, sellingRateView, marketRateView, customerAccountDebitView,
            benBicCodeView, beneficiaryBankNameView, beneficiaryBankAddressView,
            beneficiaryBankBranchView, beneficiaryBankCityView, beneficiaryBankCountryView,
            beneficiaryRoutingNoView, intermediaryBicView, intermediaryBankNameView,
            intermediaryBankAddressView, intermediaryAccountNoView, beneficiaryCustomerNameView,
            beneficiaryCustomerAddressView, chargesDetailView, senderToReceiverInfoView, balanceView,
            ifscCodeView, intermediaryBankCityView, intermediaryBankCountryView, beneficiaryAccountNoView;
    /**
     * Its click listener is replaced on every list item click, so it always acts on the most
     * recently tapped request.
     */
    private Button acknowledgeButton;
    /**
     * Shared by every request method: each worker thread first stores the built XML here, then
     * overwrites it with the version returned by appendChecksum.
     */
    private String requestPayload = "";
    /**
     * Holds sha512Safe's result for the payload, which appendChecksum then adds to the payload.
     */
    private String requestChecksum = "";
    /**
     * Upper-cased body of the latest response, read tag by tag by the handlers after the worker
     * signals. It stays null when the response has no entity.
     */
    String responseBody = null;
    /**
     * Empty means success to every handler. The text "No Data Found" also acts as a marker, which
     * submitTransfer's handler replaces with the response's RESULTDESC.
     */
    String errorMessage = "";
    /**
     * Shown at the start of each server call and dismissed first thing in each handler. Because it
     * is not cancelable, the user cannot interact with the screen while a call is running.
     */
    private ProgressDialog progressDialog26;
    /**
     * Each call assigns a new Handler here before starting its worker, and the worker sends to the
     * Handler this field holds at the moment it signals.
     */
    Handler resultHandler;
    /**
     * Parallel to requestItems by position: entry i is the ACNO of the i-th listed request, looked
     * up on item click.
     */
    private ArrayList<String> accountNumbers = new ArrayList<>();
    /**
     * Parallel to requestItems by position: entry i is the REQUESTNO of the i-th listed request,
     * used as requestCode.
     */
    private ArrayList<String> requestNumbers = new ArrayList<>();
    /**
     * Parallel to industryNames by index. Index 0 holds the "0" placeholder, and loadIndustryList
     * inserts server codes after it.
     */
    private ArrayList<String> industryCodes = new ArrayList<>();
    private ArrayList<String> industryNames = new ArrayList<>();
    private static final String LOG_TAG = SwiftPassing.class.getSimpleName();
    /**
     * Must be non-empty before submitTransfer runs. Its text is passed through xorEncodeBase64
     * into the EMAILPIN tag.
     */
    private EditText otpEditText;
    /**
     * Backing list of requestAdapter. It is only replaced inside loadOttRequestList's handler, on
     * the UI thread.
     */
    private ArrayList<HashMap<String, String>> requestItems = new ArrayList<>();
    SwiftAcknowledgmentAdapter requestAdapter;
    private ListView requestListView;
    /**
     * Set from the OTPID tag by requestPinProcess's handler and sent back as OTPID on approval.
     */
    private String otpId = "";
    /**
     * REQUESTNO of the tapped request. It is sent as CODE to both the detail call and the transfer
     * call.
     */
    private String requestCode = "";
    /**
     * Raw INDUSTRY code from the detail response. industryView may show a name instead, so the
     * code is kept here for the transfer request.
     */
    private String industryCode = "";
    /**
     * Raw REMITTANCETYPE code. The view shows "Foreign" or "Local", so this field carries the
     * value that is sent.
     */
    private String remittanceType = "";
    /**
     * Raw CHGDTL code. The view shows labels such as "SHARING", so this field carries the code
     * that is sent.
     */
    private String chargesCode = "";

    @Override
    public void onBackPressed() {
        // From the confirm screen, back returns to the list without leaving the activity. Only
        // from the list does it fall through to the default behaviour.
        if (confirmLayout.getVisibility() == View.VISIBLE) {
            confirmLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the views, dialogs and adapter, then starts the first server call. Everything
        // else is driven by clicks and by the handlers of those calls.
        super.onCreate(savedInstanceState);

        //to remove title bar

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the status bar together with the title bar removed just above.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must come after requestWindowFeature, because Android rejects window feature requests
        // once the content view has been set.
        setContentView(R.layout.activity_swift_passing);

        // The list screen and the confirm screen. Both are toggled by visibility rather than by
        // separate activities.
        listLayout = (LinearLayout) findViewById(R.id.listView);
        confirmLayout = (LinearLayout) findViewById(R.id.confirm);

        accountNumberView = (TextView) findViewById(R.id.txtAccountNumber);
        nameView = (TextView) findViewById(R.id.txtName);
        addressView = (TextView) findViewById(R.id.txtAddress);
        mobileNoView = (TextView) findViewById(R.id.txtMobileNo);
        emailView = (TextView) findViewById(R.id.txtEmaildId);
        cityView = (TextView) findViewById(R.id.txtCity);
        industryView = (TextView) findViewById(R.id.txtIndustry);
        remittanceTypeView = (TextView) findViewById(R.id.txtRemittanceType);
        chequeNoView = (TextView) findViewById(R.id.txtChequeNo);
        currencyView = (TextView) findViewById(R.id.txtCurrency);
        amountView = (TextView) findViewById(R.id.txtAmount);
        buyingRateView = (TextView) findViewById(R.id.txtBuyingRate);
        sellingRateView = (TextView) findViewById(R.id.txtSellingRate);
        marketRateView = (TextView) findViewById(R.id.txtMarketRate);
        customerAccountDebitView = (TextView) findViewById(R.id.txtCustomerAccountDebit);
        benBicCodeView = (TextView) findViewById(R.id.txtBenBicCode);
        beneficiaryBankNameView = (TextView) findViewById(R.id.txtBeneficiaryBanName);
        beneficiaryBankAddressView = (TextView) findViewById(R.id.txtBeneficiaryBankAddress);
        beneficiaryBankBranchView = (TextView) findViewById(R.id.txtBeneficiaryBankBranch);
        beneficiaryBankCityView = (TextView) findViewById(R.id.txtBeneficiaryBankCity);
        beneficiaryBankCountryView = (TextView) findViewById(R.id.txtBeneficiaryBankCountry);
        beneficiaryRoutingNoView = (TextView) findViewById(R.id.txtBeneficiaryBankBlzRoutingNo);
        intermediaryBicView = (TextView) findViewById(R.id.txtIntermediaryBankSwiftCode);
        intermediaryBankNameView = (TextView) findViewById(R.id.txtIntermediaryBankName);
        intermediaryBankAddressView = (TextView) findViewById(R.id.txtIntermediaryBankAddress);
        intermediaryAccountNoView = (TextView) findViewById(R.id.txtintermediaryBankAcNo);
        beneficiaryCustomerNameView = (TextView) findViewById(R.id.txtBeneficiaryCustomerName);
        beneficiaryCustomerAddressView = (TextView) findViewById(R.id.txtBeneficiaryCustomerAddess);
        chargesDetailView = (TextView) findViewById(R.id.txtChargesDetail);
        senderToReceiverInfoView = (TextView) findViewById(R.id.txtSenderToReciverInformation);
        intermediaryBankCityView = (TextView) findViewById(R.id.txtIntermediaryBankCity);
        balanceView = (TextView) findViewById(R.id.txtBalance);
        ifscCodeView = (TextView) findViewById(R.id.txtIFSCCode);
        intermediaryBankCountryView = (TextView) findViewById(R.id.txtIntermediaryBankCountry);
        // OTP input on the confirm screen, checked by the acknowledge button's listener.
        otpEditText = (EditText) findViewById(R.id.etEmailOTp);
        acknowledgeButton = (Button) findViewById(R.id.btnAcknowledge);
        beneficiaryAccountNoView = (TextView) findViewById(R.id.txtBeneficiaryCuAcNo);

        // Sign-out delegates to the inherited showExitDialog.
        ImageView signoutImageView = (ImageView) findViewById(R.id.imageViewSignOut);
        signoutImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog(SwiftPassing.this);
            }
        });
        ImageView imageHome = (ImageView) findViewById(R.id.imageViewHome);
        imageHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home closes the activity from the list, but from the confirm screen it only
                // returns to the list, like back does.
                if (listLayout.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    listLayout.setVisibility(View.VISIBLE);
                    confirmLayout.setVisibility(View.GONE);
                }
            }
        });
        // Seeds both industry lists with a placeholder at index 0: code "0" paired with the
        // "select" string. The clears make the placeholder the only entry before any server data
        // is inserted.
        industryNames.clear();
        industryCodes.clear();
        industryNames.add(0, getString(R.string.select));
        industryCodes.add(0, "0");

        requestListView = (ListView) findViewById(R.id.mListViewSwiftPassing);

        // One progress dialog is shared by all calls. Indeterminate because no progress amounts
        // are known.
        progressDialog26 = new ProgressDialog(context);
        progressDialog26.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog26.setIndeterminate(true);
        progressDialog26.setCancelable(false);

        errorDialogBuilder = new AlertDialog.Builder(context);
        errorDialogBuilder.setTitle(R.string.app_name);
        // The error dialog's OK only dismisses it and leaves the current screen as it is.
        errorDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        successDialogBuilder = new AlertDialog.Builder(this);
        successDialogBuilder.setTitle(R.string.app_name);
        // After a successful approval, OK returns to the list and fetches it again from the
        // server.
        successDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                confirmLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                loadOttRequestList();
            }
        });
        // The adapter is bound to requestItems itself, so changing that list and calling
        // notifyDataSetChanged is enough to refresh the rows.
        requestAdapter = new SwiftAcknowledgmentAdapter(context, requestItems);
        requestListView.setAdapter(requestAdapter);
        // First server call. Its handler goes on to start loadIndustryList.
        loadOttRequestList();
        requestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The comparison ignores case because responses are upper-cased: an ENTRYBY of
                // "ABC" blocks a current user "abc". The user who entered a request is stopped
                // here from approving it.
                if (requestItems.get(position).get("ENTRYBY").equalsIgnoreCase(currentUserId)) {
                    errorDialogBuilder.setMessage("Same User Cannot Authorise Transfer Request");
                    errorDialogBuilder.show();
                } else {
                    listLayout.setVisibility(View.GONE);
                    confirmLayout.setVisibility(View.VISIBLE);
                    // The account number is shown first and later read back as DRACNO. requestCode
                    // is set before loadAccountBalance needs it for the chained detail call.
                    accountNumberView.setText(accountNumbers.get(position));
                    requestCode = requestNumbers.get(position);
                    loadAccountBalance(accountNumbers.get(position), requestCode);
                    // The listener is set again on each tap, so it always submits for the request
                    // that was tapped last.
                    acknowledgeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // TextUtils.isEmpty only checks for null or zero length, so
                            // whitespace-only input passes this check.
                            if (TextUtils.isEmpty(otpEditText.getText().toString())) {
                                errorDialogBuilder.setMessage("Please enter otp");
                                errorDialogBuilder.show();
                            } else {
                                submitTransfer();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the approval for the request shown on the confirm screen and reports the outcome in a
     * dialog. It relies on loadOttDetail having filled the views and on requestPinProcess having
     * set otpId.
     */
    private void submitTransfer() {
        progressDialog26.show();
        // Handler for this call's single signal: it shows the error dialog or the success dialog,
        // whose OK reloads the list.
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                progressDialog26.dismiss();
                if (errorMessage.length() > 0) {
                    // "No Data Found" is replaced by the server's RESULTDESC text. Other messages,
                    // such as errMsg5 for network or HTML failures, are shown as they are.
                    errorDialogBuilder.setMessage(errorMessage.equals("No Data Found") ? getTagValue(responseBody, "RESULTDESC") : errorMessage);
                    errorDialogBuilder.show();
                } else {
                    // REFERENCENO is read from the upper-cased response, so the reference shows in
                    // upper case.
                    successDialogBuilder.setMessage("Transaction Passing successfully Approved with Reference ID : " + getTagValue(responseBody, "REFERENCENO"));
                    successDialogBuilder.show();
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                // Build, hash and append in that order, so the checksum covers the payload without
                // the checksum itself.
                requestPayload = buildTransferRequest();
                requestChecksum = sha512Safe(requestPayload);
                requestPayload = appendChecksum(requestPayload, requestChecksum);
                // errorMessage is not reset here, but every path below assigns it before
                // signalling.
                responseBody = null;
                org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
                try {
                    HttpParams httpParams = httpClient.getParams();
                    // Both the connect timeout and the read timeout are 120000 ms, that is two
                    // minutes each.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                    HttpConnectionParams.setSoTimeout(httpParams, 120000);
                    HttpPost httpPost = new HttpPost("https://mobile.bank.example/cbsmwwebservice/Accounts.asmx/TransferToSwiftRequest");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestPayload));
                    // The whole XML goes in a single form field named strRequest, URL-encoded as
                    // UTF-8.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    if (httpEntity != null) {
                        // The body is upper-cased as soon as it is read, so tags must be looked up
                        // in upper case and every value displayed from it comes out in upper case.
                        responseBody = EntityUtils.toString(httpEntity).toUpperCase();
                        // A body starting like an HTML page is treated as a server error page
                        // rather than XML.
                        if (responseBody.toUpperCase().startsWith("<!DOCTYPE") || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = getResources().getString(R.string.errMsg5);
                            resultHandler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    // For approval, RESULTCODE "-1" counts as success as well as "0". Any other
                    // value becomes the "No Data Found" marker.
                    if (getTagValue(responseBody, "RESULTCODE").equals("0") ||
                            getTagValue(responseBody, "RESULTCODE").equals("-1")) {
                        errorMessage = "";
                    } else {
                        errorMessage = "No Data Found";
                    }
                    resultHandler.sendEmptyMessage(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    resultHandler.sendEmptyMessage(0);
                } finally {
                    // Each call creates its own DefaultHttpClient, so its connection manager is
                    // shut down here on every path, including the early return.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    /**
     * Fetches the selected account's balance and holder details for the confirm screen. On success
     * its handler starts loadOttDetail; on failure it shows the error and returns to the list.
     */
    private void loadAccountBalance(final String accountNumber, final String requestCode) {
        progressDialog26.show();
        // On success this handler fills balance, name and mobile number before chaining the detail
        // call, so those views are filled first.
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                progressDialog26.dismiss();
                if (errorMessage.length() <= 0) {
                    balanceView.setText(getTagValue(responseBody, "BALANCE"));
                    nameView.setText(getTagValue(responseBody, "ACCOUNTNAME"));
                    mobileNoView.setText(getTagValue(responseBody, "MOBILENO"));
                    loadOttDetail(requestCode);
                } else {
                    errorDialogBuilder.setMessage(errorMessage);
                    errorDialogBuilder.show();
                    // A failed balance lookup sends the user back to the list, because the confirm
                    // screen would be incomplete.
                    confirmLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                // errorMessage is cleared below before the request goes out, so a message from an
                // earlier call cannot leak into this one.
                requestPayload = buildBalanceRequest(accountNumber);
                requestChecksum = sha512Safe(requestPayload);
                requestPayload = appendChecksum(requestPayload, requestChecksum);
                responseBody = null;
                errorMessage = "";
                org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
                try {
                    HttpParams httpParams = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                    HttpConnectionParams.setSoTimeout(httpParams, 120000);
                    HttpPost httpPost = new HttpPost("https://mobile.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetBalance");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestPayload));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    if (httpEntity != null) {
                        responseBody = EntityUtils.toString(httpEntity).toUpperCase();
                        if (responseBody.toUpperCase().startsWith("<!DOCTYPE") || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = getResources().getString(R.string.errMsg5);
                            resultHandler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    // Only RESULTCODE "0" counts as success here. A missing tag or any other code
                    // sets the "No Data Found" marker.
                    if (!getTagValue(responseBody, "RESULTCODE").equals("0")) {
                        errorMessage = "No Data Found";
                    }
                    resultHandler.sendEmptyMessage(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    resultHandler.sendEmptyMessage(0);
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    /**
     * Builds the balance request for one account. A fresh random UUID in UNIQUEREQNO makes each
     * request distinct, and the session tags from sessionTags are placed just before the closing
     * tag.
     */
    private String buildBalanceRequest(String accountNumber) {
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>GETBALANCE</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<PROGID>1</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>" +
                "<ACNO>" + accountNumber + "</ACNO>" +
                "<CUSTID>" + customerId + "</CUSTID>" +
                "<CUSTOMERGROUP>0</CUSTOMERGROUP>" +
                sessionTags +
                "</VSTLREQUEST>";
    }

    /**
     * Builds the detail request for one transfer request, identified by its CODE and logged
     * against currentUserId.
     */
    private String buildOttDetailRequest(String requestCode) {
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>GETOTTDETAIL</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<LOGAUTO>1612</LOGAUTO>" +
                "<PROGID>204</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP13</APPSERVLOG>" +
                "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
                "<CODE>" + requestCode + "</CODE>" +
                sessionTags +
                "</VSTLREQUEST>";
    }

    /**
     * Fetches the full details of the tapped request and fills the confirm screen. On success its
     * handler starts requestPinProcess; on failure it returns to the list.
     */
    private void loadOttDetail(final String requestCode) {
        progressDialog26.show();
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                progressDialog26.dismiss();
                if (errorMessage.length() <= 0) {
                    senderToReceiverInfoView.setText(getTagValue(responseBody, "SENDERTORECINFO"));
                    // CHGDTL codes "0", "1" and "2" map to display labels. Any other value leaves
                    // the view's text unchanged, while chargesCode below still keeps the raw code.
                    if (getTagValue(responseBody, "CHGDTL").equalsIgnoreCase("0")) {
                        chargesDetailView.setText("SHARING");
                    }
                    if (getTagValue(responseBody, "CHGDTL").equalsIgnoreCase("1")) {
                        chargesDetailView.setText("OUR PARTY");
                    }
                    if (getTagValue(responseBody, "CHGDTL").equalsIgnoreCase("2")) {
                        chargesDetailView.setText("BENEFICIARY");
                    }
                    beneficiaryBankCountryView.setText(getTagValue(responseBody, "BENCOUNTRY"));
                    beneficiaryCustomerAddressView.setText(getTagValue(responseBody, "BENACADDRESS"));
                    beneficiaryCustomerNameView.setText(getTagValue(responseBody, "BENACNAME"));
                    intermediaryAccountNoView.setText(getTagValue(responseBody, "INTACNO"));
                    intermediaryBankAddressView.setText(getTagValue(responseBody, "INTADDRESS"));
                    intermediaryBankNameView.setText(getTagValue(responseBody, "INTNAME"));
                    intermediaryBicView.setText(getTagValue(responseBody, "INTBICCODE"));
                    beneficiaryRoutingNoView.setText(getTagValue(responseBody, "BENRNO"));
                    beneficiaryBankCityView.setText(getTagValue(responseBody, "BENCITY"));
                    beneficiaryBankBranchView.setText(getTagValue(responseBody, "BENBRANCH"));
                    beneficiaryBankNameView.setText(getTagValue(responseBody, "BENNAME"));
                    beneficiaryBankAddressView.setText(getTagValue(responseBody, "BENADDRESS"));
                    benBicCodeView.setText(getTagValue(responseBody, "BENBICCODE"));
                    currencyView.setText(getTagValue(responseBody, "CURRENCY"));
                    amountView.setText(getTagValue(responseBody, "AMOUNT"));
                    chequeNoView.setText(getTagValue(responseBody, "CHEQUENO"));
                    buyingRateView.setText(getTagValue(responseBody, "BUYINGRATE"));
                    sellingRateView.setText(getTagValue(responseBody, "SELLINGRATE"));
                    marketRateView.setText(getTagValue(responseBody, "MARKETRATE"));
                    customerAccountDebitView.setText(getTagValue(responseBody, "PARTYDEBIT"));
                    emailView.setText(getTagValue(responseBody, "EMAILID"));
                    // The raw codes are kept in fields because the views show labels, and
                    // buildTransferRequest must send the codes.
                    industryCode = getTagValue(responseBody, "INDUSTRY");
                    remittanceType = getTagValue(responseBody, "REMITTANCETYPE");
                    chargesCode = getTagValue(responseBody, "CHGDTL");
                    // The code is looked up among the loaded industry codes, and the name at the
                    // same index is shown. For example, if the code sits at index 2, the name at
                    // index 2 appears. Code "0" matches the placeholder at index 0, and a code not
                    // in the list (index -1) is shown as it is.
                    int spinnerPosition = industryCodes.indexOf(getTagValue(responseBody, "INDUSTRY"));
                    industryView.setText(spinnerPosition < 0 ? industryCode : industryNames.get(spinnerPosition));
                    ifscCodeView.setText(getTagValue(responseBody, "BENIFSCCODE"));
                    intermediaryBankCityView.setText(getTagValue(responseBody, "INTCITY"));
                    intermediaryBankCountryView.setText(getTagValue(responseBody, "INTCOUNTRY"));
                    beneficiaryAccountNoView.setText(getTagValue(responseBody, "BENACNO"));
                    addressView.setText(getTagValue(responseBody, "ADDRESS"));
                    // City and country are joined with a bare comma, for example "X,Y", and with a
                    // lone "," when both are empty.
                    cityView.setText(getTagValue(responseBody, "CITY") + "," + getTagValue(responseBody, "COUNTRY"));
                    // Only REMITTANCETYPE "1" shows as "Foreign"; every other value, including an
                    // empty one, shows as "Local".
                    if (getTagValue(responseBody, "REMITTANCETYPE").equals("1")) {
                        remittanceTypeView.setText("Foreign");
                    } else {
                        remittanceTypeView.setText("Local");
                    }
                    // Requested only after the details are shown, because buildPinProcessRequest
                    // reads the email address from emailView.
                    requestPinProcess();
                } else {
                    errorDialogBuilder.setMessage(errorMessage);
                    errorDialogBuilder.show();
                    confirmLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                // Uses the requestCode parameter passed in, which is the value set on the item
                // click.
                requestPayload = buildOttDetailRequest(requestCode);
                requestChecksum = sha512Safe(requestPayload);
                requestPayload = appendChecksum(requestPayload, requestChecksum);
                responseBody = null;
                errorMessage = "";
                org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
                try {
                    HttpParams httpParams = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                    HttpConnectionParams.setSoTimeout(httpParams, 120000);
                    HttpPost httpPost = new HttpPost("https://mobile.bank.example/cbsmwwebservice/Accounts.asmx/GetOTTDetail");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestPayload));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    if (httpEntity != null) {
                        responseBody = EntityUtils.toString(httpEntity).toUpperCase();
                        if (responseBody.toUpperCase().startsWith("<!DOCTYPE") || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = getResources().getString(R.string.errMsg5);
                            resultHandler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    // Only RESULTCODE "0" is success for the detail call.
                    if (!getTagValue(responseBody, "RESULTCODE").equals("0")) {
                        errorMessage = "No Data Found";
                    }
                    resultHandler.sendEmptyMessage(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    resultHandler.sendEmptyMessage(0);
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    /**
     * Fetches the industry code table used to turn a request's INDUSTRY code into a name. The
     * worker thread fills industryCodes and industryNames itself, and the handler only reports
     * errors.
     */
    private void loadIndustryList() {
        progressDialog26.show();
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                progressDialog26.dismiss();
                if (errorMessage.length() > 0) {
                    errorDialogBuilder.setMessage(errorMessage);
                    errorDialogBuilder.show();
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                requestPayload = buildForexMasterRequest();
                requestChecksum = sha512Safe(requestPayload);
                requestPayload = appendChecksum(requestPayload, requestChecksum);
                responseBody = null;
                errorMessage = "";
                org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
                try {
                    HttpParams httpParams = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                    HttpConnectionParams.setSoTimeout(httpParams, 120000);
                    HttpPost httpPost = new HttpPost("https://mobile.bank.example/cbsmwwebservice/Accounts.asmx/GetForexMasterData");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestPayload));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    if (httpEntity != null) {
                        responseBody = EntityUtils.toString(httpEntity).toUpperCase();
                        if (responseBody.toUpperCase().startsWith("<!DOCTYPE") || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = getResources().getString(R.string.errMsg5);
                            resultHandler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    // COUNT gives the number of entries, numbered from 1. A COUNT that is not a
                    // number throws NumberFormatException, which the catch below turns into
                    // errMsg5.
                    if (getTagValue(responseBody, "RESULTCODE").equals("0")) {
                        int nItems = Integer.parseInt(getTagValue(responseBody, "COUNT"));
                        for (int i = 1; i <= nItems; i++) {
                            // Inserting at index i keeps the placeholder at index 0 and puts the
                            // new entries after it in response order. For example, COUNT 2 gives
                            // codes [0, CODE1, CODE2] and names [select, NAME1, NAME2].
                            industryCodes.add(i, getTagValue(responseBody, "CODE" + i));
                            industryNames.add(i, getTagValue(responseBody, "NAME" + i));
                        }
                    } else {
                        // Unlike the other calls, a failure here shows the server's RESULTDESC
                        // text directly.
                        errorMessage = getTagValue(responseBody, "RESULTDESC");
                    }
                    resultHandler.sendEmptyMessage(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    resultHandler.sendEmptyMessage(0);
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    /**
     * Builds the master-data request with a fixed REFTYPE of 7 and an empty REFCODE.
     */
    private String buildForexMasterRequest() {
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>GetForexMasterData</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<PROGID>78</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>" +
                "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
                "<REFTYPE>7</REFTYPE>" +
                "<REFCODE></REFCODE>" +
                sessionTags +
                "</VSTLREQUEST>";
    }

    /**
     * Asks the server to start the OTP step for the approval and keeps the returned OTPID. On
     * failure the error is shown but the confirm screen stays open.
     */
    private void requestPinProcess() {
        progressDialog26.show();
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                progressDialog26.dismiss();
                if (errorMessage.length() <= 0) {
                    // The OTPID stored here is sent with the entered OTP in buildTransferRequest.
                    otpId = getTagValue(responseBody, "OTPID");
                } else {
                    errorDialogBuilder.setMessage(errorMessage);
                    errorDialogBuilder.show();
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                // errorMessage is not cleared first, but every path below assigns it before
                // signalling.
                requestPayload = buildPinProcessRequest();
                requestChecksum = sha512Safe(requestPayload);
                requestPayload = appendChecksum(requestPayload, requestChecksum);
                responseBody = null;
                org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
                try {
                    HttpParams httpParams = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                    HttpConnectionParams.setSoTimeout(httpParams, 120000);
                    HttpPost httpPost = new HttpPost("https://mobile.bank.example/cbsmwwebservice/Accounts.asmx/GeneralPinProcess");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestPayload));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    if (httpEntity != null) {
                        responseBody = EntityUtils.toString(httpEntity).toUpperCase();
                        if (responseBody.toUpperCase().startsWith("<!DOCTYPE") || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = getResources().getString(R.string.errMsg5);
                            resultHandler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    // Only RESULTCODE "0" is success here.
                    if (getTagValue(responseBody, "RESULTCODE").equals("0")) {
                        errorMessage = "";
                    } else {
                        errorMessage = "No Data Found";
                    }
                    resultHandler.sendEmptyMessage(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    resultHandler.sendEmptyMessage(0);
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    /**
     * Builds the OTP request. EMAILID comes from emailView, which loadOttDetail fills, and CELLNO
     * from the customer's mobile number.
     */
    private String buildPinProcessRequest() {
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>GENERALPINPROCESS</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<PROGID>204</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>" +
                "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
                "<USERTYPE>P</USERTYPE>" +
                "<PRIMUSER></PRIMUSER>" +
                "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
                "<STATUS>0</STATUS>" +
                "<CUSTID>" + customerId + "</CUSTID>" +
                "<EMAILID>" + emailView.getText().toString() + "</EMAILID>" +
                "<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>" +
                "<OPTID>0</OPTID>" +
                "<SMSPWDREQ>1</SMSPWDREQ>\n" +
                "<CELLNO>" + customerMobileNo + "</CELLNO>" +
                "<PROVIDER>1</PROVIDER>" +
                "<BANKNAME></BANKNAME>" +
                sessionTags +
                "</VSTLREQUEST>";
    }

    /**
     * Builds the request for the pending list. Both USERIDLOG and CUSTID carry customerId.
     */
    private String buildOttRequestListRequest() {
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>GETOTTREQUESTLIST</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<LOGAUTO>1574</LOGAUTO>" +
                "<PROGID>204</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>" +
                "<USERIDLOG>" + customerId + "</USERIDLOG>" +
                "<CUSTID>" + customerId + "</CUSTID>" +
                "<TYPE>15</TYPE>" +
                sessionTags +
                "</VSTLREQUEST>";
    }

    /**
     * Fetches the pending requests and refreshes the list. Its handler then starts
     * loadIndustryList, so the industry table is requested after every list load, including the
     * reload after an approval.
     */
    private void loadOttRequestList() {
        progressDialog26.show();
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                progressDialog26.dismiss();
                // Only the normal path attaches a list, which may be empty. The HTML and exception
                // paths send an empty message, so obj is null there.
                if (msg.obj != null) {
                    requestItems.clear();
                    requestItems.addAll((ArrayList<HashMap<String, String>>) msg.obj);
                }
                // Any error empties the list, whether or not a list was attached, so an error
                // never leaves stale rows on screen.
                if (errorMessage.length() > 0) {
                    requestItems.clear();
                    requestAdapter.notifyDataSetChanged();
                    errorDialogBuilder.setMessage(errorMessage);
                    errorDialogBuilder.show();
                }
                requestAdapter.notifyDataSetChanged();
                // Started only after the list handler runs, so the two calls do not overlap on the
                // shared fields.
                loadIndustryList();
            }
        };

        new Thread() {
            @Override
            public void run() {
                requestPayload = buildOttRequestListRequest();
                requestChecksum = sha512Safe(requestPayload);
                requestPayload = appendChecksum(requestPayload, requestChecksum);
                responseBody = null;
                errorMessage = "";
                org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
                try {
                    HttpParams httpParams = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                    HttpConnectionParams.setSoTimeout(httpParams, 120000);
                    HttpPost httpPost = new HttpPost("https://mobile.bank.example/cbsmwwebservice/Accounts.asmx/GetOTTRequestList");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestPayload));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    if (httpEntity != null) {
                        responseBody = EntityUtils.toString(httpEntity).toUpperCase();
                        if (responseBody.toUpperCase().startsWith("<!DOCTYPE") || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = getResources().getString(R.string.errMsg5);
                            resultHandler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    // Rows are built off the UI thread in a new list and handed over through the
                    // message, so requestItems itself is only changed in the handler.
                    final ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();
                    // keep the position lookups in step with the reloaded list
                    accountNumbers.clear();
                    requestNumbers.clear();
                    if (getTagValue(responseBody, "RESULTCODE").equals("0")) {
                        int nItems = Integer.parseInt(getTagValue(responseBody, "COUNT"));
                        // Response tags are numbered from 1, so index runs one ahead of i. For
                        // example, COUNT 2 reads REQUESTNO1 and REQUESTNO2 into rows 0 and 1.
                        int index = 1;
                        for (int i = 0; i < nItems; i++) {
                            HashMap<String, String> items = new HashMap<>();
                            items.put("REQUESTNO", getTagValue(responseBody, "REQUESTNO" + index));
                            items.put("REQUESTDATE", getTagValue(responseBody, "REQUESTDATE" + index));
                            items.put("ACNO", getTagValue(responseBody, "ACNO" + index));
                            items.put("REFNO", getTagValue(responseBody, "REFNO" + index));
                            items.put("CURRENCY", getTagValue(responseBody, "CURRENCY" + index));
                            items.put("AMOUNT", getTagValue(responseBody, "AMOUNT" + index));
                            items.put("ENTRYBY", getTagValue(responseBody, "ENTRYBY" + index));
                            accountNumbers.add(getTagValue(responseBody, "ACNO" + index));
                            requestNumbers.add(getTagValue(responseBody, "REQUESTNO" + index));
                            index += 1;
                            loaded.add(items);
                        }
                    } else {
                        // On failure an empty list is still sent below, together with the "No Data
                        // Found" marker.
                        errorMessage = "No Data Found";
                    }
                    // Sends the list as the message object for the handler to copy into
                    // requestItems.
                    resultHandler.obtainMessage(0, loaded).sendToTarget();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    resultHandler.sendEmptyMessage(0);
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    /**
     * Builds the approval request entirely from state set earlier in the chain: requestCode, the
     * views filled by loadOttDetail, the raw codes, otpId and the entered OTP.
     */
    private String buildTransferRequest() {
        String trndate = workingDate;
        // Slashes are stripped from workingDate, so "AA/BB" becomes "AABB" in TRNDATE.
        trndate = trndate.replace("/", "");
        // DRACNO comes from accountNumberView, set on the item click. Industry, remittance and
        // charges are sent as the raw codes kept in fields, not as the labels the views display.
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>TRANSFERTOSWIFTREQUEST</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<LOGAUTO>1634</LOGAUTO>" +
                "<PROGID>204</PROGID>" +
                "<USERTYPE>" + loginUserType + "</USERTYPE>" +
                "<CODE>" + requestCode + "</CODE>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>" +
                "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
                "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
                "<TRNDATE>" + trndate + "</TRNDATE>" +
                "<DRACNO>" + accountNumberView.getText().toString() + "</DRACNO>" +
                "<INDUSTRY>" + industryCode + "</INDUSTRY>" +
                "<REMITTANCETYPE>" + remittanceType + "</REMITTANCETYPE>" +
                "<CHEQUENO>" + chequeNoView.getText().toString() + "</CHEQUENO>" +
                "<CURRENCY>" + currencyView.getText().toString() + "</CURRENCY>" +
                "<AMOUNT>" + amountView.getText().toString() + "</AMOUNT>" +
                "<BUYINGRATE>" + buyingRateView.getText().toString() + "</BUYINGRATE>" +
                "<SELLINGRATE>" + sellingRateView.getText().toString() + "</SELLINGRATE>" +
                "<MARKETRATE>" + marketRateView.getText().toString() + "</MARKETRATE>" +
                "<PARTYDEBIT>" + customerAccountDebitView.getText().toString() + "</PARTYDEBIT>" +
                "<BENBICCODE>" + benBicCodeView.getText().toString() + "</BENBICCODE>" +
                "<BENNAME>" + beneficiaryBankNameView.getText().toString() + "</BENNAME>" +
                "<BENADDRESS>" + beneficiaryBankAddressView.getText().toString() + "</BENADDRESS>" +
                "<BENBRANCH>" + beneficiaryBankBranchView.getText().toString() + "</BENBRANCH>" +
                "<BENCITY>" + beneficiaryBankCityView.getText().toString() + "</BENCITY>" +
                "<BENCOUNTRY>" + beneficiaryBankCountryView.getText().toString() + "</BENCOUNTRY>" +
                "<BENRNO>" + beneficiaryRoutingNoView.getText().toString() + "</BENRNO>" +
                "<BENIFSCCODE>" + ifscCodeView.getText().toString() + "</BENIFSCCODE>" +
                "<INTBICCODE>" + intermediaryBicView.getText().toString() + "</INTBICCODE>" +
                "<INTNAME>" + intermediaryBankNameView.getText().toString() + "</INTNAME>" +
                "<INTADDRESS>" + intermediaryBankAddressView.getText().toString() + "</INTADDRESS>" +
                "<INTACNO>" + intermediaryAccountNoView.getText().toString() + "</INTACNO>" +
                "<INTCITY>" + intermediaryBankCityView.getText().toString() + "</INTCITY>" +
                "<INTCOUNTRY>" + intermediaryBankCountryView.getText().toString() + "</INTCOUNTRY>" +
                "<BENACNO>" + beneficiaryAccountNoView.getText().toString() + "</BENACNO>" +
                "<BENACNAME>" + beneficiaryCustomerNameView.getText().toString() + "</BENACNAME>" +
                "<BENACADDRESS>" + beneficiaryCustomerAddressView.getText().toString() + "</BENACADDRESS>" +
                "<CHGDTL>" + chargesCode + "</CHGDTL>" +
                "<SENDERTORECINFO>" + senderToReceiverInfoView.getText().toString() + "</SENDERTORECINFO>" +
                "<EMAILPIN>" + xorEncodeBase64(otpEditText.getText().toString()) + "</EMAILPIN>" +
                "<OTPID>" + otpId + "</OTPID>" +
                "<BRANCHCODE>" + customerBranchCode + "</BRANCHCODE>" +
                "<CUSTID>" + customerId + "</CUSTID>" +
                "<EMAILID>" + customerEmailId + "</EMAILID>" +
                "<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>" +
                "<SMSPWDREQ>1</SMSPWDREQ>" +
                "<CELLNO>" + customerMobileNo + "</CELLNO>" +
                "<PROVIDER>1</PROVIDER>" +
                "<BANKNAME></BANKNAME>" +
                sessionTags +
                "</VSTLREQUEST>";
    }
}

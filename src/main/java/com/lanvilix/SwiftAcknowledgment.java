/*
 * Runs an approval screen for pending SWIFT transfer requests, backed by a chain of form-encoded
 * XML posts to a web service. The screen starts by loading the request list, then the industry
 * master data. Picking a row fetches the account balance, then the request detail, then an OTP.
 * Submitting posts the request back with the typed OTP. Every call builds an XML request,
 * checksums it, posts it on a worker thread and reports through the shared responseHandler field.
 * The main-thread handler reads the shared responseText and errorMessage and starts the next step,
 * so the calls run in that order.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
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

/**
 * Activity that toggles between a list layout of pending transfer requests and a confirm layout
 * showing one request's details, built on SessionActivity for session values, request checksums
 * and tag lookup.
 */
public class SwiftAcknowledgment extends SessionActivity
{
    private static final String logTag = SwiftAcknowledgment.class.getSimpleName();
    private TextView customerAccountDebit;
    private TextView benBicCode;
    private TextView beneficiaryBankName;
    private TextView beneficiaryBankAddress;
    private TextView beneficiaryBankBranch;
    private TextView beneficiaryBankCity;
    private TextView beneficiaryBankCountry;
    private TextView beneficiaryBankRoutingNo;
    private TextView intermediaryBankSwiftCode;
    private TextView intermediaryBankName;
    private TextView intermediaryBankAddress;
    private TextView intermediaryBankAccountNo;
    private TextView beneficiaryCustomerName;
    private TextView beneficiaryCustomerAddress;
    private TextView chargesDetail;
    private TextView senderToReceiverInfo;
    private TextView balance;
    private TextView ifscCode;
    private TextView intermediaryBankCity;
    private TextView intermediaryBankCountry;
    private TextView beneficiaryAccountNo;
    private ListView transferListView;
    private EditText emailOtpEditText;
    private Button acknowledgeButton;
    /**
     * Replaced at the start of every request method. Worker threads read this field when they
     * finish, so a reply goes to the handler installed by the most recent request. Each handler is
     * created on the main thread, so its handleMessage can update views.
     */
    Handler responseHandler;
    private ProgressDialog progressDialog;
    /**
     * Wraps the same transferRequests list object, so changing that list and calling
     * notifyDataSetChanged is how rows are refreshed.
     */
    SwiftAcknowledgmentAdapter transferAdapter;
    /**
     * The confirm and list layouts act as two screens: the code keeps one VISIBLE and the other
     * GONE, and the home button and back key use this to decide whether to step back or leave.
     */
    private LinearLayout confirmLayout;
    private LinearLayout listLayout;
    /**
     * Each builder is reused: callers set a new message and call show, which creates a fresh
     * dialog every time.
     */
    AlertDialog.Builder errorDialogBuilder, successDialogBuilder;
    private TextView accountNumber, accountName,address,mobileNo,emailId,city,industry,remittanceType,chequeNo,currency,amount;
    private TextView buyingRate,sellingRate,marketRate;


    /**
     * Captured at construction and used as the Context for the progress dialog, the error builder
     * and the adapter.
     */
    private Context context = this;
    /**
     * Rebuilt by each worker thread just before it posts: first the plain XML, then requestHash
     * from it, then the XML with the checksum appended.
     */
    private String requestXml = "", requestHash = "";
    /**
     * Holds the uppercased body of the last response, or null if there was no entity. Handlers
     * read values from it after the worker sends its message, so lookups must use uppercase tag
     * names.
     */
    String responseText = null;
    /**
     * Empty means the last request succeeded. Every handler branches on its length, and
     * submitTransfer's handler also checks for the exact text "No Data Found" to show the server's
     * own RESULTDESC instead.
     */
    String errorMessage = "";
    /**
     * Together with requestNumbers, filled in row order by loadTransferRequests, so a list
     * position indexes the account and request number of the tapped row.
     */
    private ArrayList<String> accountNumbers = new ArrayList<>();
    private ArrayList<String> requestNumbers = new ArrayList<>();
    /**
     * Parallel lists with code at index i matching name at index i. Index 0 always holds the "0"
     * code and the select placeholder, and loadIndustries inserts server rows from index 1.
     */
    private ArrayList<String> industryCodes = new ArrayList<>();
    private ArrayList<String> industryNames = new ArrayList<>();

    /**
     * Rows for the list adapter, each a map keyed by REQUESTNO, REQUESTDATE, ACNO, REFNO,
     * CURRENCY, AMOUNT and ENTRYBY. It is only changed on the main thread, inside
     * loadTransferRequests' handler.
     */
    private ArrayList<HashMap<String, String>> transferRequests = new ArrayList<>();

    /**
     * Set from the OTPID tag when requestOtp succeeds and sent back in the transfer request
     * alongside the typed OTP.
     */
    private String otpId="";
    /**
     * Request number of the tapped row. It goes to loadOttDetail as the detail code and to
     * buildTransferRequest as CODE.
     */
    private String selectedRequestNo ="";
    /**
     * Raw codes from the detail response, kept apart from the displayed text because the screen
     * shows names or labels in their place. buildTransferRequest sends these codes rather than the
     * view text.
     */
    private String industryCode = "";
    private String remittanceTypeCode="";
    private String chargesCode = "", benCountryCode = "", intCountryCode = "";
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_swift_acknowledgment);
        confirmLayout=(LinearLayout) findViewById(R.id.mLinearConfirm);
        listLayout=(LinearLayout) findViewById(R.id.mLinearListview);
        ImageView imageViewSignOut=(ImageView)findViewById(R.id.imageViewSignOut);
        imageViewSignOut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The sign-out icon hands the activity to showExitDialog, inherited from
                // SessionActivity.
                showExitDialog(SwiftAcknowledgment.this);
            }
        });
        ImageView imageViewHome=(ImageView)findViewById(R.id.imageViewHome);
        imageViewHome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Home acts in two levels: from the list it closes the activity, and from the
                // confirm view it only returns to the list, just as onBackPressed does.
                if(listLayout.getVisibility()==View.VISIBLE){
                    finish();
                }
                else{
                    confirmLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        accountNumber = (TextView) findViewById(R.id.txtAccountNumber);
        accountName=(TextView) findViewById(R.id.txtName);
        address=(TextView) findViewById(R.id.txtAddress);
        mobileNo=(TextView) findViewById(R.id.txtMobileNo);
        emailId=(TextView) findViewById(R.id.txtEmaildId);
        city=(TextView) findViewById(R.id.txtCity);
        industry=(TextView) findViewById(R.id.txtIndustry);
        remittanceType=(TextView) findViewById(R.id.txtRemittanceType);
        chequeNo=(TextView) findViewById(R.id.txtChequeNo);
        currency=(TextView) findViewById(R.id.txtCurrency);
        amount=(TextView) findViewById(R.id.txtAmount);
        buyingRate=(TextView) findViewById(R.id.txtBuyingRate);
        sellingRate=(TextView) findViewById(R.id.txtSellingRate);
        marketRate=(TextView) findViewById(R.id.txtMarketRate);
        customerAccountDebit=(TextView) findViewById(R.id.txtCustomerAccountDebit);
        benBicCode=(TextView) findViewById(R.id.txtBenBicCode);
        beneficiaryBankName=(TextView) findViewById(R.id.txtBeneficiaryBanName);
        beneficiaryBankAddress=(TextView) findViewById(R.id.txtBeneficiaryBankAddress);
        beneficiaryBankBranch=(TextView) findViewById(R.id.txtBeneficiaryBankBranch);
        beneficiaryBankCity=(TextView) findViewById(R.id.txtBeneficiaryBankCity);
        beneficiaryBankCountry=(TextView) findViewById(R.id.txtBeneficiaryBankCountry);
        beneficiaryBankRoutingNo=(TextView) findViewById(R.id.txtBeneficiaryBankBlzRoutingNo);
        intermediaryBankSwiftCode=(TextView) findViewById(R.id.txtIntermediaryBankSwiftCode);
        intermediaryBankName=(TextView) findViewById(R.id.txtIntermediaryBankName);
        intermediaryBankAddress=(TextView) findViewById(R.id.txtIntermediaryBankAddress);
        intermediaryBankAccountNo=(TextView) findViewById(R.id.txtintermediaryBankAcNo);
        beneficiaryCustomerName=(TextView) findViewById(R.id.txtBeneficiaryCustomerName);
        beneficiaryCustomerAddress=(TextView) findViewById(R.id.txtBeneficiaryCustomerAddess);
        chargesDetail=(TextView) findViewById(R.id.txtChargesDetail);
        senderToReceiverInfo=(TextView) findViewById(R.id.txtSenderToReciverInformation);
        intermediaryBankCity=(TextView) findViewById(R.id.txtIntermediaryBankCity);
        balance=(TextView) findViewById(R.id.txtBalance);
        ifscCode=(TextView) findViewById(R.id.txtIFSCCode);
        intermediaryBankCountry=(TextView) findViewById(R.id.txtIntermediaryBankCountry);
        emailOtpEditText = (EditText) findViewById(R.id.etEmailOTp);
        acknowledgeButton = (Button) findViewById(R.id.btnAcknowledge);
        beneficiaryAccountNo=(TextView)findViewById(R.id.txtBeneficiaryCuAcNo);
        // Resets the industry lists to just the placeholder pair so the later lookup in
        // loadOttDetail can map code "0" to the select text and server codes from index 1 onward.
        industryNames.clear();
        industryCodes.clear();
        industryNames.add(0, getString(R.string.select));
        industryCodes.add(0, "0");
        transferListView = (ListView) findViewById(R.id.mListViewSwiftAcknowledgment);
        // One non-cancellable, indeterminate dialog is shown by every request method and dismissed
        // in its handler, which blocks taps on the screen while a request is in flight.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        errorDialogBuilder = new AlertDialog.Builder(context);
        errorDialogBuilder.setTitle(R.string.app_name);
        errorDialogBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        successDialogBuilder = new AlertDialog.Builder(this);
        successDialogBuilder.setTitle(R.string.app_name);
        // After a successful acknowledgement, OK returns to the list and reloads it from the
        // server, which also reloads industries.
        successDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                confirmLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                loadTransferRequests();
            }
        });
        // The adapter is attached before the first load so the handler's notifyDataSetChanged has
        // a list to refresh.
        transferAdapter = new SwiftAcknowledgmentAdapter(context, transferRequests);
        transferListView.setAdapter(transferAdapter);
        loadTransferRequests();
        transferListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, final int position, long id) {
                // ENTRYBY comes from an uppercased response, so equalsIgnoreCase lets it match
                // currentUserId whatever its case. A row entered by the current user cannot be
                // opened for approval.
                if(transferRequests.get(position).get("ENTRYBY").equalsIgnoreCase(currentUserId)){
                    errorDialogBuilder.setMessage("Same User Cannot Authorise Transfer Request");
                    errorDialogBuilder.show();
                }
                else{
                    // Switches to the confirm view before data arrives and starts the chain of
                    // balance, then detail, then OTP. The account number is shown at once from the
                    // cached list.
                    listLayout.setVisibility(View.GONE);
                    confirmLayout.setVisibility(View.VISIBLE);
                    accountNumber.setText(accountNumbers.get(position));
                    selectedRequestNo = requestNumbers.get(position);
                    loadAccountDetails(accountNumbers.get(position),selectedRequestNo);
                }
            }
        });
        acknowledgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks submission with an empty OTP field. Any non-empty text is sent; its
                // length and format are not checked here.
                if (TextUtils.isEmpty(emailOtpEditText.getText().toString())) {
                    errorDialogBuilder.setMessage("Please enter otp");
                    errorDialogBuilder.show();
                    return;
                }
                submitTransfer();
            }
        });
    }
    /**
     * Posts the acknowledgement built from the confirm view and the typed OTP. Success shows the
     * REFERENCENO from the reply, and the OK button returns to a reloaded list.
     */
    private void submitTransfer()
    {
        progressDialog.show();
        // Replaces the shared handler before the thread starts, so the worker's result reaches
        // this handler rather than the one from requestOtp.
        responseHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                progressDialog.dismiss();
                if (errorMessage.length() > 0) {
                    // "No Data Found" marks a reply whose RESULTCODE was neither 0 nor -1, so the
                    // server's RESULTDESC is shown. Any other non-empty message, such as errMsg5,
                    // is shown as is.
                    errorDialogBuilder.setMessage(errorMessage.equals("No Data Found") ? getTagValue(responseText,"RESULTDESC") : errorMessage);
                    errorDialogBuilder.show();
                }
                else {
                    successDialogBuilder.setMessage("Transaction Acknowledged successfully Approved with Reference ID : "+ getTagValue(responseText,"REFERENCENO"));
                    successDialogBuilder.show();
                }
            }
        };
        // The network call runs off the main thread. All results cross back only through
        // responseHandler messages.
        new Thread() {
            public void run() {
                // Create a new HttpClient and Post Header
                requestXml = buildTransferRequest();
                requestHash = sha512Safe(requestXml);
                requestXml = appendChecksum(requestXml, requestHash);
                // Cleared so a missing entity leaves responseText null rather than holding the
                // previous reply. errorMessage is not reset here, but every path below assigns it
                // before sending.
                responseText = null;
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpParams httpParameters = httpClient.getParams();

                    // Set the timeout in milliseconds until a connection is established.
                    // The default value is zero, that means the timeout is not used.
                    int timeoutConnection = 120000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT)
                    // in milliseconds which is the timeout for waiting for data.
                    int timeoutSocket = 120000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/TransferToSwiftRequest");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // The whole XML, checksum included, travels as one form field named
                    // strRequest, encoded as UTF-8.
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    // Execute HTTP Post Request
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        // Uppercasing the whole body makes the HTML checks and all tag lookups
                        // case-insensitive, but it also uppercases every value shown or reused
                        // later.
                        responseText = EntityUtils.toString(resEntity).toUpperCase();
                        // A body starting with a doctype or an HTML error title is a web page
                        // rather than an XML reply, so it is reported with the generic errMsg5.
                        if (responseText.toUpperCase().startsWith("<!DOCTYPE")
                                || responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = getResources().getString(R.string.errMsg5);
                            responseHandler.sendEmptyMessage(0);
                            // Returning inside the try still runs the finally block, so the
                            // connection manager is shut down on this path as well.
                            return;
                        }
                    }
                    // Either 0 or -1 in RESULTCODE counts as acknowledged. Any other value,
                    // including an empty one, is reported as "No Data Found".
                    if (getTagValue(responseText, "RESULTCODE").equals("0") || getTagValue(responseText, "RESULTCODE").equals("-1"))
                    {
                        errorMessage = "";
                        responseHandler.sendEmptyMessage(0);
                    }else{
                        errorMessage = "No Data Found";
                        responseHandler.sendEmptyMessage(0);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    responseHandler.sendEmptyMessage(0);
                } finally {
                    // Shuts down the per-request client on every path, since a new
                    // DefaultHttpClient is made for each call.
                    httpClient.getConnectionManager().shutdown();
                }

            }
        }.start();
    }

    /**
     * First step after a row is tapped: fetches balance, name and mobile for accountNo, then
     * passes ottCode, the request number, to loadOttDetail. Any failure drops back to the list
     * view.
     */
    private void loadAccountDetails(final String accountNo,final String ottCode)
    {
        progressDialog.show();
        responseHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                progressDialog.dismiss();
                if (errorMessage.length() > 0) {
                    errorDialogBuilder.setMessage(errorMessage);
                    errorDialogBuilder.show();
                    confirmLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                } else {
                    // Only three fields come from the balance reply. The remaining confirm fields
                    // are filled by loadOttDetail.
                    balance.setText(getTagValue(responseText,"BALANCE"));
                    accountName.setText(getTagValue(responseText,"ACCOUNTNAME"));
                    mobileNo.setText(getTagValue(responseText,"MOBILENO"));
                    // Chaining from the handler means the detail request starts only after the
                    // balance reply has been handled on the main thread.
                    loadOttDetail(ottCode);
                }
            }
        };

        new Thread() {
            public void run() {
                // Create a new HttpClient and Post Header
                requestXml = buildBalanceRequest(accountNo);
                requestHash = sha512Safe(requestXml);
                requestXml = appendChecksum(requestXml, requestHash);
                responseText = null;
                errorMessage = "";
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpParams httpParameters = httpClient.getParams();
                    // Set the timeout in milliseconds until a connection is established.
                    // The default value is zero, that means the timeout is not used.
                    int timeoutConnection = 120000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT)
                    // in milliseconds which is the timeout for waiting for data.
                    int timeoutSocket = 120000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetBalance");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    // Execute HTTP Post Request
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        responseText = EntityUtils.toString(resEntity).toUpperCase();
                        if (responseText.toUpperCase().startsWith("<!DOCTYPE")
                                || responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = getResources().getString(R.string.errMsg5);
                            responseHandler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    // Only RESULTCODE 0 is success for this call. Anything else sends the user
                    // back to the list with "No Data Found".
                    if (getTagValue(responseText, "RESULTCODE").equals("0"))
                    {
                        responseHandler.sendEmptyMessage(0);
                    }else{
                        errorMessage = "No Data Found";
                        responseHandler.sendEmptyMessage(0);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    responseHandler.sendEmptyMessage(0);
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }

            }
        }.start();
    }
    /**
     * Balance request for one account, tagged with the session's customerId and sessionTags.
     */
    private String buildBalanceRequest(String accountNo) {
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>GETBALANCE</REQUESTTYPE>" +
                "<UNIQUEREQNO>"+ UUID.randomUUID().toString()+"</UNIQUEREQNO>" +
                "<PROGID>1</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>"+
                "<ACNO>"+accountNo+"</ACNO>"+
                "<CUSTID>"+customerId+"</CUSTID>"+
                "<CUSTOMERGROUP>0</CUSTOMERGROUP>"+
                sessionTags+
                "</VSTLREQUEST>";
    }

    /**
     * Detail request keyed by a request number in CODE and logged against currentUserId.
     */
    private String buildOttDetailRequest(String code) {
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>GETOTTDETAIL</REQUESTTYPE>" +
                "<UNIQUEREQNO>"+ UUID.randomUUID().toString()+"</UNIQUEREQNO>" +
                "<LOGAUTO>1612</LOGAUTO>"+
                "<PROGID>203</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP13</APPSERVLOG>" +
                "<USERIDLOG>"+currentUserId+"</USERIDLOG>"+
                "<CODE>"+code+"</CODE>"+
                sessionTags+
                "</VSTLREQUEST>";
    }
    /**
     * Fills the confirm view from the request detail reply, keeps raw codes for submission, then
     * starts requestOtp. Failure returns to the list.
     */
    private void loadOttDetail(final String code)
    {
        progressDialog.show();
        responseHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                progressDialog.dismiss();
                if (errorMessage.length() > 0) {
                    errorDialogBuilder.setMessage(errorMessage);
                    errorDialogBuilder.show();
                    confirmLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                } else {
                    senderToReceiverInfo.setText(getTagValue(responseText,"SENDERTORECINFO"));
                    // CHGDTL maps 0 to SHARING, 1 to OUR PARTY and 2 to BENEFICIARY. Any other
                    // value leaves chargesDetail unchanged, while chargesCode still stores the raw
                    // value.
                    if(getTagValue(responseText,"CHGDTL").equalsIgnoreCase("0")){
                        chargesDetail.setText("SHARING");
                    }
                    if(getTagValue(responseText,"CHGDTL").equalsIgnoreCase("1")){
                        chargesDetail.setText("OUR PARTY");
                    }
                    if(getTagValue(responseText,"CHGDTL").equalsIgnoreCase("2")){
                        chargesDetail.setText("BENEFICIARY");
                    }
                    beneficiaryBankCountry.setText(getTagValue(responseText,"BENCOUNTRYNAME"));
                    beneficiaryCustomerAddress.setText(getTagValue(responseText,"BENACADDRESS"));
                    beneficiaryCustomerName.setText(getTagValue(responseText,"BENACNAME"));
                    intermediaryBankAccountNo.setText(getTagValue(responseText,"INTACNO"));
                    intermediaryBankAddress.setText(getTagValue(responseText,"INTADDRESS"));
                    intermediaryBankName.setText(getTagValue(responseText,"INTNAME"));
                    intermediaryBankSwiftCode.setText(getTagValue(responseText,"INTBICCODE"));
                    beneficiaryBankRoutingNo.setText(getTagValue(responseText,"BENRNO"));
                    beneficiaryBankCity.setText(getTagValue(responseText,"BENCITY"));
                    beneficiaryBankBranch.setText(getTagValue(responseText,"BENBRANCH"));
                    beneficiaryBankName.setText(getTagValue(responseText,"BENNAME"));
                    beneficiaryBankAddress.setText(getTagValue(responseText,"BENADDRESS"));
                    benBicCode.setText(getTagValue(responseText,"BENBICCODE"));
                    currency.setText(getTagValue(responseText,"CURRENCY"));
                    amount.setText(getTagValue(responseText,"AMOUNT"));
                    chequeNo.setText(getTagValue(responseText,"CHEQUENO"));
                    buyingRate.setText(getTagValue(responseText,"BUYINGRATE"));
                    sellingRate.setText(getTagValue(responseText,"SELLINGRATE"));
                    marketRate.setText(getTagValue(responseText,"MARKETRATE"));
                    customerAccountDebit.setText(getTagValue(responseText,"PARTYDEBIT"));
                    emailId.setText(getTagValue(responseText,"EMAILID"));
                    // These five codes are stored raw because the screen shows names or labels for
                    // them. buildTransferRequest sends these values, not the displayed text.
                    industryCode =  getTagValue(responseText,"INDUSTRY");
                    remittanceTypeCode = getTagValue(responseText,"REMITTANCETYPE");
                    chargesCode = getTagValue(responseText,"CHGDTL");
                    benCountryCode = getTagValue(responseText,"BENCOUNTRY");
                    intCountryCode = getTagValue(responseText,"INTCOUNTRY");
                    // Looks the industry code up in the lists filled by loadIndustries. A code at
                    // index 2 shows industryNames.get(2). A code of "0" hits the placeholder and
                    // shows the select text. A code not found (-1) is shown as the raw code.
                    int position = industryCodes.indexOf(getTagValue(responseText,"INDUSTRY"));
                    industry.setText(position < 0 ? industryCode : industryNames.get(position));
                    ifscCode.setText(getTagValue(responseText,"BENIFSCCODE"));
                    intermediaryBankCity.setText(getTagValue(responseText,"INTCITY"));
                    intermediaryBankCountry.setText(getTagValue(responseText,"INTCOUNTRYNAME"));
                    beneficiaryAccountNo.setText(getTagValue(responseText,"BENACNO"));
                    address.setText(getTagValue(responseText,"ADDRESS"));
                    // Joins city and country name with a bare comma, so CITY PARIS and COUNTRYNAME
                    // FRANCE display as PARIS,FRANCE.
                    city.setText(getTagValue(responseText,"CITY")+","+getTagValue(responseText,"COUNTRYNAME"));

                    // Only REMITTANCETYPE 1 is shown as Foreign. Every other value, including an
                    // empty one, shows Local.
                    if(getTagValue(responseText,"REMITTANCETYPE").equals("1"))
                    {
                        remittanceType.setText("Foreign");
                    }
                    else{
                        remittanceType.setText("Local");
                    }
                    // Must run after emailId is set above, because buildPinProcessRequest reads
                    // the email address from that view.
                    requestOtp();
                }
            }
        };

        new Thread() {
            public void run() {
                // Create a new HttpClient and Post Header
                requestXml = buildOttDetailRequest(code);
                requestHash = sha512Safe(requestXml);
                requestXml = appendChecksum(requestXml, requestHash);
                responseText = null;
                errorMessage = "";
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpParams httpParameters = httpClient.getParams();
                    // Set the timeout in milliseconds until a connection is established.
                    // The default value is zero, that means the timeout is not used.
                    int timeoutConnection = 120000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT)
                    // in milliseconds which is the timeout for waiting for data.
                    int timeoutSocket = 120000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetOTTDetail");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    // Execute HTTP Post Request
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        responseText = EntityUtils.toString(resEntity).toUpperCase();
                        if (responseText.toUpperCase().startsWith("<!DOCTYPE")
                                || responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = getResources().getString(R.string.errMsg5);
                            responseHandler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    // Only RESULTCODE 0 fills the detail view. Other values give "No Data Found"
                    // and a return to the list.
                    if (getTagValue(responseText, "RESULTCODE").equals("0"))
                    {
                        responseHandler.sendEmptyMessage(0);
                    }else{
                        errorMessage = "No Data Found";
                        responseHandler.sendEmptyMessage(0);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    responseHandler.sendEmptyMessage(0);
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }

            }
        }.start();
    }
    /**
     * Loads industry codes and names into the parallel lists after every list load. On success the
     * handler shows nothing; only errors are shown.
     */
    private void loadIndustries()
    {
        progressDialog.show();
        responseHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                progressDialog.dismiss();
                if (errorMessage.length() > 0) {
                    errorDialogBuilder.setMessage(errorMessage);
                    errorDialogBuilder.show();
                }
            }
        };
        new Thread() {
            public void run() {
                // Create a new HttpClient and Post Header
                requestXml = buildForexMasterRequest();
                requestHash = sha512Safe(requestXml);
                requestXml = appendChecksum(requestXml, requestHash);
                responseText = null;
                errorMessage = "";
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpParams httpParameters = httpClient.getParams();
                    // Set the timeout in milliseconds until a connection is established.
                    // The default value is zero, that means the timeout is not used.
                    int timeoutConnection = 120000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT)
                    // in milliseconds which is the timeout for waiting for data.
                    int timeoutSocket = 120000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetForexMasterData");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    // Execute HTTP Post Request
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        responseText = EntityUtils.toString(resEntity).toUpperCase();
                        if (responseText.toUpperCase().startsWith("<!DOCTYPE")
                                || responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = getResources().getString(R.string.errMsg5);
                            responseHandler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    if (getTagValue(responseText, "RESULTCODE").equals("0"))
                    {
                        // COUNT is parsed as an int, and a non-numeric value throws into the
                        // catch, giving errMsg5. With COUNT 3, CODE1..CODE3 and NAME1..NAME3 are
                        // inserted at indexes 1 to 3, after the placeholder at 0.
                        int rows = Integer.parseInt(getTagValue(responseText, "COUNT"));
                        for (int i = 1; i <= rows; i++) {
                            industryCodes.add(i, getTagValue(responseText, "CODE" + i));
                            industryNames.add(i, getTagValue(responseText, "NAME" + i));
                        }
                        responseHandler.sendEmptyMessage(0);
                    }else{
                        // A failed reply shows the server's RESULTDESC, uppercased like the rest
                        // of the body.
                        errorMessage = getTagValue(responseText,"RESULTDESC");
                        responseHandler.sendEmptyMessage(0);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    responseHandler.sendEmptyMessage(0);
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }

            }
        }.start();
    }
    /**
     * Master data request with REFTYPE 7 and an empty REFCODE, logged under currentUserId.
     */
    private String buildForexMasterRequest() {
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>GetForexMasterData</REQUESTTYPE>" +
                "<UNIQUEREQNO>"+ UUID.randomUUID().toString()+"</UNIQUEREQNO>" +
                "<PROGID>78</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>"+
                "<USERIDLOG>"+currentUserId+"</USERIDLOG>"+
                "<REFTYPE>7</REFTYPE>"+
                "<REFCODE></REFCODE>"+
                sessionTags+
                "</VSTLREQUEST>";
    }

    /**
     * Asks the service to issue an OTP for the chosen request and stores the returned OTPID for
     * submitTransfer. If it fails, otpId keeps its earlier value.
     */
    private void requestOtp()
    {
        progressDialog.show();
        responseHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                progressDialog.dismiss();
                if (errorMessage.length() > 0) {
                    errorDialogBuilder.setMessage(errorMessage);
                    errorDialogBuilder.show();
                } else {
                    // Stored only on success. The typed OTP is later sent together with this id.
                    otpId = getTagValue(responseText,"OTPID");
                }
            }
        };
        new Thread() {
            public void run() {
                // Create a new HttpClient and Post Header
                requestXml = buildPinProcessRequest();
                requestHash = sha512Safe(requestXml);
                requestXml = appendChecksum(requestXml, requestHash);
                responseText = null;
                errorMessage = "";
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpParams httpParameters = httpClient.getParams();
                    // Set the timeout in milliseconds until a connection is established.
                    // The default value is zero, that means the timeout is not used.
                    int timeoutConnection = 120000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT)
                    // in milliseconds which is the timeout for waiting for data.
                    int timeoutSocket = 120000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GeneralPinProcess");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    // Execute HTTP Post Request
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        responseText = EntityUtils.toString(resEntity).toUpperCase();
                        if (responseText.toUpperCase().startsWith("<!DOCTYPE")
                                || responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = getResources().getString(R.string.errMsg5);
                            responseHandler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    if (getTagValue(responseText, "RESULTCODE").equals("0"))
                    {
                        responseHandler.sendEmptyMessage(0);
                    }
                    else{
                        errorMessage = "No Data Found";
                        responseHandler.sendEmptyMessage(0);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    responseHandler.sendEmptyMessage(0);
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }

            }
        }.start();
    }

    /**
     * OTP request for the current user: EMAILID is read from the emailId view that loadOttDetail
     * fills, and CELLNO and CUSTID come from session values. It asks for both an email and an SMS
     * password.
     */
    private String buildPinProcessRequest() {
        return "<VSTLREQUEST>" +
                "" +
                "<REQUESTTYPE>GENERALPINPROCESS</REQUESTTYPE>"+
                "<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>" +
                "<PROGID>203</PROGID>"+
                "<CHANNEL>MB</CHANNEL>"+
                "<SUBCHANNEL>MB</SUBCHANNEL>"+
                "<APPSERVLOG>APP1</APPSERVLOG>"+
                "<USERIDLOG>" + currentUserId +"</USERIDLOG>"+
                "<USERTYPE>P</USERTYPE>"+
                "<PRIMUSER></PRIMUSER>"+
                "<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"+
                "<STATUS>0</STATUS>"+
                "<CUSTID>"+customerId+"</CUSTID>"+
                "<EMAILID>"+emailId.getText().toString()+"</EMAILID>"+
                "<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>"+
                "<OPTID>0</OPTID>"+
                "<SMSPWDREQ>1</SMSPWDREQ>\n"+
                "<CELLNO>"+customerMobileNo+"</CELLNO>"+
                "<PROVIDER>1</PROVIDER>"+
                "<BANKNAME></BANKNAME>"+
                sessionTags+
                "</VSTLREQUEST>";
    }

    /**
     * List request for pending items of TYPE 14, carrying customerId in both USERIDLOG and CUSTID.
     */
    private String buildOttRequestListRequest() {
    return "<VSTLREQUEST>" +
            "<REQUESTTYPE>GETOTTREQUESTLIST</REQUESTTYPE>" +
            "<UNIQUEREQNO>"+ UUID.randomUUID().toString()+"</UNIQUEREQNO>" +
            "<LOGAUTO>1574</LOGAUTO>"+
            "<PROGID>203</PROGID>" +
            "<CHANNEL>MB</CHANNEL>" +
            "<SUBCHANNEL>MB</SUBCHANNEL>" +
            "<APPSERVLOG>APP1</APPSERVLOG>"+
            "<USERIDLOG>"+customerId+"</USERIDLOG>"+
            "<CUSTID>"+customerId+"</CUSTID>"+
            "<TYPE>14</TYPE>"+
            sessionTags+
            "</VSTLREQUEST>";
}
    /**
     * Fetches pending transfer requests into the list, then always calls loadIndustries, whether
     * the fetch succeeded or not.
     */
    private void loadTransferRequests()
    {
        progressDialog.show();
        responseHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                progressDialog.dismiss();
                // Only the success path sends the parsed rows as msg.obj. Error paths send an
                // empty message, so obj is null and the old rows stay until the error branch
                // clears them.
                if (msg.obj != null) {
                    transferRequests.clear();
                    transferRequests.addAll((ArrayList<HashMap<String, String>>) msg.obj);
                }
                // Any error empties the list before the dialog is shown, so stale rows cannot be
                // tapped against the freshly cleared account and request lists.
                if (errorMessage.length() > 0) {
                    transferRequests.clear();
                    transferAdapter.notifyDataSetChanged();
                    errorDialogBuilder.setMessage(errorMessage);
                    errorDialogBuilder.show();
                }
                transferAdapter.notifyDataSetChanged();
                // Starting the industry load here means it runs after each list load, including
                // the reload after a successful acknowledgement.
                loadIndustries();
            }
        };
        new Thread() {
            public void run() {
                // Create a new HttpClient and Post Header
                requestXml = buildOttRequestListRequest();
                requestHash = sha512Safe(requestXml);
                requestXml = appendChecksum(requestXml, requestHash);
                responseText = null;
                errorMessage = "";
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpParams httpParameters = httpClient.getParams();
                    // Set the timeout in milliseconds until a connection is established.
                    // The default value is zero, that means the timeout is not used.
                    int timeoutConnection = 120000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT)
                    // in milliseconds which is the timeout for waiting for data.
                    int timeoutSocket = 120000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetOTTRequestList");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    // Execute HTTP Post Request
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        responseText = EntityUtils.toString(resEntity).toUpperCase();
                        if (responseText.toUpperCase().startsWith("<!DOCTYPE")
                                || responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = getResources().getString(R.string.errMsg5);
                            responseHandler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    // Rows are built on the worker thread into a new list and handed over in the
                    // message, so transferRequests itself is only changed on the main thread.
                    final ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();
                    // keep the position-indexed lists in step with the rows
                    accountNumbers.clear();
                    requestNumbers.clear();
                    if (getTagValue(responseText, "RESULTCODE").equals("0"))
                    {
                        // Response tags are numbered from 1 while the list indexes from 0, so j
                        // runs one ahead of i. COUNT 2 reads REQUESTNO1 and REQUESTNO2 into rows 0
                        // and 1. A non-numeric COUNT throws into the catch.
                        int rows = Integer.parseInt(getTagValue(responseText, "COUNT"));
                        for (int i = 0, j = 1 ; i < rows; i++, j++) {
                            HashMap<String, String> item = new HashMap<String, String>();
                            item.put("REQUESTNO", getTagValue(responseText, "REQUESTNO" + j));
                            item.put("REQUESTDATE", getTagValue(responseText, "REQUESTDATE" + j));
                            item.put("ACNO", getTagValue(responseText, "ACNO" + j));
                            item.put("REFNO", getTagValue(responseText, "REFNO" + j));
                            item.put("CURRENCY", getTagValue(responseText, "CURRENCY" + j));
                            item.put("AMOUNT", getTagValue(responseText, "AMOUNT" + j));
                            item.put("ENTRYBY",getTagValue(responseText, "ENTRYBY" + j));
                            accountNumbers.add(getTagValue(responseText, "ACNO" + j));
                            requestNumbers.add(getTagValue(responseText, "REQUESTNO" + j));
                            loaded.add(item);
                        }
                        // obtainMessage attaches the loaded rows as obj, which the handler copies
                        // into transferRequests.
                        responseHandler.obtainMessage(0, loaded).sendToTarget();
                    }
                    else{
                        // A non-zero RESULTCODE, including an empty list reported as an error,
                        // shows "No Data Found" and empties the list.
                        errorMessage = "No Data Found";
                        responseHandler.sendEmptyMessage(0);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    responseHandler.sendEmptyMessage(0);
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }

            }
        }.start();
    }
    /**
     * Builds the acknowledgement from what the confirm view shows and the raw codes stored by
     * loadOttDetail. The OTP goes through xorEncodeBase64, with otpId beside it.
     */
    private String buildTransferRequest() {

        // Removes every slash from workingDate, so a value like 12/34/5678 is sent as 12345678.
        String trnDate = workingDate.replace("/", "");
        // Most fields are read back from the views loadOttDetail filled, so the text on screen is
        // what gets submitted. Industry, remittance type, charges and both country fields use the
        // stored codes because their views hold labels.
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>TRANSFERTOSWIFTREQUEST</REQUESTTYPE>" +
                "<UNIQUEREQNO>"+ UUID.randomUUID().toString()+"</UNIQUEREQNO>" +
                "<LOGAUTO>1634</LOGAUTO>"+
                "<PROGID>203</PROGID>" +
                "<USERTYPE>"+loginUserType+"</USERTYPE>" +
                "<CODE>"+selectedRequestNo+"</CODE>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>"+
                "<USERIDLOG>"+currentUserId+"</USERIDLOG>"+
                "<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"+
                "<TRNDATE>"+trnDate+"</TRNDATE>"+
                "<DRACNO>"+accountNumber.getText().toString()+"</DRACNO>"+
                "<INDUSTRY>"+ industryCode +"</INDUSTRY>"+
                "<REMITTANCETYPE>"+remittanceTypeCode+"</REMITTANCETYPE>"+
                "<CHEQUENO>"+chequeNo.getText().toString()+"</CHEQUENO>"+
                "<CURRENCY>"+currency.getText().toString()+"</CURRENCY>"+
                "<AMOUNT>"+amount.getText().toString()+"</AMOUNT>"+
                "<BUYINGRATE>"+buyingRate.getText().toString()+"</BUYINGRATE>"+
                "<SELLINGRATE>"+sellingRate.getText().toString()+"</SELLINGRATE>"+
                "<MARKETRATE>"+marketRate.getText().toString()+"</MARKETRATE>"+
                "<PARTYDEBIT>"+customerAccountDebit.getText().toString()+"</PARTYDEBIT>"+
                "<BENBICCODE>"+benBicCode.getText().toString()+"</BENBICCODE>"+
                "<BENNAME>"+beneficiaryBankName.getText().toString()+"</BENNAME>"+
                "<BENADDRESS>"+beneficiaryBankAddress.getText().toString()+"</BENADDRESS>"+
                "<BENBRANCH>"+beneficiaryBankBranch.getText().toString()+"</BENBRANCH>"+
                "<BENCITY>"+beneficiaryBankCity.getText().toString()+"</BENCITY>"+
                "<BENCOUNTRY>"+benCountryCode+"</BENCOUNTRY>"+
                "<BENRNO>"+beneficiaryBankRoutingNo.getText().toString()+"</BENRNO>"+
                "<BENIFSCCODE>"+ifscCode.getText().toString()+"</BENIFSCCODE>"+
                "<INTBICCODE>"+intermediaryBankSwiftCode.getText().toString()+"</INTBICCODE>"+
                "<INTNAME>"+intermediaryBankName.getText().toString()+"</INTNAME>"+
                "<INTADDRESS>"+intermediaryBankAddress.getText().toString()+"</INTADDRESS>"+
                "<INTACNO>"+intermediaryBankAccountNo.getText().toString()+"</INTACNO>"+
                "<INTCITY>"+intermediaryBankCity.getText().toString()+"</INTCITY>"+
                "<INTCOUNTRY>"+intCountryCode+"</INTCOUNTRY>"+
                "<BENACNO>"+beneficiaryAccountNo.getText().toString()+"</BENACNO>"+
                "<BENACNAME>"+beneficiaryCustomerName.getText().toString()+"</BENACNAME>"+
                "<BENACADDRESS>"+beneficiaryCustomerAddress.getText().toString()+"</BENACADDRESS>"+
                "<CHGDTL>"+chargesCode+"</CHGDTL>"+
                "<SENDERTORECINFO>"+senderToReceiverInfo.getText().toString()+"</SENDERTORECINFO>"+
                "<EMAILPIN>"+SessionActivity.xorEncodeBase64(emailOtpEditText.getText().toString()) +"</EMAILPIN>"+
                "<OTPID>" + otpId + "</OTPID>" +
                "<BRANCHCODE>"+customerBranchCode+"</BRANCHCODE>"+
                "<CUSTID>"+customerId+"</CUSTID>"+
                "<EMAILID>"+customerEmailId+"</EMAILID>"+
                "<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>"+
                "<SMSPWDREQ>1</SMSPWDREQ>"+
                "<CELLNO>"+customerMobileNo+"</CELLNO>"+
                "<PROVIDER>1</PROVIDER>"+
                "<BANKNAME></BANKNAME>"+
                sessionTags+
                "</VSTLREQUEST>";
    }
    /**
     * Back mirrors the home button: it leaves the confirm view for the list first, and only leaves
     * the activity from the list.
     */
    @Override
    public void onBackPressed() {
        if (confirmLayout.getVisibility() == View.VISIBLE) {
            confirmLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Runs an IMPS fund transfer to a saved beneficiary by account number and IFSC, across four
 * screens in one layout that are shown and hidden in turn. On start it loads the beneficiary list
 * from a web service into static lists. The flow then goes from entry and checks, to a
 * confirmation view, to a preview request that sends an OTP, and last to a payment request that
 * carries the transaction PIN and OTP. Each network call runs on its own thread and reports back
 * through a Handler on the main thread. The thread and the Handler share the request and response
 * strings, the status message and the scroll id held in the activity's fields.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Activity for the IFSC transfer screen; it uses session values it inherits from SessionActivity,
 * such as the user id, the mobile number, the operative account list and the session tags.
 */
public class IMPS_IFSCTransfer extends SessionActivity {

    //Declaring Public Variables
    public static ArrayList<String> accountNumbers = new ArrayList<>();
    /**
     * The three filled lists run in parallel and line up with beneficiary spinner positions: index
     * 0 holds "Select", and index i from 1 up holds the name, account number and IFSC code of the
     * i-th beneficiary returned. Because they are static, each new onCreate clears and reseeds
     * them.
     */
    public static ArrayList<String> beneficiaryNames = new ArrayList<>();
    public static ArrayList<String> bicCodes = new ArrayList<>();
    public static ArrayList<String> beneficiaryCodes = new ArrayList<>();

    //Declaring Private Variables
    private ImageView signOutImage, homeImage;
    private Spinner debitAccountSpinner, beneficiarySpinner;
    private ArrayAdapter<String> debitAdapter, beneficiaryAdapter;
    private EditText amountField, remarksField, otpField, transactionPinField;
    private TextView accountNoText, ifscText, currencyText;
    private CheckBox termsCheckBox, mobileConsentCheckBox;
    private LinearLayout otpLayout;

    private TextView fromAccountText, confirmAmountText, confirmBeneficiaryNameText, confirmBeneficiaryAccountText;
    private TextView confirmBeneficiaryIfscText, confirmRemarksText;

    private Button continueButton, sendOtpButton, sendOtpConfirmButton, confirmButton;
    private ScrollView mainScroll, confirmDetailsScroll, sendOtpScreen;


    /**
     * Each worker thread overwrites these before it posts, so they only hold the most recent
     * request.
     */
    private String requestXml = "", requestChecksum = "";
    private ProgressDialog progressDialog;
    AlertDialog.Builder errorDialog, successDialog;
    /**
     * Written by the worker threads and read by the beneficiary Handler after the message arrives,
     * so it holds the uppercased body of the latest response.
     */
    String responseXml = null;
    /**
     * Carries the outcome from a worker thread to its Handler. An empty string means success in
     * fetchBeneficiaries; otherwise it is the text shown in a dialog.
     */
    String statusMessage = null;
    /**
     * Taken from the SCROLLID of a successful OTP preview response and sent back as TSCROLLID in
     * the final payment request, so the confirm step depends on the OTP step having succeeded
     * first.
     */
    private String scrollId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);
        View parentView = inflater.inflate(R.layout.activity_imps__ifsctransfer, null);
        setContentView(parentView);

        // Each list is cleared and then gets "Select" at index 0 before beneficiaries are fetched,
        // so fetched entries start at index 1 and the spinner position can index all lists
        // directly.
        beneficiaryNames.clear();
        beneficiaryNames.add(0, "Select");

        accountNumbers.clear();

        accountNumbers.add(0, "Select");
        bicCodes.clear();
        bicCodes.add(0, "Select");

        beneficiaryCodes.clear();
        beneficiaryCodes.add(0, "Select");

        //Find the View from XML file
        signOutImage = (ImageView) findViewById(R.id.imageViewSignOut);
        homeImage = (ImageView) findViewById(R.id.imageViewHome);
        debitAccountSpinner = (Spinner) findViewById(R.id.balqueryacnospinner);
        beneficiarySpinner = (Spinner) findViewById(R.id.benAcName);
        amountField = (EditText) findViewById(R.id.bAmount);
        remarksField = (EditText) findViewById(R.id.bRemarks);
        otpField = (EditText) findViewById(R.id.bOTPPin);
        transactionPinField = (EditText) findViewById(R.id.bTrnPin);
        accountNoText = (TextView) findViewById(R.id.bAccountNo);
        ifscText = (TextView) findViewById(R.id.bIFSCCode);
        currencyText = (TextView) findViewById(R.id.bAcCurrency);
        fromAccountText = (TextView) findViewById(R.id.cFromAccount);
        confirmAmountText = (TextView) findViewById(R.id.cAmount);
        confirmBeneficiaryAccountText = (TextView) findViewById(R.id.cBeneficiaryAccountNo);
        confirmBeneficiaryNameText = (TextView) findViewById(R.id.cBeneficiaryName);
        confirmBeneficiaryIfscText = (TextView) findViewById(R.id.cBenIFSCCode);
        TextView confirmBenCurrencyText = (TextView) findViewById(R.id.cBenCurrency);
        confirmRemarksText = (TextView) findViewById(R.id.cRemarks);
        termsCheckBox = (CheckBox) findViewById(R.id.tandc);
        mobileConsentCheckBox = (CheckBox) findViewById(R.id.tandcNumber);
        continueButton = (Button) findViewById(R.id.btnContinue);
        sendOtpButton = (Button) findViewById(R.id.btnSendOTP);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        sendOtpConfirmButton = (Button) findViewById(R.id.btnSendOTPConfirm);
        mainScroll = (ScrollView) findViewById(R.id.scrollMain);
        confirmDetailsScroll = (ScrollView) findViewById(R.id.confirmDetailsScreen);
        otpLayout = (LinearLayout) findViewById(R.id.otpConfimation);
        sendOtpScreen = (ScrollView) findViewById(R.id.SendOTPScreeen);

        // Only the entry screen starts visible; every button handler below sets all four
        // containers so that exactly one is shown.
        mainScroll.setVisibility(View.VISIBLE);
        confirmDetailsScroll.setVisibility(View.GONE);
        otpLayout.setVisibility(View.GONE);
        sendOtpScreen.setVisibility(View.GONE);

        // Keeps the characters from index 5 onward behind five X's; for example "1234567890"
        // becomes "XXXXX67890".
        String maskedNumber = "XXXXX"+customerMobileNo.substring(5);
        mobileConsentCheckBox.setText("Mobile Number "+ maskedNumber);

        // Not cancelable, so it can only be closed by the dismiss call at the start of each
        // Handler.
        progressDialog = new ProgressDialog(IMPS_IFSCTransfer.this);
        progressDialog.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog.setTitle(R.string.bank_name);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(R.drawable.icon);
        progressDialog.setCancelable(false);

        errorDialog = new AlertDialog.Builder(IMPS_IFSCTransfer.this);
        errorDialog.setTitle(R.string.bank_name);
        // One builder serves every error; callers set the message and then call show, which builds
        // a new dialog each time. The OK button only closes the dialog.
        errorDialog.setNeutralButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int button) {
                        dialog.dismiss();
                        return;
                    }
                });

        // OK on the success dialog ends the activity, because the transfer is finished once this
        // dialog appears.
        successDialog = new AlertDialog.Builder(IMPS_IFSCTransfer.this);
        successDialog.setTitle(R.string.bank_name);
        successDialog.setNeutralButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int button) {
                        finish();
                    }
                });

        // Runs before the adapters exist, but its Handler runs on the main looper only after
        // onCreate returns, so beneficiaryAdapter is assigned by the time notifyDataSetChanged is
        // called.
        fetchBeneficiaries();

        // The spinner position is later used to index operativeAccountNos directly, both for the
        // confirmation screen and for DRACNO in the request.
        debitAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,  operativeAccountNos);

        debitAdapter .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        debitAccountSpinner.setAdapter(debitAdapter);

        debitAccountSpinner.setClickable(true);
        debitAccountSpinner.requestFocus(0);

        // The adapter wraps beneficiaryNames itself, so entries added to that list appear once
        // notifyDataSetChanged is called.
        beneficiaryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, beneficiaryNames);
        beneficiaryAdapter .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        beneficiarySpinner.setAdapter(beneficiaryAdapter);
        beneficiarySpinner.setClickable(true);
        beneficiarySpinner.requestFocus(0);

        //Binding Action on Beneficiary Select
        beneficiarySpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
                // Position 0 is the "Select" entry, so the details are cleared; any other position
                // reads the parallel lists at the same index.
                accountNoText.setText( (position == 0) ? "" : accountNumbers.get(position));
                ifscText.setText((position == 0) ? "" : bicCodes.get(position));
                if(position == 0){
                    accountNoText.setText("");
                    currencyText.setText("");
                    ifscText.setText("");
                }
            }
            // If Nothing selected on Beneficiary Select
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                accountNoText.setText("");
                currencyText.setText("");
                ifscText.setText("");
            }
        });

        //Sign Out Action
        signOutImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // logoutLink
                Toast.makeText(IMPS_IFSCTransfer.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
                // Waits four steps of 50 ms, 200 ms in all, so the toast can appear before the
                // process ends.
                Thread exitThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            int waited = 0;
                            // Logout after 0.2 second
                            while (waited < 200) {
                                sleep(50);
                                waited += 50;
                            }
                        } catch (InterruptedException e) {
                            // do nothing
                        } finally {

                            // Placed in finally so the process is killed even if the wait is
                            // interrupted.
                            android.os.Process.killProcess(android.os.Process.myPid());

                        }
                    }
                };
                exitThread.start();
            }
        });

        //Home Image Action
        homeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only closes this activity; the session is kept.
                finish();
            }
        });

        //Continue Button Action
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Checking From Account Number Select
                if(debitAccountSpinner.getSelectedItem().toString().equalsIgnoreCase( getResources().getString(R.string.select))) {
                    errorDialog.setMessage(R.string.plsselectacno);
                    errorDialog.show();
                    debitAccountSpinner.requestFocus(0);
                    return;
                }
                //Checking To Account Number Select
                if(beneficiarySpinner.getSelectedItem().toString().equalsIgnoreCase( getResources().getString(R.string.select))) {
                    errorDialog.setMessage(R.string.plsenterbeneAccountName);
                    errorDialog.show();
                    beneficiarySpinner.requestFocus(0);
                    return;
                }
                //Checking amount
                if(amountField.getText().toString().equals("")) {
                    errorDialog.setMessage(R.string.plsenteramout);
                    errorDialog.show();
                    amountField.requestFocus(0);
                    return;
                }
                //Checking Terms & Condition
                if(!termsCheckBox.isChecked()) {

                    errorDialog.setMessage(R.string.plsactandc);
                    errorDialog.show();
                    termsCheckBox.requestFocus(0);
                    return;
                }

                // Copies the values the payment will use onto the confirmation screen, with the
                // same spinner positions that buildImpsRequest uses later.
                fromAccountText.setText( operativeAccountNos.get(debitAccountSpinner.getSelectedItemPosition()));
                confirmAmountText.setText(amountField.getText().toString());
                confirmBeneficiaryAccountText.setText(accountNumbers.get(beneficiarySpinner.getSelectedItemPosition()));
                confirmBeneficiaryNameText.setText(beneficiaryNames.get(beneficiarySpinner.getSelectedItemPosition()));
                confirmBeneficiaryIfscText.setText(bicCodes.get(beneficiarySpinner.getSelectedItemPosition()));
                confirmRemarksText.setText(remarksField.getText().toString());

                mainScroll.setVisibility(View.GONE);
                confirmDetailsScroll.setVisibility(View.VISIBLE);
                otpLayout.setVisibility(View.GONE);
                sendOtpScreen.setVisibility(View.GONE);
            }
        });

        // Send OTP to confirm  Button Action
        sendOtpConfirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Moves from confirmation to the consent screen; no request is sent yet.
                mainScroll.setVisibility(View.GONE);
                confirmDetailsScroll.setVisibility(View.GONE);
                otpLayout.setVisibility(View.GONE);
                sendOtpScreen.setVisibility(View.VISIBLE);
            }
        });

        // Send OTP Button Action
        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){

                //Checking MOBILE CONSENT
                if(!mobileConsentCheckBox.isChecked()) {

                    errorDialog.setMessage(R.string.plsmbno);
                    errorDialog.show();
                    mobileConsentCheckBox.requestFocus(0);
                    return;
                }
                // Shown before the thread starts and dismissed at the start of handleMessage,
                // whatever the result.
                progressDialog.show();
                // Created in a click handler, so it is bound to the main looper and its UI changes
                // run on the main thread. A message with what 1 means the OTP was sent; 0 means
                // statusMessage holds the error.
                final Handler mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        progressDialog.dismiss();
                        if (msg.what == 1) {
                            Toast.makeText(getApplicationContext(), "OTP Send to your mobile number ",
                                    Toast.LENGTH_LONG).show();
                            // On success the OTP and PIN entry layout is shown, and from there
                            // confirmButton sends the payment.
                            mainScroll.setVisibility(View.GONE);
                            confirmDetailsScroll.setVisibility(View.GONE);
                            otpLayout.setVisibility(View.VISIBLE);
                            sendOtpScreen.setVisibility(View.GONE);

                        } else {

                            errorDialog.setMessage(statusMessage);
                            errorDialog.show();

                        }
                    }
                };

                Thread otpThread = new Thread() {
                    public void run() {
                        HttpClient httpClient = new DefaultHttpClient();
                        try {
                            // Reset so that no text from an earlier attempt carries over.
                            statusMessage = "";
                            // Type code 0 builds the preview request: PREVIEW 1 and GENPIN 1, with
                            // no PIN or OTP values.
                            requestXml = buildImpsRequest("","",0);
                            requestChecksum = sha512Safe(requestXml);
                            requestXml = appendChecksum( requestXml, requestChecksum);
                            responseXml = null;
                            HttpParams httpParameters = httpClient.getParams();
                            // Sets both the connect timeout and the socket read timeout to 120000
                            // ms, that is 120 seconds.
                            HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
                            HttpConnectionParams.setSoTimeout(httpParameters, 120000);
                            HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/IMPSPayment");
                            List<NameValuePair> nameValuePairs = new ArrayList();
                            // The signed XML goes as one form field named strRequest, URL-encoded
                            // as UTF-8.
                            nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            HttpEntity httpResponseEntity = httpClient.execute(httpPost).getEntity();
                            if (httpResponseEntity != null) {
                                // The body is uppercased once here, so every later tag lookup uses
                                // uppercase names and every value read from it is uppercase.
                                responseXml = EntityUtils.toString(httpResponseEntity).toUpperCase();
                                // A body that starts with a DOCTYPE or an HTML error title is an
                                // HTML page rather than the XML reply; each of the two kinds gets
                                // its own message.
                                if ((responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
                                    if (responseXml.toUpperCase().startsWith("<!DOCTYPE"))
                                        statusMessage = IMPS_IFSCTransfer.this.getResources().getString(R.string.errMsg1);
                                    else {
                                        statusMessage = IMPS_IFSCTransfer.this.getResources().getString(R.string.errMsg2);
                                    }
                                    mHandler.sendEmptyMessage(0);
                                    return;
                                }
                            }
                            // Turns escaped markup back into tags. "&AMP;" is replaced last so
                            // that "&AMP;LT;" becomes "&LT;" and is not turned into "<" as well.
                            String decodedXml = replaceAllOccurrences(replaceAllOccurrences(replaceAllOccurrences(responseXml, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");
                            // Rebuilds the VSTLRESPONSE element from the decoded text and puts it
                            // through the same sha512Safe used to sign requests, then compares the
                            // result with the checksum the server sent.
                            String checksum = sha512Safe("<VSTLRESPONSE>" + getXmlTagValue( decodedXml,"VSTLRESPONSE") + "</VSTLRESPONSE>");
                            // If the raw response has no VSTLCHECKSUM, "0" is used as the expected
                            // value; the comparison ignores case because the response was
                            // uppercased.
                            String vstlCheckSum = (responseXml.indexOf("VSTLCHECKSUM") > 0) ? getXmlTagValue(decodedXml, "VSTLCHECKSUM") : "0";
                            if (!checksum.equalsIgnoreCase(vstlCheckSum)) {
                                statusMessage = IMPS_IFSCTransfer.this.getResources().getString(R.string.errMsg4);
                                mHandler.sendEmptyMessage(0);
                                return;
                            }
                            // RESULTCODE "0" is the only success value; any other code shows
                            // RESULTDESC.
                            if (getTagValue(responseXml, "RESULTCODE").equals("0")) {
                                statusMessage = "";
                                scrollId = getTagValue(responseXml, "SCROLLID");
                                mHandler.sendEmptyMessage(1);
                                return;
                            }
                            statusMessage = getTagValue(responseXml,"RESULTDESC");
                            mHandler.sendEmptyMessage(0);
                            return;
                        }
                        catch (ClientProtocolException e) {
                            e.printStackTrace();
                            statusMessage = IMPS_IFSCTransfer.this.getResources().getString(R.string.errMsg7);
                        }
                        catch (ConnectTimeoutException e2) {
                            e2.printStackTrace();
                            statusMessage = IMPS_IFSCTransfer.this.getResources().getString(R.string.errMsg6);
                        }
                        catch (Exception e3) {
                            e3.printStackTrace();
                            statusMessage = IMPS_IFSCTransfer.this.getResources().getString(R.string.errMsg5);
                        }
                        finally {
                            // Runs on every exit from the try, including the early returns, so the
                            // connection manager is always shut down.
                            httpClient.getConnectionManager().shutdown();
                        }
                        // Reached only after an exception, because every path through the try ends
                        // in a return.
                        mHandler.sendEmptyMessage(0);
                    }
                };
                otpThread.start();
            }
        });

        //Confirm Button Action
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){

                //Checking Transaction PIN
                if(transactionPinField.getText().toString().equals("")) {

                    errorDialog.setMessage(R.string.plsentertrnpin1);
                    errorDialog.show();
                    transactionPinField.requestFocus(0);
                    return;
                }
                //Checking OTP
                if(otpField.getText().toString().equals("")) {

                    errorDialog.setMessage(R.string.plsenterOTP);
                    errorDialog.show();
                    otpField.requestFocus(0);
                    return;
                }

                // Same pattern as the OTP step, but success opens successDialog, whose OK ends the
                // activity.
                progressDialog.show();
                final Handler mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        progressDialog.dismiss();
                        if (msg.what == 1) {

                            successDialog.setMessage(statusMessage);
                            successDialog.show();

                        } else {

                            errorDialog.setMessage(statusMessage);
                            errorDialog.show();

                        }
                    }
                };

                Thread paymentThread = new Thread() {
                    public void run() {

                        HttpClient httpClient = new DefaultHttpClient();
                        try {
                            statusMessage = "";
                            // Type code 1 builds the final payment request: PREVIEW 0, with the
                            // PIN, the OTP and the stored scrollId.
                            requestXml = buildImpsRequest("",otpField.getText().toString(),1);
                            requestChecksum = sha512Safe(requestXml);
                            requestXml = appendChecksum( requestXml, requestChecksum);
                            responseXml = null;

                            // Send Request
                            HttpParams httpParameters = httpClient.getParams();
                            HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
                            HttpConnectionParams.setSoTimeout(httpParameters, 120000);
                            HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/IMPSPayment");
                            List<NameValuePair> nameValuePairs = new ArrayList();
                            nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            HttpEntity httpResponseEntity = httpClient.execute(httpPost).getEntity();

                            // Get Response
                            if (httpResponseEntity != null) {
                                responseXml = EntityUtils.toString(httpResponseEntity).toUpperCase();

                                // Same HTML error page check as in the OTP step, with the same two
                                // messages.
                                if ((responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
                                    if (responseXml.toUpperCase().startsWith("<!DOCTYPE") == true)
                                        statusMessage = getResources().getString(R.string.errMsg1);
                                    else {
                                        statusMessage = getResources().getString( R.string.errMsg2);
                                    }
                                    mHandler.sendEmptyMessage(0);
                                    return;
                                }
                            }
                            String decodedXml = responseXml;
                            // Same entity decoding as in the OTP step, with "&AMP;" replaced last.
                            decodedXml = replaceAllOccurrences(replaceAllOccurrences(replaceAllOccurrences(decodedXml, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");

                            // The response checksum is checked exactly as in the OTP step before
                            // RESULTCODE is read.
                            String checksum = sha512Safe("<VSTLRESPONSE>" + getXmlTagValue( decodedXml,"VSTLRESPONSE")+ "</VSTLRESPONSE>");

                            String vstlCheckSum = (responseXml.indexOf("VSTLCHECKSUM") > 0) ? getXmlTagValue(decodedXml, "VSTLCHECKSUM"): "0";

                            if (!checksum.equalsIgnoreCase(vstlCheckSum))
                            {
                                statusMessage = getResources().getString(R.string.errMsg4);
                                mHandler.sendEmptyMessage(0);

                                return;
                            }
                            if (getTagValue(responseXml, "RESULTCODE").equals("0")) {
                                // The success text ends with the server's SCROLLID for the
                                // transfer; for example, if the resource reads "Success", the
                                // message becomes "Success : 12345".
                                statusMessage = getResources().getString(R.string.fundsuccemsg) + " : " + getTagValue(responseXml,"SCROLLID");
                                mHandler.sendEmptyMessage(1);
                                return;
                            }
                            statusMessage = getTagValue(responseXml, "RESULTDESC");
                            mHandler.sendEmptyMessage(0);
                            return;
                        }
                        catch (ClientProtocolException e) {
                            e.printStackTrace();
                            statusMessage = getResources().getString(R.string.errMsg7);
                        }
                        catch (ConnectTimeoutException e2) {
                            e2.printStackTrace();
                            statusMessage = getResources().getString(R.string.errMsg6);
                        }
                        catch (Exception e3) {
                            e3.printStackTrace();
                            statusMessage = getResources().getString(R.string.errMsg5);
                        }
                        finally {
                            httpClient.getConnectionManager().shutdown();
                        }
                        // As in the OTP thread, this is reached only after an exception.
                        mHandler.sendEmptyMessage(0);
                    }
                };
                paymentThread.start();
            }
        });
    }

    // Building Request XML
    private String buildImpsRequest( String number, String otp, int impsTranxTypecode){

        // Builds one of two VSTLREQUEST bodies from the screen fields and session values. Type
        // code 0 builds the preview that asks for an OTP; any other value builds the final
        // payment. Both end with sessionTags and the closing tag.
        String impsRequest;
        //Get Current Date & Time
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        String month, day, hour, minute,second;
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added to get 1 to 12.
        int mon = calendar.get(Calendar.MONTH) + 1;
        int day_i = calendar.get(Calendar.DAY_OF_MONTH);
        int hour_i = calendar.get(Calendar.HOUR_OF_DAY);
        int minute_i = calendar.get(Calendar.MINUTE);
        int second_i = calendar.get(Calendar.SECOND);

        // Pads each field to two digits, so month 3 becomes "03" and month 12 stays "12". The
        // reference is "MBTRN" followed by the 14-digit year, month, day, hour, minute and second,
        // 19 characters in all.
        month = (mon < 10) ? ("0" + Integer.toString(mon)) : Integer.toString(mon);
        day = (day_i < 10) ? ("0" + Integer.toString(day_i)) : Integer.toString(day_i);
        hour = (hour_i < 10) ? ("0" + Integer.toString(hour_i)) : Integer.toString(hour_i);
        minute = (minute_i < 10) ? ("0" + Integer.toString(minute_i)) : Integer.toString(minute_i);
        second = (second_i < 10) ? ("0" + Integer.toString(second_i)) : Integer.toString(second_i);
        String refNo = "MBTRN" + Integer.toString(year) + month + day +
                hour + minute + second;


        // Amount and remarks pass through TextUtils.htmlEncode so that characters such as "<" or
        // "&" typed by the user cannot break the XML; the other values are inserted as they are.
        if(impsTranxTypecode == 0){
            impsRequest = "<VSTLREQUEST><REQUESTTYPE>IMPSPAYMENT</REQUESTTYPE><UNIQUEREQNO>"
                    + UUID.randomUUID().toString()
                    + "</UNIQUEREQNO><PROGID>108</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"
                    + currentUserId
                    + "</USERIDLOG><USERALPHACODE>"
                    + currentUserId
                    + "</USERALPHACODE><TPIN>"
                    + currentUserId
                    + "</TPIN><EMAILPIN></EMAILPIN><TSCROLLID></TSCROLLID><USERTYPE>P</USERTYPE><PRIMUSER></PRIMUSER><CUSTBASETYPE>"
                    + customerBaseType
                    + "</CUSTBASETYPE><TRNDATE>"
                    + workingDate
                    + "</TRNDATE><MODULETYPE>2</MODULETYPE><ATTEMPTNO>0</ATTEMPTNO><CUSTID>"
                    + customerId
                    + "</CUSTID><EMAILID>"
                    + customerEmailId
                    + "</EMAILID><PREVIEW>1</PREVIEW><IMPSTRNTYPE>2</IMPSTRNTYPE><EMAILPWDREQUIRED>"
                    + emailPasswordRequired
                    + "</EMAILPWDREQUIRED><SMSPWDREQ>"
                    + smsPasswordRequired
                    + "</SMSPWDREQ><CELLNO>"
                    + customerMobileNo
                    + "</CELLNO><PROVIDER>"
                    + cellProviderId
                    + "</PROVIDER><BANKNAME></BANKNAME><AMOUNT>"
                    + TextUtils.htmlEncode(amountField.getText().toString())
                    + "</AMOUNT><CURRENCYCODE></CURRENCYCODE><IFSC>"
                    + ifscText.getText().toString()
                    + "</IFSC><DRACNO>"
                    + operativeAccountNos.get(debitAccountSpinner.getSelectedItemPosition())
                    + "</DRACNO><BACNO>"
                    + accountNumbers.get(beneficiarySpinner.getSelectedItemPosition())
                    + "</BACNO><PARTICULARS>"
                    + TextUtils.htmlEncode(remarksField.getText().toString())
                    + "</PARTICULARS><CREDITREMARKS></CREDITREMARKS><INTERNETBANKREFNO>"
                    + refNo
                    + "</INTERNETBANKREFNO><GENPIN>1</GENPIN><GENTRN>0</GENTRN>";
        }
        else{
            // Payment branch: TPIN and EMAILPIN carry the PIN and OTP, both passed through
            // xorEncodeBase64; TSCROLLID is the id saved from the preview; PREVIEW is 0 and GENPIN
            // is 0.
            impsRequest = "<VSTLREQUEST><REQUESTTYPE>IMPSPAYMENT</REQUESTTYPE><UNIQUEREQNO>"
                    + UUID.randomUUID().toString()
                    + "</UNIQUEREQNO><PROGID>108</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"
                    + currentUserId
                    + "</USERIDLOG><USERALPHACODE>"
                    + currentUserId
                    + "</USERALPHACODE><TPIN>"
                    + xorEncodeBase64(transactionPinField.getText().toString())
                    + "</TPIN><EMAILPIN>"
                    + xorEncodeBase64(otpField.getText().toString())
                    + "</EMAILPIN><TSCROLLID>"
                    + scrollId
                    + "</TSCROLLID><USERTYPE>P</USERTYPE><PRIMUSER></PRIMUSER><CUSTBASETYPE>"
                    + customerBaseType
                    + "</CUSTBASETYPE><PREVIEW>0</PREVIEW><IMPSTRNTYPE>2</IMPSTRNTYPE><TRNDATE>"
                    + workingDate
                    + "</TRNDATE><MODULETYPE>2</MODULETYPE><IFSC>"
                    + ifscText.getText().toString()
                    + "</IFSC><ATTEMPTNO>0</ATTEMPTNO><CUSTID>"
                    + customerId
                    + "</CUSTID><EMAILID>"
                    + customerEmailId
                    + "</EMAILID><EMAILPWDREQUIRED>"
                    + emailPasswordRequired
                    + "</EMAILPWDREQUIRED><SMSPWDREQ>"
                    + smsPasswordRequired
                    + "</SMSPWDREQ><CELLNO>"
                    + customerMobileNo
                    + "</CELLNO><PROVIDER>"
                    + cellProviderId
                    + "</PROVIDER><BANKNAME></BANKNAME><AMOUNT>"
                    + TextUtils.htmlEncode(amountField.getText().toString())
                    + "</AMOUNT><CURRENCYCODE></CURRENCYCODE><DRACNO>"
                    + operativeAccountNos.get(debitAccountSpinner.getSelectedItemPosition())
                    + "</DRACNO><BACNO>"
                    + accountNumbers.get(beneficiarySpinner.getSelectedItemPosition())
                    + "</BACNO><PARTICULARS>"
                    + TextUtils.htmlEncode(remarksField.getText().toString())
                    + "</PARTICULARS><CREDITREMARKS></CREDITREMARKS><INTERNETBANKREFNO>"
                    + refNo
                    + "</INTERNETBANKREFNO><GENPIN>0</GENPIN><GENTRN>0</GENTRN>";
        }

        // sessionTags sits inside the root element, just before the closing tag, in both branches.
        return impsRequest + sessionTags + "</VSTLREQUEST>";
    }

    /**
     * Builds the beneficiary list request with REFTYPE 5; the given value is trimmed and sent as
     * USERALPHACODE, and a fresh UUID is used as the unique request number.
     */
    private String buildBeneficiaryRequest(String accountNo)
    {
        return "<VSTLREQUEST><REQUESTTYPE>GETRTGSIMPSBENF</REQUESTTYPE><UNIQUEREQNO>"
                + UUID.randomUUID().toString()
                + "</UNIQUEREQNO><PROGID>108</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>"
                + accountNo.trim()
                + "</USERALPHACODE><REFTYPE>5</REFTYPE>"
                + sessionTags
                + "</VSTLREQUEST>";
    }


    // Fetch Beneficiaries
    private void fetchBeneficiaries() {
        // Without a connection, nothing is sent and the lists keep only their "Select" entries.
        if (!isNetworkAvailable(IMPS_IFSCTransfer.this))
        {
            statusMessage = getResources().getString(R.string.connotavailable);
            errorDialog.setMessage(statusMessage);
            errorDialog.show();
            return;
        }

        progressDialog.show();

        // The worker always posts what 0 here, so this Handler tells success from failure by
        // whether statusMessage is empty, not by the message code.
        final Handler mHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                progressDialog.dismiss();

                if ((statusMessage.length() <= 0)) {
                    // COUNT gives the number of beneficiaries; their tags are numbered from 1 to
                    // COUNT.
                    int bcount = Integer.parseInt(getTagValue(responseXml,"COUNT"));

                    if (bcount > 0) {
                        // j starts at 1 to follow the "Select" entry; with COUNT 2, beneficiary 1
                        // goes to index 1 and beneficiary 2 to index 2 in all three lists.
                        int j = 1;
                        for (int i = 1; i <= bcount; i++) {

                            // The display name is FNAMEi, a space, then LNAMEi, all uppercase
                            // because the response was uppercased.
                            beneficiaryNames.add(j, getTagValue(responseXml ,("FNAME" + Integer.toString(i))) + " " + getTagValue(responseXml,("LNAME" + Integer.toString(i))));
                            accountNumbers.add(j, getTagValue(responseXml,("ACNO" + Integer.toString(i))));
                            bicCodes.add(j,getTagValue(responseXml,("RECBICCODE" + Integer.toString(i))));
                            j = j + 1;
                        }
                        beneficiaryAdapter.notifyDataSetChanged();
                    }
                } else {
                    errorDialog.setMessage(statusMessage);
                    errorDialog.show();
                }
            }

        };


        Thread beneficiaryThread = new Thread()
        {
            public void run()
            {
                HttpClient httpClient = new DefaultHttpClient();
                try
                {
                    // The request is built from currentUserId and signed with appendChecksum
                    // before it is sent.
                    requestXml = buildBeneficiaryRequest(currentUserId);
                    requestChecksum = sha512Safe(requestXml);
                    requestXml = appendChecksum(requestXml, requestChecksum);
                    responseXml = null;
                    HttpParams httpParameters = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 120000);
                    HttpPost httpPost = new  HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetRTGSIMPSBeneficiaryDetails");
                    List<NameValuePair> nameValuePairs = new ArrayList();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpEntity httpResponseEntity = httpClient.execute(httpPost).getEntity();
                    if (httpResponseEntity != null) {
                        responseXml = EntityUtils.toString(httpResponseEntity).toUpperCase();
                        if ((responseXml.toUpperCase().startsWith("<!DOCTYPE")) ||
                                (responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")))
                        {
                            if (responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                                statusMessage = getResources().getString(R.string.errMsg1);
                            } else {
                                statusMessage = getResources().getString(R.string.errMsg2);
                            }
                            mHandler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    // The body must contain VSTLRESPONSE after its first character. If no entity
                    // came back, responseXml is still null, so indexOf throws a
                    // NullPointerException, which the catch below turns into errMsg5.
                    if (responseXml.indexOf("VSTLRESPONSE") <= 0)
                    {
                        statusMessage = getResources().getString(R.string.errMsg3);
                        mHandler.sendEmptyMessage(0);
                        return;
                    }

                    // Success only sets statusMessage to empty; the Handler then reads the entries
                    // from responseXml.
                    if (getTagValue(responseXml, "RESULTCODE").equals("0"))
                    {
                        statusMessage = "";
                        mHandler.sendEmptyMessage(0);
                        return;
                    }
                    statusMessage = getTagValue(responseXml,"RESULTDESC");
                    mHandler.sendEmptyMessage(0);
                    return;
                }catch(Exception e)
                {
                    // Any failure, including a read or parse error, shows errMsg5; the message is
                    // posted here because there is no post after the finally block.
                    e.printStackTrace();
                    statusMessage = getResources().getString(R.string.errMsg5);
                    // Let the handler dismiss the progress dialog
                    mHandler.sendEmptyMessage(0);
                }
                finally
                {
                    // Runs after every return and after the catch, so the connection manager is
                    // shut down on every path.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        };

        beneficiaryThread.start();
    }

}

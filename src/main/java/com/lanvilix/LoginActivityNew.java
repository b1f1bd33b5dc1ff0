/*
 * Runs a two-step device registration on the banking login screen. The user enters a user id and
 * mobile number, and the app asks the server to bind this device and validate the user, which
 * sends an OTP; the OTP is then posted to finish the binding before the next screen opens. Each
 * server call builds an XML request, appends a checksum from sha512Safe, and posts it as the form
 * field strRequest from a new worker thread. The three login calls also check the uppercased reply
 * for an HTML error page, for the VSTLRESPONSE element and for a matching VSTLCHECKSUM, then
 * report to a UI-thread Handler that reads the shared fields responseXml and errorMessage. The
 * field otpMode decides whether the Continue button runs the first step or the OTP step, and only
 * a successful first step sets it to 1.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class LoginActivityNew extends SessionActivity {
    /**
     * Latest server reply, uppercased. Whichever worker thread ran last wrote it, and the handlers
     * read it after getting their empty message. Because of the uppercasing, tag lookups and
     * entity replacements in this class use uppercase forms such as &AMP;.
     */
    String responseXml = null;
    /**
     * The reply text exactly as received, before uppercasing. Only the login threads set it.
     */
    String rawResponse = null;
    /**
     * An empty string means the last login call succeeded, and any other text is shown to the
     * user. Each login thread resets it to "" before posting, so the handler sees only that call's
     * outcome and its length() check has a value to work on.
     */
    String errorMessage = null;
    private TextView welcomeText;
    private WebView termsWebView;
    private ImageView passbookImage, branchLocatorImage;
    private EditText userIdField, mobileNumberField, otpField;
    private EditText pinDigit1, pinDigit2, pinDigit3, pinDigit4;

    private Button continueButton;
    /**
     * OTPID taken from the preview binding reply and echoed in the OTPID element of the PREVIEW=0
     * request.
     */
    private String otpId;
    private TextView termsText, privacyPolicyText;
    private TextView forgotUserIdText;
    private AlertDialog.Builder messageDialogBuilder;
    ProgressDialog loginProgressDialog;
    /**
     * Encoded device id plus registration date, with +, & and # rewritten. It is filled once in
     * onCreate and embedded in both binding requests.
     */
    private String deviceDetails;
    private LinearLayout step1Layout, otpLayout;
    /**
     * 0 while the user id and mobile form is showing, 1 once the OTP form is showing. The Continue
     * button checks it to pick the input checks and the step to run, and a failed first step
     * resets it to 0.
     */
    private int otpMode = 0;

    // ===== Contact Us / Call popup =====
    private String callCenterNumber;
    /**
     * Terms dialog built in onCreate. Its WebView's loading progress drives progressDialog18.
     */
    private Dialog termsDialog;
    private LinearLayout callLayout, cancelLayout;
    private TextView callNumberText;

    /**
     * Wait dialog shared by the back-office fetch and the terms WebView's loading progress. It is
     * created in onCreate before either of them can run.
     */
    private ProgressDialog progressDialog18;
    private static final String logTag = LoginActivity.class.getSimpleName();

    /**
     * Working copy of the outgoing request. Each request thread overwrites it, then replaces it
     * with the checksummed version before posting.
     */
    private String requestXml = "";
    /**
     * Checksum of requestXml as built, computed before appendChecksum adds it to the request.
     */
    private String requestSignature = "";

    /**
     * Asks for confirmation. Yes calls the inherited logout(), and No only closes the dialog
     * because its listener is null.
     */
    private void showExitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        logout();

                    }
                });
        dialog.setNegativeButton("No", null);
        dialog.setMessage("Do you want to exit?");
        dialog.setTitle(R.string.app_name);
        dialog.show();
    }

    /**
     * Builds the UPDATEDEVICEBINDING request for the initial bind (PREVIEW=1).
     */
    private String buildDeviceBindingRequest() {

        // Preview request for step one. The user id passes through TextUtils.htmlEncode, so
        // characters such as < or & are escaped inside the XML. The mobile number goes in as
        // typed, and deviceDetails was already rewritten in onCreate. A new random UUID makes each
        // UNIQUEREQNO different, and PREVIEW is 1.
        return ("<VSTLREQUEST><REQUESTTYPE>UPDATEDEVICEBINDING</REQUESTTYPE>" +

                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>" + "-1"
                + "</PROGID><CHANNEL>" + "MB" + "</CHANNEL><SUBCHANNEL>" + "MB"
                + "</SUBCHANNEL><APPSERVLOG>" + "APP1" + "</APPSERVLOG>"
                + "<USERALPHACODE>" + TextUtils.htmlEncode(userIdField.getText().toString())
                + "</USERALPHACODE>" + "<DEVICEMOB>"
                + mobileNumberField.getText().toString() + "</DEVICEMOB>"
                + "<DEVICEDETAILS>" + deviceDetails + "</DEVICEDETAILS>"
                + "<PREVIEW>" + 1 + "</PREVIEW>" + sessionTags + sessionTags + sessionTags + "</VSTLREQUEST>" );
    }


    /**
     * Builds the UPDATEDEVICEBINDING request submitted after OTP (PREVIEW=0).
     */
    private String buildOtpDeviceBindingRequest() {

        // Same envelope as the preview request, but PREVIEW is 0, and it adds the OTPID kept from
        // step one and the typed OTP, passed through xorEncodeBase64, in EMAILPIN. otpId is set
        // only by a successful validateLogin, and the Continue button reaches this path only when
        // otpMode is 1, which comes after that.
        return ("<VSTLREQUEST><REQUESTTYPE>UPDATEDEVICEBINDING</REQUESTTYPE>" +

                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>" + "-1"
                + "</PROGID><CHANNEL>" + "MB" + "</CHANNEL><SUBCHANNEL>" + "MB"
                + "</SUBCHANNEL><APPSERVLOG>" + "APP1" + "</APPSERVLOG>"
                + "<USERALPHACODE>" + TextUtils.htmlEncode(userIdField.getText().toString())
                + "</USERALPHACODE>" + "<DEVICEMOB>"
                + mobileNumberField.getText().toString() + "</DEVICEMOB>"
                + "<DEVICEDETAILS>" + deviceDetails + "</DEVICEDETAILS>"
                + "<OTPID>" + otpId + "</OTPID>"
                + "<PREVIEW>" + 0 + "</PREVIEW><EMAILPIN>" + xorEncodeBase64(otpField.getText()
                .toString()) + "</EMAILPIN>" + sessionTags + sessionTags + sessionTags + "</VSTLREQUEST>" );
    }

    /**
     * Calls the "GetIBBackOfficeParameters" API and keeps the call-center
     * number from its response.
     */
    private void fetchBackOfficeParameters() {


        // Created on the calling thread, which is the UI thread when called from onCreate, so
        // handleMessage runs there and can dismiss the dialog. It ignores the message and reads
        // CALLCENTERNUMBER1 from responseXml whatever the outcome; showContactUsDialog later
        // displays that value.
        final Handler resultHandler = new Handler() {
            public void handleMessage(Message msg) {
                progressDialog18.dismiss();
                callCenterNumber = getTagValue(responseXml, "CALLCENTERNUMBER1");
            }
        };
        // Shown before the thread starts, so it stays up for the whole call. Each outcome handled
        // below, including both caught exceptions, sends message 0, which dismisses it.
        progressDialog18.show();
        Thread queryThread = new Thread() {
            @Override
            public void run() {
                // A new client is made for each call and shut down in the finally block.
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    // Built inside the worker thread. It carries currentUserId in two elements,
                    // the saved LOGINAUTO preference, and LOGOUTTYPE fixed at 99.
                    requestXml = ("<VSTLREQUEST><REQUESTTYPE>GETIBBACKOFFICEPARAMETERS</REQUESTTYPE>" +

                            "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>" + "-1"
                            + "</PROGID><CHANNEL>" + "MB" + "</CHANNEL><SUBCHANNEL>" + "MB"
                            + "</SUBCHANNEL><APPSERVLOG>" + "APP1" + "</APPSERVLOG>"
                            + "<USERIDLOG>" + currentUserId + "</USERIDLOG>" + "<USERALPHACODE>"
                            + currentUserId + "</USERALPHACODE><LOGINAUTO>"
                            + PreferenceHelper.getString(LoginActivityNew.this, "LOGINAUTO", "")
                            + "</LOGINAUTO>" + "<LOGOUTTYPE>" + "99" + "</LOGOUTTYPE>" + sessionTags + sessionTags + sessionTags + "</VSTLREQUEST>" );
                    // The checksum is computed over the XML as built and only then appended, so
                    // the hashed text does not include the checksum itself.
                    requestSignature = sha512Safe(requestXml);
                    requestXml = appendChecksum(requestXml, requestSignature);
                    // Cleared first, so a null entity leaves an empty reply, which the
                    // VSTLRESPONSE test below turns away.
                    responseXml = "";
                    HttpParams httpParameters = httpClient.getParams();
                    // The connect timeout and the socket read timeout are both 120000 ms, which is
                    // two minutes.
                    HttpConnectionParams.setConnectionTimeout(httpParameters,
                            120000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 120000);
                    HttpPost httpPost = new HttpPost(
                            "https://ebanking.bank.example"+"/cbsmwwebservice/Accounts.asmx/GetIBBackOfficeParameters");
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest",requestXml));
                    // The whole XML goes in one URL-encoded form field named strRequest, in UTF-8.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();

                    if (null != httpEntity) {

                        // Uppercased at once, so the later tag and prefix checks match uppercase
                        // text only.
                        responseXml = EntityUtils.toString(
                                httpEntity).toUpperCase();
                        // An HTML page in place of XML ends the call here. The handler still runs
                        // and reads its tag from that page.
                        if (responseXml.startsWith("<!DOCTYPE") || responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            resultHandler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    // Line breaks are stripped before any tag lookup.
                    responseXml = replaceAllOccurrences(responseXml,
                            "\r\n",
                            "");
                    // indexOf must be greater than 0, not just non-negative. A reply starting
                    // "<VSTLRESPONSE>" finds the name at index 1 and passes; a reply without the
                    // name gives -1 and stops here.
                    if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
                        resultHandler.sendEmptyMessage(0);
                        return;
                    }
                    // Both branches send the same message, so what the handler does here does not
                    // depend on RESULTCODE.
                    if (getTagValue(responseXml, "RESULTCODE")
                            .equals("0")) {
                      resultHandler.sendEmptyMessage(0);
                    } else {
                        resultHandler.sendEmptyMessage(0);
                    }
                } catch (ClientProtocolException e) {
                    // Network failures are only logged, and message 0 still dismisses the dialog.
                    System.out.println(e.getMessage());
                    resultHandler.sendEmptyMessage(0);
                } catch (IOException e) {
                    e.printStackTrace();
                    resultHandler.sendEmptyMessage(0);
                } finally {
                    // Runs on every exit from the try, including the early returns, and releases
                    // this client's connections.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        };
        queryThread.start();
    }

    /**
     * Builds the VALIDATEONLYNETBANKUSER request
     * (passes the entered User ID only).
     */
    private String buildValidateUserRequest(String userAlphaCode) {
        // The typed id is trimmed before encoding, so leading or trailing spaces are not sent.
        // VERIFIEDIMGREQ is fixed at 1.
        return ("<VSTLREQUEST><REQUESTTYPE>VALIDATEONLYNETBANKUSER</REQUESTTYPE>"
                +

                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>" + "-1"
                + "</PROGID><CHANNEL>" + "MB" + "</CHANNEL><SUBCHANNEL>" + "MB"
                + "</SUBCHANNEL><APPSERVLOG>" + "APP1" + "</APPSERVLOG>"
                + "<USERALPHACODE>" + TextUtils.htmlEncode(userAlphaCode.trim()) + "</USERALPHACODE>"
                + "<VERIFIEDIMGREQ>" + 1 + "</VERIFIEDIMGREQ>" +sessionTags + sessionTags + sessionTags + "</VSTLREQUEST>" );
    }

    /**
     * Shows the "Contact Us / Call Center" popup with a tappable number that
     * opens the dialer with the call-center number fetched from the
     * back-office parameters API response.
     */
    private void showContactUsDialog() {
        // Full-screen translucent dialog without a title. It closes on back or on a touch outside
        // it.
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_SECURE is set on the activity's window, not the dialog's, and it stays set after
        // the dialog closes. The platform then keeps that window out of screenshots and non-secure
        // displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_contact_us);

        // These views belong to the dialog's layout, so the lookups have to come after
        // setContentView.
        callLayout = (LinearLayout) dialog.findViewById(R.id.mLinearCall);
        cancelLayout = (LinearLayout) dialog.findViewById(R.id.mLinearCancel);
        callNumberText = (TextView) dialog.findViewById(R.id.txtNumber);

        // Shows whatever fetchBackOfficeParameters stored. If that fetch has not finished, or
        // never ran because there was no network at start, callCenterNumber is still null and the
        // number is blank.
        callNumberText.setText(callCenterNumber);

        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // The dialog closes first. The number comes from the displayed text, and
                    // ACTION_DIAL only fills in the dialer without placing the call.
                    dialog.dismiss();
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:"
                            + callNumberText.getText().toString()));
                    startActivity(callIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Step 1 of login: calls UPDATEDEVICEBINDING with PREVIEW=1. On success
     * it calls VALIDATEONLYNETBANKUSER, stores the user details and switches
     * the UI to the OTP entry form ({@link #otpMode} = 1). Otherwise an error
     * is shown.
     */
    private void validateLogin() {
        // Shown before the first thread starts. The outer and inner handlers each dismiss it in
        // turn.
        loginProgressDialog.show();
        // Runs on the UI thread after the preview binding thread posts. Success needs both an
        // empty errorMessage and RESULTCODE 0; only then does it read OTPID and go on to the user
        // validation call.
        final Handler resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loginProgressDialog.dismiss();
                if (errorMessage.length() == 0 && getTagValue(responseXml, "RESULTCODE").equals("0")) {

                    // Kept for buildOtpDeviceBindingRequest in step two. The next thread
                    // overwrites responseXml, so it has to be copied out now.
                    otpId = getTagValue(responseXml, "OTPID");

                    loginAlphaCode = getTagValue(responseXml,
                            "LOGINUSERID");

                    // A LOGINUSERID of exactly 13 characters is replaced by the USERID tag. Any
                    // other length keeps LOGINUSERID.
                    if (loginAlphaCode.length() == 13) {
                        loginAlphaCode = getTagValue(responseXml,
                                "USERID");
                    }
                    // Shown again because the outer handler has just dismissed it. The inner
                    // handler dismisses it when the second call reports.
                    loginProgressDialog.show();
                    // Inner handler for the VALIDATEONLYNETBANKUSER call; it shadows the outer
                    // one, so the second thread reports here. On success it shows the OTP notice,
                    // swaps the first form for the OTP form, greets the user with the name the
                    // thread just saved under deviceBindNameKey, and sets otpMode to 1 so the next
                    // Continue tap submits the OTP.
                    final Handler resultHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            loginProgressDialog.dismiss();
                            if (errorMessage.length() == 0 && getTagValue(responseXml, "RESULTCODE").equals("0")) {
                                messageDialogBuilder.setMessage("OTP is sent to your register mobile number.");
                                messageDialogBuilder.show();
                                otpLayout.setVisibility(View.VISIBLE);
                                step1Layout.setVisibility(View.GONE);
                                welcomeText.setText("Welcome " + PreferenceHelper.getString(LoginActivityNew.this, deviceBindNameKey, ""));
                                otpMode = 1;
                            } else {
                                otpMode = 0;
                                messageDialogBuilder.setMessage(errorMessage);
                                messageDialogBuilder.show();
                            }
                        }
                    };
                    // Second network call of step one. It overwrites requestXml, responseXml and
                    // errorMessage, so values the outer handler needed from the preview reply were
                    // copied into fields above before it starts.
                    Thread validateUserThread = new Thread() {
                        @Override
                        public void run() {
                            HttpClient httpClient = new DefaultHttpClient();
                            try {
                            // The user id field is read three times here. enteredUserId and
                            // currentUserId keep the typed text, and the request gets it trimmed
                            // and HTML-encoded.
                            enteredUserId = userIdField.getText()
                                    .toString();
                            requestXml = buildValidateUserRequest(
                                    userIdField.getText().toString());
                            currentUserId = userIdField.getText()
                                    .toString();
                            requestSignature = sha512Safe(requestXml);
                            requestXml = appendChecksum(requestXml,
                                    requestSignature);
                                // Reset before the call, so a success path that never sets it
                                // leaves it empty for the handler.
                                errorMessage = "";
                                responseXml = "";
                                HttpParams httpParameters = httpClient
                                        .getParams();
                                HttpConnectionParams
                                        .setConnectionTimeout(
                                                httpParameters, 120000);
                                HttpConnectionParams.setSoTimeout(
                                        httpParameters, 120000);
                                // Posts to the ValidateOnlyNetBankUser endpoint with the same
                                // two-minute timeouts.
                                HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Login.asmx/ValidateOnlyNetBankUser");
                                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                                nameValuePairs
                                        .add(new BasicNameValuePair(
                                                "strRequest", requestXml));
                                httpPost.setEntity(new UrlEncodedFormEntity(
                                        nameValuePairs, HTTP.UTF_8));
                                HttpEntity httpEntity = httpClient
                                        .execute(httpPost).getEntity();

                                if (null != httpEntity) {
                                    rawResponse = EntityUtils
                                            .toString(
                                                    httpEntity)
                                            .toString();
                                    responseXml = rawResponse
                                            .toUpperCase();

                                    // An HTML page in place of XML is reported with errMsg1 when
                                    // it starts with a DOCTYPE and with errMsg2 for the
                                    // error-title page.
                                    if (responseXml
                                            .toUpperCase()
                                            .startsWith("<!DOCTYPE")
                                            || responseXml.toUpperCase()
                                            .startsWith(
                                                    "<HTML><HEAD><TITLE>ERROR")) {

                                        if (responseXml
                                                .toUpperCase()
                                                .startsWith("<!DOCTYPE")) {
                                            errorMessage = getResources()
                                                    .getString(
                                                            R.string.errMsg1);
                                        } else {
                                            errorMessage = getResources()
                                                    .getString(
                                                            R.string.errMsg2);
                                        }
                                        resultHandler
                                                .sendEmptyMessage(0);
                                        return;
                                    }
                                }
                                // The same rule as in the other calls: the tag name must be found
                                // after the first character.
                                if (responseXml.indexOf("VSTLRESPONSE") > 0) {

                                    // decodedXml is used only for the checksum check, and tag
                                    // values below are read from responseXml. The entities are
                                    // matched in uppercase because the whole reply was uppercased.
                                    String decodedXml = replaceAllOccurrences(
                                            responseXml,
                                            "&LT;",
                                            "<");
                                    decodedXml = replaceAllOccurrences(
                                            decodedXml,
                                            "&GT;",
                                            ">");
                                    // Line breaks are removed from responseXml only after
                                    // decodedXml was copied from it, so the checksum input keeps
                                    // them.
                                    responseXml = replaceAllOccurrences(
                                            responseXml,
                                            "\r\n",
                                            "");
                                    decodedXml = replaceAllOccurrences(
                                            decodedXml,
                                            "&AMP;",
                                            "&");
                                    // Rebuilds the VSTLRESPONSE element from its inner text and
                                    // hashes it. The hash must equal VSTLCHECKSUM ignoring case,
                                    // since the received value was uppercased with the rest of the
                                    // reply.
                                    String computedHash = sha512Safe("<VSTLRESPONSE>"
                                            + getXmlTagValue(decodedXml,
                                            "VSTLRESPONSE")
                                            + "</VSTLRESPONSE>");
                                    // Stays empty when the reply has no VSTLCHECKSUM, and a
                                    // non-empty computed hash cannot match it, so errMsg4 is
                                    // shown.
                                    String receivedHash = "";
                                    if (responseXml
                                            .indexOf("VSTLCHECKSUM") > 0) {
                                        receivedHash = getXmlTagValue(
                                                decodedXml,
                                                "VSTLCHECKSUM");
                                    }
                                    if (!computedHash.equalsIgnoreCase(receivedHash)) {
                                        errorMessage = getResources().getString(R.string.errMsg4);
                                        resultHandler.sendEmptyMessage(0);
                                        return;
                                    }

                                    // On RESULTCODE 0 the user's details are copied into inherited
                                    // fields and into four deviceBind preferences. Any other code
                                    // shows RESULTDESC.
                                    if (getTagValue(responseXml,
                                            "RESULTCODE").equals(
                                            "0")) {
                                        // currentUserId is set to the server's USERID a few lines
                                        // below, whatever this comparison decides.
                                        if (currentUserId.equalsIgnoreCase(enteredUserId
                                                .toUpperCase())) {
                                            currentUserId = enteredUserId;
                                        }

                                        // The one USERID value fills userIdLog, bankUserId and
                                        // currentUserId alike.
                                        userIdLog = getTagValue(
                                                responseXml, "USERID");
                                        bankUserId = getTagValue(
                                                responseXml, "USERID");
                                        Log.d("TAG",
                                                "mUserIdLogForLogin : "
                                                        + loginAlphaCode);

                                        currentUserId = getTagValue(
                                                responseXml, "USERID");

                                        customerId = getTagValue(
                                                responseXml, "CUSTNO");
                                        pendingCustomerName = getTagValue(
                                                responseXml, "NAME");
                                        loginUserType = getTagValue(
                                                responseXml, "USRTYPE");
                                        customerMobileNo = getTagValue(
                                                responseXml, "MOBILENO");
                                        mPinSet = getTagValue(
                                                responseXml, "MPINSET");
                                        // Without a VERIFIEDIMAGECODE tag in the reply, the code
                                        // defaults to "0".
                                        if (containsTag(
                                                responseXml,
                                                "VERIFIEDIMAGECODE")) {
                                            verifiedImageCode = getTagValue(
                                                    responseXml,
                                                    "VERIFIEDIMAGECODE");
                                        } else {
                                            verifiedImageCode = "0";
                                        }

                                        // Turns the uppercased &AMP; entity in the name back into
                                        // &, so a name sent as A &AMP; B is stored as A & B.
                                        pendingCustomerName = replaceAllOccurrences(
                                                pendingCustomerName,
                                                "&AMP;", "&");
                                        // These preferences outlast the activity. The inner
                                        // handler reads the name back for the welcome line, and
                                        // submitOtpAndBind later overwrites the mobile number
                                        // entry with the typed number.
                                        PreferenceHelper.putString(LoginActivityNew.this,
                                                deviceBindNameKey,
                                                pendingCustomerName);
                                        PreferenceHelper.putString(LoginActivityNew.this,
                                                deviceBindCustIdKey,
                                                customerId);
                                        PreferenceHelper.putString(LoginActivityNew.this,
                                                deviceBindMobNoKey,
                                                customerMobileNo);
                                        PreferenceHelper.putString(LoginActivityNew.this,
                                                deviceBindUserTypeKey,
                                                loginUserType);

                                        resultHandler.sendEmptyMessage(0);
                                        return;
                                    } else {

                                        // RESULTDESC is shown without any entity decoding.
                                        errorMessage = getTagValue(
                                                responseXml, "RESULTDESC");
                                        resultHandler.sendEmptyMessage(0);
                                        return;
                                    }
                                } else {
                                    // A reply without VSTLRESPONSE gives errMsg3, and so does an
                                    // empty reply left by a null entity.
                                    errorMessage = getResources()
                                            .getString(R.string.errMsg3);
                                    resultHandler.sendEmptyMessage(0);
                                }
                            } catch (ClientProtocolException e) {
                                // Protocol and I/O failures both map to errMsg5.
                                errorMessage = getResources().getString(
                                        R.string.errMsg5);


                                resultHandler.sendEmptyMessage(0);
                            } catch (IOException e) {
                                e.printStackTrace();
                                errorMessage = getResources().getString(R.string.errMsg5);
                                resultHandler.sendEmptyMessage(0);
                            } finally {
                                // Runs after every return above and closes this client's
                                // connections.
                                httpClient.getConnectionManager().shutdown();
                            }
                        }
                    };
                    validateUserThread.start();

                } else {
                    otpMode = 0;
                    messageDialogBuilder.setMessage(errorMessage);
                    messageDialogBuilder.show();
                }
            }
        };

        // First network call of step one. The handlers above run only after it posts.
        Thread bindingThread = new Thread() {
            @Override
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                try {

                    // The request is built in the worker and reads the user id and mobile number
                    // fields at that moment.
                    requestXml = buildDeviceBindingRequest();
                    requestSignature = sha512Safe(requestXml);
                    // Hashed before the checksum is appended, as in every request here.
                    requestXml = appendChecksum(requestXml, requestSignature);
                    // Both are reset before the call. A null entity leaves responseXml empty,
                    // which fails the VSTLRESPONSE test.
                    errorMessage = "";
                    responseXml = "";

                    HttpParams httpParameters = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters,
                            120000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 120000);
                    // Same UpdateDeviceBinding endpoint that step two uses; the PREVIEW value in
                    // the body tells the two calls apart.
                    HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Login.asmx/UpdateDeviceBinding");
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest",
                            requestXml));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                            HTTP.UTF_8));
                    HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();

                    if (null != httpEntity) {

                        rawResponse = EntityUtils.toString(
                                httpEntity).toString();
                        responseXml = rawResponse.toUpperCase();
                        if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase()
                                .startsWith("<HTML><HEAD><TITLE>ERROR")) {

                            if (responseXml.toUpperCase().startsWith(
                                    "<!DOCTYPE")) {
                                errorMessage = getResources().getString(
                                        R.string.errMsg1);
                            } else {
                                errorMessage = getResources().getString(
                                        R.string.errMsg2);
                            }

                            resultHandler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    // Example: a reply "<VSTLRESPONSE>..." gives index 1, passes, and goes on to
                    // the checksum check. A reply without the name gives -1 and ends with errMsg3.
                    if (responseXml.indexOf("VSTLRESPONSE") > 0) {
                        // Decoded copy used only to rebuild the hashed element and to read the
                        // checksum. RESULTCODE and RESULTDESC are read from responseXml.
                        String decodedXml = replaceAllOccurrences(
                                responseXml, "&LT;", "<");
                        decodedXml = replaceAllOccurrences(decodedXml, "&GT;",
                                ">");
                        decodedXml = replaceAllOccurrences(decodedXml, "&AMP;",
                                "&");
                        String computedHash = sha512Safe("<VSTLRESPONSE>"
                                + getXmlTagValue(decodedXml, "VSTLRESPONSE")
                                + "</VSTLRESPONSE>");
                        String receivedHash = "";
                        if (responseXml.indexOf("VSTLCHECKSUM") > 0) {
                            receivedHash = getXmlTagValue(decodedXml,
                                    "VSTLCHECKSUM");
                        }
                        // A mismatch stops the call with errMsg4 before RESULTCODE is looked at.
                        if (!computedHash.equalsIgnoreCase(receivedHash)) {
                            errorMessage = getResources().getString(R.string.errMsg4);
                            resultHandler.sendEmptyMessage(0);
                            return;
                        }


                        if (getTagValue(responseXml, "RESULTCODE").equals(
                                "0")) {
                            // Success leaves errorMessage empty, which the handler requires along
                            // with RESULTCODE 0.
                            resultHandler.sendEmptyMessage(0);
                        } else {
                            errorMessage = getTagValue(
                                    responseXml, "RESULTDESC");
                            Log.d("TAG", "Value Is: " + errorMessage);
                            // RESULTDESC arrives uppercased with its ampersands still written as
                            // &AMP;, so they are turned back into & before display.
                            errorMessage = errorMessage.replace(
                                    "&AMP;",
                                    "&");
                            Log.d("TAG", "Value Is: " + errorMessage);
                            resultHandler.sendEmptyMessage(0);
                        }

                    } else {
                        errorMessage = getResources().getString(
                                R.string.errMsg3);
                        resultHandler.sendEmptyMessage(0);
                    }

                } catch (ClientProtocolException e) {
                    errorMessage = getResources().getString(R.string.errMsg5);

                    resultHandler.sendEmptyMessage(0);
                } catch (IOException e) {
                    e.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    resultHandler.sendEmptyMessage(0);
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        };

        bindingThread.start();
    }

    /**
     * Step 2 of login: submits the OTP with PREVIEW=0 (completes device
     * binding). On success, persists the verified user id / mobile number
     * to the preferences and navigates to {@link loginnew}.
     */
    private void submitOtpAndBind() {
        // The same shared wait dialog as in validateLogin; the handler below dismisses it.
        loginProgressDialog.show();
        // On success it saves the typed user id, the server's USERID under the old-id key and the
        // typed mobile number, then opens loginnew with a fade and finishes this screen, so back
        // does not return to it. On failure it shows errorMessage, and otpMode stays 1, so the
        // user can type the OTP again.
        final Handler resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                loginProgressDialog.dismiss();
                if (errorMessage.length() == 0 && getTagValue(responseXml, "RESULTCODE").equals("0")) {


                    PreferenceHelper.putString(LoginActivityNew.this, deviceBindUserIdKey, userIdField.getText().toString());
                    PreferenceHelper.putString(LoginActivityNew.this, deviceBindUserIdOldKey,
                                    getTagValue(responseXml, "USERID"));
                    PreferenceHelper.putString(LoginActivityNew.this, deviceBindMobNoKey,
                            mobileNumberField.getText().toString());

                    // Inherited flag, set to "1" only on this success path and to "0" on the
                    // failure path below.
                    deviceBind = "1";
                    Intent registerIntent = new Intent(LoginActivityNew.this, loginnew.class);
                    startActivity(registerIntent);
                    overridePendingTransition(R.anim.fade, R.anim.hold);
                    finish();

                } else {
                    deviceBind = "0";
                    messageDialogBuilder.setMessage(errorMessage);
                    messageDialogBuilder.show();
                }
            }
        };

        Thread bindingThread = new Thread() {
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    // Built in the worker from the current OTP field text and the otpId kept from
                    // step one.
                    requestXml = buildOtpDeviceBindingRequest();
                    requestSignature = sha512Safe(requestXml);
                    requestXml = appendChecksum(requestXml, requestSignature);
                    errorMessage = "";
                    responseXml = "";

                    HttpParams httpParameters = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters,
                            120000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 120000);
                    // Same endpoint as the preview call; PREVIEW=0 and the OTP are what make this
                    // the completing request.
                    HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Login.asmx/UpdateDeviceBinding");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair(
                            "strRequest", requestXml));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                            HTTP.UTF_8));
                    HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();

                    if (null != httpEntity) {

                        rawResponse = EntityUtils.toString(
                                httpEntity).toString();
                        responseXml = rawResponse.toUpperCase();
                        if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase()
                                .startsWith("<HTML><HEAD><TITLE>ERROR")) {

                            if (responseXml.toUpperCase().startsWith(
                                    "<!DOCTYPE")) {
                                errorMessage = getResources().getString(
                                        R.string.errMsg1);
                            } else {
                                errorMessage = getResources().getString(
                                        R.string.errMsg2);
                            }

                            resultHandler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    if (responseXml.indexOf("VSTLRESPONSE") > 0) {
                        String decodedXml = replaceAllOccurrences(
                                responseXml, "&LT;", "<");
                        decodedXml = replaceAllOccurrences(decodedXml, "&GT;",
                                ">");
                        decodedXml = replaceAllOccurrences(decodedXml, "&AMP;",
                                "&");
                        String computedHash = sha512Safe("<VSTLRESPONSE>"
                                + getXmlTagValue(decodedXml, "VSTLRESPONSE")
                                + "</VSTLRESPONSE>");
                        String receivedHash = "";
                        if (responseXml.indexOf("VSTLCHECKSUM") > 0) {
                            receivedHash = getXmlTagValue(decodedXml,
                                    "VSTLCHECKSUM");
                        }
                        // Same checksum check as in step one; a mismatch gives errMsg4.
                        if (!computedHash.equalsIgnoreCase(receivedHash)) {
                            errorMessage = getResources().getString(R.string.errMsg4);
                            resultHandler.sendEmptyMessage(0);
                            return;
                        }

                            // RESULTDESC is passed to the handler without &AMP; decoding.
                            if (getTagValue(responseXml, "RESULTCODE").equals(
                                    "0")) {
                                resultHandler.sendEmptyMessage(0);
                            } else {
                                errorMessage = getTagValue(
                                        responseXml, "RESULTDESC");
                                resultHandler.sendEmptyMessage(0);
                            }



                    } else {
                        errorMessage = getResources().getString(
                                R.string.errMsg3);
                        resultHandler.sendEmptyMessage(0);
                    }

                } catch (ClientProtocolException e) {
                    errorMessage = getResources().getString(R.string.errMsg5);
                    resultHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    errorMessage = getResources().getString(R.string.errMsg5);
                    resultHandler.sendEmptyMessage(0);
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        };
        bindingThread.start();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Clears every context menu built for this activity's views, so long-press menus show no
        // items.
        menu.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is requested before the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        PreferenceHelper.getString(getApplicationContext(), "COLORCODE", "");

        // The saved LANGTOLOAD language becomes both the default locale and the resources
        // configuration before the layout is inflated, so the layout's strings resolve in that
        // language. An empty preference gives a Locale with an empty language.
        String langtoload = PreferenceHelper.getString(getApplicationContext(), "LANGTOLOAD", "");
        Locale locale = new Locale(langtoload);
        Log.d(logTag, "lanquage load: "+PreferenceHelper.getString(getApplicationContext(), "LANGTOLOAD", ""));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        setContentView(R.layout.login_activity_new);

        // Initialise the wait-dialog used by fetchBackOfficeParameters()
        progressDialog18 = new ProgressDialog(this);
        progressDialog18.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog18.setIndeterminate(true);
        // Not cancellable, so only the fetch handler or the WebView reaching 100% closes it.
        progressDialog18.setCancelable(false);

        // Stores ######.00 as AMOUNTFORMAT only when no value is saved, and keeps any saved
        // format.
        if(PreferenceHelper.getString(this, "AMOUNTFORMAT", "").equals("")){
            PreferenceHelper.putString(this, "AMOUNTFORMAT", "######.00");

        }

        // The call-center number is fetched only when a network is available at start. Otherwise
        // the Contact Us popup shows no number.
        if (isNetworkAvailable(LoginActivityNew.this)) {
            // Download back-office parameters (incl. call-center number)
            fetchBackOfficeParameters();
        }

        TextView t = (TextView) findViewById(R.id.titleLine);
        welcomeText = (TextView) findViewById(R.id.textToPrint);
        forgotUserIdText = findViewById(R.id.txtForgotUserId);
        privacyPolicyText = (TextView) findViewById(R.id.txtPrivacyPolicy);

        LinearLayout titleChange = (LinearLayout) findViewById(R.id.titleColorChange);
        step1Layout = (LinearLayout) findViewById(R.id.step1ToProceed);
        otpLayout = (LinearLayout) findViewById(R.id.askForOtp);

        // Opens the forgotten user id screen on top of this one.
        forgotUserIdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginActivityNew.this, ForgetUserID.class);
                startActivity(intent);
            }
        });

        branchLocatorImage = (ImageView) findViewById(R.id.branchlocator);
        TextView btnViewDemo = (TextView) findViewById(R.id.viewdemo);
        TextView btnWhatsNew = (TextView) findViewById(R.id.viewWhatsNew);
        TextView txtRegisterNow = (TextView) findViewById(R.id.txtRegisterNow);


        userIdField = (EditText) findViewById(R.id.etUserId);
        mobileNumberField = (EditText) findViewById(R.id.etMobileNumber);
        TextView setPinText = (TextView) findViewById(R.id.txtSetPin);
        TextView infoMobileText = (TextView) findViewById(R.id.noteForMobNo);
        termsText = (TextView) findViewById(R.id.txtTerms);
        TextView forgotPinText = (TextView) findViewById(R.id.txtForgotPin);
        pinDigit1 = (EditText) findViewById(R.id.edtPin1);
        pinDigit2 = (EditText) findViewById(R.id.edtPin2);
        pinDigit3 = (EditText) findViewById(R.id.edtPin3);
        pinDigit4 = (EditText) findViewById(R.id.edtPin4);
        otpField = (EditText) findViewById(R.id.etOtp);

        passbookImage = (ImageView) findViewById(R.id.mPassbook);
        Button bt = (Button) findViewById(R.id.btnLogin);
        TelephonyManager tManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // ANDROID_ID of this device, combined below with the registration date.
        deviceId = Settings.Secure.getString(
                this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Today's date in day/month/four-digit-year form is stored under registerDateKey on every
        // start and then read back for deviceDetails. As a result, deviceDetails built on
        // different days differ.
        registerDate = new SimpleDateFormat(
                "dd/MM/yyyy")
                .format(new java.util.Date());
        PreferenceHelper.putString(getApplicationContext(), registerDateKey, registerDate);

        // Device fingerprint sent with the device-binding requests
        deviceDetails = xorEncodeBase64(deviceId
                + ""

                + PreferenceHelper.getString(getApplicationContext(), registerDateKey, ""));
        // The encoded text goes into the XML and then into a URL-encoded form field. + becomes
        // [PLUS], # becomes [HASH] and & is dropped, so none of these three characters reaches the
        // server raw.
        deviceDetails = deviceDetails.replace("+", "[PLUS]");
        deviceDetails = deviceDetails.replace("&", "");
        deviceDetails = deviceDetails.replace("#", "[HASH]");

        termsDialog = new Dialog(this);
        termsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_SECURE goes on the activity window here as well, so the login screen carries it
        // from creation.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        termsDialog.setContentView(R.layout.termscondition);
        termsDialog.setCancelable(false);
        termsDialog.setCanceledOnTouchOutside(false);
        termsDialog.getWindow().setBackgroundDrawable(null);

        Button btnaccept = (Button) termsDialog.findViewById(R.id.btnAccept);
        Button btnreject = (Button) termsDialog.findViewById(R.id.btnReject);
        termsWebView = (WebView) termsDialog.findViewById(R.id.termsandconditions);
        LinearLayout show = (LinearLayout) termsDialog.findViewById(R.id.show);

        // A plain WebViewClient keeps page navigation inside this WebView instead of handing links
        // to another app.
        termsWebView.setWebViewClient(new WebViewClient());
        termsWebView.getSettings().setUseWideViewPort(true);
        termsWebView.getSettings().setLoadWithOverviewMode(true);
        WebSettings settings = termsWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // File and content access are switched on from Jelly Bean onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccess(true);
            settings.setAllowContentAccess(true);
        }
        // Every progress update shows progressDialog18, and the value 100 dismisses it, so the
        // dialog stays up until the page finishes loading.
        termsWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressDialog18.show();
                if (progress == 100) {
                    progressDialog18.dismiss();
                }
            }
        });

        // The link opens the terms screen only after the terms were accepted (preference "1").
        // With nothing saved, the default "2" keeps it from opening.
        termsText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (PreferenceHelper.getString(getApplicationContext(), termsAcceptedKey, "2").equals("1")) {
                    Intent intent = new Intent(getApplicationContext(), TermsAndConditions.class);
                    startActivity(intent);
                }
            }
        });


        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PrivacyPolicy.class);
                startActivity(intent);
            }
        });

        // Any value other than "1", including the default "2" when nothing is saved, opens the
        // terms screen on top of this one.
        String termsaccept = PreferenceHelper.getString(getApplicationContext(), termsAcceptedKey, "2");
        if (!termsaccept.equals("1")) {
            startActivity(new Intent(getApplicationContext(), TermsAndConditions.class));
        }

        userIdField.setTextIsSelectable(false);
        userIdField.setLongClickable(true);

        // Message builder for server results. It is not cancellable, so OK is the only way to
        // close it; each use sets a new message and calls show(), which makes a new dialog.
        messageDialogBuilder = new AlertDialog.Builder(this);
        messageDialogBuilder.setTitle(R.string.app_name);
        messageDialogBuilder.setCancelable(false);

        messageDialogBuilder.setNeutralButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

        // The branch-locator image opens the Contact Us popup with the fetched call-center number.
        branchLocatorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showContactUsDialog();
            }
        });

        // Writes "0" when the key is missing or already "0", and leaves any other saved value
        // alone.
        if (PreferenceHelper.getString(this, "doNotOpen", "0").equals("0")) {
            PreferenceHelper.putString(this, "doNotOpen", "0");
        }

        passbookImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "CLICKED");
                Intent intent = new Intent(LoginActivityNew.this, mPassbook.class);
                startActivity(intent);
            }
        });
        String versionName = "";

        // After a character lands in the first box, focus moves to the second after a 100 ms delay
        // and the box switches to password masking. Emptying this box moves focus nowhere, unlike
        // the later boxes.
        pinDigit1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {

                    // Runs 100 ms later on the UI thread. The last requestFocus in the runnable
                    // wins, so box two ends up focused.
                    final Handler k1 = new Handler();
                    k1.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            pinDigit1.requestFocus();
                            pinDigit2.requestFocus();

                        }
                    }, 100);

                    pinDigit1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        // Emptying box two sends focus back to box one. Typing moves focus to box three at once
        // and again after 100 ms. The box masks itself on every change, even when emptied.
        pinDigit2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    pinDigit1.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {

                    // Runnables posted with the same 100 ms delay run in the order they were
                    // posted, so this focus on box one is overridden by the next runnable, which
                    // ends on box three.
                    final Handler k1 = new Handler();
                    k1.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            pinDigit1.requestFocus();

                        }
                    }, 100);

                    final Handler k2 = new Handler();
                    k2.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            pinDigit2.requestFocus();
                            pinDigit3.requestFocus();

                        }
                    }, 100);

                    pinDigit3.requestFocus();
                }
                pinDigit2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        // Box three: emptying it returns focus to box two. Typing moves focus to box four at once
        // and again through three delayed runnables, the last of which ends on box four.
        pinDigit3.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    pinDigit2.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {

                    final Handler k1 = new Handler();
                    k1.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            pinDigit1.requestFocus();

                        }
                    }, 100);

                    final Handler k2 = new Handler();
                    k2.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            pinDigit2.requestFocus();
                        }
                    }, 100);

                    final Handler k3 = new Handler();
                    k3.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            pinDigit3.requestFocus();
                            pinDigit4.requestFocus();
                        }
                    }, 100);
                    pinDigit4.requestFocus();
                }
                pinDigit3.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        // Box four: emptying it returns focus to box three. Typing posts four delayed focus
        // requests for boxes one to four in that order, so focus ends back on box four.
        pinDigit4.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    pinDigit3.requestFocus();
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {

                    final Handler k1 = new Handler();
                    k1.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            pinDigit1.requestFocus();

                        }
                    }, 100);

                    final Handler k2 = new Handler();
                    k2.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            pinDigit2.requestFocus();
                        }
                    }, 100);

                    final Handler k3 = new Handler();
                    k3.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            pinDigit3.requestFocus();
                        }
                    }, 100);

                    final Handler k4 = new Handler();
                    k4.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            pinDigit4.requestFocus();
                        }
                    }, 100);
                }
                // Box four is masked on every change, even when emptied.
                pinDigit4.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
        //version name
        try {

            // NameNotFoundException is a checked exception; if it is thrown, it is logged and
            // versionName stays empty.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        continueButton = (Button) findViewById(R.id.btnContinue);
        TextView mTextCustomerIdPage = (TextView) findViewById(R.id.txtCustomerId);
        TextView mTextQuickAccessPage = (TextView) findViewById(R.id.txtQuickAccess);
        final View customerIdTabIndicator = (View) findViewById(R.id.mViewCustomerId);
        final View quickAccessTabIndicator = (View) findViewById(R.id.mViewQuickAccess);
        final LinearLayout mViewCustomerIdAccess = (LinearLayout) findViewById(R.id.mLinearDetailQuickQAccessPin);
        final LinearLayout mViewQuickAccess = (LinearLayout) findViewById(R.id.mLinearDetailCustomerId);


        // Wait dialog shared by validateLogin and submitOtpAndBind. It is not cancellable, so only
        // their handlers close it.
        loginProgressDialog = new ProgressDialog(this);
        loginProgressDialog.setMessage(getResources().getString(R.string.waitMsg));
        loginProgressDialog.setTitle(R.string.bank_name);
        loginProgressDialog.setIndeterminate(true);
        loginProgressDialog.setIcon(R.drawable.icon);
        loginProgressDialog.setCancelable(false);


        // Local builder for input checks, separate from messageDialogBuilder and cancellable,
        // since it never calls setCancelable(false).
        final AlertDialog.Builder diagBuilder = new AlertDialog.Builder(this);
        diagBuilder.setTitle(R.string.bank_name);
        diagBuilder.setNeutralButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        // Hides the keyboard, then checks input according to otpMode. Step one needs a user id, a
        // mobile number and a network; the OTP step needs an OTP and a network. The first failing
        // check shows its message and stops. Example: otpMode 0 with an empty mobile number shows
        // plsentermobileno, and validateLogin is not called.
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if(otpMode == 0) {
                    if (userIdField.getText().toString().length() == 0) {
                        diagBuilder.setMessage(getResources().getString(R.string.plsenteruseid));
                        diagBuilder.show();
                        return;
                    }
                    if (mobileNumberField.getText().toString().length() == 0) {
                        diagBuilder.setMessage(getResources().getString(R.string.plsentermobileno));
                        diagBuilder.show();
                        return;
                    }
                    if (!isNetworkAvailable(LoginActivityNew.this)) {
                        diagBuilder.setMessage(R.string.connotavailable);
                        diagBuilder.show();
                        return;
                    }
                }else{
                    if (otpField.getText().toString().length() == 0) {
                        diagBuilder.setMessage(getResources().getString(R.string.plsEnterOTP));
                        diagBuilder.show();
                        return;
                    }
                    if (!isNetworkAvailable(LoginActivityNew.this)) {
                        diagBuilder.setMessage(R.string.connotavailable);
                        diagBuilder.show();
                        return;
                    }

                }

                // The step to run is picked by the same otpMode value just checked.
                if(otpMode == 0) {
                    validateLogin();
                }else{
                    submitOtpAndBind();
                }

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key-down shows the exit dialog and consumes the event. Other keys return false
        // and are not handled here.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            showExitDialog();
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {

        // Shows the exit dialog, then lets the base class run its own back handling.
        showExitDialog();

        super.onBackPressed();
    }

}

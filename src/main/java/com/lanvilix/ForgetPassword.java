/*
 * Runs a two-step reset of a credential chosen by the "PINTYPE" intent extra, which sets the
 * labels, input limits and success message. Step one checks the entered mobile number against the
 * stored bound number and the checkbox, then posts a signed XML request on a worker thread to get
 * an OTP and its id. Step two checks the OTP and the new value twice and posts a change request
 * with both encoded and the saved otpId. Each worker thread writes errorMessage and then signals a
 * main-thread Handler, which shows a dialog. After a successful change, the result dialog's OK
 * button calls logout.
 */
package com.lanvilix;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Two scroll views act as the two steps, and currentStep mirrors which one is active. Every
 * network call runs on its own Thread and reports back through a Handler created on the UI thread.
 */
public class ForgetPassword extends SessionActivity {
    /**
     * userIdField is filled in onCreate and disabled. The other four are what the two step buttons
     * validate, and onBackPressed clears the step-two fields.
     */
    private EditText userIdField, mobileNumberField, otpField, newPasswordField, confirmPasswordField;
    private ScrollView stepOneView, stepTwoView;
    private Button goToStep2Button, goToStep3Button;
    private CheckBox authCheckBox;
    private ImageView signOutButton, homeButton;
    /**
     * Blocking spinner for the OTP and change requests. onCreate makes it non-cancelable, so it
     * stays up until a Handler dismisses it.
     */
    private ProgressDialog progressDialog10;
    private AlertDialog.Builder errorDialog, otpSentDialog, resultDialog;
    /**
     * Shared between the worker threads and their Handlers. errorMessage is "" on success and the
     * text to show otherwise. otpId is set by requestOtp and read later by
     * buildChangePasswordRequest.
     */
    private String requestXml, requestSignature, errorMessage, responseXml, otpId;
    /**
     * "1" while the mobile-number step is active. requestOtp's Handler sets it to "2" after a
     * successful OTP request, and onBackPressed uses it to choose between leaving and stepping
     * back.
     */
    private String currentStep = "1";
    private TextView titleView,noteView,newPasswordLabel,confirmPasswordLabel,passwordNoteView;
    private LinearLayout fingerprintLayout;
    private Switch fingerprintSwitch;
    FingerprintManager fingerprintManager;

    /**
     * Builds the unsigned OTP request from the session fields and customerMobileNo, which the
     * step-two button reloads from preferences just before calling requestOtp. A fresh random UUID
     * goes into UNIQUEREQNO, so no two calls produce the same text. The caller must sign the
     * result with sha512Safe and appendChecksum before sending it.
     */
    private String buildGeneralPinRequest() {
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>GENERALPINPROCESS</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<PROGID>-1</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>" +
                "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
                "<USERTYPE>P</USERTYPE>" +
                "<PRIMUSER></PRIMUSER>" +
                "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
                "<STATUS>0</STATUS>" +
                "<CUSTID>" + customerId + "</CUSTID>" +
                "<EMAILID>" + customerEmailId + "</EMAILID>" +
                "<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>" +
                "<OPTID>0</OPTID>" +
                "<SMSPWDREQ>1</SMSPWDREQ>" +
                "<CELLNO>" + customerMobileNo + "</CELLNO>" +
                "<PROVIDER>1</PROVIDER>" +
                "<BANKNAME></BANKNAME>" +
                sessionTags + sessionTags + sessionTags +
                "</VSTLREQUEST>";
    }

    /**
     * Sends the OTP request in the background and, on success, stores otpId and moves currentStep
     * to "2". The visible switch to step two waits until the user presses OK on otpSentDialog.
     */
    private void requestOtp() {
        // With no network it shows the error and returns before the spinner or any thread starts,
        // so nothing needs dismissing.
        if (!SessionActivity.isNetworkAvailable(this)) {
            errorDialog.setMessage(R.string.connotavailable);
            errorDialog.show();
            return;
        }
        progressDialog10.show();
        // Created on the calling (UI) thread, so handleMessage runs there and can touch dialogs.
        // Every path through the worker assigns errorMessage before sendEmptyMessage, so the
        // equals call always reads a set value.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                progressDialog10.dismiss();
                if (errorMessage.equals("")) {
                    otpSentDialog.setMessage("You will received an OTP (One Time Password) on the Mobile Number Register with the bank");
                    otpSentDialog.show();
                    // Only the step marker changes here. stepTwoView is shown later by
                    // otpSentDialog's OK button.
                    currentStep = "2";
                } else {
                    errorDialog.setMessage(errorMessage);
                    errorDialog.show();
                }
            }
        };
        new Thread() {
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    // The request is built, hashed and then has the checksum appended, in that
                    // order. Hashing after appendChecksum would sign different text from what the
                    // server receives.
                    requestXml = buildGeneralPinRequest();
                    requestSignature = sha512Safe(requestXml);
                    requestXml = appendChecksum(requestXml, requestSignature);
                    HttpParams params = httpClient.getParams();
                    // Both the connect timeout and the read timeout are 120000 ms, so one slow
                    // call can keep the spinner up for about two minutes per phase.
                    HttpConnectionParams.setConnectionTimeout(params, 120000);
                    HttpConnectionParams.setSoTimeout(params, 120000);
                    HttpPost httpRequest = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GeneralPinProcess");
                    List rParams = new ArrayList();
                    // The signed XML travels as the single form field "strRequest", URL-encoded as
                    // UTF-8.
                    rParams.add(new BasicNameValuePair("strRequest", requestXml));
                    httpRequest.setEntity(new UrlEncodedFormEntity(rParams, "UTF-8"));
                    HttpEntity responseEntity = httpClient.execute(httpRequest).getEntity();
                    if (responseEntity != null) {
                        // The body is upper-cased before any check, so the markers and tag names
                        // below are matched in upper case only. Tag values such as RESULTDESC and
                        // OTPID also come back upper-cased.
                        responseXml = EntityUtils.toString(responseEntity).toUpperCase();
                        // An HTML page in place of XML gives errMsg1 when it starts with a DOCTYPE
                        // and errMsg2 for the error-title form. The ternary relies on the outer
                        // test having matched one of the two.
                        if (responseXml.startsWith("<!DOCTYPE") || responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = responseXml.startsWith("<!DOCTYPE") ? getResources().getString(R.string.errMsg1) : getResources().getString(R.string.errMsg2);
                        } else if (responseXml.indexOf("VSTLRESPONSE") > 0) {
                            if (getTagValue(responseXml, "RESULTCODE").equals("0")) {
                                errorMessage = "";
                                // The OTP id is kept only when RESULTCODE is "0". It is sent back
                                // later in the OTPID tag of the change request.
                                otpId = getTagValue(responseXml, "OTPID");
                            } else {
                                errorMessage = getTagValue(responseXml, "RESULTDESC");
                            }
                        } else {
                            errorMessage = getResources().getString(R.string.errMsg3);
                        }
                    } else {
                        errorMessage = getResources().getString(R.string.errMsg7);
                    }
                } catch (Exception e) {
                    // Any exception, including a timeout or a failure while building the request,
                    // becomes the generic errMsg5 so the Handler always has something to show.
                    e.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                } finally {
                    // The client is created per call, so its connection manager is shut down in
                    // finally whether the request succeeded or threw.
                    httpClient.getConnectionManager().shutdown();
                }
                // Sent after the finally block, so the Handler runs only once errorMessage and
                // otpId are final for this attempt.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Builds the unsigned change request. OLDPIN carries the typed OTP and NEWPIN the new value,
     * both passed through xorEncodeBase64, with ISOPT fixed at 1 and the otpId saved by
     * requestOtp. It reads the EditText contents and the "PINTYPE" extra at call time, so those
     * fields must still hold the step-two input.
     */
    private String buildChangePasswordRequest() {
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>CHANGEPASSWORD</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<PROGID>-1</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>" +
                "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
                "<USERTYPE></USERTYPE>" +
                "<PRIMUSER></PRIMUSER>" +
                "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
                "<OLDPIN>" + SessionActivity.xorEncodeBase64(otpField.getText().toString()) + "</OLDPIN>" +
                "<NEWPIN>" + SessionActivity.xorEncodeBase64(newPasswordField.getText().toString()) + "</NEWPIN>" +
                "<PINTYPE>" + getIntent().getStringExtra("PINTYPE") + "</PINTYPE>" +
                "<ISOPT>1</ISOPT>" +
                "<OTPID>" + otpId + "</OTPID>" +
                "<EMAILID>" + customerEmailId + "</EMAILID>" +
                "<CUSTID>" + customerId + "</CUSTID>" +
                "<CELLNO>" + customerMobileNo + "</CELLNO>" +
                "<PROVIDER>" + cellProviderId + "</PROVIDER>" +
                "<BANKNAME>" + getResources().getString(R.string.app_name) + "</BANKNAME>" +
                sessionTags + sessionTags + sessionTags +
                "</VSTLREQUEST>";
    }

    /**
     * Posts a logout request on a worker thread and then ends the app. Every branch in the worker,
     * whatever the server answers, leads to the same Handler message.
     */
    @Override
    public void logout() {
        // Uses progressDialog, not the activity's own progressDialog10.
        progressDialog.show();
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                // finishAffinity closes this task's activities and System.exit(0) then ends the
                // process, so nothing after this call runs.
                finishAffinity();
                System.exit(0);
            }
        };
        new Thread() {
            public void run() {
                // This local shadows the responseXml field. A null entity leaves it "", so the
                // indexOf check below gives -1 and still reaches the Handler.
                String responseXml = "";
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    // LOGINAUTO comes from preferences with "" as the default, so the tag is empty
                    // when nothing is stored.
                    String logoutRequest = "<VSTLREQUEST>" +
                            "<REQUESTTYPE>DOIBLOGOUT</REQUESTTYPE>" +
                            "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                            "<PROGID>-1</PROGID>" +
                            "<CHANNEL>MB</CHANNEL>" +
                            "<SUBCHANNEL>MB</SUBCHANNEL>" +
                            "<APPSERVLOG>APP1</APPSERVLOG>" +
                            "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
                            "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
                            "<LOGINAUTO>" + PreferenceHelper.getString(ForgetPassword.this,"LOGINAUTO","") + "</LOGINAUTO>" +
                            "<LOGOUTTYPE>99</LOGOUTTYPE>" +
                            sessionTags + sessionTags + sessionTags +
                            "</VSTLREQUEST>";

                    // Signed the same way as the other requests: a sha512Safe hash of the unsigned
                    // XML, appended with appendChecksum.
                    String signedRequest = SessionActivity.appendChecksum(logoutRequest, SessionActivity.sha512Safe(logoutRequest));

                    // Same 120000 ms connect and read timeouts as the other calls.
                    HttpParams params = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(params, 120000);
                    HttpConnectionParams.setSoTimeout(params, 120000);

                    HttpPost httpRequest = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Login.asmx/DoIBLogOut");
                    List rParams = new ArrayList<>();
                    rParams.add(new BasicNameValuePair("strRequest", signedRequest));
                    httpRequest.setEntity(new UrlEncodedFormEntity(rParams, "UTF-8"));
                    HttpEntity responseEntity = httpClient.execute(httpRequest).getEntity();

                    // An HTML error page sends the message and returns early. The finally block
                    // still shuts the connection manager down.
                    if (responseEntity != null) {
                        responseXml = EntityUtils.toString(responseEntity).toUpperCase();
                        if (responseXml.startsWith("<!DOCTYPE") || responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    // With no VSTLRESPONSE after position 0, or with RESULTCODE "0" or any other
                    // code, the outcome is the same Handler message.
                    if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
                        handler.sendEmptyMessage(0);
                    } else {
                        String resultCode = SessionActivity.getTagValue(responseXml, "RESULTCODE");
                        if (resultCode.equals("0")) {
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }

                } catch (ClientProtocolException e) {
                    // Protocol and I/O failures also reach the Handler, so the spinner is
                    // dismissed and the app still exits.
                    handler.sendEmptyMessage(0);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    /**
     * Back from step one leaves the activity. Back from step two returns to step one and wipes the
     * OTP and both new-value fields so stale input is not sent again.
     */
    @Override
    public void onBackPressed() {
        if (currentStep.equals("1")) {
            finish();
        } else {
            // Only currentStep and visibility are reset. otpId keeps its value until the next
            // successful requestOtp overwrites it.
            currentStep = "1";
            stepTwoView.setVisibility(View.GONE);
            stepOneView.setVisibility(View.VISIBLE);
            newPasswordField.setText("");
            otpField.setText("");
            confirmPasswordField.setText("");
        }
    }

    /**
     * Sets up the dialogs, binds views, applies the PINTYPE-specific UI and wires the buttons. The
     * "PINTYPE" extra is a precondition because it is dereferenced with equals without a null
     * check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which is why the title and
        // fullscreen setup sit first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_forget_password);
        progressDialog10 = new ProgressDialog(this);
        progressDialog10.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog10.setIndeterminate(true);
        // A non-cancelable spinner cannot be dismissed by the user, only by the Handlers, which
        // all call dismiss.
        progressDialog10.setCancelable(false);
        errorDialog = new AlertDialog.Builder(this);
        errorDialog.setTitle(R.string.app_name);
        // Plain acknowledgment, with no state change.
        errorDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Shown only after a successful change. Its OK button calls logout, which ends the
        // process.
        resultDialog = new AlertDialog.Builder(this);
        resultDialog.setTitle(R.string.app_name);
        resultDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                logout();
            }
        });
        // Its OK button performs the actual switch to step two and clears the step-one input.
        // Returning by Back then needs a fresh mobile number and a checked box.
        otpSentDialog = new AlertDialog.Builder(this);
        otpSentDialog.setTitle(R.string.app_name);
        otpSentDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                stepOneView.setVisibility(View.GONE);
                stepTwoView.setVisibility(View.VISIBLE);
                mobileNumberField.setText("");
                authCheckBox.setChecked(false);
            }
        });
        userIdField = (EditText) findViewById(R.id.edtUserId);
        mobileNumberField = (EditText) findViewById(R.id.edtMobileNumber);
        otpField = (EditText) findViewById(R.id.edtOtp);
        newPasswordField = (EditText) findViewById(R.id.edtNewPassword);
        confirmPasswordField = (EditText) findViewById(R.id.edtConfirmPassword);
        titleView=(TextView)findViewById(R.id.title);
        noteView=(TextView)findViewById(R.id.note1);
        newPasswordLabel=(TextView)findViewById(R.id.newpwd);
        confirmPasswordLabel=(TextView)findViewById(R.id.cnfpwd);
        passwordNoteView=(TextView)findViewById(R.id.passwordNote);
        fingerprintLayout=(LinearLayout)findViewById(R.id.videoplayinbackground);
        fingerprintSwitch=(Switch)findViewById(R.id.switch1);

        // Debug logs of the PINTYPE extra and the mPinSet flag.
        Log.d("TAG", "MPin : " + getIntent().getStringExtra("PINTYPE"));
        Log.d("TAG", "MPinSet : " + SessionActivity.mPinSet);

        // "1" and "2" differ only in title, note and labels. Both allow up to 20 characters of
        // masked text and hide the fingerprint row.
        if(getIntent().getStringExtra("PINTYPE").equals("1")) {
            titleView.setText(getResources().getString(R.string.forgetpassword));
            noteView.setText("To Reset Your Mobile Banking Pin, Please Enter Register Mobile No & Authenticate OTP in Checkbox Provided Below and Click Continue.");
            confirmPasswordLabel.setText("Confirm Password");
            passwordNoteView.setText("Note : Password Must Contains at least One Capital Letter, One Special Character and remaining alpha numeric. \nExample : Abcd@123");
            newPasswordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            confirmPasswordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            newPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            confirmPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            newPasswordLabel.setText("New Password");
            fingerprintLayout.setVisibility(View.GONE);
        }
        else if(getIntent().getStringExtra("PINTYPE").equals("2")) {

            titleView.setText(getResources().getString(R.string.forgettrnpin));
            noteView.setText("To Reset Your Mobile Banking Transaction Pin, Please Enter Register Mobile No & Authenticate OTP in Checkbox Provided Below and Click Continue.");
            confirmPasswordLabel.setText("Confirm Transaction Pin");
            passwordNoteView.setText("Note : Password Must Contains at least One Capital Letter, One Special Character and remaining alpha numeric. \nExample : Abcd@123");
            newPasswordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            confirmPasswordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            newPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            confirmPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            newPasswordLabel.setText("New Transaction Pin");
            fingerprintLayout.setVisibility(View.GONE);
        }
        else if(getIntent().getStringExtra("PINTYPE").equals("12")) {
            // For "12", mPinSet "1" gets the reset wording and anything else gets the set wording.
            // Both cap input at 4 characters.
            if(SessionActivity.mPinSet.equals("1")) {
                titleView.setText(getResources().getString(R.string.forgetmpin));
                noteView.setText("To Reset Your MPin, Please Enter Register Mobile No & Authenticate OTP in Checkbox Provided Below and Click Continue.");
                confirmPasswordLabel.setText("Confirm MPin");
                newPasswordLabel.setText("New MPin");
                passwordNoteView.setText("Note : MPin Must Contains only numeric value. \nExample : 1237");
                newPasswordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                confirmPasswordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});

            }
            else {

                titleView.setText(getResources().getString(R.string.setpin));
                noteView.setText("To set Your MPin, Please Enter Register Mobile No & Authenticate OTP in Checkbox Provided Below and Click Continue.");
                confirmPasswordLabel.setText("Confirm MPin");
                newPasswordLabel.setText("New MPin");
                passwordNoteView.setText("Note : MPin Must Contains only numeric value. \nExample : 1237");
                newPasswordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                confirmPasswordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            }
            // A numeric password input type replaces the default, so the keyboard offers digits
            // and the entry is masked.
            newPasswordField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            confirmPasswordField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

            // FingerprintManager only exists from API 23 (M), so older devices just hide the row.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                fingerprintLayout.setVisibility(View.GONE);
            } else {

                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

                // Without a manager or hardware, the preference is forced to "0". setChecked runs
                // before the change listener is attached below, so this does not fire it.
                if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {

                    fingerprintLayout.setVisibility(View.GONE);
                    PreferenceHelper.putString(ForgetPassword.this, "FINGERPRINTENABLE", "0");
                    fingerprintSwitch.setChecked(false);
                }
                else {

                    fingerprintLayout.setVisibility(View.VISIBLE);

                    // Normalizes the stored flag. "1" stays "1", and any other or missing value is
                    // rewritten as "0" with the switch unchecked.
                    if (PreferenceHelper.getString(ForgetPassword.this, "FINGERPRINTENABLE", "0").equals("1")) {
                        fingerprintSwitch.setChecked(true);
                        PreferenceHelper.putString(ForgetPassword.this, "FINGERPRINTENABLE", "1");
                    } else {

                        fingerprintSwitch.setChecked(false);
                        PreferenceHelper.putString(ForgetPassword.this, "FINGERPRINTENABLE", "0");
                    }
                }
            }
        }

        // The user id comes from loginAlphaCode and cannot be edited here.
        userIdField.setText(loginAlphaCode);
        userIdField.setEnabled(false);

        // Attached only after the initial setChecked calls, so only user toggles reach it. It
        // stores "1" or "0" under FINGERPRINTENABLE.
        fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

                if (isChecked){
                    PreferenceHelper.putString(ForgetPassword.this, "FINGERPRINTENABLE", "1");
                }
                else {
                    PreferenceHelper.putString(ForgetPassword.this, "FINGERPRINTENABLE", "0");
                }
            }
        });

        // These views are bound after the PINTYPE block. That order is safe because that block
        // never touches them.
        stepOneView = (ScrollView) findViewById(R.id.step_1);
        stepTwoView = (ScrollView) findViewById(R.id.step_2);
        goToStep2Button = (Button) findViewById(R.id.btnGoToStep2);
        goToStep3Button = (Button) findViewById(R.id.btnGoToStep3);
        authCheckBox = (CheckBox) findViewById(R.id.chkAuthenticate);
        signOutButton = (ImageView) findViewById(R.id.imageViewSignOut);
        homeButton = (ImageView) findViewById(R.id.imageViewHome);
        // Sign-out goes through showExitDialog, and the home icon goes through the same path as
        // the Back key.
        signOutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showExitDialog(ForgetPassword.this);
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        goToStep2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The bound number is reloaded from preferences on each click, with "" as the
                // default. When nothing is stored, any non-empty entry fails the match below.
                customerMobileNo = PreferenceHelper.getString(ForgetPassword.this, deviceBindMobNoKey, "");

                // Checks run in order (empty, mismatch, unchecked box) and only the first failure
                // is shown. requestOtp is reached only when all three pass.
                if (TextUtils.isEmpty(mobileNumberField.getText().toString())) {
                    errorDialog.setMessage("Please Enter the Mobile Number Register with the Bank. ");
                    errorDialog.show();
                } else if (!customerMobileNo.equals(mobileNumberField.getText().toString())) {
                    errorDialog.setMessage("Entered Mobile Number Do Not Match With Registered Mobile Number.");
                    errorDialog.show();
                } else if (!authCheckBox.isChecked()) {
                    errorDialog.setMessage("Please Authenticate with One Time Password(OTP) sent on Your Register Mobile No.");
                    errorDialog.show();
                } else {
                    requestOtp();
                }
            }
        });
        // Validates OTP, new value and confirmation in order, requiring an exact match between the
        // last two, then sends the change request. Length is limited only by the input filters set
        // in onCreate.
        goToStep3Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (TextUtils.isEmpty(otpField.getText().toString())) {
                    errorDialog.setMessage("Please input the OTP sent to your Register Mobile Number");
                    errorDialog.show();
                } else if (TextUtils.isEmpty(newPasswordField.getText().toString())) {
                    errorDialog.setMessage("Please Enter New Password");
                    errorDialog.show();
                } else if (TextUtils.isEmpty(confirmPasswordField.getText().toString())) {
                    errorDialog.setMessage("Please Enter Confirm Password");
                    errorDialog.show();
                } else if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                    errorDialog.setMessage("Confirm Password Must Be Same As New Password");
                    errorDialog.show();
                } else {
                    // Same spinner and Handler pattern as requestOtp. Here errorMessage is reset
                    // to "" inside the worker once the request is built.
                    progressDialog10.show();
                    final Handler handler = new Handler() {
                        public void handleMessage(Message msg) {
                            progressDialog10.dismiss();
                            // A non-empty errorMessage means failure. Success picks a message by
                            // PINTYPE before showing resultDialog.
                            if (errorMessage.length() > 0) {
                                errorDialog.setMessage(errorMessage);
                                errorDialog.show();
                            } else {
                                if(getIntent().getStringExtra("PINTYPE").equals("1")) {
                                    resultDialog.setMessage(getResources().getString(R.string.lblNewPinSetsuccess));
                                }
                                else if(getIntent().getStringExtra("PINTYPE").equals("2")) {
                                    resultDialog.setMessage(getResources().getString(R.string.lblNewTrnPinSetsuccess));
                                }
                                else if(getIntent().getStringExtra("PINTYPE").equals("12")) {
                                    // For "12" the new value is also stored locally, encoded with
                                    // xorEncodeBase64, under mPinEncryptedKey. It is read from the
                                    // field, which still holds what was sent.
                                    PreferenceHelper.putString(ForgetPassword.this, mPinEncryptedKey, xorEncodeBase64(newPasswordField.getText().toString()));
                                    if(mPinSet.equals("1")) {

                                        resultDialog.setMessage(getResources().getString(R.string.lblNewmPinSetsuccess));
                                    } else {
                                        resultDialog.setMessage(getResources().getString(R.string.lblNewmPinSetsuccess1));
                                    }
                                }
                                else {
                                    // For a PINTYPE other than "1", "2" or "12", no result dialog
                                    // is shown, so logout is not triggered.
                                    return;
                                }
                                resultDialog.show();
                            }
                        }
                    };
                    new Thread() {
                        public void run() {
                            HttpClient httpClient = new DefaultHttpClient();
                            try {
                                // Build, hash, then append the checksum, as in requestOtp. If
                                // building throws, the catch sets errMsg5 before errorMessage is
                                // reset.
                                requestXml = buildChangePasswordRequest();
                                requestSignature = sha512Safe(requestXml);
                                requestXml = appendChecksum(requestXml, requestSignature);
                                // Clears any message left from an earlier OTP or change attempt,
                                // since the Handler treats any non-empty value as failure.
                                errorMessage = "";
                                responseXml = "";
                                // Same 120000 ms connect and read timeouts as the OTP request.
                                HttpParams params = httpClient.getParams();
                                HttpConnectionParams.setConnectionTimeout(params, 120000);
                                HttpConnectionParams.setSoTimeout(params, 120000);
                                HttpPost httpRequest = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Login.asmx/ChangePassword");
                                List rParams = new ArrayList();
                                rParams.add(new BasicNameValuePair("strRequest", requestXml));
                                httpRequest.setEntity(new UrlEncodedFormEntity(rParams, "UTF-8"));
                                HttpEntity responseEntity = httpClient.execute(httpRequest).getEntity();
                                if (responseEntity != null) {
                                    // Same classification as requestOtp: HTML page gives errMsg1
                                    // or errMsg2, a VSTLRESPONSE result code of "0" gives success,
                                    // otherwise RESULTDESC, no marker gives errMsg3, and a null
                                    // entity gives errMsg7.
                                    responseXml = EntityUtils.toString(responseEntity).toUpperCase();
                                    if (responseXml.startsWith("<!DOCTYPE") || responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
                                        errorMessage = responseXml.startsWith("<!DOCTYPE") ? getResources().getString(R.string.errMsg1) : getResources().getString(R.string.errMsg2);
                                    } else if (responseXml.indexOf("VSTLRESPONSE") > 0) {
                                        if (getTagValue(responseXml, "RESULTCODE").equals("0")) {
                                            errorMessage = "";
                                        } else {
                                            errorMessage = getTagValue(responseXml, "RESULTDESC");
                                        }
                                    } else {
                                        errorMessage = getResources().getString(R.string.errMsg3);
                                    }
                                } else {
                                    errorMessage = getResources().getString(R.string.errMsg7);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception becomes errMsg5, so the Handler never sees an
                                // empty message after a failure.
                                errorMessage = getResources().getString(R.string.errMsg5);
                            } finally {
                                httpClient.getConnectionManager().shutdown();
                            }
                            // Runs after finally, so the Handler sees the final errorMessage for
                            // this attempt.
                            handler.sendEmptyMessage(0);
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * The Back key is routed to onBackPressed and consumed by returning true, so the default
     * finish does not also run. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

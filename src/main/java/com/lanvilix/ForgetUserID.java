/*
 * Runs a two-step recovery screen. In the first step the user submits an account number and a
 * mobile number to get an OTP. In the second step the user submits that OTP and is shown a login
 * user id. Each button's listener checks the input, shows the shared progress dialog and starts a
 * worker thread. The worker builds one of the two request XML strings below, posts it and leaves
 * the outcome in this activity's fields. A handler created on the UI thread then reads those
 * fields and updates the screen. The confirm step sends otpId, which only a successful first step
 * fills in.
 */
package com.lanvilix;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.UUID;

public class ForgetUserID extends SessionActivity {
    private ImageView homeImage;

    /**
     * Both request builders read these fields on the worker thread at send time, so the values
     * sent are whatever the fields hold then.
     */
    EditText accountNoInput, mobileNoInput, otpInput;
    /**
     * accountMobileLayout holds the first-step inputs and otpEntryLayout holds the OTP input;
     * RequestOtpHandler hides the first and shows the second once an OTP is issued.
     */
    LinearLayout accountMobileLayout, otpEntryLayout;

    private Button sendOtpButton, verifyOtpButton;

    /**
     * These are shared with the worker threads. requestXml and requestSignature are written while
     * the request is built, and responseXml holds the upper-cased reply. errorMessage is empty on
     * success or holds the text the handler shows, and each thread sets it before messaging its
     * handler.
     */
    String requestXml, requestSignature, errorMessage, responseXml;
    /**
     * This is empty until a successful OTP request stores the server's OTPID value, which
     * buildConfirmRequestXml then echoes back.
     */
    String otpId = "";

    // Escapes user input before it is placed inside an XML element
    private static String escapeXml(String value) {
        // The ampersand is replaced first so that the '&' in the entities added for '<' and '>' is
        // not escaped again; for example "a<b&c" becomes "a&lt;b&amp;c".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * This builds the first-step request; it differs from buildConfirmRequestXml only in setting
     * PREVIEW to 1 and in leaving out OTPID and EMAILPIN.
     */
    final String buildOtpRequestXml() {
        StringBuilder xml = new StringBuilder();
        xml.append("<VSTLREQUEST>");
        xml.append("<REQUESTTYPE>FORGOTUSERID</REQUESTTYPE>");
        // A fresh random UUID is made on each call, so every send, including a repeat tap, carries
        // a distinct request number.
        xml.append("<UNIQUEREQNO>").append(UUID.randomUUID().toString()).append("</UNIQUEREQNO>");
        xml.append("<PROGID>-1</PROGID>");
        xml.append("<CHANNEL>MB</CHANNEL>");
        xml.append("<SUBCHANNEL>MB</SUBCHANNEL>");
        xml.append("<APPSERVLOG>APP1</APPSERVLOG>");
        xml.append("<USERIDLOG>").append(SessionActivity.currentUserId).append("</USERIDLOG>");
        xml.append("<USERTYPE></USERTYPE>");
        xml.append("<PRIMUSER></PRIMUSER>");
        xml.append("<USERALPHACODE>").append(SessionActivity.currentUserId).append("</USERALPHACODE>");
        // User-typed values go through escapeXml so that characters such as '<' cannot break the
        // element structure.
        xml.append("<MOBNO>").append(escapeXml(mobileNoInput.getText().toString())).append("</MOBNO>");
        xml.append("<ACNO>").append(escapeXml(accountNoInput.getText().toString())).append("</ACNO>");
        xml.append("<PREVIEW>1</PREVIEW>");
        xml.append("<BANKNAME>").append(getResources().getString(R.string.app_name)).append("</BANKNAME>");
        xml.append(SessionActivity.sessionTags);
        xml.append(SessionActivity.sessionTags);
        xml.append(SessionActivity.sessionTags);
        xml.append("</VSTLREQUEST>");
        return xml.toString();
    }

    /**
     * This builds the second-step request for VerifyOtpThread; it generates its own UNIQUEREQNO
     * rather than reusing the first step's number.
     */
    final String buildConfirmRequestXml() {
        StringBuilder xml = new StringBuilder();
        xml.append("<VSTLREQUEST>");
        xml.append("<REQUESTTYPE>FORGOTUSERID</REQUESTTYPE>");
        xml.append("<UNIQUEREQNO>").append(UUID.randomUUID().toString()).append("</UNIQUEREQNO>");
        xml.append("<PROGID>-1</PROGID>");
        xml.append("<CHANNEL>MB</CHANNEL>");
        xml.append("<SUBCHANNEL>MB</SUBCHANNEL>");
        xml.append("<APPSERVLOG>APP1</APPSERVLOG>");
        xml.append("<USERIDLOG>").append(SessionActivity.currentUserId).append("</USERIDLOG>");
        xml.append("<USERTYPE></USERTYPE>");
        xml.append("<PRIMUSER></PRIMUSER>");
        xml.append("<USERALPHACODE>").append(SessionActivity.currentUserId).append("</USERALPHACODE>");
        xml.append("<MOBNO>").append(escapeXml(mobileNoInput.getText().toString())).append("</MOBNO>");
        xml.append("<ACNO>").append(escapeXml(accountNoInput.getText().toString())).append("</ACNO>");
        xml.append("<PREVIEW>0</PREVIEW>");
        xml.append("<OTPID>").append(otpId).append("</OTPID>");
        // The typed OTP is not placed here directly; the string that
        // SessionActivity.xorEncodeBase64 returns for it is used instead.
        xml.append("<EMAILPIN>").append(SessionActivity.xorEncodeBase64(otpInput.getText().toString())).append("</EMAILPIN>");
        xml.append("<BANKNAME>").append(getResources().getString(R.string.app_name)).append("</BANKNAME>");
        xml.append(SessionActivity.sessionTags);
        xml.append(SessionActivity.sessionTags);
        xml.append(SessionActivity.sessionTags);
        xml.append("</VSTLREQUEST>");
        return xml.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while the
        // account number, OTP and recovered id are on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // Full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_forget_user_i_d);

        homeImage = findViewById(R.id.imageViewHome);
        homeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The home image simply ends the activity from either step.
                finish();
            }
        });
        
        // The inherited progressDialog is non-cancelable, so the user cannot dismiss it while a
        // request thread runs; each handler dismisses it when its result arrives.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        // Both listeners share this builder for validation and result messages. Each use calls
        // setMessage and then show, which creates a new dialog, and OK only dismisses it.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.app_name);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        // This builder is used only for the final login id message; its OK button also finishes
        // the activity, which ends the flow.
        final AlertDialog.Builder loginIdDialog = new AlertDialog.Builder(this);
        loginIdDialog.setTitle(R.string.app_name);
        loginIdDialog.setCancelable(false);
        loginIdDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        
        accountNoInput = findViewById(R.id.accountno);
        mobileNoInput = findViewById(R.id.mobileNo);
        otpInput = findViewById(R.id.enterOTP);
        accountMobileLayout = findViewById(R.id.accountNoAndMobileNo);
        otpEntryLayout = findViewById(R.id.accountNoAndMobileNoFinal);
        
        sendOtpButton = findViewById(R.id.btnChangePassword);
        verifyOtpButton = findViewById(R.id.btnChangePasswordFinal);
        
        // Both listeners receive this activity and read and write its fields directly rather than
        // through callbacks.
        sendOtpButton.setOnClickListener(new RequestOtpClickListener(this, dialog));
        verifyOtpButton.setOnClickListener(new VerifyOtpClickListener(this, dialog, loginIdDialog));
    }
}

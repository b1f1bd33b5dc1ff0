/*
 * Handles the second-step button. After hiding the keyboard it requires a non-empty OTP. It then
 * shows the progress dialog and starts VerifyOtpThread with a VerifyOtpHandler created here on the
 * UI thread, so that handler's messages run on the UI thread.
 */
package com.lanvilix;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class VerifyOtpClickListener implements View.OnClickListener {
    final ForgetUserID activity;
    final AlertDialog.Builder dialog;
    final AlertDialog.Builder loginIdDialog;

    VerifyOtpClickListener(ForgetUserID activity, AlertDialog.Builder dialog, AlertDialog.Builder loginIdDialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.loginIdDialog = loginIdDialog;
    }

    public void onClick(View v) {
        // Hide soft keyboard from screen
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        // Only an empty field is rejected; the OTP's length and format are not checked here.
        if (activity.otpInput.getText().toString().equals("")) {
            dialog.setMessage("Please Enter OTP");
            dialog.show();
            return;
        }

        activity.progressDialog.show();
        VerifyOtpHandler handler = new VerifyOtpHandler(this);
        new VerifyOtpThread(this, handler).start();
    }
}

package com.lanvilix;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class VerifyOtpClickListener implements View.OnClickListener {
    final ForgetUserID activity;
    final a.a.d.a.e.a_2 dialog;
    final a.a.d.a.e.a_2 loginIdDialog;

    VerifyOtpClickListener(ForgetUserID activity, a.a.d.a.e.a_2 dialog, a.a.d.a.e.a_2 loginIdDialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.loginIdDialog = loginIdDialog;
    }

    public void onClick(View v) {
        // Hide soft keyboard from screen
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        if (activity.otpInput.getText().toString().equals("")) {
            dialog.h("Please Enter OTP");
            dialog.m();
            return;
        }

        activity.progressDialog.show();
        VerifyOtpHandler handler = new VerifyOtpHandler(this);
        new VerifyOtpThread(this, handler).start();
    }
}

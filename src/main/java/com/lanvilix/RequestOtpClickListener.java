/*
 * Handles the first-step button. It hides the keyboard and refuses to go on until both the account
 * number and the mobile number are non-empty. It then shows the progress dialog and starts
 * RequestOtpThread with a RequestOtpHandler that reports back on the UI thread.
 */
package com.lanvilix;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class RequestOtpClickListener implements View.OnClickListener {
    final ForgetUserID activity;
    final  AlertDialog.Builder dialog;

    RequestOtpClickListener(ForgetUserID activity, AlertDialog.Builder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // Hide soft keyboard from screen
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        // Only empty strings are rejected, so whitespace passes. The account number is checked
        // first, so a form with both fields empty reports only that one.
        if (activity.accountNoInput.getText().toString().equals("")) {
            dialog.setMessage("Please Enter Account No");
            dialog.show();
            return;
        } else if (activity.mobileNoInput.getText().toString().equals("")) {
            dialog.setMessage("Please Enter Mobile Number");
            dialog.show();
            return;
        }

        activity.progressDialog.show();
        RequestOtpHandler handler = new RequestOtpHandler(this);
        new RequestOtpThread(this, handler).start();
    }
}

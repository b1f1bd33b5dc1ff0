package com.lanvilix;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class RequestOtpClickListener implements View.OnClickListener {
    final ForgetUserID activity;
    final  a.a.d.a.e.a_2 dialog;

    RequestOtpClickListener(ForgetUserID activity, a.a.d.a.e.a_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // Hide soft keyboard from screen
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        if (activity.accountNoInput.getText().toString().equals("")) {
            dialog.h("Please Enter Account No");
            dialog.m();
            return;
        } else if (activity.mobileNoInput.getText().toString().equals("")) {
            dialog.h("Please Enter Mobile Number");
            dialog.m();
            return;
        }

        activity.progressDialog.show();
        RequestOtpHandler handler = new RequestOtpHandler(this);
        new RequestOtpThread(this, handler).start();
    }
}

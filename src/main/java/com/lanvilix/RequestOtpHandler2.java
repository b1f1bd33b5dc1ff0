/*
 * Shows the outcome of the OTP request made by RequestOtpThread2. It dismisses the progress
 * dialog, clears the PIN field, and then shows either the entry form again or, on success, the
 * confirmation layout with the inputs reset. The message text is shown in both cases.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class RequestOtpHandler2 extends Handler {
    final RequestOtpListener2 listener;

    RequestOtpHandler2(final RequestOtpListener2 listener) {
        this.listener = listener;
    }

    public void handleMessage(final Message unused) {
        listener.activity.progressDialog.dismiss();
        listener.pinField.setText("");
        if (!listener.activity.success) {
            listener.formLayout.setVisibility(View.VISIBLE);
            listener.confirmLayout.setVisibility(View.GONE);
        } else {
            listener.mobileField.setText("");
            listener.amountField.setText("");
            // SCROLLID is read from the reply only here, on success.
            listener.activity.scrollId = SessionActivity.getTagValue(listener.activity.responseXml, "SCROLLID");
            listener.accountSpinner.setSelection(0);
            listener.providerSpinner.setSelection(0);
            listener.formLayout.setVisibility(View.GONE);
            listener.confirmLayout.setVisibility(View.VISIBLE);
        }
        listener.messageView.setText(listener.activity.message);
    }
}

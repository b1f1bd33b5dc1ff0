/*
 * Updates the payment screen when the worker signals: dismisses the progress dialog, clears the
 * PIN and OTP fields, hides the form and shows statusMessage in the result view.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ConfirmResultHandler8 extends Handler {
    private final ConfirmClickListener20 listener;

    ConfirmResultHandler8(ConfirmClickListener20 listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        listener.activity.progressDialog110.dismiss();
        listener.trnPinField.setText("");
        listener.otpField.setText("");
        // The result layout stays visible only on failure; on success both layouts are hidden and
        // only the message view remains.
        if (!listener.activity.paymentSuccessful) {
            listener.formLayout.setVisibility(View.GONE);
            listener.resultLayout.setVisibility(View.VISIBLE);
        } else {
            listener.formLayout.setVisibility(View.GONE);
            listener.resultLayout.setVisibility(View.GONE);
        }
        listener.resultMessageView.setText(listener.activity.statusMessage);
    }
}

/*
 * Updates the payment screen once a background payment attempt has finished. It dismisses the
 * progress dialog, wipes the PIN and OTP fields, and uses the activity's success flag to choose
 * which layouts stay visible.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ConfirmPaymentHandler extends Handler {
    final ConfirmPaymentListener listener;

    ConfirmPaymentHandler(final ConfirmPaymentListener listener) {
        this.listener = listener;
    }

    /**
     * The message content is ignored. The result comes from activity.success and activity.message,
     * which the worker writes before it sends.
     */
    public void handleMessage(final Message unused) {
        listener.activity.progressDialog.dismiss();
        listener.pinField.setText("");
        listener.activity.etOtp.setText("");
        if (!listener.activity.success) {
            listener.formLayout.setVisibility(View.GONE);
            listener.confirmLayout.setVisibility(View.VISIBLE);
        } else {
            listener.formLayout.setVisibility(View.GONE);
            listener.confirmLayout.setVisibility(View.GONE);
        }
        listener.messageView.setText(listener.activity.message);
    }
}

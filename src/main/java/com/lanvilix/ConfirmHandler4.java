/*
 * Handles the message from the worker that ConfirmListener2 starts. It dismisses progressDialog73
 * and, in both outcomes, writes the activity's errorMessage to messageView.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ConfirmHandler4 extends Handler {
    final ConfirmListener2 listener;

    ConfirmHandler4(ConfirmListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        listener.activity.progressDialog73.dismiss();
        // On failure the confirm layout stays visible and the method returns early; on success
        // both layouts are hidden. The PIN and OTP fields are cleared either way.
        if (!listener.activity.success) {
            listener.txtTrnPin.setText("");
            listener.txtOTPPin.setText("");
            listener.formLayout.setVisibility(View.GONE);
            listener.confirmLayout.setVisibility(View.VISIBLE);
            listener.messageView.setText(listener.activity.errorMessage);
            return;
        }
        listener.txtTrnPin.setText("");
        listener.txtOTPPin.setText("");
        listener.formLayout.setVisibility(View.GONE);
        listener.confirmLayout.setVisibility(View.GONE);
        listener.messageView.setText(listener.activity.errorMessage);
    }
}

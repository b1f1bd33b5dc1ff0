/*
 * Handles the confirm button. It checks, in order, that a transaction PIN was typed, that an OTP
 * was typed and that a network is available, and stops with an alert at the first failure.
 * Otherwise it shows the progress dialog and starts ConfirmPaymentThread, passing a
 * ConfirmPaymentHandler that reports the result back to the screen. The stored views and layouts
 * are what the thread and handler read and update through this listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

class ConfirmPaymentListener implements View.OnClickListener {
    final mobilerecharge activity;
    final EditText pinField;
    /**
     * One shared builder serves all three alerts, because each failed check replaces its message
     * before show().
     */
    final AlertDialog.Builder alertBuilder;
    final FrameLayout formLayout;
    final FrameLayout confirmLayout;
    final TextView messageView;

    ConfirmPaymentListener(
            final mobilerecharge activity,
            final EditText pinField,
            final AlertDialog.Builder alertBuilder,
            final FrameLayout formLayout,
            final FrameLayout confirmLayout,
            final TextView messageView
    ) {
        this.activity = activity;
        this.pinField = pinField;
        this.alertBuilder = alertBuilder;
        this.formLayout = formLayout;
        this.confirmLayout = confirmLayout;
        this.messageView = messageView;
    }

    public void onClick(final View v) {
        if (pinField.getText().toString().length() == 0) {
            alertBuilder.setMessage(R.string.plsentertrnpin1);
            alertBuilder.show();
            pinField.requestFocus();
            return;
        }

        if (activity.etOtp.getText().toString().length() == 0) {
            alertBuilder.setMessage(R.string.plsenterOTP);
            alertBuilder.show();
            activity.etOtp.requestFocus();
            return;
        }

        if (!SessionActivity.isNetworkAvailable(activity)) {
            alertBuilder.setMessage(R.string.connotavailable);
            alertBuilder.show();
            return;
        }

        activity.progressDialog.show();
        // Built inside onClick on the UI thread, so the Handler binds to that thread's looper and
        // its handleMessage may touch views. The dialog shown just above is dismissed there.
        final Handler messageHandler = new ConfirmPaymentHandler(this);
        final Thread worker = new ConfirmPaymentThread(this, messageHandler);
        worker.start();
    }
}

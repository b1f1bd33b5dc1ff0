/*
 * Handles the confirm tap on the impsifsc screen. It requires a non-empty trnPinInput, prompting
 * with the confirm-password message, and then a network connection. Once both pass, it shows
 * progressDialog and starts PaymentRequestThread2 with this listener and a ResultHandler16.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

class ConfirmListener3 implements View.OnClickListener {
    final impsifsc activity;
    final EditText trnPinInput;
    final AlertDialog.Builder dialogBuilder;
    final FrameLayout formLayout;
    final FrameLayout confirmLayout;
    final TextView statusView;
    ConfirmListener3(impsifsc activity, EditText trnPinInput, AlertDialog.Builder dialogBuilder, FrameLayout formLayout, FrameLayout confirmLayout, TextView statusView) {
        this.activity = activity;
        this.trnPinInput = trnPinInput;
        this.dialogBuilder = dialogBuilder;
        this.formLayout = formLayout;
        this.confirmLayout = confirmLayout;
        this.statusView = statusView;
    }
    @Override
    public void onClick(View v) {
        if (trnPinInput.getText().toString().length() == 0) {
            dialogBuilder.setMessage(R.string.plsenterconfirmpwd);
            dialogBuilder.show();
            trnPinInput.requestFocus();
            // An empty entry also blanks the activity's confirmPassword, so no value from an
            // earlier attempt stays stored.
            activity.confirmPassword = "";
            return;
        }
        // Unlike some other confirm handlers, the network check here comes after the input check.
        if (!SessionActivity.isNetworkAvailable(activity)) {
            dialogBuilder.setMessage(R.string.connotavailable);
            dialogBuilder.show();
            return;
        }
        activity.progressDialog.show();
        ResultHandler16 handler = new ResultHandler16(this);
        PaymentRequestThread2 thread = new PaymentRequestThread2(this, handler);
        thread.start();
    }
}

/*
 * Confirm button handler for the grptowallet screen. It checks, in order, network availability, a
 * non-empty transaction PIN and, when otpRequired is set, a non-empty OTP. The first failure shows
 * a message through dialogBuilder and stops. When all pass, it copies both entries into trnPin and
 * otpPin, shows progressDialog73 and starts ConfirmWorker with a ConfirmHandler4 built on this
 * listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

class ConfirmListener2 implements View.OnClickListener {
    final grptowallet activity;
    final AlertDialog.Builder dialogBuilder;
    final EditText txtTrnPin, txtOTPPin;
    final FrameLayout formLayout, confirmLayout;
    final TextView messageView;

    ConfirmListener2(grptowallet activity, AlertDialog.Builder dialogBuilder, EditText txtTrnPin, EditText txtOTPPin, FrameLayout formLayout, FrameLayout confirmLayout, TextView messageView) {
        this.activity = activity;
        this.dialogBuilder = dialogBuilder;
        this.txtTrnPin = txtTrnPin;
        this.txtOTPPin = txtOTPPin;
        this.formLayout = formLayout;
        this.confirmLayout = confirmLayout;
        this.messageView = messageView;
    }

    @Override
    public void onClick(View v) {
        // The network is checked before the fields, so an offline user sees that message first
        // even with empty inputs.
        if (!SessionActivity.isNetworkAvailable(activity.host())) {
            dialogBuilder.setMessage(R.string.connotavailable);
            dialogBuilder.show();
            return;
        }

        if (txtTrnPin.getText().toString().length() == 0) {
            dialogBuilder.setMessage(R.string.plsentertrnpin1);
            dialogBuilder.show();
            txtTrnPin.requestFocus();
            activity.trnPin = "";
            return;
        }

        // The OTP is required only when otpRequired is set; otherwise an empty OTP field passes.
        if (activity.otpRequired && txtOTPPin.getText().toString().length() == 0) {
            dialogBuilder.setMessage(R.string.plsEnterOTP);
            dialogBuilder.show();
            txtOTPPin.requestFocus();
            activity.otpPin = "";
            return;
        }

        // Copied only after validation. The OTP field's text is copied even when no OTP is
        // required, so otpPin may then be empty.
        activity.trnPin = txtTrnPin.getText().toString();
        activity.otpPin = txtOTPPin.getText().toString();

        activity.progressDialog73.show();

        // Made in onClick on the main thread, so ConfirmHandler4 updates the views there.
        final Handler handler = new ConfirmHandler4(this);
        new ConfirmWorker(this,handler).start();

    }
}

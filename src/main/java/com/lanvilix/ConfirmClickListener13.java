/*
 * Gates the `kitspaytoaccount` confirm action on three checks in a fixed order: network,
 * transaction PIN, then OTP when `activity.otpRequired` is set. A failed check shows its message
 * through the shared builder and returns. A failed PIN or OTP check also blanks `activity.trnPin`
 * or `activity.otpPin` and refocuses the field. Passing all checks writes both field texts into
 * the activity, shows `progress82`, and starts `ConfirmThread4` with a `ConfirmHandler6` built
 * around this listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Confirm button listener: validates PIN + optional OTP, starts ConfirmThread,
 * shows ConfirmHandler feedback.
 */
class ConfirmClickListener13 implements View.OnClickListener {
    final kitspaytoaccount activity;
    final AlertDialog.Builder builder;
    final EditText trnPinEdit;
    final EditText otpPinEdit;
    final FrameLayout formLayout;
    final FrameLayout confirmLayout;
    /**
     * `recAcNoEdit`, `amountEdit` and the three confirmation text views are not read in `onClick`.
     * They are only stored here, reachable by whatever receives this listener.
     */
    final EditText recAcNoEdit;
    final EditText amountEdit;
    final TextView cnfDrAcNoText;
    final TextView cnfCrAcNoText;
    final TextView cnfBankText;

    ConfirmClickListener13(kitspaytoaccount activity, AlertDialog.Builder builder,
            EditText trnPinEdit, EditText otpPinEdit, FrameLayout formLayout,
            FrameLayout confirmLayout, EditText recAcNoEdit, EditText amountEdit,
            TextView cnfDrAcNoText, TextView cnfCrAcNoText, TextView cnfBankText) {
        this.activity = activity;
        this.builder = builder;
        this.trnPinEdit = trnPinEdit;
        this.otpPinEdit = otpPinEdit;
        this.formLayout = formLayout;
        this.confirmLayout = confirmLayout;
        this.recAcNoEdit = recAcNoEdit;
        this.amountEdit = amountEdit;
        this.cnfDrAcNoText = cnfDrAcNoText;
        this.cnfCrAcNoText = cnfCrAcNoText;
        this.cnfBankText = cnfBankText;
    }

    @Override
    public void onClick(View view) {
        if (!SessionActivity.isNetworkAvailable(activity)) {
            builder.setMessage(R.string.connotavailable);
            builder.show();
            return;
        }
        if (trnPinEdit.getText().toString().length() == 0) {
            builder.setMessage(R.string.plsentertrnpin1);
            builder.show();
            trnPinEdit.requestFocus();
            activity.trnPin = "";
            return;
        }
        // The `&&` short-circuits, so when `otpRequired` is false the OTP box is never checked and
        // may be empty.
        if (activity.otpRequired
                && otpPinEdit.getText().toString().length() == 0) {
            builder.setMessage(R.string.plsEnterOTP);
            builder.show();
            otpPinEdit.requestFocus();
            activity.otpPin = "";
            return;
        }
        // This point is reached only after every check has passed. `otpPin` takes the OTP text
        // even when no OTP is required.
        activity.trnPin = trnPinEdit.getText().toString();
        activity.otpPin = otpPinEdit.getText().toString();
        activity.progress82.show();

        // The handler is created on the thread running `onClick` and handed, together with this
        // listener, into `ConfirmThread4`.
        final ConfirmHandler6 handler = new ConfirmHandler6(this);
        new ConfirmThread4(this, handler).start();
    }
}

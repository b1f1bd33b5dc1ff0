/*
 * Uses errorMessage on ConfirmClickListener13's activity as the outcome flag: a non-empty value is
 * the failure text, and an empty one means success. Both branches go back to the form layout and
 * set the debit, credit and bank spinners to position 0. They also clear the receiver account,
 * amount, confirmation labels, PIN and OTP, so the next payment starts from a blank form.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/** Handles the final KITSPAYMENT response: shows success or error popup. */
class ConfirmHandler6 extends Handler {
    final ConfirmClickListener13 listener;

    ConfirmHandler6(ConfirmClickListener13 listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        listener.activity.progress82.dismiss();
        // Both branches reset the same views; they differ only in that success also rewrites the
        // message.
        if (listener.activity.errorMessage.length() > 0) {
            listener.formLayout.setVisibility(View.VISIBLE);
            listener.confirmLayout.setVisibility(View.GONE);
            listener.activity.cmbDrAcNo.setSelection(0);
            listener.activity.cmbCrAcNo.setSelection(0);
            listener.recAcNoEdit.setText("");
            listener.activity.cmbBank.setSelection(0);
            listener.amountEdit.setText("");
            listener.cnfDrAcNoText.setText("");
            listener.cnfCrAcNoText.setText("");
            listener.cnfBankText.setText("");
            listener.trnPinEdit.setText("");
            listener.otpPinEdit.setText("");
        } else {
            listener.formLayout.setVisibility(View.VISIBLE);
            listener.confirmLayout.setVisibility(View.GONE);
            listener.activity.cmbDrAcNo.setSelection(0);
            listener.activity.cmbCrAcNo.setSelection(0);
            listener.recAcNoEdit.setText("");
            listener.activity.cmbBank.setSelection(0);
            listener.amountEdit.setText("");
            listener.cnfDrAcNoText.setText("");
            listener.cnfCrAcNoText.setText("");
            listener.cnfBankText.setText("");
            listener.trnPinEdit.setText("");
            listener.otpPinEdit.setText("");
            // errorMessage is overwritten only here, with the success string, a space and
            // scrollId, so the shared dialog below has text to show.
            listener.activity.errorMessage = listener.activity.getResources()
                    .getString(R.string.fundsuccemsg) + " " + listener.activity.scrollId;
        }
        listener.builder.setMessage(listener.activity.errorMessage);
        listener.builder.show();
    }
}

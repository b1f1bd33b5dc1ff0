/*
 * Reacts on the UI thread to the result of the preview payment request. It closes the progress
 * dialog first. It then either returns to the entry form and shows the activity's errorMessage, or
 * fills the confirmation panel from the activity's fields and shows the OTP row if the server
 * reported an SMS or email OTP.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

/** Handles the preview KITSPAYMENT response: shows OTP/confirm form or error popup. */
class PaymentHandler extends Handler {
    final PaymentClickListener listener;

    PaymentHandler(PaymentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        listener.activity.progress82.dismiss();
        // A non-empty errorMessage selects the failure path, so success depends on that field
        // being empty when the message arrives.
        if (listener.activity.errorMessage.length() > 0) {
            listener.formLayout.setVisibility(View.VISIBLE);
            listener.confirmLayout.setVisibility(View.GONE);
            listener.builder.setMessage(listener.activity.errorMessage);
            listener.builder.show();
        } else {
            listener.activity.strMsg.setText("");
            listener.activity.toggleTableVisibility(listener.activity.strMsg, listener.activity.tblMsg);
            listener.formLayout.setVisibility(View.GONE);
            listener.confirmLayout.setVisibility(View.VISIBLE);
            listener.cnfDrAcNoText.setText(listener.activity.drAcNo);
            listener.cnfCrAcNoText.setText(listener.activity.recAcNo);
            listener.cnfBankText.setText(listener.activity.bankName);
            listener.cnfAmountText.setText(listener.activity.amount);
            listener.trnPinEdit.setText("");
            listener.trnPinEdit.requestFocus(0);
            // A flag counts as set only when it equals "1", ignoring case. With smsSent "1" and
            // emailSent "0", the toast reads "** OTP Sent To : - SMS " and otpRequired becomes
            // true.
            if (listener.activity.smsSent.equalsIgnoreCase("1")
                    || listener.activity.emailSent.equalsIgnoreCase("1")) {
                String otpMsg = "** OTP Sent To : ";
                if (listener.activity.smsSent.equalsIgnoreCase("1")) {
                    otpMsg = otpMsg + "- SMS ";
                }
                if (listener.activity.emailSent.equalsIgnoreCase("1")) {
                    otpMsg = otpMsg + " - Email";
                }
                Toast.makeText(listener.activity, otpMsg, Toast.LENGTH_SHORT).show();
                listener.otpTable.setVisibility(View.VISIBLE);
                // otpRequired records whether the OTP row is shown, so later steps can read it.
                listener.activity.otpRequired = true;
            } else {
                listener.otpTable.setVisibility(View.GONE);
                listener.activity.otpRequired = false;
            }
        }
    }
}

/*
 * Applies the outcome that the request thread left on listener.activity, running when the thread's
 * empty message reaches this Handler. It first dismisses the progress dialog and then branches on
 * paymentSuccessful. On failure it returns to the form, clears the stored payment values and shows
 * statusMessage. On success it shows the confirmation layout filled from the stored values and
 * clears the input widgets. The OTP table appears only when the server flagged that an SMS or an
 * email was sent.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class PaymentResultHandler2 extends Handler {
    private final PaymentClickListener3 listener;

    PaymentResultHandler2(PaymentClickListener3 listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        listener.activity.progressDialog110.dismiss();
        // On failure the stored account, institution, amount and OTP values are wiped, so the next
        // attempt starts empty. The text the user typed into the form stays as it was.
        if (!listener.activity.paymentSuccessful) {
            listener.formLayout.setVisibility(View.VISIBLE);
            listener.resultLayout.setVisibility(View.GONE);
            listener.activity.debitAccountNumber = "";
            listener.activity.selectedAccount = "";
            listener.activity.institutionName = "";
            listener.activity.institutionCode = "";
            listener.activity.creditAccountNumber = "";
            listener.activity.currencyCode = "";
            listener.activity.accountType = "";
            listener.activity.emailSent = "";
            listener.activity.smsSent = "";
            listener.activity.scrollId = "";
            listener.activity.studentRegNo = "";
            listener.activity.birthDate = "";
            listener.activity.feeAmount = "";
            listener.activity.otpRequired = false;
            listener.statusView.setText(listener.activity.statusMessage);
        } else {
            listener.debitAccountView.setText(listener.activity.debitAccountNumber);
            listener.institutionView.setText(listener.activity.institutionName);
            listener.birthDateView.setText(listener.activity.birthDate);
            listener.studRegView.setText(listener.activity.studentRegNo);
            listener.feeAmountView.setText(listener.activity.feeAmount);
            listener.studRegField.setText("");
            listener.activity.birthDateField.setText("");
            listener.feeAmountField.setText("");
            listener.accountSpinner.setSelection(0);
            listener.institutionSpinner.setSelection(0);
            listener.formLayout.setVisibility(View.GONE);
            listener.resultLayout.setVisibility(View.VISIBLE);
            listener.otpField.setText("");
            listener.trnPinField.setText("");
            listener.statusView.setText("");
            // Each flag is compared with "1", ignoring case. With both flags set the text is "**
            // OTP Sent To :  - SMS  - Email"; with only email it is "** OTP Sent To :   - Email".
            if (listener.activity.smsSent.equalsIgnoreCase("1") || listener.activity.emailSent.equalsIgnoreCase("1")) {
                String sentTo = "** OTP Sent To :  ";
                if (listener.activity.smsSent.equalsIgnoreCase("1")) {
                    sentTo = sentTo + "- SMS ";
                }
                if (listener.activity.emailSent.equalsIgnoreCase("1")) {
                    sentTo = sentTo + " - Email";
                }
                Toast.makeText(listener.activity, sentTo, Toast.LENGTH_SHORT).show();
                listener.otpTable.setVisibility(View.VISIBLE);
                // otpRequired stays true after this message is handled, and the else branch sets
                // it to false.
                listener.activity.otpRequired = true;
                listener.otpMessageView.setText(sentTo);
            } else {
                listener.otpTable.setVisibility(View.GONE);
                listener.activity.otpRequired = false;
                listener.otpMessageView.setText("");
            }
            // paymentSuccessful is reset once it has been used. A later message without a fresh
            // success from the thread is therefore handled as a failure.
            listener.activity.paymentSuccessful = false;
        }
    }
}

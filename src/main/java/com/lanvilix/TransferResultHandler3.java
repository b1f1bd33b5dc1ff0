/*
 * Shows the outcome that TransferRequestThread3 stores on listener.activity once it posts its
 * message. A failure returns to frame1, clears every saved mobile-money field and the OTP state,
 * and shows resultMessage in statusText. A success copies the saved values into the summary labels
 * in frame2, resets the spinners and PIN fields and shows the OTP row only when smsSent or
 * emailSent is "1". statusText is used for both the error text and the OTP notice.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class TransferResultHandler3 extends Handler {
    final MobileMoneySubmitListener listener;

    TransferResultHandler3(MobileMoneySubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // The progress dialog is closed first so that both branches leave the screen interactive.
        listener.activity.progressDialog121.dismiss();
        if (!listener.activity.transactionSuccess) {
            listener.frame1.setVisibility(View.VISIBLE);
            listener.frame2.setVisibility(View.GONE);
            // Blanking the saved selection, amount and OTP data stops a later confirmation from
            // sending values left over from a preview that failed.
            listener.activity.selectedMnoName = "";
            listener.activity.mnoCode = "";
            listener.activity.selectedCurrency = "";
            listener.activity.drAccountNo = "";
            listener.activity.mobileNo = "";
            listener.activity.amount = "";
            listener.activity.particulars = "";
            listener.activity.smsSent = "";
            listener.activity.emailSent = "";
            listener.activity.scrollId = "";
            listener.activity.otpRequired = false;
            listener.activity.statusText.setText(listener.activity.resultMessage);
            return;
        }

        listener.lblMobileMoneyView.setText(listener.activity.selectedMnoName);
        listener.lblDrAcNoView.setText(listener.activity.drAccountNo);
        listener.lblMobileNoView.setText(listener.activity.mobileNo);
        // The amount is shown exactly as stored, without the grouping that the transfer summary
        // applies.
        listener.lblAmountView.setText(listener.activity.amount);
        listener.lblParticularsView.setText(listener.activity.particulars);
        listener.mobileMoneySpinner.setSelection(0);
        listener.drAccountSpinner.setSelection(0);
        // Both PIN inputs are emptied and the transaction PIN field takes focus, ready for
        // confirmation.
        listener.trnPinText.setText("");
        listener.otpPinText.setText("");
        listener.frame1.setVisibility(View.GONE);
        listener.frame2.setVisibility(View.VISIBLE);
        listener.trnPinText.requestFocus(0);
        // Either flag set to "1" shows the OTP row. With both set, the notice becomes "** OTP Sent
        // To  : SMS  : Email".
        if (listener.activity.smsSent.equalsIgnoreCase("1") || listener.activity.emailSent.equalsIgnoreCase("1")) {
            System.out.println("SMS/Email " + listener.activity.smsSent + " : " + listener.activity.emailSent);
            String otpMessage = "** OTP Sent To ";
            if (listener.activity.smsSent.equalsIgnoreCase("1")) {
                otpMessage = otpMessage + " : SMS ";
            }

            if (listener.activity.emailSent.equalsIgnoreCase("1")) {
                otpMessage = otpMessage + " : Email";
            }

            Toast.makeText(listener.activity, otpMessage, Toast.LENGTH_SHORT).show();
            listener.otpTable.setVisibility(View.VISIBLE);
            // otpRequired tells the later confirmation step that an OTP has to be supplied.
            listener.activity.otpRequired = true;
            listener.activity.statusText.setText(otpMessage);
        } else {
            System.out.println("SMS/Email " + listener.activity.smsSent + " : " + listener.activity.emailSent);
            listener.otpTable.setVisibility(View.GONE);
            listener.activity.otpRequired = false;
            listener.activity.statusText.setText("");
        }

        // Clearing the flag means that a later message not preceded by a new success shows the
        // failure view.
        listener.activity.transactionSuccess = false;
    }
}

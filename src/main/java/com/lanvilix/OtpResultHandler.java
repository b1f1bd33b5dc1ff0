/*
 * Applies the result of a transfer submit on the UI thread, using the state the worker thread left
 * in the activity. On failure it returns to the entry frame and clears the captured values. On
 * success it fills the confirmation labels, opens the PIN frame and uses the SMS and email flags
 * to decide whether an OTP is required.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.Toast;

class OtpResultHandler extends Handler {

    final TransferSubmitListener listener;

    OtpResultHandler(final TransferSubmitListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void handleMessage(final Message msg)
    {
        // The message's contents are ignored; only its arrival matters, and the progress dialog is
        // closed first in both branches.
        listener.activity.progressDialog122.dismiss();
        if(!listener.activity.success) {
            listener.frame1.setVisibility(FrameLayout.VISIBLE);
            listener.frame2.setVisibility(FrameLayout.GONE);
            listener.activity.strDrAcNo = "";
            listener.activity.strMobileNo = "";
            listener.activity.strAmount = "";
            listener.activity.strParticular = "";
            listener.activity.strSMSSent = "";
            listener.activity.strEmailSent = "";
            listener.activity.strScrollId = "";
            listener.activity.otpRequired = false;
            listener.activity.messageView.setText(listener.activity.strMessage);
        } else {
            String otpMessage;
            // Labels come from the stored strings, not the widgets, so resetting the spinner and
            // PIN fields below leaves the confirmed values shown.
            listener.drAcNoLabel.setText(listener.activity.strDrAcNo);
            listener.mobileNoLabel.setText(listener.activity.strMobileNo);
            listener.amountLabel.setText(listener.activity.strAmount);
            listener.particularsLabel.setText(listener.activity.strParticular);
            listener.drAcNoSpinner.setSelection(0);
            listener.trnPinEdit.setText("");
            listener.otpPinEdit.setText("");
            listener.frame1.setVisibility(FrameLayout.GONE);
            listener.frame2.setVisibility(FrameLayout.VISIBLE);
            listener.trnPinEdit.requestFocus(0);
            // A flag counts only when it equals "1" ignoring case; SMS "1" with email "0" gives
            // "** OTP Sent To  : SMS ", and with both set " : Email" follows it.
            if (listener.activity.strSMSSent.equalsIgnoreCase("1")
                    || listener.activity.strEmailSent.equalsIgnoreCase("1")) {
                otpMessage = "** OTP Sent To ";
                if (listener.activity.strSMSSent.equalsIgnoreCase("1"))
                    otpMessage = otpMessage.concat(" : SMS ");

                if (listener.activity.strEmailSent.equalsIgnoreCase("1"))
                    otpMessage = otpMessage.concat(" : Email");

                Toast.makeText(listener.activity, otpMessage, Toast.LENGTH_SHORT)
                        .show();
                listener.activity.otpRequired = true;
                listener.activity.messageView.setText(otpMessage);
            } else {
                listener.otpTable.setVisibility(TableLayout.GONE);
                listener.activity.otpRequired = false;
                listener.activity.messageView.setText("");
            }
            // Reset so the next response starts from false; the failure branch needs no reset
            // because success is already false there.
            listener.activity.success = false;
        }
    }
}

/*
 * Applies the outcome of a submit request once its message arrives. It first dismisses
 * progressDialog73, then branches on the activity's success flag. On failure it returns to the
 * form, clears the stored transfer fields and shows errorMessage. On success it copies the stored
 * values into the confirmation views, clears both PIN fields and shows the confirmation layout. It
 * shows the OTP row only when smsSent or emailSent is "1".
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class SubmitHandler2 extends Handler {
    final SubmitListener3 listener;

    SubmitHandler2(SubmitListener3 listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        listener.activity.progressDialog73.dismiss();
        // The success path ends by resetting this flag to false, so each result must set it again.
        if (!listener.activity.success) {
            listener.formLayout.setVisibility(View.VISIBLE);
            listener.confirmLayout.setVisibility(View.GONE);
            // Clears every stored value so that a retry starts empty and otpRequired is off.
            listener.activity.debitAccount = "";
            listener.activity.amount = "";
            listener.activity.remarks = "";
            listener.activity.currencyCode = "";
            listener.activity.emailSent = "";
            listener.activity.smsSent = "";
            listener.activity.scrollId = "";
            listener.activity.otpRequired = false;
            listener.messageView.setText(listener.activity.errorMessage);
            return;
        }
        listener.txtCnfGrpAcNo.setText(listener.activity.debitAccount);
        listener.txtCnfGrpWlNo.setText(SessionActivity.walletMobileNo);
        listener.txtCnfAmount.setText(listener.activity.amount);
        listener.txtCnfParticular.setText(listener.activity.remarks);
        listener.txtTrnPin.setText("");
        listener.txtOTPPin.setText("");
        // The account spinner is reset to its first item while the confirmation screen is shown.
        listener.cmbGrpAcNo.setSelection(0);
        listener.formLayout.setVisibility(View.GONE);
        listener.confirmLayout.setVisibility(View.VISIBLE);
        listener.txtTrnPin.requestFocus(0);
        // For example, smsSent "1" with emailSent "0" gives "** OTP Sent To :  - SMS ", and both
        // at "1" add " - Email" to that.
        if(listener.activity.smsSent.equalsIgnoreCase("1") || listener.activity.emailSent.equalsIgnoreCase("1")) {   
         System.out.println("hi "+listener.activity.smsSent+":"+listener.activity.emailSent);
         String displayMsg = "** OTP Sent To :  ";
         if(listener.activity.smsSent.equalsIgnoreCase("1")) {
          displayMsg += "- SMS ";
         }
         if(listener.activity.emailSent.equalsIgnoreCase("1")) {
          displayMsg += " - Email";
         }
         Toast.makeText(listener.activity,
           displayMsg, Toast.LENGTH_SHORT).show();
         listener.tblOTP.setVisibility(View.VISIBLE);
         // Records that an OTP was sent, and the same message is also shown in messageView.
         listener.activity.otpRequired = true;
         listener.messageView.setText(displayMsg);
        } else {
         System.out.println("hi "+listener.activity.smsSent+":"+listener.activity.emailSent);
         listener.tblOTP.setVisibility(View.GONE);
         // With neither flag at "1", the OTP row is hidden and the message cleared.
         listener.activity.otpRequired = false;
         listener.messageView.setText("");
        }
        // The reset is reached only on the success path.
        listener.activity.success = false;
    }
}

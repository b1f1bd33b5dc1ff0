/*
 * Applies the result of a loan-repayment request to the screen when a message is posted to it. It
 * is created on the UI thread inside RequestClickListener.onClick, so handleMessage runs on that
 * thread and may touch views. The outcome comes from the activity's success flag. When it is
 * false, the user goes back to the form with strResult shown. When it is true, the confirmation
 * panel is filled, and the OTP entry is shown or hidden according to strSmsSent and strEMailSent.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.text.DecimalFormat;

class RequestHandler extends Handler {
  final RequestClickListener listener;
  
  RequestHandler(RequestClickListener listener) {
    this.listener = listener;
  }
  
  public void handleMessage(Message message) {
    this.listener.activity.progressDialog91.dismiss();
    // Failure clears the amount, particulars, OTP flags and scroll id, but keeps the chosen
    // account names.
    if (!this.listener.activity.success) {
      this.listener.formLayout.setVisibility(View.VISIBLE);
      this.listener.otpLayout.setVisibility(View.GONE);
      this.listener.activity.strAmount = "";
      this.listener.activity.strParticulars = "";
      this.listener.activity.strEMailSent = "";
      this.listener.activity.strSmsSent = "";
      this.listener.activity.strScrollId = "";
      this.listener.activity.otpRequired = false;
      this.listener.resultView.setText(this.listener.activity.strResult);
    } else {
      this.listener.debitAccountView.setText(this.listener.activity.debitaccountname);
      this.listener.creditAccountView.setText(this.listener.activity.creditaccountname);
      // strAmount parses because the listener already accepted it with Float.parseFloat; the
      // pattern turns 1234.5 into "1,234.50" and 0.5 into "0.50".
      double amount = Double.parseDouble(this.listener.activity.strAmount);
      DecimalFormat decimalFormat = new DecimalFormat("#,###,##0.00");
      this.listener.amountView.setText(decimalFormat.format(amount));
      this.listener.particularsView.setText(this.listener.activity.strParticulars);
      this.listener.amountField.setText("");
      this.listener.particularsField.setText("");
      this.listener.debitSpinner.setSelection(0);
      this.listener.creditSpinner.setSelection(0);
      this.listener.formLayout.setVisibility(View.GONE);
      this.listener.otpLayout.setVisibility(View.VISIBLE);
      this.listener.pinField.requestFocus(0);
      // Only the text "1", in any case, counts as sent. With neither flag set, the OTP table is
      // hidden and otpRequired is false.
      if (!this.listener.activity.strSmsSent.equalsIgnoreCase("1") && !this.listener.activity.strEMailSent.equalsIgnoreCase("1")) {
        System.out.println("hi " + this.listener.activity.strSmsSent + ":" + this.listener.activity.strEMailSent);
        this.listener.otpTable.setVisibility(View.GONE);
        this.listener.activity.otpRequired = false;
        this.listener.otpMessageView.setText("");
      } else {
        System.out.println("hi " + this.listener.activity.strSmsSent + ":" + this.listener.activity.strEMailSent);
        // With both flags set, the text becomes "** OTP Sent To :  - SMS  - Email".
        String alertMsg = "** OTP Sent To :  ";
        if (this.listener.activity.strSmsSent.equalsIgnoreCase("1"))
          alertMsg = alertMsg + "- SMS "; 
        if (this.listener.activity.strEMailSent.equalsIgnoreCase("1"))
          alertMsg = alertMsg + " - Email"; 
        Toast.makeText(this.listener.activity, alertMsg, Toast.LENGTH_SHORT).show();
        this.listener.otpTable.setVisibility(View.VISIBLE);
        this.listener.activity.otpRequired = true;
        this.listener.otpMessageView.setText(alertMsg);
      } 
      // The flag is reset so the next message is treated as a failure unless success is set to
      // true again.
      this.listener.activity.success = false;
    } 
  }
}

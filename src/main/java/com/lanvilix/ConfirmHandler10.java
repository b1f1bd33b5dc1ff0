/*
 * Applies a finished request's outcome to the ConfirmClickListener17 screen. It dismisses
 * progressDialog91, empties the PIN and OTP fields, hides the form, shows strResult and blanks the
 * OTP message.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ConfirmHandler10 extends Handler {
  final ConfirmClickListener17 listener;
  
  ConfirmHandler10(ConfirmClickListener17 listener) {
    this.listener = listener;
  }

  @Override
  public void handleMessage(Message message) {
    this.listener.activity.progressDialog91.dismiss();
    // On failure the OTP layout is made visible so the user can try again; on success both layouts
    // are hidden.
    if (!this.listener.activity.success) {
      this.listener.pinField.setText("");
      this.listener.otpField.setText("");
      this.listener.formLayout.setVisibility(View.GONE);
      this.listener.otpLayout.setVisibility(View.VISIBLE);
    } else {
      this.listener.formLayout.setVisibility(View.GONE);
      this.listener.otpLayout.setVisibility(View.GONE);
      this.listener.pinField.setText("");
      this.listener.otpField.setText("");
    } 
    this.listener.messageView.setText(this.listener.activity.strResult);
    this.listener.otpMessageView.setText("");
  }
}

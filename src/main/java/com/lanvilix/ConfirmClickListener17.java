/*
 * Guards the `loanrepayment` confirm action with checks in this order: transaction PIN, OTP when
 * `activity.otpRequired` is set, then connectivity. Because of that order, an empty PIN is
 * reported even when the device is offline. Each failure shows a `dialogBuilder` message and
 * returns. A PIN or OTP failure also refocuses the field and blanks `activity.pinInput` or
 * `activity.otpinput`. When all pass, `progressDialog91` is shown and `ConfirmRequestThread9`
 * starts with a `ConfirmHandler10` built from this listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

class ConfirmClickListener17 implements View.OnClickListener {
  final loanrepayment activity;
  final EditText pinField;
  final AlertDialog.Builder dialogBuilder;
  final EditText otpField;
  /**
   * The two layouts and two message views are not read here. They are kept on the listener that
   * `ConfirmRequestThread9` and `ConfirmHandler10` receive.
   */
  final FrameLayout formLayout;
  final FrameLayout otpLayout;
  final TextView messageView;
  final TextView otpMessageView;
  
  ConfirmClickListener17(loanrepayment activity, EditText pinField, AlertDialog.Builder dialogBuilder, EditText otpField, FrameLayout formLayout, FrameLayout otpLayout, TextView messageView, TextView otpMessageView) {
    this.activity = activity;
    this.pinField = pinField;
    this.dialogBuilder = dialogBuilder;
    this.otpField = otpField;
    this.formLayout = formLayout;
    this.otpLayout = otpLayout;
    this.messageView = messageView;
    this.otpMessageView = otpMessageView;
  }
  
  public void onClick(View view) {
    if (this.pinField.getText().toString().length() == 0) {
      this.dialogBuilder.setMessage(R.string.plsentertrnpin1);
      this.dialogBuilder.show();
      this.pinField.requestFocus();
      this.activity.pinInput = "";
      return;
    } 
    // The OTP box is read only when `otpRequired` is true. Otherwise an empty OTP passes straight
    // to the network check.
    if (this.activity.otpRequired && this.otpField.getText().toString().length() == 0) {
      this.dialogBuilder.setMessage(R.string.plsEnterOTP);
      this.dialogBuilder.show();
      this.otpField.requestFocus();
      this.activity.otpinput = "";
      return;
    } 
    if (!SessionActivity.isNetworkAvailable(this.activity)) {
      this.dialogBuilder.setMessage(R.string.connotavailable);
      this.dialogBuilder.show();
      return;
    } 
    this.activity.progressDialog91.show();
    ConfirmHandler10 confirmHandler = new ConfirmHandler10(this);
    ConfirmRequestThread9 confirmRequestThread = new ConfirmRequestThread9(this, confirmHandler);
    confirmRequestThread.start();
  }
}

/*
 * Finishes a ConfirmThread6 request on the looper of the thread that created this handler. It
 * dismisses the progress dialog, returns the listener's screen to the entry form with every field
 * cleared, and shows one alert. ConfirmThread6 leaves activity.errorMessage empty only when the
 * server's RESULTCODE is 0. An empty message here therefore means success, and it is replaced by
 * the success text before being shown.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ConfirmHandler8 extends Handler{
    final ConfirmClickListener15 listener;

    ConfirmHandler8(ConfirmClickListener15 listener) {
        this.listener = listener;
    }

    @Override
      public void handleMessage(Message msg) 
      {
      
      
      listener.activity.progressDialog.dismiss();
      
      // Both branches reset the same spinners, fields and confirmation views. The only difference
      // is what errorMessage holds when the alert below displays it.
      if(listener.activity.errorMessage.length() > 0)
      {
        listener.formLayout.setVisibility(View.VISIBLE);
        listener.confirmLayout.setVisibility(View.GONE);
        listener.activity.debitAccountSpinner.setSelection(0);
        listener.activity.mobileNoField.setText("");
        listener.activity.amountField.setText("");
        listener.activity.bankSpinner.setSelection(0);
        listener.cnfAccountView.setText("");
        listener.cnfPhoneView.setText("");
        listener.cnfAmountView.setText("");
        listener.activity.trnPinField.setText("");          
        listener.activity.otpField.setText("");          
      }
      else
      {
          listener.formLayout.setVisibility(View.VISIBLE);
          listener.confirmLayout.setVisibility(View.GONE);
          listener.activity.debitAccountSpinner.setSelection(0);
          listener.activity.mobileNoField.setText("");
          listener.activity.amountField.setText("");
          listener.activity.bankSpinner.setSelection(0);
          listener.cnfAccountView.setText("");
          listener.cnfPhoneView.setText("");
          listener.cnfAmountView.setText("");
          listener.activity.trnPinField.setText("");          
          listener.activity.otpField.setText("");          
      
          // Fills the empty message so that the shared alert lines below show success. The text is
          // the fundsuccemsg string, then a space, then scrollId.
          listener.activity.errorMessage = listener.activity.getResources().getString(R.string.fundsuccemsg) + " "+listener.activity.scrollId;
      }
        listener.alertBuilder.setMessage(listener.activity.errorMessage);
        listener.alertBuilder.show();          

            }   
    
}

/*
 * Validates the `kitspaytophone` confirm form in a fixed if/else-if order: connectivity, bank
 * spinner, transaction PIN, then OTP when `otpRequired` is true. A failed bank, PIN or OTP check
 * shows its message, refocuses the control, and blanks `bankCode`, `tpin` or `otp` on the
 * activity. A failed connectivity check only shows a message. Exactly one branch runs per click,
 * so a request is started only when no earlier branch matched.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Handles the second-step Confirm. It validates the bank, the PIN and, when required, the OTP,
 * then runs ConfirmThread to send the payment request.
 */
class ConfirmClickListener15
implements View.OnClickListener{
    
    /**
     * Only `alertBuilder` is read in `onClick`. The two layouts and three confirmation views are
     * stored so the handler and thread given this listener can reach them.
     */
    final AlertDialog.Builder alertBuilder;
    final FrameLayout formLayout;
    final FrameLayout confirmLayout;
    final TextView cnfAccountView;
    final TextView cnfPhoneView;
    final TextView cnfAmountView;
    final kitspaytophone activity;
    

    ConfirmClickListener15(
        kitspaytophone activity,
        AlertDialog.Builder alertBuilder,
        FrameLayout formLayout,
        FrameLayout confirmLayout,
        TextView cnfAccountView,
        TextView cnfPhoneView,
        TextView cnfAmountView) {
        this.activity = activity;
        this.alertBuilder = alertBuilder;
        this.formLayout = formLayout;
        this.confirmLayout = confirmLayout;
        this.cnfAccountView = cnfAccountView;
        this.cnfPhoneView = cnfPhoneView;
        this.cnfAmountView = cnfAmountView;        
    }

    @Override
    public void onClick(View v) {
        

        if(!SessionActivity.isNetworkAvailable(activity))
        {
            alertBuilder.setMessage(R.string.connotavailable);
            alertBuilder.show();
        }
        else if (activity.bankSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select1))) 
        { 
          alertBuilder.setMessage(R.string.plsselectbank);
          alertBuilder.show();
          activity.bankSpinner.requestFocus(0);
          activity.bankCode = "";
        } 
        else if (activity.trnPinField.getText().toString().length() ==0) 
        { 
          alertBuilder.setMessage(R.string.plsentertrnpin1);
          alertBuilder.show();
          activity.trnPinField.requestFocus();
          activity.tpin="";
        } 
        else if ((activity.otpRequired==true) && (activity.otpField.getText().toString().length() ==0))
        {
        	alertBuilder.setMessage(R.string.plsEnterOTP);
        	alertBuilder.show();
        	activity.otpField.requestFocus();
        	activity.otp="";
        }
        else
        {        	  
             // The spinner position indexes kitsBankCodes directly. This works only while both
             // lists are built side by side with the same slot 0.
             activity.bankCode = SessionActivity.kitsBankCodes.get(activity.bankSpinner.getSelectedItemPosition());         	  
             // `tpin` and `otp` are set only in this branch, after `bankCode`. `otp` takes the
             // field text even when no OTP is required, so it can be an empty string.
             activity.tpin = activity.trnPinField.getText().toString();
             activity.otp =  activity.otpField.getText().toString();        	  
        	  
             // The dialog is shown before the thread starts and is dismissed by ConfirmHandler.
             activity.progressDialog.show();   
               // The handler is created on the thread running `onClick`, before the thread starts,
               // and both receive this listener.
               final Handler handler = new ConfirmHandler8(this);
               new ConfirmThread6(this,handler).start();            


        }              
        
    }
     
  
    
}

/*
 * Handles submit on the pay-to-phone form. The network is checked first, then the debit account,
 * the mobile number and the amount, and only the first failing check is reported. On success the
 * form values are copied into the activity's fields and the per-attempt OTP state is cleared. It
 * then starts SubmitThread2 with a SubmitHandler3 created on the UI thread, and both receive this
 * listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

class SubmitClickListener13
implements View.OnClickListener{
    
    /**
     * onClick never touches these views; they reach SubmitHandler3 and SubmitThread2 through the
     * listener passed to both.
     */
    final AlertDialog.Builder alertBuilder;
    final FrameLayout formLayout;
    final FrameLayout confirmLayout;
    final TextView cnfAccountView;
    final TextView cnfPhoneView;
    final TextView cnfAmountView;
    final TableLayout otpTable;
    final kitspaytophone activity;

    SubmitClickListener13(
        kitspaytophone activity,
        AlertDialog.Builder alertBuilder,
        FrameLayout formLayout,
        FrameLayout confirmLayout,
        TextView cnfAccountView,
        TextView cnfPhoneView,
        TextView cnfAmountView,
        TableLayout otpTable) {
        this.activity = activity;
        this.alertBuilder = alertBuilder;
        this.formLayout = formLayout;
        this.confirmLayout = confirmLayout;
        this.cnfAccountView = cnfAccountView;
        this.cnfPhoneView = cnfPhoneView;
        this.cnfAmountView = cnfAmountView;        
        this.otpTable = otpTable;        
    }

    @Override
    public void onClick(View v) {
        // Checked before any input, so an offline tap reports only the connection problem.
        if(!SessionActivity.isNetworkAvailable(activity)) 
        {
            alertBuilder.setMessage(R.string.connotavailable);
            alertBuilder.show();
        }
        else if (activity.debitAccountSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select))) 
        {
          alertBuilder.setMessage(R.string.plsselectacno);
          alertBuilder.show();
          activity.debitAccountSpinner.requestFocus(0);
        }
        else if (activity.mobileNoField.getText().toString().length() ==0) 
        {
          alertBuilder.setMessage(R.string.enterreceptphoneno);
          alertBuilder.show();
          activity.mobileNoField.requestFocus();
          // Blanked so that an earlier mobile number is not kept after the field was emptied.
          activity.mobileNo="";
        }              
        else if (activity.amountField.getText().toString().length() ==0) 
        {
          alertBuilder.setMessage(R.string.plsenteramout);
          alertBuilder.show();
          activity.amountField.requestFocus();
          activity.amount="";
        }
        else
        {        	  
             // Values are read only once every check has passed, so the activity's fields describe
             // one complete request.
             activity.debitAccountNo = activity.debitAccountSpinner.getSelectedItem().toString();
             activity.mobileNo = activity.mobileNoField.getText().toString();
          	 activity.amount = activity.amountField.getText().toString();
             // Every value from a previous confirmation round is cleared, and otpRequired is
             // reset, so a new submit carries none of them.
             activity.tpin = "";
          	 activity.otp = "";
          	 activity.emailSent = "";
          	 activity.smsSent = "";
          	 activity.scrollId = "";
          	 activity.bankCode = "";
             activity.otpRequired = false;
          	 
             activity.progressDialog.show();   
             // Built on the UI thread, so the worker's reply is handled where views may be
             // changed.
             final Handler handler = new SubmitHandler3(this);
             new SubmitThread2(this,handler).start();            

        }                 
        
    }
}

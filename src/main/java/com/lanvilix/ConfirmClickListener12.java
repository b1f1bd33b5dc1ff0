/*
 * Confirms a `kitslinkyourphone` request: connectivity first, then the transaction PIN, then the
 * OTP only when `activity.OTPEnabled` is true. Each failure shows the builder's message and
 * returns. A missing PIN or OTP also refocuses its field and blanks the matching activity string.
 * When all checks pass, both field texts go into `strTrnPin` and `strOTPPin`, `progressDialog81`
 * is shown, and `ConfirmRequestThread8` starts with a `ConfirmResultHandler7` created from this
 * listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

class ConfirmClickListener12 implements View.OnClickListener {
	 
    final kitslinkyourphone activity;
       final AlertDialog.Builder builder;
       final EditText txtTrnPin;
       final EditText txtOTPPin;
       final FrameLayout frameLayout1;
       final FrameLayout frameLayout2;
       /**
        * `onClick` never reads `cmbDrAcNo`, the confirmation text views or `chkTerms`. They are
        * stored so that anything handed this listener can reach them.
        */
       final Spinner cmbDrAcNo;
       final TextView txtCnfDrAcNo;
       final TextView txtCnfMobileNo;
       final CheckBox chkTerms;

       ConfirmClickListener12(kitslinkyourphone   activity,
               AlertDialog.Builder builder, Spinner cmbDrAcNo, EditText txtTrnPin, EditText txtOTPPin, 
               FrameLayout frameLayout1, FrameLayout frameLayout2, TextView txtCnfDrAcNo, TextView txtCnfMobileNo, CheckBox chkTerms) 
     {
           this.activity                    = activity;      
           this.builder                 = builder;
           this.txtTrnPin               = txtTrnPin;
           this.txtOTPPin               = txtOTPPin;
           this.frameLayout1            = frameLayout1;
           this.frameLayout2            = frameLayout2;
           this.cmbDrAcNo               = cmbDrAcNo;
           this.txtCnfDrAcNo            = txtCnfDrAcNo;
           this.txtCnfMobileNo          = txtCnfMobileNo;
           this.chkTerms                = chkTerms;

       }

       @Override
       public void onClick(View v) {

           if (!SessionActivity.isNetworkAvailable(activity)) {
               builder.setMessage(R.string.connotavailable);
               builder.show();
               return;
           }

           if (txtTrnPin.getText().toString().length() == 0) {
               builder.setMessage(R.string.plsentertrnpin1);
               builder.show();
               txtTrnPin.requestFocus();
               activity.strTrnPin = "";
               return;
           }


           // Because `&&` short-circuits, the OTP box is not read when `OTPEnabled` is false. For
           // example, `OTPEnabled` false with an empty OTP box still lets the request through.
           if (activity.OTPEnabled && txtOTPPin.getText().toString().length() == 0) {
               builder.setMessage(R.string.plsEnterOTP);
               builder.show();
               txtOTPPin.requestFocus();
               activity.strOTPPin = "";
               return;
           }

           // The values are copied only after every check has passed. `strOTPPin` takes the OTP
           // text even when OTP is disabled, so it can be an empty string.
           activity.strTrnPin = txtTrnPin.getText().toString();
           activity.strOTPPin = txtOTPPin.getText().toString();
           activity.progressDialog81.show();

           // The handler is built first, on the thread running `onClick`, and is passed into the
           // thread along with this listener.
           Handler handler = new ConfirmResultHandler7(this);


           new ConfirmRequestThread8(this, handler).start();
       }
   }

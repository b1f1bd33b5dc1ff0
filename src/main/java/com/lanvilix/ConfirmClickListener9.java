/*
 * Validates the confirm step of a transfer on the fundtransfer screen and then starts the request.
 * onClick checks the transaction PIN first. It checks the OTP only when the activity's otpReq flag
 * is set, and then network availability; the first failure shows the shared alert and stops. When
 * all pass, it shows progressDialog and starts ConfirmRequestThread7 with a ConfirmHandler3 that
 * reads this listener's fields and layouts.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

class ConfirmClickListener9 implements View.OnClickListener {
	final fundtransfer activity;
	
	final EditText pinField;
	final AlertDialog.Builder alertBuilder;
	final EditText otpField;
	final FrameLayout frame1;
	final FrameLayout frame2;
	final TextView messageView;
	final TextView otpMessageView;
	
	ConfirmClickListener9(fundtransfer activity, EditText pinField, AlertDialog.Builder alertBuilder, EditText otpField, FrameLayout frame1, FrameLayout frame2, TextView messageView,  TextView otpMessageView) {
		this.activity=activity;
		this.pinField=pinField;
		this.alertBuilder=alertBuilder;
		this.otpField=otpField;
		this.frame1=frame1;
		this.frame2=frame2;
		this.messageView=messageView;	
		this.otpMessageView=otpMessageView;	
	}
	
	public void onClick(final View v) {
		if(pinField.getText().toString().length()==0)
		{
			alertBuilder.setMessage(R.string.plsentertrnpin1);
			alertBuilder.show(); 
			pinField.requestFocus();
			// A missing PIN also blanks the activity's pinError before returning.
			activity.pinError="";
			return;			
		}
		
		if(activity.otpReq){
			if(otpField.getText().toString().length()==0)
			{
				alertBuilder.setMessage(R.string.plsEnterOTP);
				alertBuilder.show(); 
				otpField.requestFocus();
				activity.otpError="";
				return;
				}                   
			}
		
		if(!SessionActivity.isNetworkAvailable(activity)){
			alertBuilder.setMessage(R.string.connotavailable);
			alertBuilder.show(); 	
			return;
		}

				
		activity.progressDialog.show();
		
		// Built here in onClick on the main thread, so the handler's result handling runs there
		// and can touch the views.
		final Handler handler = new ConfirmHandler3(this);
		
		Thread thread = new ConfirmRequestThread7(this,handler);
		
		thread.start();
	}

}

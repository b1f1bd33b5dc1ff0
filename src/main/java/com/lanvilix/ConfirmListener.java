/*
 * Checks the confirmation step of the deposit transfer, then starts the background confirm
 * request. The checks run in order and stop at the first failure, each showing the shared alert
 * builder: a transaction PIN is entered, an OTP is entered only when the screen's otpRequired flag
 * is set, and the network is reachable. DepositSubmitHandler sets that flag after the submit step,
 * so the OTP rule depends on that step having run.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

class ConfirmListener implements View.OnClickListener {
	
	final depositreplenishment screen;
	final EditText pinRef;
	final AlertDialog.Builder dialogBuilder;
	final EditText otpRef;
	final FrameLayout fl1Ref;
	final FrameLayout fl2Ref;
	final TextView messageTextRef;
	final TextView otpMessageTextRef;
	
	ConfirmListener(depositreplenishment depositreplenishment, EditText pinRef,
			AlertDialog.Builder dialogBuilder, EditText otpRef, FrameLayout fl1Ref,
			FrameLayout fl2Ref, TextView messageTextRef,
			TextView otpMessageTextRef) {
		this.screen=depositreplenishment;
		this.pinRef=pinRef;
		this.dialogBuilder=dialogBuilder;
		this.otpRef=otpRef;
		this.fl1Ref=fl1Ref;
		this.fl2Ref=fl2Ref;
		this.messageTextRef=messageTextRef;
		this.otpMessageTextRef=otpMessageTextRef;
	}

	public void onClick(View v) {
		if (pinRef.getText().toString().length() == 0) {
			dialogBuilder.setMessage(R.string.plsentertrnpin1);
		    dialogBuilder.show();
		    pinRef.requestFocus();
		    screen.pin="";
		}
		else if (screen.otpRequired && otpRef.getText().toString().length() == 0) {
			dialogBuilder.setMessage(R.string.plsEnterOTP);
		    dialogBuilder.show();
		    otpRef.requestFocus();
			  screen.otp="";
		}
		else if (!SessionActivity.isNetworkAvailable(screen)) {    
			dialogBuilder.setMessage(R.string.connotavailable);
			dialogBuilder.show();
		}
		else {
			// The dialog cannot be cancelled by the user. ConfirmHandler2 and ConfirmThread2 both
			// receive this listener, which gives them the screen and the views passed in here.
			screen.progressDialog60.show();

			Handler responseHandler = new ConfirmHandler2(ConfirmListener.this);
			Thread responseThread = new ConfirmThread2(ConfirmListener.this, responseHandler);
			responseThread.start();
		}
	}
}

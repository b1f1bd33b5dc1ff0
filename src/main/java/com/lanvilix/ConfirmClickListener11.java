/*
 * Confirms a `kitsbuygoods` request after checks in a fixed order: connectivity, then a non-empty
 * transaction PIN, then a non-empty OTP when `activity.otpRequired` is set. The first failure
 * shows its message through the shared builder and returns. When all pass, both field texts are
 * copied into `activity.tpin` and `activity.emailPin`, `progressDialog80` is shown, and
 * `ConfirmThread3` starts with a `ConfirmHandler5`. Both receive this listener, so they reach the
 * activity and the confirmation views through its fields.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

// Confirm button click event
class ConfirmClickListener11 implements View.OnClickListener {
	final kitsbuygoods activity;
	final AlertDialog.Builder builder;
	final FrameLayout panel1;
	final FrameLayout panel2;
	/**
	 * The panels and the four confirmation text views are not read in `onClick`. They stay
	 * reachable through this listener for the handler and thread that receive it.
	 */
	final TextView confirmDrAccount;
	final TextView confirmBusinessName;
	final TextView confirmBusinessNo;
	final TextView confirmAmount;
	ConfirmClickListener11(kitsbuygoods activity,AlertDialog.Builder builder,FrameLayout panel1,FrameLayout panel2,
			TextView confirmDrAccount,TextView confirmBusinessName,TextView confirmBusinessNo,TextView confirmAmount) {
		this.activity = activity;
		this.builder = builder;
		this.panel1 = panel1;
		this.panel2 = panel2;
		this.confirmDrAccount = confirmDrAccount;
		this.confirmBusinessName = confirmBusinessName;
		this.confirmBusinessNo = confirmBusinessNo;
		this.confirmAmount = confirmAmount;
	}
	public void onClick(View v) {
		// Check for an active Internet connection
		if (!SessionActivity.isNetworkAvailable(this.activity)) {
			this.builder.setMessage(R.string.connotavailable);
			this.builder.show();
		    return;
		}
		// Checking for form fields
		if (this.activity.trnPinInput.getText().toString().length() == 0) {
			this.builder.setMessage(R.string.plsentertrnpin1);
			this.builder.show();
			this.activity.trnPinInput.requestFocus();
			// An empty PIN also clears `activity.tpin`, so the stored PIN matches the empty field.
			this.activity.tpin = "";
			return;
		}
		if (this.activity.otpRequired) {
			if (this.activity.otpInput.getText().toString().length() == 0) {
				this.builder.setMessage(R.string.plsEnterOTP);
				this.builder.show();
				this.activity.otpInput.requestFocus();
				// The nested check means the OTP box is read only when `otpRequired` is true, and
				// a miss blanks `activity.emailPin`.
				this.activity.emailPin = "";
				return;
			}
		}
		
		// Copy-pasting field values
		this.activity.tpin = this.activity.trnPinInput.getText().toString();
		// This copy runs whether or not an OTP is required, so `emailPin` may end up as an empty
		// string.
		this.activity.emailPin = this.activity.otpInput.getText().toString();
		
		// Showing waiting dialog
		this.activity.progressDialog80.show();
		
		// Starting process in another thread
		ConfirmHandler5 handler = new ConfirmHandler5(this);
		new ConfirmThread3(this,handler).start();
	}
}

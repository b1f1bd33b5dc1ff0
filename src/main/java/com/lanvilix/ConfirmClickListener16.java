/*
 * Handles confirmation for the `kitspayutility` activity through one if/else-if chain:
 * connectivity, transaction PIN, then OTP when `activity.otpRequired` holds. The first failing
 * check shows its message through `alertBuilder`. A PIN or OTP failure also refocuses that field
 * and blanks `transactionPin` or `otpPin`. When all pass, both texts are stored on the activity,
 * `progressDialog85` is shown, and `ConfirmThread7` starts with a `ConfirmHandler9` wrapped around
 * this listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

class ConfirmClickListener16 implements View.OnClickListener {

	final kitspayutility activity;
	final AlertDialog.Builder alertBuilder;
	final EditText trnPinInput;
	final EditText otpPinInput;
	final FrameLayout inputLayout;
	final FrameLayout confirmLayout;
	/**
	 * `businessNoInput`, `refNoInput`, `amountInput` and the three confirmation text views are not
	 * touched by `onClick`. They are reachable through this listener by `ConfirmThread7` and
	 * `ConfirmHandler9`, which both receive it.
	 */
	final EditText businessNoInput;
	final EditText refNoInput;
	final EditText amountInput;
	final TextView confirmUtilityType;
	final TextView confirmRefNo;
	final TextView confirmDrAcNo;

	ConfirmClickListener16(kitspayutility activity, AlertDialog.Builder alertBuilder, EditText trnPinInput, EditText otpPinInput, FrameLayout inputLayout, FrameLayout confirmLayout, EditText businessNoInput, EditText refNoInput,
						 EditText amountInput, TextView confirmUtilityType, TextView confirmRefNo, TextView confirmDrAcNo) {
		this.activity = activity;
		this.alertBuilder = alertBuilder;
		this.trnPinInput = trnPinInput;
		this.otpPinInput = otpPinInput;
		this.inputLayout = inputLayout;
		this.confirmLayout = confirmLayout;
		this.businessNoInput = businessNoInput;
		this.refNoInput = refNoInput;
		this.amountInput = amountInput;
		this.confirmUtilityType = confirmUtilityType;
		this.confirmRefNo = confirmRefNo;
		this.confirmDrAcNo = confirmDrAcNo;
	}

	public void onClick(View view) {
		if (!SessionActivity.isNetworkAvailable(activity)) {
			alertBuilder.setMessage(R.string.connotavailable);
			alertBuilder.show();
		}
		else if(trnPinInput.getText().toString().length() == 0) {
			alertBuilder.setMessage(R.string.plsentertrnpin1);
			alertBuilder.show();
			trnPinInput.requestFocus();
			activity.transactionPin = "";
		}
		else if(activity.otpRequired && otpPinInput.getText().toString().length() == 0) {
			alertBuilder.setMessage(R.string.plsEnterOTP);
			alertBuilder.show();
			otpPinInput.requestFocus();
			activity.otpPin = "";
		}
		else {
			//populate form variables and process the actual payment request at backend
			activity.transactionPin = trnPinInput.getText().toString();
			// `otpPin` takes the OTP text even when no OTP is required, so it can be an empty
			// string.
			activity.otpPin = otpPinInput.getText().toString();
			//display thread cycle progress dialog
			activity.progressDialog85.show();
			//define handler object for UI refresh from the threaded process that must be outside the thread
			final ConfirmHandler9 handler = new ConfirmHandler9(this);
			//start the seperate background thread to lead this application alive through service request-response cycle
			(new ConfirmThread7(this, handler)).start();
		}
	}
}

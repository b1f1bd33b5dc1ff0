/*
 * Confirms a `kitspaytocard` request through one if/else-if chain, so exactly one branch runs per
 * click: no network, empty `tpinInput`, missing required OTP, or the request itself. Only the last
 * branch copies `tpinInput` and `otpInput` into `outer.tpin` and `outer.emailPin`, shows
 * `progressDialog83`, and starts `ConfirmThread5` with a `ConfirmHandler7` made from this
 * listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

class ConfirmClickListener14 implements View.OnClickListener{
	/**
	 * Only `dialogBuilder` is read in `onClick`. The two layouts and three confirmation text views
	 * are stored for whatever receives this listener.
	 */
	AlertDialog.Builder dialogBuilder;
	FrameLayout firstpartLayout;
	FrameLayout secondpartLayout;
	TextView txtCnfAcNo;
	TextView txtCnfCardNo;
	TextView txtCnfAmount;
	final kitspaytocard outer;

	ConfirmClickListener14(kitspaytocard outer, AlertDialog.Builder dialogBuilder, FrameLayout firstpartLayout, FrameLayout secondpartLayout, 
			TextView txtCnfAcNo, TextView txtCnfCardNo, TextView txtCnfAmount)
	{
		this.outer = outer;             
		this.dialogBuilder = dialogBuilder;
		this.firstpartLayout = firstpartLayout;
		this.secondpartLayout = secondpartLayout;
		this.txtCnfAcNo = txtCnfAcNo;
		this.txtCnfCardNo = txtCnfCardNo;
		this.txtCnfAmount = txtCnfAmount;
	}

	@Override
	public void onClick(View v) {
		if (!SessionActivity.isNetworkAvailable(outer)) {
			dialogBuilder.setMessage(R.string.connotavailable);
			dialogBuilder.show();
		}
		else if (outer.tpinInput.getText().toString().length() == 0) {
			dialogBuilder.setMessage(R.string.plsentertrnpin1);
			dialogBuilder.show();
			outer.tpinInput.requestFocus();
			outer.tpin = "";
		}
		else if (outer.otpRequired && outer.otpInput.getText().toString().length() == 0){
			dialogBuilder.setMessage(R.string.plsEnterOTP);
			dialogBuilder.show();
			outer.otpInput.requestFocus();
			outer.emailPin = "";
		}
		else {
			outer.tpin = outer.tpinInput.getText().toString();
			outer.emailPin = outer.otpInput.getText().toString();
			outer.progressDialog83.show();
			ConfirmHandler7 handler = new ConfirmHandler7(this);
			ConfirmThread5 thread = new ConfirmThread5(this, handler);
			thread.start();
		}
	}
}

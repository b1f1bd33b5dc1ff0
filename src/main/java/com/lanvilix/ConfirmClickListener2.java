/*
 * Checks that both the transaction PIN and OTP boxes of `IMPS_MMIDTransfer` are non-empty, in that
 * order. It then shows the activity's progress dialog and starts `ConfirmThread` with a
 * `ConfirmHandler` built from this listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;

class ConfirmClickListener2 implements View.OnClickListener {
	final IMPS_MMIDTransfer activity;
	final AlertDialog.Builder alertBuilder;
	/**
	 * `confirmBuilder` is not used in `onClick`. It stays reachable through this listener.
	 */
	final AlertDialog.Builder confirmBuilder;

	ConfirmClickListener2(IMPS_MMIDTransfer activity, AlertDialog.Builder alertBuilder, AlertDialog.Builder confirmBuilder) {
		this.activity = activity;
		this.alertBuilder = alertBuilder;
		this.confirmBuilder = confirmBuilder;
	}

	@Override
	public void onClick(View v) {
		// `equals("")` treats only a zero-length string as missing, so a value made of spaces
		// counts as input.
		if (activity.benTrnPin.getText().toString().equals("")) {
			alertBuilder.setMessage(R.string.plsentertrnpin1);
			alertBuilder.show();
			activity.benTrnPin.requestFocus(0);
			return;
		}
		// The OTP is required on every click; no flag skips this check.
		if (activity.benOTP.getText().toString().equals("")) {
			alertBuilder.setMessage(R.string.plsenterOTP);
			alertBuilder.show();
			activity.benOTP.requestFocus(0);
			return;
		}
		activity.progressDialog.show();
		ConfirmHandler confirmHandler = new ConfirmHandler(this);
		Thread confirmThread = new ConfirmThread(this, confirmHandler);
		confirmThread.start();
	}
}

/*
 * Validates the `cardless` confirm form in one if/else-if chain: connectivity, transaction PIN,
 * then OTP when `owner.otpRequired` is set. A PIN or OTP failure shows its message, refocuses the
 * field and blanks `owner.trnPin` or `owner.otpPin`. A network failure only shows a message. When
 * all pass, both texts go into the owner, its progress dialog is shown, and
 * `ConfirmRequestThread3` starts with a `ConfirmResultHandler3` built from this listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

class ConfirmClickListener5 implements View.OnClickListener {

	final cardless owner;
	final AlertDialog.Builder dialogBuilder;
	final EditText trnPinField, otpPinField;
	/**
	 * `inputLayout`, `confirmLayout`, `statusView` and `withdrawalTypeSpinner` are never read in
	 * `onClick`. `ConfirmRequestThread3` and `ConfirmResultHandler3` can reach them through this
	 * listener.
	 */
	final FrameLayout inputLayout, confirmLayout;
	final TextView statusView;
	final Spinner withdrawalTypeSpinner;

	ConfirmClickListener5(cardless owner, AlertDialog.Builder dialogBuilder,
			EditText trnPinField, EditText otpPinField, FrameLayout inputLayout,
			FrameLayout confirmLayout, TextView statusView, Spinner withdrawalTypeSpinner) {
		this.owner = owner;
		this.dialogBuilder = dialogBuilder;
		this.trnPinField = trnPinField;
		this.otpPinField = otpPinField;
		this.inputLayout = inputLayout;
		this.confirmLayout = confirmLayout;
		this.statusView = statusView;
		this.withdrawalTypeSpinner = withdrawalTypeSpinner;
	}

	public void onClick(View v) {
		if (!SessionActivity.isNetworkAvailable(owner)) {
			dialogBuilder.setMessage(R.string.connotavailable); dialogBuilder.show();
		} else if (trnPinField.getText().toString().length() == 0) {
			dialogBuilder.setMessage(R.string.plsentertrnpin1); dialogBuilder.show();
			trnPinField.requestFocus(); owner.trnPin = ""; return;
		} else if (owner.otpRequired && otpPinField.getText().toString().length() == 0) {
			dialogBuilder.setMessage(R.string.plsEnterOTP); dialogBuilder.show();
			otpPinField.requestFocus(); owner.otpPin = ""; return;
		} else {
			owner.trnPin = trnPinField.getText().toString();
			// `otpPin` takes the OTP field's text even when no OTP is required, so it can be an
			// empty string.
			owner.otpPin = otpPinField.getText().toString();
			owner.progressDialog.show();
			Handler resultHandler = new ConfirmResultHandler3(this);
			(new ConfirmRequestThread3(this, resultHandler)).start();
		}
	}
}

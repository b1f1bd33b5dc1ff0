/*
 * Checks the `eCashPayment` confirm fields only where they are on screen: the transaction PIN when
 * `tPinLayout` is VISIBLE, then the OTP when `otpLayout` is VISIBLE. A hidden or GONE layout skips
 * its check; for example, a hidden PIN layout with an empty PIN still passes. When the checks
 * pass, `progressDialog64` is shown and `ConfirmRequestThread4` starts with a
 * `ConfirmResultHandler4` for this listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

class ConfirmClickListener6 implements View.OnClickListener {
	final eCashPayment payment;
	final AlertDialog.Builder builder;
	/**
	 * `successBuilder` is not used in `onClick`. It remains reachable through this listener.
	 */
	final AlertDialog.Builder successBuilder;

	ConfirmClickListener6( eCashPayment payment,
			AlertDialog.Builder builder, AlertDialog.Builder successBuilder) {
		this.payment = payment;
		this.builder = builder;
		this.successBuilder = successBuilder;
	}

	public void onClick(View v) {
		if (payment.tPinLayout.getVisibility()==View.VISIBLE && TextUtils.isEmpty(payment.trnPinInput.getText().toString())) {
			builder.setMessage(payment.getString(R.string.plsentertrnpin1));
			builder.show();
			return;
		}

		if (payment.otpLayout.getVisibility()==View.VISIBLE && TextUtils.isEmpty(payment.otpInput.getText().toString())) {
			builder.setMessage(payment.getString(R.string.plsenterOTP));
			builder.show();
			return;
		}

		payment.progressDialog64.show();
		ConfirmResultHandler4 resultHandler=new ConfirmResultHandler4(this);
		new ConfirmRequestThread4(this,resultHandler).start();
		
}}

/*
 * Handles the Send OTP button. It requires the masked mobile number checkbox to be ticked, then
 * shows the progress dialog and starts SendOtpThread with a SendOtpHandler.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;

class SendOtpClickListener implements View.OnClickListener {
	final IMPS_MMIDTransfer activity;
	final AlertDialog.Builder alertBuilder;

	SendOtpClickListener(IMPS_MMIDTransfer activity, AlertDialog.Builder alertBuilder) {
		this.activity = activity;
		this.alertBuilder = alertBuilder;
	}

	@Override
	public void onClick(View v) {
		if (!activity.benMobNoToConfirm.isChecked()) {
			alertBuilder.setMessage(R.string.plsmbno);
			alertBuilder.show();
			activity.benMobNoToConfirm.requestFocus(0);
			return;
		}
		activity.progressDialog.show();
		// Created here on the UI thread, so its messages are handled on the main looper.
		SendOtpHandler handler = new SendOtpHandler(this);
		Thread sentOtpThread = new SendOtpThread(this, handler);
		sentOtpThread.start();
	}
}

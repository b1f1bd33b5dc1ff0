/*
 * Receives SendOtpThread's message on the main thread and dismisses the progress dialog. When
 * RESULTCODE in the shared response is "0", it switches to the OTP entry panel; otherwise it shows
 * the thread's message text.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class SendOtpHandler extends Handler {
	final SendOtpClickListener listener;

	SendOtpHandler(SendOtpClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		listener.activity.progressDialog.dismiss();
		String resultCode = SessionActivity.getTagValue(listener.activity.response, "RESULTCODE");
		if (resultCode.equals("0")) {
			listener.activity.mainLayout.setVisibility(View.GONE);
			listener.activity.confirmDetailsLayout.setVisibility(View.GONE);
			listener.activity.otpConfirmLayout.setVisibility(View.VISIBLE);
			listener.activity.sendOtpLayout.setVisibility(View.GONE);
			// The saved scrollId is later sent as TSCROLLID by buildPaymentRequest.
			listener.activity.scrollId = SessionActivity.getTagValue(listener.activity.response, "SCROLLID");
		} else {
			listener.alertBuilder.setMessage(listener.activity.message);
			listener.alertBuilder.show();
		}
	}
}

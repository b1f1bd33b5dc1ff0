/*
 * Runs after ConfirmThread sends message 0. It hides the progress dialog, then shows the text in
 * the activity's message field through confirmBuilder when RESULTCODE is "0", or through
 * alertBuilder otherwise.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;

class ConfirmHandler extends Handler {
	final ConfirmClickListener2 listener;

	ConfirmHandler(ConfirmClickListener2 listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		listener.activity.progressDialog.dismiss();
		String resultCode = SessionActivity.getTagValue(listener.activity.response, "RESULTCODE");
		if (resultCode.equals("0")) {
			listener.confirmBuilder.setMessage(listener.activity.message);
			listener.confirmBuilder.show();
		} else {
			listener.alertBuilder.setMessage(listener.activity.message);
			listener.alertBuilder.show();
		}
	}
}

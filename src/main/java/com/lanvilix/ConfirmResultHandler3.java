/*
 * Runs on the main thread. It dismisses the owner's progress dialog, hides the input, confirm,
 * agent and OTP rows, and puts owner.statusMessage into statusView without checking any result
 * code.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ConfirmResultHandler3 extends Handler {

	final ConfirmClickListener5 clickListener;

	ConfirmResultHandler3(ConfirmClickListener5 clickListener) { this.clickListener = clickListener; }

	public void handleMessage(Message msg) {
		clickListener.owner.progressDialog.dismiss();

		// Only the result message stays visible, whatever the outcome
		clickListener.inputLayout.setVisibility(View.GONE);
		clickListener.confirmLayout.setVisibility(View.GONE);
		clickListener.owner.agentRow1.setVisibility(View.GONE);
		clickListener.owner.agentRow2.setVisibility(View.GONE);
		clickListener.owner.agentRow3.setVisibility(View.GONE);
		clickListener.owner.otpRow.setVisibility(View.GONE);
		// The text shown is whatever the request side left in statusMessage, whether the call
		// succeeded or failed.
		clickListener.statusView.setText(clickListener.owner.statusMessage);
	}
}

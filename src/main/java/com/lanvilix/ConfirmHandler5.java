/*
 * Finishes the ConfirmClickListener11 flow on the main thread. resultMessage decides the outcome:
 * non-empty means failure and already holds the error, and empty means success. Either branch
 * returns to the first panel, sets the account spinner to its first entry and clears the business
 * number, amount, confirmation labels, PIN and OTP. A dialog then shows resultMessage.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

// Handling result for Confirm phase
class ConfirmHandler5 extends Handler {
	final ConfirmClickListener11 listener;
	ConfirmHandler5(ConfirmClickListener11 listener) {
		this.listener = listener;
	}
	public void handleMessage(Message msg) {
		// Dismissing waiting dialog
		this.listener.activity.progressDialog80.dismiss();
		// Error display (on dialog)
		if (this.listener.activity.resultMessage.length() > 0) {
			// On failure return to the beginning
			this.listener.panel1.setVisibility(View.VISIBLE);
			this.listener.panel2.setVisibility(View.GONE);
			this.listener.activity.accountSpinner.setSelection(0);
			this.listener.activity.businessNoInput.setText("");
			this.listener.activity.amountInput.setText("");
			
			this.listener.confirmDrAccount.setText("");
			this.listener.confirmBusinessName.setText("");
			this.listener.confirmBusinessNo.setText("");
			this.listener.confirmAmount.setText("");
			this.listener.activity.trnPinInput.setText("");
			this.listener.activity.otpInput.setText("");
		} else {
			// On success return to the beginning
			this.listener.panel1.setVisibility(View.VISIBLE);
			this.listener.panel2.setVisibility(View.GONE);
			this.listener.activity.accountSpinner.setSelection(0);
			this.listener.activity.businessNoInput.setText("");
			this.listener.activity.amountInput.setText("");
			
			this.listener.confirmDrAccount.setText("");
			this.listener.confirmBusinessName.setText("");
			this.listener.confirmBusinessNo.setText("");
			this.listener.confirmAmount.setText("");
			this.listener.activity.trnPinInput.setText("");
			this.listener.activity.otpInput.setText("");
			
			// The empty resultMessage is replaced with the success string, a space and scrollId,
			// so the success dialog has text. For example, a scrollId of 123 makes the message end
			// in " 123".
			this.listener.activity.resultMessage = this.listener.activity.getResources().getString(R.string.fundsuccemsg)+" "+this.listener.activity.scrollId;
		}
		// One builder serves both outcomes, so the dialog shows whatever resultMessage holds after
		// the branch above.
		this.listener.builder.setMessage(this.listener.activity.resultMessage);
		this.listener.builder.show();
	}
}

/*
 * Applies the result of the request launched from ConfirmClickListener16 on the main thread. The
 * activity's errorMessage acts as the outcome: non-empty holds the failure text, and empty means
 * success. Both outcomes show the input layout again and set the utility and account spinners to
 * their first entries. They also clear the business number, reference, amount, confirmation
 * labels, PIN and OTP.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ConfirmHandler9 extends Handler {

	final ConfirmClickListener16 listener;

	ConfirmHandler9(ConfirmClickListener16 listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		listener.activity.progressDialog85.dismiss();
		if (listener.activity.errorMessage.length() > 0) {
			//make input window visible and clear the fields before displaying the error message
			listener.inputLayout.setVisibility(View.VISIBLE);
			listener.confirmLayout.setVisibility(View.GONE);
			listener.activity.utilitySpinner.setSelection(0);
			listener.businessNoInput.setText("");
			listener.refNoInput.setText("");
			listener.activity.accountSpinner.setSelection(0);
			listener.amountInput.setText("");
			listener.confirmUtilityType.setText("");
			listener.confirmRefNo.setText("");
			listener.confirmDrAcNo.setText("");
			listener.trnPinInput.setText("");
			listener.otpPinInput.setText("");
		}
		else {
			// Same reset as the failure branch, so the form is blank whatever the outcome.
			listener.inputLayout.setVisibility(View.VISIBLE);
			listener.confirmLayout.setVisibility(View.GONE);
			listener.activity.utilitySpinner.setSelection(0);
			listener.businessNoInput.setText("");
			listener.refNoInput.setText("");
			listener.activity.accountSpinner.setSelection(0);
			listener.amountInput.setText("");
			listener.confirmUtilityType.setText("");
			listener.confirmRefNo.setText("");
			listener.confirmDrAcNo.setText("");
			listener.trnPinInput.setText("");
			listener.otpPinInput.setText("");
			// errorMessage is reused for the success text, a space and scrollId, so the dialog at
			// the end reads a single field.
			listener.activity.errorMessage = listener.activity.getResources().getString(R.string.fundsuccemsg) + " " + listener.activity.scrollId;
		}
		listener.alertBuilder.setMessage(listener.activity.errorMessage);
		listener.alertBuilder.show();
	}
}

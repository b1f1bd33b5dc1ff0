/*
 * Runs on the UI thread after PaymentThread3 reports, and first dismisses the progress dialog. On
 * error it returns to the input form and shows an alert. On success it shows the confirm form,
 * filled from the payment values stored on the activity. It also decides from the smsSent and
 * emailSent flags whether an OTP is needed and records the answer in otpRequired.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class PaymentHandler2 extends Handler {

	final PaymentClickListener2 listener;

	PaymentHandler2(PaymentClickListener2 listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		listener.activity.progressDialog85.dismiss();
		// errorMessage must not be null. Any non-empty text keeps the user on the input form.
		if (listener.activity.errorMessage.length() > 0) {
			//display the error message in alert dialog after making input window visible
			listener.inputLayout.setVisibility(View.VISIBLE);
			listener.confirmLayout.setVisibility(View.GONE);
			listener.alertBuilder.setMessage(listener.activity.errorMessage);
			listener.alertBuilder.show();
		}
		else {
			listener.activity.messageText.setText("");
			listener.activity.toggleTableVisibility(listener.activity.messageText, listener.activity.messageTable);
			listener.inputLayout.setVisibility(View.GONE);
			listener.confirmLayout.setVisibility(View.VISIBLE);
			listener.confirmUtilityType.setText(listener.activity.utilityName);
			listener.confirmRefNo.setText(listener.activity.referenceNo);
			listener.confirmDrAcNo.setText(listener.activity.debitAccountNo);
			listener.confirmAmount.setText(listener.activity.paymentAmount);
			listener.trnPinInput.setText("");
			listener.trnPinInput.requestFocus(0);
			// Only "1", in any case, counts. SMS alone gives "** OTP Sent To : - SMS ", and both
			// flags give the SMS part followed by " - Email".
			if (listener.activity.smsSent.equalsIgnoreCase("1") || listener.activity.emailSent.equalsIgnoreCase("1")) {
				String toastText = "** OTP Sent To : ";
				if (listener.activity.smsSent.equalsIgnoreCase("1")) {
					toastText += "- SMS ";
				}
				if (listener.activity.emailSent.equalsIgnoreCase("1")) {
					toastText += " - Email";
				}
				Toast.makeText(listener.activity, toastText, Toast.LENGTH_SHORT).show();
				listener.otpTable.setVisibility(View.VISIBLE);
				listener.activity.otpRequired = true;
			}
			else {
				listener.otpTable.setVisibility(View.GONE);
				listener.activity.otpRequired = false;
			}
		}
	}
}

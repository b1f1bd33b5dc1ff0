/*
 * Shows the final result of the request started from ConfirmClickListener14, whose outer field is
 * the owning screen. An empty errorMessage means success. Both branches show the first part again,
 * set the account spinner to entry 0 and clear the card number, amount, confirmation texts, PIN
 * and OTP.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

class ConfirmHandler7 extends Handler{
	final ConfirmClickListener14 listener;
		
	ConfirmHandler7(ConfirmClickListener14 clicklistener){
		listener = clicklistener;
	}

	public void handleMessage(Message msg){
		listener.outer.progressDialog83.dismiss();
		if (listener.outer.errorMessage.length() > 0) {
			listener.firstpartLayout.setVisibility(LinearLayout.VISIBLE);
			listener.secondpartLayout.setVisibility(LinearLayout.GONE);
			listener.outer.accountSpinner.setSelection(0);
			listener.outer.cardNoInput.setText("");
			listener.outer.amountInput.setText("");
			listener.txtCnfAcNo.setText("");
			listener.txtCnfCardNo.setText("");
			listener.txtCnfAmount.setText("");
			listener.outer.tpinInput.setText("");
			listener.outer.otpInput.setText("");
		}
		else {
			listener.firstpartLayout.setVisibility(LinearLayout.VISIBLE);
			listener.secondpartLayout.setVisibility(LinearLayout.GONE);
			listener.outer.accountSpinner.setSelection(0);
			listener.outer.cardNoInput.setText("");
			listener.outer.amountInput.setText("");
			listener.txtCnfAcNo.setText("");
			listener.txtCnfCardNo.setText("");
			listener.txtCnfAmount.setText("");
			listener.outer.tpinInput.setText("");
			listener.outer.otpInput.setText("");
			// The success text is the fundsuccemsg string, a space and scrollId. It is stored in
			// errorMessage so the single dialog call below serves both outcomes.
			listener.outer.errorMessage = listener.outer.getResources().getString(R.string.fundsuccemsg) + " " + listener.outer.scrollId;
		}

		listener.dialogBuilder.setMessage(listener.outer.errorMessage);
		listener.dialogBuilder.show();
	}
}

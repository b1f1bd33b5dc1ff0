/*
 * Handles the completion message from ChargesThread on the UI thread and either shows the error on
 * the form or moves to the confirmation panel. It decides by the transferSuccessful and
 * resultMessage fields the thread wrote on the screen, so the thread must set them before sending
 * its message.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ChargesHandler extends Handler {
	final ChargesClickListener listener;

	ChargesHandler(ChargesClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		// The message content is ignored; every message first dismisses the progress dialog shown
		// by ChargesClickListener.
		listener.screen.progressDialog109.dismiss();
		if (listener.screen.transferSuccessful == false) {
			listener.formLayout.setVisibility(View.VISIBLE);
			listener.confirmLayout.setVisibility(View.GONE);
			listener.messageView.setText(listener.screen.resultMessage);
		} else {
			listener.screen.amount = listener.amountField.getText().toString();
			listener.screen.particulars = listener.particularsField.getText().toString();
			listener.screen.recipientBankCode = listener.bankCodeField.getText().toString();
			listener.screen.recipientAccount = listener.accountField.getText().toString();
			listener.screen.beneficiaryAccountType = listener.accountTypeField.getText().toString();
			listener.screen.beneficiaryDetails = listener.detailsField.getText().toString();
			// The total is amount plus charges as doubles: "1000" and "25.5" give "1025.5", while
			// "1000" and "25" give "1025.0". These screen fields are what buildTransferRequest
			// later sends.
			listener.screen.totalAmount = String.valueOf((Double.valueOf(listener.screen.amount).doubleValue()) + (Double.valueOf(listener.screen.charges).doubleValue()));

			listener.debitAccountView.setText(listener.screen.debitAccount);
			listener.paymentTypeView.setText(listener.screen.paymentType);
			listener.amountView.setText(listener.screen.amount);
			listener.particularsView.setText(listener.screen.particulars);
			listener.bankCodeView.setText(listener.screen.recipientBankCode);
			listener.accountView.setText(listener.screen.recipientAccount);
			listener.accountTypeView.setText(listener.screen.beneficiaryAccountType);
			listener.detailsView.setText(listener.screen.beneficiaryDetails);

			// Inputs are cleared and the spinner reset to position 0 only after their values have
			// been saved on the screen above.
			listener.amountField.setText("");
			listener.particularsField.setText("");
			listener.bankCodeField.setText("");
			listener.accountField.setText("");
			listener.accountTypeField.setText("");
			listener.detailsField.setText("");			
			listener.accountSpinner.setSelection(0);
			
			listener.formLayout.setVisibility(View.GONE);
			listener.confirmLayout.setVisibility(View.VISIBLE);
		}
	}
}

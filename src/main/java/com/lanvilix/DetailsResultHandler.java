/*
 * Applies the lookup result on the UI thread after DetailsRequestThread signals it. On failure the
 * form stays on screen and the message appears both inline and in an alert. On success the entered
 * values are committed to the activity and echoed on the confirmation layout; the form is then
 * reset and focus moves to the PIN field.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class DetailsResultHandler extends Handler{
	final DetailsClickListener listener;

	DetailsResultHandler(DetailsClickListener parent) {
		listener = parent;
	}

	public void handleMessage (Message message) {
		// Dismissed first, so the non-cancelable dialog closes on both outcomes.
		listener.activity.progressDialog103.dismiss();

		if (!listener.activity.success) {
			listener.formLayout.setVisibility(View.VISIBLE);
			listener.resultLayout.setVisibility(View.GONE);
			listener.messageView.setText(listener.activity.message);
			listener.alertBuilder.setMessage(listener.activity.message);
			listener.alertBuilder.show();
		} else {
			// Receiver values are copied into the activity only here, after a successful lookup;
			// the validation step only blanks them on failure.
			listener.activity.receiverBankCode = listener.receiverBankCodeField.getText().toString();
			listener.activity.receiverAccount = listener.receiverAccountField.getText().toString();
			listener.activity.receiverName = listener.receiverNameField.getText().toString();
			listener.activity.amount = listener.amountField.getText().toString();
			listener.activity.particulars = listener.particularsField.getText().toString();
			// The sender tax number is taken from taxId rather than from the field, which onCreate
			// prefilled with that same value.
			listener.activity.senderTaxNo = SessionActivity.taxId;
			listener.activity.receiverTaxNo = listener.receiverTaxField.getText().toString();
			
			listener.debitAccountView.setText(listener.activity.debitAccount);
			listener.documentTypeView.setText(listener.activity.documentTypeName);
			listener.receiverBankCodeView.setText(listener.activity.receiverBankCode);
			listener.receiverBankView.setText(listener.activity.receiverBankName);
			listener.receiverAccountView.setText(listener.activity.receiverAccount);
			listener.receiverNameView.setText(listener.activity.receiverName);
			listener.amountView.setText(listener.activity.amount);
			listener.particularsView.setText(listener.activity.particulars);
			listener.senderTaxView.setText(listener.activity.senderTaxNo);
			listener.receiverTaxView.setText(listener.activity.receiverTaxNo);
			
			// The sender tax field is not cleared, because it is disabled and keeps taxId for the
			// next transfer.
			listener.receiverBankCodeField.setText("");
			listener.receiverAccountField.setText("");
			listener.receiverNameField.setText("");
			listener.amountField.setText("");
			listener.particularsField.setText("");
			listener.receiverTaxField.setText("");

			// For the document list, position 0 is the select placeholder added by
			// loadDocumentTypes.
			listener.accountSpinner.setSelection(0);
			listener.documentTypeSpinner.setSelection(0);
			
			listener.formLayout.setVisibility(View.GONE);
			listener.resultLayout.setVisibility(View.VISIBLE);
			listener.trnPinField.requestFocus();
		}
	}
}

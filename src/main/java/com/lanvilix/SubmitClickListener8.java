/*
 * Validates the e-cash payment form in a fixed order: account, receiver account number, amount.
 * When all pass, progressDialog64 is shown and a PreviewRequestThread is started with a
 * SubmitResultHandler3.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;

class SubmitClickListener8 implements View.OnClickListener {
	final eCashPayment payment;
	final AlertDialog.Builder builder;

	SubmitClickListener8(eCashPayment eCashPayment,
			AlertDialog.Builder builder) {
		payment = eCashPayment;
		this.builder = builder;
	}

	public void onClick(View v) {

		// Position 0 is the placeholder item, so it counts as no account chosen.
		if (payment.accountSpinner.getSelectedItemPosition()==0) {
			builder.setMessage(R.string.error_select_acc_no);
			builder.show();
			return;
		}

		// Only an exactly empty string fails; spaces pass.
		if (payment.accountNoInput.getText().toString().equals("")) {
			builder.setMessage(R.string.plsenterrecAccountNo);
			builder.show();
			return;
		}
		
		if (payment.amountInput.getText().toString().equals("")) {
			builder.setMessage(R.string.plsenteramout);
			builder.show();
			return;
		}
		
		
		payment.progressDialog64.show();
		SubmitResultHandler3 resultHandler=new SubmitResultHandler3(this);
		new PreviewRequestThread(this,resultHandler).start();
		
}}

/*
 * Runs after a payment preview request ends and dismisses progressDialog64. A non-empty
 * errorMessage is shown in a dialog, and nothing else changes. Otherwise, values from the
 * upper-cased payment.response fill the confirmation frame, and scrollId and bankAccount are
 * stored. The TPINTRN and OTPTRN flags then decide whether the PIN and OTP layouts are shown.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class SubmitResultHandler3 extends Handler {

	final SubmitClickListener8 listener;


	SubmitResultHandler3(SubmitClickListener8 clickListener) {
		super();
		listener = clickListener;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		listener.payment.progressDialog64.dismiss();
		// errorMessage must be non-null here. An empty string is the only success signal.
		if(listener.payment.errorMessage.length()>0){
			listener.builder.setMessage(listener.payment.errorMessage);
			listener.builder.show();
			return;
		}
		listener.payment.scrollId = SessionActivity
				.getTagValue(listener.payment.response, "SCROLLID");
		listener.payment.entryFrame.setVisibility(View.GONE);
		listener.payment.confirmFrame.setVisibility(View.VISIBLE);
		
		// Amount, receiving account, source account and reason are copied from the entry inputs,
		// not from the response.
		listener.payment.amountView.setText(listener.payment.amountInput
				.getText().toString());
		listener.payment.recAcNoView.setText(listener.payment.accountNoInput
				.getText().toString());
		listener.payment.accountNumberView.setText(listener.payment.accountSpinner
				.getSelectedItem().toString());
		listener.payment.reasonView.setText(listener.payment.reasonInput
				.getText().toString());
		listener.payment.resBankCodeView.setText(SessionActivity
				.getTagValue(listener.payment.response, "BKID"));
		// bankAccount is stored without being shown.
		listener.payment.bankAccount = SessionActivity
				.getTagValue(listener.payment.response, "BKAC");
		listener.payment.resNameView.setText(SessionActivity.getTagValue(
				listener.payment.response, "ACNAME"));
		listener.payment.informOnView.setText(SessionActivity.getTagValue(
				listener.payment.response, "MOB"));
		
		// Only the exact value "1" shows the PIN layout. Any other value, including an empty tag,
		// hides it.
		if(SessionActivity.getTagValue(listener.payment.response, "TPINTRN").equals("1")){
			listener.payment.tPinLayout.setVisibility(View.VISIBLE);
		}else{
			listener.payment.tPinLayout.setVisibility(View.GONE);
		}
		
		// When an OTP is required, the OTP field is shown and a dialog reports where the OTP was
		// sent.
		if (SessionActivity.getTagValue(listener.payment.response, "OTPTRN").equals("1")) {
			listener.payment.otpLayout.setVisibility(View.VISIBLE);
			listener.builder.setMessage("Otp sent to registered email id/ Phone number.");
			listener.builder.show();
		}else{
			listener.payment.otpLayout.setVisibility(View.GONE);
		}
	}	
}

/*
 * Applies the outcome of a PayRequestThread on the UI thread, reading the result from the cardless
 * activity's fields rather than from the message. A failure returns the user to the entry form
 * with every transaction field blanked and the status text shown. A success fills the confirmation
 * panel and decides whether the OTP row is needed.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class PayResultHandler extends Handler {

	final PayClickListener clickListener;

	PayResultHandler(PayClickListener clickListener) { this.clickListener = clickListener; }

	public void handleMessage(Message msg) {
		cardless owner = clickListener.owner;
		// The dialog is dismissed first on both branches, so the progress dialog opened by the
		// click never stays on screen.
		owner.progressDialog.dismiss();

		if (owner.requestSucceeded != true) {
			clickListener.inputLayout.setVisibility(View.VISIBLE);
			clickListener.confirmLayout.setVisibility(View.GONE);
			owner.otpRow.setVisibility(View.GONE);
			owner.debitAccount = ""; owner.currencyCode = ""; owner.beneficiaryId = "";
			owner.mobileNo = ""; owner.amount = ""; owner.remarks = "";
			owner.withdrawalType = ""; owner.agentCode = ""; owner.trnPin = "";
			owner.otpPin = ""; owner.scrollId = ""; owner.emailSent = "";
			owner.smsSent = ""; owner.otpRequired = false;
			clickListener.statusView.setText(owner.statusMessage);
		} else {
			clickListener.confirmAccountView.setText(owner.debitAccount);
			clickListener.confirmBeneficiaryView.setText(owner.beneficiaryId);
			clickListener.confirmMobileView.setText(owner.mobileNo);
			clickListener.confirmAmountView.setText(owner.amount);
			clickListener.confirmRemarksView.setText(owner.remarks);
			clickListener.confirmWithdrawAtView.setText(owner.withdrawalType);
			clickListener.confirmAgentCodeView.setText(owner.agentCode);

			// A flag counts as set only when it equals "1", ignoring case. With both set, the
			// toast reads "** OTP Sent To :  - SMS  - Email", and otpRequired marks that an OTP
			// must be entered.
			if (owner.smsSent.equalsIgnoreCase("1") || owner.emailSent.equalsIgnoreCase("1")) {
				String otpMessage = "** OTP Sent To :  ";
				if (owner.smsSent.equalsIgnoreCase("1")) otpMessage += "- SMS ";
				if (owner.emailSent.equalsIgnoreCase("1")) otpMessage += " - Email";
				Toast.makeText(owner, otpMessage, Toast.LENGTH_SHORT).show();
				owner.otpRow.setVisibility(View.VISIBLE);
				owner.otpRequired = true;
			} else {
				owner.otpRow.setVisibility(View.GONE);
				owner.otpRequired = false;
			}

			clickListener.inputLayout.setVisibility(View.GONE);
			clickListener.confirmLayout.setVisibility(View.VISIBLE);
			clickListener.trnPinField.requestFocus(0);
			clickListener.statusView.setText("");
			// The flag is reset after use, so this success cannot carry over into the next
			// request's outcome.
			owner.requestSucceeded = false;
		}
	}
}

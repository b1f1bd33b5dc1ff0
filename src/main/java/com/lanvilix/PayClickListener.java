/*
 * Handles the pay button. It checks the entry form, copies the entered values into the owning
 * cardless activity's fields, and then either starts the OTP request or fills the confirmation
 * panel itself. It keeps a reference to every view it reads or fills, so PayResultHandler can
 * reach the same panels through it later. For an ATM withdrawal it shows the owner's progress
 * dialog and hands off to a PayRequestThread, whose reply goes to a PayResultHandler built on the
 * clicking thread. For any other choice no network call is made here.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

class PayClickListener implements View.OnClickListener {

	/**
	 * Activity whose plain fields hold the transaction values; this listener, PayRequestThread and
	 * PayResultHandler all read and write them.
	 */
	final cardless owner;
	final Spinner debitAccountSpinner;
	/**
	 * Shared builder from the activity; each validation failure sets its message and calls show(),
	 * which creates a new dialog from the builder.
	 */
	final AlertDialog.Builder dialogBuilder;
	final EditText beneficiaryIdField, mobileField, amountField, remarksField, agentCodeField, trnPinField;
	final Spinner withdrawalTypeSpinner;
	final FrameLayout inputLayout, confirmLayout;
	final TextView statusView, confirmAccountView, confirmBeneficiaryView, confirmMobileView;
	final TextView confirmAmountView, confirmRemarksView, confirmWithdrawAtView, confirmAgentCodeView;

	PayClickListener(cardless owner, Spinner debitAccountSpinner,
			AlertDialog.Builder dialogBuilder, EditText beneficiaryIdField, EditText mobileField,
			EditText amountField, EditText remarksField, Spinner withdrawalTypeSpinner,
			EditText agentCodeField, FrameLayout inputLayout, FrameLayout confirmLayout,
			TextView statusView, TextView confirmAccountView, TextView confirmBeneficiaryView,
			TextView confirmMobileView, TextView confirmAmountView, TextView confirmRemarksView,
			TextView confirmWithdrawAtView, TextView confirmAgentCodeView, EditText trnPinField) {
		this.owner = owner;
		this.debitAccountSpinner = debitAccountSpinner;
		this.dialogBuilder = dialogBuilder;
		this.beneficiaryIdField = beneficiaryIdField;
		this.mobileField = mobileField;
		this.amountField = amountField;
		this.remarksField = remarksField;
		this.withdrawalTypeSpinner = withdrawalTypeSpinner;
		this.agentCodeField = agentCodeField;
		this.inputLayout = inputLayout;
		this.confirmLayout = confirmLayout;
		this.statusView = statusView;
		this.confirmAccountView = confirmAccountView;
		this.confirmBeneficiaryView = confirmBeneficiaryView;
		this.confirmMobileView = confirmMobileView;
		this.confirmAmountView = confirmAmountView;
		this.confirmRemarksView = confirmRemarksView;
		this.confirmWithdrawAtView = confirmWithdrawAtView;
		this.confirmAgentCodeView = confirmAgentCodeView;
		this.trnPinField = trnPinField;
	}

	/**
	 * Checks run in the order account, beneficiary ID, mobile, amount. The first failure shows its
	 * message, moves focus to that input, blanks the matching owner field and returns, so later
	 * fields are not checked. Remarks and agent code are never checked, and an entry of only
	 * spaces passes because only length zero is tested.
	 */
	public void onClick(View v) {
		// The select prompt string is compared without case, so picking the prompt item counts as
		// no account chosen.
		if (debitAccountSpinner.getSelectedItem().toString().equalsIgnoreCase(owner.getResources().getString(R.string.select))) {
			dialogBuilder.setMessage(R.string.plsselectacno); dialogBuilder.show();
			debitAccountSpinner.requestFocus(0); owner.debitAccount = ""; return;
		} else if (beneficiaryIdField.getText().toString().length() == 0) {
			dialogBuilder.setMessage(R.string.plzenternationid); dialogBuilder.show();
			beneficiaryIdField.requestFocus(); owner.beneficiaryId = ""; return;
		} else if (mobileField.getText().toString().length() == 0) {
			dialogBuilder.setMessage(R.string.plsentermobileno); dialogBuilder.show();
			mobileField.requestFocus(); owner.mobileNo = ""; return;
		} else if (amountField.getText().toString().length() == 0) {
			dialogBuilder.setMessage(R.string.plsenteramout); dialogBuilder.show();
			amountField.requestFocus(); owner.amount = ""; return;
		} else {
			owner.debitAccount = debitAccountSpinner.getSelectedItem().toString();
			// The currency is taken by the spinner's position, so that list must line up index for
			// index with the account items shown in the spinner.
			owner.currencyCode = SessionActivity.accountCurrencyCodes.get(debitAccountSpinner.getSelectedItemPosition());
			owner.beneficiaryId = beneficiaryIdField.getText().toString();
			owner.mobileNo = mobileField.getText().toString();
			owner.amount = amountField.getText().toString();
			owner.remarks = remarksField.getText().toString();
			// The agent code is read only when the type spinner is past position 1, which is
			// position 2 (agent); for positions 0 and 1 it is the string "0".
			owner.agentCode = (withdrawalTypeSpinner.getSelectedItemPosition() > 1) ? agentCodeField.getText().toString() : "0";

			// ATM withdrawals first request an OTP; agent withdrawals go straight to confirmation
			if (withdrawalTypeSpinner.getSelectedItemPosition() == 1) {
				// The dialog stays up until PayResultHandler dismisses it when the thread reports
				// back.
				owner.progressDialog.show();
				// The handler is created here on the UI thread, so its messages are delivered back
				// on this thread, where views may be touched.
				Handler resultHandler = new PayResultHandler(this);
				(new PayRequestThread(this, resultHandler)).start();
			} else {
				// This branch runs for every position other than 1, position 0 included.
				// withdrawalType is not set by this method; it was set earlier by the spinner's
				// selection listener.
				confirmAccountView.setText(owner.debitAccount);
				confirmBeneficiaryView.setText(owner.beneficiaryId);
				confirmMobileView.setText(owner.mobileNo);
				confirmAmountView.setText(owner.amount);
				confirmRemarksView.setText(owner.remarks);
				confirmWithdrawAtView.setText(owner.withdrawalType);
				confirmAgentCodeView.setText(owner.agentCode);
				inputLayout.setVisibility(View.GONE);
				confirmLayout.setVisibility(View.VISIBLE);
				trnPinField.requestFocus(0);
			}
		}
	}
}

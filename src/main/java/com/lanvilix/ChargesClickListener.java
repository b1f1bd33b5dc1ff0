/*
 * Validates the transfer form when the charges button is clicked and, if the required fields are
 * filled and a network is available, starts a background charges query. Required inputs are
 * checked in a fixed order. The first empty one gets an alert, takes focus and has its matching
 * screen field reset. When all pass, it records the debit account, currency code and payment type
 * on the rtgsefttransfer screen and shows the progress dialog. It then hands off to a
 * ChargesThread, which reports back through a ChargesHandler created here.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

class ChargesClickListener implements View.OnClickListener {
	/**
	 * Form inputs: ChargesThread reads the amount from here, and ChargesHandler copies all of them
	 * to the screen and then clears them after a successful query.
	 */
	final EditText amountField;
	final EditText bankCodeField;
	final EditText accountField;
	final EditText accountTypeField;
	final RadioButton rtgsRadio;
	final RadioButton neftRadio;
	final FrameLayout formLayout;
	final FrameLayout confirmLayout;
	final TextView messageView;
	final AlertDialog.Builder alertBuilder;
	final Spinner accountSpinner;
	final EditText particularsField;
	final EditText detailsField;
	/**
	 * Confirmation-panel views that ChargesHandler fills from the screen's fields.
	 */
	final TextView debitAccountView;
	final TextView paymentTypeView;
	final TextView amountView;
	final TextView particularsView;
	final TextView bankCodeView;
	final TextView accountView;
	final TextView accountTypeView;
	final TextView detailsView;

	ChargesClickListener(
			rtgsefttransfer screen,
			Spinner accounts, AlertDialog.Builder builder,
			EditText amount, EditText destination, EditText recipientAccount,
			EditText beneType, RadioButton rtgs, RadioButton neft,
			FrameLayout formLayout, FrameLayout confirmLayout, TextView messageView, EditText particular,
			EditText details, TextView debitAccountView, TextView paymentTypeView, TextView amountView,
			TextView particularsView, TextView bankCodeView, TextView accountView, TextView accountTypeView, TextView detailsView) {
		this.screen = screen;
		this.accountSpinner = accounts;
		this.alertBuilder = builder;
		this.amountField = amount;
		this.bankCodeField = destination;
		this.accountField = recipientAccount;
		this.accountTypeField = beneType;
		this.rtgsRadio = rtgs;
		this.neftRadio = neft;
		this.formLayout = formLayout;
		this.confirmLayout = confirmLayout;
		this.messageView = messageView;
		this.particularsField = particular;
		this.detailsField = details;
		this.debitAccountView = debitAccountView;
		this.paymentTypeView = paymentTypeView;
		this.amountView = amountView;
		this.particularsView = particularsView;
		this.bankCodeView = bankCodeView;
		this.accountView = accountView;
		this.accountTypeView = accountTypeView;
		this.detailsView = detailsView;
		
	}

	/**
	 * Activity whose fields carry the transfer state between this listener, the worker thread and
	 * the handler.
	 */
	final rtgsefttransfer screen;

	@Override
	public void onClick(View v) {
		
		// The spinner's placeholder item is recognised by matching the localised R.string.select
		// text, ignoring case.
		if (accountSpinner.getSelectedItem().toString()
				.equalsIgnoreCase(screen.getResources().getString(R.string.select))) {

			alertBuilder.setMessage(R.string.plsselectacno);
			alertBuilder.show();
			accountSpinner.requestFocus(0);
			screen.debitAccount = "";
			return;
		} 
		screen.debitAccount = accountSpinner.getSelectedItem().toString();
		// The spinner position is used as an index into accountCurrencyCodes, so that list must
		// line up item for item with the spinner's account list.
		screen.currencyCode = SessionActivity.accountCurrencyCodes.get(accountSpinner.getSelectedItemPosition());

		// Particulars and beneficiary details are not checked; only amount, bank code, account and
		// account type must be non-empty.
		if (amountField.getText().toString().length() == 0) {
			alertBuilder.setMessage(R.string.plsenteramout);
			alertBuilder.show();
			amountField.requestFocus();
			screen.amount = "";

		}  else if (bankCodeField.getText().toString().length() == 0) {
			alertBuilder.setMessage(R.string.plsenterbenebankcode);
			alertBuilder.show();
			bankCodeField.requestFocus();
			screen.recipientBankCode = "";

		} else if (accountField.getText().toString().length() == 0) {
			alertBuilder.setMessage(R.string.plsenterbeneAccountNo);
			alertBuilder.show();
			accountField.requestFocus();
			screen.recipientAccount = "";
		} else if (accountTypeField.getText().toString().length() == 0) {
			alertBuilder
					.setMessage(R.string.plsenterbeneAccountType);
			alertBuilder.show();
			accountTypeField.requestFocus();
			screen.beneficiaryAccountType = "";

		} else {
			// If neither button is checked, paymentType keeps its earlier value, which is an empty
			// string after onCreate or cancel.
			if (rtgsRadio.isChecked()) {
				screen.paymentType = "RTGS";
			}

			if (neftRadio.isChecked()) {
				screen.paymentType = "NEFT";
			}

			if (!SessionActivity.isNetworkAvailable(screen)) {
				alertBuilder.setMessage(R.string.connotavailable);
				alertBuilder.show();
			} else {
				screen.progressDialog109.show();
				// The handler is built here on the UI thread, so the thread's message is handled
				// there and may touch the views.
				Handler chargesHandler = new ChargesHandler(this);
				Thread chargesThread = new ChargesThread(this, chargesHandler);
				chargesThread.start();			
				
			}
		}
	}
}

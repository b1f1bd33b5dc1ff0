/*
 * Validates the transfer form when the proceed button is clicked and, if all checks pass, starts a
 * background lookup of the receiver bank. The checks run in a fixed order and stop at the first
 * failure. A failure shows an alert through the shared builder, focuses the offending control and
 * blanks the matching activity field. The chosen account and document type are written into the
 * activity here, before the lookup. DetailsRequestThread then posts the request from a worker
 * thread, and DetailsResultHandler applies the outcome on the UI thread; both reach the form
 * through this listener's fields.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Holds the form inputs, confirmation views and shared dialog builder, so the worker thread and
 * result handler can reach all of them through one object.
 */
class DetailsClickListener implements View.OnClickListener {
	final otherbanktransfer activity;
	final Spinner accountSpinner, documentTypeSpinner;
	final AlertDialog.Builder alertBuilder;
	final EditText receiverBankCodeField, receiverAccountField, receiverNameField, amountField;
	final EditText particularsField, senderTaxField, receiverTaxField, trnPinField;
	final TextView messageView;
	
	final FrameLayout formLayout, resultLayout;
	final TextView debitAccountView, documentTypeView, receiverBankCodeView, receiverBankView;
	final TextView receiverAccountView, receiverNameView, amountView, particularsView, senderTaxView;
	final TextView receiverTaxView;

	DetailsClickListener(
			otherbanktransfer parent,
			Spinner accountSpinner,
			AlertDialog.Builder alertBuilder,
			Spinner documentTypeSpinner,
			EditText receiverBankCodeField,
			EditText receiverAccountField,
			EditText receiverNameField,
			EditText amountField,
			EditText particularsField,
			EditText senderTaxField,
			EditText receiverTaxField,
			TextView messageView,
			FrameLayout formLayout,
			FrameLayout resultLayout,
			TextView debitAccountView,
			TextView documentTypeView,
			TextView receiverBankCodeView,
			TextView receiverBankView,
			TextView receiverAccountView,
			TextView receiverNameView,
			TextView amountView,
			TextView particularsView,
			TextView senderTaxView,
			TextView receiverTaxView,
			EditText trnPinField) {
		this.activity = parent;
		this.accountSpinner = accountSpinner;
		this.alertBuilder = alertBuilder;
		this.documentTypeSpinner = documentTypeSpinner;
		this.receiverBankCodeField = receiverBankCodeField;
		this.receiverAccountField = receiverAccountField;
		this.receiverNameField = receiverNameField;
		this.amountField = amountField;
		this.particularsField = particularsField;
		this.senderTaxField = senderTaxField;
		this.receiverTaxField = receiverTaxField;
		this.messageView = messageView;
		this.formLayout = formLayout;
		this.resultLayout = resultLayout;
		this.debitAccountView = debitAccountView;
		this.documentTypeView = documentTypeView;
		this.receiverBankCodeView = receiverBankCodeView;
		this.receiverBankView = receiverBankView;
		this.receiverAccountView = receiverAccountView;
		this.receiverNameView = receiverNameView;
		this.amountView = amountView;
		this.particularsView = particularsView;
		this.senderTaxView = senderTaxView;
		this.receiverTaxView = receiverTaxView;
		this.trnPinField = trnPinField;
	}

	public void onClick (View v) {
		// A selected item whose text equals the localized select string, ignoring case, counts as
		// no account chosen.
		if (accountSpinner.getSelectedItem().toString().equalsIgnoreCase(
				activity.getResources().getString(R.string.select))) {
			alertBuilder.setMessage(R.string.plsselectacno);
			alertBuilder.show();
			accountSpinner.requestFocus(0);
			activity.debitAccount = "";
			return;
		} else {
			activity.debitAccount = accountSpinner.getSelectedItem().toString();
			// Currency is looked up by spinner position, so accountCurrencyCodes must stay
			// index-aligned with the account adapter; choosing position 2 reads
			// accountCurrencyCodes.get(2).
			activity.currencyCode = SessionActivity.accountCurrencyCodes.get(accountSpinner.getSelectedItemPosition());
		}

		if (documentTypeSpinner.getSelectedItem().toString().equalsIgnoreCase(
				activity.getResources().getString(R.string.select))) {
			alertBuilder.setMessage(R.string.plsselectdocumentType);
			alertBuilder.show();
			documentTypeSpinner.requestFocus(0);
			activity.documentTypeCode = "";
			activity.documentTypeName = "";
			return;
		} else {
			activity.documentTypeName = documentTypeSpinner.getSelectedItem().toString();
			// Position 0 is the select placeholder that loadDocumentTypes adds with code "0", so a
			// real choice at position i maps to the server's CODEi; picking the third server entry
			// gives index 3 and the CODE3 value.
			int index = documentTypeSpinner.getSelectedItemPosition();
			activity.documentTypeCode = SessionActivity.documentTypeCodes.get(index);
		}
			
		// Only zero length counts as empty, so input made only of spaces passes every text check
		// below.
		if (receiverBankCodeField.getText().toString().length() == 0) {
			alertBuilder.setMessage(R.string.plsenterrecbankcode);
			alertBuilder.show();
			receiverBankCodeField.requestFocus ();
			activity.receiverBankCode = "";
			return;
		}

		if (receiverAccountField.getText().toString().length() == 0) {
			alertBuilder.setMessage(R.string.plsenterrecAccountNo);
			alertBuilder.show();
			receiverAccountField.requestFocus ();
			activity.receiverAccount = "";
			return;
		}

		if (receiverNameField.getText().toString().length() == 0) {
			alertBuilder.setMessage(R.string.plsenterrecName);
			alertBuilder.show();
			receiverNameField.requestFocus ();
			activity.receiverName = "";
			return;
		}

		if (amountField.getText().toString().length() == 0) {
			alertBuilder.setMessage(R.string.plsenteramout);
			alertBuilder.show();
			amountField.requestFocus ();
			activity.amount = "";
			return;
		}

		if (particularsField.getText().toString().length() == 0) {
			alertBuilder.setMessage(R.string.plsenterparticular);
			alertBuilder.show();
			particularsField.requestFocus ();
			activity.particulars = "";
			return;
		}

		// The sender tax field is disabled and prefilled with taxId in onCreate, so this check
		// trips only when that value is empty.
		if (senderTaxField.getText().toString().length() == 0) {
			alertBuilder.setMessage(R.string.plsentersenderTaxCode);
			alertBuilder.show();
			senderTaxField.requestFocus ();
			activity.senderTaxNo = "";
			return;
		}

		if (receiverTaxField.getText().toString().length() == 0) {
			alertBuilder.setMessage(R.string.plsenterreceTaxCode);
			alertBuilder.show();
			receiverTaxField.requestFocus ();
			activity.receiverTaxNo = "";
			return;
		}

		// Connectivity is checked after validation, so an offline user still sees field errors
		// first.
		if (!SessionActivity.isNetworkAvailable(activity)) {
			alertBuilder.setMessage(R.string.connotavailable);
			alertBuilder.show();
			return;
		}
		
		messageView.setText("");
		// The progress dialog is not cancelable; DetailsResultHandler dismisses it when the
		// worker's message arrives.
		activity.progressDialog103.show();
		// The handler is created here on the UI thread, so its handleMessage runs on that thread
		// even though the worker sends the message.
		Handler transferHandler = new DetailsResultHandler (this);
		DetailsRequestThread detailsRequestThread = new DetailsRequestThread (this, transferHandler);
		detailsRequestThread.start();
	}
}

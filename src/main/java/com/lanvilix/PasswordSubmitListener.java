/*
 * Validates the change-password form when submit is clicked. The first failing check sets the
 * shared dialog's message and shows it; if every check passes, the listener shows the progress
 * dialog and starts a ChangePasswordThread. That thread reads the fields and the activity through
 * this listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class PasswordSubmitListener implements View.OnClickListener {

	final ChangeTransactionPassword activity;
	final EditText oldPasswordField;
	final AlertDialog.Builder dialogBuilder;
	final EditText newPasswordField;
	final EditText confirmPasswordField;
	final TextView messageView;

	PasswordSubmitListener(ChangeTransactionPassword activity, EditText oldPasswordField, AlertDialog.Builder dialogBuilder, EditText newPasswordField, EditText confirmPasswordField, TextView messageView) {
		this.activity = activity;
		this.oldPasswordField = oldPasswordField;
		this.dialogBuilder = dialogBuilder;
		this.newPasswordField = newPasswordField;
		this.confirmPasswordField = confirmPasswordField;
		this.messageView = messageView;
	}

	@Override
	public void onClick(View view) {
		// Checks run in a fixed order: old, new and confirm must each be non-empty, then old must
		// differ from new, then new must match confirm, and finally the network must be available.
		if (oldPasswordField.getText().toString().length() == 0) {
			dialogBuilder.setMessage(R.string.plsenteroldpassword);
			dialogBuilder.show();
			oldPasswordField.requestFocus();
		} else if (newPasswordField.getText().toString().length() == 0) {
			dialogBuilder.setMessage(R.string.plsenternewpassword);
			dialogBuilder.show();
			newPasswordField.requestFocus();
		} else if (confirmPasswordField.getText().toString().length() == 0) {
			dialogBuilder.setMessage(R.string.plsenterconfirmpassword);
			dialogBuilder.show();
			confirmPasswordField.requestFocus();
		}
		else if(oldPasswordField.getText().toString().equalsIgnoreCase(newPasswordField.getText().toString()))
		{
			dialogBuilder.setMessage(R.string.oldnewpasswordcannotbesame);
			dialogBuilder.show();
			confirmPasswordField.requestFocus();
		}
		else if(!(newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())))
		{
			dialogBuilder.setMessage(R.string.newandconfirmpasswordsame);
			dialogBuilder.show();
			confirmPasswordField.requestFocus();

		} 
		else if (!SessionActivity.isNetworkAvailable(this.activity)) {
			dialogBuilder.setMessage(R.string.connotavailable);
			dialogBuilder.show();
		} else {
			// The message view shows the resultMessage left from the previous run; the worker
			// clears that field only after it starts.
			messageView.setText(activity.resultMessage);

			activity.progressDialog4.show();
			// A new handler is made for each submission and passed only to this run's thread.
			ResultHandler2 resultHandler = new ResultHandler2(this);

			Thread t = new ChangePasswordThread(this, resultHandler);
			t.start();
		}
	}

}

/*
 * Handles the account lookup button. It checks the network and that an account number was typed,
 * resets the activity's lookup fields, then starts AccountCheckThread with an AccountCheckHandler
 * so the reply is applied on the main thread. Both of those objects reach the activity and the
 * inputs through this listener's fields.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

class AccountCheckListener implements View.OnClickListener
{
	final addbeneficiary activity;
	final AlertDialog.Builder dialog;
	final RadioButton ownButton;
	final EditText accountInput;
	final RadioButton otherButton;
	final EditText firstNameInput;
	final EditText lastNameInput;
	final EditText emailInput;

	AccountCheckListener(addbeneficiary paramaddbeneficiary, AlertDialog.Builder paramBuilder, RadioButton paramRadioButton1, EditText paramEditText1, RadioButton paramRadioButton2, EditText paramEditText2, EditText paramEditText3, EditText paramEditText4)
	{
		activity = paramaddbeneficiary;
		dialog = paramBuilder;
		ownButton = paramRadioButton1;
		accountInput = paramEditText1;
		otherButton = paramRadioButton2;
		firstNameInput = paramEditText2;
		lastNameInput = paramEditText3;
		emailInput = paramEditText4;
	}

	public void onClick(View paramView)
	{
		if (!SessionActivity.isNetworkAvailable(activity))
		{
			dialog.setMessage(R.string.connotavailable);
			dialog.show();
			return;
		}
		// The own and other checks read the same account input and differ only in the message
		// shown; an empty field stops here before any request is sent.
		if ((ownButton.isChecked()) && (accountInput.getText().toString().length() == 0))
		{
			dialog.setMessage(R.string.plsenteraccountno);
			dialog.show();
			accountInput.requestFocus();
			activity.accountNo = "";
			return;
		}
		if ((otherButton.isChecked()) && (accountInput.getText().toString().length() == 0))
		{
			dialog.setMessage(R.string.plsenterwallet);
			dialog.show();
			accountInput.requestFocus();
			activity.accountNo = "";
			return;
		}
		// Clearing the names, email and added before the thread starts means a failed lookup
		// reaches the handler's clearing branch instead of showing details from an earlier lookup.
		activity.progressDialog35.show();
		activity.accountNo = accountInput.getText().toString();
		activity.firstName = "";
		activity.lastName = "";
		activity.email = "";
		activity.added = false;
		AccountCheckHandler handler = new AccountCheckHandler(this);
		AccountCheckThread thread = new AccountCheckThread(this, handler);
		thread.start();
	}
}

/*
 * Handles the submit button. It validates the inputs of whichever table transferType selects,
 * copies them into the activity's fields, and starts SubmitThread with a SubmitHandler to validate
 * the beneficiary on the server. The first failed check shows its message in the shared dialog,
 * focuses the field and stops, so a click shows at most one message. The activity fields set here
 * are read later by the request builders and by the confirm step.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

class SubmitListener implements View.OnClickListener
{
	final addbeneficiary activity;
	final AlertDialog.Builder dialog;
	final EditText accountInput;
	final EditText firstNameInput;
	final EditText oAccountInput;
	final EditText oFirstNameInput;
	final EditText oLastNameInput;
	final EditText oEmailInput;
	final EditText lastNameInput;
	final EditText emailInput;
	final TextView cnfAccountText;
	final TextView cnfFirstNameText;
	final TextView cnfLastNameText;
	final TextView cnfEmailText;
	final TextView cnfBankText;
	final TextView cnfBranchText;
	final FrameLayout submitFrame;

	/**
	 * The arguments come in this order: own account, own first name, the four other-beneficiary
	 * inputs, own last name and email, the six confirm texts, then the frame. The call in
	 * addbeneficiary.onCreate must keep this order, because the EditTexts share one type and a
	 * swap would still compile.
	 */
	SubmitListener(addbeneficiary paramaddbeneficiary, AlertDialog.Builder paramBuilder, EditText paramEditText1, EditText paramEditText2, EditText paramEditText3, EditText paramEditText4, EditText paramEditText5, EditText paramEditText6, EditText paramEditText7, EditText paramEditText8, TextView paramTextView1, TextView paramTextView2, TextView paramTextView3, TextView paramTextView4, TextView paramTextView5, TextView paramTextView6, FrameLayout paramFrameLayout)
	{
		activity = paramaddbeneficiary;
		dialog = paramBuilder;
		accountInput = paramEditText1;
		firstNameInput = paramEditText2;
		oAccountInput = paramEditText3;
		oFirstNameInput = paramEditText4;
		oLastNameInput = paramEditText5;
		oEmailInput = paramEditText6;
		lastNameInput = paramEditText7;
		emailInput = paramEditText8;
		cnfAccountText = paramTextView1;
		cnfFirstNameText = paramTextView2;
		cnfLastNameText = paramTextView3;
		cnfEmailText = paramTextView4;
		cnfBankText = paramTextView5;
		cnfBranchText = paramTextView6;
		submitFrame = paramFrameLayout;
	}

	public void onClick(View paramView)
	{
		if (!SessionActivity.isNetworkAvailable(activity))
		{
			dialog.setMessage(R.string.connotavailable);
			dialog.show();
			return;
		}
		// transferType is "1" while the own radio is checked and "5" for the other one; any value
		// other than "1" takes the other branch.
		if (activity.transferType.equals("1"))
		{
			// For an own beneficiary only the account number and first name are required; the last
			// name and email may be left empty.
			if (accountInput.getText().toString().length() == 0)
			{
				dialog.setMessage(R.string.plsenteraccountno);
				dialog.show();
				accountInput.requestFocus();
				activity.accountNo = "";
				return;
			}
			if (firstNameInput.getText().toString().length() == 0)
			{
				dialog.setMessage(R.string.plzenterfirstname);
				dialog.show();
				firstNameInput.requestFocus();
				activity.firstName = "";
				return;
			}
		}
		else
		{
			// Other beneficiaries are checked in screen order: bank, branch, account, first and
			// last name, email presence and then format, and finally the code field.
			if (activity.bankInput.getText().toString().equalsIgnoreCase(""))
			{
				dialog.setMessage(R.string.plzselbenebank);
				dialog.show();
				activity.bankInput.requestFocus(0);
				activity.bicCode = "";
				return;
			}

			if (activity.branchInput.getText().toString().equalsIgnoreCase(""))
			{
				dialog.setMessage(R.string.plzselbenebranch);
				dialog.show();
				activity.branchInput.requestFocus(0);
				activity.recBranch = "";
				return;
			}

			if (oAccountInput.getText().toString().length() == 0)
			{
				dialog.setMessage(R.string.plsenteraccountno);
				dialog.show();
				oAccountInput.requestFocus();
				activity.accountNo = "";
				return;
			}
			if (oFirstNameInput.getText().toString().length() == 0)
			{
				dialog.setMessage(R.string.plzenterfirstname);
				dialog.show();
				oFirstNameInput.requestFocus();
				activity.firstName = "";
				return;
			}
			if (oLastNameInput.getText().toString().length() == 0)
			{
				dialog.setMessage(R.string.plzenterlastname);
				dialog.show();
				oLastNameInput.requestFocus();
				activity.lastName = "";
				return;
			}
			if (oEmailInput.getText().toString().length() == 0)
			{
				dialog.setMessage(R.string.pleaseenteremail);
				dialog.show();
				oEmailInput.requestFocus();
				activity.email = "";
				return;
			}
			// An address that is present but rejected by isValidEmail gets its own message,
			// distinct from the empty case.
			if (!SessionActivity.isValidEmail(oEmailInput.getText().toString()))
			{
				dialog.setMessage(R.string.errorInvalidEmail);
				dialog.show();
				oEmailInput.requestFocus();
				activity.email = "";
				return;
			}

			if (activity.ifscCode.getText().toString().length() == 0)
			{
				dialog.setMessage("Please Enter 2131493257");
				dialog.show();
				activity.ifscCode.requestFocus();
				return;
			}
		}
		// The progress dialog cannot be cancelled, so it stays up until SubmitHandler dismisses
		// it.
		activity.progressDialog35.show();
		if (activity.transferType.equals("1"))
		{
			// Own beneficiaries carry no bank or branch, so these are blanked, and the add request
			// then sends empty BICCODE and RECBRANCH tags.
			activity.bicCode = "";
			activity.bankName = "";
			activity.recBranch = "";
			activity.branchName = "";
			activity.accountNo = accountInput.getText().toString();
			activity.firstName = firstNameInput.getText().toString();
			activity.lastName = lastNameInput.getText().toString();
			activity.email = emailInput.getText().toString();
		}
		else
		{
			// bankName and branchName take the bank and branch fields' text, and the confirm table shows them.
			activity.bankName = activity.bankInput.getText().toString();
			activity.branchName = activity.branchInput.getText().toString();
			activity.accountNo = oAccountInput.getText().toString();
			activity.firstName = oFirstNameInput.getText().toString();
			activity.lastName = oLastNameInput.getText().toString();
			activity.email = oEmailInput.getText().toString();
		}
		SubmitHandler handler = new SubmitHandler(this);
		SubmitThread thread = new SubmitThread(this, handler);
		thread.start();
	}
}

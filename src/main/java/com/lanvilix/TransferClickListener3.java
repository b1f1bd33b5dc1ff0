/*
 * Validates a transfer form and, when every check passes, copies the chosen accounts, amount and
 * remarks onto the tpttransaction screen, then starts a TransferThread3 with a
 * TransferResultHandler2. onClick checks that both spinners hold a real selection, that the two
 * accounts differ and share a currency, and that an amount was typed. On the first failed check it
 * shows a dialog message and focuses the field involved. The currency and the alias come from
 * SessionActivity lists, looked up by spinner position.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

class TransferClickListener3 implements android.view.View.OnClickListener 
{
	tpttransaction transaction = null;
	Spinner fromSpinner;
	AlertDialog.Builder builder = null;
	Spinner toSpinner = null;
	EditText amountField = null;
	EditText remarksField = null;
	FrameLayout frame1 = null;
	FrameLayout frame2 = null;
	TextView msgView = null;
	TextView debitAccountView = null;
	TextView creditAccountView = null;
	TextView amountView = null;
	TextView remarksView = null;
	EditText pinField = null;
	TextView otpMsgView = null;
	TableLayout otpTable = null;
	
	TransferClickListener3(tpttransaction transaction, Spinner fromSpinner, AlertDialog.Builder builder,
							 Spinner toSpinner, EditText amountField, EditText remarksField, FrameLayout frame1, FrameLayout frame2, 
							 TextView msgView, TextView debitAccountView, TextView creditAccountView, TextView amountView,
							 TextView remarksView, EditText pinField, TableLayout otpTable, TextView otpMsgView)
	{
		this.transaction = transaction;
		this.builder = builder;
		this.fromSpinner = fromSpinner;
		this.toSpinner = toSpinner;
		this.amountField = amountField;
		this.remarksField = remarksField;
		this.frame1 = frame1;
		this.frame2 = frame2;
		this.msgView = msgView;
		this.debitAccountView = debitAccountView;
		this.creditAccountView = creditAccountView;
		this.amountView = amountView;
		this.remarksView = remarksView;
		this.pinField = pinField;
		this.otpTable = otpTable;
		this.otpMsgView = otpMsgView;
		
	}
	
	@Override
	public void onClick(View v) 
	{
		
		// An item equal to the select string, ignoring case, means no account was picked, and the
		// stored debit account is cleared.
		if (fromSpinner.getSelectedItem().toString().equalsIgnoreCase(transaction.getResources().
				getString(R.string.select)))
		{
			builder.setMessage(R.string.plsselectacno);
			builder.show();
			fromSpinner.requestFocus(0);
			transaction.debitAccount = "";
			return;
		}
		else if (toSpinner.getSelectedItem().toString().equalsIgnoreCase(transaction.getResources().
				getString(R.string.select)))
		{
			builder.setMessage(R.string.plsselectacno);
			builder.show();
			toSpinner.requestFocus(0);
			transaction.creditAccount = "";
			return;
		}
		
		transaction.debitAccount = fromSpinner.getSelectedItem().toString();
		// The list is indexed by the from spinner's position, so it must be in the same order as
		// that spinner's items; the beneficiary lists follow the to spinner in the same way.
		transaction.currencyCode = SessionActivity.accountCurrencyCodes.get(fromSpinner.getSelectedItemPosition());
		
		transaction.creditAccount = toSpinner.getSelectedItem().toString();
		transaction.creditAccountAlias = SessionActivity.beneficiaryAccountLabels.get(toSpinner.getSelectedItemPosition());
		
		// The same account on both sides, compared ignoring case, is refused before the currency
		// check.
		if(transaction.debitAccount.equalsIgnoreCase(transaction.creditAccount))
		{
			builder.setMessage(R.string.cranddraccountcannotbesame);
			builder.show();	
			toSpinner.requestFocus();
			return;
		}
		else if(!SessionActivity.accountCurrencyCodes.get(fromSpinner.getSelectedItemPosition()).
				equalsIgnoreCase(SessionActivity.beneficiaryAccountCurrencies.get(toSpinner.getSelectedItemPosition())))
		{
			builder.setMessage(R.string.cranddraccountcurrencybesame);
			builder.show();	
			toSpinner.requestFocus();
			return;
		}
		else if (amountField.getText().toString().length() == 0)
		{
			builder.setMessage(R.string.plsenteramout);
			builder.show();
			amountField.requestFocus();
			transaction.amount = "";
			return;
		}
		
		// The amount is taken as the typed text, and remarks may be left empty.
		transaction.amount = amountField.getText().toString();
		transaction.remarks = remarksField.getText().toString();
		
		// The progress dialog opens before the thread starts, and the result handler gets this
		// listener, through which it reaches the transaction screen and the views.
		transaction.progressDialog117.show();
		TransferResultHandler2 resultHandler = new TransferResultHandler2(this);
		(new TransferThread3(this, resultHandler)).start();
		
	}

}

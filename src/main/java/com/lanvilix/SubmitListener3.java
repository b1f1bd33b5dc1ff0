/*
 * Checks a group-account-to-wallet transfer form when it is clicked and starts the submission in
 * the background. onClick checks, in order, the account placeholder, that the debit account is not
 * the wallet account, the currency codes, and that the amount is not empty. Each failure shows a
 * dialog message and returns at once. On success it copies the account, currency, amount and
 * remarks into the grptowallet activity, shows progressDialog73, and starts a SubmitWorker paired
 * with a SubmitHandler2. Both are built from this listener, so they can reach its views.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

class SubmitListener3 implements View.OnClickListener {

	/**
	 * Activity whose fields collect the values the worker thread reads.
	 */
	final grptowallet activity;
	final Spinner cmbGrpAcNo;
	final AlertDialog.Builder dialogBuilder;
	final EditText txtAmount,txtGrpWlNo,txtParticular,txtTrnPin,txtOTPPin;
	final FrameLayout formLayout, confirmLayout;
	final TextView messageView,txtCnfGrpAcNo,txtCnfGrpWlNo, txtCnfAmount, txtCnfParticular;
	final TableLayout tblOTP;
	
	SubmitListener3(grptowallet activity,Spinner cmbGrpAcNo,
			 AlertDialog.Builder dialogBuilder,EditText txtAmount,EditText txtGrpWlNo,EditText txtParticular, FrameLayout formLayout, FrameLayout confirmLayout,
			TextView messageView,TextView txtCnfGrpAcNo,TextView txtCnfGrpWlNo, TextView txtCnfAmount, TextView txtCnfParticular,EditText txtTrnPin,EditText txtOTPPin,
			TableLayout tblOTP) {
		this.activity = activity;
		this.cmbGrpAcNo = cmbGrpAcNo;
		this.dialogBuilder = dialogBuilder;
		this.txtAmount = txtAmount;
		this.txtGrpWlNo = txtGrpWlNo;
		this.txtParticular = txtParticular;
		this.formLayout = formLayout;
		this.confirmLayout = confirmLayout;
		this.messageView = messageView;
		this.txtCnfGrpAcNo = txtCnfGrpAcNo;
		this.txtCnfGrpWlNo = txtCnfGrpWlNo;
		this.txtCnfAmount = txtCnfAmount;
		this.txtCnfParticular = txtCnfParticular;
		this.txtTrnPin = txtTrnPin;
		this.txtOTPPin = txtOTPPin;
		this.tblOTP = tblOTP;
	}

	@Override
	public void onClick(View v) {
	
		// A selection equal to the R.string.select placeholder, ignoring case, means no account
		// was chosen, and debitAccount is cleared.
		if(cmbGrpAcNo.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select))) {
			dialogBuilder
            .setMessage(R.string.plsselectacno);
			dialogBuilder.show();
			cmbGrpAcNo.requestFocus(0);
			activity.debitAccount = "";
			return;
		}
	
		// debitAccount and currencyCode are set before the remaining checks, so a later failure
		// leaves them holding the chosen account.
		activity.debitAccount = cmbGrpAcNo.getSelectedItem().toString();
		activity.currencyCode = SessionActivity.accountCurrencyCodes.get(cmbGrpAcNo.getSelectedItemPosition());
		// The comparison ignores case. Choosing the wallet's own account number as the source
		// stops the transfer.
		if (activity.debitAccount.equalsIgnoreCase(SessionActivity.walletAccountNo)) {
			dialogBuilder
			 .setMessage(R.string.cranddraccountcannotbesame);
			 dialogBuilder.show();
			 cmbGrpAcNo.requestFocus();
			 return;
		}
		if(!SessionActivity.accountCurrencyCodes.get(cmbGrpAcNo.getSelectedItemPosition()).equalsIgnoreCase(SessionActivity.accountCurrencyCodes.get(cmbGrpAcNo.getSelectedItemPosition())) ) {
			dialogBuilder
            .setMessage(R.string.cranddraccountcurrencybesame);
            dialogBuilder.show();
            cmbGrpAcNo.requestFocus();
            return;				
		}
		
		// Only an empty amount is rejected. The text is stored as typed.
		if (txtAmount.getText().toString().length() == 0) {
			dialogBuilder
			.setMessage(R.string.plsenteramout);
			dialogBuilder.show();
			txtAmount.requestFocus();
			activity.amount = "";
			return;
		}
		
		activity.amount = txtAmount.getText().toString();
		// The particulars field may be empty. Its text goes into remarks unchanged.
		activity.remarks = txtParticular.getText().toString();
		activity.progressDialog73.show();
		
		// The handler is created here, before the thread starts, so the worker can post its result
		// as soon as it finishes.
		final Handler handler = new SubmitHandler2(this);
		new SubmitWorker(this,handler).start();			
		}
	}

/*
 * Handles a click on the kitspaytocard screen. It checks the network first, then the account, card
 * number and amount inputs in that order, and stops at the first problem with a dialog and a focus
 * change. When every check passes, it copies the inputs into outer and clears the PIN and OTP
 * state left from any earlier attempt. It then shows progressDialog83 and starts PreviewThread2
 * with a PreviewHandler2, both built from this listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

class PreviewClickListener2 implements View.OnClickListener{
	AlertDialog.Builder dialogBuilder;
	FrameLayout firstpartLayout;
	FrameLayout secondpartLayout;
	TextView txtCnfAcNo;
	TextView txtCnfCardNo;
	TextView txtCnfAmount;
	TableLayout otpTable;
	final kitspaytocard outer;
	
	PreviewClickListener2(kitspaytocard outer, AlertDialog.Builder dialogBuilder, FrameLayout firstpartLayout, FrameLayout secondpartLayout, 
			TextView txtCnfAcNo, TextView txtCnfCardNo, TextView txtCnfAmount, TableLayout otpTable)
	{
		this.outer = outer;	        
		this.dialogBuilder = dialogBuilder;
		this.firstpartLayout = firstpartLayout;
		this.secondpartLayout = secondpartLayout;
		this.txtCnfAcNo = txtCnfAcNo;
		this.txtCnfCardNo = txtCnfCardNo;
		this.txtCnfAmount = txtCnfAmount;
		this.otpTable = otpTable;
	}

	@Override
	public void onClick(View v) {
		if (!SessionActivity.isNetworkAvailable(outer)) {
			dialogBuilder.setMessage(R.string.connotavailable);
			dialogBuilder.show();
			return;
		}

		// An account counts as chosen when the spinner text differs, ignoring case, from the
		// R.string.select label.
		if (outer.accountSpinner.getSelectedItem().toString().equalsIgnoreCase(outer.getResources().getString(R.string.select))) {
			dialogBuilder.setMessage(R.string.plsselectacno);
			dialogBuilder.show();
			outer.accountSpinner.requestFocus(0);
		}
		else if (outer.cardNoInput.getText().toString().length() == 0) {
			dialogBuilder.setMessage(R.string.plsentercardno);
			dialogBuilder.show();
			outer.cardNoInput.requestFocus();
			outer.cardNo = "";
		}
		else if (outer.amountInput.getText().toString().length() == 0) {
			dialogBuilder.setMessage(R.string.plsenteramout);
			dialogBuilder.show();
			outer.amountInput.requestFocus();
			outer.amount = "";
		}
		else {
			// The inputs are copied only after validation passes. When a check fails, outer keeps
			// its earlier values, except cardNo and amount, which the failing branches blank.
			outer.debitAccount = outer.accountSpinner.getSelectedItem().toString();
			outer.cardNo = outer.cardNoInput.getText().toString();
			outer.amount = outer.amountInput.getText().toString();
			// Clearing the PIN and OTP fields here means the reply to the new request starts from
			// empty values.
			outer.tpin = "";
			outer.emailPin = "";
			outer.emailSent = "";
			outer.smsSent = "";
			outer.scrollId = "";
			outer.otpRequired = false;
			outer.progressDialog83.show();

			PreviewHandler2 handler = new PreviewHandler2(this);
			PreviewThread2 thread = new PreviewThread2(this, handler);
			thread.start();
		}
	}
}

/*
 * Checks the premium payment form and, if it passes, stores the chosen company, accounts, policy
 * number and amount on the premiumpayment activity. It then shows the activity's progress dialog
 * and starts PaymentThread5 with a ResultHandler22. The checks run in order, network first, and
 * only the first failure is reported. The activity field tied to that check is reset to an empty
 * string, so no value from an earlier attempt is left there. The labels, frames and PIN and OTP
 * views are only stored here.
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

class PayClickListener2 implements View.OnClickListener {
	
	final premiumpayment activity;
	final AlertDialog.Builder alertBuilder;
	final Spinner insCompanySpinner; 
	final Spinner debitAccountSpinner; 
    final EditText policyNoField; 
    final EditText amountField; 
    final FrameLayout formFrame; 
    final FrameLayout otpFrame; 
    final TextView companyLabel; 
    final TextView accountLabel; 
    final TextView policyLabel; 
    final TextView amountLabel;
    final EditText trnPinField;
    final TableLayout otpTable;
	
    PayClickListener2(premiumpayment activity, AlertDialog.Builder builder, Spinner companySpinner, 
    		Spinner accountSpinner, EditText policyNoField, EditText amountField, 
    		FrameLayout formFrame, FrameLayout otpFrame, TextView companyLabel, 
    		TextView accountLabel, TextView policyLabel, TextView amountLabel,
    		EditText trnPinField, TableLayout otpTable) {
    	this.activity = activity;
		this.alertBuilder = builder;
		this.insCompanySpinner = companySpinner; 
    	this.debitAccountSpinner = accountSpinner; 
    	this.policyNoField = policyNoField; 
        this.amountField = amountField; 
        this.formFrame = formFrame; 
        this.otpFrame = otpFrame; 
        this.companyLabel = companyLabel; 
        this.accountLabel = accountLabel; 
        this.policyLabel = policyLabel; 
        this.amountLabel = amountLabel;
        this.trnPinField = trnPinField;
        this.otpTable = otpTable;
    }
        
	public void onClick(View v) {
		// With no network only the alert appears; no field is focused or cleared.
		if (!SessionActivity.isNetworkAvailable(this.activity)) {		
			this.alertBuilder.setMessage(R.string.connotavailable);
			this.alertBuilder.show();
		}
    	else if (insCompanySpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select))) {
    		this.alertBuilder.setMessage(R.string.plzselectinscmp);
    		this.alertBuilder.show();
    		insCompanySpinner.requestFocus(0);
    		activity.companyName = "";
    		activity.companyCode = "";
    	}
    	else if (debitAccountSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select))) {
    		this.alertBuilder.setMessage(R.string.plsselectacno);
    		this.alertBuilder.show();
    		debitAccountSpinner.requestFocus(0);
    		activity.debitAccountNo = "";
    	}
    	else if (policyNoField.getText().toString().length() == 0) {
    		this.alertBuilder.setMessage(R.string.plzenterpolicyno);
    		this.alertBuilder.show();
    		policyNoField.requestFocus();
    		activity.policyNo = "";
    	}
    	else if (amountField.getText().toString().length() == 0) {
    		this.alertBuilder.setMessage(R.string.plsenteramout);
    		this.alertBuilder.show();
    		amountField.requestFocus();
    		activity.amount = "";
    	}
    	else {
			// Name, code and cracNo all come from the static lists at the company spinner's
			// position, so the three lists must be index-aligned with that spinner. cracNo is
			// taken from accountNumbers by company, not by the chosen debit account.
			activity.companyName = premiumpayment.companyNames.get(insCompanySpinner.getSelectedItemPosition());
			activity.companyCode = premiumpayment.companyCodes.get(insCompanySpinner.getSelectedItemPosition());
			activity.cracNo = premiumpayment.accountNumbers.get(insCompanySpinner.getSelectedItemPosition());
			activity.debitAccountNo = debitAccountSpinner.getSelectedItem().toString();
			activity.policyNo = policyNoField.getText().toString();
			activity.amount = amountField.getText().toString();

			// The dialog is shown before the thread starts so it covers the whole request.
			this.activity.progressDialog105.show();

			Handler handler = new ResultHandler22(this);
			
			new PaymentThread5(this, handler).start();
		}
	}
}

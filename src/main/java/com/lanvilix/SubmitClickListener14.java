/*
 * Checks the loan request form when tapped. If every required input is present, it copies the
 * selection and text values into fields of the loanrequest activity, shows its progress dialog and
 * starts an EnquiryThread with a ResultHandler19 built on this listener. The checks run in a fixed
 * order: loan type, tenure, amount, proposed instalment, then yearly income. The first failure
 * shows errorDialog with its message, focuses that field and returns. Purpose and remarks are
 * copied without any check, so they may be empty.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

class SubmitClickListener14 implements View.OnClickListener {
    final loanrequest activity;
    final Spinner spinner;
    final AlertDialog.Builder errorDialog;
    final EditText tenure;
    final EditText amount;
    final EditText proposedInstalment;
    final EditText yearlyIncome;
    final EditText purpose;
    final EditText remarks;
    final AlertDialog.Builder resultDialog;
    final TextView messageView;
    
    SubmitClickListener14(loanrequest activity, Spinner spinner, AlertDialog.Builder errorDialog, EditText tenure, EditText amount, EditText proposedInstalment, EditText yearlyIncome, EditText purpose, EditText remarks, AlertDialog.Builder resultDialog, TextView messageView) {
    	this.activity = activity;
    	this.spinner = spinner;
    	this.errorDialog = errorDialog;
    	this.tenure = tenure;
    	this.amount = amount;
    	this.proposedInstalment = proposedInstalment;
    	this.yearlyIncome = yearlyIncome;
    	this.purpose = purpose;
    	this.remarks = remarks; 
    	this.resultDialog = resultDialog;
    	this.messageView = messageView;
    }
    
	@Override
	public void onClick(View v) {
		// No loan type counts as picked when the selected item's text matches the select1 string
		// resource, ignoring case.
		if (spinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select1))) {
            errorDialog.setMessage(R.string.plsselectloantype);
            errorDialog.show();
            spinner.requestFocus(0);
            return;
		}
		// Only an empty field is rejected here; the text is not parsed, so its content is passed
		// on as typed.
		if (tenure.getText().toString().length() == 0) {
            errorDialog.setMessage(R.string.plsenterloantenure);
            errorDialog.show();
            tenure.requestFocus(0);
            return;
		}
		if (amount.getText().toString().length() == 0) {
            errorDialog.setMessage(R.string.plsenterloanamount);
            errorDialog.show();
            amount.requestFocus(0);
            return;
		}
		if (proposedInstalment.getText().toString().length() == 0) {
            errorDialog.setMessage(R.string.plsenterteninstlamount);
            errorDialog.show();
            proposedInstalment.requestFocus(0);
            return;
		}
		if (yearlyIncome.getText().toString().length() == 0) {
            errorDialog.setMessage(R.string.plsentertyearlyincome);
            errorDialog.show();
            yearlyIncome.requestFocus(0);
            return;
		}
		activity.loanType = spinner.getSelectedItem().toString();
        // The rate is taken from SessionActivity.loanTypeRateList at the spinner's position. That
        // list must keep the same order as the spinner's items, or the wrong rate is read or the
        // index is out of range.
        activity.interestRate = SessionActivity.loanTypeRateList.get(spinner.getSelectedItemPosition());
		activity.tenure = tenure.getText().toString();
		activity.amount = amount.getText().toString();
		activity.proposedInstalment = proposedInstalment.getText().toString();
		activity.yearlyIncome = yearlyIncome.getText().toString();
		activity.purpose = purpose.getText().toString();
		activity.remarks = remarks.getText().toString();
        // Every activity field is assigned before start(). Thread.start() happens-before the new
        // thread runs, so reads from that thread see this tap's values.
        activity.progressDialog92.show();

		Handler handler = new ResultHandler19(this);
		EnquiryThread enquiryThread = new EnquiryThread(this, handler);
		enquiryThread.start();
		
	}
}

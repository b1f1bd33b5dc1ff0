/*
 * Checks the utility payment form on the kitspayutility activity and, if it passes, stores the
 * inputs there and resets the values left by any earlier payment. It then shows the progress
 * dialog and starts PaymentThread3 with a PaymentHandler2. The checks run in this order: network,
 * utility, business number, reference number, debit account, amount. Only the first failure is
 * alerted, and, except for network, it is focused and its activity field emptied. The confirm-form
 * views and the PIN and OTP fields are held so PaymentHandler2 can fill the preview once the
 * thread reports back.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

class PaymentClickListener2 implements View.OnClickListener {

	final kitspayutility activity;
	final AlertDialog.Builder alertBuilder;
	final EditText businessNoInput;
	final EditText refNoInput;
	final EditText amountInput;
	final FrameLayout inputLayout;
	final FrameLayout confirmLayout;
	final TextView confirmUtilityType;
	final TextView confirmRefNo;
	final TextView confirmDrAcNo;
	final TextView confirmAmount;
	final EditText trnPinInput;
	final TableLayout otpTable;

	PaymentClickListener2(kitspayutility activity, AlertDialog.Builder alertBuilder, EditText businessNoInput, EditText refNoInput,
				EditText amountInput, FrameLayout inputLayout, FrameLayout confirmLayout, TextView confirmUtilityType, TextView confirmRefNo,
				TextView confirmDrAcNo, TextView confirmAmount, EditText trnPinInput, TableLayout otpTable) {
		this.activity = activity;
		this.alertBuilder = alertBuilder;
		this.businessNoInput = businessNoInput;
		this.refNoInput = refNoInput;
		this.amountInput = amountInput;
		this.inputLayout = inputLayout;
		this.confirmLayout = confirmLayout;
		this.confirmUtilityType = confirmUtilityType;
		this.confirmRefNo = confirmRefNo;
		this.confirmDrAcNo = confirmDrAcNo;
		this.confirmAmount = confirmAmount;
		this.trnPinInput = trnPinInput;
		this.otpTable = otpTable;
	}

	public void onClick(View view) {
		if (!SessionActivity.isNetworkAvailable(activity)) {
			alertBuilder.setMessage(R.string.connotavailable);
			alertBuilder.show();
		}
		else if(activity.utilitySpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select1))) {
			alertBuilder.setMessage(R.string.plsselutility);
			alertBuilder.show();
			activity.utilitySpinner.requestFocus(0);
			activity.utilityName = "";
		}
		else if(businessNoInput.getText().toString().length() == 0) {
			alertBuilder.setMessage(R.string.enterbusinessno);
			alertBuilder.show();
			businessNoInput.requestFocus();
			activity.businessNo = "";
		}
		else if(refNoInput.getText().toString().length() == 0) {
			alertBuilder.setMessage(R.string.plsenterrefno);
			alertBuilder.show();
			refNoInput.requestFocus();
			activity.referenceNo = "";
		}
		else if(activity.accountSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select))) {
			alertBuilder.setMessage(R.string.plsselectacno);
			alertBuilder.show();
			activity.accountSpinner.requestFocus(0);
			activity.debitAccountNo = "";
		}
		else if(amountInput.getText().toString().length() == 0) {
			alertBuilder.setMessage(R.string.plsenteramout);
			alertBuilder.show();
			amountInput.requestFocus();
			activity.paymentAmount = "";
		}
		else {
			//populate form variables and process the preview request at backend
			activity.utilityName = activity.utilitySpinner.getSelectedItem().toString();
			// The biller code list is read at the utility spinner's position, so it must be
			// index-aligned with that spinner.
			activity.businessCode = SessionActivity.billerCodes.get(activity.utilitySpinner.getSelectedItemPosition());
			activity.businessNo = businessNoInput.getText().toString();
			activity.referenceNo = refNoInput.getText().toString();
			activity.debitAccountNo = activity.accountSpinner.getSelectedItem().toString();
			activity.paymentAmount = amountInput.getText().toString();
			//reset other global variables
			activity.beneficiaryName = "";
			activity.transactionPin = "";
			activity.otpPin = "";
			activity.emailSent = "";
			activity.smsSent = "";
			activity.scrollId = "";
			activity.otpRequired = false;
			//display thread cycle progress dialog
			activity.progressDialog85.show();
			//define handler object for UI refresh from the threaded process that must be outside the thread
			final PaymentHandler2 handler = new PaymentHandler2(this);
			//start the seperate background thread to lead this application alive through service request-response cycle
			(new PaymentThread3(this, handler)).start();
		}
	}
}

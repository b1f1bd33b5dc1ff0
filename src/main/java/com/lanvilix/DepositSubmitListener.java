/*
 * Handles the submit button of the input form. It validates the chosen accounts and the amount,
 * copies them onto the screen's shared fields, then shows the progress dialog and starts
 * DepositSubmitThread with a DepositSubmitHandler that applies the result. It holds every view the
 * handler later updates, and the handler reaches those views through this listener. Validation
 * stops at the first failure, showing the shared alert builder with one message and moving focus
 * to the control at fault.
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

class DepositSubmitListener implements View.OnClickListener {

	final Spinner fromAccountNo;
	final AlertDialog.Builder dialogBuilder;
	final Spinner toAccountNo;
	final EditText amountInput;
	final EditText remarks;
	final FrameLayout fl1;
	final FrameLayout fl2;
	final TextView messageText;
	final TextView fromAC;
	final TextView toAC;
	final TextView amount;
	final TextView remarksText;
	final EditText pin;
	final TableLayout tblOTP;
	final TextView otpMessageText;
	final depositreplenishment screen;
	
	DepositSubmitListener(depositreplenishment depositreplenishment, Spinner fromAccountNo,AlertDialog.Builder dialogBuilder, Spinner toAccountNo, EditText amountInput, EditText remarks,
			FrameLayout fl1, FrameLayout fl2, TextView messageText, TextView fromAC,
			TextView toAC, TextView amount, TextView remarksText, EditText pin,
			TableLayout tblOTP, TextView otpMessageText) {
		this.screen=depositreplenishment;
		this.fromAccountNo=fromAccountNo;
		this.dialogBuilder=dialogBuilder;
		this.toAccountNo=toAccountNo;
		this.amountInput=amountInput;
		this.remarks=remarks;
		this.fl1=fl1;
		this.fl2=fl2;
		this.messageText=messageText;
		this.fromAC=fromAC;
		this.toAC=toAC;
		this.amount=amount;
		this.remarksText=remarksText;
		this.pin=pin;
		this.tblOTP=tblOTP;
		this.otpMessageText=otpMessageText;
	}

	public void onClick(View v) {
		// The spinner's placeholder entry is recognised by its text matching the select string,
		// ignoring case.
		if (fromAccountNo.getSelectedItem().toString().equalsIgnoreCase(screen.getResources().getString(R.string.select))) {
			dialogBuilder.setMessage(R.string.plsselectacno);
			dialogBuilder.show();
			fromAccountNo.requestFocus(0);
			screen.debitAccount="";
		 }
		else if (toAccountNo.getSelectedItem().toString().equalsIgnoreCase(screen.getResources().getString(R.string.select))) {
			dialogBuilder.setMessage(R.string.plsselectacno);
			dialogBuilder.show();
			toAccountNo.requestFocus(0);
			screen.creditAccount="";
		 }
		else {
			screen.debitAccount = fromAccountNo.getSelectedItem().toString();
			// The currency is read by position, so depositAccountCurrencies must be index-aligned
			// with depositAccountNos, the list behind this spinner.
			screen.currency = SessionActivity.depositAccountCurrencies.get(fromAccountNo.getSelectedItemPosition());
			screen.creditAccount = toAccountNo.getSelectedItem().toString();
			// Equal account texts, ignoring case, are rejected before any currency lookup is made.
			if (screen.debitAccount.equalsIgnoreCase(screen.creditAccount)) {
				dialogBuilder.setMessage(R.string.cranddraccountcannotbesame);
				dialogBuilder.show();
				toAccountNo.requestFocus();
		    }
			else if(!screen.currency.equalsIgnoreCase(SessionActivity.currencyLookupCurrencies.get(SessionActivity.currencyLookupAccountNos.indexOf(screen.creditAccount)))) {
				dialogBuilder.setMessage(R.string.cranddraccountcurrencybesame);
				dialogBuilder.show();
				toAccountNo.requestFocus();
		    }
		    else {
			 	// Only emptiness is checked here. The amount text is sent as typed and trimmed
			 	// later in buildRequestXml, and remarks may be empty.
			 	if (amountInput.getText().toString().length() == 0) {
			 		dialogBuilder.setMessage(R.string.plsenteramout);
		  			dialogBuilder.show();
		  			amountInput.requestFocus();
		  			screen.amount="";
		  		}
		  		else {
		  			screen.amount = amountInput.getText().toString();
		  			screen.remarks = remarks.getText().toString();
		  			// The handler exists before the thread starts, so the thread always has
		  			// somewhere to report. The dialog stays up until the handler dismisses it.
		  			screen.progressDialog60.show();
		  			Handler responseHandler = new DepositSubmitHandler(DepositSubmitListener.this);
		  			Thread responseThread = new DepositSubmitThread(DepositSubmitListener.this, responseHandler);
		  			responseThread.start();
		  	 }
		  }
	   }
	}
}

/*
 * Validates the MMID creation form in a fixed order: account chosen, transaction PIN entered,
 * network available. Each failure shows the shared dialog and stops the click. When all pass,
 * progressDialog56 is shown and a TransferThread is started with a ResultHandler12, both given
 * this listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

//For Submitted Button Onclick Event
class SubmitClickListener7 implements View.OnClickListener {
	final Spinner accountSpinner;
	final AlertDialog.Builder alertBuilder;
	final EditText pinEditText;
	final TextView messageView;
	final createmmid activity;
	SubmitClickListener7(
			createmmid activity,
			Spinner spinnerAccount,
			AlertDialog.Builder alertBuilder,
			EditText pinEditText,
			TextView messageView
			) {
		this.activity = activity;
		this.accountSpinner = spinnerAccount;
		this.alertBuilder = alertBuilder;
		this.pinEditText = pinEditText;
		this.messageView = messageView;
	}
	@Override
	public void onClick(View v) {
		if(accountSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select))) {
			alertBuilder.setMessage(R.string.plsselectacno);
			alertBuilder.show();
			accountSpinner.requestFocus(0);
			return;
		}
		// The PIN is checked only for emptiness; its length and digits are not checked here.
		if(pinEditText.getText().toString().length() == 0) {
			alertBuilder.setMessage(R.string.plsentertrnpin1);
			alertBuilder.show();
			pinEditText.requestFocus(0);
			return;
		}
		
		
		// The network is checked last, so input errors show even while offline.
		if(SessionActivity.isNetworkAvailable(activity)==false) {
			alertBuilder.setMessage(R.string.connotavailable);
			alertBuilder.show();
			return;
		}
		// The progress dialog is shown before the thread starts.
		activity.progressDialog56.show();	
		//Create the Handler for Results
		ResultHandler12 resultHandler = new ResultHandler12(this);
		//Start the Thread to do the Network Communication
		Thread mmidThread = new TransferThread(this, resultHandler);
		mmidThread.start();
	}		
}

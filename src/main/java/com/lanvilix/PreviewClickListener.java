/*
 * Validates the payment form of kitsbuygoods and, when all checks pass, starts the preview round
 * trip. onClick stops at the first failing check and shows its message through the shared
 * AlertDialog.Builder. Otherwise it copies the inputs onto the activity, clears the fields the
 * reply will fill, shows progressDialog80 and launches a PreviewThread, which signals a
 * PreviewHandler that uses the panels, confirm views and OTP table held here.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

// Preview button click event
class PreviewClickListener implements View.OnClickListener {
	/**
	 * The activity's fields carry the state shared by this listener, PreviewThread and
	 * PreviewHandler; the panels, confirm views and otpTable are not touched here but read by the
	 * handler.
	 */
	final kitsbuygoods activity;
	final AlertDialog.Builder builder;
	final FrameLayout panel1;
	final FrameLayout panel2;
	final TextView confirmDrAccount;
	final TextView confirmBusinessName;
	final TextView confirmBusinessNo;
	final TextView confirmAmount;
	final TableLayout otpTable;
	PreviewClickListener(kitsbuygoods activity,AlertDialog.Builder builder,FrameLayout panel1,FrameLayout panel2,
			TextView confirmDrAccount,TextView confirmBusinessName,TextView confirmBusinessNo,TextView confirmAmount,TableLayout otpTable) {
		this.activity = activity;
		this.builder = builder;
		this.panel1 = panel1;
		this.panel2 = panel2;
		this.confirmDrAccount = confirmDrAccount;
		this.confirmBusinessName = confirmBusinessName;
		this.confirmBusinessNo = confirmBusinessNo;
		this.confirmAmount = confirmAmount;
		this.otpTable = otpTable;
	}
	public void onClick(View v) {
		// Check for an active Internet connection
		if (!SessionActivity.isNetworkAvailable(this.activity)) {
			this.builder.setMessage(R.string.connotavailable);
			this.builder.show();
		    return;
		}
		// Checking for form fields
		if (this.activity.accountSpinner.getSelectedItem().toString().equalsIgnoreCase(this.activity.getResources().getString(R.string.select))) {
			this.builder.setMessage(R.string.plsselectacno);
			this.builder.show();
			this.activity.accountSpinner.requestFocus(0);
			return;
		}
		// Only an empty field is rejected; text made only of spaces has a nonzero length and goes
		// on to the server.
		if (this.activity.businessNoInput.getText().toString().length() == 0) {
			this.builder.setMessage(R.string.enterbusinessno);
			this.builder.show();
			this.activity.businessNoInput.requestFocus();
			this.activity.businessNumber = "";
			return;
		}
		if (this.activity.amountInput.getText().toString().length() == 0) {
			this.builder.setMessage(R.string.plsenteramout);
			this.builder.show();
			this.activity.amountInput.requestFocus();
			this.activity.paymentAmount = "";
			return;
		}
		
		// Copy-pasting field values
		this.activity.debitAccountNo = this.activity.accountSpinner.getSelectedItem().toString();
		this.activity.businessNumber = this.activity.businessNoInput.getText().toString();
		this.activity.paymentAmount = this.activity.amountInput.getText().toString();
		// Reply-derived values are cleared before the call, so a failed reply cannot leave a
		// business name or scroll id from an earlier preview behind.
		this.activity.businessCode = "";
		this.activity.businessName = "";
		this.activity.tpin = "";
		this.activity.emailPin = "";
		this.activity.emailSent = "";
		this.activity.smsSent = "";
		this.activity.scrollId = "";
		this.activity.otpRequired = false;
		
		// Showing waiting dialog
		this.activity.progressDialog80.show();
		
		// Starting process in another thread
		PreviewHandler handler = new PreviewHandler(this);
		new PreviewThread(this,handler).start();
	}
}

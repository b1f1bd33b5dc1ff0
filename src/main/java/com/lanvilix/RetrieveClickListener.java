/*
 * Checks the MMID form on click and, if it passes, shows the spinner and starts RetrieveWorker
 * with a RetrieveResultHandler to report back.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;

class RetrieveClickListener implements View.OnClickListener {
	final RetireveMMID mmid;
	final AlertDialog.Builder errorDialog;
	final AlertDialog.Builder successDialog;

	RetrieveClickListener(RetireveMMID mmid,
			AlertDialog.Builder errorDialog,
			AlertDialog.Builder successDialog) {
		this.mmid = mmid;
		this.errorDialog = errorDialog;
		this.successDialog = successDialog;
	}

	public void onClick(View v) {
		// An account must be chosen before the terms are checked; each failed check shows its
		// message, focuses the field and stops.
		if (mmid
				.accountSpinner
				.getSelectedItem()
				.toString()
				.equalsIgnoreCase(
						mmid.getResources().getString(R.string.select))) {
			errorDialog.setMessage(R.string.plsselectacno);
			errorDialog.show();
			mmid.accountSpinner.requestFocus(0);
			return;
		}
		if (!mmid.termsCheckBox.isChecked()) {
			errorDialog.setMessage(R.string.plsactandc);
			errorDialog.show();
			mmid.termsCheckBox.requestFocus(0);
			return;
		}
		mmid.progressDialog23.show();
		// Created here on the main thread, so its messages are handled there, where dialogs may be
		// shown.
		final Handler handler = new RetrieveResultHandler(this);
		Thread thread = new RetrieveWorker(this, handler);
		thread.start();
	}
}

/*
 * Handles the confirm button on the confirmation layout. It requires a non-empty transaction PIN
 * and a network connection, then shows the progress dialog and starts TransferRequestThread2 with
 * a TransferResultHandler built on the UI thread. Either failed check reports through the shared
 * dialog builder and returns before any thread starts.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

class TransferConfirmListener implements View.OnClickListener {
	final otherbanktransfer activity;
	final EditText pinField;
	final AlertDialog.Builder dialogBuilder;

	final FrameLayout formLayout;
	final FrameLayout resultLayout;
	final TextView messageView;

	TransferConfirmListener(
			otherbanktransfer parent,
			EditText enteredTrnPinField,
			AlertDialog.Builder messageDialogBuilder,
			FrameLayout enteredFormLayout,
			FrameLayout enteredResultLayout,
			TextView enteredMessageView) {
		activity = parent;
		pinField = enteredTrnPinField;
		dialogBuilder = messageDialogBuilder;
		formLayout = enteredFormLayout;
		resultLayout = enteredResultLayout;
		messageView = enteredMessageView;
	}

	public void onClick (View v) {
		if (pinField.getText().toString().length() == 0) {
			dialogBuilder.setMessage(R.string.plsentertrnpin1);
			dialogBuilder.show();
			pinField.requestFocus ();
			return;
		}

		if (!SessionActivity.isNetworkAvailable(activity)) {
			dialogBuilder.setMessage(R.string.connotavailable);
			dialogBuilder.show();
			return;
		}

		// The handler is created here on the UI thread, and it dismisses this dialog when the
		// worker's message arrives.
		activity.progressDialog103.show();
		Handler transferHandler = new TransferResultHandler (this);
		TransferRequestThread2 transferRequestThread = new TransferRequestThread2 (this, transferHandler);
		transferRequestThread.start();
	}
}

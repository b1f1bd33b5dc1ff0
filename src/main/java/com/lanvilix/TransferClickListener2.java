/*
 * Checks that a transaction PIN was typed and that the network is up, then shows the screen's
 * progress dialog and starts a TransferThread2 whose TransferHandler2 receives the result.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

class TransferClickListener2 implements View.OnClickListener {
	final EditText pinField;
	final AlertDialog.Builder alertBuilder;
	final FrameLayout formLayout;
	final FrameLayout confirmLayout;
	final TextView messageView;

	TransferClickListener2(
			rtgsefttransfer screen,
			EditText trnPin, AlertDialog.Builder builder,
			FrameLayout formLayout, FrameLayout confirmLayout, TextView strMsg) {
		this.screen = screen;
		this.pinField = trnPin;
		this.alertBuilder = builder;
		this.formLayout = formLayout;
		this.confirmLayout = confirmLayout;
		this.messageView = strMsg;
	}

	final rtgsefttransfer screen;

	@Override
	public void onClick(View v) {

		// An empty PIN shows plsenterconfirmpwd and puts focus back on the field without sending
		// anything.
		if (pinField.getText().toString().length() == 0) {
			alertBuilder.setMessage(R.string.plsenterconfirmpwd);
			alertBuilder.show();
			pinField.requestFocus();
		} else {
			if (!SessionActivity.isNetworkAvailable(screen)) {
				alertBuilder.setMessage(R.string.connotavailable);
				alertBuilder.show();
			} else {
				// The dialog is shown before the thread starts, so it is already open while the
				// request runs.
				screen.progressDialog109.show();
				Handler tHandler = new TransferHandler2(this);
				Thread transferThread = new TransferThread2(this, tHandler);
				transferThread.start();

			}
		}
	}

}

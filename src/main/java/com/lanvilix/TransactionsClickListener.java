/*
 * Runs when the fetch button is pressed. It checks that a real account is chosen and that a
 * network is up, then starts a background fetch. The thread and handler both receive this
 * listener, so they reach the same activity, views and dialog builder.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

class TransactionsClickListener implements View.OnClickListener {
	final viewtransactions activity;
	final Spinner accountSpinner;
	final AlertDialog.Builder dialogBuilder;
	final TextView messageView;
	final FrameLayout layoutContainer;

	TransactionsClickListener(viewtransactions activity, Spinner accountSpinner,
			AlertDialog.Builder dialogBuilder, TextView messageView,
			FrameLayout layoutContainer) {
		this.activity = activity;
		this.accountSpinner = accountSpinner;
		this.dialogBuilder = dialogBuilder;
		this.messageView = messageView;
		this.layoutContainer = layoutContainer;
	}

	public void onClick(final View dummyView) {

		// The spinner entry is rejected if it equals the select placeholder string, compared
		// ignoring case.
		if (accountSpinner.getSelectedItem().toString()
				.equalsIgnoreCase(activity.getResources().getString(R.string.select))) {

			dialogBuilder.setMessage(R.string.plsselectacno);
			dialogBuilder.show();
			accountSpinner.requestFocus(0);
			return;
		}

		// Stored before the network check, so it is updated even when no fetch starts.
		activity.selectedAccount = accountSpinner.getSelectedItem().toString();
		if (!SessionActivity.isNetworkAvailable(activity.host())) {

			dialogBuilder.setMessage(R.string.connotavailable);
			dialogBuilder.show();
			return;
		}
		activity.progressDialog128.show();

		ResultHandler32 resultHandler = new ResultHandler32(this);
		TransactionFetchThread2 fetchTransactionThread = new TransactionFetchThread2(this, resultHandler);
		fetchTransactionThread.start();

	}

}

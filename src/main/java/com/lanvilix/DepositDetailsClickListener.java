/*
 * Handles a press of the fetch button. If the spinner still shows the placeholder entry, or no
 * network is available, it shows a message in the shared dialog and stops. Otherwise it shows the
 * progress dialog and starts a fetch thread. That thread is paired with a handler created here on
 * the UI thread, so the reply is rendered on that thread.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

class DepositDetailsClickListener implements View.OnClickListener {

	final depositaccountinformation activity;
	final Spinner spinner;
	final AlertDialog.Builder builder;
	final TextView textView;

	DepositDetailsClickListener(depositaccountinformation parent, Spinner spinner, AlertDialog.Builder builder, TextView textView) {
		this.activity = parent;
		this.spinner = spinner;
		this.builder = builder;
		this.textView = textView;
	}

	public void onClick(View v) {
		if (spinner.getSelectedItem().toString()
				.equalsIgnoreCase(activity.getResources().getString(R.string.select))) {
			builder.setMessage(R.string.plsselectacno);
			builder.show();
			spinner.requestFocus(0);
			return;
		} else if (!SessionActivity.isNetworkAvailable(activity)) {
			builder.setMessage(R.string.connotavailable);
			builder.show();
			return;
		} else {
			activity.progressDialog58.show();
			DepositDetailsHandler handler = new DepositDetailsHandler(this);
			DepositDetailsFetchThread thread = new DepositDetailsFetchThread(this, handler);
			thread.start();
		}
	}
}

/*
 * Handles the confirm tap for deleting an MMID: with no network it shows the shared error dialog,
 * otherwise it shows the activity's progress dialog and starts a DeleteRequestThread.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

class ConfirmClickListener implements OnClickListener
{
	final DeleteMMID activity;
	final AlertDialog.Builder errorBuilder, finishBuilder;

	ConfirmClickListener(DeleteMMID activity, AlertDialog.Builder errorBuilder, AlertDialog.Builder finishBuilder)
	{
		this.activity = activity;
		this.errorBuilder = errorBuilder;
		this.finishBuilder = finishBuilder;
	}

	public void onClick(View v) {
		if (!SessionActivity.isNetworkAvailable(this.activity)) {
			this.errorBuilder.setMessage(R.string.connotavailable);
			this.errorBuilder.show();
		} else {
			this.activity.progressDialog5.show();
			// The handler is created here on the UI thread, and the thread gets this listener so
			// it can reach the activity's fields.
			final ResultHandler3 resultHandler = new ResultHandler3(this);
			new DeleteRequestThread(this, resultHandler).start();
		}
	}
}

/*
 * Handles the download button. When a network is available, it shows the activity's progress
 * dialog and starts a fetch thread paired with a new save handler; otherwise it shows the
 * not-available message through the shared dialog builder and stops.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

class DownloadClickListener implements View.OnClickListener {
	final loaninterestratelist activity;
	final AlertDialog.Builder builder;
	final TextView view;
	final TableLayout layout;

	DownloadClickListener(loaninterestratelist activity, AlertDialog.Builder builder, TextView view, TableLayout layout) {
		this.activity = activity;
		this.builder = builder;
		this.view = view;
		this.layout = layout;
	}

	public void onClick(View view) {
		if (!SessionActivity.isNetworkAvailable(activity)) {
			builder.setMessage(R.string.connotavailable);
			builder.show();
			return;
		}
		activity.progressDialog90.show();
		// The handler is created here on the UI thread, so the thread's completion message is
		// handled on that thread.
		PdfSaveHandler saveHandler = new PdfSaveHandler(this);
		DocumentFetchThread fetchThread = new DocumentFetchThread(this, saveHandler);
		fetchThread.start();
	}
}

/*
 * Handles the search button: it checks the two inputs, checks connectivity, then hands the work to
 * a background SearchThread. Outcomes are signalled through a ResultHandler17 built around this
 * listener. The thread reads the inputs and the activity through this object's fields, so the
 * listener is the state they share.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

class SearchClickListener implements OnClickListener {
		
		final EditText isinText;
		final EditText companyText;
		final AlertDialog.Builder dialogBuilder;
		final TextView resultText;
		final FrameLayout resultLayout;
		final isinsearch activity;
		
		SearchClickListener(isinsearch activity, final EditText isinText, final EditText companyText,
				final AlertDialog.Builder dialogBuilder, TextView resultText,
				final FrameLayout resultLayout) {

			this.activity = activity;
			this.isinText = isinText;
			this.companyText = companyText;
			this.dialogBuilder = dialogBuilder;
			this.resultText = resultText;
			this.resultLayout = resultLayout;

		}

		@Override
		public void onClick(View view) {

			// Exactly one field must be filled. If both are empty, this check stops the search; if
			// both are filled, the next one does.
			if (isinText.getText().toString().length() == 0
					&& companyText.getText().toString().length() == 0) {
				// The shared builder is reused for every message; each show() opens a dialog with
				// the message just set.
				dialogBuilder.setMessage(R.string.plsEnterISINOrCompany);
				dialogBuilder.show();
				return;
			}

			if (isinText.getText().toString().length() > 0
					&& companyText.getText().toString().length() > 0) {
				dialogBuilder.setMessage(R.string.ISINandCompanyBothNotAllowed);
				dialogBuilder.show();
				return;
			}

			if (!SessionActivity.isNetworkAvailable(activity)) {
				dialogBuilder.setMessage(R.string.connotavailable);
				dialogBuilder.show();
				return;
			}

			// The progress dialog is shown before the thread starts, so it is up before any result
			// can arrive. It is built as non-cancelable.
			activity.progressDialog78.show();

			Handler resultHandler = new ResultHandler17(this);

			SearchThread searchThread = new SearchThread(this, resultHandler);
			searchThread.start();

		}
	}

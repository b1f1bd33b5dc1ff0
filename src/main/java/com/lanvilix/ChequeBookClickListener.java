/*
 * Checks the cheque book form when submit is tapped and, if every check passes, starts the request
 * off the UI thread. onClick checks the account spinner, the pages spinner, the book count and
 * network availability in that order. It stops at the first failure and shows that failure's
 * message in the shared dialog. On success it shows the progress dialog, creates a
 * ChequeBookResultHandler on the UI thread and passes it to a ChequeBookRequestThread, which reads
 * this listener's fields and the activity's state.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class ChequeBookClickListener implements View.OnClickListener
	{
		/**
		 * Receives the outcome text once the request finishes; the result handler writes to it.
		 */
		final TextView messageView;

		final AlertDialog.Builder builder;

		final chequebookrequest activity;

		ChequeBookClickListener(final chequebookrequest activity,
				final AlertDialog.Builder builder,
				final EditText noOfBooksInput,
				final TextView messageView) {
			super();
			this.activity = activity;
			this.builder = builder;
			this.noOfBooksInput = noOfBooksInput;
			this.messageView = messageView;
		}

		final EditText noOfBooksInput;

		public void onClick(final View v) {
			final chequebookrequest currentActivity = this.activity;
			// A spinner still showing the localized "select" placeholder has no real choice yet;
			// the comparison ignores case.
			if (currentActivity.accountSpinner.getSelectedItem().toString()
					.equalsIgnoreCase(currentActivity.getResources().getString(R.string.select))) {
				this.builder.setMessage(R.string.plsselectacno);
				this.builder.show();
				this.activity.accountSpinner.requestFocus(0);
				return;
			}
			if (this.activity.pagesSpinner.getSelectedItem().toString()
					.equalsIgnoreCase(
							this.activity.getResources().getString(R.string.select))) {
				this.builder.setMessage(R.string.plsSelectPages);
				this.builder.show();
				this.activity.pagesSpinner.requestFocus(0);
				return;
			}
			if (this.noOfBooksInput.getText().toString().length() == 0) {
				this.builder.setMessage(R.string.plsenternoofbooks);
				this.builder.show();
				this.noOfBooksInput.requestFocus();
				return;
			}
			if (!SessionActivity.isNetworkAvailable(this.activity)) {
				this.builder.setMessage(R.string.connotavailable);
				this.builder.show();
				return;
			}
			this.activity.progressDialog54.show();
			// Created here on the UI thread so that its messages are handled there, which lets the
			// handler update views.
			final Handler handler = new ChequeBookResultHandler(this);
			new ChequeBookRequestThread(this, handler)
					.start();
		}
	}

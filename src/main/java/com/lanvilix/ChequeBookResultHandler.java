/*
 * Runs on the UI thread once the cheque book request finishes. It closes the progress dialog,
 * resets the account, pages and book-count inputs to their first entries and shows
 * activity.resultMessage. The message's contents are not used.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;

class ChequeBookResultHandler extends Handler {

	final ChequeBookClickListener chequeBookClickListener;

	ChequeBookResultHandler(final ChequeBookClickListener chequeBookCL) {
		super();
		this.chequeBookClickListener = chequeBookCL;
	}

	@Override
	public void handleMessage(final Message msg) {
		this.chequeBookClickListener.activity.progressDialog54.dismiss(); // closing the progress bar
		this.chequeBookClickListener.activity.accountSpinner
				.setSelection(0);
		this.chequeBookClickListener.activity.pagesSpinner.setSelection(0);
		this.chequeBookClickListener.noOfBooksInput.setText("");
		this.chequeBookClickListener.messageView
				.setText(chequeBookClickListener.activity.resultMessage);
	}
}

/*
 * Handles the worker's completion signal on the UI thread. It dismisses the progress dialog, shows
 * activity.resultMessage in the message view and clears the email, subject and description fields
 * so the form is ready for another submission.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;

class ContactResultHandler extends Handler {
	final ContactClickListener btnSubmitOCLN;

	ContactResultHandler(final ContactClickListener btnSubmitOCL) {
		super();
		this.btnSubmitOCLN = btnSubmitOCL;
	}

	@Override
	public void handleMessage(final Message msg) {
		this.btnSubmitOCLN.activity.progressDialog55.dismiss(); // closing the progress bar
		if (this.btnSubmitOCLN.activity.resultMessage.length() > 0)
			this.btnSubmitOCLN.messageView
					.setText(this.btnSubmitOCLN.activity.resultMessage);
		
		this.btnSubmitOCLN.messageView
		.setText(this.btnSubmitOCLN.activity.resultMessage);
		
		this.btnSubmitOCLN.emailInput.setText("");
		this.btnSubmitOCLN.subjectInput.setText("");
		this.btnSubmitOCLN.descriptionInput.setText("");

	}
}

/*
 * Runs on the main thread after RetrieveWorker posts, closing the spinner and showing the worker's
 * resultMessage in the success or error dialog.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;

class RetrieveResultHandler extends Handler {
	final RetrieveClickListener clickListener;

	RetrieveResultHandler(RetrieveClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void handleMessage(Message msg) {
		clickListener.mmid.progressDialog23.dismiss();
		// A RESULTCODE of 0 in the stored response selects success; any other value selects the
		// error dialog.
		if (SessionActivity.getTagValue(clickListener.mmid.response,
				"RESULTCODE").equals("0")) {
			clickListener.successDialog.setMessage(clickListener.mmid.resultMessage);
			clickListener.successDialog.show();
		} else {
			clickListener.errorDialog.setMessage(clickListener.mmid.resultMessage);
			clickListener.errorDialog.show();

		}
	}
}

/*
 * Handles ConfirmRequestThread4's signal on the main thread. It dismisses the progress dialog and
 * treats RESULTCODE 0 or -1 in payment.response as success; for any other code it shows
 * payment.errorMessage in the error dialog.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;

class ConfirmResultHandler4 extends Handler {

	final ConfirmClickListener6 listener;

	ConfirmResultHandler4(ConfirmClickListener6 clickListener) {
		super();
		listener = clickListener;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		listener.payment.progressDialog64.dismiss();
		if (SessionActivity
						.getTagValue(listener.payment.response, "RESULTCODE")
						.equals("0")
							|| SessionActivity
									.getTagValue(
											listener.payment.response,
											"RESULTCODE")
									.equals("-1")) {
					// The success text names the account at the spinner's selected position as the
					// source and the typed account number as the destination.
					listener.successBuilder.setMessage("eCash Payment Successfully Done From Account no : "
							+ listener.payment.accountNumbers.get(listener.payment.accountSpinner
							.getSelectedItemPosition()) + " To "
							+ listener.payment.accountNoInput.getText().toString());
					listener.successBuilder.show();
				} else {
					listener.builder.setMessage(listener.payment.errorMessage);
					listener.builder.show();
				}
	}
		

}

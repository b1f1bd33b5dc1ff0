/*
 * Closes the progress dialog after a transfer attempt and picks the layout. On failure the PIN is
 * cleared and the confirmation view stays for another try; on success both layouts are hidden. The
 * activity's message is shown either way.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class TransferResultHandler extends Handler{
	final TransferConfirmListener listener;

	TransferResultHandler(TransferConfirmListener parent) {
		listener = parent;
	}

	public void handleMessage (Message message) {
		listener.activity.progressDialog103.dismiss();

		if (!listener.activity.success) {
			listener.pinField.setText("");
			listener.formLayout.setVisibility(View.GONE);
			listener.resultLayout.setVisibility(View.VISIBLE);
		} else {
			listener.formLayout.setVisibility(View.GONE);
			listener.resultLayout.setVisibility(View.GONE);
		}

		listener.messageView.setText(listener.activity.message);
	}
}

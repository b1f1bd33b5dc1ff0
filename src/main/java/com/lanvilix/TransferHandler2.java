/*
 * Applies the outcome TransferThread2 leaves on listener.screen once that thread posts its
 * message: it dismisses the progress dialog, sets the two layouts and shows resultMessage.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class TransferHandler2 extends Handler {
	final TransferClickListener2 listener;
	

	TransferHandler2(TransferClickListener2 listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		listener.screen.progressDialog109.dismiss();
		// A failure clears the PIN and reopens the confirm layout for another try, while success
		// hides both layouts so only the message stays visible.
		if (listener.screen.transferSuccessful == false) {
			listener.pinField.setText("");
			listener.formLayout.setVisibility(View.GONE);
			listener.confirmLayout.setVisibility(View.VISIBLE);
		} else {
			listener.formLayout.setVisibility(View.GONE);
			listener.confirmLayout.setVisibility(View.GONE);
		}
		listener.messageView.setText(listener.screen.resultMessage);
	}
}

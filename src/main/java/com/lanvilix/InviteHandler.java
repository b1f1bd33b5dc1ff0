/*
 * Runs on the thread that created it when the request thread finishes, ignoring the message
 * content: it hides the progress dialog, shows the result and clears both fields.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;

class InviteHandler extends Handler {

	final InviteClickListener clickListener;
	
	InviteHandler(InviteClickListener listener){
		clickListener = listener;
	}
	
	public void handleMessage(Message msg) {
		clickListener.account.progressDialog77.dismiss();
		clickListener.messageView.setText(clickListener.account.resultMessage);
		clickListener.mobileField.setText("");
		clickListener.nameField.setText("");
}};

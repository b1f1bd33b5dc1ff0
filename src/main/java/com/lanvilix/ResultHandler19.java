/*
 * Dismisses the progress dialog, then shows the activity's message twice, in the result dialog and
 * in the message view; the Message argument itself is never read.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;

class ResultHandler19 extends Handler {

    final SubmitClickListener14 listener;
    
    ResultHandler19(SubmitClickListener14 listener) {
    	this.listener = listener;
    }
    
    @Override
    public void handleMessage(Message msg) {
        listener.activity.progressDialog92.dismiss();
        listener.resultDialog.setMessage(listener.activity.message);
        listener.resultDialog.show();
        listener.messageView.setText(listener.activity.message);
    }
}

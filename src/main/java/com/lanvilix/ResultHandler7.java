/*
 * When the worker posts any message, this closes the block request's progress dialog and shows the
 * screen's resultMessage in the listener's message view.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;

// Event handler on completion of block request
class ResultHandler7 extends Handler {
    final BlockButtonListener listener;

    ResultHandler7(BlockButtonListener buttonListener) {
        super();
        this.listener=buttonListener;
    }


    @Override
    public void handleMessage(Message msg) {
        listener.screen.progressDialog46.dismiss();
        listener.messageView.setText(listener.screen.resultMessage);
    }
}

/*
 * Runs when a posted message arrives, dismissing the screen's progress dialog and showing the
 * screen's statusMessage in the listener's status text.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;

class EnquiryResultHandler extends Handler {
    final LoanSubmitListener2 listener;

    EnquiryResultHandler(LoanSubmitListener2 listener) {
        this.listener = listener;
    }

    public void handleMessage(Message msg) {
        listener.screen.progressDialog93.dismiss();
        listener.statusText.setText(listener.screen.statusMessage);
    }
}

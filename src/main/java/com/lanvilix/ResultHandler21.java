package com.lanvilix;

import android.os.Handler;
import android.os.Message;

class ResultHandler21 extends Handler {
    final ConfirmClickListener19 listener;

    ResultHandler21(ConfirmClickListener19 listener) {
        this.listener = listener;
    }

    /**
     * The request thread always resets isSuccessful before sending, so it is never null here. On
     * failure the confirmation frame (0 is VISIBLE) stays; on success both frames are hidden (8 is
     * GONE), leaving only the message.
     */
    public void handleMessage(Message msg) {
        listener.deposit.progressDialog99.dismiss();
        if (!listener.deposit.isSuccessful) {
            listener.frameLayout1.setVisibility(8);
            listener.frameLayout2.setVisibility(0);
        } else {
            listener.frameLayout1.setVisibility(8);
            listener.frameLayout2.setVisibility(8);
        }
        listener.messageText.setText(listener.deposit.message);
    }
}

package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ResultHandler21 extends Handler {
    final ConfirmClickListener19 listener;

    ResultHandler21(ConfirmClickListener19 listener) {
        this.listener = listener;
    }

    /**
     * The request thread always resets isSuccessful before sending, so it is never null here. On
     * failure the confirmation frame stays visible; on success both frames are hidden, leaving
     * only the message.
     */
    public void handleMessage(Message msg) {
        listener.deposit.progressDialog99.dismiss();
        if (!listener.deposit.isSuccessful) {
            listener.frameLayout1.setVisibility(View.GONE);
            listener.frameLayout2.setVisibility(View.VISIBLE);
        } else {
            listener.frameLayout1.setVisibility(View.GONE);
            listener.frameLayout2.setVisibility(View.GONE);
        }
        listener.messageText.setText(listener.deposit.message);
    }
}

/*
 * When the card request finishes, dismisses progress, puts both spinners back on their first item
 * and shows activity.errorMessage; the Message contents are ignored.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;

class ResultHandler5 extends Handler {
    final CardRequestClickListener listener;
    ResultHandler5(CardRequestClickListener listener) {
        this.listener = listener;
    }
    @Override
    public void handleMessage(Message msg) {
        listener.activity.progressDialog38.dismiss();
        listener.accountSpinner.setSelection(0);
        listener.activity.cardTypeSpinner.setSelection(0);
        listener.messageView.setText(listener.activity.errorMessage);
    }
}

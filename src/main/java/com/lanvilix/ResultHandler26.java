/*
 * Dismisses the progress dialog, resets the account spinner and clears the cheque number and
 * reason fields. It then shows resultMessage whatever it holds.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;

class ResultHandler26 extends Handler {

    private final SubmitClickListener20 listener;

    ResultHandler26(SubmitClickListener20 listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        listener.activity.progressDialog114.dismiss();
        if (listener.activity.resultMessage.length() == 0) {
            // The result length is checked but not acted on.
        }

        // Reset all fields.
        listener.accountSpinner.setSelection(0);
        listener.chequeNoText.setText("");
        listener.reasonText.setText("");
        // resultMessage must be non-null, because its length is read above.
        listener.messageView.setText(listener.activity.resultMessage);
    }
}

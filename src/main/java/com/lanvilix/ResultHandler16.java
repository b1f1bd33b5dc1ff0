/*
 * On any message, closes the progress dialog, empties the PIN field, hides the form layout and
 * shows statusMessage. The confirm layout stays visible only when transferSuccess is false, and is
 * hidden otherwise.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ResultHandler16 extends Handler {
    final ConfirmListener3 listener;
    ResultHandler16(ConfirmListener3 listener) { this.listener = listener; }
    @Override
    public void handleMessage(Message msg) {
        listener.activity.progressDialog.dismiss();
        if (!listener.activity.transferSuccess) {
            listener.trnPinInput.setText("");
            listener.formLayout.setVisibility(View.GONE);
            listener.confirmLayout.setVisibility(View.VISIBLE);
        } else {
            listener.formLayout.setVisibility(View.GONE);
            listener.confirmLayout.setVisibility(View.GONE);
            listener.trnPinInput.setText("");
        }
        listener.statusView.setText(listener.activity.statusMessage);
    }
}

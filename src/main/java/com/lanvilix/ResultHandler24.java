/*
 * Dismisses the wait dialog, clears the amount and reason fields and shows statusMessage. The
 * spinner keeps its selection and only receives focus, and no outcome is checked.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;

class ResultHandler24 extends Handler {
    final SubmitClickListener18 listener;

    ResultHandler24(SubmitClickListener18 listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        listener.activity.waitDialog.dismiss();
        listener.spinner.requestFocus(0);
        listener.amountField.setText("");
        listener.reasonField.setText("");
        listener.msgView.setText(listener.activity.statusMessage);
    }
}

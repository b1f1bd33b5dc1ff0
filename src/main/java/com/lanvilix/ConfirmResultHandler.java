/*
 * Runs on the UI thread after ConfirmRequestThread finishes and dismisses the progress dialog.
 * When RESULTCODE is 0 or -1, resultMessage goes in the success dialog, which finishes the
 * activity. Any other code puts it in the error dialog, which keeps the confirm step open.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;

class ConfirmResultHandler extends Handler {
    final ConfirmOtpListener listener;

    ConfirmResultHandler(ConfirmOtpListener listener) {
        this.listener = listener;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        this.listener.register.progressDialog2.dismiss();
        if (SessionActivity.getTagValue(this.listener.register.response, "RESULTCODE").equals("0") || SessionActivity.getTagValue(this.listener.register.response, "RESULTCODE").equals("-1")) {
            this.listener.successBuilder.setMessage(this.listener.register.resultMessage);
            this.listener.successBuilder.show();
        } else {
            this.listener.errorBuilder.setMessage(this.listener.register.resultMessage);
            this.listener.errorBuilder.show();
        }
    }
}

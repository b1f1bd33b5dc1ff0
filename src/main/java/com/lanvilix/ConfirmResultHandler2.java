/*
 * Runs on the main thread. It closes the progress dialog on ConfirmClickListener3's service, then
 * shows one of two prepared dialogs, chosen by the RESULTCODE in service.responseText.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;

class ConfirmResultHandler2 extends Handler {
    final ConfirmClickListener3 listener;

    ConfirmResultHandler2(ConfirmClickListener3 listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        listener.service.progressDialog.dismiss();
        // Result codes 0 and -1 close the screen after the message is acknowledged
        if (SessionActivity.getTagValue(listener.service.responseText, "RESULTCODE").equals("0")) {
            // On both paths the dialog text is service.errorMessage; only the choice of builder
            // depends on the code, and any code other than 0 or -1 goes to errorBuilder.
            listener.finishBuilder.setMessage(listener.service.errorMessage);
            listener.finishBuilder.show();
            return;
        } else if (SessionActivity.getTagValue(listener.service.responseText, "RESULTCODE").equals("-1")) {
            listener.finishBuilder.setMessage(listener.service.errorMessage);
            listener.finishBuilder.show();
            return;
        } else {
            listener.errorBuilder.setMessage(listener.service.errorMessage);
        }
        listener.errorBuilder.show();
    }
}

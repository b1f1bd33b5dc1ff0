/*
 * Runs on the main thread after VerifyWorker posts, and turns its resultMessage into a dialog.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;

class VerifyResultHandler extends Handler {
    final VerifyClickListener clickListener;

    VerifyResultHandler(VerifyClickListener listener) {
        this.clickListener = listener;
    }

    public void handleMessage(Message mesg) {
        clickListener.registerMobile.progressDialog22.dismiss();

        // Any non-empty resultMessage is an error. Only an empty one counts as success, and OK on
        // that dialog finishes RegisterMobile.
        if (clickListener.registerMobile.resultMessage.length() > 0) {
            clickListener.errorDialog.setMessage(clickListener.registerMobile.resultMessage);
            clickListener.errorDialog.show();
            return;
        }
        clickListener.successDialog.setMessage("Device Registration Process Successfully Done. Please Login Again.");
        clickListener.successDialog.show();
    }
}

/*
 * Shows the confirm result on the UI thread: an error goes in the shared dialog, and on success
 * the login id goes in loginIdDialog, whose OK closes the activity.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;

class VerifyOtpHandler extends Handler {
    final VerifyOtpClickListener listener;

    VerifyOtpHandler(VerifyOtpClickListener listener) {
        super();
        this.listener = listener;
    }

    public void handleMessage(Message msg) {
        listener.activity.progressDialog.dismiss();
        if (listener.activity.errorMessage.length() > 0) {
            listener.dialog.setMessage(listener.activity.errorMessage);
            listener.dialog.show();
        } else {
            // LOGINUSERID is read from the upper-cased reply, so the id shown is in upper case.
            listener.loginIdDialog.setMessage("Your Login User Id Is : " + SessionActivity.getTagValue(listener.activity.responseXml, "LOGINUSERID"));
            listener.loginIdDialog.show();
        }
    }
}

/*
 * Runs on the UI thread where RequestOtpClickListener creates it, and turns the worker's result
 * into screen changes.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class RequestOtpHandler extends Handler {
    final RequestOtpClickListener listener;

    RequestOtpHandler(RequestOtpClickListener listener) {
        super();
        this.listener = listener;
    }

    public void handleMessage(Message msg) {
        listener.activity.progressDialog.dismiss();
        // An empty errorMessage means success, so the layouts are swapped to OTP entry before the
        // message shows; on an error the screen stays on the first step.
        if (listener.activity.errorMessage.length() > 0) {
            listener.dialog.setMessage(listener.activity.errorMessage);
        } else {
            listener.activity.accountMobileLayout.setVisibility(View.GONE);
            listener.activity.otpEntryLayout.setVisibility(View.VISIBLE);

            listener.dialog.setMessage("OTP Send to register mobile number");
        }
        listener.dialog.show();
    }
}

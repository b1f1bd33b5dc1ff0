/*
 * Runs after an account registration request ends. It dismisses pd65, then shows either the error
 * in resultMsg or the confirmation frame, where OTPID is stored and the alias and account are
 * echoed. Both branches end with a single dialog built from the shared builder.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class SubmitResultHandler4 extends Handler {
    final SubmitClickListener9 listener;

    SubmitResultHandler4(SubmitClickListener9 listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        listener.activity.pd65.dismiss();
        // Any non-empty resultMsg means failure, and the form stays visible.
        if (listener.activity.resultMsg.length() > 0) {
            listener.builder.setMessage(listener.activity.resultMsg);
        } else {
            // OTPID is read from the stored upper-cased reply and kept on the activity.
            listener.activity.strOtpId = SessionActivity.getTagValue(listener.activity.accountResponse, "OTPID");
            listener.activity.frameLayout1.setVisibility(View.GONE);
            listener.activity.frameLayout2.setVisibility(View.VISIBLE);
            listener.activity.txtAlias.setText(listener.activity.etAlias.getText().toString());
            listener.activity.txtAccountNumber.setText(listener.activity.accountSpinner.getSelectedItem().toString());
            listener.builder.setMessage("Otp sent to registered email id/ Phone number.");
        }
        listener.builder.show();
    }
}

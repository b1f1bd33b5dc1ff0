/*
 * Runs on the UI thread after OtpRequestThread finishes. A non-empty resultMessage is an error,
 * shown in the dialog with the form left in place. An empty one means the code was issued, so the
 * OTPID is saved for the confirm request and the confirm panel replaces the form.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class OtpRequestHandler extends Handler {
    final RequestOtpListener listener;

    OtpRequestHandler(RequestOtpListener listener) {
        this.listener = listener;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        this.listener.register.progressDialog2.dismiss();
        if (this.listener.register.resultMessage.length() > 0) {
            this.listener.errorBuilder.setMessage(this.listener.register.resultMessage);
            this.listener.errorBuilder.show();
            return;
        }
        this.listener.register.otpId = SessionActivity.getTagValue(this.listener.register.response, "OTPID");
        this.listener.register.formLayout.setVisibility(View.GONE);
        this.listener.register.confirmLayout.setVisibility(View.VISIBLE);
        // Copies the form values and the selected account's label into the read-only confirm
        // labels.
        this.listener.register.mobileNoText.setText(this.listener.register.mobileEdit.getText().toString());
        this.listener.register.userNameText.setText(this.listener.register.userNameEdit.getText().toString());
        this.listener.register.nameText.setText(this.listener.register.nameEdit.getText().toString());
        this.listener.register.accountNumberText.setText(this.listener.register.accountSpinner.getSelectedItem().toString());
    }
}

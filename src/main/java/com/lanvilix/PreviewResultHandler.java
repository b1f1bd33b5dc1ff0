/*
 * Handles the reply to the preview step on the main thread. It first closes the progress dialog. A
 * non-empty error text is shown as is. Otherwise it stores the OTP id from the response, swaps the
 * details panel for the OTP panel, and copies the entered alias, chosen account and reason into
 * labels. Both paths show the shared builder.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class PreviewResultHandler extends Handler {
    final SubmitClickListener10 listener;
    PreviewResultHandler(SubmitClickListener10 listener){
        this.listener = listener;
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        listener.activity.progressDialog66.dismiss();
        if (listener.activity.errorMessage.length() > 0) {
            listener.builder.setMessage(listener.activity.errorMessage);
        } else {

            // The stored otpId is what buildConfirmRequest later sends in its OTPID tag.
            listener.activity.otpId = SessionActivity.getTagValue(listener.activity.response, "OTPID");

            listener.activity.detailsLayout.setVisibility(View.GONE);
            listener.activity.otpLayout.setVisibility(View.VISIBLE);

            listener.activity.aliasLabel.setText(listener.activity.aliasInput.getText().toString());
            listener.activity.accountNumberLabel
                    .setText(listener.activity.accountSpinner.getSelectedItem().toString());
            listener.activity.reasonLabel.setText(listener.activity.reasonInput.getText().toString());

            listener.builder.setMessage("Otp sent to registered email id/ Phone number.");
        }

        listener.builder.show();
    }
}

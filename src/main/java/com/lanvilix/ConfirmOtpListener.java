/*
 * Handles the confirm button. An empty OTP field shows plsenterOTP in the shared error dialog and
 * stops. Otherwise it shows the progress dialog and starts ConfirmRequestThread with a
 * ConfirmResultHandler made here on the UI thread, so the result is handled there.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

class ConfirmOtpListener implements View.OnClickListener {
    final AlertDialog.Builder errorBuilder;
    final AirtelRegister register;
    final AlertDialog.Builder successBuilder;

    ConfirmOtpListener(AirtelRegister register, AlertDialog.Builder errorBuilder, AlertDialog.Builder successBuilder) {
        this.register = register;
        this.errorBuilder = errorBuilder;
        this.successBuilder = successBuilder;
    }

    public void onClick(View v) {
        if (TextUtils.isEmpty(this.register.otpEdit.getText().toString())) {
            this.errorBuilder.setMessage(this.register.getString(R.string.plsenterOTP));
            this.errorBuilder.show();
            return;
        }
        this.register.progressDialog2.show();
        new ConfirmRequestThread(this, new ConfirmResultHandler(this)).start();
    }
}

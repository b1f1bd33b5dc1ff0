/*
 * Handles the submit button. Spinner position 0 is the placeholder, so that case shows
 * error_select_acc_no and stops. Otherwise it shows the progress dialog and starts
 * OtpRequestThread with an OtpRequestHandler made on the UI thread.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;

class RequestOtpListener implements View.OnClickListener {
    final AlertDialog.Builder errorBuilder;
    final AirtelRegister register;

    RequestOtpListener(AirtelRegister register, AlertDialog.Builder errorBuilder) {
        this.register = register;
        this.errorBuilder = errorBuilder;
    }

    public void onClick(View v) {
        if (this.register.accountSpinner.getSelectedItemPosition() == 0) {
            this.errorBuilder.setMessage(R.string.error_select_acc_no);
            this.errorBuilder.show();
            return;
        }
        this.register.progressDialog2.show();
        new OtpRequestThread(this, new OtpRequestHandler(this)).start();
    }
}

/*
 * Handles the save button. It requires a transaction PIN and an OTP, then shows the shared
 * progress dialog and starts a SaveRequestThread whose result goes to a SaveResultHandler created
 * on the UI thread.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

class SaveClickListener implements View.OnClickListener {
    final EFTTransfer transfer;
    final AlertDialog.Builder validationDialog;
    final AlertDialog.Builder finishDialog;

    SaveClickListener(EFTTransfer current, AlertDialog.Builder validationDialog, AlertDialog.Builder finishDialog) {
        transfer = current;
        this.validationDialog = validationDialog;
        this.finishDialog = finishDialog;
    }

    public void onClick(View arg0) {
        // Each empty field shows its own message through the shared validation builder and returns
        // before any network call.
        if (TextUtils.isEmpty(transfer.transactionPinField.getText().toString())) {
            validationDialog.setMessage(R.string.plsentertrnpin1);
            validationDialog.show();
            return;
        }
        if (TextUtils.isEmpty(transfer.otpPinField.getText().toString())) {
            validationDialog.setMessage(R.string.plsEnterOTP);
            validationDialog.show();
            return;
        }

        transfer.progressDialog8.show();
        //handler methoed for update to main tread
        final Handler handler = new SaveResultHandler(SaveClickListener.this);
        Thread t = new SaveRequestThread(SaveClickListener.this, handler);
        t.start();

    }
}

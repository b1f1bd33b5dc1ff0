/*
 * Confirms a wallet transfer once the confirmation frame is showing. A click checks that a
 * transaction PIN was typed, then copies the PIN and the OTP field into the shared wallettransfer
 * fields, shows the progress dialog and starts TransferThread4, which reports back through
 * TransferHandler3.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

class TransferConfirmClickListener implements View.OnClickListener {

    final wallettransfer transfer;
    final EditText trnPinInput;
    final AlertDialog.Builder alertBuilder;
    final EditText amountInput;
    final FrameLayout layoutOne;
    final FrameLayout layoutTwo;
    final TextView messageView;

    TransferConfirmClickListener(wallettransfer transfer, EditText trnPinInput, AlertDialog.Builder alertBuilder, EditText amountInput,
                                 FrameLayout layoutOne, FrameLayout layoutTwo, TextView messageView) {
        this.transfer = transfer;
        this.trnPinInput = trnPinInput;
        this.alertBuilder = alertBuilder;
        this.amountInput = amountInput;
        this.layoutOne = layoutOne;
        this.layoutTwo = layoutTwo;
        this.messageView = messageView;
    }

    @Override
    public void onClick(View v) {
        // An empty PIN stops here with an alert and clears tPin, so no request is started.
        if (trnPinInput.getText().toString().length() == 0) {
            alertBuilder.setMessage(R.string.plsenterconfirmpwd);
            alertBuilder.show();
            trnPinInput.requestFocus();
            transfer.tPin = "";
            return;
    }

        transfer.tPin = trnPinInput.getText().toString();
        transfer.emailPin = ((EditText) transfer.findViewById(R.id.txtOTPPin)).getText().toString();
        transfer.progressDialog130.show();
        // The handler is created here on the UI thread, so its messages are processed on that
        // thread. Both the handler and the thread receive this listener, which gives them the
        // activity and the stored views.
        Handler handler = new TransferHandler3(this);
        new TransferThread4(this, handler).start();
    }
}

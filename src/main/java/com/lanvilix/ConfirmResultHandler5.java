/*
 * Handles ConfirmRequestThread5's signal on the main thread. After dismissing the progress dialog,
 * it shows errorBuilder with resultMsg unless the RESULTCODE in accountResponse is 0 or -1.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

class ConfirmResultHandler5 extends Handler {
    final ConfirmClickListener7 listener;

    ConfirmResultHandler5(ConfirmClickListener7 listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        listener.activity.pd65.dismiss();
        AlertDialog.Builder builder = null;
        if (!SessionActivity.getTagValue(listener.activity.accountResponse, "RESULTCODE").equals("0") && !SessionActivity.getTagValue(listener.activity.accountResponse, "RESULTCODE").equals("-1")) {
            listener.errorBuilder.setMessage(listener.activity.resultMsg);
            builder = listener.errorBuilder;
        } else {
            // On success the dialog ignores resultMsg and instead names the account from
            // acnoFromAccounts at the spinner's selected position.
            listener.successBuilder.setMessage("eCash Registration Successfully Done For Account No : " + listener.activity.acnoFromAccounts.get(listener.activity.accountSpinner.getSelectedItemPosition()));
            builder = listener.successBuilder;
        }
        builder.show();
    }
}

/*
 * Runs on the UI thread once the eCash alias request finishes. It dismisses the dialog that
 * ConfirmClickListener8 showed and reads RESULTCODE from activity.response. It then shows either
 * the listener's success builder with the selected account number or its error builder with
 * activity.errorMessage.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

class ConfirmResultHandler6 extends Handler {
    final ConfirmClickListener8 listener;
    ConfirmResultHandler6(ConfirmClickListener8 listener){
        this.listener = listener;
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        listener.activity.progressDialog66.dismiss();

        AlertDialog.Builder resultBuilder;

        // Result codes 0 and -1 both count as success
        if (SessionActivity.getTagValue(listener.activity.response, "RESULTCODE").equals("0") ||
                SessionActivity.getTagValue(listener.activity.response, "RESULTCODE").equals("-1")) {
            resultBuilder = listener.successBuilder;
            // The account is read from accountNumbers at the spinner's current position. The
            // message is therefore correct only if the spinner still points at the account that
            // was submitted.
            resultBuilder.setMessage("eCash Alias Changed Successfully For Account no : "+
                    listener.activity.accountNumbers.get(listener.activity.accountSpinner.getSelectedItemPosition()));

        } else {
            resultBuilder = listener.errorBuilder;
            listener.errorBuilder.setMessage(listener.activity.errorMessage);
        }
        resultBuilder.show();
    }
}

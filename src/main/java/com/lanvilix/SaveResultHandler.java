/*
 * Runs on the UI thread after SaveRequestThread finishes. It dismisses the progress dialog, then
 * shows either the error through the validation builder or the REFNO in the finish dialog, whose
 * OK closes the activity.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;

class SaveResultHandler extends Handler {
    final SaveClickListener owner;

    SaveResultHandler(SaveClickListener current) {
        owner = current;
    }

    public void handleMessage(Message msg) {
        owner.transfer.progressDialog8.dismiss();
        if (owner.transfer.errorMessage.length() > 0) {
            owner.validationDialog.setMessage(owner.transfer.errorMessage);
            owner.validationDialog.show();
        } else {
            owner.finishDialog.setMessage("Transfer Request Successful. Your Reference ID is : " + SessionActivity.getTagValue(owner.transfer.responseXml, "REFNO"));
            owner.finishDialog.show();

        }
    }
}

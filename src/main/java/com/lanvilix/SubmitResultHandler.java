/*
 * On the UI thread, dismisses the progress dialog, then either shows the error or stores the
 * preview reply's SCROLLID in scrollId for the save request and shows the confirm dialog with the
 * otpsend message.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;

class SubmitResultHandler extends Handler {
    private final SubmitClickListener2 owner;

    SubmitResultHandler(SubmitClickListener2 current) {
        owner = current;
    }

    public void handleMessage(Message msg) {
        owner.transfer.progressDialog8.dismiss();
        if (owner.transfer.errorMessage.length() > 0) {
            owner.validationDialog.setMessage(owner.transfer.errorMessage);
            owner.validationDialog.show();
        } else {
            owner.transfer.scrollId = SessionActivity.getTagValue(owner.transfer.responseXml, "SCROLLID");
            owner.confirmDialog.setMessage(R.string.otpsend);
            owner.confirmDialog.show();

        }
    }
}

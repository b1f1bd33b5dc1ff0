/*
 * After a submission reply, dismisses the progress dialog and resets the subject spinner, the
 * details text and the activity's stored details and subject code. It then shows the activity's
 * message, with the same steps on every outcome.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;

class ResultHandler23 extends Handler {
    final SubmitClickListener17 listener;

    ResultHandler23(SubmitClickListener17 listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        listener.activity.progressDialog107.dismiss();
        listener.subjectSpinner.setSelection(0);
        listener.activity.details = "";
        listener.activity.selectedSubjectCode = "";
        listener.detailsEdit.setText("");
        listener.messageView.setText(listener.activity.message);
    }
}

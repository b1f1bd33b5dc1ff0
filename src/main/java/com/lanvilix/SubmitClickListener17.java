/*
 * Checks a service request's subject and details when tapped and stores them on the
 * requestgenerate activity. If the network is available, it then shows the progress dialog and
 * starts SubmitThread3 with a ResultHandler23 built on this listener. Each failed check shows
 * dialogBuilder with its message and returns.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

class SubmitClickListener17 implements View.OnClickListener {
    final requestgenerate activity;
    final Spinner subjectSpinner;
    final AlertDialog.Builder dialogBuilder;
    final EditText detailsEdit;
    final TextView messageView;

    SubmitClickListener17(requestgenerate activity, Spinner subjectSpinner, AlertDialog.Builder dialogBuilder,
            EditText detailsEdit, TextView messageView) {
        super();
        this.activity = activity;
        this.subjectSpinner = subjectSpinner;
        this.dialogBuilder = dialogBuilder;
        this.detailsEdit = detailsEdit;
        this.messageView = messageView;
    }

    @Override
    public void onClick(View v) {
        if (subjectSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select1))) {
            dialogBuilder.setMessage(R.string.plsSelectSubject);
            dialogBuilder.show();
            subjectSpinner.requestFocus(0);
            activity.selectedSubjectCode = "";
            return;
        }

        // The subject code is stored as soon as the subject passes, before details are checked. If
        // details is then empty, a new subject code is kept while details is blanked. subjectCodes
        // must be index-aligned with the spinner.
        activity.selectedSubjectCode = activity.subjectCodes.get(subjectSpinner.getSelectedItemPosition());
        if (detailsEdit.getText().toString().length() == 0) {
            dialogBuilder.setMessage(R.string.plsenterdetails);
            dialogBuilder.show();
            detailsEdit.requestFocus();
            activity.details = "";
            return;
        }

        activity.details = detailsEdit.getText().toString();
        // The network is checked only after both values are stored, so a missing connection leaves
        // them set on the activity.
        if (!SessionActivity.isNetworkAvailable(activity)) {
            dialogBuilder.setMessage(R.string.connotavailable);
            dialogBuilder.show();
            return;
        }

        activity.progressDialog107.show();
        Handler handler = new ResultHandler23(this);
        new SubmitThread3(this, handler).start();
    }
}

/*
 * Validates the stop-payment form when its button is clicked and, once every check passes, shows
 * the activity's progress dialog and starts a background request. The checks run in a fixed order:
 * account chosen, cheque number entered, network available. Only the first failure is shown in the
 * shared dialog, and it stops the click. The activity and views are kept in package-visible fields
 * and this listener is handed to RequestThread5 and ResultHandler26.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

class SubmitClickListener20 implements View.OnClickListener {

    final stoppayment activity;
    final Spinner accountSpinner;
    final AlertDialog.Builder alertBuilder;
    final EditText chequeNoText;
    final EditText reasonText;
    final TextView messageView;

    SubmitClickListener20(stoppayment activity, Spinner sSelectAcct,
        AlertDialog.Builder alert, EditText eChequeNo, EditText eReason, TextView strMsg) {
        this.activity = activity;
        this.accountSpinner = sSelectAcct;
        this.alertBuilder = alert;
        this.chequeNoText = eChequeNo;
        this.reasonText = eReason;
        this.messageView = strMsg;
    }

    @Override
    public void onClick(View view) {
        // An item equal to R.string.select, ignoring case, counts as no account chosen.
        if (accountSpinner.getSelectedItem().toString().equalsIgnoreCase(
            activity.getResources().getString(R.string.select))) {
            alertBuilder.setMessage(R.string.plsselectacno);
            alertBuilder.show();
            accountSpinner.requestFocus(0);
            return;
        }

        // Only an exactly empty cheque number is rejected; text of spaces passes.
        if (chequeNoText.getText().toString().length() == 0) {
            alertBuilder.setMessage(R.string.plsenterchequeno);
            alertBuilder.show();
            chequeNoText.requestFocus();
            return;
        }

        // The network is checked last, so input errors are reported even while offline.
        if (!SessionActivity.isNetworkAvailable(activity)) {
            alertBuilder.setMessage(R.string.connotavailable);
            alertBuilder.show();
            return;
        }

        activity.progressDialog114.show();
        // A new handler and thread are made on every click, and each gets this listener.
        Handler resultHandler = new ResultHandler26(this);
        new RequestThread5(this, resultHandler).start();
    }
}

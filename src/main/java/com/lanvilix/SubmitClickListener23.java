/*
 * Collects an account and a financial year for the interest-info lookup. It checks in order that
 * the network is available, the account spinner is not on R.string.select and the year spinner is
 * not on R.string.select1. Each failure shows the shared dialog and clears the activity fields
 * tied to that check. On success it fills accountNo, fromDate, toDate and trnDate on the activity,
 * shows the progress dialog and starts a FetchThread.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

class SubmitClickListener23 implements View.OnClickListener {
    final viewaccintinfo activity;
    final AlertDialog.Builder builder;
    final Spinner accountSpinner;
    final Spinner yearSpinner;
    final TextView messageView;

    SubmitClickListener23(viewaccintinfo activity, AlertDialog.Builder builder, Spinner accountSpinner, Spinner yearSpinner, TextView messageView) {
        this.activity = activity;
        this.builder = builder;
        this.accountSpinner = accountSpinner;
        this.yearSpinner = yearSpinner;
        this.messageView = messageView;
    }

    @Override
    public void onClick(View v) {
        if (!SessionActivity.isNetworkAvailable(this.activity.host())) {
            this.builder.setMessage(R.string.connotavailable);
            this.builder.show();
        } else if (this.accountSpinner.getSelectedItem().toString().equalsIgnoreCase(this.activity.getResources().getString(R.string.select))) {
            this.builder.setMessage(R.string.plsselectacno);
            this.builder.show();
            this.accountSpinner.requestFocus(0);
            // Clears accountNo so no account from an earlier attempt remains.
            this.activity.accountNo = "";
        } else if (this.yearSpinner.getSelectedItem().toString().equalsIgnoreCase(this.activity.getResources().getString(R.string.select1))) {
            this.builder.setMessage(R.string.plzselfinyear);
            this.builder.show();
            this.yearSpinner.requestFocus(0);
            // Both bounds of the year are cleared together because they come from the same spinner
            // choice.
            this.activity.fromDate = "";
            this.activity.toDate = "";
        } else {
            this.activity.accountNo = this.accountSpinner.getSelectedItem().toString();
            // The previous check excludes position 0 here, so the index always lands on a real
            // financial year.
            this.activity.fromDate = this.activity.fromDates.get(this.yearSpinner.getSelectedItemPosition());
            // toDates is read with the same spinner position as fromDates, so both lists must stay
            // aligned item for item with the year spinner.
            this.activity.toDate = this.activity.toDates.get(this.yearSpinner.getSelectedItemPosition());
            // Reorders the session date (dd?MM?yyyy) into yyyyMMdd
            this.activity.trnDate = SessionActivity.workingDate.substring(6, 10) + SessionActivity.workingDate.substring(3, 5) + SessionActivity.workingDate.substring(0, 2);
            this.activity.progressDialog124.show();
            // The handler is created here on the main thread, so handleMessage runs there and can
            // touch the views.
            new FetchThread(this, new ResultHandler28(this)).start();
        }
    }
}

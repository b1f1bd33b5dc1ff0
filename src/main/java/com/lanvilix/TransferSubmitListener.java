/*
 * Validates the transfer entry form on submit and, when every required field is filled, copies the
 * entries into the activity's shared fields and starts a background request. An OtpResultHandler
 * applies that request's result on the UI thread. The view fields are kept here so that the
 * handler can update the same widgets.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

class TransferSubmitListener implements View.OnClickListener {

    /**
     * Package-private so OtpResultHandler can reach the activity state and the widgets through
     * this listener.
     */
    final transfertompesa activity;
    final AlertDialog.Builder alertBuilder;
    final Spinner drAcNoSpinner;
    final EditText mobileNoEdit;
    final EditText amountEdit;
    final EditText particularsEdit;
    final FrameLayout frame1;
    final FrameLayout frame2;
    final TextView drAcNoLabel;
    final TextView mobileNoLabel;
    final TextView amountLabel;
    final TextView particularsLabel;
    final EditText trnPinEdit;
    final EditText otpPinEdit;
    final TableLayout otpTable;

    TransferSubmitListener(final transfertompesa activity,
                           final AlertDialog.Builder alertBuilder, final Spinner drAcNoSpinner,
                           final EditText mobileNoEdit, final EditText amountEdit,
                           final EditText particularsEdit, final FrameLayout frame1,
                           final FrameLayout frame2, final TextView drAcNoLabel, final TextView mobileNoLabel,
                           final TextView amountLabel, final TextView particularsLabel,
                           final EditText trnPinEdit, final EditText otpPinEdit, final TableLayout otpTable) {
        this.activity = activity;
        this.alertBuilder = alertBuilder;
        this.drAcNoSpinner = drAcNoSpinner;
        this.mobileNoEdit = mobileNoEdit;
        this.amountEdit = amountEdit;
        this.particularsEdit = particularsEdit;
        this.frame1 = frame1;
        this.frame2 = frame2;
        this.drAcNoLabel = drAcNoLabel;
        this.mobileNoLabel = mobileNoLabel;
        this.amountLabel = amountLabel;
        this.particularsLabel = particularsLabel;
        this.trnPinEdit = trnPinEdit;
        this.otpPinEdit = otpPinEdit;
        this.otpTable = otpTable;
    }

    @Override
    public void onClick(View view) {
        // Checks run in order and stop at the first failure: network, account, mobile number,
        // amount; each failure shows the shared alert with its own message, focuses the field
        // where it can and clears the matching activity string.
        if (!SessionActivity.isNetworkAvailable(activity)) {
            alertBuilder.setMessage(R.string.connotavailable);
            alertBuilder.show();
            return;
        }
        // The placeholder entry is recognised by comparing the selected item's text with
        // R.string.select, ignoring case.
        if (drAcNoSpinner.getSelectedItem().toString().equalsIgnoreCase(
                activity.getResources().getString(R.string.select))) {
            alertBuilder.setMessage(R.string.plsselectacno);
            alertBuilder.show();
            drAcNoSpinner.requestFocus(0);
            activity.strDrAcNo = "";
            return;
        } else if (mobileNoEdit.getText().toString().length() == 0) {
            alertBuilder.setMessage(R.string.plsentermobileno);
            alertBuilder.show();
            mobileNoEdit.requestFocus();
            activity.strMobileNo = "";
            return;
        }

        // Particulars are optional: nothing checks them, so an empty field is stored as "".
        if (amountEdit.getText().toString().length() == 0) {
            alertBuilder.setMessage(R.string.plsenteramout);
            alertBuilder.show();
            amountEdit.requestFocus();
            activity.strAmount = "";
            return;
        }
        activity.strDrAcNo = drAcNoSpinner.getSelectedItem().toString();
        activity.strMobileNo = mobileNoEdit.getText().toString();
        activity.strAmount = amountEdit.getText().toString();
        activity.strParticular = particularsEdit.getText().toString();
        // The dialog is non-cancelable, so the form stays blocked until OtpResultHandler dismisses
        // it.
        activity.progressDialog122.show();
        // Created here on the UI thread, so the Handler binds to that thread's looper and
        // handleMessage runs where widgets may be touched.
        final Handler handler = new OtpResultHandler(this);
        new TransferRequestThread4(this, handler).start();
    }
}

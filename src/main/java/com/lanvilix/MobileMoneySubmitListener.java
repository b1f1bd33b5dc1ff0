/*
 * Validates the mobile money transfer form when its submit button is clicked. Once every required
 * field is filled, it copies the entries into the shared transfercashtompesa activity and starts a
 * background request. Checks run in a fixed order and stop at the first failure. Each failure
 * shows a message through the shared dialog builder and moves focus to the control at fault. On
 * success the progress dialog is shown and a TransferRequestThread3 is started, along with a
 * TransferResultHandler3; both are given this listener, whose fields expose the activity and the
 * captured views.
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

class MobileMoneySubmitListener implements View.OnClickListener {
    /**
     * The listener holds these references for its whole lifetime. onClick reads only the activity,
     * the dialog builder, the two spinners and three of the input fields. The rest can still be
     * reached through the listener reference handed to the request thread and to the handler.
     */
    final transfercashtompesa activity;
    final AlertDialog.Builder dialogBuilder;
    final Spinner mobileMoneySpinner;
    final Spinner drAccountSpinner;
    final EditText mobileNoText;
    final EditText amountText;
    final EditText particularsText;
    final FrameLayout frame1;
    final FrameLayout frame2;
    final TextView lblMobileMoneyView;
    final TextView lblDrAcNoView;
    final TextView lblMobileNoView;
    final TextView lblAmountView;
    final TextView lblParticularsView;
    final EditText trnPinText;
    final EditText otpPinText;
    final TableLayout otpTable;

    MobileMoneySubmitListener(transfercashtompesa activity, AlertDialog.Builder dialogBuilder,
            Spinner mobileMoneySpinner, Spinner drAccountSpinner, EditText mobileNoText, EditText amountText,
            EditText particularsText, FrameLayout frame1, FrameLayout frame2, TextView lblMobileMoneyView,
            TextView lblDrAcNoView, TextView lblMobileNoView, TextView lblAmountView, TextView lblParticularsView,
            EditText trnPinText, EditText otpPinText, TableLayout otpTable) {
        this.activity = activity;
        this.dialogBuilder = dialogBuilder;
        this.mobileMoneySpinner = mobileMoneySpinner;
        this.drAccountSpinner = drAccountSpinner;
        this.mobileNoText = mobileNoText;
        this.amountText = amountText;
        this.particularsText = particularsText;
        this.frame1 = frame1;
        this.frame2 = frame2;
        this.lblMobileMoneyView = lblMobileMoneyView;
        this.lblDrAcNoView = lblDrAcNoView;
        this.lblMobileNoView = lblMobileNoView;
        this.lblAmountView = lblAmountView;
        this.lblParticularsView = lblParticularsView;
        this.trnPinText = trnPinText;
        this.otpPinText = otpPinText;
        this.otpTable = otpTable;
    }

    @Override
    public void onClick(View v) {
        // The network check comes first, so nothing is copied into the activity when there is no
        // connection.
        if (!SessionActivity.isNetworkAvailable(activity.host())) {
            dialogBuilder.setMessage(R.string.connotavailable);
            dialogBuilder.show();
            return;
        }

        // A spinner still on its placeholder entry matches the select string, compared ignoring
        // case. The activity's provider fields are blanked so that an earlier selection does not
        // linger.
        if (mobileMoneySpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select))) {
            dialogBuilder.setMessage(R.string.plzselectmmp);
            dialogBuilder.show();
            mobileMoneySpinner.requestFocus(0);
            activity.selectedMnoName = "";
            activity.mnoCode = "";
            activity.selectedCurrency = "";
            return;
        }

        // The debit account spinner gets the same placeholder test. Only the account field is
        // cleared on failure.
        if (drAccountSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select))) {
            dialogBuilder.setMessage(R.string.plsselectacno);
            dialogBuilder.show();
            drAccountSpinner.requestFocus(0);
            activity.drAccountNo = "";
            return;
        }

        // Only emptiness is checked. The mobile number and amount are passed on exactly as typed,
        // with no format or range check here.
        if (mobileNoText.getText().toString().length() == 0) {
            dialogBuilder.setMessage(R.string.plsentermobileno);
            dialogBuilder.show();
            mobileNoText.requestFocus();
            activity.mobileNo = "";
            return;
        }

        if (amountText.getText().toString().length() == 0) {
            dialogBuilder.setMessage(R.string.plsenteramout);
            dialogBuilder.show();
            amountText.requestFocus();
            activity.amount = "";
            return;
        }

        // The spinner position indexes the three static provider lists directly. This works
        // because the spinner adapter is built over mnoNames and each list is seeded with a
        // placeholder at index 0. For example, position 2 picks element 2 of mnoNames, mnoCodes
        // and mnoCurrencies.
        activity.selectedMnoName = transfercashtompesa.mnoNames.get(mobileMoneySpinner.getSelectedItemPosition());
        activity.mnoCode = transfercashtompesa.mnoCodes.get(mobileMoneySpinner.getSelectedItemPosition());
        activity.selectedCurrency = transfercashtompesa.mnoCurrencies.get(mobileMoneySpinner.getSelectedItemPosition());
        activity.drAccountNo = drAccountSpinner.getSelectedItem().toString();
        activity.mobileNo = mobileNoText.getText().toString();
        activity.amount = amountText.getText().toString();
        // Particulars are optional and are copied even when empty.
        activity.particulars = particularsText.getText().toString();
        activity.progressDialog121.show();

        // The handler is created here on the click's thread, before the worker that receives it is
        // started.
        Handler resultHandler = new TransferResultHandler3(this);
        new TransferRequestThread3(this, resultHandler).start();
    }
}

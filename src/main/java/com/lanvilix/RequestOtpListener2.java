/*
 * Validates the recharge form when its button is clicked, copies the chosen values onto the
 * mobilerecharge activity, fills the confirmation views and starts RequestOtpThread2 with a
 * RequestOtpHandler2. The checks run in a fixed order: account, provider, mobile number, amount.
 * The first one that fails shows an alert, moves focus to that input, blanks the matching activity
 * field and stops.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Also holds the views that RequestOtpHandler2 later updates, so one instance links the form, the
 * worker and the handler.
 */
class RequestOtpListener2 implements View.OnClickListener {
    final mobilerecharge activity;
    final Spinner accountSpinner;
    final AlertDialog.Builder alertBuilder;
    final Spinner providerSpinner;
    final EditText mobileField;
    final EditText amountField;
    final TextView debitAccountView;
    final TextView providerView;
    final TextView mobileView;
    final TextView amountView;
    final EditText pinField;
    final FrameLayout formLayout;
    final FrameLayout confirmLayout;
    final TextView messageView;

    RequestOtpListener2(
            final mobilerecharge activity,
            final Spinner accountSpinner,
            final AlertDialog.Builder alertBuilder,
            final Spinner providerSpinner,
            final EditText mobileField,
            final EditText amountField,
            final TextView debitAccountView,
            final TextView providerView,
            final TextView mobileView,
            final TextView amountView,
            final EditText pinField,
            final FrameLayout formLayout,
            final FrameLayout confirmLayout,
            final TextView messageView
    ) {
        this.activity = activity;
        this.accountSpinner = accountSpinner;
        this.alertBuilder = alertBuilder;
        this.providerSpinner = providerSpinner;
        this.mobileField = mobileField;
        this.amountField = amountField;
        this.debitAccountView = debitAccountView;
        this.providerView = providerView;
        this.mobileView = mobileView;
        this.amountView = amountView;
        this.pinField = pinField;
        this.formLayout = formLayout;
        this.confirmLayout = confirmLayout;
        this.messageView = messageView;
    }

    public void onClick(final View unused) {
        // A spinner still on the item whose text equals R.string.select, ignoring case, counts as
        // no choice.
        if (accountSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select))) {
            alertBuilder.setMessage(R.string.plsselectacno);
            alertBuilder.show();
            accountSpinner.requestFocus(0);
            activity.debitAccount = "";
            return;
        }

        // debitAccount is stored before the provider check, so a provider failure leaves it set
        // while the provider fields are blanked.
        activity.debitAccount = accountSpinner.getSelectedItem().toString();
        if (providerSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select))) {
            alertBuilder.setMessage(R.string.plsselectprovider);
            alertBuilder.show();
            providerSpinner.requestFocus(0);
            activity.providerName = "";
            activity.serviceType = "";
            return;
        }

        activity.providerName = providerSpinner.getSelectedItem().toString();
        // The service type and currency code come from static lists indexed by spinner position,
        // so each list must follow its spinner's item order; provider position 2 reads
        // pickerValues.get(2).
        activity.serviceType = SessionActivity.pickerValues.get(providerSpinner.getSelectedItemPosition());
        activity.currencyCode = SessionActivity.accountCurrencyCodes.get(accountSpinner.getSelectedItemPosition());

        // The mobile number and the amount are checked only for being empty before they are
        // stored.
        if (mobileField.getText().toString().length() == 0) {
            alertBuilder.setMessage(R.string.plsentermobileno);
            alertBuilder.show();
            mobileField.requestFocus();
            activity.mobileNumber = "";
            return;
        }

        if (amountField.getText().toString().length() == 0) {
            alertBuilder.setMessage(R.string.plsenteramout);
            alertBuilder.show();
            amountField.requestFocus();
            activity.amount = "";
            return;
        }

        activity.mobileNumber = mobileField.getText().toString();
        activity.amount = amountField.getText().toString();
        debitAccountView.setText(activity.debitAccount);
        providerView.setText(activity.providerName);
        mobileView.setText(activity.mobileNumber);
        amountView.setText(activity.amount);
        pinField.requestFocus();

        // The dialog is shown before the worker starts so that the handler's dismiss follows a
        // show. The handler is created here in onClick, on the UI thread, so it is bound to that
        // thread's looper and may update views.
        activity.progressDialog.show();
        final Handler messageHandler = new RequestOtpHandler2(this);
        final Thread worker = new RequestOtpThread2(this, messageHandler);
        worker.start();
    }
}

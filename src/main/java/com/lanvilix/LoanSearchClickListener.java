/*
 * Starts a loan query when the search button is clicked, after checking that a real account is
 * selected and a network is available. It keeps the activity, the spinner, an alert builder and
 * the summary text views, which the worker thread and the result handler both read through it.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

class LoanSearchClickListener implements View.OnClickListener {
    LoanSearchClickListener(final loanaccountinformation activity, final Spinner accountSpinner, final AlertDialog.Builder dialogBuilder, final TextView messageView, final TextView contractNoView, final TextView issueDateView, final TextView closeDateView, final TextView loanAmountView, final TextView periodView, final TextView interestRateView, final TextView balanceView, final TextView overdueView,
            final TextView accruedInterestView, final TextView penaltyView, final TextView currencyView) {
        this.activity = activity;
        this.accountSpinner = accountSpinner;
        this.dialogBuilder = dialogBuilder;
        this.messageView = messageView;
        this.contractNoView = contractNoView;
        this.issueDateView = issueDateView;
        this.closeDateView = closeDateView;
        this.loanAmountView = loanAmountView;
        this.periodView = periodView;
        this.interestRateView = interestRateView;
        this.balanceView = balanceView;
        this.overdueView = overdueView;
        this.accruedInterestView = accruedInterestView;
        this.penaltyView = penaltyView;
        this.currencyView = currencyView;
    }

    @Override
    public void onClick(View v) {
        // validate the input
        if (accountSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select))) {
            //--- if account number is not selected ---
            dialogBuilder.setMessage(R.string.plsselectacno);
            // The placeholder entry is found by a case-insensitive comparison with the select
            // string, and the same builder shows every validation message.
            dialogBuilder.show();
            accountSpinner.requestFocus(0);
        } else {

            if (!SessionActivity.isNetworkAvailable(activity)) {
                dialogBuilder.setMessage(R.string.connotavailable);
                dialogBuilder.show();
            } else {

                // The dialog is shown before the thread starts, and only the result handler
                // dismisses it.
                activity.progressDialog87.show();

                // The handler is built here on the main thread so its messages are handled there,
                // where views may be changed; the worker only uses it to send messages.
                final LoanResultHandler resultHandler = new LoanResultHandler(this);

                final LoanQueryThread queryThread = new LoanQueryThread(this, resultHandler);
                // The click returns at once, and the results arrive later through the handler.
                queryThread.start();
            }
        }
    }

    final loanaccountinformation activity;
    final Spinner accountSpinner;
    final AlertDialog.Builder dialogBuilder;

    final TextView messageView;
    final TextView contractNoView;
    final TextView issueDateView;
    final TextView closeDateView;
    final TextView loanAmountView;
    final TextView periodView;
    final TextView interestRateView;
    final TextView balanceView;
    final TextView overdueView;
    final TextView accruedInterestView;
    final TextView penaltyView;
    final TextView currencyView;
}

/*
 * Handles the submit button by checking three input fields in order: interest rate, loan amount,
 * then number of instalments. It stops at the first empty one, showing an alert and moving focus
 * to that field. When all three are filled it copies them into the calculator activity. If
 * SessionActivity.isNetworkAvailable reports a connection, it shows the progress dialog and starts
 * a LoanRequestThread that reports to a ResultHandler18 built on this listener; otherwise it shows
 * the no-connection alert.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class LoanSubmitListener implements View.OnClickListener {
    final loancalulator calculator;
    final EditText intRateField;
    /**
     * This builder is shared with the activity; each show() call makes a new dialog with the
     * message set just before it.
     */
    final AlertDialog.Builder alertBuilder;
    final EditText loanAmountField;
    final EditText numberOfInstalmentsField;
    final TextView messageView;

    LoanSubmitListener(loancalulator calculator, EditText intRateField, AlertDialog.Builder builder, EditText loanAmountField, EditText numberOfInstalmentsField, TextView messageView) {
        this.calculator = calculator;
        this.intRateField = intRateField;
        this.alertBuilder = builder;
        this.loanAmountField = loanAmountField;
        this.numberOfInstalmentsField = numberOfInstalmentsField;
        this.messageView = messageView;
    }

    @Override
    public void onClick(View arg0) {
        // Only length is tested, so a field holding a single space counts as filled and is sent as
        // it is. Clearing the matching calculator field keeps an earlier submitted value from
        // staying there.
        if (this.intRateField.getText().toString().length() == 0) {
            this.alertBuilder.setMessage(R.string.plsenterinterestrate);
            this.alertBuilder.show();
            this.intRateField.requestFocus();
            this.calculator.interestRate = "";
        } else if (this.loanAmountField.getText().toString().length() == 0) {
            this.alertBuilder.setMessage(R.string.plsenteramout);
            this.alertBuilder.show();
            this.loanAmountField.requestFocus();
            this.calculator.loanAmount = "";
        } else if (this.numberOfInstalmentsField.getText().toString().length() == 0) {
            this.alertBuilder.setMessage(R.string.plsenterperiod);
            this.alertBuilder.show();
            this.numberOfInstalmentsField.requestFocus();
            this.calculator.numberOfInstalments = "";
        } else {
            // Values are copied only once all three are non-empty, so buildRequestXml in the
            // thread reads a complete set.
            this.calculator.interestRate = this.intRateField.getText().toString();
            this.calculator.loanAmount = this.loanAmountField.getText().toString();
            this.calculator.numberOfInstalments = this.numberOfInstalmentsField.getText().toString();
            if (SessionActivity.isNetworkAvailable(this.calculator)) {
                // The dialog goes up before the thread starts, so it is already visible when the
                // result message arrives.
                this.calculator.progressDialog88.show();
                new LoanRequestThread(this, new ResultHandler18(this)).start();
                return;
            }
            this.alertBuilder.setMessage(R.string.connotavailable);
            this.alertBuilder.show();
        }
    }
}

/*
 * Checks the loan request form and, when it passes, copies the inputs onto the loanrequestnew
 * screen, shows its progress dialog and starts EnquiryThread2 with an EnquiryResultHandler. The
 * checks run in a fixed order, and only the first failure is reported and focused. Nothing is
 * copied when a check fails. The thread reads the copied values through this listener's screen
 * field, so they must be set before start().
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

class LoanSubmitListener2 implements View.OnClickListener {
    final Spinner loanTypeSpinner;
    final AlertDialog.Builder builder;
    final EditText tenureInput;
    final EditText amountInput;
    final EditText accountInput;
    final EditText remarksInput;
    final TextView statusText;
    final Spinner disbursementTypeSpinner;
    final loanrequestnew screen;

    LoanSubmitListener2(loanrequestnew screen, Spinner loanTypeSpinner, AlertDialog.Builder builder,
                       EditText tenureInput, EditText amountInput, EditText accountInput,
                       EditText remarksInput, TextView statusText, Spinner disbursementTypeSpinner) {
        this.screen = screen;
        this.loanTypeSpinner = loanTypeSpinner;
        this.builder = builder;
        this.tenureInput = tenureInput;
        this.amountInput = amountInput;
        this.accountInput = accountInput;
        this.remarksInput = remarksInput;
        this.statusText = statusText;
        this.disbursementTypeSpinner = disbursementTypeSpinner;
    }

    public void onClick(View view) {
        if (loanTypeSpinner.getSelectedItem().toString()
                .equalsIgnoreCase(screen.getResources().getString(R.string.select1))) {
            builder.setMessage(R.string.plsselectloantype);
            builder.show();
            loanTypeSpinner.requestFocus(0);
        } else if (tenureInput.getText().toString().length() == 0) {
            builder.setMessage(R.string.plsenterloantenure);
            builder.show();
            tenureInput.requestFocus(0);
        } else if (amountInput.getText().toString().length() == 0) {
            builder.setMessage(R.string.plsenterloanamount);
            builder.show();
            amountInput.requestFocus(0);
        } else if (accountInput.getText().toString().length() == 0) {
            // Disbursement position 0 means an account and any other position a wallet, matching
            // the "1" or "2" stored below.
            builder.setMessage(disbursementTypeSpinner.getSelectedItemPosition() == 0
                    ? R.string.plsenteraccountno : R.string.plsenterwallet);
            builder.show();
            accountInput.requestFocus(0);
        } else {
            screen.loanType = loanTypeSpinner.getSelectedItem().toString();
            // The rate list is indexed by the loan type spinner's position, so it must line up
            // entry for entry with that spinner.
            screen.interestRate = SessionActivity.loanTypeRateList.get(loanTypeSpinner.getSelectedItemPosition());
            screen.tenure = tenureInput.getText().toString();
            screen.amount = amountInput.getText().toString();
            // Remarks are optional and may be empty.
            screen.remarks = remarksInput.getText().toString();
            screen.disbursementType = disbursementTypeSpinner.getSelectedItemPosition() == 0 ? "1" : "2";
            screen.disbursementAccountNo = accountInput.getText().toString();
            screen.progressDialog93.show();

            Handler enquiryHandler = new EnquiryResultHandler(this);
            EnquiryThread2 enquiryThread = new EnquiryThread2(this, enquiryHandler);
            enquiryThread.start();
        }
    }
}

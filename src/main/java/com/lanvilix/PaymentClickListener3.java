/*
 * Checks the school fee form on the schoolfeecollection activity in two stages. When both pass, it
 * shows the progress dialog and starts PaymentRequestThread3 with a PaymentResultHandler2. The
 * first stage needs an institution and a debit account. Once both are chosen, their details are
 * written to the activity even if a later field check fails. The second stage checks the
 * registration number, birth date and amount, and focuses the first empty one. The result and OTP
 * views are only stored here.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

class PaymentClickListener3 implements View.OnClickListener {
    final schoolfeecollection activity;
    final Spinner institutionSpinner;
    final AlertDialog.Builder dialogBuilder;
    final Spinner accountSpinner;
    final EditText studRegField;
    final EditText feeAmountField;
    final FrameLayout formLayout;
    final FrameLayout resultLayout;
    final TextView statusView;
    final TextView debitAccountView;
    final TextView institutionView;
    final TextView birthDateView;
    final TextView studRegView;
    final TextView feeAmountView;
    final EditText otpField;
    final EditText trnPinField;
    final TableLayout otpTable;
    final TextView otpMessageView;

    PaymentClickListener3(schoolfeecollection activity, Spinner institutionSpinner, AlertDialog.Builder dialogBuilder,
                         Spinner accountSpinner, EditText studRegField, EditText feeAmountField, FrameLayout formLayout,
                         FrameLayout resultLayout, TextView statusView, TextView debitAccountView, TextView institutionView,
                         TextView birthDateView, TextView studRegView, TextView feeAmountView, EditText otpField,
                         EditText trnPinField, TableLayout otpTable, TextView otpMessageView) {
        this.activity = activity;
        this.institutionSpinner = institutionSpinner;
        this.dialogBuilder = dialogBuilder;
        this.accountSpinner = accountSpinner;
        this.studRegField = studRegField;
        this.feeAmountField = feeAmountField;
        this.formLayout = formLayout;
        this.resultLayout = resultLayout;
        this.statusView = statusView;
        this.debitAccountView = debitAccountView;
        this.institutionView = institutionView;
        this.birthDateView = birthDateView;
        this.studRegView = studRegView;
        this.feeAmountView = feeAmountView;
        this.otpField = otpField;
        this.trnPinField = trnPinField;
        this.otpTable = otpTable;
        this.otpMessageView = otpMessageView;
    }

    @Override
    public void onClick(View v) {
        // Both spinners start with the R.string.select placeholder. A match, ignoring case, means
        // nothing was chosen, so the related activity fields are emptied.
        if (institutionSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select))) {
            dialogBuilder.setMessage(R.string.plsselectinstution);
            dialogBuilder.show();
            institutionSpinner.requestFocus(0);
            activity.institutionName = "";
            activity.institutionCode = "";
        } else if (accountSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select))) {
            dialogBuilder.setMessage(R.string.plsselectacno);
            dialogBuilder.show();
            accountSpinner.requestFocus(0);
            activity.debitAccountNumber = "";
        } else {
            activity.debitAccountNumber = accountSpinner.getSelectedItem().toString();
            activity.selectedAccount = accountSpinner.getSelectedItem().toString();
            activity.institutionName = institutionSpinner.getSelectedItem().toString();
            // Each picker value packs three fields separated by '^': "A^B^C" gives institution
            // code A, credit account B and currency C. The caret is escaped because split takes a
            // regex. A value with fewer than three parts throws ArrayIndexOutOfBoundsException.
            String codeVal = SessionActivity.pickerValues.get(institutionSpinner.getSelectedItemPosition());
            activity.institutionCode = codeVal.split("\\^")[0];
            activity.creditAccountNumber = codeVal.split("\\^")[1];
            activity.currencyCode = codeVal.split("\\^")[2];
            // The account type comes from a list indexed by the account spinner's position, so
            // that list must match the spinner entry for entry.
            activity.accountType = SessionActivity.accountCurrencyCodes.get(accountSpinner.getSelectedItemPosition());
            if (studRegField.getText().toString().length() == 0) {
                dialogBuilder.setMessage(R.string.plsenterstudregisnumber);
                dialogBuilder.show();
                studRegField.requestFocus();
                activity.studentRegNo = "";
            } else if (activity.birthDateField.getText().toString().length() == 0) {
                dialogBuilder.setMessage(R.string.plsenterbirthdate);
                dialogBuilder.show();
                activity.birthDateField.requestFocus();
                activity.birthDate = "";
            } else if (feeAmountField.getText().toString().length() == 0) {
                dialogBuilder.setMessage(R.string.plsenteramout);
                dialogBuilder.show();
                feeAmountField.requestFocus();
                activity.feeAmount = "";
            } else {
                // Only these three inputs wait for the second stage; the rest were stored above.
                activity.studentRegNo = studRegField.getText().toString();
                activity.birthDate = activity.birthDateField.getText().toString();
                activity.feeAmount = feeAmountField.getText().toString();
                activity.progressDialog110.show();
                PaymentResultHandler2 resultHandler = new PaymentResultHandler2(this);
                new PaymentRequestThread3(this, resultHandler).start();
            }
        }
    }
}

/*
 * Checks the new-deposit form when tapped. If it passes, the chosen scheme, accounts, amount and
 * period are copied into the opennewdeposit screen, its progress dialog is shown and
 * PreviewThread3 is started with a PreviewResultHandler2 built on this listener. Network
 * availability is checked first and returns early; the inputs then go through one if/else-if
 * chain, so only the first failing check shows its message through dialogBuilder. Failing branches
 * blank the related screen fields. The frame layouts and confirmation TextViews are not used in
 * onClick; they are stored for code that is handed this listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

class SubmitClickListener15 implements android.view.View.OnClickListener {
    final opennewdeposit screen;
    final AlertDialog.Builder dialogBuilder;
    final Spinner schemeSpinner;
    final Spinner debitSpinner;
    final Spinner creditSpinner;
    final EditText amountField;
    final EditText perMonthField;
    final EditText perDayField;
    final FrameLayout frameLayout1;
    final FrameLayout frameLayout2;
    final TextView confDepScheme;
    final TextView confAmount;
    final TextView confPeriod;
    final TextView confDrAcNo;
    final TextView confCrAcNo;
    final TextView confIntRate;
    final TextView confIntType;
    final TextView confMatAmt;
    final TextView confMatDate;

    SubmitClickListener15(opennewdeposit screen, AlertDialog.Builder dialogBuilder, Spinner schemeSpinner, Spinner debitSpinner, Spinner creditSpinner, EditText amountField, EditText perMonthField, EditText perDayField, FrameLayout frameLayout1, FrameLayout frameLayout2, TextView confDepScheme, TextView confAmount, TextView confPeriod, TextView confDrAcNo, TextView confCrAcNo, TextView confIntRate, TextView confIntType, TextView confMatAmt, TextView confMatDate) {
        this.screen = screen;
        this.dialogBuilder = dialogBuilder;
        this.schemeSpinner = schemeSpinner;
        this.debitSpinner = debitSpinner;
        this.creditSpinner = creditSpinner;
        this.amountField = amountField;
        this.perMonthField = perMonthField;
        this.perDayField = perDayField;
        this.frameLayout1 = frameLayout1;
        this.frameLayout2 = frameLayout2;
        this.confDepScheme = confDepScheme;
        this.confAmount = confAmount;
        this.confPeriod = confPeriod;
        this.confDrAcNo = confDrAcNo;
        this.confCrAcNo = confCrAcNo;
        this.confIntRate = confIntRate;
        this.confIntType = confIntType;
        this.confMatAmt = confMatAmt;
        this.confMatDate = confMatDate;
    }

    @Override
    public void onClick(View v) {
        if (!screen.isNetworkAvailable(screen)) {
            dialogBuilder.setMessage(R.string.connotavailable);
            dialogBuilder.show();
            return;
        }

        // A spinner counts as unselected when its current item text equals the select string
        // resource, ignoring case. This test is the same for all three spinners.
        if (schemeSpinner.getSelectedItem().toString().equalsIgnoreCase(screen.getResources().getString(R.string.select))) {
            dialogBuilder.setMessage(R.string.plzselectmmp);
            dialogBuilder.show();
            schemeSpinner.requestFocus(0);
            screen.schemeName = "";
            screen.accountType = "";
            screen.currencyCode = "";
        } else if (debitSpinner.getSelectedItem().toString().equalsIgnoreCase(screen.getResources().getString(R.string.select))) {
            dialogBuilder.setMessage(R.string.plsselectacno);
            dialogBuilder.show();
            debitSpinner.requestFocus(0);
            screen.debitAccountNo = "";
        } else if (creditSpinner.getSelectedItem().toString().equalsIgnoreCase(screen.getResources().getString(R.string.select))) {
            dialogBuilder.setMessage(R.string.plsselectacnoforcredit);
            dialogBuilder.show();
            creditSpinner.requestFocus(0);
            screen.creditAccountNo = "";
        } else if (amountField.getText().toString().length() == 0) {
            dialogBuilder.setMessage(R.string.plsenteramout);
            dialogBuilder.show();
            amountField.requestFocus();
            screen.months = "";
        } else if (perMonthField.getText().toString().length() == 0 && perDayField.getText().toString().length() == 0) {
            dialogBuilder.setMessage(R.string.plsselectperiodindayormnth);
            dialogBuilder.show();
            perMonthField.requestFocus();
            screen.months = "";
            screen.days = "";
        } else {
            // Name, code and currency come from three lists indexed by the scheme spinner's
            // position. Those lists must line up with the spinner's items one for one.
            screen.schemeName = screen.schemeNames.get(schemeSpinner.getSelectedItemPosition());
            screen.accountType = screen.schemeCodes.get(schemeSpinner.getSelectedItemPosition());
            screen.currencyCode = screen.schemeCurrencies.get(schemeSpinner.getSelectedItemPosition());
            screen.depositAmount = amountField.getText().toString();
            screen.months = perMonthField.getText().toString();
            screen.days = perDayField.getText().toString();
            // Both the debit and credit numbers are read from the same accountNumbers list by
            // position. Both account spinners must therefore list their items in that list's
            // order.
            screen.debitAccountNo = screen.accountNumbers.get(debitSpinner.getSelectedItemPosition());
            screen.creditAccountNo = screen.accountNumbers.get(creditSpinner.getSelectedItemPosition());
            // Months and days are joined with one space. For example, months "6" and days empty
            // give the period "6 ", with a trailing space.
            screen.period = perMonthField.getText().toString() + " " + perDayField.getText().toString();
            // All screen fields are set before start(), so the preview thread sees this tap's
            // values.
            screen.progressDialog101.show();
            final Handler handler = new PreviewResultHandler2(this);
            new PreviewThread3(this, handler).start();
        }
    }
}

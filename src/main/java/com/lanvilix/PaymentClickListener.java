/*
 * Validates the transfer form when submit is pressed. It then copies the chosen debit account,
 * receiver account, bank and amount into fields on the kitspaytoaccount activity and starts a
 * PaymentThread2 paired with a new PaymentHandler, which switches the screen when it gets a
 * message. Each failed check shows one message through the shared dialog builder, moves focus to
 * the control at fault and returns, so only the first problem found is reported.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

/**
 * Submit button listener: validates input and starts PaymentThread, shows PaymentHandler feedback.
 */
class PaymentClickListener implements View.OnClickListener {
    /**
     * The activity owns the spinners, the progress dialog and the transaction fields that both
     * this listener and PaymentHandler read and write.
     */
    final kitspaytoaccount activity;
    final AlertDialog.Builder builder;
    final EditText recAcNoEdit;
    final EditText amountEdit;
    final FrameLayout formLayout;
    final FrameLayout confirmLayout;
    final TextView cnfDrAcNoText;
    final TextView cnfCrAcNoText;
    final TextView cnfBankText;
    final TextView cnfAmountText;
    final EditText trnPinEdit;
    final TableLayout otpTable;

    PaymentClickListener(kitspaytoaccount activity, AlertDialog.Builder builder,
            EditText recAcNoEdit, EditText amountEdit, FrameLayout formLayout,
            FrameLayout confirmLayout, TextView cnfDrAcNoText, TextView cnfCrAcNoText,
            TextView cnfBankText, TextView cnfAmountText, EditText trnPinEdit,
            TableLayout otpTable) {
        this.activity = activity;
        this.builder = builder;
        this.recAcNoEdit = recAcNoEdit;
        this.amountEdit = amountEdit;
        this.formLayout = formLayout;
        this.confirmLayout = confirmLayout;
        this.cnfDrAcNoText = cnfDrAcNoText;
        this.cnfCrAcNoText = cnfCrAcNoText;
        this.cnfBankText = cnfBankText;
        this.cnfAmountText = cnfAmountText;
        this.trnPinEdit = trnPinEdit;
        this.otpTable = otpTable;
    }

    @Override
    public void onClick(View view) {
        // Checks run in form order: network, debit account, receiver account, bank, amount. A
        // failure returns before any of the transaction fields below are overwritten.
        if (!SessionActivity.isNetworkAvailable(activity)) {
            builder.setMessage(R.string.connotavailable);
            builder.show();
            return;
        }
        // The debit spinner's placeholder is compared with R.string.select, but the bank spinner's
        // is compared with R.string.select1, so each check must use its matching string.
        if (activity.cmbDrAcNo.getSelectedItem().toString().equalsIgnoreCase(
                activity.getResources().getString(R.string.select))) {
            builder.setMessage(R.string.plsselectacno);
            builder.show();
            activity.cmbDrAcNo.requestFocus(0);
            return;
        }
        if (recAcNoEdit.getText().toString().length() == 0) {
            builder.setMessage(R.string.plsenteraccountno);
            builder.show();
            recAcNoEdit.requestFocus();
            activity.recAcNo = "";
            return;
        }
        if (activity.cmbBank.getSelectedItem().toString().equalsIgnoreCase(
                activity.getResources().getString(R.string.select1))) {
            builder.setMessage(R.string.plsselectbank);
            builder.show();
            activity.cmbBank.requestFocus(0);
            return;
        }
        if (amountEdit.getText().toString().length() == 0) {
            builder.setMessage(R.string.plsenteramout);
            builder.show();
            amountEdit.requestFocus();
            activity.amount = "";
            return;
        }
        activity.drAcNo = activity.cmbDrAcNo.getSelectedItem().toString();
        activity.recAcNo = recAcNoEdit.getText().toString();
        activity.bankName = activity.cmbBank.getSelectedItem().toString();
        // bankCode is looked up by position because kitsBankCodes is filled in step with
        // kitsBankNames, which backs the bank spinner. Spinner position 3 maps to the code at
        // index 3, and index 0 is the placeholder code "0".
        activity.bankCode = SessionActivity.kitsBankCodes
                .get(activity.cmbBank.getSelectedItemPosition());
        activity.amount = amountEdit.getText().toString();
        // Clears the PIN, OTP, delivery flags and scroll id left by an earlier attempt, so
        // PaymentHandler does not read stale values.
        activity.trnPin = "";
        activity.otpPin = "";
        activity.emailSent = "";
        activity.smsSent = "";
        activity.scrollId = "";
        activity.otpRequired = false;
        activity.progress82.show();

        // The no-argument Handler constructor binds to the current (UI) thread's looper, so
        // handleMessage runs where it may touch views.
        final PaymentHandler handler = new PaymentHandler(this);
        new PaymentThread2(this, handler).start();
    }
}

/*
 * Reads the EFT transfer form held on the EFTTransfer screen when tapped and checks it field by
 * field. Only when every check passes does it show progressDialog8 and start a SubmitRequestThread
 * with a SubmitResultHandler, both built on this listener. Checks stop at the first failure, which
 * shows validationDialog with its message; no field is given focus. The PAYE and VAT payment-type
 * checks apply only while their detail layouts are visible. confirmDialog is stored for code that
 * is handed this listener and is not shown here.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

class SubmitClickListener2 implements View.OnClickListener {
    final EFTTransfer transfer;
    final AlertDialog.Builder validationDialog;
    final AlertDialog.Builder confirmDialog;

    SubmitClickListener2(EFTTransfer current, AlertDialog.Builder validationDialog, AlertDialog.Builder confirmDialog) {
        transfer = current;
        this.validationDialog = validationDialog;
        this.confirmDialog = confirmDialog;
    }

    //Implementation of onclick
    @Override
    public void onClick(View arg0) {
        // All values are read before any check runs. Debit account, transaction type and currency
        // are matched against fixed prompt literals, ignoring case, while the beneficiary is
        // matched against the opation_select resource. Changing a prompt in those adapters means
        // changing the matching text here.
        String strDebitAccount = transfer.debitAccountSpinner.getSelectedItem().toString();
        String strTransactionType = transfer.transactionTypeSpinner.getSelectedItem().toString();
        String strCurrency = transfer.currencySpinner.getSelectedItem().toString();
        String strAmount = transfer.amountField.getText().toString();
        String strBeneficiaryName = transfer.beneficiarySpinner.getSelectedItem().toString();
        String strBankCode = transfer.bankCodeField.getText().toString();
        String strBranch = transfer.branchField.getText().toString();
        String strBeneficiaryAccountNumber = transfer.beneficiaryAccountField.getText().toString();
        transfer.beneficiaryNameField.getText().toString();
        transfer.particularsField.getText().toString();
        //Validation
        if (strDebitAccount.equalsIgnoreCase("--Select An Account--")) //check whether user selected any debit account ot not
        {
            validationDialog.setMessage(R.string.error_debit_account_number);
            validationDialog.show();
            return;
        }
        if (strTransactionType.equalsIgnoreCase("--Select--")) //checking whether the transaction type selected or nor
        {
            validationDialog.setMessage(R.string.error_transaction_type);
            validationDialog.show();
            return;
        }
        if (strCurrency.equalsIgnoreCase("--Select--")) //checking whether the currency is selected or not
        {
            validationDialog.setMessage(R.string.error_currency);
            validationDialog.show();
            return;
        }
        // TextUtils.isEmpty is true for null or length zero only. An amount of just spaces, such
        // as " ", passes.
        if (TextUtils.isEmpty(strAmount)) //checking wether the amount is entered or not
        {
            validationDialog.setMessage(R.string.error_transaction_amount);
            validationDialog.show();
            return;
        }
        if (strBeneficiaryName.equalsIgnoreCase(transfer.getString(R.string.opation_select))) //checking whether the account number is selected or not
        {
            validationDialog.setMessage(R.string.error_beneficiary_accountnumber);
            validationDialog.show();
            return;
        }
        if (TextUtils.isEmpty(strBankCode)) //check whether the beneficiary Bankcode filled or not
        {
            validationDialog.setMessage(R.string.error_bank_code);
            validationDialog.show();
            return;
        }
        if (TextUtils.isEmpty(strBranch)) //check whether beneficiary banc details filled or not
        {
            validationDialog.setMessage(R.string.error_branch);
            validationDialog.show();
            return;
        }
        if (TextUtils.isEmpty(strBeneficiaryAccountNumber))
        //check whether the baneficiary account number entered or not
        {
            validationDialog.setMessage(R.string.error_beneficiary_account_number);
            validationDialog.show();
            return;
        }
        if (TextUtils.isEmpty(transfer.beneficiaryNameField.getText().toString())) //check whether beneficiary name entered or not
        {
            validationDialog.setMessage(R.string.error_beneficiary_name);
            validationDialog.show();
            return;
        }
        // Position 0 is treated as no payment type, so the prompt must be the first item of that
        // adapter. While the layout is not VISIBLE, the spinner's selection is ignored.
        if (transfer.payeDetailsLayout.getVisibility() == View.VISIBLE) //check for paye transaction
        {
            if (transfer.paymentTypeSpinner.getSelectedItemPosition() == 0) {
                validationDialog.setMessage(R.string.error_payment_type);
                validationDialog.show();
                return;
            }
        }
        // Uses the same position-0 rule as the PAYE check, applied to the VAT spinner only while
        // its layout is VISIBLE.
        if (transfer.vatDetailsLayout.getVisibility() == View.VISIBLE) // check for vat transaction detailes
        {
            if (transfer.vatPaymentTypeSpinner.getSelectedItemPosition() == 0) {
                validationDialog.setMessage(R.string.error_vat_payement_type);
                validationDialog.show();
                return;
            }
        }
        // Reached only after every check has passed. Each such tap creates a new handler and a new
        // submit thread.
        transfer.progressDialog8.show();
        final Handler handler = new SubmitResultHandler(SubmitClickListener2.this);

        Thread t = new SubmitRequestThread(SubmitClickListener2.this, handler);
        t.start();

    }

}

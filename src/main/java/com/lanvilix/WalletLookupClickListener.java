/*
 * Validates the wallet transfer entry form and, when it passes, starts a background wallet lookup.
 * onClick checks the source wallet, the destination mobile number, a self-transfer and the amount,
 * in that order, and stops at the first failure with an alert. On success it stores the
 * destination in wallettransfer, shows the progress dialog and starts WalletLookupThread, whose
 * result arrives in WalletLookupHandler. Both the thread and the handler receive this listener and
 * read its view fields.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

class WalletLookupClickListener implements View.OnClickListener {

    final wallettransfer transfer;
    final TextView fromWalletView;
    final AlertDialog.Builder alertBuilder;
    final EditText toWalletInput;
    final EditText amountInput;
    final EditText particularInput;
    final EditText trnPinInput;
    final EditText otpPinInput;
    final TextView messageView;
    final TextView confirmFromView;
    final TextView confirmToView;
    final TextView confirmAmountView;
    final TextView confirmParticularView;
    final FrameLayout layoutOne;
    final FrameLayout layoutTwo;

    WalletLookupClickListener(wallettransfer transfer, TextView fromWalletView, AlertDialog.Builder alertBuilder, EditText toWalletInput, EditText amountInput,
                              EditText particularInput, EditText trnPinInput, EditText otpPinInput, TextView messageView, TextView confirmFromView, TextView confirmToView,
                              TextView confirmAmountView, TextView confirmParticularView, FrameLayout layoutOne, FrameLayout layoutTwo) {
        this.transfer = transfer;
        this.fromWalletView = fromWalletView;
        this.alertBuilder = alertBuilder;
        this.toWalletInput = toWalletInput;
        this.amountInput = amountInput;
        this.particularInput = particularInput;
        this.trnPinInput = trnPinInput;
        this.otpPinInput = otpPinInput;
        this.messageView = messageView;
        this.confirmFromView = confirmFromView;
        this.confirmToView = confirmToView;
        this.confirmAmountView = confirmAmountView;
        this.confirmParticularView = confirmParticularView;
        this.layoutOne = layoutOne;
        this.layoutTwo = layoutTwo;
    }

    @Override
    public void onClick(View v) {
        // This is set before any check, so even a rejected click leaves the debit account as the
        // session wallet account.
        transfer.debitAccountNo = SessionActivity.walletAccountNo;

        if (fromWalletView.getText().toString().length() == 0) {
            alertBuilder.setMessage(R.string.plsenterwallet);
            alertBuilder.show();
            fromWalletView.requestFocus();
            transfer.fromWalletNo = "";
            return;
    }

        if (toWalletInput.getText().toString().length() == 0) {
            alertBuilder.setMessage(R.string.plsenterwallet);
            alertBuilder.show();
            toWalletInput.requestFocus();
            transfer.toWalletMobileNo = "";
            return;
        }

        // Blocks sending to one's own wallet. The input is compared, ignoring case, with the
        // session's wallet mobile number.
        if (toWalletInput.getText().toString().equalsIgnoreCase(SessionActivity.walletMobileNo)) {
            alertBuilder.setMessage(R.string.cannotenterself);
            alertBuilder.show();
            toWalletInput.requestFocus();
            transfer.toWalletMobileNo = "";
            return;
    }

        // Only emptiness is checked here; the amount text is never parsed as a number.
        if (amountInput.getText().toString().length() == 0) {
            alertBuilder.setMessage(R.string.plsenteramout);
            alertBuilder.show();
            amountInput.requestFocus();
            transfer.amount = "";
            return;
    }

        // Cleared so that a credit account from an earlier lookup cannot carry over. The thread
        // sets it from ACNO1 when the wallet is found.
        transfer.creditAccountNo = "";
        // This must be set before the thread starts, because buildWalletDetailsRequest reads this
        // field.
        transfer.toWalletMobileNo = toWalletInput.getText().toString();
        transfer.progressDialog130.show();
        Handler handler = new WalletLookupHandler(this);
        new WalletLookupThread(this, handler).start();
    }
}

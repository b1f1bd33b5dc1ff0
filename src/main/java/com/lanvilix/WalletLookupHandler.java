/*
 * Receives the wallet lookup result on the UI thread and updates the form from the fields
 * WalletLookupThread left in wallettransfer; the message itself carries nothing. A failed lookup
 * clears the form and shows the status text. A successful one copies the inputs into the owner
 * fields and the confirmation frame, then switches to that frame.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

class WalletLookupHandler extends Handler {

    private final WalletLookupClickListener listener;

    WalletLookupHandler(WalletLookupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        wallettransfer owner = listener.transfer;
        // The dialog is dismissed first on both branches, because the progress dialog cannot be
        // cancelled by the user.
        owner.progressDialog130.dismiss();

        // walletFound is false for every outcome except a found wallet whose OTP request returned
        // code 0.
        if (!owner.walletFound) {
        owner.fromWalletNo = "";
        owner.toWalletMobileNo = "";

            listener.toWalletInput.setText("");
        listener.amountInput.setText("");
            listener.particularInput.setText("");
            listener.trnPinInput.setText("");
            listener.otpPinInput.setText("");
            listener.messageView.setText(owner.statusMessage);
            listener.toWalletInput.requestFocus();
    } else {
            listener.messageView.setText("");

            owner.fromWalletNo = listener.fromWalletView.getText().toString();
            owner.toWalletMobileNo = listener.toWalletInput.getText().toString();
            owner.amount = listener.amountInput.getText().toString();
            owner.remarks = listener.particularInput.getText().toString();

            listener.confirmFromView.setText(owner.fromWalletNo);
            listener.confirmToView.setText(owner.toWalletMobileNo);
            listener.confirmAmountView.setText(owner.amount);
            listener.confirmParticularView.setText(owner.remarks);

            listener.toWalletInput.setText("");
            listener.amountInput.setText("");
            listener.particularInput.setText("");
            listener.trnPinInput.setText("");
            listener.otpPinInput.setText("");

            // Hides the entry frame and shows the confirmation frame, where
            // TransferConfirmClickListener takes the PIN and OTP.
            listener.layoutOne.setVisibility(FrameLayout.GONE);
            listener.layoutTwo.setVisibility(FrameLayout.VISIBLE);
            listener.trnPinInput.requestFocus(0);
    }
}
}

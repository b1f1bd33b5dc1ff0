/*
 * Shows the outcome stored on the wallettransfer owner when a message arrives: it dismisses that
 * owner's progress dialog, switches layoutOne and layoutTwo according to transferSucceeded and
 * prints statusMessage.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

class TransferHandler3 extends Handler {

    private final TransferConfirmClickListener listener;

    TransferHandler3(TransferConfirmClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        wallettransfer owner = listener.transfer;
        owner.progressDialog130.dismiss();

        // Both branches hide layoutOne and clear the amount. Only a failure shows layoutTwo again,
        // so on success the message is the one thing left on screen.
        if (!owner.transferSucceeded) {
        listener.amountInput.setText("");
            listener.layoutOne.setVisibility(FrameLayout.GONE);
            listener.layoutTwo.setVisibility(FrameLayout.VISIBLE);
    } else {
            listener.layoutOne.setVisibility(FrameLayout.GONE);
            listener.layoutTwo.setVisibility(FrameLayout.GONE);
            listener.amountInput.setText("");
        }

        listener.messageView.setText(owner.statusMessage);
    }
}

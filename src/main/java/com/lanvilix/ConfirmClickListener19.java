/*
 * Handles a confirm tap on the deposit screen. Without a network connection it shows the
 * unavailable message through the shared builder and starts nothing. Otherwise it shows
 * progressDialog99 and starts a GenerateTransactionThread paired with a ResultHandler21, both
 * built on this listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

class ConfirmClickListener19 implements OnClickListener {
    final newdeposit deposit;
    final AlertDialog.Builder builder;
    final FrameLayout frameLayout1;
    final FrameLayout frameLayout2;
    final TextView messageText;

    ConfirmClickListener19(newdeposit deposit, AlertDialog.Builder builder, FrameLayout frameLayout1,
            FrameLayout frameLayout2, TextView messageText) {
        this.deposit = deposit;
        this.builder = builder;
        this.frameLayout1 = frameLayout1;
        this.frameLayout2 = frameLayout2;
        this.messageText = messageText;
    }

    public void onClick(View view) {
        if (!SessionActivity.isNetworkAvailable(deposit)) {
            builder.setMessage(R.string.connotavailable);
            builder.show();
            return;
        }
        // The dialog is opened on the UI thread before the worker exists, so it is already showing
        // when the worker's result comes back.
        deposit.progressDialog99.show();
        ResultHandler21 handler = new ResultHandler21(this);
        new GenerateTransactionThread(this, handler).start();
    }
}

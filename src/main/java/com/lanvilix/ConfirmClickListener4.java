/*
 * Handles a confirm tap on the utility bill payment screen. When a network is available it shows
 * progressDialog42 and starts a PaymentRequestThread with a PaymentResultHandler, giving both this
 * listener. When no network is available it shows the unavailable message and starts no request.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

class ConfirmClickListener4 implements View.OnClickListener {
    final billutilitypayment owner;
    final AlertDialog.Builder alertBuilder;
    final FrameLayout entryLayout;
    final FrameLayout confirmLayout;
    final TextView messageView;

    ConfirmClickListener4 (
        billutilitypayment parent,
        AlertDialog.Builder builder,
        FrameLayout entryLayout,
        FrameLayout confirmLayout,
        TextView messageView) {

        owner = parent;
        alertBuilder = builder;
        this.entryLayout = entryLayout;
        this.confirmLayout = confirmLayout;
        this.messageView = messageView;
    }

    public void onClick(View v) {
        // This is the same network test as the other confirm listeners, with the branches the
        // other way round. The request path is the true branch rather than the code after an early
        // return.
        if(SessionActivity.isNetworkAvailable(owner)) {
            owner.progressDialog42.show();
            Handler handler = new PaymentResultHandler(this);
            Thread thread = new PaymentRequestThread(this, handler);
            thread.start();
        }else{
            alertBuilder.setMessage(R.string.connotavailable);
            alertBuilder.show();
        }
    }
}

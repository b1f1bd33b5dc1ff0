/*
 * Updates the owner's screen when PaymentRequestThread signals. It dismisses the progress dialog,
 * keeps the confirm layout showing after a failure, hides both layouts after a success, and puts
 * statusMessage into messageView.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class PaymentResultHandler extends Handler {
    final ConfirmClickListener4 listener;

    PaymentResultHandler(ConfirmClickListener4 listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg){							
        listener.owner.progressDialog42.dismiss();
        if(listener.owner.paymentSuccess == false){
        	listener.entryLayout.setVisibility(View.GONE);
            listener.confirmLayout.setVisibility(View.VISIBLE);
        }else{
        	listener.entryLayout.setVisibility(View.GONE);
            listener.confirmLayout.setVisibility(View.GONE);
        }
        listener.messageView.setText(listener.owner.statusMessage);
    }
}

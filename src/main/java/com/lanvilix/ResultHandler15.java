/*
 * On any message, closes the progress dialog, empties the input field, hides frame1 and shows
 * owner.resultMessage. frame2 is shown again only when owner.success is false, and is hidden
 * otherwise.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

class ResultHandler15 extends Handler {

    final ConfirmClickListener10 confirm;

    ResultHandler15(final ConfirmClickListener10 confirm) {
        this.confirm = confirm;
    }

    @Override
    public void handleMessage(Message msg) {
        confirm.owner.progressDialog75.dismiss();

        if (confirm.owner.success == false) {
            confirm.input.setText("");
            confirm.frame1.setVisibility(FrameLayout.GONE);
            confirm.frame2.setVisibility(FrameLayout.VISIBLE);

        } else {
            confirm.frame1.setVisibility(FrameLayout.GONE);
            confirm.frame2.setVisibility(FrameLayout.GONE);
            confirm.input.setText("");
        }
        confirm.messageView.setText(confirm.owner.resultMessage);
    }
}

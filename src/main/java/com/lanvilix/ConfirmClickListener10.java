/*
 * Checks one confirmation field and the network, then starts a background payment request for the
 * `imps` owner. The empty-field check runs first and the connectivity check second. Each failure
 * shows a message through the shared builder and stops. Only when both pass is the owner's
 * progress dialog shown and `PaymentThread` started with a `ResultHandler15` built from this
 * listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

class ConfirmClickListener10 implements View.OnClickListener {
    /**
     * `onClick` reads only `input`, `builder` and `owner`. The message view and the two frames are
     * kept so that the handler and thread, which receive this listener, can reach them.
     */
    final TextView messageView;
    final imps owner;
    final EditText input;
    final AlertDialog.Builder builder;
    final FrameLayout frame1;
    final FrameLayout frame2;

    ConfirmClickListener10(
            final imps owner,
            final EditText input,
            final AlertDialog.Builder builder,
            final FrameLayout frame1,
            final FrameLayout frame2,
            final TextView messageView) {
        this.owner = owner;
        this.input = input;
        this.builder = builder;
        this.frame1 = frame1;
        this.frame2 = frame2;
        this.messageView = messageView;
    }

    @Override
    public void onClick(View v) {

        if (input.getText().toString().length() == 0) {
            builder.setMessage(R.string.plsenterconfirmpwd);
            builder.show();
            input.requestFocus();
            // An empty field also resets `owner.statusText` to an empty string, and focus has just
            // been moved back to the field so the user can type at once.
            owner.statusText = "";

        } else if (!SessionActivity.isNetworkAvailable(owner)) {
            builder.setMessage(R.string.connotavailable);
            builder.show();
        } else {
            owner.progressDialog75.show();

            // The handler is created before the thread and passed into it. This listener is passed
            // along with it, so both get the same view references.
            Handler handler = new ResultHandler15(this);
            new PaymentThread(this, handler).start();
        }
    }
}

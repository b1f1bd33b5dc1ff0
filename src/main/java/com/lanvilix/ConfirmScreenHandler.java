/*
 * Runs after a preview request finishes: it closes the wait dialog, then either shows the server's
 * error text or swaps the entry form for the confirmation screen. It reads and writes the
 * activity's package-visible fields through listener.service. The request code must therefore set
 * errorMessage and responseText before it sends the message.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ConfirmScreenHandler extends Handler {
    final SubmitClickListener3 listener;

    ConfirmScreenHandler(SubmitClickListener3 listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        this.listener.service.progressDialog.dismiss();
        // A non-empty errorMessage marks a failed preview. The builder is shared with the
        // listener, and each show() call creates a new dialog from it.
        if (this.listener.service.errorMessage.length() > 0) {
            this.listener.errorBuilder.setMessage(this.listener.service.errorMessage);
            this.listener.errorBuilder.show();
        } else {
            // Preview succeeded: switch to the confirmation screen
            this.listener.service.scrollId = SessionActivity.getTagValue(this.listener.service.responseText, "SCROLLID");
            this.listener.service.mainScroll.setVisibility(View.GONE);
            this.listener.service.confirmScroll.setVisibility(View.VISIBLE);
            // accountLabels lines up with the spinner positions, placeholder included, so the
            // selected position gives the matching "number - name" label.
            this.listener.service.accountText.setText(this.listener.service.accountLabels.get(this.listener.service.accountSpinner.getSelectedItemPosition()));
            this.listener.service.mobileText.setText(this.listener.service.mobileEdit.getText().toString());
            this.listener.service.amountText.setText(this.listener.service.amountEdit.getText().toString());
            this.listener.service.particularsText.setText(this.listener.service.particularsEdit.getText().toString());
        }
    }
}

/*
 * Validates the transfer form held on the service activity in a fixed order: account, mobile
 * number, amount. The first failure is shown in the error dialog. When all pass, the progress
 * dialog is shown and a SubmitRequestThread2 is started with a ConfirmScreenHandler, both given
 * this listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;

class SubmitClickListener3 implements View.OnClickListener {
    final TigoService service;
    final AlertDialog.Builder errorBuilder;

    SubmitClickListener3(TigoService service, AlertDialog.Builder errBuilder) {
        this.service = service;
        this.errorBuilder = errBuilder;
    }

    @Override
    public void onClick(View arg0) {
        // The account is rejected by position rather than by text, so item 0 must be the
        // placeholder.
        if (this.service.accountSpinner.getSelectedItemPosition() == 0) {
            this.errorBuilder.setMessage(this.service.getResources().getString(R.string.plsselectacno));
            this.errorBuilder.show();
            return;
        }
        // Only an exactly empty string fails; spaces pass.
        if (this.service.mobileEdit.getText().toString().equals("")) {
            this.errorBuilder.setMessage(this.service.getResources().getString(R.string.plsentermobileno));
            this.errorBuilder.show();
            return;
        }
        if (this.service.amountEdit.getText().toString().equals("")) {
            this.errorBuilder.setMessage(this.service.getResources().getString(R.string.plsenteramout));
            this.errorBuilder.show();
            return;
        }
        this.service.progressDialog.show();
        // A new handler and thread are made on every click that passes.
        Handler handler = new ConfirmScreenHandler(this);
        new SubmitRequestThread2(this, handler).start();
    }
}

/*
 * Requires non-empty transaction PIN and OTP fields on the `TigoService` screen, in that order,
 * before showing its progress dialog and starting `ConfirmRequestThread2` with a
 * `ConfirmResultHandler2` built from this listener. A missing value only shows an `errorBuilder`
 * message; focus and stored values are left unchanged.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

class ConfirmClickListener3 implements View.OnClickListener {
    final TigoService service;
    final AlertDialog.Builder errorBuilder;
    /**
     * `finishBuilder` is not used in `onClick`. It stays reachable through this listener.
     */
    final AlertDialog.Builder finishBuilder;

    ConfirmClickListener3(TigoService service, AlertDialog.Builder errBuilder, AlertDialog.Builder finishBuilder) {
        this.service = service;
        this.errorBuilder = errBuilder;
        this.finishBuilder = finishBuilder;
    }

    @Override
    public void onClick(View v) {
        // `TextUtils.isEmpty` is true only for null or zero length, so a string of spaces passes.
        if (TextUtils.isEmpty(this.service.trnPinEdit.getText().toString())) {
            this.errorBuilder.setMessage(R.string.plsentertrnpin1);
            this.errorBuilder.show();
        } else if (TextUtils.isEmpty(this.service.otpEdit.getText().toString())) {
            this.errorBuilder.setMessage(R.string.plsenterOTP);
            this.errorBuilder.show();
        } else {
            service.progressDialog.show();
            Handler handler = new ConfirmResultHandler2(this);
            new ConfirmRequestThread2(this, handler).start();
        }
    }
}

/*
 * Requires a non-empty OTP on the `eCashRegistration` screen. It then shows `pd65` and starts
 * `ConfirmRequestThread5` with a `ConfirmResultHandler5` built from this listener. An empty OTP
 * only shows an `errorBuilder` message and returns.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

class ConfirmClickListener7 implements View.OnClickListener {
    final eCashRegistration activity;
    final AlertDialog.Builder errorBuilder;
    /**
     * `successBuilder` is not read in `onClick`. It is held for code given this listener.
     */
    final AlertDialog.Builder successBuilder;

    ConfirmClickListener7(eCashRegistration activity, AlertDialog.Builder errorBuilder, AlertDialog.Builder successBuilder) {
        this.activity = activity;
        this.errorBuilder = errorBuilder;
        this.successBuilder = successBuilder;
    }

    @Override
    public void onClick(View v) {
        String otpValue = activity.OtpPin.getText().toString();
        // `TextUtils.isEmpty` treats only null or an empty string as empty, so whitespace passes.
        if (TextUtils.isEmpty(otpValue)) {
            errorBuilder.setMessage(activity.getString(R.string.plsenterOTP));
            errorBuilder.show();
            return;
        }
        activity.pd65.show();
        Handler handler = new ConfirmResultHandler5(this);
        Thread requestThread = new ConfirmRequestThread5(this, handler);
        requestThread.start();
    }
}

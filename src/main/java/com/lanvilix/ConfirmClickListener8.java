/*
 * Handles a confirm tap for changing the eCash registration. It requires a non-empty OTP, then
 * shows progressDialog66 and starts a ConfirmRequestThread6. ConfirmResultHandler6 later reports
 * the result through one of the two builders held here.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

class ConfirmClickListener8 implements View.OnClickListener {
    final eCashUpdateRegistration activity;
    final AlertDialog.Builder errorBuilder;
    final AlertDialog.Builder successBuilder;
    ConfirmClickListener8(eCashUpdateRegistration activity,AlertDialog.Builder errorBuilder,AlertDialog.Builder successBuilder){
        this.activity = activity;
        this.errorBuilder = errorBuilder;
        this.successBuilder = successBuilder;
    }
    @Override
    public void onClick(View v) {
        // TextUtils.isEmpty rejects only the zero-length string, so an OTP made of spaces still
        // passes.
        if (TextUtils.isEmpty(activity.otpInput.getText()
                .toString())) {

            errorBuilder.setMessage(activity.getString(R.string.plsenterOTP));
            errorBuilder.show();
            return;
        }

        activity.progressDialog66.show();

        // The handler is created here on the UI thread. ConfirmResultHandler6 relies on the
        // implicit Handler() constructor, so it delivers its result on this thread's looper.
        final Handler handler = new ConfirmResultHandler6(this);

        Thread workerThread = new ConfirmRequestThread6(this,handler);
        workerThread.start();
    }

}

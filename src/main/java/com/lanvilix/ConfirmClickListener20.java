/*
 * Confirms a `schoolfeecollection` request by checking, in order, the OTP when
 * `activity.otpRequired` is set, then the transaction PIN, then connectivity. It stops at the
 * first failure with a `dialogBuilder` message. Because the OTP comes first, an empty OTP is
 * reported before an empty PIN. When all checks pass, `progressDialog110` is shown and
 * `ConfirmRequestThread10` starts with a `ConfirmResultHandler8` built from this listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

class ConfirmClickListener20 implements View.OnClickListener {
    final schoolfeecollection activity;
    final EditText otpField;
    final AlertDialog.Builder dialogBuilder;
    final EditText trnPinField;
    /**
     * `formLayout`, `resultLayout` and `resultMessageView` are not read here.
     * `ConfirmRequestThread10` and `ConfirmResultHandler8` receive this listener and, with it,
     * these views.
     */
    final FrameLayout formLayout;
    final FrameLayout resultLayout;
    final TextView resultMessageView;

    ConfirmClickListener20(schoolfeecollection activity, EditText otpField, AlertDialog.Builder dialogBuilder,
                         EditText trnPinField, FrameLayout formLayout, FrameLayout resultLayout,
                         TextView resultMessageView) {
        this.activity = activity;
        this.otpField = otpField;
        this.dialogBuilder = dialogBuilder;
        this.trnPinField = trnPinField;
        this.formLayout = formLayout;
        this.resultLayout = resultLayout;
        this.resultMessageView = resultMessageView;
    }

    @Override
    public void onClick(View v) {
        // A failed check only shows a message and refocuses the field; no activity field is
        // blanked here.
        if (activity.otpRequired && otpField.getText().toString().length() == 0) {
            dialogBuilder.setMessage(R.string.plsenterOTP);
            dialogBuilder.show();
            otpField.requestFocus();
            return;
        }

        if (trnPinField.getText().toString().length() == 0) {
            dialogBuilder.setMessage(R.string.plsentertrnpin1);
            dialogBuilder.show();
            trnPinField.requestFocus();
            return;
        }

        if (!SessionActivity.isNetworkAvailable(activity)) {
            dialogBuilder.setMessage(R.string.connotavailable);
            dialogBuilder.show();
            return;
        }

        activity.progressDialog110.show();
        // The handler is created before the thread, on the thread running `onClick`.
        ConfirmResultHandler8 resultHandler = new ConfirmResultHandler8(this);
        new ConfirmRequestThread10(this, resultHandler).start();
    }
}

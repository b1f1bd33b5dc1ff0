/*
 * Validates the e-cash registration form: an account must be chosen and an alias entered. It then
 * shows pd65 and starts a SubmitRequestThread3 with a SubmitResultHandler4.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;

class SubmitClickListener9 implements View.OnClickListener {
    final eCashRegistration activity;
    final AlertDialog.Builder builder;

    SubmitClickListener9(eCashRegistration activity, AlertDialog.Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {

        // Position 0 is the placeholder, so the check is by index rather than by text.
        if (activity.accountSpinner.getSelectedItemPosition()==0) {
            builder.setMessage(R.string.error_select_acc_no);
            builder.show();
        } else if (activity.etAlias.getText().toString().equals("")) {
            builder.setMessage(R.string.error_enter_alias);
            builder.show();
        } else
        {
            // The progress dialog is shown before the request thread starts.
            activity.pd65.show();
            Handler handler = new SubmitResultHandler4(this);
            Thread requestThread = new SubmitRequestThread3(this, handler);

            requestThread.start();
        }
    }
}

/*
 * Checks the update-registration form, then starts PreviewRequestThread2 and PreviewResultHandler;
 * both get this listener, which is how they reach the activity and builder.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;

class SubmitClickListener10 implements View.OnClickListener
{
    final eCashUpdateRegistration activity;
    final AlertDialog.Builder builder;
    SubmitClickListener10(eCashUpdateRegistration activity,AlertDialog.Builder builder){
        this.activity = activity;
        this.builder = builder;
    }
    @Override
    public void onClick(View v) {
        // Position 0 counts as no account chosen. Each failed check shows one message and returns,
        // so only the first problem is reported and no request starts.
        if (activity.accountSpinner.getSelectedItemPosition() == 0)
        {
            builder.setMessage(R.string.error_select_acc_no);
            builder.show();
            return;
        }
        if (activity.aliasInput.getText().toString().equals(""))
        {
            builder.setMessage(R.string.error_enter_alias);
            builder.show();
            return;
        }

        if (activity.reasonInput.getText().toString().equals(""))
        {
            builder.setMessage(R.string.error_enter_reason);
            builder.show();
            return;
        }
        activity.progressDialog66.show();

        // Created here on the UI thread, so its callbacks run there and can update views.
        final Handler handler = new PreviewResultHandler(this);

        Thread workerThread = new PreviewRequestThread2(this,handler);
        workerThread.start();
    }

}

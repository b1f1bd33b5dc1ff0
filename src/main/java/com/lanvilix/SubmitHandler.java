/*
 * Applies the result of SubmitThread on the main thread. On success it fills the confirm table
 * with the values SubmitListener stored in the activity and shows that table in place of the input
 * tables. On failure the input and confirm tables are all hidden. Either way the submit row is
 * hidden and the message view shows the outcome.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class SubmitHandler extends Handler
{
    final SubmitListener listener;

    SubmitHandler(SubmitListener paramSubmitListener)
    {
        listener = paramSubmitListener;
    }

    public void handleMessage(Message paramMessage)
    {
        listener.activity.progressDialog35.dismiss();
        if (listener.activity.added)
        {
            listener.cnfAccountText.setText(listener.activity.accountNo);
            listener.cnfFirstNameText.setText(listener.activity.firstName);
            listener.cnfLastNameText.setText(listener.activity.lastName);
            listener.cnfEmailText.setText(listener.activity.email);
            listener.cnfBankText.setText(listener.activity.bankName);
            listener.cnfBranchText.setText(listener.activity.branchName);
            listener.submitFrame.setVisibility(View.GONE);
            listener.activity.ownTable.setVisibility(View.GONE);
            listener.activity.otherTable.setVisibility(View.GONE);

            listener.activity.confirmTable.setVisibility(View.VISIBLE);
        }else
        {
            listener.submitFrame.setVisibility(View.GONE);
            listener.activity.ownTable.setVisibility(View.GONE);
            listener.activity.otherTable.setVisibility(View.GONE);
            listener.activity.confirmTable.setVisibility(View.GONE);
        }
        // On success message is empty, so this clears any earlier text; on failure it holds the
        // error to show.
        listener.activity.submitTable.setVisibility(View.GONE);
        listener.activity.messageView.setText(listener.activity.message);
    }
}

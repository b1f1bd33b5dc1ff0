/*
 * Applies the outcome of a deposit preview to the two frame layouts of the screen, using what
 * PreviewThread3 leaves in screen.success and screen.resultMessage. A failure clears the preview
 * fields and shows the message in the entry layout. A success copies the returned values into the
 * confirmation views and switches to the second layout.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class PreviewResultHandler2 extends Handler {
    private final SubmitClickListener15 listener;

    PreviewResultHandler2(SubmitClickListener15 listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        listener.screen.progressDialog101.dismiss();
        if (!listener.screen.success) {
            listener.frameLayout1.setVisibility(View.VISIBLE);
            listener.frameLayout2.setVisibility(View.GONE);
            // Blanking every preview field keeps values from an earlier request from reaching the
            // confirmation views after a failed one.
            listener.screen.schemeName = "";
            listener.screen.accountType = "";
            listener.screen.currencyCode = "";
            listener.screen.depositAmount = "";
            listener.screen.months = "";
            listener.screen.days = "";
            listener.screen.debitAccountNo = "";
            listener.screen.creditAccountNo = "";
            listener.screen.period = "";
            listener.screen.interestRate = "";
            listener.screen.interestType = "";
            listener.screen.maturityAmount = "";
            listener.screen.maturityDate = "";
            listener.screen.messageView.setText(listener.screen.resultMessage);
        } else {
            listener.confDepScheme.setText(listener.screen.schemeName);
            listener.confAmount.setText(listener.screen.depositAmount);
            listener.confPeriod.setText(listener.screen.period);
            listener.confDrAcNo.setText(listener.screen.debitAccountNo);
            listener.confCrAcNo.setText(listener.screen.creditAccountNo);
            listener.confIntRate.setText(listener.screen.interestRate);
            listener.confIntType.setText(listener.screen.interestType);
            listener.confMatAmt.setText(listener.screen.maturityAmount);
            listener.confMatDate.setText(listener.screen.maturityDate);
            listener.schemeSpinner.setSelection(0);
            listener.debitSpinner.setSelection(0);
            listener.creditSpinner.setSelection(0);
            listener.frameLayout1.setVisibility(View.GONE);
            listener.frameLayout2.setVisibility(View.VISIBLE);
            // Reset after display so that success reads false until a later run sets it;
            // PreviewThread3 also clears it when it starts.
            listener.screen.success = false;
        }
    }
}

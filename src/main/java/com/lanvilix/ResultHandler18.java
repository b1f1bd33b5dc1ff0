/*
 * On any message, dismisses the calculator's progressDialog88 and copies resultMessage into the
 * listener's messageView.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;

class ResultHandler18 extends Handler {
    final LoanSubmitListener submitListener;

    ResultHandler18(LoanSubmitListener loanSubmitListener) {
        this.submitListener = loanSubmitListener;
    }

    @Override
    public void handleMessage(Message msg) {
        this.submitListener.calculator.progressDialog88.dismiss();
        // resultSuccess must be non-null here, because booleanValue() on a null Boolean throws
        // NullPointerException before the message is shown.
        if (this.submitListener.calculator.resultSuccess.booleanValue()) {
        }
        this.submitListener.messageView.setText(this.submitListener.calculator.resultMessage);
    }
}

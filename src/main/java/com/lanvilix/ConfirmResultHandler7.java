/*
 * Shows the outcome of a confirm request on the handler's thread once the worker signals. It
 * dismisses the progress dialog, puts the form back on its first frame, and clears the account
 * choice, the entry fields, the PIN and the terms box. It then opens the dialog builder with
 * errorMsg, where an empty errorMsg counts as success.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

class ConfirmResultHandler7 extends Handler {

    private final ConfirmClickListener12 clickListener;

    ConfirmResultHandler7(ConfirmClickListener12 clickListener) {

        super();
        this.clickListener = clickListener;
    }

    @Override
    public void handleMessage(Message msg) {

        clickListener.activity.progressDialog81.dismiss();

        // Both branches reset the same widgets and only the else branch rewrites the message, so a
        // non-empty errorMsg reaches the dialog as it stands.
        if (clickListener.activity.errorMsg.length() > 0) {
            clickListener.frameLayout1.setVisibility(FrameLayout.VISIBLE);
            clickListener.frameLayout2.setVisibility(FrameLayout.GONE);
            clickListener.cmbDrAcNo.setSelection(0);
            clickListener.txtCnfDrAcNo.setText("");
            clickListener.txtCnfMobileNo.setText("");
            clickListener.chkTerms.setChecked(false);
            clickListener.txtTrnPin.setText("");

        } else {
           
           
           
            clickListener.frameLayout1.setVisibility(FrameLayout.VISIBLE);
            clickListener.frameLayout2.setVisibility(FrameLayout.GONE);
            clickListener.cmbDrAcNo.setSelection(0);
            clickListener.txtCnfDrAcNo.setText("");
            clickListener.txtCnfMobileNo.setText("");
            clickListener.chkTerms.setChecked(false);
            clickListener.txtTrnPin.setText("");
            clickListener.activity.errorMsg = clickListener.activity.getResources()
                    .getString(R.string.fundsuccemsg);
             

        }
        // The text comes only from errorMsg; the contents of the Message are not read.
        clickListener.builder.setMessage(clickListener.activity.errorMsg);
        clickListener.builder.show();

    }
}

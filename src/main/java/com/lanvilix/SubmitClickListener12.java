/*
 * Handles Submit on the link-your-phone screen. It checks the network first, then the account
 * choice, and stops at the first failure with a dialog. When both pass, it stores the chosen
 * account and the session mobile number on the activity, clears the second-step values, shows the
 * progress dialog and starts SubmitRequestThread4 with a SubmitResultHandler5.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

class SubmitClickListener12 implements View.OnClickListener {

    final kitslinkyourphone activity;
    final AlertDialog.Builder builder;
    final Spinner cmbDrAcNo;
    final FrameLayout frameLayout1;
    final FrameLayout frameLayout2;
    final TextView txtCnfDrAcNo;
    final TextView txtCnfMobileNo;
    final CheckBox chkTerms;
    final EditText txtTrnPin;
    final TableLayout tblOTP;

    SubmitClickListener12(kitslinkyourphone activity, AlertDialog.Builder builder,
            Spinner cmbDrAcNo, FrameLayout frameLayout1,
            FrameLayout frameLayout2, TextView txtCnfDrAcNo,
            TextView txtCnfMobileNo, CheckBox chkTerms, EditText txtTrnPin,
            TableLayout tblOTP) {

        this.activity = activity;
        this.builder = builder;
        this.cmbDrAcNo = cmbDrAcNo;
        this.frameLayout1 = frameLayout1;
        this.frameLayout2 = frameLayout2;
        this.txtCnfDrAcNo = txtCnfDrAcNo;
        this.txtCnfMobileNo = txtCnfMobileNo;
        this.chkTerms = chkTerms;
        this.txtTrnPin = txtTrnPin;
        this.tblOTP = tblOTP;
    }

    @Override
    public void onClick(View v) {

        if (!SessionActivity.isNetworkAvailable(activity)) {
            builder.setMessage(R.string.connotavailable);
            builder.show();
            return;
        }

        // The placeholder item is matched against R.string.select ignoring case, and focus returns
        // to the spinner.
        if (cmbDrAcNo.getSelectedItem().toString()
                .equalsIgnoreCase(activity.getResources().getString(R.string.select))) {
            builder.setMessage(R.string.plsselectacno);
            builder.show();
            cmbDrAcNo.requestFocus(0);
            return;
        }

        activity.strDrACNo = cmbDrAcNo.getSelectedItem().toString();
        activity.strMobileNo = SessionActivity.customerMobileNo;
        // Blanking the PIN, OTP, sent flags and scroll id, and clearing OTPEnabled, keeps values
        // from an earlier attempt out of this request.
        activity.strTrnPin = "";
        activity.strOTPPin = "";
        activity.strEmailSent = "";
        activity.strSMSSent = "";
        activity.strScrollID = "";
        activity.OTPEnabled = false;
        activity.progressDialog81.show();

        // The handler is created on the UI thread inside onClick, so the worker's result is
        // handled there. The dialog is shown first, so it covers the whole request.
        Handler handler = new SubmitResultHandler5(this);

        new SubmitRequestThread4(this, handler).start();
    }
}

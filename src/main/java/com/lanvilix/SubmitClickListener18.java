/*
 * Checks a withdrawal request when tapped: a group code must be chosen in the spinner, the amount
 * must not be empty, and the network must be available. When all pass, it shows the activity's
 * waitDialog and starts SubmitThread4 with a ResultHandler24 built on this listener. Each failure
 * shows builder with its message and returns.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

class SubmitClickListener18 implements View.OnClickListener {
    final requestwithdraw activity;
    final Spinner spinner;
    final AlertDialog.Builder builder;
    final EditText amountField;
    final EditText reasonField;
    final TextView msgView;

    SubmitClickListener18(requestwithdraw activity, Spinner spinner,
                        AlertDialog.Builder builder, EditText amountField,
                        EditText reasonField, TextView msgView) {
        this.activity = activity;
        this.spinner = spinner;
        this.builder = builder;
        this.amountField = amountField;
        this.reasonField = reasonField;
        this.msgView = msgView;
    }

    @Override
    public void onClick(View v) {
        ResultHandler24 handler;
        if (spinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select))) {
            builder.setMessage(R.string.plsentergroupcode);
            builder.show();
            spinner.requestFocus(0);
            activity.accountNo = "";
            return;
        }

        // groupCode is the spinner's displayed text, while accountNo comes from
        // SessionActivity.pickerValues at the same position. That list must follow the spinner's
        // item order.
        activity.groupCode = spinner.getSelectedItem().toString();
        activity.accountNo = SessionActivity.pickerValues.get(spinner.getSelectedItemPosition()).toString();

        if (amountField.getText().toString().length() == 0) {
            builder.setMessage(R.string.plsenteramout);
            builder.show();
            amountField.requestFocus(0);
            activity.amount = "";
            return;
        }

        // The amount is stored only once it is non-empty. The network check after it returns
        // without blanking groupCode, accountNo or amount.
        activity.amount = amountField.getText().toString();

        if (!SessionActivity.isNetworkAvailable(activity.host())) {
            builder.setMessage(R.string.connotavailable);
            builder.show();
            return;
        }

        activity.waitDialog.show();
        handler = new ResultHandler24(this);
        new SubmitThread4(this, handler).start();
    }
}

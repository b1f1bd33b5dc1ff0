/*
 * Handles the submit button. It checks the inputs in a fixed order and stops at the first failing
 * rule, showing the shared alert and usually moving focus. The order is: old, new and confirm
 * fields non-empty; old differs from new; new equals confirm; network available. Only when every
 * check passes does it show the progress dialog and start ChangePasswordRequestThread with a fresh
 * ResultHandler.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class SubmitClickListener implements View.OnClickListener {
    final ChangePasswordNew changePasswordNew;
    final EditText oldPasswordField;
    final AlertDialog.Builder alertBuilder;
    final EditText newPasswordField;
    final EditText confirmPasswordField;
    final TextView resultView;

    SubmitClickListener(ChangePasswordNew changePasswordNew, EditText oldPasswordField, AlertDialog.Builder alertBuilder, EditText newPasswordField, EditText confirmPasswordField, TextView resultView) {
        this.changePasswordNew = changePasswordNew;
        this.oldPasswordField = oldPasswordField;
        this.alertBuilder = alertBuilder;
        this.newPasswordField = newPasswordField;
        this.confirmPasswordField = confirmPasswordField;
        this.resultView = resultView;
    }

    @Override
    public void onClick(View v) {
        if (oldPasswordField.getText().toString().length() == 0) {
            alertBuilder.setMessage(R.string.plsenteroldpassword);
            alertBuilder.show();
            oldPasswordField.requestFocus();
            return;
        }
        if (newPasswordField.getText().toString().length() == 0) {
            alertBuilder.setMessage(R.string.plsenternewpassword);
            alertBuilder.show();
            newPasswordField.requestFocus();
            return;
        }
        if (confirmPasswordField.getText().toString().length() == 0) {
            alertBuilder.setMessage(R.string.plsenterconfirmpassword);
            alertBuilder.show();
            confirmPasswordField.requestFocus();
            return;
        }
        // The comparison ignores case, so "Abc" followed by "aBC" is rejected as unchanged. Focus
        // goes to the confirm field here.
        if (oldPasswordField.getText().toString().equalsIgnoreCase(newPasswordField.getText().toString())) {
            alertBuilder.setMessage(R.string.oldnewpasswordcannotbesame);
            alertBuilder.show();
            confirmPasswordField.requestFocus();
            return;
        }
        // This match is case-sensitive, unlike the old-versus-new check above.
        if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
            alertBuilder.setMessage(R.string.newandconfirmpasswordsame);
            alertBuilder.show();
            confirmPasswordField.requestFocus();
            return;
        }

        // The network is checked only after the inputs pass, so invalid input is reported even
        // when offline.
        if (!SessionActivity.isNetworkAvailable(changePasswordNew)) {
            alertBuilder.setMessage(R.string.connotavailable);
            alertBuilder.show();
            return;
        }

        resultView.setText(changePasswordNew.resultMessage);

        changePasswordNew.progressDialog3.show();

        // The handler is created here on the UI thread so that its handleMessage runs there. Each
        // accepted click creates a new handler and a new worker thread.
        final Handler handler = new ResultHandler(this);
        new ChangePasswordRequestThread(this, handler).start();
    }
}

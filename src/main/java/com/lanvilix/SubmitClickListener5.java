/*
 * Validates the MPin change form in a fixed chain: old, new and confirm MPin entered, old differs
 * from new, and new equals confirm. Only the first failure is shown, using literal English text.
 * The network is checked only after all of these pass. It then puts the activity's message into
 * messageView, shows the progress dialog and starts a RequestThread2 with a ResultHandler10, both
 * given this listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class SubmitClickListener5 implements View.OnClickListener {
  final EditText oldPasswordField;
  final EditText newPasswordField;
  final EditText confirmPasswordField;
  final AlertDialog.Builder alertBuilder;
  final TextView messageView;
  final changepasswordMPin activity;

  SubmitClickListener5(changepasswordMPin aActivity, final EditText aOldPasswordField, final AlertDialog.Builder aAlertBuilder,
      final EditText aNewPasswordField, final EditText aConfirmPasswordField, final TextView aMessageView) {
    activity = aActivity;
    oldPasswordField = aOldPasswordField;
    alertBuilder = aAlertBuilder;
    newPasswordField = aNewPasswordField;
    confirmPasswordField = aConfirmPasswordField;
    messageView = aMessageView;
  }

  @Override
  public void onClick(final View aButtonView) {

    if (oldPasswordField.getText().toString().length() == 0) {
      alertBuilder.setMessage("Please enter Old MPin");
      alertBuilder.show();
      oldPasswordField.requestFocus();
    }

    else if (newPasswordField.getText().toString().length() == 0) {
      alertBuilder.setMessage("Please enter New MPin");
      alertBuilder.show();
      newPasswordField.requestFocus();
    }

    else if (confirmPasswordField.getText().toString().length() == 0) {
      alertBuilder.setMessage("Please enter Confirm MPin");
      alertBuilder.show();
      confirmPasswordField.requestFocus();
    }

    else if (oldPasswordField.getText().toString().equalsIgnoreCase(newPasswordField.getText().toString())) {
      alertBuilder.setMessage("Old MPin & New MPin must not be same");
      alertBuilder.show();
      confirmPasswordField.requestFocus();
    }
    else if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
      alertBuilder.setMessage("New MPin & Confirm MPin must be same");
      alertBuilder.show();
      confirmPasswordField.requestFocus();
    } else {

      // This is the only branch that returns early; every failure above simply ends the else-if
      // chain.
      if (!SessionActivity.isNetworkAvailable(activity)) {
        alertBuilder.setMessage(R.string.connotavailable);
        alertBuilder.show();
        return;
      }
      // activity.message is shown before the request starts.
      messageView.setText(activity.message);

      activity.progressDialog52.show();

      final Handler handler = new ResultHandler10(this);

      new RequestThread2(this, handler).start();
    }

  }
}

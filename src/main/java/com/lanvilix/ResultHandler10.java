/*
 * Reports the result of a password change on receipt of any message. It closes the progress
 * dialog, shows the activity's message and empties the old, new and confirm password fields. When
 * activity.passwordChanged is true, it also raises an alert.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

class ResultHandler10 extends Handler {
  final SubmitClickListener5 submitListener;

  ResultHandler10(final SubmitClickListener5 aSubmitClickListener) {
    submitListener = aSubmitClickListener;
  }

  @Override
  public void handleMessage(final Message msg) {

    submitListener.activity.progressDialog52.dismiss();
    // The view is filled before the alert branch reassigns activity.message, so it shows the value
    // the request left behind and not the alert text.
    submitListener.messageView.setText(submitListener.activity.message);
    submitListener.oldPasswordField.setText("");
    submitListener.newPasswordField.setText("");
    submitListener.confirmPasswordField.setText("");
    if (submitListener.activity.passwordChanged) {
      AlertDialog.Builder mobAlertBuilder = new AlertDialog.Builder(submitListener.activity);
      mobAlertBuilder.setTitle(R.string.bank_name);
      mobAlertBuilder.setNeutralButton(R.string.ok, new LoginAgainListener(this));
      mobAlertBuilder.setMessage(submitListener.activity.getResources().getText(R.string.trnpwdpasswordchg1) + "\n"
          + submitListener.activity.getResources().getText(R.string.loginagain));
      // activity.message is set to the same two-part text the alert shows: trnpwdpasswordchg1,
      // then a newline, then loginagain.
      submitListener.activity.message =
          submitListener.activity.getResources().getText(R.string.trnpwdpasswordchg1) + "\n"
              + submitListener.activity.getResources().getText(R.string.loginagain);
      mobAlertBuilder.show();
    }

  }
}

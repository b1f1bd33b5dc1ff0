/*
 * Receives the worker's empty message on the thread where it was created, which is the UI thread,
 * because SubmitClickListener builds it inside onClick. The message content is ignored, and
 * everything comes from the activity's shared fields. It always dismisses the progress dialog and
 * shows resultMessage. It builds the confirmation dialog only on success. For a login password it
 * also stores the typed new password in preferences under SessionActivity.accessPasswordKey.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

class ResultHandler extends Handler {
    final SubmitClickListener submitClickListener;

    ResultHandler(SubmitClickListener submitClickListener) {
        this.submitClickListener = submitClickListener;
    }

    @Override
    public void handleMessage(Message msg) {
        submitClickListener.changePasswordNew.progressDialog3.dismiss();
        // This shows the worker's message. Overwriting resultMessage further down does not change
        // the text already set on the view.
        submitClickListener.resultView.setText(submitClickListener.changePasswordNew.resultMessage);
        if (submitClickListener.changePasswordNew.success == true) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(submitClickListener.changePasswordNew);
            alertBuilder.setTitle(R.string.bank_name);
            alertBuilder.setNeutralButton(R.string.ok,
                    new ResultDismissListener(this));
            System.out.println("Pwd : 0");
            if (submitClickListener.changePasswordNew.passwordType == 0) {// change login password
                // Saves the text currently in the new-password field, which is the same text the
                // worker sent unless the field changed meanwhile.
                PreferenceHelper.putString(submitClickListener.changePasswordNew.getApplicationContext(), SessionActivity.accessPasswordKey, submitClickListener.newPasswordField.getText().toString());
                System.out.println("Pwd : 1");
                alertBuilder.setMessage(submitClickListener.changePasswordNew.getResources().getText(R.string.passwordchg));
                submitClickListener.changePasswordNew.resultMessage = "2131493382";
            } else {// change transaction password
                System.out.println("Pwd : 2");
                alertBuilder.setMessage(submitClickListener.changePasswordNew.getResources().getText(R.string.trnpwdpasswordchg) + "\n"
                        + submitClickListener.changePasswordNew.getResources().getText(R.string.loginagain));
                submitClickListener.changePasswordNew.resultMessage = "2131493638\n2131493310";
            }

            alertBuilder.show();
            System.out.println("Pwd : 3");
            System.out.println("2131493638\n2131493310");
            System.out.println(submitClickListener.changePasswordNew.resultMessage);
            System.out.println("abc : " + submitClickListener.changePasswordNew.getResources().getText(R.string.passwordchg) + "\n"
                    + submitClickListener.changePasswordNew.getResources().getText(R.string.loginagain));
        }
    }
}

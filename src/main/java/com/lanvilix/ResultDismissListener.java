/*
 * Handles the OK button of the success dialog. After a login password change it closes this screen
 * and opens ChangeTransactionPassword. After a transaction password change it finishes the screen
 * and kills the process, so the user has to start the app again. The finish-and-kill step is tried
 * up to three times, and the last failure is swallowed.
 */
package com.lanvilix;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

class ResultDismissListener implements DialogInterface.OnClickListener {
    final ResultHandler resultHandler;

    ResultDismissListener(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Only login-password mode (passwordType 0) continues inside the app. Every other value
        // ends the process.
        if (resultHandler.submitClickListener.changePasswordNew.passwordType == 0) {
            resultHandler.submitClickListener.changePasswordNew.finish();
            Intent intent = new Intent(resultHandler.submitClickListener.changePasswordNew, ChangeTransactionPassword.class);
            resultHandler.submitClickListener.changePasswordNew.startActivity(intent);
        } else {
            try {
                resultHandler.submitClickListener.changePasswordNew.finish();
                Process.killProcess(Process.myPid());
            } catch (Exception e) {
                try {
                    resultHandler.submitClickListener.changePasswordNew.finish();
                    Process.killProcess(Process.myPid());
                } catch (Exception ex) {
                    try {
                        resultHandler.submitClickListener.changePasswordNew.finish();
                        Process.killProcess(Process.myPid());
                    } catch (Exception ex2) {
                    }
                }
            }
        }
    }
}

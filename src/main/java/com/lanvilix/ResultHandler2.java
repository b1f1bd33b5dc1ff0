/*
 * Handles the reply to a password change. It dismisses the progress dialog, shows the result text
 * and clears all three password fields on every outcome. Only when the result equals the localized
 * password-changed string does it build an alert with the bank name as title, a single OK button
 * and a second line taken from the login-again string.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

class ResultHandler2 extends Handler {
	final PasswordSubmitListener submitListener;

	ResultHandler2(PasswordSubmitListener submitListener) {
		this.submitListener = submitListener;
	}

	@Override
	public void handleMessage(Message msg) {
		submitListener.activity.progressDialog4.dismiss();
		submitListener.messageView.setText(submitListener.activity.resultMessage);
		submitListener.oldPasswordField.setText("");
		submitListener.newPasswordField.setText("");
		submitListener.confirmPasswordField.setText("");
		// The result is compared with the resource string, so other wording or a null result
		// returns here, with the fields already cleared.
		if (!submitListener.activity.getString(R.string.trnpwdpasswordchg).equals(submitListener.activity.resultMessage))
			return;
		AlertDialog.Builder bld = new AlertDialog.Builder(submitListener.activity);
		bld.setTitle(R.string.bank_name);
		// The button's listener is given this handler, not the activity.
		bld.setNeutralButton(R.string.ok, new RetryOnDismissListener(this));
		
		System.out.println("Pwd : 0");
		
		System.out.println("Pwd : 2");
		bld.setMessage(submitListener.activity.getResources().getText(R.string.trnpwdpasswordchg) + "\n" + submitListener.activity.getResources().getText(R.string.loginagain));
		
		submitListener.activity.resultMessage = "2131493638\n2131493310";
		
		bld.show();
		
		System.out.println("Pwd : 3");
		
		System.out.println("2131493638\n2131493310");
		
		System.out.println(submitListener.activity.resultMessage);
		
		System.out.println("abc : " + submitListener.activity.getResources().getText(R.string.passwordchg) + "\n" + submitListener.activity.getResources().getText(R.string.loginagain));

	}
}

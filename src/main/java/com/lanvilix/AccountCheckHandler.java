/*
 * Runs on the main thread after an account lookup finishes and applies what AccountCheckThread
 * left in the activity's fields. It first dismisses the progress dialog shown at the click. The
 * added flag then decides whether the name and email inputs are filled or cleared.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class AccountCheckHandler extends Handler
{
	final AccountCheckListener listener;

	AccountCheckHandler(AccountCheckListener paramAccountCheckListener)
	{
		listener = paramAccountCheckListener;
	}

	public void handleMessage(Message paramMessage)
	{
		listener.activity.progressDialog35.dismiss();
		if (listener.activity.added)
		{
			listener.firstNameInput.setText(listener.activity.firstName);
			listener.lastNameInput.setText(listener.activity.lastName);
			listener.emailInput.setText(listener.activity.email);
			listener.activity.messageView.setText(listener.activity.message);
			listener.activity.toggleTableVisibility(listener.activity.messageView, listener.activity.messageTable);
		}
		else
		{
			listener.firstNameInput.setText("");
			listener.lastNameInput.setText("");
			listener.emailInput.setText("");
			listener.activity.messageView.setText(listener.activity.message);
			listener.activity.toggleTableVisibility(listener.activity.messageView, listener.activity.messageTable);
			// Only the failure path also raises a toast, so the message shows both in the message
			// view and briefly over the screen.
			Toast.makeText(listener.activity, listener.activity.message, Toast.LENGTH_SHORT).show();
		}
	}
}

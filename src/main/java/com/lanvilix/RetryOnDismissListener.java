/*
 * Dialog button handler that dismisses the dialog and then calls the activity's logout. If logout
 * throws, it is called again, up to three attempts in total, and an exception from the third
 * attempt is caught and ignored.
 */
package com.lanvilix;

import android.content.DialogInterface;

class RetryOnDismissListener implements DialogInterface.OnClickListener {

	private final ResultHandler2 resultHandler;

	RetryOnDismissListener(ResultHandler2 resultHandler) {
		this.resultHandler = resultHandler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		try {
			resultHandler.submitListener.activity.logout();
		} catch(Exception ex) {
             try {
                resultHandler.submitListener.activity.logout();
            } catch(Exception exc) {
                 try {
                    resultHandler.submitListener.activity.logout();
                } catch(Exception excp) {
                     
                 }
            }
		}
	}

}

package com.lanvilix;

import android.content.DialogInterface;

class RetryOnDismissListener implements DialogInterface.OnClickListener {

	private final ResultHandler resultHandler;

	RetryOnDismissListener(ResultHandler resultHandler) {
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

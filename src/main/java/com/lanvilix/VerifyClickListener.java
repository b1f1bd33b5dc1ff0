/*
 * On the confirm click, shows the shared spinner and starts VerifyWorker with a
 * VerifyResultHandler. No input is checked here because the request is built from values the SMS
 * receiver saved.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;

class VerifyClickListener implements View.OnClickListener {
	final RegisterMobile registerMobile;
	final AlertDialog.Builder errorDialog;
	final AlertDialog.Builder successDialog;

	VerifyClickListener(RegisterMobile registerMobile,
			AlertDialog.Builder errorDialog,
			AlertDialog.Builder successDialog) {
		this.registerMobile = registerMobile;
		this.errorDialog = errorDialog;
		this.successDialog = successDialog;
	}
	
	public void onClick(View v) {
		
		registerMobile.progressDialog22.show();
		final Handler handler = new VerifyResultHandler(this);
		Thread thread = new VerifyWorker(this, handler);
		thread.start();
		
	}
}

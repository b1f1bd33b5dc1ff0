/*
 * On any message, dismisses the calculator's progress dialog and then shows the calculator's
 * resultMessage in the listener's messageView, whatever success holds.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;

class ResultHandler13 extends Handler {
	final DepositClickListener listener;
	ResultHandler13(DepositClickListener parent) {
		super();
		this.listener = parent;
	}
	public void handleMessage(Message m) {
		listener.calculator.progressDialog59.dismiss();
		
		if(listener.calculator.success)
		{
			//Calculation succeeded.
		}
		else
		{
			//Calculation failed.
		}
		
		listener.messageView.setText(listener.calculator.resultMessage);
	}
}

/*
 * Closes the progress dialog, then shows resultMessage in the finish dialog when RESULTCODE is 0
 * and in the error dialog otherwise.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;

class ResultHandler3 extends Handler
{
	final ConfirmClickListener listener;
	ResultHandler3(ConfirmClickListener listener)
	{
		this.listener = listener;
	}
	public void handleMessage(Message msg) {
		listener.activity.progressDialog5.dismiss();
		// An exact string match, so a code such as 00 or a blank code goes to the error dialog.
		if(SessionActivity.getTagValue(listener.activity.responseText, "RESULTCODE").equals("0"))
		{
			listener.finishBuilder.setMessage(listener.activity.resultMessage);
			listener.finishBuilder.show();
		}
		else
		{
			listener.errorBuilder.setMessage(listener.activity.resultMessage);
			listener.errorBuilder.show();
		}
	}
};

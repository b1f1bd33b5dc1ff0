/*
 * Dismisses the activity's loading dialog whenever any message arrives, then hides the entry
 * layout in both cases, shows layout2 only when paymentSuccess is false, and puts the activity's
 * message text into messageView.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ProgressHandler extends Handler{
	final ConfirmClickListener18 listener;
	ProgressHandler(ConfirmClickListener18 listener){
		this.listener=listener;
	}
	@Override 
	public void handleMessage(Message msg){
	   listener.activity.loadingDialog.dismiss(); 
	   
	   if (!listener.activity.paymentSuccess)
	   {
		   listener.layout.setVisibility(View.GONE);
		   listener.layout2.setVisibility(View.VISIBLE);
	      
	   }
	   else {
		   listener.layout.setVisibility(View.GONE);
		   listener.layout2.setVisibility(View.GONE);
	   }
		listener.messageView.setText(listener.activity.message); 
	}
}

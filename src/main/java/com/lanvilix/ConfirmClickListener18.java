/*
 * Handles a confirm tap on the tax payment screen. Without a network it shows the unavailable
 * message and stops. Otherwise it shows the activity's loading dialog and starts a PaymentThread4,
 * which posts the payment and reports back through a ProgressHandler; both are built on this
 * listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

class ConfirmClickListener18 implements View.OnClickListener {
	final AlertDialog.Builder                     builder ;
	final FrameLayout layout ;
	final FrameLayout layout2 ;
	final TextView               messageView;
	final maketaxpayment activity ;
	
	ConfirmClickListener18( maketaxpayment activity,
			AlertDialog.Builder builder ,FrameLayout layout,FrameLayout layout2 ,TextView               messageView){
		this.activity=activity;
		this.builder=builder;
		this.layout=layout;
		this.layout2=layout2;
		this.messageView=messageView;
	}
	@Override 
	public void onClick (View v){

	    if(!SessionActivity.isNetworkAvailable(activity)) {

	           //No connectivity. Check your settings
	       builder.setMessage(R.string.connotavailable);
	       builder.show();
	             return;
	         } 
		
		 // The dialog opens before the worker starts. The worker gets this listener so it can
		 // reach the activity's request and result fields.
		 activity.loadingDialog.show();		
			ProgressHandler handler = new ProgressHandler(this);
			PaymentThread4 thread = new PaymentThread4(this,handler);
			thread.start();

	}
}

/*
 * Reports the outcome of the request that ConfirmClickListener9 starts, using the fields and
 * frames kept on that listener.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ConfirmHandler3 extends Handler {	
	final ConfirmClickListener9 parent;
	
	ConfirmHandler3(ConfirmClickListener9 parent){
		this.parent=parent;
	}
	
	@Override
	public void handleMessage(final Message msg) {  
		
		parent.activity.progressDialog.dismiss();
		
		// A failure shows frame2 again for a retry, while success hides both frames. The PIN and
		// OTP are emptied either way, and activity.message is then shown.
		if(!parent.activity.success){
			
			parent.pinField.setText("");
			
			parent.otpField.setText("");
			
			parent.frame1.setVisibility(View.GONE);
			parent.frame2.setVisibility(View.VISIBLE);
			
		}else{
			parent.frame1.setVisibility(View.GONE);
			parent.frame2.setVisibility(View.GONE);
			
			parent.pinField.setText("");
			
			parent.otpField.setText("");
		}
		
		parent.messageView.setText(parent.activity.message);
		
		parent.otpMessageView.setText("");
	}
}

/*
 * Shows the result of the ConfirmListener request. It dismisses progressDialog60, empties the PIN
 * and OTP fields, hides the first frame and puts screen.message into the message view.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ConfirmHandler2 extends Handler {
	final ConfirmListener listener;
	ConfirmHandler2(ConfirmListener listener) {
		this.listener=listener;
	}
	public void handleMessage(Message msg)    
	{   
		listener.screen.progressDialog60.dismiss();
     	  	// requestSucceeded decides whether the second frame is shown for a retry or hidden as
     	  	// well.
     	  	if (!listener.screen.requestSucceeded) {
     	  		listener.pinRef.setText("");
				listener.otpRef.setText("");
     	  		listener.fl1Ref.setVisibility(View.GONE);
  				listener.fl2Ref.setVisibility(View.VISIBLE);
     	  	}
      	  	   	else {
      	  	   		listener.fl1Ref.setVisibility(View.GONE);
  					listener.fl2Ref.setVisibility(View.GONE);
  					listener.pinRef.setText("");
				listener.otpRef.setText("");
      			}
      	  	listener.messageTextRef.setText(listener.screen.message);
      	  	listener.otpMessageTextRef.setText("");
         }
}

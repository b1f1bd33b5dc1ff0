/*
 * Updates the transaction screen once the request thread signals: dismisses the progress dialog,
 * clears the PIN and OTP entries and the OTP hint, and shows resultMessage.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ConfirmResultHandler9 extends Handler
{
	ConfirmClickListener21 clickListener;
	
	ConfirmResultHandler9(ConfirmClickListener21 clickListener)
	{
		this.clickListener = clickListener;
	}
	
	 @Override
	 public void handleMessage(Message msg) 
	 {
		 clickListener.transaction.progressDialog117.dismiss();
		 
       	 // frame2 is shown only when success is false. ConfirmThread8 sets success to true only
       	 // after a checksum-verified RESULTCODE of "0", so on success both frames are hidden.
       	 if (clickListener.transaction.success == false)
       	 {
       		 clickListener.pinField.setText("");
       		 clickListener.otpField.setText("");
       		 
       		 clickListener.frame1.setVisibility(View.GONE);
    		 clickListener.frame2.setVisibility(View.VISIBLE);
       		 
       	 }
       	 else
       	 {
       		 clickListener.frame1.setVisibility(View.GONE);
    		 clickListener.frame2.setVisibility(View.GONE);
    		 
    		 clickListener.pinField.setText("");
    		 clickListener.otpField.setText("");
       	 }
       	 
       	 clickListener.msgView.setText(clickListener.transaction.resultMessage);
       	 clickListener.otpMsgView.setText("");
       	 
	 }


}

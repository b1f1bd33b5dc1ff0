/*
 * Applies the outcome of the submit request on the UI thread, reading the fields that
 * DepositSubmitThread wrote on the screen before it sent its empty message. On failure it goes
 * back to the input form, clears the transaction state and shows the message. On success it fills
 * the confirmation labels and resets the input form. It then uses the SMSSENT and EMAILSENT values
 * to decide whether the OTP row is shown and whether the confirm step requires it.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class DepositSubmitHandler extends Handler {
	final DepositSubmitListener listener;
	/**
	 * No super constructor is named, so the implicit Handler() binds to the Looper of the creating
	 * thread. DepositSubmitListener creates this handler in onClick, so messages are handled on
	 * the UI thread.
	 */
	DepositSubmitHandler(DepositSubmitListener listener) {
		this.listener=listener;
	}
	public void handleMessage(Message msg) {
	 	listener.screen.progressDialog60.dismiss();
	  	if (!listener.screen.requestSucceeded) {
	  		listener.fl1.setVisibility(View.VISIBLE);
	  		listener.fl2.setVisibility(View.GONE);
	  		listener.screen.amount="";
	  		listener.screen.remarks="";
	  		listener.screen.emailSent="";
	  		listener.screen.smsSent="";
	  		listener.screen.scrollId="";
	  		listener.screen.otpRequired=false;
	  		listener.messageText.setText(listener.screen.message);
	 	}
	 	else {
	 		listener.fromAC.setText(listener.screen.debitAccount);
	 	    listener.toAC.setText(listener.screen.creditAccount);   
		    listener.amount.setText(listener.screen.amount);
		    listener.remarksText.setText(listener.screen.remarks);
	 		listener.amountInput.setText("");
	 		listener.remarks.setText("");
	 		listener.fromAccountNo.setSelection(0);
	 		listener.toAccountNo.setSelection(0);
	 		listener.fl1.setVisibility(View.GONE);
	 	    listener.fl2.setVisibility(View.VISIBLE);
	 	    listener.pin.requestFocus(0);
	 	  // Only the value "1", in any case, counts as sent. For example, SMS "1" with email "0"
	 	  // gives "** OTP Sent To : - SMS ", and both "1" gives "** OTP Sent To : - SMS  - Email".
	 	  if (!listener.screen.smsSent.equalsIgnoreCase("1") && !listener.screen.emailSent.equalsIgnoreCase("1")) {
				System.out.println("hi "+listener.screen.smsSent+":"+listener.screen.emailSent);
				listener.tblOTP.setVisibility(View.GONE);
				listener.screen.otpRequired=false;
				listener.otpMessageText.setText("");
			}
			else {
				System.out.println("hi "+listener.screen.smsSent+":"+listener.screen.emailSent);
				String otpMessage="** OTP Sent To : ";
				
				if (listener.screen.smsSent.equalsIgnoreCase("1")){
					otpMessage+= "- SMS ";
				}
				if (listener.screen.emailSent.equalsIgnoreCase("1")) {
					otpMessage+= " - Email";
				}
				Toast.makeText(listener.screen, otpMessage, Toast.LENGTH_SHORT).show();
				listener.tblOTP.setVisibility(View.VISIBLE);
				listener.screen.otpRequired=true;
				listener.otpMessageText.setText(otpMessage);
			}
	 	    // Cleared after use; the thread also sets it to false before each new request.
	 	    listener.screen.requestSucceeded=false;	    
	 	} 
	}
}

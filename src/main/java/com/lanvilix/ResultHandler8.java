/*
 * Applies the result of the first-step request. On failure it returns to the form, clears every
 * value held on the screen and shows the message. On success it fills the confirmation views, uses
 * smsSent and emailSent to decide whether the OTP row is needed, and switches to the confirmation
 * layout. The worker must set success and these screen fields before sending its message.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class ResultHandler8 extends Handler 
{
	   final SubmitListener2 listener;

	   ResultHandler8(SubmitListener2 listener)
	   {
	      this.listener = listener;
	   }

	   @Override
	   public void handleMessage(Message msg) 
	   {
	      listener.screen.progressDialog48.dismiss();

	      if(!listener.screen.success)
	      {
	        listener.formLayout.setVisibility(View.VISIBLE);
	        listener.confirmLayout.setVisibility(View.GONE);
	        listener.screen.otpRow.setVisibility(View.GONE);

	        // Clearing these stops a later submit from reusing the account, PIN or OTP values of
	        // the failed attempt.
	        listener.screen.accountNo = ""; 
			listener.screen.amount = "";
			listener.screen.mobileNo = "";
			listener.screen.withdrawAt = "";
			listener.screen.agentCode = "";
			listener.screen.currencyCode = "";
			listener.screen.trnPin = "";
			listener.screen.otpPin = "";
			listener.screen.emailSent = "";
			listener.screen.smsSent = "";
			listener.screen.scrollId = "";	   
			listener.screen.otpRequired = false;
	        
	        listener.screen.messageView.setText(listener.screen.message);
	      }else 
	      {
	        listener.accountNoView.setText(listener.screen.accountNo);
	        listener.amountView.setText(listener.screen.amount);
	        listener.mobileView.setText(listener.screen.mobileNo);
	        listener.withdrawAtView.setText(listener.screen.withdrawAt);
	        listener.agentCodeView.setText(listener.screen.agentCode);

	        // An OTP is required only when at least one flag is "1". With smsSent "1" and
	        // emailSent "0", the toast names only SMS.
	        if((!listener.screen.smsSent.equalsIgnoreCase("1")) && (!listener.screen.emailSent.equalsIgnoreCase("1")))
	        {
	          listener.screen.otpRow.setVisibility(View.GONE);
	          listener.screen.otpRequired = false;
	        }else 
	        {
	           String otpSentTo = "** OTP Sent To :  ";

	           if(listener.screen.smsSent.equalsIgnoreCase("1"))
	               otpSentTo += "- SMS ";

	           if(listener.screen.emailSent.equalsIgnoreCase("1"))
	               otpSentTo += " - Email";

	           Toast toast = Toast.makeText(listener.screen, otpSentTo, Toast.LENGTH_SHORT);

	           toast.show();

	           listener.screen.otpRow.setVisibility(View.VISIBLE);
	           listener.screen.otpRequired = true;
	        }

	        listener.formLayout.setVisibility(View.GONE);
	        listener.confirmLayout.setVisibility(View.VISIBLE);
	        listener.trnPinEdit.requestFocus(0); 
	        listener.screen.messageView.setText(""); 
	        // success is reset so that the next message is treated as a failure unless the worker
	        // sets it again.
	        listener.screen.success = false;
	      }       
	   }   
}

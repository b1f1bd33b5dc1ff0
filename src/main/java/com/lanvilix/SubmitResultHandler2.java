/*
 * Runs after a group withdraw request ends, and dismisses progressDialog49 first so the dialog
 * closes on both outcomes. The branch taken depends on screen.requestSucceeded. On success it
 * fills the confirmation views, shows or hides the OTP row from the smsSent and emailSent flags,
 * swaps to the confirmation layout, and resets the flag. On failure it shows the form again,
 * blanks every request field on the screen, and shows resultMessage in statusText.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class SubmitResultHandler2 extends Handler 
{
	
	final WithdrawSubmitListener listener;
	SubmitResultHandler2(WithdrawSubmitListener listenerA)
	{
		super();
		this.listener = listenerA;
	}
	@Override
	public void handleMessage(Message msg)
	{
		listener.screen.progressDialog49.dismiss();
		
		if(listener.screen.requestSucceeded)
		{
			listener.confirmGroupView.setText(listener.screen.groupName);
			listener.confirmAmountView.setText(listener.screen.amount);
			listener.confirmMobileView.setText(listener.screen.mobileNo);
			listener.confirmWithdrawAtView.setText(listener.screen.withdrawAt);
			listener.confirmAgentCodeView.setText(listener.screen.agentCode);

			// An OTP is expected if either channel reports "1". For example, smsSent "1" with
			// emailSent "0" gives the toast "** OTP Sent To :  - SMS ". If both are "1", " -
			// Email" is also appended.
			if(listener.screen.smsSent.equalsIgnoreCase("1") || listener.screen.emailSent.equalsIgnoreCase("1"))
			{
				String otpSendTo = "** OTP Sent To :  ";
				if(listener.screen.smsSent.equalsIgnoreCase("1"))	{otpSendTo= otpSendTo + "- SMS ";};
				if(listener.screen.emailSent.equalsIgnoreCase("1"))	{otpSendTo= otpSendTo + " - Email";};
				Toast.makeText(listener.screen, otpSendTo, Toast.LENGTH_SHORT).show();
				 
				listener.screen.otpRow.setVisibility(View.VISIBLE);
				// otpRequired records whether the confirmation step must collect an OTP.
				listener.screen.otpRequired = true; 
			}
			else
			{
				listener.screen.otpRow.setVisibility(View.GONE);
				listener.screen.otpRequired = false; 
			}
			
			listener.formLayout.setVisibility(View.GONE);
			listener.confirmLayout.setVisibility(View.VISIBLE);
			
			listener.trnPinText.requestFocus(0);
			
			listener.screen.statusText.setText("");
			// The flag is reset so the next message does not reuse this success.
			listener.screen.requestSucceeded=false;
		}
		else
		{
			listener.formLayout.setVisibility(View.VISIBLE);
			listener.confirmLayout.setVisibility(View.GONE);
			listener.screen.otpRow.setVisibility(View.GONE);

		    // Blanking all fields makes the next attempt start from empty values rather than
		    // half-filled ones.
		    listener.screen.groupCode		="";
			listener.screen.groupName		="";
			listener.screen.amount			="";
			listener.screen.mobileNo		="";
			listener.screen.withdrawAt		="";
			listener.screen.agentCode		="";
			listener.screen.currencyCode	="";
			listener.screen.trnPin			="";
			listener.screen.otpPin			="";
			listener.screen.emailSent		="";
			listener.screen.smsSent			="";
			listener.screen.scrollId		="";
			listener.screen.otpRequired		=false;
			// resultMessage holds the failure text shown under the form.
			listener.screen.statusText.setText(listener.screen.resultMessage);
		}
	}
}

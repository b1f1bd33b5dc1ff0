/*
 * Applies the outcome of a TransferRequestThread on the UI thread. It dismisses the progress
 * dialog, then branches on the activity's success flag. On failure it shows the error on the form
 * frame; on success it fills the confirmation frame with the transfer details and the OTP state.
 * The Message content is ignored, and all data comes from activity fields the thread set before
 * posting.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.text.DecimalFormat;

class TransferHandler extends Handler {
	
	final TransferClickListener parent;
	
	TransferHandler(TransferClickListener parent){
		this.parent=parent;
	}
	
	@Override
	public void handleMessage(final Message msg) {  
		
		parent.activity.progressDialog.dismiss();
		
		// On failure it clears the amount, the particulars and the server-supplied SMS, email and
		// scroll values, so the confirm step cannot reuse them.
		if(!parent.activity.success){
			parent.frame1.setVisibility(View.VISIBLE);
			
			parent.frame2.setVisibility(View.GONE);
			
			parent.activity.srtAmount="";
			
			parent.activity.strParticular="";
			
			parent.activity.strEmail = "";
			
			parent.activity.strSMS = "";
			
			parent.activity.strScrl= "";
			
			parent.activity.otpReq =false;
			
			parent.messageView.setText(parent.activity.message);
			
		}else{
			
			parent.fromAccountView.setText(parent.activity.strFrom); 
			
			parent.toAccountView.setText(parent.activity.strTo);
			
			double dblAmount=Double.parseDouble(parent.activity.srtAmount);
			
			// Groups thousands and always shows two decimals, e.g. 1234.5 displays as 1,234.50.
			DecimalFormat df=new DecimalFormat("#,###,##0.00");
			
			parent.amountView.setText(df.format(dblAmount));
			
			parent.particularsView.setText(parent.activity.strParticular);
			
			parent.amountField.setText("");
			
			parent.particularsField.setText("");
			
			parent.spinner.setSelection(0);
			
			parent.spinner2.setSelection(0);
			
			parent.frame1.setVisibility(View.GONE);
			
			parent.frame2.setVisibility(View.VISIBLE);
			
			parent.pinField.requestFocus(0);
			
			// The server reports "1" for each channel it used. For example, SMS and email both
			// sent give "** OTP Sent To :  - SMS  - Email" and turn on the OTP row.
			if(parent.activity.strSMS.equalsIgnoreCase("1") || parent.activity.strEmail.equalsIgnoreCase("1")){
				System.out.println("hi " + parent.activity.strSMS +":"+ parent.activity.strEmail);
				String strTemp ="** OTP Sent To :  ";
				if(parent.activity.strSMS.equalsIgnoreCase("1")){
					strTemp += "- SMS ";
				}
				if(parent.activity.strEmail.equalsIgnoreCase("1")){
					strTemp += " - Email";
				}
				
				Toast.makeText(parent.activity, strTemp, Toast.LENGTH_SHORT).show();
				
				parent.tabOTP.setVisibility(View.VISIBLE);
				
				parent.activity.otpReq = true;
				
				parent.otpMessageView.setText(strTemp);
				
			}else{
				System.out.println("hi " + parent.activity.strSMS +":"+ parent.activity.strEmail);
				parent.tabOTP.setVisibility(View.GONE);
				
				parent.activity.otpReq = false;
				
				parent.otpMessageView.setText("");
				
			}
			
			// Reset here so the flag starts false for the next request; the request thread also
			// clears it when it begins.
			parent.activity.success=false;
		}
	}
}

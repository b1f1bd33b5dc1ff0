/*
 * Shows the outcome that TransferThread3 stores on clickListener.transaction once it posts its
 * message. A failure returns to frame1, clears the pending amount, remarks and OTP state, and
 * prints resultMessage. A success fills the read-only summary in frame2, resets the entry form,
 * focuses the PIN field and shows the OTP row only when the server says an SMS or email was sent.
 * The success flag is cleared at the end, so a later message without a fresh success takes the
 * failure path.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.text.DecimalFormat;

class TransferResultHandler2 extends Handler
{
	TransferClickListener3 clickListener;
	
	TransferResultHandler2(TransferClickListener3 clickListener)
	{
		this.clickListener = clickListener;
	}
	
	 @Override
	 public void handleMessage(Message msg) 
	 {
		// The progress dialog is dismissed before either branch, so it never stays open after a
		// reply or error.
		clickListener.transaction.progressDialog117.dismiss();
		
       	if (clickListener.transaction.success == false)
       	{
       		clickListener.frame1.setVisibility(View.VISIBLE);
       		clickListener.frame2.setVisibility(View.GONE);
       		// Clearing the OTP-related fields stops a later confirmation from reusing a scroll id
       		// or OTP requirement from a request that failed.
       		clickListener.transaction.amount = "";
       		clickListener.transaction.remarks = "";
       		clickListener.transaction.emailSent = "";
       		clickListener.transaction.smsSent = "";
       		clickListener.transaction.scrollId = "";
       		clickListener.transaction.otpRequired = false;
       		clickListener.msgView.setText(clickListener.transaction.resultMessage);
       	}
       	else
       	{
       		clickListener.debitAccountView.setText(clickListener.transaction.debitAccount);
			clickListener.creditAccountView.setText(clickListener.transaction.creditAccount + " - " + 
					clickListener.transaction.creditAccountAlias);
			
			// amount must parse as a double or this call throws. Grouping follows the last
			// interval of three, and the default locale supplies the separators, so 1234567.5 is
			// shown as "1,234,567.50".
			double d = Double.parseDouble(clickListener.transaction.amount);
	       	DecimalFormat df = new DecimalFormat ( "#,###,##0.00" ) ; 
			clickListener.amountView.setText(df.format(d));
			
			clickListener.remarksView.setText(clickListener.transaction.remarks);
			
			// The entry fields and both spinners are reset here, while the summary views above
			// keep the values for confirmation.
			clickListener.amountField.setText("");
			clickListener.remarksField.setText("");
			clickListener.fromSpinner.setSelection(0);
			clickListener.toSpinner.setSelection(0);
			
			clickListener.frame1.setVisibility(View.GONE);
       		clickListener.frame2.setVisibility(View.VISIBLE);
       		
       		clickListener.pinField.requestFocus(0);
       		
       		// A value of "1" in either field means the server sent an OTP that way. With both set,
       		// the text becomes "** OTP Sent To :   - SMS  - Email".
       		if ((clickListener.transaction.smsSent.equalsIgnoreCase("1") == true) ||
       			(clickListener.transaction.emailSent.equalsIgnoreCase("1") == true))
       		{
       			System.out.println("hi " + clickListener.transaction.smsSent + ":" + clickListener.transaction.emailSent);
       			String str = "** OTP Sent To :  ";
       			
       			if (clickListener.transaction.smsSent.equalsIgnoreCase("1") == true)
       				str = str + " - SMS ";
       			
       			if (clickListener.transaction.emailSent.equalsIgnoreCase("1") == true)
       				str = str + " - Email";
       			
       			Toast.makeText(clickListener.transaction, str, Toast.LENGTH_SHORT).show();
       			clickListener.otpTable.setVisibility(View.VISIBLE);
       			// otpRequired tells the confirmation step that an OTP must be entered alongside
       			// the PIN.
       			clickListener.transaction.otpRequired = true;
       			clickListener.otpMsgView.setText(str);
       		}
       		else
       		{
       			System.out.println("hi " + clickListener.transaction.smsSent + ":" + clickListener.transaction.emailSent);
       			clickListener.otpTable.setVisibility(View.GONE);
       			clickListener.transaction.otpRequired = false;
       			clickListener.otpMsgView.setText("");
       		}
       		
			// Resetting success makes this handler fall into the failure branch unless the next
			// worker run sets it true again.
			clickListener.transaction.success = false;
			
       	}
	 }

}

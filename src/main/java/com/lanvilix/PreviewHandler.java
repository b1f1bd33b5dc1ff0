/*
 * Applies the preview outcome on the thread that created it. It always dismisses progressDialog80
 * first. It then either shows resultMessage and keeps the preview panel, or fills the confirm
 * panel from the activity fields and decides whether the OTP row is shown.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

// Handling result for Preview stage
class PreviewHandler extends Handler {
	final PreviewClickListener listener;
	PreviewHandler(PreviewClickListener listener) {
		this.listener = listener;
	}
	public void handleMessage(Message msg) {
		// Dismissing waiting dialog
		this.listener.activity.progressDialog80.dismiss();
		// Error display (on dialog)
		if (this.listener.activity.resultMessage.length() > 0) {
			this.listener.panel1.setVisibility(View.VISIBLE);
			this.listener.panel2.setVisibility(View.GONE);
			this.listener.builder.setMessage(this.listener.activity.resultMessage);
			this.listener.builder.show();
			return;
		}
		
		// Display all fetched information
		this.listener.activity.messageView.setText("");
		this.listener.activity.toggleTableVisibility(this.listener.activity.messageView,this.listener.activity.messageTable);
		this.listener.panel1.setVisibility(View.GONE);
		this.listener.panel2.setVisibility(View.VISIBLE);
		this.listener.confirmDrAccount.setText(this.listener.activity.debitAccountNo);
		this.listener.confirmBusinessName.setText(this.listener.activity.businessName);
		this.listener.confirmBusinessNo.setText(this.listener.activity.businessNumber);
		this.listener.confirmAmount.setText(this.listener.activity.paymentAmount);
		
		this.listener.activity.trnPinInput.setText("");
		this.listener.activity.trnPinInput.requestFocus(0);
		// Either flag equal to "1", in any case, counts as an OTP sent. With both set the toast
		// reads "** OTP Sent To : - SMS  - Email", and otpRequired records the result on the
		// activity.
		if (this.listener.activity.smsSent.equalsIgnoreCase("1") || this.listener.activity.emailSent.equalsIgnoreCase("1")) {
			String str = "** OTP Sent To : ";
			if (this.listener.activity.smsSent.equalsIgnoreCase("1")) {
				str = str+"- SMS ";
			}
			if (this.listener.activity.emailSent.equalsIgnoreCase("1")) {
				str = str+" - Email";
			}
			Toast.makeText(this.listener.activity,str,Toast.LENGTH_SHORT).show();
			this.listener.otpTable.setVisibility(View.VISIBLE);
			this.listener.activity.otpRequired = true;
		} else {
			this.listener.otpTable.setVisibility(View.GONE);
			this.listener.activity.otpRequired = false;
		}
	}
}

/*
 * Applies a payment reply to the screen. On failure it returns to the input form, clears the
 * payment values held on the activity and shows the status message. On success it copies the
 * submitted values into the confirmation labels, resets the form inputs and switches to the OTP
 * frame. Whether the OTP table appears depends on the smsSent and emailSent flags that the reply
 * left on the activity.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class ResultHandler22 extends Handler {

	private final PayClickListener2 parent;
	
	ResultHandler22(PayClickListener2 parent) {
		this.parent = parent;
	}
	
	@Override
	public void handleMessage(Message msg) {
		this.parent.activity.progressDialog105.dismiss();
    	
    	// paymentSuccess chooses the branch, and the success branch sets it back to false at its
    	// end.
    	if (!this.parent.activity.paymentSuccess) {
    		this.parent.formFrame.setVisibility(View.VISIBLE);
    		this.parent.otpFrame.setVisibility(View.GONE);
    		// Clears every payment value held on the activity, including otpRequired, so nothing
    		// from the failed attempt stays set.
    		this.parent.activity.companyName = "";
    		this.parent.activity.companyCode = "";
            this.parent.activity.cracNo = "";
            this.parent.activity.debitAccountNo = "";
            this.parent.activity.policyNo = "";
            this.parent.activity.amount = "";
            this.parent.activity.smsSent = "";
            this.parent.activity.emailSent = "";
            this.parent.activity.scrollId = "";
            this.parent.activity.otpRequired = false;
            this.parent.activity.statusText.setText(this.parent.activity.statusMessage);
    	}
    	else {
    		// The labels are filled from the activity fields, not from the form views, which are
    		// reset just below.
    		this.parent.companyLabel.setText(this.parent.activity.companyName);
        	this.parent.accountLabel.setText(this.parent.activity.debitAccountNo);
        	this.parent.policyLabel.setText(this.parent.activity.policyNo);
        	this.parent.amountLabel.setText(this.parent.activity.amount);
        	this.parent.insCompanySpinner.setSelection(0);
        	this.parent.debitAccountSpinner.setSelection(0);
        	this.parent.policyNoField.setText("");
            this.parent.amountField.setText("");
            this.parent.formFrame.setVisibility(View.GONE);
            this.parent.otpFrame.setVisibility(View.VISIBLE);
            this.parent.trnPinField.requestFocus(0);
            // Either flag equal to "1", ignoring case, shows the OTP table. Both set gives "** OTP
            // Sent To  : SMS  : Email", and SMS alone gives "** OTP Sent To  : SMS ". Both fields
            // are read on every path, so neither may be null.
            if (this.parent.activity.smsSent.equalsIgnoreCase("1") || this.parent.activity.emailSent.equalsIgnoreCase("1")) {
            	System.out.println("SMS/Email "  + this.parent.activity.smsSent + " : " + this.parent.activity.emailSent);
                String sms_outputStr = "** OTP Sent To ";
                if (this.parent.activity.smsSent.equalsIgnoreCase("1"))
                	sms_outputStr = sms_outputStr + " : SMS ";
                if (this.parent.activity.emailSent.equalsIgnoreCase("1"))
                	sms_outputStr = sms_outputStr + " : Email";
                Toast.makeText(this.parent.activity, sms_outputStr, Toast.LENGTH_SHORT).show();
                this.parent.otpTable.setVisibility(View.VISIBLE);
                // otpRequired follows whether the OTP table is shown, true here and false in the
                // else branch.
                this.parent.activity.otpRequired=true;
                this.parent.activity.statusText.setText(sms_outputStr);
            }
            else {
            	System.out.println("SMS/Email "  + this.parent.activity.smsSent + " : " + this.parent.activity.emailSent);
            	this.parent.otpTable.setVisibility(View.GONE);
                this.parent.activity.otpRequired=false;
                this.parent.activity.statusText.setText("");
            }
            // The flag is consumed here, so the next message takes the failure branch unless the
            // flag is set true again first.
            this.parent.activity.paymentSuccess = false;
        }
    }
}

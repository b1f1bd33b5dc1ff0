/*
 * Runs after the preview request from SubmitRequestThread4 ends and dismisses progressDialog81. A
 * non-empty errorMsg keeps frameLayout1 visible and shows the message. Otherwise it switches to
 * frameLayout2 and echoes the debit account and mobile number. It then resets the terms box and
 * PIN, and sets the OTP table and OTPEnabled from the SMS and email flags.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.Toast;

class SubmitResultHandler5 extends Handler {

    private final SubmitClickListener12 clickListener;

    SubmitResultHandler5(SubmitClickListener12 clickListener) {

        super();
        this.clickListener = clickListener;
    }

    @Override
    public void handleMessage(Message msg) {

        clickListener.activity.progressDialog81.dismiss();

        // The error branch forces the form back into view, even if the confirmation frame was
        // showing.
        if (clickListener.activity.errorMsg.length() > 0) {
            clickListener.frameLayout1.setVisibility(FrameLayout.VISIBLE);
            clickListener.frameLayout2.setVisibility(FrameLayout.GONE);
            clickListener.builder.setMessage(clickListener.activity.errorMsg);
            clickListener.builder.show();
        } else {

        	// The message text is cleared before toggleTableVisibility receives it together with
        	// tblMsg.
        	clickListener.activity.txtMsg.setText("");
            clickListener.activity.toggleTableVisibility(clickListener.activity.txtMsg,clickListener.activity.tblMsg);
            clickListener.frameLayout1.setVisibility(FrameLayout.GONE);
            clickListener.frameLayout2.setVisibility(FrameLayout.VISIBLE);
            clickListener.txtCnfDrAcNo.setText(clickListener.activity.strDrACNo);
            clickListener.txtCnfMobileNo.setText(clickListener.activity.strMobileNo);
            // Unchecking the terms box and clearing the PIN makes every confirmation start
            // unconfirmed.
            clickListener.chkTerms.setChecked(false);
            clickListener.txtTrnPin.setText("");
            clickListener.chkTerms.requestFocus(0);
            
            // Either flag equal to "1", ignoring case, shows the OTP table. For example, SMS only
            // gives "** OTP Sent To : - SMS ", and adding email appends " - Email".
            if(clickListener.activity.strSMSSent.equalsIgnoreCase("1") || clickListener.activity.strEmailSent.equalsIgnoreCase("1"))
            {
            	String oTPString="** OTP Sent To : ";
            	if(clickListener.activity.strSMSSent.equalsIgnoreCase("1"))
            		oTPString+="- SMS ";
            	
            	if(clickListener.activity.strEmailSent.equalsIgnoreCase("1"))
            		oTPString+=" - Email";
            	Toast.makeText(clickListener.activity,oTPString, Toast.LENGTH_SHORT).show();
            	clickListener.tblOTP.setVisibility(TableLayout.VISIBLE);

                // OTPEnabled tells the later submit step whether an OTP must be entered.
                clickListener.activity.OTPEnabled = true;
            	
            }
            else
            {
            	clickListener.tblOTP.setVisibility(TableLayout.GONE);
            	clickListener.activity.OTPEnabled = false;
            }
            
                }

    }
}

/*
 * Confirms a `tpttransaction` request. An empty PIN, then an empty OTP when
 * `transaction.otpRequired` is true, then missing connectivity each show a builder message and
 * return. A PIN or OTP failure also refocuses its field and sets `transaction.pinError` or
 * `transaction.otpError` to an empty string. Passing all three checks shows `progressDialog117`
 * and starts `ConfirmThread8` with a `ConfirmResultHandler9` wrapping this listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

class ConfirmClickListener21 implements android.view.View.OnClickListener 
{
	/**
	 * The fields are not final and start as null. The constructor assigns every one of them, so
	 * each is non-null only if its argument was.
	 */
	tpttransaction transaction = null;
	EditText pinField = null;
	AlertDialog.Builder builder = null;
	EditText otpField = null;
	FrameLayout frame1 = null;
	FrameLayout frame2 = null;
	TextView msgView = null;
	TextView otpMsgView = null;
	
	ConfirmClickListener21(tpttransaction transaction, EditText pinField, AlertDialog.Builder builder, EditText otpField,
							   FrameLayout frame1, FrameLayout frame2, TextView msgView, TextView otpMsgView)
	{
		this.transaction = transaction;
		this.pinField = pinField;
		this.builder = builder;
		this.otpField = otpField;
		this.frame1 = frame1;
		this.frame2 = frame2;
		this.msgView = msgView;
		this.otpMsgView = otpMsgView;
		
	}
	
	@Override
	public void onClick(View v) 
	{
		if (pinField.getText().toString().length() == 0)
		{
			builder.setMessage(R.string.plsentertrnpin1);
			builder.show();
			pinField.requestFocus();
			transaction.pinError = "";
			return;
		}
		else if ((transaction.otpRequired == true) && (otpField.getText().toString().length() == 0))
		{
			builder.setMessage(R.string.plsEnterOTP);
			builder.show();
			otpField.requestFocus();
			transaction.otpError = "";
			return;
		}
		else if (SessionActivity.isNetworkAvailable(transaction) == false)
        {
            builder.setMessage(R.string.connotavailable);
            builder.show();
            return;
        }
		
		transaction.progressDialog117.show();
		ConfirmResultHandler9 resultHandler = new ConfirmResultHandler9(this);
		(new ConfirmThread8(this, resultHandler)).start();
		
	}

}

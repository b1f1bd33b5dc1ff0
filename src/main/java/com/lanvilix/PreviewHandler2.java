/*
 * Updates the preview screen once a worker has filled the shared fields on listener.outer:
 * errorMessage chooses between the error dialog and the confirmation part, and smsSent/emailSent
 * choose whether the OTP table is shown. PreviewThread2 writes these fields and posts one empty
 * message per run, and this handler ignores msg.what, treating any message as that signal.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.Toast;

class PreviewHandler2 extends Handler{
	final PreviewClickListener2 listener;
	
	PreviewHandler2(PreviewClickListener2 clicklistener)
	{
		listener = clicklistener;
	}

	@Override
	public void handleMessage(Message msg){
		// The dialog is dismissed before either branch because each message ends one request,
		// whether it failed or succeeded.
		listener.outer.progressDialog83.dismiss();
		String smsMessage = "** OTP Sent To : ";

		if (listener.outer.errorMessage.length() > 0) {
			listener.firstpartLayout.setVisibility(LinearLayout.VISIBLE);
			listener.secondpartLayout.setVisibility(LinearLayout.GONE);
			listener.dialogBuilder.setMessage(listener.outer.errorMessage);
			listener.dialogBuilder.show();
		} 
		else {
			listener.outer.messageView.setText("");
			listener.outer.toggleTableVisibility(listener.outer.messageView, listener.outer.messageTable);
			listener.firstpartLayout.setVisibility(LinearLayout.GONE);
			listener.secondpartLayout.setVisibility(LinearLayout.VISIBLE);
			listener.txtCnfAcNo.setText(listener.outer.debitAccount);
			listener.txtCnfCardNo.setText(listener.outer.cardNo);
			listener.txtCnfAmount.setText(listener.outer.amount);
			listener.outer.tpinInput.setText("");
			listener.outer.tpinInput.requestFocus(0);

			// Either flag equal to "1", in any case, shows the OTP table; with both set the toast
			// reads "** OTP Sent To : - SMS  - Email".
			if (listener.outer.smsSent.equalsIgnoreCase("1") || listener.outer.emailSent.equalsIgnoreCase("1")) {
				if (listener.outer.smsSent.equalsIgnoreCase("1")) {
					smsMessage += "- SMS ";
				}

				if (listener.outer.emailSent.equalsIgnoreCase("1")) {
					smsMessage += " - Email";
				}

				Toast.makeText(listener.outer, smsMessage, Toast.LENGTH_SHORT).show();
				listener.otpTable.setVisibility(TableLayout.VISIBLE);
				listener.outer.otpRequired = true;
			} 
			else {
				listener.otpTable.setVisibility(TableLayout.GONE);
				listener.outer.otpRequired = false;
			}
		}
	}
}

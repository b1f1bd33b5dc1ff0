/*
 * Applies a reply from SubmitClickListener22. On failure it returns to the first frame, clears the
 * values stored on the activity and shows the message. On success it fills the confirmation
 * labels, resets the account spinner and PIN field, clears the message and switches to the second
 * frame with the PIN field focused.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ResultHandler27 extends Handler{
	final SubmitClickListener22 listener;
	ResultHandler27(SubmitClickListener22 submitListener){
		listener=submitListener;
	}
	
	
	public void handleMessage(Message m) {
		listener.activity.progressDialog123.dismiss();
		// success chooses the branch, and it is set back to false once the success path has used
		// it.
		if(!listener.activity.success){
			listener.frame1.setVisibility(View.VISIBLE);
			listener.frame2.setVisibility(View.GONE);
			listener.activity.drAcNo="";
			listener.activity.creditMobileNo="";
			listener.activity.benNationalId="";
			listener.activity.amount="";
			listener.activity.particulars="";
			listener.activity.scrollId="";
			
			 
			listener.activity.messageView.setText(listener.activity.message);
		} else {
		 
		 	// The labels take the stored activity values, which are kept on success and cleared
		 	// only on failure.
		 	listener.lblDrAcNo.setText(listener.activity.drAcNo);
		 	listener.lblBenMobileNo.setText(listener.activity.creditMobileNo);
		 	listener.lblBenNationalId.setText(listener.activity.benNationalId);
		 	listener.lblAmount.setText(listener.activity.amount);
		 	listener.lblParticulars.setText(listener.activity.particulars);
		 	
			
			listener.drAcNoSpinner.setSelection(0);
		listener.trnPinEdit.setText("");
		listener.frame1.setVisibility(View.GONE);
		listener.frame2.setVisibility(View.VISIBLE);
		listener.trnPinEdit.requestFocus(0);
		listener.activity.messageView.setText("");
		listener.activity.success=false;
		}

		}

}

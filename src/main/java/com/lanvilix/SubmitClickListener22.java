/*
 * Validates a transfer form whose beneficiary is identified by a mobile number, a national ID, or
 * both. The checks run in a fixed order: network, source account, at least one identifier, amount.
 * A failed check shows the shared dialog and clears the activity fields it guards, so no value
 * from an earlier attempt remains. When every check passes, the form values are copied into the
 * activity's fields, the progress dialog is shown, and SubmitThread5 is started with a
 * ResultHandler27. Both of them receive this listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

class SubmitClickListener22 implements View.OnClickListener {
	final transfertononac activity;
	final AlertDialog.Builder alertBuilder;
	final Spinner  drAcNoSpinner;
	final EditText benMobileNo;
	final EditText benNationalId;
	final EditText amountEdit;
	final EditText particularsEdit;
	final EditText trnPinEdit;
	final FrameLayout frame1;
	final FrameLayout frame2;
	final TextView lblDrAcNo;
	final TextView lblBenMobileNo;
	final TextView lblBenNationalId;
	final TextView lblAmount;
	final TextView lblParticulars;
	
	
	SubmitClickListener22(    transfertononac activity,
			                AlertDialog.Builder alertBuilder,
			                Spinner  drAcNo,
			                EditText benMobileNo,
			                EditText benNationalId,
			                EditText amount,
			                EditText particulars,
			                FrameLayout frame1,
			                FrameLayout frame2,
			                TextView lblDrAcNo,
			                TextView lblBenMobileNo,
			                TextView lblBenNationalId,
			                TextView lblAmount,
			                TextView lblParticulars,
			                EditText trnPinEdit) {
		this.activity=activity;
		this.alertBuilder=alertBuilder;
		this.drAcNoSpinner=drAcNo;
		this.benMobileNo=benMobileNo;
		this.benNationalId=benNationalId;
		this.amountEdit=amount;
		this.particularsEdit=particulars;
		this.frame1=frame1;
		this.frame2=frame2;
		this.lblDrAcNo=lblDrAcNo;
		this.lblBenMobileNo=lblBenMobileNo;
		this.lblBenNationalId=lblBenNationalId;
		this.lblAmount=lblAmount;
		this.lblParticulars=lblParticulars;
		this.trnPinEdit=trnPinEdit;
	}
	
	
	public void onClick(View view) {
		// check for network availability
				if(! SessionActivity.isNetworkAvailable(activity)){
					
					// The network is checked first here, so an offline device gets this message
					// even when the form is empty.
					alertBuilder.setMessage(R.string.connotavailable);
					alertBuilder.show();
					return;
				}
				// if no source account is selected
				if (drAcNoSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select))) {
					//display alert using alertBuilder and return;
					alertBuilder.setMessage(R.string.plsselectacno);
					alertBuilder.show();
					drAcNoSpinner.requestFocus(0);
					// Clears the stored account so the activity holds none after a failed
					// selection.
					activity.drAcNo="";
					return;
					 }
				// both mobile no and national id are not entered
				
				if (benMobileNo.getText().toString().length()==0 && benNationalId.getText().toString().length()==0 ) {
					//display alert using alertBuilder and return;
					alertBuilder.setMessage(R.string.plzentermobilenoornationid);
					alertBuilder.show();
					benMobileNo.requestFocus();
					// The check fails only when both identifiers are empty, so either one alone is
					// enough. For example, an empty mobile number with a national ID of 12345
					// passes. Both fields are cleared together because both were found empty.
					activity.creditMobileNo="";
			    	activity.benNationalId="";
					return;
					 }
				
             // Only emptiness is checked, so text such as 0 or a non-numeric amount passes here.
             if (amountEdit.getText().toString().length()==0) {
					//display alert using alertBuilder and return;
					alertBuilder.setMessage(R.string.plsenteramout);
					alertBuilder.show();
					amountEdit.requestFocus();
					activity.amount="";
					return;

			     }
             
             // if all validation are true
             //assign the values to the activity fields
            
         
			 activity.drAcNo= drAcNoSpinner.getSelectedItem().toString();
    	     // The values are copied only after every check passes. Either identifier may be
    	     // copied as an empty string.
    	     activity.creditMobileNo= benMobileNo.getText().toString();
    	     activity.benNationalId= benNationalId.getText().toString();
    	     activity.amount= amountEdit.getText().toString();
    	     // Particulars are never validated, so empty text is stored as "".
    	     activity.particulars= particularsEdit.getText().toString();
    	
			 
			//show progress
			
		    activity.progressDialog123.show();
				
			 // A new handler and thread are made for every successful click.
			 Handler handler = new ResultHandler27(this);	
			  //calling web service
			  SubmitThread5 t=new SubmitThread5(this,handler);
			 t.start();	
			
			 
}
}

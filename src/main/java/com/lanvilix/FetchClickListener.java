/*
 * Runs when the fetch button is pressed. It reads the selected spinner position and insists on a
 * date for every type except position 0. It then checks the network, and only after both checks
 * pass does it show the activity's progress dialog and start RequestThread7, passing a
 * ResultHandler31 tied to this listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

class FetchClickListener implements View.OnClickListener {
	
	final viewtransactionlist activity;
	final Spinner spinner;
	final AlertDialog.Builder alertDialog;
	final TextView strMsg;

	FetchClickListener(viewtransactionlist activity, Spinner spinner, AlertDialog.Builder alertDialog, TextView strMsg) {
		this.activity = activity;
		this.spinner = spinner;
		this.alertDialog = alertDialog;
		this.strMsg = strMsg;
	}
	
	@Override
	public void onClick(View view) {
		
		final int spinnertValue=spinner.getSelectedItemPosition();
		
		// Position 0 is the pending type, which needs no date; positions 1 and 2 need trnDate
		// filled in first.
		if((spinnertValue>0)&&(activity.trnDate.getText().toString().length()==0)){			 
	    	 alertDialog.setMessage(R.string.plsenterdate);
	    	 
		    alertDialog.show();
		    activity.trnDate.requestFocus(0);
	        return;
	    }
				
		
		if (!SessionActivity.isNetworkAvailable(activity.host())) {
			alertDialog.setMessage(R.string.connotavailable);
			alertDialog.show();
			return;
		}
		else {
			
			activity.progDialog.show();
			
			final Handler handler = new ResultHandler31(this);
			
			new RequestThread7(this, handler).start();
		}
	}
}

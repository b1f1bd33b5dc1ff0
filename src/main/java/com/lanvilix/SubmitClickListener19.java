/*
 * Checks a statement request for a chosen account and period, then shows the owner's progress
 * dialog and starts TransactionFetchThread with a ResultHandler25 built on this listener. The
 * account is always required. Dates are checked only when the period spinner shows the givendates
 * entry; then both must parse as dd/MM/yyyy and the span must stay within the limits below.
 * Network availability is checked last, after all input checks.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

class SubmitClickListener19 implements View.OnClickListener {
	final stmtgivenperiod owner;
	final Spinner accountSpinner;
	final AlertDialog.Builder alertBuilder;
	final Spinner periodSpinner;
	final TextView strMsgView;
	
	  SubmitClickListener19 (stmtgivenperiod owner, Spinner accountSpinner, AlertDialog.Builder alertBuilder, Spinner periodSpinner, final TextView strMsgView) {
		  this.owner = owner;
		  this.accountSpinner = accountSpinner;
		  this.alertBuilder = alertBuilder;
		  this.periodSpinner = periodSpinner;
		  this.strMsgView=strMsgView;
	  }
		public void onClick(View v) {
		// Validate account selection field
		if (accountSpinner.getSelectedItem().toString().equalsIgnoreCase(owner.getResources().getString(R.string.select))) {
	         alertBuilder.setMessage(R.string.plsselectacno);
	         alertBuilder.show();
	         accountSpinner.requestFocus(0);
	         return;
		}
		// The account is stored before the period checks, so a later date failure leaves it set on
		// the owner.
		owner.selectedAccount=accountSpinner.getSelectedItem().toString();
		if(periodSpinner.getSelectedItem().toString().equalsIgnoreCase(owner.getResources().getString(R.string.givendates))){
			if(owner.fromDateField.getText().toString().length()==0){
				alertBuilder.setMessage(R.string.plsenterfrmdate);
				alertBuilder.show();
				owner.fromDateField.requestFocus(0);
				return;
			}  
			if(owner.toDateField.getText().toString().length()==0){
				alertBuilder.setMessage(R.string.plsentertodate);
				alertBuilder.show();
				owner.toDateField.requestFocus(0);
				return;
			} 
			// A SimpleDateFormat is lenient by default, so an out-of-range day or month rolls over
			// instead of failing. parse(String) also ignores any text after a valid date.
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			Date startDate = null;
		    Date endDate = null;
			try {
				startDate = formatter.parse(owner.fromDateField.getText().toString());
				endDate = formatter.parse(owner.toDateField.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
				// If the first parse throws, startDate is still null and the from-date is blamed;
				// otherwise the second parse failed and the to-date is blamed.
				if (startDate == null) {
					alertBuilder.setMessage(R.string.plsenterfrmdate);
					alertBuilder.show();
					owner.fromDateField.requestFocus(0);
				} else {
					alertBuilder.setMessage(R.string.plsentertodate);
					alertBuilder.show();
					owner.toDateField.requestFocus(0);
				}
				return;
			}
			Calendar sdate = new GregorianCalendar();
			sdate.setTime(startDate);
			Calendar edate = new GregorianCalendar();
			edate.setTime(endDate);
		    Log.d("TAG", "Start Date : "+sdate.getTime() );
		    Log.d("TAG", "End Date : "+edate.getTime() );
		    // Only the year and month fields are compared; days are ignored. Start March of one
		    // year and end March of the next gives diffYear 1 and diffMonth 12, which is accepted.
		    // Start January and end February of the next year gives 12 + 1 - 0 = 13, which is
		    // rejected.
		    int diffYear = edate.get(Calendar.YEAR) - sdate.get(Calendar.YEAR);
		    Log.d("TAG", "Diff In Year is : "+diffYear );
		    int diffMonth = diffYear * 12 + edate.get(Calendar.MONTH) - sdate.get(Calendar.MONTH);
		    Log.d("TAG", "Diff In Month is : "+diffMonth );
		    if(diffYear>1){
		    	alertBuilder.setMessage(R.string.plsselectperiod);
				alertBuilder.show();
				owner.toDateField.requestFocus(0);
				return;
		    }
		    else if (diffMonth>12){
		    	alertBuilder.setMessage(R.string.plsselectperiod);
				alertBuilder.show();
				owner.toDateField.requestFocus(0);
				return;
		    }
		}
		 // If no network connection then don't proceed
        if (!SessionActivity.isNetworkAvailable(owner)) {
            alertBuilder.setMessage(R.string.connotavailable);
            alertBuilder.show();
	        return;
        }
        // Fetch the transactions on a separate thread while the
        // 'Please Wait...' progress dialog is shown.
        owner.progressDialog113.show();
        // Each tap that passes creates its own handler and fetch thread.
        Handler resultHandler = new ResultHandler25(this);
        (new TransactionFetchThread(this, resultHandler)).start();
	}

	
}

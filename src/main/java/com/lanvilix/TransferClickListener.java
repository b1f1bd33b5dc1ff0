/*
 * Validates the fund-transfer form when its button is pressed. If every check passes, it copies
 * the chosen accounts, currency, amount and particulars into fields on the fundtransfer activity,
 * shows the progress dialog and starts a TransferRequestThread. That thread reports back through a
 * TransferHandler built from this same listener, and the handler uses the view references held
 * here to move the screen from the form frame to the confirmation frame.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

/**
 * The handler and the request thread reach the activity and these views through their parent
 * field, so this listener is the hub both of them read from.
 */
class TransferClickListener implements View.OnClickListener {
	
	final fundtransfer activity;
	
	final Spinner spinner;
	final AlertDialog.Builder alertBuilder;
	final Spinner spinner2;
	final EditText amountField;
	final EditText particularsField;
	final FrameLayout frame1;
	final FrameLayout frame2;
	final TextView messageView;
	final TextView fromAccountView; 
	final TextView toAccountView;
	final TextView amountView;
	final TextView particularsView;
	final EditText pinField;
	final TableLayout tabOTP;
	final TextView otpMessageView;
	

	TransferClickListener(fundtransfer activity, Spinner spinner, AlertDialog.Builder alertBuilder, Spinner spinner2, EditText amountField, EditText particularsField, FrameLayout frame1, FrameLayout frame2, TextView messageView, TextView fromAccountView, TextView toAccountView, TextView amountView, TextView particularsView, EditText pinField, TableLayout tabOTP, TextView otpMessageView){
		
		this.activity=activity;
		this.spinner=spinner;
		this.alertBuilder=alertBuilder;
		this.spinner2=spinner2;
		this.amountField=amountField;
		this.particularsField=particularsField;
		this.frame1=frame1;
		this.frame2=frame2;
		this.messageView = messageView;
		
		this.fromAccountView=fromAccountView; 
		
		this.toAccountView=toAccountView;
		
		this.amountView=amountView;
		
		this.particularsView=particularsView;
		
		this.pinField=pinField;
		
		this.tabOTP =tabOTP;
		
		this.otpMessageView =otpMessageView;
	}
	
	public void onClick(final View v) {
	
		// The selected item is compared case-insensitively with R.string.select. On a match the
		// alert is shown and strFrom is cleared, so no account from a previous attempt is kept.
		if(spinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select))){
			alertBuilder.setMessage(R.string.plsselectacno);
			alertBuilder.show(); 
			spinner.requestFocus(0);
			activity.strFrom="";
			return;
			}
		
		if(spinner2.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select))){
			alertBuilder.setMessage(R.string.plsselectacno);
			alertBuilder.show(); 
			spinner2.requestFocus(0);
			activity.strTo="";
			return;
			}
		
		activity.strFrom =spinner.getSelectedItem().toString();
		
		// The currency is looked up by adapter position, so accountCurrencyCodes must be in the
		// same order as the spinner's items.
		activity.currency = SessionActivity.accountCurrencyCodes.get(spinner.getSelectedItemPosition());

		activity.strTo =spinner2.getSelectedItem().toString();

		// The same account number chosen in both spinners stops here, before any currency or
		// amount check runs.
		if(activity.strFrom.equalsIgnoreCase(activity.strTo))
		{
			alertBuilder.setMessage(R.string.cranddraccountcannotbesame);
			alertBuilder.show(); 
			spinner2.requestFocus();
			return;			
			}

		// Both spinner positions index accountCurrencyCodes, so a source and a target whose
		// currency codes differ are rejected before any request is made.
		if(!SessionActivity.accountCurrencyCodes.get(spinner.getSelectedItemPosition()).equalsIgnoreCase(SessionActivity.accountCurrencyCodes.get(spinner2.getSelectedItemPosition())))
		{
			alertBuilder.setMessage(R.string.cranddraccountcurrencybesame);
			alertBuilder.show(); 
			spinner2.requestFocus();
			return;			
			}

		// Only emptiness is checked here. The text is not parsed until TransferHandler calls
		// Double.parseDouble on a successful reply.
		if(amountField.getText().toString().length()==0)
		{
			alertBuilder.setMessage(R.string.plsenteramout);
			alertBuilder.show(); 
			amountField.requestFocus();
			activity.srtAmount="";
			return;			
			}

			activity.srtAmount =amountField.getText().toString();
			activity.strParticular =particularsField.getText().toString();

		// Shown before the thread starts. TransferHandler dismisses it first thing on every reply,
		// whether the request succeeded or failed.
		activity.progressDialog.show();
		
		// Created on the click thread, which is the UI thread, so handleMessage also runs there
		// and may touch the views.
		final Handler handler = new TransferHandler(this);
		
		Thread thread = new TransferRequestThread(this,handler);
		
		thread.start();		
	}	
	
}

/*
 * Handles the invite button: it rejects an empty mobile number, then an empty name, then a missing
 * network, each with a message from the shared alert builder, and otherwise shows the progress
 * dialog and starts the request thread.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class InviteClickListener implements View.OnClickListener  {

	final inviteaccount account;
	final EditText mobileField;
	final AlertDialog.Builder builder;
	final EditText nameField;
	final TextView messageView;
	
	
	InviteClickListener(inviteaccount activity, EditText mobileText,AlertDialog.Builder dialogBuilder,EditText nameText,TextView messageText){
		account = activity;
		mobileField = mobileText;
		builder = dialogBuilder;
		nameField = nameText;
		messageView= messageText;
	}
	
	public void onClick(View arg0) {
		// Checks run in order and stop at the first failure; the text is not trimmed, so a value
		// of only spaces passes.
		if(mobileField.getText().toString().length() == 0)
		{
			builder.setMessage(R.string.plsenterbenemobile);
        	builder.show();
			mobileField.requestFocus();
			return;
		}
if(nameField.getText().toString().length() == 0)
		{
			builder.setMessage(R.string.plsentername);
        	builder.show();
			nameField.requestFocus();
			return;
		}
		if (!SessionActivity.isNetworkAvailable(account))
		{
			builder.setMessage(R.string.connotavailable);
			builder.show();
			return;
		}
		
		messageView.setText(account.resultMessage);
		account.progressDialog77.show();
	// Built on the click's thread, so the handler's replies run on that same thread.
	InviteHandler  handler = new InviteHandler(this);    
	InviteRequestThread requestThread = new InviteRequestThread(this,handler); 
	requestThread.start(); 
		
	}};

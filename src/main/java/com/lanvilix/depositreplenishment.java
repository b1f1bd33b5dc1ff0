/*
 * Runs the two-step deposit replenishment transfer screen. The input form (frameLayout1) takes the
 * debit and credit accounts, amount and remarks; the confirmation form (frameLayout2) takes the
 * transaction PIN and OTP. onCreate wires the submit, confirm, cancel, home and sign-out controls.
 * The submit and confirm listeners each start a worker thread that posts a buildRequestXml
 * document, plus a handler that updates the views. The package-private fields are the state these
 * listeners, threads and handlers share: user inputs, the last request and reply, the result
 * message, and the flags that carry one step into the next.
 */
package com.lanvilix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class depositreplenishment extends SessionActivity  {
	/**
	 * Set by the worker thread just before posting; it holds the request document with the
	 * checksum appended.
	 */
	String requestXml="";
	String checksum="";
	/**
	 * responseXml holds the last reply in upper case. message holds the text shown after a failed
	 * request and is emptied on success.
	 */
	String responseXml=null;
	String message=null;
	String debitAccount=null;
	String creditAccount=null;
	String amount=null;
	String remarks=null;
	/**
	 * Written by the worker thread and read by the response handler on the UI thread.
	 * DepositSubmitHandler clears it after handling a success.
	 */
	Boolean requestSucceeded=false;
	/**
	 * Shared by both steps: the submit and confirm listeners show it, and DepositSubmitHandler
	 * dismisses it after a submit.
	 */
	ProgressDialog progressDialog60;
	String pin;
	String otp;
	ArrayAdapter<String> fromAccountAdapter;
	ArrayAdapter<String> toAccountAdapter;
	String currency=null;
	/**
	 * emailSent and smsSent come from the submit reply, where "1" marks a channel that sent an
	 * OTP. scrollId is the reply's SCROLLID, sent back as TSCROLLID in the confirm request.
	 */
	String emailSent=null;
	String smsSent=null;
	String scrollId=null;
	/**
	 * Set true only when the submit reply reports an OTP sent; ConfirmListener then requires the
	 * OTP field.
	 */
	Boolean otpRequired=false;
	
	// commitFlag 0 asks the server to generate the PIN (GENPIN 1); any other value submits the entered PIN and OTP
	final String buildRequestXml(String pin, String otp, int commitFlag) {
				// The device clock gives a reference number with one-second resolution. The random
				// UUID in UNIQUEREQNO is what tells apart two requests made in the same second.
				Calendar c = Calendar.getInstance();
		    	c.setTime(new Date());
		    	
		    	int curYear = c.get(Calendar.YEAR);
		    	// Calendar.MONTH is zero-based, hence the +1.
		    	int curMonth = c.get(Calendar.MONTH) + 1;
		    	int curDay = c.get(Calendar.DAY_OF_MONTH);
		    	int curHour = c.get(Calendar.HOUR_OF_DAY);
		    	int curMinute = c.get(Calendar.MINUTE);
		    	int curSecond = c.get(Calendar.SECOND);
		    	
		    	String curMonthString;
		    	// Each part is left-padded to two digits, so month 3 becomes "03" and second 7
		    	// becomes "07". With a four-digit year, MBTRN is followed by a fixed 14-digit
		    	// timestamp.
		    	if (curMonth < 10)
		    		curMonthString = "0" + Integer.toString(curMonth); 
		    	else
		    		curMonthString = Integer.toString(curMonth);
		    	  
		    	String curDayString;
		    	if (curDay < 10) 
		    		curDayString = "0" + Integer.toString(curDay); 
		    	else
		    		curDayString = Integer.toString(curDay);

		    	String curHourString;
		    	if (curHour < 10) 
		    		curHourString = "0" + Integer.toString(curHour); 
		    	else
		    		curHourString = Integer.toString(curHour);
	
		    	String curMinuteString;
		    	if (curMinute < 10) 
		    		curMinuteString = "0" + Integer.toString(curMinute); 
		    	else
		    		curMinuteString = Integer.toString(curMinute);

		    	String curSecondString;
		    	if (curSecond < 10) 
		    		curSecondString = "0" + Integer.toString(curSecond); 
		    	else
		    		curSecondString = Integer.toString(curSecond);

		    	String referenceNo= "MBTRN" + Integer.toString(curYear) + curMonthString + curDayString + curHourString + curMinuteString + curSecondString;

				StringBuilder requestXml = new StringBuilder();
				
				// Both branches emit the same tags in the same order. They differ only in TPIN,
				// EMAILPIN, TSCROLLID and GENPIN.
				if (commitFlag==0) {
					
					requestXml.append("<VSTLREQUEST>");
					requestXml.append("<REQUESTTYPE>");
					requestXml.append("GENERATETRANSACTION");
					requestXml.append("</REQUESTTYPE>");
					requestXml.append("<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>");
					requestXml.append("<PROGID>");
					requestXml.append("11");
					requestXml.append("</PROGID>");
					requestXml.append("<CHANNEL>");
					requestXml.append("MB");
					requestXml.append("</CHANNEL>");
					requestXml.append("<SUBCHANNEL>");
					requestXml.append("MB");
					requestXml.append("</SUBCHANNEL>");
					requestXml.append("<APPSERVLOG>");
					requestXml.append("APP1");
					requestXml.append("</APPSERVLOG>");
					requestXml.append("<USERALPHACODE>");
					requestXml.append(currentUserId);
					requestXml.append("</USERALPHACODE>");
					requestXml.append("<TPIN>");
					// In this step TPIN carries currentUserId, and EMAILPIN and TSCROLLID are left
					// empty.
					requestXml.append(currentUserId);
					requestXml.append("</TPIN>");
					requestXml.append("<EMAILPIN>");
					requestXml.append("</EMAILPIN>");
					requestXml.append("<TSCROLLID>");
					requestXml.append("</TSCROLLID>");
					requestXml.append("<USERTYPE>");
					requestXml.append("P");
					requestXml.append("</USERTYPE>");
					requestXml.append("<PRIMUSER>");
					requestXml.append("</PRIMUSER>");
					requestXml.append("<CUSTBASETYPE>");
					requestXml.append(customerBaseType);
					requestXml.append("</CUSTBASETYPE>");
					requestXml.append("<TRNDATE>");
					requestXml.append(workingDate);
					requestXml.append("</TRNDATE>");
					requestXml.append("<MODULETYPE>");
					requestXml.append("2");
					requestXml.append("</MODULETYPE>");
					requestXml.append("<ATTEMPTNO>");
					requestXml.append("0");
					requestXml.append("</ATTEMPTNO>");
					requestXml.append("<CUSTID>");
					requestXml.append(customerId);
					requestXml.append("</CUSTID>");
					requestXml.append("<EMAILID>");
					requestXml.append(customerEmailId);
					requestXml.append("</EMAILID>");
					requestXml.append("<EMAILPWDREQUIRED>");
					requestXml.append(emailPasswordRequired);
					requestXml.append("</EMAILPWDREQUIRED>");
					
					requestXml.append("<SMSPWDREQ>");
					requestXml.append(smsPasswordRequired);
					requestXml.append("</SMSPWDREQ>");
					
					requestXml.append("<CELLNO>");
					requestXml.append(customerMobileNo);
					requestXml.append("</CELLNO>");
					requestXml.append("<PROVIDER>");
					requestXml.append(cellProviderId);
					requestXml.append("</PROVIDER>");
					requestXml.append("<BANKNAME>");
					requestXml.append("</BANKNAME>");
					requestXml.append("<TRNAMOUNT>");
					// amount, debitAccount, creditAccount and remarks must be non-null here.
					// onCreate and the cancel button reset them to empty strings, not null.
					requestXml.append(amount.trim());
					requestXml.append("</TRNAMOUNT>");
					requestXml.append("<CURRENCYCODE>");
					requestXml.append(currency);
					requestXml.append("</CURRENCYCODE>");
					requestXml.append("<DRACNO>"); 
					requestXml.append(debitAccount.toString());
					requestXml.append("</DRACNO>");
				    requestXml.append("<CRACNO>"); 
					requestXml.append(creditAccount.toString());
					requestXml.append("</CRACNO>");
					requestXml.append("<DEBITREMARKS>");
					// Remarks are escaped with TextUtils.htmlEncode, so a < or & typed there does
					// not break the document. The same escaped text fills both remark tags.
					requestXml.append(TextUtils.htmlEncode(remarks));
					requestXml.append("</DEBITREMARKS>");
					requestXml.append("<CREDITREMARKS>");
					requestXml.append(TextUtils.htmlEncode(remarks));
					requestXml.append("</CREDITREMARKS>");
					requestXml.append("<INTERNETBANKREFNO>");
					requestXml.append(referenceNo);
					requestXml.append("</INTERNETBANKREFNO>");
					
					requestXml.append("<GENPIN>");
					requestXml.append("1");
					requestXml.append("</GENPIN>");
					requestXml.append("<GENTRN>");
					requestXml.append("0");
					requestXml.append("</GENTRN>");
					// sessionTags goes last inside VSTLREQUEST, in both branches.
					requestXml.append(sessionTags);
				}
				else {
					requestXml.append("<VSTLREQUEST>");
					requestXml.append("<REQUESTTYPE>");
					requestXml.append("GENERATETRANSACTION");
					requestXml.append("</REQUESTTYPE>");
					requestXml.append("<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>");
					requestXml.append("<PROGID>");
					requestXml.append("11");
					requestXml.append("</PROGID>");
					requestXml.append("<CHANNEL>");
					requestXml.append("MB");
					requestXml.append("</CHANNEL>");
					requestXml.append("<SUBCHANNEL>");
					requestXml.append("MB");
					requestXml.append("</SUBCHANNEL>");
					requestXml.append("<APPSERVLOG>");
					requestXml.append("APP1");
					requestXml.append("</APPSERVLOG>");
					requestXml.append("<USERALPHACODE>");
					requestXml.append(currentUserId);
					requestXml.append("</USERALPHACODE>");
					requestXml.append("<TPIN>");
					// The PIN and OTP pass through xorEncodeBase64 before they are placed in the
					// document.
					requestXml.append(xorEncodeBase64(pin));
					requestXml.append("</TPIN>");
					requestXml.append("<EMAILPIN>");
					requestXml.append(xorEncodeBase64(otp));
					requestXml.append("</EMAILPIN>");
					requestXml.append("<TSCROLLID>");
					// The scrollId returned by the submit reply ties this confirm request to that
					// step.
					requestXml.append(scrollId);
					requestXml.append("</TSCROLLID>");
					requestXml.append("<USERTYPE>");
					requestXml.append("P");
					requestXml.append("</USERTYPE>");
					requestXml.append("<PRIMUSER>");
					requestXml.append("</PRIMUSER>");
					requestXml.append("<CUSTBASETYPE>");
					requestXml.append(customerBaseType);
					requestXml.append("</CUSTBASETYPE>");
					requestXml.append("<TRNDATE>");
					requestXml.append(workingDate);
					requestXml.append("</TRNDATE>");
					requestXml.append("<MODULETYPE>");
					requestXml.append("2");
					requestXml.append("</MODULETYPE>");
					requestXml.append("<ATTEMPTNO>");
					requestXml.append("0");
					requestXml.append("</ATTEMPTNO>");
					requestXml.append("<CUSTID>");
					requestXml.append(customerId);
					requestXml.append("</CUSTID>");
					requestXml.append("<EMAILID>");
					requestXml.append(customerEmailId);
					requestXml.append("</EMAILID>");
					requestXml.append("<EMAILPWDREQUIRED>");
					requestXml.append(emailPasswordRequired);
					requestXml.append("</EMAILPWDREQUIRED>");
					
					requestXml.append("<SMSPWDREQ>");
					requestXml.append(smsPasswordRequired);
					requestXml.append("</SMSPWDREQ>");
					
					requestXml.append("<CELLNO>");
					requestXml.append(customerMobileNo);
					requestXml.append("</CELLNO>");
					requestXml.append("<PROVIDER>");
					requestXml.append(cellProviderId);
					requestXml.append("</PROVIDER>");
					requestXml.append("<BANKNAME>");
					requestXml.append("</BANKNAME>");
					requestXml.append("<TRNAMOUNT>");
					requestXml.append(amount.trim());
					requestXml.append("</TRNAMOUNT>");
					requestXml.append("<CURRENCYCODE>");
					requestXml.append(currency);
					requestXml.append("</CURRENCYCODE>");
					requestXml.append("<DRACNO>"); 
					requestXml.append(debitAccount.toString());
					requestXml.append("</DRACNO>");
				    requestXml.append("<CRACNO>"); 
					requestXml.append(creditAccount.toString());
					requestXml.append("</CRACNO>");
					requestXml.append("<DEBITREMARKS>");
					requestXml.append(TextUtils.htmlEncode(remarks));
					requestXml.append("</DEBITREMARKS>");
					requestXml.append("<CREDITREMARKS>");
					requestXml.append(TextUtils.htmlEncode(remarks));
					requestXml.append("</CREDITREMARKS>");
					requestXml.append("<INTERNETBANKREFNO>");
					requestXml.append(referenceNo);
					requestXml.append("</INTERNETBANKREFNO>");
					
					requestXml.append("<GENPIN>");
					requestXml.append("0");
					requestXml.append("</GENPIN>");
					requestXml.append("<GENTRN>");
					requestXml.append("0");
					requestXml.append("</GENTRN>");
					requestXml.append(sessionTags);
				}

				requestXml.append("</VSTLREQUEST>");
				return requestXml.toString();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hosted inside ListViewGroup2; started on its own, the screen stands in for its parent.
		final Activity parent = host();
		// The layout, alert builder and progress dialog are built from the parent activity's
		// context, while views are still looked up on this activity.
		setContentView(LayoutInflater.from(parent).inflate(R.layout.depositreplenishment, null));
		final Spinner fromAccountNo = (Spinner) findViewById(R.id.fromaccountno);
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parent);
		final Spinner toAccountNo = (Spinner) findViewById(R.id.toaccountno);
		final EditText amountInput = (EditText) findViewById(R.id.trnamount);
		final EditText remarks = (EditText) findViewById(R.id.trnparticular);
		final EditText pin = (EditText) findViewById(R.id.trnpin);
		final EditText otp = (EditText) findViewById(R.id.otppin);
		final TextView messageText = (TextView) findViewById(R.id.strMsg);
		final TextView otpMessageText = (TextView) findViewById(R.id.strOtpMsg);
		final TextView fromAC = (TextView) findViewById(R.id.txtCnfFromAcNo);
		final TextView toAC = (TextView) findViewById(R.id.txtCnfToAcNo);
		final TextView amount = (TextView) findViewById(R.id.txtCnfAmount);
		final TextView remarksText = (TextView) findViewById(R.id.txtCnfParticulars);
		final TableLayout tblOTP = (TableLayout) findViewById(R.id.tblOTP);
		
		// The debit spinner lists depositAccountNos and the credit spinner lists groupAccountNos.
		// DepositSubmitListener looks up currencies by these positions and account numbers.
		fromAccountAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,depositAccountNos);
		fromAccountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fromAccountNo.setAdapter(fromAccountAdapter);
		fromAccountNo.setClickable(true);
		fromAccountNo.requestFocus(0);
		
		toAccountAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,groupAccountNos);
		toAccountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		toAccountNo.setAdapter(toAccountAdapter);
		toAccountNo.setClickable(true);
		toAccountNo.requestFocus(0);
		final FrameLayout fl1 = (FrameLayout) findViewById(R.id.frameLayout1);
		final FrameLayout fl2 = (FrameLayout) findViewById(R.id.frameLayout2);
		// The screen opens on the input form with the confirmation form hidden.
		fl1.setVisibility(View.VISIBLE);
		fl2.setVisibility(View.GONE);
		// String state starts empty rather than null, because buildRequestXml trims amount and the
		// handler compares smsSent and emailSent.
		message="";
		debitAccount="";
		creditAccount="";
		this.amount="";
		this.remarks="";
		currency="";
		emailSent="";
		smsSent="";
		scrollId="";
		
		progressDialog60 = new ProgressDialog(parent);   
		progressDialog60.setMessage(this.getResources().getString(R.string.waitMsg));
		progressDialog60.setTitle(R.string.bank_name);
		progressDialog60.setIndeterminate(true);
		progressDialog60.setIcon(R.drawable.icon);
		// Not cancelable, so the user cannot leave the wait state while a worker thread runs; the
		// response handler dismisses it.
		progressDialog60.setCancelable(false);
		
		final ImageView imgView=(ImageView) findViewById(R.id.imageViewSignOut);
		imgView.setOnClickListener(new View.OnClickListener() 
		{
		        public void onClick(View v) 
		       {
		        	Toast.makeText(depositreplenishment.this," Logging Out ... " ,
		    				Toast.LENGTH_SHORT).show();
		    		// Wait briefly so the toast can show, then end the process
		    		Thread logoutTimer = new Thread() 
		    		{
		    			public void run() {	
	    					try {
	    						// The thread sleeps four times for 50 ms, 200 ms in all, so the
	    						// toast can appear before the process is killed. An interrupt
	    						// skips the rest of the wait but still reaches the kill in
	    						// finally.
	    						int counter = 0;
	    			            while(counter < 200) {
	    			                sleep(50);
	    			                counter +=50;
	    			            }
	    					  }
	    					  catch (InterruptedException e) {}
	    					  finally
	    					  {
	    					  	android.os.Process.killProcess(android.os.Process.myPid());
	    					  }
		                }
		            };
		            logoutTimer.start();
		        }
		});
		
		final ImageView homeView=(ImageView) findViewById(R.id.imageViewHome);
		homeView.setOnClickListener(new View.OnClickListener() 
		{
		        public void onClick(View v) 
		       {
		    	   	// Home hands control back to the hosting activity instead of finishing this
		    	   	// one.
		    	   	parent.onBackPressed();
		        }
		});
		
		// One builder serves every alert on the screen. The listeners set a message and call show,
		// which creates a new dialog each time; the OK button only dismisses it.
		AlertDialog.Builder dialogBuilderRef=dialogBuilder;
		dialogBuilderRef.setTitle(R.string.bank_name);
		dialogBuilderRef.setNeutralButton(R.string.ok,
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();
		  	}
		});
		// These aliases point at the same views as the locals above, and the listeners receive
		// them by reference.
		final FrameLayout fl1Ref=fl1;
		final FrameLayout fl2Ref=fl2;
		final EditText amountInputRef=amountInput;
		final EditText remarksRef=remarks;
		final EditText pinRef=pin;
		final EditText otpRef=otp;
		final TextView messageTextRef=messageText;
		final TextView otpMessageTextRef=otpMessageText;
		final TextView fromACRef=fromAC;
		final TextView toACRef=toAC;
		final TextView amountRef=amount;
		final TextView remarksTextRef=remarksText;
		final Button btnSubmit=(Button) findViewById(R.id.btnSubmit);
		final Spinner fromAccountNoRef=fromAccountNo;
		final Spinner toAccountNoRef=toAccountNo;
		final TableLayout tblOTPRef=tblOTP;
		
		
		// Submit runs step one; on success its handler switches to the confirmation form.
		btnSubmit.setOnClickListener(new DepositSubmitListener(depositreplenishment.this,fromAccountNoRef,dialogBuilder,toAccountNoRef,amountInputRef,remarksRef,fl1Ref,fl2Ref,messageTextRef,fromACRef,toACRef,amountRef,remarksTextRef,pinRef,tblOTPRef,otpMessageTextRef));
		
		Button btnConfirm=(Button) findViewById(R.id.btnconfirm);
		
		// Confirm runs step two using the PIN and OTP fields of the confirmation form.
		btnConfirm.setOnClickListener(new ConfirmListener(depositreplenishment.this, pinRef, dialogBuilder, otpRef, fl1Ref, fl2Ref, messageTextRef, otpMessageTextRef));

		Button btnCancel=(Button) findViewById(R.id.btncancel);
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Cancel drops the pending transaction's state and returns to the input form. The
				// amount and remarks inputs were already cleared when the confirmation form was
				// shown.
				debitAccount = "";
				creditAccount="";
				depositreplenishment.this.amount = "";
				depositreplenishment.this.remarks="";
				currency="";
				depositreplenishment.this.pin="";
				depositreplenishment.this.otp="";
				scrollId="";
				emailSent="";
				smsSent="";
				otpRef.setText("");
				pinRef.setText("");
				messageTextRef.setText("");
				otpMessageTextRef.setText("");
				fl1Ref.setVisibility(View.VISIBLE);
				fl2Ref.setVisibility(View.GONE);
				fromAccountNo.requestFocus(0);
			}
		});
		
	}
	
	
	
	/**
	 * The lifecycle overrides only delegate to SessionActivity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
	 	super.onPause();
	}
	@Override
	protected void onRestart() {
	  super.onRestart();
	}
	@Override
	protected void onResume() {
	  super.onResume();
	}
	@Override
	public void onStop() {
	  super.onStop();
	}
}

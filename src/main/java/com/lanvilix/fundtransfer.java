/*
 * Hosts a two-step fund-transfer screen. The first step is a form frame for the source and target
 * accounts, the amount and the particulars. The second is a confirmation frame for the transaction
 * PIN and, when required, an OTP. onCreate wires the transfer button to TransferClickListener,
 * which validates the form and starts TransferRequestThread, and wires the confirm button to
 * ConfirmClickListener9. The package-private fields are the shared state: listeners and the thread
 * write entered values, server replies and flags into them, and buildTransactionRequest reads them
 * along with session values from SessionActivity to assemble the request XML.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class fundtransfer extends SessionActivity {	
	ArrayAdapter<String> adapterOperationType;
	
	TextView strMsg;
	
	/**
	 * requestXml and requestChecksum hold the last outgoing request. responseXml stays null until
	 * a reply body is read.
	 */
	String requestXml = "",requestChecksum="",responseXml=null;
	
	String message="";
	
	/**
	 * Set true only by the request thread on RESULTCODE 0; TransferHandler reads it and resets it.
	 */
	Boolean success=false;	
	
	Button transferButton;
	
	ProgressDialog progressDialog; 
	
 	AlertDialog.Builder alertBuilder; 
	
	Spinner fromSpinner;
	
	EditText amountField; EditText particularsField; 
		
	/**
	 * Captured at validation. srtAmount is the raw field text, trimmed into TRNAMOUNT. currency
	 * comes from accountCurrencyCodes at the source spinner's position.
	 */
	String strFrom="",strTo="",srtAmount="",strParticular="",currency="";
	
	/**
	 * strSMS and strEmail hold the server's SMSSENT and EMAILSENT flags, where "1" means sent.
	 * strScrl is the SCROLLID that the confirm request sends back.
	 */
	String strEmail ="", strSMS ="",strScrl="";
	
	/**
	 * formLayout is the handler's frame1 and confirmLayout its frame2. Every transition in the
	 * listeners, the handler and the cancel button sets one to VISIBLE and the other to GONE.
	 */
	FrameLayout formLayout, confirmLayout;	

	EditText trnpin;
	
	EditText otppin;
	
	/**
	 * Set true by TransferHandler only when it showed the OTP row.
	 */
	Boolean otpReq=false;
	
	Button btnConfirm;
	
	TextView  dfromaccno;
	
	TextView  dtoaccno;
	
	TextView  damount;
	
	TextView  dparticular;
	
	String pinError="";
	
	String otpError="";
	
	TableLayout tabOTP ;
	
	TextView strOtpMsg;
	
	@Override
	public void onCreate(Bundle savedInstanceState){		
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LayoutInflater li = LayoutInflater.from(this);
		// Kept so the transfer button can be looked up from the inflated view.
		final View view = li.inflate(R.layout.fundtransfer, null);
		setContentView(view);
		
		Log.d("TAG",customerId);			
				
		formLayout = (FrameLayout) findViewById(R.id.frameLayout1);
		confirmLayout = (FrameLayout) findViewById(R.id.frameLayout2);
		
		amountField =(EditText) findViewById(R.id.trnamount);
		particularsField =(EditText) findViewById(R.id.trnparticular);
		trnpin =(EditText) findViewById(R.id.trnpin);
		otppin =(EditText) findViewById(R.id.otppin);
		
		strMsg =(TextView) findViewById(R.id.strMsg);
		strOtpMsg =(TextView) findViewById(R.id.strOtpMsg);
		
		fromSpinner = (Spinner) findViewById(R.id.frmacnospinner);
		
		Spinner toSpinner = (Spinner) findViewById(R.id.toacnospinner);
			
		dfromaccno =(TextView) findViewById(R.id.dfrmacno); 
		dtoaccno =(TextView) findViewById(R.id.dtoacno);
		damount =(TextView) findViewById(R.id.damount);
		dparticular =(TextView) findViewById(R.id.dparticular);
		tabOTP =(TableLayout) findViewById(R.id.tabOTP);		
		
		// Both spinners share one adapter over operativeAccountNos, so a given position means the
		// same account in each. That position is what indexes accountCurrencyCodes.
		adapterOperationType = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, operativeAccountNos);
		adapterOperationType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		fromSpinner.setAdapter(adapterOperationType);
		fromSpinner.setClickable(true);
		fromSpinner.requestFocus(0);
		
		toSpinner.setAdapter(adapterOperationType);
		toSpinner.setClickable(true);
		toSpinner.requestFocus(0);
		
		formLayout.setVisibility(View.VISIBLE);
		confirmLayout.setVisibility(View.GONE);	
		
		message="";strFrom="";strTo="";srtAmount="";strParticular="";currency="";strEmail="";strSMS ="";strScrl ="";
		
		transferButton = (Button) view.findViewById(R.id.button1);
		
		progressDialog = new ProgressDialog(this);
		
		progressDialog.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog.setTitle(R.string.bank_name);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(R.drawable.icon);
		// Not cancelable, so only TransferHandler's dismiss closes it and the form stays blocked
		// while a request runs.
		progressDialog.setCancelable(false);
		
		((ImageView) findViewById(R.id.imageViewSignOut)).setOnClickListener (new View.OnClickListener()
			{
			public void onClick(final View v)
				{	        
					// showExitDialog is inherited from SessionActivity.
					showExitDialog(fundtransfer.this);
				} 
			});
		
		((ImageView) findViewById(R.id.imageViewHome)).setOnClickListener (new View.OnClickListener()
		{
			public void onClick(final View v)
				{	             
					finish();			    
				} 
			});

		
		// One builder is shared with both listeners. Each validation sets its own message, then
		// show() creates a fresh dialog.
		alertBuilder = new  AlertDialog.Builder(this);
		
		alertBuilder.setTitle(R.string.bank_name);	
		
		alertBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
	        {
	            public void onClick(DialogInterface dialog, int which)
	            {
	                dialog.dismiss();
	            }
	        });
		
		btnConfirm = (Button)findViewById(R.id.btnconfirm);
	
		// Receives the PIN and OTP fields plus both frames, so it can submit the confirm step and
		// switch frames itself.
		btnConfirm.setOnClickListener(new ConfirmClickListener9(this,trnpin,alertBuilder,otppin,formLayout,confirmLayout,strMsg,strOtpMsg));
		
		// Arguments must match TransferClickListener's constructor order; for example toSpinner
		// becomes spinner2 and trnpin becomes pinField.
		transferButton.setOnClickListener(new TransferClickListener(this,fromSpinner,alertBuilder,toSpinner,amountField,particularsField,formLayout,confirmLayout,strMsg,dfromaccno,dtoaccno,damount,dparticular,trnpin,tabOTP,strOtpMsg));
		
		((Button) findViewById(R.id.btncancel)).setOnClickListener (new View.OnClickListener() {
	        	public void onClick(View v) {
	        		
	        		// Clears the entered values and the server's scroll and OTP flags, so a later
	        		// confirm cannot send the abandoned transfer. The amount and particulars
	        		// inputs were already emptied by TransferHandler on success.
	        		strFrom="";strTo="";srtAmount="";strParticular="";pinError="";currency="";otpError="";strScrl ="";strEmail="";strSMS ="";
	        		
	        		otppin.setText("");
	        		
	        		trnpin.setText("");
	        		
	        		strMsg.setText("");
	        		
	        		strOtpMsg.setText("");
	        		
	        		
	        		formLayout.setVisibility(View.VISIBLE);
	        		confirmLayout.setVisibility(View.GONE);	        		
	        		
	        		fromSpinner.requestFocus(0);			
	        	}
	        });
	}
	
	// ispin 0 asks the server to generate a one-time PIN; otherwise the entered PIN and OTP are submitted
	final String buildTransactionRequest(String spin, String otppin , int ispin){    	
    	// Builds the reference from the current time, zero-padding each part. For example, month 3
    	// becomes "03" and minute 7 becomes "07", so temp is MBTRN plus a four-digit year and ten
    	// more digits.
    	Calendar c = Calendar.getInstance(); 
		c.setTime(new Date()); 
		
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added.
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		int hh = c.get(Calendar.HOUR_OF_DAY);
		int mi = c.get(Calendar.MINUTE);
		int ss = c.get(Calendar.SECOND);
		
		String strmonth = 	month < 10?"0" + Integer.toString(month) : Integer.toString(month);
		String strday = 	day < 10?"0" + Integer.toString(day) : Integer.toString(day);
		
		String strhh = 	hh < 10?"0" + Integer.toString(hh) : Integer.toString(hh);
		String strmi = 	mi < 10?"0" + Integer.toString(mi) : Integer.toString(mi);
		String strss = 	ss < 10?"0" + Integer.toString(ss) : Integer.toString(ss);
		
		// reference number built from the current timestamp
		String temp = "MBTRN" + Integer.toString(year) + strmonth + strday + strhh + strmi + strss; 
		
		// With ispin 0 it sends GENPIN 1 with an empty EMAILPIN and TSCROLLID, and TPIN carries
		// currentUserId. Otherwise TPIN and EMAILPIN carry xorEncodeBase64 of the entered PIN and
		// OTP, TSCROLLID carries strScrl, and GENPIN is 0. Both branches use a fresh random UUID
		// as UNIQUEREQNO. The particulars are HTML-encoded so characters like < or & cannot break
		// the XML, while the other values are inserted unchanged. sessionTags is appended just
		// before the closing tag.
		if(ispin==0){
			return ("<VSTLREQUEST>") +
				"<REQUESTTYPE>"  + "GENERATETRANSACTION" +  "</REQUESTTYPE>" +
				"<UNIQUEREQNO>"  + UUID.randomUUID().toString() +  "</UNIQUEREQNO>" +
				"<PROGID>" + "11" + "</PROGID>" +
				"<CHANNEL>" + "MB" + "</CHANNEL>" +
				"<SUBCHANNEL>" + "MB" + "</SUBCHANNEL>" +
				"<APPSERVLOG>" + "APP1" + "</APPSERVLOG>" +
				"<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
				"<TPIN>" + currentUserId + "</TPIN>" +
				"<EMAILPIN>" + "" + "</EMAILPIN>" +
				"<TSCROLLID>" + "" + "</TSCROLLID>" +
				"<USERTYPE>" + "P" + "</USERTYPE>" +
				"<PRIMUSER>" + "" + "</PRIMUSER>" +
				"<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>" +
				"<TRNDATE>"  + workingDate + "</TRNDATE>" +
				"<MODULETYPE>"  + "2" + "</MODULETYPE>" +
				"<ATTEMPTNO>"  + "0" + "</ATTEMPTNO>" +
				"<CUSTID>"  + customerId + "</CUSTID>" +
				"<EMAILID>"  + customerEmailId + "</EMAILID>" +
				"<EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED>" +
				"<SMSPWDREQ>"  + smsPasswordRequired + "</SMSPWDREQ>" +
				"<CELLNO>"  + customerMobileNo + "</CELLNO>" +
				"<PROVIDER>"  + cellProviderId + "</PROVIDER>" +
				"<BANKNAME>" + "" + "</BANKNAME>" +
				"<TRNAMOUNT>" + srtAmount.trim() + "</TRNAMOUNT>" +
				"<CURRENCYCODE>"  + currency  + "</CURRENCYCODE>" +
				"<DRACNO>"  + strFrom.toString() + "</DRACNO>" +
				"<CRACNO>"  + strTo.toString() + "</CRACNO>" +
				"<DEBITREMARKS>"  + TextUtils.htmlEncode(strParticular) + "</DEBITREMARKS>" +
				"<CREDITREMARKS>"  + TextUtils.htmlEncode(strParticular) + "</CREDITREMARKS>" +
				"<INTERNETBANKREFNO>"  + temp + "</INTERNETBANKREFNO>" +
				"<GENPIN>"  + "1" + "</GENPIN>" +
				"<GENTRN>"  + "0" + "</GENTRN>" +
				sessionTags +
				"</VSTLREQUEST>";	
		}
		else{
			return ("<VSTLREQUEST>") +
				"<REQUESTTYPE>"  + "GENERATETRANSACTION" +  "</REQUESTTYPE>" +
				"<UNIQUEREQNO>"  + UUID.randomUUID().toString() +  "</UNIQUEREQNO>" +
				"<PROGID>" + "11" + "</PROGID>" +
				"<CHANNEL>" + "MB" + "</CHANNEL>" +
				"<SUBCHANNEL>" + "MB" + "</SUBCHANNEL>" +
				"<APPSERVLOG>" + "APP1" + "</APPSERVLOG>" +
				"<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
				"<TPIN>" + xorEncodeBase64(spin) + "</TPIN>" +
				"<EMAILPIN>" + xorEncodeBase64(otppin) + "</EMAILPIN>" +
				"<TSCROLLID>" + strScrl + "</TSCROLLID>" +
				"<USERTYPE>" + "P" + "</USERTYPE>" +
				"<PRIMUSER>" + "" + "</PRIMUSER>" +
				"<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>" +
				"<TRNDATE>"  + workingDate + "</TRNDATE>" +
				"<MODULETYPE>"  + "2" + "</MODULETYPE>" +
				"<ATTEMPTNO>"  + "0" + "</ATTEMPTNO>" +
				"<CUSTID>"  + customerId + "</CUSTID>" +
				"<EMAILID>"  + customerEmailId + "</EMAILID>" +
				"<EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED>" +
				"<SMSPWDREQ>"  + smsPasswordRequired + "</SMSPWDREQ>" +
				"<CELLNO>"  + customerMobileNo + "</CELLNO>" +
				"<PROVIDER>"  + cellProviderId + "</PROVIDER>" +
				"<BANKNAME>" + "" + "</BANKNAME>" +
				"<TRNAMOUNT>" + srtAmount.trim() + "</TRNAMOUNT>" +
				"<CURRENCYCODE>"  + currency  + "</CURRENCYCODE>" +
				"<DRACNO>"  + strFrom.toString() + "</DRACNO>" +
				"<CRACNO>"  + strTo.toString() + "</CRACNO>" +
				"<DEBITREMARKS>"  + TextUtils.htmlEncode(strParticular) + "</DEBITREMARKS>" +
				"<CREDITREMARKS>"  + TextUtils.htmlEncode(strParticular) + "</CREDITREMARKS>" +
				"<INTERNETBANKREFNO>"  + temp + "</INTERNETBANKREFNO>" +
				"<GENPIN>"  + "0" + "</GENPIN>" +
				"<GENTRN>"  + "0" + "</GENTRN>" +
				sessionTags +
				"</VSTLREQUEST>";
		}
	}

	/**
	 * These lifecycle overrides only delegate to SessionActivity and add no behaviour of their
	 * own.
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

/*
 * Shows a transfer screen from one of the user's operative accounts to a saved beneficiary account
 * and builds the XML request for it. onCreate wires two frames: frameLayout1 takes the accounts,
 * amount and remarks, and frameLayout2 holds the review, PIN and OTP inputs. The transfer and
 * confirm buttons hand their views and a shared message builder to TransferClickListener3 and
 * ConfirmClickListener21, while cancel clears the transfer fields and returns to the first frame.
 * buildRequestXml reads those same fields, plus session values inherited from SessionActivity, and
 * emits either the PIN-generation request or the confirming request, in that order of use.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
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

public class tpttransaction extends SessionActivity 
{

	String requestXml = "";
	String checksum = "";
	
	/**
	 * Transfer state read by buildRequestXml; onCreate sets the strings to empty so the trim and
	 * encode calls there never see null on a fresh screen.
	 */
	String responseXml = null;
    String resultMessage = null;
	String debitAccount = null;
	String creditAccount = null;
	String creditAccountAlias = null;
	String amount = null;
	String remarks = null;
	Boolean success = false;
	String pinError;
	String otpError;
	
	String currencyCode = null;
	
	String emailSent = null;
	String smsSent = null;
	String scrollId = null;
	
	/**
	 * Not read or written by the code shown here.
	 */
	Boolean otpRequired = false;
	
	/**
	 * Adapters over the inherited operativeAccountNos and beneficiaryAccountNos lists, which feed
	 * the debit and credit spinners.
	 */
	ArrayAdapter<String> fromAdapter;
	ArrayAdapter<String> toAdapter;
	
	ProgressDialog progressDialog117;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		
        // The no-title feature must be requested before setContentView, or Android throws when the
        // feature is applied after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);        
        View view = LayoutInflater.from(tpttransaction.this).inflate(R.layout.tpttransaction, null);
                
        setContentView(view);
        
        final FrameLayout frame1 = (FrameLayout)findViewById(R.id.frameLayout1);
        final FrameLayout frame2 = (FrameLayout)findViewById(R.id.frameLayout2);    
        
        final EditText amountField = (EditText)findViewById(R.id.trnamount);
        final EditText remarksField = (EditText)findViewById(R.id.trnparticular);   
        final EditText pinField = (EditText)findViewById(R.id.trnpin);           
        final EditText otpField = (EditText)findViewById(R.id.otppin);
        
        final TextView msgView = (TextView)findViewById(R.id.strMsg);
        final TextView otpMsgView = (TextView)findViewById(R.id.strOtpMsg);
        
        final Spinner fromSpinner = (Spinner)findViewById(R.id.frmacnospinner);
        final Spinner toSpinner = (Spinner)findViewById(R.id.toacnospinner);
        
        final TextView debitAccountView = (TextView)findViewById(R.id.dfrmacno);
        final TextView creditAccountView = (TextView)findViewById(R.id.dtoacno);
        final TextView amountView = (TextView)findViewById(R.id.damount);
        final TextView remarksView = (TextView)findViewById(R.id.dparticular);
        
        final TableLayout otpTable = (TableLayout)findViewById(R.id.tabOTP);
        
        
        // The debit spinner lists operative accounts and the credit spinner lists beneficiaries,
        // so a transfer can only pick a destination from the saved beneficiary list.
        fromAdapter = new ArrayAdapter<String>(tpttransaction.this, android.R.layout.simple_spinner_item,
        		operativeAccountNos);
        fromAdapter .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fromSpinner.setAdapter(fromAdapter);
        fromSpinner.setClickable(true);
        fromSpinner.requestFocus(0);
        
        toAdapter = new ArrayAdapter<String>(tpttransaction.this, android.R.layout.simple_spinner_item,
        		beneficiaryAccountNos);
        toAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        toSpinner.setAdapter(toAdapter);
        toSpinner.setClickable(true);        
        toSpinner.requestFocus(0);
        
        // Start on the entry frame; the review frame stays hidden until the next step switches
        // frames.
        frame1.setVisibility(View.VISIBLE);
        frame2.setVisibility(View.GONE);   
        
        resultMessage = "";
    	debitAccount = "";
    	creditAccount = "";
    	creditAccountAlias = "";
    	amount = "";
    	remarks = "";
    	
    	currencyCode = "";
    	
    	emailSent = "";
    	smsSent = "";
    	scrollId = "";
    	
    	// Non-cancelable, so the back key cannot dismiss it while it is showing; it is built here
    	// once and reused.
    	progressDialog117 = new ProgressDialog(tpttransaction.this);
        progressDialog117.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog117.setTitle(R.string.bank_name);
        progressDialog117.setIndeterminate(true);
        progressDialog117.setIcon(R.drawable.icon);
        progressDialog117.setCancelable(false);
        
        ImageView imgSignOut = (ImageView)findViewById(R.id.imageViewSignOut);
        
        imgSignOut.setOnClickListener(new View.OnClickListener()

        {
        	@Override
        	public void onClick(View v) 
        	{
        		 showExitDialog(tpttransaction.this);
        	}
        	
        });
        
        ImageView imgHome = (ImageView)findViewById(R.id.imageViewHome);
        
        imgHome.setOnClickListener(new View.OnClickListener()

        {
        	@Override
        	public void onClick(View v) 
        	{
        		// Closes only this screen, returning to whichever activity is beneath it on the
        		// back stack.
        		finish();
        	}
        	
        });
        
		// One message builder with a single OK button that just dismisses; the same builder
		// instance is passed to both button listeners below.
		final AlertDialog.Builder builder = new AlertDialog.Builder(tpttransaction.this);
		builder.setTitle(R.string.bank_name);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();					
			}
		});
        
        Button confirmButton = (Button) findViewById(R.id.btnconfirm);
        // The confirm listener receives the PIN and OTP inputs along with both frames and both
        // message views.
        confirmButton.setOnClickListener(new ConfirmClickListener21(tpttransaction.this, pinField, 
        		builder, otpField, frame1, frame2, msgView, otpMsgView));
        
        Button b = (Button) findViewById(R.id.button1);
        // The transfer listener gets the entry inputs, the review TextViews and the PIN and OTP
        // widgets, since it works across both frames.
        b.setOnClickListener(new TransferClickListener3(tpttransaction.this, fromSpinner, builder, 
        		toSpinner, amountField, remarksField, frame1, frame2, msgView,
        		debitAccountView, creditAccountView, amountView, remarksView, pinField, otpTable, otpMsgView));
        
        Button canceButton = (Button) findViewById(R.id.btncancel);
        
        canceButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
			    // Resets the transfer state, including scrollId and the PIN and OTP errors, so a
			    // following confirm cannot reuse values from the abandoned attempt;
			    // creditAccountAlias and resultMessage are left as they were.
			    debitAccount = "";
				creditAccount = "";
				amount = "";
				remarks = "";
				pinError = "";
				currencyCode = "";
				otpError = "";
				scrollId = "";
				
				emailSent = "";
				smsSent = "";
				
				// On screen only the messages and the PIN and OTP inputs are cleared; the amount
				// and remarks EditTexts keep their text when the view returns to the first frame.
				msgView.setText("");
				otpMsgView.setText("");
				otpField.setText("");
				pinField.setText("");
				frame1.setVisibility(View.VISIBLE);
		        frame2.setVisibility(View.GONE);
		        fromSpinner.requestFocus(0);
			}
		});
 
	}
	
	// genpin == 0 requests the PIN/OTP generation, otherwise the transaction is confirmed with the entered PINs
	final String buildRequestXml(String tpin, String otppin, int genpin)
	{
		// Both branches write the same tag sequence and differ only in the TPIN, EMAILPIN,
		// TSCROLLID and GENPIN values.
		StringBuilder xmlBuf = new StringBuilder();
		
		Calendar c = Calendar.getInstance(); 
		c.setTime(new Date()); 
		int yy = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to get months 1 to 12.
		int mm = c.get(Calendar.MONTH) + 1;
		int dd = c.get(Calendar.DATE);
		int hh = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int ss = c.get(Calendar.SECOND);
		
		String mmString = "";
		
		// Each part is padded to two digits so the reference has fixed width.
		if (mm < 10)
		{
			mmString = "0" + Integer.toString(mm);
		}
		else
		{
			mmString = Integer.toString(mm);
		}
		
		String ddString = "";
		
		if (dd < 10)
		{
			ddString = "0" + Integer.toString(dd);
		}
		else
		{
			ddString = Integer.toString(dd);
		}
		
		String hhString = "";
		
		if (hh < 10)
		{
			hhString = "0" + Integer.toString(hh);
		}
		else
		{
			hhString = Integer.toString(hh);
		}
		
		String mnString = "";
		
		if (min < 10)
		{
			mnString = "0" + Integer.toString(min);
		}
		else
		{
			mnString = Integer.toString(min);
		}
		
		String ssString = "";
		
		if (ss < 10)
		{
			ssString = "0" + Integer.toString(ss);
		}
		else
		{
			ssString = Integer.toString(ss);
		}
				
		// For month 3, day 7 and time 9:05:04 the parts give "MBTRN", the four-digit year, then
		// "0307090504", 19 characters in all; two requests built in the same second get the same
		// value, unlike UNIQUEREQNO below.
		String internetBankRefNo = "MBTRN" + Integer.toString(yy) + mmString + ddString 
									 + hhString + mnString + ssString;
		
		if (genpin == 0)
		{
			// Generation request: no PINs are sent yet (EMAILPIN and TSCROLLID are empty), and the
			// emitted GENPIN tag is 1 even though the parameter is 0.
			xmlBuf.append("<VSTLREQUEST>");
			xmlBuf.append("<REQUESTTYPE>GENERATETRANSACTION</REQUESTTYPE>");
			// A fresh random UUID on every call, so a retry of the same transfer still carries a
			// new request number.
			xmlBuf.append("<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>");
			xmlBuf.append("<PROGID>11</PROGID>");
			xmlBuf.append("<CHANNEL>MB</CHANNEL>");
			xmlBuf.append("<SUBCHANNEL>MB</SUBCHANNEL>");
			xmlBuf.append("<APPSERVLOG>APP1</APPSERVLOG>");
			xmlBuf.append("<USERALPHACODE>" + currentUserId + "</USERALPHACODE>");
			xmlBuf.append("<TPIN>" + currentUserId + "</TPIN>");
			xmlBuf.append("<EMAILPIN>" + "" + "</EMAILPIN>");
			xmlBuf.append("<TSCROLLID>" + "" + "</TSCROLLID>");
			xmlBuf.append("<USERTYPE>P</USERTYPE>");
			xmlBuf.append("<PRIMUSER>" + "" + "</PRIMUSER>");
			xmlBuf.append("<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>");
			xmlBuf.append("<TRNDATE>" + workingDate + "</TRNDATE>");
			xmlBuf.append("<MODULETYPE>2</MODULETYPE>");
			xmlBuf.append("<ATTEMPTNO>" + 0 + "</ATTEMPTNO>");
			xmlBuf.append("<CUSTID>" + customerId + "</CUSTID>");		
			xmlBuf.append("<EMAILID>" + customerEmailId + "</EMAILID>");
			xmlBuf.append("<EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED>");
			xmlBuf.append("<SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ>");
			xmlBuf.append("<CELLNO>" + customerMobileNo + "</CELLNO>");
			xmlBuf.append("<PROVIDER>" + cellProviderId + "</PROVIDER>");
			xmlBuf.append("<BANKNAME>" + "" + "</BANKNAME>");
			// htmlEncode escapes characters such as < and & so user-typed amount and remarks
			// cannot break the XML structure; amount is trimmed first, which requires it to be
			// non-null.
			xmlBuf.append("<TRNAMOUNT>" + TextUtils.htmlEncode(amount.trim()) + "</TRNAMOUNT>");
			xmlBuf.append("<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>");		
			xmlBuf.append("<DRACNO>" + debitAccount.toString() + "</DRACNO>");
			xmlBuf.append("<CRACNO>" + creditAccount.toString() + "</CRACNO>");
			xmlBuf.append("<DEBITREMARKS>" + TextUtils.htmlEncode(remarks) + "</DEBITREMARKS>");
			xmlBuf.append("<CREDITREMARKS>" + TextUtils.htmlEncode(remarks) + "</CREDITREMARKS>");
			xmlBuf.append("<INTERNETBANKREFNO>" + internetBankRefNo + "</INTERNETBANKREFNO>");
			xmlBuf.append("<GENPIN>1</GENPIN>");
			xmlBuf.append("<GENTRN>0</GENTRN>");
			// The inherited session tags go last, inside the root element, so the closing tag
			// below wraps them in both branches.
			xmlBuf.append(sessionTags);
		}
		else
		{
			xmlBuf.append("<VSTLREQUEST>");
			xmlBuf.append("<REQUESTTYPE>GENERATETRANSACTION</REQUESTTYPE>");
			xmlBuf.append("<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>");
			xmlBuf.append("<PROGID>11</PROGID>");
			xmlBuf.append("<CHANNEL>MB</CHANNEL>");
			xmlBuf.append("<SUBCHANNEL>MB</SUBCHANNEL>");
			xmlBuf.append("<APPSERVLOG>APP1</APPSERVLOG>");
			xmlBuf.append("<USERALPHACODE>" + currentUserId + "</USERALPHACODE>");
			// Confirming request: both entered PINs pass through the inherited xorEncodeBase64
			// before insertion, and scrollId carries whatever value the earlier step stored in
			// that field.
			xmlBuf.append("<TPIN>" + xorEncodeBase64(tpin) + "</TPIN>");
			xmlBuf.append("<EMAILPIN>" + xorEncodeBase64(otppin) + "</EMAILPIN>");
			xmlBuf.append("<TSCROLLID>" + scrollId + "</TSCROLLID>");
			xmlBuf.append("<USERTYPE>P</USERTYPE>");
			xmlBuf.append("<PRIMUSER>" + "" + "</PRIMUSER>");
			xmlBuf.append("<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>");
			xmlBuf.append("<TRNDATE>" + workingDate + "</TRNDATE>");
			xmlBuf.append("<MODULETYPE>2</MODULETYPE>");
			xmlBuf.append("<ATTEMPTNO>" + 0 + "</ATTEMPTNO>");
			xmlBuf.append("<CUSTID>" + customerId + "</CUSTID>");		
			xmlBuf.append("<EMAILID>" + customerEmailId + "</EMAILID>");
			xmlBuf.append("<EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED>");
			xmlBuf.append("<SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ>");
			xmlBuf.append("<CELLNO>" + customerMobileNo + "</CELLNO>");
			xmlBuf.append("<PROVIDER>" + cellProviderId + "</PROVIDER>");
			xmlBuf.append("<BANKNAME>" + "" + "</BANKNAME>");
			xmlBuf.append("<TRNAMOUNT>" + TextUtils.htmlEncode(amount.trim()) + "</TRNAMOUNT>");
			xmlBuf.append("<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>");		
			xmlBuf.append("<DRACNO>" + debitAccount.toString() + "</DRACNO>");
			xmlBuf.append("<CRACNO>" + creditAccount.toString() + "</CRACNO>");
			xmlBuf.append("<DEBITREMARKS>" + TextUtils.htmlEncode(remarks) + "</DEBITREMARKS>");
			xmlBuf.append("<CREDITREMARKS>" + TextUtils.htmlEncode(remarks) + "</CREDITREMARKS>");
			xmlBuf.append("<INTERNETBANKREFNO>" + internetBankRefNo + "</INTERNETBANKREFNO>");
			// GENPIN 0 marks this as the confirming call rather than a new generation.
			xmlBuf.append("<GENPIN>0</GENPIN>");
			xmlBuf.append("<GENTRN>0</GENTRN>");
			xmlBuf.append(sessionTags);
		}
		
		xmlBuf.append("</VSTLREQUEST>");
		
		return xmlBuf.toString();
	
	}
	
	/**
	 * None of these lifecycle overrides saves the transfer fields, and onCreate resets them to
	 * empty, so a recreated activity starts over on the entry frame.
	 */
	@Override
   	protected void onDestroy() 
   	{
   	
   		super.onDestroy();
   	
   	}
   
   	@Override
   	public void onPause()
   	{
   		super.onPause();
   	}

   	@Override
   	protected void onRestart() 
   	{
   		super.onRestart();
   	}

   	@Override
   	protected void onResume() 
   	{
   		super.onResume();
   	}

   	@Override
   	public void onStop() 
   	{
   		super.onStop();
   	}

}

/*
 * Hosts the wallet-to-wallet transfer screen and the state that its listeners, threads and
 * handlers share. onCreate wires an entry frame and a confirmation frame.
 * WalletLookupClickListener validates the entry and runs WalletLookupThread, whose
 * WalletLookupHandler fills and shows the confirmation frame. TransferConfirmClickListener then
 * gathers the PIN and OTP for TransferThread4. The two builder methods turn the current fields
 * into VSTLREQUEST XML for the lookup and for the transaction. Cancel returns to the entry frame,
 * and the header icons either go home or end the process.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class wallettransfer extends SessionActivity
{
	/**
	 * walletFound is written by WalletLookupThread and read by WalletLookupHandler after the
	 * thread's message arrives.
	 */
	Boolean  transferSucceeded = Boolean.FALSE , walletFound = Boolean.FALSE ;
	
	/**
	 * These hold the last request built. requestSignature is updated only for the lookup request,
	 * never for the transaction request.
	 */
	String requestXml = "" , requestSignature = "" ;
	/**
	 * Holds the uppercased lookup reply.
	 */
	String responseXml = null ;	
	
	String statusMessage = null ;	
	String currencyCode = null ;
	String fromWalletNo  = "" , toWalletMobileNo = "" ;
	/**
	 * These are set to empty strings in onCreate. amount and remarks must not be null when
	 * buildTransactionRequest runs, since TextUtils.htmlEncode reads them.
	 */
	String debitAccountNo = null , creditAccountNo = null , amount = null , remarks = null , tPin  = null , emailPin = null , tScrollId = null ;	
	
	/**
	 * Created in onCreate and not cancelable. It is shown by the click listeners and dismissed by
	 * WalletLookupHandler after a lookup.
	 */
	ProgressDialog progressDialog130 ;
	
	//-------------------------
	//Build Request String
	//-------------------------
	final String buildWalletDetailsRequest ( )
	{
		// Each call gets a fresh random UUID as UNIQUEREQNO. Only the mobile number is
		// HTML-escaped; currentUserId and sessionTags are inserted as they are.
		return "<VSTLREQUEST>" +
			         "<REQUESTTYPE>GetWalletDetailsByMobileNo</REQUESTTYPE>" +
			         "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
			         "<PROGID>12</PROGID>" +
			         "<CHANNEL>MB</CHANNEL>" +
			         "<SUBCHANNEL>MB</SUBCHANNEL>" +
			         "<APPSERVLOG>appserver8.example</APPSERVLOG>" +
			         "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
			         "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
			         "<WALLETMOBNO>" + TextUtils.htmlEncode(toWalletMobileNo) + "</WALLETMOBNO>" +
			         sessionTags +
			         "</VSTLREQUEST>";
	} 
	
	/**
	 * Builds the GENERATETRANSACTION request from the current fields; any requestType other than 0
	 * takes the second branch. Type 0 puts currentUserId in TPIN, leaves EMAILPIN and TSCROLLID
	 * empty and sets GENPIN to 1. The other branch sends tPin and emailPin through
	 * xorEncodeBase64, adds tScrollId and sets GENPIN to 0.
	 */
	final String buildTransactionRequest ( int requestType )
	{
		//requestType = 0 for No Authentication
		//requestType = 1 for Authentication
		
		String internetBankRefNo  ;
		StringBuilder strBuffer ;
		// Reads the device clock in the default time zone.
		Calendar calendarTemp = Calendar.getInstance();
		calendarTemp.setTime(new Date());
		int year  = calendarTemp.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1; HOUR_OF_DAY ranges from 0 to 23.
		int month = calendarTemp.get(Calendar.MONTH) + 1 ;
		int date  = calendarTemp.get(Calendar.DATE) ;  
		int hour  = calendarTemp.get(Calendar.HOUR_OF_DAY);
		int minute  = calendarTemp.get(Calendar.MINUTE) ;
		int second  = calendarTemp.get(Calendar.SECOND) ;
		String strMonth = "" ;
		String strDay = "" ;
		String strHour = "" ;
		String strMinute = "" ;
		String strSecond = "" ;
		
		// Each part is padded to two digits: month 3 becomes 03, while 11 stays 11.
		if ( month < 10 )
			strMonth = "0" + Integer.toString(month) ;
		else
			strMonth = Integer.toString(month) ;
		
		if ( date < 10 )
			strDay = "0" + Integer.toString(date) ;
		else
			strDay = Integer.toString(date) ;
		
		if ( hour < 10 )
			strHour = "0" + Integer.toString(hour) ;
		else
			strHour = Integer.toString(hour) ;
		
		if ( minute < 10 )
			strMinute = "0" + Integer.toString(minute) ;
		else
			strMinute = Integer.toString(minute) ;
		
		if ( second < 10 )
			strSecond = "0" + Integer.toString(second) ;
		else
			strSecond = Integer.toString(second) ;
		
		// The result is MBTRN plus yyyyMMddHHmmss. For example, month 3, day 5, hour 9, minute 7
		// and second 3 append 0305090703 after the year. Two requests built in the same second get
		// the same reference.
		internetBankRefNo = "MBTRN" + Integer.toString(year) + strMonth + strDay + strHour + strMinute + strSecond ;
		
		strBuffer = new StringBuilder();
		
		if ( requestType == 0 )
		{
			strBuffer.append("<VSTLREQUEST>");
			strBuffer.append("<REQUESTTYPE>GENERATETRANSACTION</REQUESTTYPE>");			
			strBuffer.append("<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>");
			strBuffer.append("<PROGID>11</PROGID>");
			strBuffer.append("<CHANNEL>MB</CHANNEL>");
			strBuffer.append("<SUBCHANNEL>MB</SUBCHANNEL>");
			strBuffer.append("<APPSERVLOG>APP1</APPSERVLOG>");	
			strBuffer.append("<USERALPHACODE>" + currentUserId + "</USERALPHACODE>");
			strBuffer.append("<TPIN>" + currentUserId + "</TPIN>");
			strBuffer.append("<EMAILPIN></EMAILPIN>");
			strBuffer.append("<TSCROLLID></TSCROLLID>");
			strBuffer.append("<USERTYPE>P</USERTYPE>");
			strBuffer.append("<PRIMUSER></PRIMUSER>");
			strBuffer.append("<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>");
			strBuffer.append("<TRNDATE>" + workingDate + "</TRNDATE>");
			strBuffer.append("<MODULETYPE>2</MODULETYPE>");
			strBuffer.append("<ATTEMPTNO>0</ATTEMPTNO>");
	        strBuffer.append("<CUSTID>" + customerId + "</CUSTID>");
	        strBuffer.append("<EMAILID>" + customerEmailId + "</EMAILID>");
	        strBuffer.append("<EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED>");
	        strBuffer.append("<SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ>");
	        strBuffer.append("<CELLNO>" + customerMobileNo + "</CELLNO>");
	        strBuffer.append("<PROVIDER>" + cellProviderId + "</PROVIDER>");
	        strBuffer.append("<BANKNAME></BANKNAME>");
	        // Amount and remarks are HTML-escaped, while the account numbers and profile values
	        // are inserted as they are.
	        strBuffer.append("<TRNAMOUNT>" + TextUtils.htmlEncode(amount) + "</TRNAMOUNT>");
	        strBuffer.append("<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>");
	        strBuffer.append("<DRACNO>" + debitAccountNo + "</DRACNO>");
	        strBuffer.append("<CRACNO>" + creditAccountNo + "</CRACNO>");
	        strBuffer.append("<DEBITREMARKS>" + TextUtils.htmlEncode(remarks) + "</DEBITREMARKS>");
	        strBuffer.append("<CREDITREMARKS>" + TextUtils.htmlEncode(remarks) + "</CREDITREMARKS>");
	        strBuffer.append("<INTERNETBANKREFNO>" + internetBankRefNo + "</INTERNETBANKREFNO>"); 
	        // GENPIN is 1 only in this branch.
	        strBuffer.append("<GENPIN>1</GENPIN>");
	        strBuffer.append("<GENTRN>0</GENTRN>");
			strBuffer.append(sessionTags);
			strBuffer.append("</VSTLREQUEST>");
		}	
		else
		{
			strBuffer.append("<VSTLREQUEST>");
			strBuffer.append("<REQUESTTYPE>GENERATETRANSACTION</REQUESTTYPE>");			
			strBuffer.append("<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>");
			strBuffer.append("<PROGID>11</PROGID>");
			strBuffer.append("<CHANNEL>MB</CHANNEL>");
			strBuffer.append("<SUBCHANNEL>MB</SUBCHANNEL>");
			strBuffer.append("<APPSERVLOG>APP1</APPSERVLOG>");			
			strBuffer.append("<USERALPHACODE>" + currentUserId + "</USERALPHACODE>");
			// The PIN and OTP come from TransferConfirmClickListener and are passed through
			// xorEncodeBase64 before insertion.
			strBuffer.append("<TPIN>" + xorEncodeBase64 ( tPin ) + "</TPIN>");
			strBuffer.append("<EMAILPIN>" + xorEncodeBase64( emailPin ) + "</EMAILPIN>");
			// tScrollId is the SCROLLID that the lookup thread kept from the type 0 reply; it
			// stays empty if that step did not run.
			strBuffer.append("<TSCROLLID>" + tScrollId + "</TSCROLLID>");
			strBuffer.append("<USERTYPE>P</USERTYPE>");
			strBuffer.append("<PRIMUSER></PRIMUSER>");
			strBuffer.append("<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>");
			strBuffer.append("<TRNDATE>" + workingDate + "</TRNDATE>");
			strBuffer.append("<MODULETYPE>2</MODULETYPE>");
			strBuffer.append("<ATTEMPTNO>0</ATTEMPTNO>");
	        strBuffer.append("<CUSTID>" + customerId + "</CUSTID>");
	        strBuffer.append("<EMAILID>" + customerEmailId + "</EMAILID>");
	        strBuffer.append("<EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED>");
	        strBuffer.append("<SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ>");
	        strBuffer.append("<CELLNO>" + customerMobileNo + "</CELLNO>");
	        strBuffer.append("<PROVIDER>" + cellProviderId + "</PROVIDER>");
	        strBuffer.append("<BANKNAME></BANKNAME>");
	        strBuffer.append("<TRNAMOUNT>" + TextUtils.htmlEncode(amount) + "</TRNAMOUNT>");
	        strBuffer.append("<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>");
	        strBuffer.append("<DRACNO>" + debitAccountNo + "</DRACNO>");
	        strBuffer.append("<CRACNO>" + creditAccountNo + "</CRACNO>");
	        strBuffer.append("<DEBITREMARKS>" + TextUtils.htmlEncode(remarks) + "</DEBITREMARKS>");
	        strBuffer.append("<CREDITREMARKS>" + TextUtils.htmlEncode(remarks) + "</CREDITREMARKS>");
	        strBuffer.append("<INTERNETBANKREFNO>" + internetBankRefNo + "</INTERNETBANKREFNO>"); 
	        strBuffer.append("<GENPIN>0</GENPIN>");
	        strBuffer.append("<GENTRN>0</GENTRN>");
			strBuffer.append(sessionTags);
			strBuffer.append("</VSTLREQUEST>");
		}					
		
		return strBuffer.toString();
	} 
	
	//-------------------------
	//onCreate
	//-------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//-------------------------
		//Create View
		//-------------------------
	 	LayoutInflater li = LayoutInflater.from( host() );
        // Both frames come from this one layout: frameLayout1 holds the entry form and
        // frameLayout2 the confirmation.
        setContentView( li.inflate(R.layout.wallettransfer, null) );	
        
        //-------------------------
  		//Input View
  		//------------------------- 	
    	final FrameLayout frameLayout01 = (FrameLayout) findViewById(R.id.frameLayout1);
     	final FrameLayout frameLayout02 = (FrameLayout) findViewById(R.id.frameLayout2); 	
    	final TextView txtFromWallet = (TextView) findViewById(R.id.txtFromWallet);
    	final EditText txtToWallet = (EditText) findViewById(R.id.txtToWallet);
    	final EditText txtAmount = (EditText) findViewById(R.id.txtAmount);
    	final EditText txtParticular = (EditText) findViewById(R.id.txtParticular);  	
    	final EditText txtTrnPin = (EditText) findViewById(R.id.txtTrnPin);  
    	final EditText txtOTPPin = (EditText) findViewById(R.id.txtOTPPin); 
    	
    	//-------------------------
  		//Message View
  		//------------------------- 
    	
    	final TextView strMsg = (TextView) findViewById(R.id.strMsg);
        
    	//-------------------------
  		//Output View
  		//-------------------------  	
    	
    	final TextView txtCnfFromWallet = (TextView) findViewById(R.id.txtCnfFromWallet);
    	final TextView txtCnfToWallet = (TextView) findViewById(R.id.txtCnfToWallet);
    	final TextView txtCnfAmount = (TextView) findViewById(R.id.txtCnfAmount);    
    	final TextView txtCnfParticular = (TextView) findViewById(R.id.txtCnfParticular);  
        
        //-------------------------
     	//initialize variables
     	//------------------------- 	
        
    	frameLayout01.setVisibility(View.VISIBLE);
    	// The screen starts on the entry frame, with the confirmation frame hidden.
    	frameLayout02.setVisibility(View.GONE); 
        
    	// The source wallet is fixed to the session's wallet account. WalletLookupClickListener
    	// also takes the debit account from the same value.
    	txtFromWallet.setText(SessionActivity.walletAccountNo);
    	
        // Resets the shared fields each time the activity is created, so the builders' inputs
        // start as empty strings rather than null.
        statusMessage  = "" ;
        currencyCode = "" ;
        fromWalletNo  = "" ;
        toWalletMobileNo = "" ;
        debitAccountNo = "" ;
        creditAccountNo = "" ;
        amount = "" ;
        remarks = "" ;
    	tPin  = "" ;
    	emailPin = "" ;
    	tScrollId  = "" ;
    	
    	//-------------------------
    	//set progress dialog
    	//-------------------------
    	progressDialog130 = new ProgressDialog( host() );
    	progressDialog130.setMessage( getResources().getString(R.string.waitMsg) );
        progressDialog130.setTitle(R.string.bank_name);
        progressDialog130.setIndeterminate(true);	
        progressDialog130.setIcon( R.drawable.icon );
        // Not cancelable, so the user waits until a handler dismisses it.
        progressDialog130.setCancelable(false);
        
        //----------------------------
        //Log Out 
        //---------------------------- 
        final ImageView imageViewLogOut = (ImageView) findViewById(R.id.imageViewSignOut);
        imageViewLogOut.setOnClickListener(new View.OnClickListener() 
    	{			
			@Override
			public void onClick(View v) 
			{
				Toast.makeText(wallettransfer.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
			    
			    // Waits four 50 ms sleeps, 200 ms in all, so the toast can appear, then kills the
			    // app's own process.
			    Thread background = new Thread() 
			    {
			        @Override
			        public void run() 
			        {
			            try 
			            {			                
			                int waited = 0 ;
			                while ( waited < 200 )
			                {			                	
			                    sleep(50);
			                    waited = waited + 50 ;
			                }
			                
			            } catch (InterruptedException e) {
			                   // do nothing
			            } finally {
			                // This is in finally, so the process ends even if the sleep is
			                // interrupted.
			                android.os.Process.killProcess(android.os.Process.myPid());
			            }
			        }
			    };
			    background.start();
			}
		});  
        
        //----------------------------
        //Home Page 
        //---------------------------- 
        final ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
        imageViewHome.setOnClickListener(new View.OnClickListener() 
    	{			
			@Override
			public void onClick(View v) 
			{
				host().onBackPressed();
			}
		});	
        
        //-------------------------
      	//alert dialog
      	//-------------------------
        AlertDialog.Builder MsgDlg = new AlertDialog.Builder( host() );
        		
        // One builder serves both click listeners. Each listener sets its message and calls
        // show(), which builds a new dialog from the builder, so the message set last is the one
        // shown.
        MsgDlg.setTitle(R.string.bank_name);
        MsgDlg.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() 
        {						
        	@Override
        	public void onClick(DialogInterface dialog, int which) 
        	{						
        		dialog.dismiss();
        	}
        });
       		
        //-------------------------
	 	//check wallet is registered or not
	 	//-------------------------
        final Button btnNext = (Button) findViewById(R.id.button1);
        // The lookup listener gets every entry and confirmation view, because its handler fills
        // the confirmation frame and clears the entry fields.
        btnNext.setOnClickListener(new WalletLookupClickListener(this, txtFromWallet, MsgDlg, txtToWallet, txtAmount, txtParticular, txtTrnPin, txtOTPPin, strMsg, txtCnfFromWallet, txtCnfToWallet, txtCnfAmount, txtCnfParticular, frameLayout01, frameLayout02));
        
        //-------------------------
      	//confirm transfer
      	//-------------------------
        final Button btnConfirm = (Button) findViewById(R.id.btnconfirm);
        // The confirm listener also gets the activity, and it reads the OTP field itself through
        // findViewById.
        btnConfirm.setOnClickListener(new TransferConfirmClickListener(this, txtTrnPin, MsgDlg, txtAmount, frameLayout01, frameLayout02, strMsg));
        
        //-------------------------
      	//cancel
      	//-------------------------
        final Button btnCancel = (Button) findViewById(R.id.btncancel);
        btnCancel.setOnClickListener(new View.OnClickListener() 
    	{			
			@Override
			public void onClick(View v) 
			{
				// Cancel clears the transfer values and the PIN fields, then goes back to the
				// entry frame; tScrollId and statusMessage are left as they are.
				fromWalletNo = "" ;
				toWalletMobileNo = "" ;
				debitAccountNo = "" ;
				creditAccountNo = "" ;
				amount = "" ;
				remarks = "" ;
				tPin = "" ;
				emailPin = "" ;
				
				txtTrnPin.setText("");
				txtOTPPin.setText("");
				frameLayout01.setVisibility(View.VISIBLE);
				frameLayout02.setVisibility(View.GONE);
				
				txtToWallet.requestFocus(0);
				
			}
		});
        
	}
	
	//-------------------------
	//onPause
	//-------------------------
	@Override
	public void onPause()
	{
		// This and the lifecycle overrides below only pass through to SessionActivity.
		super.onPause();
	} 	
	
	//-------------------------
	//onStop()
	//-------------------------
	@Override
	public void onStop()
	{
	    super.onStop();
	}
	
	//------------------------------
	//onResume
	//------------------------------ 
	@Override
	protected void onResume()
	{
	 	super.onResume();
	}
	
	//-------------------------
	//onRestart()
	//-------------------------
	@Override 
	protected void onRestart() 
	{
		super.onRestart();
	}
	
	//-------------------------
	//onDestroy
	//-------------------------
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	}

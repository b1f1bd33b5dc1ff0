/*
 * Activity screen for paying a loan installment, built on SessionActivity's session fields and
 * account lists. onCreate fills the debit spinner from groupAccountNos and the credit spinner from
 * loanAccountNos. It then wires the submit button to RequestClickListener, the confirm button to
 * ConfirmClickListener17, and a cancel handler. The package-private fields hold the state that
 * those listeners and RequestHandler share: chosen accounts, amount, currency, OTP flags and
 * scroll id. buildRequestXml turns that state into request XML in one of two forms chosen by
 * GenPin, and the screen switches between the form frame and the confirmation frame by visibility.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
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

public class loanrepayment extends SessionActivity {

	String strRequest = "";
	String checksum = "";
	String strResponse = null;
	String strResult = null;
	String debitaccountname  = null;
	String creditaccountname = null;
	String strAmount = null;
	String strParticulars = null;
	/**
	 * RequestHandler branches on this flag and resets it to false after handling a success.
	 */
	Boolean success = false;
	
	ArrayAdapter<String> debitAccountAdapter;
	ArrayAdapter<String> creditAccountAdapter;
	String pinInput;
	String strCurrency=null;
	String strSmsSent=null;
	String strEMailSent=null;
	/**
	 * Sent as TSCROLLID only in the non-zero GenPin form of buildRequestXml; cleared by
	 * RequestHandler on failure and by cancel.
	 */
	String strScrollId=null;
	ProgressDialog progressDialog91;
	/**
	 * Set by RequestHandler to true only when an SMS or email OTP is reported as sent.
	 */
	Boolean otpRequired = false;
	String otpinput;
	
	/**
	 * Builds one LOANINSTALLMENT request. strAmount, debitaccountname and creditaccountname must
	 * be non-null, because trim and toString are called on them. Each call draws a fresh random
	 * UUID for UNIQUEREQNO, so repeated calls carry different request numbers. In the remarks
	 * escaping, & is replaced first; replacing it later would turn the &lt; and &gt; just produced
	 * into &amp;lt; and &amp;gt;. Both forms end with sessionTags.
	 */
	final String buildRequestXml(String TPIN, String TEMAILPIN, int GenPin) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		int strYear= cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added; January becomes 1, which is padded to "01"
		// below.
		int strMonth=cal.get(Calendar.MONTH)+1;
		int strDate=cal.get(Calendar.DATE);
		int strHour=cal.get(Calendar.HOUR_OF_DAY);
		int strMinute=cal.get(Calendar.MINUTE);
		int strSecond=cal.get(Calendar.SECOND);
		String sMonth = strMonth<10 ?"0"+Integer.toString(strMonth):Integer.toString(strMonth) ;
		String sDate = strDate<10 ?"0"+Integer.toString(strDate):Integer.toString(strDate) ;
		String sHour = strHour<10 ?"0"+Integer.toString(strHour):Integer.toString(strHour) ;
		String sMinute = strMinute<10 ?"0"+Integer.toString(strMinute):Integer.toString(strMinute) ;
		String sSecond = strSecond<10 ?"0"+Integer.toString(strSecond):Integer.toString(strSecond) ;
		
		// The reference is "MBTRN" followed by the year and then month, day, hour, minute and
		// second, each padded to two digits, which gives fourteen digits for a four-digit year;
		// two requests in the same second share a reference.
		String sInternetBankingRefNo = "MBTRN" + Integer.toString(strYear) + sMonth + sDate + sHour + sMinute + sSecond;
		// remarks are user text; escape them so they cannot alter the request XML
		String remarks = strParticulars == null ? null
				: strParticulars.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		String requestXml = "";
		// GenPin 0 sends GENPIN 1 with empty EMAILPIN and TSCROLLID.
		if (GenPin == 0){
			requestXml = "<VSTLREQUEST>" +
					"<REQUESTTYPE>LOANINSTALLMENT</REQUESTTYPE><UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>" +
					"<PROGID>16</PROGID>" +
					"<CHANNEL>MB</CHANNEL>" +
					"<SUBCHANNEL>MB</SUBCHANNEL>" +
					"<APPSERVLOG>APP1</APPSERVLOG>" +
					"<USERALPHACODE>"+currentUserId+"</USERALPHACODE>" +
					"<TPIN>"+currentUserId+"</TPIN>" +
					"<EMAILPIN></EMAILPIN>" +
					"<TSCROLLID></TSCROLLID>" +
					"<USERTYPE>P</USERTYPE>" +
					"<PRIMUSER></PRIMUSER>" +
					"<CUSTBASETYPE>"+customerBaseType+"</CUSTBASETYPE>" +
					"<TRNDATE>"+workingDate+"</TRNDATE>" +
					"<MODULETYPE>2</MODULETYPE>" + 
					"<ATTEMPTNO>0</ATTEMPTNO>" +
					"<CUSTID>"+customerId+"</CUSTID>" +
					"<EMAILID>"+customerEmailId+"</EMAILID>" +
					"<EMAILPWDREQUIRED>"+emailPasswordRequired+"</EMAILPWDREQUIRED>" +
					"<SMSPWDREQ>"+smsPasswordRequired+"</SMSPWDREQ>" +
					"<CELLNO>"+customerMobileNo+"</CELLNO>" +
					"<PROVIDER>"+cellProviderId+"</PROVIDER>" +
					"<BANKNAME></BANKNAME>" +
					"<TRNAMOUNT>"+strAmount.trim()+"</TRNAMOUNT>" + 
					"<AMOUNT>"+strAmount.trim()+"</AMOUNT>" +
					"<CURRENCYCODE>"+strCurrency+"</CURRENCYCODE>" +
					"<DRACNO>"+debitaccountname.toString()+"</DRACNO>" +
					"<CRACNO>"+creditaccountname.toString()+"</CRACNO>" +
					"<DEBITREMARKS>"+remarks+"</DEBITREMARKS>" +
					"<CREDITREMARKS>"+remarks+"</CREDITREMARKS>" +
					"<INTERNETBANKREFNO>"+sInternetBankingRefNo+"</INTERNETBANKREFNO>" +
					"<GENPIN>1</GENPIN>" +
					"<GENTRN>0</GENTRN>" +
					sessionTags +
					"</VSTLREQUEST>";
		}
		else {
			// Any other GenPin sends GENPIN 0, passes both pins through xorEncodeBase64, and
			// includes strScrollId.
			requestXml = "<VSTLREQUEST>" +
					"<REQUESTTYPE>LOANINSTALLMENT</REQUESTTYPE><UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>" +
					"<PROGID>16</PROGID>" +
					"<CHANNEL>MB</CHANNEL>" +
					"<SUBCHANNEL>MB</SUBCHANNEL>" +
					"<APPSERVLOG>APP1</APPSERVLOG>" +
					"<USERALPHACODE>"+currentUserId+"</USERALPHACODE>" +
					"<TPIN>"+xorEncodeBase64(TPIN)+"</TPIN>" +
					"<EMAILPIN>"+xorEncodeBase64(TEMAILPIN)+"</EMAILPIN>" +
					"<TSCROLLID>"+strScrollId+"</TSCROLLID>" +
					"<USERTYPE>P</USERTYPE>" +
					"<PRIMUSER></PRIMUSER>" +
					"<CUSTBASETYPE>"+customerBaseType+"</CUSTBASETYPE>" +
					"<TRNDATE>"+workingDate+"</TRNDATE>" +
					"<MODULETYPE>2</MODULETYPE>" + 
					"<ATTEMPTNO>0</ATTEMPTNO>" +
					"<CUSTID>"+customerId+"</CUSTID>" +
					"<EMAILID>"+customerEmailId+"</EMAILID>" +
					"<EMAILPWDREQUIRED>"+emailPasswordRequired+"</EMAILPWDREQUIRED>" +
					"<SMSPWDREQ>"+smsPasswordRequired+"</SMSPWDREQ>" +
					"<CELLNO>"+customerMobileNo+"</CELLNO>" +
					"<PROVIDER>"+cellProviderId+"</PROVIDER>" +
					"<BANKNAME></BANKNAME>" +
					"<TRNAMOUNT>"+strAmount.trim()+"</TRNAMOUNT>" + 
					"<AMOUNT>"+strAmount.trim()+"</AMOUNT>" +
					"<CURRENCYCODE>"+strCurrency+"</CURRENCYCODE>" +
					"<DRACNO>"+debitaccountname.toString()+"</DRACNO>" +
					"<CRACNO>"+creditaccountname.toString()+"</CRACNO>" +
					"<DEBITREMARKS>"+remarks+"</DEBITREMARKS>" +
					"<CREDITREMARKS>"+remarks+"</CREDITREMARKS>" +
					"<INTERNETBANKREFNO>"+sInternetBankingRefNo+"</INTERNETBANKREFNO>" +
					"<GENPIN>0</GENPIN>" +
					"<GENTRN>0</GENTRN>" +
					sessionTags +
					"</VSTLREQUEST>";
		}
		return requestXml;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android rejects it once content has
        // been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                               WindowManager.LayoutParams.FLAG_FULLSCREEN);

	    View contentView = LayoutInflater.from(this).inflate(R.layout.loanrepayment, null);
        setContentView(contentView);
        
        final FrameLayout frameLayout01 = (FrameLayout)findViewById(R.id.frameLayout1);
        final FrameLayout frameLayout02 = (FrameLayout)findViewById(R.id.frameLayout2);
        final EditText amountField = (EditText)findViewById(R.id.amount);
		final EditText particularsField = (EditText)findViewById(R.id.particular);
		final EditText pinField = (EditText)findViewById(R.id.trnpin);
		final EditText otpField = (EditText)findViewById(R.id.otppin);
		final TextView messageView = (TextView)findViewById(R.id.strMsg);
		final TextView otpMessageView = (TextView)findViewById(R.id.strOtpMsg);
		final Spinner debitSpinner = (Spinner)findViewById(R.id.DebitAccNo);
        final Spinner creditSpinner = (Spinner)findViewById(R.id.creditAcno);
        final TextView debitAccountView = (TextView)findViewById(R.id.dfrmacno);
		final TextView creditAccountView = (TextView)findViewById(R.id.dtoacno);
		final TextView amountView = (TextView)findViewById(R.id.damount);
		final TextView particularsView = (TextView)findViewById(R.id.dparticular);
		final TableLayout tabOTP  = (TableLayout)findViewById(R.id.tabOTP);
		debitAccountAdapter = new ArrayAdapter<String>(loanrepayment.this, android.R.layout.simple_spinner_item, groupAccountNos );
		debitAccountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		debitSpinner.setAdapter(debitAccountAdapter);
		debitSpinner.setClickable(true);
		debitSpinner.requestFocus(0);
		// Credit spinner positions are used in RequestClickListener to index
		// loanAccountCurrencies, so the adapter must keep loanAccountNos in its list order.
		creditAccountAdapter = new ArrayAdapter<String>(loanrepayment.this, android.R.layout.simple_spinner_item, loanAccountNos );
		creditAccountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		creditSpinner.setAdapter(creditAccountAdapter);
		creditSpinner.setClickable(true);
		creditSpinner.requestFocus(0);
		
        // The screen starts on the form. frameLayout2 holds the confirmation and OTP views, and
        // RequestHandler shows it after a success.
        frameLayout01.setVisibility(View.VISIBLE);
		frameLayout02.setVisibility(View.GONE);

		// Empty strings rather than null matter here: RequestHandler calls equalsIgnoreCase on
		// strSmsSent and strEMailSent, and buildRequestXml calls trim on strAmount.
		strResult = "";
		debitaccountname="";
		creditaccountname = "";
		strAmount="";
		strParticulars="";
		strCurrency = "";
		strEMailSent="";
		strSmsSent="";
		strScrollId="";
		
		// Not cancelable, so the dialog stays up until RequestHandler dismisses it when its
		// message arrives.
		progressDialog91 = new ProgressDialog(loanrepayment.this);
		progressDialog91.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog91.setTitle(R.string.bank_name);
		progressDialog91.setIndeterminate(true);
		progressDialog91.setIcon(R.drawable.icon);
		progressDialog91.setCancelable(false);

		final ImageView logoffImageView = (ImageView)findViewById(R.id.imageViewSignOut);
		logoffImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					showExitDialog(loanrepayment.this);
				}
			});

		final ImageView homeImageView = (ImageView)findViewById(R.id.imageViewHome);
		homeImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					finish();
				}
			});

		// One builder is passed to both the submit and confirm listeners; each failed check sets a
		// new message and calls show, which opens a new dialog with the single OK button.
		final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle(R.string.bank_name);
        alertbox.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});

        Button btnconfirm = (Button)findViewById(R.id.btnconfirm);
        btnconfirm.setOnClickListener(new ConfirmClickListener17(this,pinField,alertbox,otpField,frameLayout01,frameLayout02,messageView,otpMessageView));

        Button button1 = (Button)findViewById(R.id.button1);
        button1.setOnClickListener(new RequestClickListener(this,debitSpinner,alertbox,creditSpinner,amountField,particularsField,frameLayout01,frameLayout02,messageView,debitAccountView,creditAccountView,amountView,particularsView,pinField,tabOTP,otpMessageView));

        Button btncancel = (Button)findViewById(R.id.btncancel);
        // Cancel returns to the form and clears the chosen accounts, amount, currency, pin, OTP
        // and scroll state. It leaves the spinner selections, the amount and particulars text,
        // otpRequired and success unchanged.
        btncancel.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				debitaccountname="";
				creditaccountname = "";
				strAmount="";
				strParticulars="";
				pinInput = "";
				strCurrency = "";
				otpinput = "";
				strScrollId = "";
				strEMailSent = "";
				strSmsSent = "";
				otpField.setText("");
				pinField.setText("");
				messageView.setText("");
				otpMessageView.setText("");
				frameLayout01.setVisibility(View.VISIBLE);
				frameLayout02.setVisibility(View.GONE);
				debitSpinner.requestFocus(0);
			}
		});
    }
	
	/**
	 * These lifecycle overrides only delegate to SessionActivity.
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

/*
 * Runs a two-step transfer that debits walletAccountNo and credits an account picked from a
 * spinner. Submit checks the form, then a worker thread posts the request built by
 * generateRequestXml(0); a Handler on the UI thread shows either the error or a confirm panel, and
 * shows the OTP row when the reply says an SMS or email was sent. Confirm then posts
 * generateRequestXml(1) with the entered PINs and the scroll id from the first reply. The click
 * handlers, worker threads and handlers pass state through the instance fields, so Confirm relies
 * on a successful Submit having filled them.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class wallettogrpac extends SessionActivity {
	
	/**
	 * One non-cancelable dialog shared by both flows; it is shown before each worker starts and
	 * dismissed only by that flow's handler.
	 */
	ProgressDialog progressDialog;
	ArrayAdapter<String> spinnerArrayAdapter;
	/**
	 * Request text, its digest and the uppercased reply, rewritten by each worker run before the
	 * handler reads the outcome.
	 */
	String strRequestXml = "";
	String strChecksum = "";
	String responseText = null;
	/**
	 * Message passed from a worker to its handler; an empty string means there is nothing to show.
	 */
	String strErrMsg = null;
	/**
	 * Outcome flag the worker sets and the handler reads; each worker resets it to false before
	 * posting.
	 */
	Boolean bSuccess = Boolean.FALSE;
	/**
	 * Transfer details captured at Submit and reused unchanged by the Confirm request, so they
	 * must survive until Confirm is sent.
	 */
	String strCreditAccount = null;
	String strAmount = null;
	String strRemarks = null;
	String strTrnPin = null;
	String strOTPPin = null;
	String strCurrencyCode = null;
	String strEmailSent = null;
	String strSMSSent = null;
	/**
	 * Scroll id from the first reply; the Confirm request sends it back in TSCROLLID.
	 */
	String strScrollId = null;
	/**
	 * True only when the first reply reported SMSSENT or EMAILSENT as "1"; Confirm then demands an
	 * OTP.
	 */
	Boolean blOTPRequired = Boolean.FALSE;
	
	EditText txtAmount, txtParticular, txtTPin, txtOTPPin;
	TextView strMsg, txtCnfWalletNo;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);		
		View view = LayoutInflater.from(host()).inflate(R.layout.wallettogrpac, null);
		this.setContentView(view);
	
		final FrameLayout fLayoutForm = (FrameLayout)findViewById(R.id.frameLayout1);
		final FrameLayout fLayoutConfirm = (FrameLayout)findViewById(R.id.frameLayout2);


		final EditText txtWalletNo = (EditText)findViewById(R.id.txtWalletNo);
		final Spinner cmbAcNo = (Spinner)findViewById(R.id.cmbGrpAcNo);

		txtAmount = (EditText)findViewById(R.id.txtAmount);
		txtParticular = (EditText)findViewById(R.id.txtParticular);

		txtTPin = (EditText)findViewById(R.id.txtTrnPin);
		txtOTPPin = (EditText)findViewById(R.id.txtOTPPin);

		strMsg = (TextView)findViewById(R.id.strMsg);

		txtCnfWalletNo = (TextView)findViewById(R.id.txtCnfWalletNo);

		final TextView txtCnfGrpAcNo = (TextView)findViewById(R.id.txtCnfGrpAcNo);
		final TextView txtCnfAmount = (TextView)findViewById(R.id.txtCnfAmount);
		final TextView txtCnfParticular = (TextView)findViewById(R.id.txtCnfParticular);
		
		final TableLayout tblOTP = (TableLayout)findViewById(R.id.tblOTP);

		// The spinner lists operativeAccountNos; Submit treats a selection whose text equals
		// R.string.select as no choice made.
		spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, operativeAccountNos);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmbAcNo.setAdapter(spinnerArrayAdapter);
		cmbAcNo.setClickable(true);
		cmbAcNo.requestFocus(0);
		
		// Starts on the entry form, with the confirm panel hidden until a Submit reply succeeds.
		fLayoutForm.setVisibility(View.VISIBLE);
		fLayoutConfirm.setVisibility(View.GONE);
		
		txtWalletNo.setText(walletMobileNo);
		
		// Clears every shared value so both request kinds build from empty strings instead of
		// null.
		strErrMsg = "";
		strCreditAccount = "";
		strAmount = "";
		strRemarks = "";
		strCurrencyCode = "";
		strTrnPin = "";
		strOTPPin = "";
		strEmailSent = "";
		strSMSSent = "";
		strScrollId = "";

		progressDialog = new ProgressDialog(host());
		progressDialog.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog.setTitle(R.string.bank_name);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(R.drawable.icon);
		// The user cannot dismiss the dialog while a request runs; only the handler's dismiss()
		// removes it.
		progressDialog.setCancelable(false);
		ImageView imageLogOut = (ImageView) findViewById(R.id.imageViewSignOut);
		imageLogOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(wallettogrpac.this, " Logging Out ... ",
				Toast.LENGTH_SHORT).show();
				// Waits four 50 ms sleeps (200 ms) so the toast can appear, then kills the app's
				// process; an interrupt still reaches the kill through the finally block.
				Thread closeThread = new Thread() {
					int logoutTime = 0;

					public void run() {
						try {
							while (logoutTime < 200) {
								sleep(50);
								logoutTime += 50;
							}
						} catch (InterruptedException e) {
						} finally {
							android.os.Process.killProcess(android.os.Process
							.myPid());
						}
					}
				};
				closeThread.start();
			}
		});
		ImageView imageHome = (ImageView) findViewById(R.id.imageViewHome);
		imageHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Home delegates to the host's back handling.
				host().onBackPressed();
			}
		});		
		// One builder serves every validation message; each setMessage then show() pops a fresh
		// dialog with a single OK button.
		final AlertDialog.Builder builder = new AlertDialog.Builder(host());
		builder.setTitle(R.string.bank_name);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		Button btnSubmit = (Button)findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The select-prompt entry is rejected and strCreditAccount is cleared, so a stale
				// account never reaches the request.
				if(cmbAcNo.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select)))
				{
					builder.setMessage(R.string.plsselectacno);
					builder.show();
					cmbAcNo.requestFocus(0);
					strCreditAccount = "";
					return;
				}
				else
					strCreditAccount = cmbAcNo.getSelectedItem().toString();
				// Rejects a credit account equal to the debit (wallet) account, compared
				// case-insensitively.
				if(walletAccountNo.equalsIgnoreCase(strCreditAccount))
				{
					builder.setMessage(R.string.cranddraccountcannotbesame);
					builder.show();
					cmbAcNo.requestFocus();
					return;
				}
				// Looks up currency codes by the spinner's selected position, so
				// accountCurrencyCodes must be indexed the same way as the spinner's list.
				String crCurrency = accountCurrencyCodes.get(cmbAcNo.getSelectedItemPosition());
				String drCurrency = accountCurrencyCodes.get(cmbAcNo.getSelectedItemPosition());
				
				if(!crCurrency.equalsIgnoreCase(drCurrency))
				{
					builder.setMessage(R.string.cranddraccountcurrencybesame);
					builder.show();
					cmbAcNo.requestFocus();
					return;
				}
				// Only emptiness is checked; the amount text is sent as typed, XML-escaped.
				if(txtAmount.getText().toString().length() == 0)
				{
					builder.setMessage(R.string.plsenteramout);
					builder.show();
					txtAmount.requestFocus();
					strAmount = "";
					return;
				}
				strAmount = txtAmount.getText().toString();
				
				strRemarks = txtParticular.getText().toString();
				progressDialog.show();
				// Created on the UI thread, so handleMessage runs there and may touch views; the
				// worker sends it exactly one message per run.
				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						progressDialog.dismiss();
						// On failure all transfer state is wiped and the form stays visible with
						// the error text.
						if(!bSuccess)
						{
							fLayoutForm.setVisibility(View.VISIBLE);
							fLayoutConfirm.setVisibility(View.GONE);
							strCreditAccount = "";
							strAmount = "";
							strRemarks = "";
							strCurrencyCode = "";
							strEmailSent = "";
							strSMSSent = "";
							strScrollId = "";
							blOTPRequired = false;
							strMsg.setText(strErrMsg);
						}
						else
						{
							txtCnfWalletNo.setText(walletMobileNo);
							txtCnfGrpAcNo.setText(strCreditAccount);
							txtCnfAmount.setText(strAmount);
							txtCnfParticular.setText(strRemarks);
							txtTPin.setText("");
							txtOTPPin.setText("");
		
							// The spinner is reset, but strCreditAccount keeps the chosen account
							// for the Confirm request.
							cmbAcNo.setSelection(0);
							
							fLayoutForm.setVisibility(View.GONE);				    
							fLayoutConfirm.setVisibility(View.VISIBLE);
							txtTPin.requestFocus(0);

							if(strSMSSent.equalsIgnoreCase("1") || strEmailSent.equalsIgnoreCase("1"))
							{
								System.out.println("hi "+strSMSSent+":"+strEmailSent);								

								// This local shadows the strMsg TextView, hence the qualified
								// wallettogrpac.this.strMsg below. With both flags "1" the text
								// becomes "** OTP Sent To :  - SMS  - Email".
								String strMsg = "** OTP Sent To :  ";
								if(strSMSSent.equalsIgnoreCase("1"))
									strMsg += "- SMS ";
								if(strEmailSent.equalsIgnoreCase("1"))
									strMsg += " - Email";									

								Toast.makeText(wallettogrpac.this,strMsg, Toast.LENGTH_SHORT).show();
								tblOTP.setVisibility(View.VISIBLE);
								blOTPRequired = true;
								wallettogrpac.this.strMsg.setText(strMsg);
							}
							else
							{
								System.out.println("hi "+strSMSSent+":"+strEmailSent);									
								tblOTP.setVisibility(View.GONE);
								blOTPRequired = false;
								wallettogrpac.this.strMsg.setText("");
							}							
							// Reset so a leftover true cannot be read as success by a later run.
							bSuccess = false;
						}
					}
				};
				Thread workerThread = new Thread( ) 
				{
					public void run() {
									
						HttpClient httpclient = null;
						try {
							
			  				strErrMsg = "";
			  					
							bSuccess = false;
							responseText = null;
							// Type 0 builds the first request, which carries GENPIN 1 and no
							// scroll id.
							strRequestXml = generateRequestXml(0);
							
			  				// The sha512Safe digest of the request XML is attached through
			  				// appendChecksum before the request is posted.
			  				strChecksum = SessionActivity.sha512Safe(strRequestXml);
			  				strRequestXml = SessionActivity.appendChecksum(strRequestXml,strChecksum);
			  				
							httpclient = new DefaultHttpClient();
							HttpParams httpParameters = httpclient.getParams();
							// Connect and read timeouts are each 120000 ms (two minutes).
							HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
							HttpConnectionParams.setSoTimeout(httpParameters, 120000);			
							HttpPost method = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GenerateTransaction");								
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							// The whole XML goes as a single URL-encoded UTF-8 form field named
							// strRequest.
							nameValuePairs.add(new BasicNameValuePair("strRequest", strRequestXml));
							method.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8")); 
							
							HttpEntity entity = httpclient.execute(method).getEntity();
							 
							if(entity != null) 
							{
								// The reply is uppercased here, so every later tag name and prefix
								// check uses uppercase.
								responseText = EntityUtils.toString(entity).toUpperCase();

								// An HTML page instead of XML means a server or gateway error: a
								// DOCTYPE start maps to errMsg1, an HTML error title to errMsg2.
								if(responseText.toUpperCase().startsWith("<!DOCTYPE") || responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
								{
									if(responseText.toUpperCase().startsWith("<!DOCTYPE"))
										strErrMsg = getResources().getString(R.string.errMsg1);
									else
										strErrMsg = getResources().getString(R.string.errMsg2);
									handler.sendEmptyMessage(0);
									return;
								}
							}			
							
							// Verify the response checksum against the unescaped response body
							String strDecodedResponse = SessionActivity.replaceAllOccurrences(responseText, "&LT;", "<");
							// Because the reply is uppercased, the entities to undo are &LT;, &GT;
							// and &AMP;; &AMP; is replaced last so an escaped entity is not
							// decoded twice.
							strDecodedResponse = SessionActivity.replaceAllOccurrences(strDecodedResponse, "&GT;", ">");
							strDecodedResponse = SessionActivity.replaceAllOccurrences(strDecodedResponse, "&AMP;", "&");	
							String strTempResponse = SessionActivity.getXmlTagValue(strDecodedResponse,"VSTLRESPONSE");
							
							// The VSTLRESPONSE body is wrapped in its tags again and hashed with
							// sha512Safe; this hash must match the VSTLCHECKSUM value, compared
							// case-insensitively.
							strTempResponse = "<VSTLRESPONSE>"+strTempResponse+"</VSTLRESPONSE>";
							strTempResponse = SessionActivity.sha512Safe(strTempResponse);
							// If the VSTLCHECKSUM tag is absent (or found only at index 0), the
							// expected value stays "0", so the comparison fails and errMsg4 is
							// shown.
							String strTempCheckSum = "0";
							if (responseText.indexOf("VSTLCHECKSUM") > 0)
								strTempCheckSum = SessionActivity.getXmlTagValue(strDecodedResponse,"VSTLCHECKSUM");							
							
							if(!strTempResponse.equalsIgnoreCase(strTempCheckSum))
							{
								strErrMsg = getResources().getString(R.string.errMsg4);
								handler.sendEmptyMessage(0);
								return;
							}
																
							
							// RESULTCODE "0" is the only success; the scroll id and the SMS and
							// email flags are kept for the confirm step.
							if(getTagValue(responseText,"RESULTCODE").equals("0"))
							{										
								strErrMsg = "";
								strScrollId = getTagValue(responseText,"SCROLLID");
								strSMSSent = getTagValue(responseText,"SMSSENT");
								strEmailSent = getTagValue(responseText,"EMAILSENT");
								bSuccess = true;
								handler.sendEmptyMessage(0);
								return;
							}
							else
							{
								bSuccess = false;
								// On failure the server's RESULTDESC becomes the shown message.
								strErrMsg = getTagValue(responseText,"RESULTDESC");
								handler.sendEmptyMessage(0);
								return;
							}
		
						}
						catch (ClientProtocolException e) {
							e.printStackTrace();
							strErrMsg = getResources().getString(R.string.errMsg7);
						}
						catch (ConnectTimeoutException e) {
							e.printStackTrace();
							strErrMsg = getResources().getString(R.string.errMsg6);
						}
						catch (Exception e) {
							e.printStackTrace();
							strErrMsg = getResources().getString(R.string.errMsg5);
						}
						finally {
							// Runs on every path, including the early returns, so the connection
							// manager is always shut down.
							if (httpclient != null)
								httpclient.getConnectionManager().shutdown();
						}
						handler.sendEmptyMessage(0);
						return;
					}
				};		
				workerThread.start();

			}
		});
		
		Button btnConfirm = (Button)findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Network availability is checked only here, before the second request.
				if(!isNetworkAvailable(host()))
				{
					builder.setMessage(R.string.connotavailable);
					builder.show();
					return;
				}
				if(txtTPin.getText().toString().length() == 0)
				{
					builder.setMessage(R.string.plsentertrnpin1);
					builder.show();
					txtTPin.requestFocus();
					strTrnPin = "";
					return;
				}
				
				// The OTP box is required only when the first reply reported that an OTP was sent.
				if(blOTPRequired)
				{
					if(txtOTPPin.getText().toString().length() == 0)
					{
						builder.setMessage(R.string.plsEnterOTP);
						builder.show();
						txtOTPPin.requestFocus();
						strOTPPin = "";
						return;
					}
				}
				
				strTrnPin = txtTPin.getText().toString();
				strOTPPin = txtOTPPin.getText().toString();									

				progressDialog.show();
				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						progressDialog.dismiss();
						
						// On failure the PIN fields are cleared and the confirm panel stays up, so
						// the user can retry with the same transfer details.
						if(!bSuccess)
						{
							txtTPin.setText("");
							txtOTPPin.setText("");
														
							fLayoutForm.setVisibility(View.GONE);
							fLayoutConfirm.setVisibility(View.VISIBLE);
						}
						else
						{
							txtTPin.setText("");
							txtOTPPin.setText("");
							
							fLayoutForm.setVisibility(View.GONE);
							// After success both panels are hidden, leaving only the result
							// message.
							fLayoutConfirm.setVisibility(View.GONE);		
						}
						// The result text is shown on both paths: the success text plus the scroll
						// id, or the error.
						strMsg.setText(strErrMsg);
					}
				};
				Thread workerThread = new Thread( ) 
				{
					public void run() {
									
						HttpClient httpclient = null;
						try {
							
			  				strErrMsg = "";
			  					
							bSuccess = false;
							responseText = null;
							// Type 1 carries the encoded PINs and the stored scroll id, with
							// GENPIN 0.
							strRequestXml = generateRequestXml(1);
							
			  				strChecksum = SessionActivity.sha512Safe(strRequestXml);
			  				strRequestXml = SessionActivity.appendChecksum(strRequestXml,strChecksum);
			  				
							httpclient = new DefaultHttpClient();
							HttpParams httpParameters = httpclient.getParams();
							HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
							HttpConnectionParams.setSoTimeout(httpParameters, 120000);			
							HttpPost method = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GenerateTransaction");								
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("strRequest", strRequestXml));
							method.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8")); 
							
							HttpEntity entity = httpclient.execute(method).getEntity();
							 
							// If the entity is null, responseText stays null and the tag lookup
							// below throws; the generic catch then reports errMsg5.
							if(entity != null) 
							{
								responseText = EntityUtils.toString(entity).toUpperCase();

								if(responseText.toUpperCase().startsWith("<!DOCTYPE") || responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
								{
									if(responseText.toUpperCase().startsWith("<!DOCTYPE"))
										strErrMsg = getResources().getString(R.string.errMsg1);
									else
										strErrMsg = getResources().getString(R.string.errMsg2);
									handler.sendEmptyMessage(0);
									return;
								}
							}			
																				
							// This reply goes straight to the result code, with no checksum
							// comparison as in the Submit flow.
							if(getTagValue(responseText,"RESULTCODE").equals("0"))
							{										
								// Success text is R.string.fundsuccemsg followed directly by the
								// SCROLLID value.
								strErrMsg = getResources().getString(R.string.fundsuccemsg)+getTagValue(responseText,"SCROLLID");
								bSuccess = true;
								handler.sendEmptyMessage(0);
								return;
							}
							else
							{
								bSuccess = false;
								strErrMsg = getTagValue(responseText,"RESULTDESC");
								handler.sendEmptyMessage(0);
								return;
							}
		
						}
						catch (ClientProtocolException e) {
							e.printStackTrace();
							strErrMsg = getResources().getString(R.string.errMsg7);
						}
						catch (ConnectTimeoutException e) {
							e.printStackTrace();
							strErrMsg = getResources().getString(R.string.errMsg6);
						}
						catch (Exception e) {
							e.printStackTrace();
							strErrMsg = getResources().getString(R.string.errMsg5);
						}
						finally {
							if (httpclient != null)
								httpclient.getConnectionManager().shutdown();
						}
						handler.sendEmptyMessage(0);
						return;
					}
				};		
				workerThread.start();
												
			}
		});
		
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					
				strCreditAccount = "";
				strAmount = "";
				strRemarks = "";
				strTrnPin = "";
				strOTPPin = "";				
				strCurrencyCode = "";
				strScrollId = "";
				strEmailSent = "";
				strSMSSent = "";

				txtWalletNo.setText(walletMobileNo);				
				cmbAcNo.setSelection(0);
				txtAmount.setText("");
				txtParticular.setText("");					
				txtTPin.setText("");
				txtOTPPin.setText("");
				
				fLayoutForm.setVisibility(View.VISIBLE);
				fLayoutConfirm.setVisibility(View.GONE);
				
				strMsg.setText("");
				txtWalletNo.requestFocus(0);
			}
		});
	}
	
	/**
	 * Builds the request XML. intType 0 gives the first request; any other value gives the
	 * confirmation request. A fresh UUID is drawn on each call, so the two steps never share
	 * UNIQUEREQNO. Only user-typed values go through escapeXmlText; the session and customer
	 * fields are inserted as they are.
	 */
	final String generateRequestXml(int intType)
	{		
		String strRef = "";
		String strXml = "", strDate = "";
				
		final String strUUID = UUID.randomUUID().toString();
		
		// Uses the device's default time zone. MONTH is zero-based, hence the +1. Each part is
		// zero-padded to two digits: month 3, day 7, 09:05:04 gives "0307090504".
		Calendar calendar = Calendar.getInstance();
		calendar.setTime( new Date() ); // sets calendar time/date
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;
		if(month < 10)
			strDate += "0"+Integer.toString(month);
		else
			strDate += Integer.toString(month);
		
		int day = calendar.get(Calendar.DATE);
		if(day < 10)
			strDate += "0"+Integer.toString(day);
		else
			strDate += Integer.toString(day);
			
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if(hour < 10)
			strDate += "0"+Integer.toString(hour);
		else
			strDate += Integer.toString(hour);
		
		
		int minute = calendar.get(Calendar.MINUTE);
		if(minute < 10)
			strDate += "0"+Integer.toString(minute);
		else
			strDate += Integer.toString(minute);
		
		int second = calendar.get(Calendar.SECOND);
		if(second < 10)
			strDate += "0"+Integer.toString(second);
		else
			strDate += Integer.toString(second);
		
		// The reference is "MBTRN", then the four-digit year, then the ten-digit MMddHHmmss
		// string, so two calls in the same second produce the same reference.
		strRef = "MBTRN"+Integer.toString(year)+strDate;

		if(intType == 0)
		{
			strXml = "<VSTLREQUEST>"+
			"<REQUESTTYPE>GENERATETRANSACTION</REQUESTTYPE>"+
			"<UNIQUEREQNO>"+strUUID+"</UNIQUEREQNO>"+
			"<PROGID>11</PROGID>"+
			"<CHANNEL>MB</CHANNEL>"+
			"<SUBCHANNEL>MB</SUBCHANNEL>"+
			"<APPSERVLOG>APP1</APPSERVLOG>"+
			"<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"+
			"<TPIN>"+currentUserId+"</TPIN>"+
			"<EMAILPIN></EMAILPIN>"+
			"<TSCROLLID></TSCROLLID>"+
			"<USERTYPE>P</USERTYPE>"+
			"<PRIMUSER></PRIMUSER>"+
			"<CUSTBASETYPE>"+customerBaseType+"</CUSTBASETYPE>"+
			"<TRNDATE>"+workingDate+"</TRNDATE>"+
			"<MODULETYPE>2</MODULETYPE>"+
			"<ATTEMPTNO>0</ATTEMPTNO>"+
			"<CUSTID>"+customerId+"</CUSTID>"+
			"<EMAILID>"+customerEmailId+"</EMAILID>"+
			"<EMAILPWDREQUIRED>"+emailPasswordRequired+"</EMAILPWDREQUIRED>"+
			"<SMSPWDREQ>"+smsPasswordRequired+"</SMSPWDREQ>"+
			"<CELLNO>"+customerMobileNo+"</CELLNO>"+
			"<PROVIDER>"+cellProviderId+"</PROVIDER>"+
			"<BANKNAME></BANKNAME>"+
			"<TRNAMOUNT>"+escapeXmlText(strAmount)+"</TRNAMOUNT>"+
			"<CURRENCYCODE>"+strCurrencyCode+"</CURRENCYCODE>"+
			"<DRACNO>"+walletAccountNo+"</DRACNO>"+
			"<CRACNO>"+escapeXmlText(strCreditAccount)+"</CRACNO>"+
			"<DEBITREMARKS>"+escapeXmlText(strRemarks)+"</DEBITREMARKS>"+
			"<CREDITREMARKS>"+escapeXmlText(strRemarks)+"</CREDITREMARKS>"+
			"<INTERNETBANKREFNO>"+strRef+"</INTERNETBANKREFNO>"+
			"<GENPIN>1</GENPIN>"+
			"<GENTRN>0</GENTRN>"+
			sessionTags+
			"</VSTLREQUEST>";			
			
		}
		else
		{
			strXml = "<VSTLREQUEST>"+
			"<REQUESTTYPE>GENERATETRANSACTION</REQUESTTYPE>"+
			"<UNIQUEREQNO>"+strUUID+"</UNIQUEREQNO>"+
			"<PROGID>11</PROGID>"+
			"<CHANNEL>MB</CHANNEL>"+
			"<SUBCHANNEL>MB</SUBCHANNEL>"+
			"<APPSERVLOG>APP1</APPSERVLOG>"+
			"<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"+
			"<TPIN>"+xorEncodeBase64(strTrnPin)+"</TPIN>"+
			"<EMAILPIN>"+xorEncodeBase64(strOTPPin)+"</EMAILPIN>"+
			"<TSCROLLID>"+strScrollId+"</TSCROLLID>"+
			"<USERTYPE>P</USERTYPE>"+
			"<PRIMUSER></PRIMUSER>"+
			"<CUSTBASETYPE>"+customerBaseType+"</CUSTBASETYPE>"+
			"<TRNDATE>"+workingDate+"</TRNDATE>"+
			"<MODULETYPE>2</MODULETYPE>"+
			"<ATTEMPTNO>0</ATTEMPTNO>"+
			"<CUSTID>"+customerId+"</CUSTID>"+
			"<EMAILID>"+customerEmailId+"</EMAILID>"+
			"<EMAILPWDREQUIRED>"+emailPasswordRequired+"</EMAILPWDREQUIRED>"+
			"<SMSPWDREQ>"+smsPasswordRequired+"</SMSPWDREQ>"+
			"<CELLNO>"+customerMobileNo+"</CELLNO>"+
			"<PROVIDER>"+cellProviderId+"</PROVIDER>"+
			"<BANKNAME></BANKNAME>"+
			"<TRNAMOUNT>"+escapeXmlText(strAmount)+"</TRNAMOUNT>"+
			"<CURRENCYCODE>"+strCurrencyCode+"</CURRENCYCODE>"+
			"<DRACNO>"+walletAccountNo+"</DRACNO>"+
			"<CRACNO>"+escapeXmlText(strCreditAccount)+"</CRACNO>"+
			"<DEBITREMARKS>"+escapeXmlText(strRemarks)+"</DEBITREMARKS>"+
			"<CREDITREMARKS>"+escapeXmlText(strRemarks)+"</CREDITREMARKS>"+
			"<INTERNETBANKREFNO>"+strRef+"</INTERNETBANKREFNO>"+
			"<GENPIN>0</GENPIN>"+
			"<GENTRN>0</GENTRN>"+
			sessionTags+
			"</VSTLREQUEST>";						
			
		}
		return strXml;
	}
	
	/**
	 * Replaces the five XML special characters with entities so user text cannot break the element
	 * structure; null becomes an empty string. For example, "A&B<1>" becomes "A&amp;B&lt;1&gt;".
	 */
	private static String escapeXmlText(String value)
	{
		if(value == null)
			return "";
		// Sized to the input length as a starting capacity; the builder grows when entities make
		// the result longer.
		StringBuilder sb = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * The lifecycle overrides only call through to SessionActivity and add no behaviour.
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

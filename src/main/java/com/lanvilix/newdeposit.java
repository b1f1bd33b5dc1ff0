/*
 * Runs the screen for opening a term deposit. Choosing a debit account starts loadSchemes, which
 * requests the scheme list for that account's currency on a worker thread and hands the parsed
 * names and codes to a UI-thread handler for the scheme spinner. button1 validates the form,
 * copies it into fields and swaps the form panel for a confirmation panel. confirm passes the
 * screen to ConfirmClickListener19, and GenerateTransactionThread later reads those fields through
 * buildReference. request, response, checksum and message are shared by the scheme load and the
 * transaction thread, and each overwrites what the other left.
 */
package com.lanvilix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Reads session values such as currentUserId, customerId, customerBaseType, workingDate and
 * sessionTags, along with the account lists, from SessionActivity without setting them.
 */
public class newdeposit extends SessionActivity {
	/**
	 * Hold the latest server exchange: request with its checksum appended, and response
	 * uppercased.
	 */
	String request="",response,checksum="";
	ArrayAdapter<String> accountAdapter,schemeAdapter;
	ProgressDialog progressDialog99;
	Boolean isSuccessful;
	Spinner schemeSpinner;
	/**
	 * Parallel to schemeCodes: entry i of one matches entry i of the other, and index 0 is a
	 * prompt whose code is "0".
	 */
	ArrayList<String> schemeNames = new ArrayList<String>();
	ArrayList<String> schemeCodes = new ArrayList<String>();
	/**
	 * Form values copied from the views once validation passes. buildReference reads them and
	 * cancel empties them.
	 */
	String message = null,debitAccount=null,amount=null,creditAccount=null,scheme=null,currencyCode=null,interestPayout
	,maturityInstruction,maturityDate,maturityAmount,payoutAccount,periodDays=null,periodMonths=null,schemeCode=null;
	
	// Builds the GenerateTransaction request that opens the deposit (scheme schemeCode, credited at
	// maturity to creditAccount) from debitAccount, under a date-based "MBTRN" reference
	final String buildReference(String text) {
		// The reference is MBTRN followed by the local year, month, day, hour, minute and second,
		// with every part after the year padded to two digits. For 9:05:07 on day 3 of month 3,
		// the tail is "0303090507".
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so one is added to get 1 to 12.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		String strMonth = month < 10 ? "0" + Integer.toString(month) : Integer.toString(month);
		String strDay = day < 10 ? "0" + Integer.toString(day) : Integer.toString(day);
		String strHour = hour < 10 ? "0" + Integer.toString(hour) : Integer.toString(hour);
		String strMinute = minute < 10 ? "0" + Integer.toString(minute) : Integer.toString(minute);
		String strSecond = second < 10 ? "0" + Integer.toString(second) : Integer.toString(second);
		String reference = "MBTRN" + Integer.toString(year) + strMonth + strDay + strHour + strMinute + strSecond;
		// Two requests in the same second share the reference but get different UNIQUEREQNO values
		// from a random UUID. amount must be non-null because of trim. Amount, months and days are
		// HTML-encoded, while the remarks and the account and scheme values go in as they are.
		return "<VSTLREQUEST><REQUESTTYPE>GENERATETRANSACTION</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID() + "</UNIQUEREQNO>"
				+ "<PROGID>15</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERALPHACODE>" + currentUserId + "</USERALPHACODE><CUSTID>" + customerId + "</CUSTID>"
				+ "<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE><TRNDATE>" + workingDate + "</TRNDATE><MODULETYPE>2</MODULETYPE>"
				+ "<TRNAMOUNT>" + TextUtils.htmlEncode(amount.trim()) + "</TRNAMOUNT><CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>"
				+ "<DRACNO>" + debitAccount + "</DRACNO><CRACNO>" + creditAccount + "</CRACNO><ACTYPE>" + schemeCode + "</ACTYPE>"
				+ "<MONTHS>" + TextUtils.htmlEncode(periodMonths) + "</MONTHS><DAYS>" + TextUtils.htmlEncode(periodDays) + "</DAYS><DEBITREMARKS>" + text + "</DEBITREMARKS>"
				+ "<INTERNETBANKREFNO>" + reference + "</INTERNETBANKREFNO><GENPIN>0</GENPIN>" + sessionTags + "</VSTLREQUEST>";
	}
	
	/**
	 * Called from the debit spinner's listener on the UI thread. The handler created here binds to
	 * that thread's looper, so the spinner is updated there while the network work runs on a new
	 * thread.
	 */
	private void loadSchemes() throws IOException {
		// The dialog is not cancelable, so the screen stays blocked until the handler dismisses
		// it.
		progressDialog99.show();
		// The worker fills only these local lists, so the adapter's backing lists change only on
		// the UI thread.
		final ArrayList<String> names = new ArrayList<String>();
		final ArrayList<String> codes = new ArrayList<String>();
		final Handler h = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				progressDialog99.dismiss();
				// A load that filled no lists leaves only the prompt, never the schemes of the
				// previous account, and message says why.
				schemeNames.clear();
				schemeCodes.clear();
				// An empty names list means the load stopped before the prompt was added, so the
				// spinner shows select1 with code "0".
				if (names.isEmpty()) {
					schemeNames.add(getResources().getString(R.string.select1));
					schemeCodes.add("0");
				} else {
					schemeNames.addAll(names);
					schemeCodes.addAll(codes);
				}
				schemeAdapter = new ArrayAdapter<String>(
						newdeposit.this, 	android.R.layout.simple_spinner_item, schemeNames);
				
				schemeAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
				schemeSpinner.setAdapter(schemeAdapter);
				schemeSpinner.setClickable(true);
				// A successful load leaves message empty, so a dialog appears only for an error or
				// a server description.
				if (message.length() > 0) {
					new AlertDialog.Builder(host()).setTitle(R.string.bank_name)
							.setMessage(message).setNeutralButton(R.string.ok, null).show();
				}
				
			}

		};

		new Thread() {
			@Override
			public void run() {
				
				int count=0;
				HttpClient httpclient = null;
				
				try{
				
				// Requests schemes in the debit account's currency, which the spinner listener set
				// just before starting this load.
				request = "<VSTLREQUEST><REQUESTTYPE>FDACTYPELIST</REQUESTTYPE><UNIQUEREQNO>"+UUID.randomUUID()+"</UNIQUEREQNO><BRANCHCODE>1001</BRANCHCODE><SCHEMENATURE>F</SCHEMENATURE><CURRENCYCODE>"+currencyCode+"</CURRENCYCODE><PROGID>15</PROGID><CHANNEL>IB</CHANNEL><SUBCHANNEL>IB</SUBCHANNEL><APPSERVLOG>MALHAR8</APPSERVLOG>"
						+"<USERIDLOG>"+currentUserId+"</USERIDLOG><CUSTBASETYPE>"+customerBaseType+"</CUSTBASETYPE>"
						+"<USERALPHACODE>"+currentUserId+"</USERALPHACODE><CUSTID>"+customerId+"</CUSTID>"+sessionTags+"</VSTLREQUEST>";

				checksum = sha512Safe(request);
				
				request=appendChecksum(request,checksum);

				message = "";
				// Null, not an earlier reply: with no reply the lookup below throws into the catch.
				response = null;
				
				HttpPost httppost;
				  
				httpclient = new DefaultHttpClient();
				HttpParams httpParameters = httpclient.getParams();
				// Two-minute connect and read timeouts; either expiry ends in the generic catch
				// with errMsg5.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
				HttpConnectionParams.setSoTimeout(httpParameters, 120000);
					
				httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetGFDRDAccountTypeList");
					
				List nameValuePairs = new ArrayList();	

				nameValuePairs.add(new BasicNameValuePair("strRequest",request));
					
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
					
				HttpEntity entity = httpclient.execute(httppost).getEntity();
			
				if(entity !=null) {

					response=EntityUtils.toString(entity).toUpperCase();
					
					// An HTML page instead of the expected XML ends the load with only the prompt.
					if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {						
						message = getResources().getString(R.string.errMsg1);
						h.sendEmptyMessage(0);
						return;
					}

				}		
						
				
				// If entity was null, response is still null and the exception is caught below. A
				// position of 0 is rejected as well, because the tag is expected after an opening "<".
				if(response.indexOf("VSTLRESPONSE")<=0) {					
					message = getResources().getString(R.string.errMsg3);
					h.sendEmptyMessage(0);
					return;
										
				}
				
				// The lists are filled only after the response has passed the checks above, and the
				// handler copies them into schemeNames and schemeCodes.
				names.add(0, getResources().getString(R.string.select));
				
				// The prompt at index 0 is paired with code "0" so that the two lists stay
				// aligned.
				codes.add(0, "0");
				
				// On RESULTCODE "0", COUNT entries with suffixes 1 to COUNT follow. With COUNT 2,
				// names becomes prompt, NAME1-CURRENCYCODE1, NAME2-CURRENCYCODE2, and codes
				// becomes "0", CODE1, CODE2. A non-numeric COUNT throws into the catch, and the
				// handler then shows the prompt already added.
				if (getTagValue(response,"RESULTCODE").equals("0")){
					
					count = Integer.parseInt(getTagValue(response, "COUNT"));
					
					for(int index=1;index<=count;index++){
						names.add(index, getTagValue(response,"NAME" + index)+"-"+getTagValue(response,"CURRENCYCODE" + index));
						codes.add(index, getTagValue(response,"CODE" + index));
					}
				
					
					h.sendEmptyMessage(0);
					return;
					
				} else {
					// Any other result code keeps only the prompt and shows the server's
					// RESULTDESC.
					message = getTagValue(response,"RESULTDESC");	
					h.sendEmptyMessage(0);
					return;
				}

				}catch(Exception e){
					
					message = getResources().getString(R.string.errMsg5);
					h.sendEmptyMessage(0);
					return;
										
				} finally {
					// Runs on every path, the early returns included, to release the client's
					// connections.
					if (httpclient != null)
						httpclient.getConnectionManager().shutdown();
				}
				
							
			}
			
		}.start();

	}	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The view is inflated with the parent's context because this screen is hosted inside
		// ListViewGroup2, as the Home handler shows; the dialogs below use it too. Started on its
		// own, the screen stands in for its parent.
		final Activity parent = host();
		setContentView(LayoutInflater.from(parent).inflate(R.layout.newdeposit, null));

		
		final FrameLayout frameLayout1 = (FrameLayout) findViewById(R.id.frameLayout1);
		final FrameLayout frameLayout2 = (FrameLayout) findViewById(R.id.frameLayout2);
		final Spinner from = (Spinner) findViewById(R.id.balqueryacnospinner);
		schemeSpinner = (Spinner) findViewById(R.id.depoScheme);
		Spinner creditSpinner = (Spinner)findViewById(R.id.creditacnospinner);
		final EditText amountField = (EditText) findViewById(R.id.amount);
		final EditText monthsField = (EditText) findViewById(R.id.prdmnth);
		final EditText daysField = (EditText) findViewById(R.id.prdday);
		final TextView messageText = (TextView) findViewById(R.id.strMsg);
		final TextView dFromAcNo = (TextView) findViewById(R.id.dfrmacno);
		final TextView dScheme = (TextView) findViewById(R.id.dscheme);
		final TextView dAmount = (TextView) findViewById(R.id.damount);
		final TextView dDepPeriod = (TextView) findViewById(R.id.ddepperiod);
		final TextView dInterestRate = (TextView) findViewById(R.id.dinterestrate);
		final TextView dMaturityDate = (TextView) findViewById(R.id.dmaturitydate);
		final TextView dMaturityAmt = (TextView) findViewById(R.id.dmaturityamt);
		
		// Until a debit account is chosen, the scheme spinner holds only the select1 prompt with
		// code "0".
		schemeNames.clear();
		schemeNames.add(0, getResources().getString(R.string.select1));
		
		schemeCodes.clear();
		schemeCodes.add(0, "0");
		
		schemeAdapter = new ArrayAdapter<String>(
				newdeposit.this, 	android.R.layout.simple_spinner_item, schemeNames);
		
		schemeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		schemeSpinner.setAdapter(schemeAdapter);
		schemeSpinner.setClickable(true);
		
		// Both account spinners share one adapter over operativeAccountNos. Their selected positions
		// index accountCurrencyCodes.
		accountAdapter = new ArrayAdapter<String>(
							newdeposit.this, 	android.R.layout.simple_spinner_item, operativeAccountNos);
		accountAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The listener treats position 0 as no account chosen, and validation compares the
		// selected text with the select string.
		from.setAdapter(accountAdapter);
		from.setClickable(true);
		from.requestFocus(0);
		creditSpinner.setAdapter(accountAdapter);
		creditSpinner.setClickable(true);
		creditSpinner.requestFocus(0);
		
		// frameLayout1 holds the form and frameLayout2 the confirmation details; button1 and
		// cancel switch between them.
		frameLayout1.setVisibility(View.VISIBLE);
		frameLayout2.setVisibility(View.GONE);
		
		// message and amount start as empty strings, which the scheme handler's message.length()
		// and buildReference's amount.trim() need.
		message = "";
		debitAccount = "";
		amount = "";
		currencyCode = "";
		scheme="";
		periodDays="";
		periodMonths="";
		
		progressDialog99 = new ProgressDialog(parent);
		progressDialog99.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog99.setTitle(R.string.bank_name);
		progressDialog99.setIndeterminate(true);
		progressDialog99.setIcon(R.drawable.icon);
		progressDialog99.setCancelable(false);
		
		ImageView signOut = (ImageView) findViewById(R.id.imageViewSignOut);
		signOut.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Waits four 50 ms sleeps, 200 ms in all, on a new thread, then kills the whole
				// process. Because the kill is in finally, an interrupt during the wait still ends
				// the app.
				Toast.makeText(newdeposit.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
				Thread t = new Thread() {
					
					@Override
					public void run() {
						try {
							int waited = 0;
							while (waited < 200) {
								sleep(50);
								waited += 50;
							}
						} catch (InterruptedException e) {
							
						} finally {
							android.os.Process.killProcess(android.os.Process.myPid());
						}						
					}
				};
				
				t.start();
				
			}
		});		

		// Handler for the Home
		ImageView home = (ImageView) findViewById(R.id.imageViewHome);
		home.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				parent.onBackPressed();
		
			}
		});

		// One builder serves every validation message below: each check sets its message before
		// show, and OK only dismisses the dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(parent);		
		
		builder.setTitle(R.string.bank_name);
		builder.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();

					}

				});
		
		
		from.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				try {
				
					// Position 0 is the prompt, so the scheme list is reset to select1 without any
					// request.
					if(arg2 == 0 ) {
						System.out.println("hi");
						schemeNames.clear();
						schemeNames.add(0, getResources().getString(R.string.select1));
						
						schemeCodes.clear();
						schemeCodes.add(0, "0");
						
						schemeAdapter = new ArrayAdapter<String>(
								newdeposit.this, 	android.R.layout.simple_spinner_item, schemeNames);
						
						schemeAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						schemeSpinner.setAdapter(schemeAdapter);
						schemeSpinner.setClickable(true);
						
						return;
					} else {
						System.out.println("hi 1 ");
						
						debitAccount = from.getSelectedItem().toString();
						
						// accountCurrencyCodes is indexed by the same position as
						// operativeAccountNos, so the two lists must stay aligned.
						currencyCode = accountCurrencyCodes.get(from.getSelectedItemPosition()).trim();
						
						// Each new debit account starts a fresh load that replaces the scheme list
						// and the shared request and response fields.
						loadSchemes();
					}

				} catch (ClientProtocolException e) {
				
					e.printStackTrace();
				} catch (IOException e) {
				
					e.printStackTrace();
					
				} 

				
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		// Events Handlers			
		final Button confirm = (Button) findViewById(R.id.btnconfirm);
		// Gets the screen, the shared builder, both panels and the message view; the transaction
		// thread reaches this screen through it.
		confirm.setOnClickListener(new ConfirmClickListener19(newdeposit.this,builder,frameLayout1,
				frameLayout2,messageText));

		final Button button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Checks run in order, and the first failure shows its message and returns with
				// the form still visible.
				if(from.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select))) {
					builder.setMessage(R.string.plsselectacno);
					builder.show();
					from.requestFocus(0);	
					debitAccount = "";
					return;

				}
				
				if(schemeSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select1))) {
					builder.setMessage(R.string.plsselectdepscheme);
					builder.show();
					schemeSpinner.requestFocus(0);	
					scheme = "";
					return;

				}
				
				
				// Only emptiness is checked; buildReference later trims and HTML-encodes the text.
				if (amountField.getText().toString().length() == 0) {
					builder.setMessage(R.string.plsenteramout);
					builder.show();
					amountField.requestFocus();
					amount = "";
					return;
				}
				
				
				// Exactly one of days or months must be filled.
				if(daysField.getText().toString().length() == 0 && monthsField.getText().toString().length() == 0 ) {
					builder.setMessage(R.string.plsselectperiodindayormnth);
					builder.show();
					daysField.requestFocus();
					periodDays="";
					periodMonths="";
					return;
				}
				
				
				if(daysField.getText().toString().length() > 0 && monthsField.getText().toString().length() > 0 ) {
					builder.setMessage(R.string.periodcannotbeindaysandmonth);
					builder.show();
					daysField.requestFocus();
					periodDays="";
					periodMonths="";
					return;
				}
				
				
				if(creditSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select))) {
					builder.setMessage(R.string.plsselectacnoforcredit);
					builder.show();
					creditSpinner.requestFocus(0);
					creditAccount = "";
					return;
				}
				
				// Debit and credit accounts must share a currency, looked up by each spinner's
				// position in accountCurrencyCodes.
				if (!accountCurrencyCodes.get(from.getSelectedItemPosition()).equalsIgnoreCase(accountCurrencyCodes.get(creditSpinner.getSelectedItemPosition()))) {
					builder.setMessage(R.string.cranddraccountcurrencybesame);
					builder.show();
					creditSpinner.requestFocus();
					return;
				}
				
			
				// Values are copied only after every check has passed, so buildReference sees a
				// validated form.
				debitAccount = from.getSelectedItem().toString();
				
				currencyCode = accountCurrencyCodes.get(from.getSelectedItemPosition());
				
				creditAccount = creditSpinner.getSelectedItem().toString();
				
				scheme = schemeSpinner.getSelectedItem().toString();
				// The code is taken from schemeCodes at the spinner's position, which relies on
				// the two scheme lists staying parallel.
				schemeCode = schemeCodes.get(schemeSpinner.getSelectedItemPosition());
				
				amount = amountField.getText().toString();
				
				periodDays = daysField.getText().toString();
				
				periodMonths = monthsField.getText().toString();

				
				dFromAcNo.setText(debitAccount);
				dAmount.setText(amount);
				dScheme.setText(scheme);
				// Shows whichever period was entered. Months "12" with days empty gives "12"
				// followed by the prdmont text.
				dDepPeriod.setText(periodDays.trim().length() == 0?periodMonths + getString(R.string.prdmont) : periodDays + getString(R.string.prdday));
				
				// The spinners return to their prompts only after the values are copied. Moving
				// the debit spinner to 0 also resets the scheme list through its listener.
				from.setSelection(0);
				schemeSpinner.setSelection(0);
				creditSpinner.setSelection(0);
				
				frameLayout1.setVisibility(View.GONE);
				frameLayout2.setVisibility(View.VISIBLE);

			}
		});

		
		// Events Handlers			
		final Button cancel = (Button) findViewById(R.id.btncancel);
		// Empties the stored values and input texts, then returns to the form with each spinner on
		// its prompt.
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				
				debitAccount = "";
				creditAccount = "";
				amount = "";
				currencyCode = "";
				scheme = "";
				interestPayout ="";
				periodDays = "";
				periodMonths = "";
				maturityInstruction ="";
				maturityDate ="";
				maturityAmount= "";
				payoutAccount= "";
				daysField.setText("");
				amountField.setText("");
				monthsField.setText("");
				frameLayout1.setVisibility(View.VISIBLE);
				frameLayout2.setVisibility(View.GONE);
				
				from.setSelection(0);
				schemeSpinner.setSelection(0);
				creditSpinner.setSelection(0);
				
				from.requestFocus();

			}
		});
	
		
	}
	

	@Override
	public void onStop() {
		super.onStop();

	}
	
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

}

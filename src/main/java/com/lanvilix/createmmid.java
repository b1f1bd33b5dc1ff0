/*
 * Shows the screen that requests an MMID for one of the customer's operative accounts. It fills a
 * spinner with the account numbers, shows the registered mobile number, and wires up logout, home
 * and submit actions. Submit is handled by SubmitClickListener7, which gets the spinner, PIN
 * field, message view and a shared OK dialog builder. The fields requestXml, checksum,
 * responseBody and statusMessage are written by TransferThread while the request runs, and
 * buildRequest supplies the request XML.
 */
package com.lanvilix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.UUID;

public class createmmid extends SessionActivity {//variable declarations 
 
	ProgressDialog progressDialog56;
	/**
	 * Holds the request XML, first without and then with the appended checksum.
	 */
	String requestXml = "";
	String checksum = "";
	/**
	 * Holds the uppercased server reply, or null until one arrives.
	 */
	String responseBody = null;
	/**
	 * Holds the text for the user that the background thread leaves for the handler.
	 */
	String statusMessage = null;
	ArrayAdapter<String> accountAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Activity host = host(); // the group inside ListViewGroup1, else this screen
		View view = LayoutInflater.from(host).inflate(R.layout.createmmid, null);
		setContentView(view);
		
		//Store references
		final Spinner spinnerAccountNo = (Spinner) findViewById(R.id.balqueryacnospinner);
		final TextView messageView = (TextView) findViewById(R.id.strMsg);	
		final EditText pinEditText = (EditText) findViewById(R.id.trnpin);
		final TextView cMobileText = (TextView) findViewById(R.id.cMobile);				
		
		accountAdapter = new ArrayAdapter<String>(
				this, 
				android.R.layout.simple_spinner_item, 
				operativeAccountNos
				);
				accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerAccountNo.setAdapter(accountAdapter);
				spinnerAccountNo.setClickable(true);
				// Focuses the account spinner so the user can pick an account first.
				spinnerAccountNo.requestFocus(0);
		
		
		cMobileText.setText(customerMobileNo);
		
				
		// Built on the host activity so it is attached to the window that is actually showing.
		progressDialog56 = new ProgressDialog(host);
		progressDialog56.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog56.setTitle(R.string.bank_name);
		progressDialog56.setIndeterminate(true);
		progressDialog56.setIcon(R.drawable.icon);
		progressDialog56.setCancelable(false);			
		
		//For logout
		ImageView imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
		imageViewSignOut.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {	
				Toast.makeText(createmmid.this, " Logging Out ... ", Toast.LENGTH_SHORT).show(); 
				new Thread() {
					public void run() {
						try{
						  int waited=0;
						  // The loop sleeps 4 times for 50 ms, about 200 ms in total, so the toast
						  // is shown before the process is ended.
						  while(waited<200){
							  sleep(50);
								waited+=50;
						  }
						} catch (InterruptedException e) {
						} finally {
							// Runs in finally, so an interrupt during the wait still ends the
							// process.
							android.os.Process.killProcess(android.os.Process.myPid());    
						}
					};
					}.start();
				}
		});
		//For home
		ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
		imageViewHome.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Home goes back through the host, so the enclosing group handles the back press.
				host.onBackPressed();				
			}
		 });
		
		//For OK
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(host);		
		// One builder is shared with the submit listener, and its single OK button only dismisses
		// the dialog.
		alertBuilder.setTitle(R.string.bank_name);
		alertBuilder.setNeutralButton(R.string.ok, 
				new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		});			
			
		//For reset errormessage on select any item of spinner
		spinnerAccountNo.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,	int arg2, long arg3) {
						// Choosing any account, or none, clears the previous result or error text.
						messageView.setText("");						
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						messageView.setText("");						
					}
		});		
		
		//For Submit
		Button submitButton = (Button) findViewById(R.id.button1);
		
		submitButton.setOnClickListener(
				//Create a Thread to do the Network Communication
				//Handle the results in an async manner in a Handler
				new SubmitClickListener7(
						this,
						spinnerAccountNo,
						alertBuilder,
						pinEditText,
						messageView
						)
				);
	}
	/**
	 * A fresh random UUID goes into UNIQUEREQNO on each call, so repeated submits send distinct
	 * request numbers. The PIN is sent only after xorEncodeBase64 and a trim. The session tags
	 * from the base class are placed just before the closing tag.
	 */
	final String buildRequest(String accNo, String pinNo){//Building request xml to send server
		return "<VSTLREQUEST><REQUESTTYPE>GENMMID</REQUESTTYPE>"+
		"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO><PROGID>11</PROGID><CHANNEL>MB</CHANNEL>"+
		"<SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"+currentUserId+"</USERIDLOG>" +
		"<USERALPHACODE>"+currentUserId+"</USERALPHACODE><TPIN>" + xorEncodeBase64(pinNo).toString().trim() +
		"</TPIN><MODULETYPE>2</MODULETYPE>" +
		"<CUSTID>"+customerId+"</CUSTID>"+
		"<ACNO>"+accNo+"</ACNO><MOBNO>"+customerMobileNo+"</MOBNO>"+
		"<PRIMAC>0</PRIMAC><QUERY>0</QUERY>"+sessionTags+"</VSTLREQUEST>";
		}
	/**
	 * The lifecycle overrides from here to the end only call the base class.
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

/*
 * Screen for requesting cheque books, built on SessionActivity's session fields and helpers.
 * onCreate fills the account spinner from operativeAccountNos and the pages spinner from
 * chequeBookPageCounts, which starts with a placeholder. Choosing a real account calls
 * loadChequeBookPages, which fetches page options on a worker thread and refills the pages list
 * through a UI-thread handler. The submit button's ChequeBookClickListener later reads the
 * spinners and the fields declared here, and buildChequeBookXml supplies the request body. One
 * progress dialog covers both the page load and the submission.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.UUID;

public class chequebookrequest extends SessionActivity {
	Spinner accountSpinner, pagesSpinner;
	ArrayAdapter<String> accountAdapter,pagesAdapter;
	/**
	 * Shared by the page lookup and the submit flow; their handlers dismiss it.
	 */
	ProgressDialog progressDialog54;
	/**
	 * The request thread writes this field; checksum holds the hash appended to the last request
	 * and responseXml the upper-cased reply body.
	 */
	String requestXml = "";
	String checksum = "";
	String responseXml = null;
	/**
	 * The worker threads set this before they signal their handler, which then displays it.
	 */
	String resultMessage = null;
	/**
	 * Raw reply from the page lookup, written on the worker thread and parsed by the handler.
	 */
	String pagesResponse;
	
	/**
	 * Builds the page-list request for the account currently selected, with a fresh UUID on every
	 * call and the shared sessionTags.
	 */
	private String buildPagesRequest() {
		String requestBody = "";
		
		requestBody = requestBody + "<VSTLREQUEST>";
		requestBody = requestBody + "<REQUESTTYPE>GETCHEQUEBOOKPAGES</REQUESTTYPE>";
		requestBody = requestBody + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
		requestBody = requestBody + "<ACNO>" + accountSpinner.getSelectedItem().toString() + "</ACNO>";
		requestBody = requestBody + sessionTags;
		requestBody = requestBody + "</VSTLREQUEST>";
		
		return requestBody;
	}
	
	
	/**
	 * Builds the cheque book order XML with a new UNIQUEREQNO on each call. The user ID fills both
	 * USERIDLOG and USERALPHACODE, and session fields supply the date, customer base type,
	 * customer ID and sessionTags.
	 */
	final String buildChequeBookXml(String acNo, String pageNo, String noOfBooks) {
		String xml = "";
		xml = xml + "<VSTLREQUEST>";
		xml = xml + "<REQUESTTYPE>CHEQUEBOOKREQUEST</REQUESTTYPE>";
		xml = xml + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
		xml = xml + "<PROGID>7</PROGID>";
		xml = xml + "<CHANNEL>MB</CHANNEL>";
		xml = xml + "<SUBCHANNEL>MB</SUBCHANNEL>";
		xml = xml + "<APPSERVLOG>APP1</APPSERVLOG>";
		xml = xml + "<USERIDLOG>" + currentUserId + "</USERIDLOG>";
		xml = xml + "<ACNO>" + acNo + "</ACNO>";
		xml = xml + "<CHEQUEBOOKPAGES>" + pageNo + "</CHEQUEBOOKPAGES>";
		xml = xml + "<NUMBEROFBOOKS>" + noOfBooks + "</NUMBEROFBOOKS>";
		xml = xml + "<MEMBERBANK>0</MEMBERBANK>";
		xml = xml + "<TRNDATE>" + workingDate + "</TRNDATE>";
		xml = xml + "<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>";
		xml = xml + "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>";
		xml = xml + "<CUSTID>" + customerId + "</CUSTID>";
		xml = xml + sessionTags;
		xml = xml + "</VSTLREQUEST>";
		return xml;
	}
	
	public void loadChequeBookPages(){
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				int pageCount;
				// A non-empty lastMessage is shown instead of a reloaded list, and the old page
				// options stay in place.
				if(lastMessage.length() > 0) {
					progressDialog54.dismiss();
					((TextView) findViewById(R.id.strMsg)).setText(lastMessage);
					return;	
				}
				chequeBookPageCounts.clear();
				// Index 0 holds a placeholder string, so the real page options start at index 1.
				chequeBookPageCounts.add(0, getResources().getString(R.string.select1));
				// COUNT gives how many options to read from the tags PNO1 to PNOn; for example,
				// COUNT 2 gives the placeholder, then the PNO1 value, then the PNO2 value.
				pageCount = Integer.parseInt(getTagValue(pagesResponse, "COUNT"));
				for(int i = 1; i <= pageCount; i++) {
					chequeBookPageCounts.add(i, getTagValue(pagesResponse, "PNO" + i));
				}
				// The adapter wraps chequeBookPageCounts directly, so notifying it redraws the
				// spinner with the new entries.
				pagesAdapter.notifyDataSetChanged();
				pagesSpinner.requestFocus(0);
				progressDialog54.dismiss();
			}
		};
		
		progressDialog54.show();
		new Thread() {
			public void run() {
				try {
					// Runs off the UI thread; the handler reads pagesResponse only after the empty
					// message arrives.
					pagesResponse = sendServerRequest(chequebookrequest.this, "Accounts.asmx", "GetChequeBookPagesList", buildPagesRequest(), "1");
					handler.sendEmptyMessage(0);
				} catch(Exception e) {
					// Any failure becomes the generic message, so the handler dismisses the dialog
					// and shows that message.
					lastMessage = getResources().getString(R.string.errMsg5);
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		final LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.chequebookrequest,
				null);
		setContentView(textEntryView);
		final EditText noOfBooksInput = (EditText) findViewById(R.id.noofbooks);
		final TextView messageView = (TextView) findViewById(R.id.strMsg);
		
		accountSpinner = (Spinner) findViewById(R.id.accountno);
		pagesSpinner = (Spinner) findViewById(R.id.Noofpages);
		accountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, operativeAccountNos);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(accountAdapter);
		accountSpinner.setClickable(true);
		accountSpinner.requestFocus(0);
		// chequeBookPageCounts is inherited shared state, so it is reset to just the placeholder
		// each time this screen is created.
		chequeBookPageCounts.clear();
		chequeBookPageCounts.add(0,getResources().getString(R.string.select));
		pagesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, chequeBookPageCounts);
		pagesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pagesSpinner.setAdapter(pagesAdapter);
		pagesSpinner.setClickable(true);
		pagesSpinner.requestFocus(0);
		
		
		resultMessage = "";
		progressDialog54 = new ProgressDialog(this);
		progressDialog54.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog54.setTitle(R.string.bank_name);
		progressDialog54.setIndeterminate(true);
		progressDialog54.setIcon(R.drawable.icon);
		// The dialog cannot be cancelled, so the user cannot dismiss it while a request runs; only
		// the handlers close it.
		progressDialog54.setCancelable(false);
		final ImageView imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
		imageViewSignOut.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showExitDialog(chequebookrequest.this);
			}
		});
		final ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
		imageViewHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// This one builder is reused for every validation message; the listener sets a new message
		// before each show.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.bank_name);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,int posn, long id) {
				// Position 0 is the placeholder, so resetting the spinner after a submission does
				// not start another page lookup.
				if(posn != 0){
					loadChequeBookPages();
				}
			}
			
			public void onNothingSelected(AdapterView<?> arg0) {
			}	
		});
		
		final Button btnSubmit = (Button) findViewById(R.id.button1);

		btnSubmit.setOnClickListener(new ChequeBookClickListener(this, builder, noOfBooksInput, messageView));
				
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

	@Override
	public void onStop() {
		super.onStop();
	}
	
	
}

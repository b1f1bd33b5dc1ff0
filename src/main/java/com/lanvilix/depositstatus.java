/*
 * Shows the deposit details of one account picked from a spinner. onCreate builds the view and
 * fills the spinner from depositAccountNos. It then hands the spinner, an alert builder and every
 * result view to a DepositClickListener2 on button1. The fetch itself runs in DepositFetchThread,
 * which calls buildDepositRequest and writes the package-private string fields below from its own
 * thread. Those fields are therefore state shared between this screen and that thread.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.UUID;

public class depositstatus extends SessionActivity {
	ArrayAdapter<String> accountAdapter;
	String accountName;
	String accountType;
	String accountStatus;
	/**
	 * The last request sent and its checksum; DepositFetchThread overwrites both on every fetch.
	 */
	String requestXml = new String("");
	String requestChecksum = new String("");
	/**
	 * Null until a reply with a body arrives, and set back to null at the start of each fetch.
	 */
	String responseXml = null;
	String errorMessage = null;
	ProgressDialog progressDialog61;
	
	/**
	 * Hold the values of the last successful fetch as upper-case text taken from the reply; each
	 * fetch clears them to "" first.
	 */
	String depositDate=null;
	String depositAmount=null;
	String maturityDate=null;
	String maturityAmount=null;
	String interestRate=null;
	String currencyCode=null;
	String receiptNumber=null;
	String interestAmount=null;
	String displayedRate=null;
	
	/**
	 * Builds the request by plain string concatenation; accountNumber, currentUserId and
	 * customerId go in exactly as given, and sessionTags is appended as ready-made markup.
	 */
	final String buildDepositRequest(String accountNumber) {
		String vstlRequest = "<VSTLREQUEST>";
		vstlRequest += "<REQUESTTYPE>DEPOSTIDETAILSLIST</REQUESTTYPE>";
		// A new random UUID on every call gives each request its own number, so fetching the same
		// account twice still sends two distinct requests.
		vstlRequest += "<UNIQUEREQNO>" + UUID.randomUUID().toString()
				+ "</UNIQUEREQNO>";
		vstlRequest += "<PROGID>3</PROGID>";	
		vstlRequest += "<CHANNEL>MB</CHANNEL>";
		vstlRequest += "<SUBCHANNEL>MB</SUBCHANNEL>";
		vstlRequest += "<APPSERVLOG>APP1</APPSERVLOG>";
		vstlRequest += "<USERIDLOG>" + currentUserId + "</USERIDLOG>";
		vstlRequest += "<ACNO>" + accountNumber + "</ACNO>";
		vstlRequest += "<CUSTID>" + customerId + "</CUSTID>";
		vstlRequest += sessionTags;
		vstlRequest += "</VSTLREQUEST>";
		return vstlRequest;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		final LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.viewdepositstatus, null);
		setContentView(v);
		
		Spinner accountSpinner = (Spinner) findViewById(R.id.selectacno);
		// The text of the selected spinner item later becomes the ACNO value in the request.
		accountAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item , depositAccountNos);
		
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(accountAdapter);
		accountSpinner.setClickable(true);
		accountSpinner.requestFocus(0);
		
		// Set to "" so the views show blanks instead of null before the first fetch; accountName,
		// accountType and accountStatus are not reset here and stay null until a fetch clears
		// them.
		depositDate="";
		depositAmount="";
		maturityDate="";
		maturityAmount="";
		interestRate="";
		currencyCode="";
		receiptNumber="";
		interestAmount="";
		
		displayedRate="";
		
		final FrameLayout frameLayout1 = (FrameLayout) findViewById(R.id.frameLayout1);
		final TextView strMsg = (TextView) findViewById(R.id.strMsg);
		final TextView bReceiptNo = (TextView) findViewById(R.id.bReceiptNo);
		final TextView bDepositAmount = (TextView) findViewById(R.id.bDepositAmount);
		final TextView RateOfInt = (TextView) findViewById(R.id.RateOfInt);
		final TextView bDepositDate = (TextView) findViewById(R.id.bDepositDate);
		
		final TextView MaturityDate = (TextView) findViewById(R.id.MaturityDate);
		final TextView MaturityAmount = (TextView) findViewById(R.id.MaturityAmount);
		final TextView currency = (TextView) findViewById(R.id.currency);
		final TextView txtIntAmt = (TextView) findViewById(R.id.txtIntAmt);
		final TextView txtIntRate = (TextView) findViewById(R.id.txtIntRate);
		final TextView lblIntRate = (TextView) findViewById(R.id.lblIntRate);
		// The result frame starts hidden; it is passed to the listener, the only code here that
		// can change it afterwards.
		frameLayout1.setVisibility(View.INVISIBLE);
				
		progressDialog61 = new ProgressDialog(this);
		progressDialog61.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog61.setTitle(R.string.bank_name);
		progressDialog61.setIndeterminate(true);
		progressDialog61.setIcon(R.drawable.icon);
		// Not cancelable, so the user cannot dismiss the wait dialog by back press while a fetch
		// is running.
		progressDialog61.setCancelable(false);
		
		
		final ImageView imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
		imageViewSignOut.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				showExitDialog(depositstatus.this);
			}
		});
		
		final ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
		imageViewHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Home only finishes this activity, which returns to whatever screen started it.
				finish();
			}
		});
		
		// One builder is shared with the listener for its alerts; its OK button only closes the
		// dialog.
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.bank_name);
		alertBuilder.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		
		final Button button1 = (Button) findViewById(R.id.button1);

		// Every result view and the builder go to the listener, and through it the fetch results
		// reach the screen.
		button1.setOnClickListener(new DepositClickListener2(this,accountSpinner,alertBuilder,strMsg,frameLayout1,bReceiptNo,bDepositAmount,RateOfInt,bDepositDate,MaturityDate,MaturityAmount,currency,txtIntAmt,txtIntRate,lblIntRate));

	}
	
	/**
	 * This and the other lifecycle overrides add nothing beyond the superclass call.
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

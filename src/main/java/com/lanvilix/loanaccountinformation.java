/*
 * Loan account screen: the user picks an account from a spinner filled with loanAccountNos and
 * presses Search. The search listener runs the query on a worker thread, and a handler on the main
 * thread shows the result. The package-private fields are the state shared in that exchange: the
 * worker writes the request, reply, error text and summary values, and the handler reads them to
 * fill the views. onLinkClick then shows or hides the repayment schedule table that the handler
 * built.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.UUID;

public class loanaccountinformation extends SessionActivity {

	String requestXml = "";
	String requestToken = "";
	
	/**
	 * This holds the reply after the worker uppercased it, or null until one arrives; the handler
	 * reads COUNT and the per-installment tags from it.
	 */
	String responseXml = null;
	/**
	 * Empty means the last query succeeded; any other text is shown as the error by the handler.
	 */
	String errorMessage = null;
	
	String accountNo = null;
	String openingDate = null;
	String maturityDate = null;
	String principalAmount = null;
	String noOfInstallments = null;
	String interestRate = null;
	String balanceOutstanding = null;
	String accruedInterest = null;
	String penaltyAmount = null;
	String currency = null;
	
	ArrayAdapter<String> accountAdapter;

	/**
	 * This is not reset in onCreate; the worker sets it only on a successful reply, which is the
	 * only case in which the handler parses it.
	 */
	String overdueAmount; 
	ProgressDialog progressDialog87;
	TextView showMoreView; 
	TableLayout summaryTable;
	TableLayout scheduleTable; 
	FrameLayout detailsFrame;
	/**
	 * The value is 0 while the schedule table is hidden and 1 while it is shown; onLinkClick flips
	 * it.
	 */
	Integer scheduleVisible=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView, which follows, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		LayoutInflater thisScreen = LayoutInflater.from(this);
		View screen = thisScreen.inflate(R.layout.loanaccountinformation, null);
		setContentView(screen);
		
		
		// get the account number spinner
		Spinner spAccountNo = (Spinner) findViewById(R.id.accountno);
		
		// create the array adapter
		accountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, loanAccountNos);
        // The spinner shows loanAccountNos, and the search listener rejects any entry equal to the
        // select string.
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAccountNo.setAdapter(accountAdapter);
		spAccountNo.setClickable(true);
		spAccountNo.requestFocus(0);
		
		accountNo = "";
		openingDate = "";
		maturityDate = "";
		principalAmount = "";
		noOfInstallments = "";
		interestRate = "";
		balanceOutstanding = "";
		accruedInterest = "";
		penaltyAmount = "";
		currency = "";
		scheduleVisible = 0;
		
		errorMessage = "";
		final TextView txtMessage = (TextView) findViewById(R.id.strMsg);
		detailsFrame = (FrameLayout) findViewById(R.id.frameLayout1);
		final TextView txtContractNo = (TextView) findViewById(R.id.txtContractNo);
		final TextView txtIssueDate = (TextView) findViewById(R.id.txtIssueDate);
		final TextView txtCloseDate = (TextView) findViewById(R.id.txtCloseDate);
		final TextView txtAmountOfLoan = (TextView) findViewById(R.id.txtAmountOfLoan);
		final TextView txtPeriod = (TextView) findViewById(R.id.txtPeriod);
		final TextView txtInterestRate = (TextView) findViewById(R.id.txtInterestRate);
		final TextView txtBalOS = (TextView) findViewById(R.id.txtBalOS);
		final TextView txtOverdueAmount = (TextView) findViewById(R.id.txtOverdueAmount);
		final TextView txtAccruedInterest = (TextView) findViewById(R.id.txtAccruedInterest);
		final TextView txtPenalty = (TextView) findViewById(R.id.txtPenalty);
		final TextView txtCurrency = (TextView) findViewById(R.id.txtCurrency);
		showMoreView = (TextView) findViewById(R.id.ShowMore);
		summaryTable =(TableLayout) findViewById(R.id.tableLayout1);
		scheduleTable =(TableLayout) findViewById(R.id.tableDetails);
		// Both stay hidden until a query finishes: the details frame keeps its space while
		// INVISIBLE, and the schedule table appears only through onLinkClick.
		scheduleTable.setVisibility(View.GONE);
		detailsFrame.setVisibility(View.INVISIBLE);
		
		// initialize the progress dialog
		progressDialog87 = new ProgressDialog(this);
		progressDialog87.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog87.setTitle(R.string.bank_name);
		progressDialog87.setIndeterminate(true);
		progressDialog87.setIcon(R.drawable.icon);
        // The dialog is not cancelable, so the user waits until the result handler dismisses it.
        progressDialog87.setCancelable(false);
        
        // get the ImageView reference for SignOut icon
		ImageView btnExit = (ImageView) findViewById(R.id.imageViewSignOut);
		btnExit.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
				showExitDialog(loanaccountinformation.this);		
			}
		});
		
		// get the ImageView reference for Home icon
		ImageView btnHome = (ImageView) findViewById(R.id.imageViewHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Home only closes this screen, returning to whatever activity lies beneath it.
				finish();
			}
		});
		
		// One builder serves every validation alert; each show() call creates a new dialog, and
		// its OK button dismisses it.
		final AlertDialog.Builder driverAlert = new AlertDialog.Builder(this);
		driverAlert.setTitle(R.string.bank_name);
		driverAlert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		// get the button reference for Search
		Button btnSearch = (Button) findViewById(R.id.button1);
		// The search listener gets the spinner, the builder and the summary views, and the result
		// handler later reaches them all through it.
		btnSearch.setOnClickListener(new LoanSearchClickListener(this, spAccountNo, driverAlert, txtMessage, txtContractNo, txtIssueDate, txtCloseDate, txtAmountOfLoan,
				txtPeriod, txtInterestRate, txtBalOS, txtOverdueAmount, 
				txtAccruedInterest, txtPenalty, txtCurrency));		
		
	}
	
	/**
	 * These lifecycle overrides add nothing beyond the super calls.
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
	
	/**
	 * Builds the LOANQUERY request body for the given account. A fresh random UUID goes into
	 * UNIQUEREQNO on every call, so no two bodies are identical even for the same account.
	 * sessionTags is appended unchanged just before the closing tag.
	 */
	final String buildLoanQueryXml(String spAccountNo) {
		return "<VSTLREQUEST><REQUESTTYPE>LOANQUERY</REQUESTTYPE>" +
		"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>" +
		"<PROGID>5</PROGID>" +
		"<CHANNEL>MB</CHANNEL>" +
		"<SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>" +
		"<USERIDLOG>"+currentUserId+"</USERIDLOG>" +
		"<ACNO>"+spAccountNo+"</ACNO>" +
		"<REPAYDETAILS>1</REPAYDETAILS>" +
		sessionTags + 
		"</VSTLREQUEST>";
	}
	
    public void onLinkClick(View v)
    {
    	// Toggling changes only visibility and link text, so the rows the handler built are kept
    	// and showing them again does not rebuild them.
    	if(scheduleVisible == 0) {
    		scheduleTable.setVisibility(View.VISIBLE);
    		// scrollTo sets the table's scroll offset to 10 pixels on both axes.
    		scheduleTable.scrollTo(10, 10);
    		showMoreView.setText(Html.fromHtml("<u>"+getResources().getString(R.string.hideschedule)+"</u>"));
    		showMoreView.setTag("REPAYMENTSCHEDULE");
			scheduleVisible = 1;
    	} else {
    		scheduleTable.setVisibility(View.GONE);
    		showMoreView.setText(Html.fromHtml("<u>"+getResources().getString(R.string.showschedule)+"</u>"));
    		showMoreView.setTag("REPAYMENTSCHEDULE");
			scheduleVisible = 0;
    	}
    }
}

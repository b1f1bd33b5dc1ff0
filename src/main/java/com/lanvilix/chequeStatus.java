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
import android.widget.TextView;

import java.util.UUID;

/**
 * Screen that looks up one cheque's status for an account chosen from accountList. The fields
 * below are shared state: ChequeStatusThread writes them off the UI thread, and ResultHandler11
 * reads them after the thread posts its message.
 */
public class chequeStatus extends SessionActivity {

	ProgressDialog progressDialog;
	ArrayAdapter<String> accountAdapter;
	/**
	 * Holds the built request with its checksum appended; requestChecksum holds the checksum of
	 * the request before it was appended.
	 */
	String requestXml = "";
	String requestChecksum = "";
	/**
	 * Stays null until a response entity arrives; ChequeStatusThread stores it fully upper-cased.
	 */
	String responseXml = null;
	/**
	 * An empty string means success. ResultHandler11 branches on its length, so it must be non-null
	 * before any message is handled.
	 */
	String errorMessage = null;
	String accountNumber = null;
	String chequeNumber = null;
	String chequeDescription = null;
	String chequeStatusValue = null;
	String statusDate = null;
	String chequeAmount = null;

	/** 
	 * This is the method called when the GetChequeStatus is initiated
	 * 
	 */
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		// call the superclass
		super.onCreate(savedInstanceState);

		// do not show the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// make the activity full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// set the layout of the activity
		View myView = LayoutInflater.from(this).inflate(R.layout.chequestatus, null);
		setContentView(myView);

		// get handles on the View elements of the layout
		final FrameLayout detailsLayout = (FrameLayout)findViewById(R.id.frameLayout1);
		final EditText  chequeNoInput = (EditText)findViewById(R.id.eChequeNo);
		final TextView messageView = (TextView)findViewById(R.id.strMsg);
		final Spinner accountSpinner = (Spinner)findViewById(R.id.balqueryacnospinner);
		final TextView accountNumberView = (TextView)findViewById(R.id.accdet);
		final TextView chequeNumberView = (TextView)findViewById(R.id.chqdet);
		final TextView chequeStatusView = (TextView)findViewById(R.id.statusdet);
		final TextView statusDateView = (TextView)findViewById(R.id.statdatedet);
		final TextView chequeAmountView = (TextView)findViewById(R.id.amountdet);
		final TextView chequeDescriptionView = (TextView)findViewById(R.id.descdet);
		final ImageView signOutView = (ImageView)findViewById(R.id.imageViewSignOut);
		final ImageView homeView = (ImageView)findViewById(R.id.imageViewHome);

		// set up an ArrayAdapter that will be used to 
		// populate the drop down spinner of accounts
		accountAdapter = 
			new ArrayAdapter<String>(this, 
					android.R.layout.simple_spinner_item, operativeAccountNos);

		// ResultHandler11 resets the spinner to position 0 after every lookup, whatever the outcome.
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(accountAdapter);

		// make the spinner find focus
		accountSpinner.setClickable(true);
		accountSpinner.requestFocus(0);

		// by default, the FrameLayout containing the cheque details should not be visible
		detailsLayout.setVisibility(View.INVISIBLE);

		// initialise data
		accountNumber = "";
		// These start as "" rather than null because ResultHandler11 calls equalsIgnoreCase and
		// setText on them.
		chequeNumber = "";
		chequeDescription = "";
		chequeStatusValue = "";
		statusDate = "";
		chequeAmount = "";
		errorMessage = "";

		// set up a Progress Dialog to show processing activity during HTTP transactions
		progressDialog = new ProgressDialog(chequeStatus.this);
		// Only ResultHandler11 dismisses this dialog, and it is not cancellable, so it stays up
		// until the worker thread posts its message. Every path in ChequeStatusThread.run posts
		// one.
		progressDialog.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog.setTitle(R.string.bank_name);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(R.drawable.icon);

		// make the progress bar non-cancellable
		progressDialog.setCancelable(false);

		// add a listener to handle the event of when the user presses the sign out button
		signOutView.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View view) {
				showExitDialog(chequeStatus.this);
			}
		});

		// add a listener to handle the event of when the user presses the home button
		homeView.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View view) {

				// terminate the current activity (and return back to the home page)
				chequeStatus.this.finish();
			}
		});

		// this dialog is to be shown to the user when the input is not valid
		// or the connection is not available
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// This one builder is shared by every validation message. SubmitClickListener6 sets the
		// message before each show.
		alertDialog.setTitle(R.string.bank_name);
		alertDialog.setNeutralButton(R.string.ok, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// if the OK button is pressed just dismiss the dialog
				dialog.dismiss();
			}
		});


		// handle the click event for when the submit button is clicked

		// get a handle on the button to handle the button click event
		final Button submitButton = (Button)findViewById(R.id.button1);

		// add a listener to handle the event of when the submit button is clicked 
		submitButton.setOnClickListener(new SubmitClickListener6(this,
				accountSpinner, alertDialog,
				chequeNoInput, accountNumberView, chequeNumberView,
				chequeStatusView, statusDateView, chequeAmountView,
				chequeDescriptionView, detailsLayout, messageView));			

	}

	// This method is called when the activity is destroyed
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	// This method is called when the activity is suspended
	@Override
	public void onPause()
	{
		super.onPause();
	}

	// This method is called when the activity is restarted
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	// This method is called when the activity is resumed
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	// command that builds the appropriate XML Request
	final String buildRequest(String sourceAccountNo, String chequeNo)
	{
		// initialise the XML request string
		String tmpRequest = "";

		// escape the user-entered cheque number so it cannot alter the XML structure
		if (chequeNo != null)
		{
			// "&" must be replaced first, or the entities added for "<" and ">" would be escaped
			// again. For example, "1<2" becomes "1&lt;2"; with the opposite order it would become
			// "1&amp;lt;2".
			chequeNo = chequeNo.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}
		
		// build the XML request string
		tmpRequest = "<VSTLREQUEST>" + 
		"<REQUESTTYPE>GetChequeStatus</REQUESTTYPE>" +
		"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
		"<PROGID>1</PROGID>" +		
		"<CHANNEL>MB</CHANNEL>" +
		"<SUBCHANNEL>MB</SUBCHANNEL>" +
		"<APPSERVLOG>APP1</APPSERVLOG>" +
		"<ACNO>" + sourceAccountNo + "</ACNO>" +
		"<chequenumber>" + chequeNo + "</chequenumber>" + sessionTags +
		"</VSTLREQUEST>";

		// UNIQUEREQNO gets a fresh random UUID, so two calls never build the same string.
		// sessionTags goes inside the root element, after the cheque number.
		return tmpRequest;
	}
	
	// this method is called when the activity is stopped
	@Override
	public void onStop() {
		super.onStop();
	}


}

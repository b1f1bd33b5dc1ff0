/*
 * Shows the transaction screen: a spinner of account numbers, a fetch button, and sign-out and
 * home icons. onCreate builds the views and dialogs and hands them to TransactionsClickListener,
 * which writes selectedAccount back here and starts the fetch. buildRequest builds the XML request
 * from the inherited currentUserId, workingDate and sessionTags.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.UUID;

public class viewtransactions extends SessionActivity {

	/**
	 * responseXml and errorMessage start as null; onCreate resets errorMessage and selectedAccount
	 * to empty strings.
	 */
	String requestMessage = "";
	String requestChecksum = "";
	String responseXml = null;
	String errorMessage = null;
	String selectedAccount = null;

	/**
	 * A fresh UUID per call gives every request its own number. sessionTags is appended
	 * unchanged just before the closing tag.
	 */
	final String buildRequest(final String strAcctNo) {

		final StringBuffer tagXmlData = new StringBuffer();
		tagXmlData.append("<VSTLREQUEST>");
		tagXmlData.append("<REQUESTTYPE>GETTRANSACTIONLISTFORVIEW</REQUESTTYPE>");
		tagXmlData.append("<UNIQUEREQNO>" + UUID.randomUUID().toString()
				+ "</UNIQUEREQNO>");
		// Apart from the UUID, user id, date and session tags, every element is a fixed literal.
		tagXmlData.append("<PROGID>40</PROGID>");
		tagXmlData.append("<CHANNEL>MB</CHANNEL>");
		tagXmlData.append("<SUBCHANNEL>MB</SUBCHANNEL>");
		tagXmlData.append("<APPSERVLOG>APP1</APPSERVLOG>");
		// The same user id fills both the log tag and the alpha-code tag.
		tagXmlData.append("<USERIDLOG>" + currentUserId + "</USERIDLOG>");
		tagXmlData.append("<USERALPHACODE>" + currentUserId
				+ "</USERALPHACODE>");
		tagXmlData.append("<USERTYPE>P</USERTYPE>");
		tagXmlData.append("<TRNDATE>" + workingDate + "</TRNDATE>");
		tagXmlData.append("<OPT>2</OPT>");
		tagXmlData.append(sessionTags);
		tagXmlData.append("</VSTLREQUEST>");
		return tagXmlData.toString();
	}

	/**
	 * Shared with TransactionsClickListener, which shows it before starting the fetch thread.
	 */
	ProgressDialog progressDialog128;
	ArrayAdapter<String> accountAdapter;


	public void onCreate(final Bundle savedInstanceState) {

		TextView messageView;
		FrameLayout layoutContainer;
		super.onCreate(savedInstanceState);

		// The parent activity (host()) hosts this screen. The progress and alert dialogs below also
		// use it as their context.
		final LayoutInflater inflater = LayoutInflater.from(host());

		// Inflated with no parent, so the root's layout parameters are not resolved against a
		// container.
		final View view = inflater.inflate(R.layout.viewtptransaction, null);
		setContentView(view);

		// Sign Out
		final ImageView signOutView = (ImageView) findViewById(R.id.imageViewSignOut);
		signOutView.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View dummyView) {

				Toast.makeText(viewtransactions.this, " Logging Out ... ",
						Toast.LENGTH_SHORT).show();
				// Waits four 50 ms steps, 200 ms in all, so the toast can appear, then kills the
				// process. The finally block kills it even if the sleep is interrupted.
				final Thread logOutThread = new Thread() {
					public void run() {
						try {
							int waited = 0;
							while (waited < 200) {
								sleep(50);
								waited += 50;
							}
						} catch (InterruptedException ie) {
						} finally {
							Process.killProcess(Process.myPid());
						}
					}
				};
				logOutThread.start();
			}
		});

		// Home
		final ImageView homeView = (ImageView) findViewById(R.id.imageViewHome);
		// Home goes back through the group (ListViewGroup1), or closes the screen started on its own.
		homeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View dummyView) {

				host().onBackPressed();
			}
		});

		final Spinner spinner = (Spinner) findViewById(R.id.balqueryacnospinner);
		layoutContainer = (FrameLayout) findViewById(R.id.frameLayout1);


		// The spinner lists the inherited groupAccountNos; the click listener rejects any entry
		// equal to the select string.
		accountAdapter = new ArrayAdapter<String>(viewtransactions.this,
				android.R.layout.simple_spinner_item, groupAccountNos);
		accountAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(accountAdapter);
		spinner.setClickable(true);
		spinner.requestFocus(0);
		// Hidden at start; the container is passed on to the click listener along with the message
		// view.
		layoutContainer.setVisibility(View.INVISIBLE);
		errorMessage = "";
		selectedAccount = "";

		messageView = (TextView) findViewById(R.id.strMsg);
		progressDialog128 = new ProgressDialog(host());
		progressDialog128.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog128.setTitle(R.string.bank_name);
		progressDialog128.setIndeterminate(true);
		progressDialog128.setIcon(R.drawable.icon);
		// Not cancelable, so the back key cannot close it; it stays up until it is dismissed in
		// code.
		progressDialog128.setCancelable(false);

		// One builder is shared: the listener sets a new message on it before each show, and OK
		// only dismisses the dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(host());
		builder.setTitle(R.string.bank_name);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,
					final int whichButton) {
				dialog.dismiss();
			}
		});

		final Button button;
		button = (Button) findViewById(R.id.button1);
		// Wired last, so every view and dialog the listener uses already exists by the time a
		// click can happen.
		button.setOnClickListener(new TransactionsClickListener(this, spinner, builder, messageView, layoutContainer ));
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();
	}

	protected void onRestart() {
		super.onRestart();
	}

	protected void onResume() {
		super.onResume();
	}

	public void onStop() {
		super.onStop();
	}

}

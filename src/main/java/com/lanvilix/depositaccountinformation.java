/*
 * Provides the deposit-details screen and holds the shared state of one lookup. onCreate fills the
 * account spinner from depositAccountNos, prepares the progress and message dialogs, wires the
 * Home and sign-out icons, and gives the button a DepositDetailsClickListener. The fetch thread
 * writes requestXml, requestKey, responseXml and errorMessage, and the handler then reads
 * responseXml and errorMessage on the UI thread. buildDepositRequest supplies the request body the
 * thread sends.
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.UUID;

public class depositaccountinformation extends SessionActivity {

	String requestXml = "";
	String requestKey = "";
	/**
	 * Stays null until the thread stores an uppercased reply body.
	 */
	String responseXml = null;
	ArrayAdapter <String> accountAdapter;
	/**
	 * The handler treats an empty value as success. onCreate sets it to empty so it is not null
	 * before the first lookup.
	 */
	String errorMessage=null;

	/**
	 * Builds the request for one account. Every call puts a fresh UUID into UNIQUEREQNO, so no two
	 * requests carry the same number. CUSTID is filled from customerId, and sessionTags
	 * goes last, just before the closing tag.
	 */
	final String buildDepositRequest(String accno) {
		StringBuilder b = new StringBuilder();
		b.append("<VSTLREQUEST>");
		b.append("<REQUESTTYPE>DEPOSTIDETAILSLIST</REQUESTTYPE>");
		b.append("<UNIQUEREQNO>").append(UUID.randomUUID().toString()).append("</UNIQUEREQNO>");
		b.append("<PROGID>3</PROGID>");
		b.append("<CHANNEL>MB</CHANNEL>");
		b.append("<SUBCHANNEL>MB</SUBCHANNEL>");
		b.append("<APPSERVLOG>APP1</APPSERVLOG>");
		b.append("<USERIDLOG>").append(currentUserId).append("</USERIDLOG>");
		b.append("<ACNO>").append(accno).append("</ACNO>");
		b.append("<CUSTID>").append(customerId).append("</CUSTID>");
		b.append("<SN>D</SN>");
		b.append(sessionTags).append("</VSTLREQUEST>");
		return b.toString();
	}

	/**
	 * Shown by the click listener and dismissed only by the handler.
	 */
	ProgressDialog progressDialog58;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.depositaccountinformation, null);
		setContentView(textEntryView);
		Spinner spinnerAccountNo = (Spinner) this.findViewById(R.id.accountno);
		// The spinner is backed directly by depositAccountNos. Its placeholder entry is what the click
		// listener checks for.
		accountAdapter = new ArrayAdapter <String> (this,android.R.layout.simple_spinner_item,depositAccountNos);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAccountNo.setAdapter(accountAdapter);
		spinnerAccountNo.setClickable(true);
		spinnerAccountNo.requestFocus(0);
		errorMessage = "";
		TextView textView = (TextView) this.findViewById(R.id.strMsg);
		progressDialog58 = new ProgressDialog(this);

		progressDialog58.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog58.setTitle(R.string.bank_name);
		progressDialog58.setIndeterminate(true);
		progressDialog58.setIcon(R.drawable.icon);
		// Back cannot close the dialog, so it stays up until the handler dismisses it.
		progressDialog58.setCancelable(false);
		ImageView iv = (ImageView)this.findViewById(R.id.imageViewSignOut);
		iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				showExitDialog(depositaccountinformation.this);
			}
		});
		iv = (ImageView)this.findViewById(R.id.imageViewHome);
		iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				depositaccountinformation.this.finish();
			}
		});

		// A single builder is shared with the click listener. Each show() creates a new dialog
		// carrying whatever message was last set.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.bank_name);
		builder.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		final Button menuViewBtn = (Button) findViewById(R.id.button1);
		menuViewBtn.setOnClickListener(new DepositDetailsClickListener(this, spinnerAccountNo, builder, textView));
	}

	/**
	 * These lifecycle overrides only delegate to SessionActivity.
	 */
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

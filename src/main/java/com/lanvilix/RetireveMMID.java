/*
 * A screen where a signed-in user picks one of their operative accounts, accepts the terms and
 * asks the server for its MMID. onCreate fills the spinner from the inherited operativeAccountNos,
 * masks the mobile number and wires the continue button to RetrieveClickListener, which checks the
 * form and starts RetrieveWorker. The worker calls buildRetrieveMmidRequest and writes requestXml,
 * checksum, response and resultMessage. RetrieveResultHandler then reads these back on the main
 * thread to choose the success or error dialog.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.UUID;

public class RetireveMMID extends SessionActivity {
	private Button continueButton;
	private TextView mobileText;
	Spinner accountSpinner;
	ArrayAdapter<String> accountAdapter;
	CheckBox termsCheckBox;
	private ImageView signOutButton;
	private ImageView homeButton;
	String requestXml = "";
	String checksum = "";
	String response = null;
	/**
	 * Non-cancelable spinner that RetrieveClickListener shows and only RetrieveResultHandler
	 * dismisses.
	 */
	ProgressDialog progressDialog23;
	String resultMessage = null;

	/**
	 * Assembles the request with a fresh UUID on each call; currentUserId fills both user tags,
	 * customerId and customerMobileNo come from the inherited session, and TPIN is sent empty.
	 * Only strAcNo changes between calls.
	 */
	final String buildRetrieveMmidRequest(
			final String strAcNo,final String strMMID) {
		return "<VSTLREQUEST><REQUESTTYPE>RETRIEVEMMID</REQUESTTYPE><UNIQUEREQNO>"
				+ (UUID.randomUUID().toString())
				+ "</UNIQUEREQNO><PROGID>11</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"
				+ ""
				+ "<USERIDLOG>"
				+ currentUserId
				+ "</USERIDLOG>"
				+ ""
				+ "<USERALPHACODE>"
				+ currentUserId
				+ "</USERALPHACODE>" + "<TPIN>"+""+"</TPIN>" + "<MODULETYPE>"+2+"</MODULETYPE>" + "<CUSTID>" + customerId + "</CUSTID>" +  "<ACNO>" +strAcNo + "</ACNO><MOBNO>" + customerMobileNo + "</MOBNO>" +  "<PRIMAC>"+0+"</PRIMAC>" +  "<QUERY>"+1+"</QUERY>"
				+ sessionTags
				+ "</VSTLREQUEST>";

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_retireve_mmid, null);
		setContentView(view);
		mobileText = (TextView) this.findViewById(R.id.cMobile);
		continueButton = (Button) this.findViewById(R.id.btnContinue);
		accountSpinner = (Spinner) findViewById(R.id.balqueryacnospinner);
		termsCheckBox = (CheckBox) findViewById(R.id.tandc);
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollMain);
		progressDialog23 = new ProgressDialog(this);
		progressDialog23.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog23.setTitle(R.string.bank_name);
		progressDialog23.setIndeterminate(true);
		progressDialog23.setIcon(R.drawable.icon);
		progressDialog23.setCancelable(false);
		// The items are the inherited operativeAccountNos; RetrieveClickListener treats an item
		// equal to the select string as no choice made.
		accountAdapter = new ArrayAdapter<String>(
				RetireveMMID.this, android.R.layout.simple_spinner_item,
				operativeAccountNos);
		accountAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(accountAdapter);
		accountSpinner.setClickable(true);
		accountSpinner.requestFocus(0);
		signOutButton = (ImageView) findViewById(R.id.imageViewSignOut);
		homeButton = (ImageView) findViewById(R.id.imageViewHome);
		// Keeps only the characters from index 5 on, so '0123456789' is shown as 'XXXXX56789'; a
		// number shorter than five characters throws here.
		String value= customerMobileNo.substring(5);
		mobileText.setText("XXXXX"+value);
		signOutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Uses the exit prompt from SessionActivity, which takes this activity as its
				// argument.
				showExitDialog(RetireveMMID.this);
			}
		});
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Home just closes this screen and returns to whatever activity started it.
				finish();
			}
		});
		AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
		errorDialog.setTitle(R.string.bank_name);
		errorDialog.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		// OK on success finishes the screen, while OK on an error only dismisses the dialog so the
		// user can try again.
		AlertDialog.Builder successDialog = new AlertDialog.Builder(this);
		successDialog.setTitle(R.string.bank_name);
		successDialog.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		continueButton.setOnClickListener(new RetrieveClickListener(this,
				errorDialog, successDialog));
	}

	/**
	 * These lifecycle overrides only pass through to SessionActivity.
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

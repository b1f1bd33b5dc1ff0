/*
 * Contact screen that lets the user phone, browse to or email the bank using the text shown, or
 * send a message through the service. onCreate wires the three text views to call, view and mailto
 * intents. It also sets up the progress dialog and dialog builder and attaches a
 * ContactClickListener to the submit button. That listener's worker thread calls buildContactXml
 * and writes the request, reply and result fields declared here, which ContactResultHandler then
 * displays.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.UUID;

public class contactus extends SessionActivity {
	ProgressDialog progressDialog55;
	String requestXml = "";
	String checksum = "";
	String responseXml = null;
	String resultMessage = null;
	TextView callNumberView, websiteView, emailView;

	// Escapes user text so it cannot break or alter the request XML
	private static String escapeXml(String text) {
		// The ampersand must be replaced first, or the &lt; and &gt; just produced would become
		// &amp;lt; and &amp;gt;; for example, "a<b & c" becomes "a&lt;b &amp; c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Each call gets a new UNIQUEREQNO; only the three user fields are escaped, while the fixed
	 * tags and sessionTags are inserted as they are.
	 */
	final String buildContactXml(String contactEmail, String contactSubject, String contactDetails) {
		String xml = "";
		xml = xml + "<VSTLREQUEST>";
		xml = xml + "<REQUESTTYPE>CONTACTBANK</REQUESTTYPE>";
		xml = xml + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";xml = xml + "<PROGID>41</PROGID>";
		xml = xml + "<CHANNEL>MB</CHANNEL>";
		xml = xml + "<SUBCHANNEL>MB</SUBCHANNEL>";
		xml = xml + "<APPSERVLOG>APP1</APPSERVLOG>";
		xml = xml + "<EMAILID>" + escapeXml(contactEmail) + "</EMAILID>";
		xml = xml + "<SUBJECT>" + escapeXml(contactSubject) + "</SUBJECT>";
		xml = xml + "<DETAILS>" + escapeXml(contactDetails) + "</DETAILS>";
		xml = xml + sessionTags;
		xml = xml + "</VSTLREQUEST>";
		return xml;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
		final LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.contactus, null);
		setContentView(textEntryView);
		final TextView messageView = (TextView) findViewById(R.id.strMsg);
		final TextView emailInput = (TextView) findViewById(R.id.txtEmail);
		final TextView subjectInput = (TextView) findViewById(R.id.txtSubject);
		final TextView descriptionInput = (TextView) findViewById(R.id.txtDesc);
		callNumberView = (TextView) findViewById(R.id.callNumber);
		emailView = (TextView) findViewById(R.id.email);
		websiteView = (TextView) findViewById(R.id.website);
		
		callNumberView.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				// ACTION_CALL places the call at once with the number shown in the view, without
				// waiting for the user as a dial intent would; Android requires the CALL_PHONE
				// permission for it.
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + callNumberView.getText().toString()));
				startActivity(intent);
			}
		});	
		
		websiteView.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// The view's text is used exactly as shown as the URI, so any scheme has to be
				// part of that text.
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(websiteView.getText().toString()));
				startActivity(intent);
			}
		});

		emailView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW);
		        // Opens a mail app addressed to the email shown, with the subject already set to
		        // Query.
		        emailIntent.setData(Uri.parse("mailto:" + emailView.getText().toString() + "?subject=Query"));
		        startActivity(emailIntent);
			}
		});
		
		// Starts as an empty string rather than null because the result handler calls length() on
		// it.
		resultMessage = "";
		progressDialog55 = new ProgressDialog(this);
		progressDialog55.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog55.setTitle(R.string.bank_name);
		progressDialog55.setIndeterminate(true);
		progressDialog55.setIcon(R.drawable.icon);
		// The dialog cannot be cancelled, so only the result handler closes it once the thread
		// reports back.
		progressDialog55.setCancelable(false);
		final ImageView imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
		imageViewSignOut.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showExitDialog(contactus.this);
			}
		});
		final ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
		imageViewHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.bank_name);
		// Every validation message reuses this builder, and its OK button only dismisses the
		// dialog.
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		final Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new ContactClickListener(this, emailInput, builder, subjectInput, descriptionInput, messageView));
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

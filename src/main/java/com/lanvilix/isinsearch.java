/*
 * Hosts the enquiry form, with an ISIN field, a company field, a search button, sign-out and home.
 * It also builds the request XML for SearchThread. The search click is handled by
 * SearchClickListener. requestXml, checksum, responseXml and errorMessage are written by the
 * background thread, and errorMessage carries the outcome read after message 0. The progress
 * dialog is created here and shown by the listener.
 */
package com.lanvilix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class isinsearch extends SessionActivity {


	String requestXml = "";
	String checksum = "";
	String responseXml = null;
	/**
	 * Empty means the last search succeeded; otherwise it holds the text to report.
	 */
	String errorMessage = null;
	ProgressDialog progressDialog78;
	
	/**
	 * Both tags are always sent, one of them normally empty. Inputs are HTML-encoded so they
	 * cannot break the XML; for example "A&B" becomes "A&amp;B". The session tags from
	 * SessionActivity follow them inside the root element.
	 */
	final String buildRequest(String isin, String companyName){
		
		return "<VSTLREQUEST>" +
				 "<REQUESTTYPE>DEMATSCRIPTENQUIRY</REQUESTTYPE>" +
				 "<ISINNO>"+ TextUtils.htmlEncode(isin) +"</ISINNO>" +
				 "<COMPANYNAME>"+ TextUtils.htmlEncode(companyName) +"</COMPANYNAME>" +
				 sessionTags +
				 "</VSTLREQUEST>";
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Inside its ListViewGroup the group hosts the dialogs; started on its own, the screen itself does.
		final Activity host = host();
		// The layout is inflated with the host's inflater, matching the host used for the dialogs
		// below.
		View vv = LayoutInflater.from(host).inflate(R.layout.isinsearch, null);
		setContentView(vv);
		
		ImageView imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
		imageViewSignOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(isinsearch.this," Logging Out ... ", Toast.LENGTH_SHORT).show();
				
				// waits briefly, then ends the app process
				new Thread()
		        {
		            @Override
		            public void run() {
		                // Sleeps four 50 ms steps, about 200 ms in total, letting the toast appear
		                // before the process is killed.
		                try {
		                    int counter = 0, time = 200;
		                    while (counter < time){
		                        Thread.sleep(50);
		                        counter += 50;
		                    }
		                } catch (InterruptedException e) {
		                	
		                	
		                } finally {
		                	// Done in finally, so an interrupted wait still ends the process.
		                	android.os.Process.killProcess(android.os.Process.myPid());
		                }
		                
		            }
		        }.start();
			}
		});

		ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
		imageViewHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home delegates to the host's back handling rather than this screen's own.
				host.onBackPressed();
			}
		});
		
		TextView strMsg = (TextView)findViewById(R.id.strMsg);
		
		final EditText isinText = (EditText)findViewById(R.id.isino);
		final EditText companyText = (EditText)findViewById(R.id.company);
		final FrameLayout resultLayout = (FrameLayout)findViewById(R.id.frameLayout1);
		
		errorMessage = "";
		
		progressDialog78 = new ProgressDialog(host);
		progressDialog78.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog78.setTitle(R.string.bank_name);
		progressDialog78.setIndeterminate(true);
		progressDialog78.setIcon(R.drawable.icon);
		// Non-cancelable, so the user cannot dismiss it while a request runs.
		progressDialog78.setCancelable(false);
		
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(host);
		dialogBuilder.setTitle(R.string.bank_name);
		// The neutral OK button only dismisses the dialog. Every message shown through this
		// builder uses it.
		dialogBuilder.setNeutralButton(R.string.ok,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		Button button1 = (Button)findViewById(R.id.button1);

		// The listener receives this activity, which holds the fields the search thread fills.
		button1.setOnClickListener(new SearchClickListener(this, isinText, companyText, dialogBuilder, strMsg,
				resultLayout));
	}

	
	
    /**
     * These lifecycle overrides only call through to SessionActivity.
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
	public void onStop(){
		super.onStop();
	}
}

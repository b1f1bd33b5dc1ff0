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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Invites someone to open an account. Inside ListViewGroup4 the group supplies the inflater, the
 * dialogs and the network check, and its back step is the home button's; started on its own, the
 * screen itself does.
 */
public class inviteaccount extends SessionActivity {
	public inviteaccount() {
		new ArrayList<String> ();
		
	}
	
	/**
	 * These fields are written by InviteRequestThread on a worker thread and read by InviteHandler
	 * on the main thread.
	 */
	String requestXml = "", 
	       checksum = "",
	       responseXml = null,
	       resultMessage = null;
	ProgressDialog progressDialog77;
	protected void onDestroy() {
	    super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inside its ListViewGroup the group hosts the dialogs; started on its own, the screen itself does.
		final Activity host = host();
		LayoutInflater mInflater = LayoutInflater.from(host);
		View mView = mInflater.inflate(R.layout.inviteaccountopening, null);
		setContentView(mView);
		
		final TextView strMsg = (TextView) findViewById(R.id.strMsg);
		final EditText mobilenotextinviteaccount = (EditText) findViewById(R.id.mobileno);
		final EditText benename = (EditText) findViewById(R.id.Name);

		progressDialog77 = new ProgressDialog(host);
		progressDialog77.setMessage(getResources().getString(R.string.waitMsg));
	    progressDialog77.setTitle(R.string.bank_name); 
		progressDialog77.setIndeterminate(true);
		progressDialog77.setIcon(R.drawable.icon);
		// Not cancelable, so it stays up until InviteHandler dismisses it after a result.
		progressDialog77.setCancelable(false);
		
		ImageView mSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
		mSignOut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		Toast.makeText(inviteaccount.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
	      // The toast is shown, then the process is killed after 200 ms; the finally block kills
	      // it even if the sleep is interrupted.
	      new Thread(){
				public void run(){
					   try{   sleep(200);}catch(InterruptedException e){}
					   finally{ android.os.Process.killProcess(android.os.Process.myPid());}
					   }
			}.start();
			}
		});
		ImageView mHome = (ImageView) findViewById(R.id.imageViewHome);
		mHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				host.onBackPressed();
			}
		});
			
		final AlertDialog.Builder builder = new AlertDialog.Builder(host);
		builder.setTitle(R.string.bank_name);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			
			dialog.dismiss();
		}});
		
		Button cmdInviteAcctOpen = (Button) findViewById(R.id.button1);
		cmdInviteAcctOpen.setOnClickListener(new InviteClickListener(this,mobilenotextinviteaccount,builder,benename,strMsg));
	}
	
	/**
	 * Both user fields are HTML-encoded so characters like < or & cannot break the XML. Each call
	 * puts in a fresh UUID, so no two requests share a request number. sessionTags is appended
	 * unencoded just before the closing tag.
	 */
	final String buildInviteRequest(final String mobileNo,final String inviteeName)
	{

		return  "<VSTLREQUEST>" + 
       			"<REQUESTTYPE>INVITATIONFORACCOUNTOPENING</REQUESTTYPE>" +
       			"<CUSTID>" + customerId  + "</CUSTID>" +
       			"<STAFF>0</STAFF>" +
       			"<NAME>" + TextUtils.htmlEncode(inviteeName) + "</NAME>"+
       			"<MOBILENO>" + TextUtils.htmlEncode(mobileNo) + "</MOBILENO>"+
       			"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
       			sessionTags + 
       			"</VSTLREQUEST>";
		}
		
	
	public void onStop() {
		super.onStop();
	}


	protected void onRestart() {
		super.onRestart();    
	}

	protected void onResume() {
		super.onResume();  
	}

	public void onPause() {
		super.onPause();    
	}
	
}

/*
 * Activity screen for changing the transaction password. onCreate inflates the layout and prepares
 * a non-cancelable progress dialog. It wires the sign-out and home icons, builds an alert dialog
 * shared for validation messages, and attaches a PasswordSubmitListener to the submit button.
 * buildChangePasswordRequest produces the request XML that the worker thread signs and sends. The
 * package-private fields requestXml, checksum, responseText, resultMessage and progressDialog4 are
 * the state shared with the listener and the worker thread.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.cookie.Cookie;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ChangeTransactionPassword extends SessionActivity {

	String requestXml = "";
	String checksum = "";
	
	/**
	 * responseText stays null until a response body is read, and resultMessage holds whatever the
	 * last run produced for the handler to display.
	 */
	String responseText = null;
	String resultMessage = null;
	
	ProgressDialog progressDialog4;
	
	private List<Cookie> cookies = new ArrayList<Cookie>();
	
	
	/**
	 * Both passwords go through the inherited xorEncodeBase64, and the user, customer and session
	 * values come from SessionActivity state. UNIQUEREQNO gets a fresh random UUID on each call,
	 * so two requests with the same passwords still produce different XML and therefore different
	 * checksums. sessionTags is placed just before the closing VSTLREQUEST tag.
	 */
	final String buildChangePasswordRequest(String pwd, String chgPwd) {
		
		
		return "<VSTLREQUEST>" +
				
					"<REQUESTTYPE>" + "CHANGEPASSWORD" + "</REQUESTTYPE>" +
					"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
					
					"<PROGID>" + "1" + "</PROGID>" +
					"<CHANNEL>" + "MB" + "</CHANNEL>" +
					"<SUBCHANNEL>" + "MB" + "</SUBCHANNEL>" + 
					"<APPSERVLOG>" + "APP1" + "</APPSERVLOG>" +
					
					"<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
					
					"<OLDPIN>" + xorEncodeBase64(pwd) + "</OLDPIN>" +
					"<NEWPIN>" + xorEncodeBase64(chgPwd) + "</NEWPIN>" + 
					"<PINTYPE>" + "2" + "</PINTYPE>" + 
					"<BANKNAME>" + customerBranchName + "</BANKNAME>" + 
					"<EMAILID>" + custEmailId + "</EMAILID>" + 
					"<CELLNO>" + customerMobileNo + "</CELLNO>" + 
					"<PROVIDER>" + "1" + "</PROVIDER>" + 
					
					"<CUSTID>" + customerId + "</CUSTID>" + 
				
					sessionTags + 
				
				"</VSTLREQUEST>" ;
		
		
		
	}

    @Override
    protected void onResume() {
        super.onResume();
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
	public void onStop() {
		super.onStop();
	}
	
	
		
	@Override
	protected void onRestart() {
		super.onRestart();
	   
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_change_transaction_password);
		
		TextView scrHeader = (TextView) this.findViewById(R.id.strlabel);
		TextView tv = (TextView) this.findViewById(R.id.strMsg);
		
		final EditText oldPasswordField = (EditText) this.findViewById(R.id.oldpassword);
		final EditText newPasswordField = (EditText) this.findViewById(R.id.newpassword);
		final EditText confirmPasswordField = (EditText) this.findViewById(R.id.confirmpassword);
		
		Intent callingIntent = getIntent();
		
		callingIntent.getIntExtra("com.vstl.mwbanken.chgPwd", 0);

		scrHeader.setText(R.string.changetransactionpassword);

		
		// The dialog is built once here and shown by PasswordSubmitListener for each submission.
		// Because it is not cancelable, the user cannot dismiss it while the request is running.
		progressDialog4 = new ProgressDialog(ChangeTransactionPassword.this);
		progressDialog4.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog4.setTitle(R.string.bank_name);
		progressDialog4.setIndeterminate(true);
		progressDialog4.setIcon(R.drawable.icon);
		progressDialog4.setCancelable(false);
		
		ImageView signOutImg = (ImageView) findViewById(R.id.imageViewSignOut);
		
		signOutImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Toast.makeText(ChangeTransactionPassword.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
				
				// The thread waits four 50 ms steps (200 ms in total) so the toast can appear. The
				// process is then killed in finally, so an interruption still ends the process.
				Thread splashThread = new Thread() {
					
			           @Override
			           public void run() {
			        	   
			               try {
			            	   
			                   int waited = 0;
			                   while (waited < (200)) {
			                	   
			                       sleep(50);
			                       waited += 50;
			                       
			                   }
			               }
			               catch (InterruptedException e) {
			                   
			               }

			               finally {
			            	   
						    	// Send user to Logout
								Process.killProcess(Process.myPid());
								
			               }
			           }
			       };
			       
			       splashThread.start();
				
			}
			
		});
		
		ImageView goHomeImg = (ImageView) findViewById(R.id.imageViewHome);
		
		goHomeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// back through the ListViewGroup7 that holds the screen; started on its own, the screen itself
				host().onBackPressed();
				
			}
			
		});
		
		// One builder serves every validation message: the listener sets the message text before
		// each show, and the single neutral OK button just dismisses the dialog.
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		
		alertBuilder.setTitle(R.string.bank_name);

		alertBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		

		Button submitButton = (Button) this.findViewById(R.id.button1);

		// The listener receives the field references and the builder, so all validation and the
		// start of the request happen in that class.
		submitButton.setOnClickListener(new PasswordSubmitListener(this, oldPasswordField, alertBuilder, newPasswordField, confirmPasswordField, tv));

	}
	
}

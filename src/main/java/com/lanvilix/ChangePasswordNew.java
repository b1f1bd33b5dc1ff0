/*
 * Runs the screen where a signed-in user changes either the login password or the transaction
 * password, chosen by an int extra: 0 means login, anything else means transaction. onCreate wires
 * up the layout, a progress dialog, the sign-out and home icons and a shared alert builder, then
 * hands the input fields to SubmitClickListener. ChangePasswordRequestThread calls
 * buildChangePasswordRequest off the UI thread and writes its outcome into requestXml,
 * responseBody, resultMessage and success. ResultHandler then reads those fields on the UI thread.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.UUID;

public class ChangePasswordNew extends SessionActivity {

	/**
	 * SubmitClickListener shows this dialog before starting the request, and ResultHandler
	 * dismisses it for each outcome the worker thread reports.
	 */
	ProgressDialog progressDialog3;
	/**
	 * Shared between the worker thread, which writes them, and ResultHandler, which reads them.
	 * requestChecksum is the hash of requestXml taken before the checksum is appended to it.
	 */
	String requestXml="", requestChecksum="", responseBody=null, resultMessage=null;
	/**
	 * Becomes true only when the server returns RESULTCODE 0. ResultHandler shows the success
	 * dialog only in that case.
	 */
	Boolean success=false;
	ArrayList<TextView> textViewList = new ArrayList<TextView>();
	/* 0 - Login Password
	 1 - Transaction Password
	 */
	Integer passwordType=0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		TextView strLabel = (TextView)findViewById(R.id.strlabel);
		TextView strMsg = (TextView)findViewById(R.id.strMsg);
		//get references to the old, new and confirmation password fields
		final EditText oldPasswordField = (EditText)findViewById(R.id.oldpassword);
		final EditText newPasswordField = (EditText)findViewById(R.id.newpassword);
		final EditText confirmPasswordField = (EditText)findViewById(R.id.confirmpassword);



		// getIntExtra falls back to 0, so a screen started without this extra runs in
		// login-password mode.
		passwordType = (Integer)getIntent().getIntExtra("com.vstl.mwbanken.chgPwd", 0);
		strLabel.setText(( (passwordType==0)?R.string.changeloginpassword: R.string.changetransactionpassword ));

		progressDialog3 = new ProgressDialog(ChangePasswordNew.this);
		progressDialog3.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog3.setTitle(R.string.bank_name);
		progressDialog3.setIndeterminate(true);
		progressDialog3.setIcon(R.drawable.icon);
		// Not cancelable, so the user cannot dismiss the dialog and resubmit while a request is
		// still running.
		progressDialog3.setCancelable(false);

		ImageView imageViewSignOut = (ImageView)findViewById(R.id.imageViewSignOut);
		imageViewSignOut.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Toast.makeText(ChangePasswordNew.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
				Thread thread = new Thread(){
					public void run(){
						try{
							// The loop makes four 50 ms sleeps (i = 0, 50, 100, 150), about 200 ms
							// in all, so the toast has time to appear before the process is
							// killed.
							for(int i=0;i<200;i+=50){
								sleep(50);
							}
						}catch(InterruptedException e){
						}
						finally{
							// Because the kill is in finally, it happens even if the sleep is
							// interrupted.
							Process.killProcess(Process.myPid());
						}
					}
				};
				thread.start();
			}
		});

		ImageView imageViewHome = (ImageView)findViewById(R.id.imageViewHome);
		imageViewHome.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// back through the ListViewGroup7 that holds the screen; started on its own, the screen itself
				host().onBackPressed();
			}
		});

		// SubmitClickListener reuses this one builder for every validation message. Its OK button
		// only closes the dialog.
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ChangePasswordNew.this);

		alertBuilder.setTitle(R.string.bank_name);
		alertBuilder.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		Button submitButton = (Button)findViewById(R.id.button1);
		submitButton.setOnClickListener(new SubmitClickListener(this, oldPasswordField, alertBuilder, newPasswordField, confirmPasswordField, strMsg));
	}
	/**
	 * The two branches differ only in PINTYPE: 1 for the login password and 2 for the transaction
	 * password. Each call draws a new random UUID, so two submits never share a UNIQUEREQNO. Both
	 * passwords go through xorEncodeBase64. The inherited customer fields and sessionTags are
	 * concatenated as they are.
	 */
	final String buildChangePasswordRequest(String oldPassword, String newPassword) {
		if(this.passwordType == 0) {
			return "<VSTLREQUEST>"+
					"<REQUESTTYPE>CHANGEPASSWORD</REQUESTTYPE>"+
					"<UNIQUEREQNO>" + UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
					"<PROGID>1</PROGID>"+
					"<CHANNEL>MB</CHANNEL>"+
					"<SUBCHANNEL>MB</SUBCHANNEL>"+
					"<APPSERVLOG>APP1</APPSERVLOG>"+
					"<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"+
					"<OLDPIN>"+xorEncodeBase64(oldPassword)+"</OLDPIN>"+
					"<NEWPIN>"+xorEncodeBase64(newPassword)+"</NEWPIN>"+
					"<PINTYPE>1</PINTYPE>"+
					"<BANKNAME>" + customerBranchName + "</BANKNAME>"+
					"<EMAILID>"+custEmailId+"</EMAILID>"+
					"<CELLNO>"+customerMobileNo+"</CELLNO>"+
					"<PROVIDER>1</PROVIDER>"+
					"<CUSTID>"+customerId+"</CUSTID>"+
					sessionTags +
					"</VSTLREQUEST>";
		}else {
			return "<VSTLREQUEST>"+
					"<REQUESTTYPE>CHANGEPASSWORD</REQUESTTYPE>"+
					"<UNIQUEREQNO>" + UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
					"<PROGID>1</PROGID>"+
					"<CHANNEL>MB</CHANNEL>"+
					"<SUBCHANNEL>MB</SUBCHANNEL>"+
					"<APPSERVLOG>APP1</APPSERVLOG>"+
					"<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"+
					"<OLDPIN>"+xorEncodeBase64(oldPassword)+"</OLDPIN>"+
					"<NEWPIN>"+xorEncodeBase64(newPassword)+"</NEWPIN>"+
					"<PINTYPE>2</PINTYPE>"+
					"<BANKNAME>"+customerBranchName+"</BANKNAME>"+
					"<EMAILID>"+custEmailId+"</EMAILID>"+
					"<CELLNO>"+customerMobileNo+"</CELLNO>"+
					"<PROVIDER>1</PROVIDER>"+
					"<CUSTID>"+customerId+"</CUSTID>" +
					sessionTags +
					"</VSTLREQUEST>";
		}
	}

	/**
	 * These lifecycle overrides only delegate to the superclass.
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

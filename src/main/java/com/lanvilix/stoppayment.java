/*
 * An Android screen for stopping payment on a cheque. The user picks an operative account in a
 * spinner and types a cheque number and a reason. The submit button hands those views, the message
 * view and a prepared alert builder to SubmitClickListener20. buildRequest turns the inputs into
 * the XML request body and appends sessionTags inherited from SessionActivity. The lifecycle
 * overrides only call the superclass.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.UUID;

public class stoppayment extends SessionActivity {
    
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
	
	
	// Variable declarations
	ProgressDialog progressDialog114;

	ArrayAdapter<String> accountAdapter;
    String requestXml = "";
	String checksum = "";
	String responseText = null;
	
	String resultMessage = null;
	

	/**
	 * The three user-supplied values go through htmlEncode, so characters such as < or & are
	 * escaped and cannot break the tag structure. The cheque amount is fixed at 0 and the page
	 * count at 1. Each call draws a new random UUID, so two calls with identical inputs still
	 * produce different UNIQUEREQNO values.
	 */
	final String buildRequest(String acctNo, String chequeNo, String Reason){
		return "<VSTLREQUEST>" // Start of VSTLRequest
		+ "<REQUESTTYPE>STOPPAYMENT</REQUESTTYPE>" //Request Type
		+ "<UNIQUEREQNO>"//UniqueReqno
		+ UUID.randomUUID().toString()
		+ "</UNIQUEREQNO>"
		+ "<PROGID>1</PROGID>" //ProgId
		+ "<CHANNEL>MB</CHANNEL>" //Channel
		+ "<SUBCHANNEL>MB</SUBCHANNEL>" //SubChannel
		+ "<APPSERVLOG>APP1</APPSERVLOG>" //AppServerCode
		+ "<ACNO>" + TextUtils.htmlEncode(acctNo) + "</ACNO>" // Account no
		+ "<chequenumber>" + TextUtils.htmlEncode(chequeNo) + "</chequenumber>" // Chequeno
		+ "<CHEQUEAMOUNT>0</CHEQUEAMOUNT>" 
		+ "<REASON>" + TextUtils.htmlEncode(Reason) + "</REASON>"
		+ "<NOOFPAGES>1</NOOFPAGES>"
		+  sessionTags
		+ "</VSTLREQUEST>"; // End of VSTLRequest  	
	}
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // requestWindowFeature has to run before setContentView, or Android throws an exception,
	    // so the title and fullscreen setup must stay ahead of the layout inflation.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
		setContentView(LayoutInflater.from(this).inflate(R.layout.stoppayment, null));
	    
	    final EditText eChequeNo = (EditText) findViewById(R.id.eChequeNo);
	    final EditText eReason = (EditText) findViewById(R.id.eReason);
	    final TextView strMsg = (TextView) findViewById(R.id.strMsg);

	    final Spinner sSelectAcct = (Spinner) findViewById(R.id.balqueryacnospinner);
	    // The spinner lists exactly the entries of the inherited operativeAccountNos, in the same
	    // order, so an empty collection leaves nothing to select.
	    accountAdapter = new ArrayAdapter<String>(this,
	    		android.R.layout.simple_spinner_item, operativeAccountNos);
	    
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sSelectAcct.setAdapter(accountAdapter);
		sSelectAcct.setClickable(true);
		sSelectAcct.requestFocus(0);
		
		
		final ImageView imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
		imageViewSignOut.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 showExitDialog(stoppayment.this);
		 }
		});
		final ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
		imageViewHome.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 // Home only finishes this screen, returning to whatever activity is below it on the
			 // back stack.
			 finish();  
		 }
		});
	    
		// Starts each new screen instance with an empty result message rather than null.
		resultMessage = "";
		
		// Progress bar Initialiation
		progressDialog114 = new ProgressDialog(stoppayment.this);
		progressDialog114.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog114.setTitle(R.string.bank_name);
		progressDialog114.setIndeterminate(true);
		progressDialog114.setIcon(R.drawable.icon);
		// Non-cancelable so the back key cannot dismiss the wait dialog while a request is in
		// progress.
		progressDialog114.setCancelable(false);
		
        // Alert Dialog Initialization
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    alert.setTitle(R.string.bank_name);
	    // The builder gets only a title and an OK button that dismisses it; no message is set and
	    // it is not shown here.
	    alert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
	    	  @Override
	    	  public void onClick(DialogInterface dialog, int whichButton) {
	    	    dialog.dismiss();
	    	    }
	    	});

		final Button submitButton = (Button) findViewById(R.id.button1);
        // The listener receives the views themselves rather than their text, so it can read
        // whatever values they hold at click time.
        submitButton.setOnClickListener(new SubmitClickListener20(stoppayment.this, sSelectAcct, 
        		alert, eChequeNo, eReason, strMsg));
	}	


}

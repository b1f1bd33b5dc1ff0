/*
 * An activity screen where the user picks an account from a spinner, moves between two frames
 * (entry and confirmation), and sends one of two XML requests of type REGKITS. onCreate wires the
 * views, dialogs and buttons, and resets the request fields to empty strings. The Confirm and
 * Submit listeners receive this activity and the relevant views. The two builder methods read the
 * instance fields strDrACNo, strMobileNo, strTrnPin, strOTPPin and strScrollID, so those must be
 * filled before either builder is called. Cancel returns the screen to its starting state with the
 * first frame shown.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.UUID;

public class kitslinkyourphone extends SessionActivity {
    
	/**
	 * Backed by operativeAccountNos, which this class does not declare and therefore gets from
	 * SessionActivity.
	 */
	ArrayAdapter<String> accAdapter;
    
    String requestXml = "";
	String requestSignature = "";
	/**
	 * Unlike requestXml and requestSignature, responseXml starts null and onCreate does not reset
	 * it.
	 */
	String responseXml = null;
	String errorMsg = null;
	/**
	 * These start null but onCreate sets them to "". Without that, the builders would write the
	 * text "null" into the XML, because string concatenation turns a null reference into "null".
	 */
	String strDrACNo = null;
	String strMobileNo = null;
	String strTrnPin = null;
	String strOTPPin = null;
	String strEmailSent = null;
	String strSMSSent = null;
	String strScrollID = null;
  
    Boolean OTPEnabled = false;
	 
    TableLayout tblMsg;
    TextView txtMsg;
   
 ProgressDialog progressDialog81;
   
  
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) { 
    	
        super.onCreate(savedInstanceState);
        // Must run before setContentView. Android rejects window feature requests once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutInflater.from(this).inflate(R.layout.linkyourphone, null));
        final FrameLayout frameLayout1= (FrameLayout) findViewById(R.id.frameLayout1); 
        final FrameLayout frameLayout2= (FrameLayout) findViewById(R.id.frameLayout2); 
        tblMsg = (TableLayout) findViewById(R.id.tblMsg);
        txtMsg = (TextView) findViewById(R.id.strMsg);
        toggleTableVisibility(txtMsg,tblMsg);
       
        final Spinner cmbDrAcNo= (Spinner) findViewById(R.id.cmbDrAcNo);
        final TextView txtCnfDrAcNo= (TextView) findViewById(R.id.txtCnfDrAcNo);
      final TextView txtCnfMobileNo= (TextView) findViewById(R.id.txtCnfMobileNo);
        final CheckBox chkTerms =(CheckBox) findViewById(R.id.chkTerms);
    final EditText txtTrnPin= (EditText) findViewById(R.id.txtTrnPin);
     final EditText txtOTPPin= (EditText) findViewById(R.id.txtOTPPin);
    final TableLayout tblOTP= (TableLayout) findViewById(R.id.tblOTP);
       
    
      
        /**
         * Code for loading the combo box
         */
        
        accAdapter= new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, operativeAccountNos);
		// The spinner shows simple_spinner_item when closed and simple_spinner_dropdown_item for
		// each row of the open list.
		accAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		cmbDrAcNo.setAdapter(accAdapter);
		cmbDrAcNo.setClickable(true);
		cmbDrAcNo.requestFocus(0);
		
		// The screen starts on the first frame with the second one removed from layout. The Cancel
		// handler restores exactly this pair of states.
		frameLayout1.setVisibility(FrameLayout.VISIBLE);	
		frameLayout2.setVisibility(FrameLayout.GONE);
        
		// These values are rebuilt each time the activity is created, so a re-created screen never
		// keeps an account, mobile number or PIN from an earlier instance.
		errorMsg="";
		strDrACNo="";
		strMobileNo="";
		strTrnPin="";
		strOTPPin="";
		strEmailSent= "";
		strSMSSent="";
		strScrollID="";
	
		OTPEnabled= false;
		
		/**
		 * Code for setting the properties of the progress bar
		 */
		progressDialog81 = new ProgressDialog(this);
		progressDialog81.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog81.setTitle(R.string.bank_name);
		progressDialog81.setIndeterminate(true);
		progressDialog81.setIcon(R.drawable.icon);
		// Not cancelable, so the back key cannot close the dialog while it is shown.
		progressDialog81.setCancelable(false);
        
	  ImageView imgViewLogOut = (ImageView) findViewById(R.id.imageViewSignOut);
	   imgViewLogOut.setOnClickListener(new View.OnClickListener() {

	      @Override
	      public void onClick(View v) {
	         /**
	          * Code for displaying the exit dialog if the user clicks on the exit button
	          */
	         showExitDialog(kitslinkyourphone.this);
	      }
	   });
	   
	   ImageView imgViewHome = (ImageView) findViewById(R.id.imageViewHome);
	   imgViewHome.setOnClickListener(new View.OnClickListener() {

	      @Override
	      public void onClick(View v) {
	         // Closes only this screen, which brings back whatever activity launched it.
	         finish();
	      }
	   });
		
		
        // One builder is shared by the Confirm and Submit listeners. Its neutral OK button only
        // dismisses the dialog.
        final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle(R.string.bank_name);
        alertbox.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        
        final Button btnConfirm= (Button) findViewById(R.id.btnConfirm);
		    // Unlike the Submit listener, the Confirm listener receives the OTP PIN field but not
		    // the OTP table.
		    btnConfirm.setOnClickListener(new ConfirmClickListener12(this, alertbox, cmbDrAcNo, txtTrnPin, txtOTPPin, frameLayout1, frameLayout2, txtCnfDrAcNo, txtCnfMobileNo,chkTerms));
		
		final Button btnCancel= (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick( View v ) {
                
            	// Clears every input, sets the spinner back to its first account and shows the
            	// first frame again. This mirrors the starting state that onCreate sets up.
            	txtMsg.setText("");
            	cmbDrAcNo.setSelection(0);
            	txtCnfDrAcNo.setText("");
            	txtCnfMobileNo.setText("");
        		chkTerms.setChecked(false);
                txtTrnPin.setText("");
                txtOTPPin.setText("");
               
                frameLayout1.setVisibility(FrameLayout.VISIBLE);	
                frameLayout2.setVisibility(FrameLayout.GONE);
                toggleTableVisibility(txtMsg,tblMsg);
            	
            }
        });
        final Button btnSubmit= (Button) findViewById(R.id.btnSubmit);
		    btnSubmit.setOnClickListener(new SubmitClickListener12(this, alertbox, cmbDrAcNo, frameLayout1, frameLayout2, txtCnfDrAcNo,txtCnfMobileNo,chkTerms ,txtTrnPin,tblOTP));
	   
    }

			/**
			 * This and the next three lifecycle overrides only call the superclass and add no
			 * behaviour.
			 */
			@Override
			public void onStop() { 
				   super.onStop();
			}
				
		    @Override
		        protected void onDestroy() { 
		        super.onDestroy();
		    }
       
    @Override
    protected void onRestart() {
        super.onRestart();
    }
  
    @Override
    protected void onResume() {
        super.onResume();
    }
  
	/**
	 * The full request, sent with PREVIEW 0. Besides the preview fields it carries TPIN and
	 * EMAILPIN, each passed through the inherited xorEncodeBase64 and then trimmed, plus OTPID
	 * from strScrollID. If strScrollID is still "", the element is written as <OTPID></OTPID>.
	 */
	final String buildConfirmRequest() {
  		  return "<VSTLREQUEST>"+
	  	        "<REQUESTTYPE>REGKITS</REQUESTTYPE>"+
	  	        "<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
	  	        "<PROGID>161</PROGID>"+
	  	        "<CHANNEL>MB</CHANNEL>"+
	  	        "<SUBCHANNEL>MB</SUBCHANNEL>"+
	  	        "<APPSERVLOG>APP1</APPSERVLOG>"+
	  	        "<USERALPHACODE>"+ currentUserId+"</USERALPHACODE>"+
	  	        "<CUSTID>"+customerId+"</CUSTID>"+
	  	        "<CRACNO>"+strDrACNo+"</CRACNO>"+
	  	        "<MOBNO>"+strMobileNo+"</MOBNO>"+
	  	        "<TPIN>"+xorEncodeBase64(strTrnPin).trim()+"</TPIN>"+
	  	        "<EMAILPIN>"+xorEncodeBase64(strOTPPin).trim()+"</EMAILPIN>"+
	  	        "<OTPID>"+strScrollID+"</OTPID>"+
	  	        "<PREVIEW>0</PREVIEW>"
	  	         +sessionTags+
	  	        "</VSTLREQUEST>";
	  }
	  
	  /**
	   * Same header, customer fields and account/mobile fields as buildConfirmRequest, but PREVIEW
	   * is 1 and no PIN or OTPID elements are added. sessionTags is appended just before the
	   * closing tag.
	   */
	  final String buildPreviewRequest()    {
		  return "<VSTLREQUEST>"+
	  	        "<REQUESTTYPE>REGKITS</REQUESTTYPE>"+
	  	        "<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
	  	        "<PROGID>161</PROGID>"+
	  	        "<CHANNEL>MB</CHANNEL>"+
	  	        "<SUBCHANNEL>MB</SUBCHANNEL>"+
	  	        "<APPSERVLOG>APP1</APPSERVLOG>"+
	  	        "<USERALPHACODE>"+ currentUserId+"</USERALPHACODE>"+
	  	        "<CUSTID>"+customerId+"</CUSTID>"+
	  	        "<CRACNO>"+strDrACNo+"</CRACNO>"+
	  	        "<MOBNO>"+strMobileNo+"</MOBNO>"+
	  	        "<PREVIEW>1</PREVIEW>"
	  	         +sessionTags+
	  	        "</VSTLREQUEST>";
	  }
    
   
}

/*
 * Runs a two-step screen for paying from one of the customer's operative accounts to a mobile
 * number: an upper frame takes account, mobile number, amount and bank, and a lower frame shows
 * the chosen values for confirmation with the transaction PIN and a one-time code. The entered
 * values live in package-visible fields that the submit and confirm listeners, built with a
 * reference to this activity, share with the two XML builders. The preview request carries PREVIEW
 * 1 without PIN data, while the payment request carries PREVIEW 0 plus the encoded PIN, code,
 * scroll id and bank code. A broadcast receiver and a contact picker can fill the mobile number
 * field.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.UUID;

/**
 * Relies on SessionActivity for the account list, bank lists, user and customer ids, session tags,
 * PIN encoding and the exit and message-table helpers used below.
 */
public class kitspaytophone extends SessionActivity {

    ArrayAdapter<String> debitAccountAdapter;
    ArrayAdapter<String> bankAdapter;

    Spinner debitAccountSpinner;
    EditText mobileNoField;
    EditText amountField;

    Spinner bankSpinner;
    EditText trnPinField;
    EditText otpField;
    TableLayout messageTable;
    TextView messageView;

    String requestXml="", requestChecksum="", amount;
    String responseXml=null;
    String errorMessage=null;
    String debitAccountNo=null;
    String mobileNo=null;
    String tpin=null;
    String otp=null;
    String emailSent=null;
    String smsSent=null;
    String scrollId=null;
    String bankCode=null;
    String accountName;
    Boolean otpRequired = false;

    ProgressDialog progressDialog;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
    // Window features must be requested before setContentView, or Android throws, so this comes
    // ahead of inflating the layout.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View view = mInflater.inflate(R.layout.paytophone, null);
        setContentView(view);
        
        // The receiver only gets broadcasts whose action is exactly this string.
        IntentFilter filter = new IntentFilter("999");
        // Android 13 added the exported flag for runtime receivers. NOT_EXPORTED stops other apps
        // from delivering to this receiver; before it, the app's signature permission does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(phoneNumberReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(phoneNumberReceiver, filter, getPackageName() + ".permission.PHONENUMBER", null);
        }        
        
        FrameLayout upperFrame = (FrameLayout)findViewById(R.id.frameLayout1);
        FrameLayout lowerFrame = (FrameLayout)findViewById(R.id.frameLayout2);

        messageTable = (TableLayout)findViewById(R.id.tblMsg) ;
        messageView = (TextView)findViewById(R.id.strMsg);
        toggleTableVisibility (messageView, messageTable);

           
        debitAccountSpinner = (Spinner) findViewById(R.id.cmbDrAcNo);
        mobileNoField = (EditText)findViewById(R.id.txtMobileNo);
        ImageButton pickContactButton = (ImageButton)findViewById(R.id.imgGet);
        amountField = (EditText)findViewById(R.id.txtAmount);

        TextView cnfDrAcNoField = (TextView)findViewById(R.id.txtCnfDrAcNo);
        TextView cnfMobileNoField = (TextView)findViewById(R.id.txtCnfMobileNo);
        TextView cnfAmountField = (TextView)findViewById(R.id.txtCnfAmount);
        
        bankSpinner = (Spinner) findViewById(R.id.cmbBank);
 
        trnPinField = (EditText)findViewById(R.id.txtTrnPin);        
        otpField = (EditText)findViewById(R.id.txtOTPPin);       
        TableLayout otpTable = (TableLayout)findViewById(R.id.tblOTP) ;
        
        
        // The adapter is backed directly by the inherited account list, so a spinner position is
        // an index into that list.
        debitAccountAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, operativeAccountNos);
        debitAccountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        debitAccountSpinner.setAdapter(debitAccountAdapter);
        debitAccountSpinner.setClickable(true);
        debitAccountSpinner.requestFocus(0);

        // Both lists are cleared and given a placeholder at index 0, code "0" paired with the
        // select prompt, so codes and names stay index-aligned; any later entries must go into
        // both lists in the same order.
        kitsBankCodes.clear();kitsBankCodes.add(0, "0");
        kitsBankNames.clear();kitsBankNames.add(0, getResources().getString(R.string.select1));
        
        bankAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, kitsBankNames);
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bankSpinner.setAdapter(bankAdapter);
        bankSpinner.setClickable(true);
        
        // The screen always opens on the entry step; the confirmation frame stays hidden until a
        // listener shows it.
        upperFrame.setVisibility(View.VISIBLE);
        lowerFrame.setVisibility(View.GONE);
        
        // Reset to empty text because concatenating a null String writes the word "null" into the
        // XML tags; amount has no initializer at all.
        errorMessage="";
        debitAccountNo="";
        mobileNo="";
        amount="";
        tpin="";
        otp="";
        emailSent="";
        smsSent="";
        scrollId="";
        bankCode="";
                            
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog.setTitle(R.string.bank_name);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(R.drawable.icon);
    	// Indeterminate and not cancelable, so back or an outside touch cannot dismiss it while it
    	// is shown.
    	progressDialog.setCancelable(false);
        otpRequired = false;
    
        
        ImageView signOutView = (ImageView) findViewById(R.id.imageViewSignOut);
        signOutView.setOnClickListener(new View.OnClickListener()
        { 
            public void onClick(View view) 
            {
            	showExitDialog(kitspaytophone.this);            	
            }
        }); 

        ImageView homeImageView = (ImageView) findViewById(R.id.imageViewHome);
        homeImageView.setOnClickListener(new View.OnClickListener()
        { 
            public void onClick(View view) 
            {
            	finish();            	
            }
        });                         
        
        // One builder is shared by both listeners; its neutral OK button only dismisses the
        // dialog.
        AlertDialog.Builder messageDialogBuilder = new AlertDialog.Builder(kitspaytophone.this);
        messageDialogBuilder.setTitle(R.string.bank_name);
        messageDialogBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() 
        {
              public void onClick(DialogInterface dialog, int which) 
              {
                    dialog.dismiss();
              }
        });
        

        pickContactButton.setOnClickListener(
	    		  new View.OnClickListener() 
				  { 		            	  
	    			  public void onClick(View view) 
		              {
	    		    	    // Picks from phone-number rows of the contacts provider; request code
	    		    	    // 0 identifies this pick when its result returns.
	    		    	    Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		    		    	startActivityForResult(intent, 0);
		              }
	    		  }
	      );	          

        Button submitButton = (Button) findViewById(R.id.btnSubmit);        
        // Both listeners get this activity plus the two frames and confirmation fields they switch
        // between; only the submit listener also receives the OTP table.
        SubmitClickListener13 submitClickListener = new SubmitClickListener13(kitspaytophone.this,messageDialogBuilder,upperFrame,lowerFrame,cnfDrAcNoField,cnfMobileNoField,cnfAmountField,otpTable);

        submitButton.setOnClickListener(submitClickListener);
        
        Button confirmButton = (Button) findViewById(R.id.btnConfirm);
        ConfirmClickListener15 confirmClickListener= new ConfirmClickListener15(kitspaytophone.this,messageDialogBuilder,upperFrame,lowerFrame,cnfDrAcNoField,cnfMobileNoField,cnfAmountField);
        confirmButton.setOnClickListener(confirmClickListener);


        Button cancelButton = (Button)findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(
	    		  new View.OnClickListener() 
				  { 		            	  
					  public void onClick(View view)
					  {
						  // Clears both steps, puts both spinners back on index 0 (the bank
						  // placeholder), returns to the entry frame and restores the message
						  // table state set in onCreate.
						  messageView.setText("");
						  debitAccountSpinner.setSelection(0);
						  mobileNoField.setText("");
			    		  amountField.setText("");
			    		  bankSpinner.setSelection(0);
				    	  cnfDrAcNoField.setText("");
				    	  cnfMobileNoField.setText("");
				    	  cnfAmountField.setText("");
			    		  trnPinField.setText("");
						  otpField.setText("");
			    		  upperFrame.setVisibility(View.VISIBLE);
				          lowerFrame.setVisibility(View.GONE);
				          toggleTableVisibility (messageView, messageTable);
					  }
				  }
	      );        
        
        
    } // onCreate()

    /**
     * Held in a final field so the same instance registered in onCreate is the one unregistered in
     * onDestroy.
     */
    final private BroadcastReceiver phoneNumberReceiver=new BroadcastReceiver() 
    {
    	@Override
        public void onReceive(Context context, Intent intent)  
        {
    		String mobileNumber=intent.getStringExtra("PhoneNo");
    		// Strips hyphens, plus, dots, carets, colons, commas, parentheses and spaces, e.g.
    		// "(12) 345-678" becomes "12345678"; digits and other characters are kept.
    		mobileNumber=mobileNumber.replaceAll("[-+.^:,() ]","");
    		mobileNoField.setText(mobileNumber);
        }
      };
      
      // Creates the XML request PREVIEWREQUEST
      final String buildPreviewRequest() {
          String xml="", token="";        
          // A fresh UUID on every call, so the preview and payment requests each carry a different
          // UNIQUEREQNO.
          token = UUID.randomUUID().toString();
          xml = xml + "<VSTLREQUEST><REQUESTTYPE>KITSPAYMENT</REQUESTTYPE><UNIQUEREQNO>" + token + "</UNIQUEREQNO>";
          xml = xml + "<PROGID>162</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>" + currentUserId + "</USERALPHACODE><CUSTID>" + customerId + "</CUSTID>";
          // Amount and mobile number are typed by the user, so htmlEncode escapes them for the
          // XML, e.g. "5&6" becomes "5&amp;6"; the session tags are appended inside the closing
          // root tag.
          xml = xml + "<DRACNO>" + debitAccountNo + "</DRACNO><AMOUNT>" + TextUtils.htmlEncode(amount) + "</AMOUNT><REFTYPE>1</REFTYPE><MOBNO>" + TextUtils.htmlEncode(mobileNo) + "</MOBNO><PREVIEW>1</PREVIEW>" + sessionTags + "</VSTLREQUEST>";
          return xml;
      }       
      
  	 // Creates the XML request PAYMENTREQUEST
      final String buildPaymentRequest() {
          String xml="", token="";        
          token = UUID.randomUUID().toString();
          xml = xml + "<VSTLREQUEST><REQUESTTYPE>KITSPAYMENT</REQUESTTYPE><UNIQUEREQNO>" + token + "</UNIQUEREQNO>";
          xml = xml + "<PROGID>162</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>" + currentUserId + "</USERALPHACODE><CUSTID>" + customerId + "</CUSTID>";
          // The PIN and the one-time code pass through the inherited xorEncodeBase64 and are
          // trimmed of surrounding whitespace; the code goes in the EMAILPIN tag, and the scroll
          // id and bank code must already be set in their fields before this is called.
          xml = xml + "<DRACNO>" + debitAccountNo + "</DRACNO><AMOUNT>" + TextUtils.htmlEncode(amount) + "</AMOUNT><REFTYPE>1</REFTYPE><MOBNO>" + TextUtils.htmlEncode(mobileNo) + "</MOBNO><TPIN>" + xorEncodeBase64(tpin).trim() + "</TPIN><EMAILPIN>" + xorEncodeBase64(otp).trim() + "</EMAILPIN><TSCROLLID>" + scrollId + "</TSCROLLID><BNKCD>" + bankCode + "</BNKCD><PREVIEW>0</PREVIEW>" + sessionTags + "</VSTLREQUEST>";
          return xml;
      }       
      
    /**
     * Unregisters before super.onDestroy to pair with the registration in onCreate; without it
     * Android reports a leaked receiver once the activity is gone.
     */
    @Override
    protected void onDestroy()  {
    	unregisterReceiver(phoneNumberReceiver);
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

    @Override
    public void onStop() {
        super.onStop();
    }
}

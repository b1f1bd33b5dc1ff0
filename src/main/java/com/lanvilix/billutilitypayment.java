/*
 * Runs a utility bill payment. Next validates the entry form, copies its values into the
 * package-private fields, fills the confirm labels and switches layouts; the confirm button hands
 * off to ConfirmClickListener4, built with this activity. Through listener.owner,
 * PaymentRequestThread calls buildRequestXml and writes requestXml, signature, responseXml,
 * statusMessage and paymentSuccess, which PaymentResultHandler then reads, so these fields are the
 * state shared by the payment. Cancel clears the copied values and returns to the entry form.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Utility bill payment screen, worked in two stages. The entry form is entryLayout (frameLayout1)
 * and the confirmation is confirmLayout (frameLayout2). Only one of the two is visible at a time.
 */
public class billutilitypayment extends SessionActivity {
	ArrayAdapter<String> debitAccountAdapter;
	ArrayAdapter<String> utilityTypeAdapter;
	
	/**
	 * Written on the PaymentRequestThread and read on the handler's thread once its message
	 * arrives.
	 */
	String requestXml = "";
	String signature = "";
	String responseXml = null;
    String statusMessage = null;
    String debitAccNo = null;
    String utilityType = null;
    String billNo = null;
    String amount = null;
    String particulars = null;
    String utilityCode = null;
    String utilityAccNo = null;
    /**
     * Boxed Boolean; PaymentResultHandler compares it with == false, which unboxes it, so it must
     * not be set to null.
     */
    java.lang.Boolean paymentSuccess = false; 
    
    /**
     * PaymentResultHandler dismisses this once the request thread reports back.
     */
    ProgressDialog progressDialog42;                      

	/**
	 * debitAccNo and utilityAccNo come from the spinner lists and are inserted as they are, while
	 * the three typed fields go through escapeXml. A null field becomes the text null through
	 * string concatenation, and sessionTags is placed just before the closing tag.
	 */
	final String buildRequestXml () {
		return "<VSTLREQUEST>" + 
				"<REQUESTTYPE>UTILITYPAYMENT</REQUESTTYPE>" +
				"<USERID>" + currentUserId + "</USERID>" +
				"<DEBITACNO>" + debitAccNo + "</DEBITACNO>" +
				"<UTILACNO>" + utilityAccNo + "</UTILACNO>" +
				"<AMOUNT>" + escapeXml(amount) + "</AMOUNT>" +
				"<PARTICULARS>" + escapeXml(particulars) + "</PARTICULARS>" +
				"<CHANNEL>IB</CHANNEL>" +
				"<PIN></PIN>"+
				"<BILLNO>" + escapeXml(billNo) + "</BILLNO>" +
				sessionTags + 
				"</VSTLREQUEST>";  
	}

	// Escapes user-entered text so it cannot alter the request XML structure
	private static String escapeXml(String value) {
		// Example: "A&B<1>" becomes "A&amp;B&lt;1&gt;"; quote characters are not changed.
		if (value == null) {
			return null;
		}
		// "&" must be replaced first, or the "&" in "&lt;" would be escaped again: "<" would end
		// up as "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // The inflater, the dialogs and the progress dialog all use the parent group's context
	    // where this screen runs inside one, else its own (ControlApplication.appContext).
	    LayoutInflater inflater = LayoutInflater.from(ControlApplication.appContext);
	    this.setContentView(inflater.inflate(R.layout.billutilitypayment, null));
	
	    FrameLayout entryLayout = (FrameLayout) findViewById(R.id.frameLayout1);
	    FrameLayout confirmLayout = (FrameLayout) findViewById(R.id.frameLayout2);
	
	    final TextView strMsg = (TextView) findViewById(R.id.strMsg);
	    final Spinner utilityTypeSpinner = (Spinner) findViewById(R.id.utilitytype);
	    final Spinner DebitAccNo = (Spinner) findViewById(R.id.DebitAccNo); 
	    final EditText etBillNo = (EditText) findViewById(R.id.BillNo);
	    final EditText etAmount = (EditText) findViewById(R.id.amount);
	    final EditText etRemarks = (EditText) findViewById(R.id.remarks);
	    
	    final TextView tvDebitAccNo = (TextView) findViewById(R.id.dDebitAccNo);
        final TextView tvUtilityType = (TextView) findViewById(R.id.dutilitytype);
        final TextView tvBillNo = (TextView) findViewById(R.id.dbillno);
        final TextView tvAmount = (TextView) findViewById(R.id.damount);
             
		//Load the utility type list
		billerNames.clear();
 		billerCodes.clear();
 		// billerNames and billerCodes are SessionActivity lists, cleared here so a re-created
 		// screen does not append duplicates. They must stay index-aligned because Next looks up
 		// the code by spinner position; for example, position 2 (AIRTEL BILL) gives code "2".
 		billerNames.add(0,getResources().getString(R.string.select1));
 		billerCodes.add(0,"0");
 		
 		billerNames.add(1,"VODAFONE BILL");
 		billerCodes.add(1,"1");
 		
 		billerNames.add(2,"AIRTEL BILL");
 		billerCodes.add(2,"2");

		 // Initialize the ArrayAdapter
		debitAccountAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,operativeAccountNos);
	    debitAccountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    DebitAccNo.setAdapter(debitAccountAdapter);    
	    DebitAccNo.setClickable(true);
	    DebitAccNo.requestFocus(0);
	        
	    // Initialize the ArrayAdapter
		utilityTypeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,billerNames);
	    utilityTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    utilityTypeSpinner.setAdapter(utilityTypeAdapter);    
	    utilityTypeSpinner.setClickable(true);
	    utilityTypeSpinner.requestFocus(0);
	    
	    // Make Data Entry Layout Visible 
   	    entryLayout.setVisibility(View.VISIBLE);
	    confirmLayout.setVisibility(View.GONE);
	    
	    // Fields start empty rather than null, so buildRequestXml inserts empty text for any field
	    // never set.
	    statusMessage = "";
   		debitAccNo = "";
   		utilityType = "";
   		billNo = "";
   		amount = "";
   		particulars = "";
   		utilityCode = "";
   		utilityAccNo = "";
	    
	    // Not cancelable, so the dialog stays up until PaymentResultHandler dismisses it.
	    progressDialog42 = new ProgressDialog(ControlApplication.appContext);
		progressDialog42.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog42.setTitle(R.string.bank_name);
		progressDialog42.setIndeterminate(true);
		progressDialog42.setIcon(R.drawable.icon);
		progressDialog42.setCancelable(false);
	    
	    ImageView signout = (ImageView) findViewById(R.id.imageViewSignOut);
		signout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast toastMsg = Toast.makeText(billutilitypayment.this, " Logging Out ... ", Toast.LENGTH_SHORT); 
                toastMsg.show();
				
				// Waits about 200 ms in four 50 ms sleeps, then kills the whole process; the
				// finally block kills it even if a sleep is interrupted.
				final Thread thread = new Thread() {
                   public void run() {
                       try {
                           int waitTime = 0;
                           while (waitTime < 200) {
                               sleep(50);
                               waitTime += 50;
                           }
                       }
                       catch(InterruptedException ie) {
                           // Do Nothing
                       }
                       finally {
                           android.os.Process.killProcess(android.os.Process.myPid());
                       }
                   }
                };
               thread.start();
			}
		});
		
	    ImageView home = (ImageView) findViewById(R.id.imageViewHome);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Inside ListViewGroup4 its back handling leaves this screen; on its own it finishes.
				host().onBackPressed();
			}
		});
		
	    // One builder serves every validation message: each check sets its text and calls show(),
	    // which creates a new dialog each time.
	    final AlertDialog.Builder alertbox =new AlertDialog.Builder(ControlApplication.appContext);
	    alertbox.setTitle(R.string.bank_name);
	    alertbox.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface arg0, int arg1) {
	            arg0.dismiss();
	        }
	    });
	    
		Button btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new ConfirmClickListener4(this,alertbox, entryLayout,confirmLayout,strMsg) );
	    
		Button btnNext = (Button) findViewById(R.id.button1);
	    btnNext.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Checks run in the order debit account, utility type, bill number, amount. The
				// first one that fails shows its message, focuses its field and leaves the confirm
				// layout hidden.
				if(DebitAccNo.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select))){
		 			 alertbox.setMessage(R.string.plsselectacno);
		 			 alertbox.show();
		 			 DebitAccNo.requestFocus(0);
		 			 debitAccNo = "";
		 		} else{
		 			debitAccNo = DebitAccNo.getSelectedItem().toString();
		 			
		 			if(utilityTypeSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select))){
			 			 alertbox.setMessage("Pls Select Utility Type");
			 			 alertbox.show();
			 			 utilityTypeSpinner.requestFocus(0);
			 			utilityType = "";
			 			return;
			 		}
		 			utilityType = utilityTypeSpinner.getSelectedItem().toString();
			 		
			 		if(etBillNo.getText().toString().length()==0){
		 			 alertbox.setMessage("Pls Enter Bill No");
		 			 alertbox.show();
		 			 etBillNo.requestFocus();
		 			 billNo = "";
		 		} else if(etAmount.getText().toString().length()==0){
		 			 alertbox.setMessage("Pls Enter Bill Amount");
		 			 alertbox.show();
		 			 etAmount.requestFocus();
		 			 amount = "";
		 		} else {
		 			
		 			// The part of the code before the first ^ becomes utilityAccNo; the codes set
		 			// above have no ^, so "1" gives utilityAccNo "1".
		 			utilityCode = billerCodes.get(utilityTypeSpinner.getSelectedItemPosition());
	    			String[] UtCode=utilityCode.split("\\^");
	    			
	    			utilityAccNo = UtCode[0];
			 		
			 			billNo = etBillNo.getText().toString();
			 			amount = etAmount.getText().toString();
			 			particulars = etRemarks.getText().toString();
			 			
						tvDebitAccNo.setText(debitAccNo);
						tvUtilityType.setText(utilityType);
						tvBillNo.setText(billNo);
						tvAmount.setText(amount);
						
						
						// The entry widgets are cleared once their values are copied, so from here
						// the fields and confirm labels hold the only copy of the input.
						etBillNo.setText("");
						etAmount.setText("");
						etRemarks.setText("");
						DebitAccNo.setSelection(0);
			    	
				    // Make Confirm Layout Visible 
			   	    entryLayout.setVisibility(View.GONE);
				    confirmLayout.setVisibility(View.VISIBLE);
		 		}
		 	}
	    	}
	    });
	    
	    //cancel button
	    Button btnCancel = (Button) findViewById(R.id.btnCancel);
	    btnCancel.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v) {
	    		// Cancel empties the copied values and shows the entry form again, whose widgets
	    		// Next has already cleared.
	    		statusMessage = "";
		   		debitAccNo = "";
		   		utilityType = "";
		   		billNo = "";
		   		amount = "";
		   		particulars = "";
		   		utilityCode = "";
		   		utilityType = "";
	    		
	    		 // Make Data Entry Layout Visible 
	     	    entryLayout.setVisibility(View.VISIBLE);
	     	    confirmLayout.setVisibility(View.GONE);
	     	   	DebitAccNo.requestFocus(0);
	    	}
	    });
	} 
	
   /**
    * These lifecycle overrides only call the SessionActivity versions.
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
    public void onStop() {
        super.onStop();
    }   

    @Override
    protected void onRestart(){
        super.onRestart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
}

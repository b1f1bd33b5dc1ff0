/*
 * Runs a two-step tax payment screen: an entry form in frameLayout1, then a read-only review in
 * frameLayout2. The Continue handler validates the spinners and text fields in order, copies them
 * into the activity's String fields and switches to the review. The Confirm button gets a
 * ConfirmClickListener18 built from this activity, the shared alert builder, both frames and
 * messageView. buildRequestXml turns the stored fields into the request XML, and ProgressHandler
 * reads loadingDialog, paymentSuccess and message through listener.activity to close the wait
 * dialog and show the outcome. Cancel clears the stored values and returns to the entry form.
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

public class maketaxpayment extends SessionActivity {
	/**
	 * Package-visible so ProgressHandler can dismiss it through listener.activity; onCreate builds
	 * it indeterminate and non-cancelable, so the user cannot close it and only code that
	 * dismisses it ends the wait.
	 */
	ProgressDialog loadingDialog  ;
	ArrayAdapter<String> taxAdapter ;
	ArrayAdapter<String> accountAdapter ;
	   
	String signedRequest="";
	String checksum="";
	String response = null;
	/**
	 * Outcome text that ProgressHandler copies into messageView; onCreate resets it to an empty
	 * string, but Cancel leaves it as it is.
	 */
	String message = null;
	String debitAccNo = null;
	String taxCode = null;
	String taxGlAcNo = null;
	String taxName = null;
	String assessmentYear = null;
	String taxPeriodFrom = null;
	String taxPeriodTo = null;
	String taxAmount = null;
	String remarks = null;
	String selectedTax = null;
	/**
	 * ProgressHandler unboxes this to choose which frames to show after payment, so it starts
	 * false and must not be set to null.
	 */
	Boolean paymentSuccess=false;
	
    /**
     * Builds one VSTLREQUEST document from the fields last stored by Continue, passing each value
     * through escapeXml while sessionTags is appended as-is just before the closing tag. If called
     * before Continue, the elements are empty because onCreate set the fields to empty strings.
     * For example, taxCode "101" yields <TAXCODE>101</TAXCODE>.
     */
    final String buildRequestXml(){
		StringBuilder strbuider = new StringBuilder();
		
		strbuider.append("<VSTLREQUEST>");
		strbuider.append("<REQUESTTYPE>MAKETAXPAYMENT</REQUESTTYPE>");
		// customerId and taxPeriodFrom are trimmed, so a null in either throws
		// NullPointerException. A null in any other field comes back from escapeXml as null, and
		// StringBuilder appends it as the text "null".
		strbuider.append("<CUSTID>").append(escapeXml(customerId.trim())).append("</CUSTID>");
		strbuider.append("<TAXCODE>").append(escapeXml(taxCode)).append("</TAXCODE>");
		strbuider.append("<DEBITACNO>").append(escapeXml(debitAccNo)).append("</DEBITACNO>");
		strbuider.append("<TAXGLACNO>").append(escapeXml(taxGlAcNo)).append("</TAXGLACNO>");
		strbuider.append("<ASSEMENTYEAR>").append(escapeXml(assessmentYear)).append("</ASSEMENTYEAR>");
		strbuider.append("<TAXPERIODFROM>").append(escapeXml(taxPeriodFrom.trim())).append("</TAXPERIODFROM>");
		strbuider.append("<TAXPERIODTO>").append(escapeXml(taxPeriodTo)).append("</TAXPERIODTO>");
		strbuider.append("<TAXAMOUNT>").append(escapeXml(taxAmount)).append("</TAXAMOUNT>");
		// PANNO carries the inherited taxId, not a value typed on this screen.
		strbuider.append("<PANNO>").append(escapeXml(taxId)).append("</PANNO>");
		strbuider.append("<REMAKS>").append(escapeXml(remarks)).append("</REMAKS>");
		strbuider.append(sessionTags).append("</VSTLREQUEST>");
		
		return strbuider.toString(); 
	}

	/**
	 * Replaces the five XML special characters with entities. For example, "A&B<C" becomes
	 * "A&amp;B&lt;C". Null returns null.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflater and dialogs use the parent group's context where this screen runs inside
		// ListViewGroup4, else its own (ControlApplication.appContext).
		LayoutInflater localinflater = LayoutInflater.from(ControlApplication.appContext);
		View appViewgroup = localinflater.inflate(R.layout.maketaxpayment, null);
		setContentView(appViewgroup);

    	final FrameLayout layout =(FrameLayout)findViewById(R.id.frameLayout1);
    	final FrameLayout layout2 =(FrameLayout)findViewById(R.id.frameLayout2);
    	final  TextView                   messageView=(TextView) findViewById(R.id.strMsg);
    	
    	final Spinner                     taxNames =  (Spinner) findViewById(R.id.taxname);
    	final Spinner                     debitAccN = (Spinner) findViewById(R.id.DebitAccNo);
    	
    	final EditText                    assyr = (EditText) findViewById(R.id.assyear);
    	final EditText                    tXPerd = (EditText) findViewById(R.id.taxperdfrom);
    	final EditText                    tXPerdTo = (EditText) findViewById(R.id.taxprdto);
    	final EditText                    tXAmt = (EditText) findViewById(R.id.taxamount);
    	
    	final EditText                    tXRemarks = (EditText) findViewById(R.id.remarks);
    	
    	final TextView                    vtaxName = (TextView) findViewById(R.id.dTaxName);
    	final TextView                   vdebitAccNo = (TextView) findViewById(R.id.dDebitAccNo);
    	
    	final TextView                    vassyr = (TextView) findViewById(R.id.dassyear);
    	final TextView                    vtXPerd = (TextView) findViewById(R.id.dperdfrom);
    	final TextView                    vtXPerdTo = (TextView) findViewById(R.id.dprdto);
    	final TextView                    vtXAmt = (TextView) findViewById(R.id.damount);
    	
		// Spinner positions index taxTypeCodes at the Continue step, so taxTypeNames and
		// taxTypeCodes must stay aligned item for item: the tax's name, and its code^GL account.
		taxTypeNames.clear();
		taxTypeCodes.clear();
		// Index 0 is the Select placeholder with code "0", which has no '^'. Splitting it would
		// leave no element 1, so Continue has to reject it before splitting.
		taxTypeNames.add(0,getResources().getString(R.string.select));
		taxTypeCodes.add(0,"0");
		taxTypeNames.add(1,"INCOME TAX");
		taxTypeCodes.add(1,"101^0019901000001");
		taxTypeNames.add(2,"VALUE ADDED TAX");
		taxTypeCodes.add(2,"102^0019901000002");
		taxAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, taxTypeNames);
		  
		taxAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		taxNames.setAdapter(taxAdapter);
		taxNames.setClickable(true);
		taxNames.requestFocus(0);
		
		// The account spinner shows the inherited operativeAccountNos list. Continue compares the
		// selection with the Select string, so a placeholder entry in that list is rejected just
		// like the tax one.
		accountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, operativeAccountNos);
		  
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		debitAccN.setAdapter(accountAdapter);
		debitAccN.setClickable(true);
		debitAccN.requestFocus(0);
		
		// Start on the entry form with the review hidden, and set every stored value to an empty
		// string so a fresh request holds empty strings rather than null.
		layout.setVisibility(View.VISIBLE);
		layout2.setVisibility(View.GONE);
		 message = "";
		 debitAccNo = "";
		 taxName = "";
		 assessmentYear = "";
		 taxPeriodFrom = "";
		 taxPeriodTo = "";
		 taxAmount = "";
		 remarks = "";
		 taxCode = "";
		 taxGlAcNo = "";
		 selectedTax = "";
		
    	loadingDialog = new ProgressDialog(ControlApplication.appContext);
		loadingDialog.setMessage(getResources().getString(R.string.waitMsg));
		loadingDialog.setTitle(R.string.bank_name);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setIcon(R.drawable.icon);
		loadingDialog.setCancelable(false);
		
		final ImageView imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
   		imageViewSignOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(maketaxpayment.this,
						" Logging Out ... ",
						Toast.LENGTH_SHORT).show();
				// Sleeps four times for 50 ms, about 200 ms in all, giving the toast time to
				// appear, then kills the whole process in finally. An interrupt cuts the wait
				// short but still reaches the kill.
				final Thread timer = new Thread() {
					public void run() {

						try {
							int waited = 0;
							while (waited < 200) {
								sleep(50);
								waited += 50;
							}
						} catch (InterruptedException e) {
						} finally {
							android.os.Process
									.killProcess(android.os.Process.myPid());
						}
					}
				};
				timer.start();

			}
		});
		
   		final ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
   		imageViewHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Back navigation is handed to host() rather than handled by this activity.
				host().onBackPressed();

			}
		});
    	
   		// One builder serves every validation alert. Each handler sets its message and calls show,
   		// which creates a new dialog each time, and the neutral OK button only dismisses it.
   		final  AlertDialog.Builder                     alertbox = new AlertDialog.Builder(ControlApplication.appContext);
    	alertbox.setTitle(R.string.bank_name);
    	
	    alertbox.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface arg0, int arg1) {
	    			arg0.dismiss();
	    			return ;
	    	    }
	    });	
	   
	    Button confirm = (Button) findViewById(R.id.btnconfirm);
		confirm.setOnClickListener( new ConfirmClickListener18(this,alertbox,layout,layout2,messageView) );
		
		Button cont = (Button) findViewById(R.id.button1);
		cont.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View view) {
    			
    			// Checks run in screen order and stop at the first failure, which shows the alert,
    			// moves focus and blanks one stored value before returning. taxName and debitAccNo
    			// are stored as soon as their checks pass, so they survive a later failure.
    			if(taxNames.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select)))
    			{
    				alertbox.setMessage("Pls Select Tax");
    				alertbox.show();
    				taxNames.requestFocus(0);
    				debitAccNo= "";
    				return;
    			}
    			taxName= taxNames.getSelectedItem().toString() ;
    			
    			if(debitAccN.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select)))
    			{
    				alertbox.setMessage(R.string.plsselectacno);
    				alertbox.show();
    				debitAccN.requestFocus(0);
    				debitAccNo= "";
    				return;
    			}
    			debitAccNo = debitAccN.getSelectedItem().toString() ;
    			
       			if(assyr.getText().toString().length()==0)
    			{
    				alertbox.setMessage("Pls Enter Assessment Year");
    				alertbox.show();
    				assyr.requestFocus();
    				assessmentYear = "";
    				return;
    			}
       			if(tXPerd.getText().toString().length()==0)
    			{
    				alertbox.setMessage("Pls Enter Period From");
    				alertbox.show();
    				tXPerd.requestFocus();
    				taxPeriodFrom = "";
    				return;
    			}
       			if(tXPerdTo.getText().toString().length()==0)
    			{
    				alertbox.setMessage("Pls Enter Period To");
    				alertbox.show();
    				tXPerdTo.requestFocus();
    				taxPeriodTo = "";
    				return;
    			}
       			
       			if(tXAmt.getText().toString().length()==0)
    			{
       				alertbox.setMessage("Pls Enter Tax Amount");
    				alertbox.show();
    				tXAmt.requestFocus();
    				taxAmount = "";
    				return;
    			}
       			
       			// The entry is split on '^': "CODE^GLACNO" gives the tax code and its GL account.
       			selectedTax = taxTypeCodes.get(taxNames.getSelectedItemPosition());
       			// Position 1 gives "101^0019901000001", so taxCode becomes "101" and taxGlAcNo
       			// becomes "0019901000001". Position 0 cannot reach here because its text is the
       			// same Select string rejected above.
       			taxCode = selectedTax.split("\\^")[0];
       			taxGlAcNo = selectedTax.split("\\^")[1];
       			assessmentYear = assyr.getText().toString();
       			taxPeriodFrom = tXPerd.getText().toString();
       			taxPeriodTo = tXPerdTo.getText().toString();
       			taxAmount = tXAmt.getText().toString();
       			remarks = tXRemarks.getText().toString();
       			
       			// The review labels show the stored copies. The inputs are then blanked and the
       			// tax spinner returns to Select, while the account spinner keeps its choice.
       			vtaxName.setText(taxName);
       			vdebitAccNo.setText(debitAccNo);
       			vassyr.setText(assessmentYear);
       			
				vtXPerd.setText(taxPeriodFrom);
				vtXPerdTo.setText(taxPeriodTo);
				vtXAmt.setText(taxAmount);
				
       			assyr.setText("");
       			tXPerd.setText("");
       			tXPerdTo.setText("");
       			tXAmt.setText("");
       			tXRemarks.setText("");
       			taxNames.setSelection(0);
       			
    			layout.setVisibility(View.GONE);
    			layout2.setVisibility(View.VISIBLE);
       			
    		}
    	});
		
		Button cancel = (Button) findViewById(R.id.btncancel);
		cancel.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View view) {
    			
    			 // Clears every value Continue stored and shows the entry form again. The input
    			 // fields were already blanked by Continue, and message and paymentSuccess are
    			 // left untouched.
    			 debitAccNo = "";
    			 taxName = "";
    			 assessmentYear = "";
    			 taxPeriodFrom = "";
    			 taxPeriodTo = "";
    			 taxAmount = "";
    			 remarks = "";
    			 taxCode = "";
    			 taxGlAcNo = "";
    			 selectedTax = "";
    			 
    			layout.setVisibility(View.VISIBLE);
    		    layout2.setVisibility(View.GONE);
    		    
    		  taxNames.requestFocus(0);
    		} 
    	});
        
    }
	

	/**
	 * The lifecycle overrides below only call the superclass and add no behaviour of their own.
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

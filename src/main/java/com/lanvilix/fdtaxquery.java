/*
 * Screen for a tax query on a deposit account. It fills one spinner with the inherited
 * depositAccountNos list and another with two financial years worked out from today's date.
 * buildRequestXml turns the selected year and accountNo into a FDTAXQUERY request. onCreate must
 * run first, since it assigns the financialYearSpinner that buildRequestXml reads. requestXml,
 * requestChecksum, responseXml and errorMessage are package-visible fields that code outside this
 * class fills and reads.
 */
package com.lanvilix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class fdtaxquery extends SessionActivity {
    	String requestXml = "";
		String requestChecksum = "";
		String responseXml = null;
		String errorMessage = null;
		String accountNo = null;	
		Spinner financialYearSpinner;
		ArrayAdapter<String> accountAdapter;
		ArrayAdapter<String> yearAdapter;
		ProgressDialog progressDialog70;
		int currentYear, nextYear, currentMonth, previousYear;
		String yearRange;
		String previousYearRange;
		/**
		 * This list is static, so it outlives this activity and is shared by every instance. Each
		 * onCreate clears it and inserts two entries into it.
		 */
		public static ArrayList<String> financialYears = new ArrayList<String>();
		
		/**
		 * Splits the selected "from-to" range at the hyphen and pads each half to a full date. For
		 * example, "2023-2024" gives FROMDATE 20230401 and TODATE 20240331. Each call puts a fresh
		 * random UUID into UNIQUEREQNO.
		 */
		final String buildRequestXml() {
	        
	    	String instanceId;
	    	String financialyear = financialYearSpinner.getSelectedItem().toString();
	    	String fromFinancialYear = financialyear.split("\\-")[0];
	    	String toFinancialYear = financialyear.split("\\-")[1];
	    	fromFinancialYear= fromFinancialYear+"0401";
	    	toFinancialYear=toFinancialYear+"0331";
	    	instanceId = UUID.randomUUID().toString();
	    	
	    	// SessionActivity.currentUserId fills both USERIDLOG and USERALPHACODE. The shared
	    	// sessionTags string goes in as-is, just before the closing tag.
	    	return "<VSTLREQUEST>" +
                    "<REQUESTTYPE>FDTAXQUERY</REQUESTTYPE>" +                
                    "<UNIQUEREQNO>" + instanceId + "</UNIQUEREQNO>" +
                    "<ACNO>" + accountNo + "</ACNO>" +
                    "<PROGID>53</PROGID>" +                                 
                    "<CHANNEL>MB</CHANNEL>" +
                    "<SUBCHANNEL>MB</SUBCHANNEL>" +
                    "<APPSERVLOG>APP1</APPSERVLOG>" +
                    "<USERIDLOG>" + SessionActivity.currentUserId + "</USERIDLOG>" +             
                    "<CUSTBASETYPE>"+SessionActivity.customerBaseType + "</CUSTBASETYPE>"+
                    "<USERALPHACODE>" + SessionActivity.currentUserId + "</USERALPHACODE>" +
                    "<CUSTID>" + SessionActivity.customerId + "</CUSTID>" +
                    "<FROMDATE>" + fromFinancialYear + "</FROMDATE>" +
                    "<TODATE>" + toFinancialYear + "</TODATE>" +
                    SessionActivity.sessionTags +
                    "</VSTLREQUEST>";
	    }
    	
		@Override
	    public void onPause() 
	    { 
	    	super.onPause();
	    }
	    
	    @Override 
	    protected void onRestart() 
	    { 
	    	super.onRestart();
	    }
	        
	    @Override
	    protected void onResume() 
	    { 
	    	super.onResume();
	    } 	 
	 
	    @Override 
	    public void onStop() 
	    { 
	    	super.onStop();
	    }
	 
	    @Override
	    protected void onDestroy() 
	    { 
	    	super.onDestroy();
	    }
	   	
	    @Override
	    public void onCreate(Bundle savedInstanceState) 
    	{
	    	super.onCreate(savedInstanceState);
	        // The view is inflated with the parent activity as context, as this screen runs hosted
	        // inside ListViewGroup2; started on its own, the screen stands in for its parent.
	        final Activity parent = host();
	        View view = LayoutInflater.from(parent).inflate(R.layout.taxquery, null);
	        setContentView(view);
	    
	        // Sign-out shows a toast, then a background thread waits four steps of 50 ms (200 ms
	        // in all) and kills the app's own process. The finally block kills it even if the wait
	        // is interrupted.
	        ImageView imageViewSignOut = findViewById(R.id.imageViewSignOut);
	        imageViewSignOut.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v){
	                Toast.makeText(fdtaxquery.this," Logging Out ... ", Toast.LENGTH_SHORT).show();
					Thread thread = new Thread() {
						@Override
						public void run() {
							try {
								int waited = 0;

								while (waited < 200) {
									sleep(50);
									waited += 50;
								}
							} catch (InterruptedException e) {
								// do nothing
							} finally {
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}
					};
					thread.start();
	            }
	        });
	
	        ImageView imageViewHome = findViewById(R.id.imageViewHome);
	        imageViewHome.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v){
	                // Home does not finish this screen itself; it calls onBackPressed on the host
	                // activity.
	                parent.onBackPressed();
	            }
	        });

	    	
	    	   		
	    	final Spinner spinner = (Spinner) findViewById(R.id.depoaccountno);
			
			financialYearSpinner = (Spinner) findViewById(R.id.financialyear);
			
	        final Button submitButton = (Button) findViewById(R.id.button1);        
	        final TextView strMsg = (TextView) findViewById(R.id.strMsg);        
	       
			final FrameLayout frameLayout1 = (FrameLayout) findViewById(R.id.frameLayout1);
	        final AlertDialog.Builder builder = new AlertDialog.Builder(parent);
			Calendar c = Calendar.getInstance(); 
			this.currentYear = c.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for
			// December.
			this.currentMonth = c.get(Calendar.MONTH) + 1;
			c.get(Calendar.DATE);
			previousYear = currentYear -1;
			 nextYear = currentYear + 1;
			 
			 // January to April count as part of the year that started in the previous calendar
			 // year; 04 is an octal literal equal to 4. In March 2024 this gives 2023-2024 and
			 // 2022-2023, and in June 2024 it gives 2024-2025 and 2023-2024.
			 if(currentMonth <=04) {
				 this.yearRange =   previousYear +"-"+ currentYear;
				 // The subtraction runs before the string join because the operators bind left to
				 // right, so previousYear 2023 gives "2022-2023".
				 this.previousYearRange = previousYear-1 +"-"+ previousYear;
			 }else {
				 this.yearRange = currentYear +"-"+ nextYear;
				 this.previousYearRange = previousYear +"-"+ currentYear;
			 }
			 // Clearing the static list also empties it for any earlier instance whose adapter
			 // wraps the same list. Both adds insert at index 0, leaving previousYearRange first
			 // and yearRange second, so the spinner starts on the previous financial year.
			 financialYears.clear();
			 financialYears.add(0, this.yearRange);
			 financialYears.add(0, this.previousYearRange);
	        builder.setTitle(R.string.bank_name);
	        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.dismiss();
	               }
	           });
	        // The account adapter wraps depositAccountNos, which this class does not declare.
	        accountAdapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, depositAccountNos);
            accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(accountAdapter);       
            spinner.setClickable(true);
            spinner.requestFocus(0);
            
            yearAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, financialYears);
            yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            financialYearSpinner.setAdapter(yearAdapter);
            financialYearSpinner.setClickable(true);
            financialYearSpinner.requestFocus(0);
            // The frame starts hidden and is passed to the submit listener below.
            frameLayout1.setVisibility(View.INVISIBLE);
            
            // accountNo starts empty, and buildRequestXml sends whatever value it holds when it is
            // called.
            this.errorMessage = "";
            this.accountNo = "";
	             
	        // The progress dialog is built on the host activity, like the alert builder. The user
	        // cannot cancel it, and it spins without a progress value.
	        progressDialog70 = new ProgressDialog(parent);
	        progressDialog70.setMessage(getResources().getString(R.string.waitMsg));
	        progressDialog70.setTitle(R.string.bank_name);
	        progressDialog70.setIndeterminate(true);
	        progressDialog70.setIcon(R.drawable.icon);
	        progressDialog70.setCancelable(false);
	        
	        // The listener gets this screen along with the account spinner, alert builder, message
	        // view and frame. The year spinner is not passed; buildRequestXml reads it from the
	        // financialYearSpinner field.
	        submitButton.setOnClickListener(new SubmitClickListener11(fdtaxquery.this, spinner, builder, strMsg, frameLayout1));
    	}
	    
	}

/*
 * Screen for requesting an account statement over a chosen period. onCreate fills an account
 * spinner from operativeAccountNos and a period spinner with four options. Only the fourth option
 * reveals the from and to date rows, which are filled through date picker dialogs. The submit
 * button is handed to SubmitClickListener19, and TransactionFetchThread reaches this activity as
 * that listener's owner and calls buildTransactionRequest. That method turns the selected position
 * and workingDate into FROMDATE and TODATE values. requestXml, requestChecksum, rawResponse,
 * parsedResponse and errorMessage are written by the worker thread before it signals the UI.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class stmtgivenperiod extends SessionActivity implements View.OnClickListener {
	
	String selectedAccount;
	/**
	 * Holds the upper-cased body of the last reply, and stays null until a reply with an entity
	 * arrives.
	 */
	String rawResponse = null;		
	String errorMessage = null;		// These fields hand the response xml 
	/**
	 * Holds the raw reply after the entity unescaping done by the worker.
	 */
	String parsedResponse = null;	// string and the error message string from the 
									// worker thread to the UI thread.
	
	FrameLayout inputFrame, resultFrame; 
	
	ArrayAdapter<String> periodAdapter, accountAdapter;
	
	/**
	 * periodOptions holds the labels and periodValues the codes, as parallel lists indexed by
	 * spinner position.
	 */
	ArrayList<String> periodOptions = new ArrayList<String>();
	ArrayList<String> periodValues = new ArrayList<String>();
	
	private Calendar calendar;
	/**
	 * These hold today's date, captured in onCreate, which is the initial selection of both date
	 * pickers.
	 */
	private int dayOfMonth;
    private int monthOfYear;
    private int yearValue;
    
    EditText fromDateField,toDateField;
    LinearLayout fromDateRow1, fromDateRow2, toDateRow1, toDateRow2;
	
    /**
     * After a worker run, requestXml holds the request with its checksum appended, and
     * requestChecksum holds the checksum alone.
     */
    String requestXml="", requestChecksum="";
    
    /**
     * This dialog is built in onCreate as indeterminate and not cancelable.
     */
    ProgressDialog progressDialog113;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		
        
        // Hide application title bar and set current window height full screen
  		requestWindowFeature(Window.FEATURE_NO_TITLE);
  		// requestWindowFeature has to come before setContentView, or Android rejects the feature
  		// request.
  		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        // Inflate the main layout
        LayoutInflater mInflater = LayoutInflater.from(this);
		// The layout comes from todaystatement, and its title text is replaced further down with
		// the given-period string.
		View  mContentView = mInflater.inflate(R.layout.todaystatement, null/* parent */);
		setContentView(mContentView);

		// Set Sign Out image button listener
	    ImageView imgbtnSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
	    imgbtnSignOut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {       
		        showExitDialog(stmtgivenperiod.this);
            }
        });

	    // Set Home button listener
	    ImageView imgbtnHome = (ImageView) findViewById(R.id.imageViewHome);
	    imgbtnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {       
            	// Home only finishes this activity, which returns to whatever screen is below it.
            	finish();
            }
        });
	    
		
	    // Get the account spinner and the input and result frames
	    Spinner accountSpinner = (Spinner)findViewById(R.id.balqueryacnospinner);
	    inputFrame = (FrameLayout)findViewById(R.id.frameLayout1);
	    resultFrame = (FrameLayout)findViewById(R.id.frameLayout2);
            
	    //populate accounts spinner
        accountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, operativeAccountNos);
        // The selected account text from this adapter becomes ACNO in the request.
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountSpinner.setAdapter(accountAdapter);
        accountSpinner.setClickable(true);
        accountSpinner.requestFocus(0);
		
        //Error Message
        errorMessage="";
        
        Spinner periodSpinner = (Spinner)findViewById(R.id.selectionspinner);
    	
        periodOptions.clear();
        // The order must stay today, current week, current month, given dates, because
        // buildTransactionRequest branches on the position.
        periodOptions.add(0, getResources().getString(R.string.todaystatement));
        periodOptions.add(1, getResources().getString(R.string.currentweek));
        periodOptions.add(2, getResources().getString(R.string.currentmonth));
        periodOptions.add(3, getResources().getString(R.string.givendates));  
        periodValues.clear();
        periodValues.add(0,"0");
        periodValues.add(1,"1");
        periodValues.add(2,"2");
        periodValues.add(3,"3");
        
        //populate period spinner
        periodAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, periodOptions);
        periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodSpinner.setAdapter(periodAdapter);
        periodSpinner.setClickable(true);
        periodSpinner.requestFocus(0);
        
        // The callbacks touch date rows and fields that are assigned further down. They still find
        // them set because the spinner reports selections from layout, after onCreate has run.
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
            	// Positions 0 to 2 hide the date rows and clear both fields so that no stale typed
            	// dates remain. Position 3 shows the rows.
            	if(pos<3){
       				fromDateRow1.setVisibility(View.GONE);
        			fromDateRow2.setVisibility(View.GONE);
        			toDateRow1.setVisibility(View.GONE);
        			toDateRow2.setVisibility(View.GONE);
        			fromDateField.setText("");
        			toDateField.setText("");
    			} else {
    				fromDateRow1.setVisibility(View.VISIBLE);
        			fromDateRow2.setVisibility(View.VISIBLE);
        			toDateRow1.setVisibility(View.VISIBLE);
        			toDateRow2.setVisibility(View.VISIBLE);
    			}
    		}

    		public void onNothingSelected(AdapterView<?> parent) {
    				fromDateRow1.setVisibility(View.GONE);
        			fromDateRow2.setVisibility(View.GONE);
        			toDateRow1.setVisibility(View.GONE);
        			toDateRow2.setVisibility(View.GONE);
        			fromDateField.setText("");
        			toDateField.setText("");
    		}
        });
        
        fromDateRow1 = (LinearLayout) findViewById(R.id.trFromDt1);
		fromDateRow2 = (LinearLayout) findViewById(R.id.trFromDt2);
		toDateRow1 = (LinearLayout) findViewById(R.id.trToDt1);
		toDateRow2 = (LinearLayout) findViewById(R.id.trToDt2);		
		
		fromDateField = (EditText) findViewById(R.id.frmdate);
		toDateField = (EditText) findViewById(R.id.todate);

        // Hide the date entry rows
		fromDateRow1.setVisibility(View.GONE);
		fromDateRow2.setVisibility(View.GONE);
		toDateRow1.setVisibility(View.GONE);
		toDateRow2.setVisibility(View.GONE);
		fromDateField.setText("");
		toDateField.setText("");
		
		// Hide result screen at startup
		inputFrame.setVisibility(View.VISIBLE);
		resultFrame.setVisibility(View.GONE);

		final TextView strMsgView = (TextView)findViewById(R.id.strMsg);
		
		TextView  titleView=(TextView)this.findViewById(R.id.acc6);
		titleView.setText(getResources().getString(R.string.stmtgivenperiod));
		fromDateField = (EditText) this.findViewById(R.id.frmdate);
		toDateField = (EditText) this.findViewById(R.id.todate);
		final ImageButton  fromDateButton = (ImageButton) this.findViewById(R.id.imageButton1);
		final ImageButton  toDateButton = (ImageButton) this.findViewById(R.id.imageButton2);
		// The tags let the shared onClick tell the two date buttons apart.
		fromDateButton.setTag("frmdate");
		fromDateButton.setOnClickListener(this);
		toDateButton.setOnClickListener(this);
		toDateButton.setTag("todate");
		// The device clock supplies the default date for both pickers.
		calendar= Calendar.getInstance();
        dayOfMonth=calendar.get(Calendar.DAY_OF_MONTH);
        monthOfYear=calendar.get(Calendar.MONTH);
        yearValue=calendar.get(Calendar.YEAR);
	    
		 progressDialog113 = new ProgressDialog(this);
	     progressDialog113.setMessage(getResources().getString(R.string.waitMsg));
	     progressDialog113.setTitle(R.string.bank_name);
	     progressDialog113.setIndeterminate(true);
	     progressDialog113.setIcon(R.drawable.icon);
	     progressDialog113.setCancelable(false);

	     // One builder is shared with the submit listener, and its only button dismisses the
	     // dialog.
	     final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
	     alertBuilder.setTitle(R.string.bank_name);
	     alertBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int whichButton) {
	        	 dialog.dismiss();
	         }});
		
		Button btnSubmit = (Button)findViewById(R.id.button1);
		// The listener gets both spinners and the message view. The worker later reads the account
		// text and period position through it.
		btnSubmit.setOnClickListener(new SubmitClickListener19(this, accountSpinner, alertBuilder, periodSpinner, strMsgView));
	} // End of oncreate

		/**
		 * Builds the request xml for one account and period position. workingDate, a dd/MM/yyyy
		 * string from the superclass, is parsed into cal. If parsing fails, the stack trace is
		 * printed and cal keeps the device's current date. Any position outside 0 to 3 leaves both
		 * dates null, which concatenates into the xml as the text "null".
		 */
		final String buildTransactionRequest(String selectedAccount, int periodposition) {
	        // Build the VSTL getTransactionList request.
			String strFrmDate=null,strToDate=null;
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		    Calendar cal = Calendar.getInstance();
		    try {
				format.parse(workingDate);
				cal.setTime(format.parse(workingDate));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		    if(periodposition==0){
		    	strFrmDate=workingDate;
		    	strToDate=workingDate;
		    }
		    else if(periodposition==1){
		    	int day = cal.get(Calendar.DATE);
		    	// Current week means seven days back, clamped to day 1 so the range stays inside
		    	// the month. For example, day 15 gives 08 and day 5 gives 01.
		    	if (day <= 7 ){
		    		day =1;
		    	} else {
		    		day = day-7;
		    	}
		    	// The day and month are zero-padded to match the dd/MM/yyyy shape of workingDate.
		    	String  date = day<10?"0"+String.valueOf(day):String.valueOf(day);
		    	int month=cal.get(Calendar.MONTH)+1;
		    	String mon=month<10?"0"+String.valueOf(month):String.valueOf(month);
		    	int year=cal.get(Calendar.YEAR);
		    	strFrmDate=date+"/"+mon+"/"+year;
		    	strToDate=workingDate;
		    }
		    else if(periodposition==2){
		    	int month=cal.get(Calendar.MONTH)+1;
		    	String mon=month<10?"0"+String.valueOf(month):String.valueOf(month);
		    	int year=cal.get(Calendar.YEAR);
		    	// Current month runs from day 01 of the working date's month up to the working
		    	// date.
		    	strFrmDate="01"+"/"+mon+"/"+year;
		    	strToDate=workingDate;
		    }
		    else if(periodposition==3){
		    	// Given dates are sent as typed, html-encoded so that characters like < or &
		    	// cannot break the xml. Empty fields give empty date tags.
		    	strFrmDate=TextUtils.htmlEncode(fromDateField.getText().toString());
		    	strToDate=TextUtils.htmlEncode(toDateField.getText().toString());
		    }
		    System.out.println("From Date : " +strFrmDate);
		    System.out.println("To Date : " +strToDate);
		    System.out.println("Working Date : " +workingDate);
			
			// randomUUID gives every request a new UNIQUEREQNO. currentUserId and sessionTags come
			// from the SessionActivity side.
			return "<VSTLREQUEST><REQUESTTYPE>GETTRANSACTIONLIST</REQUESTTYPE><UNIQUEREQNO>" 
					  + UUID.randomUUID().toString()
	                  + "</UNIQUEREQNO><PROGID>33</PROGID><CHANNEL>MB</CHANNEL>"
	                  + "<SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"
	                  + "<USERIDLOG>" + currentUserId + "</USERIDLOG><ACNO>"+selectedAccount+"</ACNO><FROMDATE>"+strFrmDate+"</FROMDATE><TODATE>"+strToDate+"</TODATE>"
	          		  + "<NOOFENTRIES>99999999</NOOFENTRIES><ORDER>0</ORDER>"
	                  + sessionTags + "</VSTLREQUEST>";
		}

	@Override
	public void onClick(View v) {
		// Only the two date buttons are registered here, and their tags pick which picker to open.
		if(v.getTag().toString().equalsIgnoreCase("frmdate")) {
			// Ids 999 and 1000 are matched in onCreateDialog.
			showDialog(999);

		} else if(v.getTag().toString().equalsIgnoreCase("todate")){
			showDialog(1000);
		}
	}

	private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {        
	    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
	    	
	    	// The picker's month is zero-based, hence the +1. For example, monthOfYear 2 and day 7
	    	// give "07/03/" followed by the year.
	    	String dt=dayOfMonth<10?"0"+dayOfMonth:String.valueOf(dayOfMonth);
	    	String month=(monthOfYear+1)<10?"0"+(monthOfYear+1):String.valueOf((monthOfYear+1));
	             
	    	fromDateField.setText(dt+"/"+month+"/"+year);
	    }
	};
	
	private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {        
	    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
	    	
	    	String dt=dayOfMonth<10?"0"+dayOfMonth:String.valueOf(dayOfMonth);
	    	String month=(monthOfYear+1)<10?"0"+(monthOfYear+1):String.valueOf((monthOfYear+1));
	             
	    	toDateField.setText(dt+"/"+month+"/"+year);
	    }
	};
	/**
	 * Managed dialogs are created once per id and then reused, so each picker is built with
	 * onCreate's date only the first time.
	 */
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    case 999:
	       return new DatePickerDialog(this,fromDateListener , yearValue, monthOfYear, dayOfMonth);
	    case 1000:
		     return new DatePickerDialog(this,toDateListener , yearValue, monthOfYear, dayOfMonth);
	    }
	    // An unknown id produces no dialog.
	    return null;
	  } 
	
	/**
	 * This and the lifecycle methods below only delegate to the superclass.
	 */
	public void onPause() {
	
		super.onPause();
  	  
    } 
	    
	protected void onDestroy() {
		super.onDestroy();
	}
	 protected void onRestart() {
		    super.onRestart();
	 }
		 
	protected void onResume() {
			super.onResume();
	}
   public void onStop() {
	    super.onStop();
	 }
}

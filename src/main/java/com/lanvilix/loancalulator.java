/*
 * Activity for the loan calculator screen; onCreate builds the form, the instalment type spinner,
 * the progress dialog, the alert builder and the navigation and submit handlers. It also holds the
 * state shared with LoanSubmitListener and LoanRequestThread. The listener fills interestRate,
 * loanAmount and numberOfInstalments, buildRequestXml turns them into the request, and the thread
 * writes requestXml, responseXml, resultMessage and resultSuccess. The date button opens dialog
 * 999 through showDialog and onCreateDialog, and the picker's callback writes the chosen date into
 * loanDateField. The lifecycle overrides only call their super methods.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class loancalulator extends SessionActivity implements OnClickListener  {
	/**
	 * Request and reply text of the latest calculation; LoanRequestThread rewrites requestXml and
	 * responseXml from its own thread on every run.
	 */
	String requestXml = "", requestChecksum = "",responseXml=null;
	/**
	 * resultMessage holds the text for the latest outcome; the three inputs are set to "" in
	 * onCreate and later by LoanSubmitListener.
	 */
	String resultMessage = null, interestRate = null,numberOfInstalments = null,loanAmount = null;	
	Boolean resultSuccess = false;
	/**
	 * Non-cancelable wait dialog, shown by LoanSubmitListener just before the request thread
	 * starts.
	 */
	ProgressDialog progressDialog88;	
	EditText loanDateField;
	/**
	 * Today's date, read once in onCreate; onCreateDialog uses it only when dialog 999 is first
	 * built, since the activity reuses managed dialogs afterwards.
	 */
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
    public void onPause() {    	
        super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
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
	 * Each call puts a new random UNIQUEREQNO in the envelope, so two calls never give the same
	 * string. The three user values go through xmlText; sessionTags is appended as it is.
	 */
	final String buildRequestXml()
	{
		return "<VSTLREQUEST>" 
		+ "<REQUESTTYPE>LOANCALCULATOR</REQUESTTYPE>"
		+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
		+ "<PROGID>58</PROGID>"
		+ "<CHANNEL>MB</CHANNEL>"
		+ "<SUBCHANNEL>MB</SUBCHANNEL>"
		+ "<APPSERVLOG>APP1</APPSERVLOG>"
		+ "<USERIDLOG>" + SessionActivity.currentUserId + "</USERIDLOG>"		
		+ "<RATE>" + xmlText(interestRate) + "</RATE>"
		+ "<AMOUNT>" + xmlText(loanAmount) + "</AMOUNT>"
		+ "<NOOFINST>" + xmlText(numberOfInstalments) + "</NOOFINST>"		
		+ SessionActivity.sessionTags
		+ "</VSTLREQUEST>";
	}
	
	/**
	 * Escapes text for use inside an element. The & replacement must run first: otherwise the
	 * "&lt;" made by the next step would become "&amp;lt;". Example: "5<6&7" becomes
	 * "5&lt;6&amp;7". A null value becomes the text "null".
	 */
	private static String xmlText(String value)
	{
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * The three labels back the instalment type spinner, in the order emi, normal, Flat.
	 */
	ArrayList<String> instalmentTypeLabels = new ArrayList<String>();
	ArrayList<String> instalmentTypeValues = new ArrayList<String>();
	ArrayAdapter<String> instalmentTypeAdapter;
	
	private Calendar calendar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Both window calls come before setContentView, because Android requires
	    // requestWindowFeature to be called before content is added.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    LayoutInflater inflater = LayoutInflater.from(this);
	    View view = inflater.inflate(R.layout.loancalculator, null);
	    setContentView(view);
	    final EditText txtIntRate = (EditText) findViewById(R.id.txtIntRate);
	    final EditText txtAmount = (EditText) findViewById(R.id.txtLoanAmount);
	    final EditText txtNumInstl = (EditText) findViewById(R.id.txtNoMonthInst);	   
	    final TextView strMsg = (TextView) findViewById(R.id.strMsg);
	    
	    instalmentTypeLabels.clear();      		
		instalmentTypeLabels.add(0, getResources().getString(R.string.emi));
		instalmentTypeLabels.add(1, getResources().getString(R.string.normal));
		instalmentTypeLabels.add(2, getResources().getString(R.string.Flat));
		instalmentTypeValues.clear();
		instalmentTypeValues.add(0,"0");
		instalmentTypeValues.add(1,"1");
		
		Spinner instalmentType = (Spinner) findViewById(R.id.InstalmentType);              
		instalmentTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, instalmentTypeLabels);		 
		instalmentTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		instalmentType.setAdapter(instalmentTypeAdapter);
		instalmentType.setClickable(true);  
	    
	    loanDateField = (EditText) findViewById(R.id.txtLoanDate);  
		loanDateField.setText("");	 
		ImageButton loanDateButton = (ImageButton) findViewById(R.id.imgLoanDate);
		// The tag is how onClick below recognises this button.
		loanDateButton.setTag("loanDate");     
        loanDateButton.setOnClickListener(this);                 
	    calendar = Calendar.getInstance();	    
	    selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedYear = calendar.get(Calendar.YEAR);
	    
	    // Starting the inputs at "" rather than null matters because xmlText turns null into the
	    // text "null" inside the request.
	    resultMessage = "";
    	interestRate = "";
    	numberOfInstalments = "";
    	loanAmount = "";
	    
	    progressDialog88 = new ProgressDialog(this);
	    progressDialog88.setMessage(getResources().getString(R.string.waitMsg));
	    progressDialog88.setTitle(R.string.bank_name);
	    progressDialog88.setIndeterminate(true);
	    progressDialog88.setIcon(R.drawable.icon);
	    // Not cancelable, so the Back key cannot dismiss it while a request runs.
	    progressDialog88.setCancelable(false);
	    
	    ImageView tempImageView = (ImageView) findViewById(R.id.imageViewSignOut);
    	tempImageView.setOnClickListener(new OnClickListener(){    		
    		public void onClick(View v) {
    			showExitDialog(loancalulator.this);    			
    		}  		
    	});
    
    	tempImageView = (ImageView) findViewById(R.id.imageViewHome);
    	tempImageView.setOnClickListener(new OnClickListener(){    		
    		public void onClick(View v) {
    			// Home just finishes this activity, returning to the previous one on the back
    			// stack.
    			finish();    			
    		}  		
    	});
    	
		// One builder serves every alert of the form: LoanSubmitListener sets the message before
		// each show, and the OK button only dismisses the dialog.
		final AlertDialog.Builder aBuilder = new AlertDialog.Builder(loancalulator.this);
		aBuilder.setTitle(R.string.bank_name);
		aBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
		   }
		});
	    
	    Button submit = (Button) findViewById(R.id.button1);
	    // The listener gets the three input fields and strMsg; the date field and the spinner are
	    // not passed to it, and buildRequestXml reads neither, so they are not part of the
	    // request.
	    submit.setOnClickListener(new LoanSubmitListener(this, txtIntRate, aBuilder, txtAmount, txtNumInstl, strMsg));
    }
    
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) { 
        	String dayText= dayOfMonth+"" ;
        	// dayOfMonth is 1-based and monthOfYear 0-based. Day 5 with monthOfYear 2 gives
        	// "05/03/" followed by the year, while monthOfYear 9 already gives "10" with no
        	// leading zero.
        	if (dayOfMonth<10) dayText= "0"+dayOfMonth;       	
        	String monthText= monthOfYear+1+"" ;
        	if (monthOfYear<9) monthText= "0"+(monthOfYear+1);        	
        	loanDateField.setText(dayText + "/" + monthText + "/" + year);
	    }
    };
    
    public void onClick(View v) {
    	// Only the date button uses this activity as its click listener, and it carries the tag
    	// "loanDate".
    	String tag = v.getTag().toString();
		if (tag.equalsIgnoreCase("loanDate"))
		{
			// The first call builds the picker through onCreateDialog; later calls show the same
			// dialog again.
			showDialog(999);
		}
    }
    
    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	switch (id) {
		case 999:       	
				// Any id other than 999 gets null, so no dialog is made for it.
				return new DatePickerDialog(this, dateSetListener, selectedYear, selectedMonth, selectedDay);       
		}
	   	return null;
    }
    
}

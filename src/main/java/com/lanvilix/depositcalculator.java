/*
 * Hosts the deposit maturity calculator screen and holds the state shared by the click listener,
 * the fetch thread and the result handler. onCreate builds the form and fills parallel label and
 * code lists for the compounding spinner. It also resets the calculation strings to empty,
 * prepares a non-cancellable progress dialog and an OK-only alert, and attaches
 * DepositClickListener to the calculate button. The date image button routes through onClick and
 * onCreateDialog to a date picker that opens on today's date and writes the chosen date as
 * dd/mm/yyyy into depDateField. buildMaturityRequest assembles the request XML from the fields set
 * by the listener plus session values inherited from SessionActivity.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * Screen for the deposit maturity calculation. The fields below are filled by DepositClickListener
 * and MaturityFetchThread, and ResultHandler13 reads them back on the main thread.
 */
public class depositcalculator extends SessionActivity implements OnClickListener {

	/*Variables for transmission between network thread and main thread.*/
	String requestXml = "";
	/**
	 * The sha512Safe hash of requestXml, taken before the hash is appended to it.
	 */
	String requestChecksum = "";
	/**
	 * The reply body, upper-cased by the fetch thread; it stays null until the first fetch runs.
	 */
	String responseXml = null;	
	
	/*Message passed between the networking threads and the main thread.*/
	String resultMessage = null;
	
	/*Spinner values for different frequencies.*/
	ArrayAdapter<String> compoundAdapter;
	/**
	 * Spinner labels; an entry at position n pairs with compoundCodes at the same position.
	 */
	ArrayList <String> compoundLabels = new ArrayList <String> ();
	/**
	 * Codes sent as COMPOUND, at the same positions as their labels.
	 */
	ArrayList <String> compoundCodes = new ArrayList<String>();
	
	/*Values for the calculation.*/	
	String interestRate = null;
	String periodMonths = null;
	String periodDays = null;
	String depositAmount = null;
	String compoundFrequency = null ;
	String depositDate = null;
	String maturityDate = null;
	
	//Final result.
	Boolean success = false;
	
	/*Progress dialog for indicating network operation.*/
	ProgressDialog progressDialog59;
	
	/**Date picker fields.**/
	
    static final int DATE_DIALOG_ID = 999;
    /**
     * Together with month and day, this holds the date captured in onCreate, used as the picker's
     * starting date. The month is zero-based, as Calendar returns it.
     */
    private int year;
    private int month;
    private int day;
    private Calendar calendar;
    /**
     * The listener reads this field directly, both to validate it and to copy its text into
     * depositDate.
     */
    EditText depDateField;
    
    /**
     * Formats the picked date as day/month/year with two-digit day and month, and writes it into
     * depDateField.
     */
    private OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {			  

            public void onDateSet(DatePicker view, int selectedYear,
                            int selectedMonth, int selectedDay) {
                    String pad = "";
                    String inputDate = "";
                    // Only days 1 to 9 get a leading zero. For example, day 5 with month index 2
                    // gives "05/03/" followed by the year as is.
                    if (selectedDay < 10) {
                            pad = "0";
                    }
                    inputDate += pad + selectedDay + "/";
                    // The else branch must reset pad, because it may still be "0" from the day
                    // step. Without it, day 7 with month index 10 would give "07/011/".
                    if ((selectedMonth + 1) < 10) {
                            pad = "0";
                    } else {
                            pad = "";
                    }
                    // DatePicker months are zero-based, so one is added before printing.
                    inputDate += pad +(selectedMonth + 1)  + "/";
                    inputDate += selectedYear;
                    
                    depDateField.setText(inputDate);
            }
    };
    
    /*
		Function that generates the maturity amount request.
	*/
	final String buildMaturityRequest()
	{
		// The user-entered months, days, rate and date are HTML-encoded. The amount, compound
		// code, maturity date, user id, branch code and sessionTags are inserted unchanged. Each
		// call draws a new random UUID, so every request carries a distinct UNIQUEREQNO.
		final String REQUESTTYPE = "GETDEPOSITMATURITYAMT";
		return "<VSTLREQUEST><REQUESTTYPE>"+REQUESTTYPE+"</REQUESTTYPE>"+
								"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
								"<PROGID>106</PROGID>"+
								"<CHANNEL>MB</CHANNEL>"+
								"<SUBCHANNEL>MB</SUBCHANNEL>"+
								"<APPSERVLOG>APP1</APPSERVLOG>"+
								"<USERIDLOG>"+SessionActivity.currentUserId+"</USERIDLOG>"+
								"<BRANCHCODE>"+customerBranchCode+"</BRANCHCODE>"+
								"<DEPAMOUNT>"+depositAmount+"</DEPAMOUNT>"+
								"<MONTHS>"+TextUtils.htmlEncode(periodMonths)+"</MONTHS>"+
								"<DAYS>"+TextUtils.htmlEncode(periodDays)+"</DAYS>"+
								"<DEPRATE>"+TextUtils.htmlEncode(interestRate)+"</DEPRATE>"+								
								"<COMPOUND>"+	compoundFrequency+"</COMPOUND>"+
								"<DEPDATE>"+	TextUtils.htmlEncode(depositDate)+"</DEPDATE>"+
								"<MATURITYDATE>"+	maturityDate+"</MATURITYDATE>"+
								sessionTags+"</VSTLREQUEST>";
	}
	
	/**
	 * This listener is registered only on the image button tagged "depDate". The tag is compared
	 * ignoring case.
	 */
	public void onClick(View v) {
		String tagValue = v.getTag().toString();
		
		if (tagValue.equalsIgnoreCase("depDate")) {
			// showDialog calls onCreateDialog the first time this id is shown and reuses the
			// managed dialog after that.
			showDialog(DATE_DIALOG_ID);
		}
	}


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which follows below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        LayoutInflater inflater = LayoutInflater.from(this);
        final View content = inflater.inflate(R.layout.depositcalculator, null);
        setContentView(content);       
        final EditText txtDepAmt = (EditText) findViewById(R.id.txtDepAmt);
        final EditText txtDepPeriodMon = (EditText) findViewById(R.id.txtDepPeriodMon);
        final EditText txtDepPeriodDay = (EditText) findViewById(R.id.txtDepPeriodDay);
        final EditText txtIntRate = (EditText) findViewById(R.id.txtIntRate);        
        final TextView strMsg = (TextView) findViewById(R.id.strMsg);        
        
        /*Load compounding options.*/
        compoundLabels.clear();
        // Labels and codes are added at matching indices 0 to 4, so a spinner position maps to its
        // code. For example, halfyearly at position 3 sends "3".
        compoundLabels.add(0, this.getResources().getString(R.string.none));
        compoundLabels.add(1, this.getResources().getString(R.string.monthly));
        compoundLabels.add(2, this.getResources().getString(R.string.quarterly));
        compoundLabels.add(3, this.getResources().getString(R.string.halfyearly));
        compoundLabels.add(4, this.getResources().getString(R.string.yearly));
        
        compoundCodes.clear();
        compoundCodes.add(0, "0");
        compoundCodes.add(1, "1");
        compoundCodes.add(2, "2");
        compoundCodes.add(3, "3");
        compoundCodes.add(4, "4");
               
        Spinner spinnerCompound = (Spinner) findViewById(R.id.CompoundInt);        
        // Creating adapter for spinner
        compoundAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, compoundLabels);
 
        // Drop down layout style - list view with radio button
        compoundAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 
        // attaching data adapter to spinner
        spinnerCompound.setAdapter(compoundAdapter);
        spinnerCompound.setClickable(true);
    
        //Date handling.
        depDateField = (EditText) findViewById(R.id.txtDepDate);
        // The date starts empty, so the listener's date check stops the request until a date is
        // entered.
        depDateField.setText("");
        ImageButton depDate = (ImageButton) findViewById(R.id.imgDepDate);
        depDate.setTag("depDate");
        depDate.setOnClickListener(this);
        // Today's date, read once here, becomes the picker's starting date.
        calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        
        // These move from their null defaults to empty strings before any click can use them.
        resultMessage = "";
        interestRate = "";
		periodMonths = "";
		periodDays = "";
		depositAmount = "";
		compoundFrequency = "";
		depositDate = "";
		maturityDate = "";
        
        // DepositClickListener shows this dialog just before starting the fetch thread.
        progressDialog59 = new ProgressDialog(depositcalculator.this);
        progressDialog59.setMessage(this.getResources().getString(R.string.waitMsg));
        progressDialog59.setTitle(R.string.bank_name);
        progressDialog59.setIndeterminate(true);
        progressDialog59.setIcon(R.drawable.icon);
        // The dialog cannot be cancelled by the user. It is only dismissed by ResultHandler13 once
        // the fetch thread reports back.
        progressDialog59.setCancelable(false);
        
        //Header imageView onclick-listeners.
        final ImageView signout = (ImageView) findViewById(R.id.imageViewSignOut);
		// Sign-out goes through SessionActivity's exit dialog, while home only finishes this
		// screen.
		signout.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				depositcalculator.this.showExitDialog(depositcalculator.this);
			}
		});
		
		final ImageView home = (ImageView) findViewById(R.id.imageViewHome);
		home.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				depositcalculator.this.finish();
			}
		});
        /*Click handler.*/
        final AlertDialog.Builder dialog = new AlertDialog.Builder(depositcalculator.this);
        // This one builder serves every validation and network alert; its OK button only dismisses
        // the alert.
        dialog.setTitle(R.string.bank_name);
        dialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {      
			public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();           }         } );
             
        
        
        final Button button = (Button) findViewById(R.id.button1);
        // The listener gets this activity and the form views; it reaches depDateField and the
        // spinner through the activity.
        button.setOnClickListener(new DepositClickListener(depositcalculator.this,txtDepAmt,dialog,txtDepPeriodMon,txtDepPeriodDay,txtIntRate,strMsg));
        
    }

    @Override
	protected Dialog onCreateDialog(int id) {
		// Only DATE_DIALOG_ID builds a dialog; any other id falls through and returns null.
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date
			return new DatePickerDialog(this, dateSetListener, year, month,
					day);
		}
		return null;
	}
    /**
     * This override and the lifecycle overrides after it only forward to the superclass and add no
     * behaviour.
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

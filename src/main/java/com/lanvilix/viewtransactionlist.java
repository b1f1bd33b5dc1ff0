/*
 * Screen that lists transactions of a chosen type: pending, abandoned or successful. The abandoned
 * and successful types also ask for a date, picked through a date dialog and written as dd/MM/yyyy
 * into trnDate. FetchClickListener checks that input and starts the request, and buildRequest
 * turns a type index and date into the XML request string. Dialogs and inflation use the host()
 * context, and the progress dialog and alert builder made in onCreate are shared with
 * FetchClickListener.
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
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class viewtransactionlist extends SessionActivity implements View.OnClickListener {
   	ArrayAdapter<String> spinnerAdapter;
   	ProgressDialog progDialog;
	// date picker
   	private int year;
   	private int month;
   	private int day;
   	private Calendar calendar;
   	/**
   	 * Filled by dateSetListener; FetchClickListener refuses to fetch while it is empty for any
   	 * type other than pending.
   	 */
   	EditText trnDate;
   	TableRow tiTrnDate1;
   	LinearLayout tiTrnDate2;
   	FrameLayout FL1;
   	FrameLayout FL2;
   	String strRequest = "";
   	String checkSum = "";
   	String strResponse = null;
   	String strError = null;
   	/**
   	 * Labels share indexes with TrnTypeValuesArray: 0 pending, 1 abandoned, 2 successful.
   	 */
   	ArrayList<String> TrnTypeLabelsArray = new ArrayList<String>();
   	ArrayList<String> TrnTypeValuesArray = new ArrayList<String>();
   	
   	@Override
   	public void onClick(View arg0) {
   		
   		// Only the date image button registers this activity as its click listener, tagged
   		// "trnDate" in onCreate, so the tag is always set here.
   		final String tagValue = arg0.getTag().toString();
   		
   		if (tagValue.equalsIgnoreCase("trnDate")) {
   			// 999 is the only id onCreateDialog turns into a dialog.
   			showDialog(999);
               
       	}
   	}
   	

   	@Override
   	public void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
   		
		final TextView strMsg;
		
   		// The parent activity's context is used for inflation and for every dialog on this screen
   		// where this screen runs inside one (host()).
   		final LayoutInflater inflater = LayoutInflater.from(host());
   		final View child = inflater.inflate (R.layout.viewtransactionslist, null);
   		setContentView(child);
   		
   		FL1 = (FrameLayout) findViewById(R.id.frameLayout1);
   		FL2 = (FrameLayout) findViewById(R.id.frameLayout2);
   		strMsg = (TextView) findViewById(R.id.strMsg);
   		
   		strError = "";
   		
   		tiTrnDate1 = (TableRow) findViewById(R.id.trTrnDate1);
   		tiTrnDate2 = (LinearLayout) findViewById(R.id.trTrnDate2);
   		trnDate = (EditText) findViewById(R.id.txtTrnDate);
   		
   		// The spinner starts at position 0 (pending), which takes no date, so the date rows begin
   		// hidden and empty.
   		tiTrnDate1.setVisibility(View.GONE);
		tiTrnDate2.setVisibility(View.GONE);
		trnDate.setText("");
		
		TrnTypeLabelsArray.clear();
		// Indexed adds on the freshly cleared list fix each label at its spinner position.
		TrnTypeLabelsArray.add(0, getResources().getString(R.string.Pending));
		TrnTypeLabelsArray.add(1, getResources().getString(R.string.Abandoned));
		TrnTypeLabelsArray.add(2, getResources().getString(R.string.Successful));
		
		TrnTypeValuesArray.clear();
		TrnTypeValuesArray.add(0, "0");
		TrnTypeValuesArray.add(1, "1");
		TrnTypeValuesArray.add(2, "2");
		
   		Spinner spinTrnType = (Spinner) findViewById(R.id.trntype);
   		
   		// Backed by TrnTypeLabelsArray, so a spinner position equals the label index and the type
   		// number buildRequest branches on.
   		spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, TrnTypeLabelsArray);
   		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
   		
   		spinTrnType.setAdapter(spinnerAdapter);
   		spinTrnType.setClickable(true);
   		spinTrnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> list, View view, int pos, long id) {
				// Any earlier message is cleared whenever the type changes.
				strMsg.setText("");
				
			   	// Pending hides the date rows and clears the text, so a date left from another
			   	// type is not sent; other types show the date input.
			   	if (pos == 0) {
			   		tiTrnDate1.setVisibility(View.GONE);
			   		tiTrnDate2.setVisibility(View.GONE);
			   		trnDate.setText("");
			   		
			   	} else {
			   		tiTrnDate1.setVisibility(View.VISIBLE);
			   		
			   		tiTrnDate2.setVisibility(View.VISIBLE);
			   		
			   	}
			   	
			}

			// Losing the selection falls back to the same state as pending.
			public void onNothingSelected(AdapterView<?> arg0) {
				tiTrnDate1.setVisibility(View.GONE);
				tiTrnDate2.setVisibility(View.GONE);
				trnDate.setText("");
			}
       	});
        
   		FL1.setVisibility(View.VISIBLE);
   		FL2.setVisibility(View.GONE);
        
   		// Get Date Picker
   		ImageButton trnDateView=(ImageButton) findViewById(R.id.imgTrnDate);
   		trnDateView.setTag("trnDate");
   		trnDateView.setOnClickListener(this);
	                
   		// Get current date by calender 
   		calendar = Calendar.getInstance();
   		// Today's date is the picker's default.
   		day = calendar.get(Calendar.DAY_OF_MONTH);
   		month = calendar.get(Calendar.MONTH);
   		year = calendar.get(Calendar.YEAR);    
        
   		progDialog = new ProgressDialog(host());
   		progDialog.setMessage(getResources().getString(R.string.waitMsg));
   		progDialog.setTitle(R.string.bank_name);
   		progDialog.setIndeterminate(true);
   		progDialog.setIcon(R.drawable.icon);
   		// Not cancelable, so the back key cannot dismiss it while a request is running.
   		progDialog.setCancelable(false);
   		        
   		// Shared with FetchClickListener, which sets a message and calls show(); each show()
   		// builds a new dialog from this builder.
   		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(host());
   		alertDialog.setTitle(R.string.bank_name);
       
   		alertDialog.setNeutralButton(R.string.ok,new DialogInterface.OnClickListener() {
   			@Override
   			public void onClick(DialogInterface arg0, int arg1) {
   				arg0.dismiss();
   			}
   		});
		
   		
	   	ImageView imageViewSignOut;
	   	imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
	   	imageViewSignOut.setOnClickListener(new View.OnClickListener() {		   
	        @Override
	        public void onClick(View v) {
	        	showExitDialog(viewtransactionlist.this);
	        }
        });
        
        ImageView imageViewHome;
        imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
        imageViewHome.setOnClickListener(new View.OnClickListener() {
              
            @Override
            public void onClick(View v) {
            	// Home just finishes this screen and returns to the one below it.
            	finish();
            } 
                      
        });
        
        
   		Button btnFetch = (Button) findViewById(R.id.button1);
   		// The listener gets the spinner, alert builder and message view it needs to check input
   		// before fetching.
   		btnFetch.setOnClickListener(new FetchClickListener(this, spinTrnType, alertDialog, strMsg));
   	}
   	
   	@Override
   	protected Dialog onCreateDialog(int id) {

   		// showDialog calls this only the first time for an id and reuses that dialog afterwards,
   		// so year, month and day seed only its first opening.
   		switch (id) {
   		case 999:
   			
   			return new DatePickerDialog(host(), dateSetListener, year, month, day);
   		}
   		return null;
   	}

   	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

   		@Override
   		public void onDateSet(DatePicker arg0, int w_year, int month, int day) {
			String strDay;
			String strMonth;
			// Zero-padding keeps the field two digits: day 5 gives "05", day 17 stays "17".
			if (day < 10) {
				strDay = "0" + day;
			} else {
				strDay = String.valueOf(day);
			}
			// DatePicker months are zero-based, so month index 8 becomes "09".
			if (month+1 < 10) {
				strMonth = "0"+(month+1);
			} else {
				strMonth = String.valueOf(month+1);
			}
			
   			// Overwrites trnDate with the picked date in dd/MM/yyyy form.
   			trnDate.setText(strDay + "/" + strMonth + "/" + w_year);
   		}
   	};
   	
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onPause() {
        super.onPause();
	}

	protected void onResume() {
      	super.onResume();
	}

	protected void onRestart () {
      	super.onRestart();
	}

	/**
	 * Called with the spinner position as reqTrnType; every call puts a fresh random UUID in
	 * UNIQUEREQNO.
	 */
	final String buildRequest(String reqTrnDate, Integer reqTrnType){
		String reqString = "";
		// reqTrnType is unboxed for the comparison, so a null value throws NullPointerException.
		if (reqTrnType == 0){
			// Pending request: PROGID 38, and it carries neither a date nor a user type.
			reqString = "<VSTLREQUEST>"
			+"<REQUESTTYPE>GETPENDINGTRANSACTIONLIST</REQUESTTYPE>"
			+"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"
			+"<PROGID>38</PROGID>"
			+"<CHANNEL>MB</CHANNEL>"
			+"<SUBCHANNEL>MB</SUBCHANNEL>"
			+"<APPSERVLOG>APP1</APPSERVLOG>"
			+"<USERIDLOG>"+currentUserId+"</USERIDLOG>"
			+"<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"
		    +sessionTags
			+"</VSTLREQUEST>";
		}
		else if (reqTrnType == 1){
			// Abandoned (1): PROGID 39, with the user type, the date passed through
			// TextUtils.htmlEncode so characters such as & or < stay valid XML, and the type as
			// OPT.
			reqString = "<VSTLREQUEST>"
			+"<REQUESTTYPE>GETTRANSACTIONLISTFORVIEW</REQUESTTYPE>"
			+"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"
			+"<PROGID>39</PROGID>"
			+"<CHANNEL>MB</CHANNEL>"
			+"<SUBCHANNEL>MB</SUBCHANNEL>"
			+"<APPSERVLOG>APP1</APPSERVLOG>"
			+"<USERIDLOG>"+currentUserId+"</USERIDLOG>"
			+"<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"
			+"<USERTYPE>"+loginUserType+"</USERTYPE>"
			+"<TRNDATE>"+TextUtils.htmlEncode(reqTrnDate)+"</TRNDATE>"
			+"<OPT>"+reqTrnType+"</OPT>"
		    +sessionTags
			+"</VSTLREQUEST>";
		} 
		else {
			// Every other value, including 2 (successful), lands here with PROGID 40 and the same
			// fields as type 1.
			reqString = "<VSTLREQUEST>"
			+"<REQUESTTYPE>GETTRANSACTIONLISTFORVIEW</REQUESTTYPE>"
			+"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"
			+"<PROGID>40</PROGID>"
			+"<CHANNEL>MB</CHANNEL>"
			+"<SUBCHANNEL>MB</SUBCHANNEL>"
			+"<APPSERVLOG>APP1</APPSERVLOG>"
			+"<USERIDLOG>"+currentUserId+"</USERIDLOG>"
			+"<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"
			+"<USERTYPE>"+loginUserType+"</USERTYPE>"
			+"<TRNDATE>"+TextUtils.htmlEncode(reqTrnDate)+"</TRNDATE>"
			+"<OPT>"+reqTrnType+"</OPT>"
		    +sessionTags
			+"</VSTLREQUEST>";
		}
        
        return reqString;
	}
	
}

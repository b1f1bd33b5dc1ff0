/*
 * Drives a screen for setting up a standing instruction. The user picks a source account, a
 * beneficiary and a frequency, enters an amount, an expiry date, a start date and a PIN, and the
 * request is posted to a remote service. Beneficiaries are fetched on start and whenever the
 * own-bank or other-bank radio is checked; records of type "1" or "5" are kept in four parallel
 * lists that back the beneficiary spinner. Both network calls run on a new worker thread that
 * writes the shared request, response and errorMessage fields and then signals a Handler created
 * on the UI thread, which dismisses the shared progress dialog and updates the views.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Implements OnClickListener itself so that both date image buttons share one onClick, which tells
 * them apart by their view tags.
 */
public class standinstruct extends SessionActivity implements OnClickListener
{
/**
 * Shared by the beneficiary load and the submit flow. It is not cancelable, so the screen stays
 * blocked until the matching Handler dismisses it.
 */
ProgressDialog progressDialog112;
ArrayAdapter<String> accountAdapter;
ArrayAdapter<String> beneficiaryAdapter;
ArrayAdapter<String> frequencyAdapter;
/**
 * Rebuilt by each worker thread. requestKey holds the sha512Safe result of the bare request, which
 * appendChecksum then combines with it.
 */
private String request ="";
private String requestKey = "";
/**
 * Read once in onCreate; the day, month and year below become the initial selection of both date
 * pickers.
 */
private Calendar calendar;
private int currentDay;
private int currentMonth;
private int currentYear; 
/**
 * Written by the worker threads and read by the Handlers. The whole body is upper-cased on
 * receipt, so tag lookups and any text shown from it are in capitals.
 */
String response = null;
/**
 * For the beneficiary load, an empty string after the worker finishes means success and lets the
 * Handler rebuild the lists.
 */
String errorMessage = null;
TableRow benBankRow1;
TableRow benBankRow2;
TableRow benBranchRow1;
TableRow benBranchRow2;
EditText expiryDateInput;
EditText siDateInput;
TextView messageView;
		
/**
 * The four lists are index-aligned with the beneficiary spinner, whose position i uses element i
 * of each. Index 0 is always a placeholder: the select label in accountNumbers and "0" in the
 * other three.
 */
ArrayList<String> accountNames = new ArrayList<String>();
ArrayList<String> accountNumbers = new ArrayList<String>();
ArrayList<String> benBankNames = new ArrayList<String>();
ArrayList<String> benBranchNames = new ArrayList<String>();
/**
 * Aligned with frequencyCodes, so spinner position i sends code i.
 */
ArrayList<String> frequencyLabels = new ArrayList<String>();
ArrayList<String> frequencyCodes = new ArrayList<String>();

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
    final LayoutInflater factory=LayoutInflater.from(standinstruct.this);
    final View stndIns_layout=factory.inflate(R.layout.standinginstruction,null);
    setContentView(stndIns_layout);
    
		((ImageView)stndIns_layout.findViewById(R.id.imageViewSignOut)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showExitDialog(standinstruct.this);

			}
		});
		((ImageView)stndIns_layout.findViewById(R.id.imageViewHome)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
messageView = (TextView)stndIns_layout.findViewById(R.id.strMsg);	
RadioButton ownBankRadio = (RadioButton)stndIns_layout.findViewById(R.id.rbOwnBank);
RadioButton otherBankRadio = (RadioButton)stndIns_layout.findViewById(R.id.rbOtherBank);
final Spinner fromAccountSpinner = (Spinner)stndIns_layout.findViewById(R.id.frmAcno);
final Spinner toAccountSpinner = (Spinner)stndIns_layout.findViewById(R.id.toAcno);
final Spinner frequencySpinner = (Spinner)stndIns_layout.findViewById(R.id.cmbFrequency);

final TextView accountNameView = (TextView)stndIns_layout.findViewById(R.id.txtAcName);
final TextView benBankView = (TextView)stndIns_layout.findViewById(R.id.txtBenBank);
final TextView benBranchView = (TextView)stndIns_layout.findViewById(R.id.txtBenBranch);
final EditText amountInput = (EditText)stndIns_layout.findViewById(R.id.amount);
final EditText pinInput = (EditText)stndIns_layout.findViewById(R.id.TPIN);
benBankRow1 = (TableRow)stndIns_layout.findViewById(R.id.trBenBank1);
benBankRow2 = (TableRow)stndIns_layout.findViewById(R.id.trBenBank2);
benBranchRow1 = (TableRow)stndIns_layout.findViewById(R.id.trBenBranch1);
benBranchRow2 = (TableRow)stndIns_layout.findViewById(R.id.trBenBranch2);

frequencyLabels.clear();
// Index 0 holds the select1 prompt; the Continue check compares the selected label against this
// same string to reject an unchosen frequency.
frequencyLabels.add(0,getResources().getString(R.string.select1));
frequencyLabels.add(1,getResources().getString(R.string.weekly));
frequencyLabels.add(2,getResources().getString(R.string.monthly));
frequencyLabels.add(3,getResources().getString(R.string.quarterly));
frequencyLabels.add(4,getResources().getString(R.string.yearly));

frequencyCodes.clear();
// Example: choosing the label at position 3 sends FREQUENCY 3 in the request.
frequencyCodes.add(0,"0");
frequencyCodes.add(1,"1");
frequencyCodes.add(2,"2");
frequencyCodes.add(3,"3");
frequencyCodes.add(4,"4");
								

// The source spinner lists SessionActivity.operativeAccountNos directly; its text is sent
// unchanged as the debit account.
accountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,SessionActivity.operativeAccountNos);
accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
fromAccountSpinner.setAdapter(accountAdapter);
fromAccountSpinner.setClickable(true);
fromAccountSpinner.requestFocus(0);

accountNumbers.clear();
accountNames.clear();
benBankNames.clear();
benBranchNames.clear();
// Seeds the placeholder so the beneficiary spinner shows a prompt before the first load completes.
accountNumbers.add(0,getResources().getString(R.string.select));
accountNames.add(0,"0");
benBankNames.add(0,"0");
benBranchNames.add(0,"0");

// The adapter wraps the accountNumbers list itself, so loadBeneficiaries can refill that list in
// place and call notifyDataSetChanged instead of building a new adapter.
beneficiaryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,accountNumbers);
beneficiaryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
toAccountSpinner.setAdapter(beneficiaryAdapter);
toAccountSpinner.setClickable(true);
toAccountSpinner.requestFocus(0);

frequencyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,frequencyLabels);
frequencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
frequencySpinner.setAdapter(frequencyAdapter);
frequencySpinner.setClickable(true);
frequencySpinner.requestFocus(0);

errorMessage = "";

expiryDateInput = (EditText) stndIns_layout.findViewById(R.id.expdate);
siDateInput = (EditText) stndIns_layout.findViewById(R.id.sidate);

ImageButton expiryDateButton = (ImageButton) stndIns_layout.findViewById(R.id.imageButton1);
ImageButton siDateButton= (ImageButton) stndIns_layout.findViewById(R.id.imageButton2);
// These tags are what onClick compares to decide which date dialog to open.
expiryDateButton.setTag("expdate");
expiryDateButton.setOnClickListener(this);
siDateButton.setOnClickListener(this);
siDateButton.setTag("sidate");
calendar = Calendar.getInstance();
currentDay = calendar.get(Calendar.DAY_OF_MONTH);
currentMonth = calendar.get(Calendar.MONTH);
currentYear = calendar.get(Calendar.YEAR);

// Bank and branch rows start hidden, matching the own-bank list loaded below.
benBankRow1.setVisibility(View.GONE);
benBankRow2.setVisibility(View.GONE);
benBranchRow1.setVisibility(View.GONE);
benBranchRow2.setVisibility(View.GONE);
		

progressDialog112 = new ProgressDialog(this);
progressDialog112.setMessage(getResources().getString(R.string.waitMsg));
progressDialog112.setTitle(R.string.bank_name);
progressDialog112.setIndeterminate(true);
progressDialog112.setIcon(R.drawable.icon);
progressDialog112.setCancelable(false);
		
// One builder serves every validation alert; its message is replaced before each show.
final AlertDialog.Builder  alertBuilder = new AlertDialog.Builder (this);
alertBuilder.setTitle(R.string.bank_name);
alertBuilder.setNeutralButton(R.string.ok,new DialogInterface.OnClickListener() {
@Override
public void onClick(DialogInterface arg0, int arg1) {
	arg0.dismiss();
	
}
});

// Loads the type "1" list at start, the same list the own-bank radio loads.
loadBeneficiaries("1");

ownBankRadio.setOnCheckedChangeListener(new OnCheckedChangeListener(){

@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	// Unchecking events are ignored, so only the newly checked button reloads the list and sets
	// row visibility.
	if(isChecked)
	{
		loadBeneficiaries("1");
		
		  benBankRow1.setVisibility(View.GONE);
		  benBankRow2.setVisibility(View.GONE);
		  benBranchRow1.setVisibility(View.GONE);
		  benBranchRow2.setVisibility(View.GONE);
			
	}
}

});

otherBankRadio.setOnCheckedChangeListener(new OnCheckedChangeListener(){

@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	if(isChecked)
	{
		// Type "5" selects other-bank beneficiaries, the only type for which bank and branch names
		// are filled in.
		loadBeneficiaries("5");
		benBankRow1.setVisibility(View.VISIBLE);
		benBankRow2.setVisibility(View.VISIBLE);
		benBranchRow1.setVisibility(View.VISIBLE);
		benBranchRow2.setVisibility(View.VISIBLE);
	}
}

});

toAccountSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
    	// Position 0 is the placeholder, so the detail fields are blanked rather than showing its
    	// "0" entries.
    	if(position == 0)
    	{
    		accountNameView.setText("");
    		benBankView.setText("");
    		benBranchView.setText("");
    	}
    	else
    	{
    		// Reads the same position from the parallel lists. Example: with entries at positions
    		// 1 and 2, choosing 2 shows the second kept record's name, bank and branch.
    		accountNameView.setText(accountNames.get(toAccountSpinner.getSelectedItemPosition()));
    		benBankView.setText(benBankNames.get(toAccountSpinner.getSelectedItemPosition()));
    		benBranchView.setText(benBranchNames.get(toAccountSpinner.getSelectedItemPosition()));
    	}
	}
	
	public void onNothingSelected(AdapterView<?> parent) {
		// Do Nothing
	}
});

Button buttonContinue = (Button)stndIns_layout.findViewById(R.id.button1);
buttonContinue.setOnClickListener(new OnClickListener()
{
	// Checks run in a fixed order: source account, beneficiary, amount, expiry date, start date,
	// PIN, frequency, then connectivity. The first failure shows an alert, focuses the field and
	// stops the submit.
	public void onClick(View v) {
		//do validation
		if(fromAccountSpinner.getSelectedItem().toString().equalsIgnoreCase(
				getResources().getString(R.string.select)))
		{
			alertBuilder.setMessage(R.string.plsselectacno);
			alertBuilder.show();
			fromAccountSpinner.requestFocus(0);
			return;
		}
		
		if(toAccountSpinner.getSelectedItem().toString().equalsIgnoreCase(
				getResources().getString(R.string.select)))
		{
			alertBuilder.setMessage(R.string.plsselectacno);
			alertBuilder.show();
			toAccountSpinner.requestFocus(0);
			return;
		}
		
		if(amountInput.getText().toString().length() == 0)
		{
			alertBuilder.setMessage(R.string.plsenteramout);
			alertBuilder.show();
			amountInput.requestFocus(0);
			return;
			
		}
		if(expiryDateInput.getText().toString().length() == 0)
		{
			alertBuilder.setMessage(R.string.plsenterexpirtydate);
			alertBuilder.show();
			expiryDateInput.requestFocus(0);
			return;		
		}
		
		if(siDateInput.getText().toString().length() == 0)
		{
			alertBuilder.setMessage(R.string.plsenterSIdate);
			alertBuilder.show();
			siDateInput.requestFocus(0);
			return;		
		}
		
		if(pinInput.getText().toString().length() == 0)
		{
			alertBuilder.setMessage(R.string.plsenterpassword);
			alertBuilder.show();
			pinInput.requestFocus(0);
			return;		
		}
		
		if(frequencySpinner.getSelectedItem().toString().equalsIgnoreCase(
				getResources().getString(R.string.select1)))
		{
			alertBuilder.setMessage(R.string.plssetfrequency);
			alertBuilder.show();
			frequencySpinner.requestFocus(0);
			return;
		}
		
		if(!isNetworkAvailable(standinstruct.this))
		{
			alertBuilder.setMessage(R.string.connotavailable);
			alertBuilder.show();
			return;	
		}
			
		// Shown before the worker starts; only the Handler below dismisses it.
		progressDialog112.show();
		
		// Created on the UI thread during the click, so the worker's empty message runs here. The
		// form is cleared and all spinners reset whatever the outcome, and errorMessage carries
		// either the success text or the failure reason.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// process incoming messages here
				progressDialog112.dismiss();
				messageView.setText(errorMessage);
				expiryDateInput.setText("");
				siDateInput.setText("");
				amountInput.setText("");
				pinInput.setText("");
				fromAccountSpinner.setSelection(0);
				toAccountSpinner.setSelection(0);
				frequencySpinner.setSelection(0);
				
			}
		};
		Thread requestThread = new Thread() {
				public void run() {

				HttpClient httpClient = null;
				try
				{
					errorMessage = "";	
					response = null;
					// The worker reads the current view values. The frequency code is looked up by
					// the spinner position, not by its label.
					request = buildStandingInstructionRequest(
				    		fromAccountSpinner.getSelectedItem().toString(), 
				    		toAccountSpinner.getSelectedItem().toString(), 
				    		amountInput.getText().toString(), 
				    		expiryDateInput.getText().toString(),
				    		siDateInput.getText().toString(),
				    		pinInput.getText().toString(), 
				    		frequencyCodes.get(frequencySpinner.getSelectedItemPosition()).toString());

					// The request is passed to sha512Safe, and appendChecksum merges that result
					// into the request that is sent.
					requestKey = SessionActivity.sha512Safe(request);
				    request = SessionActivity.appendChecksum(request, requestKey);
				    httpClient = new DefaultHttpClient();
				    HttpParams httpParams = httpClient.getParams();
				    // Both the connect and socket timeouts are 120000 ms, which is two minutes.
				    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
				    HttpConnectionParams.setSoTimeout(httpParams, 120000);
					HttpPost httpPost = new HttpPost("https://ebanking.mobilebank.example/cbsmwwebservice/USSDService.asmx/StandingInstructionRequestUSSD");
				    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				    // The whole XML travels as the single form field strRequest, URL-encoded as
				    // UTF-8.
				    nameValuePairs.add(new BasicNameValuePair("strRequest", request));				            
				    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
				    HttpResponse httpResponse = httpClient.execute(httpPost);
				    HttpEntity entity = httpResponse.getEntity(); 
					if(entity != null)  
					{
						response = EntityUtils.toString(entity).toUpperCase();
						// Tells an HTML page apart from the expected XML. A DOCTYPE start maps to
						// errMsg1, and an HTML error title maps to errMsg2.
						if(response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
						{
							if(response.toUpperCase().startsWith("<!DOCTYPE"))
							{
								errorMessage = getResources().getString(R.string.errMsg1);									
							}
							else
							{
								errorMessage = getResources().getString(R.string.errMsg2);																		
							}
							handler.sendEmptyMessage(0);
							return;
						}
				    }
					
					// Requires the tag name after position 0. Example: a body starting
					// "<VSTLRESPONSE>" finds it at index 1 and passes.
					if(response.indexOf("VSTLRESPONSE")<=0 )
					{
						errorMessage = getResources().getString(R.string.errMsg3);
						handler.sendEmptyMessage(0);
						return;
					}

					// Result code 0 means success; the message then joins the SICODEMSG text and
					// the returned SICODE value.
					if(getTagValue(response,"RESULTCODE").equals("0"))
					{
						errorMessage = getResources().getString(R.string.SICODEMSG)+" "+getTagValue(response,"SICODE");
						handler.sendEmptyMessage(0);
						return;
					}
					
					// Any other code shows the server's RESULTDESC, which appears in capitals
					// because the body was upper-cased.
					errorMessage = getTagValue(response,"RESULTDESC");
					handler.sendEmptyMessage(0);		
					return;
				}
				catch(Exception xError)
				{
					// Any exception, including parse and network failures, maps to errMsg5 and
					// still signals the Handler so the progress dialog is dismissed.
					xError.printStackTrace();
			    	errorMessage = getResources().getString(R.string.errMsg5);	
			    	handler.sendEmptyMessage(0);
				}
				finally
				{
					// Shuts the connection manager on every path, including the early returns,
					// since finally runs after them.
					if(httpClient != null)
						httpClient.getConnectionManager().shutdown();
				}
			}
			};
			requestThread.start();

	}
});


	}

/**
 * Fetches all beneficiaries and keeps only records whose RT tag equals type. Callers pass "1" for
 * own-bank and "5" for other-bank beneficiaries.
 */
private void loadBeneficiaries(final String type)
{
	// With no network it only shows a message; the dialog is not shown and the lists keep their
	// previous contents.
	if(!isNetworkAvailable(standinstruct.this))
	{
		errorMessage = getResources().getString(R.string.connotavailable);
	    messageView.setText(errorMessage);
		return;
	}
	progressDialog112.show();
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// process incoming messages here
			progressDialog112.dismiss();
			// On any error the lists are left as they were, so the spinner keeps its old entries.
			if(errorMessage.length() > 0)
			{
				messageView.setText(errorMessage);
				return;
			}
			accountNumbers.clear();
			accountNames.clear();
			benBankNames.clear();
			benBranchNames.clear();
			accountNumbers.add(0,getResources().getString(R.string.select));
			accountNames.add(0,"0");
			benBankNames.add(0,"0");
			benBranchNames.add(0,"0");
			// COUNT is the number of numbered record groups in the response; records are read as
			// RT1, ACNO1 and so on up to this count.
			int locRecCount = Integer.parseInt(getTagValue(response,"COUNT"));
			if(locRecCount > 0)
			{
				accountNumbers.clear();
				accountNames.clear();
				benBankNames.clear();
				benBranchNames.clear();
				accountNumbers.add(0,getResources().getString(R.string.select));
				accountNames.add(0,"0");
				benBankNames.add(0,"0");
				benBranchNames.add(0,"0");
			}
			// listIndex advances only for kept records, so the lists stay dense. Example: COUNT 3
			// with RT1=1, RT2=5 and RT3=1 for type "1" puts records 1 and 3 at positions 1 and 2.
			int listIndex = 1;
			for(int i=1; i<=locRecCount; i++)
			{
				if(getTagValue(response,"RT"+i).equals(type))
				{
					accountNames.add(listIndex,getTagValue(response,"ACNAME"+i));
					accountNumbers.add(listIndex,getTagValue(response,"ACNO"+i));
					String benBankText = "";
					String benBranchText = "";
					// Bank and branch names are read only for type "5" and only when the tag
					// exists; otherwise empty strings are added so all four lists keep the same
					// length.
					if(getTagValue(response,"RT"+i).equals("5"))
					{
					  if(containsTag(response,"RECBICNAME"+i))
					  {
					  benBankText = getTagValue(response,"RECBICNAME"+i);
					  }
					  
					  if(containsTag(response,"RECBRANCHNAME"+i))
					  {
					  benBranchText = getTagValue(response,"RECBRANCHNAME"+i);
					  }
					}
					
					benBankNames.add(listIndex,benBankText);
					benBranchNames.add(listIndex,benBranchText);
					listIndex = listIndex+1;
				}
			}
			// Refreshes the beneficiary spinner from the refilled accountNumbers list.
			beneficiaryAdapter.notifyDataSetChanged();
			
		}
	};
	
	
	Thread requestThread = new Thread() {
		public void run() {

		HttpClient httpClient = null;
		try
		{
		response = null;
	    // Each call carries a fresh UUID as UNIQUEREQNO. sessionTags from SessionActivity is
	    // appended just before the closing tag.
	    request = "<VSTLREQUEST><REQUESTTYPE>GETBENEFICIARYLIST</REQUESTTYPE>" +
		    		  "<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>" +
		    		  "<PROGID>20</PROGID>" +
		    		  "<CHANNEL>MB</CHANNEL>" +
					  "<SUBCHANNEL>MB</SUBCHANNEL>" +
		    		  "<APPSERVLOG>APP1</APPSERVLOG>" +
		    		  "<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"+sessionTags+"</VSTLREQUEST>";
		
		requestKey = SessionActivity.sha512Safe(request);
        request = SessionActivity.appendChecksum(request, requestKey);
        httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
	    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
		HttpConnectionParams.setSoTimeout(httpParams, 120000);
        HttpPost httpPost = new HttpPost("https://ebanking.mobilebank.example/cbsmwwebservice/Accounts.asmx/GetBeneficiaryList");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("strRequest", request));	            
	    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
	    HttpResponse httpResponse = httpClient.execute(httpPost);
	    HttpEntity entity = httpResponse.getEntity(); 
	    if(entity != null)  
	    {
		response = EntityUtils.toString(entity).toUpperCase();
			if(response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
			{
				if(response.toUpperCase().startsWith("<!DOCTYPE"))
				{
					errorMessage = getResources().getString(R.string.errMsg1);									
				}
				else
				{
					errorMessage = getResources().getString(R.string.errMsg2);																		
				}
				handler.sendEmptyMessage(0);
				return;
			}
		}
		if(response.indexOf("VSTLRESPONSE")<=0 )
		{
			errorMessage = getResources().getString(R.string.errMsg3);
			handler.sendEmptyMessage(0);
			return;
		}
		
		// Success clears errorMessage, which tells the Handler to rebuild the lists from response.
		if(getTagValue(response,"RESULTCODE").equals("0"))
		{
			errorMessage = "";	 
			handler.sendEmptyMessage(0);
			return;
		}
		
		errorMessage = getTagValue(response,"RESULTDESC");
		handler.sendEmptyMessage(0);
		return;
		}
		catch(Exception xError)
		{
			xError.printStackTrace();
	    	errorMessage = getResources().getString(R.string.errMsg5);	
	    	handler.sendEmptyMessage(0);
		}
		finally
		{
			if(httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}
	};
	requestThread.start();
	
}

/**
 * Formats the picked expiry date as two-digit day, two-digit month and year separated by slashes.
 * Example: day 5 and month index 2 give "05/03/" followed by the year.
 */
private OnDateSetListener expiryDateListener = new OnDateSetListener() {
public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    String paddedDay = "";
    if(dayOfMonth < 10)
    {
    	 paddedDay = "0"+dayOfMonth;
    }
    else
    {
    	paddedDay = String.valueOf(dayOfMonth);
    }
    
    // DatePicker months are zero-based, so 1 is added before padding.
    monthOfYear = monthOfYear+1;
    String paddedMonth = "";
    if(monthOfYear < 10)
    {
    	 paddedMonth = "0"+monthOfYear;
    }
    else
    {
    	 paddedMonth = String.valueOf(monthOfYear);
    }
    
    expiryDateInput.setText(paddedDay+"/"+paddedMonth + "/" + year); 
 
}
};


/**
 * Same formatting as the expiry listener, but it writes the start date field.
 */
private OnDateSetListener siDateListener = new OnDateSetListener() {
public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    String paddedDay = "";
    
    if(dayOfMonth < 10)
    {
    	 paddedDay = "0"+dayOfMonth;
    }
    else
    {
    	paddedDay = String.valueOf(dayOfMonth);
    }
    
    monthOfYear = monthOfYear+1;
    String paddedMonth = "";
    if(monthOfYear < 10)
    {
    	 paddedMonth = "0"+monthOfYear;
    }
    else
    {
    	 paddedMonth = String.valueOf(monthOfYear);
    }
    
    
    siDateInput.setText(paddedDay+"/"+paddedMonth+ "/" + year); 
 
}
};


  /**
   * Assembles the STANDINGINSTREQ XML from the form values and the session's user and customer
   * ids.
   */
  private String buildStandingInstructionRequest(String fromAcno,String toAcno, String amount, String expDate,String sDate,String paswrd, String sIcd)
  {
	  String requestType = "STANDINGINSTREQ";
	  String uniqueReqno = UUID.randomUUID().toString();
	  String userAlphaCode = SessionActivity.currentUserId;
	  String custId = SessionActivity.customerId;
	  String draccNo = fromAcno;
	  String cracNo = toAcno;
	  String amt = amount;
	  // dates are entered as dd/MM/yyyy and sent as yyyyMMdd
	  String exDate = expDate.substring(6,10)+expDate.substring(3, 5)+expDate.substring(0, 2);
	  String sidIcd = sIcd;
	  // substring(6,10), (3,5) and (0,2) pick year, month and day, so "DD/MM/YYYY" becomes
	  // "YYYYMMDD". Text shorter than ten characters throws, and the worker's catch turns that
	  // into errMsg5.
	  String siDate = sDate.substring(6,10)+sDate.substring(3, 5)+sDate.substring(0, 2);
	  // The PIN is passed through SessionActivity.xorEncodeBase64 before it is placed in the
	  // request.
	  String password = SessionActivity.xorEncodeBase64(paswrd);

	  
	  // Amount and dates are escaped with TextUtils.htmlEncode so characters such as & or < cannot
	  // break the XML. sessionTags is appended last, before the closing tag.
	  return "<VSTLREQUEST>"+
			  "<REQUESTTYPE>"+requestType+"</REQUESTTYPE>"+
			  "<UNIQUEREQNO>"+uniqueReqno+"</UNIQUEREQNO>"+
			  "<CHANNEL>MB</CHANNEL>"+
			  "<SUBCHANNEL>MB</SUBCHANNEL>"+
			  "<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>"+
			  "<CUSTID>"+custId+"</CUSTID>"+
			  "<DRACNO>"+draccNo+"</DRACNO>"+
			  "<CRACNO>"+cracNo+"</CRACNO>"+
			  "<AMOUNT>"+ TextUtils.htmlEncode(amt)+"</AMOUNT>"+
			  "<EXPDATE>"+TextUtils.htmlEncode(exDate)+"</EXPDATE>"+
			  "<SIDATE>"+TextUtils.htmlEncode(siDate)+"</SIDATE>"+
			  "<PASSWORD> "+password+"</PASSWORD>"+
			  "<FREQUENCY>"+sidIcd+"</FREQUENCY>"+sessionTags+"</VSTLREQUEST>";
  }
  
@SuppressWarnings("deprecation")
public void onClick(View v) {
   // Dispatches on the tags set in onCreate; a view with any other tag does nothing.
   if(v.getTag().toString().equalsIgnoreCase("expdate"))
  {
	  // The ids 999 and 1000 must match the cases in onCreateDialog.
	  showDialog(999);
  }
   else if(v.getTag().toString().equalsIgnoreCase("sidate"))
   {
		  showDialog(1000);
   }
  
  
}


/**
 * showDialog calls this only on the first request for an id and reuses the dialog afterwards, so
 * each picker opens on the onCreate date the first time. Unknown ids return null.
 */
protected Dialog onCreateDialog(int id) {
	  switch (id) {
	  case 999:
	  return new DatePickerDialog(this,
	              expiryDateListener, currentYear, currentMonth, currentDay);
	  case 1000:
		  return new DatePickerDialog(this,
		              siDateListener, currentYear, currentMonth, currentDay);
	  }
	  return null;
	 }



/**
 * These lifecycle overrides only delegate to the superclass; none of them stops the worker threads
 * or dismisses the dialogs.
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

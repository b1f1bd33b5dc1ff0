/*
 * Lets the user pick one of their beneficiary account numbers and change which user IDs are mapped
 * to it. onCreate starts a thread that runs loadBeneficiaryMapping, waits until that thread sets
 * loadStatus, and then fills the account spinner from three static parallel lists. The Change
 * button fetches the user list for the chosen account on a worker thread. A main-thread Handler
 * then builds a checkbox table and an "id^flag," mapping string, which onCheckBoxClick edits and
 * the Submit button posts. Each worker writes errorMessage and responseXml before messaging its
 * handler, and the handler reads them back, so Change must run before Submit for currentMapping to
 * hold data.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Activity for the mapping screen; currentUserId, customerId, sessionTags, sha512Safe,
 * appendChecksum, getTagValue, isNetworkAvailable and showExitDialog are not declared here, so
 * they come from SessionActivity or its ancestors.
 */
public class beneficiarymapping extends SessionActivity {
	
	FrameLayout mappingFrame;
	TableLayout accountTable,beneficiaryTable;
	Button changeButton,submitButton,cancelButton;
	TextView statusText;
	
	/**
	 * Reused by all three requests; after appendChecksum it holds the text actually posted, not
	 * the bare XML.
	 */
	private String requestXml="", requestSignature="";
	/**
	 * Written by each worker thread and read by the Handler that the worker then messages. An
	 * empty errorMessage is how the Change handler tells success from failure.
	 */
	String responseXml=null,errorMessage=null;
	volatile Integer loadStatus=0; // read by onCreate's wait loop while the loader thread sets it
	
	/**
	 * Index 0 of each list is a placeholder: the "select" text, then "0", "0". Index k (k ≥ 1)
	 * describes the k-th distinct account in the reply, so a spinner position can index all three
	 * lists directly.
	 */
	public static ArrayList<String> accountNumbers = new ArrayList<String>();
	public static ArrayList<String> accountNames = new ArrayList<String>();
	/**
	 * Each entry is a comma-joined list of mapped user IDs, such as "U1,U3", or empty when no user
	 * of that account has status 1.
	 */
	public static ArrayList<String> accountUserIds = new ArrayList<String>();
	
	/**
	 * During loading, selectedUserIds collects the mapped IDs of the account being read, with a
	 * trailing comma. pendingMapping and currentMapping hold "id^1," / "id^0," pairs for the user
	 * table.
	 */
	String selectedAccountNo=null,selectedUserIds=null,pendingMapping=null,currentMapping=null;
	/**
	 * Used as a set: key and value are both the account number, so a non-empty value marks an
	 * account already seen.
	 */
	HashMap<String, String> seenAccounts = new HashMap<String, String>();
	
	ArrayAdapter<String> accountAdapter;
	
	/**
	 * Builds the request for the users of selectedAccountNo. A fresh random UUID per call gives
	 * each request its own UNIQUEREQNO, and sessionTags is placed just before the closing tag.
	 */
	private String buildUserListRequest() 
	{		
		UUID uniqueId = UUID.randomUUID();
		String uniqueReqID = uniqueId.toString();
		return 
			"<VSTLREQUEST>" +
			"<REQUESTTYPE>GETUSERLISTFORBENEFICIARYACNO" + 
			"</REQUESTTYPE>" +
			"<UNIQUEREQNO>" + 
			uniqueReqID + 
			"</UNIQUEREQNO>" +	
			"<PROGID>" + 
			"45" + 
			"</PROGID>" +
			"<CHANNEL>" + 
			"MB" + 
			"</CHANNEL>" +
			"<SUBCHANNEL>" + 
			"MB" + 
			"</SUBCHANNEL>" +
			"<USERALPHACODE>" + 
			currentUserId + 
			"</USERALPHACODE>" +
			"<ACNO>" + 
			selectedAccountNo + 
			"</ACNO>" +
			sessionTags +		
			"</VSTLREQUEST>";
	}
	
	/**
	 * Every exit path sets loadStatus to 1, including the catch in the loading thread, because
	 * onCreate waits for that value before it builds the spinner.
	 */
	private void loadBeneficiaryMapping() throws IOException {
			
		// Each load gets a new random request number, like the other two requests.
		UUID uniqueId = UUID.randomUUID();
		String uniqueReqID = uniqueId.toString();
		
		requestXml ="<VSTLREQUEST>" +
					"<REQUESTTYPE>GETBENEFICIARYLISTFORMAPPING" + 
					"</REQUESTTYPE>" +
					"<UNIQUEREQNO>" + 
					uniqueReqID + 
					"</UNIQUEREQNO>" +	
					"<PROGID>" + 
					"45" + 
					"</PROGID>" +
					"<CHANNEL>" + 
					"MB" + 
					"</CHANNEL>" +
					"<SUBCHANNEL>" + 
					"MB" + 
					"</SUBCHANNEL>" +
					"<APPSERVLOG>" + 
					"APP1" + 
					"</APPSERVLOG>" +
					"<USERIDLOG>" + 
					currentUserId + 
					"</USERIDLOG>" +
					"<USERALPHACODE>" + 
					currentUserId + 
					"</USERALPHACODE>" +
					sessionTags +
					"</VSTLREQUEST>";

		// The value from sha512Safe over the finished XML is handed with that XML to
		// appendChecksum, whose result replaces requestXml; the order matters because the value is
		// computed before anything is appended.
		requestSignature = sha512Safe(requestXml);

		requestXml = appendChecksum(requestXml, requestSignature);

		HttpClient httpClient = new DefaultHttpClient();
		
		//Set time out
		HttpParams params = httpClient.getParams();
	    // Both the connect and the read timeout are 120000 ms, i.e. two minutes each.
	    HttpConnectionParams.setConnectionTimeout(params, 120000);
	    HttpConnectionParams.setSoTimeout(params, 120000);
	    		    
	    HttpPost httpRequest = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetBeneficiaryListForMapping"); 
		    
	    List <NameValuePair> nvps = new ArrayList <NameValuePair>();
	    nvps.add(new BasicNameValuePair("strRequest", requestXml));

	    // The whole XML travels as one URL-encoded form field named strRequest, in UTF-8.
	    httpRequest.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));	    
	    
	    HttpEntity entity;
	    try {
	    HttpResponse response = httpClient.execute(httpRequest);
	    		    		    
	    entity = response.getEntity();
		if (entity != null) {
			// The reply is upper-cased once here, so every tag lookup and every returned value is
			// in upper case.
			responseXml = EntityUtils.toString(entity).toUpperCase();
		}
	    } finally {
	    	// The connection manager is shut down in finally, so it is released even when execute
	    	// or reading the entity throws.
	    	httpClient.getConnectionManager().shutdown();
	    }
		if (entity != null) {
			
			// An HTML page instead of XML ends the load with loadStatus 1 and no error text, and
			// the static lists keep whatever they held before.
			if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
				loadStatus=1;
				return;					  
			}
		}
		// If no reply body arrived, responseXml is still null and this call throws, which the
		// thread's catch turns into errMsg5. Without the marker past the first character, no list
		// is built.
		if (responseXml.indexOf("VSTLRESPONSE") > 0 ) {
			
			// The lists are cleared only here, after a valid reply, because they are static and
			// would otherwise keep the accounts of an earlier load.
			accountNumbers.clear();//add select
			accountNumbers.add(0, getResources().getString(R.string.select));
			
			accountNames.clear();//add select
			accountNames.add(0, "0");
			
			accountUserIds.clear();//add select				
			accountUserIds.add(0, "0");

			// Only RESULTCODE 0 fills the lists; any other code leaves just the placeholder
			// entries and shows RESULTDESC.
			if (getTagValue(responseXml,"RESULTCODE").equals("0")) {
				
				// COUNT gives the number of numbered ACNOn/NAMEn/USERIDn/STATUSn groups; a
				// non-numeric value throws NumberFormatException out to the thread's catch.
				int userCount=Integer.parseInt(getTagValue(responseXml,"COUNT"));
										
				String acno = "";
				String name = "";
				String userId = "";
				String status = "";		
		
                Boolean acnoAvailable = true;
                int i=0;
                int accountCount=0;
                // Reset so that accounts from a previous load do not count as already seen.
                seenAccounts = new HashMap<String, String>();
                
                // Rows are read with 1-based tag suffixes, from ACNO1 up to ACNO<COUNT>. Trace:
                // rows (A,U1,1), (A,U2,0), (B,U3,1) give accountNumbers [select,A,B] and
                // accountUserIds ["0","U1","U3"]; U2 is left out because its status is not 1.
                for(String tagName=null;(i+1)<=userCount;i++){

                	tagName="ACNO" + Integer.toString(i+1);
                	acno = getTagValue(responseXml,tagName);

                	tagName="NAME" + Integer.toString(i+1);
                	name = getTagValue(responseXml,tagName);
                	
                	tagName="USERID" + Integer.toString(i+1);
                	userId = getTagValue(responseXml,tagName);
                	
                	tagName="STATUS" + Integer.toString(i+1);
                	status = getTagValue(responseXml,tagName);
                	
                    // A repeated account number adds its user to the list currently being built,
                    // so grouping is right only when the rows of one account are consecutive.
                    if(seenAccounts!=null && seenAccounts.get(acno)!=null && seenAccounts.get(acno).length()!=0)
                    	acnoAvailable = false; 
                    else
                    	acnoAvailable = true;
                				
					if(acnoAvailable){//New Ac no
						accountCount++;
						// Reaching a new account completes the previous one, so its collected IDs
						// are saved at index accountCount-1 before the collector is reset. In the
						// trace above, reaching B saves "U1,", trimmed to "U1", at index 1.
						if(accountCount>1){
							if(selectedUserIds.length()>1)
								selectedUserIds=selectedUserIds.substring(0, selectedUserIds.length()-1);
							// The trailing comma was removed just above only when the text is
							// longer than one character, so an account with no mapped users stores
							// an empty string.
							accountUserIds.add(accountCount-1, selectedUserIds);
							selectedUserIds="";
						}
						
						// The first row of an account supplies its number and name; later rows for
						// the same account add only user IDs.
						seenAccounts.put(acno, acno);
						accountNumbers.add(accountCount, acno);
						accountNames.add(accountCount, name);
													
						// The leading comma and the surrounding commas make the test match whole
						// IDs: with "U12," collected, ",U12," does not contain ",U1,", so U1 is
						// still added.
						if(!("," + selectedUserIds).contains("," + userId + ",") && status.equals("1")){ //1 means mapped
							selectedUserIds=selectedUserIds+userId+",";
						}
					}
					else{ //Add to the previous userId list
						// Same whole-ID duplicate test as for a new account, applied to the
						// account still being collected.
						if(!("," + selectedUserIds).contains("," + userId + ",") && status.equals("1")){ //1 means mapped
							selectedUserIds=selectedUserIds+userId+",";
						}
					}						
				}
                
                // The user list of the last account is only complete after the loop
                if(accountCount>0){
                	if(selectedUserIds.length()>1)
                		selectedUserIds=selectedUserIds.substring(0, selectedUserIds.length()-1);
                	// Stores the last account at index accountCount; in the trace that is "U3" at
                	// index 2, which keeps all three lists the same length.
                	accountUserIds.add(accountCount, selectedUserIds);
                }
								
			}
			else{
				// On a non-zero RESULTCODE the service description becomes the error text, which
				// onCreate also shows once loading ends.
				errorMessage = getTagValue(responseXml,"RESULTDESC");
				statusText.setText(errorMessage);	
			}
			// Both outcomes of the marker test set loadStatus 1, releasing the wait loop in
			// onCreate.
			loadStatus=1;	
		}
		else{
			loadStatus=1;
		}
	}	
	
	/**
	 * Non-cancellable wait dialog shared by Change and Submit; each one's Handler dismisses it
	 * when its worker reports back.
	 */
	ProgressDialog progressDialog41;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to be called before setContentView below, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		
		LayoutInflater layoutInflater = LayoutInflater.from(this); 
		View parentView = layoutInflater.inflate(R.layout.beneficiarymapping, null); 
		setContentView(parentView); 
		
		// Starts empty rather than null so that the later length checks work before any request
		// has run.
		errorMessage="";
		statusText=(TextView)findViewById(R.id.strMsg);
		accountTable=(TableLayout)findViewById(R.id.tblAcList);
				
		mappingFrame=(FrameLayout)findViewById(R.id.frameLayout1);
		beneficiaryTable=(TableLayout)findViewById(R.id.tblList);
				
		final Spinner spinnerFrom = (Spinner) findViewById(R.id.cmbAcNo);
		final TextView accountNameView	= (TextView) findViewById(R.id.txtAcName);
		final TextView mappedView	= (TextView) findViewById(R.id.txtCurrMapped);
		
		changeButton=(Button) findViewById(R.id.btnChange);
		submitButton=(Button) findViewById(R.id.btnSubmit);
		cancelButton=(Button) findViewById(R.id.btnCancel);

        
        // Initial state: the account section is visible, and the Change button and the user table
        // stay hidden until an account is picked.
        accountTable.setVisibility(View.VISIBLE);
    	changeButton.setVisibility(View.GONE);
    	mappingFrame.setVisibility(View.GONE);
        
		// selectedUserIds must be "" before the loader starts, because the loader appends to it
		// and calls length() on it.
		selectedAccountNo = "";
		selectedUserIds = "";
		pendingMapping = "";
		
		// Any exception from the load, including a missing reply or a bad COUNT, is turned into
		// errMsg5 here, and loadStatus is still set to 1 so the wait ends.
		final Thread loadThread = new Thread() {
			@Override
			public void run() {
				try {
					loadBeneficiaryMapping();
				} catch (Exception e) {
					errorMessage = getResources().getString(R.string.errMsg5);
					loadStatus=1;
				}
			}
		};

		loadThread.start();
		
		/* Hold on to looping until the list is loaded */
		while (loadStatus < 1){};
		// errorMessage was set either by a failed RESULTCODE or by the loader's catch; an HTML
		// error page leaves it empty.
		if (errorMessage != null && errorMessage.length() > 0)
			statusText.setText(errorMessage);

		// Spinner From Account
		accountAdapter = new ArrayAdapter <String> (this, android.R.layout.simple_spinner_item, accountNumbers);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The adapter wraps the static accountNumbers list itself, so the spinner shows exactly
		// what the loader put there, with the placeholder at position 0.
		spinnerFrom.setAdapter(accountAdapter);
		spinnerFrom.setClickable(true);
		spinnerFrom.requestFocus(0);
 
		// Created once per screen and reused by both the Change and the Submit flow.
		progressDialog41 = new ProgressDialog(this);
		progressDialog41.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog41.setTitle(R.string.bank_name);
		progressDialog41.setIndeterminate(true);
		progressDialog41.setIcon(R.drawable.icon);
		progressDialog41.setCancelable(false); 
		
		/************************************************ Bottom navigation bar *********************************************************/
		ImageView signOutImage = (ImageView) this.findViewById(R.id.imageViewSignOut);
		// Sign-out is passed to the shared exit dialog helper with this activity as context.
		signOutImage.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				showExitDialog(beneficiarymapping.this);
			}
		});
		
		// Home just finishes this activity, going back to whatever screen opened it.
		ImageView homeImage = (ImageView) this.findViewById(R.id.imageViewHome);
		homeImage.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				finish();
			}
		});

		// One builder is shared by every message box; each caller sets the message and then shows
		// it, and the OK button only dismisses.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.bank_name);
		builder.setNeutralButton(R.string.ok, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		spinnerFrom.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView <?> arg0, View arg1, int pos, long arg3) {	
				// Position 0 is the placeholder, so it clears the detail fields and hides Change;
				// any other position reads the same index from accountNames and accountUserIds.
				if(pos==0){
					accountNameView.setText("");
					mappedView.setText("");
			        changeButton.setVisibility(View.GONE);
				}
				else{
					accountNameView.setText(accountNames.get(spinnerFrom.getSelectedItemPosition()));
					mappedView.setText(accountUserIds.get(spinnerFrom.getSelectedItemPosition()));
					changeButton.setVisibility(View.VISIBLE);
				}
			}
			public void onNothingSelected(AdapterView <?> arg0) {}
		});
		
		changeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The network check comes first, so with no connection nothing else is checked.
				if (!isNetworkAvailable(beneficiarymapping.this)) {
					builder.setMessage(R.string.connotavailable);
					builder.show();
				}
				else if (spinnerFrom.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select))) {
					builder.setMessage(R.string.plsselectacno);				
					builder.show();
					spinnerFrom.requestFocus(0);
					selectedAccountNo = "";					
				}
				else{
					// buildUserListRequest reads this field when the worker runs, so it must be
					// set before the thread starts.
					selectedAccountNo = spinnerFrom.getSelectedItem().toString();
					
					progressDialog41.show();

					// Created here on the UI thread, so handleMessage runs on the main thread and
					// may touch views; the worker only fills the shared fields and sends message
					// 0.
					final Handler handler = new Handler() {
						@SuppressWarnings("deprecation")
						@Override
						public void handleMessage(Message msg) {
							progressDialog41.dismiss();
							beneficiaryTable.removeAllViews();
							// A non-empty errorMessage resets the screen to account selection with
							// the placeholder selected; otherwise responseXml holds a reply whose
							// RESULTCODE was 0.
							if (errorMessage.length() > 0) {															
								
								statusText.setText(errorMessage);
								spinnerFrom.setSelection(0);
								accountTable.setVisibility(View.VISIBLE);
						    	changeButton.setVisibility(View.GONE);
						    	mappingFrame.setVisibility(View.GONE);

							} else {
								statusText.setText("");
								
								TableRow.LayoutParams tbRowParams = new TableRow.LayoutParams();
								tbRowParams.weight = 1;
								tbRowParams.width = LayoutParams.WRAP_CONTENT;
																				
								// COUNT here counts users of the selected account, a different
								// meaning from the COUNT of the account list.
								int itemCount=Integer.parseInt(getTagValue(responseXml,"COUNT"));

								// A successful reply with COUNT 0 only shows the not-found text
								// and leaves the account section in view.
								if(itemCount==0){									
									statusText.setText(R.string.recnotfound);
								}
								else{
	
									int i=0;						    	
									// Each user gets four rows: a checkbox labelled with the user
									// ID, the name, the EMAILn value, and a blank white spacer.
									// View IDs come from i+1 multiplied by 101, 102, 103 or 108,
									// plus 1 or 2 for the cells.
									for(String tagName=null, valueReceived=null, mappedStatus=null;(i+1)<=itemCount;i++){
									
										TableRow row1 = new TableRow(beneficiarymapping.this);
										row1.setId(101*(i+1));
										row1.setPadding(3, 3, 3, 3);
										row1.setBackgroundColor(Color.parseColor("#ccecff"));
										
										TextView textStrCaption1= new TextView(beneficiarymapping.this);
										textStrCaption1.setId(101*(i+1)+1);
										textStrCaption1.setText(R.string.userid);
										textStrCaption1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
										textStrCaption1.setTextColor(Color.parseColor("#065480"));
										textStrCaption1.setPadding(0, 0, 5, 0);
										row1.addView(textStrCaption1);
										
										tagName="USERID" + Integer.toString(i+1);
										valueReceived = getTagValue(responseXml,tagName);		  
										
										CheckBox checkBox1= new CheckBox(beneficiarymapping.this); 
										
									    checkBox1.setId(101*(i+1)+2);
																			
									    tagName="STATUS" + Integer.toString(i+1);
										mappedStatus = getTagValue(responseXml,tagName);										
	
										// The checkbox starts from STATUSn, and the same status is
										// written into the mapping string, so string and
										// checkboxes agree before any click.
										if(mappedStatus.equals("1")){
											checkBox1.setChecked(true);
											pendingMapping+=valueReceived+"^1,";
										}
										else{
											checkBox1.setChecked(false);
											pendingMapping+=valueReceived+"^0,";
										}
										
										// Clicks go to onCheckBoxClick, which finds the user by
										// the checkbox text, so that text must stay the exact user
										// ID.
										checkBox1.setOnClickListener(new OnClickListener (){
									        public void onClick(View view) {
												onCheckBoxClick(view);
									        }
									    });
										
										
										// The checkbox text is the USERIDn value, upper-cased like
										// the rest of the reply.
										checkBox1.setText(valueReceived);
										checkBox1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
										checkBox1.setTextColor(Color.parseColor("#242424"));
										
										checkBox1.setLayoutParams(tbRowParams);
										row1.addView(checkBox1);
										beneficiaryTable.addView(row1, new TableLayout.LayoutParams(
												LayoutParams.WRAP_CONTENT,
												LayoutParams.WRAP_CONTENT));
										
										
										/************************** ************** Second Row *********************************************************/
										
										TableRow row2 = new TableRow(beneficiarymapping.this);
										row2.setId(102*(i+1));
										row2.setPadding(3, 3, 3, 3);
										row2.setBackgroundColor(Color.parseColor("#e6f4ff"));

										TextView textStrCaption2 = new TextView(beneficiarymapping.this);
										textStrCaption2.setId(102*(i+1)+1);
										textStrCaption2.setText(R.string.UserName);
										textStrCaption2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
										textStrCaption2.setTextColor(Color.parseColor("#065480"));
										textStrCaption2.setPadding(0, 0, 5, 0);
										row2.addView(textStrCaption2);

										tagName="NAME" + Integer.toString(i+1);
										valueReceived = getTagValue(responseXml,tagName); 
										
										TextView textStrRec2 = new TextView(beneficiarymapping.this);
										
										textStrRec2.setId(102*(i+1)+2);

										textStrRec2.setText(valueReceived);
										textStrRec2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
										textStrRec2.setTextColor(Color.parseColor("#242424"));
										textStrRec2.setLayoutParams(tbRowParams);
										row2.addView(textStrRec2);
										beneficiaryTable.addView(row2, new TableLayout.LayoutParams(
												LayoutParams.WRAP_CONTENT,
												LayoutParams.WRAP_CONTENT));

										/************************************ Third Row *********************************************************/
										
										TableRow row3 = new TableRow(beneficiarymapping.this);
										row3.setId(103*(i+1));
										row3.setPadding(3, 3, 3, 3);
										row3.setBackgroundColor(Color.parseColor("#ccecff"));

										TextView textStrCaption3 = new TextView(beneficiarymapping.this);
										textStrCaption3.setId(103*(i+1)+1);
										textStrCaption3.setText(R.string.bEmailid);
										textStrCaption3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
										textStrCaption3.setTextColor(Color.parseColor("#065480"));
										textStrCaption3.setPadding(0, 0, 5, 0);
										row3.addView(textStrCaption3);

										tagName="EMAIL" + Integer.toString(i+1);
										valueReceived = getTagValue(responseXml,tagName); 
										
										TextView textStrRec3 = new TextView(beneficiarymapping.this);
										
										textStrRec3.setId(103*(i+1)+2);

										textStrRec3.setText(valueReceived);
										textStrRec3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
										textStrRec3.setTextColor(Color.parseColor("#242424"));
										textStrRec3.setLayoutParams(tbRowParams);
										row3.addView(textStrRec3);
										beneficiaryTable.addView(row3, new TableLayout.LayoutParams(
												LayoutParams.WRAP_CONTENT,
												LayoutParams.WRAP_CONTENT));
										
										/************************************ End of row : Blank *****************************************************/
										
										TableRow row4 = new TableRow(beneficiarymapping.this);
										row4.setId(108*(i+1));
										row4.setPadding(3, 3, 3, 3);
										row4.setBackgroundColor(Color.WHITE);

										TextView textStrCaption6 = new TextView(beneficiarymapping.this);
										textStrCaption6.setId(108*(i+1)+1);
										textStrCaption6.setText("");
										textStrCaption6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
										textStrCaption6.setTextColor(Color.WHITE);
										textStrCaption6.setPadding(0, 0, 5, 0);
										row4.addView(textStrCaption6);

										TextView textStrRec6 = new TextView(beneficiarymapping.this);										
										textStrRec6.setId(108*(i+1)+2);

										textStrRec6.setText("");
										textStrRec6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
										textStrRec6.setTextColor(Color.WHITE);
										textStrRec6.setLayoutParams(tbRowParams);
										row4.addView(textStrRec6);
										beneficiaryTable.addView(row4, new TableLayout.LayoutParams(
												LayoutParams.FILL_PARENT,
												LayoutParams.WRAP_CONTENT));
										
									}		
		
									// currentMapping is the copy the checkboxes edit and Submit
									// sends, e.g. "U1^1,U2^0,".
									currentMapping = pendingMapping;
									System.out.println("New Mapped: " + currentMapping);
									
									// Only a non-empty user list switches to the mapping frame,
									// hiding the account section.
									accountTable.setVisibility(View.GONE);
							    	changeButton.setVisibility(View.GONE);
							    	mappingFrame.setVisibility(View.VISIBLE);
								}
							}
						}
					};
					// Each path below sends message 0 exactly once and returns, so the progress
					// dialog is always dismissed.
					Thread userListThread = new Thread() {
						@Override
						public void run() {
							HttpClient httpClient = null;
							try {
								
								// Cleared first so that a success reached below leaves it empty
								// for the handler.
								errorMessage = "";
								// Null: with no reply the check below throws and the catch
								// reports errMsg5.
								responseXml = null;

								// Signed and wrapped the same way as the load request, with ACNO
								// added.
								requestXml = buildUserListRequest();
								requestSignature = sha512Safe(requestXml);
								requestXml = appendChecksum(requestXml, requestSignature);
								
					 			// Created inside the try so that the finally can tell from null
					 			// whether there is a client to shut down.
					 			httpClient = new DefaultHttpClient();
								
								//Set time out
								HttpParams params = httpClient.getParams();
							    HttpConnectionParams.setConnectionTimeout(params, 120000);
							    HttpConnectionParams.setSoTimeout(params, 120000);
							    		    
							    HttpPost httpRequest = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetUserListForBeneficiaryAcNo"); 							    
							    List <NameValuePair> nvps = new ArrayList <NameValuePair>();
							    nvps.add(new BasicNameValuePair("strRequest", requestXml));

							    httpRequest.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			
							    HttpResponse response = httpClient.execute(httpRequest);
			 			    
							    HttpEntity entity = response.getEntity();
								if (entity != null){
								
									// Upper-cased so that the tag names below and the handler's
									// COUNT, USERIDn, STATUSn, NAMEn and EMAILn lookups match.
									responseXml = EntityUtils.toString(entity).toUpperCase();
									
									// errMsg1 is used for a page starting with <!DOCTYPE and
									// errMsg2 for an HTML error title.
									if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
										if (responseXml.toUpperCase().startsWith("<!DOCTYPE"))
											errorMessage = getResources().getString(R.string.errMsg1);
										else
											errorMessage = getResources().getString(R.string.errMsg2);												
									  
										handler.sendEmptyMessage(0);
									  	
										return;					  
									}
								}

								// With a marker present, RESULTCODE decides: 0 leaves errorMessage
								// empty for the table path, anything else carries RESULTDESC.
								if (responseXml.indexOf("VSTLRESPONSE") > 0 ) {
									
									if (getTagValue(responseXml,"RESULTCODE").equals("0")) {

										errorMessage = "";
										handler.sendEmptyMessage(0);
										return;
									}
									else{
										errorMessage = getTagValue(responseXml,"RESULTDESC");
										handler.sendEmptyMessage(0);
										return;
									}
									
								}
								else{
									// A reply without the marker is reported with errMsg3.
									errorMessage = getResources().getString(R.string.errMsg3);								
									handler.sendEmptyMessage(0);
									return;
								}
							}catch(Exception e) {
								e.printStackTrace();
								errorMessage = getResources().getString(R.string.errMsg5);
								handler.sendEmptyMessage(0);
								return;						
							} finally {
								// Runs after each return above as well, so the connection manager
								// is shut down whichever path ran.
								if (httpClient != null)
									httpClient.getConnectionManager().shutdown();
							}
						}
					};
					userListThread.start();
				}	
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Prints the mapping that is about to be sent, to standard output.
				System.out.println("Mapped User: " + currentMapping);
				
				if (!isNetworkAvailable(beneficiarymapping.this)) {
					builder.setMessage(R.string.connotavailable);
					builder.show();
				}
				else{
					// The spinner is not reset by Change, so this is normally the account whose
					// users were just edited.
					selectedAccountNo = spinnerFrom.getSelectedItem().toString();
					
					progressDialog41.show();

					// Every result ends on the same screen: only the status text is left visible,
					// whether it shows success or an error.
					final Handler handler = new Handler() {
						@SuppressWarnings("deprecation")
						@Override
						public void handleMessage(Message msg) {
							progressDialog41.dismiss();
							beneficiaryTable.removeAllViews();
							// On success errorMessage holds the beneficiaryadded text instead of
							// being empty, so success is shown here too.
							if (errorMessage.length() > 0) {															
								
								statusText.setText(errorMessage);																
							}
							else
								statusText.setText("");	
							
							accountTable.setVisibility(View.GONE);
					    	changeButton.setVisibility(View.GONE);
							mappingFrame.setVisibility(View.GONE);
						}
					};
					// Same request pattern as the user-list worker, with a different request type
					// and endpoint.
					Thread submitThread = new Thread() {
						@Override
						public void run() {
							HttpClient httpClient = null;
							try {
								
								errorMessage = "";
								// Null: with no reply the check below throws and the catch
								// reports errMsg5.
								responseXml = null;

								// A new request number for the update, like the other requests.
								UUID uniqueId = UUID.randomUUID();
								String uniqueReqID = uniqueId.toString();								
								
								// MAPPINGLIST carries currentMapping exactly as edited, one
								// "id^1," or "id^0," pair per listed user; CUSTID adds customerId.
								requestXml = "<VSTLREQUEST>" +
											"<REQUESTTYPE>UPDATEBENIFICIARYMAPPING" + 
											"</REQUESTTYPE>" +
											"<UNIQUEREQNO>" + 
											uniqueReqID + 
											"</UNIQUEREQNO>" +						
											"<PROGID>" + 
											"45" + 
											"</PROGID>" +
											"<CHANNEL>" + 
											"MB" + 
											"</CHANNEL>" +
											"<SUBCHANNEL>" + 
											"MB" + 
											"</SUBCHANNEL>" +	
											"<USERALPHACODE>" + 
											currentUserId + 
											"</USERALPHACODE>" +
											"<ACNO>" + 
											selectedAccountNo + 
											"</ACNO>" +	
											"<CUSTID>" + 
											customerId + 
											"</CUSTID>" +
											"<MAPPINGLIST>" + 
											currentMapping + 
											"</MAPPINGLIST>" +
											sessionTags +														
											"</VSTLREQUEST>";

								requestSignature = sha512Safe(requestXml);

								requestXml = appendChecksum(requestXml, requestSignature);
									
					 			httpClient = new DefaultHttpClient();
								
								//Set time out
								HttpParams params = httpClient.getParams();
							    HttpConnectionParams.setConnectionTimeout(params, 120000);
							    HttpConnectionParams.setSoTimeout(params, 120000);
							    		    
							    HttpPost httpRequest = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/UpdateBenificiaryMapping"); 
							    
							    List <NameValuePair> nvps = new ArrayList <NameValuePair>();
							    nvps.add(new BasicNameValuePair("strRequest", requestXml));
							    
							    httpRequest.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			
							    HttpResponse response = httpClient.execute(httpRequest);
			 			    
							    HttpEntity entity = response.getEntity();
								if (entity != null){
								
									responseXml = EntityUtils.toString(entity).toUpperCase();
									
									if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
										if (responseXml.toUpperCase().startsWith("<!DOCTYPE"))
											errorMessage = getResources().getString(R.string.errMsg1);
										else
											errorMessage = getResources().getString(R.string.errMsg2);												
									  
										handler.sendEmptyMessage(0);
									  	
										return;					  
									}
								}

								if (responseXml.indexOf("VSTLRESPONSE") > 0 ) {
									
									if (getTagValue(responseXml,"RESULTCODE").equals("0")) {

										// Success is reported through errorMessage, which the
										// handler always shows.
										errorMessage = getResources().getString(R.string.beneficiaryadded);
										handler.sendEmptyMessage(0);
										return;
									}
									else{
										// A non-zero RESULTCODE shows the service's RESULTDESC.
										errorMessage = getTagValue(responseXml,"RESULTDESC");
										handler.sendEmptyMessage(0);
										return;
									}
									
								}
								else{
									// Without the response marker the generic errMsg3 text is
									// shown.
									errorMessage = getResources().getString(R.string.errMsg3);								
									handler.sendEmptyMessage(0);
									return;
								}
							}catch(Exception e) {
								e.printStackTrace();
								errorMessage = getResources().getString(R.string.errMsg5);
								handler.sendEmptyMessage(0);
								return;						
							} finally {
								if (httpClient != null)
									httpClient.getConnectionManager().shutdown();
							}
						}
					};
					submitThread.start();
				}	
			}
		});
		
		// Cancel drops any edits and goes back to account selection without contacting the
		// service.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Clearing pendingMapping keeps the next Change from appending to pairs built for
				// an earlier account.
				selectedUserIds = "";
				pendingMapping = "";
				currentMapping = "";
				
				statusText.setText("");

				accountTable.setVisibility(View.VISIBLE);
		    	// Change stays visible here, while the spinner keeps its current selection.
		    	changeButton.setVisibility(View.VISIBLE);
				mappingFrame.setVisibility(View.GONE);
			}
		});
		
	}
	
	/**
	 * Flips one user's flag in currentMapping. Trace: "U1^1,U2^0," and U2 checked gives
	 * ",U1^1,U2^0,", whose ",U2^0," is replaced and the added comma dropped, giving "U1^1,U2^1,".
	 */
	public void onCheckBoxClick(View view) { 
	    CheckBox chkBx = (CheckBox) view; 
	    // The user ID is read back from the checkbox text that the Change handler set.
	    String sID     = chkBx.getText().toString(); //Selected UserId

	    System.out.println("Mapped: " + currentMapping);
	    
	    System.out.println("UID: " + sID);
	    
	    // A checked box either adds a new "id^1," pair or turns that user's ^0 into ^1.
	    if (chkBx.isChecked()) {	      	 
	    	// Presence is tested on the whole user ID entry.
	    	if(!("," + currentMapping).contains("," + sID + "^")){	  
	    		currentMapping = currentMapping + sID + "^1,";
	    	}
	    	else{
	    		// The leading comma lets the first pair match the same comma-bounded pattern as
	    		// the others; substring(1) then removes it again.
	    		currentMapping = ("," + currentMapping).replace("," + sID + "^0,", "," + sID + "^1,").substring(1);
	    	}
	    }
	    else {	  	  
	    	// Unchecking turns ",id^1," into ",id^0,". A user who has no pair gets none, since
	    	// replace finds nothing to change.
	    	currentMapping = ("," + currentMapping).replace("," + sID + "^1,", "," + sID + "^0,").substring(1);
	    }	    
	    
	    System.out.println("New Mapped: " + currentMapping);
	}
	
	/**
	 * This and the following lifecycle overrides only call the superclass and add no behaviour.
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
	
	@Override
	public void onPause() {
		super.onPause();
	}	
	
}

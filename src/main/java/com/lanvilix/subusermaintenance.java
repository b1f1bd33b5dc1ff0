/*
 * Shows the logged-in user's sub users in an active and an inactive table on two swipeable pages,
 * and lets each sub user be switched to the other state. onCreate builds the pages, runs
 * loadSubUserList on a worker thread and spins until the volatile loadStage reaches 2. Each row's
 * action link carries "id$name$flag" in its tag. onLinkClick parses that tag, runs
 * enableDisableUser on another thread, spins until loadStage reaches 1, then restarts the activity
 * so the lists reload. Both request methods share requestXml, lastRequestPayload and responseXml.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class subusermaintenance extends SessionActivity{
	
	/**
	 * Status line where loadSubUserList writes the server's result description, the empty-list
	 * text or an error text; the worker thread also writes errMsg5 here when loading throws.
	 */
	TextView messageText;
	/**
	 * Filled by loadSubUserList with four rows per sub user whose ISACTIVE value is 1; found in
	 * pager page 0 during onCreate.
	 */
	TableLayout activeUsersTable;
	/**
	 * Receives the rows of every sub user whose ISACTIVE value is not 1; found in pager page 1.
	 */
	TableLayout inactiveUsersTable;
	
	/**
	 * Holds the request being built, then the version returned by appendChecksum; each request
	 * method overwrites it.
	 */
	private String requestXml = "";
	/**
	 * Result of sha512Safe on the request text before appendChecksum, which receives it as its
	 * second argument.
	 */
	private String lastRequestPayload = "";
	/**
	 * Progress marker written by the worker threads and polled by the UI thread. A finished list
	 * load sets 2 (also on IOException), and a finished enable/disable request sets 1. Volatile, so
	 * that the UI thread's wait sees the worker's write.
	 */
	volatile Integer loadStage = 0;
	/**
	 * Raw reply body, upper-cased once read. enableDisableUser resets it to "" before posting;
	 * loadSubUserList does not, so a reply without an entity leaves the previous value here.
	 */
	String responseXml = null;
	/**
	 * Sub-user code from the tapped link's tag, sent as USERALPHACODE by enableDisableUser.
	 */
	String selectedUserCode = null;
	/**
	 * State to send as ISACTIVE: "0" from links in the active table, "1" from links in the
	 * inactive table.
	 */
	String targetActiveFlag = null;
	/**
	 * Null means the enable/disable request succeeded; otherwise it holds the text onLinkClick
	 * shows in a toast.
	 */
	String enableDisableError = null;
	/**
	 * Set up in onCreate as an indeterminate, non-cancelable dialog with the wait message and the
	 * bank name as title.
	 */
	ProgressDialog progressDialog116;

	/**
	 * Builds the screen and the two list pages, then blocks until the first list load has
	 * finished.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, so these two
		// calls must stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LayoutInflater mInflater = LayoutInflater.from(this);

		View viewToLoad = mInflater.inflate(
				R.layout.subusermaintenance, null);
		this.setContentView(viewToLoad);
		
		messageText = (TextView) findViewById(R.id.strMsg);
		ImageView imageOut = (ImageView) findViewById(R.id.imageViewSignOut);
		// The sign-out image hands this activity to showExitDialog, inherited from
		// SessionActivity.
		imageOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDialog(subusermaintenance.this);
			}

		});
		ImageView imageBack = (ImageView) findViewById(R.id.imageViewHome);
		// The home image only finishes this activity.
		imageBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				subusermaintenance.this.finish();					
			}
		});
		
		
		// pages and titles are paired by index, so page 0 is the active list and page 1 the
		// inactive list; reordering one array without the other mislabels the tabs.
		int[] pages = {R.layout.subuseractivelist, R.layout.subuserinactivelist};
		String titles[] = {getResources().getString(R.string.activelist),
								 getResources().getString(R.string.inactivelist)};
		ArrayList<View> viewArray = new ArrayList<View>();
		// Each page layout is inflated without a parent; the adapter receives the views in the
		// order of pages.
		LayoutInflater inflater =(LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for(int i=0; i<pages.length; i++) {
			viewArray.add(inflater.inflate(pages[i], null)); 
		}
		TabPagerAdapter userlistPager = new TabPagerAdapter(subusermaintenance.this, viewArray, titles);
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.userlistpager);
		viewPager.setAdapter(userlistPager);
		
		
		// Tab-strip styling only: no full-width underline, a custom indicator and background
		// colour, and 12dip title text.
		PagerTabStrip pagerTab = PagerTabStrip.class.cast(findViewById(R.id.pts_main));
	    pagerTab.setDrawFullUnderline(false);
	    pagerTab.setTabIndicatorColor(Color.parseColor("#ffc809"));
	    pagerTab.setBackgroundColor(Color.parseColor("#1fbba6"));
	    pagerTab.setTextSpacing(2);
	    pagerTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		
		// findViewInPage takes a page index, so 0 and 1 must match the order of the pages array.
		activeUsersTable = (TableLayout) userlistPager.findViewInPage(0, R.id.tblActiveList);
		inactiveUsersTable = (TableLayout) userlistPager.findViewInPage(1, R.id.tblInactiveList);		
		

        progressDialog116 = new ProgressDialog(this);
        progressDialog116.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog116.setTitle(R.string.bank_name);
        progressDialog116.setIndeterminate(true);
    	progressDialog116.setIcon(R.drawable.icon);
        progressDialog116.setCancelable(false);
        
        // A dialog builder with the bank-name title and an OK button that only dismisses the
        // dialog.
        Builder alertBox = new AlertDialog.Builder(this);
        alertBox.setTitle(R.string.bank_name);
        alertBox.setNeutralButton( R.string.ok,
								  new DialogInterface.OnClickListener() {
					                 public void onClick(DialogInterface dialog, int whichButton) {
					                            dialog.dismiss();
					                 }
						});
		
		// Any exception from loadSubUserList, including a network IOException or a
		// NumberFormatException from a bad count, puts errMsg5 in messageText. The finally block
		// sets loadStage to 2 on every path, which is what ends the wait below.
		Thread loadThread = new Thread() {
			@Override
			public void run() {
				try {
					loadSubUserList();
				} catch (Exception e) {
					messageText.setText(R.string.errMsg5);
				} finally {
					loadStage = 2;
				}
			}
		};
		// The thread starts before the wait loop, which only checks loadStage and has no timeout.
		loadThread.start();
		// Blocks onCreate until loadSubUserList has returned, its rows built, whichever way it ends.
		while (loadStage < 2 ) {
		    // busy-wait on the load stage set by the worker thread
		} 

	}

	/**
	 * These five lifecycle overrides only pass through to SessionActivity.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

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

	
	/**************************************************************** 
	* This method is called on the click of sub user action link *
	*****************************************************************/
	
	public void onLinkClick(View targetView) 
	{
		// The tag is "USERID$NAME$FLAG" as set in loadSubUserList; "AB12$TELLER$0" gives code
		// AB12, name TELLER and flag 0. The $ is escaped because split takes a regular expression,
		// in which a bare $ marks the end of input. A name containing $ splits into extra parts,
		// and the flag read from index 2 is then a piece of the name.
		String linkUSER = targetView.getTag().toString();
		String[] userInformation = linkUSER.split("\\$");
		selectedUserCode = userInformation[0];
		String userName = userInformation[1];
		targetActiveFlag = userInformation[2];
		// Cleared so that an error from an earlier tap cannot be toasted again after a successful
		// request.
		enableDisableError = null;
		// The list load left 2 here: start below 1, so that the wait below lasts until the bank answers.
		loadStage = 0;
		// An exception from enableDisableUser becomes errMsg5. The finally block sets loadStage to
		// 1 whatever happens, so the wait below always ends once the thread is done.
		Thread processThread = new Thread() {
				@Override
				public void run() {
					try {
						enableDisableUser();
					}
					catch (Exception e) {
						enableDisableError = getResources().getString(R.string.errMsg5);
					}
					finally {
						loadStage = 1;
					}
				}
			};
		processThread.start();
		// The UI thread spins here until the worker's finally block has run, so enableDisableError
		// is final when it is read below.
		while (loadStage < 1 ) {
		    // busy-wait on the load stage set by the worker thread
		}	
		if (enableDisableError != null) {
			Toast.makeText(getApplicationContext(), enableDisableError, Toast.LENGTH_LONG).show();
		}
		// Finishing and starting a fresh instance runs onCreate again, which reloads both lists
		// and shows the changed state.
		subusermaintenance.this.finish();
		Intent i = new Intent(this, subusermaintenance.class);
		startActivity(i);
	}
	
	
	/**************************************************************** 
	* This method is used to send request to 
	* server to enable or disable the selected sub user *
	*****************************************************************/
	
	private void enableDisableUser() throws IOException {
		
		 // The user code and flag come from the tapped row's tag and are escaped by xmlText.
		 // currentUserId and sessionTags are inserted as they are.
		 requestXml = "<VSTLREQUEST><REQUESTTYPE>ENABLEDISABLEUSER</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>29</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"+currentUserId+"</USERIDLOG><USERALPHACODE>"+xmlText(selectedUserCode)+"</USERALPHACODE><ISACTIVE>"+xmlText(targetActiveFlag)+"</ISACTIVE>" + sessionTags + "</VSTLREQUEST>";
		 // The request as built so far is passed to sha512Safe. The result is kept, and then
		 // passed with the request to appendChecksum, whose return value becomes the body that is
		 // sent.
		 lastRequestPayload = sha512Safe(requestXml);
		 requestXml = appendChecksum(requestXml, lastRequestPayload);		 	
		
		// Create HTTP Client
		 HttpClient httpClient = new DefaultHttpClient();
		 HttpParams httpParameters = httpClient.getParams();
		 // Both the connection timeout and the socket read timeout are 120000 ms, that is two
		 // minutes each.
		 HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
		 HttpConnectionParams.setSoTimeout(httpParameters, 120000);
		 HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Login.asmx/EnableDisableUser");
		// Add data
		 List nameValuePairs = new ArrayList();
		 // The whole XML travels as the single form field strRequest, URL-encoded as UTF-8 below.
		 nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));

		 httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
		 HttpEntity responseEntity;
		 // Starting from "" means a reply with no entity fails the VSTLRESPONSE test below and
		 // ends with errMsg7.
		 responseXml = "";
		 try {
			 // The connection manager is shut down in finally, even when execute throws. The
			 // IOException still reaches the worker thread, which turns it into errMsg5.
			 responseEntity = httpClient.execute(httpPost).getEntity();
			 if (responseEntity != null)
				 responseXml =EntityUtils.toString(responseEntity);
		 } finally {
			 httpClient.getConnectionManager().shutdown();
		 }
		 if (responseEntity != null) {
			 // From here on, tag names and values are matched in upper case, so any RESULTDESC
			 // shown to the user is upper case too.
			 responseXml = responseXml.toUpperCase();
			 // A reply starting with <!DOCTYPE gives errMsg1, and one starting with
			 // <HTML><HEAD><TITLE>ERROR gives errMsg2. Either way the method returns without
			 // reading result tags.
			 if (!(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
				
			 } else {
				 // server side error
				 if (responseXml.toUpperCase().startsWith("<!DOCTYPE"))
					 enableDisableError = getResources().getString(R.string.errMsg1);
				 else
					 enableDisableError = getResources().getString(R.string.errMsg2);
				 return;
			 }
		 }
		 // The test is > 0, not >= 0, so a match at index 0 is rejected. "<VSTLRESPONSE>…" matches
		 // at 1 and passes, but a body beginning with the bare word VSTLRESPONSE would get
		 // errMsg7.
		 if (responseXml.indexOf("VSTLRESPONSE") > 0 ) {
			 String responseCode = getTagValue(responseXml, "RESULTCODE");
			 // A string comparison, so only exactly "0" counts as success here. "00" would be
			 // treated as failure, unlike the numeric check in loadSubUserList.
			 if (responseCode.equals("0")) {
				 return;
			} 
			
			// Any other result code leaves the server's description as the error to toast.
			enableDisableError = getTagValue(responseXml, "RESULTDESC");
			 return;
		} 
		enableDisableError = getResources().getString(R.string.errMsg7);
		 return;
		
	}	
	
	
	/**
	 * TextUtils.htmlEncode escapes characters such as &, < and quotes. A null value stays null,
	 * and the string concatenation then inserts the text "null".
	 */
	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	
	/**************************************************************** 
	* This method is used to send request to 
	* server to get list of sub users for the logged in user *
	*****************************************************************/
	
	private void loadSubUserList() throws IOException {
		// Both tables are emptied first so a reload cannot append to rows from an earlier load.
		activeUsersTable.removeAllViews();
		inactiveUsersTable.removeAllViews();
		// The logged-in user id fills both USERIDLOG and USERALPHACODE, and unlike
		// enableDisableUser no value here goes through xmlText.
		requestXml = "<VSTLREQUEST><REQUESTTYPE>SUBUSERLIST</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>29</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"+currentUserId+"</USERIDLOG><USERALPHACODE>"+currentUserId+"</USERALPHACODE>" + sessionTags + "</VSTLREQUEST>";
		lastRequestPayload = sha512Safe(requestXml);
		requestXml = appendChecksum(requestXml, lastRequestPayload);			
		
		// Create HTTP Client
		 HttpClient httpClient = new DefaultHttpClient();
		 HttpParams httpParameters = httpClient.getParams();
		 HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
		 HttpConnectionParams.setSoTimeout(httpParameters, 120000);
		 HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Login.asmx/GetSubUserList");
		// Add data
		 List nameValuePairs = new ArrayList();
		 nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));

		 httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
		 // responseXml is not reset before this call. If the reply has no entity, the field's
		 // earlier value is parsed: null on a first load makes indexOf throw, and the worker shows
		 // errMsg5.
		 HttpEntity responseEntity;
		 try {
			 responseEntity = httpClient.execute(httpPost).getEntity();
			 if (responseEntity != null)
				 responseXml =EntityUtils.toString(responseEntity);
		 } finally {
			 httpClient.getConnectionManager().shutdown();
		 }
		 if (responseEntity != null) {
			 responseXml = responseXml.toUpperCase();
			 // Same HTML-error detection as in enableDisableUser.
			 if (!(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
				
			 } else {
				// server side error
				 String resultDesc;
				 // errMsg1 is for a <!DOCTYPE reply and errMsg2 for the HTML error page; the
				 // choice is written to messageText instead of being returned.
				 if (responseXml.toUpperCase().startsWith("<!DOCTYPE"))
					 resultDesc = getResources().getString(R.string.errMsg1);
				 else
					 resultDesc = getResources().getString(R.string.errMsg2);
				 messageText.setText(resultDesc);
				 return;
			}
		 }
		 // Same > 0 position test as in enableDisableUser; a reply without the marker ends in
		 // errMsg7 below.
		 if (responseXml.indexOf("VSTLRESPONSE") > 0 ) {
			 String responseCode = getTagValue(responseXml, "RESULTCODE");
			 // Parsed as a number, so "0" and "00" both count as success, but a non-numeric code
			 // throws NumberFormatException, which the worker thread shows as errMsg5.
			 if (Integer.valueOf(responseCode) == 0) {
				 // COUNT gives the number of indexed tag groups. COUNT 3 means USERID1..3,
				 // NAME1..3 and ISACTIVE1..3 are read. A non-numeric count throws
				 // NumberFormatException.
				 int userCount = Integer.parseInt(getTagValue(responseXml, "COUNT".toUpperCase()));
				 // Zero sub users shows the not-found text and leaves both tables empty.
				 if (userCount == 0) {
					 messageText.setText(R.string.recnotfound);
					 return;
				 } else {
					 // One LayoutParams instance is shared by every value cell. Weight 1 makes the
					 // value column take the width the label leaves.
					 TableRow.LayoutParams cellParam =  new TableRow.LayoutParams();
					 cellParam.weight=1;
					 cellParam.width=TableRow.LayoutParams.WRAP_CONTENT;
					 // Indexes run from 1 to COUNT inclusive. ISACTIVE 1 sends a user to the
					 // active table, and any other number to the inactive one. A non-numeric
					 // ISACTIVE throws partway through, so rows already added for earlier users
					 // stay in place.
					 for(int i=1; i<=userCount; i++) {						 
						 if (Integer.valueOf(getTagValue(responseXml, "ISACTIVE"+i)) == 1) {
							 TableRow tableHead1 = new TableRow(subusermaintenance.this);
							 // Row ids are i times 101 to 104, and the two cells in a row add 1
							 // and 2. For i = 3 this row gets 303 and its cells 304 and 305.
							 tableHead1.setId(i*101);
							 tableHead1.setPadding(3, 3, 3, 3);
							 tableHead1.setBackgroundColor(Color.parseColor("#e6f4ff"));
							 TextView tableHeaderText11 = new TextView(subusermaintenance.this);
							 tableHeaderText11.setId((i*101)+1);
							 tableHeaderText11.setText(R.string.userid);
							 tableHeaderText11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							 tableHeaderText11.setTextColor(Color.parseColor("#065480"));
							 tableHeaderText11.setPadding(0, 0, 5, 0);
							 tableHead1.addView(tableHeaderText11);
							 TextView tableHeaderText12 = new TextView(subusermaintenance.this);
							 tableHeaderText12.setId((i*101)+2);
							 tableHeaderText12.setText(getTagValue(responseXml, "USERID"+i));
							 tableHeaderText12.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							 tableHeaderText12.setTextColor(Color.parseColor("#242424"));
							 tableHeaderText12.setLayoutParams(cellParam);
							 tableHead1.addView(tableHeaderText12); 
							 // This first row of the group pairs the user-id label with the USERID
							 // value for index i.
							 activeUsersTable.addView(tableHead1, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							 
							 // Second row of the group: the name label and NAME for index i.
							 TableRow tableHead2 = new TableRow(subusermaintenance.this);
							 tableHead2.setId(i*102);
							 tableHead2.setPadding(3, 3, 3, 3);
							 tableHead2.setBackgroundColor(Color.parseColor("#e6f4ff"));
							 TextView tableHeaderText21 = new TextView(subusermaintenance.this);
							 tableHeaderText21.setId((i*102)+1);
							 tableHeaderText21.setText(R.string.UserName);
							 tableHeaderText21.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							 tableHeaderText21.setTextColor(Color.parseColor("#065480"));
							 tableHeaderText21.setPadding(0, 0, 5, 0);
							 tableHead2.addView(tableHeaderText21);
							 TextView tableHeaderText22 = new TextView(subusermaintenance.this);
							 tableHeaderText22.setId((i*102)+2);
							 tableHeaderText22.setText(getTagValue(responseXml, "NAME"+i));
							 tableHeaderText22.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							 tableHeaderText22.setTextColor(Color.parseColor("#242424"));
							 tableHeaderText22.setLayoutParams(cellParam);
							 tableHead2.addView(tableHeaderText22);
							 activeUsersTable.addView(tableHead2, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							 
							 // Third row, with a darker background: the action label and an
							 // underlined link.
							 TableRow tableHead3 = new TableRow(subusermaintenance.this);
							 tableHead3.setId(i*103);
							 tableHead3.setPadding(3, 3, 3, 3);
							 tableHead3.setBackgroundColor(Color.parseColor("#ccecff"));
							 TextView tableHeaderText31 = new TextView(subusermaintenance.this);
							 tableHeaderText31.setId((i*103)+1);
							 tableHeaderText31.setText(R.string.lblAction);
							 tableHeaderText31.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							 tableHeaderText31.setTextColor(Color.parseColor("#065480"));
							 tableHeaderText31.setPadding(0, 0, 5, 0);
							 tableHead3.addView(tableHeaderText31);
							 TextView actionLink = new TextView(subusermaintenance.this);
							 actionLink.setId((i*103)+2);
							 // Html.fromHtml applies the <u> tag, so the link text appears
							 // underlined.
							 actionLink.setText(Html.fromHtml("<u>" + getResources().getString(R.string.lblInactivate)+"</u>"));
							 // Flag 0 is the state to request, so tapping a link in the active
							 // table asks to set ISACTIVE to 0. onLinkClick reads this tag by
							 // position: id, name, flag.
							 actionLink.setTag(getTagValue(responseXml, "USERID"+i)+"$"+getTagValue(responseXml, "NAME"+i)+"$0");
							 actionLink.setClickable(true);
							 // The link only forwards the tapped view to onLinkClick, which reads
							 // its tag.
							 actionLink.setOnClickListener(new OnClickListener() {
								 public void onClick(View v)
								 {
								    onLinkClick(v);
								 }
							 });
							 actionLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							 actionLink.setTextColor(Color.parseColor("#242424"));
							 actionLink.setLayoutParams(cellParam);
							 tableHead3.addView(actionLink);
							 activeUsersTable.addView(tableHead3, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							 
							 // Fourth row: white text on a white background, used as a gap between
							 // users.
							 TableRow tableBlankRow1 = new TableRow(subusermaintenance.this);
							 tableBlankRow1.setId(i*104);
							 tableBlankRow1.setPadding(3, 3, 3, 3);
							 tableBlankRow1.setBackgroundColor(Color.WHITE);
							 TextView tblTxtBlankRwText1 = new TextView(subusermaintenance.this);
							 tblTxtBlankRwText1.setId((i*104)+1);
							 tblTxtBlankRwText1.setText("");
							 tblTxtBlankRwText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							 tblTxtBlankRwText1.setTextColor(Color.WHITE);
							 tblTxtBlankRwText1.setPadding(0, 0, 5, 0);
							 tableBlankRow1.addView(tblTxtBlankRwText1);
							 TextView tblTxtBlankRwText2 = new TextView(subusermaintenance.this);
							 tblTxtBlankRwText2.setId((i*104)+2);
							 tblTxtBlankRwText2.setText("");
							 tblTxtBlankRwText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							 tblTxtBlankRwText2.setTextColor(Color.WHITE);
							 tblTxtBlankRwText2.setLayoutParams(cellParam);
							 tableBlankRow1.addView(tblTxtBlankRwText2);
							 // Only this spacer row is added with FILL_PARENT width; the other
							 // three use WRAP_CONTENT.
							 activeUsersTable.addView(tableBlankRow1, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						 } else {
							 // Mirrors the active branch, adding to inactiveUsersTable with the
							 // activate label and target flag 1.
							 TableRow tableHead1 = new TableRow(subusermaintenance.this);
							 tableHead1.setId(i*101);
							 tableHead1.setPadding(3, 3, 3, 3);
							 tableHead1.setBackgroundColor(Color.parseColor("#e6f4ff"));
							 TextView tableHeaderText11 = new TextView(subusermaintenance.this);
							 tableHeaderText11.setId((i*101)+1);
							 tableHeaderText11.setText(R.string.userid);
							 tableHeaderText11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							 tableHeaderText11.setTextColor(Color.parseColor("#065480"));
							 tableHeaderText11.setPadding(0, 0, 5, 0);
							 tableHead1.addView(tableHeaderText11);
							 TextView tableHeaderText12 = new TextView(subusermaintenance.this);
							 tableHeaderText12.setId((i*101)+2);
							 tableHeaderText12.setText(getTagValue(responseXml, "USERID"+i));
							 tableHeaderText12.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							 tableHeaderText12.setTextColor(Color.parseColor("#242424"));
							 tableHeaderText12.setLayoutParams(cellParam);
							 tableHead1.addView(tableHeaderText12); 
							 inactiveUsersTable.addView(tableHead1, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							 
							 TableRow tableHead2 = new TableRow(subusermaintenance.this);
							 tableHead2.setId(i*102);
							 tableHead2.setPadding(3, 3, 3, 3);
							 tableHead2.setBackgroundColor(Color.parseColor("#e6f4ff"));
							 TextView tableHeaderText21 = new TextView(subusermaintenance.this);
							 tableHeaderText21.setId((i*102)+1);
							 tableHeaderText21.setText(R.string.UserName);
							 tableHeaderText21.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							 tableHeaderText21.setTextColor(Color.parseColor("#065480"));
							 tableHeaderText21.setPadding(0, 0, 5, 0);
							 tableHead2.addView(tableHeaderText21);
							 TextView tableHeaderText22 = new TextView(subusermaintenance.this);
							 tableHeaderText22.setId((i*102)+2);
							 tableHeaderText22.setText(getTagValue(responseXml, "NAME"+i));
							 tableHeaderText22.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							 tableHeaderText22.setTextColor(Color.parseColor("#242424"));
							 tableHeaderText22.setLayoutParams(cellParam);
							 tableHead2.addView(tableHeaderText22);
							 inactiveUsersTable.addView(tableHead2, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							 
							 TableRow tableHead3 = new TableRow(subusermaintenance.this);
							 tableHead3.setId(i*103);
							 tableHead3.setPadding(3, 3, 3, 3);
							 tableHead3.setBackgroundColor(Color.parseColor("#ccecff"));
							 TextView tableHeaderText31 = new TextView(subusermaintenance.this);
							 tableHeaderText31.setId((i*103)+1);
							 tableHeaderText31.setText(R.string.lblAction);
							 tableHeaderText31.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							 tableHeaderText31.setTextColor(Color.parseColor("#065480"));
							 tableHeaderText31.setPadding(0, 0, 5, 0);
							 tableHead3.addView(tableHeaderText31);
							 TextView actionLink = new TextView(subusermaintenance.this);
							 actionLink.setId((i*103)+2);
							 actionLink.setText(Html.fromHtml("<u>" + getResources().getString(R.string.lblActivate)+"</u>"));							
							 // Flag 1 makes onLinkClick request ISACTIVE 1 for this inactive user.
							 actionLink.setTag(getTagValue(responseXml, "USERID"+i)+"$"+getTagValue(responseXml, "NAME"+i)+"$1");
							 actionLink.setClickable(true);
							 actionLink.setOnClickListener(new OnClickListener() {
								 public void onClick(View v)
								 {
								    onLinkClick(v);
								 }
							 });
							 actionLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							 actionLink.setTextColor(Color.parseColor("#242424"));
							 actionLink.setLayoutParams(cellParam);
							 tableHead3.addView(actionLink);
							 inactiveUsersTable.addView(tableHead3, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							 							 
							 TableRow tableBlankRow1 = new TableRow(subusermaintenance.this);
							 tableBlankRow1.setId(i*104);
							 tableBlankRow1.setPadding(3, 3, 3, 3);
							 tableBlankRow1.setBackgroundColor(Color.WHITE);
							 TextView tblTxtBlankRwText1 = new TextView(subusermaintenance.this);
							 tblTxtBlankRwText1.setId((i*104)+1);
							 tblTxtBlankRwText1.setText("");
							 tblTxtBlankRwText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							 tblTxtBlankRwText1.setTextColor(Color.WHITE);
							 tblTxtBlankRwText1.setPadding(0, 0, 5, 0);
							 tableBlankRow1.addView(tblTxtBlankRwText1);
							 TextView tblTxtBlankRwText2 = new TextView(subusermaintenance.this);
							 tblTxtBlankRwText2.setId((i*104)+2);
							 tblTxtBlankRwText2.setText("");
							 tblTxtBlankRwText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							 tblTxtBlankRwText2.setTextColor(Color.WHITE);
							 tblTxtBlankRwText2.setLayoutParams(cellParam);
							 tableBlankRow1.addView(tblTxtBlankRwText2);
							 // The same blank spacer row closes each inactive user's group.
							 inactiveUsersTable.addView(tableBlankRow1, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						 }
					 }
				 }
			 }
			 else {
				 // A non-zero result code shows the server's description. The worker's finally
				 // block sets loadStage to 2 as well, so the assignment here does not change the
				 // outcome.
				 messageText.setText(getTagValue(responseXml, "RESULTDESC"));
				 loadStage = 2;
				 return;
			 }
		} else {
			 // errMsg7 covers a reply without the VSTLRESPONSE marker.
			 messageText.setText(getResources().getString(R.string.errMsg7));
			 loadStage = 2;
			 return;
		}
	}

		 //User list response structure
		 //<VSTLRESPONSE>
		 //<RESULTCODE>#####</RESULTCODE>
		 //<RESULTDESC>#####</RESULTDESC>
		 //<COUNT>#</COUNT>
		 //<USERID1>#######</USERID1>
		 //<NAME1>#######</NAME1>
		 //<ISACTIVE1>#</ISACTIVE1>
		 //</VSTLRESPONSE>
}

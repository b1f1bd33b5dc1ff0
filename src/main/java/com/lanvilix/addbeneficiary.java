/*
 * Screen for adding a beneficiary in three steps. An optional account lookup fills the names for
 * an own account, Submit validates the entered details with the server and shows a confirm table,
 * and Confirm sends the add request and returns to the main menu on success. For the other type,
 * the Get button fetches codes matching the typed bank and branch into a pick list. Worker threads
 * build XML requests from the fields below, hash and post them, and leave the results in message,
 * response and added for handlers on the main thread to show. Cancel resets the fields and tables
 * to the first step.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.conn.ConnectTimeoutException;

public class addbeneficiary extends SessionActivity
{
	/**
	 * Shared by every request: it is shown before a worker starts and dismissed by the handler
	 * that applies that worker's result.
	 */
	ProgressDialog progressDialog35;
	TextView messageView;
	/**
	 * Written by worker threads and read by handlers. request and checksum hold the last built
	 * request, response holds the upper-cased reply, and message holds the text to show; for the
	 * bank list, an empty message means success.
	 */
	String request = "",checksum = "",response = null,message = null;
	/**
	 * Beneficiary details that the listeners copy from the inputs and the request builders read;
	 * transferType is "1" for own and "5" for other.
	 */
	String accountNo = "",firstName = "",lastName = "",email = "", bicCode = "",bankName = "",recBranch = "",branchName = "",transferType = "";
	TableLayout ownTable,otherTable,confirmTable,submitTable,messageTable;
	/**
	 * Set true by a worker when the server accepted the lookup, validation or add; the handlers
	 * for those three steps branch on it.
	 */
	boolean added;

	EditText branchInput,bankInput;
    EditText ifscCode;
	
    private ListView ifscList;
    private IfscCodeAdapter adapter;
    /**
     * Backing list of the code picker. The adapter is given this list, and loadBankList clears and
     * refills it in place before calling notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> ifscRows;
    private LinearLayout ifscLayout;
	private TextView noDetailsText;
	private Button getButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutInflater.from(this).inflate(R.layout.addbeneficiary, null));
		message = "";
		messageView = (TextView)findViewById(R.id.strMsg);
		messageTable = (TableLayout)findViewById(R.id.tblMsg);
		final ScrollView scroll = (ScrollView)findViewById(R.id.scroll);

		bankInput = (EditText)findViewById(R.id.cmbOBank);
		getButton = (Button)findViewById(R.id.btnget);

		// Both lists are inherited and restarted here with a placeholder first entry: the select1
		// text paired with code "0".
		branchNameList.clear();
		branchNameList.add(0, getResources().getString(R.string.select1));

		branchCodeList.clear();
		branchCodeList.add(0, "0");

		branchInput = (EditText)findViewById(R.id.cmbOBranch);
		ifscRows = new ArrayList<>();

		final FrameLayout submitFrame = (FrameLayout)findViewById(R.id.frameLayout0);
		ownTable = (TableLayout)findViewById(R.id.tblOwn);
		otherTable = (TableLayout)findViewById(R.id.tblOther);
		confirmTable = (TableLayout)findViewById(R.id.tblConfirm);
		submitTable = (TableLayout)findViewById(R.id.tblSubmit);
        ifscLayout = findViewById(R.id.ifscvalue);
        ifscList = findViewById(R.id.ifsclist);
		noDetailsText = findViewById(R.id.nodetailsfound);
		noDetailsText.setVisibility(View.GONE);

		adapter = new IfscCodeAdapter(addbeneficiary.this, ifscRows);
		ifscList.setAdapter(adapter);

		final RadioButton ownRadio = (RadioButton)findViewById(R.id.rbOwn);
		final RadioButton otherRadio = (RadioButton)findViewById(R.id.rbOther);

		final EditText benAccountInput = (EditText)findViewById(R.id.txtBenAcNo);
		Button imageGetButton = (Button)findViewById(R.id.imgGet);
		final EditText firstNameInput = (EditText)findViewById(R.id.txtFirstName);
		final EditText lastNameInput = (EditText)findViewById(R.id.txtLastName);
		final EditText emailInput = (EditText)findViewById(R.id.txtEmail);

		final EditText oAccountInput = (EditText)findViewById(R.id.txtOBenAcNo);
		final EditText oFirstNameInput = (EditText)findViewById(R.id.txtOFirstName);
		final EditText oLastNameInput = (EditText)findViewById(R.id.txtOLastName);
		final EditText oEmailInput = (EditText)findViewById(R.id.txtOEmail);

		ifscCode = findViewById(R.id.txtOIfsc);
		
		final TextView cnfAccountText = (TextView)findViewById(R.id.txtCnfBenAcNo);
		final TextView cnfFirstNameText = (TextView)findViewById(R.id.txtCnfFirstName);
		final TextView cnfLastNameText = (TextView)findViewById(R.id.txtCnfLastName);
		final TextView cnfEmailText = (TextView)findViewById(R.id.txtCnfEmail);
		final TextView cnfBankText = (TextView)findViewById(R.id.txtCnfBank);
		final TextView cnfBranchText = (TextView)findViewById(R.id.txtCnfBranch);

        // Picking a row copies its code (the "PACKAMT" value) into the code field and disables the field, so the
        // submitted code is one the server listed. The picker then hides.
        ifscList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes ifscRows, the same list the adapter shows.
                HashMap<String, String> rowItem = ifscRows.get(position);
                String code = rowItem.get("PACKAMT");

                ifscCode.setText(code);
                ifscCode.setEnabled(false);

                ifscLayout.setVisibility(View.GONE);
            }
        });

		// A defaultFlag of "2" hides the other radio, leaving only own beneficiaries.
		if (defaultFlag.equalsIgnoreCase("2")) {
			otherRadio.setVisibility(View.GONE);
		} else {
			otherRadio.setVisibility(View.VISIBLE);
		}

		// Start state: the own table and submit row are visible, the other and confirm tables are
		// hidden, and transferType is "1". Cancel restores the same state.
		submitFrame.setVisibility(View.VISIBLE);

		ownTable.setVisibility(View.VISIBLE);
		otherTable.setVisibility(View.GONE);
		confirmTable.setVisibility(View.GONE);
		submitTable.setVisibility(View.VISIBLE);
		
		accountNo = "";
		firstName = "";
		lastName = "";
		email = "";
		bicCode = "";
		bankName = "";
		recBranch = "";
		branchName = "";
		transferType = "1";	

		progressDialog35 = new ProgressDialog(this);
		progressDialog35.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog35.setTitle(R.string.bank_name);
		progressDialog35.setIndeterminate(true);
		progressDialog35.setIcon(R.drawable.icon);
		// Not cancelable, so the user cannot dismiss it while a worker runs and start a second
		// request over the shared fields.
		progressDialog35.setCancelable(false);
		
		((ImageView) findViewById(R.id.imageViewSignOut)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				showExitDialog(addbeneficiary.this);
			}
		});

		((ImageView) findViewById(R.id.imageViewHome)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				addbeneficiary.this.finish();
			}
		});

		// One builder is reused for every validation message on this screen and in the listeners;
		// each use sets a new message before show.
		final AlertDialog.Builder dialog;
		dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.bank_name);
		dialog.setNeutralButton(R.string.ok,new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialogInterface, int which)
			{
				dialogInterface.dismiss();
			}
		});

		getButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
			    // Both names are required because buildBankListRequest sends them as the search
			    // terms.
			    if (bankInput.getText().toString().equals("")) {
			    	dialog.setMessage("Please enter Bank Name");
			    	dialog.show();
			    	return;
				}

				if (branchInput.getText().toString().equals("")) {
					dialog.setMessage("Please enter Branch Name");
					dialog.show();
					return;
				}

				loadBankList();
			}
		});
		
		// Only the newly checked radio acts; the unchecked one's callback receives false and does
		// nothing.
		ownRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton paramRadioButton, boolean paramBoolean)
			{
				if (paramBoolean) {
					ownTable.setVisibility(View.VISIBLE);
					otherTable.setVisibility(View.GONE);
					transferType = "1";
				}
			}
		});
		
		otherRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton paramRadioButton, boolean paramBoolean)
			{
				if (paramBoolean) {
					ownTable.setVisibility(View.GONE);
					otherTable.setVisibility(View.VISIBLE);
					transferType = "5";
				}
			}
		});
		
		// The lookup button fills the own-beneficiary name inputs from the account number.
		imageGetButton.setOnClickListener(new AccountCheckListener(this, dialog, ownRadio, benAccountInput, otherRadio, firstNameInput, lastNameInput, emailInput));

		((Button) findViewById(R.id.btnSubmit)).setOnClickListener(new SubmitListener(this, dialog, benAccountInput, firstNameInput, oAccountInput, oFirstNameInput, oLastNameInput, oEmailInput, lastNameInput, emailInput, cnfAccountText, cnfFirstNameText, cnfLastNameText, cnfEmailText, cnfBankText, cnfBranchText, submitFrame));
        ((Button) findViewById(R.id.btnConfirm)).setOnClickListener(new View.OnClickListener() {
			// Confirm sends the add request built from the fields SubmitListener stored and shows
			// the outcome in a dialog.
			public void onClick(View v) {
				// This handler is created on the main thread inside the click, so handleMessage
				// runs there and can touch the views.
				final Handler handler = new Handler()
				{
					public void handleMessage(Message paramMessage)
					{
						progressDialog35.dismiss();
						// All four tables and the submit frame are hidden for both outcomes.
						submitFrame.setVisibility(View.GONE);
						ownTable.setVisibility(View.GONE);
						otherTable.setVisibility(View.GONE);
						confirmTable.setVisibility(View.GONE);
						submitTable.setVisibility(View.GONE);

						if (added) {
							message = getResources().getString(R.string.beneficiaryadded);
							final AlertDialog.Builder localAlertDialog = new AlertDialog.Builder(addbeneficiary.this);
							localAlertDialog.setTitle(R.string.bank_name);
							localAlertDialog.setMessage(message);
							localAlertDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface paramDialogInterface, int paramInt) {
									paramDialogInterface.dismiss();
									// On success the OK button opens MainActivity with menu
									// position 1 and closes this screen.
									Intent localIntent = new Intent(getApplicationContext(), MainActivity.class);
									localIntent.putExtra("com.vstl.mbank.menuposition", 1);
									startActivity(localIntent);
									addbeneficiary.this.finish();
								}
							});
							localAlertDialog.show();
						} else {
							final AlertDialog.Builder localAlertDialog = new AlertDialog.Builder(addbeneficiary.this);
							localAlertDialog.setTitle(R.string.bank_name);
							localAlertDialog.setMessage(message);
							localAlertDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface paramDialogInterface, int paramInt) {
									paramDialogInterface.dismiss();
								}
							});
							localAlertDialog.show();
							messageView.setText(message);
						}
					}
				};

				progressDialog35.show();

				new Thread() {
					public void run() {
						HttpClient httpclient = new DefaultHttpClient();
						try {
							message = "";
							// Cleared first, so any path that does not reach result code 0 reports
							// a failure.
							added = false;
							// Null, not "": with no reply the lookups below throw and the catch
							// reports errMsg5, where "" would show an empty message.
							response = null;
							// A fresh UUID makes each request's UNIQUEREQNO differ; the checksum
							// is computed over the finished request before being appended.
							request = buildAddBeneficiaryRequest();
							checksum = SessionActivity.sha512Safe(request);
							request = SessionActivity.appendChecksum(request,checksum);

							HttpParams httpParameters = httpclient.getParams();
							HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
							HttpConnectionParams.setSoTimeout(httpParameters, 120000);
							HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/AddUpdateBenificiary");
							
							List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
							nameValuePairList.add(new BasicNameValuePair("strRequest", request));
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairList, HTTP.UTF_8));
							HttpResponse httpResponse = httpclient.execute(httppost);
							HttpEntity httpEntity = httpResponse.getEntity();

							if (httpEntity != null)
							{
								response = EntityUtils.toString(httpEntity).toUpperCase();

								// Only an HTML error page ends the call early. Unlike the other
								// calls there is no VSTLRESPONSE test, so any other body goes
								// straight to the RESULTCODE lookup.
								if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
									if (response.toUpperCase().startsWith("<!DOCTYPE")) {
										message = "Service Cannot Be Accessed. \n Credentials Missing";
									} else {
										message = "Service Cannot Be Accessed. \n Insufficient Privilege";
									}
									handler.sendEmptyMessage(0);
									return;
								}
							}

							Log.d("TAG", "Value :" + getTagValue(response, "RESULTCODE"));
							// Result code 0 means the beneficiary was added.
							if (getTagValue(response, "RESULTCODE").equals("0")) {
								added = true;
								message = getResources().getString(R.string.beneficiaryadded);
								handler.sendEmptyMessage(0);
								return;
							}
							added = false;
							message = getTagValue(response,"RESULTDESC");
							handler.sendEmptyMessage(0);
							return;
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							message = getResources().getString(R.string.errMsg7);
							handler.sendEmptyMessage(0);
							return;
						} catch (ConnectTimeoutException e) {
							e.printStackTrace();
							message = getResources().getString(R.string.errMsg6);
							handler.sendEmptyMessage(0);
							return;
						} catch (Exception e) {
							e.printStackTrace();
							message = getResources().getString(R.string.errMsg5);
							handler.sendEmptyMessage(0);
							return;
						} finally {
							// httpclient is created before the try, so it is never null here.
							httpclient.getConnectionManager().shutdown();
						}
					}
				}.start();
			}
		});
        ((Button) findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
			// Resets every stored value and input to the start state set in onCreate.
			public void onClick(View v) {
				accountNo = "";
				firstName = "";
				lastName = "";
				email = "";
				bicCode = "";
				recBranch = "";
				bankName = "";
				branchName = "";
				transferType = "1";
				// If ownRadio was not already checked, this fires its listener, which shows
				// ownTable and sets transferType to "1" again.
				ownRadio.setChecked(true);
				otherRadio.setChecked(false);

				bankInput.setText("");
				branchInput.setText("");
				bankInput.setSelection(0);
				branchInput.setSelection(0);
				// Re-enabled because picking a code from the list disables the field.
				ifscCode.setText("");
				ifscCode.setEnabled(true);
				benAccountInput.setText("");
				firstNameInput.setText("");
				lastNameInput.setText("");
				emailInput.setText("");

				oAccountInput.setText("");
				oFirstNameInput.setText("");
				oLastNameInput.setText("");
				oEmailInput.setText("");

				cnfAccountText.setText("");
				cnfFirstNameText.setText("");
				cnfLastNameText.setText("");
				cnfEmailText.setText("");
				cnfBankText.setText("");
				cnfBranchText.setText("");

				ownTable.setVisibility(View.VISIBLE);
				otherTable.setVisibility(View.GONE);
				confirmTable.setVisibility(View.GONE);
				submitTable.setVisibility(View.VISIBLE);

				benAccountInput.requestFocus(0);
			}
		});
	}
	
	/**
	 * Request for the own-account lookup. The account number passes through xmlText, RECBIC and
	 * RECBRANCH are sent as 0, and a new UUID makes each UNIQUEREQNO differ.
	 */
	final String buildOwnValidateRequest()
	{
		return "<VSTLREQUEST>" + "<REQUESTTYPE>ISVALIDBENEFICIARYDETAILS</REQUESTTYPE>" + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + "<PROGID>21</PROGID>" + "<CHANNEL>MB</CHANNEL>" + "<SUBCHANNEL>MB</SUBCHANNEL>" + "<APPSERVLOG>APP3</APPSERVLOG>" + "<USERIDLOG>" + currentUserId + "</USERIDLOG>" + "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" + "<ACNO>" + xmlText(accountNo) + "</ACNO>" + "<REFTYPE>" + transferType + "</REFTYPE>" + "<RECBIC>" + 0 + "</RECBIC>" + "<RECBRANCH>" + 0 + "</RECBRANCH>" + "<CUSTID>" + customerId + "</CUSTID>" + "<CUSTOMERGROUP>" + customerGroupNo + "</CUSTOMERGROUP>" + sessionTags + "</VSTLREQUEST>";
	}

	/**
	 * Search request for the Get button; the typed bank and branch names are escaped and sent as
	 * BANKNM and BRANCHNM.
	 */
	private String buildBankListRequest()
	{
		return "<VSTLREQUEST>" + "<REQUESTTYPE>GETRTGSBANKLIST</REQUESTTYPE>" + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + "<CHANNEL>MB</CHANNEL>"
				+ "<SUBCHANNEL>MB</SUBCHANNEL>" + "<APPSERVLOG>APP12</APPSERVLOG>" + "<USERIDLOG>" + currentUserId + "</USERIDLOG>" + "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" + "<BANKNM>" + xmlText(bankInput.getText().toString()) + "</BANKNM>"  + "<BRANCHNM>" + xmlText(branchInput.getText().toString()) + "</BRANCHNM>"
				+ sessionTags + "</VSTLREQUEST>";
	}

	/**
	 * Add request sent by Confirm. It uses the values SubmitListener stored, the code field's
	 * current text as RTGSBANKCODE, the account number in both ACNO and RECBANKACNO, and DELETE 0.
	 */
	private String buildAddBeneficiaryRequest()
	{
		return "<VSTLREQUEST>" +
				"<REQUESTTYPE>ADDUPDATEBENIFICIARY</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
				"<PROGID>21</PROGID>" +
				"<CHANNEL>MB</CHANNEL>" +
				"<SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP8</APPSERVLOG>" +
				"<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
				"<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
				"<CUSTID>" + customerId + "</CUSTID>" +
				"<EMAILID>" + custEmailId + "</EMAILID>" +
				"<CELLNO>" + customerMobileNo + "</CELLNO>" +
				"<PROVIDER>" + cellProviderId + "</PROVIDER>" +
				"<BANKNAME></BANKNAME>" +
				"<RTGSBANKCODE>" + xmlText(ifscCode.getText().toString()) + "</RTGSBANKCODE>" +
				"<REFTYPE>" + transferType + "</REFTYPE>" +
				"<ACNO>" + xmlText(accountNo) + "</ACNO>" +
				"<FNAME>" + xmlText(firstName) + "</FNAME>" +
				"<LNAME>" + xmlText(lastName) + "</LNAME>" +
				"<BEMAILID>" + xmlText(email) + "</BEMAILID>" +
				"<RECBANKACNO>" + xmlText(accountNo) + "</RECBANKACNO>" +
				"<RECTAXNO></RECTAXNO>" +
				"<BICCODE>" + xmlText(bicCode) + "</BICCODE>" +
				"<RECBRANCH>" + xmlText(recBranch) + "</RECBRANCH>" +
				"<DELETE>" + 0 + "</DELETE>" + sessionTags +
				"</VSTLREQUEST>";
	}

	/**
	 * Validation request sent by SubmitThread; unlike the own lookup it carries the code field and
	 * the stored bicCode and recBranch, all escaped.
	 */
	final String buildOtherValidateRequest()
	{
		return "<VSTLREQUEST>" + "<REQUESTTYPE>ISVALIDBENEFICIARYDETAILS</REQUESTTYPE>" + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + "<PROGID>21</PROGID>" + "<CHANNEL>MB</CHANNEL>" + "<SUBCHANNEL>MB</SUBCHANNEL>" + "<APPSERVLOG>APP3</APPSERVLOG>" + "<USERIDLOG>" + currentUserId + "</USERIDLOG>" + "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" + "<CUSTID>" + customerId + "</CUSTID>" + "<RTGSBANKCODE>" + xmlText(ifscCode.getText().toString()) + "</RTGSBANKCODE>" + "<CUSTOMERGROUP>" + customerGroupNo + "</CUSTOMERGROUP>" + "<ACNO>" + xmlText(accountNo) + "</ACNO>" + "<REFTYPE>" + transferType + "</REFTYPE>"  + "<RECBIC>" + xmlText(bicCode) + "</RECBIC>" + "<RECBRANCH>" + xmlText(recBranch) + "</RECBRANCH>" + sessionTags + "</VSTLREQUEST>";
	}

	/**
	 * Escapes markup characters with TextUtils.htmlEncode; for example "A&B" becomes "A&amp;B". A
	 * null value stays null, and string concatenation then writes it as "null".
	 */
	private static String xmlText(String value)
	{
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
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

	/**
	 * Posts the bank search on a worker thread, and its handler fills the code picker. message
	 * stays empty only on result code 0, which is how the handler tells success from failure.
	 */
	private void loadBankList()
	{
		final Handler handler = new Handler() {
			public void handleMessage(Message paramMessage)
			{
				progressDialog35.dismiss();
				// Any non-empty message is an error from the worker and is shown in place of the
				// picker.
				if (message.length() > 0) {
					messageView.setText(message);
					ifscLayout.setVisibility(View.GONE);
					return;
				}

				ArrayList<HashMap<String, String>> localArrayList = new ArrayList<HashMap<String, String>>();
				int i = 0;
				// A COUNT that does not parse as an int leaves i at 0, so the no-details text
				// shows; a COUNT of 3 makes parseIfscRecords read three pairs.
				try {
					i = Integer.parseInt(getTagValue(response, "COUNT"));
					Log.d("TAG", "Count :" + i);
				} catch (NumberFormatException localException) {
				}

				if (i > 0) {
					localArrayList = addbeneficiary.this.parseIfscRecords(response, i);
					// If every pair fails to parse, the list is empty and the picker keeps its
					// previous visibility and rows.
					if (localArrayList != null && localArrayList.size() > 0) {
						ifscLayout.setVisibility(View.VISIBLE);
						ifscList.setVisibility(View.VISIBLE);
						noDetailsText.setVisibility(View.GONE);
						ifscRows.clear();
						ifscRows.addAll(localArrayList);
						adapter.notifyDataSetChanged();
						// Resized after the rows change so that all rows show inside the scroll
						// view.
						addbeneficiary.this.fitListViewHeight(ifscList);
					}
				} else {
					ifscLayout.setVisibility(View.GONE);
					ifscList.setVisibility(View.GONE);
					noDetailsText.setVisibility(View.VISIBLE);
				}
			}
		};
		progressDialog35.show();
		
		Thread objThread = new Thread()
		{
			public void run()
			{
				HttpClient httpclient = new DefaultHttpClient();
				try
				{
					request = addbeneficiary.this.buildBankListRequest();
					checksum = SessionActivity.sha512Safe(request);
					request = SessionActivity.appendChecksum(request, checksum);
					// Null: with no reply the check below throws and the catch reports errMsg5.
					response = null;

					HttpParams httpParameters = httpclient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
					HttpConnectionParams.setSoTimeout(httpParameters, 120000);
					HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetRTGSBankList");

					List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
					nameValuePairList.add(new BasicNameValuePair("strRequest", request));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairList, HTTP.UTF_8));
					HttpResponse httpResponse = httpclient.execute(httppost);
					HttpEntity httpEntity = httpResponse.getEntity();

					if (httpEntity != null)
					{
						// Upper-cased like the other replies, so the BR and CD tags that
						// parseIfscRecords reads are upper-case too.
						response = EntityUtils.toString(httpEntity).toUpperCase();
						if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
						{
							if (response.toUpperCase().startsWith("<!DOCTYPE"))
								message = getResources().getString(R.string.errMsg1);
							else
								message = getResources().getString(R.string.errMsg2);
							handler.sendEmptyMessage(0);
							return;
						}
					}

					// An upper-cased reply starting <VSTLRESPONSE> has the word at index 1, which
					// passes the > 0 test; the handler parses the rows from response afterwards.
					if (response.indexOf("VSTLRESPONSE") > 0)
					{
						if (getTagValue(response, "RESULTCODE").equals("0"))
						{
							message = "";
							handler.sendEmptyMessage(0);
							return;
						}
						else
						{
							message = getTagValue(response, "RESULTDESC");
							handler.sendEmptyMessage(0);
							return;
						}
					}
					else
					{
						message = getResources().getString(R.string.errMsg3);
						handler.sendEmptyMessage(0);
						return;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					message = getResources().getString(R.string.errMsg5);
					handler.sendEmptyMessage(0);
					return;
				}
				finally
				{
					httpclient.getConnectionManager().shutdown();
				}
			}
		};
		objThread.start();
	}

	/**
	 * Reads the pairs BR1/CD1 through BRlen/CDlen into maps keyed "PACKNM" and "PACKAMT", the keys
	 * IfscCodeAdapter shows; for example, len 3 reads BR1 to BR3. A pair that throws is skipped, so
	 * the list can be shorter than len.
	 */
	private ArrayList<HashMap<String, String>> parseIfscRecords(String response, int len)
	{
		ArrayList<HashMap<String, String>> listRecSet = new ArrayList<>();
		for (int i = 1; i <= len; i++)
		{
			HashMap item = new HashMap();

			try
			{
				item.put("PACKNM", getTagValue(response, "BR" + i));
				item.put("PACKAMT", getTagValue(response, "CD" + i));
				listRecSet.add(item);
			}
			catch (Exception e)
			{
				continue;
			}
		}
		return listRecSet;
	}

	// Sizes the list to the total height of its rows so it shows fully inside the scroll view.
	public static void fitListViewHeight(ListView list)
	{
		ListAdapter adapter = list.getAdapter();

		if (adapter == null) {
			return;
		}

		// The width spec is UNSPECIFIED, so each row is measured at its own preferred width rather
		// than the list's width.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.UNSPECIFIED);

		int totalHeight = 0;
		View view = null;

		for (int i = 0; i < adapter.getCount(); i++) {
			view = adapter.getView(i, null, list);
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}

		// Example: three rows of 40 px with a 2 px divider give 120 + 30 + 2 × 2 = 154 px; the 30
		// is added on every call.
		totalHeight += 30;
		ViewGroup.LayoutParams params = list.getLayoutParams();
		// Dividers sit only between rows, hence the count minus one.
		params.height = totalHeight + (list.getDividerHeight() * (adapter.getCount() - 1));
		list.setLayoutParams(params);
		list.requestLayout();
	}
}

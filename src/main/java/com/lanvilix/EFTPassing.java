/*
 * Lets a user review transactions awaiting acknowledgement, open one, and approve or reject it
 * with a transaction PIN. On start it posts a list request. Tapping a row swaps the list for a
 * detail panel and posts a detail request for that row's scroll id. The approve or reject button
 * asks for confirmation, then posts an acknowledgement carrying the status and the encoded PIN,
 * and a successful reply leads back to a reloaded list. Each request builds an XML string, appends
 * a checksum, POSTs it as the form field strRequest on a worker thread, and reports back through a
 * Handler on the UI thread; worker and handler share the fields response and errorMessage, where
 * an empty errorMessage means success.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Screen built on SessionActivity, whose static session values (currentUserId, customerId,
 * loginUserType), sessionTags and helper methods feed every request built here.
 */
public class EFTPassing extends SessionActivity {

	/**
	 * Detail panel shown in place of eftListView; the code toggles the two together, so one is
	 * visible while the other is gone.
	 */
	private LinearLayout ackDetailsLayout;
	private ListView eftListView;
	/**
	 * Shared by all three requests: shown before each worker thread starts and dismissed in its
	 * handler, and not cancelable, so the user cannot act while a request is in flight.
	 */
	private ProgressDialog progressDialog7;
	AlertDialog.Builder errorDialog;
	AlertDialog.Builder successDialog;
	/**
	 * One builder is reused for approve and reject; each button click replaces its message and
	 * both listeners before show(), so the dialog carries the action of the button last pressed.
	 */
	AlertDialog.Builder confirmDialog;
	/**
	 * Upper-cased body of the latest reply, written by a worker thread and read by the detail
	 * handler; reset to null before each request.
	 */
	String response = null;
	private String requestXml = "";
	private String requestKey = "";
	/**
	 * Empty means the last request succeeded; each request method clears it before starting, and
	 * the worker sets it before messaging its handler.
	 */
	String errorMessage = "";
	
	/**
	 * Backing list for adapter; refilled in place by the list handler rather than reassigned, so
	 * the adapter keeps pointing at the same object.
	 */
	private ArrayList<HashMap<String, String>> transactions = new ArrayList<HashMap<String, String>>();
	private EftAcknowledgementAdapter adapter;
	/**
	 * Scroll id of the row last tapped; buildAckRequest sends it as SCROLLIDLIST, so approve and
	 * reject act on that row.
	 */
	String scrollId = "";
	private EditText etPin;
	private Button btnAcknowledgment;
	private Button btnReject;
	private TextView tvAccountNumber;
	private TextView tvTrnType;
	private TextView tvAmount;
	private TextView tvBeneficiaryName;
	private TextView tvBeneficiaryBankCode;
	private TextView tvBeneficiaryBranchCode;
	private TextView tvParticular;
	HashMap<String, String> selectedTransaction;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_eftpassing);
		eftListView = (ListView)findViewById(R.id.mListEftPassing);
		ackDetailsLayout = (LinearLayout) findViewById(R.id.viewEftAckDetails);
		etPin = (EditText) findViewById(R.id.etTransactionPin);
		tvAccountNumber = (TextView) findViewById(R.id.cnfAccountNumber);
		tvTrnType = (TextView) findViewById(R.id.cnfTrnType);
		tvAmount = (TextView) findViewById(R.id.cnfTrnAmount);
		tvBeneficiaryName = (TextView) findViewById(R.id.cnfBeneficiaryName);
		tvBeneficiaryBankCode = (TextView) findViewById(R.id.cnfBeneficiaryBankCode);
		tvBeneficiaryBranchCode = (TextView) findViewById(R.id.cnfBeneficiaryBranchCode);
		tvParticular = (TextView) findViewById(R.id.cnfParticular);
		btnAcknowledgment = (Button) findViewById(R.id.btnAcknowledgment);
		btnReject = (Button) findViewById(R.id.btnReject);
		
		progressDialog7 = new ProgressDialog(this);
		progressDialog7.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog7.setIndeterminate(true);
		progressDialog7.setCancelable(false);
		errorDialog = new AlertDialog.Builder(this);
		errorDialog.setTitle(R.string.app_name);
		errorDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, final int id) {
				dialog.dismiss();
			}
		});
		
		// On OK after a successful approve or reject, leaves the detail panel, shows the list
		// again and fetches it anew.
		successDialog = new AlertDialog.Builder(this);
		successDialog.setTitle(R.string.app_name);
		successDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, final int id) {
				dialog.dismiss();
				ackDetailsLayout.setVisibility(View.GONE);
				eftListView.setVisibility(View.VISIBLE);
				loadTransactionList();
				
				
			}
		});
		
		confirmDialog = new AlertDialog.Builder(this);
		confirmDialog.setTitle(R.string.app_name);
		
		final ImageView signOut = (ImageView) findViewById(R.id.imageViewSignOut);
		signOut.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				showExitDialog(EFTPassing.this);

			}
		});

		final ImageView home = (ImageView) findViewById(R.id.imageViewHome);
		home.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				finish();

			}
		});
		
		// The adapter holds the same transactions list that loadTransactionList's handler refills,
		// so notifyDataSetChanged is enough to redraw it.
		adapter = new EftAcknowledgementAdapter(this, transactions);
		eftListView.setAdapter(adapter);
		eftListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> aparent, View aview, int aposition, long aid) {
				ackDetailsLayout.setVisibility(View.VISIBLE);
				eftListView.setVisibility(View.GONE);
				// The position indexes transactions directly, which matches the adapter's rows
				// because both share the one list.
				selectedTransaction = transactions.get(aposition);
				// Transaction type comes from the list row; the other detail fields stay as they
				// are until fetchTransactionDetails' reply arrives.
				tvTrnType.setText(selectedTransaction.get("TRNTYPE"));
				scrollId = selectedTransaction.get("TSCROLLID");
				fetchTransactionDetails(selectedTransaction.get("TSCROLLID"));
			}
		});
		
		btnAcknowledgment.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// An empty PIN stops here with an error before any confirmation, so no
				// acknowledgement is sent without a TPIN value.
				if(TextUtils.isEmpty(etPin.getText().toString())){
					errorDialog.setMessage(getResources().getString(R.string.plsentertrnpin1));
					errorDialog.show();
					return;
				}
				confirmDialog.setMessage("Do You Want To Pass Selected Transaction?");
				confirmDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// Runs only after YES; submitAcknowledgment builds its request on the
						// worker thread from the current etPin text and scrollId.
						submitAcknowledgment("15");
					}
				});
				confirmDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				confirmDialog.show();
				
			}
		});
		
		btnReject.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(TextUtils.isEmpty(etPin.getText().toString())){
					errorDialog.setMessage(getResources().getString(R.string.plsentertrnpin1));
					errorDialog.show();
					return;
				}
				confirmDialog.setMessage("Do You Want To Reject Selected Transaction?");
				confirmDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						submitAcknowledgment("16");
					}
				});
				confirmDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				confirmDialog.show();
				
			}
		});
		
		
		// The list is fetched once on creation and again after each successful approve or reject.
		loadTransactionList();
	}
	
	/**
	 * Posts a detail request for one scroll id and fills the detail panel from the reply; on a
	 * non-zero RESULTCODE or a caught failure the handler shows errorMessage instead and leaves
	 * the fields untouched.
	 */
	private void fetchTransactionDetails(final String tscrollId)
    {
		errorMessage = "";
		progressDialog7.show();
    	
        // Created on the UI thread, so this Handler is bound to the main looper and handleMessage
        // may touch views; the worker thread only posts messages to it.
        final Handler mHandler = new Handler()
        {
           @Override      
           public void handleMessage(Message msg)
           {
	           super.handleMessage(msg);
	           progressDialog7.dismiss();
	           if(errorMessage.length() > 0){
					errorDialog.setMessage(errorMessage);
					errorDialog.show();
	           }else{
	        	   // Each line joins two reply tags with " - ", so DRACNO 1001 and DRACNM SAVINGS
	        	   // give "1001 - SAVINGS"; tag names are upper case because the whole reply was
	        	   // upper-cased.
	        	   tvAccountNumber.setText(getTagValue(response, "DRACNO")+ " - "+ getTagValue(response, "DRACNM"));
	        	   tvAmount.setText(getTagValue(response, "AMT")+ " - "+ getTagValue(response, "DRACNOCURR"));
	        	   tvBeneficiaryName.setText(getTagValue(response, "RECACNO")+ " - "+ getTagValue(response, "RECNAME"));
	        	   tvBeneficiaryBankCode.setText(getTagValue(response, "BNKCD")+ " - "+ getTagValue(response, "CRBANKNAME"));
	        	   tvBeneficiaryBranchCode.setText(getTagValue(response, "BRNCH")+ " - "+ getTagValue(response, "CRBRANCHNAME"));
	        	   tvParticular.setText(getTagValue(response, "PARTICULARS"));
	           }
           }
        };
        
        Thread mThread = new Thread() {
            @Override
            public void run() {
            	// The key is derived from the bare XML before appendChecksum adds it, so what is
            	// sent is the request plus a value computed from its own body.
            	requestXml = buildDetailRequest(tscrollId);
            	requestKey = SessionActivity.sha512Safe(requestXml);
            	requestXml = SessionActivity.appendChecksum(requestXml, requestKey);
            	response = null;
            	// A fresh client per request; its connection manager is shut down in the finally
            	// block.
            	HttpClient httpClient = new DefaultHttpClient();
      
                try {
                	// Both the connect timeout and the socket read timeout are 120000 ms, two
                	// minutes.
                	int requestTimeout = 120000;
    	 			HttpParams httpParams = httpClient.getParams();
    	 			HttpConnectionParams.setConnectionTimeout(httpParams, requestTimeout);
    	 			HttpConnectionParams.setSoTimeout(httpParams, requestTimeout);
                    
    	 			Log.d("TAG", "URL IS : https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetTransactionForEFTAck");
    	 			
    	 			final HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetTransactionForEFTAck");
    	 			
    	 			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	 			// The whole XML travels as a single URL-encoded form field named strRequest,
    	 			// encoded as UTF-8.
    	 			nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
    	 			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
    	        	
    				// Making HTTP Request
    				final HttpEntity getResponseEntity = httpClient.execute(httppost).getEntity();
    				if (getResponseEntity != null) {
    	        		
    	        	       // Getting whole response body.
    					response = EntityUtils.toString(getResponseEntity).toUpperCase();
    	        	       // An HTML page, or a page whose title starts with ERROR, is not the
    	        	       // service's XML envelope; both report errMsg5 and return at once, so
    	        	       // RESULTCODE is never read.
    	        	       if(response.toUpperCase().startsWith("<!DOCTYPE")){
    	        	    	   errorMessage = getResources().getString(R.string.errMsg5);
    	        	    	   mHandler.sendEmptyMessage(0);
    	        	    	   return;
    	        	       }else if(response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
    	        	    	   errorMessage = getResources().getString(R.string.errMsg5);
    	        	    	   mHandler.sendEmptyMessage(0);
    	        	    	   return;
    	        	       }
    				}
    				// "0" is the only success value; any other RESULTCODE makes the handler show
    				// No Data Found instead of filling the fields.
    				String resultCode = getTagValue(response, "RESULTCODE");
    				if(!resultCode.equals("0")){
    					errorMessage = "No Data Found";
    				}
    				
    				// Sent on both success and RESULTCODE failure; the handler tells them apart by
    				// errorMessage alone.
    				mHandler.sendEmptyMessage(0);
                } catch (final NullPointerException e) {
                	e.printStackTrace();
                	errorMessage = getResources().getString(R.string.errMsg5);
                	mHandler.sendEmptyMessage(0);
                } 
                catch (final UnsupportedEncodingException e2) {
                   e2.printStackTrace();
                   errorMessage = getResources().getString(R.string.errMsg5);
                   mHandler.sendEmptyMessage(0);
                }
                catch (final ClientProtocolException e) {
                    e.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    mHandler.sendEmptyMessage(0);
                } catch (final IOException e) {
                	errorMessage = getResources().getString(R.string.errMsg5);
                	mHandler.sendEmptyMessage(0);
                	e.printStackTrace();               	
                } finally {
                	// Runs on every path out of the try, including the early returns, releasing
                	// the client's connections.
                	httpClient.getConnectionManager().shutdown();
                }
            }
        };
        
        mThread.start();
    }
	
	/**
	 * Acknowledgement request: NEWSTATUS carries the status passed in, SCROLLIDLIST the tapped
	 * row's scroll id, and TPIN the PIN after SessionActivity.xorEncodeBase64. Each call draws a
	 * new UUID for UNIQUEREQNO, so a repeated tap produces a distinct request number.
	 */
	private String buildAckRequest(String status) {
		
		StringBuilder sb = new StringBuilder();
		sb.append("<VSTLREQUEST>");
		sb.append("<REQUESTTYPE>ApprovedTrnACK</REQUESTTYPE>");
		sb.append("<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>");
		sb.append("<PROGID>202</PROGID>");
		sb.append("<CHANNEL>MB</CHANNEL>");
		sb.append("<SUBCHANNEL>MB</SUBCHANNEL>");
		sb.append("<APPSERVLOG>APP1</APPSERVLOG>");
		sb.append("<USERIDLOG>" + SessionActivity.currentUserId + "</USERIDLOG>");
		sb.append("<SCROLLIDLIST>" + scrollId + "</SCROLLIDLIST>");
		sb.append("<ISEFTTRN>2</ISEFTTRN>");
		sb.append("<USERALPHACODE>" + SessionActivity.currentUserId + "</USERALPHACODE>");
		sb.append("<NEWSTATUS>" + status + "</NEWSTATUS>");
		sb.append("<TPIN>" + SessionActivity.xorEncodeBase64(etPin.getText().toString()) + "</TPIN>");
		// sessionTags goes just before the closing tag, as in the other two builders.
		sb.append(sessionTags);
		sb.append("</VSTLREQUEST>");
		
		return sb.toString();
	}

	/**
	 * Detail request for one row; unlike the acknowledgement it also sends CUSTID, USERTYPE and
	 * PRIMUSERID, and names the row in TSCROLLID.
	 */
	private String buildDetailRequest(String tscrollId) {
		
		StringBuilder sb = new StringBuilder();
		sb.append("<VSTLREQUEST>");
		sb.append("<REQUESTTYPE>GETTRANFOREFTACK</REQUESTTYPE>");
		sb.append("<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>");
		sb.append("<PROGID>202</PROGID>");
		sb.append("<CHANNEL>MB</CHANNEL>");
		sb.append("<SUBCHANNEL>MB</SUBCHANNEL>");
		sb.append("<APPSERVLOG>APP1</APPSERVLOG>");
		sb.append("<USERIDLOG>" + SessionActivity.currentUserId + "</USERIDLOG>");
		sb.append("<USERALPHACODE>" + SessionActivity.currentUserId + "</USERALPHACODE>");
		sb.append("<CUSTID>" + SessionActivity.customerId + "</CUSTID>");
		sb.append("<USERTYPE>" + SessionActivity.loginUserType + "</USERTYPE>");
		sb.append("<PRIMUSERID>" + SessionActivity.currentUserId + "</PRIMUSERID>");
		sb.append("<TSCROLLID>" + tscrollId + "</TSCROLLID>");
		sb.append(sessionTags);
		sb.append("</VSTLREQUEST>");
		
		return sb.toString();
	}

	/**
	 * Fetches the list and rebuilds transactions; the worker collects rows into a new list and
	 * hands it over as msg.obj, so the shared list is changed only on the UI thread.
	 */
	private void loadTransactionList()
    {
		errorMessage = "";
		progressDialog7.show();
    	
        final Handler mHandler = new Handler()
        {
           @Override      
           public void handleMessage(Message msg)
           {
	           super.handleMessage(msg);
	           progressDialog7.dismiss();
	           // A null obj comes from the sendEmptyMessage paths (HTML reply, zero count,
	           // exception), which leave the current rows in place until the error branch below.
	           if(msg.obj != null){
	        	   transactions.clear();
	        	   transactions.addAll((ArrayList<HashMap<String, String>>) msg.obj);
	           }
	           // Any error empties the list, so a failed reload shows no rows rather than old
	           // ones. For a non-zero RESULTCODE the worker sends an empty loaded list, which is
	           // cleared again here.
	           if(errorMessage.length() > 0){
	        	   transactions.clear();
	        	   adapter.notifyDataSetChanged();
					errorDialog.setMessage(errorMessage);
					errorDialog.show();
	           }
	           adapter.notifyDataSetChanged();
           }
        };
        
        Thread mThread = new Thread() {
            @Override
            public void run() {
            	requestXml = buildListRequest();
            	requestKey = SessionActivity.sha512Safe(requestXml);
            	requestXml = SessionActivity.appendChecksum(requestXml, requestKey);
            	response = null;
            	HttpClient httpClient = new DefaultHttpClient();
      
                try {
                	int requestTimeout = 120000;
    	 			HttpParams httpParams = httpClient.getParams();
    	 			HttpConnectionParams.setConnectionTimeout(httpParams, requestTimeout);
    	 			HttpConnectionParams.setSoTimeout(httpParams, requestTimeout);
                    
    	 			Log.d("TAG", "URL IS : https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetTransactionListForAck");
    	 			
    	 			final HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetTransactionListForAck");
    	 			
    	 			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	 			nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
    	 			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
    	        	
    				// Making HTTP Request
    				final HttpEntity getResponseEntity = httpClient.execute(httppost).getEntity();
    				if (getResponseEntity != null) {
    	        		
    	        	       // Getting whole response body.
    					response = EntityUtils.toString(getResponseEntity).toUpperCase();
    	        	       if(response.toUpperCase().startsWith("<!DOCTYPE")){
    	        	    	   errorMessage = getResources().getString(R.string.errMsg5);
    	        	    	   mHandler.sendEmptyMessage(0);
    	        	    	   return;
    	        	       }else if(response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
    	        	    	   errorMessage = getResources().getString(R.string.errMsg5);
    	        	    	   mHandler.sendEmptyMessage(0);
    	        	    	   return;
    	        	       }
    				}
    				
    				// Stays empty unless RESULTCODE is 0 and COUNT is positive, yet it is still
    				// sent in the non-zero RESULTCODE case.
    				final ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();
    				
    				String resultCode = getTagValue(response, "RESULTCODE");
    				if(resultCode.equals("0")){
    					// A COUNT that is not a number makes parseInt throw NumberFormatException,
    					// which the catch-all below turns into errMsg5.
    					int count = Integer.parseInt(getTagValue(response, "COUNT"));
    					if(count == 0){
    						errorMessage = "No Data Found";
    						mHandler.sendEmptyMessage(0);
    						return;
    					}
    					// Response tags are numbered from 1
    					for (int i=0; i<count; i++) {
    						// The loop index is zero-based while tag suffixes start at 1: with
    						// COUNT 3 the rows read TSCROLLID1, TSCROLLID2 and TSCROLLID3, in that
    						// order.
    						int iforStr = i+1;
    						// Each map is keyed by the unsuffixed tag name, which onItemClick
    						// reads back for TSCROLLID and TRNTYPE.
    						HashMap<String, String> map = new HashMap<String, String>();
    						map.put("TSCROLLID", getTagValue(response, "TSCROLLID"+iforStr));
    						map.put("FROMAC", getTagValue(response, "FROMAC"+iforStr));
    						map.put("TOACNO", getTagValue(response, "TOACNO"+iforStr));
    						map.put("AMOUNT", getTagValue(response, "AMOUNT"+iforStr));
    						map.put("PARTICULARS", getTagValue(response, "PARTICULARS"+iforStr));
    						map.put("ISPINGENERATED", getTagValue(response, "ISPINGENERATED"+iforStr));
    						map.put("TRNDATE", getTagValue(response, "TRNDATE"+iforStr));
    						map.put("USERID", getTagValue(response, "USERID"+iforStr));
    						map.put("FROMACNAME", getTagValue(response, "FROMACNAME"+iforStr));
    						map.put("TOACNAME", getTagValue(response, "TOACNAME"+iforStr));
    						map.put("TRNTYPE", getTagValue(response, "TRNTYPE"+iforStr));
    						loaded.add(map);
    						
    					}
    				}else{
    					errorMessage = "No Data Found";
    				}
    				
    				// obtainMessage carries loaded as obj to the handler, which copies it into
    				// transactions.
    				mHandler.obtainMessage(0, loaded).sendToTarget();
                } 
                catch (final Exception e) {
                	e.printStackTrace();
                	errorMessage = getResources().getString(R.string.errMsg5);
                	mHandler.sendEmptyMessage(0);
                } finally {
                	httpClient.getConnectionManager().shutdown();
                }
            }
        };
        
        mThread.start();
    }
	
	/**
	 * List request built from the session's user, customer and user type; it names no scroll id.
	 */
	private String buildListRequest() {
		StringBuilder sb = new StringBuilder();
		sb.append("<VSTLREQUEST>");
		sb.append("<REQUESTTYPE>GETTRNLISTFORACK</REQUESTTYPE>");
		sb.append("<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>");
		sb.append("<PROGID>202</PROGID>");
		sb.append("<CHANNEL>MB</CHANNEL>");
		sb.append("<SUBCHANNEL>MB</SUBCHANNEL>");
		sb.append("<APPSERVLOG>APP1</APPSERVLOG>");
		sb.append("<USERIDLOG>" + SessionActivity.currentUserId + "</USERIDLOG>");
		sb.append("<USERALPHACODE>" + SessionActivity.currentUserId + "</USERALPHACODE>");
		sb.append("<CUSTID>" + SessionActivity.customerId + "</CUSTID>");
		sb.append("<PRIMUSERID>" + SessionActivity.currentUserId + "</PRIMUSERID>");
		sb.append("<USERTYPE>" + SessionActivity.loginUserType + "</USERTYPE>");
		sb.append(sessionTags);
		sb.append("</VSTLREQUEST>");		
		return sb.toString();
	}
	

	// status "15" approves the selected transaction, "16" rejects it
	private void submitAcknowledgment(final String status) {
		// Posts the approve or reject request for scrollId; on success the handler picks its
		// message from status and shows successDialog, whose OK returns to a reloaded list.
		errorMessage = "";
		progressDialog7.show();
	    	
		final Handler mHandler = new Handler()
	    {
	    	@Override      
	       	public void handleMessage(Message msg)
	    	{
	       		super.handleMessage(msg);
	       		progressDialog7.dismiss();
	       		if(errorMessage.length() > 0){
	       			errorDialog.setMessage(errorMessage);
					errorDialog.show();
				}else{
					// A status other than these two shows nothing on success, though the progress
					// dialog is still dismissed.
					if(status.equalsIgnoreCase("15")){
						successDialog.setMessage("Transaction Passing successfully Approved");
						successDialog.show();
					}else if(status.equalsIgnoreCase("16")){
						successDialog.setMessage("Transaction Rejected successfully");
						successDialog.show();
					}
				}
				
	       	}
	    };
    
	    Thread mThread = new Thread() {
	        @Override
	        public void run() {
	           	// Built on the worker thread, so the PIN text and scrollId are read when the
	           	// thread runs.
	           	requestXml = buildAckRequest(status);
	           	requestKey = SessionActivity.sha512Safe(requestXml);
	           	requestXml = SessionActivity.appendChecksum(requestXml, requestKey);
	           	response = null;
	           	HttpClient httpClient = new DefaultHttpClient();
	      
	            try {
	               	int requestTimeout = 120000;
	   	 			HttpParams httpParams = httpClient.getParams();
	   	 			HttpConnectionParams.setConnectionTimeout(httpParams, requestTimeout);
	   	 			HttpConnectionParams.setSoTimeout(httpParams, requestTimeout);
	                   
	   	 			Log.d("TAG", "URL IS : https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/ApprovedTrnACK");
	   	 			
	   	 			final HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/ApprovedTrnACK");
	   	 			
	   	 			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	   	 			nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
	   	 			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	   	        	
	   				// Making HTTP Request
	   				final HttpEntity getResponseEntity = httpClient.execute(httppost).getEntity();
	   				if (getResponseEntity != null) {
	   	        		
	   	        	       // Getting whole response body.
	   					response = EntityUtils.toString(getResponseEntity).toUpperCase();
	   	        	       if(response.toUpperCase().startsWith("<!DOCTYPE")){
	   	        	    	   errorMessage = getResources().getString(R.string.errMsg5);
	   	        	    	   mHandler.sendEmptyMessage(0);
	   	        	    	   return;
	   	        	       }else if(response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
	   	        	    	   errorMessage = getResources().getString(R.string.errMsg5);
	   	        	    	   mHandler.sendEmptyMessage(0);
	   	        	    	   return;
	   	        	       }
	   				}
	   				String resultCode = getTagValue(response, "RESULTCODE");
	   				// A non-zero RESULTCODE is reported as No Data Found, and the handler then
	   				// skips the success message.
	   				if(!resultCode.equals("0")){
	   					errorMessage = "No Data Found";
	   				}
	   				
	   				mHandler.sendEmptyMessage(0);
	               } catch (final NullPointerException e) {
	               	e.printStackTrace();
	               	errorMessage = getResources().getString(R.string.errMsg5);
	               	mHandler.sendEmptyMessage(0);
	               } 
	               catch (final UnsupportedEncodingException e2) {
	                  e2.printStackTrace();
	                  errorMessage = getResources().getString(R.string.errMsg5);
	                  mHandler.sendEmptyMessage(0);
	               }
	               catch (final ClientProtocolException e) {
	                   e.printStackTrace();
	                   errorMessage = getResources().getString(R.string.errMsg5);
	                   mHandler.sendEmptyMessage(0);
	               } catch (final IOException e) {
	               	errorMessage = getResources().getString(R.string.errMsg5);
	               	mHandler.sendEmptyMessage(0);
	               	e.printStackTrace();               	
	               } finally {
	               	httpClient.getConnectionManager().shutdown();
	               }
	           }
	       };
	       
	       mThread.start();
	    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	     // The action bar home item behaves like Back; every item, handled or not, returns true,
	     // which marks the selection as consumed.
	     switch (item.getItemId()) 
	     {
	     case android.R.id.home:
	    	 onBackPressed();
	    	 break;
	    	 
	     default:
	    		 break;
	     }
	     return true;
	}
}

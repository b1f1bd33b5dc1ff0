/*
 * Shows a list of pending EFT transactions, the details of one picked transaction, and sends back
 * an acknowledge or reject decision for it. Each of the three server calls follows the same path:
 * show the shared progress dialog, clear errorMessage, create a Handler on the UI thread, then
 * start a worker thread. The worker builds an XML request, appends its sha512Safe checksum, POSTs
 * it as the form field strRequest, upper-cases the reply and reads tags with getTagValue. The
 * worker then signals the Handler, which updates the views or shows errorMessage. Tapping a row
 * stores scrollId, which a later acknowledge or reject sends, and a successful decision reloads
 * the list.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.http.HttpEntity;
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

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class EFTAcknowledgement extends SessionActivity{
	private ProgressDialog progressDialog6;
	private LinearLayout detailsLayout;
	private ListView transactionList;
	private EftAcknowledgementAdapter transactionAdapter;
	private TextView accountNumberView;
	private TextView amountView;

	private TextView beneficiaryNameView, trnTypeView;
	private TextView beneficiaryBankCodeView;
	private TextView beneficiaryBranchCodeView;
	private TextView particularsView;
	private Button acknowledgeButton,rejectButton;

	/**
	 * Row map of the last tapped transaction, holding the tags read by loadTransactionList such as
	 * TSCROLLID and TRNTYPE.
	 */
	HashMap<String, String> selectedTransaction;
	/**
	 * Upper-cased body of the latest server reply. Worker threads write it and the UI-thread
	 * handlers read it, so the detail fields show whatever the most recent call stored.
	 */
	String responseData = null;
	/**
	 * Empty means success. Each load or submit method clears it before its worker starts, and any
	 * non-empty value makes its handler show errorDialog instead of the results.
	 */
	String errorMessage = "";
	/**
	 * confirmDialog's message and buttons are set again on every acknowledge or reject tap, so the
	 * last tap decides which status code YES sends.
	 */
	AlertDialog.Builder errorDialog,successDialog,confirmDialog;

	private ArrayList<HashMap<String, String>> transactions = new ArrayList<>();
	/**
	 * Shared by the three workers: requestXml first holds the bare request and then the request
	 * with its checksum appended, and requestKey holds that checksum.
	 */
	private String requestXml = "", requestKey = "";
	/**
	 * TSCROLLID of the tapped row. buildApprovalRequest sends it as SCROLLIDLIST, so a transaction
	 * must be tapped before acknowledge or reject means anything.
	 */
	String scrollId="";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call has
		// to stay ahead of the layout inflation below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_eftacknowledgement);
		transactionList = (ListView) findViewById(R.id.mListEftAcknowledgement);
		detailsLayout = (LinearLayout) findViewById(R.id.viewEftAckDetails);
		accountNumberView = (TextView) findViewById(R.id.cnfAccountNumber);
		trnTypeView = (TextView) findViewById(R.id.cnfTrnType);
		amountView= (TextView) findViewById(R.id.cnfTrnAmount);
		beneficiaryNameView = (TextView) findViewById(R.id.cnfBeneficiaryName);
		beneficiaryBankCodeView = (TextView) findViewById(R.id.cnfBeneficiaryBankCode);
		beneficiaryBranchCodeView = (TextView) findViewById(R.id.cnfBeneficiaryBranchCode);
		particularsView = (TextView) findViewById(R.id.cnfParticular);
		acknowledgeButton = (Button) findViewById(R.id.btnAcknowledgment);
		rejectButton = (Button) findViewById(R.id.btnReject);

		// One non-cancelable dialog is shared by all three network calls. Each call shows it
		// before starting its worker, and that call's handler dismisses it.
		progressDialog6 = new ProgressDialog(this);
		progressDialog6.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog6.setIndeterminate(true);
		progressDialog6.setCancelable(false);

		errorDialog = new AlertDialog.Builder(this);
		errorDialog.setTitle(R.string.app_name);
		errorDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});   successDialog = new AlertDialog.Builder(this);
		successDialog.setTitle(R.string.app_name);
		// After a successful acknowledge or reject, pressing OK hides the detail panel, shows the
		// list again and refetches it, so the handled transaction drops out if the server no
		// longer lists it.
		successDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				detailsLayout.setVisibility(LinearLayout.GONE);
				transactionList.setVisibility(ListView.VISIBLE);
				loadTransactionList();

			}
		});

		// Only the title is fixed here. The message and the YES/NO buttons are filled in per
		// action by the two button listeners below.
		confirmDialog = new AlertDialog.Builder(this);
		confirmDialog.setTitle(R.string.app_name);

		ImageView signOutImageView = (ImageView) findViewById(R.id.imageViewSignOut);
		signOutImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDialog(EFTAcknowledgement.this);
			}
		});

		ImageView homeImageView = (ImageView) findViewById(R.id.imageViewHome);
		homeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home closes this activity and returns to whatever screen started it.
				finish();
			}
		});

		transactionAdapter = new EftAcknowledgementAdapter(this, transactions);
		transactionList.setAdapter(transactionAdapter);
		// Swaps the list for the detail panel, shows the row's TRNTYPE straight away, and fetches
		// the remaining details for its TSCROLLID.
		transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				detailsLayout.setVisibility(LinearLayout.VISIBLE);
				transactionList.setVisibility(ListView.GONE);
				selectedTransaction = transactions.get(position);
				trnTypeView.setText(selectedTransaction.get("TRNTYPE"));
				scrollId = selectedTransaction.get("TSCROLLID");
				loadTransactionDetails(selectedTransaction.get("TSCROLLID"));
			}
		});

		acknowledgeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// YES sends status "15", which submitAcknowledgement also uses to pick the
				// acknowledged message.
				confirmDialog.setMessage("Do You Want To Acknowledge Selected Transaction?");
				confirmDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitAcknowledgement("15");
					}
				});
				confirmDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				confirmDialog.show();
			}
		});

		rejectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// YES sends status "16", which submitAcknowledgement maps to the rejected message.
				confirmDialog.setMessage("Do You Want To Reject Selected Transaction?");
				confirmDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitAcknowledgement("16");
					}
				});
				confirmDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				confirmDialog.show();
			}
		});

		// The first fetch runs as soon as the views and the adapter are in place. A later fetch
		// happens only through the success dialog's OK button.
		loadTransactionList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, so the menu event counts as handled even when the item is
		// not Home.
		if (item.getItemId() == android.R.id.home)
			// this takes the user 'back', as if they pressed the left-facing triangle icon on the main android toolbar
			onBackPressed();
		return true;
	}
	/**
	 * Fetches the full record for one transaction and fills the detail TextViews. A non-zero
	 * RESULTCODE, an HTML error page or a failed request shows an error dialog instead.
	 */
	private void loadTransactionDetails(final String transactionScrollId) {
		progressDialog6.show();
		errorMessage = "";

		// The Handler is created on the calling UI thread, so handleMessage runs there and may
		// touch the views, while run() below executes off the UI thread.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				progressDialog6.dismiss();
				if (errorMessage.length() > 0) {
					errorDialog.setMessage(errorMessage);
					errorDialog.show();
				} else {

					// Each detail line joins two reply tags with " - ". For example, account tags
					// 1234 and SAVINGS show as "1234 - SAVINGS". The text appears upper-cased
					// because the whole reply was upper-cased.
					accountNumberView.setText(getTagValue(responseData,"DRACNO") + " - " + getTagValue(responseData,"DRACNM"));
					amountView.setText(getTagValue(responseData,"AMT")+" - " + getTagValue(responseData,"DRACNOCURR"));
					beneficiaryNameView.setText(getTagValue(responseData,"RECACNO") + " - " + getTagValue(responseData,"RECNAME"));
					beneficiaryBankCodeView.setText(getTagValue(responseData,"BNKCD") + " - " + getTagValue(responseData,"CRBANKNAME"));
					beneficiaryBranchCodeView.setText(getTagValue(responseData,"BRNCH") + " - " + getTagValue(responseData,"CRBRANCHNAME"));
					particularsView.setText(getTagValue(responseData,"PARTICULARS"));
				}
			}
		};

		Thread myThread = new Thread() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				requestXml = buildTransactionDetailRequest(transactionScrollId);
				// checksum of the request is appended to it before sending
				requestKey = sha512Safe(requestXml);
				requestXml = appendChecksum(requestXml, requestKey);
				// Cleared so that a reply left over from an earlier call cannot be parsed if this
				// request returns no entity.
				responseData = null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpParams httpParameters = httpClient.getParams();
					// Connect and socket-read timeouts are both 120000 ms, that is two minutes
					// each.
					HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
					HttpConnectionParams.setSoTimeout(httpParameters, 120000);
					String url = "https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetTransactionForEFTAck";
					Log.d("TAG", "URL IS : " + url);
					HttpPost httpPost = new HttpPost(url);
					List nameValuePairs = new ArrayList();
					nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

					HttpEntity entity = httpClient.execute(httpPost).getEntity();
					if (entity != null) {

						// The reply is upper-cased once here, so every getTagValue lookup below
						// uses upper-case tag names.
						responseData = EntityUtils.toString(entity).toUpperCase();
						// A reply starting with a doctype or an HTML error title is a web error
						// page rather than the expected XML, so the generic errMsg5 is shown and
						// parsing is skipped.
						if (responseData.toUpperCase().startsWith("<!DOCTYPE") || responseData.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							errorMessage = getResources().getString(R.string.errMsg5);
							mHandler.sendEmptyMessage(0);
							return;
						}
					}

					// RESULTCODE "0" leaves errorMessage empty so the handler fills the fields.
					// Any other code turns into "No Data Found".
					if (getTagValue(responseData, "RESULTCODE").equals("0")) {

					} else {
						errorMessage = "No Data Found";
					}
					mHandler.sendEmptyMessage(0);
				} catch (NullPointerException npe) {
					npe.printStackTrace();
					errorMessage = getResources().getString(R.string.errMsg5);
					mHandler.sendEmptyMessage(0);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					errorMessage = getResources().getString(R.string.errMsg5);
					mHandler.sendEmptyMessage(0);
				} catch (ClientProtocolException cpe) {
					cpe.printStackTrace();
					errorMessage = getResources().getString(R.string.errMsg5);
					mHandler.sendEmptyMessage(0);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					errorMessage = getResources().getString(R.string.errMsg5);
					mHandler.sendEmptyMessage(0);
				} finally {
					// Runs on every path, including the early return for an HTML reply, so each
					// call releases its own client's connections.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}; myThread.start();
	}

	/**
	 * Each call makes a new UUID for UNIQUEREQNO, so a repeat of the same lookup goes out with a
	 * different request number. sessionTags is added as-is after the fixed tags, ahead of the
	 * closing root tag.
	 */
	private String buildTransactionDetailRequest(String tScrollId) {
		return "<VSTLREQUEST>" +
				"<REQUESTTYPE>GETTRANFOREFTACK</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
				"<PROGID>201</PROGID>" +
				"<CHANNEL>MB</CHANNEL>" +
				"<SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
				"<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
				"<CUSTID>" + customerId + "</CUSTID>" +
				"<USERTYPE>" + loginUserType + "</USERTYPE>" +
				"<PRIMUSERID>" + currentUserId + "</PRIMUSERID>" +
				"<TSCROLLID>" + tScrollId + "</TSCROLLID>" +
				sessionTags + "</VSTLREQUEST>";
	}

	/**
	 * Fetches the pending list and replaces the adapter's rows on the UI thread. An error, a zero
	 * count or a non-zero RESULTCODE empties the list and shows a dialog.
	 */
	private void loadTransactionList() {
		progressDialog6.show();
		errorMessage = "";

		final Handler mHandler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				progressDialog6.dismiss();
				if (errorMessage.length() > 0) {
					// The error branch is checked first, so even when a list object arrives with
					// the message, a set errorMessage empties the list.
					transactions.clear();
					transactionAdapter.notifyDataSetChanged();
					errorDialog.setMessage(errorMessage);
					errorDialog.show();
				} else if (msg.obj != null) {
					transactions.clear();
					transactions.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				}
				transactionAdapter.notifyDataSetChanged();
			}
		};

		Thread myThread = new Thread() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				requestXml = buildTransactionListRequest();
				// checksum of the request is appended to it before sending
				requestKey = sha512Safe(requestXml);
				requestXml = appendChecksum(requestXml, requestKey);
				responseData = null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpParams httpParameters = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
					HttpConnectionParams.setSoTimeout(httpParameters, 120000);
					String url = "https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetTransactionListForAck";
					Log.d("TAG", "URL IS : " + url);
					HttpPost httpPost = new HttpPost(url);
					List nameValuePairs = new ArrayList();
					nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

					HttpEntity entity = httpClient.execute(httpPost).getEntity();
					if (entity != null) {

						responseData = EntityUtils.toString(entity).toUpperCase();
						if (responseData.toUpperCase().startsWith("<!DOCTYPE") || responseData.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							errorMessage = getResources().getString(R.string.errMsg5);
							mHandler.sendEmptyMessage(0);
							return;
						}
					}

					// Built fresh and handed to the UI thread, so a failed or empty response leaves
					// no rows from the previous fetch.
					final ArrayList<HashMap<String, String>> fetchedTransactions = new ArrayList<>();
					if (getTagValue(responseData, "RESULTCODE").equals("0")) {
						// COUNT must be numeric. A missing or non-numeric value throws
						// NumberFormatException, which the generic catch below turns into errMsg5.
						int transactionCount = Integer.parseInt(getTagValue(responseData, "COUNT"));
						if(transactionCount == 0) {
							errorMessage = "No Data Found";
							mHandler.sendEmptyMessage(0);
							return;

						}
						// response tags are numbered from 1
						int tmpCount = 1;
						// loop counts iterations while tmpCount supplies the tag suffix. With
						// COUNT 2 it reads TSCROLLID1 and TSCROLLID2, building two row maps in
						// reply order.
						for (int loop = 0; loop < transactionCount; loop++,tmpCount++) {
							HashMap<String, String> transaction = new HashMap<>();
							transaction.put("TSCROLLID", getTagValue(responseData, "TSCROLLID"+tmpCount));
							transaction.put("FROMAC", getTagValue(responseData, "FROMAC"+tmpCount));
							transaction.put("TOACNO", getTagValue(responseData, "TOACNO"+tmpCount));
							transaction.put("AMOUNT", getTagValue(responseData, "AMOUNT"+tmpCount));
							transaction.put("PARTICULARS", getTagValue(responseData, "PARTICULARS"+tmpCount));
							transaction.put("ISPINGENERATED", getTagValue(responseData, "ISPINGENERATED"+tmpCount));
							transaction.put("TRNDATE", getTagValue(responseData, "TRNDATE"+tmpCount));
							transaction.put("USERID", getTagValue(responseData, "USERID"+tmpCount));
							transaction.put("FROMACNAME", getTagValue(responseData, "FROMACNAME"+tmpCount));
							transaction.put("TOACNAME", getTagValue(responseData, "TOACNAME"+tmpCount));
							transaction.put("TRNTYPE", getTagValue(responseData, "TRNTYPE"+tmpCount));
							fetchedTransactions.add(transaction);
						}} else {
						errorMessage = "No Data Found";
					}
					// The rows travel as msg.obj. When RESULTCODE was not "0" the list is empty
					// and errorMessage is set, so the handler shows the error.
					mHandler.obtainMessage(0, fetchedTransactions).sendToTarget();
				} catch (Exception e1) {
					e1.printStackTrace();
					errorMessage = getResources().getString(R.string.errMsg5);
					mHandler.sendEmptyMessage(0);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		myThread.start();
	}

	/**
	 * Same header tags as the detail request but with no TSCROLLID, so the server is asked for
	 * every pending transaction for this user and customer.
	 */
	private String buildTransactionListRequest() {
		return "<VSTLREQUEST>" +
				"<REQUESTTYPE>GETTRNLISTFORACK</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
				"<PROGID>201</PROGID>" +
				"<CHANNEL>MB</CHANNEL>" +
				"<SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
				"<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
				"<CUSTID>" + customerId + "</CUSTID>" +
				"<PRIMUSERID>" + currentUserId + "</PRIMUSERID>" +
				"<USERTYPE>" + loginUserType + "</USERTYPE>" +
				sessionTags +
				"</VSTLREQUEST>";
	}



	/**
	 * newStatus is "15" for acknowledge or "16" for reject, as passed in by the confirm dialogs.
	 * scrollId must already hold the tapped row's TSCROLLID.
	 */
	private String buildApprovalRequest(String newStatus) {
		return "<VSTLREQUEST>" +
				"<REQUESTTYPE>ApprovedTrnACK</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
				"<PROGID>201</PROGID>" +
				"<CHANNEL>MB</CHANNEL>" +
				"<SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
				"<SCROLLIDLIST>" + scrollId + "</SCROLLIDLIST>" +
				"<ISEFTTRN>1</ISEFTTRN>" +
				"<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
				"<NEWSTATUS>" + newStatus + "</NEWSTATUS>" +
				sessionTags + "</VSTLREQUEST>";
	}

	/**
	 * Sends the chosen status for the selected transaction. On success it shows the message that
	 * matches action, and dismissing that message reloads the list.
	 */
	private void submitAcknowledgement(final String action) {
		progressDialog6.show();
		errorMessage = "";
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				progressDialog6.dismiss();
				if (errorMessage.length() > 0) {

					errorDialog.setMessage(errorMessage);
					errorDialog.show();
				} else {
				// Only "15" and "16" have a success message. Any other action only dismisses the
				// progress dialog.
				if(action.equalsIgnoreCase("15")) {
					successDialog.setMessage("Transaction Acknowledged successfully Approved");
					successDialog.show();
				}else if (action.equalsIgnoreCase("16")){
					successDialog.setMessage("Transaction Rejected successfully");
					successDialog.show();
				}
			}

			}
		};

		Thread myThread = new Thread() {
			@Override
			public void run() {
				requestXml = buildApprovalRequest(action);
				// checksum of the request is appended to it before sending
				requestKey = sha512Safe(requestXml);
				requestXml = appendChecksum(requestXml, requestKey);
				// Reset before the POST, as in the other calls, so a missing entity does not leave
				// an earlier reply in place.
				responseData = null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpParams httpParameters = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
					HttpConnectionParams.setSoTimeout(httpParameters, 120000);
					String url = "https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/ApprovedTrnACK";
					Log.d("TAG", "URL IS : " + url);
					HttpPost httpPost = new HttpPost(url);
					List nameValuePairs = new ArrayList();
					nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

					HttpEntity entity = httpClient.execute(httpPost).getEntity();
					if (entity != null) {

						responseData = EntityUtils.toString(entity).toUpperCase();
						if (responseData.toUpperCase().startsWith("<!DOCTYPE") || responseData.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							errorMessage = getResources().getString(R.string.errMsg5);
							mHandler.sendEmptyMessage(0);
							return;
						}
					}

					// Here both "0" and "-1" count as success. Any other RESULTCODE becomes "No
					// Data Found", although this call fetches no data.
					if (getTagValue(responseData, "RESULTCODE").equals("0") || getTagValue(responseData, "RESULTCODE").equals("-1")) {

					} else {
						errorMessage = "No Data Found";
					}
					// Sent whether or not the result code succeeded. The handler tells the two
					// cases apart only by whether errorMessage is empty.
					mHandler.sendEmptyMessage(0);
				} catch (NullPointerException npe) {
					npe.printStackTrace();
					errorMessage = getResources().getString(R.string.errMsg5);
					mHandler.sendEmptyMessage(0);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					errorMessage = getResources().getString(R.string.errMsg5);
					mHandler.sendEmptyMessage(0);
				} catch (ClientProtocolException cpe) {
					cpe.printStackTrace();
					errorMessage = getResources().getString(R.string.errMsg5);
					mHandler.sendEmptyMessage(0);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					errorMessage = getResources().getString(R.string.errMsg5);
					mHandler.sendEmptyMessage(0);
				} finally {
					// Closes this call's connection manager after both the normal and the
					// early-return paths.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}; myThread.start();
	}
}

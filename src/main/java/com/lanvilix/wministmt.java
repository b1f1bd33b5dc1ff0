/*
 * Shows a mini statement for the wallet account: onCreate shows a progress dialog and starts a
 * worker thread that builds an XML request, attaches a checksum, posts it as the form field
 * strRequest and checks the upper-cased reply. On RESULTCODE 0 the worker stores account name,
 * status and transaction count, then sends one empty message to a Handler on the UI thread. The
 * handler dismisses the dialog and either shows errorMessage or fills the header views and
 * rebuilds the transaction table straight from responseXml. Fields written by the worker are read
 * by the handler only after that message.
 */
package com.lanvilix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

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

public class wministmt extends SessionActivity {
	/**
	 * Shown in onCreate and dismissed by the handler, which every worker path reaches through one
	 * message.
	 */
	ProgressDialog progressDialog132 ;
	private String requestXml = "";
	private String checksum = "";
	/**
	 * The upper-cased reply; the handler reads the per-transaction tags from it directly, so it
	 * must be set before the message is sent.
	 */
	String responseXml = null;
	String errorMessage= null;
	String accountNo= null;
	String accountName= null;
	String accountStatus= null;
	/**
	 * Holds NUMBEROFTRANSACTIONS as text for display; the handler parses its own copy from
	 * responseXml to drive the loop.
	 */
	String transactionCount= null;
	String glName= null;

	/* ==================================================================
	 * Called when the activity is first created
	 * ================================================================== */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater li = LayoutInflater.from(host());
		setContentView(li.inflate(R.layout.wministmt, null));

		setContentView(R.layout.wministmt);		

		/*---------------------------------------------------
		 * Sign-Out
		 ---------------------------------------------------*/ 
		ImageView imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
		imageViewSignOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(wministmt.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
				// kill the process after about 200 ms
				new Thread() {
					@Override
					public void run() {
						try {
							// Four 50 ms sleeps make up the 200 ms delay before the finally block
							// kills the process.
							int waited = 0;
							while (waited < 200) {
								Thread.sleep(50L);
								waited += 50;
							}
						} catch (InterruptedException e) {
							// interrupted: the process is killed right away
						} finally {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				}.start();
			}
		});  
		/*---------------------------------------------------
		 * Home
		 ---------------------------------------------------*/ 
		ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
		imageViewHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home hands off to onBackPressed of the activity returned by host().
				Activity parent = host();
				parent.onBackPressed();
			}
		});  
		
		/* ====================================================
		 * Define controls...
		 * ==================================================== */		
		final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout1);		
		// Hidden until a successful reply arrives; the header fields start empty.
		frameLayout.setVisibility(View.INVISIBLE);
		errorMessage = "";
		accountNo = "";
		accountName = "";
		accountStatus = "";
		transactionCount = "";

		final TextView messageView = (TextView) findViewById(R.id.strMsg);
		final TextView accountNoView = (TextView) findViewById(R.id.accountNo);
		final TextView accountNameView = (TextView) findViewById(R.id.accountName);
		final TextView accountStatusView = (TextView) findViewById(R.id.accountStatus);
		final TextView transactionCountView = (TextView) findViewById(R.id.listofTrn);

		progressDialog132 = new ProgressDialog(host());
		progressDialog132.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog132.setTitle(R.string.bank_name);
		progressDialog132.setIndeterminate(true);
		progressDialog132.setIcon(R.drawable.icon);
		// Not cancelable, so only the handler's dismiss removes it.
		progressDialog132.setCancelable(false);

		final AlertDialog.Builder alert = new AlertDialog.Builder(host());  
		alert.setTitle(R.string.bank_name); 
		alert.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});	

		progressDialog132.show();

		/* ====================================================
		 * Create a thread handler to sync with the main thread...
		 * ==================================================== */
		final Handler handler = new Handler() {
			// The no-argument Handler binds to the creating thread's Looper, here the UI thread,
			// so it can build views; the message content is ignored.
			@Override
			public void handleMessage(Message msg) {
				progressDialog132.dismiss();

				// errorMessage is never null here, because the worker sets it before any message.
				if (errorMessage.length() > 0) {
					messageView.setText(errorMessage);
					frameLayout.setVisibility(View.INVISIBLE);
					accountNoView.setText("");
					accountNameView.setText("");
					accountStatusView.setText("");
					transactionCountView.setText("");
				}
				else {
					frameLayout.setVisibility(View.VISIBLE);
					accountNoView.setText(accountNo);
					accountNameView.setText(accountName);
					accountStatusView.setText(accountStatus);
					transactionCountView.setText(transactionCount);
					
					/* ---------------------------------------------------------------
					 * Extract the list of transactions as per the specified criteria
					 * --------------------------------------------------------------- */
					String vstlRespData = "";
					int noOfTrans = 0;
					// Expects NUMBEROFTRANSACTIONS to hold a decimal integer; a count of 0 builds
					// no rows.
					noOfTrans = Integer.parseInt(getTagValue(responseXml, "NUMBEROFTRANSACTIONS".toUpperCase()));

					final TableLayout tl = (TableLayout) findViewById(R.id.tableLayout2);					
				    // Clears earlier rows so the table holds only this reply's transactions.
				    tl.removeAllViews();
					
					// Rows are numbered from 1, and each reads tags with the index appended; for
					// ii = 3 it reads TRANSDATE3, TRANSCRDR3 and TRANSAMOUNT3, with row id 3 and
					// cell ids 301, 302 and 303.
					for (int ii=1; ii<=noOfTrans; ii++) {
						final TableRow row = new TableRow(wministmt.this);
						row.setId(ii);
						row.setPadding(3, 3, 3, 3);

						final TextView tv1a = new TextView(wministmt.this);
						tv1a.setId(ii*100+1);
						// A trailing space follows the date and the credit/debit mark, but not the
						// amount.
						vstlRespData = getTagValue(responseXml, "TRANSDATE" + ii) + " ";
						tv1a.setText(vstlRespData);
						tv1a.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						tv1a.setTextColor(Color.parseColor("#242424"));
						row.addView(tv1a);

						final TextView tv2 = new TextView(wministmt.this);
						tv2.setId(ii*100+2);
						vstlRespData = getTagValue(responseXml, "TRANSCRDR" + ii) + " ";
						tv2.setText(vstlRespData);
						tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						// Debits marked DR show in red; every other mark uses the dark text
						// colour.
						if (getTagValue(responseXml, "TRANSCRDR" + ii).equalsIgnoreCase("DR")) {
							tv2.setTextColor(Color.RED);
						} else {
							tv2.setTextColor(Color.parseColor("#242424"));
						}
						row.addView(tv2);

						final TextView tv3 = new TextView(wministmt.this);
						tv3.setId(ii*100+3);
						vstlRespData = getTagValue(responseXml, "TRANSAMOUNT" + ii);
						tv3.setText(vstlRespData);
						tv3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						tv3.setTextColor(Color.parseColor("#242424"));
						// Amounts are right-aligned in the last cell.
						tv3.setGravity(Gravity.RIGHT);
						row.addView(tv3);

						// Each row fills the table's width and wraps its height.
						tl.addView(row, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));
				    }
					
					messageView.setText("");
				}
			}
		};

		/* ====================================================
		 * Build and create the request and send it...
		 * ==================================================== */
		Thread thread = new Thread() {
			// Runs the network call off the UI thread and ends every path with one
			// sendEmptyMessage.
			@Override
			public void run() {
				HttpClient httpClient = null;
				try {
					// Results are cleared before anything can fail, so an error path never shows
					// old values.
					errorMessage = "";
					accountNo = "";
					accountName = "";
					glName = "";
					accountStatus = "";
					transactionCount = "";

					// The checksum from sha512Safe is taken over the request text before
					// appendChecksum adds it; walletAccountNo becomes ACNO.
					requestXml = buildMiniStatementRequest(walletAccountNo);
					checksum = sha512Safe(requestXml);
					requestXml = appendChecksum(requestXml, checksum);
					        
					httpClient = new DefaultHttpClient();
					HttpParams params = httpClient.getParams();

					// 120 s timeouts on the client's own parameters
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);

					HttpPost httpRequest = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetMiniStatement");

					List nameValuePairs = new ArrayList();
					nameValuePairs.add(new BasicNameValuePair("strRequest",requestXml));
					// The whole XML goes as one URL-encoded form field, strRequest, in UTF-8.
					httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

					// Blocks up to the 120 s limits; network and I/O failures go to the catch
					// block.
					HttpEntity entity = httpClient.execute(httpRequest).getEntity();

					if (entity != null) {
						// Upper-casing lets upper-case tag names match and makes every shown value
						// upper case.
						responseXml = EntityUtils.toString(entity).toUpperCase();	
						// A DOCTYPE page gives errMsg1, and a page starting with an error title
						// gives errMsg2.
						if ((responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
							/* ====================================================
							 * Host response is not recognized...
							 * ==================================================== */
							if (responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
								errorMessage = getResources().getString(R.string.errMsg1);
							} else {
								errorMessage = getResources().getString(R.string.errMsg2);
							}
							handler.sendEmptyMessage(0);
							return;
						} 
					}

					/* ====================================================
					 * Process host response - RESULTCODE, VSTLRESPONSE, VSTLCHECKSUM...
					 * ====================================================
					 */
					if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
						errorMessage = getResources().getString(R.string.errMsg3);
						handler.sendEmptyMessage(0);
						return;	
					}

					// change back all sepecial characters...
					String tempResponse = responseXml;
					// Entities are unescaped only in tempResponse, for the checksum; field lookups
					// later still read responseXml.
					tempResponse = replaceAllOccurrences(tempResponse,"&LT;","<");
					tempResponse = replaceAllOccurrences(tempResponse,"&GT;",">");
					tempResponse = replaceAllOccurrences(tempResponse,"&AMP;","&");

					// the response checksum is computed and compared with the host's value
					String vstlRespData =  "<VSTLRESPONSE>" + getXmlTagValue(tempResponse,"VSTLRESPONSE") + "</VSTLRESPONSE>";
					// The checksum covers the unescaped VSTLRESPONSE content rewrapped in its tags
					// and is compared ignoring case.
					String localChecksum = sha512Safe(vstlRespData);

					// Compared only when the reply names VSTLCHECKSUM; otherwise processing goes
					// on to RESULTCODE.
					if (responseXml.indexOf("VSTLCHECKSUM") > 0 && !localChecksum.equalsIgnoreCase(getXmlTagValue(tempResponse,"VSTLCHECKSUM"))) {
						errorMessage = getResources().getString(R.string.errMsg4);
						handler.sendEmptyMessage(0);
						return;
					}
					
					/* ====================================================
					 * Extract Information
					 * ==================================================== */
					if (getTagValue(responseXml, "RESULTCODE").equals("0")) {
						// Shows walletMobileNo rather than the ACNO that was sent.
						accountNo = walletMobileNo;
						accountName = getTagValue(responseXml, "ACCOUNTNAME");
						glName = getTagValue(responseXml, "GLNAME");
						accountStatus = getTagValue(responseXml, "ACCOUNTSTATUS");
						// Stored as text here; the transaction rows themselves are built in the
						// handler from responseXml.
						transactionCount = getTagValue(responseXml, "NUMBEROFTRANSACTIONS".toUpperCase());

						/* ====================================================
						 * Send data back to the UI
						 * ==================================================== */	
						handler.sendEmptyMessage(0);
					} else {
						errorMessage = getTagValue(responseXml, "RESULTDESC");
						handler.sendEmptyMessage(0);
						return;
					}
				}
				catch (Exception e1) {
					e1.printStackTrace();
					// Every exception above, network or parsing, ends with the generic errMsg5 and
					// one message.
					errorMessage = getResources().getString(R.string.errMsg5);
					handler.sendEmptyMessage(0);
					return;
				}
				finally {
					// Runs after each return too, shutting down the client's connections.
					if (httpClient != null)
						httpClient.getConnectionManager().shutdown();
				}
			}
		};
		thread.start();
	}

	/**
	 * The lifecycle overrides only call the superclass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause(){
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

	/* ====================================================
	 * Create Mini Statement Request...
	 * ==================================================== */
	private String buildMiniStatementRequest(String accountNo) {
		// A random UUID makes each request number unique; PROGID, CRDR and the channel tags are
		// fixed, and sessionTags goes in before the closing tag. The parameter hides the accountNo
		// field.
		return "<VSTLREQUEST><REQUESTTYPE>MINISTATEMENT</REQUESTTYPE><UNIQUEREQNO>" + "" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
		"<PROGID>" + "2" + "</PROGID><CHANNEL>" + "MB" + "</CHANNEL><SUBCHANNEL>" + "MB" + "</SUBCHANNEL>" +
		"<APPSERVLOG>" + "APP1" + "</APPSERVLOG><ACNO>" + accountNo + "</ACNO><CRDR>" + "3" + "</CRDR>" +
		sessionTags + "</VSTLREQUEST>";
	}
}

/*
 * Shows a wallet account's balance: onCreate inflates the screen, shows a progress dialog and
 * starts a worker thread that builds an XML request, attaches a checksum, posts it as the form
 * field strRequest and parses the upper-cased reply into the instance fields. The worker then
 * sends one empty message to a Handler created on the UI thread, which dismisses the dialog and
 * either shows errorMessage or fills the text views and picks rows by baseType. The fields are the
 * only channel between the two threads, so every result must be written before sendEmptyMessage.
 */
package com.lanvilix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class wbalquery extends SessionActivity {
	/**
	 * Created and shown in onCreate, dismissed by the handler; every worker path ends with a
	 * message, so the dialog always goes away.
	 */
	ProgressDialog progressDialog131 ;
	private String requestXml = "";
	private String checksum = "";
	/**
	 * The whole reply body in upper case; all tag lookups below use upper-case names to match it.
	 */
	String responseXml = null;
	/**
	 * Empty means success; the worker sets it to "" or to a message before sending, so the handler
	 * never reads null.
	 */
	String errorMessage= null;
	String accountNo= null;
	String accountName= null;
	String accountStatus= null;
	String currencyCode= null;
	String clearBalance= null;
	String limitAmount= null;
	String drawingPower= null;
	String availableBalance= null;
	/**
	 * Decides which balance values apply: any value but "6" gets the clear balance, and "4" or "5"
	 * also get limit, drawing power and available balance.
	 */
	String baseType= null;
	String glName= null;

	/* ==================================================================
	 * Called when the activity is first created
	 * ================================================================== */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater li = LayoutInflater.from(host());
		setContentView(li.inflate(R.layout.wbalquery, null));

		/* ====================================================
		 * Clear all the previous details...
		 * ==================================================== */
		accountNo = "";
		// These start empty so nothing shows before the reply; the worker clears them again before
		// its request.
		accountName = "";
		accountStatus = "";
		currencyCode = "";
		clearBalance = "";
		limitAmount = "";
		drawingPower = "";
		availableBalance = "";
		baseType = "";

		final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout1);	
		final TextView messageView = (TextView) findViewById(R.id.strMsg);
		final TextView fld1View = (TextView) findViewById(R.id.bqfld1);
		final TextView fld2View = (TextView) findViewById(R.id.bqfld2);
		final TextView fld4View = (TextView) findViewById(R.id.bqfld4);
		final TextView fld5View = (TextView) findViewById(R.id.bqfld5);
		final TextView fld6View = (TextView) findViewById(R.id.bqfld6);
		final TextView fld7View = (TextView) findViewById(R.id.bqfld7);
		final TextView fld8View = (TextView) findViewById(R.id.bqfld8);
		final TextView fld9View = (TextView) findViewById(R.id.bqfld9);

		// These rows are shown or hidden by baseType in the handler.
		final TableRow row6 = (TableRow) findViewById(R.id.tb6);	
		final TableRow row7 = (TableRow) findViewById(R.id.tb7);	
		final TableRow row8 = (TableRow) findViewById(R.id.tb8);	
		final TableRow row9 = (TableRow) findViewById(R.id.tb9);	

		// Hidden until a successful reply fills it.
		frameLayout.setVisibility(View.INVISIBLE);

		progressDialog131 = new ProgressDialog(host());
		progressDialog131.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog131.setTitle(R.string.bank_name);
		progressDialog131.setIndeterminate(true);
		progressDialog131.setIcon(R.drawable.icon);
			
		// Not cancelable, so only the handler's dismiss removes it.
		progressDialog131.setCancelable(false);

		/*---------------------------------------------------
		 * Sign-Out
		 ---------------------------------------------------*/ 
		ImageView imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
		imageViewSignOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(wbalquery.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
				// kill the process after about 200 ms
				new Thread() {
					@Override
					public void run() {
						try {
							int waited = 0;
							// Four 50 ms sleeps make up the 200 ms wait before the finally block
							// kills the process.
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
		 * Create pop-up message...
		 * ==================================================== */
		final AlertDialog.Builder alert = new AlertDialog.Builder(host());  
		alert.setTitle(R.string.bank_name); 
		alert.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});	

		// Shown before the worker starts, so the handler's dismiss always follows a show.
		progressDialog131.show();
		
		/* ====================================================
		 * Create a thread handler to sync with the main thread...
		 * ==================================================== */
		final Handler handler = new Handler() {
			// Handler() with no Looper binds to the thread running onCreate, the UI thread, so
			// this method may touch views; it runs once per sendEmptyMessage and ignores msg.
			@Override
			public void handleMessage(Message msg) {
				progressDialog131.dismiss();

				// The error branch blanks every value view so a failed query shows no numbers.
				if (errorMessage.length() > 0) {
					messageView.setText(errorMessage);
					frameLayout.setVisibility(View.INVISIBLE);
					fld1View.setText("");
					fld2View.setText("");
					fld4View.setText("");
					fld5View.setText("");
					fld6View.setText("");
					fld7View.setText("");
					fld8View.setText("");
					fld9View.setText("");
				}
				else {
					frameLayout.setVisibility(View.VISIBLE);
					
					fld1View.setText(accountNo);
					fld2View.setText(accountName);
					fld4View.setText(accountStatus);
					fld5View.setText(currencyCode);
					fld6View.setText(clearBalance);
					fld7View.setText(limitAmount);
					fld8View.setText(drawingPower);
					fld9View.setText(availableBalance);

					// Trace: baseType "4" passes this check (row 6 shown) and the next one, which
					// then hides row 6 and shows rows 7 to 9; "6" passes neither, so all four rows
					// keep their current visibility.
					if (!baseType.equalsIgnoreCase("6")) {
						row6.setVisibility(View.VISIBLE);
						row7.setVisibility(View.INVISIBLE);
						row8.setVisibility(View.INVISIBLE);
						row9.setVisibility(View.INVISIBLE);
					} 
					
					if ((baseType.equalsIgnoreCase("4")) || (baseType.equalsIgnoreCase("5"))) {
						row6.setVisibility(View.INVISIBLE);
						row7.setVisibility(View.VISIBLE);
						row8.setVisibility(View.VISIBLE);
						row9.setVisibility(View.VISIBLE);
					} 
				}
			}
		};


		/* ====================================================
		 * Build and create the request and send it...
		 * ==================================================== */
		Thread thread = new Thread() {
			// Runs the network call off the UI thread; each exit path sets errorMessage or the
			// value fields and then posts exactly one message.
			@Override
			public void run() {
				HttpClient httpClient = null;
				try {
					// The checksum from sha512Safe is taken over the request text before
					// appendChecksum adds it; walletAccountNo becomes ACNO.
					requestXml = buildBalanceRequest(walletAccountNo);
					checksum = sha512Safe(requestXml);
					requestXml = appendChecksum(requestXml, checksum);

					// Results are reset before the call so that any failure leaves every value
					// empty.
					errorMessage = "";
					baseType = "";
					accountNo = "";
					accountName = "";
					glName = "";
					accountStatus = "";
					currencyCode = "";
					clearBalance = "";
					limitAmount = "";
					drawingPower = "";
					availableBalance = "";
					
					httpClient = new DefaultHttpClient();
					HttpParams params = httpClient.getParams();

					// 120 s timeouts on the client's own parameters
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);

					HttpPost httpRequest = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetBalance");

					// The whole XML goes as one URL-encoded form field, strRequest, encoded in
					// UTF-8.
					List nameValuePairs = new ArrayList();
					nameValuePairs.add(new BasicNameValuePair("strRequest",requestXml));
					httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

					// Blocks up to the 120 s limits; network and I/O failures land in the catch
					// block as errMsg5.
					HttpEntity entity = httpClient.execute(httpRequest).getEntity();

					// determine the response type.. and do the needful...
					if (entity != null) {
						// Upper-casing the whole body lets tag names match in one case and also
						// upper-cases every value the screen shows.
						responseXml = EntityUtils.toString(entity).toUpperCase();	
						// Two kinds of HTML page are told apart: a DOCTYPE page gives errMsg1, a
						// page starting with an error title gives errMsg2.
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
					 * ==================================================== */
					if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
						errorMessage = getResources().getString(R.string.errMsg3);
						handler.sendEmptyMessage(0);
						return;
					}

					// change back all sepecial characters...
					String tempResponse = responseXml;
					// Entities are turned back into characters only in tempResponse, which feeds
					// the checksum; value lookups later still read responseXml.
					tempResponse = replaceAllOccurrences(tempResponse,"&LT;","<");
					tempResponse = replaceAllOccurrences(tempResponse,"&GT;",">");
					tempResponse = replaceAllOccurrences(tempResponse,"&AMP;","&");

					// the response checksum is computed and compared with the host's value
					String vstlRespData =  "<VSTLRESPONSE>" + getXmlTagValue(tempResponse,"VSTLRESPONSE") + "</VSTLRESPONSE>";
					// The local checksum covers the unescaped, upper-cased VSTLRESPONSE content
					// rewrapped in its tags; the comparison ignores case.
					String localChecksum = sha512Safe(vstlRespData);  

					// The comparison runs only when the reply names VSTLCHECKSUM; without that
					// tag, processing goes on to RESULTCODE.
					if (responseXml.indexOf("VSTLCHECKSUM") > 0 && !localChecksum.equalsIgnoreCase(getXmlTagValue(tempResponse,"VSTLCHECKSUM"))) {
						errorMessage = getResources().getString(R.string.errMsg4);
						handler.sendEmptyMessage(0);
						return;
					}

					/* ====================================================
					 * Extract Information
					 * ==================================================== */
					if (getTagValue(responseXml, "RESULTCODE").equals("0")) {
						baseType = getTagValue(responseXml, "BASETYPE");
						// The shown number is walletMobileNo, not the ACNO sent in the request.
						accountNo = walletMobileNo;
						accountName = getTagValue(responseXml, "ACCOUNTNAME");
						
						// GLNAME is optional, so it is read only when containsTag finds it.
						if (containsTag(responseXml, "GLNAME") == true) {
							glName = getTagValue(responseXml, "GLNAME");
						}

						accountStatus = getTagValue(responseXml, "ACCOUNTSTATUS");
						currencyCode = getTagValue(responseXml, "CURRENCYCODE");
						
						// Same baseType rules as the handler, so the worker fetches only the
						// values whose rows will be shown.
						if (!baseType.equalsIgnoreCase("6")) {
							clearBalance = getTagValue(responseXml, "CLEARBALANCE");
						} 
						
						if ((baseType.equalsIgnoreCase("4")) || (baseType.equalsIgnoreCase("5"))) {
							limitAmount = getTagValue(responseXml, "LIMITAMOUNT");
							drawingPower = getTagValue(responseXml, "DRAWINGPOWER");
							availableBalance = getTagValue(responseXml, "AVAILABLEBAL");
						} 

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
					// Any exception in the steps above ends here with the generic errMsg5, still
					// followed by one message.
					errorMessage = getResources().getString(R.string.errMsg5);
					handler.sendEmptyMessage(0);
					return;
				}
				finally {
					// Runs on every exit, early returns included, shutting down the client's
					// connections.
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
	 * Create Balance Request...
	 * ==================================================== */
	private String buildBalanceRequest(String accountNo) {
		// A fresh random UUID makes each request number unique; PROGID, CHANNEL, SUBCHANNEL,
		// APPSERVLOG and CUSTOMERGROUP are fixed, customerId fills CUSTID, and sessionTags goes in
		// before the closing tag. The parameter hides the accountNo field.
		return "<VSTLREQUEST><REQUESTTYPE>GETBALANCE</REQUESTTYPE><UNIQUEREQNO>" + "" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
			"<PROGID>" + "1" + "</PROGID><CHANNEL>" + "MB" + "</CHANNEL><SUBCHANNEL>" + "MB" + "</SUBCHANNEL>" +
			"<APPSERVLOG>" + "APP1" + "</APPSERVLOG><ACNO>" + accountNo + "</ACNO><CUSTID>" + customerId + "</CUSTID><CUSTOMERGROUP>0</CUSTOMERGROUP>" +
			sessionTags + "</VSTLREQUEST>";
	}
}

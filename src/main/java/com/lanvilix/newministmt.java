/*
 * Fetches and shows the mini statement for the account number passed in the launching intent.
 * onCreate sets up the full-screen layout, navigation icons, spinner and a progress dialog, then
 * starts a thread. The thread builds the XML request, appends a checksum and posts it, then checks
 * the reply for an error page, a missing VSTLRESPONSE root, a checksum mismatch and a non-zero
 * RESULTCODE. Each outcome, including the catch, sends one empty message to a Handler, which
 * dismisses the dialog on the UI thread and either shows an alert or fills the list. The thread
 * writes errorMessage and responseXml before sending; the handler reads them afterward.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * getTagValue, sha512Safe and the other unqualified helpers, like groupAccountNos, are not
 * declared here and come from SessionActivity or its ancestors.
 */
public class newministmt extends SessionActivity
{
	private  String requestXml = "";
	private String requestChecksum = "";
	/**
	 * Holds the whole response body upper-cased and stays null until a response entity has been
	 * read; the handler parses the transactions from it again.
	 */
	String responseXml = null;
	/**
	 * An empty string means no error; the handler tests its length before anything else.
	 */
	String errorMessage = null;
	String accountNo = "";
	String accountNumber;
	String accountName;
	String glName;
	String accountStatus;
	String transactionCount;
	ListView transactionList ;
	MiniStatementAdapter transactionAdapter;
	ProgressDialog progressDialog100;
	ArrayAdapter<String> spinnerAdapter;
	
	/**
	 * Rows for the list, one map per transaction with keys Date, Amount, Remark, CrDr and
	 * ChequeNo, handed to MiniStatementAdapter.
	 */
	private ArrayList<HashMap<String, String>> transactions;
	
	/**
	 * A fresh random UUID per call becomes UNIQUEREQNO, the account number is inserted as given,
	 * and SessionActivity.sessionTags is added before the root is closed, so those tags stay
	 * inside VSTLREQUEST.
	 */
	private String buildMiniStatementRequest(String accountNo)
    {
        String requestMessage = "";
        String UNIQUEREQNO = UUID.randomUUID().toString();
        requestMessage = "<VSTLREQUEST>" +
            "<REQUESTTYPE>MINISTATEMENT</REQUESTTYPE>" +
            "<UNIQUEREQNO>" + UNIQUEREQNO + "</UNIQUEREQNO>" +
            "<PROGID>2</PROGID>" +
            "<CHANNEL>MB</CHANNEL>" +
            "<SUBCHANNEL>MB</SUBCHANNEL>" +
            "<APPSERVLOG>APP1</APPSERVLOG>" +
            "<ACNO>" + accountNo + "</ACNO>" +
            "<CRDR>3</CRDR>" +
            SessionActivity.sessionTags;
        requestMessage += "</VSTLREQUEST>";
        return requestMessage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		
		
		super.onCreate(savedInstanceState);
		// Window features have to be requested before content is set, which is why this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View v = mInflater.inflate(R.layout.newministmt, null);
		setContentView(v);
        
        Bundle extras=null;
		extras=getIntent().getExtras();
		
		
		 // The launching intent must carry an AcNo extra; its toString value is the only account
		 // this screen queries.
		 accountNo = extras.get("AcNo").toString();
        
        System.out.println(accountNo);
        
        ImageView logout =(ImageView) findViewById(R.id.imageViewSignOut);
		logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Toast.makeText(newministmt.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
				Runnable runnable = new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// Runs four 50 ms sleeps (i = 0, 50, 100, 150), so about 200 ms pass
							// before the process ends.
							for(int i=0; i<200; i=i+50)
							{
								Thread.sleep(50);
							}
						} 
						catch (InterruptedException t)
						{
							// just end
						} finally
						{
							// In finally, so the process is killed whether the sleeps finish or
							// are interrupted; this ends the whole app, not just this screen.
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				};
				 
				Thread mythread = new Thread(runnable);
				mythread.start(); 
			}
		});
		
        transactions = new ArrayList<HashMap<String, String>>();
        
        ImageView home =(ImageView) findViewById(R.id.imageViewHome);
    	home.setOnClickListener(new View.OnClickListener() {
		
    		@Override
    		public void onClick(View v) 
    		{
    			finish();
    		}
    	});
		
        final Spinner 	  balquery_acno_spinner     = (Spinner) findViewById(R.id.balqueryacnospinner);
        final FrameLayout 	  frame     = (FrameLayout) findViewById(R.id.frameLayout1);
        // The spinner lists groupAccountNos, but no selection listener is set here, so choosing
        // another entry does not refetch; the request uses accountNo from the intent.
        spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, groupAccountNos);
      	spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

          // Apply the adapter to the spinner
      	balquery_acno_spinner.setAdapter(spinnerAdapter);
      	balquery_acno_spinner.setClickable(true);
      	balquery_acno_spinner.requestFocus(0);
      	// Hidden until the handler has at least one transaction row to show.
      	frame.setVisibility(View.INVISIBLE);
      	
      	 
      	errorMessage = "";
       
        
        transactionList = (ListView)findViewById(R.id.listView1);
        
        
        progressDialog100 = new ProgressDialog(this);
        progressDialog100.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog100.setTitle(R.string.bank_name);
        progressDialog100.setIndeterminate(true);
        progressDialog100.setIcon(R.drawable.icon);
        // Not cancelable by the user; only the handler dismisses it.
        progressDialog100.setCancelable(false);
                
        final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle(R.string.bank_name);
        alertbox.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface arg0, int arg1)
            {
                arg0.dismiss();
            }
        });
                
                // Shown before the thread starts so the handler's dismiss has a dialog to close.
                progressDialog100.show();
                
                // Created in onCreate on the main thread, so it binds to the main looper and
                // handleMessage runs where views may be changed.
                final Handler handler = new Handler(){
                     	 
                  	  	public void handleMessage(Message msg){
                  	  		// Dismissed first on every message, whatever the outcome, so the
                  	  		// non-cancelable dialog does not stay up.
                  	  		progressDialog100.dismiss();

                  	  		// An error set by the thread wins; only with an empty errorMessage is
                  	  		// RESULTCODE read from responseXml.
                  	  		if (errorMessage.length() > 0) {
                  	  			alertbox.setMessage(errorMessage);
                  	  			alertbox.show();
                  	  		} else if (getTagValue(responseXml, "RESULTCODE").equals("0")) {
                  	  			int noOfTransactions=Integer.parseInt(getTagValue(responseXml, "NUMBEROFTRANSACTIONS"));
                  	  			System.out.println("mini in : " + noOfTransactions);
                  	  			if(noOfTransactions>0){
                  	  			// Tags are numbered from 1: a count of 2 reads TRANSDATE1 and
                  	  			// TRANSDATE2, and likewise for amount, particulars, CRDR and
                  	  			// cheque number.
                  	  			for (int i=1;i <= noOfTransactions; i++) 
                  	  			{  	
                          	  		System.out.println("mini in : " + i);
                          	  		HashMap<String, String> map = new HashMap<String, String>();
                          	  		 map.put("Date", getTagValue(responseXml, "TRANSDATE" +i));
                  	  				// The amount string goes through Double.parseDouble before
                  	  				// formatting, so it must be a plain decimal number.
                  	  				String amount=getTagValue(responseXml, "TRANSAMOUNT" +i);
                  	  				 // 1234567.5 formats as "1,234,567.50". With one required
                  	  				 // integer digit, 0.5 formats as "0.50".
                  	  				 map.put("Amount",new DecimalFormat("#,###,##0.00").format(Double.parseDouble(amount)));
                  	  				map.put("Remark",getTagValue(responseXml, "TRANSPARTICULARS" +i));
                  	  				map.put("CrDr", getTagValue(responseXml, "TRANSCRDR" +i));
                  	  				map.put("ChequeNo" , getTagValue(responseXml, "CHEQUENO"+i));
                  	  				transactions.add(map);
                            	  }	
                  	  
                  	  			transactionAdapter = new MiniStatementAdapter(newministmt.this,0, transactions);
                  	  			transactionList.setAdapter(transactionAdapter);	
                  	  			// Reset to hidden, then shown with the list only when rows exist;
                  	  			// with a count above zero at least one row has been added.
                  	  			frame.setVisibility(View.INVISIBLE);
                  	  			if (transactions.size() > 0)
                  	  			{			
                  	  				transactionList.setVisibility(View.VISIBLE); 	
                              	  	frame.setVisibility(View.VISIBLE);
          	  				}
                  	  				
                  	  			}
                  	  			else {
                  	  				// A result of zero transactions is reported as NoDataFound
                  	  				// through the same alert.
                  	  				errorMessage = getResources().getString(R.string.NoDataFound);
                  	  				alertbox.setMessage(errorMessage);
                  	  				alertbox.show();
                  	  			}
                  	  		}
                  	  	   } 
                  };
                  
                  
                  // The network call runs off the UI thread. The fields it writes are read by
                  // the handler after the message is sent.
                  Thread requestThread = new Thread() {
                		public void run() {
                			// Declared outside try so the finally block can shut down its
                			// connection manager on every path.
                			HttpClient client = null;
                			try {
                				
                				// Cleared before the request so only values from this response are
                				// left after it.
                				errorMessage = "";

                				accountNumber = "";
                				accountName = "";
                				glName = "";
                				accountStatus = "";
                				transactionCount = "";

                				// Build
                				requestXml = buildMiniStatementRequest(accountNo);

                				// Build checksum
                				requestChecksum = sha512Safe(requestXml);

                				// Append checksum
                				requestXml = appendChecksum(requestXml,
                						requestChecksum);

                				// Request
                				client= new DefaultHttpClient();
                				HttpParams httpParameters = client.getParams();
                				// Both limits are 120000 ms, two minutes each for opening the
                				// connection and for waiting on data.
                				HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
                				HttpConnectionParams.setSoTimeout(httpParameters, 120000);
                				HttpPost httpPost = new HttpPost(
                						"https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetMiniStatement");

                				List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
                				// The whole XML, checksum included, travels as one form field
                				// named strRequest, URL-encoded as UTF-8.
                				nameValuePairs.add(new BasicNameValuePair("strRequest", 
                		                                                      requestXml));
                				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                				HttpResponse response = client.execute(httpPost);
                				HttpEntity entity = response.getEntity();
					


                				// Response
                				if (entity != null) {
                					// Upper-cased at once, so every later lookup uses upper-case
                					// names, including the escaped entities &LT;, &GT; and &AMP;.
                					responseXml = EntityUtils
                							.toString(entity)
                							.toUpperCase();

                					// Check if error page
                					if (responseXml.toUpperCase().startsWith(
                							"<!DOCTYPE")
                							|| responseXml.toUpperCase().startsWith(
                									"<HTML><HEAD><TITLE>ERROR")) {
                						// A DOCTYPE page maps to errMsg1; a page starting with an
                						// HTML error title maps to errMsg2.
                						if (responseXml.toUpperCase().startsWith(
                								"<!DOCTYPE")) {
                							errorMessage = getResources().getString(
                									R.string.errMsg1);
                						} else {
                							errorMessage = getResources().getString(
                									R.string.errMsg2);
                						}

                						handler.sendEmptyMessage(0);
										
                						// Returning after the message keeps the thread from
                						// sending a second one; finally still shuts down the
                						// client.
                						return;
                					}
                				}

                				// Check if empty response
                				if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
                					// An indexOf of -1 (absent) and of 0 both fail this test, so
                					// the root tag must appear after the first character.
                					errorMessage = getResources().getString(
                							R.string.errMsg3);

                					handler.sendEmptyMessage(0);
                					return;
                				}

                				// Get original response
                				String tempResponse = replaceAllOccurrences(
                						responseXml, "&LT;", "<");
                				// Entities are undone as &LT;, then &GT;, then &AMP;; doing &AMP;
                				// last means &AMP;LT; becomes &LT; and not <.
                				tempResponse = replaceAllOccurrences(
                						tempResponse, "&GT;", ">");
                				tempResponse = replaceAllOccurrences(
                						tempResponse, "&AMP;", "&");

                				// Build response
                				String responseMessage = "<VSTLRESPONSE>"
                						+ getXmlTagValue(tempResponse,
                								"VSTLRESPONSE") + "</VSTLRESPONSE>";
                				
                				// Get checksum
                				String keyedHash = sha512Safe(responseMessage);
                				// The local checksum covers only the rebuilt VSTLRESPONSE element;
                				// when VSTLCHECKSUM is missing, "0" stands in as the returned
                				// value. The comparison ignores case, so upper-casing of the
                				// received checksum alone does not cause a mismatch.
                				String returnedHash = 	responseXml
                								.indexOf("VSTLCHECKSUM") <= 0 ? "0"
                								: getXmlTagValue(tempResponse,"VSTLCHECKSUM");

                				// Check checksum
                				if (!keyedHash.equalsIgnoreCase(returnedHash)) {
                					// A mismatch reports errMsg4 and nothing else from the
                					// response is used.
                					errorMessage = getResources().getString(
                							R.string.errMsg4);
                					handler.sendEmptyMessage(0);
                					return;
                				}

                				// Read response
                				if (getTagValue(responseXml, "RESULTCODE").equals(
                						"0")) {
                					// On result code 0 the header fields are saved here, while the
                					// handler reads the transactions from responseXml itself.
                					accountNumber = getTagValue(responseXml,
                							"ACCOUNTNUMBER");
                					accountName = getTagValue(responseXml,
                							"ACCOUNTNAME");
                					glName = getTagValue(responseXml, "GLNAME");
                					accountStatus = getTagValue(responseXml,
                							"ACCOUNTSTATUS");
                					transactionCount = getTagValue(responseXml,
                							"NUMBEROFTRANSACTIONS".toUpperCase());

                					handler.sendEmptyMessage(0);
                				} else {
                					// Any other code shows the server's RESULTDESC text as the
                					// error.
                					errorMessage = getTagValue(responseXml,
                							"RESULTDESC");
                					handler.sendEmptyMessage(0);
                				}
                			} catch (Exception e) {
                				// Any exception above, including connection failures and the
                				// two-minute timeouts, ends up here and reports errMsg5.
                				e.printStackTrace();
                				
                				errorMessage = getResources().getString(
                						R.string.errMsg5);
                				handler.sendEmptyMessage(0);
                			} finally {
                				// Runs after every path, including the early returns, releasing
                				// the client's connections.
                				if (client != null)
                					client.getConnectionManager().shutdown();
                			}
                		}
                	};
                	requestThread.start();
	}
    
    /**
     * These lifecycle overrides only call the superclass; none of them stops the request thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
       public  void onPause() {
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

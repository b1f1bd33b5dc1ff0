/*
 * Fetches a customer's deposit details from a web service and lays them out as a table of label
 * and value rows. onCreate wires the sign-out and home icons, checks connectivity, shows a
 * progress dialog that cannot be cancelled, and starts a worker thread. The worker builds the
 * request XML and appends a checksum. It posts the request, then checks the reply for HTML error
 * pages, the VSTLRESPONSE element, the reply checksum and RESULTCODE, and stores the outcome in
 * the shared fields responseXml and errorMessage before signalling a Handler. The Handler runs on
 * the main thread, dismisses the dialog, and either shows errorMessage or builds eleven rows per
 * deposit from the reply's numbered tags.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Screen built on SessionActivity, which supplies currentUserId, customerId, sessionTags, the
 * connectivity and exit helpers, and the digest, checksum and tag-lookup helpers used below.
 */
public class rdsummary extends SessionActivity
{
		 /**
		  * Shown before the worker starts and dismissed only in handleMessage, so the screen stays
		  * covered until the worker posts its message.
		  */
		 ProgressDialog progressDialog;
  
 
	 /**
	  * Holds the request XML, then the same text with the checksum appended. Only the worker
	  * thread writes it.
	  */
	 private String requestBody="";
 	/**
 	 * The value sha512Safe returns for the request body before the checksum is appended. It is
 	 * passed to appendChecksum.
 	 */
 	private String checksum="";
 	/**
 	 * Reply body converted to upper case. The worker writes it and the Handler reads it after the
 	 * message arrives. It stays null when the response has no entity.
 	 */
 	String responseXml=null;
 	/**
 	 * Carries the outcome from the worker to the Handler. An empty string means success and
 	 * triggers the table build; any other text is shown in strMsg.
 	 */
 	String errorMessage=null;

 	
 	//Build the Request xml.
 	private String buildRequestXml()
 	{
 	
 		// Each call gets a fresh random UUID as UNIQUEREQNO, so a repeated request never carries
 		// the same number. ACNO is sent empty, SCHEMENATURE is fixed to R, and the inherited
 		// sessionTags string goes in just before the closing root tag.
 		return "<VSTLREQUEST>"
 				+"<REQUESTTYPE>DEPOSTIDETAILSLIST</REQUESTTYPE>" 
 				+"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>" 
 				+"<PROGID>3</PROGID>" 
 				+"<CHANNEL>MB</CHANNEL>" 
 				+"<SUBCHANNEL>MB</SUBCHANNEL>"
 				+"<APPSERVLOG>APP1</APPSERVLOG>"
 				+"<USERIDLOG>"+currentUserId+"</USERIDLOG>" 
 				+"<ACNO></ACNO>" 
 				+"<CUSTID>"+customerId+"</CUSTID>"
 				+"<SCHEMENATURE>R</SCHEMENATURE>"
 				+sessionTags
 				+"</VSTLREQUEST>";
 		
 	
 	}
 
    
    //Activity onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
             // requestWindowFeature must run before setContentView, because Android rejects window
             // feature requests once content has been added. Keep this order.
             super.onCreate(savedInstanceState);
             requestWindowFeature(Window.FEATURE_NO_TITLE);
             getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
             setContentView(R.layout.viewrdsummary);   
                         
                                //Initialize, clear the error message.
                                errorMessage="";
                                
                                ((ImageView)findViewById(R.id.imageViewSignOut)).setOnClickListener(new OnClickListener(){

                                        @Override
                                        public void onClick(View arg0) {
                                                // The exit prompt is delegated to the inherited
                                                // showExitDialog, with this activity passed as its
                                                // context.
                                                showExitDialog(rdsummary.this);
                                                
                                                
                                        }});
                                
                                ((ImageView)findViewById(R.id.imageViewHome)).setOnClickListener(new OnClickListener(){

                                        @Override
                                        public void onClick(View arg0) {
                                                // Home only finishes this screen, returning to the
                                                // activity beneath it on the back stack.
                                                rdsummary.this.finish();
                                                
                                                
                                        }});
                                
                                
                                // Declared final so the anonymous Handler can use it. It shows the
                                // no-network text, an error from the worker, or is cleared once
                                // the table is drawn.
                                final TextView messageView = (TextView) findViewById(R.id.strMsg);  
                                
                                
                                //Ensure there is network connectivity before proceeding
                                if(!isNetworkAvailable(this))
                                {
                                        // Returns before the progress dialog or worker thread is
                                        // created, so no request is sent and no table is built on
                                        // this path.
                                        errorMessage=getResources().getString(R.string.connotavailable);
                                        messageView.setText(errorMessage);
                                        return;
                                }
                                
                                //Wait Message
                                progressDialog = new ProgressDialog(this);
                                progressDialog.setMessage(getResources().getString(R.string.waitMsg));
                                progressDialog.setTitle(R.string.bank_name);
                                progressDialog.setIndeterminate(true);
                                progressDialog.setIcon(R.drawable.icon);
                                // Because the dialog cannot be cancelled, handleMessage is its
                                // only way out. Each exit path in the worker's run method
                                // therefore ends by sending a message.
                                progressDialog.setCancelable(false);
                
                                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle(R.string.bank_name);
                                // The OK button does nothing but dismiss the dialog.
                                builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                }
                                });
                                
                                // Shown before the thread starts, so the dialog covers the whole
                                // request, from building to validation.
                                progressDialog.show();
                                
                                // A Handler made with no arguments binds to the looper of the
                                // thread that creates it. That is the main thread here, so
                                // handleMessage may touch views. The worker sends only an empty
                                // message with what set to 0, and the data travels through the
                                // fields.
                                final Handler handler = new Handler() 
                                {
                                        public void handleMessage(Message msg)
                                        {
                                                // Dismissed first, so the error text or the new
                                                // table is visible once this returns.
                                                progressDialog.dismiss();
                                                
                                        	// The worker sets errorMessage on every exit path
                                        	// before signalling, and the initial empty string
                                        	// keeps this length test from meeting null.
                                        	if(errorMessage.length()>0)
                                                {                                               
                                                        messageView.setText(errorMessage);           
                                                }
                                                else
                                                {
                                                		int count;
                                                		TableRow statementRow;
                                                        TableLayout tableAccount=(TableLayout)findViewById(R.id.tableDetails);

                                                        TextView statementData;
                                               
                                                      //Display the deposit details.                                           
                                                        count=Integer.parseInt(getTagValue(responseXml,"COUNT".toUpperCase()));
														// Reply tags are numbered from 1 to COUNT. For
														// example, a COUNT of 2 reads ACNO1, NAME1 and so
														// on, then ACNO2, NAME2. Lookup names are upper case
														// because the reply was upper-cased on receipt.
														for(int index=1;index<=count;index++)
														{
															// Each row's ID is index times a field-specific
															// multiplier, and its two cells take that ID plus 1
															// and plus 2. For index 3, the account row is 300
															// with cells 301 and 302, and the name row is 3000.
															statementRow=new TableRow(rdsummary.this);
															statementRow.setId(index*100);
															statementRow.setPadding(3,3, 3, 3);
															// Rows alternate between two background colours, so
															// each label and value pair stands out from its
															// neighbours.
															statementRow.setBackgroundColor(Color.parseColor("#40a0d8"));
															
															
														statementData=new TextView(rdsummary.this);
														statementData.setId(index*100+1);
                                                        // The left cell holds a label from string resources
                                                        // with 5 pixels of right padding. The right cell
                                                        // holds the value from the reply.
                                                        statementData.setText(R.string.accountno);
                                                        statementData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                                                        statementData.setTextColor(Color.parseColor("#000000"));
                                                        statementData.setPadding(0,0,5,0);
                                                        statementRow.addView(statementData);
                                                        
                                                        statementData=new TextView(rdsummary.this);
                                                        statementData.setId(index*100+2);
                                                        // Text looked up from the reply shows in capitals,
                                                        // because responseXml was converted to upper case
                                                        // before any lookup.
                                                        statementData.setText(getTagValue(responseXml,"ACNO"+index));
                                                        statementData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                                                        statementData.setTextColor(Color.parseColor("#000000"));
                                                        statementRow.addView(statementData);
                                                        // Rows are appended in field order to tableDetails,
                                                        // so each deposit forms a block of consecutive rows.
                                                        tableAccount.addView(statementRow,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                                                        
																statementRow=new TableRow(rdsummary.this);
																statementRow.setId(index*1000);
																statementRow.setPadding(3,3, 3, 3);
																statementRow.setBackgroundColor(Color.parseColor("#e0b048"));
																
														   
																statementData=new TextView(rdsummary.this);
																statementData.setId(index*1000+1);
																statementData.setText(R.string.Name);
																statementData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
																statementData.setTextColor(Color.parseColor("#000000"));
																statementData.setPadding(0,0,5,0);
																statementRow.addView(statementData);
																
																statementData=new TextView(rdsummary.this);
																statementData.setId(index*1000+2);
																// The name also appears in capitals, since it comes
																// from the upper-cased reply.
																statementData.setText(getTagValue(responseXml,"NAME"+index));
																statementData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
																statementData.setTextColor(Color.parseColor("#000000"));
																statementRow.addView(statementData);
																
																tableAccount.addView(statementRow,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                                
														statementRow=new TableRow(rdsummary.this);
														statementRow.setId(index*10000);
														statementRow.setPadding(3,3, 3, 3);
														statementRow.setBackgroundColor(Color.parseColor("#40a0d8"));
														
                                                
														statementData=new TextView(rdsummary.this);
														statementData.setId(index*10000+1);
														statementData.setText(R.string.refno);
														statementData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
														statementData.setTextColor(Color.parseColor("#000000"));
														statementData.setPadding(0,0,5,0);
														statementRow.addView(statementData);
														
														
														statementData=new TextView(rdsummary.this);
														statementData.setId(index*10000+2);
														// DEPOSITNUMBER for the current index is shown
														// unchanged as the reference number.
														statementData.setText(getTagValue(responseXml,"DEPOSITNUMBER"+index));
														statementData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
														statementData.setTextColor(Color.parseColor("#000000"));
														statementRow.addView(statementData);
														
														tableAccount.addView(statementRow,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                                
														statementRow=new TableRow(rdsummary.this);
														statementRow.setId(index*100000);
														statementRow.setPadding(3,3, 3, 3);
														statementRow.setBackgroundColor(Color.parseColor("#e0b048"));
														
                                                
														statementData=new TextView(rdsummary.this);
														statementData.setId(index*100000+1);
														statementData.setText(R.string.depositdate);
														statementData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
														statementData.setTextColor(Color.parseColor("#000000"));
														statementData.setPadding(0,0,5,0);
														statementRow.addView(statementData);
														
														statementData=new TextView(rdsummary.this);
														statementData.setId(index*100000+2);
														// The date is shown exactly as received, without
														// parsing or reformatting.
														statementData.setText(getTagValue(responseXml,"DEPOSITDATE"+index));
														statementData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
														statementData.setTextColor(Color.parseColor("#000000"));
														statementRow.addView(statementData);
														
														tableAccount.addView(statementRow,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                                                          
														statementRow=new TableRow(rdsummary.this);
														statementRow.setId(index*500000);
														statementRow.setPadding(3,3, 3, 3);
														statementRow.setBackgroundColor(Color.parseColor("#40a0d8"));
														
                                                
														statementData=new TextView(rdsummary.this);
														statementData.setId(index*500000+1);
														statementData.setText(R.string.depositamount);
														statementData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
														statementData.setTextColor(Color.parseColor("#000000"));
														statementData.setPadding(0,0,5,0);
														statementRow.addView(statementData);
														
														statementData=new TextView(rdsummary.this);
														statementData.setId(index*500000+2);
														double balance;
														// The amount text is parsed to a double so
														// DecimalFormat can apply grouping and fix the
														// decimal places.
														balance=Double.parseDouble(getTagValue(responseXml,"DEPOSITAMOUNT"+index));
														// This pattern groups every three integer digits,
														// keeps at least one integer digit and always shows
														// two decimals, with HALF_EVEN rounding. In a locale
														// using comma and dot, 1234567.5 becomes
														// 1,234,567.50, 0 becomes 0.00, and 0.456 becomes
														// 0.46.
														DecimalFormat df = new DecimalFormat("#,###,##0.00");
														statementData.setText(df.format(balance));
														statementData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
														statementData.setTextColor(Color.parseColor("#000000"));
														statementRow.addView(statementData);
														
														 tableAccount.addView(statementRow,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                                                           
                                                         statementRow=new TableRow(rdsummary.this);
                                                         statementRow.setId(index*600000);
                                                         statementRow.setPadding(3,3, 3, 3);
                                                         statementRow.setBackgroundColor(Color.parseColor("#e0b048"));
                                                                                                        
                                                         statementData=new TextView(rdsummary.this);
                                                         statementData.setId(index*600000+1);
                                                         statementData.setText(R.string.maturitydate);
                                                         statementData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                                                         statementData.setTextColor(Color.parseColor("#000000"));
                                                         statementData.setPadding(0,0,5,0);
                                                         statementRow.addView(statementData);
                                                         
                                                         statementData=new TextView(rdsummary.this);
                                                         statementData.setId(index*600000+2);
            											 // The maturity date is also displayed as received,
            											 // like the deposit date.
            											 statementData.setText(getTagValue(responseXml,"MATURITYDATE"+index)); 
                                                         statementData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                                                         statementData.setTextColor(Color.parseColor("#000000"));
                                                         statementRow.addView(statementData);
                                                         
                                                         tableAccount.addView(statementRow,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                                                                 
                                                         
														statementRow=new TableRow(rdsummary.this);
														statementRow.setId(index*700000);
														statementRow.setPadding(3,3, 3, 3);
														statementRow.setBackgroundColor(Color.parseColor("#40a0d8"));
														
                                                
														statementData=new TextView(rdsummary.this);
														statementData.setId(index*700000+1);
														statementData.setText(R.string.maturityamount);
														statementData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
														statementData.setTextColor(Color.parseColor("#000000"));
														statementData.setPadding(0,0,5,0);
														statementRow.addView(statementData);
														
														
														statementData=new TextView(rdsummary.this);
														statementData.setId(index*700000+2);

														double maturityAmount;
														// Parsed and formatted the same way as the deposit
														// amount, so 25000 is shown as 25,000.00.
														maturityAmount=Double.parseDouble(getTagValue(responseXml,"MATURITYAMOUNT"+index));
														DecimalFormat maturityFormat = new DecimalFormat("#,###,##0.00");
														statementData.setText(maturityFormat.format(maturityAmount));
														statementData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
														statementData.setTextColor(Color.parseColor("#000000"));
														statementRow.addView(statementData);
														
														
														tableAccount.addView(statementRow,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                                                          
														statementRow=new TableRow(rdsummary.this);
														statementRow.setId(index*800000);
														statementRow.setPadding(3,3, 3, 3);
														statementRow.setBackgroundColor(Color.parseColor("#e0b048"));
														
                                                
														statementData=new TextView(rdsummary.this);
														statementData.setId(index*800000+1);
														statementData.setText(R.string.interestrate);
														statementData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
														statementData.setTextColor(Color.parseColor("#000000"));
														statementData.setPadding(0,0,5,0);
														statementRow.addView(statementData);
														
														
														statementData=new TextView(rdsummary.this);
														statementData.setId(index*800000+2);
        												// The interest rate is shown as raw text, with none
        												// of the number formatting used for the amounts.
        												statementData.setText(getTagValue(responseXml,"INTERESTRATE"+index));
        												statementData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        												statementData.setTextColor(Color.parseColor("#000000"));
        												statementRow.addView(statementData);
        												
        												
        												tableAccount.addView(statementRow,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                                                          
														statementRow=new TableRow(rdsummary.this);
														statementRow.setId(index*900000);
														statementRow.setPadding(3,3, 3, 3);
														statementRow.setBackgroundColor(Color.parseColor("#40a0d8"));
														
                                                
														statementData=new TextView(rdsummary.this);
														statementData.setId(index*900000+1);
														statementData.setText(R.string.currency);
														statementData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
														statementData.setTextColor(Color.parseColor("#000000"));
														statementData.setPadding(0,0,5,0);
														statementRow.addView(statementData);
														
														
														statementData=new TextView(rdsummary.this);
														statementData.setId(index*900000+2);
        												// CURRENCYCODE is shown unchanged, in capitals,
        												// because of the upper-casing on receipt.
        												statementData.setText(getTagValue(responseXml,"CURRENCYCODE"+index));
        												statementData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        												statementData.setTextColor(Color.parseColor("#000000"));
														
														statementRow.addView(statementData);
														
														
														tableAccount.addView(statementRow,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                                                            
														statementRow=new TableRow(rdsummary.this);
														// This row uses 110 as its multiplier, so for index
														// 2 the row ID is 220 and its cells are 221 and 222.
														statementRow.setId(index*110);
														statementRow.setPadding(3,3, 3, 3);
														statementRow.setBackgroundColor(Color.parseColor("#e0b048"));
														
                                                
														statementData=new TextView(rdsummary.this);
														statementData.setId(index*110+1);
														statementData.setText(R.string.interestamount);
														statementData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
														statementData.setTextColor(Color.parseColor("#000000"));
														statementData.setPadding(0,0,5,0);
														statementRow.addView(statementData);
														
														
														statementData=new TextView(rdsummary.this);
														statementData.setId(index*110+2);



														double interestAmount;
														// Formatted with the same two-decimal grouping
														// pattern as the other amounts.
														interestAmount=Double.parseDouble(getTagValue(responseXml,"INTERESTAMOUNT"+index));
														DecimalFormat interestFormat = new DecimalFormat("#,###,##0.00");
														statementData.setText(interestFormat.format(interestAmount));
														
														statementData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
														statementData.setTextColor(Color.parseColor("#000000"));
														statementRow.addView(statementData);
														
														
														// This row is added with WRAP_CONTENT width, while
														// the other rows use FILL_PARENT.
														tableAccount.addView(statementRow,new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
														
                    
																statementRow=new TableRow(rdsummary.this);
																// A white row with two empty cells ends each
																// deposit's block and separates it visually from the
																// next.
																statementRow.setId(index*660000);
																statementRow.setPadding(3,3, 3, 3);
																statementRow.setBackgroundColor(Color.WHITE);
																
																statementData=new TextView(rdsummary.this);
																statementData.setId(index*660000+1);
																statementData.setText("");
																statementData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
																statementData.setPadding(0,0,5,0);
																statementRow.addView(statementData);
																
																statementData=new TextView(rdsummary.this);
																statementData.setId(index*660000+2);
																statementData.setText(""); 
																statementData.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);   
																statementRow.addView(statementData);
																
																tableAccount.addView(statementRow,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
																
																
	
														}
														
														// Clears the message view only after every deposit's
														// rows have been added.
														messageView.setText("");

						
                                                   
                                                }                                       
                                        }               
                                };
                                
                                // The HTTP exchange runs off the main thread, because Android does
                                // not allow network calls on the UI thread. Results return only
                                // through the fields and the Handler message.
                                Thread thread = new Thread() 
                                {
                                        @Override
                                        public void run()
                                        {
                                                // Declared outside the try block so the finally
                                                // block can shut down the client's connections.
                                                HttpClient subClient=null;
                                                try
                                                {
                                                        // Order matters: the digest is taken over the
                                                        // request body alone, and appendChecksum then adds
                                                        // it to the body that is sent.
                                                        requestBody=buildRequestXml();
                                                        checksum=sha512Safe(requestBody);
                                                        requestBody=appendChecksum(requestBody,checksum);

                                                        subClient=new DefaultHttpClient();
                                                        HttpParams connParams=subClient.getParams();
                                                        // A value of 120000 ms allows two minutes to connect
                                                        // and two minutes of waiting for data on each socket
                                                        // read.
                                                        HttpConnectionParams.setConnectionTimeout(connParams, 120000);
                                                        HttpConnectionParams.setSoTimeout(connParams, 120000);
                                                
                                                HttpPost httpPost=new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GETDEPOSITDETAILSLIST");
                                                
                                                List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
                                                // The whole request XML travels as a single form
                                                // field named strRequest. It is URL-encoded as
                                                // UTF-8, so its angle brackets and spaces are
                                                // percent- or plus-encoded in transit.
                                                nameValuePairs.add(new BasicNameValuePair("strRequest",requestBody));

                                                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                                                HttpResponse response=subClient.execute(httpPost);
                                                HttpEntity responseEntity=response.getEntity();
                                                
                                                 if(responseEntity!=null)
                                                 {
                                                         responseXml=EntityUtils.toString(responseEntity);
                                                         // Upper-casing here makes every later tag lookup use
                                                         // upper-case names, and makes all displayed values
                                                         // appear in capitals.
                                                         responseXml=responseXml.toUpperCase();
                                                         
                                                         // Two kinds of HTML page are recognised: a page
                                                         // opening with a DOCTYPE maps to errMsg1, and one
                                                         // whose title starts with ERROR maps to errMsg2.
                                                         if((responseXml.toUpperCase().startsWith("<!DOCTYPE"))||
                                                                         (responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")))
                                                         {
                                                         errorMessage=responseXml.toUpperCase().startsWith("<!DOCTYPE")?getResources().getString(R.string.errMsg1):getResources().getString(R.string.errMsg2);
                                                                 handler.sendEmptyMessage(0);
                                                                 return;
                                                         }
                                                 }
                                
                                                // indexOf returns -1 when the text is absent, and
                                                // the test also rejects a match at position 0. A
                                                // reply beginning with the VSTLRESPONSE tag finds
                                                // the name at index 1 and passes. A null responseXml
                                                // throws here and ends in the catch block.
                                                if(responseXml.indexOf("VSTLRESPONSE")<=0)
                                                {
                                                        errorMessage=getResources().getString(R.string.errMsg3);
                                                        handler.sendEmptyMessage(0);
                                                        return;
                                                }                                       
                                                
                                                // Decoded copy used only for the checksum check; responseXml stays as received.
                                                String decodedXml=replaceAllOccurrences(responseXml,"&LT;","<");
                                decodedXml=replaceAllOccurrences(decodedXml,"&GT;",">");
                                decodedXml=replaceAllOccurrences(decodedXml,"&AMP;","&");                
                                                
                                                
                                                // When VSTLCHECKSUM does not appear past the first
                                                // character of the reply, the literal "0" is used as
                                                // the expected value.
                                                String checksumValue=responseXml.indexOf("VSTLCHECKSUM")>0?
                                                                getXmlTagValue(decodedXml,"VSTLCHECKSUM"):"0";
                                                // The VSTLRESPONSE element is rebuilt from the
                                                // decoded copy, wrapped back in its own tags and
                                                // digested. The result is compared without regard to
                                                // case, because the received checksum text was
                                                // upper-cased.
                                                if(!sha512Safe("<VSTLRESPONSE>"+getXmlTagValue(decodedXml,"VSTLRESPONSE")+"</VSTLRESPONSE>").equalsIgnoreCase(checksumValue))
                                                {
                                                        errorMessage=getResources().getString(R.string.errMsg4);
                                                        handler.sendEmptyMessage(0);
                                                        return;
                                                }
                                                
                                                // A RESULTCODE of 0 is the only success outcome.
                                                // Setting errorMessage to an empty string makes the
                                                // Handler draw the table.
                                                if(getTagValue(responseXml,"RESULTCODE").equals("0"))
                                                {
                                                        errorMessage="";
                                                        handler.sendEmptyMessage(0);                                            
                                                        return;
                                                }
                                                else
                                                {
                                                        // For any other result code, the server's RESULTDESC
                                                        // text becomes the message shown to the user.
                                                        errorMessage=getTagValue(responseXml,"RESULTDESC");
                                                        handler.sendEmptyMessage(0);
                                                        return;
                                                }
                                        
                                                }
                                                catch (Exception e)
                                                {
                                                        // Any exception in the exchange ends here, including
                                                        // connection failures, timeouts, encoding errors and
                                                        // a null reply, and the user sees errMsg5.
                                                        e.printStackTrace();
                                                        errorMessage=getResources().getString(R.string.errMsg5);
                                                        handler.sendEmptyMessage(0);
                                                        return;
                                                }
                                                finally
                                                {
                                                        // The finally block runs after each return in the
                                                        // try and catch blocks, so the connection manager is
                                                        // shut down on every path.
                                                        if(subClient!=null)
                                                                subClient.getConnectionManager().shutdown();
                                                }
                                        }
                                };thread.start();
         }
    

  //Activity onDestroy     
    @Override
    protected void onDestroy() 
    {
            // Only delegates to SessionActivity. The worker thread and the progress dialog are
            // left as they are.
            super.onDestroy();
            
    }


    @Override
    public void onPause() 
    {
            // Delegates to SessionActivity with nothing added for this screen.
            super.onPause();
            
    }


    @Override
    protected void onRestart() 
    {
            // Delegates to SessionActivity. The request is not resent on restart, because it only
            // starts from onCreate.
            super.onRestart();
    }


    @Override
    protected void onResume() 
    {
            // Delegates to SessionActivity, and the table already built stays on screen as it was.
            super.onResume();
    }


    @Override
    public void onStop() 
    {
            // Delegates to SessionActivity with no extra behaviour.
            super.onStop();
    }
   
}

/*
 * Balance enquiry screen. The user picks an account from a spinner backed by operativeAccountNos,
 * and the submit button checks the choice and the network. It then starts a worker thread that
 * posts a checksummed GETBALANCE request and parses the uppercased reply into string fields. The
 * worker then signals a Handler on the main thread, which either shows errorMessage and blanks
 * every field view, or copies the fields into the views and shows rows by base type. A second
 * button, shown only when defaultFlag is "1", leaves for the mini statement of the selected
 * account.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import org.apache.http.HttpEntity;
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

public class balquery extends SessionActivity{
    
	    /**
	     * Request, checksum and reply of the latest submit; each new worker thread overwrites
	     * them.
	     */
	    String requestXml="";
	    String checksum="";
	    String response=null;
	    ProgressDialog progressDialog40;
	    /**
	     * Null until the first submit. The worker sets it to empty before requesting and to text
	     * on failure; handleMessage treats any non-empty value as an error.
	     */
	    String errorMessage=null;
	    
	    /**
	     * Display values from the latest reply, shared between the worker and handleMessage; they
	     * are reset to empty at creation and again at the start of every request.
	     */
	    String accountNumber=null;
	    String accountName=null;
	    String glName=null;
	    String accountStatus=null;
	    String currency=null;
	    String clearBalance=null;
	    String balance=null;
	    String limitAmount=null;
	    String drawingPower=null;
	    String availableBalance=null;
	    String baseType=null;
	    String oldAccountNo=null;
	
	    ArrayAdapter<String> spinnerAdapter;


    /**
     * The spinner text goes out unchanged as ACNO, and session tags are added inside the root
     * element. The caller computes the checksum over this whole string, including the random UUID
     * that makes each request number unique.
     */
    final String buildRequestXml(String selectedAccount)
    {
            return "<VSTLREQUEST>"
            		+"<REQUESTTYPE>"+"GETBALANCE"+"</REQUESTTYPE>"
    			    +"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"
    			    +"<PROGID>"+"1"+"</PROGID>"
    			    +"<CHANNEL>"+"MB"+"</CHANNEL>"
    			    +"<SUBCHANNEL>"+"MB"+"</SUBCHANNEL>"
    			    +"<APPSERVLOG>"+"APP1"+"</APPSERVLOG>"
    			    +"<ACNO>"+selectedAccount+"</ACNO>"
    			    +"<CUSTID>"+SessionActivity.customerId+"</CUSTID>"
	                +"<CUSTOMERGROUP>"+"0"+"</CUSTOMERGROUP>"
	                +SessionActivity.sessionTags
            	+"</VSTLREQUEST>";
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	 	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	 	LayoutInflater inflater = LayoutInflater.from(this);
	    final View view = inflater.inflate(R.layout.balquery, null);
	    setContentView(view);
	    final Spinner spinner= (Spinner) findViewById(R.id.balqueryacnospinner);
	    // The spinner lists the inherited operativeAccountNos directly, so its first entry is
	    // whatever that list holds first.
	    spinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, operativeAccountNos);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner.setAdapter(spinnerAdapter);   
	    spinner.setClickable(true);
        spinner.requestFocus(0);
        
	    // Blank values give the views something to show before any request has run.
	    accountNumber="";
	    accountName="";
	    glName="";
	    accountStatus="";
	    currency="";
	    clearBalance="";
	    balance="";
	    limitAmount="";
	    drawingPower="";
	    availableBalance="";
	    baseType="";
	    oldAccountNo="";
	    
	    final FrameLayout frameLayout=(FrameLayout)findViewById(R.id.frameLayout1);
        
        final TextView errorText=(TextView)findViewById(R.id.strMsg);
        final TextView glNameView = (TextView)findViewById(R.id.bqfld1);
        final TextView accountNameView = (TextView)findViewById(R.id.bqfld2);
        final TextView accountNumberView = (TextView)findViewById(R.id.bqfld3);
        final TextView accountStatusView = (TextView)findViewById(R.id.bqfld4);
        final TextView currencyView = (TextView)findViewById(R.id.bqfld5);
        final TextView clearBalanceView= (TextView)findViewById(R.id.bqfld6);
        final TextView limitAmountView = (TextView)findViewById(R.id.bqfld7);
        final TextView drawingPowerView = (TextView)findViewById(R.id.bqfld8);
        final TextView availableBalanceView = (TextView)findViewById(R.id.bqfld9);
        final TextView balanceView = (TextView)findViewById(R.id.txtLedgerBal);
        final TextView oldAccountView = (TextView)findViewById(R.id.bqfld61);
        
        final TableRow rowTb6=(TableRow)findViewById(R.id.tb6);
        final TableRow rowTb10=(TableRow)findViewById(R.id.tb10);
        final TableRow rowTb7=(TableRow)findViewById(R.id.tb7);
        final TableRow rowTb8=(TableRow)findViewById(R.id.tb8);
        final TableRow rowTb9=(TableRow)findViewById(R.id.tb9);

        // The details frame stays hidden until a reply succeeds.
        frameLayout.setVisibility(View.GONE);
        Button ministmntBtn=(Button)findViewById(R.id.btnMiniStatemnt);
        
        // Shown only when defaultFlag equals "1", ignoring case.
        ministmntBtn.setVisibility(defaultFlag.equalsIgnoreCase("1")?View.VISIBLE:View.GONE);
        
        // Not cancelable, so the user cannot dismiss it mid-request; only handleMessage closes it.
        progressDialog40 = new ProgressDialog(this);
        progressDialog40.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog40.setTitle(R.string.bank_name);
        progressDialog40.setIndeterminate(true);
        progressDialog40.setIcon(R.drawable.icon);
        progressDialog40.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog40.setCancelable(false);
        
	    ImageView signOutImageView=(ImageView) findViewById(R.id.imageViewSignOut);
	    signOutImageView.setOnClickListener(new View.OnClickListener() {	    	
			@Override
			public void onClick(View v) {
                
				showExitDialog(balquery.this);
			}
	    });

	    
	    ImageView goHome=(ImageView) findViewById(R.id.imageViewHome);
	    goHome.setOnClickListener(new View.OnClickListener() {	    	
			@Override
			public void onClick(View v) {
                
				// Home just finishes this activity, returning to whichever screen started it.
				finish();
			}
	    	
	    });
	    
	    
	    ministmntBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Finishing first removes this screen from the back stack. The selected account
				// text is passed as the AcNo extra.
				finish();
                Intent miniStatementIntent = new Intent(balquery.this, newministmt.class);
                miniStatementIntent.putExtra("AcNo",spinner.getSelectedItem().toString());
  				startActivity(miniStatementIntent);				
		    }
		});
	   		
	   	// One builder is shared by the validation alerts; its message is replaced before each
	   	// show.
	   	final AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(this);
	   	dialogBuilder.setTitle(R.string.bank_name);
		dialogBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		});
			
	    Button button=(Button) findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener()	{
			
			// define what it should do when the button is clicked.
			@Override
			public void onClick(View v)
			{
				
		    	// Selected text equal to the R.string.select text means no real account was
		    	// chosen, so an alert shows and no request starts.
		    	if(spinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select)))
		    	{
		    		dialogBuilder.setMessage(R.string.plsselectacno);
					dialogBuilder.show();
					spinner.requestFocus(0);	
			    	return;	    		
		    	}

		    	
		    	// The network check runs before the progress dialog and the worker, so an offline
		    	// tap shows only an alert.
		    	if(!isNetworkAvailable(balquery.this))
				{
					dialogBuilder.setMessage(R.string.connotavailable);
					dialogBuilder.show();
					return;												
				}
				else
				{
		    	    progressDialog40.show();
		    	    
		    	    // Created in onClick on the main thread, so handleMessage runs there and can
		    	    // update the views safely.
		    	    final Handler handler = new Handler()
		    	    {
			    	        @Override
			    	        public void handleMessage(Message msg)
			    	        {
 								progressDialog40.dismiss();
				    	        // The worker empties errorMessage before each request, so length
				    	        // zero means the reply succeeded.
				    	        if(errorMessage.length()>0)
				    	        {
				    	        	errorText.setText(errorMessage);
				    	        	errorText.setVisibility(View.VISIBLE);
				    	        	frameLayout.setVisibility(View.GONE);
				    	        	// Clear all fields corresponding to previous account number
				    	        	glNameView.setText("");
				    	        	accountNameView.setText("");
				    	        	accountNumberView.setText("");
				    	        	accountStatusView.setText("");
				    	        	currencyView.setText("");
				    	        	clearBalanceView.setText("");
				    	        	limitAmountView.setText("");
				    	        	drawingPowerView.setText("");
				    	        	availableBalanceView.setText("");
				    	        	balanceView.setText("");
				    	        	oldAccountView.setText("");

				    	        }
				    	        else
				    	        {
				    	        	// On success the details frame replaces the error text, and
				    	        	// every view takes its field's latest value.
				    	        	frameLayout.setVisibility(View.VISIBLE);
				    	        	errorText.setVisibility(View.GONE);
				    	        	
				    	        	glNameView.setText(glName);
				    	        	accountNameView.setText(accountName);				    	        	
				    	        	accountNumberView.setText(accountNumber);
				    	        	accountStatusView.setText(accountStatus);
				    	        	currencyView.setText(currency);
				    	        	clearBalanceView.setText(clearBalance);
				    	        	limitAmountView.setText(limitAmount);
				    	        	drawingPowerView.setText(drawingPower);
				    	        	availableBalanceView.setText(availableBalance);
				    	        	balanceView.setText(balance);
				    	        	oldAccountView.setText(oldAccountNo);	
			    				    //Show or hide rows as per account base type
			    					if(!baseType.equalsIgnoreCase("6"))
			    					{
			    						// Any base type other than 6 shows row tb6 and hides tb10
			    						// and tb7 to tb9.
			    						rowTb6.setVisibility(View.VISIBLE);
			    						rowTb10.setVisibility(View.GONE);
			    						rowTb7.setVisibility(View.GONE);
			    						rowTb8.setVisibility(View.GONE);
			    						rowTb9.setVisibility(View.GONE);
			    					}
			    					// Worked cases: base type 4 passes both tests, so tb6 ends
			    					// hidden and tb7 to tb9 are shown. Base type 1 shows only tb6.
			    					// Base type 6 matches neither test, so the rows keep the
			    					// visibility left by the previous reply.
			    					if(baseType.equalsIgnoreCase("4")||baseType.equalsIgnoreCase("5"))
			    					{
			    						rowTb6.setVisibility(View.GONE);
			    						rowTb10.setVisibility(View.GONE);
			    						rowTb7.setVisibility(View.VISIBLE);
			    						rowTb8.setVisibility(View.VISIBLE);
			    						rowTb9.setVisibility(View.VISIBLE);
			    					}

				    	        }
			    	        }
		    	    };
		    	    
		        	// A new worker starts on each tap; none is cancelled, and each signals the
		        	// same handler.
		        	Thread fetchBalance = new Thread()
		        	    {
		        	        @Override
		        	        public void run()
		        	        {
		        	        	HttpClient httpClient=null;
		        	        	try
		        	        	{
		            	    		// The spinner selection is read when the thread runs, not when
		            	    		// the button was pressed.
		            	    		requestXml=buildRequestXml(spinner.getSelectedItem().toString());
		            	    		checksum=sha512Safe(requestXml);
		            	    		requestXml=appendChecksum(requestXml,checksum);
		            	    								            	    		
		            	    		// Reset before the request, so success leaves errorMessage
		            	    		// empty. Any tag the reply lacks then shows blank rather than
		            	    		// the previous account's value.
		            	    		errorMessage="";
		            	    		baseType="";
		            	    		accountNumber="";
		            	    		accountName="";
		            	    		glName="";
		            	    		accountStatus="";
		            	    		currency="";
		            	    		clearBalance="";
		            	    		balance="";
		            	    		limitAmount="";
		            	    		drawingPower="";
		            	    		availableBalance="";
		            	    		oldAccountNo="";
		            	    		                             	    		
		            	    		//Request for balance details
		            	    		
		                            // Establish communication, create a parameter object and set it wait time
		                            httpClient=new DefaultHttpClient();
		                            final HttpParams httpParameters = httpClient.getParams();
		                            // Connect and read timeouts of 120000 ms, two minutes each.
		                            HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
		                            HttpConnectionParams.setSoTimeout(httpParameters, 120000);
		
		                            // Create a POST http object
		                            HttpPost post = new HttpPost("https://mb.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetBalance");
		                            // Create a list of name value pairs containing the request xml
		                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		                            nameValuePairs.add(new BasicNameValuePair("strRequest",requestXml));
		                            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		                            // POST the request and receive the response from server
		                            HttpEntity httpEntity = httpClient.execute(post).getEntity();
		                            if (httpEntity != null)
		                            {
		                                    // Convert the http entity into a string
		                                    response= EntityUtils.toString(httpEntity).toUpperCase();
		                                    // The reply is uppercased, so an HTML page or HTML
		                                    // error page is matched in uppercase and reported with
		                                    // a fixed message.
		                                    if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
		                                    {
		                                        if (response.toUpperCase().startsWith("<!DOCTYPE"))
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
		                            else
		                            {
		                                    // A reply with no body is reported with the same
		                                    // generic message as an exception.
		                                    errorMessage = getResources().getString(R.string.errMsg5);
		                                    handler.sendEmptyMessage(0);
		                                    return;
		                            }

		                            // RESULTCODE "0" means success; any other value puts the
		                            // reply's RESULTDESC in errorMessage for the handler to show.
		                            if (getTagValue(response,"RESULTCODE").equals("0")) 
		                            {
		                            	//Fetch Account Details
		                            	baseType=getTagValue(response,"BASETYPE");
		                            	accountNumber=getTagValue(response,"ACCOUNTNUMBER");
		                            	// OLDACNO and GLNAME are optional and read only when
		                            	// present; otherwise they stay empty from the reset above.
		                            	if(containsTag(response,"OLDACNO"))oldAccountNo=getTagValue(response,"OLDACNO");
		                            	accountName=getTagValue(response,"ACCOUNTNAME");
		                            	if(containsTag(response,"GLNAME"))glName=getTagValue(response,"GLNAME");
		                            	accountStatus=getTagValue(response,"ACCOUNTSTATUS");
		                            	currency=getTagValue(response,"CURRENCYCODE");
		                    			//No balance for base type 6
		                            	if(!baseType.equalsIgnoreCase("6"))
			                            {
			                            	// Worked example: a CLEARBALANCE of 1234567.5 formats
			                            	// as "1,234,567.50" in a locale with comma grouping. A
			                            	// non-numeric value throws NumberFormatException,
			                            	// which the catch below reports as the generic error.
			                            	double tempBal = Double.parseDouble(getTagValue(response,"CLEARBALANCE"));
			                            	DecimalFormat formatter = new DecimalFormat("#,###,##0.00");
									    	clearBalance=formatter.format(tempBal);
			                            	tempBal = Double.parseDouble(getTagValue(response,"BALANCE"));
			                            	balance=formatter.format(tempBal);
			                            }	
		                            	if(baseType.equalsIgnoreCase("4")||baseType.equalsIgnoreCase("5"))
		                            	{
		                            		//Fetch Limit, Drawing Power and Available Balance
		                            		limitAmount=getTagValue(response,"LIMITAMOUNT");
		                            		// Limit, drawing power and available balance are shown
		                            		// as received, without number formatting, and only for
		                            		// base types 4 and 5.
		                            		drawingPower=getTagValue(response,"DRAWINGPOWER");
		                            		availableBalance=getTagValue(response,"AVAILABLEBAL");						
		                            	}
		        						// Sent only after every field is filled, so handleMessage
		        						// never sees a half-parsed reply.
		        						handler.sendEmptyMessage(0);
									
		                            }
		                            else
		                            {
		                            	errorMessage=getTagValue(response,"RESULTDESC");
		           						handler.sendEmptyMessage(0);
		                            }
		        	        	}
		        	        	catch(Exception e)
		        	        	{
		        	        		e.printStackTrace();
		                            // Any exception, including failures while building the
		                            // request, ends in the generic message, and the handler still
		                            // closes the dialog.
		                            errorMessage = getResources().getString(R.string.errMsg5);
		           					handler.sendEmptyMessage(0);
		        	        	}
		        	        	finally
		        	        	{
		        	        		// The client is null when the failure happened before it was
		        	        		// created, so shutdown runs only for a client that exists.
		        	        		if (httpClient != null)
		        	        		{
		        	        			httpClient.getConnectionManager().shutdown();
		        	        		}
		        	        	}
		        	        }
		        	    };
		        	    fetchBalance.start();
		    	    
				}
			}	    	
			});

}	

	/**
	 * The lifecycle overrides below only delegate to the superclass, and none of them stops a
	 * running worker thread.
	 */
	@Override
	protected void onDestroy() { // Called prior to the activity being destroyed.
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

/*
 * Screen for a cash withdrawal: the user picks an account, an amount, a mobile number and a
 * withdrawal point, then confirms with a transaction PIN. The confirm step builds either a
 * cardless or an agent XML request, appends its SHA-512 checksum and posts it from a worker
 * thread. The worker writes message and success into fields of this activity and signals a Handler
 * created on the UI thread. That handler dismisses the progress dialog, hides both panels, shows
 * the message and resets the inputs. WithdrawThread reaches the same fields and
 * buildGeneratedPinRequest through its listener's screen.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Uses SessionActivity members without qualification, such as operativeAccountNos,
 * customerMobileNo, currentUserId, customerId, sessionTags, sha512Safe, appendChecksum,
 * getTagValue and xorEncodeBase64.
 */
public class cashwithdraw extends SessionActivity 
{
	/**
	 * Worker threads write success and message, and the handler reads them once the empty message
	 * arrives.
	 */
	Boolean success = false;
	String message;  
	String requestXml = "", responseXml = null;
	String  requestHash = "";
	
	TextView messageView;
	
	
	ProgressDialog progressDialog48 ;
	
	/**
	 * The request builders read these fields directly; onCreate and Cancel reset them to empty
	 * strings, and Confirm fills trnPin and otpPin.
	 */
	String accountNo = null, amount = null, mobileNo =null, withdrawAt = null, agentCode = null, currencyCode = null, 
	       trnPin = null, otpPin = null, emailSent = null, smsSent = null, scrollId = null;
	/**
	 * When true, Confirm also requires a non-empty OTP before sending.
	 */
	Boolean otpRequired = false;
	
	/**
	 * These lists are static, so every instance shares them; index i of the labels matches index i
	 * of the codes.
	 */
	public static ArrayList<String> withdrawAtLabels = new ArrayList<String>();
	public static ArrayList<String> withdrawAtCodes = new ArrayList<String>();
	
	ArrayAdapter<String> accountAdapter, withdrawAtAdapter;
	
	TableRow agentRow1, agentRow2, agentRow3, otpRow; 
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);  		
    	// requestWindowFeature has to run before setContentView, or Android throws when the window
    	// feature is requested.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);    	    	    	   
        LayoutInflater inflater = LayoutInflater.from(this);
        View myView = inflater.inflate(R.layout.cashwithdraw, null); 
        setContentView(myView);
        message = "";  
    	  
        messageView = (TextView) findViewById(R.id.strMsg);
        
        final Spinner cmbAcNo = (Spinner) findViewById(R.id.cmbAcNo);
        				          
        accountAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,operativeAccountNos);
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbAcNo.setAdapter(accountAdapter);
        cmbAcNo.setClickable(true);
        cmbAcNo.requestFocus(0);
		
		// Clearing first stops a second onCreate from duplicating entries; explicit indices keep
		// the lists aligned, giving position 0 code "0" and position 1 code "2".
		withdrawAtLabels.clear();
		withdrawAtCodes.clear();
		
		withdrawAtLabels.add(0,getResources().getString(R.string.select1));
     	withdrawAtCodes.add(0,"0");
     	
		withdrawAtLabels.add(1,getResources().getString(R.string.lblAgent));
     	withdrawAtCodes.add(1,"2");
        
     	final Spinner cmbWithdrawAt = (Spinner) findViewById(R.id.cmbWithdrawalAt);
     	         
        withdrawAtAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,withdrawAtLabels);
        withdrawAtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbWithdrawAt.setAdapter(withdrawAtAdapter);
        cmbWithdrawAt.setClickable(true);
        cmbWithdrawAt.requestFocus(0);
        
        final FrameLayout formLayout = (FrameLayout) findViewById(R.id.frameLayout1);
		final FrameLayout confirmLayout = (FrameLayout) findViewById(R.id.frameLayout2);
		
		agentRow1 = (TableRow) findViewById(R.id.tr9);
		agentRow2 = (TableRow) findViewById(R.id.tr10);
		agentRow3 = (TableRow) findViewById(R.id.tr15);	
		otpRow = (TableRow) findViewById(R.id.tr17);	
		
		final EditText amountEdit = (EditText) findViewById(R.id.txtAmount);
		
		final EditText mobileEdit = (EditText) findViewById(R.id.txtMobileNo);
		
		final EditText agentCodeEdit = (EditText) findViewById(R.id.txtAgentCode);
		
		final EditText trnPinEdit = (EditText) findViewById(R.id.txtTrnPin);
		final EditText otpPinEdit = (EditText) findViewById(R.id.txtOTPPin);
		
		final TextView accountNoView = (TextView) findViewById(R.id.txtCnfAcNo); 	   		  
	    final TextView amountView = (TextView) findViewById(R.id.txtCnfAmount);
	    final TextView mobileView = (TextView) findViewById(R.id.txtCnfMobileNo);
	    final TextView withdrawAtView = (TextView) findViewById(R.id.txtCnfWithdrawAt);
	    final TextView agentCodeView = (TextView) findViewById(R.id.txtCnfAgentCode);
			 	    	   			   
		// Initial state shows only the entry form; the confirmation panel, the agent rows and the
		// OTP row start hidden.
		formLayout.setVisibility(View.VISIBLE);
		confirmLayout.setVisibility(View.GONE);
		agentRow1.setVisibility(View.GONE);
		agentRow2.setVisibility(View.GONE);
		agentRow3.setVisibility(View.GONE);
		otpRow.setVisibility(View.GONE);
			
		mobileEdit.setText(customerMobileNo);
		   
		accountNo = "";
		amount = "";
		mobileNo ="";
		withdrawAt = "";
		agentCode = "";
		currencyCode = "";
		trnPin = "";
		otpPin = "";
		emailSent = "";
		smsSent = "";
		scrollId = "";
		
	    // The dialog cannot be cancelled by the user, so it closes only when handleMessage
	    // dismisses it; any path that reaches show() needs a matching message.
	    progressDialog48 = new ProgressDialog(this);  
		progressDialog48.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog48.setTitle(R.string.bank_name);
		progressDialog48.setIndeterminate(true);  
		progressDialog48.setIcon(R.drawable.icon);
		progressDialog48.setCancelable(false);
		
		
		final ImageView signOutImage = (ImageView) findViewById(R.id.imageViewSignOut);
		 
 	    signOutImage.setOnClickListener(new ImageView.OnClickListener()
 	    {
	        public void onClick(View v) 
 	        {         
	        	showExitDialog(cashwithdraw.this);
	        }
 		});
 		 
	    final ImageView imgHome=(ImageView) findViewById(R.id.imageViewHome);
	    imgHome.setOnClickListener(new ImageView.OnClickListener() 	
		{
			public void onClick(View v) 
			{
				 finish();  
			}
		});
		
		// One builder serves every alert here; each caller sets a new message right before show(),
		// replacing the previous text.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.bank_name);

		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
         {        
             public void onClick(DialogInterface dialog, int id)
             {
                 dialog.dismiss();
             }
         });
		
		cmbWithdrawAt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()                                               
	    {
			public void onItemSelected(AdapterView<?> parent, View sel, int pos, long id) 
			{
				// The switch acts on the code and not the position: position 1 gives code 2, which
				// shows the agent rows; position 0 gives code 0 and falls to default, which hides
				// them and records the ATM label.
				switch(withdrawAtCode(pos))
				{
					default:			 
						 withdrawAt = getResources().getString(R.string.lblATM);
						 // The agent code is cleared on every selection change, so switching away
						 // and back never keeps an old agent id.
						 agentCodeEdit.setText("");
						 
						 agentRow1.setVisibility(View.GONE);
						 agentRow2.setVisibility(View.GONE);
						 agentRow3.setVisibility(View.GONE);
						 break;
						 
					case 2:
						 withdrawAt = getResources().getString(R.string.lblAgent);
						 agentCodeEdit.setText("");
						 
						 agentRow1.setVisibility(View.VISIBLE);
						 agentRow2.setVisibility(View.VISIBLE);
						 agentRow3.setVisibility(View.VISIBLE);
						 agentCodeEdit.requestFocus(0);
				}
			}
			
			public void onNothingSelected(AdapterView<?> parent)  					             
			{				
			}

		});
		
		final Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
				
		// SubmitListener2 receives the entry widgets and the confirmation views, so it can read
		// the form and fill the confirm panel.
		btnSubmit.setOnClickListener(new SubmitListener2(this,builder, cmbAcNo,amountEdit,mobileEdit,cmbWithdrawAt,agentCodeEdit,formLayout,confirmLayout,accountNoView,amountView,
				                                        mobileView,withdrawAtView,agentCodeView,trnPinEdit));
		
		
		final Button btnConfirm = (Button) findViewById(R.id.btnConfirm);
		
		btnConfirm.setOnClickListener(new Button.OnClickListener() 	
		{
			public void onClick(View v) 
			{
				// Checks run in order: network, then transaction PIN, then OTP only when
				// otpRequired; the first failure shows its alert and nothing is sent.
				if(!isNetworkAvailable(cashwithdraw.this))
				{	
					builder.setMessage(R.string.connotavailable);
			        builder.show();
				}else
				{					
				  if (trnPinEdit.getText().toString().length() == 0)
				  {					
					  builder.setMessage(R.string.plsentertrnpin1);
					  builder.show();
					  trnPinEdit.requestFocus();
			          trnPin = "";					  					  
				  }else
				  {
					  if(otpRequired && (otpPinEdit.getText().toString().length() == 0))
	    	          {				       
						  builder.setMessage(R.string.plsEnterOTP);
						  builder.show();
				          otpPinEdit.requestFocus();
				          otpPin = "";
	    	          }else
					  {
						  // The PINs are copied into fields on the UI thread before the worker
						  // starts, because the builders read the fields and not the EditTexts.
						  trnPin = trnPinEdit.getText().toString();	
						  otpPin = otpPinEdit.getText().toString();	
					  
						  progressDialog48.show();
					
						  // A Handler built with no Looper attaches to the current thread's
						  // looper; this click runs on the UI thread, so handleMessage may update
						  // views.
						  final Handler handler = new Handler() 
						  {
							  public void handleMessage(Message msg)                
							  {
								 progressDialog48.dismiss(); 
								
								 // Both branches perform the same reset and differ only in the
								 // message text, so the screen always returns to an empty, hidden
								 // form after a reply.
								 if(!success)
					       		 {
						       		formLayout.setVisibility(View.GONE);
						       		confirmLayout.setVisibility(View.GONE);
						       		agentRow1.setVisibility(View.GONE);
						       		agentRow2.setVisibility(View.GONE);
						       		agentRow3.setVisibility(View.GONE);
						 		
						       		otpRow.setVisibility(View.GONE);
						       		
						       		messageView.setText(message);
							 		
									cmbAcNo.setSelection(0);
									amountEdit.setText("");
									mobileEdit.setText(customerMobileNo);
									cmbWithdrawAt.setSelection(0);
									agentCodeEdit.setText("");
									trnPinEdit.setText("");
									otpPinEdit.setText("");
					       		 }else
					       		 {			
					       		    formLayout.setVisibility(View.GONE);
					       		    confirmLayout.setVisibility(View.GONE);
					       		    agentRow1.setVisibility(View.GONE);
					       		    agentRow2.setVisibility(View.GONE);
					       		    agentRow3.setVisibility(View.GONE);
					       		    otpRow.setVisibility(View.GONE);
					       		    
					       		    messageView.setText(message);
					       		    
					       		    cmbAcNo.setSelection(0);
					       		    amountEdit.setText("");
					       		    mobileEdit.setText(customerMobileNo);
					       		    cmbWithdrawAt.setSelection(0);   
					       		    agentCodeEdit.setText("");
					       		    trnPinEdit.setText("");
					       		    otpPinEdit.setText("");
					       		 }
					       		                
							  }
						  };

						  Thread thread = new Thread()                
						  {
							 public void run() 
							 {
								HttpClient hClient = null;
								try 
								{
									String urlStr;
									
									message = "";
											
									success = false; 
									
									// Codes above 1 mean agent withdrawal: position 1 gives code 2
									// and the agent request, while position 0 gives code 0 and the
									// cardless request.
									if(withdrawAtCode(cmbWithdrawAt.getSelectedItemPosition()) > 1)
									{
										requestXml = buildAgentWithdrawRequest();
									}else
									{
										requestXml = buildCardlessWithdrawRequest();
									} 
														
					    			// append the checksum of the request to the request itself
					    			requestHash = sha512Safe(requestXml);
									// The hash is computed before appending, so it covers only the
									// request body.
									requestXml = appendChecksum(requestXml,requestHash);	
						       
									hClient = new DefaultHttpClient();
									HttpParams params = hClient.getParams();
									// 120000 ms gives two minutes each for connecting and for
									// waiting on socket data.
									HttpConnectionParams.setConnectionTimeout(params, 120000);
									HttpConnectionParams.setSoTimeout(params, 120000);
									
									// The endpoint choice repeats the code test used for the
									// builder, so the agent request always goes to the agent
									// service and the cardless one to the cardless service.
									if(withdrawAtCode(cmbWithdrawAt.getSelectedItemPosition()) > 1)
										 urlStr = "https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/RequestForCashWithdrawFromAgent";
									else
										urlStr = "https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/CardLessWithdrawal";								
									 
									HttpPost httppost=new HttpPost(urlStr);	

									List<NameValuePair> data = new ArrayList<NameValuePair>();								
								
									data.add(new BasicNameValuePair("strRequest",requestXml));
										    
									httppost.setEntity(new UrlEncodedFormEntity(data, HTTP.UTF_8));
									HttpResponse response = hClient.execute(httppost);									 								 
								
									HttpEntity resEntity = response.getEntity();  						            				           									               
        							
						            if (resEntity != null) 
						            {
						            	// The reply is uppercased here, which lets the tag names
						            	// below be matched in uppercase.
						            	responseXml = EntityUtils.toString(resEntity).toUpperCase();
						                    
						            	// An HTML page instead of XML is reported as errMsg1 when
						            	// it opens with a DOCTYPE, otherwise as errMsg2, and
						            	// parsing stops there.
						            	if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
						                {	
						            		if(responseXml.toUpperCase().startsWith("<!DOCTYPE"))
						            			message = getResources().getString(R.string.errMsg1);
						            		else
						            			message = getResources().getString(R.string.errMsg2);
						                		                	 										
						                	handler.sendEmptyMessage(0);
						                	
						                	return;
						                }                   						                							                	
						             }
						            
						            if(getTagValue(responseXml,"RESULTCODE").equals("0"))
    								{
						            	// On success the message becomes the reqrefno label, " :
						            	// ", and the REFNO value, for example "<label> : 12345"
						            	// when REFNO is 12345.
						            	message = getResources().getString(R.string.reqrefno) + " : " + getTagValue(responseXml,"REFNO");
						            	
						            	success = true;
						            	
						            	handler.sendEmptyMessage(0);
									}else
			    					{
			    						success = false;
			    					
			    						message = getTagValue(responseXml,"RESULTDESC"); 
			    						
			    						handler.sendEmptyMessage(0);
			    					}
 								} catch (ClientProtocolException e) 
									{									
										e.printStackTrace();
										
										message = getResources().getString(R.string.errMsg7);
										
										handler.sendEmptyMessage(0);
									} catch (ConnectTimeoutException e1) 
									  {
										 e1.printStackTrace();
										
										 message = getResources().getString(R.string.errMsg6);
										 
										 handler.sendEmptyMessage(0);
									} catch (Exception e1) 
									  {
										e1.printStackTrace();
										
										message = getResources().getString(R.string.errMsg5);
										
										handler.sendEmptyMessage(0);
									} finally
									{
										// The connection manager is shut down on every exit from
										// the try, including the early return after an HTML reply.
										if (hClient != null)
											hClient.getConnectionManager().shutdown();
									}
														
								}
							};

							 thread.start();							 																	 					   	
						 }						
					 }						 
				  }		 			  				
			}
		});
		
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			  public void onClick(View v)
			  {
				   // Cancel clears every field the builders read, along with the success and OTP
				   // flags, so the next submission starts clean.
				   accountNo = "";
				   amount = "";
				   mobileNo ="";
				   withdrawAt = "";
				   agentCode = "";
				   currencyCode = "";
				   trnPin = "";
				   otpPin = "";
				   emailSent = "";
				   smsSent = "";
				   scrollId = "";
					  
				   messageView.setText("");
				   
				   success = false;
				   otpRequired = false;
				   
			       cmbAcNo.setSelection(0);
			       amountEdit.setText("");
			       mobileEdit.setText(customerMobileNo);
			       cmbWithdrawAt.setSelection(0);
			       agentCodeEdit.setText("");
			       trnPinEdit.setText("");
			       otpPinEdit.setText("");
			       
			       accountNoView.setText("");   		  
			       amountView.setText("");
			       mobileView.setText("");
			       withdrawAtView.setText("");
			       agentCodeView.setText("");
				   						  	  			  
				   // This restores the same visibility as onCreate: the form visible and
				   // everything else hidden.
				   formLayout.setVisibility(View.VISIBLE);
				   confirmLayout.setVisibility(View.GONE);				    				    			 
				   agentRow1.setVisibility(View.GONE);
				   agentRow2.setVisibility(View.GONE);
				   agentRow3.setVisibility(View.GONE);
			       otpRow.setVisibility(View.GONE);	
			       
				   cmbAcNo.requestFocus(0);
			   }
			});
		
	}
	
	// The list offers the agent alone, under its code 2: the flow follows the code, not the position
	int withdrawAtCode(int position)
	{
		// The position indexes withdrawAtCodes directly; a position outside 0 to size-1, such as
		// the -1 a spinner reports when nothing is selected, throws IndexOutOfBoundsException.
		return Integer.parseInt(withdrawAtCodes.get(position));
	}
	
	/**
	 * Each call draws a fresh UUID for UNIQUEREQNO, so two builds with equal inputs still differ
	 * and carry different checksums.
	 */
	private String buildCardlessWithdrawRequest()
	{
		return "<VSTLREQUEST>" +
		  "<REQUESTTYPE>CARDLESSWITHDRAWAL</REQUESTTYPE>" +
		  "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
		  "<PROGID>148</PROGID>" +
		  "<CHANNEL>MB</CHANNEL>" +
		  "<SUBCHANNEL>MB</SUBCHANNEL>" +
		  "<APPSERVLOG>APP1</APPSERVLOG>" +
		  "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
		  "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
		  "<CUSTID>" + customerId + "</CUSTID>" +
		  "<TPIN>" + xorEncodeBase64(trnPin) + "</TPIN>" +
		  "<EMAILPIN>" + xorEncodeBase64(otpPin) + "</EMAILPIN>" +
		  "<TSCROLLID>" + scrollId + "</TSCROLLID>" +
		  "<DRACNO>" + accountNo + "</DRACNO>" +
		  "<CREDITMOBILENO>" + mobileNo + "</CREDITMOBILENO>" +
		  "<AMOUNT>" + amount + "</AMOUNT>" +
		  "<GENPIN>0</GENPIN>" +
		  "<GENTRN>0</GENTRN>" +
		  sessionTags +
		"</VSTLREQUEST>";
	}
	
	/**
	 * Uses ACNO, MOBILENO, AGENTID and CURRENCYCODE in place of the cardless tags, and sends no
	 * OTP.
	 */
	private String buildAgentWithdrawRequest()
	  {	  
	    return "<VSTLREQUEST>" +
	  		 "<REQUESTTYPE>CASHWDFROMAGENT</REQUESTTYPE>" +
	  		 "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
  		 	 "<PROGID>148</PROGID>" +
  		 	 "<CHANNEL>MB</CHANNEL>" +
  		 	 "<SUBCHANNEL>MB</SUBCHANNEL>" +
  		 	 "<APPSERVLOG>APP1</APPSERVLOG>" +
	         "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
	         "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
	         "<CUSTID>" + customerId + "</CUSTID>" +  
	         "<GROUPCODE>0</GROUPCODE>" +
	  		 "<ACNO>" + accountNo + "</ACNO>" +
		     "<AMOUNT>" + amount + "</AMOUNT>" +
		     "<MOBILENO>" + mobileNo + "</MOBILENO>" +
		     "<AGENTID>" + TextUtils.htmlEncode(agentCode) + "</AGENTID>" +
		     "<TPIN>" + xorEncodeBase64(trnPin) + "</TPIN>" +
		     "<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>" +
		     "<BANKNAME></BANKNAME>" + 
		     sessionTags + 
	         "</VSTLREQUEST>";
	  }
	
	
	/**
	 * Package-private and final so WithdrawThread can call it on its listener's screen; GENPIN set
	 * to 1 marks the PIN-generation request.
	 */
	final String buildGeneratedPinRequest()
	  {	    
	  	return "<VSTLREQUEST>" +
	  		   "<REQUESTTYPE>CARDLESSWITHDRAWAL</REQUESTTYPE>" +
	  		   "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
 		 	   "<PROGID>148</PROGID>" +
 		 	   "<CHANNEL>MB</CHANNEL>" +
 		 	   "<SUBCHANNEL>MB</SUBCHANNEL>" +
 		 	   "<APPSERVLOG>APP1</APPSERVLOG>" +
		       "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
		       "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
		       "<CUSTID>" + customerId + "</CUSTID>" +
		       "<TPIN>" + currentUserId + "</TPIN>" +
		       "<EMAILPIN></EMAILPIN>" +
		       "<TSCROLLID></TSCROLLID>" +
		       "<DRACNO>" + accountNo + "</DRACNO>" +
		       "<CREDITMOBILENO>" + mobileNo + "</CREDITMOBILENO>" +
		       "<AMOUNT>" + amount + "</AMOUNT>" +
		       "<GENPIN>1</GENPIN>" +
		       "<GENTRN>0</GENTRN>" +
		       sessionTags +
		       "</VSTLREQUEST>";
	  }
	
	/**
	 * The lifecycle overrides below only delegate to the superclass, so any work SessionActivity
	 * does in them still runs.
	 */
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
	public void onStop()
	{ 
		super.onStop();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	
}

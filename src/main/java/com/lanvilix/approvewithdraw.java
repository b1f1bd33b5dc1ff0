/*
 * Shows a member's pending credit requests and lets the user approve or reject each one through a
 * remote XML service. onCreate checks the network, shows a wait dialog and starts a thread that
 * posts a checksummed list request, validates the reply and its VSTLCHECKSUM, then signals a
 * main-thread Handler that builds six table rows per record from the uppercased reply. Each
 * record's last row holds Approve and Reject buttons tagged with its AUTO value; a click runs
 * DoAuthorise on a new thread and shows the result in a dialog whose OK button restarts the
 * activity, so the list is fetched again. Worker threads and handlers communicate only through the
 * shared fields message and response, which each handler reads after the worker writes them.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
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
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class approvewithdraw extends SessionActivity {
	
	/**
	 * Built in onCreate only after the network check passes. Buttons are created only after that
	 * point, so the click handlers can always call show on it.
	 */
	ProgressDialog waitDialog;
	/**
	 * Raw service reply, uppercased. Background threads write it and handlers read it; DoAuthorise
	 * overwrites the list reply with its own.
	 */
	String response=null;
	/**
	 * Set on a worker thread before sendEmptyMessage and read in handleMessage. For the list, an
	 * empty value means success and any other text is shown as the status.
	 */
	String message=null;
	/**
	 * Rebuilt for each call, then replaced by the appendChecksum result that is sent.
	 */
	private String request="";
	private String checksum="";
	
	/**
	 * Each call makes a new UUID, so every list request carries a different UNIQUEREQNO.
	 * sessionTags is placed inside the root element, just before the closing tag.
	 */
	private String getList()
	{
		String listreq = "";
		listreq= "<VSTLREQUEST>";
		listreq+= "<REQUESTTYPE>GETLISTFORMEMBERCREDITAUTHORISATION</REQUESTTYPE>";
		listreq+= "<CUSTID>"+customerId+"</CUSTID>";
		listreq+= "<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>";
		listreq+= sessionTags;
		listreq+= "</VSTLREQUEST>";
		return listreq;
	}
	
		/**
		 * Sends one decision for record autono. The click handlers pass "0" for approve and "9"
		 * for reject. On success message holds the localized confirmation, otherwise the server's
		 * RESULTDESC. An HTML error page gives errMsg1 or errMsg2, and a reply with no VSTLRESPONSE
		 * tag gives errMsg3.
		 */
		private void DoAuthorise(String autono,String value) throws IOException{
			
			// Cleared first so text left by an earlier call cannot be shown for this one.
			message="";
			request= "<VSTLREQUEST>";
			request+= "<REQUESTTYPE>AUTHORISEMEMBERCREDITREQUEST</REQUESTTYPE>";
			request+= "<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>";
			request+= "<CUSTID>"+customerId+"</CUSTID>";
			request+= "<RECNO>"+autono+"</RECNO>";
			request+= "<ALLOW>"+value+"</ALLOW>";
			request+= sessionTags;
			request+= "</VSTLREQUEST>";
			
			// The checksum covers the request exactly as built, before appendChecksum adds to it.
			checksum=sha512Safe(request);
			request=appendChecksum(request,checksum);
			
			pendingAccountType="";
			// Null: with no reply the check below throws and the caller reports errMsg5.
			response=null;
			
			// A new client for each call; the finally block shuts it down on every return, the
			// early ones included.
			HttpClient httpClient = new DefaultHttpClient();
		    try {
		    HttpParams connParams = httpClient.getParams();
		    // 120*1000 = 120000 ms, so both the connect and the read wait up to two minutes each.
		    HttpConnectionParams.setConnectionTimeout (connParams, 120*1000);
		    HttpConnectionParams.setSoTimeout (connParams, 120*1000);
		    HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/AuthoriseMemberCreditRequest");
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    // The whole XML travels as the single form field strRequest, URL-encoded as UTF-8.
		    nameValuePairs.add(new BasicNameValuePair("strRequest",request));
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httppost);
			HttpEntity resEntity = httpResponse.getEntity();
			
			if(resEntity != null){
				response=EntityUtils.toString(resEntity);
				
				// Uppercasing lets tag lookups use uppercase names, and it also makes the
				// RESULTDESC shown to the user uppercase.
				response=response.toUpperCase(); 
				if(response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR") )
	             {  
	            	 message=(response.toUpperCase().startsWith("<!DOCTYPE") ? getResources().getString(R.string.errMsg1):getResources().getString(R.string.errMsg2));
	            	 return; 
	             } 
			}
			// A result of 0 also counts as missing. A reply that starts with "<" has the name at
			// index 1 or later.
			if(response.indexOf("VSTLRESPONSE")<=0)
				{
					message=getResources().getString(R.string.errMsg3);
					return;
				}
				 
			String resultcode=getTagValue(response,"RESULTCODE");
			// Only the exact code "0" counts as success; any other code shows the server's
			// description.
			if(resultcode.equals("0"))
			message=getResources().getString(R.string.authosuccessfully);
			else
			message=getTagValue(response, "RESULTDESC");
			return;
		    } finally {
		    	httpClient.getConnectionManager().shutdown();
		    }
			
		}
		
		    
		    /**
		     * Runs on the UI thread. v is an Approve button (Button extends TextView) whose tag
		     * holds the record's AUTO value. The request runs on a new thread, and a Handler
		     * reports the outcome.
		     */
		    public void onApproveClick(View v) { 
		    	String autoNo=((TextView) v).getTag().toString();
		    	waitDialog.show();
	            // Created on the UI thread, so it is bound to that thread's looper and
	            // handleMessage may touch dialogs even though a worker sends the message.
	            Handler handler = new Handler() 
	            {
	                @Override
	                public void handleMessage(Message msg) 
	                {
	                waitDialog.dismiss();
	                AlertDialog.Builder builder = new AlertDialog.Builder(host()); 
	                builder.setTitle(R.string.bank_name);
	                DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() 
	                {
	                	@Override
	                    public void onClick(DialogInterface dialog, int which) 
	                	{
	                		dialog.dismiss();
	                		// finish plus startActivity with the same intent relaunches this
	                		// screen, which fetches the list again from scratch.
	                		finish();
	                		startActivity(getIntent());
	                	}
	                };
	                builder.setNeutralButton(R.string.ok,positive); 
	                builder.setMessage(message);
	                builder.show();
	                }						
	            };
	            
	            Runnable r = new Runnable() 
	            {
	                @Override
	                public void run() 
	                {
	                
	                	try
	                	{
	                		// "0" is the approve value sent in ALLOW.
	                		DoAuthorise(autoNo, "0");
	                	}
	                	catch(Exception e)
	                	{
	                		// Any failure, including the NullPointerException DoAuthorise raises
	                		// when there is no reply, replaces message with errMsg5.
	                		message=getResources().getString(R.string.errMsg5);
	                		
	                	}
	                	// Sent after the try/catch, so the wait dialog is always dismissed and a
	                	// result dialog always appears.
	                	handler.sendEmptyMessage(0);
	                
	                }
	            };
	            
	            new Thread(r).start();    	
		    }   
		    
		    
		    
		    /**
		     * Same flow as onApproveClick, but the decision is a reject.
		     */
		    public void onRejectClick(View v) { 
		    	String autoNo=((TextView) v).getTag().toString();
		    	waitDialog.show();
	            Handler handler = new Handler() 
	            {
	                @Override
	                public void handleMessage(Message msg) 
	                {
	                waitDialog.dismiss();
	                AlertDialog.Builder builder = new AlertDialog.Builder(host()); 
	                builder.setTitle(R.string.bank_name);
	                DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() 
	                {
	                	@Override
	                    public void onClick(DialogInterface dialog, int which) 
	                	{
	                		dialog.dismiss();
	                		finish();
	                		startActivity(getIntent());
	                	}
	                };
	                builder.setNeutralButton(R.string.ok,positive); 
	                builder.setMessage(message);
	                builder.show();
	                }						
	            };
	            
	            Runnable r = new Runnable() 
	            {
	                @Override
	                public void run() 
	                {
	                
	                	try
	                	{
	                		// "9" is the reject value sent in ALLOW.
	                		DoAuthorise(autoNo, "9");
	                	}
	                	catch(Exception e)
	                	{
	                		message=getResources().getString(R.string.errMsg5);
	                		
	                	}
	                	handler.sendEmptyMessage(0);
	                
	                }
	            };
	            
	            new Thread(r).start();    	
		    }   

	/**
	 * Only delegates to super. A running request thread is not stopped here and keeps going after
	 * the activity stops.
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Only delegates to super; there is no cleanup of the dialogs or worker threads.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

		
	
		@Override
	 public void onCreate(Bundle savedInstanceState) {

	        super.onCreate(savedInstanceState);
         
  // Setup content area
           View someView =  LayoutInflater.from(host()).inflate(R.layout.approvewithdraw , null);
	    setContentView(someView);
	    
	    // Reset because the list handler treats an empty message as success and builds the table.
	    message="";
		
		ImageView backImg = (ImageView) findViewById(R.id.imageViewSignOut);
		backImg.setOnClickListener(new View.OnClickListener()  
		{
	 			public void onClick(View arg0) 
	 			{
	          		// The toast appears before the short delay below, so it can be seen before the
	          		// process ends.
	          		Toast.makeText(approvewithdraw.this," Logging Out ... ", Toast.LENGTH_SHORT).show();
	          		Thread splashTread = new Thread() 
						    {
						        public void run()
						        {
						            try 
						            {					                
						                // Four sleeps of 50 ms give a 200 ms pause.
						                int waited = 0;
						                while (waited < 200) 
						                {
						                    sleep(50);
						                    waited += 50;
						                }
						            } 
						            catch (InterruptedException e) 
						            {
						                // do nothing
						            } 
						            finally 
						            {					            	
							            	// In finally, so an interrupt still ends the process.
							            	// This kills the whole app process, not just this
							            	// activity.
							            	android.os.Process.killProcess(android.os.Process.myPid());
						            }
						        }
						    };
						    
						    splashTread.start();	          		
	 			}
	 	}); 
		
		ImageView homeImg = (ImageView) findViewById(R.id.imageViewHome);
		homeImg.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View arg0)
			{
				// Home acts as a back press on the host activity.
				Activity parentActivity = host();
				parentActivity.onBackPressed();
			}
		});
		
		final TextView statusText=(TextView) findViewById(R.id.strMsg);
        
	     // Without a network the method returns before waitDialog and the worker exist, so no
	     // request is sent and no buttons are built.
	     if(!isNetworkAvailable(host())) 
	     {
	    	 message=getResources().getString(R.string.connotavailable);
	         statusText.setText(message);
	         return;
	     }
	     
	     waitDialog = new ProgressDialog(host());           
	     waitDialog.setMessage(getResources().getString(R.string.waitMsg));
         waitDialog.setTitle(R.string.bank_name);
         waitDialog.setIndeterminate(true);
         waitDialog.setIcon( R.drawable.icon );           
         // Not cancelable, so the user cannot dismiss it while a request runs; only the handlers
         // dismiss it.
         waitDialog.setCancelable(false); 
         
         AlertDialog.Builder builder = new AlertDialog.Builder(host()); 
         builder.setTitle(R.string.bank_name);
         DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() 
         {
         	@Override
             public void onClick(DialogInterface dialog, int which) 
         	{
         		dialog.dismiss();
         	}
         };
         builder.setNeutralButton(R.string.ok,positive);
         
         
         
         // Shown before the worker starts; handleMessage dismisses it first.
         waitDialog.show(); 
         final Handler handler = new Handler() 
         {
             @Override
             public void handleMessage(Message msg) 
             {
            waitDialog.dismiss();
            TableLayout tl = (TableLayout) findViewById(R.id.tableDetails);
            // Clears earlier rows so each list reply is drawn from an empty table.
            tl.removeAllViews();
            // A non-empty message (an error or the no-pending text) goes to the status line and
            // leaves the table empty.
            if(message.length()>0)
            {
            	statusText.setText(message);
            }
            else
            {
            // One shared params object gives every value cell and button a weight of 1 and
            // wrap-content width, so they split the row's spare width.
            TableRow.LayoutParams tbrow=new TableRow.LayoutParams();
            tbrow.weight=1;
            tbrow.width=LayoutParams.WRAP_CONTENT;
           
   			// COUNT must parse as an int, or parseInt throws here on the UI thread. For example,
   			// COUNT 3 reads the suffixes 1 to 3 (AUTO1..AUTO3 and so on); COUNT 0 builds no rows
   			// and only clears the status.
   			int tagcount=Integer.parseInt(getTagValue(response,"COUNT".toUpperCase()));

   			
   		// One-based, to match the numeric suffixes on the reply's tags.
   		for(int i=1;i<=tagcount;i++)
   		{
   			 /*------------ ROW 1 -------------*/ 		
   		        TableRow row1= new TableRow(approvewithdraw.this);
   		        // IDs come from per-row multipliers. For i=2: row 200 with children 201/202, row
   		        // 2000 with 2001/2002, row 20000 with 20001/20002, row 200000 with 200001/200002,
   		        // row 32000 with 32001 and amount 21202, and button row 240000 with 240001/240002.
   		        row1.setId(i*100);
   		        row1.setPadding(3,3,3,3);
   		        row1.setBackgroundColor(Color.parseColor("#ccecff"));
   		        
   		        TextView labelAutno = new TextView(approvewithdraw.this);
   		        labelAutno.setId(i*100+ 1);
   		        labelAutno.setText(R.string.auto);
   		        labelAutno.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
   		        labelAutno.setTextColor(Color.parseColor("#065480"));
   		        labelAutno.setPadding(0, 0, 5, 0);
   		        row1.addView(labelAutno);
   		        
   		       TextView autonumber = new TextView(approvewithdraw.this);
  		        autonumber.setId(i*100 + 2);
  		        // Values come from the uppercased reply, so they show in uppercase.
  		        autonumber.setText(getTagValue(response,"AUTO"+i));
  		        autonumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
  		        autonumber.setTextColor(Color.parseColor("#242424"));
  		        autonumber.setLayoutParams(tbrow);
   		        row1.addView(autonumber);
   		        
   		        tl.addView(row1,new TableLayout.LayoutParams(
			        LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
   		        
   		        
   		      /*------------ ROW 2 -------------*/ 
   		        TableRow row2 = new TableRow(approvewithdraw.this);
   		        row2.setId(i*1000);
   		        row2.setPadding(3,3,3,3);
   		        row2.setBackgroundColor(Color.parseColor("#e6f4ff"));
   		        
   		        TextView labelacno = new TextView(approvewithdraw.this);
   		     labelacno.setId(i*1000+ 1); 
   		        labelacno.setText(R.string.accountno);
                labelacno.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                labelacno.setTextColor(Color.parseColor("#065480"));
   		        labelacno.setPadding(0, 0, 5, 0);
   		     row2.addView(labelacno);  
   		       
   		       TextView acno = new TextView(approvewithdraw.this);
		        acno.setId(i*1000 + 2); 
		        acno.setText(getTagValue(response,"CREDITACNO"+i));
		        acno.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		        acno.setTextColor(Color.parseColor("#242424"));
		        acno.setLayoutParams(tbrow);
   		       row2.addView(acno);
   		        
   			tl.addView(row2, new TableLayout.LayoutParams(
	                LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
   		        
   			/*------------ ROW 3 -------------*/ 
   			  TableRow row7= new TableRow(approvewithdraw.this);
   		        row7.setId(i*10000);
   		        row7.setPadding(3,3,3,3);
   		        row7.setBackgroundColor(Color.parseColor("#ccecff"));
   		        
   		        TextView lablegrpcode = new TextView(approvewithdraw.this);
   		     lablegrpcode.setId(i*10000 + 1);
   		        lablegrpcode.setText(R.string.groupcode);
   		     lablegrpcode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
   		     lablegrpcode.setTextColor(Color.parseColor("#065480"));
   		     lablegrpcode.setPadding(0, 0, 5, 0);
   			row7.addView(lablegrpcode);
   			
   	       TextView grpcode = new TextView(approvewithdraw.this);
   		        grpcode.setId(i*10000 + 2);
   		        grpcode.setText(getTagValue(response,"GROUPCODE"+i));
   		     grpcode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
   		     grpcode.setTextColor(Color.parseColor("#242424"));
   		     grpcode.setLayoutParams(tbrow);
   	       row7.addView(grpcode);
   	        
   		tl.addView(row7,new TableLayout.LayoutParams(
   		 LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
   		        
			/*------------ ROW 4 -------------*/ 
			  TableRow row3= new TableRow(approvewithdraw.this);
		        row3.setId(i*100000);
		        row3.setPadding(3,3,3,3);
		        row3.setBackgroundColor(Color.parseColor("#e6f4ff"));
		        
		        TextView labeName = new TextView(approvewithdraw.this);
		     labeName.setId(i*100000 + 1);
		        labeName.setText(R.string.Name);
		     labeName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		     labeName.setTextColor(Color.parseColor("#065480"));
		     labeName.setPadding(0, 0, 5, 0);
			row3.addView(labeName);
			
	       TextView name = new TextView(approvewithdraw.this);
		        name.setId(i*100000 + 2);
		        name.setText(getTagValue(response,"NAME"+i));
		     name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		     name.setTextColor(Color.parseColor("#242424"));
		     name.setLayoutParams(tbrow);
	       row3.addView(name);
	     
	       tl.addView(row3,new TableLayout.LayoutParams(
			 LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
   		    
			
			/*------------ ROW 5 -------------*/ 
			  TableRow row11= new TableRow(approvewithdraw.this);
		        row11.setId(i*16000);
		        row11.setPadding(3,3,3,3);
		        row11.setBackgroundColor(Color.parseColor("#ccecff"));
		        
		        TextView labeamount = new TextView(approvewithdraw.this);
		     labeamount.setId(i*16000 + 1);
		        labeamount.setText(R.string.amount);
		     labeamount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		     labeamount.setTextColor(Color.parseColor("#065480"));
		     labeamount.setPadding(0, 0, 5, 0);
			row11.addView(labeamount);
			
	       TextView amount = new TextView(approvewithdraw.this);
		        amount.setId(i*10600 + 2);
		        amount.setText(getTagValue(response,"AMOUNT"+i));
		     amount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		     amount.setTextColor(Color.parseColor("#242424"));
		     amount.setLayoutParams(tbrow);
	       row11.addView(amount);
	        
		tl.addView(row11,new TableLayout.LayoutParams(
		 LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		        
   		        
   		    TableRow rowAuth= new TableRow(approvewithdraw.this);
   		    rowAuth.setId(i*120000);
   		    rowAuth.setPadding(3,3,3,3);
   		    rowAuth.setBackgroundColor(Color.parseColor("#e6f4ff"));
   		        
   		    Button authrizeBtn = new Button(approvewithdraw.this);
   		    authrizeBtn.setId(i*120000 + 1);
   		    authrizeBtn.setText(R.string.approve);
   		    authrizeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
   		    authrizeBtn.setTextColor(Color.WHITE);
   		    authrizeBtn.setPadding(0, 0, 5, 0);
   		    authrizeBtn.setBackgroundColor(getResources().getColor(R.color.vbtnColor));
   		    authrizeBtn.setLayoutParams(tbrow);
   		    // This AUTO value reaches DoAuthorise as RECNO through the click handler.
   		    authrizeBtn.setTag(getTagValue(response,"AUTO"+i));
   		    authrizeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The button itself is passed as v, and its tag supplies the record number.
					onApproveClick(v);
				}
			});
   		    rowAuth.addView(authrizeBtn);
   		    
   		    Button authrizeReject = new Button(approvewithdraw.this);
   		    authrizeReject.setId(i*120000 + 2);
   		    authrizeReject.setText(R.string.reject);
   		    authrizeReject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
   		    authrizeReject.setTextColor(Color.WHITE);
   		    authrizeReject.setPadding(0, 0, 5, 0);
   		    authrizeReject.setTag(getTagValue(response,"AUTO"+i));
   		    authrizeReject.setBackgroundColor(getResources().getColor(R.color.vbtnColor));
   		    authrizeReject.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onRejectClick(v);
				}
			});
   		    authrizeReject.setLayoutParams(tbrow);
   		    rowAuth.addView(authrizeReject);
   		        tl.addView(rowAuth,new TableLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
   		   
 		           
   		}
            	// Cleared only after all rows are added.
            	statusText.setText("");
            } 
         }
      };


       // Runs off the UI thread. Each exit path sends exactly one empty message, so the wait
       // dialog is always dismissed.
       Runnable r = new Runnable() 
       {
	     public void run() 
	     {	
	    	 // Starts as null so the finally block skips shutdown when getList or the checksum
	    	 // step throws before the client exists.
	    	 HttpClient httpClient = null;
		    try 
		    {
		    	
		    	request=getList();  
	    		
	    		checksum=sha512Safe(request);
	    		request=appendChecksum(request,checksum);
				
				 httpClient = new DefaultHttpClient();
			     HttpParams connParams = httpClient.getParams();
			     HttpConnectionParams.setConnectionTimeout (connParams, 120*1000);
			     HttpConnectionParams.setSoTimeout (connParams, 120*1000);
			     HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/GetListForMemberCreditAuthorisation");
			     List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			     nameValuePairs.add(new BasicNameValuePair("strRequest",request));
			     httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
				 HttpResponse httpResponse = httpClient.execute(httppost);
				 HttpEntity resEntity = httpResponse.getEntity();
				 
				 
				 // With no entity, response keeps its previous value. On a fresh activity that
				 // value is null, so indexOf throws and the catch shows errMsg5.
				 if(resEntity != null) 
				 {
					 response=EntityUtils.toString(resEntity);
					 response=response.toUpperCase();
					 // Logs only the reply length, not its content.
					 System.out.println("ACC SM RESP "+response.length());
					 if(response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR") )
		             {  
						 message=(response.toUpperCase().startsWith("<!DOCTYPE") ? getResources().getString(R.string.errMsg1):getResources().getString(R.string.errMsg2));
		           
						 handler.sendEmptyMessage(0);
		            	 return; 
		             }
		           
				 }
		         if(response.indexOf("VSTLRESPONSE")<=0)
		         {
		        	 message=getResources().getString(R.string.errMsg3);
		        	 handler.sendEmptyMessage(0);
		             return; 
		         }
	           	 // Entity names are matched in uppercase because the response was uppercased.
	           	 // &AMP; is replaced last, so "&AMP;LT;" becomes "&LT;" and not "<".
	           	 String xmlres=replaceAllOccurrences(response, "&LT;", "<"); 
	           	 xmlres=replaceAllOccurrences(xmlres, "&GT;",">") ;
	           	 xmlres=replaceAllOccurrences(xmlres, "&AMP;","&");           	
	             
		         // Hashes the VSTLRESPONSE element rebuilt from the unescaped text, for comparison
		         // with the server's VSTLCHECKSUM.
		         String verifychecksum=sha512Safe("<VSTLRESPONSE>"+getXmlTagValue(xmlres, "VSTLRESPONSE")+"</VSTLRESPONSE>");
		         // This local shadows the checksum field used for the outgoing request.
		         String checksum="";
		         if(response.indexOf("VSTLCHECKSUM")>0)	
		         checksum=getXmlTagValue(xmlres, "VSTLCHECKSUM");         
		         // The comparison ignores case and surrounding whitespace. A mismatch or missing
		         // value gives errMsg3, the same as a missing VSTLRESPONSE.
		         if(checksum==null || verifychecksum==null || !verifychecksum.equalsIgnoreCase(checksum.trim()))
		         {
		        	 message=getResources().getString(R.string.errMsg3);
		        	 handler.sendEmptyMessage(0);
		        	 return;
		         }
			   
				   // Read from the uppercased reply, not from the unescaped copy.
				   String resultcode=getTagValue(response,"RESULTCODE");
				   if(resultcode.equals("0"))
				   {
					   // An empty message tells the handler to build the table.
					   message="";
					   handler.sendEmptyMessage(0);
					   
				   }
					else
					{
						// Any non-zero code shows this fixed text rather than the server's
						// RESULTDESC.
						message="NO PENDING REQUEST FOUND";
						handler.sendEmptyMessage(0);
						return;
					}
				   
		        
				
		    	 
		     }
		    	catch(Exception e)
				{
		    		e.printStackTrace();
		    		// Covers everything in the try block, including network timeouts and the null
		    		// reply case.
		    		message=getResources().getString(R.string.errMsg5);
					handler.sendEmptyMessage(0);
					return;		    		
				}
		    	finally
		    	{
		    		// Shutdown releases the client's connections after every outcome, the early
		    		// returns included.
		    		if (httpClient != null)
		    			httpClient.getConnectionManager().shutdown();
		    	}
	        
	     }
	    };
	     // The thread is not kept, so nothing here can cancel it.
	     new Thread(r).start();
	 }


	/**
	 * Only delegates to super; the request thread keeps running while the activity is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}




	   @Override 
	    protected void onResume() 
	    {
	        // Only delegates to super; the list is not fetched again on resume, only when onCreate
	        // runs.
	        super.onResume();
	    }


	    @Override 
		protected void onRestart()
	    {       
	        // Only delegates to super; returning to this activity redraws the existing table
	        // without a new request.
	        super.onRestart();
	    }
}

/*
 * Shows a customer's pending join and exit group requests and lets them approve or reject each
 * one. onCreate posts a signed JOINEXITREQUESTLIST request on a worker thread and checks the reply
 * for error pages, the envelope and an optional checksum. It then hands control to a UI-thread
 * handler, which either prints statusMessage or builds five table rows per record from the
 * uppercased response. Each record's Approve and Reject buttons carry its AUTO value as a tag; a
 * click sends an AUTHORISEJOINEXITGROUPREQUEST through authoriseJoinExit on another thread and
 * shows the outcome in a dialog. The worker threads and their handlers share requestXml,
 * signature, response and statusMessage, and each thread writes statusMessage before posting to
 * its handler.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class approvejoinlist  extends SessionActivity{
	/**
	 * Both request paths reuse requestXml and signature: the list request in onCreate and the
	 * authorise request in authoriseJoinExit.
	 */
	private String requestXml="";
	private String signature="";
	ProgressDialog progressDialog37;
	/**
	 * Holds the whole reply, uppercased, and is read later by the UI-thread handler. It stays null
	 * until a reply entity arrives.
	 */
	String response=null;
	/**
	 * In the list path an empty value means success and tells the handler to build the table; any
	 * other text is shown instead of rows.
	 */
	String statusMessage=null;
	
	/**
	 * Goes into REQTYPE; onCreate sets it to "2" before starting the thread that calls
	 * buildRequestXml.
	 */
	String requestType=null;
	private String buildRequestXml() {
		String RES = "";
		RES = "<VSTLREQUEST>";
		RES = RES + "<REQUESTTYPE>JOINEXITREQUESTLIST</REQUESTTYPE>";
		RES = RES + "<REQTYPE>" + requestType + "</REQTYPE>";
		RES = RES + "<CUSTID>" + customerId + "</CUSTID>";
		// A fresh random UUID makes every body different, so each call also yields a different
		// signature.
		RES=RES+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";

		// The session tags sit inside the envelope, so the SHA-512 signature computed in run()
		// covers them too.
		RES = RES + sessionTags;
		
		RES = RES + "</VSTLREQUEST>";
		
		return RES;
	}
	/* (non-Javadoc)
	 * @see com.lanvilix.SessionActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        LayoutInflater mInflater = LayoutInflater.from(host());
        View v = mInflater.inflate(
		R.layout.approvejoinlist, null);
		setContentView(v);
		statusMessage="";
		requestType="2";
				
	      ImageView logout=(ImageView)findViewById(R.id.imageViewSignOut);
	        logout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(approvejoinlist.this," Logging Out ... ", Toast.LENGTH_SHORT).show();
					
					// Four 50 ms sleeps give a 200 ms pause so the toast can appear. An interrupt
					// ends the wait early, and the finally block still kills the process.
					Thread timer = new Thread() {
						public void run() {
							try {
								int logoutTimer = 0;
								while (logoutTimer < 200) {
									sleep(50);
									logoutTimer = logoutTimer + 50;
								}
							} catch (InterruptedException e) {
								// do nothing
							} finally {
					
						android.os.Process.killProcess(android.os.Process.myPid());
							}
						}
					};
					timer.start();
					
				}
			});
		
	      ImageView gohome=(ImageView)findViewById(R.id.imageViewHome);
	       gohome.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Home goes through the host's back handling, not through a new activity.
					host().onBackPressed();
					
				}
			});
	      
	   final TextView titleView=(TextView)findViewById(R.id.strMsg);
	  	// With no network the message is shown and onCreate returns before the progress dialog or
	  	// request thread exists, so the table stays empty and no buttons can be clicked.
	  	if(!isNetworkAvailable(host())){
	  		statusMessage=getResources().getString(R.string.connotavailable);
	  		titleView.setText(statusMessage);
	  		return;
	  	}
	  	
	  	// The same progress dialog is reused by onApproveClick and onRejectClick, which can only
	  	// run after this point because their buttons are built from the list reply.
	  	progressDialog37 = new ProgressDialog(host());	
	  	progressDialog37.setMessage(getResources().getString(R.string.waitMsg));
	   	progressDialog37.setTitle(R.string.bank_name);
	   	progressDialog37.setIndeterminate(true);
	   	progressDialog37.setIcon(R.drawable.icon);
	   	// The dialog cannot be cancelled, so only the handlers dismiss it once the request thread
	   	// has posted.
	   	progressDialog37.setCancelable(false);
	   	
	   AlertDialog.Builder dialog = new AlertDialog.Builder(host());
		dialog.setTitle(R.string.bank_name);
	  	dialog.setNeutralButton(R.string.ok,
	                new DialogInterface.OnClickListener() {
	                   public void onClick( DialogInterface  dialog , int whichButton) {
	                    		 dialog.dismiss();
	                    }});
	  	progressDialog37.show();
	// The handler is created on the UI thread, so handleMessage runs there and may touch views.
	// The worker sends an empty message, and results travel through the statusMessage and response
	// fields.
	final Handler updateBarHandler=new Handler() {
			
			public void handleMessage(Message msg) {
				progressDialog37.dismiss();
                TableLayout tvw=(TableLayout)findViewById(R.id.tableDetails); 
                // Clears any earlier rows before either the status text or the new records are
                // shown.
                tvw.removeAllViews();
                if(statusMessage.length()>0){
                	titleView.setText(statusMessage);
                }
                else{
                	titleView.setText("");
                	TableRow row=null;
                	// One LayoutParams with weight 1 is shared by every value view and button, so
                	// they take the width left over after the label in each row.
                	TableRow.LayoutParams lps=new TableRow.LayoutParams();
                	lps.weight=1.0f;
                	lps.width=TableRow.LayoutParams.WRAP_CONTENT;
                	
    				// Records are numbered from 1 to COUNT, so tag names run AUTO1…AUTOn. The
    				// upper-case name matches the uppercased response, and Integer.parseInt throws
    				// if the value is not a number.
    				int cyclecounts=Integer.parseInt(getTagValue(response,"COUNT".toUpperCase()));
    				
    				for(int i=1;i<=cyclecounts;i++)
    				{
    					TextView vata=null;
    					TextView ebsRef=null;
    					Button approve=null,reject=null;
    			
    					
    					row=new TableRow(approvejoinlist.this);
			        	// Each of a record's five rows uses its own multiplier, and its children
			        	// add 1 and 2. For record 2 the rows are 200, 2000, 20000, 200000 and
			        	// 240000, and the label in the first row is 201.
			        	row.setId(i * 100);
			        	row.setPadding(3,3,3,3);
			            // Row backgrounds alternate between two blues so one record's rows stand
			            // apart from the next.
			            row.setBackgroundColor(Color.parseColor("#ccecff"));
			            				 
    					ebsRef=new TextView(approvejoinlist.this);
    					ebsRef.setId(i * 100+1);
    					
    					ebsRef.setText(R.string.auto);
    					ebsRef.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
    					ebsRef.setTextColor(Color.parseColor("#065480"));
    					ebsRef.setPadding(0, 0, 5, 0);
    					row.addView(ebsRef);
    					
					    
    					vata=new TextView(approvejoinlist.this);
    					vata.setId(i * 100+2);
    					// For i=3 this reads the AUTO3 tag, the same value later placed on that
    					// record's buttons.
    					vata.setText(getTagValue(response,"AUTO"+i));
    					vata.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
    					vata.setTextColor(Color.parseColor("#242424"));
				        vata.setLayoutParams(lps);
				        row.addView(vata);
				        
    					tvw.addView(row,new TableLayout.LayoutParams(ViewGroup.
    					LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                        row=null;				
    				
                        
                        row=new TableRow(approvejoinlist.this);
			        	row.setId(i * 1000);
			        	row.setPadding(3,3,3,3);
			            row.setBackgroundColor(Color.parseColor("#e6f4ff"));
			            				 
    					ebsRef=new TextView(approvejoinlist.this);
    					ebsRef.setId(i * 1000+1);
    					
    					ebsRef.setText(R.string.groupcode);
    					ebsRef.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
    					ebsRef.setTextColor(Color.parseColor("#065480"));
    					ebsRef.setPadding(0, 0, 5, 0);
    					row.addView(ebsRef);
    					
					    
    					vata=new TextView(approvejoinlist.this);
    					vata.setId(i * 1000+2);
    					vata.setText(getTagValue(response,"GROUPCODE"+i));
    					vata.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
    					vata.setTextColor(Color.parseColor("#242424"));
				        vata.setLayoutParams(lps);
				        row.addView(vata);
				        
    					tvw.addView(row,new TableLayout.LayoutParams(ViewGroup.
    					LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                        row=null;	
                        
                        
                        row=new TableRow(approvejoinlist.this);
			        	row.setId(i * 10000);
			        	row.setPadding(3,3,3,3);
			            row.setBackgroundColor(Color.parseColor("#ccecff"));
			            				 
    					ebsRef=new TextView(approvejoinlist.this);
    					ebsRef.setId(i * 10000+1);
    					
    					ebsRef.setText(R.string.accountno);
    					ebsRef.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
    					ebsRef.setTextColor(Color.parseColor("#065480"));
    					ebsRef.setPadding(0, 0, 5, 0);
    					row.addView(ebsRef);
    					
					    
    					vata=new TextView(approvejoinlist.this);
    					vata.setId(i * 10000+2);
    					vata.setText(getTagValue(response,"ACNO"+i));
    					vata.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
    					vata.setTextColor(Color.parseColor("#242424"));
				        vata.setLayoutParams(lps);
				        row.addView(vata);
				        
    					tvw.addView(row,new TableLayout.LayoutParams(ViewGroup.
    					LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                        row=null;	
                        
                        
                        row=new TableRow(approvejoinlist.this);
			        	row.setId(i * 100000);
			        	row.setPadding(3,3,3,3);
			            row.setBackgroundColor(Color.parseColor("#e6f4ff"));
			            				 
    					ebsRef=new TextView(approvejoinlist.this);
    					ebsRef.setId(i * 100000+1);
    					
    					ebsRef.setText(R.string.Name);
    					ebsRef.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
    					ebsRef.setTextColor(Color.parseColor("#065480"));
    					ebsRef.setPadding(0, 0, 5, 0);
    					row.addView(ebsRef);
    					
					    
    					vata=new TextView(approvejoinlist.this);
    					vata.setId(i * 100000+2);
    					vata.setText(getTagValue(response,"NAME"+i));
    					vata.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
    					vata.setTextColor(Color.parseColor("#242424"));
				        vata.setLayoutParams(lps);
				        row.addView(vata);
				        
    					tvw.addView(row,new TableLayout.LayoutParams(ViewGroup.
    					LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                        row=null;	
                        
                        row=new TableRow(approvejoinlist.this);
			        	row.setId(i * 120000);
			        	row.setPadding(3,3,3,3);
			            row.setBackgroundColor(Color.parseColor("#ccecff"));
			            	 
    					approve=new Button(approvejoinlist.this);
    					approve.setId(i * 120000+1);
    					
    					approve.setText(R.string.approve);
    					approve.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
    					approve.setTextColor(Color.WHITE);
    					approve.setPadding(0, 0, 5, 0);
    					approve.setBackgroundColor(getResources().getColor(R.color.vbtnColor));
    					approve.setLayoutParams(lps);
    					// The AUTO value stored as the tag is read back in onApproveClick and sent
    					// as RECNO.
    					approve.setTag(getTagValue(response,"AUTO"+i));
    					approve.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									onApproveClick(v);
								} catch (ClientProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								
							}
						});
    					
    					row.addView(approve);
    					
    					
    					reject =new Button(approvejoinlist.this);
    					reject.setId(i * 120000+2);
    					
    					reject.setText(R.string.reject);
    					reject.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
    					reject.setTextColor(Color.WHITE);
    					reject.setPadding(0, 0, 5, 0);
    					// Reject carries the same AUTO value as Approve, so both buttons act on
    					// the same request.
    					reject.setTag(getTagValue(response,"AUTO"+i));
    					reject.setBackgroundColor(getResources().getColor(R.color.vbtnColor));
    					reject.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									onRejectClick(v);
								} catch (ClientProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								
							}
						});
    					reject.setLayoutParams(lps);
    					row.addView(reject);
    					
    					
    					
    					tvw.addView(row,new TableLayout.LayoutParams(ViewGroup.
    					LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                        row=null;
                        
                        
                        
    				}
    					
 
                }
            }
        };
	   

		// Fire off a thread to do some work that we shouldn't do directly in the UI thread
		Thread t = new Thread() {
			// Builds and signs the request, posts it, validates the reply in stages, and ends each
			// stage by posting once to updateBarHandler and returning.
			public void run() {
				HttpClient httpClient = null;
				try {	
					 requestXml=buildRequestXml();
					 // The signature is taken over the bare request before appendChecksum adds it
					 // to the XML.
					 signature = sha512Safe(requestXml);
					 
			    	    requestXml=appendChecksum(requestXml,signature);
			    	    
			    	    httpClient = new DefaultHttpClient();
			    	    HttpParams httpParameters = httpClient.getParams();
			    	    HttpConnectionParams
			    	    .setConnectionTimeout(httpParameters, 120000);
			    	    HttpConnectionParams
			    		.setSoTimeout(httpParameters, 120000);

			    	    // The signed XML travels as the single form field strRequest, URL-encoded
			    	    // as UTF-8.
			    	    HttpPost post = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/GetJoinExitRequestList");

						List nameValuePairs = new ArrayList();
						nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
						
						post.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
						HttpResponse hr = httpClient.execute(post);
						
						HttpEntity he = hr.getEntity();
						if (he != null) {
							
			        	    // Uppercasing here means every later tag name and entity name must be
			        	    // matched in upper case, such as &LT; instead of &lt;.
			        	    response=EntityUtils.toString(he).toUpperCase();
			        	    System.out.println("ACC SM RESP received");
			        	    
			        	    // An HTML error page instead of XML is reported as errMsg1 for a
			        	    // DOCTYPE page and errMsg2 for a titled error page.
			        	    if(response.toUpperCase().startsWith("<!DOCTYPE")||response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
			        	    {
			        	    	 String errTxt="";
			        	    	if(response.toUpperCase().startsWith("<!DOCTYPE"))
			        	    		errTxt = getResources().getString(R.string.errMsg1);	
			        	    	else
			        	    		errTxt = getResources().getString(R.string.errMsg2);
			        	    	 
			        				statusMessage=errTxt;
			        				
			        				  
			        					updateBarHandler.sendEmptyMessage(0);
			        					return;
			        	    }
				   	 
			        	}
						
			        	 // indexOf gives -1 when the tag is absent, and a match at position 0 is
			        	 // rejected too. If no entity arrived, response is still null here, and
			        	 // the NullPointerException is caught below as errMsg5.
			        	 if(response.indexOf("VSTLRESPONSE")<=0){
			        		 statusMessage= getResources().getString(R.string.errMsg3);  
			        		
			        					updateBarHandler.sendEmptyMessage(0);
			        					return;
			        	 }
			        	 else{

		                    	// The envelope's markup arrives entity-escaped. &AMP; is replaced
		                    	// last, so &AMP;LT; ends as &LT; and not as <.
		                    	String unescaped=replaceAllOccurrences(response,"&LT;","<");
		                    	unescaped=replaceAllOccurrences(unescaped,"&GT;",">");
		                    	unescaped=replaceAllOccurrences(unescaped,"&AMP;","&");
		                    	
		                    	String resTxt=getXmlTagValue(unescaped, "VSTLRESPONSE");
		                    	
		                    	// The extracted inner text is wrapped again in its tags, and the
		                    	// hash covers this rebuilt element.
		                    	resTxt="<VSTLRESPONSE>"+resTxt+"</VSTLRESPONSE>";
		                    	String rsig = sha512Safe(resTxt);
		                    	
		                    	// The checksum is checked only when VSTLCHECKSUM appears.
		                    	// equalsIgnoreCase is needed because the received value was
		                    	// uppercased along with the rest of the response.
		                    	if(response.indexOf("VSTLCHECKSUM")>0)
		                    	{
		    	        		String rem=getXmlTagValue(unescaped, "VSTLCHECKSUM");
		    	        		if(!rsig.equalsIgnoreCase(rem))
		    	        		{
		    	        			statusMessage= getResources().getString(R.string.errMsg4);
		    	        			updateBarHandler.sendEmptyMessage(0);
		    	        			return;
		    	        		}
		                    	}
		                    	
		                    	// Result code 0 clears statusMessage so the handler builds the
		                    	// table; any other code is shown as no pending requests.
		                    	if(getTagValue(response,"RESULTCODE").equals("0"))
					            {         
					        		statusMessage="";
					        			updateBarHandler.sendEmptyMessage(0);
					        			return;
					            }
					            else{
					            	
					            	statusMessage= "NO PENDING REQUEST FOUND";
					            	updateBarHandler.sendEmptyMessage(0);
					            	return;
					            	
					            }
			        }
				 }	catch (Exception th) {
					 th.printStackTrace();
                     statusMessage = getResources().getString(R.string.errMsg5);
 			    	 updateBarHandler.sendEmptyMessage(0);
				} finally {
					// The finally block releases the connection on every path, including the early
					// returns after posting to the handler.
					if (httpClient != null)
						httpClient.getConnectionManager().shutdown();
				}
			}
		};

		t.start();
	}//oncreate 
	
	/**
	 * Runs from the Approve button and sends ALLOW "0" for the record whose AUTO value is the
	 * button's tag.
	 */
	public void onApproveClick(View v) throws ClientProtocolException, IOException
	{
		// The cast to TextView works because Button is a subclass of it; the tag is the AUTO
		// string set when the row was built.
		final String acc=((TextView)v).getTag().toString();
	
		 progressDialog37.show();
		 // Created on the UI thread inside the click, so the result dialog is built and shown on
		 // the main thread.
		 final Handler handler=new Handler() {
			    public void handleMessage(Message msg) {
	        progressDialog37.dismiss();
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(host());
			dialog.setTitle(R.string.bank_name);
		  	dialog.setNeutralButton(R.string.ok,
		                new DialogInterface.OnClickListener() {
		                   public void onClick( DialogInterface  dialog , int whichButton) {
		                    		 dialog.dismiss();
		                    // Closing and restarting the same intent reloads the list, so the
		                    // handled request drops out of the table.
		                    finish();
		                            startActivity(getIntent());
		                    }});
		  	
	        	dialog.setMessage(statusMessage);
			
			dialog.show();
			    }
			};
			Thread t=new Thread()
			{
		
				public void run() {
					try{
						
						// authoriseJoinExit sets statusMessage itself. An exception replaces it
						// with errMsg5.
						authoriseJoinExit(acc,"0"); 
					}
					catch(Exception ex){
						statusMessage = getResources().getString(R.string.errMsg5);
						
					}
					// Sent after the try/catch, so the dialog appears whether the call succeeded
					// or failed.
					handler.sendEmptyMessage(0);
				}
		
			};
			t.start();
		
		
	}
	
	/**
	 * Mirrors onApproveClick but sends ALLOW "9" for the tagged record.
	 */
	public void onRejectClick(View v) throws ClientProtocolException, IOException
	{
		final String acc=((TextView)v).getTag().toString();
	
		 progressDialog37.show();
		 final Handler handler=new Handler() {
			    public void handleMessage(Message msg) {
	        progressDialog37.dismiss();
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(host());
			dialog.setTitle(R.string.bank_name);
		  	dialog.setNeutralButton(R.string.ok,
		                new DialogInterface.OnClickListener() {
		                   public void onClick( DialogInterface  dialog , int whichButton) {
		                    		 dialog.dismiss();
		                    finish();
		                            startActivity(getIntent());
		                    }});
		  	
	        	dialog.setMessage(statusMessage);
			
			dialog.show();
			    }
			};
			Thread t=new Thread()
			{
		
				public void run() {
					try{
						authoriseJoinExit(acc,"9");
					}
					catch(Exception ex){ statusMessage = getResources().getString(R.string.errMsg5); }
					handler.sendEmptyMessage(0);
		 }
			
		};
		t.start();
	
	}
	
	/**
	 * Posts one signed authorise request for RECNO with the given ALLOW value and leaves the
	 * outcome in statusMessage. It runs on a worker thread, and any exception goes back to the
	 * click handler's catch.
	 */
	private void authoriseJoinExit(String RECNO, String ALLOW) throws ClientProtocolException, IOException
	{
		// Cleared first so a message left over from the list request can never show in the result
		// dialog.
		this.statusMessage = "";
		this.requestXml = ("<VSTLREQUEST><REQUESTTYPE>AUTHORISEJOINEXITGROUPREQUEST</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><CUSTID>" + customerId + "</CUSTID>" + "<RECNO>" + RECNO + "</RECNO>" + "<ALLOW>" + ALLOW + "</ALLOW>" + sessionTags + "</VSTLREQUEST>");
		this.signature = sha512Safe(this.requestXml);
		this.requestXml = appendChecksum(this.requestXml, this.signature);
		// Clears pendingAccountType before the request is sent.
		pendingAccountType = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
		HttpConnectionParams.setSoTimeout(httpParameters, 120000);

		HttpPost post = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/AuthoriseJoinExitGroupRequest");

		List nameValuePairs = new ArrayList();
		nameValuePairs.add(new BasicNameValuePair("strRequest", this.requestXml));

		post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		// Null: with no reply the check below throws and the caller reports errMsg5.
		this.response = null;
		HttpEntity he;
		// The try/finally shuts the client down even when execute throws; the exception still
		// reaches the caller.
		try {
			HttpResponse hr = httpClient.execute(post);
			he = hr.getEntity();
			if (he != null)
				this.response = EntityUtils.toString(he).toUpperCase();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		if (he != null) {
			if ((this.response.toUpperCase().startsWith("<!DOCTYPE")) || (this.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
				// The same two HTML error-page cases as the list request, mapped to errMsg1 or
				// errMsg2.
				this.statusMessage = getResources().getString(this.response.toUpperCase().startsWith("<!DOCTYPE") ? R.string.errMsg1 : R.string.errMsg2);
				return;
			}
		}
		// Result code 0 shows the authosuccessfully text. Any other code shows the server's
		// RESULTDESC as it came back, uppercased.
		if (this.response.indexOf("VSTLRESPONSE") > 0) {
			this.statusMessage =(getTagValue(this.response, "RESULTCODE").equals("0") ? getResources().getString(R.string.authosuccessfully) : getTagValue(this.response, "RESULTDESC"));
		} else {
			this.statusMessage = getResources().getString(R.string.errMsg3);
			return;
		}
		
		
	}
	
	/**
	 * These lifecycle overrides only defer to SessionActivity and add no behaviour of their own.
	 */
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
	}
	
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onStop() {
		
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	
}

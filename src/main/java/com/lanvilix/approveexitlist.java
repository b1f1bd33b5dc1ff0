/*
 * Shows a customer's pending join/exit group requests and lets the customer approve or reject each
 * one. onCreate checks connectivity, then starts a background thread that posts a signed XML
 * request, checks the reply's checksum and result code, and signals a main-thread Handler. That
 * Handler builds five table rows per record from the shared response field. Each record's buttons
 * carry its AUTO value as a tag, and a click runs authoriseJoinExit on another worker thread; the
 * dialog that follows restarts the activity so the list is fetched again. Worker threads and
 * handlers exchange results only through the response and resultMessage fields.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class approveexitlist extends SessionActivity {
  /**
   * Created in onCreate only after the network check passes; the list handler and both click
   * handlers dismiss it when their worker reports back.
   */
  ProgressDialog    progressDialog36;
  /**
   * Holds the most recent request; authoriseJoinExit and the list fetch each overwrite both fields
   * before posting.
   */
  private String    vstlRequestXML = "", vstlRequestSignature = "";
  /**
   * Worker threads write response, already upper-cased, and the handlers read it. An empty
   * resultMessage tells the list handler to draw rows. onCreate sets requestType to "1", and the
   * list request sends it as REQTYPE.
   */
  String            response=null,resultMessage=null,requestType=null;
	
	
  /**
   * Posts an authorise request for one record and leaves the text to show in resultMessage instead
   * of returning it. It runs on a worker thread and passes network and encoding exceptions up to
   * the caller.
   */
  private void authoriseJoinExit(String recno,String allow) throws IOException{
    resultMessage = "";
	
	// A fresh UUID per call gives each request its own UNIQUEREQNO, so pressing approve twice for
	// the same record sends two different requests.
	this.vstlRequestXML ="<VSTLREQUEST><REQUESTTYPE>AUTHORISEJOINEXITGROUPREQUEST</REQUESTTYPE>" +
			"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>" +
			"<CUSTID>"+customerId+"</CUSTID><RECNO>"+recno+"</RECNO><ALLOW>"+allow+"</ALLOW>"+sessionTags+"</VSTLREQUEST>";
	
    // The signature is computed over the XML before appendChecksum adds it, so these two steps
    // must stay in this order.
    vstlRequestSignature = sha512Safe(vstlRequestXML);
    vstlRequestXML = appendChecksum(vstlRequestXML, vstlRequestSignature);
	
    pendingAccountType="";
    String url;
    url = "https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/AuthoriseJoinExitGroupRequest";
    HttpPost httppost;
    HttpClient httpclient = new DefaultHttpClient();
    HttpParams httpParams = httpclient.getParams();
    // Both limits are 120000 ms: two minutes to connect and two minutes for each wait on the
    // socket.
    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
    HttpConnectionParams.setSoTimeout(httpParams, 120000);
    httppost = new HttpPost(url);
	
    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    nameValuePairs.add(new BasicNameValuePair("strRequest", vstlRequestXML));
    // The whole signed XML travels as the single form field strRequest, URL-encoded as UTF-8.
    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
    // Null: with no reply the check below throws and the caller reports errMsg5.
    response = null;
    HttpEntity resEntity;
    try {
       resEntity = httpclient.execute(httppost).getEntity();
       if (resEntity != null)
          response = EntityUtils.toString(resEntity).toUpperCase();
    } finally {
       // Shutting down in finally releases the connection even when execute throws.
       httpclient.getConnectionManager().shutdown();
    }
	
    if (resEntity != null) {
	   // Error pages begin with a doctype or an HTML error title. A doctype maps to errMsg1 and
	   // the HTML title to errMsg2. The text is already upper-cased, so upper-case prefixes are
	   // enough.
	   if(response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
			resultMessage = (response.startsWith("<!DOCTYPE"))?getResources().getString(R.string.errMsg1):getResources().getString(R.string.errMsg2);
			return;
		}
	  }
		
		  // The tag name must appear after index 0. A well-formed reply starting "<VSTLRESPONSE>"
		  // has it at index 1.
		  if (response.indexOf("VSTLRESPONSE")<=0){
				resultMessage = getResources().getString(R.string.errMsg3);
				return;
		  }
		 
          // RESULTCODE "0" shows the localised success text. Any other code shows the server's
          // RESULTDESC as received, in upper case.
          String resCode=getTagValue(response,"RESULTCODE");
		  if(resCode.equals("0")){//Successful
			  resultMessage = getResources().getString(R.string.authosuccessfully);	
		} else{
			resultMessage = getTagValue(response,"RESULTDESC");
		}
  }
	
	/**
	 * The clicked view's tag holds its record's AUTO value, set when the rows were built. It is
	 * sent as RECNO with ALLOW "0".
	 */
	public void onApproveClick(View v){	
		final String pendingExitRecNo = ((TextView)v).getTag().toString();
		progressDialog36.show();
		
		// The Handler is created here on the main thread, so handleMessage runs on the UI thread
		// even though the worker thread sends the message.
		final Handler handle = new Handler() {
          @Override
          public void handleMessage(Message msg) {
            progressDialog36.dismiss();
			AlertDialog.Builder dialog = new AlertDialog.Builder(host());
              dialog.setTitle(R.string.bank_name);	
			  dialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Finishing and starting the same intent runs onCreate again, which fetches a fresh
			// list from the server.
			approveexitlist.this.finish();
				startActivity(getIntent());	
				}
			});
			dialog.setMessage(resultMessage);
			dialog.show();
          }
        };
		
		
		new Thread() {
          @Override
          public void run() {
            try {
			authoriseJoinExit(pendingExitRecNo,"0");
			} catch(Exception ex) {
			// Any failure, including the null response path, replaces any partial message with
			// errMsg5.
			resultMessage = getResources().getString(R.string.errMsg5);
            }       
            // Sent on both success and failure, so the progress dialog is dismissed and the
            // outcome dialog appears either way.
            handle.sendEmptyMessage(0);
          }
        }.start();		
	}
	
	/**
	 * Works like onApproveClick but sends ALLOW "9" for the same record number.
	 */
	public void onRejectClick(View v){	
		final String pendingExitRecNo = ((TextView)v).getTag().toString();
		progressDialog36.show();
		
		final Handler handle = new Handler() {
          @Override
          public void handleMessage(Message msg) {
            progressDialog36.dismiss();
			AlertDialog.Builder dialog = new AlertDialog.Builder(host());
              dialog.setTitle(R.string.bank_name);	
			  dialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			approveexitlist.this.finish();
				startActivity(getIntent());		
				}
			});
			dialog.setMessage(resultMessage);
			dialog.show();
          }
        };
		
		
		new Thread() {
          @Override
          public void run() {
            try {
			authoriseJoinExit(pendingExitRecNo,"9");
			} catch(Exception ex) {
			resultMessage = getResources().getString(R.string.errMsg5);
            }       
            handle.sendEmptyMessage(0);
          }
        }.start();		
	}
	
	/**
	 * Builds the unsigned list request; the caller signs it. It reads requestType, so onCreate
	 * must set that field first.
	 */
	private String buildJoinExitListRequest(){
		String uniqRequestIdentifier=UUID.randomUUID().toString();
		vstlRequestXML ="<VSTLREQUEST><REQUESTTYPE>JOINEXITREQUESTLIST</REQUESTTYPE>" +
		"<REQTYPE>"+requestType+"</REQTYPE>" +
		"<CUSTID>"+customerId+"</CUSTID>" +
		"<UNIQUEREQNO>"+uniqRequestIdentifier+"</UNIQUEREQNO>" + sessionTags +
		"</VSTLREQUEST>";
		return vstlRequestXML;
	}
  
    @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutInflater.from(host()).inflate(R.layout.approveexitlist, null));
	
	
	resultMessage = "";
	requestType="1";
	
	ImageView imageViewSignOut = (ImageView)findViewById(R.id.imageViewSignOut);
	imageViewSignOut.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			Toast.makeText(approveexitlist.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
			// Sleeps four times for 50 ms, 200 ms in all, so the toast can appear, then kills the
			// process. The finally block kills it even if the sleep is interrupted.
			Thread timer = new Thread() {
			  public void run () {
			   try {
				int waited = 0;
				while(waited < 200) {
				 sleep(50);
				 waited += 50;
				}
			   } catch(InterruptedException e) {
				} finally {
				  Process.killProcess(Process.myPid());
				}
			   }
			 };
			 timer.start();
	 
			}
	   });
	   
    ImageView imageViewHome = (ImageView)findViewById(R.id.imageViewHome);
    	imageViewHome.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v){   	
    			host().onBackPressed();
    			
    		}   	
    	});
	
	final TextView messageView = (TextView)findViewById(R.id.strMsg);
	
	// Without a network the message is shown and onCreate returns before progressDialog36 is
	// created and before any fetch, so no rows or buttons exist.
	if(!isNetworkAvailable(host())){
		resultMessage = getResources().getString(R.string.connotavailable);
		messageView.setText(resultMessage);
		return;
	}
    		    	
		progressDialog36 = new ProgressDialog(host());
		progressDialog36.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog36.setTitle(R.string.bank_name);
		progressDialog36.setIndeterminate(true);
		progressDialog36.setIcon(R.drawable.icon);
		progressDialog36.setCancelable(false);
    
		AlertDialog.Builder dialog = new AlertDialog.Builder(host());
        dialog.setTitle(R.string.bank_name);	
		dialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
       public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			}
		});

		progressDialog36.show();
		
		// Runs on the UI thread after the fetch thread finishes. It clears the table every time
		// and shows a non-empty resultMessage instead of rows.
		final Handler handle = new Handler() {
          @Override
          public void handleMessage(Message msg) {
            progressDialog36.dismiss();
			TableLayout table = (TableLayout) findViewById(R.id.tableDetails);
			table.removeAllViews();
			if(resultMessage.length() > 0){
				messageView.setText(resultMessage);
				return;
			}
			
			// One LayoutParams with weight 1 is shared by every value view and button, so each one
			// takes an equal share of the spare row width.
			TableRow.LayoutParams lp = new TableRow.LayoutParams() ;
			lp.weight = 1;
			lp.width = LayoutParams.WRAP_CONTENT;
			
			TableRow tr = null;
			TextView tv = null;
			TextView tvValue = null;
			
			
			
			Button btnApprove = null;
			Button btnReject= null;
			
			// COUNT gives the number of records. Record i's fields use tags with i appended, for
			// example AUTO2, GROUPCODE2, ACNO2 and NAME2 when i is 2.
			int recordCount=Integer.parseInt(getTagValue(response,"COUNT".toUpperCase()));
			
			for(int i=1;i<=recordCount;i++){
			
			tr = new TableRow(approveexitlist.this); 
			// Row ids are derived from i: for i = 2 the five rows get 200, 2000, 20000, 200000 and
			// 240000, and each row's children add 1 and 2.
			tr.setId(i*100);
			tr.setPadding(3,3,3,3);
			tr.setBackgroundColor(Color.parseColor("#ccecff"));
			
			tv = new TextView(approveexitlist.this);
			tv.setId(i*100+1);
			tv.setText(R.string.auto);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tv.setTextColor(Color.parseColor("#065480"));
			tv.setPadding(0,0,5,0);
			tr.addView(tv);
			
			tvValue= new TextView(approveexitlist.this);
			tvValue.setId(i*100+2);
			tvValue.setText(getTagValue(response,"AUTO"+i));
			tvValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tvValue.setTextColor(Color.parseColor("#242424"));
			tvValue.setLayoutParams(lp);
			tr.addView(tvValue);
			
			table.addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			tr = new TableRow(approveexitlist.this); 
			tr.setId(i*1000);
			tr.setPadding(3,3,3,3);
			tr.setBackgroundColor(Color.parseColor("#e6f4ff"));
			
			tv = new TextView(approveexitlist.this);
			tv.setId(i*1000+1);
			tv.setText(R.string.groupcode);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tv.setTextColor(Color.parseColor("#065480"));
			tv.setPadding(0,0,5,0);
			tr.addView(tv);
			
			tvValue= new TextView(approveexitlist.this);
			tvValue.setId(i*1000+2);
			tvValue.setText(getTagValue(response,"GROUPCODE"+i));
			tvValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tvValue.setTextColor(Color.parseColor("#242424"));
			tvValue.setLayoutParams(lp);
			tr.addView(tvValue);
			
			table.addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			
			tr = new TableRow(approveexitlist.this); 
			tr.setId(i*10000);
			tr.setPadding(3,3,3,3);
			tr.setBackgroundColor(Color.parseColor("#ccecff"));
			
			tv = new TextView(approveexitlist.this);
			tv.setId(i*10000+1);
			tv.setText(R.string.accountno);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tv.setTextColor(Color.parseColor("#065480"));
			tv.setPadding(0,0,5,0);
			tr.addView(tv);
			
			tvValue= new TextView(approveexitlist.this);
			tvValue.setId(i*10000+2);
			tvValue.setText(getTagValue(response,"ACNO"+i));
			tvValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tvValue.setTextColor(Color.parseColor("#242424"));
			tvValue.setLayoutParams(lp);
			tr.addView(tvValue);
			
			table.addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
							
			tr = new TableRow(approveexitlist.this); 
			tr.setId(i*100000);
			tr.setPadding(3,3,3,3);
			tr.setBackgroundColor(Color.parseColor("#e6f4ff"));
			
			tv = new TextView(approveexitlist.this);
			tv.setId(i*100000+1);
			tv.setText(R.string.Name);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tv.setTextColor(Color.parseColor("#065480"));
			tv.setPadding(0,0,5,0);
			tr.addView(tv);
								
			tvValue= new TextView(approveexitlist.this);
			tvValue.setId(i*100000+2);
			tvValue.setText(getTagValue(response,"NAME"+i));
			tvValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tvValue.setTextColor(Color.parseColor("#242424"));
			tvValue.setLayoutParams(lp);
			tr.addView(tvValue);
							
			table.addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			
			
			tr = new TableRow(approveexitlist.this); 
			tr.setId(i*120000);
			tr.setPadding(3,3,3,3);
			tr.setBackgroundColor(Color.parseColor("#ccecff"));
			
			//approve
			btnApprove = new Button(approveexitlist.this);
			btnApprove.setId(i*120000+1);
			btnApprove.setText(R.string.approve);
			btnApprove.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			btnApprove.setTextColor(Color.WHITE);
			btnApprove.setPadding(0,0,5,0);
			btnApprove.setBackgroundColor(getResources().getColor(R.color.vbtnColor));
			btnApprove.setLayoutParams(lp);
			// This tag is what onApproveClick reads and sends as RECNO; the reject button below
			// gets the same value.
			btnApprove.setTag(getTagValue(response,"AUTO"+i));
			btnApprove.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					onApproveClick(v);
				}
			});
			tr.addView(btnApprove);
			
			//Reject
			btnReject = new Button(approveexitlist.this);
			btnReject.setId(i*120000+2);
			btnReject.setText(R.string.reject);
			btnReject.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			btnReject.setTextColor(Color.WHITE);
			btnReject.setPadding(0,0,5,0);
			btnReject.setTag(getTagValue(response,"AUTO"+i));
			btnReject.setBackgroundColor(getResources().getColor(R.color.vbtnColor));
			btnReject.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRejectClick(v);
				}
			});
			btnReject.setLayoutParams(lp);
			tr.addView(btnReject);
			
					
								
			table.addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			}
			// Clears any earlier message once all rows are drawn.
			messageView.setText("");
          }
        };
		
		
		new Thread() {
          @Override
          public void run() {
            HttpClient httpclient = null;
            try {
			// Build, sign, then append the checksum, in the same order as authoriseJoinExit.
			vstlRequestXML = buildJoinExitListRequest();
			vstlRequestSignature = sha512Safe(vstlRequestXML);
			vstlRequestXML = appendChecksum(vstlRequestXML,vstlRequestSignature);
			String url;
            url  = "https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/GetJoinExitRequestList";
            HttpPost httppost;
            httpclient = new DefaultHttpClient();
            HttpParams httpParams = httpclient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
            HttpConnectionParams.setSoTimeout(httpParams, 120000);
            httppost = new HttpPost(url);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("strRequest", vstlRequestXML));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

            HttpEntity resEntity = httpclient.execute(httppost).getEntity();
			
			
			if (resEntity != null) {
			
    			// Upper-cased once here, so every tag name looked up later, in this thread and in
    			// the handler, must be upper case.
    			response = EntityUtils.toString(resEntity).toUpperCase();
				System.out.println("ACC SM RESP received");
            	if(response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
					resultMessage = (response.toUpperCase().startsWith("<!DOCTYPE"))?getResources().getString(R.string.errMsg1):getResources().getString(R.string.errMsg2);
		            handle.sendEmptyMessage(0);
		            return;
	            }
            }
				
			if (response.indexOf("VSTLRESPONSE")>0){
			// Escaped markup arrives as entities that upper-casing turned into &LT;, &GT; and
			// &AMP;. Unescaping them exposes the inner VSTLRESPONSE, which is wrapped in its tags
			// again and hashed with sha512Safe.
			String responseXML=getXmlTagValue(replaceAllOccurrences(replaceAllOccurrences(replaceAllOccurrences(response,"&LT;","<"),"&GT;",">"),"&AMP;","&"),"VSTLRESPONSE");
			String checksum=sha512Safe("<VSTLRESPONSE>"+responseXML+"</VSTLRESPONSE>");
			
			// The checksum is compared only when a VSTLCHECKSUM tag is present. The comparison
			// ignores case because the response was upper-cased.
			if(response.indexOf("VSTLCHECKSUM")>0){
			String VSTLCHECKSUM=getXmlTagValue(replaceAllOccurrences(replaceAllOccurrences(replaceAllOccurrences(response,"&LT;","<"),"&GT;",">"),"&AMP;","&"),"VSTLCHECKSUM");
			if(!checksum.equalsIgnoreCase(VSTLCHECKSUM)){
				 resultMessage = getResources().getString(R.string.errMsg4);
				 handle.sendEmptyMessage(0);
					return;
			}
			}
			}else{
				 resultMessage = getResources().getString(R.string.errMsg3);
				 handle.sendEmptyMessage(0);
					return;
			 }
		 
          String resCode=getTagValue(response,"RESULTCODE");
		  // On "0" an empty resultMessage makes the handler draw rows. The early return skips the
		  // send after finally, so only one message goes out.
		  if(resCode.equals("0")){//Successful
			  resultMessage = "";
			  handle.sendEmptyMessage(0);
			  return;
		}
		  // Any non-zero code leaves this message and falls through to the single send after
		  // finally.
		  resultMessage = "NO PENDING REQUEST FOUND";
		      
			} catch(Exception ex) {
            ex.printStackTrace();
			resultMessage = getResources().getString(R.string.errMsg5);
            } finally {
            // httpclient is still null if building or signing the request failed before the client
            // was created.
            if (httpclient != null)
                httpclient.getConnectionManager().shutdown();
            }
            // Reached only for a non-zero result code or an exception. Every earlier path returns
            // after sending its own message, so each run sends exactly one.
            handle.sendEmptyMessage(0);
            return;
          }
        }.start();
    }

    /**
     * These lifecycle overrides only call the superclass and add no behaviour of their own.
     */
    @Override
	protected void onDestroy() {		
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

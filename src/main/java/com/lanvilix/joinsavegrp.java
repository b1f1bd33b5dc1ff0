/*
 * Lets the user pick an operative account, enter a saving-group code and send a join request to
 * the banking web service. After checks on input and network, a worker thread builds the request
 * XML, signs it, posts it, then checks the reply for HTML error pages, a VSTLRESPONSE body, a
 * matching checksum and the result code. Every outcome is written to the resultMessage field
 * before an empty message goes to a Handler. On the UI thread that Handler closes the progress
 * dialog and shows the text.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.conn.ConnectTimeoutException;

public class joinsavegrp extends SessionActivity { 
	
	/**
	 * Not cancelable, so it stays up until the Handler dismisses it after each request ends.
	 */
	ProgressDialog progressDialog79;
	
	private String requestXml = "";
	private String requestSignature = "";
	String responseXml = null;
	/**
	 * Written on the worker thread and read by the Handler only after a message is posted.
	 */
	String resultMessage= null;
	TextView messageView;
	String accountNo = null;
	String groupCode = null;
	ArrayAdapter<String> accountAdapter;
	
	//form XML for 'Join saving group' request
	private String getJoinGroupRequest() {
		// The account number goes in as chosen, while the group code is HTML-encoded so that, for
		// example, "A&B" becomes "A&amp;B" and cannot break the XML; customerId and sessionTags
		// come from SessionActivity.
		return "<VSTLREQUEST>"
				+ "<REQUESTTYPE>ADDJOINEXITGROUPREQUEST</REQUESTTYPE>"
				+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
				+ "<CUSTID>" + customerId + "</CUSTID>"
				+ "<ACNO>" + accountNo + "</ACNO>"
				+ "<GROUPALPHACODE>" + TextUtils.htmlEncode(groupCode) + "</GROUPALPHACODE>"
				+ "<REQTYPE>2</REQTYPE>"
				+ sessionTags + "</VSTLREQUEST>";
	}
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View groupView = LayoutInflater.from(host()).inflate(R.layout.joinsavinggroup, null);
        setContentView(groupView);
		
        messageView = (TextView) findViewById(R.id.strMsg);
        final Spinner accountSpinner = (Spinner)findViewById(R.id.balqueryacnospinner);
        final EditText groupCodeEdit = (EditText)findViewById(R.id.GrpCode);
        accountAdapter = new ArrayAdapter<String>(joinsavegrp.this, android.R.layout.simple_spinner_item, operativeAccountNos);
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	accountSpinner.setAdapter(accountAdapter);
    	accountSpinner.setClickable(true);
    	accountSpinner.requestFocus(0);
    	groupCode="";
    	resultMessage="";
    	accountNo="";
    	progressDialog79 = new ProgressDialog(host());
    	progressDialog79.setMessage(getResources().getString(R.string.waitMsg));
    	progressDialog79.setTitle(R.string.bank_name);
    	progressDialog79.setIndeterminate(true);
    	progressDialog79.setIcon(R.drawable.icon);
    	progressDialog79.setCancelable(false);
    	final AlertDialog.Builder alert = new AlertDialog.Builder(host());
    	
		ImageView signOutImg = (ImageView) findViewById(R.id.imageViewSignOut);
	    signOutImg.setOnClickListener(new View.OnClickListener() {
	    	 public void onClick(View v) {
		     	 Toast toast = Toast.makeText(joinsavegrp.this, " Logging Out ... ", Toast.LENGTH_SHORT);
	    	     toast.show();
	    	     Thread t = new Thread() {
                 public void run() {
                         try {
                         int waited = 0;
                         // Waits four 50 ms steps, 200 ms in all, so the toast can appear; the
                         // process is killed in finally even if the sleep is interrupted.
                         while (waited < 200) {
                                 sleep(50);
                                 waited += 50;
                         }
               } catch (InterruptedException e) { } finally {
                         android.os.Process.killProcess(android.os.Process.myPid());
               }
                 }
	     	   };
	    	   t.start();		
    		 }
	    	});
	    
	    //onClick of home button move to subMenu
		ImageView homeImage = (ImageView) findViewById(R.id.imageViewHome);
	    homeImage.setOnClickListener(new View.OnClickListener() {
	    	 public void onClick(View v) {
    			 host().onBackPressed(); 
	    		 }
	    	});
	    //onClick of submit button validate input and send the join request
		Button groupSubmitButton = (Button)findViewById(R.id.button1);
		groupSubmitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.setTitle(R.string.bank_name);
				// The same builder serves every check, so each show replaces the earlier message.
				alert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which){
						dialog.dismiss();
						return;
					}
				});
			   // The group code is checked first, then the account; an item matching the "select"
			   // string, in any case, counts as no account chosen.
			   if (groupCodeEdit.getText().toString().length() == 0) {
				   alert.setMessage(R.string.plsentergroupcode);
				   alert.show(); 
				   groupCodeEdit.requestFocus();
				   groupCode = "";
				   return;
				   } else if (accountSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select))) {
					   alert.setMessage(R.string.plsselectacno);
				 	   alert.show();
				 	   accountSpinner.requestFocus(0);
					   accountNo = "";
					   return;
				 	   } else {
				 		   accountNo = accountSpinner.getSelectedItem().toString();
				 		   groupCode = groupCodeEdit.getText().toString();
				 		   // Checked before the progress dialog opens, so a missing network only
				 		   // shows an alert.
				 		   if (!SessionActivity.isNetworkAvailable(host())) { 
				 			   alert.setMessage(R.string.connotavailable);
				 			   alert.show();
				 			   return;
				 			   }
				 	   progressDialog79.show();
				 	   // Created on the UI thread inside the click, so handleMessage runs there;
				 	   // the message carries nothing and the text is read from resultMessage.
				 	   final Handler handler = new Handler() {
				 		   @Override
				 		   public void handleMessage(Message msg) {
				 			   progressDialog79.dismiss();
				 			   messageView.setText(resultMessage);
				 			   return; }
				 		   };
				  		Thread requestThread = new Thread() {
				  		public void run() {
							HttpClient httpClient = new DefaultHttpClient();
							try {
								resultMessage = "";
								requestXml = getJoinGroupRequest();
								// The signature covers the XML before appendChecksum adds it.
								requestSignature = sha512Safe(requestXml);
								requestXml = appendChecksum(requestXml, requestSignature);
								//set Http connection parameters like timeout settings/timeout interval settings
								HttpParams httpParameters = httpClient.getParams();
								// 120000 ms is two minutes, used for both the connect and the read
								// timeout.
								int timeoutConnection = 120000;
								HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
								int timeoutSocket = 120000;
								HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				    			// Creating HTTP Post
				    			HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/AddJoinExitGroupRequest");
				    			// Building post parameters, URL encoding for param value
			                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			                    // The whole signed XML travels as one form field, strRequest,
			                    // URL-encoded as UTF-8.
			                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
			                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
								// Getting Http response 
			                    HttpResponse httpResponse = httpClient.execute(httpPost);
				    			HttpEntity httpEntity = httpResponse.getEntity();
								responseXml = "";
								if (httpEntity != null){
								    // The reply is upper-cased here, so every later tag name and
								    // entity match uses upper case, such as &LT;.
								    responseXml = org.apache.http.util.EntityUtils.toString(httpEntity).toUpperCase();
								    if (responseXml.toUpperCase().startsWith("<!DOCTYPE") 
								    			|| responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
								    		if (responseXml.toUpperCase().startsWith("<!DOCTYPE")){
								    			resultMessage = getResources().getString(R.string.errMsg1);
								    			} else {
								    				resultMessage = getResources().getString(R.string.errMsg2);
								    				}
								    		// Sending empty message to handler to show result message
								    		handler.sendEmptyMessage(0);
								    		return;
								    	}
								    }
								// With a null entity the reply stays empty and falls to errMsg3;
								// indexOf greater than 0 also needs the tag to come after the
								// first character.
								if (responseXml.indexOf("VSTLRESPONSE") > 0){
										String decodedXml = replaceAllOccurrences(responseXml,"&LT;","<");
										decodedXml = replaceAllOccurrences(decodedXml,"&GT;",">");
										// &AMP; is decoded last so that an escaped "&AMP;LT;" ends
										// as the text "&LT;" and not as "<".
										decodedXml = replaceAllOccurrences(decodedXml,"&AMP;","&");
										// response checksum values are computed and compared
										String localChecksum = sha512Safe("<VSTLRESPONSE>" + getXmlTagValue(decodedXml,"VSTLRESPONSE") + "</VSTLRESPONSE>");
										// A reply with no checksum tag keeps "0", which is
										// compared like any other value and leads to errMsg4 on
										// mismatch.
										String remoteChecksum = "0";
											if (responseXml.indexOf("VSTLCHECKSUM") > 0){
												remoteChecksum = getXmlTagValue(decodedXml,"VSTLCHECKSUM");
												}									
										if (!localChecksum.equalsIgnoreCase(remoteChecksum)) {
											resultMessage = getResources().getString(R.string.errMsg4);
											handler.sendEmptyMessage(0);
											return;
										}
									} else {
										resultMessage = getResources().getString(R.string.errMsg3);
										handler.sendEmptyMessage(0);
										return;
										}
								// The result code and description are read from the upper-cased
								// reply as received, not from the decoded copy.
								if (getTagValue(responseXml, "RESULTCODE").equals("0")){
									resultMessage = getResources().getString(R.string.requestsendforapp);
									handler.sendEmptyMessage(0);
												} else {
													resultMessage = getTagValue(responseXml, "RESULTDESC");
													handler.sendEmptyMessage(0);
												    return;
													}
									} 
							catch (ClientProtocolException cex){
								cex.printStackTrace();
								resultMessage = getResources().getString(R.string.errMsg6);
								handler.sendEmptyMessage(0);
								} 
							catch (ConnectTimeoutException connEx){
								connEx.printStackTrace();
								resultMessage = getResources().getString(R.string.errMsg5);
								handler.sendEmptyMessage(0);
								} 
							catch (Exception ex){
								ex.printStackTrace();
								resultMessage = getResources().getString(R.string.errMsg5);
								handler.sendEmptyMessage(0);
							}
							finally {
								// Runs after every path, including the early returns, so the
								// client's connections are released each time.
								httpClient.getConnectionManager().shutdown();
							}
				  		}
				 	};
				 	requestThread.start();
			   }
			}
	    });
	}
	
	/**
	 * These lifecycle methods only defer to SessionActivity and keep no state of their own.
	 */
	public void onPause() {
        super.onPause();        	
    }

	public void onStop() {
        super.onStop();        	
    }

	protected void onDestroy() {
        super.onDestroy();
    }

	protected void onRestart() {
	    super.onRestart();
    }

	protected void onResume() {
		super.onResume();
    }

}

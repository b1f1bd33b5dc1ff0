/*
 * Alerts screen: onCreate builds a full-screen layout, a non-cancelable progress dialog, an
 * OK-only alert builder and click handlers for sign out, home and the alerts button. The alerts
 * button hands this activity to AlertButtonListener, which starts FetchAlertsThread. That thread
 * builds its request with buildAlertsRequest and writes requestXml, checksum, responseXml and
 * errorMessage back on this object for its handler to read.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.UUID;

public class viewalerts extends SessionActivity {

	/**
	 * Shown by AlertButtonListener just before each fetch starts.
	 */
	ProgressDialog progressDialog125;
	String requestXml = "";
	String checksum="";
	String responseXml = null;
	String errorMessage = null;
	
	/**
	 * Each call embeds a new random UUID as UNIQUEREQNO, so repeated requests differ in that
	 * number. The user, customer and session values are read from SessionActivity statics at call
	 * time, and sessionTags is appended as it is, just before the closing tag.
	 */
	final String buildAlertsRequest() {
		StringBuilder xmlRequest = new StringBuilder();
		xmlRequest.append("<VSTLREQUEST>");
		xmlRequest.append("<REQUESTTYPE>GETDATAFORALERTS</REQUESTTYPE>");
		xmlRequest.append("<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>");
		xmlRequest.append("<PROGID>58</PROGID>");
		xmlRequest.append("<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>");
		xmlRequest.append("<USERIDLOG>" + SessionActivity.currentUserId + "</USERIDLOG>");
		xmlRequest.append("<CUSTID>" + SessionActivity.customerId + "</CUSTID>");
		xmlRequest.append(SessionActivity.sessionTags);
		xmlRequest.append("</VSTLREQUEST>");				

		return xmlRequest.toString();
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);					
		
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);	        
		LayoutInflater inflater = LayoutInflater.from(this);
		View layoutView = inflater.inflate(R.layout.viewalerts, null);

		setContentView(layoutView);

		final TextView messageView = (TextView) findViewById(R.id.strMsg);
		
		errorMessage = "";
		
		progressDialog125 = new ProgressDialog(this);
		progressDialog125.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog125.setTitle(R.string.bank_name);
		progressDialog125.setIndeterminate(true);
		progressDialog125.setIcon(R.drawable.icon);
        // Not cancelable, so the back key cannot close it, and it stays until code dismisses it.
        progressDialog125.setCancelable(false);
		
        ImageView btnSignOut = (ImageView) findViewById(R.id.imageViewSignOut);  
        btnSignOut.setOnClickListener(new View.OnClickListener() {  
               	public void onClick(View v) {								
					showExitDialog(viewalerts.this); 
				}  
        });     
        
        ImageView btnHome = (ImageView) findViewById(R.id.imageViewHome);      
        btnHome.setOnClickListener(new View.OnClickListener() {  
        	public void onClick(View v) {						
			    finish(); 
        	}  
        });          
        
        // Built once here and reused by the listener for the no-network message; its single OK
        // button only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.bank_name);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });        
        
        Button viewMessages = (Button) findViewById(R.id.button1);
        viewMessages.setOnClickListener(new AlertButtonListener (this, builder, messageView)); 
	} 

	/**
	 * These lifecycle overrides only call through to SessionActivity.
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
	protected void onRestart()
	{    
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

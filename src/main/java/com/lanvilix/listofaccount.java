/*
 * Shows one account's holding details on a screen that also has sign-out and home buttons. On
 * create, it first checks the network; if there is none, the message view gets the unavailable
 * text and nothing else is set up. Otherwise a non-cancelable progress dialog is shown, and a
 * worker thread posts an empty message to a handler. The handler closes the dialog, then shows
 * either statusMessage, if it is non-empty, or six account fields. statusMessage is read and
 * written by both the UI thread and that worker thread.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class listofaccount extends SessionActivity {	
	ProgressDialog progressDialog86;
	String statusMessage=null;
	

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from (host());
		setContentView(inflater.inflate(R.layout.listofaccount, null));
        
        statusMessage = "";

        ImageView signout = (ImageView)this.findViewById(R.id.imageViewSignOut);
		signout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Toast.makeText(listofaccount.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
				
				// Waits briefly, then ends the process.
				new Thread(){
		            @Override
		            public void run(){
		            	try{
		            		// Sleeps 50 ms while the counter goes 0, 50, 100, 150, so there are
		            		// four sleeps and about 200 ms in all, which lets the toast appear
		            		// before the process ends.
		            		int countdisplay = 0;
	    		    		while ((countdisplay <200)) 
	    		    		{
	    		    			Thread.sleep(50);						
	    		    			countdisplay = countdisplay + 50;	
	    		    		}
		            	}
		            	catch (InterruptedException e){
		            		
		            	}
		            	finally{
			            	// Placed in finally, so the process is killed even if the sleep is
			            	// interrupted.
			            	android.os.Process.killProcess(android.os.Process.myPid());
		            	}
		            }
		        }.start();	
			}		
		});
		
		ImageView home = (ImageView)this.findViewById(R.id.imageViewHome);
		home.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Home defers to the host's back handling rather than starting a new screen.
				host().onBackPressed();
			}		
		});
		
		final TextView messageView = (TextView) this.findViewById(R.id.strMsg);
				
		// This early return leaves progressDialog86 null and never creates the handler or the
		// worker thread.
		if (!isNetworkAvailable(host())) {
			statusMessage = getResources().getString(R.string.connotavailable);
			messageView.setText(statusMessage);
			return;
		}
		
		progressDialog86 = new ProgressDialog(host());
		progressDialog86.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog86.setTitle(R.string.bank_name);		
		progressDialog86.setIndeterminate(true);
		progressDialog86.setIcon(R.drawable.icon);
		// Not cancelable, so only the handler's dismiss call closes it.
		progressDialog86.setCancelable(false);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder (host());				
		builder.setTitle(R.string.bank_name);
		builder.setNeutralButton(R.string.ok,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();							
							}
						});
		progressDialog86.show();
		// Created on the UI thread, so it binds to that looper and handleMessage runs there, where
		// touching views is allowed.
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{	
				progressDialog86.dismiss();
				
				// A non-empty statusMessage holds error text. An empty one means the account
				// fields are shown instead.
				if (statusMessage.length() > 0) 
				{
					messageView.setText(statusMessage);
				}
				else
				{
					TextView bdpidView = (TextView) findViewById(R.id.bdpid);
					TextView baccountnoView = (TextView) findViewById(R.id.baccountno);
					TextView firstholderView = (TextView) findViewById(R.id.firstholder);
					TextView secondholderView = (TextView) findViewById(R.id.secondholder);
					TextView thirdholderView = (TextView) findViewById(R.id.thirdholder);
					TextView marktvalueView = (TextView) findViewById(R.id.marktvalue);
					
					bdpidView.setText((dematDpId));
					
					baccountnoView.setText((dematClientId));
					
					firstholderView.setText((firstHolder));
					
					secondholderView.setText((secondHolder));
										
					thirdholderView.setText((thirdHolder));
					
					marktvalueView.setText((marketValue));	
				}				
			}
		};	
	        	Thread openDet = new Thread()	
	    		{
	    			public void run()
	    			{
	    				// The message what value is 0, and the handler ignores the message
	    				// contents.
	    				handler.sendEmptyMessage(0);
	    				statusMessage = "";
	    			}
	    		};
	    		
	    		openDet.start();
    }
    
    
	/**
	 * This override and the other lifecycle overrides below only call the base class.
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

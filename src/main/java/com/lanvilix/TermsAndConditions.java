/*
 * Shows the terms page in a WebView and stores the user's choice under termsAcceptedKey, where "1"
 * means accepted and "2", also the default when nothing is stored, means not accepted. When the
 * stored value is "1", the accept/reject bar is hidden and the home and back keys simply close the
 * screen. Otherwise those routes, and reject, open showExitDialog. Accept stores "1" and closes.
 */
package com.lanvilix;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TermsAndConditions extends SessionActivity {
	private Button acceptButton, rejectButton;
	private WebView termsWebView;
	private LinearLayout contentLayout;
	/**
	 * Non-cancelable spinner driven by page-load progress.
	 */
	ProgressDialog progressDialog28;
	
	@Override
	public void onCreate(Bundle icicle) {
	   super.onCreate(icicle);
	   requestWindowFeature(Window.FEATURE_NO_TITLE);
	   getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	   setContentView(R.layout.termscondition);
	   
	   progressDialog28 = new ProgressDialog(this);
	   progressDialog28.setMessage(getResources().getString(R.string.waitMsg));
	   progressDialog28.setIndeterminate(true);
	   progressDialog28.setCancelable(false);
	   
	   ImageView imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
       imageViewSignOut.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
            		  showExitDialog(TermsAndConditions.this);
               }
       });
       
       ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
       imageViewHome.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
            	   	// A missing preference reads as "2", so a first-time user gets the exit dialog
            	   	// instead of going back.
            	   	String acceptedOrNot = PreferenceHelper.getString(getApplicationContext(), termsAcceptedKey, "2");
            	   	if(acceptedOrNot.equals("1"))
            	   	{
            	   		finish();
            	   	}
            		else
               		{
	            		 showExitDialog(TermsAndConditions.this);
               		}
               }
       });
       

	   acceptButton = (Button) findViewById(R.id.btnAccept);
	   rejectButton = (Button) findViewById(R.id.btnReject);
	    
	    termsWebView = (WebView) findViewById(R.id.termsandconditions);
	   contentLayout = (LinearLayout) findViewById(R.id.show);
	   
	   //open the url in WEbView
    	termsWebView.setWebViewClient(new WebViewClient());
    	//behave webpage fit smaller resolution screen
    	termsWebView.getSettings().setUseWideViewPort(true);
    	termsWebView.getSettings().setLoadWithOverviewMode(true);
    	WebSettings settings = termsWebView.getSettings();
    	settings.setJavaScriptEnabled(true);
    	// Pinch zoom is enabled while the on-screen zoom buttons are hidden.
    	settings.setBuiltInZoomControls(true);
    	settings.setDisplayZoomControls(false);
    	settings.setSupportZoom(true);
    	settings.setJavaScriptCanOpenWindowsAutomatically(true);
    	    // File and content access are set only on API 16 and above.
    	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    	        settings.setAllowFileAccess(true);
    	    }
    	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    	        settings.setAllowContentAccess(true);
    	    }
    	termsWebView.setWebChromeClient(new WebChromeClient() {
    		public void onProgressChanged(WebView view, int progress) {
    			// Shown on every progress update and dismissed only when progress reaches 100;
    			// showing an already visible dialog leaves it up.
    			progressDialog28.show();
    			if (progress == 100) {
    				progressDialog28.dismiss();
    			}
    		}
    	});
    	//check if already accepted the terms and condition the login page
    	String alreadyTapped = PreferenceHelper.getString(getApplicationContext(), termsAcceptedKey, "2");
		// The same page loads in both branches; only the visibility of the accept/reject bar
		// depends on the stored flag.
		if (alreadyTapped.equals("1")) //already tapped then hide the accept/reject buttons
		{
		    	    	termsWebView.loadUrl("https://ebanking.bank.example/cbsmwwebservice/termsconditions.htm");
			contentLayout.setVisibility(View.GONE);
		}
		else //not tapped, show page for accept or reject terms and condition
		{
		    	    	termsWebView.loadUrl("https://ebanking.bank.example/cbsmwwebservice/termsconditions.htm");
			 contentLayout.setVisibility(View.VISIBLE);
		}
		
		//set button on Accept click
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//set preference that user accepted the condition
				PreferenceHelper.putString(getApplicationContext(), termsAcceptedKey, "1");
				// The stored "1" makes the home key and back key close this screen on later
				// visits.
				finish();
			}
		});
		//set button on reject click
		rejectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				//set preference that user rejected the condition
				PreferenceHelper.putString(getApplicationContext(), termsAcceptedKey, "2");
				  showExitDialog(TermsAndConditions.this);
				
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
			    if (keyCode == KeyEvent.KEYCODE_BACK) 
			    {
			    		//check if user accepted the terms and condition
			    		String acceptedOrNot = PreferenceHelper.getString(getApplicationContext(), termsAcceptedKey, "2");
			        	// Back is consumed: a user who has not accepted gets the exit dialog, and
			        	// one who has accepted just closes the screen.
			        	if(!acceptedOrNot.equals("1")) showExitDialog(this);
			        	else finish();
			        	return true;
			    }
		      return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed()
	{
    	// Shows the exit dialog whatever the acceptance state.
    	showExitDialog(this);
    }
}

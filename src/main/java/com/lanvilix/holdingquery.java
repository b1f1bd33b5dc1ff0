/*
 * Runs the demat holding query screen: it fills a spinner with a select placeholder and the
 * session's single DP id and client id pair, wires the sign-out and home icons, and prepares a
 * progress dialog and an alert builder on the host activity. The query button hands these to
 * HoldingClickListener, and the request thread later fills requestXml, requestChecksum,
 * responseXml and errorMessage on this activity.
 */
package com.lanvilix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class holdingquery extends SessionActivity {

	ArrayAdapter<String> accountAdapter;
	ArrayList<String> spinnerItems = new ArrayList<String>();
	String requestXml = "";
	String requestChecksum = "";
	String responseXml = null;
	String errorMessage = null;
	ProgressDialog progressDialog;

	/**
	 * Builds the enquiry XML from SessionActivity's DP id and client id, with the session tags
	 * appended verbatim before the closing root tag.
	 */
	final String buildRequest(String dematid) {
		return "<VSTLREQUEST>"
				+ "<REQUESTTYPE>DEMATHOLDINGENQUIRY</REQUESTTYPE>"
				+ "<CUSTOMERNUMBER>9126</CUSTOMERNUMBER>"
				+ "<DPID>"	+ SessionActivity.dematDpId + "</DPID>"
				+ "<CLIENTID>"	+ SessionActivity.dematClientId + "</CLIENTID>" + SessionActivity.sessionTags + "</VSTLREQUEST>";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inside its ListViewGroup the group hosts the dialogs; started on its own, the screen itself does.
		final Activity host = host();
		View globalView = LayoutInflater.from(host).inflate(R.layout.holdingquery, null);
		setContentView(globalView);

	    final ImageView signOutImage = (ImageView) findViewById(R.id.imageViewSignOut);
	    signOutImage.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		Toast.makeText(holdingquery.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
	    		// Let the toast show briefly before the process is killed.
	    		Thread timerThread = new Thread(){
	    			public void run(){
	    			    try{
	    			    	// The loop waits 4 steps of 50 ms, about 200 ms in all, and the
	    			    	// finally block kills the process even if the sleep is interrupted.
	    			    	int waited = 0;
	    			    	while(waited < 200){
	    			    		sleep(50);
	    			    		waited += 50;
	    			    	}
	    			    } catch (InterruptedException e) {
	    			    } finally {
	    					android.os.Process.killProcess(android.os.Process.myPid() );
	    			    }
	    			}
	    		};
	    		timerThread.start();

	    	}});

	    final ImageView homeImage = (ImageView) findViewById(R.id.imageViewHome);
	    homeImage.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// Home behaves like the back key on the host activity.
	    		host.onBackPressed();
	    	}
	    });		

		Spinner spinner = (Spinner) findViewById(R.id.selectdemat);
		FrameLayout layout = (FrameLayout) findViewById(R.id.frameLayout1);

		spinnerItems.clear();
		// Index 0 must stay the placeholder text, since HoldingClickListener compares the
		// selection against R.string.select to detect that nothing was chosen.
		spinnerItems.add(0, getResources().getString(R.string.select));
		// The only real entry joins the DP id and client id with a hyphen.
		spinnerItems.add(1, dematDpId + "-" + dematClientId);
		
		accountAdapter = new ArrayAdapter<String>(holdingquery.this,	android.R.layout.simple_spinner_item, spinnerItems);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
		spinner.setAdapter(accountAdapter);
	    spinner.setClickable(true);
	    spinner.requestFocus(0);
	    
		layout.setVisibility(View.INVISIBLE);
		errorMessage = "";
		
		final TextView messageView = (TextView)findViewById(R.id.strMsg);
		progressDialog = new ProgressDialog(host);
		progressDialog.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog.setTitle(R.string.bank_name);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(R.drawable.icon);
		// The progress dialog cannot be dismissed by the user, so it stays up until code elsewhere
		// closes it.
		progressDialog.setCancelable(false);
		// The builder is shared with the click listener, which sets a new message on it before
		// each show.
		final AlertDialog.Builder builder = new AlertDialog.Builder(host);
		builder.setTitle(R.string.bank_name);
		builder.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
		               dialog.dismiss();                      
				}
		});
		Button queryButton = (Button) findViewById(R.id.button1);
		queryButton.setOnClickListener(new HoldingClickListener( this, spinner,  builder, messageView, layout));
	}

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

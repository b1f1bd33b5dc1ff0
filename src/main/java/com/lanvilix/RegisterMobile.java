/*
 * Registers the device's mobile number in two stages. The register button texts the encoded device
 * id and registration date to the number stored under sendNumberKey, then starts listening for
 * SMS. SmsReceiver takes the reply from that same sender, stores its bar-separated fields in
 * preferences and swaps the register button for the confirm button. The confirm button hands off
 * to VerifyClickListener, whose worker sends the request that buildCheckDeviceBindingRequest
 * builds from those stored fields. progressDialog22 and the response, resultMessage, requestXml
 * and checksum fields are shared with the verify listener, worker and handler.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.UUID;

public class RegisterMobile extends SessionActivity{
	private Button registerButton;
	private Button confirmButton;
	/**
	 * Spinner shown from the SMS send until a PKEY reply arrives, and again while the verify
	 * request runs. It cannot be cancelled, so only the receiver or VerifyResultHandler dismisses
	 * it.
	 */
	ProgressDialog progressDialog22;
    /**
     * VerifyWorker sets these on its own thread, and VerifyResultHandler reads resultMessage after
     * the worker posts its message.
     */
    String response=null;
    String resultMessage;
    String requestXml="";
    String checksum="";
    /**
     * One receiver instance is registered in onResume and after each SMS send, and unregistered in
     * onPause.
     */
    final BroadcastReceiver smsReceiver = new SmsReceiver();
	/**
	 * Asks before leaving; Yes finishes the activity and then kills the whole process, so nothing
	 * else in the app keeps running.
	 */
	private void showExitDialog() {
		AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);		
		exitDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                	  finish();
                	  android.os.Process.killProcess(android.os.Process.myPid());
                  }
              });
		 exitDialog.setNegativeButton("No", null);
	     exitDialog.setMessage("Do you want to exit?");
	     exitDialog.setTitle(R.string.app_name);
	     exitDialog.show();
	 }
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);			
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_register_mobile);
		registerButton = (Button) this.findViewById(R.id.btnRegisterMobNumber);
		confirmButton = (Button) this.findViewById(R.id.btnConfirmMessage);
		TextView Timertext=(TextView) findViewById(R.id.timertoset);
		progressDialog22 = new ProgressDialog(this);
		progressDialog22.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog22.setTitle(R.string.bank_name);
		progressDialog22.setIndeterminate(true);
		progressDialog22.setIcon(R.drawable.icon);
		progressDialog22.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog22.setCancelable(false);
		// deviceId is an inherited field; it is sent in the SMS text and later placed in
		// DEVICEIMEI.
		deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		// Stored again on each onCreate, so the SMS text and the later DEVICEDATE both read this
		// same preference value in day/month/year form.
		SimpleDateFormat ft = new SimpleDateFormat ("dd/MM/yyyy");
		registerDate = ft.format(new Date());
		PreferenceHelper.putString(getApplicationContext(), SessionActivity.registerDateKey, registerDate);
		final String strPKey=PreferenceHelper.getString(getApplicationContext(), SessionActivity.pkeyKey, "");
		 AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
		 errorDialog.setTitle(R.string.bank_name);
		 // OK on an error only closes the dialog and leaves the user on this screen, while OK on
		 // the success dialog finishes the activity.
		 errorDialog.setNeutralButton(
						R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								}});
		 AlertDialog.Builder successDialog = new AlertDialog.Builder(this);
		 successDialog.setTitle(R.string.bank_name);
		 successDialog.setNeutralButton(
						R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
								}});
		 // The device id is saved under imeiKey only when a pkey from an earlier reply is already
		 // stored.
		 if(!strPKey.equals(""))
	     {
		 PreferenceHelper.putString(getApplicationContext(), SessionActivity.imeiKey, deviceId);
		 }
	     
		 registerButton.setOnClickListener(new View.OnClickListener() {
             
             public void onClick(View v) {
                 
                 String smsNumber = PreferenceHelper.getString(getApplicationContext(), SessionActivity.sendNumberKey, "");
                 // The text is the xorEncodeBase64 result of deviceId followed by the stored date,
                 // then '+' becomes [PLUS], '#' becomes [HASH] and '&' is dropped; for example
                 // 'ab+c#d&' is sent as 'ab[PLUS]c[HASH]d'.
                 String smsText = "" + SessionActivity.xorEncodeBase64(deviceId+""+PreferenceHelper.getString(getApplicationContext(), SessionActivity.registerDateKey, "")).replace("+", "[PLUS]").replace("&", "").replace("#", "[HASH]");
                 SmsManager sm = SmsManager.getDefault();
                 // No sent or delivery intents are passed, so send failures are not reported back
                 // here and the toast appears regardless.
                 sm.sendTextMessage(smsNumber, null, smsText, null, null);
                 Toast.makeText(getApplicationContext(), "SMS Sent..",Toast.LENGTH_LONG).show();
                 IntentFilter filter = new IntentFilter();
                 filter.addAction("android.provider.Telephony.SMS_RECEIVED");
                 // Listening starts only after the SMS goes out, and the non-cancelable spinner
                 // stays up until a PKEY reply is parsed.
                 registerReceiver(smsReceiver, filter);
                 progressDialog22.show();
             }
         });
	     confirmButton.setOnClickListener(new VerifyClickListener(this, errorDialog, successDialog));
	}
	/**
	 * Handles SMS broadcasts on the main thread, so it can change the buttons and dialog directly.
	 */
	final class SmsReceiver extends BroadcastReceiver{

		  public void onReceive(Context context, Intent intent) {

		      Bundle bundle = intent.getExtras();
		      SmsMessage[] msgs = null;
		      String str = "";
		      if (bundle != null) {
		          // Each pdu is one SMS part, and parts whose sender does not match sendNumberKey
		          // under PhoneNumberUtils.compare are skipped.
		          Object[] pdus = (Object[]) bundle.get("pdus");
		          msgs = new SmsMessage[pdus.length];
		          for (int i = 0; i < msgs.length; i++) {
		              msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
		              if(!PhoneNumberUtils.compare(context, msgs[i].getOriginatingAddress(), PreferenceHelper.getString(context, SessionActivity.sendNumberKey, ""))) continue;
		              // Bodies from the expected sender are trimmed and appended, so a reply split
		              // across parts is rebuilt before the prefix check.
		              str += msgs[i].getMessageBody().toString().trim();
		                if(str.startsWith("PKEY")){
		              progressDialog22.dismiss();
		                	// Spaces are removed first, so 'PKEY: k1|h2|u3|9876' becomes
		                	// 'PKEY:k1|h2|u3|9876', and cutting the prefix then leaves
		                	// 'k1|h2|u3|9876'.
		                	str = str.replace(" ", "");
		                	str = str.replace("PKEY:", "");
		                	Toast.makeText(context,"Please Press Complete Registration", Toast.LENGTH_LONG).show();
		              // With no bar, nothing is stored and the loop goes on to later parts.
		              if(str.contains("|"))
		              {
		            	  int tokenIndex=0;
		            	  // StringTokenizer drops empty fields, so 'a||b' yields two tokens and
		            	  // 'b' lands in the second position.
		            	  StringTokenizer st=new StringTokenizer(str,"|");  
		            	  ArrayList<String> tokensArray = new ArrayList<String>();
		            		while (st.hasMoreTokens()){
		            			tokensArray.add(st.nextToken());
		            		}  
		            		// Store the reply's fields in preferences by position
		            		for (tokenIndex = 0; tokenIndex < tokensArray.size(); tokenIndex++) {
		                        String strKey = "";
		                        // Positions 0 to 3 go to pkeyKey, stringHashKey, userIdKey and
		                        // userNumberKey; a fifth or later token hits default, whose
		                        // continue skips the store.
		                        switch (tokenIndex) {
		                            case 0:
		                                strKey = SessionActivity.pkeyKey;
		                                break;
		                            case 1:
		                            	strKey =  SessionActivity.stringHashKey;;
		                            	break;
		                            case 2:
		                            	strKey = SessionActivity.userIdKey;
		                            	break;
		                            case 3:
		                            	strKey = SessionActivity.userNumberKey;
		                            	break;
		                           
		                            default:
		                                continue;
		                        }
		                        PreferenceHelper.putString(context, strKey, tokensArray.get(tokenIndex).toString());
		                    }
		            		// Confirm is offered only once the fields are saved, because
		            		// buildCheckDeviceBindingRequest reads them, and the return stops work
		            		// on any remaining parts.
		            		confirmButton.setVisibility(View.VISIBLE);
		            		registerButton.setVisibility(View.GONE);
		            		return;
		              }
		                }
		          }
		      }
		  }
		}
	/**
	 * Back is consumed by returning true and goes to the exit prompt instead of closing the
	 * screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			showExitDialog();
			return true;
		}

        return super.onKeyDown( keyCode, event);
    }
	@Override
	public void onPause() {
		super.onPause();
		 // Paired with the registration in onResume, so the receiver is not left registered while
		 // the activity is paused.
		 unregisterReceiver(smsReceiver);
	}
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(smsReceiver, filter);
	}
	
	/**
	 * Builds the binding request from the saved SMS reply: userIdKey fills both USERIDLOG and
	 * USERALPHACODE, stringHashKey fills DEVICEHASH and userNumberKey fills DEVICEMOB, along with
	 * deviceId, the stored date and the inherited sessionTags. A new UUID on each call gives every
	 * request its own number.
	 */
	final String buildCheckDeviceBindingRequest()
	{
		return "<VSTLREQUEST><REQUESTTYPE>CHECKDEVICEBINDING</REQUESTTYPE><UNIQUEREQNO>" + (UUID.randomUUID().toString()) + "</UNIQUEREQNO><PROGID>1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>" + "" + "<USERIDLOG>" + PreferenceHelper.getString(getApplicationContext(), SessionActivity.userIdKey, "") + "</USERIDLOG>" + "" + "<USERALPHACODE>" + PreferenceHelper.getString(getApplicationContext(), SessionActivity.userIdKey, "") + "</USERALPHACODE>" + "<DEVICEHASH>" + PreferenceHelper.getString(getApplicationContext(), SessionActivity.stringHashKey, "") + "</DEVICEHASH>" + "<DEVICEIMEI>" + deviceId + "</DEVICEIMEI>" + "<DEVICEDATE>" + PreferenceHelper.getString(getApplicationContext(), SessionActivity.registerDateKey, "") + "</DEVICEDATE>" + "<DEVICEMOB>" + PreferenceHelper.getString(getApplicationContext(), SessionActivity.userNumberKey, "") + "</DEVICEMOB>" + "<CUSTOMERGROUP>0</CUSTOMERGROUP>" +sessionTags+"</VSTLREQUEST>";

	}
}

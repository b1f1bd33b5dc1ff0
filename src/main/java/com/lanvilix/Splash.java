/*
 * Runs the startup gate before login. onCreate builds the dialogs and the session log tags, then
 * stops at a close-only dialog if USB debugging is on or root traces are found; otherwise it asks
 * for runtime permissions (API 23+) and calls fetchBankContacts. fetchBankContacts posts a
 * BANKSMSCONTACT XML request on a worker thread, which fills shared fields such as statusMessage,
 * latestVersion and deviceBind, then signals versionHandler on the main thread. The handler shows
 * an update prompt or an error, or rebuilds sessionTags and asks for one network location fix. The
 * first location callback, or a disabled provider, picks the login screen from the stored binding
 * preferences and closes this screen.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;


/**
 * The activity is its own LocationListener, so startLocationUpdates registers this instance and
 * each location callback has to unregister it.
 */
@SuppressWarnings("deprecation")

public class Splash extends SessionActivity implements LocationListener
{
	AlertDialog.Builder updateDialog; // for update message
	AlertDialog.Builder noInternetDialog; //for no internet message
	/**
	 * A single spinner is shared by the web request and the location wait; it is not cancelable,
	 * so only the handler or a location callback dismisses it.
	 */
	ProgressDialog progressDialog24;
	LocationManager locationManager;
	/**
	 * All eight permissions are requested as one group; hasAllPermissions must find each one
	 * granted for the prompt to be skipped.
	 */
	String[] requiredPermissions = {"android.permission.READ_PHONE_STATE","android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE","android.permission.ACCESS_FINE_LOCATION","android.permission.ACCESS_COARSE_LOCATION","android.permission.USE_BIOMETRIC","android.permission.USE_FINGERPRINT","android.permission.CAMERA"};
	/**
	 * Written by the worker thread and read by versionHandler after the message arrives; it holds
	 * the upper-cased response text.
	 */
	String responseBody = null; //stores web service response
	/**
	 * After the request, an empty string means success and any text is an error to show; the
	 * location callbacks later overwrite it with text that is not displayed.
	 */
	private String statusMessage; //stores messages to be displayed to the user
	private String requestXml = ""; //stores web service request
	private String requestSignature = ""; //stores hash of the web service request

	//variables for application
	private String latestVersion = ""; //stores latest version of application received from backend
	
	//this function checks whether all application permissions are available
	private boolean hasAllPermissions(String[] permissions) {
	  // Returns false on the first permission that is not granted; an empty array returns true.
	  for (String permission : permissions) {
	    if ((ContextCompat.checkSelfPermission(this,permission)) != PackageManager.PERMISSION_GRANTED) {
	      return false;
	    }
	  }
	  return true;
	}
	
	//this functions request for missing permissions
	private void requestPermissions() {
	  // When everything is already granted, the fetch starts at once and
	  // onRequestPermissionsResult is never called.
	  if (hasAllPermissions(requiredPermissions)) {
	    // we have all the permissions
	    // fetch values
		  fetchBankContacts();
	  } else {
	    // at least one permission is missing
	    // request all missing permissions
		for (String permission : requiredPermissions)
		{
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this,permission))
			{
				break;
			}
		}
	    // Request code 100 must match the check in onRequestPermissionsResult, or the result ends
	    // in finish().
	    ActivityCompat.requestPermissions(this,requiredPermissions,100 /* requestCode */);
	  }
	}
  
	//this function checks if phone is rooted or not
	private static boolean isTestKeysBuild() 
		{
			String tags = android.os.Build.TAGS;
			// A null TAGS value counts as not rooted; any tag string containing "test-keys" counts
			// as rooted.
			return tags != null && tags.contains("test-keys");
		}

		private static boolean hasSuperuserFile()
		{
	        String[]suFiles = {
	            "/system/app/Superuser.apk",
	            "/sbin/su",
	            "/system/bin/su",
	            "/system/xbin/su",
	            "/data/local/xbin/su",
	            "/data/local/bin/su",
	            "/system/sd/xbin/su",
	            "/system/bin/failsafe/su",
	            "/data/local/su",
	            "/su/bin/su"           
	                };
	        int len = suFiles.length;
	        for(int i = 0; i<len; i++)
	        {
	    		String pathStr = suFiles[i];
	            File suFile = new File(pathStr);
	            // A single existing path is enough to report root; the remaining paths are not
	            // probed.
	            if(suFile.exists()) return true;
	        }
	        return false;
		}
		
		private static boolean hasSuBinaryViaWhich()
		{
			String[] suCommands = {"/system/xbin/which","su"};
	        Process process = null;
	        try {
	            // Runs which with the argument su; which prints a path only when it finds the
	            // binary.
	            process = Runtime.getRuntime().exec(suCommands);
	            BufferedReader in = new BufferedReader( new InputStreamReader(process.getInputStream()));

	            String s = in.readLine();
	            // Any first line of output, for example a path such as /system/xbin/su, counts as
	            // found; no output makes readLine return null, which gives false.
	            if(s != null ) return true;
	            else return false;
	        } catch (Throwable t) {
	            // Any failure, including a missing which binary, is reported as not rooted.
	            return false;
	        }
	        finally {
	            // The child process is destroyed on every path, including the early returns.
	            if(process != null) process.destroy();
	        }
	    }
		
		private void startLocationUpdates()
		{
			try
			{
				// The manager is assigned before the call that can throw, so the fallback to
				// onProviderDisabled can call removeUpdates on it.
				locationManager = (LocationManager)
			                getSystemService(LOCATION_SERVICE);
			        // Register the listener with the Location Manager to receive location updates
			        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, this);
			        // The spinner stays up until a location callback dismisses it.
			        progressDialog24.show();
			}
			catch(SecurityException se)
			{
				se.printStackTrace();
				// no location permission: go on as when the provider is off
				onProviderDisabled(LocationManager.NETWORK_PROVIDER);
			}
		}
		
		private void fetchBankContacts()
		{
			// When offline, no request is sent; after a 1500 ms delay a dialog whose OK button
			// finishes the activity is shown.
			boolean internetEnabled = isNetworkAvailable(this);
		    if(!internetEnabled)
		    {
		    	new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						noInternetDialog.setMessage("No Internet Connection");
				        noInternetDialog.show();
					}
				}, 1500);
		    }
		    else
		    {	
		    	//handler for application update
		    	Handler versionHandler = new Handler()
		    	{
		    		// The handler is created on the thread that calls fetchBankContacts, which is
		    		// the main thread from onCreate or the permission callback, so the dialog work
		    		// here runs on the UI thread.
		    		@Override
		    		public void handleMessage(Message msg)
		    		{
		    			progressDialog24.dismiss();
		    			// latestVersion is set only when RESULTCODE is "0", so a non-empty value
		    			// means the request succeeded and the update prompt replaces the login
		    			// flow.
		    			if(!TextUtils.isEmpty(latestVersion))
		    			{
		    				updateDialog.setMessage("A new version of "+getResources().getString(R.string.app_name)+" is available. Please update to version "+latestVersion+" now.");
		    				updateDialog.show();
		    			}
		    			else
		    			{
		    				// An empty statusMessage means success; the worker sets it to "" on
		    				// success and to error text on every failure path.
		    				if(statusMessage.length()==0)
		    				{
		    					try
		    					{
			    					// Stores LOGINALPHACODE from the response under userIdKey.
			    					PreferenceHelper.putString(getApplicationContext(), userIdKey, getTagValue(responseBody, "LOGINALPHACODE"));
			    				
			        					String deviceNameStr = android.provider.Settings.Global.getString(
			        							getContentResolver(), android.provider.Settings.Global.DEVICE_NAME);
			        					try
			        					{
			        						// Refreshes deviceId; on SecurityException the earlier
			        						// value from onCreate remains.
			        						deviceId = android.provider.Settings.Secure.getString(getBaseContext().getContentResolver(),
			        					            Settings.Secure.ANDROID_ID);
			        					}
			        					catch(SecurityException se)
			        					{
			        						se.printStackTrace();
			        					}
			        					
			        					if(deviceNameStr==null)
			        					{
			        						// Fallback name when DEVICE_NAME is unset, such as
			        						// "<manufacturer> <model>".
			        						deviceNameStr = Build.MANUFACTURER+" "+Build.MODEL;
			        					}
			        					String ipAddressStr = getLocalIpAddress();
			        					// Rebuilt after the response so that USERIDLOG now carries
			        					// the userIdLog returned by the server; latitude and
			        					// longitude still hold their values from before any fix.
			        					// Any exception in this block is ignored, and location
			        					// startup still follows.
			        					sessionTags = "<CLIENTIPLOG>" + ipAddressStr + "</CLIENTIPLOG>" + "<SESSIDLOG>" + sessionId + "</SESSIDLOG>" + "<SESSIONID>" + sessionId + "</SESSIONID>" + "<LOGAUTO>" + loginAuto + "</LOGAUTO>" + "<USERIDLOG>" + userIdLog + "</USERIDLOG>" + "<CLIENTDEVICELOG>" + deviceNameStr + "|" + deviceId + "|" + latitude + "|" + longitude + "|" + "0|0" + "</CLIENTDEVICELOG>";
			        					
		    					}
		    					catch(Exception e)
		    					{
		    						//do nothing
		    					}
		    					
		    					//this function requests mobile GPS location
		    					startLocationUpdates();
		    					
		    				}
		    				else
		    				{
		    					// Failures reuse noInternetDialog, so OK closes the app.
		    					noInternetDialog.setMessage(statusMessage);
		    					noInternetDialog.show();
		    				}
		    			}
		    		}
		    	};
				
				// Shown before the worker starts; versionHandler dismisses it on every outcome.
				progressDialog24.show();
				Thread versionThread = new Thread()
				{
					  public void run()
					  {
					    HttpClient httpClient = null;
					    try
					    {
            				// ANDROID_ID is what gets sent inside the DEVICEIMEI tag.
            				deviceId = android.provider.Settings.Secure.getString(getContentResolver(),
								android.provider.Settings.Secure.ANDROID_ID);
					    	String UserMPIN = "";
							// With a stored quick-access PIN, the PIN is passed through
							// xorEncodeBase64 and sent with the passbook user id. Otherwise an
							// empty DEVICEMPIN is sent with the older bound user id.
							if(PreferenceHelper.getString(Splash.this, quickAccessPinKey, "").length()>0)
							{
								UserMPIN = "<DEVICEMPIN>"+xorEncodeBase64(PreferenceHelper.getString(Splash.this, quickAccessPinKey, ""))+"</DEVICEMPIN>"+"<USERALPHACODE>"+PreferenceHelper.getString(getApplicationContext(),passbookUserIdKey, "")+"</USERALPHACODE>";
							}
							else
							{
								UserMPIN = "<DEVICEMPIN></DEVICEMPIN>"+"<USERALPHACODE>"+PreferenceHelper.getString(getApplicationContext(),deviceBindUserIdOldKey, "")+"</USERALPHACODE>";
							}
					    	// A fresh random UUID goes into UNIQUEREQNO for each request.
					    	requestXml = "<VSTLREQUEST><REQUESTTYPE>BANKSMSCONTACT</REQUESTTYPE><UNIQUEREQNO>"
					    				+ UUID.randomUUID().toString() +
					    				"</UNIQUEREQNO><PROGID>1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><MOBILEOSCODE>AND</MOBILEOSCODE>"
					    				+ "<DEVICEIMEI>" + deviceId + "</DEVICEIMEI>"
					    				+ UserMPIN
					    				+"<DEVICEMOB>"+PreferenceHelper.getString(Splash.this, deviceBindMobNoKey, "")+"</DEVICEMOB>"+
					    				"<MBANKVERSION>"+appVersion+"</MBANKVERSION>"
					    				+ "<APPSERVLOG>APP1</APPSERVLOG>"+sessionTags+ sessionTags+"</VSTLREQUEST>";
					    	// The signature is taken over the XML as built up to this point;
					    	// appendChecksum then combines that XML with the signature, so the
					    	// signature does not cover its own appended part.
					    	requestSignature = sha512Safe(requestXml);
					    	requestXml = appendChecksum(requestXml, requestSignature);
				        // Cleared before the network call so that only this run's outcome decides
				        // what the handler shows.
				        statusMessage = "";
				        httpClient = new DefaultHttpClient();
				        HttpParams httpParams = httpClient.getParams();
				        // 120*1000 = 120000 ms, which is two minutes each for connecting and for
				        // waiting on socket reads.
				        HttpConnectionParams.setConnectionTimeout(httpParams, 120*1000);
				        HttpConnectionParams.setSoTimeout(httpParams, 120*1000);
						HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/GetBankContactForSMSReceipt");
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						// The whole XML travels as a single URL-encoded UTF-8 form field named
						// strRequest.
						nvps.add(new BasicNameValuePair("strRequest", requestXml));
						httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
						HttpResponse httpResponse = httpClient.execute(httpPost);
						HttpEntity httpEntity = httpResponse.getEntity();
						if (httpEntity != null) 
						{
							responseBody = EntityUtils.toString(httpEntity);
							// Upper-casing makes the HTML checks and all later getTagValue lookups
							// use upper-case tag names.
							responseBody = responseBody.toUpperCase();
							// An HTML page instead of XML maps to an error: a DOCTYPE prefix gives
							// errMsg1, and an error-titled HTML page gives errMsg2.
							if((responseBody.toUpperCase().startsWith("<!DOCTYPE"))||(responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")))
							{
								if(responseBody.toUpperCase().startsWith("<!DOCTYPE")) statusMessage = getResources().getString(R.string.errMsg1);
								else statusMessage = getResources().getString(R.string.errMsg2);
				        		versionHandler.sendEmptyMessage(0);
				        		// Returning here skips the final sendEmptyMessage, so the handler
				        		// gets exactly one message; the finally block still shuts the
				        		// client down.
				        		return;
							}
						}
						// RESULTCODE "0" is success; the fields below are read by the handler and
						// by the location routing.
						if(getTagValue(responseBody, "RESULTCODE").equals("0"))
			        	{
			        		PreferenceHelper.putString(getApplicationContext(), "SMSCHECK", getTagValue(responseBody, "SMSCHECK"));
			        		latestVersion = getTagValue(responseBody, "VERCODE");
			        		deviceBind = getTagValue(responseBody, "DEVICEBIND");
			        		PreferenceHelper.putString(Splash.this, deviceBindUserIdKey, getTagValue(responseBody, "LOGINALPHACODE"));
			        		deviceBindCheck = getTagValue(responseBody, "DEVICEBINDCHECK");
			        		workingDate = getTagValue(responseBody, "WORKINGDATE");
			        		 mPinSet = getTagValue(responseBody, "MPINSET");
			        		userIdLog = getTagValue(responseBody, "USERID");
			        		loginAlphaCode = getTagValue(responseBody, "LOGINALPHACODE");
			        		currentUserId = userIdLog;
			        		PreferenceHelper.putString(getApplicationContext(), passbookWorkingDateKey, getTagValue(responseBody, "WORKINGDATE"));
							// The stored quick-access PIN is cleared after a successful call, so
							// later requests take the empty-DEVICEMPIN branch.
							PreferenceHelper.putString(Splash.this, quickAccessPinKey, "");
			        		statusMessage = "";
				        }
						else
				        {
				        	// On a non-zero result code, the server's RESULTDESC becomes the
				        	// message shown to the user.
				        	statusMessage = getTagValue(responseBody, "RESULTDESC");
				        }
						
						
					    }
					    catch(Exception e)
					    {
					    	e.printStackTrace();
					    	// Any exception, including a timeout, ends as errMsg5 and still
					    	// reaches the handler through the send below.
					    	statusMessage = getResources().getString(R.string.errMsg5);
					    }
					    finally
					    {
					    	// Releases the client's connections on success, on failure and on the
					    	// early return.
					    	if (httpClient != null) httpClient.getConnectionManager().shutdown();
					    }
					    versionHandler.sendEmptyMessage(0);
					  }
					};

					versionThread.start();
		    }		
		}
		
		public static boolean isDeviceRooted() //this function checks whether user phone is rooted or not
		{
	        // The || chain stops at the first hit: the cheap tag check runs first, then the file
	        // probes, and a process is spawned only when both find nothing.
	        return (isTestKeysBuild()||(hasSuperuserFile()||hasSuBinaryViaWhich()));
		}
	
	    @Override
	    public void onCreate(Bundle icicle) {
	        super.onCreate(icicle);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	        setContentView(R.layout.splash);
	        // The wall-clock milliseconds at startup serve as both SESSIDLOG and SESSIONID in the
	        // log tags.
	        sessionId = System.currentTimeMillis();
	        PackageInfo pInfo=null;
	        try
	        {
	         pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	          // If the package lookup fails, appVersion keeps its earlier value and that value is
	          // sent as MBANKVERSION.
	          appVersion = pInfo.versionName;
	        }
	        catch (PackageManager.NameNotFoundException e) {
			      e.printStackTrace();
  		    }
	        updateDialog = new AlertDialog.Builder(this);
	        updateDialog.setTitle(R.string.bank_name);
	        updateDialog.setCancelable(false);
	        // The update button tries the store app's market URI first and falls back to the store
	        // web page when no activity handles it; the activity finishes either way.
	        updateDialog.setNeutralButton("Update App",new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog,int which)
	        	{
	        		dialog.dismiss();
					String appPackageName = getPackageName();
		        	try {
		        	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		        	} catch (ActivityNotFoundException anfe) {
		        	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		        	}
			        finish();
	        	}
	        });

	        noInternetDialog = new AlertDialog.Builder(this);
	        noInternetDialog.setTitle(R.string.bank_name);
	        noInternetDialog.setCancelable(false);
	        // Used for the offline, debugging, root and server-error messages; OK always closes
	        // the activity.
	        noInternetDialog.setNeutralButton("OK",new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog,int which)
	        	{
	        		dialog.dismiss();
	        		finish();
	        	}
	        });
	        
	        progressDialog24 = new ProgressDialog(this);
	        progressDialog24.setMessage(getResources().getString(R.string.waitMsg));
	        progressDialog24.setTitle(R.string.bank_name);
	        progressDialog24.setIndeterminate(true);
	        progressDialog24.setIcon(R.drawable.icon);
	        progressDialog24.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        // Non-cancelable so that back cannot dismiss it while the worker or the location wait
	        // is still running.
	        progressDialog24.setCancelable(false);
	        
	        String deviceName = android.provider.Settings.Global.getString(
									getContentResolver(), android.provider.Settings.Global.DEVICE_NAME);
			try
			{
				deviceId = android.provider.Settings.Secure.getString(getBaseContext().getContentResolver(),
	            Settings.Secure.ANDROID_ID);
			}
			catch(SecurityException se)
			{
				se.printStackTrace();
			}
			
			if(deviceName==null)
			{
				deviceName = Build.MANUFACTURER+" "+Build.MODEL;
			}
			String ipAddressStr = getLocalIpAddress();
			// Initial tags for the request: USERIDLOG holds whatever userIdLog already contains,
			// and latitude and longitude precede any fix.
			sessionTags = "<CLIENTIPLOG>" + ipAddressStr + "</CLIENTIPLOG>" + "<SESSIDLOG>" + sessionId + "</SESSIDLOG>" + "<SESSIONID>" + sessionId + "</SESSIONID>" + "<LOGAUTO>" + loginAuto + "</LOGAUTO>" + "<USERIDLOG>" + userIdLog + "</USERIDLOG>" + "<CLIENTDEVICELOG>" + deviceName + "|" + deviceId + "|" + latitude + "|" + longitude + "|" + "0|0" + "</CLIENTDEVICELOG>";
	        //To check if usb debugging is enabled
	        if(Settings.Secure.getInt(getApplicationContext().getContentResolver(),
                    Settings.Secure.ADB_ENABLED, 0) == 1)
	        {
	          	// The USB debugging check runs first, so a device that has debugging on and is
	          	// also rooted sees only this message. A missing ADB setting reads as 0.
	          	noInternetDialog.setMessage("USB Debugging On. Please turnoff from Setting->Developer Option->USB Debugging Off");
	            noInternetDialog.show();
	        }
	        //Check for rooted or not
	        else if(isDeviceRooted())
	        {
	        	noInternetDialog.setMessage("Your Phone Is Rooted. You Can't Access The App.");
	            noInternetDialog.show();
	        }
	        else
	        {	        
	        	// 300*1000 = 300000 ms, which is five minutes.
	        	idleTimeout = 300*1000;//5 minutes
	        	
	        	// Runtime permissions exist only from API 23; older devices have them at install
	        	// and go straight to the fetch.
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        		requestPermissions();
	    		}
	    		else
	    		{
	    			//this function fetches the bank contact details from the backend
	            	fetchBankContacts();
	    		}	
	        }
	    }

		@Override
		public void onRequestPermissionsResult(
				int requestCode, String permissions[], int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			// permissionValue starts as true, so an empty grantResults array returns without
			// finishing or fetching.
			boolean permissionValue = true;
			if(requestCode == 100)
				{
					if (grantResults.length > 0) {
						// Only the first entry decides. If it is granted, the fetch starts and the
						// method returns; if it is denied, execution falls through to finish().
						permissionValue = grantResults[0] == PackageManager.PERMISSION_GRANTED;
						if (permissionValue) {
							// permission is granted
							// we can fetch values now
							fetchBankContacts();
						}
					}
					if (permissionValue) {
						return;
					}
				}
			// Reached for a denial or for any request code other than 100.
			finish();
		}


		@Override
		public void onLocationChanged(Location location) {
			// This text is stored but not displayed; routing below does not read it.
			statusMessage = "Current Location :"+location.getLatitude() + " , " + location.getLongitude();
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
			progressDialog24.dismiss();
			Intent intToLogin = null;
			// Stops updates after this one fix, since the request asked for every fix with no
			// interval.
			locationManager.removeUpdates(this);
			finish();
    		//check if device is already attached to user
    		if((PreferenceHelper.getString(getApplicationContext(), deviceBindUserIdKey, "").equals(""))&&(PreferenceHelper.getString(getApplicationContext(), deviceBindMobNoKey, "").equals("")))
    		{
    			finish();
    			//activity to move device-unbound for unbound user
    			intToLogin = new Intent(this, LoginActivityNew.class);
    		}
    		else if(deviceBind.equals("0"))
    		{
    			finish();
    			//activity to move device-unbound for bound user
    			intToLogin = new Intent(this, LoginActivityNew.class);
    		}
    		else
    		{
    			finish();
    			//activity to move device-bound for bound user
			    intToLogin = new Intent(this, loginnew.class);
    		}
		    // The target is chosen above. When both deviceBindUserIdKey and deviceBindMobNoKey are
		    // empty, LoginActivityNew opens. Otherwise a deviceBind of "0" also opens
		    // LoginActivityNew, and any other value opens loginnew.
		    startActivity(intToLogin);
    		overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Also called directly from startLocationUpdates when the permission is missing, so
			// the login routing still happens without a location.
			statusMessage = "Please Enable GPS and Internet";
        	progressDialog24.dismiss();
        	// Depends on locationManager having been assigned in startLocationUpdates before this
        	// callback can run.
        	locationManager.removeUpdates(this);
        	Intent intToLogin = null;
    		//check if device is already attached to user
        	if((PreferenceHelper.getString(getApplicationContext(), deviceBindUserIdKey, "").equals(""))&&(PreferenceHelper.getString(getApplicationContext(), deviceBindMobNoKey, "").equals("")))
        	{
        		finish();
        		//activity to move device-unbound for unbound user
        		intToLogin = new Intent(this, LoginActivityNew.class);
        	}
        	else if(deviceBind.equals("0"))
        	{
        		finish();
        		//activity to move device-unbound for bound user
        		intToLogin = new Intent(this, LoginActivityNew.class);
        	}
        	else
        	{
        		finish();
        		//activity to move device-bound for bound user
			    intToLogin = new Intent(this, loginnew.class);
        	}
		    // Uses the same three-way routing as onLocationChanged, so login can proceed without a
		    // location fix.
		    startActivity(intToLogin);
        	overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);			
		}

		/**
		 * Nothing to do: the flow waits only for a fix or for a disabled provider.
		 */
		@Override
		public void onProviderEnabled(String provider) {
		}

		/**
		 * Status changes do not affect the flow.
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
}

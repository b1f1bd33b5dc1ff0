/*
 * Checks a typed user id with a remote validation service before the login activity opens. The
 * submit listener rejects an empty field, and also rejects an id that differs from the stored one
 * when the SMSCHECK setting is "1". With network available, it shows a progress dialog and starts
 * a thread that builds, checksums and posts the XML request, then checks the reply's form,
 * checksum and RESULTCODE. A failed check sets errorMessage and signals a Handler that dismisses
 * the dialog and shows the message. Success copies reply fields into inherited fields, finishes
 * this screen and starts login.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class prelogin extends SessionActivity {

	ProgressDialog progressDialog104;  
	private String requestXml="";
	private String checksum="";
	/**
	 * Written by the background thread and read by the Handler on the UI thread; responseText
	 * holds the reply uppercased, and errorMessage holds the text shown in the strMsg label.
	 */
	String responseText = null;
	String errorMessage = null;
	
	/**
	 * Builds the VALIDATEONLYNETBANKUSER request. The user id is trimmed and HTML-escaped so
	 * characters such as < or & cannot break the XML. A fresh UUID makes every request number
	 * unique. sessionTags is inserted just before the closing tag.
	 */
	private String buildValidateRequest(String userId) {
		String uniqueRef = UUID.randomUUID().toString();
		return "<VSTLREQUEST>" +
				"<REQUESTTYPE>VALIDATEONLYNETBANKUSER</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + uniqueRef + "</UNIQUEREQNO>" +
				"<PROGID>-1</PROGID>" +
				"<CHANNEL>MB</CHANNEL>" +
				"<SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERALPHACODE>" + TextUtils.htmlEncode(userId.trim()) + "</USERALPHACODE>" +
				"<VERIFIEDIMGREQ>1</VERIFIEDIMGREQ>" +
				sessionTags +
				"</VSTLREQUEST>";
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Not cancelable, so the back key cannot close it while the request runs; only the Handler
		// dismisses it.
		progressDialog104 = new ProgressDialog(this);
		progressDialog104.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog104.setTitle(R.string.bank_name);
		progressDialog104.setIndeterminate(true);
		progressDialog104.setIcon(R.drawable.icon);
		progressDialog104.setCancelable(false);
		
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
	      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	                              WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		  setContentView(R.layout.prelogin);
		  
		  try {
	            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
	            String version = pInfo.versionName;
}
	            catch(PackageManager.NameNotFoundException e){e.printStackTrace();
	 }
		  
		  // Replaces the dialog built above with one set up the same way; this second instance is
		  // the one the listener shows and the Handler dismisses.
		  progressDialog104 = new ProgressDialog(this);
	     progressDialog104.setMessage(getResources().getString(R.string.waitMsg));
			progressDialog104.setTitle(R.string.bank_name);
			progressDialog104.setIndeterminate(true);
			progressDialog104.setIcon(R.drawable.icon);
			progressDialog104.setCancelable(false);
		  
		  final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		  
		  alertBuilder.setTitle(R.string.bank_name);
		  alertBuilder.setNeutralButton(R.string.ok,
		  new DialogInterface.OnClickListener(){
		  @Override
		  public void onClick(DialogInterface dialog, int which) {
		  dialog.dismiss(); // dismiss the alert
		  }
		  });
		  
		  final EditText UserId =(EditText)findViewById(R.id.UserId);
			UserId.setFocusableInTouchMode(true);
			UserId.requestFocus();
		  
		  Button Submit =(Button)findViewById(R.id.button1);
		  Submit.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					final EditText UserId =(EditText)findViewById(R.id.UserId);
					InputMethodManager inputManager = 
				            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
				            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				    
						// Only an empty field is caught here; an id of spaces alone passes and
						// reaches the request trimmed to nothing.
						if(UserId.getText().toString().length()==0){
							alertBuilder.setMessage(getResources().getString(R.string.plsenteruseid));
							alertBuilder.show();
							return;
						}
						
						// Compared ignoring case and untrimmed, so " abc" and "abc" differ while
						// "abc" and "ABC" match.
						String  storedUserId = PreferenceHelper.getString(getApplicationContext(), userIdKey, "");
						 
						 if(!storedUserId.equalsIgnoreCase(UserId.getText().toString()))
						 {
						 // Device binding applies only when SMSCHECK is "1"; with no stored
						 // setting, the default "" lets any id through.
						 if(PreferenceHelper.getString(getApplicationContext(), "SMSCHECK", "").equals("1"))
						 {
							 alertBuilder.setMessage("USER IS NOT MAPPED WITH CURRENT DEVICE");
								alertBuilder.show();
								return;
						 }
						 }
						
						if(isNetworkAvailable(prelogin.this))
						{
							progressDialog104.show();
							
							 // Created here on the UI thread, so handleMessage runs there even
							 // when the worker sends the message; it clears the field and shows
							 // whatever errorMessage holds at that moment.
							 final android.os.Handler handler = new android.os.Handler() {
									  @Override
										public void handleMessage(android.os.Message msg) {
										  
										  progressDialog104.dismiss();
										  
										  final EditText UserId =(EditText)findViewById(R.id.UserId);
										  final TextView lblUserId =(TextView)findViewById(R.id.strMsg);
										  UserId.setText("");
										  lblUserId.setText(errorMessage);
										  UserId.requestFocus();
									  }};
								
							 // Network calls run on this thread so the UI thread stays free while
							 // the dialog is shown.
							 Thread difThread = new Thread() {
								 	

								 	public void run() {
								 		
								 		HttpClient httpClient = null;
								 		try{

								 			final EditText UserId =(EditText)findViewById(R.id.UserId);
								 			
								 			// enteredUserId and currentUserId keep the untrimmed
								 			// text as typed, while the request carries the trimmed
								 			// value.
								 			enteredUserId = UserId.getText().toString();
								 			
								 			requestXml = buildValidateRequest(UserId.getText().toString());
								 			currentUserId = UserId.getText().toString();
								 			// The checksum is taken over the request as built,
								 			// then handed with it to appendChecksum, whose result
								 			// is what gets posted.
								 			checksum = sha512Safe(requestXml);
								 			requestXml = appendChecksum(requestXml, checksum);
								 			
								 			// Reset so the success path after this point shows an
								 			// empty message, and a reply with no body ends in errMsg3.
								 			errorMessage = "";
								 			responseText = "";
								 			httpClient = new DefaultHttpClient();
								 			HttpParams params = httpClient.getParams();
								 			// Both limits are 120000 ms, two minutes, one for
								 			// connecting and one for waiting on data.
								 			HttpConnectionParams.setConnectionTimeout(params, 120000);
						 		    HttpConnectionParams.setSoTimeout(params, 120000);
								 			HttpPost request = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Login.asmx/ValidateOnlyNetBankUser");
								 			System.out.println("URL "+"https://ebanking.bank.example/cbsmwwebservice/Login.asmx/ValidateOnlyNetBankUser");
								 			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
								 			pairs.add(new BasicNameValuePair("strRequest", requestXml));
								 			// The whole XML travels as one form field, strRequest,
								 			// URL-encoded as UTF-8.
								 			request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
								 			HttpResponse response = httpClient.execute(request);
								 			HttpEntity entity = response.getEntity();
								 			if (entity != null) {
								 				responseText = preLoginResponse = EntityUtils.toString(entity);
								 				// From here on the response is uppercase, so every
								 				// tag name looked up must be uppercase. preLoginResponse
								 				// keeps the original case.
								 				responseText = responseText.toUpperCase();

								 				// An HTML page in place of the service reply means
								 				// an error page; one starting with <!DOCTYPE gets
								 				// errMsg1, and one starting with an error title gets
								 				// errMsg2.
								 				if (responseText.toUpperCase().startsWith("<!DOCTYPE") ||
								 						responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
								 					errorMessage = responseText.toUpperCase().startsWith("<!DOCTYPE")
								 							? getResources().getString(R.string.errMsg1)
								 									: getResources().getString(R.string.errMsg2);
								 					handler.sendEmptyMessage(0);
								 					return;
								 				}
								 			}

								 			// The reply must contain VSTLRESPONSE after its first
								 			// character; a null entity leaves responseText empty,
								 			// and that case also ends here with errMsg3.
								 			if (!(responseText.indexOf("VSTLRESPONSE") > 0)) {
								 				errorMessage = getResources().getString(R.string.errMsg3);
								 				handler.sendEmptyMessage(0);
								 				return;
								 			}

								 			// The reply carries its XML escaped, and after
								 			// uppercasing the entities read &LT;, &GT; and &AMP;.
								 			// &AMP; is replaced last so that &AMP;LT; becomes the
								 			// text &LT; rather than a second <.
								 			String cleanResponse = replaceAllOccurrences(responseText, "&LT;", "<");
								 			cleanResponse = replaceAllOccurrences(cleanResponse, "&GT;", ">");
								 			cleanResponse = replaceAllOccurrences(cleanResponse, "&AMP;", "&");
								 			// Rebuilds the VSTLRESPONSE element from the unescaped
								 			// text so its checksum can be compared with the one
								 			// the service sent; for example, &LT;RESULTCODE&GT;0
								 			// has become <RESULTCODE>0 by now.
								 			String vstlResponse = "<VSTLRESPONSE>" + getXmlTagValue(cleanResponse, "VSTLRESPONSE") + "</VSTLRESPONSE>";
								 			String calculatedChecksum = sha512Safe(vstlResponse);
								 			// A reply without a VSTLCHECKSUM tag is compared
								 			// against "0".
								 			String expectedChecksum = responseText.indexOf("VSTLCHECKSUM") > 0
								 					? getXmlTagValue(cleanResponse, "VSTLCHECKSUM")
								 							: "0";

								 			// On a mismatch, the service's own RESULTDESC is shown
								 			// rather than a fixed message.
								 			if (!calculatedChecksum.equalsIgnoreCase(expectedChecksum)) {
								 				errorMessage = getTagValue(responseText, "RESULTDESC");
								 				handler.sendEmptyMessage(0);
								 				return;
								 			}

								 			// Only RESULTCODE 0 counts as success; any other code
								 			// shows RESULTDESC.
								 			if (!getTagValue(responseText, "RESULTCODE").equals("0")) {
								 				errorMessage = getTagValue(responseText, "RESULTDESC");
								 				handler.sendEmptyMessage(0);
								 				return;
								 			}

						 		          // The success path also signals the Handler, which
						 		          // dismisses the dialog and clears the field;
						 		          // errorMessage is still empty here, so the label is
						 		          // blanked.
						 		          handler.sendEmptyMessage(0);
						 		          
						 		         if(currentUserId.equalsIgnoreCase(enteredUserId.toUpperCase()))
					 		        	 		{
					 		        	 		 currentUserId = enteredUserId;
					 		        	 		
					 		        	 		}
						 		         
						 		         // Tag values are read from the uppercased reply, so
						 		         // USERID, CUSTNO, NAME and USRTYPE arrive in uppercase.
						 		         bankUserId = getTagValue(responseText, "USERID");
						 		         customerId = getTagValue(responseText, "CUSTNO");
						 		         pendingCustomerName = getTagValue(responseText, "NAME");
						 		         loginUserType = getTagValue(responseText, "USRTYPE");
						 		         // Optional tags are copied only when present; an absent
						 		         // one leaves the inherited field as it was.
						 		         if (containsTag(responseText, "THUMBREQ"))
						 		         {
						 		         	thumbRequired = getTagValue(responseText, "THUMBREQ");
						 		         }
						 		         if (containsTag(responseText, "IMAGECAPTCHAREQ"))
						 		         {
						 		         	imageCaptchaRequired = getTagValue(responseText, "IMAGECAPTCHAREQ");
						 		         }
						 		         if (containsTag(responseText, "VERIFIEDIMAGECODE"))
						 		         {
						 		         	verifiedImageCode = getTagValue(responseText, "VERIFIEDIMAGECODE");
						 		         }
						 		         else
						 		         {
						 		         	// Unlike the other optional tags, a missing
						 		         	// VERIFIEDIMAGECODE is set to "0" rather than left
						 		         	// unchanged.
						 		         	verifiedImageCode = "0";
						 		         }
						 		         if (containsTag(responseText, "VERIFIEDIMAGETEXT"))
						 		         {
						 		         	verifiedImageText = getTagValue(responseText, "VERIFIEDIMAGETEXT");
						 		         }
						 		         if (containsTag(responseText, "VERIFIEDIMG"))
						 		         {
						 		         	// Read from preLoginResponse rather than responseText so
						 		         	// this value keeps its original letter case.
						 		         	verifiedImage =   extractTagValue(preLoginResponse,"VERIFIEDIMG");
						 		         }
						 		         if (containsTag(responseText, "ISDEBITCARD"))
						 		         {
						 		          isDebitCard = getTagValue(responseText, "ISDEBITCARD");
						 		         }
						 		         if (containsTag(responseText, "SECURITYQUESTIONREQ"))
						 		         {
						 		          securityQuestionRequired = getTagValue(responseText, "SECURITYQUESTIONREQ");
						 		         }

						 		         // Closes this screen and opens login with a custom
						 		         // transition, so going back from login does not return
						 		         // here.
						 		         finish();

						 		        	  Intent I = new Intent(prelogin.this,login.class);
						 		         startActivity(I);
						 		         overridePendingTransition(R.anim.anim_exit, R.anim.anim_enter);
						 		         return;
								 		}catch (ClientProtocolException httpException){
								 			errorMessage = getResources().getString(R.string.errMsg5);
								 			handler.sendEmptyMessage(0);
								 			return;
								 		} catch (IOException e) {
											e.printStackTrace();
											errorMessage = getResources().getString(R.string.errMsg5);
											// dismiss the progress dialog so the screen does not stay blocked
											handler.sendEmptyMessage(0);
											return;
										} finally {
											// Runs on every exit, including the early returns,
											// releasing the client's connections; httpClient is
											// null only if the failure came before it was created.
											if (httpClient != null)
												httpClient.getConnectionManager().shutdown();
										} }  };
									difThread.start();
								 	}
						else
						{
							// Without a network, no thread starts and the dialog is never shown.
							alertBuilder.setMessage(R.string.connotavailable);
							alertBuilder.show();
						}

				}});  
			
	  }
	
	/**
	 * These lifecycle overrides only pass through to SessionActivity.
	 */
	protected void onDestroy() {
	    super.onDestroy();
	 
	  }
	public void onPause() {
 
		    super.onPause();
	}
	
	@Override
	protected void onRestart() {
 
		  super.onRestart();
	  
	}

	protected void onResume() {
  
		    super.onResume();
	  
	}

	@Override
	public void onStop() {
  
		    super.onStop();
	  
	}
	
}

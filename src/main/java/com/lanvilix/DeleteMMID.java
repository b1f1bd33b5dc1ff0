/*
 * Drives the screen for retrieving and deleting the MMID of one of the customer's operative
 * accounts. Picking any spinner entry after the first starts a background POST that retrieves that
 * account's MMID, checks the response checksum and hands a {response, message} pair to a
 * main-thread Handler, which shows the MMID or an alert. Continue checks the selection and the
 * terms checkbox, then swaps the form for the confirmation layout. Confirm hands off to
 * ConfirmClickListener, whose DeleteRequestThread reads this activity's spinner and writes its
 * requestXml, checksum, responseText and resultMessage fields. Session values such as
 * currentUserId, customerId, customerMobileNo and sessionTags come from SessionActivity.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DeleteMMID extends SessionActivity {

	private ImageView signOutImage,homeImage;
	private Button continueButton,confirmButton;
	/**
	 * Package-visible so ConfirmClickListener can show it. onCreate makes it non-cancelable, so
	 * the user cannot dismiss it while a request runs.
	 */
	ProgressDialog progressDialog5;
	ArrayAdapter<String> adapter;
	Spinner accountSpinner;
	private CheckBox termsCheckBox;
	private ScrollView mainScroll;
	
	/**
	 * DeleteRequestThread writes these from its worker thread before it signals its handler. The
	 * retrieve flow uses local variables of the same names instead.
	 */
	String requestXml="",checksum="",responseText=null,resultMessage=null;
	
	/*variables for confirmation screen*/
	private LinearLayout confirmLayout;
	/**
	 * Views in the confirmation layout that Continue reveals.
	 */
	private TextView mobileText,acnoText,mobNoText,mmidText;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
	
    /**
     * Package-visible so DeleteRequestThread can call it. Each call puts a new random UUID in
     * UNIQUEREQNO, so two calls never give the same XML. The PIN is passed through xorEncodeBase64
     * and trimmed, and the account number and session values are inserted as they are. The caller
     * hashes the result with sha512Safe and then adds the hash with appendChecksum.
     */
    final String buildDeleteRequest(String acno, String pin)
    {
    	return "<VSTLREQUEST><REQUESTTYPE>DELMMID</REQUESTTYPE><UNIQUEREQNO>"+
				UUID.randomUUID().toString()+"</UNIQUEREQNO><PROGID>11</PROGID><CHANNEL>MB</CHANNEL>"+
				"<SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"+
				"<USERIDLOG>"+currentUserId+"</USERIDLOG>"+
				"<USERALPHACODE>"+currentUserId+"</USERALPHACODE><TPIN>"+
				xorEncodeBase64(pin).toString().trim()+"</TPIN>"+
				"<MODULETYPE>2</MODULETYPE>"+
				"<CUSTID>"+customerId+"</CUSTID>"+
				"<ACNO>"+acno+"</ACNO>"+sessionTags+"</VSTLREQUEST>";	
    }
    
    /**
     * Same envelope as the delete request, but with request type RETRIEVEMMID, an empty TPIN and
     * extra MOBNO, PRIMAC 0 and QUERY 1 elements.
     */
    private String buildRetrieveRequest(String acno, String pin)
    {
    	return "<VSTLREQUEST><REQUESTTYPE>RETRIEVEMMID</REQUESTTYPE><UNIQUEREQNO>"+
		UUID.randomUUID().toString()+"</UNIQUEREQNO><PROGID>11</PROGID><CHANNEL>MB</CHANNEL>"+
		"<SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"+
		"<USERIDLOG>"+currentUserId+"</USERIDLOG>"+
		"<USERALPHACODE>"+currentUserId+"</USERALPHACODE><TPIN></TPIN>"+
		"<MODULETYPE>2</MODULETYPE><CUSTID>"+customerId+"</CUSTID><ACNO>"+acno+"</ACNO>"+
		"<MOBNO>"+customerMobileNo+"</MOBNO>"+
		"<PRIMAC>0</PRIMAC>"+
		"<QUERY>1</QUERY>"+
		sessionTags+"</VSTLREQUEST>";	
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutInflater.from(DeleteMMID.this).inflate(R.layout.activity_delete_mmid, null));
		mobileText = (TextView)findViewById(R.id.cMobile);
		
		acnoText = (TextView)findViewById(R.id.cAcno);
		mobNoText = (TextView)findViewById(R.id.cMobNo);
		mmidText = (TextView)findViewById(R.id.cMMID);
		continueButton=(Button) findViewById(R.id.btnContinue);
		confirmButton=(Button) findViewById(R.id.btnConfirm);
		accountSpinner=(Spinner) findViewById(R.id.balqueryacnospinner);
		termsCheckBox=(CheckBox) findViewById(R.id.tandc);
		mainScroll=(ScrollView) findViewById(R.id.scrollMain);
		confirmLayout=(LinearLayout) findViewById(R.id.layoutConfirmScreen);
		
		progressDialog5=new ProgressDialog(DeleteMMID.this);
		progressDialog5.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog5.setTitle(R.string.bank_name);
		progressDialog5.setIndeterminate(true);				
		progressDialog5.setIcon(R.drawable.icon);
		progressDialog5.setCancelable(false);
		
		//account spinner
		adapter = new ArrayAdapter<String>(DeleteMMID.this,
				android.R.layout.simple_spinner_item,SessionActivity.operativeAccountNos);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(adapter);	
		accountSpinner.setClickable(true);
		accountSpinner.requestFocus(0);
		
		signOutImage=(ImageView) findViewById(R.id.imageViewSignOut);
		homeImage=(ImageView) findViewById(R.id.imageViewHome);
		
		// Keeps only the characters after the first five, so "1234567890" becomes "XXXXX67890". A
		// number shorter than five characters makes substring throw.
		String formattedMobileNumber="XXXXX"+customerMobileNo.substring(5);
		mobileText.setText(formattedMobileNumber);
		mobNoText.setText(formattedMobileNumber);
		
		accountSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			 public void onItemSelected(AdapterView<?> parentView,
                     View selectedItemView, int position, long id) {
				// Position 0 is skipped, so choosing the first entry sends no retrieve request and
				// leaves mmidText unchanged.
				if(position>0)
				{
					final String selectedAcno=parentView.getItemAtPosition(position).toString();
					//invoked when the retrieve request finishes
					final Handler resultHandler = new Handler() {
						public void handleMessage(Message msg) {
							progressDialog5.dismiss();
							// A reply for an account that is no longer selected is dropped after
							// the dialog is dismissed. For example, select A and then B: when A's
							// reply arrives, "A" differs from "B", so the method returns and B's
							// MMID is not overwritten.
							if(!selectedAcno.equals(accountSpinner.getSelectedItem().toString()))
								return;
							String[] result=(String[])msg.obj;
							String responseText=result[0], resultMessage=result[1];
							// responseText is null when the request failed before any body was
							// read, and that case falls through to the alert.
							if(responseText!=null && getTagValue(responseText, "RESULTCODE").equals("0"))
							{
								mmidText.setText(getTagValue(responseText, "MMID"));
							}
							else
							{
								new AlertDialog.Builder(DeleteMMID.this).setTitle(R.string.bank_name)
									.setMessage(resultMessage).setNeutralButton(R.string.ok, null).show();
								
							}
						}
					};
					
					//network thread
					new Thread(){
						public void run() {
							// These locals hide the activity fields of the same names, so the
							// retrieve flow leaves the state used by the delete flow untouched.
							String requestXml, checksum, responseText=null, resultMessage;
							HttpClient client = null;
							try {
								
								requestXml=buildRetrieveRequest(selectedAcno,"");
								checksum=sha512Safe(requestXml);
								// The checksum is computed over the XML before the checksum is
								// added, then appended.
								requestXml=appendChecksum(requestXml, checksum);
								resultMessage="";
								
								client = new DefaultHttpClient();
								HttpParams httpParameters = client.getParams();
								// The connect timeout and the read timeout are each 120000 ms,
								// which is two minutes.
								HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
								HttpConnectionParams.setSoTimeout(httpParameters, 120000);
								
								HttpPost post = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/RetrieveMMID");
								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								nameValuePairs.add(new BasicNameValuePair("strRequest",requestXml));
								
								post.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
								HttpResponse response = client.execute(post);
								HttpEntity entity = response.getEntity();
								if(entity!=null)
								{
									// The whole body is upper-cased once here, which is why tag
									// names and the entity names below are matched in upper case.
									responseText=EntityUtils.toString(entity).toUpperCase();
									// Error pages are recognised by how they start. A DOCTYPE page
									// maps to errMsg1, and a page starting with the HTML error
									// title maps to errMsg2. The thread then returns early, and
									// the finally block still releases the client.
									if(responseText.toUpperCase().startsWith("<!DOCTYPE")||
								       responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
									{
										if(responseText.toUpperCase().startsWith("<!DOCTYPE"))
											resultMessage=getResources().getString(R.string.errMsg1);
										else
											resultMessage=getResources().getString(R.string.errMsg2);
										resultHandler.obtainMessage(0, new String[]{responseText, resultMessage}).sendToTarget();
										return;
										
									}
								}
								// Escaped markup is turned back into tags before values are
								// extracted. &AMP; is replaced last, so "&AMP;LT;" ends as "&LT;"
								// rather than "<".
								String out=responseText;
								out=replaceAllOccurrences(out,"&LT;", "<");
								out=replaceAllOccurrences(out,"&GT;", ">");
								out=replaceAllOccurrences(out,"&AMP;","&");
								//verify the response checksum
								String hashValue=sha512Safe("<VSTLRESPONSE>"+getXmlTagValue(out,"VSTLRESPONSE")+"</VSTLRESPONSE>");
								
								// If the raw text has no VSTLCHECKSUM after index 0, the expected
								// value is "0", so the check fails unless the hash itself is "0".
								// A mismatch reports errMsg4.
								if(!(hashValue.equalsIgnoreCase(responseText.indexOf("VSTLCHECKSUM")>0?getXmlTagValue(out,"VSTLCHECKSUM"):"0")))
								{
									resultMessage=getResources().getString(R.string.errMsg4);
									resultHandler.obtainMessage(0, new String[]{responseText, resultMessage}).sendToTarget();
									return;
								}
								
								// On success the handler gets an empty message and reads the MMID
								// from the response. Any other code forwards RESULTDESC for the
								// alert.
								if(getTagValue(responseText, "RESULTCODE").equals("0"))
								{
									//show MMID (the handler shows it on the main thread)
									resultHandler.obtainMessage(0, new String[]{responseText, resultMessage}).sendToTarget();
								}
								else
								{
									resultMessage=getTagValue(responseText, "RESULTDESC");
									resultHandler.obtainMessage(0, new String[]{responseText, resultMessage}).sendToTarget();
									
								}
								
							} catch (Exception e) {
								// Any exception, including a timeout, reports errMsg5 together
								// with whatever responseText had been read, which may be null.
								e.printStackTrace();
								resultMessage=getResources().getString(R.string.errMsg5);
								resultHandler.obtainMessage(0, new String[]{responseText, resultMessage}).sendToTarget();
								return;
							} finally {
								// Runs on every path, including the early returns, so the client's
								// connections are released.
								if(client!=null)
									client.getConnectionManager().shutdown();
							}
							
						}
					}.start();
				}
            }
				 
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			 });
		
        signOutImage.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showExitDialog(DeleteMMID.this);
			}    	
        	
        });
        
        homeImage.setOnClickListener(new OnClickListener(){
        	
			@Override
			public void onClick(View arg0) {
				// Home only finishes this activity.
				finish();
			}
        });
        
		// Reused for every validation and network error: each caller sets the message just before
		// show. Its OK button only dismisses the dialog.
		final AlertDialog.Builder errorBuilder = new AlertDialog.Builder(DeleteMMID.this);
		errorBuilder.setTitle(R.string.bank_name);
		errorBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		// Its OK button closes this activity. The builder is handed to ConfirmClickListener and is
		// not shown anywhere else in this class.
		final AlertDialog.Builder finishBuilder = new AlertDialog.Builder(DeleteMMID.this);
		finishBuilder.setTitle(R.string.bank_name);
		finishBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		
		continueButton.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				// The check compares the displayed text with R.string.select, ignoring case,
				// rather than checking the position.
				if(accountSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select)))
				{
					errorBuilder.setMessage(R.string.plsselectacno);
					errorBuilder.show();
					accountSpinner.requestFocus(0);
				}
				else if( !termsCheckBox.isChecked())
				{
					errorBuilder.setMessage(R.string.plsactandc);
					errorBuilder.show();
					termsCheckBox.requestFocus(0);
				}
				else
				{
					// The confirmation screen replaces the form in place, and nothing in this
					// class switches back.
					mainScroll.setVisibility(View.GONE);
					confirmLayout.setVisibility(View.VISIBLE);
					// Reads by position from operativeAccountNos, the adapter's backing list, so
					// the value matches the selected item.
					acnoText.setText(operativeAccountNos.get(accountSpinner.getSelectedItemPosition()));
					accountSpinner.requestFocus(0);
				}
			}});
		
		// The listener receives both builders and shows errorBuilder itself when no network is
		// available.
		confirmButton.setOnClickListener(new ConfirmClickListener(DeleteMMID.this, errorBuilder, finishBuilder));
		
	}
}

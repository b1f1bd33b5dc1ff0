/*
 * Hosts a two-step transfer screen: an entry frame for account, mobile number, amount and
 * particulars, and a confirmation frame for a transaction PIN and, when required, an OTP. Submit
 * goes through TransferSubmitListener and OtpResultHandler. Confirm builds a request with encoded
 * PINs, appends a checksum, posts it from a worker thread, verifies the response checksum and
 * result code, then lets a UI-thread handler show the outcome. The fields are shared state:
 * workers write the outcome and message, send an empty message, and handlers read them on the UI
 * thread.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class transfertompesa extends SessionActivity {
	// Lists built at class load and never kept
	static {
		new ArrayList<String>();
		new ArrayList<String>();
		new ArrayList<String>();
	}

	TextView messageView;
    /**
     * Shown before each request and dismissed by whichever handler receives that request's result.
     */
    ProgressDialog progressDialog122;

	ArrayAdapter<String> drAcNoAdapter;
	String strMessage;
	/**
	 * Outcome flag written by request threads just before they send their message; the handlers
	 * branch on it.
	 */
	Boolean success = false;

	/**
	 * Values captured from the form and embedded by the request builders; they are null only until
	 * onCreate sets each to an empty string.
	 */
	String strDrAcNo = null;
	String strMobileNo = null;
	String strAmount = null;
	String strParticular = null;
	String strTrnPin = null;
	String strOTPPin = null;
	String strEmailSent = null;
	/**
	 * Compared with "1" in OtpResultHandler to decide whether an OTP was sent.
	 */
	String strSMSSent = null;
	String strScrollId = null;
	/**
	 * Set by OtpResultHandler; when true, confirm also requires the OTP field.
	 */
	Boolean otpRequired = false;
	
	/**
	 * Scratch values for the confirm thread: the request, its checksum and the uppercased
	 * response.
	 */
	String requestXML="";
	String checkSum="";
	
	String responseXML=null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater inflater = LayoutInflater.from(this);
		setContentView(inflater.inflate(R.layout.transfertompesa, null));
		strMessage="";
		messageView = (TextView)findViewById(R.id.strMsg);

		final Spinner drAcNoSpinner = (Spinner)findViewById(R.id.cmbDrAcNo);

		// The spinner lists operativeAccountNos from SessionActivity; OtpResultHandler and cancel
		// reset it to position 0.
		drAcNoAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, operativeAccountNos);
		drAcNoAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		drAcNoSpinner.setAdapter(drAcNoAdapter);

		drAcNoSpinner.setClickable(true);

		drAcNoSpinner.requestFocus(0);

		final FrameLayout frame1 = (FrameLayout)findViewById(R.id.frameLayout1);
		final FrameLayout frame2 = (FrameLayout)findViewById(R.id.frameLayout2);
		final EditText mobileNoEdit = (EditText)findViewById(R.id.txtMobileNo);
		final EditText amountEdit = (EditText)findViewById(R.id.txtAmount);
		final EditText particularsEdit = (EditText)findViewById(R.id.txtParticular);
		final EditText trnPinEdit = (EditText)findViewById(R.id.txtTrnPin);
		final EditText otpPinEdit = (EditText)findViewById(R.id.txtOTPPin);
		final TextView drAcNoLabel = (TextView)findViewById(R.id.lblvDrAcNo);
		final TextView mobileNoLabel = (TextView)findViewById(R.id.lblvMobileNo);
		final TextView amountLabel = (TextView)findViewById(R.id.lblvAmount);
		final TextView particularsLabel = (TextView)findViewById(R.id.lblvParticular);
		TableLayout otpTable = (TableLayout)findViewById(R.id.tblOTP);

		// Start on the entry step with the confirmation frame hidden.
		frame1.setVisibility(FrameLayout.VISIBLE);
		frame2.setVisibility(FrameLayout.GONE);

		// Empty strings rather than null, so the request builders don't embed "null" and the
		// equalsIgnoreCase calls in OtpResultHandler have a receiver.
		strDrAcNo = "";
		strMobileNo = "";
		strAmount = "";
		strParticular = "";
		strTrnPin = "";
		strOTPPin = "";
		strEmailSent = "";
		strSMSSent = "";
		strScrollId = "";
     	progressDialog122 = new ProgressDialog(this);
        progressDialog122.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog122.setTitle(R.string.bank_name);
        progressDialog122.setIndeterminate(true);
        progressDialog122.setIcon(R.drawable.icon);
        // Non-cancelable so the user can't act on the form while a request is running.
        progressDialog122.setCancelable(false);
        
		ImageView imageViewSignOut = (ImageView)findViewById(R.id.imageViewSignOut);
 
		imageViewSignOut.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {
                showExitDialog(transfertompesa.this);
	    	}
		}); 
		ImageView imageViewHome = (ImageView)findViewById(R.id.imageViewHome);

		imageViewHome.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {
 				finish();
	    	}
		}); 
        // One builder serves every validation alert; each show() creates a new dialog with
        // whatever message was set last.
        final AlertDialog.Builder alertBuilder=new AlertDialog.Builder(this);
	   	alertBuilder.setTitle(R.string.bank_name);
		alertBuilder.setNeutralButton(R.string.ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
		});
		Button submitButton=(Button)findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(new TransferSubmitListener(this,alertBuilder,drAcNoSpinner,mobileNoEdit,amountEdit,particularsEdit,frame1,frame2,drAcNoLabel,mobileNoLabel,amountLabel,particularsLabel,trnPinEdit,otpPinEdit,otpTable));
		Button btnConfirm=(Button)findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {
	    	       // Confirm validates before sending: network, then transaction PIN, then the OTP
	    	       // only when otpRequired is true; each failure alerts, focuses the field and
	    	       // clears the stored value.
	    	       if(!isNetworkAvailable(transfertompesa.this))
	    	       {
	   					alertBuilder.setMessage(R.string.connotavailable);
	   					alertBuilder.show();
		    	       return;
	    	       }
	    	       if (trnPinEdit.getText().toString().length() == 0)
	    	       {
		   					alertBuilder.setMessage(R.string.plsentertrnpin1);
		   					alertBuilder.show();
		   					trnPinEdit.requestFocus();
		   					strTrnPin = "";
		    	       return;
	    	       }
	    	       if (otpRequired == true)
	    	       {
		    	       if (otpPinEdit.getText().toString().length() == 0)
		    	       {
			   					alertBuilder.setMessage(R.string.plsEnterOTP);
			   					alertBuilder.show();
			   					otpPinEdit.requestFocus();
			   					strOTPPin = "";
			    	       return;	    	    	   
		    	       }
	    	       }
	    	       // Both PINs are read even when no OTP is needed; in that case the OTP field
	    	       // normally holds the "" set by OtpResultHandler.
	    	       strTrnPin = trnPinEdit.getText().toString();
	    	       strOTPPin = otpPinEdit.getText().toString();
	       	       progressDialog122.show();


	    	       // Built here on the UI thread, so handleMessage runs on it even though the
	    	       // worker thread sends the message.
	    	       final Handler handler = new Handler()
	 	    	       {
	 	    	    	   public void handleMessage(Message msg)
	 	    	    	   {
	 	    	                   progressDialog122.dismiss();
	 	    	    	           // On failure the confirmation frame stays so the PINs can be
	 	    	    	           // entered again; on success both frames are hidden and only the
	 	    	    	           // message remains. The PIN fields are cleared either way.
	 	    	    	           if (success == false)
	 	    	    	           {
	 	 	    	    	           trnPinEdit.setText("");
	 	 	    	    	           otpPinEdit.setText("");
	 	    	    	        	   frame1.setVisibility(FrameLayout.GONE);
	 	    	    	        	   frame2.setVisibility(FrameLayout.VISIBLE);
	 	    	    	           }
	 	    	    	           else
	 	    	    	           {
		 	 	    	    	           trnPinEdit.setText("");
		 	 	    	    	           otpPinEdit.setText("");
		 	    	    	        	   frame1.setVisibility(FrameLayout.GONE);
		 	    	    	        	   frame2.setVisibility(FrameLayout.GONE);

	 	    	    	           };
	 	    	    	           messageView.setText(strMessage);
	
	 	    	    	   }
	 	    	       };
	    	       Thread thread = new Thread()
	    	       {
	    	           @Override
	    		       public void run() {
	    				HttpClient httpClient=null;
	    				try{
			   					     // Shared outcome fields are reset first so a result left from
			   					     // an earlier attempt can't be reported for this one.
			   					     strMessage="";
		 	 			        	 success = false;
		 	 			        	 responseXML=null;
		 							 // The checksum is computed over the request before
		 							 // appendChecksum adds it.
		 							 requestXML = buildRequestXmlWithPins();
		 	 						 checkSum=sha512Safe(requestXML);
		 	 						 requestXML=appendChecksum(requestXML,checkSum);
		 	 						 httpClient=new DefaultHttpClient();
		 	 						 HttpParams httpParams=httpClient.getParams();
		 	 						 // Both limits are 120000 ms: two minutes to connect and two
		 	 						 // minutes waiting for data.
		 	 						 HttpConnectionParams.setConnectionTimeout(httpParams,120000);
		 	 						 HttpConnectionParams.setSoTimeout(httpParams,120000);
		 	 						 HttpPost httpPost=new HttpPost("https://mobile.bank.example/cbsmwwebservice/USSDService.asmx/TransferMPesaB2C");
		 	 						 List nvpairs=new ArrayList<>();
		 	 						 // The whole XML goes as a single form field named strRequest,
		 	 						 // URL-encoded as UTF-8.
		 	 						 nvpairs.add(new BasicNameValuePair("strRequest",requestXML));
		 	 						 httpPost.setEntity(new UrlEncodedFormEntity(nvpairs,"UTF-8"));
		 	 						 HttpEntity httpEntity=httpClient.execute(httpPost).getEntity();
		 	 						 if (httpEntity!=null)
		 	 						 {
		 	 							 // Uppercased once, so every later tag lookup and the
		 	 							 // entity replacements below use uppercase names.
		 	 							 responseXML=EntityUtils.toString(httpEntity).toUpperCase();
		 	 							 // An HTML page instead of XML is treated as an error: a
		 	 							 // <!DOCTYPE start maps to errMsg1 and an error title page
		 	 							 // maps to errMsg2.
		 	 							 if (responseXML.toUpperCase().startsWith("<!DOCTYPE") || responseXML.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
		 	 							 {
		 										strMessage = (responseXML.toUpperCase().startsWith("<!DOCTYPE") ? getResources().getString(R.string.errMsg1) : getResources().getString(R.string.errMsg2));
					 	       				    handler.sendEmptyMessage(0);
											  	return;
		 	 							 };
		 	 						 };
		 	 						 // &AMP; is replaced last, so "&AMP;LT;" becomes "&LT;" and
		 	 						 // not "<".
		 	 						 String decodedXML=replaceAllOccurrences(replaceAllOccurrences(replaceAllOccurrences(responseXML ,"&LT;","<"),"&GT;",">"),"&AMP;","&");
		 							 // The checksum covers the VSTLRESPONSE element, rebuilt from
		 							 // the unescaped text and wrapped in its tags again.
		 							 String responseBody="<VSTLRESPONSE>"+getXmlTagValue(decodedXML,"VSTLRESPONSE")+"</VSTLRESPONSE>";
		 							 // If VSTLCHECKSUM isn't found past the first character of the
		 							 // response, "0" is expected instead, so the comparison below
		 							 // fails unless sha512Safe returns "0".
		 							 String expectedChecksum=(responseXML.indexOf("VSTLCHECKSUM") > 0 ? getXmlTagValue(decodedXML,"VSTLCHECKSUM") : "0");
		 							 if (!sha512Safe(responseBody).equalsIgnoreCase(expectedChecksum)) // Checksum verification failed
		 							 {
										strMessage = getResources().getString(R.string.errMsg4);
	 	 						        handler.sendEmptyMessage(0);
	 								  	return;		 							 
		 							 };
		 							// RESULTCODE "0" means success, and the message gets SCROLLID
		 							// appended; any other code shows RESULTDESC.
		 							String resultCode=getTagValue(responseXML,"RESULTCODE");
		 							if (resultCode.equals("0")) 
		 							{
		 								strMessage = getResources().getString(R.string.fundsuccemsg)+getTagValue(responseXML,"SCROLLID");
		 								success=true;
		 	 						    handler.sendEmptyMessage(0);
		 							}
		 							else
		 							{
		 								strMessage = getTagValue(responseXML,"RESULTDESC");
		 								success=false;
		 	 						    handler.sendEmptyMessage(0);
		 							};
		 	 			  
			   } 
			   catch (ClientProtocolException ex)
			   {
					ex.printStackTrace();
					strMessage = getResources().getString(R.string.errMsg7);
				    handler.sendEmptyMessage(0);
				  	return;
			   }
			   catch (ConnectTimeoutException ex)
			   {
					ex.printStackTrace();
					strMessage = getResources().getString(R.string.errMsg6);
				    handler.sendEmptyMessage(0);
				  	return;
			   }
			   catch (Exception ex)
			   {
					ex.printStackTrace();
					strMessage = getResources().getString(R.string.errMsg5);
				    handler.sendEmptyMessage(0);
				  	return;
			   }
			   finally
			   {
					// Runs on every path, including the early returns, so the connection manager
					// is shut down after each attempt.
					if (httpClient!=null)
						httpClient.getConnectionManager().shutdown();
			   };
	    		     
	    	     }; 
	    	   };
			   thread.start();

		    

	    	}
		}); 		 
		Button btnCancel=(Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
	    	// Clears every captured value, widget and label and returns to the entry step;
	    	// otpRequired is left as is because OtpResultHandler sets it on the next submit
	    	// result.
	    	public void onClick(View view) {
	    	       strDrAcNo = "";
	    	       strMobileNo = "";
	    	       strAmount = "";
	    	       strParticular = "";
	    	       strTrnPin = "";
	    	       strOTPPin = "";
	    	       strSMSSent = "";
	    	       strEmailSent = "";
	    	       strScrollId = "";
		    	   messageView.setText("");
		    	   success = false;
	    	       drAcNoSpinner.setSelection(0);
	    	       mobileNoEdit.setText("");
	    	       amountEdit.setText("");
	    	       particularsEdit.setText("");
	    	       trnPinEdit.setText("");
	    	       otpPinEdit.setText("");
	    	       drAcNoLabel.setText("");
	    	       mobileNoLabel.setText("");
	    	       amountLabel.setText("");
	    	       particularsLabel.setText("");
	    	       frame1.setVisibility(FrameLayout.VISIBLE);
	    	       frame2.setVisibility(FrameLayout.GONE);
		   			drAcNoSpinner.requestFocus(0);
	    	}
		}); 		 
		
	}
 
	  /**
	   * These lifecycle overrides only call through to the superclass.
	   */
	  @Override
	  protected void onResume() 
	  {
	    super.onResume();
	  }	  
	   
	  @Override
	  public void onPause() 
	  {
	    super.onPause();
	  }
	   
	  @Override
	  public  void onStop() 
	  {
	    super.onStop();
	  } 
	   
	  @Override
	  protected void onDestroy() 
	  {
	    super.onDestroy();
	  }
	  
	  @Override
	  protected  void onRestart() 
	  {
	    super.onRestart();
	  }
 
	/**
	 * Builds a request with GENPIN 1, PREVIEW 1, no EMAILPIN and an empty TSCROLLID. Mobile number
	 * and amount pass through TextUtils.htmlEncode, so characters like < or & can't break the XML.
	 * A fresh UUID gives each call its own UNIQUEREQNO.
	 */
	final String buildRequestXml()
		{
			return
			"<VSTLREQUEST>"+
					"<REQUESTTYPE>TRANSFERMPESAB2C</REQUESTTYPE>"+
					"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
					"<PROGID>141</PROGID>"+
					"<CHANNEL>MB</CHANNEL>"+
					"<SUBCHANNEL>MB</SUBCHANNEL>"+
					"<APPSERVLOG>APP1</APPSERVLOG>"+
					"<USERIDLOG>"+currentUserId+"</USERIDLOG>"+
					"<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"+
					"<CUSTID>"+customerId+"</CUSTID>"+
					"<EMAILID>"+custEmailId+"</EMAILID>"+
					"<CELLNO>"+customerMobileNo+"</CELLNO>"+
					"<PROVIDER>"+cellProviderId+"</PROVIDER>"+
					"<BANKNAME></BANKNAME>"+
					"<TPIN>"+currentUserId+"</TPIN>"+
					"<EMAILPIN></EMAILPIN>"+
					"<TSCROLLID></TSCROLLID>"+
					"<USERTYPE>P</USERTYPE>"+
					"<PRIMUSER></PRIMUSER>"+
					"<CUSTBASETYPE>"+customerBaseType+"</CUSTBASETYPE>"+
					"<TRNDATE>"+workingDate+"</TRNDATE>"+
					"<MODULETYPE>23</MODULETYPE>"+
					"<ATTEMPTNO>0</ATTEMPTNO>"+
					"<EMAILPWDREQUIRED>"+emailPasswordRequired+"</EMAILPWDREQUIRED>"+
					"<SMSPWDREQ>"+smsPasswordRequired+"</SMSPWDREQ>"+
					"<DRACNO>"+strDrAcNo+"</DRACNO>"+
					"<MPESAMOBILENO>"+TextUtils.htmlEncode(strMobileNo)+"</MPESAMOBILENO>"+
					"<AMOUNT>"+TextUtils.htmlEncode(strAmount)+"</AMOUNT>"+
					"<GENPIN>1</GENPIN>"+
					"<GENTRN>0</GENTRN>"+
					"<PREVIEW>1</PREVIEW>"+
					sessionTags+
			"</VSTLREQUEST>"
;			
		};
   /**
    * Builds the confirm request with the same header and transfer fields, but TPIN and EMAILPIN
    * carry xorEncodeBase64 of the entered PINs, TSCROLLID carries strScrollId, GENPIN is 0 and
    * there is no PREVIEW tag. In both builders sessionTags go last inside the root element.
    */
   private String buildRequestXmlWithPins()
   {
	   return 
	   			"<VSTLREQUEST>"+
				"<REQUESTTYPE>TRANSFERMPESAB2C</REQUESTTYPE>"+
				"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
				"<PROGID>141</PROGID>"+
				"<CHANNEL>MB</CHANNEL>"+
				"<SUBCHANNEL>MB</SUBCHANNEL>"+
				"<APPSERVLOG>APP1</APPSERVLOG>"+
				"<USERIDLOG>"+currentUserId+"</USERIDLOG>"+
				"<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"+
				"<CUSTID>"+customerId+"</CUSTID>"+
				"<EMAILID>"+custEmailId+"</EMAILID>"+
				"<CELLNO>"+customerMobileNo+"</CELLNO>"+
				"<PROVIDER>"+cellProviderId+"</PROVIDER>"+
				"<BANKNAME></BANKNAME>"+
				"<TPIN>"+xorEncodeBase64(strTrnPin)+"</TPIN>"+
				"<EMAILPIN>"+xorEncodeBase64(strOTPPin)+"</EMAILPIN>"+
				"<TSCROLLID>"+strScrollId+"</TSCROLLID>"+
				"<USERTYPE>P</USERTYPE>"+
				"<PRIMUSER></PRIMUSER>"+
				"<CUSTBASETYPE>"+customerBaseType+"</CUSTBASETYPE>"+
				"<TRNDATE>"+workingDate+"</TRNDATE>"+
				"<MODULETYPE>23</MODULETYPE>"+
				"<ATTEMPTNO>0</ATTEMPTNO>"+
				"<EMAILPWDREQUIRED>"+emailPasswordRequired+"</EMAILPWDREQUIRED>"+
				"<SMSPWDREQ>"+smsPasswordRequired+"</SMSPWDREQ>"+
				"<DRACNO>"+strDrAcNo+"</DRACNO>"+
				"<MPESAMOBILENO>"+TextUtils.htmlEncode(strMobileNo)+"</MPESAMOBILENO>"+
				"<AMOUNT>"+TextUtils.htmlEncode(strAmount)+"</AMOUNT>"+
				"<GENPIN>0</GENPIN>"+
				"<GENTRN>0</GENTRN>"+
				sessionTags+
		"</VSTLREQUEST>"
;			
   };

}

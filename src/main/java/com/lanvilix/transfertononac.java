/*
 * Drives the confirm step of a cardless withdrawal screen and hands submit handling to
 * SubmitClickListener22. The confirm button posts a checksummed XML request with the transaction
 * PIN and scroll id to a web service. Its click checks the network and the PIN on the UI thread. A
 * worker thread then builds and sends the request, verifies the reply's checksum and stores the
 * outcome in the message and success fields. A Handler created in the click dismisses the progress
 * dialog and switches frames on the UI thread, while cancel empties every field and returns to the
 * first frame.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Cardless withdrawal. The submit request (GENPIN 1) returns a scroll id;
 * the confirm request sends the transaction PIN together with that scroll id.
 */
public class transfertononac extends SessionActivity{
	/**
	 * Copies of the entered values that buildConfirmRequest reads; onCreate and the cancel button
	 * reset each to an empty string.
	 */
	String drAcNo=null;
	String creditMobileNo=null;
	String benNationalId=null;
	String amount=null;
	String particulars=null;
	String trnPin=null;
	/**
	 * Sent as TSCROLLID in the confirm request; within this class it is only ever reset to an
	 * empty string.
	 */
	String scrollId=null;
	ArrayAdapter<String> accountAdapter;
	/**
	 * Reused on each confirm attempt: request ends up as the XML with its checksum appended, and
	 * checksum is the digest of the XML before appending.
	 */
	String request="";
	String checksum="";
	ProgressDialog progressDialog123;
    /**
     * Written by the worker thread and read by the Handler on the UI thread: response is the
     * upper-cased reply, message is the text put in messageView, and success records whether
     * RESULTCODE was 0.
     */
    String response=null;
    String message=null;
    TextView messageView;
    Boolean success=false;
    
       /** Called when the activity is first created. */
      @Override
 public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

// dialogs and views belong to the ListViewGroup1 this screen runs in, or to the screen when started on its own
LayoutInflater inflater = LayoutInflater.from(ControlApplication.appContext);
    View optionsLayout = inflater.inflate(R.layout.transfertononac, null);
    setContentView(optionsLayout);
    message="";
    messageView=(TextView)findViewById(R.id.strMsg);
    
    
    final Spinner accountSpinner = (Spinner) findViewById(R.id.cmbDrAcNo);
	final EditText benMobileNo=(EditText)findViewById(R.id.txtBenMobileNo);
	final EditText benNationalId=(EditText)findViewById(R.id.txtBenNationalID);
	final EditText amount=(EditText)findViewById(R.id.txtAmount);
	final EditText particulars=(EditText)findViewById(R.id.txtParticular);
	final EditText trnPin=(EditText)findViewById(R.id.txtTrnPin);
	
    // operativeAccountNos supplies the debit account choices; the cancel button reselects position
    // 0.
    accountAdapter =  new ArrayAdapter<String>(transfertononac.this, android.R.layout.simple_spinner_item,operativeAccountNos);
	accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	accountSpinner.setAdapter(accountAdapter);
	accountSpinner.setClickable(true);
	accountSpinner.requestFocus(0);
	
	
    final FrameLayout frame1 = (FrameLayout) findViewById(R.id.frameLayout1);
    final FrameLayout frame2 = (FrameLayout) findViewById(R.id.frameLayout2);
    
   final TextView lblDrAcNo = (TextView) findViewById(R.id.lblvDrAcNo);
   final TextView lblBenMobileNo = (TextView) findViewById(R.id.lblvBenMobileNo);
   final TextView lblBenNationalId = (TextView) findViewById(R.id.lblvBenNationalID);
   final TextView lblAmount = (TextView) findViewById(R.id.lblvAmount);
   final TextView lblParticulars = (TextView) findViewById(R.id.lblvParticular);
   
    // The screen opens on frame1 with frame2 hidden; the submit listener receives both frames and
    // the lblv labels, and the confirm Handler switches them afterwards.
    frame1.setVisibility(View.VISIBLE);
	frame2.setVisibility(View.GONE);
	
	drAcNo="";
	creditMobileNo="";
	this.benNationalId="";
	this.amount="";
	this.particulars="";
	this.trnPin="";
	scrollId="";
	
	// Not cancelable, so it stays up until the Handler dismisses it once the worker thread reports
	// a result.
	progressDialog123 = new ProgressDialog(ControlApplication.appContext);
	progressDialog123.setMessage(getResources().getString(R.string.waitMsg));
	progressDialog123.setTitle(R.string.bank_name);
	progressDialog123.setIndeterminate(true);
	progressDialog123.setIcon(R.drawable.icon);
	progressDialog123.setCancelable(false);
	
	// sign out button kills the application
	ImageView signOutButton = (ImageView) findViewById(R.id.imageViewSignOut);
	signOutButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Toast toast = Toast.makeText(com.lanvilix.transfertononac.this, " Logging Out ... ",
					Toast.LENGTH_SHORT);
			toast.show();
			
			
			// Thread to kill the application after a short delay
			Thread timerThread = new Thread() {
				// The loop runs four 50 ms sleeps, 200 ms in all; killProcess sits in finally so
				// an interrupt ends the process too.
				public void run() {
					try {
						 int waited = 0;
					        while(waited < 200) {
					            sleep(50);
					            waited += 50;
					        }
					} catch (InterruptedException e) {
						// do nothing
					} finally {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}

			};
			timerThread.start();
		}
	});
	
	// home button returns to the menu
			final ImageView homeButton = (ImageView) findViewById(R.id.imageViewHome);
			homeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// go back to the menu
					host().onBackPressed();
					
				}
			});
			
	     // One builder serves every alert on this screen: each caller sets the message and calls
	     // show, which creates a new dialog each time, and the neutral button only dismisses it.
	     final AlertDialog.Builder alertBuilder=new AlertDialog.Builder(ControlApplication.appContext);
		 alertBuilder.setTitle(R.string.bank_name);
		 alertBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});


final Button submitBtn=(Button)findViewById(R.id.btnSubmit);
final SubmitClickListener22 submitListener;    
// Submit handling is delegated to SubmitClickListener22, which receives the activity and every
// input, frame and label view.
submitBtn.setOnClickListener(submitListener= new SubmitClickListener22(this,alertBuilder,accountSpinner,benMobileNo,benNationalId,amount,particulars,frame1,frame2,lblDrAcNo,lblBenMobileNo,lblBenNationalId,lblAmount,lblParticulars,trnPin));


final Button confirmBtn=(Button)findViewById(R.id.btnConfirm);
confirmBtn.setOnClickListener(new View.OnClickListener(){

	
	public void onClick(View view) {
		    // These checks run before the progress dialog: no network or an empty PIN shows an
		    // alert and returns without starting a thread, and an empty PIN also clears the stored
		    // PIN.
		    if(! isNetworkAvailable(transfertononac.this)){
				alertBuilder.setMessage(R.string.connotavailable);
				alertBuilder.show();
				return;
			}

	     if (trnPin.getText().toString().length()==0) {
					//display alert using alertBuilder and return;
					alertBuilder.setMessage(R.string.plsentertrnpin1);
					alertBuilder.show();
					trnPin.requestFocus();
					transfertononac.this.trnPin="";
					return;
 

	     }

	     // Copied into the field because buildConfirmRequest, called later on the worker thread,
	     // reads this.trnPin rather than the EditText.
	     transfertononac.this.trnPin=trnPin.getText().toString();
	     
	     //show progress
			
			 progressDialog123.show();
			
		 // Created inside the click, so it binds to the UI thread's looper and handleMessage may
		 // touch views; the worker only ever sends message 0, with the outcome passed through the
		 // message and success fields.
		 Handler handler = new Handler(){
				
				
				public void handleMessage(Message m){
				         
					 // On failure the PIN field is cleared and frame2 is left shown; on success
					 // both frames are hidden, so only messageView's text remains.
					 progressDialog123.dismiss();
					 // reset the screen based on the result
					 if(!success){
						 trnPin.setText("");
						frame1.setVisibility(View.GONE);
						frame2.setVisibility(View.VISIBLE);
					} else {
						frame1.setVisibility(View.GONE);
					    frame2.setVisibility(View.GONE);
						 trnPin.setText("");
					}
					 messageView.setText(message);
				   
				}
			};
//calling web service
		 	Thread t=new Thread() {
				public void run() {
		
		HttpClient client = null;
		try {

			// Shared fields are reset first so a reply from an earlier attempt cannot leak into
			// this outcome; the digest is then taken over the bare XML and appended, so the
			// checksum never covers itself.
			message="";
			success=false;
			response=null;
			// build request for service
		request=buildConfirmRequest();
		// calculate checksum
		checksum=sha512Safe(request);
		//append checksum to request
		request=appendChecksum(request,checksum);
		
		
		
		client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used. 
		int timeoutConnection = 120000;
		// Both timeouts are 120000 ms, two minutes; a connect timeout raises
		// ConnectTimeoutException, handled below, while a read timeout raises
		// SocketTimeoutException, which falls to the generic catch.
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 120000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpPost RequestPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/CardLessWithdrawal");

		// Create name value pair to represent parameters required for web service.
		List <NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// A single form field, strRequest, carries the whole XML, URL-encoded as UTF-8.
		nameValuePairs.add(new BasicNameValuePair("strRequest", request));
		RequestPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		HttpResponse httpResponse = client.execute(RequestPost);

		HttpEntity entity = httpResponse.getEntity();
		if (entity != null) {
			    // if web-service returns any text, check is to see response is in the form of HTML
			   response = EntityUtils.toString(entity);
			   // Upper-casing the whole reply is why every later tag name and entity is in
			   // capitals, and why the RESULTDESC shown to the user is too.
			   response=response.toUpperCase();
			    // An HTML page instead of XML means the call failed: a DOCTYPE start gives
			    // errMsg1, an error title gives errMsg2, and no checksum check is made.
			    if(response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
			    	
			    
			   if(response.toUpperCase().startsWith("<!DOCTYPE")){
				   message=getResources().getString(R.string.errMsg1);
			   } else {
    			   message=getResources().getString(R.string.errMsg2);
				}
			   handler.sendEmptyMessage(0);
			   return;
			    }
			}


		

		// entities are decoded in a copy; the tag lookups below read the verified part of that copy
		String unescaped=replaceAllOccurrences(response, "&LT;", "<");
		unescaped=replaceAllOccurrences(unescaped, "&GT;", ">");
		// &AMP; is decoded last so each entity is decoded only once: &AMP;LT; becomes &LT;, not <.
		unescaped=replaceAllOccurrences(unescaped, "&AMP;", "&");
		
		// verifying checksum to ensure validity of incoming xml message
	String responseToCheck="<VSTLRESPONSE>"+getXmlTagValue(unescaped,"VSTLRESPONSE")+"</VSTLRESPONSE>";
		
		// The VSTLRESPONSE body is rewrapped in its tags and hashed with sha512Safe, then compared
		// ignoring case because the reply was upper-cased; if VSTLCHECKSUM is not found past
		// position 0, the digest is compared to the literal 0 instead.
		if (!sha512Safe(responseToCheck).equalsIgnoreCase((response.indexOf("VSTLCHECKSUM") > 0 ? getXmlTagValue(unescaped,"VSTLCHECKSUM"): "0"))) {
			// checksum mismatch
			message=getResources().getString(R.string.errMsg4);
			handler.sendEmptyMessage(0);
			return;
		}
		

		//extract all required tags from response and handle errors/success
		if(getXmlTagValue(responseToCheck,"RESULTCODE").equals("0")){
			  // if response is successful
			  // construction of success message and set flag
			   message=getResources().getString(R.string.fundsuccemsg)+getXmlTagValue(responseToCheck,"SCROLLID");
			   // RESULTCODE 0 counts as success: the message is fundsuccemsg followed directly by
			   // the reply's SCROLLID, with no separator added.
			   success=true;
			   
			    handler.sendEmptyMessage(0);
				return;
				
			}
			
			else {
				 // response is not successful
				   // construction of error and set flag
				success=false;
			   // Any other RESULTCODE shows the reply's RESULTDESC as sent, in capitals.
			   message=getXmlTagValue(responseToCheck,"RESULTDESC");
			   handler.sendEmptyMessage(0);
				return;
			}
		} catch (ClientProtocolException c) {
			// Each failure sets a message specific to its catch and still notifies the Handler, so
			// the progress dialog is dismissed on these paths too.
			message=getResources().getString(R.string.errMsg7);
			c.printStackTrace();
			handler.sendEmptyMessage(0);
			return;
			
		} catch (ConnectTimeoutException c) {
			message=getResources().getString(R.string.errMsg6);
			c.printStackTrace();
			handler.sendEmptyMessage(0);
			return;
			
		} catch (Exception c) {
			message=getResources().getString(R.string.errMsg5);
			c.printStackTrace();
			handler.sendEmptyMessage(0);
			return;
			
		} finally {
			// Runs after every return above, shutting down the client's connections whether or not
			// the request succeeded.
			if (client != null)
				client.getConnectionManager().shutdown();
		}

				}
			};
			t.start();
}
});



final Button cancelBtn=(Button)findViewById(R.id.btnCancel);
cancelBtn.setOnClickListener(new View.OnClickListener(){

	@Override
	public void onClick(View v) {
		
		
		// Restores the opening state: every value field, input, label and the message are emptied,
		// success is cleared and frame1 is shown again.
		drAcNo="";
		creditMobileNo="";
		transfertononac.this.benNationalId="";
		transfertononac.this.amount="";
		transfertononac.this.particulars="";
		transfertononac.this.trnPin="";
		scrollId="";
		
		
		messageView.setText("");
		success=false;
		accountSpinner.setSelection(0);
		benMobileNo.setText("");
		benNationalId.setText("");
		amount.setText("");
		particulars.setText("");
		trnPin.setText("");
		lblDrAcNo.setText("");
	    lblBenMobileNo.setText("");
	    lblBenNationalId.setText("");
	    lblAmount.setText("");
	    lblParticulars.setText("");
	    frame1.setVisibility(View.VISIBLE);
		frame2.setVisibility(View.GONE);
		accountSpinner.requestFocus(0);
	}

});

}

 /**
  * Only delegates to the superclass, as do onResume, onRestart and onDestroy.
  */
 @Override
   public void onPause() {
	        super.onPause();
	    }

   @Override
  protected void onResume() {
	        super.onResume();
	    }

  @Override
  protected void onRestart() {
		super.onRestart();
	}
  @Override
	 protected void onDestroy() {
		super.onDestroy();
}




 /**
  * Builds the first-step XML with GENPIN 1, an empty TSCROLLID and currentUserId in TPIN; the
  * mobile number, national id and amount are HTML-escaped, and each call draws a new UUID for
  * UNIQUEREQNO.
  */
 final String buildWithdrawalRequest() {
	return    "<VSTLREQUEST>"+
            "<REQUESTTYPE>"+"CARDLESSWITHDRAWAL"+"</REQUESTTYPE>"+
            "<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
            "<PROGID>"+"141"+"</PROGID>"+
            "<CHANNEL>"+"MB"+"</CHANNEL>"+
            "<SUBCHANNEL>"+"MB"+"</SUBCHANNEL>"+
            "<APPSERVLOG>"+"APP1"+"</APPSERVLOG>"+
            "<USERIDLOG>"+currentUserId+"</USERIDLOG>"+
            "<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"+
            "<CUSTID>"+customerId+"</CUSTID>"+
            "<TPIN>"+currentUserId+"</TPIN>"+
            "<TSCROLLID>"+""+"</TSCROLLID>"+
			"<DRACNO>"+drAcNo+"</DRACNO>"+
			"<CREDITMOBILENO>"+TextUtils.htmlEncode(creditMobileNo)+"</CREDITMOBILENO>"+
			"<NATIONALID>"+TextUtils.htmlEncode(benNationalId)+"</NATIONALID>"+
			"<AMOUNT>"+TextUtils.htmlEncode(amount)+"</AMOUNT>"+
			"<GENPIN>"+"1"+"</GENPIN>"+
			"<GENTRN>"+"0"+"</GENTRN>"+
			
			sessionTags+
        "</VSTLREQUEST>"; 

}

 /**
  * Follows the same layout as buildWithdrawalRequest but sends GENPIN 0, TSCROLLID from scrollId
  * and xorEncodeBase64 of the entered PIN in TPIN; both builders append sessionTags before the
  * closing tag.
  */
 private String buildConfirmRequest() {
	return     "<VSTLREQUEST>"+
            "<REQUESTTYPE>"+"CARDLESSWITHDRAWAL"+"</REQUESTTYPE>"+
            "<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
            "<PROGID>"+"141"+"</PROGID>"+
            "<CHANNEL>"+"MB"+"</CHANNEL>"+
            "<SUBCHANNEL>"+"MB"+"</SUBCHANNEL>"+
            "<APPSERVLOG>"+"APP1"+"</APPSERVLOG>"+
            "<USERIDLOG>"+currentUserId+"</USERIDLOG>"+
            "<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"+
            "<CUSTID>"+customerId+"</CUSTID>"+
            "<TPIN>"+xorEncodeBase64(trnPin)+"</TPIN>"+
            "<TSCROLLID>"+scrollId+"</TSCROLLID>"+
			"<DRACNO>"+drAcNo+"</DRACNO>"+
			"<CREDITMOBILENO>"+TextUtils.htmlEncode(creditMobileNo)+"</CREDITMOBILENO>"+
			"<NATIONALID>"+TextUtils.htmlEncode(benNationalId)+"</NATIONALID>"+
			"<AMOUNT>"+TextUtils.htmlEncode(amount)+"</AMOUNT>"+
			"<GENPIN>"+"0"+"</GENPIN>"+
			"<GENTRN>"+"0"+"</GENTRN>"+
			
			sessionTags+
      "</VSTLREQUEST>"; 

}
  }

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
import android.widget.TableLayout;
import android.widget.TextView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Two-step screen for opening a virtual account. frameLayout1 collects the scheme and mobile
 * number, and frameLayout2 takes the OTP and confirms. Both panels are hidden after a successful
 * open.
 */
public class openvirtualac extends SessionActivity {

	/* Scheme type lists */
	public static ArrayList<String> accountCodes = new ArrayList<>();
	public static ArrayList<String> accountNames = new ArrayList<>();

	/* Views */
	ProgressDialog progressDialog102;
	TextView messageView;
	ArrayAdapter<String> schemeAdapter;

	/* Request */
	String requestXml = "";
	String requestSignature = "";

	/* Response */
	String responseXml = null;
	String statusMessage = null;

	/* General */
	volatile Integer loadDone = 0;
	String schemeCode = null;
	String schemeName = null;
	String mobileNo = null;
	String otpPin = null;

	String emailSent = null;
	String smsSent = null;
	String otpId = null;

	/* Booleans */
	Boolean requestSucceeded = false;
	/**
	 * SubmitClickListener16 sets this only when the server reports the OTP went out by SMS or email.
	 * Confirm demands an OTP only while it is true.
	 */
	Boolean otpRequired = false;


	@Override
    public void onCreate(Bundle savedInstanceState) {
    	
		super.onCreate(savedInstanceState);
        // Inflation, the progress dialog and the alert box all use the parent activity's context
        // where this screen runs inside a parent activity (host()).
        setContentView(LayoutInflater.from(host()).inflate(R.layout.openvirtualac, null));

        /* TextBoxes */
        statusMessage = "";
        messageView = (TextView)findViewById(R.id.strMsg);

        // Creating a thread to load the scheme type...
        Thread loadAccountsThread = new Thread() {
            public void run() {
				try {
					loadAccountTypes();
				}
				catch (Exception e) {
					messageView.setText(R.string.errMsg5);
					loadDone = 1;
				}

            }
        };
        loadAccountsThread.start();

		// Blocks onCreate until loadAccountTypes or the thread's catch sets loadDone to 1. Any
		// new exit path from loadAccountTypes must also set it, or this loop never ends.
		while(loadDone < 1) { ; }

        /* Spinner code */
        Spinner spinner = (Spinner)findViewById(R.id.cmbScheme);
		// The adapter is backed by the static accountNames list, so spinner position N maps to
		// accountCodes.get(N).
		schemeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, accountNames);
        schemeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(schemeAdapter);
        spinner.setClickable(true);
        spinner.requestFocus(0);

        /* Frame Layout */
        final FrameLayout frameLayout1 = (FrameLayout)findViewById(R.id.frameLayout1);
        final FrameLayout frameLayout2 = (FrameLayout)findViewById(R.id.frameLayout2);

        /* EditTexts */
        final EditText txtMobileNo = (EditText)findViewById(R.id.txtMobileNo);
        final EditText txtOTPPin = (EditText)findViewById(R.id.txtOTPPin);

        /* TextViews */
        final TextView txtCnfScheme = (TextView)findViewById(R.id.txtCnfScheme);
        final TextView txtCnfMobileNo = (TextView)findViewById(R.id.txtCnfMobileNo);

        /* Tables */
        final TableLayout tblOTP = (TableLayout)findViewById(R.id.tblOTP);

        /* Initialize */
		frameLayout1.setVisibility(View.VISIBLE);
		frameLayout2.setVisibility(View.GONE);

		// Prefilled from customerMobileNo. Cancel and a successful OTP request restore the same
		// value.
		txtMobileNo.setText(customerMobileNo);

		schemeCode = "";
		schemeName = "";
		mobileNo = "";
		otpPin = "";

		emailSent = "";
		smsSent = "";
		otpId = "";

        /* Progress dialog box */
        progressDialog102 = new ProgressDialog(host());
        progressDialog102.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog102.setTitle(R.string.bank_name);
        progressDialog102.setIndeterminate(true);
        progressDialog102.setIcon(R.drawable.icon);
        // Not cancelable, so the user cannot leave the dialog while a request runs. Every handler
        // path dismisses it.
        progressDialog102.setCancelable(false);

		/* Sign Out Button... */
		final ImageView imageViewSignOut = (ImageView)findViewById(R.id.imageViewSignOut);
		imageViewSignOut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				/* Display Exit confirmation box */
				showExitDialog(openvirtualac.this);
			}
		});

		/* Home Button... */
		final ImageView imageViewHome = (ImageView)findViewById(R.id.imageViewHome);
		imageViewHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				finish();
			}
		});

		/* Message Alert */
		final AlertDialog.Builder alertbox = new AlertDialog.Builder(host());
		alertbox.setTitle(R.string.bank_name);
		alertbox.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

			/* Do nothing on 'OK' click... */
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});

		/* Button on click...Next... */
		final Button btnSubmit = (Button)findViewById(R.id.btnSubmit);
		// Step one (validation and the OTP request) lives in SubmitClickListener16, which writes
		// schemeCode, mobileNo, otpId and otpRequired back into this activity.
		btnSubmit.setOnClickListener(new SubmitClickListener16(this,alertbox,spinner,txtMobileNo,frameLayout1,frameLayout2,
				txtCnfScheme,txtCnfMobileNo,txtOTPPin,tblOTP));

		/* Button on click...Confirm... */
		final Button btnConfirm = (Button)findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				/* Check for network coverage */
				if (!isNetworkAvailable(host())) {

					alertbox.setMessage(R.string.connotavailable);
					alertbox.show();
					return;
				}

				/* Validate inputs */
				if (otpRequired && txtOTPPin.getText().toString().length() == 0) {

					alertbox.setMessage(R.string.plsEnterOTP);
					alertbox.show();
					txtOTPPin.requestFocus();
					otpPin = "";
					return;
				}
				otpPin = txtOTPPin.getText().toString();

				/* Show progress dialog box */
				progressDialog102.show();

				/* Prepare a handler. When this thread finishes executing a request, it will invoke this handler */
		    	final Handler handler = new Handler() {

		            public void handleMessage(Message msg) {

		            	progressDialog102.dismiss();
		            	// On failure the OTP panel stays open with a cleared OTP so the user can
		            	// retry. On success both panels are hidden and only the message remains.
		            	if (requestSucceeded == false) {

		    	        	txtOTPPin.setText("");
		    	        	frameLayout1.setVisibility(View.GONE);
			            	frameLayout2.setVisibility(View.VISIBLE);
		            	}
		            	else {

							txtOTPPin.setText("");
		    	        	frameLayout1.setVisibility(View.GONE);
			            	frameLayout2.setVisibility(View.GONE);
		            	}
		            	messageView.setText(statusMessage);
		            }
		    	};

				/* Start a thread to create a new virtual account */
		        Thread openAccountThread = new Thread() {

		        	public void run() {

		        		HttpClient httpClient = null;
		        		try {

		        			// Reset before each attempt so every failure path reports
		        			// requestSucceeded false and a fresh statusMessage.
		        			statusMessage = "";
		        			requestSucceeded = false;
		        			// Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
		        			responseXml = null;

		        			/* Get Request XML and signature and append the signature to the request XML */
		        			requestXml = buildOpenAccountRequest();
		        			// The checksum is computed over the request XML before it is appended.
		        			// Swapping these two lines would make the checksum cover itself.
		        			requestSignature = sha512Safe(requestXml);
		    				requestXml = appendChecksum(requestXml, requestSignature);

		        			/* Post request to server for processing */
		            		httpClient = new DefaultHttpClient();
		        			HttpParams params = httpClient.getParams();
		            		// 120000 ms, which is two minutes, for both connecting and waiting on
		            		// the socket.
		            		HttpConnectionParams.setConnectionTimeout(params, 120000);
		            		HttpConnectionParams.setSoTimeout(params, 120000);

		            		HttpPost httpPost = new HttpPost("https://ebanking.example/cbsmwwebservice/Accounts.asmx/OpenVirtualAccount");
		                    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		                    // The server reads the whole signed XML from the single form field
		                    // strRequest, encoded as UTF-8.
		                    pairs.add(new BasicNameValuePair("strRequest", requestXml));
		                    httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

                            HttpResponse server_response = httpClient.execute(httpPost);
		                    HttpEntity resEntity = server_response.getEntity();
		                    if (resEntity != null) {

		                    	// The whole response is upper-cased, so tag names passed to
		                    	// getTagValue must be upper-case. Returned values such as SCROLLID
		                    	// and RESULTDESC come back upper-cased as well.
		                    	responseXml = EntityUtils.toString(resEntity).toUpperCase();

		                    	// An HTML page instead of XML means a server-side error: a DOCTYPE
		                    	// page shows errMsg1 and an HTML error title shows errMsg2.
		                    	if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {

		                    		if (responseXml.toUpperCase().startsWith("<!DOCTYPE"))
		                    			statusMessage = getResources().getString(R.string.errMsg1);
		                    		else
		                    			statusMessage = getResources().getString(R.string.errMsg2);

		                			/* Stop indeterminate progressbar and dismiss busy alert box */
		                			handler.sendEmptyMessage(0);
		                			return;
		                    	}
		                    }

							/* Analyze the response and show the status to user */
							if (getTagValue(responseXml, "RESULTCODE").equals("0")) {

								statusMessage = getResources().getString(R.string.fundsuccemsg) + getTagValue(responseXml, "SCROLLID");
								requestSucceeded = true;

								/* Stop indeterminate progressbar and dismiss busy alert box */
								handler.sendEmptyMessage(0);
							}
							else {

								requestSucceeded = false;
								statusMessage = getTagValue(responseXml, "RESULTDESC");

								/* Stop indeterminate progressbar and dismiss busy alert box */
								handler.sendEmptyMessage(0);
							}
		        		}
		        		catch (ClientProtocolException e) {

		        			e.printStackTrace();
		        			statusMessage = getResources().getString(R.string.errMsg7);

		    				/* Stop indeterminate progressbar and dismiss busy alert box */
		        			handler.sendEmptyMessage(0);
		        		}
		        		catch (ConnectTimeoutException  e) {

		        			e.printStackTrace();
		        			statusMessage = getResources().getString(R.string.errMsg6);

		    				/* Stop indeterminate progressbar and dismiss busy alert box */
		        			handler.sendEmptyMessage(0);
		        		}
		        		catch (Exception e) {

		        			e.printStackTrace();
		        			statusMessage = getResources().getString(R.string.errMsg5);

		    				/* Stop indeterminate progressbar and dismiss busy alert box */
		        			handler.sendEmptyMessage(0);
		        		}
		        		finally {
		        			if (httpClient != null)
		        				httpClient.getConnectionManager().shutdown();
		        		}
		        	}
		        };
		        // Every branch of this thread, including each catch, ends with
		        // handler.sendEmptyMessage(0). The progress dialog is dismissed only through that
		        // message.
		        openAccountThread.start();
			}
		});

		/* Button on click...Cancel... */
		final Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				/* Initialize scheme type and mobile no.; Also maintain View states accordingly */
				schemeCode = "";
	            schemeName = "";
	            mobileNo = "";
	            otpPin = "";
	            smsSent = "";
	            emailSent = "";
	            otpId = "";

	            messageView.setText("");
	            requestSucceeded = false;

	            /* Display the Mobile No. and input field */
	            spinner.setSelection(0);
	            txtMobileNo.setText(customerMobileNo);
	            txtOTPPin.setText("");
	            txtCnfScheme.setText("");
	            txtCnfMobileNo.setText("");
	            
	            frameLayout1.setVisibility(View.VISIBLE);
	            frameLayout2.setVisibility(View.GONE);

	            spinner.requestFocus(0);
				return;
			}
		});
    }
    
    @Override
    protected void onDestroy() {

        super.onDestroy();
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

    @Override
	protected void onResume() {

		super.onResume();
	}

    /**
     * Must be called after SubmitClickListener16 has set schemeCode, mobileNo and otpId, and after
     * Confirm has set otpPin. The OTP travels only as xorEncodeBase64(otpPin), and only mobileNo
     * is HTML-encoded. A new UUID per call gives each attempt its own UNIQUEREQNO.
     */
    private String buildOpenAccountRequest() {

		return "<VSTLREQUEST>" +
				  "<REQUESTTYPE>" + "OpenVirtualAccount" + "</REQUESTTYPE>" +
				  "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
				  "<PROGID>" + "144" + "</PROGID>" +
				  "<CHANNEL>" + "MB" + "</CHANNEL>" +
				  "<SUBCHANNEL>" + "MB" + "</SUBCHANNEL>" +
				  "<APPSERVLOG>" + "APP1" + "</APPSERVLOG>" +
				  "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
				  "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
				  "<CUSTID>" + customerId + "</CUSTID>" +
				  "<EMAILID>" + custEmailId + "</EMAILID>" +
				  "<CELLNO>" + customerMobileNo + "</CELLNO>" +
				  "<PROVIDER>" + cellProviderId + "</PROVIDER>" +
				  "<BANKNAME></BANKNAME>" +
				  "<TPIN></TPIN>" +
				  "<EMAILPIN>" + xorEncodeBase64(otpPin) + "</EMAILPIN>" +
				  "<OTPID>" + otpId + "</OTPID>" +
				  "<USERTYPE>" + "P" + "</USERTYPE>" +
				  "<PRIMUSER></PRIMUSER>" +
				  "<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>" +
				  "<TRNDATE>" + workingDate + "</TRNDATE>" +
				  "<MODULETYPE>" + "23" + "</MODULETYPE>" +
				  "<ATTEMPTNO>" + "0" + "</ATTEMPTNO>" +
				  "<EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED>" +
				  "<SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ>" +
                  "<SCHEMECODE>" + schemeCode + "</SCHEMECODE>" +
                  "<MOBNO>" + TextUtils.htmlEncode(mobileNo) + "</MOBNO>" +
				  "<BRANCHCODE>" + customerBranchCode + "</BRANCHCODE>" +
				  "<GENPIN>" + "0" + "</GENPIN>" +
				  "<GENTRN>" + "0" + "</GENTRN>" +
				  sessionTags + "</VSTLREQUEST>";
    }

    /**
     * Package-private so SubmitClickListener16 can build the GENERALPINPROCESS request that asks the
     * server to send an OTP. It carries no scheme or mobile number.
     */
    final String buildGeneralPinRequest() {

        return "<VSTLREQUEST>" +
                  "<REQUESTTYPE>" + "GENERALPINPROCESS" + "</REQUESTTYPE>" +
                  "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                  "<PROGID>" + "144" + "</PROGID>" +
                  "<CHANNEL>" + "MB" + "</CHANNEL>" +
                  "<SUBCHANNEL>" + "MB" + "</SUBCHANNEL>" +
                  "<APPSERVLOG>" + "APP1" + "</APPSERVLOG>" +
                  "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
                  "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
                  "<CUSTID>" + customerId + "</CUSTID>" +
                  "<EMAILID>" + custEmailId + "</EMAILID>" +
                  "<CELLNO>" + customerMobileNo + "</CELLNO>" +
                  "<PROVIDER>" + cellProviderId + "</PROVIDER>" +
                  "<BANKNAME></BANKNAME>" +
                  "<USERTYPE>" + "P" + "</USERTYPE>" +
                  "<PRIMUSER></PRIMUSER>" +
                  "<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>" +
                  "<EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED>" +
                  "<SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ>" +
                  sessionTags + "</VSTLREQUEST>";
    }

    /**
     * Runs on a worker thread and asks for the account type list with VIRTUAL set to 1. It
     * rebuilds both static lists and sets loadDone to 1 on each of its own exit paths.
     */
    private void loadAccountTypes() throws IOException {

        /* Get Request XML and signature and append the signature to the request XML */
        requestXml= "<VSTLREQUEST>" +
        		"<REQUESTTYPE>" + "SBACOPENACTYPELIST" + "</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<PROGID>" + "144" + "</PROGID>" +
                "<CHANNEL>" + "MB" + "</CHANNEL>" +
                "<SUBCHANNEL>" + "MB" + "</SUBCHANNEL>" +
                "<APPSERVLOG>" + "APP1" + "</APPSERVLOG>" +
                "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
                "<BRANCHCODE>" + customerBranchCode + "</BRANCHCODE>" +
                "<CURRENCYCODE>" + "" + "</CURRENCYCODE>" +
                "<VIRTUAL>" + "1" + "</VIRTUAL>" +
                sessionTags + "</VSTLREQUEST>";

        requestSignature = sha512Safe(requestXml);
        requestXml = appendChecksum(requestXml, requestSignature);

        /* Post request to server for processing */
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 120000);
        HttpConnectionParams.setSoTimeout(params, 120000);

        HttpPost httpPost = new HttpPost("https://ebanking.example/cbsmwwebservice/Accounts.asmx/GetAccountTypeListForSBAccountOpening");
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("strRequest", requestXml));
        httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

		HttpEntity resEntity;
		try {
			resEntity = httpClient.execute(httpPost).getEntity();
			if (resEntity != null)
				responseXml = EntityUtils.toString(resEntity).toUpperCase();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
        if (resEntity != null) {

        	// An HTML error page leaves the lists as they were and just releases the wait in
        	// onCreate.
        	if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
        		loadDone = 1;
        		return;
        	}
        }

		/* Analyze the response and show the status to user */
        if (responseXml.indexOf("VSTLRESPONSE") > 0) {

            accountCodes.clear();
            // The placeholder at index 0 keeps spinner positions aligned with accountCodes, even
            // when RESULTCODE is not "0" and no schemes follow.
            accountCodes.add(0, "0");
            accountNames.clear();
            accountNames.add(0, getResources().getString(R.string.select1));

            if (getTagValue(responseXml, "RESULTCODE").equals("0")) {

            	// COUNT n means tags ALPHACODE1..ALPHACODEn and ACCOUNTNAME1..ACCOUNTNAMEn. For
            	// example, COUNT 2 yields lists of size 3 with the placeholder at 0.
            	int count = Integer.parseInt(getTagValue(responseXml, "COUNT"));
                for (int i = 1; i <= count; i++) {

                	accountCodes.add(i, getTagValue(responseXml, "ALPHACODE" + i));
                	accountNames.add(i, getTagValue(responseXml, "ACCOUNTNAME" + i));

                }
            }
            else {

                statusMessage = getTagValue(responseXml, "RESULTDESC");
                messageView.setText(statusMessage);
            }
            loadDone = 1;
        }
        else {
            loadDone = 1;
        }
    }
}

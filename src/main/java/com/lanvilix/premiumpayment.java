/*
 * Runs an insurance premium payment screen. A worker thread first loads the insurance company list
 * into three index-aligned static lists while onCreate waits on loadDone, and only then are the
 * spinners bound. The confirm button checks the network and the PIN fields, then a second worker
 * builds a VSTLREQUEST XML, appends a checksum, posts it as the strRequest form field, checks the
 * reply's checksum and reads RESULTCODE. Workers and UI share instance fields such as
 * statusMessage, paymentSuccess and responseXml, and results reach the views only through a
 * Handler message run on the UI thread.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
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

/**
 * Session values (currentUserId, customerId, sessionTags, workingDate and others) and helpers such
 * as sha512Safe, appendChecksum and getTagValue are not declared here, so they come from
 * SessionActivity or its ancestors.
 */
public class premiumpayment extends SessionActivity {

    /**
     * Index 0 of each list is a placeholder, and entry i of each list describes the same company,
     * so a spinner position can index all three.
     */
    public static ArrayList<String> companyCodes = new ArrayList<String>();
    public static ArrayList<String> companyNames = new ArrayList<String>();
    public static ArrayList<String> accountNumbers = new ArrayList<String>();
    /**
     * companyAdapter shows companyNames and accountAdapter shows operativeAccountNos; both are
     * built in onCreate after the company list has loaded.
     */
    ArrayAdapter<String> companyAdapter, accountAdapter;
    /**
     * Shared between the UI thread and the worker threads. statusMessage is written by a worker
     * and shown by the UI once loading ends or the handler runs.
     */
    String requestXml = "", checksum = "", responseXml = null, statusMessage = null;
    /**
     * Set to 1 by the loading path, which releases the wait loop in onCreate; volatile so the UI
     * thread sees the worker's write.
     */
    volatile Integer loadDone = 0;
    /**
     * Written by the payment worker before it sends its message; the handler reads it to pick
     * which frame stays visible.
     */
    Boolean paymentSuccess = false;
    TextView statusText;
    ProgressDialog progressDialog105;
    
    /**
     * Payment inputs read by buildPaymentRequest and buildOtpRequest. onCreate and the cancel
     * button set them to "", so concatenation yields empty tags rather than the text "null".
     */
    String companyName = null, companyCode = null, cracNo = null,
           debitAccountNo = null, policyNo = null, amount = null,
           trnPin = null, emailPin = null, emailSent = null, smsSent = null,
           scrollId = null;
    /**
     * When true, the confirm button also demands a value in the OTP field.
     */
    Boolean otpRequired = false;

    /**
     * Builds the payment request. A fresh random UUID makes each request number unique. The two
     * PINs pass through xorEncodeBase64, and only the policy number and amount are passed through
     * TextUtils.htmlEncode; other values are concatenated as they are.
     */
    private String buildPaymentRequest() {
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>INSUPREMIUMPAYMENT</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<PROGID>70</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>" +
                "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
                "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
                "<CUSTID>" + customerId + "</CUSTID>" +
                "<EMAILID>" + custEmailId + "</EMAILID>" +
                "<CELLNO>" + customerMobileNo + "</CELLNO>" +
                "<PROVIDER>" + cellProviderId + "</PROVIDER>" +
                "<BANKNAME></BANKNAME>" +
                "<TPIN>" + xorEncodeBase64(trnPin) + "</TPIN>" +
                "<EMAILPIN>" + xorEncodeBase64(emailPin) + "</EMAILPIN>" +
                "<TSCROLLID>" + scrollId + "</TSCROLLID>" +
                "<USERTYPE>P</USERTYPE>" +
                "<PRIMUSER></PRIMUSER>" +
                "<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>" +
                "<TRNDATE>" + workingDate + "</TRNDATE>" +
                "<MODULETYPE>10</MODULETYPE>" +
                "<ATTEMPTNO>0</ATTEMPTNO>" +
                "<EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED>" +
                "<SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ>" +
                "<COMPANYCODE>" + companyCode + "</COMPANYCODE>" +
                "<CRACNO>" + cracNo + "</CRACNO>" +
                "<DRACNO>" + debitAccountNo + "</DRACNO>" +
                "<POLICYNO>" + TextUtils.htmlEncode(policyNo) + "</POLICYNO>" +
                "<AMOUNT>" + TextUtils.htmlEncode(amount) + "</AMOUNT>" +
                "<GENPIN>0</GENPIN>" +
                "<GENTRN>0</GENTRN>" +
                sessionTags +
                "</VSTLREQUEST>";
    }

    /**
     * Same layout as buildPaymentRequest, except TPIN carries currentUserId, EMAILPIN and
     * TSCROLLID are empty, and GENPIN is 1 instead of 0.
     */
    final String buildOtpRequest() {
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>INSUPREMIUMPAYMENT</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<PROGID>70</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>" +
                "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
                "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
                "<CUSTID>" + customerId + "</CUSTID>" +
                "<EMAILID>" + custEmailId + "</EMAILID>" +
                "<CELLNO>" + customerMobileNo + "</CELLNO>" +
                "<PROVIDER>" + cellProviderId + "</PROVIDER>" +
                "<BANKNAME></BANKNAME>" +
                "<TPIN>" + currentUserId + "</TPIN>" +
                "<EMAILPIN></EMAILPIN>" +
                "<TSCROLLID></TSCROLLID>" +
                "<USERTYPE>P</USERTYPE>" +
                "<PRIMUSER></PRIMUSER>" +
                "<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>" +
                "<TRNDATE>" + workingDate + "</TRNDATE>" +
                "<MODULETYPE>10</MODULETYPE>" +
                "<ATTEMPTNO>0</ATTEMPTNO>" +
                "<EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED>" +
                "<SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ>" +
                "<COMPANYCODE>" + companyCode + "</COMPANYCODE>" +
                "<CRACNO>" + cracNo + "</CRACNO>" +
                "<DRACNO>" + debitAccountNo + "</DRACNO>" +
                "<POLICYNO>" + TextUtils.htmlEncode(policyNo) + "</POLICYNO>" +
                "<AMOUNT>" + TextUtils.htmlEncode(amount) + "</AMOUNT>" +
                "<GENPIN>1</GENPIN>" +
                "<GENTRN>0</GENTRN>" +
                sessionTags +
                "</VSTLREQUEST>";
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Inflated with the application context rather than this activity.
        View view = LayoutInflater.from(ControlApplication.appContext).inflate(R.layout.premiumpayment, null);
        setContentView(view);
        // Reset before the loader starts, so a load that ends without setting a message leaves the
        // status line empty.
        statusMessage = "";
        statusText = (TextView) findViewById(R.id.strMsg);
        
        //---get list of insurance companies---
        new Thread() {
            public void run() {
                try {
                    // Any exception from the loader, including a NullPointerException from a
                    // missing reply, lands in the catch below, which still sets loadDone so the
                    // wait ends.
                    fetchInsuranceCompanies();
                } catch (Exception e1) {
                    statusMessage = getResources().getString(R.string.errMsg5);
                    loadDone = 1;
                }
            }
        }.start();
        
        // wait until the company list has been loaded
        do {  } 
        while (loadDone<1);  
        // Reached only after loadDone is set, so statusMessage holds whatever the loader left: ""
        // on success, RESULTDESC on a non-zero result, or errMsg5 on an exception.
        statusText.setText(statusMessage);

        // The spinner is backed by companyNames; position 0 is the placeholder added by
        // fetchInsuranceCompanies.
        Spinner spinner_selectinsnce = (Spinner) findViewById(R.id.InsCompany);

        //Load data for spinner select insurance from list
        companyAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item,
                companyNames);
        companyAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        spinner_selectinsnce.setAdapter(companyAdapter);

        spinner_selectinsnce.setClickable(true);
        spinner_selectinsnce.requestFocus(0);

        Spinner spinner_debitaccn = (Spinner) findViewById(R.id.DebitAccNo);

        //Load data for spinner select debit account no
        accountAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item,
                operativeAccountNos);
        accountAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_debitaccn.setAdapter(accountAdapter);

        spinner_debitaccn.setClickable(true);
        spinner_debitaccn.requestFocus(0);

        final FrameLayout flayout1 = (FrameLayout) findViewById(R.id.frameLayout1);
        final FrameLayout flayout2 = (FrameLayout) findViewById(R.id.frameLayout2);

        final EditText txtPolicyNo = (EditText) findViewById(R.id.txtPolicyNo);
        final EditText txtAmount = (EditText) findViewById(R.id.txtAmount);
        final EditText txtTrnPin = (EditText) findViewById(R.id.txtTrnPin);
        final EditText txtOTPPin = (EditText) findViewById(R.id.txtOTPPin);

        final TextView lblvInsCmp = (TextView) findViewById(R.id.lblvInsCmp);
        final TextView lblvDrAcNo = (TextView) findViewById(R.id.lblvDrAcNo);
        final TextView lblvPolicyNo = (TextView) findViewById(R.id.lblvPolicyNo);
        final TextView lblvAmount = (TextView) findViewById(R.id.lblvAmount);

        final TableLayout tblOTP = (TableLayout) findViewById(R.id.tblOTP);

        // Starts in entry mode: flayout1 is shown and flayout2 is hidden. The handler and the
        // cancel button switch between these two frames.
        flayout1.setVisibility(View.VISIBLE);
        flayout2.setVisibility(View.GONE);
        
        companyName = "";
        companyCode = "";
        cracNo = "";
        debitAccountNo = "";
        policyNo = "";
        amount = "";
        trnPin = "";
        emailPin = "";
        emailSent = "";
        smsSent = "";
        scrollId = "";

        // Not cancelable, so it stays up until the payment handler dismisses it.
        progressDialog105 = new ProgressDialog(ControlApplication.appContext);
        progressDialog105.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog105.setTitle(R.string.bank_name);
        progressDialog105.setIndeterminate(true);
        progressDialog105.setIcon(R.drawable.icon);
        progressDialog105.setCancelable(false);

        ImageView imgSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
        imgSignOut.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(premiumpayment.this,
                        " Logging Out ... ", Toast.LENGTH_SHORT).show();
                // Sleeps four 50 ms steps (200 ms) so the toast can appear. The finally block
                // kills this process even if the sleep is interrupted.
                new Thread() {
                    public void run() {
                        int waited = 0;
                        try {
                            while (waited < 200) {
                                sleep(50);
                                waited += 50;
                            }
                        } catch (InterruptedException e) {
                        } finally {
                            Process.killProcess(Process.myPid());
                        }
                    }
                }.start();
            }

        });
        
        ImageView imgHome = (ImageView) findViewById(R.id.imageViewHome);
        imgHome.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Hands the back action to whatever host() returns.
                host().onBackPressed();
            }
        });
        

        // One builder is shared by every validation message. Each use sets the message and then
        // calls show, which builds a new dialog.
        final AlertDialog.Builder alertbox = new AlertDialog.Builder(
                ControlApplication.appContext);
        alertbox.setTitle(R.string.bank_name);
        alertbox.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        
        Button btn = (Button) findViewById(R.id.button1);
        // PayClickListener2 gets the spinners, inputs, frames and summary labels; what it does
        // with them is defined in that class.
        btn.setOnClickListener(new PayClickListener2(this,  alertbox,  spinner_selectinsnce,
                spinner_debitaccn, txtPolicyNo, txtAmount, flayout1, flayout2,
                lblvInsCmp, lblvDrAcNo, lblvPolicyNo, lblvAmount, txtTrnPin, tblOTP));

        Button btnok = (Button) findViewById(R.id.btnconfirm);
        btnok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: connectivity, then transaction PIN, then OTP. The first
                // failure shows the alert and stops, so no request is sent.
                if (!isNetworkAvailable(premiumpayment.this)) {        
                    alertbox.setMessage(R.string.connotavailable);
                    alertbox.show();
                }
                else if (txtTrnPin.getText().toString().length() == 0) {
                	alertbox.setMessage(R.string.plsentertrnpin1);
                    alertbox.show();
                    txtTrnPin.requestFocus();
                    trnPin = "";
                }
                else if (otpRequired && txtOTPPin.getText().toString().length() == 0) {
                	alertbox.setMessage(R.string.plsEnterOTP);
                    alertbox.show();
                    txtOTPPin.requestFocus();
                    emailPin = "";
                }
                else {
                	// The PINs are copied into fields only after validation, so
                	// buildPaymentRequest reads what was just entered.
                	trnPin = txtTrnPin.getText().toString();
                	emailPin = txtOTPPin.getText().toString();
                	
                	progressDialog105.show();

                	// Created inside onClick on the UI thread, so handleMessage runs there and can
                	// touch views the worker must not.
                	Handler handler = new Handler() {
                		 
                        @Override
                        public void handleMessage(Message msg) {
                        	progressDialog105.dismiss();
                        	
                        	// On failure both PIN boxes are cleared and flayout2 is shown. On
                        	// success both frames are hidden, leaving only the status text.
                        	if (!paymentSuccess) {
                        		txtTrnPin.setText("");
                        		txtOTPPin.setText("");
                        		flayout1.setVisibility(View.GONE);
                        		flayout2.setVisibility(View.VISIBLE);
                        	}
                        	else {
                        		flayout1.setVisibility(View.GONE);
                        		flayout2.setVisibility(View.GONE);
                        		txtTrnPin.setText("");
                        		txtOTPPin.setText("");
                        	}
                        	
                        	statusText.setText(statusMessage);
                        }
                    };

                	new Thread() {
                		public void run() {
                			HttpClient httpclient = null;
                			try {
                				// Both are reset first so a previous run's result cannot leak into
                				// this one.
                				statusMessage = "";
                				paymentSuccess = false;
                				// Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
                				responseXml = null;

                				requestXml = premiumpayment.this.buildPaymentRequest();

                				// The checksum covers the request built just above and is appended
                				// by appendChecksum before sending.
                				checksum = sha512Safe(requestXml);

                				requestXml=appendChecksum(requestXml,checksum);
                				
                    			httpclient = new DefaultHttpClient();

                    	        HttpParams httpParameters = httpclient.getParams();

                    	        // Both the connect timeout and the socket read timeout are 120000
                    	        // ms, two minutes each.
                    	        HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);

                    	        HttpConnectionParams.setSoTimeout(httpParameters, 120000);

                				HttpPost httppost = new HttpPost("https://ebanking.example/cbsmwwebservice/Accounts.asmx/InsurancePremiumPayment");

                					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                					// The XML is sent as a single URL-encoded form field named
                					// strRequest, in UTF-8.
                					nameValuePairs.add(new BasicNameValuePair("strRequest",requestXml));
                					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

                					HttpEntity response = httpclient.execute(httppost).getEntity();

                					if (response != null) {
                						// The whole reply is upper-cased, so every later tag and
                						// entity lookup uses upper-case names.
                						responseXml = EntityUtils.toString(response).toUpperCase();
                						// A reply beginning with a DOCTYPE or an HTML error title
                						// is treated as a server page, not a VSTLRESPONSE; DOCTYPE
                						// maps to errMsg1 and the HTML error to errMsg2.
                						if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                							if (responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                								statusMessage = getResources().getString(R.string.errMsg1);
                							}
                							else {
                								statusMessage = getResources().getString(R.string.errMsg2);
                							}
                							handler.sendEmptyMessage(0);
                							return;
                						}
                					}//end if (response != null) {

                					// Entities are already upper case, hence &LT;. &AMP; is
                					// replaced last so escaping is undone only once: "&AMP;LT;"
                					// becomes "&LT;", not "<".
                					String decodedXml=replaceAllOccurrences(responseXml,"&LT;","<");
                					decodedXml=replaceAllOccurrences(decodedXml,"&GT;",">");
                					decodedXml=replaceAllOccurrences(decodedXml,"&AMP;","&");
                					// the response checksum is computed and compared with the one received
                					String responseChecksum = sha512Safe("<VSTLRESPONSE>" + getXmlTagValue(decodedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");
                					// The check runs only when VSTLCHECKSUM appears after the
                					// first character. The VSTLRESPONSE body is rewrapped, hashed
                					// and compared ignoring case, since the received value was
                					// upper-cased.
                					if (responseXml.indexOf("VSTLCHECKSUM") > 0 && !responseChecksum.equalsIgnoreCase(getXmlTagValue(decodedXml, "VSTLCHECKSUM"))) {
                						statusMessage = getResources().getString(R.string.errMsg4);
                						handler.sendEmptyMessage(0);
                						return;
                					}
                					
                                    // Tags are read from responseXml, the upper-cased text before
                                    // entity decoding. RESULTCODE "0" means success, and SCROLLID
                                    // is appended to the success message.
                                    if (getTagValue(responseXml,"RESULTCODE").equals("0")) {
                                        statusMessage = getResources().getString(R.string.fundsuccemsg) + " " + getTagValue(responseXml,"SCROLLID");
                						paymentSuccess = true;
                						handler.sendEmptyMessage(0);
                						return;
                					}//end if (getTagValue(responseXml,"RESULTCODE").equals("0")) {
                					else {
                						paymentSuccess = false;
                						statusMessage = getTagValue(responseXml,"RESULTDESC");
                						handler.sendEmptyMessage(0);
                						return;
                					}
                				}
                				catch (ClientProtocolException e) {
                					e.printStackTrace();
                					statusMessage = getResources().getString(R.string.errMsg7);
                				} 
                				catch (ConnectTimeoutException e) {
                					e.printStackTrace();
                					statusMessage = getResources().getString(R.string.errMsg6);
                				} 
                				catch (Exception e) {
                					e.printStackTrace();
                					statusMessage = getResources().getString(R.string.errMsg5);
                				}
                				finally {
                					// httpclient stays null if the request building or checksum
                					// step threw, so the null check avoids a second exception
                					// here.
                					if (httpclient != null)
                						httpclient.getConnectionManager().shutdown();
                				}

                				// Catch paths fall through to here, so failures also reach the
                				// handler, which dismisses the progress dialog.
                				handler.sendEmptyMessage(0);
                				return;
                			}
                		}.start();
                }//end if (txtTrnPin.getText().toString().length() == 0) {...
            }//end public void onClick(View v) {
        });//end btnok.setOnClickListener(new OnClickListener() {
 
        Button btnCancel = (Button) findViewById(R.id.btncancel);
        btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Returns the form to its starting state: fields emptied, spinners back to
                        // position 0 (the placeholder entry), labels cleared and flayout1 shown
                        // again.
                        companyName = "";
                        companyCode = "";
                        cracNo = "";
                        debitAccountNo = "";
                        policyNo = "";
                        amount = "";
                        trnPin = "";
                        emailPin = "";
                        smsSent = "";
                        emailSent = "";
                        scrollId = "";

                        statusText.setText("");
                        paymentSuccess = false;
                        spinner_selectinsnce.setSelection(0);
                        spinner_debitaccn.setSelection(0);
                        txtPolicyNo.setText("");
                        txtAmount.setText("");
                        txtTrnPin.setText("");
                        txtOTPPin.setText("");
                        lblvInsCmp.setText("");
                        lblvDrAcNo.setText("");
                        lblvPolicyNo.setText("");
                        lblvAmount.setText("");
                        flayout1.setVisibility(View.VISIBLE);
                        flayout2.setVisibility(View.GONE);
                        spinner_selectinsnce.requestFocus(0);
                    }
                });

    }
    
    /**
     * Runs on the loader thread. Every normal return sets loadDone; exceptions propagate to the
     * thread's catch in onCreate, which sets it instead.
     */
    private void fetchInsuranceCompanies() throws IOException {
		// The lists are static, so they are cleared and re-seeded with a placeholder at index 0 on
		// each load.
		companyCodes.clear();
		companyCodes.add(0, "0");
		companyNames.clear();
		companyNames.add(0, getResources().getString(R.string.select1));
		accountNumbers.clear();
		accountNumbers.add(0, "0");
        
		// A shorter request than the payment one: only identity, channel and session tags,
		// followed by the appended checksum.
		requestXml = 
			 "<VSTLREQUEST>" +
			 "<REQUESTTYPE>INSURANCECOMPANYLIST</REQUESTTYPE>" +
			 "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
			 "<PROGID>70</PROGID>" +
			 "<CHANNEL>MB</CHANNEL>" +
			 "<SUBCHANNEL>MB</SUBCHANNEL>" +
			 "<APPSERVLOG>APP1</APPSERVLOG>" +
			 "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
			 sessionTags +
			 "</VSTLREQUEST>";
		
		checksum = sha512Safe(requestXml);
		requestXml=appendChecksum(requestXml,checksum);

		HttpClient httpclient = new DefaultHttpClient();

        HttpParams httpParameters = httpclient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
        HttpConnectionParams.setSoTimeout(httpParameters, 120000);

        HttpPost httppost = new HttpPost("https://ebanking.example/cbsmwwebservice/Accounts.asmx/GetIBInsuranceCompList");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("strRequest",requestXml));
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

		HttpEntity response;
		try {
			// If execute throws, the finally still shuts the client down and the exception
			// propagates. responseXml is assigned only when an entity exists; otherwise it keeps
			// its earlier value, null on first load, which makes the indexOf below throw.
			response = httpclient.execute(httppost).getEntity();
			if (response != null)
				responseXml = EntityUtils.toString(response).toUpperCase();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		if (response != null) {
			// Server error pages end loading with only the placeholders and the "" status set in
			// onCreate.
			if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
				loadDone = 1;
				return;
			}
		}//end if (response != null) {

		// VSTLRESPONSE must appear after the first character, otherwise the reply is ignored the
		// same way.
		if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
			loadDone = 1;
			return;
		}
		else {
			String resultCode = getTagValue(responseXml,"RESULTCODE");
            
            if (resultCode.equals("0")) {
            	// COUNT gives the number of companies, numbered from 1. For example, COUNT 2 reads
            	// CODE1, CODE2, COMPANYNAME1, COMPANYNAME2, ACNO1 and ACNO2, so companyCodes
            	// becomes ["0", CODE1, CODE2] in step with the other two lists. A non-numeric
            	// COUNT throws NumberFormatException to the caller.
            	int insCompCount = Integer.parseInt(getTagValue(responseXml,"COUNT"));
            	for (int i=1; i<=insCompCount; i++) {
                   	companyCodes.add(i, getTagValue(responseXml, "CODE" + i));
                	companyNames.add(i,getTagValue(responseXml, "COMPANYNAME" + i));
                	accountNumbers.add(i, getTagValue(responseXml, "ACNO" + i));
                }
            }
            else {
            	// On a non-zero result only the placeholders remain, and RESULTDESC is shown once
            	// onCreate resumes.
            	statusMessage = getTagValue(responseXml, "RESULTDESC");
            }
			loadDone = 1;
	    }
	}

    /**
     * The lifecycle overrides below only call the superclass.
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

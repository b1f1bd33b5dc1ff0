/*
 * Shows the loan request form. It fills the loan type spinner from the server and passes the
 * entered values to SubmitClickListener14, whose EnquiryThread sends the enquiry. onCreate stops
 * with a message if there is no network. Otherwise it shows a progress dialog that cannot be
 * cancelled and starts a worker thread that POSTs an account type request. The worker checks the
 * reply's checksum and parses the loan types into local lists. A Handler created on the UI thread
 * then dismisses the dialog, copies those lists into the inherited loanTypeNameList,
 * loanTypeCodeList and loanTypeRateList, and refreshes the spinner. The request, checksum,
 * response and message fields are shared by the worker, the handler and EnquiryThread.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class loanrequest extends SessionActivity {
	/**
	 * amount and tenure are set to "" in onCreate and read by buildLoanEnquiryRequest;
	 * interestRate is set by the spinner listener.
	 */
	String amount ;
	String interestRate;
	String proposedInstalment ;
	String yearlyIncome;
	String purpose;
	String remarks;
    ProgressDialog progressDialog92;
    ArrayAdapter<String> adapter;
	/**
	 * These are package-visible so that EnquiryThread can write them through listener.activity;
	 * the list worker reuses the same fields, and message holds the text that the next signalled
	 * handler displays.
	 */
	String requestXml = "";
	String checksum = "";
	String responseXml = null;
	String message = null;
	String loanType = null;
	String tenure = null;
	
	final String buildLoanEnquiryRequest()
	{
		// The local array hides the purpose field. The code before the first "-" in the loan type
		// becomes PURPOSE, so "12 - Home" sends "12", and a value with no dash is sent whole,
		// trimmed.
		String[] purpose = loanType.split("\\-");
		// Only amount and tenure are HTML-encoded; the user and customer ids go in as they are. A
		// new UUID is generated on each call, so each request carries its own UNIQUEREQNO.
		return "<VSTLREQUEST><REQUESTTYPE>GENERATELOANENQUIRY</REQUESTTYPE>" +
					 "<USERALPHACODE>" +currentUserId+ "</USERALPHACODE>" +
	 			     "<CUSTNO>" + customerId + "</CUSTNO>" +
				     "<PURPOSE>" + purpose[0].trim() + "</PURPOSE>" +
				     "<AMOUNT>" + TextUtils.htmlEncode(amount) + "</AMOUNT>" +
	 			     "<PERIOD>" + TextUtils.htmlEncode(tenure) + "</PERIOD>" + 
	 			     "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
				     SessionActivity.sessionTags + "</VSTLREQUEST>"; 
	}
	
	/**
	 * Asks for the account types whose base type is LOANS, with the channel, branch and program
	 * tags fixed and no currency filter; as with the enquiry, the session tags come last, inside
	 * the root element.
	 */
	private String buildAccountTypeRequest() {
		return "<VSTLREQUEST>" +
				"<REQUESTTYPE>ACTYPELIST</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<PROGID>54</PROGID>" +
                "<CHANNEL>IB</CHANNEL>" +
                "<SUBCHANNEL>IB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>" +
                "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
                "<BRANCHCODE>1001</BRANCHCODE>" +
                "<BASETYPE>LOANS</BASETYPE>" +
                "<CURRENCYCODE></CURRENCYCODE>" +
                SessionActivity.sessionTags +
                "</VSTLREQUEST>";
	}
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    LayoutInflater mInflater = LayoutInflater.from(this); 
    	setContentView(mInflater.inflate(R.layout.loanrequest, null));

    	// message starts empty so that a successful load shows a blank message line; the amount,
    	// tenure and loan type fields start empty for the enquiry.
    	message = "";
	    loanType = "";
        tenure = "";
        amount = "";
        final TextView messageView = (TextView) findViewById(R.id.strMsg);
        final Spinner spinner = (Spinner) findViewById(R.id.loantype);
        // These locals share names with the String fields, so the listeners below need
        // loanrequest.this.interestRate to reach the field rather than the TextView.
        final TextView interestRate = (TextView) findViewById(R.id.ratofint);
        final EditText tenure = (EditText) findViewById(R.id.nofomonths);
        final EditText amount = (EditText) findViewById(R.id.requloanamount);
        final EditText proposedInstalment = (EditText) findViewById(R.id.proposedinstamt);
        final EditText yearlyIncome = (EditText) findViewById(R.id.yearlygrossincome);
        final EditText purpose = (EditText) findViewById(R.id.purpose);
        final EditText remarks = (EditText) findViewById(R.id.remarks);

        // The adapter wraps the inherited loanTypeNameList directly, so the handler can change
        // that list in place and then call notifyDataSetChanged.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, loanTypeNameList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setClickable(true);
        spinner.requestFocus(0);

        ImageView imgSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
        imgSignOut.setOnClickListener(new View.OnClickListener()
        {
   		    public void onClick(View v) {
   		    	showExitDialog(loanrequest.this);
   		    }
        });
        ImageView imgHome = (ImageView) findViewById(R.id.imageViewHome);
        imgHome.setOnClickListener(new View.OnClickListener()
        {
   		    public void onClick(View v) {
              finish();
   		    }
        });

        // errorDialog only closes itself, while resultDialog's OK ends the activity; both are
        // built here and handed to SubmitClickListener14.
        final AlertDialog.Builder errorDialog = new AlertDialog.Builder(loanrequest.this);
        errorDialog.setTitle(R.string.bank_name);
		errorDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final AlertDialog.Builder resultDialog = new AlertDialog.Builder(loanrequest.this);
		resultDialog.setTitle(R.string.bank_name);
		resultDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
                finish();
			}
		});

		
        // When offline this returns before the worker starts and before the spinner and submit
        // listeners are attached, so the form only shows the connection message.
        if (!isNetworkAvailable(loanrequest.this)) {
            message = getResources().getString(R.string.connotavailable);
            messageView.setText(message);
            return;
        } else {
            progressDialog92 = new ProgressDialog(this);
            progressDialog92.setMessage(getResources().getString(R.string.waitMsg));
            progressDialog92.setTitle(R.string.bank_name);
            progressDialog92.setIndeterminate(true);
            progressDialog92.setIcon(R.drawable.icon);
            // Because it cannot be cancelled, the dialog stays up until handleMessage dismisses
            // it, and every exit of the worker, including its catch, sends that message.
            progressDialog92.setCancelable(false);
            progressDialog92.show();
        }
        
        // Index i of each of these three lists describes the same loan type. They are filled on
        // the worker thread and copied into the shared lists only inside handleMessage, on the UI
        // thread.
        final List<String> loanTypeNames = new ArrayList<String>();
        final List<String> loanTypeCodes = new ArrayList<String>();
        final List<String> loanTypeRates = new ArrayList<String>();
        final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog92.dismiss();
				// The local lists become non-empty once the worker adds its "select" placeholder.
				// An HTML error, a missing response tag or a checksum mismatch exits before that,
				// so the spinner keeps its previous entries.
				if (!loanTypeNames.isEmpty()) {
					loanTypeNameList.clear();
					loanTypeNameList.addAll(loanTypeNames);
					loanTypeCodeList.clear();
					loanTypeCodeList.addAll(loanTypeCodes);
					loanTypeRateList.clear();
					loanTypeRateList.addAll(loanTypeRates);
				}
                adapter.notifyDataSetChanged();
                spinner.setAdapter(adapter);
				messageView.setText(message);
			}
		};
		Thread worker = new Thread() {
			public void run() {
				HttpClient httpClient = null;
				try {
					requestXml = buildAccountTypeRequest();
					checksum = SessionActivity.sha512Safe(requestXml);
					requestXml = SessionActivity.appendChecksum(requestXml, checksum);
					httpClient = new DefaultHttpClient();
					HttpParams httpParameters = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
					HttpConnectionParams.setSoTimeout(httpParameters, 120000);

					// Make sure to use a POST in order to set a request entity
					HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetAccountTypeList");
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("strRequest", requestXml));
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						responseXml = EntityUtils.toString(httpEntity).toUpperCase();
						if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {

							// Server returns HTML on errors !!!
							if (responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
								message = getResources().getString(R.string.errMsg1);
							}
							else
							{
								message = getResources().getString(R.string.errMsg2);
							}
							handler.sendEmptyMessage(0);
							return;
						}
					}
					// The tag must appear after the first character, so a reply starting
					// "<VSTLRESPONSE>" passes, with the name found at index 1. A null responseXml,
					// left when there is no entity, throws here and ends in errMsg5.
					if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
						message = getResources().getString(R.string.errMsg3);
						handler.sendEmptyMessage(0);
						return;
					}
					else {

						String response = responseXml;
						response = SessionActivity.replaceAllOccurrences(response, "&LT;", "<");
						response = SessionActivity.replaceAllOccurrences(response, "&GT;", ">");
						response = SessionActivity.replaceAllOccurrences(response, "&AMP;", "&");

						// The response element is rebuilt from the decoded text and hashed with
						// sha512Safe, and the result is compared without regard to case with the
						// VSTLCHECKSUM value.
						String responseVSTL = SessionActivity.sha512Safe(

								"<VSTLRESPONSE>" +
										SessionActivity.getXmlTagValue(response, "VSTLRESPONSE") +
										"</VSTLRESPONSE>"
						);

						String responseVSTLChecksum;
						if (responseXml.indexOf("VSTLCHECKSUM") > 0) {


							responseVSTLChecksum = getXmlTagValue(response, "VSTLCHECKSUM");
						}
						else {
							responseVSTLChecksum = "0";
						}


						if (!responseVSTL.equalsIgnoreCase(responseVSTLChecksum)) {
							message = getResources().getString(R.string.errMsg4);
							handler.sendEmptyMessage(0);
							return;
						}
					}

					// The placeholder sits at index 0 of each list, so the server's item i ends up
					// at spinner position i.
					loanTypeNames.add(0, getResources().getString(R.string.select1));
					loanTypeCodes.add(0, "0");
                    loanTypeRates.add(0, "0");
			
					if (getTagValue(responseXml, "RESULTCODE").equals("0")) {
						// With COUNT 3, this reads NAME1 to NAME3, CODE1 to CODE3 and
						// DEBITINTERESTRATE1 to DEBITINTERESTRATE3. A COUNT that is not a number
						// throws NumberFormatException and ends in errMsg5.
						int count = Integer.parseInt(getTagValue(responseXml, "COUNT"));
						for (int i = 1; i <= count; i++) {
							loanTypeNames.add(i, getTagValue(responseXml, "NAME" + i));
							loanTypeCodes.add(i, getTagValue(responseXml, "CODE" + i));
                            loanTypeRates.add(i, getTagValue(responseXml, "DEBITINTERESTRATE" + i));

						}
						handler.sendEmptyMessage(0);
						return;
					}
					// With a non-zero result code, only the placeholders were added, so the
					// handler still replaces the spinner entries with just the "select" row.
					message = getTagValue(responseXml, "RESULTDESC");
					handler.sendEmptyMessage(0);
					return;

				}
				catch (Exception e) {
					e.printStackTrace();
					message = getResources().getString(R.string.errMsg5);
					handler.sendEmptyMessage(0);
					return;
				}
				finally {
					if (httpClient != null)
						httpClient.getConnectionManager().shutdown();
				}
				 
			}
		};
			
		worker.start();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent,  View view, int pos, long id) {

                // Position 0 is the placeholder row, and its "0" rate is not shown. Any other
                // position reads the rate at the same index, which lines up because all three
                // lists share the placeholder offset.
                if(pos == 0){
                    interestRate.setText("");
                    loanrequest.this.interestRate = "";
                } else {
                    interestRate.setText(loanTypeRateList.get(pos));
                    loanrequest.this.interestRate = loanTypeRateList.get(pos) ;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                interestRate.setText("");
                loanrequest.this.interestRate = "";
            }


        });
		
        Button button = (Button)findViewById(R.id.button1);
        // The listener receives the view objects, not their text, so it can read whatever is in
        // the fields when the button is tapped.
        button.setOnClickListener(new SubmitClickListener14(this, spinner, errorDialog, tenure, amount, proposedInstalment, yearlyIncome, purpose, remarks, resultDialog, messageView));
        
    }
    
    /**
     * The lifecycle overrides below only call through to SessionActivity; none of them touches the
     * worker thread, the handler or the dialogs.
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

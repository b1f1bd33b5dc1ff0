/*
 * Shows a loan request form: on creation it fetches the loan types in a background thread, fills
 * the shared name, code and rate lists, binds them to a spinner, and wires the submit button to a
 * LoanSubmitListener2. The worker thread reports only through fields such as statusMessage and a
 * Handler created on the UI thread, so views are touched only in handleMessage. Each request
 * carries an appended checksum, and the response's VSTLCHECKSUM is recomputed and compared before
 * any items are read.
 */
package com.lanvilix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class loanrequestnew extends SessionActivity {
	/**
	 * Created only when the network check passes, so it stays null otherwise; EnquiryResultHandler
	 * also dismisses it through the listener's screen reference.
	 */
	ProgressDialog progressDialog93;
	/**
	 * Shared between the UI thread and background threads: the worker writes requestXml, checksum,
	 * responseXml and statusMessage before posting to a handler, and the spinner listener writes
	 * interestRate.
	 */
	String requestXml = "", checksum = "", responseXml = null, statusMessage = null, loanType = null, interestRate = null, tenure = null, amount = null, remarks, disbursementType = null, disbursementAccountNo= null;
	 
	/**
	 * Bound to the inherited loanTypeNameList, which the UI handler refills in place and then
	 * notifies.
	 */
	ArrayAdapter<String> loanTypeAdapter = null;

	/**
	 * Builds the loan enquiry XML from the current field values. loanType is split on hyphens and
	 * only the trimmed first part goes into PURPOSE, so "12 - Home" sends "12". Amount, tenure and
	 * disbursement account are HTML-encoded, while interest rate and disbursement type are
	 * inserted as they are. A new random UUID makes each call's UNIQUEREQNO distinct.
	 */
	final String buildEnquiryRequest() {
		String[] loanCode = loanType.split("\\-");

        return "<VSTLREQUEST><REQUESTTYPE>GENERATELOANENQUIRY</REQUESTTYPE><USERALPHACODE>" +currentUserId + "</USERALPHACODE><CUSTNO>"
				+ customerId
				+ "</CUSTNO><PURPOSE>"
				+ loanCode[0].trim()
				+ "</PURPOSE><AMOUNT>"
				+ TextUtils.htmlEncode(amount)
				+ "</AMOUNT><PERIOD>"
				+ TextUtils.htmlEncode(tenure)
				+ "</PERIOD><UNIQUEREQNO>" + UUID.randomUUID().toString() +"</UNIQUEREQNO><ROI>" + interestRate + "</ROI><DISB>" + disbursementType + "</DISB><DISBACNO>" + TextUtils.htmlEncode(disbursementAccountNo) + "</DISBACNO>" + sessionTags + "</VSTLREQUEST>";
	}



	/**
	 * Builds the account type list request; only the user id, a fresh UUID and sessionTags vary,
	 * and every other tag is fixed, with LOANS as the base type.
	 */
	private String buildAccountTypeListRequest() {

        return "<VSTLREQUEST><REQUESTTYPE>ACTYPELIST</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
				+ "<PROGID>54</PROGID><CHANNEL>IB</CHANNEL><SUBCHANNEL>IB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" + currentUserId + "</USERIDLOG>"
				+ "<BRANCHCODE>1001</BRANCHCODE><BASETYPE>LOANS</BASETYPE><CURRENCYCODE>INR</CURRENCYCODE>" + sessionTags + "</VSTLREQUEST>";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hosted inside ListViewGroup3; started on its own, the screen stands in for its parent.
		final Activity parent = host();
		LayoutInflater inflater = LayoutInflater.from(parent);
		View layout = inflater.inflate(R.layout.loanrequestnew, null);
		setContentView(layout);

		
		// Reset to empty so a later enquiry never splits or concatenates null values.
		statusMessage = "";
		loanType = "";
		interestRate = "";
		tenure = "";
		amount = "";
		disbursementType = "";
		disbursementAccountNo = "";

		final TextView statusMSG = (TextView) findViewById(R.id.strMsg);
		final Spinner loantype = (Spinner)findViewById(R.id.loantype);
		final TextView textshowroi = (TextView)findViewById(R.id.ratofint);
		final EditText loanTenure = (EditText)findViewById(R.id.nofomonths);
		final EditText loanAmount = (EditText)findViewById(R.id.requloanamount);
		final Spinner disbursementTypeSel = (Spinner)findViewById(R.id.disptype);
		final EditText disbursementAccount = (EditText)findViewById(R.id.dispaccountno);
		final EditText remarks = (EditText)findViewById(R.id.remarks);
		
		final TextView lblacctype = (TextView)findViewById(R.id.toaccounttype);

		// The spinner shows whatever the shared list holds until the fetch below replaces it.
		loanTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, loanTypeNameList);
		loanTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		loantype.setAdapter(loanTypeAdapter);
		loantype.setClickable(true);
		loantype.requestFocus(0);
		disbursementTypeSel.setSelection(0);
		
		final ImageView signOutImageView = (ImageView) findViewById(R.id.imageViewSignOut);
		signOutImageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Toast.makeText(loanrequestnew.this, " Logging Out ... ",Toast.LENGTH_SHORT).show();

				// Waits four 50 ms steps, 200 ms in all, so the toast can appear, then kills the
				// process; the finally block kills it even if the sleep is interrupted.
				new Thread() {
					public void run() {
						try {
							int waited = 0;
							while (waited < 200) {
								sleep(50);
								waited += 50;
							}
						}

						catch (InterruptedException ie) {
						}

						finally {
							android.os.Process
									.killProcess(android.os.Process.myPid());
						}
					}
				}.start();

			}
		});

		final ImageView homeImageView = (ImageView) findViewById(R.id.imageViewHome);
		homeImageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				parent.onBackPressed();
			}

		});
		// Without a network only the status text is set; the fetch, the spinner listeners and the
		// submit button are wired only in the else branch.
		if (isNetworkAvailable(parent) == false) {
			statusMSG.setText( statusMessage = getResources().getString(
					R.string.connotavailable));

		}

		else {
			progressDialog93 = new ProgressDialog(parent);
			progressDialog93.setMessage(getResources().getString(R.string.waitMsg));
			progressDialog93.setTitle(R.string.bank_name);
			progressDialog93.setIndeterminate(true);
			progressDialog93.setIcon(R.drawable.icon);
			// Not cancelable, so it stays up until the handler below dismisses it.
			progressDialog93.setCancelable(false);

			// This builder is not shown here; it is handed to LoanSubmitListener2.
			final AlertDialog.Builder builder = new AlertDialog.Builder(parent);
			builder.setTitle(R.string.bank_name);
			builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();

				}

			});
			progressDialog93.show();
			final List<String> loanTypeNames = new ArrayList<String>();
			final List<String> loanTypeCodes = new ArrayList<String>();
			final List<String> loanTypeRates = new ArrayList<String>();
			// Created on the UI thread, so handleMessage runs there and is the only place the
			// fetched lists reach the views. The shared lists are replaced only when the worker
			// added at least the placeholder entry; a thread that returned earlier leaves the
			// previous lists in place.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {

					progressDialog93.dismiss();
					if (!loanTypeNames.isEmpty()) {
						loanTypeNameList.clear();
						loanTypeNameList.addAll(loanTypeNames);
						loanTypeCodeList.clear();
						loanTypeCodeList.addAll(loanTypeCodes);
						loanTypeRateList.clear();
						loanTypeRateList.addAll(loanTypeRates);
					}
					loanTypeAdapter.notifyDataSetChanged();
					loantype.setAdapter(loanTypeAdapter);
					statusMSG.setText( statusMessage);

				}
			};
			// Each exit path of run, including the catch, sends one message, so the progress
			// dialog is dismissed whatever happens; the finally block then shuts the connection
			// manager down.
			Thread th = new Thread() {
				public void run() {
					HttpClient httpclient = null;
					try {
						requestXml =  buildAccountTypeListRequest();		      
			              // The checksum is taken over the finished request text and appended
			              // before sending.
			              checksum = sha512Safe(requestXml);              
			              requestXml = appendChecksum(requestXml, checksum);
				              
						httpclient = new DefaultHttpClient();
						HttpParams parameters = httpclient.getParams();
						// Both the connect and the read timeout are 120000 ms, two minutes.
						HttpConnectionParams.setConnectionTimeout(parameters,
								120000);
						HttpConnectionParams.setSoTimeout(parameters, 120000);
						
						HttpPost httppost = new HttpPost(
								"https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetAccountTypeList");
						
								
								// The whole XML travels as the form field strRequest, URL-encoded
								// as UTF-8.
								List nameValuePairs = new ArrayList();
								nameValuePairs.add(new BasicNameValuePair("strRequest",
										requestXml));
								httppost.setEntity(new UrlEncodedFormEntity(
												nameValuePairs, "UTF-8"));
								HttpEntity entity = httpclient
										.execute(httppost).getEntity();
								if (entity != null) {
									responseXml = EntityUtils
											.toString(entity);
									
									// The response is upper-cased once here, so every later tag
									// lookup and entity match uses upper-case names.
									responseXml = responseXml.toUpperCase();

                                    if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))

									{
										// A DOCTYPE page yields errMsg1 and an HTML error title
										// yields errMsg2.
										statusMessage = responseXml.toUpperCase().startsWith("<!DOCTYPE") ? getResources().getString(R.string.errMsg1) : getResources().getString(R.string.errMsg2);
										handler.sendEmptyMessage(0);
										return;
									}
								}
									
	   					
	    						if(responseXml.indexOf("VSTLRESPONSE") > 0) {
	    							// Entities are decoded with &AMP; last, so an escaped
	    							// "&AMP;LT;" becomes "&LT;" rather than "<".
	    							String decodedXml = replaceAllOccurrences(replaceAllOccurrences(
											replaceAllOccurrences(responseXml, "&LT;", "<"),
											"&GT;", ">"), "&AMP;", "&");
	    							// Verify the checksum sent with the response
	    							String computedChecksum = sha512Safe("<VSTLRESPONSE>" + getXmlTagValue(decodedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");
	    		                    // The digest of the decoded VSTLRESPONSE body must match
	    		                    // VSTLCHECKSUM; when that tag is absent the value compared is
	    		                    // "0".
	    		                    String checkSum = responseXml.indexOf("VSTLCHECKSUM") > 0 ? getXmlTagValue(decodedXml, "VSTLCHECKSUM")
	    		                                    : "0";
	    		                    
	    		                    if (!computedChecksum.equalsIgnoreCase(checkSum)) {
	    		                        
	    		                       statusMessage = getResources().getString(R.string.errMsg4);
	    		                      
	    		                        handler.sendEmptyMessage(0);
	    		                        return;
	    		                    }
	    						}
	    						else {
	    							// Otherwise the response is reported as errMsg3 and nothing is
	    							// parsed.
	    							statusMessage = getResources().getString(
											R.string.errMsg3);
	    							handler.sendEmptyMessage(0);
									return;
	    						}
								
						// Index 0 of all three lists is a placeholder with code and rate "0",
						// which the spinner listener treats as no selection; parsed items start at
						// index 1 so the three lists stay aligned.
						loanTypeNames.add(0, getResources().getString(
								R.string.select1));
						
						loanTypeCodes.add(0, "0");
						
						loanTypeRates.add(0, "0");
 

                    if (getTagValue(responseXml, "RESULTCODE").equals("0")) {

							// A non-numeric COUNT throws into the catch after the placeholder was
							// already added. With COUNT 2 the loop reads NAME1, CODE1,
							// DEBITINTERESTRATE1, then NAME2, CODE2, DEBITINTERESTRATE2, giving
							// three entries per list.
							int count = Integer.parseInt(getTagValue(responseXml,
									"COUNT"));

							for (int i = 1; i <= count; i++) {
								loanTypeNames.add(i, getTagValue(responseXml,"NAME" + i));
								loanTypeCodes.add(i, getTagValue(responseXml,"CODE" + i));
								loanTypeRates.add(i, getTagValue(responseXml,"DEBITINTERESTRATE" + i));
							}
						} else {

							// On a nonzero result code the lists hold only the placeholder, and
							// the service's RESULTDESC becomes the status text.
							statusMessage = getTagValue(responseXml,"RESULTDESC");

						} 
						
						
						handler.sendEmptyMessage(0);

					} catch (Exception e) {
						e.printStackTrace();
						statusMessage = getResources().getString(
								R.string.errMsg5);
						handler.sendEmptyMessage(0);
						return;

					} finally {
						if (httpclient != null)
							httpclient.getConnectionManager().shutdown();
					}

				}
			};
			th.start();

			loantype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{

				public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
					// Position 0 is the placeholder, so it clears the rate; other positions read
					// the rate at the same index as the name.
					textshowroi.setText((position == 0) ? "" : loanTypeRateList.get(position));
					interestRate = (position == 0) ? "" :loanTypeRateList.get(position);
					
				}

				public void onNothingSelected(AdapterView<?> parent) {
					textshowroi.setText("");
					interestRate = "";
				}
				
			});

			disbursementTypeSel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{

				public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
					// Position 0 labels the field as an account number, any other position as a
					// wallet number.
					lblacctype.setText((position == 0) ? R.string.accNumber : R.string.walletNumber);
					
				}

				public void onNothingSelected(AdapterView<?> parent) {
					lblacctype.setText(R.string.accNumber);
				}
				
			});
			
			final Button button = (Button)findViewById(R.id.button1);
			
			// The listener keeps this screen; EnquiryResultHandler later reaches progressDialog93
			// and statusMessage through it and writes to statusMSG, so these must be set before
			// any submit.
			button.setOnClickListener(new LoanSubmitListener2(this, loantype, builder, loanTenure, loanAmount,
					disbursementAccount, remarks, statusMSG, disbursementTypeSel));

		}

	}

	
	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	protected void onDestroy() {
		super.onDestroy();

	}

	public void onPause() {

		super.onPause();

	}

	protected void onRestart() {

		super.onRestart();

	}

	protected void onResume() {

		super.onResume();
	}

	public void onStop() {
		super.onStop();

	}

}

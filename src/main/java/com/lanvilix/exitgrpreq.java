/*
 * Loads a group list from the server into a spinner and submits a group request for the chosen
 * entry. onCreate starts a thread running loadAuthorityGroups and spins on the volatile status
 * field until the loader sets it to 1. This ensures the shared pickerLabels and pickerValues lists
 * are filled before the spinner adapter is built. On submit, the chosen label becomes groupCode
 * and the matching pickerValues entry becomes accountNo. A second worker thread then posts
 * buildRequest's XML, checks the response checksum and passes resultmsg to a Handler that shows
 * it.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class exitgrpreq extends SessionActivity {
	String				requestXml		= "";
	String				signature		= "";
	String				response		= null;
	String				resultmsg		= null;
	String				accountNo		= null;
	String				groupCode		= null;
	/**
	 * Handshake flag between the loader thread and onCreate: 0 while loading, 1 once loading has
	 * ended by any path; volatile so the spinning loop sees the write.
	 */
	volatile Integer	status			= 0;
	ArrayAdapter<String>	adapter;

	ProgressDialog	progressDialog68;

	/**
	 * Builds a new request on each call, with a fresh random UUID as the unique request number and
	 * the current accountNo and groupCode.
	 */
	final String buildRequest() {
		return "<VSTLREQUEST><REQUESTTYPE>ADDJOINEXITGROUPREQUEST</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><CUSTID>" + customerId + "</CUSTID><ACNO>" + accountNo + "</ACNO><GROUPALPHACODE>" + groupCode + "</GROUPALPHACODE><REQTYPE>1</REQTYPE>"
				+ sessionTags + "</VSTLREQUEST>";
	}

	/**
	 * Fetches the group list and fills pickerLabels and pickerValues; each normal return sets
	 * status to 1, while thrown exceptions leave that to the caller's catch.
	 */
	private void loadAuthorityGroups() throws IOException {
		System.out.println("WC");
		requestXml = "<VSTLREQUEST><REQUESTTYPE>GETCOUNTFORAUTHORITYTYPE</REQUESTTYPE>" + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + "<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>" + "<CUSTID>" + customerId + "</CUSTID>" + "<OPTION>2</OPTION>"
				+ sessionTags + "</VSTLREQUEST>";
		// The digest is taken over the plain request before appendChecksum adds it.
		signature = SessionActivity.sha512Safe(requestXml);
		requestXml = SessionActivity.appendChecksum(requestXml, signature);
		HttpClient httpclient = new DefaultHttpClient();
		HttpParams httpParameters = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
		HttpConnectionParams.setSoTimeout(httpParameters, 120000);
		HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/GetCountForAuthorityType");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		// The try/finally guards only the network call, so the connection manager is shut down
		// before any parsing starts.
		try {
			HttpEntity resEntity = httpclient.execute(httppost).getEntity();
			if (resEntity != null) {
				response = EntityUtils.toString(resEntity).toUpperCase();
				// An HTML page in place of XML means a server error, and loading stops with the
				// lists untouched.
				if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
					status = 1;
					return;
				}
			}
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		// Requires VSTLRESPONSE at an index above 0, i.e. present and preceded by at least its
		// opening bracket.
		if (response.indexOf("VSTLRESPONSE") <= 0) {
			status = 1;
			return;

		}
		// Undoes entity escaping in the order &LT;, &GT;, &AMP;; doing &AMP; last keeps "&AMP;LT;"
		// as "&LT;". The patterns are upper case because the response was upper-cased.
		String unescaped = SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(response, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");
		String vstlResponse = SessionActivity.getXmlTagValue(unescaped, "VSTLRESPONSE");
		// the response checksum is computed and compared with the one received
		if (!SessionActivity.sha512Safe("<VSTLRESPONSE>" + vstlResponse + "</VSTLRESPONSE>").equalsIgnoreCase(response.indexOf("VSTLCHECKSUM") <= 0 ? "0" : SessionActivity.getXmlTagValue(unescaped, "VSTLCHECKSUM"))) {
			status = 1;
			return;
		}
		// Both lists restart with a prompt at index 0 and value "0", keeping them parallel so one
		// spinner position indexes both.
		pickerLabels.clear();
		pickerLabels.add(0, getResources().getString(R.string.select1));
		pickerValues.clear();
		pickerValues.add(0, "0");
		if (SessionActivity.getTagValue(response, "RESULTCODE").equals("0")) {
			// MEMBERCOUNT must parse as an integer; otherwise the NumberFormatException propagates
			// to the loader thread's catch.
			int memberCount = Integer.parseInt(SessionActivity.getTagValue(response, "MEMBERCOUNT"));
			String memberList = SessionActivity.getTagValue(response, "MEMBERLIST");
			if (memberCount > 0) {
				// The split patterns are escaped because | and ^ are regex metacharacters; each
				// entry is value^label, e.g. "G1^TEAM A|G2^TEAM B" adds labels TEAM A and TEAM B
				// and values G1 and G2 after the prompt.
				String[] memberArray = memberList.split("\\" + "|");
				for (int i = 0; i <= memberArray.length - 1; i++) {
					String[] memberDetails = memberArray[i].split("\\" + "^");
					pickerLabels.add(memberDetails[1]);
					pickerValues.add(memberDetails[0]);
				}
			}
		}
		// Written after the lists are complete, so the volatile write publishes the filled lists
		// to the waiting onCreate.
		status = 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutInflater.from(host()).inflate(R.layout.exitgroup, null));
		// Reset before the loader starts so the wait below cannot pass on an earlier value.
		status = 0;
		final TextView messageView = (TextView) findViewById(R.id.strMsg);
		final Spinner spinner = (Spinner) findViewById(R.id.grplist);
		Thread transactionThread = new Thread() {
			@Override
			public void run() {
				try {
					loadAuthorityGroups();
				} catch (Exception e) {
					messageView.setText(R.string.errMsg5);
					status = 1;
				}
			}
		};
		transactionThread.start();
		// block until the group list has been loaded
		while (status < 1)
			;
		// Reached only after the wait ends, so the adapter wraps the lists in whatever state the
		// loader left them.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, pickerLabels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setClickable(true);
		spinner.requestFocus(0);
		resultmsg = "";
		accountNo = "";
		groupCode = "";
		// Not cancelable; in this class only the Handler dismisses it.
		progressDialog68 = new ProgressDialog(host());
		progressDialog68.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog68.setTitle(R.string.bank_name);
		progressDialog68.setIndeterminate(true);
		progressDialog68.setIcon(R.drawable.icon);
		progressDialog68.setCancelable(false);
		ImageView imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
		imageViewSignOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows a toast, then a background thread sleeps in four 50 ms steps (200 ms in
				// total) and kills the app's own process; the kill sits in finally, so it also
				// runs if the sleep is interrupted.
				Toast.makeText(exitgrpreq.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
		        new Thread(){
		            public void run(){
		                    try{
		                            int waited=0;
		                            while(waited<200)
		                            {
		                                    sleep(50);
		                                    waited+=50;
		                            }
		                    }
		                    catch(InterruptedException e){}
		                    finally
		                    {
		                        android.os.Process.killProcess(android.os.Process.myPid());
		                   	}
		             }
		        }.start();
			}
		});
		ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
		imageViewHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				host().onBackPressed();
			}
		});
		// One builder serves every validation message; each show call builds a new dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(host());
		builder.setTitle(R.string.bank_name);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		Button submitButton = (Button) findViewById(R.id.button1);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection check runs first; the connectivity check runs only once it passes.
				if (spinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select))) {
					builder.setMessage(R.string.plsentergroupcode);
					builder.show();
					spinner.requestFocus(0);
					accountNo = "";
					return;
				} else {
					// With the example list above, choosing position 2 sends TEAM B as groupCode
					// and G2 as accountNo.
					groupCode = spinner.getSelectedItem().toString();
					accountNo = pickerValues.get(spinner.getSelectedItemPosition()).toString();
					if (!SessionActivity.isNetworkAvailable(host())) {
						builder.setMessage(R.string.connotavailable);
						builder.show();
						return;
					} else {
						progressDialog68.show();
						// Created on the UI thread inside the click, so handleMessage can update
						// the message view there.
						final Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								progressDialog68.dismiss();
								messageView.setText(resultmsg);
							}
						};
						Thread transactionThread = new Thread() {
							@Override
							public void run() {
								HttpClient httpclient = null;
								try {
									resultmsg = "";
									response = null;
									// buildRequest reads the accountNo and groupCode values that
									// were set just before this thread started.
									requestXml = buildRequest();
									signature = SessionActivity.sha512Safe(requestXml);
									requestXml = SessionActivity.appendChecksum(requestXml, signature);
									httpclient = new DefaultHttpClient();
									HttpParams httpParameters = httpclient.getParams();
									HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
									HttpConnectionParams.setSoTimeout(httpParameters, 120000);
									HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/AddJoinExitGroupRequest");
									List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
									nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
									httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
									HttpEntity resEntity = httpclient.execute(httppost).getEntity();
									if (resEntity != null) {
										response = EntityUtils.toString(resEntity).toUpperCase();
										// DOCTYPE pages and error-title pages map to different
										// messages.
										if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
											if (response.toUpperCase().startsWith("<!DOCTYPE")) {
												resultmsg = getResources().getString(R.string.errMsg1);
											} else {
												resultmsg = getResources().getString(R.string.errMsg2);
											}
											handler.sendEmptyMessage(0);
											return;
										}
									}
									// Same rule as in the loader: the tag must be present at an
									// index above 0.
									if (response.indexOf("VSTLRESPONSE") <= 0) {
										resultmsg = getResources().getString(R.string.errMsg3);
										handler.sendEmptyMessage(0);
										return;
									}
									String unescaped = SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(response, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");
									String vstlResponse = SessionActivity.getXmlTagValue(unescaped, "VSTLRESPONSE");
									// the response checksum is computed and compared with the one received
									String localChecksum = SessionActivity.sha512Safe("<VSTLRESPONSE>" + vstlResponse + "</VSTLRESPONSE>");
									// Stays "0" when the response has no VSTLCHECKSUM tag.
									String remoteChecksum = "0";
									if (response.indexOf("VSTLCHECKSUM") > 0) {
										remoteChecksum = SessionActivity.getXmlTagValue(unescaped, "VSTLCHECKSUM");
									}
									if (!localChecksum.equalsIgnoreCase(remoteChecksum)) {
										resultmsg = getResources().getString(R.string.errMsg4);
										handler.sendEmptyMessage(0);
										return;
									}
									if (SessionActivity.getTagValue(response, "RESULTCODE").equals("0")) {
										// resultmsg was reset to "" at the start, so this yields
										// the success text followed by the BATCHID value.
										resultmsg = resultmsg + getResources().getString(R.string.mobilerechargesuccessmsg) + SessionActivity.getTagValue(response, "BATCHID");
										handler.sendEmptyMessage(0);
									} else {
										resultmsg = SessionActivity.getTagValue(response, "RESULTDESC");
										handler.sendEmptyMessage(0);
									}
									return;
								} catch (Exception e) {
									e.printStackTrace();
									resultmsg = getResources().getString(R.string.errMsg5);
									handler.sendEmptyMessage(0);
									return;
								} finally {
									// Shut down on every exit path, including the early returns
									// after errors.
									if (httpclient != null) {
										httpclient.getConnectionManager().shutdown();
									}
								}
							}
						};
						transactionThread.start();
					}
				}
			}
		});
	}

	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}

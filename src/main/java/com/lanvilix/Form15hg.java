/*
 * Lets the user pick a financial year from a fixed list and fetches, for the session's customer,
 * the detail rows a remote service returns for that year. The Get Details button builds an XML
 * request on a worker thread, appends a checksum, posts it, and leaves the outcome in the fields
 * errorMessage and responseXml before signalling a Handler. The Handler runs on the UI thread. It
 * either shows the error or parses COUNT numbered rows through parseReceivedDetails into
 * receivedDetails, which backs the list through DetailsAdapter. The header icons open the exit
 * dialog or close this screen.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class Form15hg extends SessionActivity {
	private Spinner yearSpinner;
	ProgressDialog progressDialog12;
	private Button detailsButton;
	ArrayAdapter<String> yearAdapter;
	private String requestXml = "";
	private String checksum = "";
	/**
	 * Written by the worker thread and read by the Handler once its message arrives; errorMessage
	 * is empty on success and holds the text to show on failure.
	 */
	String responseXml = null;
	String errorMessage = null;
	TextView noDataView;
	/**
	 * Backing list for detailsAdapter; it is only cleared and refilled in place, so the adapter
	 * keeps working on the same instance.
	 */
	ArrayList<HashMap<String, String>> receivedDetails = new ArrayList<HashMap<String, String>>();
	DetailsAdapter detailsAdapter;
	ListView detailsList;
	
	/**
	 * Builds one map per row index from 1 to totalCount, reading tags TDT<i>, RES<i> and REMK<i>;
	 * for totalCount 2 it reads TDT1, RES1, REMK1, TDT2, RES2, REMK2. A totalCount of zero or less
	 * returns an empty list.
	 */
	private ArrayList<HashMap<String, String>> parseReceivedDetails(String stringToParse, int totalCount)
	{
		ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();

		for(int i=1;i<=totalCount;i++)
		{
		    HashMap<String, String> map = new HashMap<String, String>();
		    // A row is added only if all three lookups return without throwing; a failing lookup
		    // silently drops that index and the loop goes on, so the result can be shorter than
		    // totalCount.
		    try
		    {
			    map.put("TDT", SessionActivity.getTagValue(stringToParse, "TDT"+i));
			    map.put("RES", SessionActivity.getTagValue(stringToParse, "RES"+i));
			    map.put("REMK", SessionActivity.getTagValue(stringToParse, "REMK"+i));
			    array.add(map);
		    }
		    catch(Exception e)
		    {
		    }
		}
				
		return array;			
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater inflater = LayoutInflater.from(this);
		View globalView = inflater.inflate(R.layout.activity_form15hg, null);
		setContentView(globalView);

		yearSpinner = (Spinner) findViewById(R.id.financialyear);
		detailsList = (ListView) findViewById(R.id.list_details);
		// The adapter wraps receivedDetails itself, so clear/addAll followed by
		// notifyDataSetChanged is enough to refresh the visible list.
		detailsAdapter = new DetailsAdapter(receivedDetails, getApplicationContext());
		noDataView = (TextView) findViewById(R.id.nodatafound);
		detailsList.setAdapter(detailsAdapter);
		// The spinner adapter is bound to financialYearLabels before the list is filled below; the
		// notifyDataSetChanged call after filling makes the spinner show the new entries.
		yearAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, financialYearLabels);
		yearAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		yearSpinner.setAdapter(yearAdapter);
		yearSpinner.setClickable(true);
		yearSpinner.requestFocus(0);

		detailsButton = (Button) findViewById(R.id.btnGetDetails);

		// Clearing first keeps a re-created screen from appending the same years a second time.
		financialYearLabels.clear();
		financialYearCodes.clear();
		financialYearLabels.add(0, getResources().getString(R.string.select1));
		// Labels and codes are parallel lists: index i of one matches index i of the other, and
		// index 0 is the placeholder prompt with code "0".
		financialYearCodes.add(0, "0");
		
		// Each code is the later calendar year of its range, so picking "2017-2018" at position 1
		// sends YEAR 2018.
		financialYearLabels.add(1, "2017-2018");
		financialYearCodes.add(1, "2018");
		financialYearLabels.add(2, "2016-2017");
		financialYearCodes.add(2, "2017");
		financialYearLabels.add(3, "2015-2016");
		financialYearCodes.add(3, "2016");
		financialYearLabels.add(4, "2014-2015");
		financialYearCodes.add(4, "2015");
		financialYearLabels.add(5, "2013-2014");
		financialYearCodes.add(5, "2014");
		financialYearLabels.add(6, "2012-2013");
		financialYearCodes.add(6, "2013");
		yearAdapter.notifyDataSetChanged();

		progressDialog12 = new ProgressDialog(this);
		progressDialog12
				.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog12.setTitle(R.string.bank_name);
		progressDialog12.setIndeterminate(true);
		progressDialog12.setIcon(R.drawable.icon);
		progressDialog12.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so it stays up until the Handler dismisses it.
		progressDialog12.setCancelable(false);

		// One builder is reused for every validation message; setMessage before each show replaces
		// the previous text.
		final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle(R.string.bank_name);
		alertbox.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}

				});

		ImageView signOutView = (ImageView) findViewById(R.id.imageViewSignOut);
		signOutView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showExitDialog(Form15hg.this);

			}

		});

		ImageView homeView = (ImageView) findViewById(R.id.imageViewHome);
		homeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}

		});

		detailsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Compares the selected label with the placeholder string so that no request is
				// sent without a year.
				if(yearSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select)))
				{
					alertbox.setMessage(R.string.plsselectacno);
					alertbox.show();
					yearSpinner.requestFocus(0);
				}
				
				else
				{
					if (!isNetworkAvailable(Form15hg.this)) {
						alertbox.setMessage(R.string.connotavailable);
						alertbox.show();
					} else {
	
						progressDialog12.show();
	
						// Created inside the click handler on the UI thread, so handleMessage runs
						// there and may touch views; each click gets its own Handler, captured by
						// that click's worker thread.
						final Handler requestHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								progressDialog12.dismiss();
								// A non-empty errorMessage means an HTML error page, a non-zero
								// RESULTCODE or an exception; the list data is cleared and the
								// no-data text shown instead.
								if(errorMessage.length()>0)
								{
									Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG)
									.show();
									receivedDetails.clear();
									detailsList.setVisibility(View.GONE);
									noDataView.setVisibility(View.VISIBLE);
								}
								else
								{
									int totalCount = 0;
									ArrayList<HashMap<String, String>> returnArray = new ArrayList<HashMap<String, String>>();
	
									try
									{
										// COUNT gives how many numbered rows the response carries;
										// a non-numeric value counts as zero and falls into the
										// no-data branch.
										totalCount = Integer.parseInt(SessionActivity.getTagValue(responseXml, "COUNT"));
									}
									catch(NumberFormatException e)
									{
										totalCount = 0;
									}
									
									if(totalCount > 0)
						    		{
										
										returnArray = parseReceivedDetails(responseXml,totalCount);
	
										// If COUNT is positive but no row parses, the list
										// contents and visibility are left as they were.
										if(returnArray != null && returnArray.size() > 0)
										{
											detailsList.setVisibility(View.VISIBLE);
											noDataView.setVisibility(View.GONE);
											receivedDetails.clear();
											receivedDetails.addAll(returnArray);
											detailsAdapter.notifyDataSetChanged();
										}
						    			
						    		}
									else
									{
										receivedDetails.clear();
										detailsList.setVisibility(View.GONE);
										noDataView.setVisibility(View.VISIBLE);
									}
								
																					
								}
	
							}
	
						};
	
						Thread thread = new Thread() {
							@Override
							public void run() {
								HttpClient httpclient = null;
	
								try {
									// YEAR comes from the code list at the spinner's position, and
									// UNIQUEREQNO is a fresh random UUID for each request.
									requestXml = "<VSTLREQUEST><REQUESTTYPE>FIFTEENHRECDET</REQUESTTYPE>"+"<YEAR>"
          + financialYearCodes.get(yearSpinner.getSelectedItemPosition()) +"</YEAR> "
									+"<UNIQUEREQNO>"
									+ UUID.randomUUID().toString()
									+ "</UNIQUEREQNO><PROGID>1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><CUSTID>"
									+ customerId + "</CUSTID><CUSTOMERGROUP>0</CUSTOMERGROUP>"
									+ sessionTags + "</VSTLREQUEST>";
	
									// The checksum is computed over the XML before it is appended,
									// so it covers exactly the request built above.
									checksum = sha512Safe(requestXml);
	
									requestXml = appendChecksum(requestXml,
											checksum);
	
									// Reset before the call so the Handler reads this request's
									// outcome rather than the previous one's.
									errorMessage = "";
									responseXml = null;
	
									httpclient = new DefaultHttpClient();
									HttpParams hparams = httpclient.getParams();
									// 120000 ms gives up to two minutes each to connect and to
									// wait for data.
									HttpConnectionParams
											.setConnectionTimeout(hparams,120000);
									HttpConnectionParams
											.setSoTimeout(hparams, 120000);
									HttpPost httppost = new HttpPost(
											"https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetFifteenHReceivedDetails");
									List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
									// The whole XML travels in a single form field named
									// strRequest, URL-encoded as UTF-8.
									nameValuePairs.add(new BasicNameValuePair(
											"strRequest", requestXml));
	
									httppost.setEntity(new UrlEncodedFormEntity(
											nameValuePairs, HTTP.UTF_8));
	
									HttpResponse response = httpclient
											.execute(httppost);
									HttpEntity entity = response.getEntity();
									if (entity != null) {
										// The body is uppercased here, which is why every tag
										// lookup below uses upper-case names.
										responseXml = EntityUtils.toString(entity)
												.toUpperCase();
	
										if (responseXml.toUpperCase()
												.startsWith("<!DOCTYPE")
												|| responseXml.toUpperCase()
														.startsWith(
																"<HTML><HEAD><TITLE>ERROR")) {
											// A body starting with <!DOCTYPE maps to errMsg1; the
											// error-titled HTML page maps to errMsg2.
											errorMessage = responseXml.toUpperCase()
													.startsWith("<!DOCTYPE") ? getResources()
													.getString(R.string.errMsg1)
													: getResources()
															.getString(
																	R.string.errMsg2);
											requestHandler.sendEmptyMessage(0);
											return;
										}
	
									}
									
									// Any RESULTCODE other than "0" turns RESULTDESC into the
									// error text; on "0" errorMessage stays empty and the Handler
									// parses the rows.
									if(!SessionActivity.getTagValue(responseXml, "RESULTCODE").equals("0"))
						    		{
						    			errorMessage = SessionActivity.getTagValue(responseXml, "RESULTDESC");
						    			requestHandler.sendEmptyMessage(0);
						    			return;
						    		}
									else
									{
										requestHandler.sendEmptyMessage(0);
										return;
									}
								
								} catch (Exception e) {
									// Any failure while building, sending or reading falls back to
									// errMsg5, and the Handler is still signalled so the progress
									// dialog is dismissed.
									e.printStackTrace();
									errorMessage = getResources().getString(
											R.string.errMsg5);
									requestHandler.sendEmptyMessage(0);
								} finally {
									// httpclient is still null if the exception came before it was
									// created, hence the check.
									if (httpclient != null) {
										httpclient.getConnectionManager().shutdown();
									}
								}
							}
						};
						thread.start();
					}
				}

			}

		});

	}

	/**
	 * The lifecycle overrides only delegate to SessionActivity.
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

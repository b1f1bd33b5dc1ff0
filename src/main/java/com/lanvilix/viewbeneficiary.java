/*
 * Shows the signed-in user's saved beneficiaries for one reference type and lets the user delete
 * one. loadBeneficiaries sends a checksummed XML request on a worker thread, and a main-thread
 * Handler then parses the uppercased reply into the list behind the adapter. Tapping a row asks
 * for confirmation and runs deleteBeneficiary; pressing OK on its success alert reloads the list.
 * Each worker passes its result to its handler only through the shared fields cXmlResp and cMsg,
 * which it sets before sending the message. onCreate must build the progress dialog and alert
 * builder before the first load.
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
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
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

public class viewbeneficiary extends SessionActivity
{
	/**
	 * Shared result dialog for both loads and deletes; its neutral OK button, set in onCreate,
	 * reruns loadBeneficiaries with currentFilter, so any message shown through it is followed by
	 * a reload.
	 */
	AlertDialog.Builder alertBuilder;
	ProgressDialog progressDialog126;
	private ListView beneficiaryList;
	private BeneficiaryAdapter beneficiaryAdapter;
	private AlertDialog.Builder deleteDialogBuilder;
	TextView statusText;
	/**
	 * Request text, checksum and uppercased response are written by whichever worker thread is
	 * running and read by the matching handler after sendEmptyMessage.
	 */
	private String cXmlRequest = "";
	private String cCheckSum = "";
	String cXmlResp = null;
	/**
	 * Empty string means success; any other text is the error shown to the user. It starts as null
	 * and is set to "" in onCreate before the first load.
	 */
	String cMsg = null;
	/**
	 * Backing list handed to the adapter in onCreate; handlers clear and refill it in place rather
	 * than reassigning it, then call notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String,String>> beneficiaries = new ArrayList<HashMap<String,String>>();
	/**
	 * Last requested reference type, remembered so the OK button can repeat the same query.
	 */
	private String currentFilter = "";



	/**
	 * A fresh random UUID goes into UNIQUEREQNO on each call, so two identical list requests still
	 * differ. The user code is trimmed here but not in buildDeleteRequest.
	 */
	private String buildListRequest(String userId) {
		return "<VSTLREQUEST>"
				+ "<REQUESTTYPE>GETBENEFICIARYLIST</REQUESTTYPE>"
				+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
				+ "<PROGID>20</PROGID>"
				+ "<CHANNEL>MB</CHANNEL>"
				+ "<SUBCHANNEL>MB</SUBCHANNEL>"
				+ "<APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERALPHACODE>" + userId.trim() + "</USERALPHACODE>"
				+ sessionTags
				+ "</VSTLREQUEST>";
	}

	/**
	 * The delete reuses the add/update request type with DELETE set to 1 and empty contact fields.
	 * The IMPSMOB element is added only when referenceType is exactly "6"; for any other type
	 * impsValue stays empty.
	 */
	private String buildDeleteRequest(String account, String referenceType, String firstName, String lastName, String recbicName, String impsMobile) {
		String impsValue = "";
		if (referenceType.equals("6")) {
			impsValue = "<IMPSMOB>" + impsMobile + "</IMPSMOB>";
		}
		return "<VSTLREQUEST>"
				+ "<REQUESTTYPE>ADDUPDATEBENIFICIARY</REQUESTTYPE>"
				+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
				+ "<PROGID>21</PROGID>"
				+ "<CHANNEL>MB</CHANNEL>"
				+ "<SUBCHANNEL>MB</SUBCHANNEL>"
				+ "<APPSERVLOG>APP13</APPSERVLOG>"
				+ "<USERIDLOG>" + currentUserId + "</USERIDLOG>"
				+ "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>"
				+ "<ACNO>" + account + "</ACNO>"
				+ "<RTGSBANKCODE>" + recbicName + "</RTGSBANKCODE>"
				+ "<REFTYPE>" + referenceType + "</REFTYPE>"
				+ "<CUSTID>" + customerId + "</CUSTID>"
				+ "<FNAME>" + firstName + "</FNAME>"
				+ "<LNAME>" + lastName + "</LNAME>"
				+ "<BEMAILID></BEMAILID>"
				+ "<EMAILID></EMAILID>"
				+ "<CELLNO></CELLNO>"
				+ "<PROVIDER>1</PROVIDER>"
				+ impsValue
				+ "<BANKNAME></BANKNAME>"
				+ "<DELETE>1</DELETE>"
				+ sessionTags
				+ "</VSTLREQUEST>";
	}

	/**
	 * Reads numbered tags 1..count (ACNO1, RT1, …) and keeps only entries whose RT equals
	 * referenceType. For example, count 3 with RT1="1", RT2="5", RT3="1" and filter "1" returns
	 * entries 1 and 3 in order. If any tag lookup for an entry throws, that entry is skipped
	 * silently and the loop goes on; count 0 or less gives an empty list.
	 */
	private ArrayList<HashMap<String, String>> parseBeneficiaries(String responseXml, int count, String referenceType) {
		ArrayList<HashMap<String, String>> filtered = new ArrayList<HashMap<String, String>>();
		for (int index = 1; index <= count; index++) {
			HashMap<String, String> beneficiary = new HashMap<String, String>();
			try {
				beneficiary.put("ACNO", getTagValue(responseXml, "ACNO" + index));
				beneficiary.put("RT", getTagValue(responseXml, "RT" + index));
				beneficiary.put("REFTYPE", getTagValue(responseXml, "REFTYPE" + index));
				beneficiary.put("ACNAME", getTagValue(responseXml, "ACNAME" + index));
				beneficiary.put("CURRENCYCODE", getTagValue(responseXml, "CURRENCYCODE" + index));
				beneficiary.put("RECBICNAME", getTagValue(responseXml, "RECBICNAME" + index));
				beneficiary.put("FNAME", getTagValue(responseXml, "FNAME" + index));
				beneficiary.put("LNAME", getTagValue(responseXml, "LNAME" + index));
				if (getTagValue(responseXml, "RT" + index).equals(referenceType)) {
					filtered.add(beneficiary);
				}
			} catch (Exception e) {
			}
		}
		return filtered;
	}

	/**
	 * The Handler is created on the calling (main) thread, so handleMessage runs there and may
	 * touch dialogs. Errors appear as a toast with no reload; success shows the alert, whose OK
	 * button reloads the current filter.
	 */
	private void deleteBeneficiary(final String account, final String referenceType, final String firstName, final String lastName, final String recbicName, final String impsMobile) {
		final Handler deleteHandler = new Handler() {
			public void handleMessage(Message message) {
				progressDialog126.dismiss();
				// Success is decided from cMsg, which the worker sets on every path ("" on success).
				if (cMsg.length() > 0) {
					Toast.makeText(getApplicationContext(), cMsg, Toast.LENGTH_LONG).show();
				} else {
					alertBuilder.setMessage("Beneficiary Deleted Successfully");
					alertBuilder.show();
				}
			}
		};
		// Shown before the thread starts; every exit path of the worker sends a message so that
		// the handler dismisses it.
		progressDialog126.show();
		new Thread() {
			public void run() {
				HttpClient httpClient = null;
				try {
					cXmlResp = null;
					cXmlRequest = buildDeleteRequest(account, referenceType, firstName, lastName, recbicName, impsMobile);
					// The checksum is computed over the bare request and then attached, so the
					// request must be complete before this step.
					cCheckSum = sha512Safe(cXmlRequest);
					cXmlRequest = appendChecksum(cXmlRequest, cCheckSum);
					httpClient = new DefaultHttpClient();
					HttpParams params = httpClient.getParams();
					// Both the connect and the read timeout are 120000 ms, two minutes each.
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);
					HttpPost httpPost = new HttpPost("https://mobile-banking.example/cbsmwwebservice/Accounts.asmx/AddUpdateBenificiary");
					List arrayList = new ArrayList();
					arrayList.add(new BasicNameValuePair("strRequest", cXmlRequest));
					httpPost.setEntity(new UrlEncodedFormEntity(arrayList, "UTF-8"));
					HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();
					if (httpEntity != null) {
						// The body is uppercased once here, so every later tag name and marker
						// check must use uppercase text.
						cXmlResp = EntityUtils.toString(httpEntity).toUpperCase();
						// HTML bodies are told apart by prefix: a DOCTYPE page maps to errMsg1,
						// and an HTML error title maps to errMsg2.
						if (cXmlResp.toUpperCase().startsWith("<!DOCTYPE") || cXmlResp.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							if (cXmlResp.toUpperCase().startsWith("<!DOCTYPE")) {
								cMsg = getResources().getString(R.string.errMsg1);
								deleteHandler.sendEmptyMessage(0);
								return;
							}
							cMsg = getResources().getString(R.string.errMsg2);
							deleteHandler.sendEmptyMessage(0);
							return;
						}
					}
					// Requires the marker past index 0, e.g. after a leading "<"; a body without
					// it falls through to errMsg3.
					if (cXmlResp.indexOf("VSTLRESPONSE") > 0) {
						// RESULTCODE "0" is the only success value; any other code surfaces the
						// server's RESULTDESC text.
						if (getTagValue(cXmlResp, "RESULTCODE").equals("0")) {
							cMsg = "";
							deleteHandler.sendEmptyMessage(0);
							return;
						}
						cMsg = getTagValue(cXmlResp, "RESULTDESC");
						deleteHandler.sendEmptyMessage(0);
						return;
					}
					cMsg = getResources().getString(R.string.errMsg3);
					deleteHandler.sendEmptyMessage(0);
				} catch (Exception exception) {
					exception.printStackTrace();
					cMsg = getResources().getString(R.string.errMsg5);
					deleteHandler.sendEmptyMessage(0);
				} finally {
					// Shuts down the per-call client's connection manager after every outcome,
					// including early returns.
					if (httpClient != null)
						httpClient.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	/**
	 * The filter is recorded before the connectivity check, so OK still retries the right type
	 * after an offline attempt. When offline, the message goes only to statusText and no request
	 * is made.
	 */
	private void loadBeneficiaries(final String referenceType) {
		currentFilter = referenceType;
		if (!isNetworkAvailable(this)) {
			cMsg = getResources().getString(R.string.connotavailable);
			statusText.setText(cMsg);
			return;
		}
		progressDialog126.show();
		final Handler loadHandler = new Handler() {
			public void handleMessage(Message message) {
				progressDialog126.dismiss();
				// On error the message goes to both statusText and the alert; dismissing the alert
				// triggers another load.
				if (cMsg.length() > 0) {
					statusText.setText(cMsg);
					alertBuilder.setMessage(cMsg);
					alertBuilder.show();
				} else {
					ArrayList list = new ArrayList();
					int beneficiaryCount = 0;
					try {
						// A missing or non-numeric COUNT leaves beneficiaryCount at 0, which leads
						// to the "No Beneficiary Account Found" state.
						beneficiaryCount = Integer.parseInt(getTagValue(cXmlResp, "COUNT"));
					} catch (NumberFormatException ignored) {}
					if (beneficiaryCount > 0) {
						ArrayList parsed = parseBeneficiaries(cXmlResp, beneficiaryCount, referenceType);
						if (parsed == null) {
							return;
						}
						// Only a non-empty filtered result shows the list; a positive COUNT where
						// no RT matches falls through to the empty state below.
						if (parsed.size() > 0) {
							beneficiaryList.setVisibility(View.VISIBLE);
							beneficiaries.clear();
							beneficiaries.addAll(parsed);
							statusText.setVisibility(View.GONE);
							beneficiaryAdapter.notifyDataSetChanged();
							return;
						}
					}
					// The list is cleared before the empty message is shown, so rows from an
					// earlier filter do not stay visible.
					beneficiaries.clear();
					beneficiaryAdapter.notifyDataSetChanged();
					beneficiaryList.setVisibility(View.GONE);
					statusText.setVisibility(View.VISIBLE);
					statusText.setText("No Beneficiary Account Found");
				}
			}
		};
		new Thread() {
			public void run() {
				HttpClient httpClient = null;
				try {
					cXmlResp = null;
					cXmlRequest = buildListRequest(currentUserId);
					cCheckSum = sha512Safe(cXmlRequest);
					cXmlRequest = appendChecksum(cXmlRequest, cCheckSum);
					httpClient = new DefaultHttpClient();
					HttpParams params = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);
					HttpPost httpPost = new HttpPost("https://mobile-banking.example/cbsmwwebservice/Accounts.asmx/GetBeneficiaryList");
					List arrayList = new ArrayList();
					arrayList.add(new BasicNameValuePair("strRequest", cXmlRequest));
					httpPost.setEntity(new UrlEncodedFormEntity(arrayList, "UTF-8"));
					HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();
					if (httpEntity != null) {
						cXmlResp = EntityUtils.toString(httpEntity).toUpperCase();
						if (cXmlResp.toUpperCase().startsWith("<!DOCTYPE") || cXmlResp.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							if (cXmlResp.toUpperCase().startsWith("<!DOCTYPE")) {
								cMsg = getResources().getString(R.string.errMsg1);
								loadHandler.sendEmptyMessage(0);
								return;
							}
							cMsg = getResources().getString(R.string.errMsg2);
							loadHandler.sendEmptyMessage(0);
							return;
						}
					}
					if (cXmlResp.indexOf("VSTLRESPONSE") > 0) {
						if (getTagValue(cXmlResp, "RESULTCODE").equals("0")) {
							cMsg = "";
							loadHandler.sendEmptyMessage(0);
							return;
						}
						cMsg = getTagValue(cXmlResp, "RESULTDESC");
						loadHandler.sendEmptyMessage(0);
						return;
					}
					cMsg = getResources().getString(R.string.errMsg3);
					loadHandler.sendEmptyMessage(0);
				} catch (Exception exception) {
					exception.printStackTrace();
					cMsg = getResources().getString(R.string.errMsg5);
					// let the handler dismiss the progress dialog and show the error
					loadHandler.sendEmptyMessage(0);
				} finally {
					if (httpClient != null)
						httpClient.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(R.layout.viewbeneficiary, null);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(contentView);

		beneficiaryList = (ListView) findViewById(R.id.beneficiary);
        beneficiaryAdapter = new BeneficiaryAdapter(beneficiaries, getApplicationContext());
        beneficiaryList.setAdapter(beneficiaryAdapter);
        deleteDialogBuilder = new AlertDialog.Builder(this);

		((ImageView) findViewById(R.id.imageViewSignOut))
		.setOnClickListener(new ImageView.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showExitDialog(viewbeneficiary.this);
			}

		});
		
		((ImageView) findViewById(R.id.imageViewHome))
				.setOnClickListener(new ImageView.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						 finish();
					}

				});

		statusText = (TextView)findViewById(R.id.strMsg);
		RadioButton ownBankButton = (RadioButton) findViewById(R.id.rbOwnBank);
		RadioButton otherBankButton = (RadioButton) findViewById(R.id.rbOtherBank);
		RadioButton impsButton = (RadioButton) findViewById(R.id.rbIMPSTransfer);
		// The other-bank and IMPS buttons are hidden unconditionally; their listeners below still
		// load types "5" and "6" when checked.
		if (!defaultFlag.equalsIgnoreCase("2")) {
		}
		otherBankButton.setVisibility(View.GONE);
		impsButton.setVisibility(View.GONE);
			
		cMsg = "";
		
		// Created non-cancelable so the user cannot dismiss it while a worker is running; only a
		// handler dismisses it.
		progressDialog126 = new ProgressDialog(this);
		progressDialog126.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog126.setTitle(R.string.bank_name);
		progressDialog126.setIndeterminate(true);
		progressDialog126.setIcon(R.drawable.icon);
		progressDialog126.setCancelable(false);
		
		alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.bank_name);
		alertBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				loadBeneficiaries(currentFilter);
			}
		});
		// Initial load uses type "1", the same type the own-bank button requests, and it needs
		// progressDialog126 and alertBuilder already built.
		loadBeneficiaries("1");

		ownBankButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					loadBeneficiaries("1");
				}
			}
		});
		otherBankButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					loadBeneficiaries("5");
				}
			}
		});
		impsButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					loadBeneficiaries("6");
				}
			}
		});
		// The position is captured when the row is tapped, but the list entry is looked up only
		// when Yes is pressed. The same builder is reused and gets its buttons reset on each tap.
		beneficiaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				deleteDialogBuilder.setMessage("Do you want to Delete this Beneficiary?");
				deleteDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						HashMap<String, String> beneficiary = beneficiaries.get(position);
						// The entry's RT value is passed as the reference type, so
						// buildDeleteRequest adds IMPSMOB only for rows whose RT is "6".
						deleteBeneficiary(beneficiary.get("ACNO"), beneficiary.get("RT"), beneficiary.get("FNAME"), beneficiary.get("LNAME"), beneficiary.get("RECBICNAME"), beneficiary.get("RECBICNAME"));
					}
				});
				deleteDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				deleteDialogBuilder.show();
			}
		});
	}
	
	/**
	 * These lifecycle overrides only delegate to SessionActivity and keep no state of their own.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	public void onPause()
	{
		super.onPause();
	}
	
	
	protected void onRestart()
	{
		super.onRestart();
	}
	
	
	protected void	onResume()
	{
		super.onResume();
	}
	
	
	public void onStop()
	{
		super.onStop();
	}
	

}

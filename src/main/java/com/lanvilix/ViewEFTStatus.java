/*
 * Shows the status of EFT transfers for one day, optionally narrowed by a transaction number.
 * onCreate binds the views, turns workingDate into the yyyyMMdd date used in requests, and wires
 * the date picker, home, sign-out and View buttons. The View button calls loadStatus, which shows
 * a progress dialog, creates a Handler on the UI thread and starts a worker thread. The worker
 * builds and checksums the request, posts it, parses the numbered reply tags into rows and posts
 * one message back. The handler then refills the shared results list or shows errorMessage.
 * formattedDate, response and errorMessage are the state that the date picker, the worker and the
 * handler share.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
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

public class ViewEFTStatus extends SessionActivity
{
	private static final String TAG = ViewEFTStatus.class.getSimpleName();
	private EditText transactionDateField, transactionNoField;
	private Button viewButton;
	private ImageView dateIcon;
	private Calendar calendar;
	/**
	 * Today's date from Calendar, with a zero-based month, used only as the date the picker opens
	 * on.
	 */
	private int year, month, dayOfMonth;
	private ListView transactionListView;
	private ProgressDialog progressDialog30;
	private String requestXml = "", checksum = "";
	/**
	 * Written by the worker thread and read by the handler once its message arrives.
	 */
	String response = null, errorMessage = "";
	
	// Handler
	Handler handler;
	/**
	 * The adapter was given this very list, so the handler changes it in place and then calls
	 * notifyDataSetChanged instead of setting a new adapter.
	 */
	private ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
	EftStatusAdapter adapter;
	AlertDialog.Builder alertBuilder;
	/**
	 * Sent as both FROMDATE and TODATE; the date picker overwrites it.
	 */
	private String formattedDate = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_view_eftstatus);
				
		transactionListView = (ListView) findViewById(R.id.mListViewSwiftTransfer);
		transactionDateField = (EditText) findViewById(R.id.etTransactionDate);
		transactionNoField = (EditText) findViewById(R.id.etTransactionNo);
		viewButton = (Button) findViewById(R.id.btnView);
		dateIcon = (ImageView) findViewById(R.id.imgTransactionDate);
		
		calendar = Calendar.getInstance();
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		month = calendar.get(Calendar.MONTH);
		year = calendar.get(Calendar.YEAR);
		
		// workingDate is expected as dd/MM/yyyy and is re-emitted as yyyyMMdd, so "07/09/yyyy"
		// becomes "yyyy0907". On a ParseException formattedDate stays "", and the request carries
		// empty date tags until the user picks a date.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		
		try
		{
			Date date = dateFormat.parse(workingDate);
			formattedDate = new SimpleDateFormat("yyyyMMdd").format(date);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		
		// It is not cancelable, so it stays up until the handler dismisses it when the worker's
		// message arrives.
		progressDialog30 = new ProgressDialog(ViewEFTStatus.this);
		progressDialog30.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog30.setIndeterminate(true);
		progressDialog30.setCancelable(false);
		
		// One builder serves every error; each error sets a new message on it before calling show.
		alertBuilder = new AlertDialog.Builder(ViewEFTStatus.this);
		alertBuilder.setTitle(R.string.app_name);
		alertBuilder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});
		
		ImageView signOutIcon = (ImageView) findViewById(R.id.imageViewSignOut);
		signOutIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showExitDialog(ViewEFTStatus.this);
			}
		});
		
		ImageView homeIcon = (ImageView) findViewById(R.id.imageViewHome);
		homeIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		adapter = new EftStatusAdapter(this, results);
		transactionListView.setAdapter(adapter);
		
		dateIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The id must match the case in onCreateDialog; any other id gets null there and
				// no dialog.
				showDialog(999);
			}
		});
			
		// The field shows the same dd/MM/yyyy form that the date picker writes back.
		transactionDateField.setText(workingDate);
		Log.d("TAG", formattedDate);
		
		viewButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ViewEFTStatus.this.loadStatus();
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id) 
		{
			case 999:
				return new DatePickerDialog(this, dateSetListener, year, month, dayOfMonth);
		}
		
		return null;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The method returns true for every item, so the menu event is consumed even when it is
		// not the home item.
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
		}
		return true;
	}
	
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() 
	{
		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) 
		{
			// Day and month are zero-padded to two digits. Day 5 with month index 8 gives "05" and
			// "09", so formattedDate becomes year+"09"+"05" and the field shows "05/09/year". The
			// month is one-based only after the +1.
			String strDOM = String.valueOf(dayOfMonth);
			if (dayOfMonth < 10) 
			{
				strDOM = "0".concat(strDOM);
			}
			String strMonth = String.valueOf(month + 1);
			if (month + 1 < 10) 
			{
				strMonth = "0".concat(strMonth);
			}
			formattedDate = String.valueOf(year).concat(strMonth).concat(strDOM);
			transactionDateField.setText(strDOM.concat("/").concat(strMonth).concat("/").concat(String.valueOf(year)));
		}
	};
	
	/**
	 * Builds the EFTSTATUS request. The same date is used for both bounds, so the query covers a
	 * single day. Only the transaction number is escaped; the other values go in as they are, and
	 * sessionTags is inserted verbatim before the closing tag.
	 */
	private String buildRequest() 
	{
		StringBuilder sb = new StringBuilder();
		// A fresh random UUID is drawn for every request, so two requests never share UNIQUEREQNO.
		sb.append("<VSTLREQUEST><REQUESTTYPE>EFTSTATUS</REQUESTTYPE><UNIQUEREQNO>");
		sb.append(UUID.randomUUID());
		sb.append("</UNIQUEREQNO>");
		sb.append("<PROGID>78</PROGID>");
		sb.append("<CHANNEL>MB</CHANNEL>");
		sb.append("<SUBCHANNEL>MB</SUBCHANNEL>");
		sb.append("<APPSERVLOG>APP1</APPSERVLOG>");
		sb.append("<USERIDLOG>").append(currentUserId).append("</USERIDLOG>");
		sb.append("<USERALPHACODE>").append(currentUserId).append("</USERALPHACODE>");
		sb.append("<CUSTID>").append(customerId).append("</CUSTID>");
		sb.append("<FROMDATE>").append(formattedDate).append("</FROMDATE>");
		sb.append("<TODATE>").append(formattedDate).append("</TODATE>");
		sb.append("<EFTRECNO>").append(escapeXml(transactionNoField.getText().toString())).append("</EFTRECNO>");
		sb.append(sessionTags);
		sb.append("</VSTLREQUEST>");
		return sb.toString();
	}
	
	/**
	 * "&" must be replaced first, or the entities added by later replacements would be escaped
	 * again: "<" would end as "&amp;lt;".
	 */
	private static String escapeXml(String value)
	{
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * response and errorMessage are written on the worker thread and read in handleMessage on the
	 * UI thread after the message arrives. The rows travel in the message and are put into results
	 * there.
	 */
	private void loadStatus() 
	{
		// The message is cleared before the worker starts, so the handler reports only this
		// query's error.
		progressDialog30.show();
		errorMessage = "";
		// This Handler is created from the click callback on the UI thread, so handleMessage runs
		// there and may touch views. Each click replaces the previous handler.
		handler = new Handler() 
		{
			@Override
			public void handleMessage(Message message) 
			{
				super.handleMessage(message);
				progressDialog30.dismiss();
				// On error the list is emptied and the message shown. Otherwise the list repaints
				// with the rows the worker sent.
				if (message.obj != null)
				{
					results.clear();
					results.addAll((ArrayList<HashMap<String, String>>) message.obj);
				}
				if (errorMessage.length() > 0) 
				{
					results.clear();
					adapter.notifyDataSetChanged();
					alertBuilder.setMessage(errorMessage);
					alertBuilder.show();
				}
				adapter.notifyDataSetChanged();
			}
		};
		
		new Thread() 
		{
			@Override
			public void run() 
			{
				// The checksum is taken over the bare request, and appendChecksum then adds it, so
				// the hash never covers itself.
				requestXml = buildRequest();
				checksum = sha512Safe(requestXml);
				requestXml = appendChecksum(requestXml, checksum);
				HttpClient httpclient = null;
				try 
				{
					// Null: with no reply the lookups below throw and the catch reports errMsg5.
					response = null;
					// Set up the client parameters.
					httpclient = new DefaultHttpClient();
					HttpParams httpparams = httpclient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpparams, 120000);
					HttpConnectionParams.setSoTimeout(httpparams, 120000);
					// do http post
					HttpPost request = new HttpPost("https://mobile-banking.example/cbsmwwebservice/Accounts.asmx/GETEFTTransactionList");
					List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("strRequest", requestXml));
					request.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
					HttpEntity entity = httpclient.execute(request).getEntity();
					if (entity != null) 
					{
						// The reply is uppercased at once, so every tag name passed to getTagValue
						// below must be uppercase.
						response = EntityUtils.toString(entity).toUpperCase();
						// Look for the known invalid responses
						if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
						{
							// Error pages are reported with the same generic message as network
							// failures.
							errorMessage = getResources().getString(R.string.errMsg5);
							handler.sendEmptyMessage(0);
							return;
						}
					}
					// The rows are collected here and replace the previous query's rows in the
					// handler.
					ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
					// Any RESULTCODE other than "0" falls to the "No Data Found" branch, whatever
					// RESULTDESC says.
					if (getTagValue(response, "RESULTCODE").equals("0")) 
					{
						// A COUNT that is not numeric throws NumberFormatException, which the
						// catch turns into errMsg5. A COUNT of 0 sends an empty row list, so the
						// handler empties the screen. With COUNT 2 the loop reads AUTO1 to
						// BENNAME1, then AUTO2 to BENNAME2.
						int count = Integer.parseInt(getTagValue(response, "COUNT"));
						// Response tags are numbered from 1
						int C = 1;
						for (int i = 0; i < count; i++) 
						{
							HashMap<String, String> map = new HashMap<String, String>();
							
							map.put("AUTO", getTagValue(response, "AUTO" + C));
							map.put("TSCROLLID", getTagValue(response, "TSCROLLID" + C));
							map.put("AMOUNT", getTagValue(response, "AMOUNT" + C));
							map.put("CURRENCY", getTagValue(response, "CURRENCY" + C));
							map.put("TRNDATE", getTagValue(response, "TRNDATE" + C));
							map.put("DRACCOUNT", getTagValue(response, "DRACCOUNT" + C));
							map.put("BANKNAME", getTagValue(response, "BANKNAME" + C));
							map.put("BRANCHNAME", getTagValue(response, "BRANCHNAME" + C));
							map.put("STATUS", getTagValue(response, "STATUS" + C));
							map.put("FSTATUS", getTagValue(response, "FSTATUS" + C));
							map.put("AUTO", getTagValue(response, "AUTO" + C));
							map.put("ORGREF", getTagValue(response, "ORGREF" + C));
							map.put("BENNAME", getTagValue(response, "BENNAME" + C));
							
							C = C + 1;
							rows.add(map);
						}
						// The rows travel as message.obj, and the handler swaps them into results
						// on the UI thread, so this thread never touches the list the adapter
						// reads.
						handler.obtainMessage(0, rows).sendToTarget();
					}
					else 
					{
						// No rows are attached, so the handler clears the list before showing this
						// text.
						errorMessage = "No Data Found";
						handler.sendEmptyMessage(0);
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					errorMessage = getResources().getString(R.string.errMsg5);
					handler.sendEmptyMessage(0);
				}
				finally
				{
					// Runs after the early returns as well, so the client's connections are
					// released on every path that reaches the try.
					if (httpclient != null)
						httpclient.getConnectionManager().shutdown();
				}
			}
		}.start();
	}
}

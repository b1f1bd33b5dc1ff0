/*
 * Builds the ATM locator screen: two spinners over the shared state and city lists, a search
 * button, and sign-out and home icons. On creation, if a network is available, a worker thread
 * posts a CITYLIST request to GetCityList and collects city names and codes into local lists. A
 * main-thread handler then copies those into the shared lists, refreshes the city spinner and
 * shows errorMessage. The search button hands over to StateSelectListener, which reuses
 * buildCityListRequest for the ATM lookup. The request, response and error fields are written by
 * the worker threads and read by the handlers after each message arrives.
 */
package com.lanvilix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.HttpEntity;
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
import java.util.List;
import java.util.UUID;

/**
 * Screen that lists cities for the chosen state and, when the button is pressed, shows ATM
 * details. Inside ListViewGroup7 the group is used for inflating views and for hosting dialogs;
 * started on its own, the screen itself is.
 */
public class atmlocator extends SessionActivity 
{
	/**
	 * Holds the last request body sent; the checksum is appended once the worker has computed it.
	 */
	String requestXml = "";
	String requestChecksum = "";
	/**
	 * Stays null until the first reply, and a reply with no body leaves it at its previous value.
	 */
	String responseXml = null;
	String errorMessage = null;

	/**
	 * Created in onCreate only when a network is found, before the search button gets its
	 * listener, so it always exists by the time StateSelectListener shows it.
	 */
	ProgressDialog progressDialog39;

	ArrayAdapter<String> stateAdapter;
	ArrayAdapter<String> cityAdapter;
	/**
	 * Both codes are set by StateSelectListener from the code lists before an ATM search starts.
	 */
	String selectedStateCode;
	String selectedCityCode;

	final String buildCityListRequest() 
	{
		// STATECODE is taken from index 1 of stateCodeList.
		String cntyName = stateCodeList.get(1);

		String temprequestXml = "<VSTLREQUEST>";
		temprequestXml += "<REQUESTTYPE>CITYLIST</REQUESTTYPE>";
	    // Each call draws a fresh random UUID, so every request carries its own number, even when
	    // the same search is repeated.
	    temprequestXml += "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";

		temprequestXml += "<STATECODE>" + cntyName + "</STATECODE>";
		
		temprequestXml += "<PROGID>88</PROGID>";
		temprequestXml += "<CHANNEL>IB</CHANNEL>";
		temprequestXml += "<SUBCHANNEL>IB</SUBCHANNEL>";
		temprequestXml += "<APPSERVLOG>APP1</APPSERVLOG>";
		temprequestXml += "<USERIDLOG>"+ currentUserId +"</USERIDLOG>";			

		// During the first city-list fetch selectedCityCode is still null, and string
		// concatenation writes the text null into the CITYCODE tag below.
		temprequestXml += "<TYPE>2</TYPE>";
		// The ATM search sends this body too: the city chosen there (StateSelectListener) is what GetAMTList reads.
		temprequestXml += "<CITYCODE>" + selectedCityCode + "</CITYCODE>";
		
		temprequestXml += sessionTags;
		temprequestXml += "</VSTLREQUEST>";

		return temprequestXml;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inside its ListViewGroup the group hosts the dialogs; started on its own, the screen itself does.
		final Activity host = host();
		LayoutInflater inflater = LayoutInflater.from(host);
	    View v = inflater.inflate(R.layout.atmlocator, null);
		setContentView(v);

		errorMessage = "";
		final FrameLayout layout = (FrameLayout) findViewById(R.id.frameLayout1);
		final TextView strMsg = (TextView) findViewById(R.id.strMsg);
		layout.setVisibility(View.GONE);

		final Spinner selectState = (Spinner) findViewById(R.id.selectstate);

		// A state's spinner position is later used as an index into stateCodeList, so stateNameList
		// and stateCodeList must stay in the same order.
		stateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stateNameList);
		stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		selectState.setAdapter(stateAdapter);
		selectState.setClickable(true);
		selectState.requestFocus(0);
		
		final Spinner selectCity = (Spinner) findViewById(R.id.selectcity);
		// The adapter wraps cityNameList itself, and the handler rewrites that list in place with
		// what the worker fetched. That is why it calls notifyDataSetChanged instead of building a
		// new adapter.
		cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cityNameList);
		cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		selectCity.setAdapter(cityAdapter);
		selectCity.setClickable(true);
		selectCity.requestFocus(0);

		ImageView signout = (ImageView) findViewById(R.id.imageViewSignOut);
		signout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				Toast.makeText(atmlocator.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
				new Thread() {
					public void run() {
						// Waits 200 ms in four sleeps of 50 ms, then kills the process; the
						// finally block kills it even if a sleep is interrupted.
						int timer = 0;
						try {
							while (timer < 200) {
								sleep(50);
								timer = timer + 50;
							}
						} catch (InterruptedException e) {
						} finally {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				}.start();
			}
		});
		ImageView home = (ImageView) findViewById(R.id.imageViewHome);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ListViewGroup7 goes back to its previous screen; on its own, the screen closes.
				host.onBackPressed();
			}
		});

		// Without a network the method stops here: no progress or alert dialog is built, no fetch
		// starts, and the search button gets no listener.
		if (!isNetworkAvailable(host)) 		// check connectivity
		{
			errorMessage = getResources().getString(R.string.connotavailable);
			strMsg.setText(errorMessage);
			return; // No Connection Available
		}

		progressDialog39 = new ProgressDialog(host);
		progressDialog39.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog39.setTitle(R.string.bank_name);
		progressDialog39.setIndeterminate(true);
		progressDialog39.setIcon(R.drawable.icon);
		// The dialog cannot be cancelled, so it stays up until the handler dismisses it.
		progressDialog39.setCancelable(false);

		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(host);
		dialogBuilder.setTitle(R.string.bank_name);
		dialogBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		progressDialog39.show();
		// The worker fills only these local lists; the shared lists behind the adapters are
		// changed only in handleMessage, on the main thread.
		final List<String> cityNames = new ArrayList<String>();
		final List<String> cityCodes = new ArrayList<String>();
		final Handler handler = new Handler()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) 
			{
				progressDialog39.dismiss();
				// An empty cityNames means the worker stopped before adding the placeholder,
				// through an HTML error page, a missing VSTLRESPONSE tag or an earlier exception,
				// so the shared lists keep their previous contents.
				if (!cityNames.isEmpty()) {
					cityNameList.clear();
					cityNameList.addAll(cityNames);
					cityCodeList.clear();
					cityCodeList.addAll(cityCodes);
				}
				
				cityAdapter.notifyDataSetChanged();
				selectCity.setAdapter(cityAdapter);

				strMsg.setText(errorMessage);				
			}
		};

		Thread workerThread = new Thread() 
		{
			public void run() 
			{
				HttpClient client = null;
				try
				{					
					requestXml = buildCityListRequest();

					requestChecksum = sha512Safe(requestXml);

					requestXml = appendChecksum(requestXml, requestChecksum);

					client = new DefaultHttpClient();
					HttpParams httpParams = client.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
					HttpConnectionParams.setSoTimeout(httpParams, 120000);
					HttpPost post = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetCityList");

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
					post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

					HttpEntity entity = client.execute(post).getEntity();

					if (entity != null) {
						// Upper-cased so that the upper-case tag names used below match.
						responseXml = EntityUtils.toString(entity).toUpperCase();
						if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							if (responseXml.toUpperCase().startsWith("<!DOCTYPE"))
								errorMessage = getResources().getString(R.string.errMsg1);
							else
								errorMessage = getResources().getString(R.string.errMsg2);

							handler.sendEmptyMessage(0);
							return;
						}
					}

					// The tag must appear after the first character. For <VSTLRESPONSE>… indexOf
					// gives 1 and passes, while a missing tag gives -1 and reports errMsg3. A
					// reply with no body skips the HTML check and arrives here with responseXml
					// still null; that throws and ends in errMsg5.
					if (responseXml.indexOf("VSTLRESPONSE") <= 0) 
					{
						errorMessage = getResources().getString(R.string.errMsg3);						
						handler.sendEmptyMessage(0);
						return;
					}

					// The placeholder goes in at position 0 of both lists before RESULTCODE is
					// checked. A failed result therefore leaves only the placeholder, and
					// cityNameList and cityCodeList stay aligned.
					cityNames.add(0,getResources().getString(R.string.select));

					cityCodes.add(0,"0");

					if(!getTagValue(responseXml, "RESULTCODE").equals("0"))
					{
						errorMessage = getTagValue(responseXml,"RESULTDESC");
						handler.sendEmptyMessage(0);
						return;
					}
					
					// A COUNT that is not a number throws here after the placeholder was added, so
					// the handler installs the placeholder alone, along with errMsg5.
					int cnt = Integer.parseInt(SessionActivity.getTagValue(responseXml, "COUNT"));
					// Tags are numbered from 1, and inserting at i keeps them in order after the
					// placeholder: COUNT 2 gives names [select, NAME1, NAME2] and codes [0, CODE1,
					// CODE2].
					for(int i=1;i<=cnt;i++)
					{
						cityNames.add(i, getTagValue(responseXml, "NAME"+i));
						cityCodes.add(i, getTagValue(responseXml, "CODE"+i));
					}
					handler.sendEmptyMessage(0);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();					
					errorMessage = getResources().getString(R.string.errMsg5);
					handler.sendEmptyMessage(0);
				}
				finally
				{
					// Runs on every path, including the early returns, and releases the client's
					// connections.
					if (client != null)
						client.getConnectionManager().shutdown();
				}
			}
		};
		workerThread.start();

		Button button1 = (Button) findViewById(R.id.button1);
		// Reached only when a network was found, after the worker thread has been started.
		button1.setOnClickListener(new StateSelectListener(this, selectState, dialogBuilder, selectCity, strMsg, layout));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() 
	{	
		super.onStop();
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onRestart() 
	{
		super.onRestart();		
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

}

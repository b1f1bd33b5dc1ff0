/*
 * Turns off third-party transfers for the signed-in customer after a yes/no confirmation. The Yes
 * button calls disableThirdPartyTransfer, which checks the network, shows a wait dialog and starts
 * a worker thread. That thread builds and signs the request, posts it, checks the reply and its
 * checksum, and stores the text to show in errorMessage. A Handler created on the calling thread
 * then closes the wait dialog and copies errorMessage into statusText. The string fields are
 * shared between that worker and the handler.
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
import android.widget.Button;
import android.widget.ImageView;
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
import java.util.List;
import java.util.UUID;

public class disablethird extends SessionActivity {
	AlertDialog.Builder alertBuilder;
	/**
	 * Private, and rewritten by each worker thread before it posts.
	 */
	private String requestXml = new String("");
	private String requestChecksum = new String("");
	/**
	 * Written by the worker thread; errorMessage is what the handler later shows.
	 */
	String responseXml = null;
	String errorMessage = null;
	TextView statusText;
	ProgressDialog progressDialog62;
	
	/**
	 * Follows the same layout as the deposit request but carries no account number; each call gets
	 * a fresh UUID as its request number.
	 */
	private String buildDisableRequest() {
		String vstlRequest = "<VSTLREQUEST>";
		vstlRequest += "<REQUESTTYPE>DISABLETHIRDPARTYTRANSFER</REQUESTTYPE>";
		vstlRequest += "<UNIQUEREQNO>" + UUID.randomUUID().toString()
				+ "</UNIQUEREQNO>";
		vstlRequest += "<PROGID>1</PROGID>";		
		vstlRequest += "<CHANNEL>IB</CHANNEL>";
		vstlRequest += "<SUBCHANNEL>IB</SUBCHANNEL>";
		vstlRequest += "<APPSERVLOG>APP1</APPSERVLOG>";
		vstlRequest += "<USERIDLOG>" + currentUserId + "</USERIDLOG>";
		vstlRequest += "<CUSTID>" + customerId + "</CUSTID>";
		vstlRequest += sessionTags;
		vstlRequest += "</VSTLREQUEST>";
		return vstlRequest;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// dialogs and views belong to the ListViewGroup1 this screen runs in, or to the screen when started on its own
		final LayoutInflater inflater = LayoutInflater.from(ControlApplication.appContext);
		View v = inflater.inflate(R.layout.disablethirdpartytransfer, null);
		setContentView(v);
		
		
		final ImageView imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
		imageViewSignOut.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				Toast.makeText(disablethird.this, " Logging Out ... ",
						Toast.LENGTH_SHORT).show();
				new Thread() {
					public void run() {
						// Sleeps four times for 50 ms, 200 ms in all, so the toast can appear; the
						// process is killed in finally, so an interrupt ends it too.
						int waited = 0;
						try {
							while (waited < 200) {
								sleep(50);
								waited += 50;
							}
						} catch (InterruptedException e) {
						} finally {
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					}
				}.start();
				
			}
		});
		
		final ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
		imageViewHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Home leaves the back navigation to host() instead of finishing this activity.
				host().onBackPressed();
			}
		});
		
		// Starts empty so the status line is blank until a reply arrives.
		errorMessage = "";
		statusText = (TextView) findViewById(R.id.strMsg);
		progressDialog62 = new ProgressDialog(ControlApplication.appContext);
		progressDialog62.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog62.setTitle(R.string.bank_name);
		progressDialog62.setIndeterminate(true);
		progressDialog62.setIcon(R.drawable.icon);
		progressDialog62.setCancelable(false);
		alertBuilder = new AlertDialog.Builder(ControlApplication.appContext);
		alertBuilder.setTitle(R.string.bank_name);
		alertBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();}});
		
		final Button yesButton = (Button) findViewById(R.id.button1);
		yesButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The confirmation only calls disableThirdPartyTransfer from the positive button;
				// the negative button has no listener and just closes the dialog.
				AlertDialog.Builder deleteAlert = new AlertDialog.Builder(disablethird.this);
				deleteAlert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{	
						disableThirdPartyTransfer();	}
				}); 
				deleteAlert.setNegativeButton(getResources().getString(R.string.no), null);
				deleteAlert.setMessage(getResources().getString(R.string.suretodisable));
				deleteAlert.setTitle(R.string.app_name);
				deleteAlert.show();				
			}});
	}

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

	void disableThirdPartyTransfer()
	{
		// Without a network, only an alert is shown; no wait dialog or thread is started.
		boolean networkAvailable = isNetworkAvailable(this);
		if (networkAvailable == false) {
			alertBuilder.setMessage(R.string.connotavailable);
			alertBuilder.show();
			return;
		}
		// Shown before the thread starts. Each path in the worker sends message 0, which closes
		// it, and since it is not cancelable it blocks further taps until then.
		progressDialog62.show();

		// The no-argument Handler binds to the looper of the thread running this method, so it has
		// to be called from a thread that has one, here the dialog's click callback.
		final Handler updateHandler = new Handler() {
			public void handleMessage(Message msg) {
				progressDialog62.dismiss();
				
				statusText.setText(errorMessage);
			}
		};

		Thread splitThread = new Thread() {
			public void run() {
				HttpClient httpClient = null;
				try {
					// Reset on each run so the text shown belongs to this request only.
					errorMessage = "";				
					responseXml = null;
					requestXml = buildDisableRequest();
					requestChecksum = sha512Safe(requestXml);
					requestXml = appendChecksum(requestXml, requestChecksum);

					httpClient = new DefaultHttpClient();
					HttpParams params = httpClient.getParams();
					// Read and connect timeouts are both 120000 ms, two minutes each.
					HttpConnectionParams.setSoTimeout(params, 120000);
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpResponse response = null;
					HttpEntity entity = null;
					HttpPost httpRequest = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Login.asmx/DisableThirdPartyTransfer");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
					nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
					httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
					response = httpClient.execute(httpRequest);
					entity = response.getEntity();
					if (entity != null) {
						// Upper-cased, so every later tag lookup uses upper-case names.
						responseXml = EntityUtils.toString(entity).toUpperCase();

						// A doctype page maps to errMsg1 and an HTML error page to errMsg2, and
						// the worker stops there.
						if (responseXml.toUpperCase().startsWith("<!DOCTYPE")
								|| responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							if (responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
								errorMessage = getResources().getString(R.string.errMsg1);
							} else {
								errorMessage = getResources().getString(R.string.errMsg2);
							}
							
							updateHandler.sendEmptyMessage(0);
							return;
						}
					}

					// The reply must contain VSTLRESPONSE after its first character or errMsg3 is
					// shown; without a body, responseXml is still null here, so indexOf throws and
					// the catch reports errMsg5.
					if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
						errorMessage = getResources().getString(R.string.errMsg3);
						updateHandler.sendEmptyMessage(0);
						return;
					}

					// the checksum is computed over the unescaped response; the stored response stays as received
					String unescapedXml = replaceAllOccurrences(responseXml, "&LT;", "<");
					unescapedXml = replaceAllOccurrences(unescapedXml, "&GT;", ">");
					unescapedXml = replaceAllOccurrences(unescapedXml, "&AMP;", "&");
					String localChecksum = sha512Safe("<VSTLRESPONSE>"
							+ getXmlTagValue(unescapedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");
					// A missing checksum tag gives "0" as the remote value for the comparison
					// below.
					String remoteChecksum = responseXml.indexOf("VSTLCHECKSUM") <= 0 ? "0" : getXmlTagValue(
							unescapedXml, "VSTLCHECKSUM");
					if (!localChecksum.equalsIgnoreCase(remoteChecksum)) {
						errorMessage = getResources().getString(R.string.errMsg4);
						updateHandler.sendEmptyMessage(0);
						return;
					}

					// Success and failure both show the server's RESULTDESC text; the two branches
					// differ only in what that text says.
					if (getTagValue(responseXml, "RESULTCODE").equals("0")) {
						errorMessage = getTagValue(responseXml, "RESULTDESC");
						updateHandler.sendEmptyMessage(0);
						return;
					}

					errorMessage = getTagValue(responseXml, "RESULTDESC");
					updateHandler.sendEmptyMessage(0);
					return;
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception is reduced to the generic errMsg5 message.
					errorMessage = getResources().getString(R.string.errMsg5);
					updateHandler.sendEmptyMessage(0);
				} finally {
					// Runs on every return and after exceptions; httpClient is null only if an
					// exception came before it was created.
					if (httpClient != null)
						httpClient.getConnectionManager().shutdown();
				}
			}
		};
		// Each confirmed tap starts a new worker; the non-cancelable wait dialog stays up until
		// that worker reports back.
		splitThread.start();
	}
}

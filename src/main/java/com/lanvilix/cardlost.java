/*
 * Drives the card-block screen: onCreate fetches the customer's card list, fills a spinner with it
 * and wires the block, home and sign-out controls. The list request runs on a worker thread while
 * onCreate spins on cardListLoaded, so the adapter is built only after cardNumbers is set.
 * requestXml, checksum and responseXml are reused by both the list and the block request.
 * resultMessage carries the block result, and progressDialog46 is shown by BlockButtonListener.
 */
package com.lanvilix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class cardlost extends SessionActivity{

	ProgressDialog progressDialog46;
	String requestXml="",checksum="",responseXml=null;
	String resultMessage=null;
	/**
	 * Index 0 holds the select1 placeholder and indexes 1..COUNT hold the card numbers.
	 */
	ArrayList<String> cardNumbers =new ArrayList<String>();
	ArrayAdapter<String> cardAdapter;
	// Volatile, so that onCreate's wait sees the card list thread's write.
	volatile Boolean cardListLoaded=false;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Inside its ListViewGroup the group hosts the dialogs; started on its own, the screen itself does.
		final Activity host = host();
		LayoutInflater mInflater = LayoutInflater.from(host);
		setContentView(mInflater.inflate(R.layout.cardlostmarking, null));


		Thread cardThread = new Thread() {
			public void run() {

				try {
					loadCardList();
				} catch (Exception e) {
					// Setting the flag on failure ends onCreate's wait; cardNumbers stays as the
					// failure left it, empty if the fetch failed before parsing.
					cardListLoaded=true;
				}
			}
		};
		cardThread.start();
		while (!cardListLoaded);

		final Spinner spin = (Spinner) findViewById(R.id.balqueryacnospinner);
		cardAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, cardNumbers);
		cardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(cardAdapter);
		spin.setClickable(true);
		spin.requestFocus(0);
		final TextView messageView=((TextView) findViewById(R.id.strMsg));
		final EditText pinEditText=((EditText) findViewById(R.id.TPIN));

		progressDialog46 = new ProgressDialog(host);
		progressDialog46.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog46.setTitle(R.string.bank_name);
		progressDialog46.setIndeterminate(true);
		progressDialog46.setIcon(R.drawable.icon);
		progressDialog46.setCancelable(false);

		final ImageView signoutView=((ImageView) findViewById(R.id.imageViewSignOut));
		signoutView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(cardlost.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
				final Thread thread = new Thread() {
					public void run() {
						try {

							// Four 50 ms sleeps (i = 0, 50, 100, 150) give about 200 ms for the
							// toast; the finally kills the process even if the sleep is
							// interrupted.
							for (int i = 0; i < 200; i += 50) {
								sleep(50);
							}

						} catch (InterruptedException e) {
						} finally {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				};
				thread.start();
			}
		});

		final ImageView homeView=((ImageView) findViewById(R.id.imageViewHome));
		homeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				host.onBackPressed();
			}
		});

		// One builder is shared with BlockButtonListener, which sets a message and calls show for
		// each alert, building a new dialog each time.
		final AlertDialog.Builder alert = new AlertDialog.Builder(host);
		alert.setTitle(R.string.bank_name);
		alert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		final Button buttonBlock=(Button)findViewById(R.id.button1);
		buttonBlock.setOnClickListener(new BlockButtonListener(this, spin, alert, pinEditText, messageView));
	}

	/**
	 * Uses the inherited currentUserId, customerId and sessionTags; the password goes through
	 * xorEncodeBase64 and each call gets a fresh UUID as UNIQUEREQNO.
	 */
	final String buildBlockRequest(String cardNumber, String password) {
		return "<VSTLREQUEST>"+
				"<REQUESTTYPE>ATMCARDBLOCK</REQUESTTYPE>"+
				"<CHANNEL>MB</CHANNEL>"+
				"<SUBCHANNEL>MB</SUBCHANNEL>"+
				"<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"+
				"<CUSTID>"+customerId+"</CUSTID>"+
				"<CARDNUMBER>"+cardNumber+"</CARDNUMBER>"+
				"<PASSWORD>"+xorEncodeBase64(password)+"</PASSWORD>"+
				"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
				sessionTags+
				"</VSTLREQUEST>";
	}

	private void loadCardList() throws IOException {
		requestXml = "<VSTLREQUEST>"+
				"<REQUESTTYPE>ATMCARDLIST</REQUESTTYPE>"+
				"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
				"<PROGID>61</PROGID>" +
				"<CHANNEL>MB</CHANNEL>" +
				"<SUBCHANNEL>MB</SUBCHANNEL>" +
				"<CUSTID>"+ customerId+"</CUSTID>"+
				"<VALID>1</VALID>"+
				sessionTags+
				"</VSTLREQUEST>";

		// The checksum is taken over the request before appendChecksum adds it, the same two steps
		// BlockRequestThread uses.
		checksum=sha512Safe(requestXml);
		requestXml = appendChecksum(requestXml, checksum);

		HttpClient httpclient = new DefaultHttpClient();
		HttpParams params = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 120000);
		HttpConnectionParams.setSoTimeout(params, 120000);

		HttpPost pm = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/ATMCardListByCustNo");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
		pm.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

		HttpResponse response;
		HttpEntity entity;
		try {
			response = httpclient.execute(pm);
			entity = response.getEntity();

			if (entity != null) {
				responseXml = EntityUtils.toString(entity).toUpperCase();
			}
		} finally {
			// Shutting down in finally releases the connection even when execute throws; that
			// exception then reaches the worker's catch, which sets cardListLoaded.
			httpclient.getConnectionManager().shutdown();
		}
		// Goes on when there was no entity or the body is not an HTML error page; an error page
		// leaves cardNumbers untouched.
		if (entity == null || (!(responseXml.toUpperCase()).startsWith("<!DOCTYPE") &&
				!(responseXml.toUpperCase()).startsWith("<HTML><HEAD><TITLE>ERROR"))) {
			if (responseXml != null && responseXml.indexOf("VSTLRESPONSE") > 0) {
				cardNumbers.clear();
				cardNumbers.add(0, getResources().getString(R.string.select1));
				// For example, RESULTCODE 0 with COUNT 2 gives [select1, CARDNO1, CARDNO2]; any
				// other code leaves just the placeholder.
				if (getTagValue(responseXml, "RESULTCODE").equals("0")) {
					int i, size;
					// A COUNT that is not an integer throws, and the worker's catch then ends the
					// wait with whatever was added so far.
					size = Integer.parseInt(getTagValue(responseXml, "COUNT"));
					for (i = 1; i <= size; i++) {
						cardNumbers.add(i, getTagValue(responseXml, "CARDNO" + i));
					}
				}
			} // end if error case
		}
		cardListLoaded=true;
	}

	/**
	 * The lifecycle overrides only pass through to SessionActivity.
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

/*
 * Downloads a document from a remote service and opens it as a PDF. Pressing the submit button
 * checks connectivity, shows a progress dialog and starts a worker thread. The worker builds a
 * request XML, posts it as a form field and parses the reply into the errorMessage and pdfBase64
 * fields. It then sends an empty message to a Handler created on the UI thread, which dismisses
 * the dialog and either shows an alert or writes the decoded bytes to a file and launches a
 * viewer. The handler reads those fields only after the worker has set them and sent its message.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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

public class getratelist extends SessionActivity {

	/**
	 * Holds the request body. It is rebuilt on each submit and then replaced by the version with
	 * the checksum appended.
	 */
	private String requestXml = "";
	private String requestSignature = "";
	/**
	 * errorMessage, pdfBase64 and responseXml are written on the worker thread and read by the
	 * handler on the UI thread; an empty errorMessage is what signals success.
	 */
	String responseXml = null;
	String errorMessage = null;
	String pdfBase64 = null;
	ArrayAdapter<String> spinnerAdapter;
	
	ProgressDialog progressDialog72;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LayoutInflater inflater = LayoutInflater.from(getratelist.this);
		View gettranslayout = inflater.inflate(
				R.layout.fdinterestratelist, null);

		setContentView(gettranslayout);

		ImageView imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
		imageViewSignOut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showExitDialog(getratelist.this);
			}
		});
		ImageView imageViewFinish = (ImageView) findViewById(R.id.imageViewHome);
		imageViewFinish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Spinner spinner = (Spinner) findViewById(R.id.patternNumberNew);
		FrameLayout fl1 = (FrameLayout) this.findViewById(R.id.frameLayout1);
		spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, rateListOptions);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		spinner.setClickable(true);
		spinner.requestFocus(0);
		fl1.setVisibility(View.INVISIBLE);

		errorMessage = "";
		pdfBase64 = "";
		final TextView messageView = (TextView) findViewById(R.id.strMsg);
		final TableLayout messageTable = (TableLayout) findViewById(R.id.tblMsg);

		progressDialog72 = new ProgressDialog(getratelist.this);
		progressDialog72
				.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog72.setTitle(R.string.bank_name);

		progressDialog72.setIndeterminate(true);
		progressDialog72.setIcon(R.drawable.icon);
		// The dialog cannot be cancelled, so it stays up until the handler dismisses it after the
		// worker reports.
		progressDialog72.setCancelable(false);

		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getratelist.this);
		alertBuilder.setTitle(R.string.bank_name);
		alertBuilder.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.dismiss();
					}
				});

		Button btnsubmit = (Button) findViewById(R.id.button2);
		btnsubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d("TAG", "Button 1");
				if (!isNetworkAvailable(getratelist.this)) {
					alertBuilder.setMessage(R.string.connotavailable);
					alertBuilder.show();
				} else {
					Log.d("TAG", "Button 2");
					progressDialog72.show();
					Log.d("TAG", "Button 3");
					// The Handler is created inside the click listener, which runs on the UI
					// thread, so it is bound to the main looper and handleMessage can touch views
					// and dialogs.
					final Handler resultHandler = new Handler() {
						public void handleMessage(Message msg) {
							progressDialog72.dismiss();
							// Every non-empty error, whether a network failure, a bad response or
							// a server RESULTDESC, is shown as the same "No Data Found" text.
							if (errorMessage.length() > 0) {
								alertBuilder.setMessage("No Data Found");
								alertBuilder.show();
							} else {
								messageView.setText("");
								String baseDir;
								// Uses the app-specific external files directory when external
								// storage is writable and that directory is available, otherwise
								// the internal cache directory.
								File externalDir = isExternalStorageWritable() ? getratelist.this
										.getExternalFilesDir(null) : null;
								if (externalDir != null) {
									baseDir = externalDir.toString();
								} else {
									baseDir = getratelist.this.getCacheDir()
											.toString();
								}
								String directory = baseDir + "/vBankFld/";
								String path = directory + "DepositIntList"
										+ ".pdf";
								File dir = new File(baseDir, "vBankFld");
								// mkdir creates only the last level and its result is ignored. If
								// it fails, opening the stream throws FileNotFoundException, which
								// shows errMsg5.
								if (!dir.exists() && !dir.isDirectory()) {
									dir.mkdir();
								}
								File file = new File(path);
								// An empty pdfBase64 decodes to zero
								// bytes and produces an empty file.
								byte[] pdfAsBytes = Base64.decode(pdfBase64, Base64.DEFAULT);
								try {
									// Opening with append set to false overwrites the previous
									// download at the same fixed path each time.
									FileOutputStream os = new FileOutputStream(
											file, false);
									try {
										os.write(pdfAsBytes);
										os.flush();
									} finally {
										// Closing in finally releases the stream even if write or
										// flush throws; the exception still reaches the catch
										// blocks below.
										os.close();
									}
									Toast.makeText(
											getratelist.this,
											getResources().getString(
													R.string.filedownloaded),
											Toast.LENGTH_SHORT).show();

									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(file),
											"application/pdf");
									// NO_HISTORY keeps the viewer activity out of the back stack
									// once the user leaves it.
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									try {
										startActivity(intent);
									} catch (ActivityNotFoundException e) {
										Toast.makeText(
												ControlApplication.appContext,
												ControlApplication.appContext
														.getResources()
														.getString(
																R.string.PDFViewernotfound),
												Toast.LENGTH_SHORT).show();
									}

								} catch (FileNotFoundException e) {

									e.printStackTrace();
									alertBuilder.setMessage(R.string.errMsg5);
									alertBuilder.show();
								} catch (IOException e) {

									e.printStackTrace();
									alertBuilder.setMessage(R.string.errMsg5);
									alertBuilder.show();
								}
							}
						}
					};
					new Thread() {
						public void run() {
							HttpClient httpClient = null;
							try {
								// Each request starts by clearing the shared fields, so values
								// from an earlier press do not leak into this result.
								errorMessage = "";
								pdfBase64 = "";
								responseXml = null;
								// The request carries a fresh random UUID as its unique request
								// number, with the session's sessionTags inserted before the
								// closing tag.
								requestXml = "<VSTLREQUEST><REQUESTTYPE>GETDOCUMENTFORDOWNLOAD</REQUESTTYPE><UNIQUEREQNO>"
										+ UUID.randomUUID().toString()
										+ "</UNIQUEREQNO><PROGID>52</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><TYPE>3</TYPE><SUBTYPE>0</SUBTYPE><CURRENCY>0</CURRENCY>"
										+ sessionTags
										+ "</VSTLREQUEST>";
								// The signature is computed over the XML without the checksum, and
								// appendChecksum then produces the body that is actually sent.
								requestSignature = sha512Safe(requestXml);
								requestXml = appendChecksum(requestXml,
										requestSignature);
								httpClient = new DefaultHttpClient();
								HttpParams httpParams = httpClient.getParams();
								// The connect and read timeouts are both 120000 ms, so a stalled
								// server can keep the progress dialog up for up to two minutes per
								// phase.
								HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
								HttpConnectionParams.setSoTimeout(httpParams, 120000);
								HttpPost httpPost = new HttpPost(
										"https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetDocumentForDownload");
								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								nameValuePairs.add(new BasicNameValuePair("strRequest",
										requestXml));
								httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
								HttpEntity entity = httpClient.execute(httpPost).getEntity();
								// If entity is null, responseXml stays null (it is reset above),
								// so indexOf below throws and the catch reports errMsg5.
								if (entity != null) {
									responseXml = EntityUtils
											.toString(entity);
									// A reply that starts with a DOCTYPE or an HTML error title is
									// treated as an error page rather than XML. The DOCTYPE case
									// maps to errMsg1 and the other to errMsg2. Both checks run
									// after upper-casing, so letter case does not matter.
									if ((responseXml.toUpperCase()
											.startsWith("<!DOCTYPE"))
											|| (responseXml.toUpperCase()
													.startsWith("<HTML><HEAD><TITLE>ERROR"))) {
										errorMessage = responseXml.toUpperCase()
												.startsWith("<!DOCTYPE") ? getResources()
												.getString(R.string.errMsg1)
												: getResources().getString(
														R.string.errMsg2);
										resultHandler
												.sendEmptyMessage(0);
										return;
									}
								}
								// indexOf gives -1 when the tag is absent, so any result of 0 or
								// less sends errMsg3.
								if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
									errorMessage = getResources().getString(
											R.string.errMsg3);
									resultHandler.sendEmptyMessage(0);
									return;
								}
								// A RESULTCODE of "0" means success, and DOCIMG holds the base64
								// document. Any other code takes RESULTDESC as the error, which
								// the handler then reports.
								if (extractTagValue(responseXml, "RESULTCODE")
										.equals("0")) {
									errorMessage = "";
									pdfBase64 = extractTagValue(responseXml,
											"DOCIMG");
									resultHandler.sendEmptyMessage(0);
									return;
								} else
									errorMessage = extractTagValue(
											responseXml, "RESULTDESC");
								resultHandler.sendEmptyMessage(0);
								return;
							} catch (Exception e) {
								e.printStackTrace();
								errorMessage = getResources().getString(
										R.string.errMsg5);
								resultHandler.sendEmptyMessage(0);
							} finally {
								// Shuts down the connection manager on every exit from the try,
								// including the early returns.
								if (httpClient != null)
									httpClient.getConnectionManager().shutdown();
							}
						}
					}.start();
				}
			}
		});
	}

	/**
	 * These lifecycle overrides only forward to the superclass.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}

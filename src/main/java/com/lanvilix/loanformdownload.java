/*
 * Screen where the user picks a loan account type and downloads its form as a PDF. On creation it
 * seeds three parallel static lists with a placeholder, binds the name list to a spinner, and
 * fetches the real types on a background thread. A UI-thread handler then copies those results
 * into the static lists and refreshes the adapter. The download button sends the selected type's
 * code and currency in a second request, and that request's handler decodes the returned Base64
 * document to LoanForm.pdf and opens it. Workers and handlers exchange data through the activity's
 * fields plus three local lists, and each worker signals completion with one empty message.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class loanformdownload extends SessionActivity implements SelectionListener
{
	/**
	 * The adapter is backed by the static accountNames list. Calling notifyDataSetChanged after
	 * that list is refilled makes the spinner show the new names.
	 */
	ArrayAdapter<String> spinnerAdapter;
	ProgressDialog progressDialog89;
	
	/**
	 * These are parallel lists indexed by spinner position. Index 0 is the placeholder "select"
	 * entry, and index i holds the code, name and currency of the i-th server item. Being static,
	 * they are shared by every instance of this screen and are rebuilt in onCreate.
	 */
	public static ArrayList<String> accountCodes = new ArrayList<String>();
	public static ArrayList<String> accountNames = new ArrayList<String>();
	public static ArrayList<String> currencyCodes = new ArrayList<String>();
	
	/**
	 * Request and reply state shared between the worker threads and the UI-thread handlers; each
	 * worker sets it before sending its message.
	 */
	private String requestXml = "";
	private String requestHash = "";
	String responseXml = null;
	Integer errorFlag;
	String errorMessage = null;
	String pdfBase64 = null;
	
	/**
	 * Fetches the account type list without blocking the UI. Only the worker writes the three
	 * local lists, and the handler copies them into the static lists on the UI thread, so the
	 * adapter's backing list changes only on that thread.
	 */
	private void loadAccountTypes() {

		final ArrayList<String> codes = new ArrayList<String>();
		final ArrayList<String> names = new ArrayList<String>();
		final ArrayList<String> currencies = new ArrayList<String>();
		// The handler is built on the UI thread, so handleMessage runs there and can touch views.
		// Because onCreate is still running, its message is processed only after onCreate returns,
		// by which time spinnerAdapter has been assigned.
		final Handler responseHandler = new Handler() { 
            @Override public void handleMessage(Message msg) { 
            	progressDialog89.dismiss(); 
            	// names always receives the placeholder once a VSTLRESPONSE reply arrives. An
            	// empty list therefore means no such reply came, and the static lists keep their
            	// placeholder-only contents from onCreate.
            	if (!names.isEmpty()) {
            		accountCodes.clear();
            		accountCodes.addAll(codes);
            		accountNames.clear();
            		accountNames.addAll(names);
            		currencyCodes.clear();
            		currencyCodes.addAll(currencies);
            	}
            	spinnerAdapter.notifyDataSetChanged();
            	// Only a result description or errMsg5 is stored in errorMessage here. An HTML
            	// error page sets errorFlag alone, so the progress dialog closes without an alert.
            	if (errorMessage.length() > 0) {
            		new AlertDialog.Builder(loanformdownload.this).setTitle(R.string.bank_name)
            				.setMessage(errorMessage).setNeutralButton(R.string.ok, null).show();
            	}
            } 
        }; 
        
        progressDialog89.show();
        
		Thread thread = new Thread() {
			public void run() {
				// Declared outside the try so the finally block can shut down its connection
				// manager whether the request succeeded or threw.
				HttpClient httpClient = null;
				try {
					requestXml = "<VSTLREQUEST>";
					requestXml = requestXml + "<REQUESTTYPE>ACTYPELISTFORDOWNLOAD</REQUESTTYPE>";
					requestXml = requestXml + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
					requestXml = requestXml + "<PROGID>55</PROGID>";
					requestXml = requestXml + "<CHANNEL>MB</CHANNEL>";
					requestXml = requestXml + "<SUBCHANNEL>MB</SUBCHANNEL>";
					requestXml = requestXml + "<APPSERVLOG>APP1</APPSERVLOG>";
					// Unlike the form download request, this one also carries APPSERVLOG and the
					// current user id in USERIDLOG.
					requestXml = requestXml + "<USERIDLOG>" + currentUserId + "</USERIDLOG>";
					requestXml = requestXml + "<BASETYPE>5</BASETYPE>";
					requestXml = requestXml + sessionTags;
					requestXml = requestXml + "</VSTLREQUEST>";
					// As in the document fetch, the hash is taken over the complete XML before
					// appendChecksum combines the two.
					requestHash = sha512Safe(requestXml);
					requestXml = appendChecksum(requestXml, requestHash);
					httpClient = new DefaultHttpClient();
					HttpParams params = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 120000); //Timeout Limit
					HttpConnectionParams.setSoTimeout(params, 120000);
					HttpPost httpPost = new HttpPost("https://ebanking.example/cbsmwwebservice/Accounts.asmx/GetAccountTypeListForForm");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
					httpPost.setEntity( new UrlEncodedFormEntity(nameValuePairs, "UTF-8")); 
					HttpEntity entity = httpClient.execute(httpPost).getEntity();
					if (entity != null) {
						responseXml = EntityUtils.toString(entity);
						// The reply is upper-cased once here, so every later tag lookup runs on
						// upper-case text and the codes, names and currencies read from it come
						// back in upper case.
						responseXml = responseXml.toUpperCase();
						// A web page in place of XML sets errorFlag and ends the run; errorMessage
						// keeps its current value.
						if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							errorFlag = 1;
							responseHandler.sendEmptyMessage(0);
							return;
						}					
					}
					
					// With no entity, responseXml keeps its earlier value. If that value is still
					// null, indexOf throws and the catch reports errMsg5.
					if (responseXml.indexOf("VSTLRESPONSE") > 0) {
						// The placeholder goes first so spinner position 0 is the "select" entry
						// and server items fill positions 1 to COUNT. For example, COUNT 2 gives
						// codes ["0", CODE1, CODE2] and names [select text, ACCOUNTNAME1,
						// ACCOUNTNAME2].
						codes.add(0, "0");
						names.add(0, getResources().getString(R.string.select1));
						currencies.add(0, "");
						if (getTagValue(responseXml, "RESULTCODE").equals("0")) {
							// COUNT must parse as an integer. A value that does not parse makes
							// parseInt throw, and the catch turns that into errMsg5.
							int countAccounts = Integer.parseInt(getTagValue(responseXml, "COUNT"));
							for (int i=1; i<=countAccounts; i++) {
								codes.add(i, getTagValue(responseXml, "CODE" + i));
								names.add(i, getTagValue(responseXml, "ACCOUNTNAME" + i));
								currencies.add(i, getTagValue(responseXml, "CURRENCYCODE" + i));
							}
						} else {
							// The placeholder was still added, so the handler replaces the static
							// lists with the placeholder alone and shows this description.
							errorMessage = getTagValue(responseXml, "RESULTDESC");
						}
						responseHandler.sendEmptyMessage(0);
						errorFlag = 1;
					} else {
						errorFlag = 1;
						responseHandler.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					e.printStackTrace();
		            // Network failures, a null reply and parse errors all end here with errMsg5,
		            // and the handler still runs to dismiss the dialog.
		            errorMessage = getResources().getString(R.string.errMsg5);
		            responseHandler.sendEmptyMessage(0);
				} finally {
					if (httpClient != null)
						httpClient.getConnectionManager().shutdown();
				}
			}
		};
		thread.start();
	}
	
	
	@Override
	public void onSelected(Integer id, String path) {
		// Only selection id 0 opens the PDF at the given path; other ids do nothing.
		if (id == 0) {
			openPdf(path);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView below, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		View contentView = LayoutInflater.from(this).inflate(R.layout.loanformdownload, null);
		setContentView(contentView);
		
		final TextView messageView = (TextView) findViewById(R.id.strMsg);
		TableLayout messageTable = (TableLayout) findViewById(R.id.tblMsg);
		toggleTableVisibility(messageView, messageTable);
		
		// Both start as empty strings so the handlers' length checks have a non-null value before
		// any worker sets them.
		errorMessage = "";
		pdfBase64 = "";

		progressDialog89 = new ProgressDialog(this);
		progressDialog89.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog89.setTitle(R.string.bank_name);
		progressDialog89.setIndeterminate(true);
		progressDialog89.setIcon(R.drawable.icon);
		progressDialog89.setCancelable(false);
		
	    // The shared static lists are reset to the placeholder alone so a previous visit's types
	    // do not appear while the new list loads.
	    accountCodes.clear();
	    accountCodes.add(0, "0");
	    accountNames.clear();
	    accountNames.add(0, getResources().getString(R.string.select1));
	    currencyCodes.clear();
	    currencyCodes.add(0, "");
	    
	    // The load starts before the adapter is built; its handler's message is processed only
	    // after onCreate returns, once spinnerAdapter is set.
	    loadAccountTypes();
	    
		 final Spinner loanTypeSpinner = (Spinner) findViewById(R.id.cmbLoanType);
		 // The adapter wraps accountNames itself, so refilling that list in place with clear and
		 // addAll, then notifying, updates the spinner without a new adapter.
		 spinnerAdapter = new ArrayAdapter<String>(loanformdownload.this, android.R.layout.simple_spinner_item, accountNames);
		 spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 loanTypeSpinner.setAdapter(spinnerAdapter);
		 loanTypeSpinner.setClickable(true);
		 loanTypeSpinner.requestFocus(0);
		
		ImageView signOutImageView = (ImageView) findViewById(R.id.imageViewSignOut);
		signOutImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)  {
				showExitDialog(loanformdownload.this);
			}
		});
		
		ImageView homeImageView = (ImageView) findViewById(R.id.imageViewHome);
		homeImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)  {
				finish();
			}
		});

		// One builder is shared by the download checks and the download handler; each use sets a
		// new message before calling show.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.bank_name);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		
		Button downloadButton = (Button) findViewById(R.id.btnDownload);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)  {
					
				if (!isNetworkAvailable(loanformdownload.this)) {
					builder.setMessage(R.string.connotavailable);
					builder.show();
					return;
				}
				
			    // The selected text is compared with the placeholder string, so position 0 cannot
			    // be downloaded and index 0 of the parallel lists is never sent.
			    if (loanTypeSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select1))) {
				   	 builder.setMessage(R.string.plsselectloantype);
				   	 builder.show();
				   	 loanTypeSpinner.requestFocus(0);
					 return;
				}

		        // The handler is built on the UI thread inside onClick, so the file write, toast
		        // and viewer launch run there after the worker's message arrives.
		        final Handler responseHandler = new Handler() { 
		            @Override public void handleMessage(Message msg) { 
		            	progressDialog89.dismiss(); 
		        			// Any error text produces the same fixed "No Data Found" message; the
		        			// server's or local description is not shown.
		        			if (errorMessage.length() > 0) {
		                    	builder.setMessage("No Data Found");
		                    	builder.show();
		        			} else {
		        				 messageView.setText("");
		        				 
		        				//Write file
		        				String baseDir = isExternalStorageWritable() ? getExternalFilesDir(null).toString() : getCacheDir().toString(); 
		        				System.out.println("PDF File Len: " + pdfBase64.length());
		        		      	String fpath = baseDir + "/vBankFld/";
		        		      	File fdir = new File(baseDir, "vBankFld");
		        		      	if (!fdir.exists() && !fdir.isDirectory()) {
		        		      		fdir.mkdir();
		        		      	}
		        		      	
		        		      	// Because the name is fixed and append mode is false below, each
		        		      	// download replaces the previous LoanForm.pdf.
		        		      	fpath = fpath + "LoanForm.pdf";
		        		      	File pdfFile=new File(fpath);
		        		      	
		        		      	byte[] decodedBytes = Base64.decode(pdfBase64, Base64.DEFAULT);
		        					 
		        				try {
		        						FileOutputStream fosw = new FileOutputStream(pdfFile, false);
		        						fosw.write(decodedBytes);
		        						fosw.flush();
		        	    				fosw.close();
		        	    				
		        	    				Toast.makeText(loanformdownload.this, getResources().getString(R.string.filedownloaded), Toast.LENGTH_SHORT).show();
		        	    				
		        	    				Intent target = new Intent(Intent.ACTION_VIEW);
		        	    				target.setDataAndType(Uri.fromFile(pdfFile),"application/pdf");
		        	    				// FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the
		        	    				// back stack. A missing PDF viewer is reported with a
		        	    				// toast rather than an error.
		        	    				target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		        	    				
		        	    				try {
		        	    				    startActivity(target);
		        	    				} catch (ActivityNotFoundException e) {
		        	    					Toast.makeText(ControlApplication.appContext, ControlApplication.appContext.getResources().getString(R.string.PDFViewernotfound), Toast.LENGTH_SHORT).show();
		        	    				}
		        	    				
		        					} catch (FileNotFoundException e) {
		        						e.printStackTrace();
		        						// A write failure here shows errMsg5 in the dialog and
		        						// skips the viewer.
		        						builder.setMessage(R.string.errMsg5);
		        						builder.show();
		        					} catch (IOException e) {
		        						e.printStackTrace();
		        						builder.setMessage(R.string.errMsg5);
		        						builder.show();
		        					}

		        			}
		            } 
		        }; 
				 
				 Thread downloadThread = new Thread() {
						public void run() {
							HttpClient httpClient = null;
							try {
								   // These are cleared at the start of each run so a previous
								   // download's result cannot be read as this one's.
								   errorMessage = "";
								   pdfBase64 = "";
								   // Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
								   responseXml = null;
								   
								   requestXml = "<VSTLREQUEST>";
								   requestXml = requestXml + "<REQUESTTYPE>ACTYPEFORM</REQUESTTYPE>";
								   requestXml = requestXml + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
								   requestXml = requestXml + "<PROGID>55</PROGID>";
								   requestXml = requestXml + "<CHANNEL>MB</CHANNEL>";
								   requestXml = requestXml + "<SUBCHANNEL>MB</SUBCHANNEL>";
								   requestXml = requestXml + "<TYPE>2</TYPE>";
								   requestXml = requestXml + "<BASETYPE>5</BASETYPE>";
								   // The spinner position indexes the parallel static lists
								   // directly. For example, position 2 sends accountCodes[2] and
								   // currencyCodes[2], which belong to the second server item.
								   requestXml = requestXml + "<SUBTYPE>" + accountCodes.get(loanTypeSpinner.getSelectedItemPosition()) + "</SUBTYPE>";
								   requestXml = requestXml + "<CURRENCY>" + currencyCodes.get(loanTypeSpinner.getSelectedItemPosition()) + "</CURRENCY>";
								   requestXml = requestXml + sessionTags;
								   requestXml = requestXml + "</VSTLREQUEST>";
								   requestHash = sha512Safe(requestXml);
								   requestXml = appendChecksum(requestXml, requestHash);
									httpClient = new DefaultHttpClient();
									HttpParams params = httpClient.getParams();
									// The connect and read timeouts are 120000 ms each, so either
									// phase can take up to two minutes before failing.
									HttpConnectionParams.setConnectionTimeout(params, 120000); //Timeout Limit
									HttpConnectionParams.setSoTimeout(params, 120000);
									HttpPost httpPost = new HttpPost("https://ebanking.example/cbsmwwebservice/Accounts.asmx/GetAccountTypeForm");
									List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
									nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
									httpPost.setEntity( new UrlEncodedFormEntity(nameValuePairs, "UTF-8")); 
									HttpEntity entity = httpClient.execute(httpPost).getEntity();
									if (entity != null) {
										responseXml = EntityUtils.toString(entity);
										// This is the same HTML page check as in the list request:
										// a doctype gives errMsg1, an error-title page gives
										// errMsg2, and the run ends.
										if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
											if (responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
												errorMessage = getResources().getString(R.string.errMsg1);
											} else {
												errorMessage = getResources().getString(R.string.errMsg2);
											}
											responseHandler.sendEmptyMessage(0);
											return;
										}					
									}
									
									// The tag must be found after index 0. A normal reply starting
									// "<VSTLRESPONSE>" finds it at index 1.
									if (responseXml.indexOf("VSTLRESPONSE") > 0) {
										// Result code "0" stores DOCIMG as the Base64 PDF with an
										// empty errorMessage, which tells the handler to save it.
										// Any other code puts RESULTDESC into errorMessage.
										if (extractTagValue(responseXml, "RESULTCODE").equals("0")) {
											errorMessage = "";
											pdfBase64 = extractTagValue(responseXml, "DOCIMG");
											responseHandler.sendEmptyMessage(0);
										} else {
											errorMessage = extractTagValue(responseXml, "RESULTDESC");
											responseHandler.sendEmptyMessage(0);
										}
									} else {
										// Any reply without the VSTLRESPONSE tag maps to errMsg3.
										errorMessage = getResources().getString(R.string.errMsg3);
										responseHandler.sendEmptyMessage(0);
									}

							} catch (Exception e) {
								e.printStackTrace();
					            errorMessage = getResources().getString(R.string.errMsg5);
					            responseHandler.sendEmptyMessage(0);
							} finally {
								// Shutdown runs on every path, including the early return for an
								// HTML page, and only after the body has been read.
								if (httpClient != null)
									httpClient.getConnectionManager().shutdown();
							}
						}
					};
					// The dialog is shown on the UI thread before the worker starts; the handler
					// dismisses it first thing on every outcome.
					progressDialog89.show();
					downloadThread.start();
				 

			}
		});
		
	}

}

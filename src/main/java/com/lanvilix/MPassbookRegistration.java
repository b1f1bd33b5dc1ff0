/*
 * Runs a three-step registration on one screen, whose steps are three layouts toggled visible.
 * Step one asks the server to verify the customer id. Step two sends the id with the encoded
 * password and stores the reply, working date, user id and operative account list. Step three
 * saves a four-digit app PIN locally and then confirms, and OK on that message leads to logout.
 * Each server call runs on a worker thread that stores the reply in responseXml and then posts to
 * a Handler, which reads responseXml and the shared lastMessage on the UI thread and treats a
 * non-empty lastMessage as failure.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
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

public class MPassbookRegistration extends SessionActivity {
	private ImageView homeImage;
	private LinearLayout step1Layout, step2Layout, step3Layout;
	private EditText custIdEdit1, custIdEdit2, passwordEdit, appPinEdit,
			confirmPinEdit;
	private ImageView check1Image, check2Image;
	private Button nextStep2Button, nextStep3Button, finishButton;
	/**
	 * Wait dialog shown for each server call; it cannot be cancelled, so only the handlers and the
	 * delayed runnable close it.
	 */
	private ProgressDialog progressDialog19;
	/**
	 * Written by the worker threads and read by the handlers after the post, so each handler sees
	 * the reply of the call that just ran.
	 */
	private String responseXml;
	/**
	 * Shared success dialog whose OK button dismisses it and then starts logout.
	 */
	private AlertDialog.Builder messageDialogBuilder;

	/**
	 * Builds the password-validation XML from a fresh random UUID as request number, the
	 * HTML-escaped customer id and the password passed through xorEncodeBase64 and trimmed, with
	 * the session tags last.
	 */
	private String buildValidateUserRequest(String custId, String password) {
		return "<VSTLREQUEST><REQUESTTYPE>VALIDATENETBANKUSER</REQUESTTYPE>"
				+ "<UNIQUEREQNO>"
				+ java.util.UUID.randomUUID().toString()
				+ "</UNIQUEREQNO><PROGID>-1</PROGID>"
				+ "<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>"
				+ "<APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>"
				+ TextUtils.htmlEncode(custId)
				+ "</USERALPHACODE>"
				+ "<PASSWORD>"
				+ xorEncodeBase64(password).trim()
				+ "</PASSWORD><CARDNODIGITS></CARDNODIGITS>"
				+ sessionTags
				+ "</VSTLREQUEST>";
	}

	/**
	 * Builds the id-only verification request; unlike the password request, it trims the id itself
	 * and sets the verified-image flag to 1.
	 */
	private String buildVerifyUserRequest(String custId) {
		return "<VSTLREQUEST><REQUESTTYPE>VALIDATEONLYNETBANKUSER</REQUESTTYPE>"
				+ "<UNIQUEREQNO>"
				+ java.util.UUID.randomUUID().toString()
				+ "</UNIQUEREQNO><PROGID>-1</PROGID>"
				+ "<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>"
				+ "<APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>"
				+ TextUtils.htmlEncode(custId.trim())
				+ "</USERALPHACODE><VERIFIEDIMGREQ>1</VERIFIEDIMGREQ>"
				+ sessionTags + "</VSTLREQUEST>";
	}

	@Override
	public void logout() {
		// The dialog is shown here on the UI thread and closed by finishHandler, because the
		// network call below runs on its own thread.
		progressDialog.show();

		// Runs on the thread that created it, so dismiss and finish happen on the UI thread after
		// the worker posts.
		final Handler finishHandler = new Handler() {
			public void handleMessage(Message msg) {
				progressDialog.dismiss();

				finish();
			}
		};

		Thread thread = new Thread() {

			public void run() {
				String request, checkSum;
				HttpClient httpClient = null;
				try {

					// Both the log id and the alpha code come from the step-one id field, and
					// LOGOUTTYPE is fixed at 99.
					request = "<VSTLREQUEST><REQUESTTYPE>DOIBLOGOUT</REQUESTTYPE>"
							+ "<UNIQUEREQNO>"
							+ java.util.UUID.randomUUID().toString()
							+ "</UNIQUEREQNO><PROGID>-1</PROGID>"
							+ "<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>"
							+ "<APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"
							+ TextUtils.htmlEncode(custIdEdit1.getText().toString())
							+ "</USERIDLOG><USERALPHACODE>"
							+ TextUtils.htmlEncode(custIdEdit1.getText().toString())
							+ "</USERALPHACODE>"
							+ "<LOGINAUTO>"
							+ loginAuto
							+ "</LOGINAUTO><LOGOUTTYPE>99</LOGOUTTYPE>"
							+ sessionTags + "</VSTLREQUEST>";

					// The checksum covers the full request and is then appended, so the request
					// must not change after this point.
					checkSum = sha512Safe(request);
					request = appendChecksum(request, checkSum);

					String response = "";
					httpClient = new DefaultHttpClient();
					HttpParams httpParams = httpClient.getParams();
					// Connect and read timeouts are each 120000 ms, which is two minutes.
					HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
					HttpConnectionParams.setSoTimeout(httpParams, 120000);

					HttpPost httpPost = new HttpPost(
							"https://ebanking.bank.example/cbsmwwebservice/Login.asmx/DoIBLogOut");
					List<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>(1);
					// The whole XML travels in the single form field strRequest, URL-encoded as
					// UTF-8.
					nameValuePair.add(new BasicNameValuePair("strRequest", request));

					UrlEncodedFormEntity entityReq = new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8);
					httpPost.setEntity(entityReq);
					HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();

					if (httpEntity != null) {
						response = EntityUtils.toString(httpEntity);
						// Upper-casing lets the prefix and tag checks below ignore case.
						response = response.toUpperCase();

						// An HTML document or error page in place of XML ends the logout at once.
						if (response.startsWith("<!DOCTYPE")
								|| response
										.startsWith("<HTML><HEAD><TITLE>ERROR")) {
							finishHandler.sendEmptyMessage(0);
							return;
						}
					}

					if (!(response.indexOf("VSTLRESPONSE") > 0)) {
						finishHandler.sendEmptyMessage(0);
					} else {
						// Both result codes post the same finish message, so the logout outcome
						// does not change what the user sees.
						if (getTagValue(response, "RESULTCODE").equals("0")) {
							finishHandler.sendEmptyMessage(0);
						} else {
							finishHandler.sendEmptyMessage(0);
						}
					}

				} catch (ClientProtocolException e) {
					System.out.println(e.getMessage());
					finishHandler.sendEmptyMessage(0);
				} catch (IOException e) {
					finishHandler.sendEmptyMessage(0);
					e.printStackTrace();
				} finally {
					// Shutting down in finally releases connections both on success and after the
					// caught failures.
					if (httpClient != null)
						httpClient.getConnectionManager().shutdown();
				}
			}
		};
		thread.start();
	}

	@Override
	public void onBackPressed() {

		AlertDialog.Builder backDialogBuilder = new AlertDialog.Builder(this);
		// YES closes the screen without any server call; NO only closes the dialog.
		backDialogBuilder.setMessage("Do you want to cancel Registration Process?");

		backDialogBuilder
				.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						})

				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		backDialogBuilder.show();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title request has to come before setContentView, as the framework requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_mpassbook_registration);

		homeImage = (ImageView) findViewById(R.id.imageViewHome);
		step1Layout = (LinearLayout) findViewById(R.id.verifyCustIdstep_1);
		step2Layout = (LinearLayout) findViewById(R.id.verifyCustIdstep_2);
		step3Layout = (LinearLayout) findViewById(R.id.verifyAppPinstep_3);

		custIdEdit1 = (EditText) findViewById(R.id.edtCustIdstep_1);
		custIdEdit2 = (EditText) findViewById(R.id.edtCustIdstep_2);
		passwordEdit = (EditText) findViewById(R.id.edtCustPasswordstep_2);
		appPinEdit = (EditText) findViewById(R.id.edtAppPin);
		confirmPinEdit = (EditText) findViewById(R.id.edtCnfAppPin);

		check1Image = (ImageView) findViewById(R.id.check_1);
		check2Image = (ImageView) findViewById(R.id.check_2);

		nextStep2Button = (Button) findViewById(R.id.btnNextstep_2);
		nextStep3Button = (Button) findViewById(R.id.btnNextstep_3);
		finishButton = (Button) findViewById(R.id.btnFinish);

		// One builder is reused for the device-mapping error, and its neutral OK just closes it.
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.bank_name);
		alertDialogBuilder.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		homeImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		
		progressDialog19 = new ProgressDialog(this);
		progressDialog19.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog19.setIndeterminate(true);
		progressDialog19.setCancelable(false);

		messageDialogBuilder = new AlertDialog.Builder(this);
		messageDialogBuilder.setTitle(R.string.app_name);
		messageDialogBuilder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						logout();
					}
				});

		nextStep2Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) MPassbookRegistration.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// An empty id stops here, with an error on the field and no server call.
				if (custIdEdit1.getText().toString().equals("")) {
					custIdEdit1.setError(getResources().getString(
							R.string.plsenteruserid));
					return;
				} else {
					String userid = "";

					userid = PreferenceHelper.getString(getApplicationContext(),
							userIdKey, "");

					// Registration is refused when the id differs, ignoring case, from the one
					// stored for this device and the SMSCHECK preference is "1"; when no id is
					// stored, the empty default also counts as different.
					if (!userid.equalsIgnoreCase(custIdEdit1.getText()
							.toString())) {
						if (PreferenceHelper.getString(getApplicationContext(),
								"SMSCHECK", "").equals("1")) {

							alertDialogBuilder
									.setMessage("USER IS NOT MAPPED WITH "
											+ "CURRENT DEVICE");
							alertDialogBuilder.show();
							return;
						}

					}

				}

				final Handler nextHandler = new Handler() {
					public void handleMessage(Message msg) {
						progressDialog19.dismiss();

						// A non-empty lastMessage is shown as a toast and the screen stays on step
						// one.
						if (!lastMessage.equals("")) {
							Toast.makeText(
									getApplicationContext(),
									lastMessage,
									Toast.LENGTH_LONG).show();
						} else {
							// On success the login id and the user type from the reply are saved,
							// and step two is shown.
							PreferenceHelper.putString(getApplicationContext(),
									passbookLoginIdKey, custIdEdit1.getText()
											.toString());
							PreferenceHelper
									.putString(getApplicationContext(),
											passbookUserTypeKey,
											getTagValue(responseXml, "USRTYPE"));
							check1Image.setImageDrawable(getResources()
									.getDrawable(R.drawable.cilck));
							step1Layout.setVisibility(View.GONE);
							step2Layout.setVisibility(View.VISIBLE);
							step3Layout.setVisibility(View.GONE);
						}
					}
				};

				progressDialog19.show();
				Thread nextThread2 = new Thread() {

					public void run() {

						responseXml = sendServerRequest(
								MPassbookRegistration.this, "login.asmx",
								"ValidateOnlyNetBankUser",
								buildVerifyUserRequest(custIdEdit1.getText()
										.toString()), "1");
						// Both paths post the same message, and the handler decides success from
						// lastMessage.
						if (lastMessage.length() > 0) {
							nextHandler.sendEmptyMessage(0);
							return;
						}
						nextHandler.sendEmptyMessage(0);
					}
				};

				nextThread2.start();

				// This runs right after the thread starts, not after the reply, so step two's id
				// field is filled and locked before verification finishes.
				custIdEdit2.setText(custIdEdit1.getText().toString());
				custIdEdit2.setEnabled(false);
			}
		});

		nextStep3Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) MPassbookRegistration.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// An empty password stops the step before any server call.
				if (passwordEdit.getText().toString().equals("")) {
					passwordEdit.setError(getResources().getString(
							R.string.plsentpass));
					return;
				}

				final Handler nextHandler = new Handler() {
					public void handleMessage(Message msg) {
						progressDialog19.dismiss();

						if (!lastMessage.equals("")) {
							Toast.makeText(
									getApplicationContext(),
									lastMessage,
									Toast.LENGTH_LONG).show();
						} else {

							check2Image.setImageDrawable(getResources()
									.getDrawable(R.drawable.cilck));
							step1Layout.setVisibility(View.GONE);
							step2Layout.setVisibility(View.GONE);
							step3Layout.setVisibility(View.VISIBLE);
							/** Store Registration Response to Session **/
							operativeAccountNos.clear();
							operativeAccountNos.add(0, getResources().getString(
									R.string.select));

							accountCurrencyCodes.clear();
							accountCurrencyCodes.add(0, "0");
							// The raw reply is stored first and read back below as response for
							// the account parsing.
							PreferenceHelper.putString(getApplicationContext(),
									passbookRegisterReplyKey, responseXml);
							PreferenceHelper.putString(getApplicationContext(),
									passbookWorkingDateKey,
									getTagValue(responseXml, "WORKINGDATE"));
							// LOGINAUTO is copied into the session field that logout sends only
							// when the reply contains it.
							if (containsTag(responseXml, "LOGINAUTO")) {
								loginAuto = getTagValue(responseXml,
										"LOGINAUTO");
								PreferenceHelper.putString(
										MPassbookRegistration.this, "LOGINAUTO",
										getTagValue(responseXml, "LOGINAUTO"));
							}
							PreferenceHelper.putString(getApplicationContext(),
									passbookUserIdKey,
									getTagValue(responseXml, "USERID"));

							String response = PreferenceHelper.getString(
									getApplicationContext(),
									passbookRegisterReplyKey, "");
							int i, accCount;
							accCount = 0;
							// A missing or non-numeric GRPACCOUNTCOUNT leaves accCount at 0, so no
							// accounts are added.
							try {
								accCount = Integer.parseInt(getTagValue(
										response, "GRPACCOUNTCOUNT"));
							} catch (Exception e) {

							}

							if (accCount != 0) {

								// Tags are numbered from 1, and only base types 2, 3 and 4 are
								// kept. With a count of 3 and types 1, 2 and 4, accounts 2 and 3
								// go to indexes 1 and 2 of both lists.
								for (i = 1; i <= accCount; i++) {
									if (getTagValue(response, "GRPACBASETYPE"
											+ i).equalsIgnoreCase("2")
											|| getTagValue(response,
													"GRPACBASETYPE" + i)
													.equalsIgnoreCase("3")
											|| getTagValue(response,
													"GRPACBASETYPE" + i)
													.equalsIgnoreCase("4")) {
										operativeAccountNos.add(
												getTagValue(response,
														"GRPACNO" + i));

										accountCurrencyCodes.add(getTagValue(
												response, "GRPACCURCODE" + i));
									}

								}

							}

						}
					}
				};

				progressDialog19.show();
				Thread nextThread3 = new Thread() {

					public void run() {
						try {
							String secPass = xorEncodeBase64(passwordEdit
									.getText().toString().trim());
							if (secPass.length() > 0) {
								secPass = secPass.replace("\n", "[VBLF]")
										.replace("+", "[PLUS]");
							}

							responseXml = sendServerRequest(
									MPassbookRegistration.this, "login.asmx",
									"ValidateNetBankUser", buildValidateUserRequest(
											custIdEdit2.getText().toString()
													.trim(),
											passwordEdit.getText().toString()),
									"1");
							if (lastMessage.length() > 0) {
								nextHandler.sendEmptyMessage(0);
								return;
							}
							nextHandler.sendEmptyMessage(0);
						} catch (Exception e) {
							// Any exception while building or sending becomes this message, so the
							// handler still closes the dialog and shows the error.
							lastMessage = getResources().getString(R.string.errMsg5);
							nextHandler.sendEmptyMessage(0);
						}

					}
				};

				nextThread3.start();
			}
		});

		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Both PINs must be exactly four characters and equal; each failed check marks its
				// field and stops.
				if (appPinEdit.getText().length() != 4) {
					appPinEdit.setError("Please Enter Proper APP Pin");
					return;
				}

				if (confirmPinEdit.getText().length() != 4) {
					confirmPinEdit.setError("Please Enter Confirm APP Pin");
					return;
				}

				if (!appPinEdit
						.getText()
						.toString()
						.equals(confirmPinEdit.getText().toString())) {
					confirmPinEdit
							.setError("App Pin and Confirm App Pin Must be Same");
					return;
				}
				
				progressDialog19.show();
				// The PIN, a wrong-PIN count reset to "0" and the completion flag are saved
				// locally at once, without a server call.
				PreferenceHelper.putString(getApplicationContext(), mPassbookPinKey, appPinEdit.getText().toString());
				PreferenceHelper.putString(getApplicationContext(), mPassbookWrongPinsKey, "0");
				PreferenceHelper.putString(getApplicationContext(), registerCompleteKey, "true");
				
				 Handler handler = new Handler();
				    // The wait dialog stays up for 2500 ms before the success message appears, and
				    // OK on that message triggers logout.
				    handler.postDelayed(new Runnable() {
				    	
				        @Override
				        public void run() {
				        	
				        	progressDialog19.dismiss();
				        	
				        	messageDialogBuilder.setMessage("APP Pin is Mapped Successfully.");
							messageDialogBuilder.show();
				        }
				    }, 2500);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the confirmation dialog instead of closing the screen, and the event is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

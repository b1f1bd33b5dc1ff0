/*
 * Runs a three-step screen for remapping a four-digit app PIN. Step 1 checks a customer ID with
 * the server, step 2 checks that ID together with its net-banking password, and step 3 stores a
 * new PIN locally. Each server call runs on a worker thread that writes responseXml and then
 * messages a Handler created on the UI thread. That Handler reads lastMessage to decide between
 * showing a toast and moving on to the next layout. The step layouts are shown one at a time by
 * toggling their visibility. The success alert's OK button calls logout, which posts a logout
 * request and then finishes the activity.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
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

/**
 * Uses members inherited from SessionActivity without qualification: progressDialog, sessionTags,
 * lastMessage, loginAuto, the account lists, the preference key names and the request helpers.
 */
public class ForgetMPin extends SessionActivity {

	private ImageView homeImage;
	
	private LinearLayout step1Layout, step2Layout, step3Layout;
	private EditText custIdStep1Edit, custIdStep2Edit, custPasswordEdit, appPinEdit, confirmAppPinEdit; 
	private ImageView check1Image, check2Image;
	private Button nextStep2Button, nextStep3Button, finishButton;
	/**
	 * Last server reply. A worker thread writes it before sending its Handler message, so the
	 * Handler reads it only after the write.
	 */
	private String responseXml;
	/**
	 * Built once in onCreate with an OK button that calls logout. It is shown only for step 3's
	 * success message.
	 */
	private AlertDialog.Builder alertBuilder;
	/**
	 * Modal, non-cancelable wait dialog shown around each step's work. It is separate from the
	 * inherited progressDialog, which logout uses.
	 */
	private ProgressDialog progressDialog9;
	/**
	 * Posts the delayed success alert. onDestroy clears its queue so the Runnable cannot run after
	 * the activity is gone.
	 */
	private final Handler pinMappedHandler = new Handler();
	
	/**
	 * Builds the VALIDATENETBANKUSER request. The password is passed through xorEncodeBase64 and
	 * trimmed, and the user ID is HTML-escaped but not trimmed, so the caller trims it. A fresh
	 * random UUID gives each request its own UNIQUEREQNO, and sessionTags is appended just before
	 * the closing root tag.
	 */
	private String buildValidateNetBankRequest(String user, String password) {
		String authentication = "";
		String newPass = SessionActivity.xorEncodeBase64(password).trim();
		authentication += "<VSTLREQUEST>";
		authentication += "<REQUESTTYPE>";
		authentication += "VALIDATENETBANKUSER";
		authentication += "</REQUESTTYPE>";
		authentication += "<UNIQUEREQNO>";
		authentication += UUID.randomUUID().toString();
		authentication += "</UNIQUEREQNO>";
		authentication += "<PROGID>-1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>";
		authentication += "<APPSERVLOG>APP1</APPSERVLOG>";
		authentication += "<USERALPHACODE>";
		authentication += TextUtils.htmlEncode(user);
		authentication += "</USERALPHACODE>";
		authentication += "<PASSWORD>";
		authentication += newPass;
		authentication += "</PASSWORD>";
		authentication += "<CARDNODIGITS>";
		authentication += "</CARDNODIGITS>";
		authentication += sessionTags;
		authentication += "</VSTLREQUEST>";

		return authentication;
	}

	/**
	 * Builds the VALIDATEONLYNETBANKUSER request from the user ID alone, with no password, and
	 * sets VERIFIEDIMGREQ to 1. The ID is trimmed before escaping, so " a&b " is sent as
	 * "a&amp;b".
	 */
	private String buildValidateOnlyRequest(String user) {
		String authentication = "";
		authentication += "<VSTLREQUEST>";
		authentication += "<REQUESTTYPE>";
		authentication += "VALIDATEONLYNETBANKUSER";
		authentication += "</REQUESTTYPE>";
		authentication += "<UNIQUEREQNO>";
		authentication += UUID.randomUUID().toString();
		authentication += "</UNIQUEREQNO>";
		authentication += "<PROGID>-1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>";
		authentication += "<APPSERVLOG>APP1</APPSERVLOG>";
		authentication += "<USERALPHACODE>";
		authentication += TextUtils.htmlEncode(user.trim());
		authentication += "</USERALPHACODE>";
		authentication += "<VERIFIEDIMGREQ>1</VERIFIEDIMGREQ>";
		authentication += sessionTags;
		authentication += "</VSTLREQUEST>";

		return authentication;
	}

	/**
	 * Sends a DOIBLOGOUT request for the ID in step 1's field on a worker thread, then closes the
	 * screen when the Handler is messaged. Each handled outcome sends the same empty message, so
	 * the activity finishes however the server answers: an HTML error page, a body without the
	 * response envelope, any result code, or a protocol or IO exception.
	 */
	@Override
	public void logout() {
		progressDialog.show();
		
		final Handler regHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				ForgetMPin.this.finish();
			}
		};
		Thread regThread = new Thread() {
			@Override
			public void run() {
				DefaultHttpClient regHttpclient = new DefaultHttpClient();
				try {
					String appGuid = UUID.randomUUID().toString();

					// The escaped step 1 ID fills both USERIDLOG and USERALPHACODE. LOGINAUTO
					// comes from the inherited field, which step 2 may have updated.
					String regUserReq = "<VSTLREQUEST><REQUESTTYPE>DOIBLOGOUT</REQUESTTYPE><UNIQUEREQNO>" + appGuid + "</UNIQUEREQNO><PROGID>-1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" + TextUtils.htmlEncode(custIdStep1Edit.getText().toString()) + "</USERIDLOG><USERALPHACODE>" + TextUtils.htmlEncode(custIdStep1Edit.getText().toString()) + "</USERALPHACODE><LOGINAUTO>" + loginAuto + "</LOGINAUTO><LOGOUTTYPE>99</LOGOUTTYPE>" + sessionTags + "</VSTLREQUEST>";

					// The checksum is computed over the finished request text and then appended,
					// so any change to the XML must be made before this line.
					regUserReq = SessionActivity.appendChecksum(regUserReq, SessionActivity.sha512Safe(regUserReq));

					HttpParams httpParameters = regHttpclient.getParams();
					// Connect and socket timeouts are each 120000 ms, so a stalled server can hold
					// the wait dialog for minutes.
					HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
					HttpConnectionParams.setSoTimeout(httpParameters, 120000);

					HttpPost regHttppost = new HttpPost("https://ebanking.example/cbsmwwebservice/Login.asmx/DoIBLogOut");

					List<NameValuePair> regNameValuePairs = new ArrayList<NameValuePair>();
					regNameValuePairs.add(new BasicNameValuePair("strRequest", regUserReq));
					regHttppost.setEntity(new UrlEncodedFormEntity(regNameValuePairs, HTTP.UTF_8));

					HttpResponse regResponse = regHttpclient.execute(regHttppost);
					HttpEntity regResEntity = regResponse.getEntity();

					String regResponseStr = "";

					if (regResEntity != null) {

						// The body is uppercased so that the prefix and tag checks below match
						// regardless of case.
						regResponseStr = EntityUtils.toString(regResEntity).toUpperCase();

						// A doctype or HTML error page means the server did not return the XML
						// envelope, and the screen still closes.
						if (regResponseStr.startsWith("<!DOCTYPE") || regResponseStr.startsWith("<HTML><HEAD><TITLE>ERROR")) {
							regHandler.sendEmptyMessage(0);
							return;
						}
					}

					// RESULTCODE is read only when the body contains VSTLRESPONSE after its first
					// character.
					if (regResponseStr.indexOf("VSTLRESPONSE") > 0) {
						String regResCode = getTagValue(regResponseStr, "RESULTCODE");

						if (regResCode.equals("0")) {
							regHandler.sendEmptyMessage(0);
						} else {
							regHandler.sendEmptyMessage(0);
						}
					} else {
						regHandler.sendEmptyMessage(0);
					}
				} catch (ClientProtocolException cpe) {
					System.out.println(cpe.getMessage());

					regHandler.sendEmptyMessage(0);
				} catch (IOException ioe) {
					regHandler.sendEmptyMessage(0);
					ioe.printStackTrace();
				} finally {
					// Releases the client's connections whether the request succeeded or threw.
					regHttpclient.getConnectionManager().shutdown();
				}
			}
		};
		regThread.start();
		
		
	}
	
	/**
	 * Asks for confirmation before leaving. YES finishes the activity without sending the logout
	 * request, and NO only dismisses the dialog. The home image and the back key both route here.
	 */
	public void onBackPressed() {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		alert.setMessage("Do you want to cancel Registration Process?");
		   alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {

			   public void onClick(DialogInterface dialog, int id)
			   {
				   
				   ForgetMPin.this.finish();
			   }
			  }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
	
			    public void onClick(DialogInterface dialog, int id) {
			     dialog.dismiss();
	
			    }
			   });
			  
			  AlertDialog sendAlert = alert.create();
			  sendAlert.show();
		
	}

	/**
	 * Sets up a full-screen, untitled window, binds the views, and wires the step buttons. All
	 * fields used by the listeners are assigned here before any click can arrive.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_forget_mpin);
		
		
		homeImage = (ImageView) this.findViewById(R.id.imageViewHome);
		
		step1Layout = (LinearLayout) findViewById(R.id.verifyCustIdstep_1);
		step2Layout = (LinearLayout) findViewById(R.id.verifyCustIdstep_2);
		step3Layout = (LinearLayout) findViewById(R.id.verifyAppPinstep_3);

		custIdStep1Edit = (EditText) findViewById(R.id.edtCustIdstep_1);
		custIdStep2Edit = (EditText) findViewById(R.id.edtCustIdstep_2);
		custPasswordEdit = (EditText) findViewById(R.id.edtCustPasswordstep_2);
		
		appPinEdit = (EditText) findViewById(R.id.edtAppPin);
		confirmAppPinEdit = (EditText) findViewById(R.id.edtCnfAppPin);
		
		check1Image = (ImageView) findViewById(R.id.check_1);
		check2Image = (ImageView) findViewById(R.id.check_2);
		
		nextStep2Button = (Button) findViewById(R.id.btnNextstep_2);
		nextStep3Button = (Button) findViewById(R.id.btnNextstep_3);
		finishButton = (Button) findViewById(R.id.btnFinish);
		
		homeImage.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				ForgetMPin.this.onBackPressed();
			}
		});
		
		progressDialog9 = new ProgressDialog(this);
		progressDialog9.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog9.setIndeterminate(true);
		progressDialog9.setCancelable(false);
		
		alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.app_name);
		// OK on the success alert runs logout, which finishes the activity once its request
		// returns.
		alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				logout();
			}
		});
		
		// Step 1. An empty ID only flags the field. If the ID equals the one stored under
		// passbookLoginIdKey, validation runs at once and, on success, stores the login ID, USERID
		// and WORKINGDATE. Any other ID first needs a YES in a confirmation dialog and, on
		// success, stores the login ID and USRTYPE instead.
		nextStep2Button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	            // Hides the soft keyboard so the toast or error is not covered.
	            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				if (custIdStep1Edit.getText().toString().equals("")) {
					custIdStep1Edit.setError(getResources().getString(R.string.plsenteruserid));
				} else {
					
					// The default is empty, so on a device with no stored ID any non-empty entry
					// fails the match and takes the confirmation path.
					String primUsrId = PreferenceHelper.getString(ForgetMPin.this.getApplicationContext(), passbookLoginIdKey, "");
					
					if (primUsrId.equals(custIdStep1Edit.getText().toString())) {
						final Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								progressDialog9.dismiss();
								// A non-empty lastMessage after the call marks failure. The toast
								// shows it, and step 1 stays visible so the user can retry.
								if (lastMessage.length() > 0) {
									Toast.makeText(getApplicationContext(),lastMessage, Toast.LENGTH_LONG).show();
								} else {
									PreferenceHelper.putString(
											getApplicationContext(),
											passbookLoginIdKey,
											custIdStep1Edit.getText().toString());
									PreferenceHelper
											.putString(
													getApplicationContext(),
													passbookUserIdKey,
													getTagValue(responseXml,
															"USERID"));
									PreferenceHelper.putString(
											getApplicationContext(),
											passbookWorkingDateKey,
											getTagValue(responseXml,
													"WORKINGDATE"));

									check1Image.setImageDrawable(getResources().getDrawable(R.drawable.cilck));
									step1Layout.setVisibility(View.GONE);
									step2Layout.setVisibility(View.VISIBLE);
									step3Layout.setVisibility(View.GONE);
								}
								
							}
						};
						progressDialog9.show();
						Thread validateThread = new Thread() {
							@Override
							public void run() {
									// The network call runs off the UI thread. The empty message
									// below is its only signal back to the UI.
									responseXml = sendServerRequest(
											ForgetMPin.this, "login.asmx",
											"ValidateOnlyNetBankUser",
											buildValidateOnlyRequest(custIdStep1Edit
													.getText().toString()), "1");
								if (lastMessage.length() > 0) {
								} else {
								}
								
								handler.sendEmptyMessage(0);
							}
						};
						validateThread.start();
						
					} else {
						
						AlertDialog.Builder alert = new AlertDialog.Builder(
								ForgetMPin.this);
						alert.setTitle("Registration");
						alert.setMessage(
								getResources().getString(R.string.mpinuser))
								.setPositiveButton("YES",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// Same flow as the matching-ID branch, but the
												// success path stores USRTYPE rather than USERID and
												// WORKINGDATE.
												final Handler handler = new Handler() {
													@Override
													public void handleMessage(
															Message msg) {
														progressDialog9
																.dismiss();
														if (lastMessage
																.length() > 0) {
															Toast.makeText(
																	getApplicationContext(),
																	lastMessage,
																	Toast.LENGTH_LONG).show();
														} else {
															PreferenceHelper
																	.putString(
																			getApplicationContext(),
																			passbookLoginIdKey,
																			custIdStep1Edit
																					.getText()
																					.toString());
															PreferenceHelper
																	.putString(
																			getApplicationContext(),
																			passbookUserTypeKey,
																			getTagValue(
																					responseXml,
																					"USRTYPE"));

															check1Image
																	.setImageDrawable(getResources()
																			.getDrawable(
																					R.drawable.cilck));
															step1Layout
																	.setVisibility(View.GONE);
															step2Layout
																	.setVisibility(View.VISIBLE);
															step3Layout
																	.setVisibility(View.GONE);
														}
														
													}
												};
												progressDialog9.show();
												Thread validateThread = new Thread() {
													@Override
													public void run() {
															responseXml = sendServerRequest(ForgetMPin.this, "login.asmx", "ValidateOnlyNetBankUser", buildValidateOnlyRequest(custIdStep1Edit.getText().toString()), "1");
														if (lastMessage.length() > 0) {
														} else {
														}
														
														handler.sendEmptyMessage(0);
													}
												};
												validateThread.start();
											}
										})
										.setNegativeButton("NO",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.dismiss();
													}
												});

						AlertDialog sendAlert = alert.create();
						sendAlert.show();
					}
					
					// This runs as soon as the ID is non-empty, before the server answers or the
					// dialog is decided. Step 2's locked field therefore holds this ID even when
					// validation fails or NO is chosen.
					custIdStep2Edit.setText(custIdStep1Edit.getText().toString());
					custIdStep2Edit.setEnabled(false);
				}
			}
		});
		
		// Step 2. A non-empty password is required. The request sends the locked step 2 ID,
		// trimmed, with the password.
		nextStep3Button.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if (custPasswordEdit.getText().toString().equals("")) {
					custPasswordEdit.setError(getResources().getString(R.string.plsentpass));
				} else {
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							progressDialog9.dismiss();
							if (!lastMessage.equals("")) {
								Toast.makeText(getApplicationContext(), lastMessage, Toast.LENGTH_LONG).show();
								
							} else {
								check2Image.setImageDrawable(getResources().getDrawable(R.drawable.cilck));
								step1Layout.setVisibility(View.GONE);
								step2Layout.setVisibility(View.GONE);
								step3Layout.setVisibility(View.VISIBLE);

								// Both shared lists are reset with a placeholder at index 0, the
								// "select" label and currency "0". Real accounts then start at
								// index 1, and the two lists stay aligned index for index.
								operativeAccountNos.clear();
								operativeAccountNos.add(0, getResources().getString(R.string.select));
								accountCurrencyCodes.clear();
								accountCurrencyCodes.add(0, "0");
								// The whole reply is stored first and then read back through
								// registerStr below for the account loop.
								PreferenceHelper.putString(getApplicationContext(), passbookRegisterReplyKey, responseXml);
								PreferenceHelper.putString(getApplicationContext(), passbookWorkingDateKey, getTagValue(responseXml, "WORKINGDATE"));
								
								// LOGINAUTO is overwritten only when the reply carries that tag.
								// Otherwise the earlier value is kept.
								if (containsTag(responseXml, "LOGINAUTO")) {
									loginAuto = getTagValue(responseXml, "LOGINAUTO");
									PreferenceHelper.putString(ForgetMPin.this, "LOGINAUTO", getTagValue(responseXml, "LOGINAUTO"));
								}
								
								
								PreferenceHelper.putString(getApplicationContext(), passbookUserIdKey, getTagValue(responseXml, "USERID"));
								
								int grpAcctCount = 0;
								String registerStr = PreferenceHelper.getString(getApplicationContext(), passbookRegisterReplyKey, "");

								// A missing or unparseable count leaves grpAcctCount at 0, so only
								// the placeholders remain.
								try {
									grpAcctCount = Integer.parseInt(getTagValue(registerStr, "GRPACCOUNTCOUNT"));
								} catch (Exception ex) {
								}
								if (grpAcctCount != 0) {
									// Group accounts are numbered from 1, and only base types 2, 3
									// and 4 are kept. For example, a count of 3 with base types 2,
									// 1 and 4 adds accounts 1 and 3, giving lists of size 3
									// including the placeholder.
									for (int i = 1; i <= grpAcctCount; i++) {
										if (getTagValue(registerStr, "GRPACBASETYPE" + i).equalsIgnoreCase("2") || getTagValue(registerStr, "GRPACBASETYPE" + i).equalsIgnoreCase("3") || getTagValue(registerStr, "GRPACBASETYPE" + i).equalsIgnoreCase("4")) {
											operativeAccountNos.add(getTagValue(registerStr, "GRPACNO" + i));
											accountCurrencyCodes.add(getTagValue(registerStr, "GRPACCURCODE" + i));
										}
									}
								}
							}
					
						}
					};
					progressDialog9.show();

					Thread validateThread = new Thread() {
						@Override
						public void run() {
							try {
								String newPass = SessionActivity.xorEncodeBase64(custPasswordEdit.getText().toString().trim());

								if (newPass.length() > 0) {
									newPass = newPass.replace("\n", "[VBLF]").replace("+", "[PLUS]");
								}
								
								
								responseXml = sendServerRequest(ForgetMPin.this, "login.asmx", "ValidateNetBankUser", buildValidateNetBankRequest(custIdStep2Edit.getText().toString().trim(), custPasswordEdit.getText().toString()), "1");

								if (lastMessage.length() > 0) {
								} else {
								}
								
								handler.sendEmptyMessage(0);
							} catch (Exception ex) {
								// Any exception becomes errMsg5, so the Handler shows a toast
								// instead of advancing to step 3.
								lastMessage = getResources().getString(R.string.errMsg5);
								handler.sendEmptyMessage(0);
							}
						}
					};
					validateThread.start();
				
				}
				
				
			}
		});
				
				
			// Step 3. The checks run in order and only the first failure is flagged: the PIN must
			// be 4 characters, the confirmation must be 4 characters, and the two must match. On
			// success the PIN is stored, the wrong-PIN counter is reset to "0", registration is
			// marked complete, and the success alert appears after 2500 ms.
			finishButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Only the length is checked here, not which characters were entered.
					if(appPinEdit.getText().length()!=4){
						
						appPinEdit.setError("Please Enter Proper APP Pin");
						
					}
					else if(confirmAppPinEdit.getText().length()!=4){
						
						confirmAppPinEdit.setError("Please Enter Confirm APP Pin");
						
					}
					else if(!(appPinEdit.getText().toString().equals(confirmAppPinEdit.getText().toString()))){
						
						confirmAppPinEdit.setError("App Pin and Confirm App Pin Must be Same");
						
					}
					
					else{
						progressDialog9.show();
						
						// All three preferences are written before the delay, so they persist even
						// if the screen is left before the alert shows.
						PreferenceHelper.putString(getApplicationContext(), mPassbookPinKey, appPinEdit.getText().toString());
						PreferenceHelper.putString(getApplicationContext(), mPassbookWrongPinsKey, "0");
						PreferenceHelper.putString(getApplicationContext(), registerCompleteKey, "true");
						
						pinMappedHandler.postDelayed(new Runnable() {
						  @Override
						  public void run() {
							  progressDialog9.dismiss();
									
							  alertBuilder.setMessage("APP Pin is Mapped Successfully.");
							  alertBuilder.show();
						  }
						}, 2500);
										
					}
				}
			});
		
	}
	
	/**
	 * The back key goes to the confirmation dialog and is consumed by returning true. Other keys
	 * get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Passing null removes every pending callback and message, including the delayed success
	 * alert. The wait dialog is dismissed before super runs so it does not outlive the window.
	 */
	@Override
	protected void onDestroy() {
		pinMappedHandler.removeCallbacksAndMessages(null);
		if (progressDialog9 != null && progressDialog9.isShowing()) {
			progressDialog9.dismiss();
		}
		super.onDestroy();
	}
}

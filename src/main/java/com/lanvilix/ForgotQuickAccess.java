/*
 * Runs a three-step screen for setting a four-digit app PIN. Step one checks the customer ID with
 * a ValidateOnlyNetBankUser request. Step two checks the password with ValidateNetBankUser and
 * caches account data. Step three stores the PIN and credentials in preferences; the success
 * alert's OK button then calls logout, which posts DOIBLOGOUT and finishes the activity. Each
 * request runs on a worker thread that stores the reply in responseText and signals a main-thread
 * Handler. That Handler treats a non-empty inherited lastMessage as failure and otherwise switches
 * which step layout is visible.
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
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Relies on SessionActivity for request helpers, the sessionTags and loginAuto values, the
 * preference keys and the shared account lists that the handlers fill.
 */
public class ForgotQuickAccess extends SessionActivity {
	private ImageView homeImageView;
	private LinearLayout layoutStep1, layoutStep2, layoutStep3;
	private EditText custIdStep1Field, custIdStep2Field, custPasswordStep2Field,
			appPinField,confirmAppPinField;
	private ImageView check1Image, check2Image;
	private Button nextStep2Button, nextStep3Button, finishButton;
	/**
	 * Holds the raw server reply. It is written on a worker thread and read only after that thread
	 * has sent its message to the main-thread handler.
	 */
	private String responseText;
	/**
	 * Built once in onCreate and reused for the success message. Its OK button always calls
	 * logout.
	 */
	private AlertDialog.Builder alertBuilder;
	private ProgressDialog progressDialog11;
	/**
	 * Created on the main thread, so its delayed runnable shows the success alert on the UI
	 * thread. onDestroy clears it.
	 */
	private final Handler pinMappedHandler = new Handler();

	/**
	 * Builds the full-validation request for step two. A fresh UUID makes each call's request
	 * number unique. The user ID is HTML-encoded so characters such as '<' or '&' cannot break the
	 * XML. The password goes into the PASSWORD tag only after xorEncodeBase64, with the result
	 * trimmed.
	 */
	private String buildNetBankLoginRequest(String userId, String password) {
		String requestNo = UUID.randomUUID().toString();
		return "<VSTLREQUEST>" + "<REQUESTTYPE>VALIDATENETBANKUSER</REQUESTTYPE>"
				+ "<UNIQUEREQNO>" + requestNo + "</UNIQUEREQNO>" + "<PROGID>"
				+ "-1" + "</PROGID>" + "<CHANNEL>MB</CHANNEL>"
				+ "<SUBCHANNEL>MB</SUBCHANNEL>"
				+ "<APPSERVLOG>APP1</APPSERVLOG>" + "<USERALPHACODE>" + TextUtils.htmlEncode(userId)
				+ "</USERALPHACODE>" + "<PASSWORD>"
				+ xorEncodeBase64(password).trim() + "</PASSWORD>"
				+ "<CARDNODIGITS></CARDNODIGITS>" + sessionTags
				+ "</VSTLREQUEST>";
	}

	/**
	 * Builds the step-one request, which carries no password and sets VERIFIEDIMGREQ to 1. The ID
	 * is trimmed before encoding, so " abc " is sent as "abc".
	 */
	private String buildVerifyOnlyRequest(String userId) {
		String requestNo = UUID.randomUUID().toString();
		StringBuilder request = new StringBuilder();

		request.append("<VSTLREQUEST>")
				.append("<REQUESTTYPE>VALIDATEONLYNETBANKUSER</REQUESTTYPE>")
				.append("<UNIQUEREQNO>").append(requestNo).append("</UNIQUEREQNO>")
				.append("<PROGID>").append("-1").append("</PROGID>")
				.append("<CHANNEL>MB</CHANNEL>")
				.append("<SUBCHANNEL>MB</SUBCHANNEL>")
				.append("<APPSERVLOG>APP1</APPSERVLOG>")
				.append("<USERALPHACODE>").append(TextUtils.htmlEncode(userId.trim()))
				.append("</USERALPHACODE>").append("<VERIFIEDIMGREQ>")
				.append("1").append("</VERIFIEDIMGREQ>")
				.append(sessionTags).append("</VSTLREQUEST>");

		return request.toString();
	}

	/**
	 * Overrides the inherited logout to send a DOIBLOGOUT request off the main thread. Whatever
	 * the outcome, it closes the inherited progressDialog and finishes the activity.
	 */
	@Override
	public void logout() {
		progressDialog.show();

		// Bound to the main looper because it is created on the UI thread. The message content is
		// ignored, and any message closes the screen.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				progressDialog.dismiss();
				finish();
			}
		};
		(new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				try {
					// The step-one ID field supplies both the logged user ID and the alpha code.
					// loginAuto is whatever value step two last captured, or the inherited value
					// if no reply carried LOGINAUTO.
					String requestNo = UUID.randomUUID().toString();
					StringBuilder requestBuilder = new StringBuilder();
					requestBuilder.append("<VSTLREQUEST>")
							.append("<REQUESTTYPE>DOIBLOGOUT</REQUESTTYPE>")
							.append("<UNIQUEREQNO>").append(requestNo)
							.append("</UNIQUEREQNO>").append("<PROGID>")
							.append("-1").append("</PROGID>")
							.append("<CHANNEL>MB</CHANNEL>")
							.append("<SUBCHANNEL>MB</SUBCHANNEL>")
							.append("<APPSERVLOG>APP1</APPSERVLOG>")
							.append("<USERIDLOG>")
							.append(TextUtils.htmlEncode(custIdStep1Field.getText().toString()))
							.append("</USERIDLOG>").append("<USERALPHACODE>")
							.append(TextUtils.htmlEncode(custIdStep1Field.getText().toString()))
							.append("</USERALPHACODE>").append("<LOGINAUTO>")
							.append(loginAuto).append("</LOGINAUTO>")
							.append("<LOGOUTTYPE>").append("99")
							.append("</LOGOUTTYPE>").append(sessionTags)
							.append("</VSTLREQUEST>");
					String requestText = requestBuilder.toString();
					String checksum = sha512Safe(requestText);
					// The request text is passed through sha512Safe, and appendChecksum then adds
					// that result to the text before it is sent.
					String payload = appendChecksum(requestText, checksum);
					String response = "";
					HttpParams params = client.getParams();

					// 120000 ms gives both the connection and the socket read a two-minute limit.
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);
					HttpEntityEnclosingRequestBase post = new HttpPost(
							"https://ebanking.example/cbsmwwebservice/Login.asmx/DoIBLogOut");
					List formParams = new ArrayList();

					formParams.add(new BasicNameValuePair("strRequest", payload));
					post.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));
					HttpEntity responseEntity = client.execute(post).getEntity();

					if (responseEntity != null) {
						// The reply is upper-cased, so the tag lookups below must use upper-case
						// names.
						response = EntityUtils.toString(responseEntity).toUpperCase();
						// an HTML error page from the server is not a valid reply
						if (response.startsWith("<!DOCTYPE")
								|| response.startsWith("<HTML><HEAD><TITLE>ERROR")) {
							handler.sendEmptyMessage(0);
							return;
						}
					}

					// An empty or entity-less reply gives -1 here and takes this branch. Every
					// branch sends the same message, so the screen closes whatever the server
					// answers.
					if (response.indexOf("VSTLRESPONSE") <= 0) {
						handler.sendEmptyMessage(0);
						return;
					} else if (getTagValue(response, "RESULTCODE").equals("0")) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (ClientProtocolException e) {
					System.out.println(e.getMessage());
					handler.sendEmptyMessage(0);
				} catch (IOException e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
					return;
				} finally {
					// Runs after the early returns too, so the connection manager is shut down on
					// every exit from the try.
					client.getConnectionManager().shutdown();
				}

			}
		}).start();
	}

	/**
	 * Asks for confirmation before leaving. YES finishes the activity without any logout request,
	 * and NO only closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("Do you want to cancel Registration Process?");

		builder.setPositiveButton("YES",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("NO",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Wires the three step panels, the shared progress dialog, the success alert and the three
	 * step buttons.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_forgot_quick_access);
		homeImageView = (ImageView) this.findViewById(R.id.imageViewHome);
		layoutStep1 = (LinearLayout) this.findViewById(R.id.verifyCustIdstep_1);
		layoutStep2 = (LinearLayout) this.findViewById(R.id.verifyCustIdstep_2);
		layoutStep3 = (LinearLayout) this
				.findViewById(R.id.verifyAppPinstep_3);

		custIdStep1Field = (EditText) this
				.findViewById(R.id.edtCustIdstep_1);
		custIdStep2Field = (EditText) this
				.findViewById(R.id.edtCustIdstep_2);
		custPasswordStep2Field = (EditText) this
				.findViewById(R.id.edtCustPasswordstep_2);
		 appPinField = (EditText) this.findViewById(R.id.edtAppPin);
		 confirmAppPinField = (EditText) this
				.findViewById(R.id.edtCnfAppPin);
		check1Image = (ImageView) this.findViewById(R.id.check_1);
		check2Image = (ImageView) this.findViewById(R.id.check_2);
		nextStep2Button = (Button) this.findViewById(R.id.btnNextstep_2);
		nextStep3Button = (Button) this.findViewById(R.id.btnNextstep_3);
		finishButton = (Button) this.findViewById(R.id.btnFinish);

		homeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Not cancellable, so the user cannot dismiss it while a worker thread is still waiting
		// for its reply.
		progressDialog11 = new ProgressDialog(this);
		progressDialog11.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog11.setIndeterminate(true);
		progressDialog11.setCancelable(false);

		alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.app_name);
		alertBuilder.setPositiveButton(R.string.ok,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						logout();
					}
				});

		nextStep2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Only a truly empty field is rejected here. Spaces pass this check and are
				// trimmed later in buildVerifyOnlyRequest.
				if (custIdStep1Field.getText().toString().equals("")) {
					custIdStep1Field.setError(getResources().getString(
							R.string.plsenteruserid));
					return;
				}
				String pbLoginId = PreferenceHelper.getString(
						getApplicationContext(), passbookLoginIdKey, "");
				// If the ID matches the passbook login ID already saved, verification starts at
				// once. Any other ID first needs the user to confirm through a YES/NO dialog.
				if (pbLoginId.equals(custIdStep1Field.getText().toString())) {
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message message) {
							progressDialog11.dismiss();
							// A non-empty lastMessage after sendServerRequest counts as failure
							// and is shown as a toast, leaving step one visible.
							if (lastMessage.length() > 0) {
								Toast.makeText(getApplicationContext(),
										lastMessage,
										Toast.LENGTH_LONG).show();
							} else {
								// Only this matching-ID path saves the login ID, user ID and
								// working date from the reply. The confirmed path below skips
								// these writes.
								PreferenceHelper.putString(getApplicationContext(),
										passbookLoginIdKey,
										custIdStep1Field.getText().toString());
								PreferenceHelper.putString(getApplicationContext(),
										passbookUserIdKey,
										getTagValue(responseText, "USERID"));
								PreferenceHelper.putString(getApplicationContext(),
										passbookWorkingDateKey, getTagValue(
												responseText, "WORKINGDATE"));
								check1Image.setImageDrawable(getResources()
										.getDrawable(R.drawable.cilck));
								layoutStep1.setVisibility(View.GONE);
								layoutStep2.setVisibility(View.VISIBLE);
								layoutStep3.setVisibility(View.GONE);
								return;
							}
						}
					};

					progressDialog11.show();
					(new Thread() {
						@Override
						public void run() {
							responseText = sendServerRequest(
									ForgotQuickAccess.this, "login.asmx", "ValidateOnlyNetBankUser",
									buildVerifyOnlyRequest(custIdStep1Field
											.getText().toString()), "1");
							handler.sendEmptyMessage(0);
						}
					}).start();
				} else {
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
							ForgotQuickAccess.this);
					builder.setTitle("Registration");
					builder.setMessage(
							getResources().getString(R.string.quickpinuser))
							.setPositiveButton("YES",
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Same success handling as the matching-ID path, but
											// it only marks step one done and moves to step two
											// without writing preferences.
											final Handler handler = new Handler() {
												@Override
												public void handleMessage(
														Message message) {
													progressDialog11.dismiss();
													if (lastMessage.length() > 0) {
														Toast.makeText(
																getApplicationContext(),
																lastMessage,
																Toast.LENGTH_LONG)
																.show();
													} else {
														check1Image
																.setImageDrawable(getResources()
																		.getDrawable(
																				R.drawable.cilck));
														layoutStep1
																.setVisibility(View.GONE);
														layoutStep2
																.setVisibility(View.VISIBLE);
														layoutStep3
																.setVisibility(View.GONE);
														return;
													}
												}
											};

											progressDialog11.show();
											(new Thread() {
												@Override
												public void run() {
													responseText = sendServerRequest(
															ForgotQuickAccess.this,
															"login.asmx",
															"ValidateOnlyNetBankUser",
															buildVerifyOnlyRequest(custIdStep1Field
																	.getText()
																	.toString()),
															"1");
													handler.sendEmptyMessage(0);
												}
											}).start();

										}
									})
							.setNegativeButton("NO",
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
					builder.show();
				}
				// Runs right after the request starts or the dialog appears, not after
				// verification succeeds. Step two therefore always shows the typed ID, locked
				// against editing.
				custIdStep2Field.setText(custIdStep1Field.getText().toString());
				custIdStep2Field.setEnabled(false);
			}
		});
		nextStep3Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if (custPasswordStep2Field.getText().toString().equals("")) {
					custPasswordStep2Field.setError(getResources().getString(
							R.string.plsentpass));
					return;
				}

				// On success it caches the reply and working date, updates loginAuto and the user
				// ID, and rebuilds the account lists.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						progressDialog11.dismiss();
						if (lastMessage.equals("")) {
							int accountCount = 0;
							check2Image.setImageDrawable(getResources()
									.getDrawable(R.drawable.cilck));
							layoutStep1.setVisibility(View.GONE);
							layoutStep2.setVisibility(View.GONE);
							layoutStep3.setVisibility(View.VISIBLE);
							// Both lists are reset with a placeholder at index 0 so they stay
							// index-aligned. Each account added later puts its number and its
							// currency code at the same position.
							operativeAccountNos.clear();
							operativeAccountNos.add(0, getResources().getString(R.string.select));
							accountCurrencyCodes.clear();
							accountCurrencyCodes.add(0, "0");
							PreferenceHelper.putString(getApplicationContext(),
									passbookRegisterReplyKey, responseText);
							PreferenceHelper.putString(getApplicationContext(),
									passbookWorkingDateKey,
									getTagValue(responseText, "WORKINGDATE"));
							if (containsTag(responseText, "LOGINAUTO")) {
								loginAuto = getTagValue(responseText,
										"LOGINAUTO");
								PreferenceHelper.putString(ForgotQuickAccess.this,
										"LOGINAUTO", getTagValue(
												responseText, "LOGINAUTO"));
							}
							PreferenceHelper.putString(getApplicationContext(),
									passbookUserIdKey,
									getTagValue(responseText, "USERID"));

							// The reply is read back from preferences right after it is stored, so
							// the loop below parses the same text as responseText.
							String registerReply = PreferenceHelper.getString(
									getApplicationContext(),
									passbookRegisterReplyKey, "");
							try {
								// A missing or non-numeric count becomes 0, and no accounts are
								// added.
								accountCount = Integer.parseInt(getTagValue(registerReply,
										"GRPACCOUNTCOUNT"));
							} catch (Exception e) {
								accountCount = 0;
							}

							if (accountCount != 0) {
								// Tags are numbered from 1. With a count of 3 and base types 1, 2
								// and 4, accounts 2 and 3 are kept. The lists then read [select,
								// GRPACNO2, GRPACNO3] and ["0", GRPACCURCODE2, GRPACCURCODE3].
								for (int index = 1; index <= accountCount; index++)
									if (getTagValue(registerReply,
											"GRPACBASETYPE" + index)
											.equalsIgnoreCase("2")
											|| getTagValue(registerReply,
													"GRPACBASETYPE" + index)
													.equalsIgnoreCase("3")
											|| getTagValue(registerReply,
													"GRPACBASETYPE" + index)
													.equalsIgnoreCase("4")) {
										String value = getTagValue(registerReply,
												"GRPACNO" + index);

										operativeAccountNos.add(value);
										value = getTagValue(registerReply, "GRPACCURCODE"
												+ index);
										accountCurrencyCodes.add(value);
									}
							}
						} else {
							Toast.makeText(getApplicationContext(),
									lastMessage,
									Toast.LENGTH_LONG).show();
						}
					}
				};
				progressDialog11.show();
				(new Thread() {
					@Override
					public void run() {
						try {
							String encodedPassword = xorEncodeBase64(
									custPasswordStep2Field
											.getText()
											.toString()
											.trim());

							if (encodedPassword.length() > 0)
								encodedPassword.replace("\n", "[VBLF]").replace("+",
										"[PLUS]");
							// The ID is trimmed here but the password is sent as typed.
							// buildNetBankLoginRequest trims only its encoded form.
							responseText = sendServerRequest(ForgotQuickAccess.this,
									"login.asmx", "ValidateNetBankUser",
									buildNetBankLoginRequest(
											custIdStep2Field
													.getText()
													.toString()
													.trim(),
											custPasswordStep2Field.getText()
													.toString()), "1");
							if (lastMessage.length() > 0) {
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(0);
								return;
							}
						} catch (Exception e) {
							// Any exception in the request turns into the errMsg5 text, so the
							// handler takes its failure branch and shows a toast.
							lastMessage = getResources().getString(R.string.errMsg5);
							handler.sendEmptyMessage(0);
							return;
						}

					}
				}).start();

			}
		});

		View.OnClickListener finishListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only the length is checked: "123" and "12345" are rejected, and any four
				// characters pass.
				if (appPinField.getText().length() != 4) {
					appPinField.setError("Please Enter Proper APP Pin");
					return;
				} else if (confirmAppPinField.getText().length()!=4){
					confirmAppPinField.setError("Please Enter Confirm APP Pin");
					return;
				} 
				else {
					// With "1234" and "1243" the lengths pass but this comparison fails, and an
					// error is set on the confirm field.
					if (appPinField.getText().toString().equals(confirmAppPinField.getText().toString())) {
						progressDialog11.show();
						// The PIN, the quick-access flag, the step-one ID and the step-two
						// password are written before the delay. The success alert appears 2500 ms
						// later, and its OK button triggers logout.
						PreferenceHelper.putString(getApplicationContext(),
								quickAccessPinKey, appPinField.getText()
										.toString());
						PreferenceHelper.putString(getApplicationContext(),
								registerQuickAccessKey, "true");
						PreferenceHelper.putString(getApplicationContext(),
								accessPinKey,
								custIdStep1Field.getText().toString());
						PreferenceHelper.putString(getApplicationContext(),
								accessPasswordKey, custPasswordStep2Field
										.getText().toString());
						pinMappedHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								progressDialog11.dismiss();
								alertBuilder
										.setMessage("APP Pin is Mapped Successfully.");
								alertBuilder.show();
							}
						}, 2500);
					}else {
						confirmAppPinField
								.setError("App Pin and Confirm App Pin Must be Same");
					}
				}
				
			}
		};
		finishButton.setOnClickListener(finishListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the hardware back key through the same cancel-confirmation dialog and consumes
		// the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Removes any pending success runnable so the alert is not shown after the activity is
		// gone. The still-visible progress dialog is dismissed so its window does not outlive the
		// activity.
		pinMappedHandler.removeCallbacksAndMessages(null);
		if (progressDialog11 != null && progressDialog11.isShowing()) {
			progressDialog11.dismiss();
		}
		super.onDestroy();
	}
}

/*
 * Runs the login screen of a mobile banking client: password login, quick-access PIN login, a
 * fingerprint prompt and a static auto-login that replays a stored secret. Each login path builds
 * a VSTLREQUEST XML string, appends a checksum from sha512Safe with appendChecksum, and posts it
 * as the strRequest form field on a worker thread; a Handler made on the starting thread shows
 * errorMessage when the attempt fails. On a reply whose VSTLCHECKSUM matches the one computed here
 * and whose RESULTCODE is 0, the code copies tag values into the session fields inherited from
 * SessionActivity, rebuilds sessionTags and the account lists, then calls fetchMenuRights before
 * it opens the next screen. The static views, progressDialog95, requestXml, responseXml and
 * errorMessage are shared by every path, so an instance must have run onCreate before autoLogin is
 * called.
 */
package com.lanvilix;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Extends SessionActivity, whose static session state (currentUserId, sessionTags, loginAlphaCode,
 * the account lists and the rest) this activity reads to build requests and fills in after a
 * successful login.
 */
public class loginnew extends SessionActivity {
	/**
	 * The latest outgoing request and its signature. They are static and reused by every flow,
	 * including fetchMenuRights, so each new request overwrites the one before it.
	 */
	private static String requestXml = "", requestSignature = "";
	/**
	 * Created in onCreate and shown by all three login flows. The static autoLogin depends on it,
	 * so it is null until an instance of this activity has been created.
	 */
	static ProgressDialog progressDialog95;
	/**
	 * The worker threads write these and the failure Handlers read them. responseXml always holds
	 * the upper-cased reply text. errorMessage is the text shown to the user and is set before
	 * each failure message is sent.
	 */
	static String responseXml, errorMessage;
	/**
	 * Static so the static autoLogin can reach them. customerIdLayout supplies the window token
	 * for hiding the keyboard, and the PIN field and PIN status text receive the error when an
	 * auto-login fails.
	 */
	private static LinearLayout customerIdLayout;
	private static TextView mpinStatusText;
	private static EditText mpinEditText;
	private Button mpinLoginButton;
	private LinearLayout quickAccessLayout;
	private TextView quickAccessText, customerIdText;
	private View customerIdUnderline, quickAccessUnderline;

	/**
	 * The fingerprint panel is visible only when the FINGERPRINTENABLE preference is "1". Tapping
	 * fingerprintImage calls startFingerprintLogin.
	 */
	private LinearLayout fingerprintLayout;
	private ImageView fingerprintImage;

	private KeyStore keyStore;        // Variable used for storing the key in the Android Keystore container
	private Cipher cipher;            // Variable used for configuring the data required for the encryption
	private TextView forgetPasswordView;
	private TextView forgetTransactionPinView;
	private TextView welcomeUserNameText, forgetPasswordMpinView, welcomeMpinUserNameText;
	/**
	 * Only one of these two is visible at a time. onCreate shows the tab options when mPinSet is
	 * "1" and the generate-PIN button otherwise.
	 */
	private LinearLayout showOptionsLayout;
	private Button generateMPinButton;


	/**
	 * Builds the quick-access PIN request. The PIN goes through xorEncodeBase64 and is trimmed
	 * before it is placed in PASSWORD, MOBLOGIN is 12, and USERALPHACODE comes from the shared
	 * loginAlphaCode field. UNIQUEREQNO gets a new random UUID on each call, so two calls never
	 * produce the same text. The result is unsigned; callers compute the checksum and append it.
	 */
	private static String buildMpinLoginRequest(String mUserId, String ps) {
		String xml = "";
		xml = "<VSTLREQUEST>";
		xml += "<REQUESTTYPE>VALIDATENETBANKUSER</REQUESTTYPE>";
		xml += "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
		xml += "<PROGID>-1</PROGID>";
		xml += "<CHANNEL>MB</CHANNEL>";
		xml += "<SUBCHANNEL>MB</SUBCHANNEL>";
		xml += "<APPSERVLOG>APP1</APPSERVLOG>";
		xml += "<USERALPHACODE>" + loginAlphaCode + "</USERALPHACODE>";
		xml += "<PASSWORD>" + xorEncodeBase64(ps).trim() + "</PASSWORD>";
		xml += "<MOBLOGIN>12</MOBLOGIN>";
		xml += sessionTags;
		xml += sessionTags;
		xml += sessionTags;
		xml += "</VSTLREQUEST>";
		return xml;
	}

	/**
	 * Builds the password request. It matches the PIN request in every element except one: it
	 * sends an empty CARDNODIGITS element where the PIN request sends MOBLOGIN 12. Both go to the
	 * same ValidateNetBankUser endpoint.
	 */
	private String buildLoginRequest(String mUserId, String ps) {

		Log.d("TAG", "mUserIdLogForLogin : " + loginAlphaCode);
		String xml = "";
		xml = "<VSTLREQUEST>";
		xml += "<REQUESTTYPE>VALIDATENETBANKUSER</REQUESTTYPE>";
		xml += "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
		xml += "<PROGID>-1</PROGID>";
		xml += "<CHANNEL>MB</CHANNEL>";
		xml += "<SUBCHANNEL>MB</SUBCHANNEL>";
		xml += "<APPSERVLOG>APP1</APPSERVLOG>";
		xml += "<USERALPHACODE>" + loginAlphaCode + "</USERALPHACODE>";
		xml += "<PASSWORD>" + xorEncodeBase64(ps).trim() + "</PASSWORD>";
		xml += "<CARDNODIGITS></CARDNODIGITS>";
		xml += sessionTags;
		xml += sessionTags;
		xml += sessionTags;
		xml += "</VSTLREQUEST>";
		return xml;
	}

	/**
	 * Builds the auto-login request from the value autoLogin reads under mPinEncryptedKey. Unlike
	 * the other two builders, it puts ps into PASSWORD exactly as stored, with no xorEncodeBase64
	 * and no trim. If nothing is stored, autoLogin passes the empty default and PASSWORD is empty.
	 */
	private static String buildAutoLoginRequest(String mUserId, String ps) {
		String xml = "";
		xml = "<VSTLREQUEST>";
		xml += "<REQUESTTYPE>VALIDATENETBANKUSER</REQUESTTYPE>";
		xml += "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
		xml += "<PROGID>-1</PROGID>";
		xml += "<CHANNEL>MB</CHANNEL>";
		xml += "<SUBCHANNEL>MB</SUBCHANNEL>";
		xml += "<APPSERVLOG>APP1</APPSERVLOG>";
		xml += "<USERALPHACODE>" + loginAlphaCode + "</USERALPHACODE>";
		xml += "<PASSWORD>" + ps + "</PASSWORD>";
		xml += "<MOBLOGIN>12</MOBLOGIN>";
		xml += sessionTags;
		xml += sessionTags;
		xml += sessionTags;
		xml += "</VSTLREQUEST>";
		return xml;
	}

	/**
	 * Runs the device checks in a fixed order: sensor present, USE_FINGERPRINT granted, at least
	 * one fingerprint enrolled, secure lock screen. It stops at the first check that fails and
	 * shows a toast for it. Only when all four pass does it create the key, initialise the cipher
	 * and pass a CryptoObject wrapping that cipher to FingerprintCallback. Below API 23 the whole
	 * body is skipped and the user gets no message.
	 */
	private void startFingerprintLogin()
	{

		String text="";
		// Obtained before the version check but used only in the last step, the lock-screen test.
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
			if (!fingerprintManager.isHardwareDetected()) {
				text="Your Device does not have a Fingerprint Sensor";
				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			}
			else {
				// Checks whether fingerprint permission is set on manifest
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
					text = "Fingerprint authentication permission not enabled";
					Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				}
				else
				{
					// Check whether at least one fingerprint is registered
					if (!fingerprintManager.hasEnrolledFingerprints()) {
						text = "Register at least one fingerprint in Settings";
						Toast.makeText(this, text, Toast.LENGTH_LONG).show();
					}
					else {
						// Checks whether lock screen security is enabled or not
						if (!mKeyguardManager.isKeyguardSecure()) {
							text = "Lock screen security not enabled in Settings";
							Toast.makeText(this, text, Toast.LENGTH_LONG).show();
						}
						else {
							{
								Toast.makeText(this,"Place your finger on Fingerprint Sensor" ,
										Toast.LENGTH_LONG).show();
								// generateKey replaces the key under the same alias on every
								// attempt. The secure lock screen checked just above is needed
								// because the key demands user authentication, and the platform
								// keystore will not create such a key without a secure lock
								// screen.
								generateKey();

								// cipherInit returns false when the stored key has been
								// permanently invalidated. In that case no authentication starts
								// and the user sees only the "place your finger" toast shown
								// above.
								if (cipherInit()) {
									FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
									// FingerprintCallback gets this activity as its context.
									// authenticate receives the manager and the crypto object,
									// whose auth-bound key is usable only after a successful
									// fingerprint match.
									FingerprintCallback fingerprintCallback = new FingerprintCallback(this);
									fingerprintCallback.authenticate(fingerprintManager, cryptoObject);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Asks the server for the logged-in user's menu rights and stores them in menuRightsFlags,
	 * keyChars and idleTimeout. It sends currentUserId, loginUserType, workingDate,
	 * customerEmailId, primaryUser, customerBaseType and sessionTags, so it must run after a login
	 * reply has filled those. It returns true only for a reply that contains VSTLRESPONSE with
	 * RESULTCODE 0; in every other case it sets errorMessage and returns false. Network failures
	 * leave as IOException for the caller to report. It blocks on the network and is called only
	 * from the login worker threads.
	 */
	private static boolean fetchMenuRights(Context context) throws IOException {

		requestXml = "<VSTLREQUEST>";
		requestXml += "<REQUESTTYPE>GETMENURIGHTSFORUSER</REQUESTTYPE>";
		requestXml += "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
		requestXml += "<PROGID>-1</PROGID>";
		requestXml += "<CHANNEL>MB</CHANNEL>";
		requestXml += "<SUBCHANNEL>MB</SUBCHANNEL>";
		requestXml += "<APPSERVLOG>APP1</APPSERVLOG>";
		requestXml += "<USERALPHACODE>" + currentUserId
				+ "</USERALPHACODE>";
		requestXml += "<USERTYPE>" + loginUserType + "</USERTYPE>";
		requestXml += "<TRNDATE>" + workingDate + "</TRNDATE>";
		requestXml += "<EMAILID>" + customerEmailId + "</EMAILID>";
		requestXml += "<PRIMUSER>" + primaryUser + "</PRIMUSER>";
		requestXml += "<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>";
		requestXml += "<LOGINAUTO>0</LOGINAUTO>";
		requestXml += "<DATAMENULANG></DATAMENULANG>";
		requestXml += sessionTags;
		requestXml += sessionTags;
		requestXml += sessionTags;
		requestXml += "</VSTLREQUEST>";
		// The signature is computed over the finished request before appendChecksum adds it, so
		// the checksum never covers itself.
		requestSignature = sha512Safe(requestXml);
		requestXml = appendChecksum(requestXml, requestSignature);

		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		// Connection and socket-read timeouts are both 120000 ms, two minutes each, so an
		// unresponsive server keeps the calling worker thread busy for at least that long before
		// an IOException arrives.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				120000);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters,
				120000);

		HttpPost httppost = new HttpPost("https://mobile.bank.example/cbsmwwebservice/Login.asmx/GetMenuRightsForUser");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));

		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

		HttpEntity entity;
		// Reset first, so a reply with no entity leaves an empty string. That fails the
		// VSTLRESPONSE test below and produces errMsg3.
		responseXml = "";
		try {
			HttpResponse httpresponse = httpClient.execute(httppost);
			entity = httpresponse.getEntity();
			if (entity != null)
				responseXml = EntityUtils.toString(entity).toUpperCase();
		} finally {
			// The connection manager is shut down whether or not execute throws. An IOException
			// from execute still reaches the caller, because there is no catch here.
			httpClient.getConnectionManager().shutdown();
		}
		if (entity != null) {
			// An HTML page in place of the XML reply is reported as errMsg1 when it starts with a
			// DOCTYPE and as errMsg2 for the error-title page. Because the text was upper-cased,
			// the original case of these markers does not matter.
			if (responseXml.startsWith("<!DOCTYPE") || responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
				errorMessage = context.getResources().getString(responseXml.startsWith("<!DOCTYPE") ? R.string.errMsg1 : R.string.errMsg2);
				return false;
			}
		}
		// The test is greater than zero rather than not -1. In a well-formed reply the name
		// follows a '<', so it is found at index 1 or later.
		if (responseXml.indexOf("VSTLRESPONSE") > 0) {
			if (getTagValue(responseXml, "RESULTCODE").equals("0")) {

				// A '0' is put in front, which moves the server's first flag to index 1. Results
				// shorter than 100 characters are padded with '0' to 101 characters. For
				// MENURIGHTS "101" the value becomes "0101" (length 4), and the loop adds 97 zeros
				// for i = 4 through 100. A result of 100 or more characters is left as it is.
				menuRightsFlags = "0" + getTagValue(responseXml, "MENURIGHTS");
				if (menuRightsFlags.length() < 100) {
					for (int i = menuRightsFlags.length(); i <= 100; i++) {
						menuRightsFlags = menuRightsFlags + "0";
					}
				}
				// keyChars holds the same flags as a char array for indexed lookup elsewhere in
				// the session.
				keyChars = menuRightsFlags.trim().toCharArray();
				// Any non-zero IBSESSIONTIMEOUT is multiplied by 1000, so 300 becomes 300000. 0
				// selects the default 600000. A non-numeric value throws NumberFormatException out
				// of this method, because parseLong is not guarded.
				idleTimeout = Long.parseLong(getTagValue(responseXml,
						"IBSESSIONTIMEOUT"));
				if (idleTimeout == 0) {
					idleTimeout = 600000;
				} else {
					idleTimeout = idleTimeout * 1000L;
				}
				return true;
			}
			// A non-zero RESULTCODE passes the server's RESULTDESC straight through as the message
			// the user sees.
			errorMessage = getTagValue(responseXml, "RESULTDESC");
			return false;
		}
		errorMessage = context.getResources().getString(R.string.errMsg3);
		return false;
	}


	// Initiate the Cipher, and assign the configurations that was previously configured to it
	@TargetApi(Build.VERSION_CODES.M)
	public boolean cipherInit() {
		try {
			// AES in CBC mode with PKCS7 padding. These are the only block mode and padding
			// generateKey allows for the key, and the keystore rejects a cipher that asks for
			// anything else when init is called.
			cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
					+ KeyProperties.BLOCK_MODE_CBC + "/"
					+ KeyProperties.ENCRYPTION_PADDING_PKCS7);
		} catch (NoSuchAlgorithmException |
				NoSuchPaddingException e) {
			throw new RuntimeException("Failed to get Cipher", e);
		}

		try {
			// Depends on the keyStore field that generateKey sets; startFingerprintLogin calls
			// generateKey first for that reason. load(null) is the standard way to open the
			// Android keystore, which needs no stream or password.
			keyStore.load(null);
			SecretKey key = (SecretKey) keyStore.getKey("gcbbank",
					null);
			// Encrypt mode lets the cipher choose its own IV. The class never passes data through
			// this cipher; it only hands it to the fingerprint prompt wrapped in a CryptoObject.
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return true;
		} catch (KeyPermanentlyInvalidatedException e) {
			return false;
		} catch (KeyStoreException | CertificateException
				| UnrecoverableKeyException | IOException
				| NoSuchAlgorithmException | InvalidKeyException e) {
			// Any other keystore or key error is treated as fatal and rethrown unchecked. Because
			// the call starts from a click listener, it surfaces on the UI thread.
			throw new RuntimeException("Failed to init Cipher", e);
		}
	}

	/**
	 * Asks for confirmation before leaving. "Yes" finishes this activity and then ends the whole
	 * app process with killProcess, so no other screen of the app survives. "No" has no listener
	 * and only closes the dialog.
	 */
	private void showExitDialog() {
		AlertDialog.Builder exitDialog = new AlertDialog.Builder(loginnew.this);
		exitDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		exitDialog.setNegativeButton("No", null);
		exitDialog.setMessage("Do you want to exit?");
		exitDialog.setTitle(R.string.app_name);
		exitDialog.show();
	}

	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Logs in with the secret saved under mPinEncryptedKey instead of typed input, and on success
	 * routes to the same screens as the PIN login. It is static and works through the context
	 * argument and the static views, so onCreate must already have run. It must be called on a
	 * thread with a Looper, normally the main thread, because the Handler below binds to the
	 * calling thread. Unlike the other two flows, it does not finish the login activity before it
	 * starts the next screen.
	 */
	public static void autoLogin(final Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The customer-id layout is used only for its window token; the soft keyboard is hidden
		// whichever field has focus.
		imm.hideSoftInputFromWindow(customerIdLayout.getWindowToken(), 0);

		progressDialog95.show();
		// This Handler is the only way a failure reaches the UI. It closes the progress dialog,
		// clears the PIN field and shows errorMessage, which the worker always sets before it
		// calls sendEmptyMessage(0).
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				progressDialog95.dismiss();
				mpinEditText.setText("");
				mpinStatusText.setText(errorMessage);
				mpinEditText.requestFocus();
			}
		};
		new Thread() {
			public void run() {
				HttpClient httpClient = null;
				try {
					// The stored secret is read from preferences when the request is sent. If none
					// is saved, the default empty string goes into the request.
					requestXml = buildAutoLoginRequest(currentUserId, PreferenceHelper.getString(context, mPinEncryptedKey, ""));
					requestSignature = sha512Safe(requestXml);
					requestXml = appendChecksum(requestXml, requestSignature);
					// Cleared at the start of each attempt, so an error or reply from an earlier
					// attempt cannot reach this attempt's checks or its failure message.
					errorMessage = "";
					responseXml = "";
					httpClient = new DefaultHttpClient();
					HttpParams httpParameters = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							120000);
					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for data.
					HttpConnectionParams.setSoTimeout(httpParameters,
							120000);

					HttpPost httppost = new HttpPost("https://mobile.bank.example/cbsmwwebservice/Login.asmx/ValidateNetBankUser");
					List<NameValuePair> nameValuePairs = new ArrayList<>();

					nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

					HttpResponse httpresponse = httpClient
							.execute(httppost);
					HttpEntity entity = httpresponse.getEntity();
					if (entity != null) {
						// The reply is upper-cased once here. From this point every tag name,
						// entity and value comparison is against upper case, and values copied
						// into the session, such as names and e-mail addresses, are stored upper
						// case.
						responseXml = EntityUtils.toString(entity)
								.toUpperCase();
						// As in fetchMenuRights, an HTML page instead of XML ends the attempt with
						// errMsg1 or errMsg2 before any checksum work.
						if (responseXml
								.toUpperCase()
								.startsWith("<!DOCTYPE")
								||
								responseXml
										.toUpperCase()
										.startsWith("<HTML><HEAD><TITLE>ERROR")) {
							errorMessage = responseXml
									.toUpperCase()
									.startsWith("<!DOCTYPE") ? context
									.getResources()
									.getString(R.string.errMsg1)
									: context
									.getResources()
									.getString(
											R.string.errMsg2);
							handler.sendEmptyMessage(0);
							return;
						}
					}

					if (responseXml.indexOf("VSTLRESPONSE") > 0) {
						// The escaped entities are turned back into characters in a copy, in the
						// order &LT;, &GT;, &AMP;, so an escaped sequence such as &AMP;LT; ends as
						// &LT; rather than '<'. Only this copy is used for the checksum; tag
						// values below are still read from responseXml.
						String mLoginResponseXmlDecryptedNew = replaceAllOccurrences(responseXml, "&LT;", "<");
						mLoginResponseXmlDecryptedNew = replaceAllOccurrences(mLoginResponseXmlDecryptedNew, "&GT;", ">");
						mLoginResponseXmlDecryptedNew = replaceAllOccurrences(mLoginResponseXmlDecryptedNew, "&AMP;", "&");
						// the response checksum is computed, read and compared
						String expectedChecksum = sha512Safe("<VSTLRESPONSE>"
								+ getXmlTagValue(mLoginResponseXmlDecryptedNew, "VSTLRESPONSE")
								+ "</VSTLRESPONSE>");
						// Starts as "0" when the reply has no VSTLCHECKSUM element, so a reply
						// without a checksum is compared against that fixed value.
						String receivedChecksum = "0";
						if (responseXml.indexOf("VSTLCHECKSUM") > 0) {
							receivedChecksum = getXmlTagValue(mLoginResponseXmlDecryptedNew, "VSTLCHECKSUM");
						}
						// equalsIgnoreCase is used because the received checksum comes from the
						// upper-cased reply, while the locally computed one may use the other
						// letter case. A mismatch ends the attempt with errMsg4 before any session
						// field is changed.
						if (!expectedChecksum.equalsIgnoreCase(receivedChecksum)) {
							errorMessage = context.getResources().getString(R.string.errMsg4);
							handler.sendEmptyMessage(0);
							return;
						}
						if (getTagValue(responseXml, "RESULTCODE").equals(
								"0")) {

							// USERID and the device-bound user type are set first. After that,
							// each optional tag is copied only if present, so a field whose tag is
							// missing keeps the value the session already held.
							currentUserId = getTagValue(responseXml, "USERID");
							loginUserType = PreferenceHelper.getString(context, deviceBindUserTypeKey, "");
							if (containsTag(responseXml, "LASTLOGIN"))
								lastLoginTime = getTagValue(responseXml,
										"LASTLOGIN");
							if (containsTag(responseXml, "PINEXPIRY"))
								pinExpiry = getTagValue(responseXml,
										"PINEXPIRY");
							// PINEXPIRY must be numeric; if the tag is missing, the value left
							// from earlier in the session is parsed. 0 selects 120000, and any
							// other value is multiplied by 60, so 30 becomes 1800.
							pinExpiryPeriod = Long.parseLong(pinExpiry);
							if (pinExpiryPeriod == 0) {
								pinExpiryPeriod = 120000;
							} else {
								pinExpiryPeriod = pinExpiryPeriod * 60L;
							}
							if (containsTag(responseXml, "WORKINGDATE"))
								workingDate = getTagValue(responseXml,
										"WORKINGDATE");
							if (containsTag(responseXml, "MOBILENO"))
								customerMobileNo = getTagValue(responseXml,
										"MOBILENO");
							if (containsTag(responseXml, "EMAILID"))
								customerEmailId = getTagValue(responseXml,
										"EMAILID");

							if (containsTag(responseXml, "BRANCHCODE"))
								customerBranchCode = getTagValue(responseXml,
										"BRANCHCODE");
							if (containsTag(responseXml, "BRANCHNAME"))
								customerBranchName = getTagValue(responseXml,
										"BRANCHNAME");

							if (containsTag(responseXml, "PINCHGREQ"))
								pinChangeRequired = getTagValue(responseXml,
										"PINCHGREQ");
							if (containsTag(responseXml, "TPINCHGREQ"))
								tpinChangeRequired = getTagValue(responseXml,
										"TPINCHGREQ");
							if (containsTag(responseXml, "FORCECHANGEPWD"))
								forceChangePassword = getTagValue(responseXml,
										"FORCECHANGEPWD");
							if (containsTag(responseXml, "CUSTGROUPNO"))
								customerGroupNo = getTagValue(responseXml,
										"CUSTGROUPNO");
							if (containsTag(responseXml, "CUSTOMERBASETYPE"))
								customerBaseType = getTagValue(responseXml,
										"CUSTOMERBASETYPE");
							if (containsTag(responseXml, "CELLPROVIDERID"))
								cellProviderId = getTagValue(responseXml,
										"CELLPROVIDERID");
							if (containsTag(responseXml, "SMSPWDREQUIRED"))
								smsPasswordRequired = getTagValue(responseXml,
										"SMSPWDREQUIRED");
							if (containsTag(responseXml, "EMAILPWDREQUIRED"))
								emailPasswordRequired = getTagValue(responseXml,
										"EMAILPWDREQUIRED");
							if (containsTag(responseXml, "CUSTEMAILID"))
								custEmailId = getTagValue(responseXml,
										"CUSTEMAILID");
							if (containsTag(responseXml, "CITYCODE"))
								customerCityCode = getTagValue(responseXml,
										"CITYCODE");
							if (containsTag(responseXml, "TAXID"))
								taxId = getTagValue(responseXml,
										"TAXID");
							if (containsTag(responseXml, "BDATE"))
								customerBirthDate = getTagValue(responseXml,
										"BDATE");
							if (containsTag(responseXml, "WALLETACNO"))
								walletAccountNo = getTagValue(responseXml,
										"WALLETACNO");
							if (containsTag(responseXml, "WALLETMOBNO"))
								walletMobileNo = getTagValue(responseXml,
										"WALLETMOBNO");
							if (containsTag(responseXml,
									"PRIMUSER"))
								primaryUser = getTagValue(responseXml,
										"PRIMUSER");
							readDematAccount(responseXml);
							// LOGINAUTO is kept in loginAuto, which later fills the LOGAUTO
							// element of sessionTags, and is also saved under the preference key
							// LOGINAUTO so it persists beyond this session.
							if (containsTag(responseXml, "LOGINAUTO")) {
								loginAuto = getTagValue(responseXml,
										"LOGINAUTO");
								PreferenceHelper.putString(context, "LOGINAUTO", getTagValue(responseXml, "LOGINAUTO"));

							}

							if (containsTag(responseXml, "FORCECHANGEPWD")) {
								forceChangePasswordFlag = getTagValue(responseXml,
										"FORCECHANGEPWD");
							}
							ppsImage = getTagValue(responseXml,
									"PPSIMAGE");
							if (containsTag(responseXml, "NAME")) {
								currentUserName = getTagValue(responseXml,
										"NAME");
							}
							if (containsTag(responseXml, "SMSNUMBER")) {
								sendNumberKey = getTagValue(responseXml,
										"SMSNUMBER");
							} else {
								sendNumberKey = "";
							}

							userIdLog = getTagValue(responseXml,
									"USERID");
							currentUserId = getTagValue(responseXml,
									"USERID");
							{
								if (containsTag(responseXml, "LOGINAUTO")) {
									loginAuto = getTagValue(responseXml,
											"LOGINAUTO");
								}
							}

							// The device name comes from global settings and falls back to
							// manufacturer plus model when it is unset. A SecurityException while
							// reading ANDROID_ID is printed, and deviceId keeps its previous
							// value.
							String mDeviceName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);

							try {
								deviceId = Settings.Secure.getString(context.getContentResolver(),
										Settings.Secure.ANDROID_ID);

							} catch (SecurityException e) {
								e.printStackTrace();
							}
							if (mDeviceName == null) {
								mDeviceName = Build.MANUFACTURER + " " + Build.MODEL;
							}
							// sessionTags is rebuilt before fetchMenuRights runs, so the menu
							// request and every later request carry this session's id, user and
							// device details. The device part is pipe-separated: name, device id,
							// latitude, longitude and two fixed zeros, in the shape
							// NAME|ID|LAT|LON|0|0.
							sessionTags = "<CLIENTIPLOG>"
									+ getLocalIpAddress()
									+ "</CLIENTIPLOG><SESSIONID>"
									+ sessionId
									+ "</SESSIONID><SESSIDLOG>"
									+ sessionId
									+ "</SESSIDLOG><LOGAUTO>"
									+ loginAuto
									+ "</LOGAUTO><USERIDLOG>"
									+ userIdLog
									+ "</USERIDLOG><CLIENTDEVICELOG>"
									+ mDeviceName
									+ "|"
									+ deviceId
									+ "|"
									+ latitude
									+ "|"
									+ longitude + "|0|0</CLIENTDEVICELOG>";
							PreferenceHelper.putString(context, sendNumberKey,
									sendNumberKey);

							// Each of these lists is cleared and gets a placeholder at index 0:
							// the localized select text for account-number lists and "0" for
							// currency lists. Real entries therefore start at index 1, and each
							// number list lines up index by index with its currency list.
							groupAccountNos.clear();
							groupAccountNos.add(0, context
									.getResources().getString(
											R.string.select));
							operativeAccountNos.clear();
							operativeAccountNos.add(0, context
									.getResources().getString(
											R.string.select));
							currencyLookupAccountNos.clear();
							currencyLookupAccountNos.add(0, context
									.getResources().getString(
											R.string.select));
							accountCurrencyCodes.clear();
							accountCurrencyCodes.add(0, "0");

							currencyLookupCurrencies.clear();
							currencyLookupCurrencies.add(0, "0");

							loanAccountNos.clear();
							loanAccountNos.add(0, context
									.getResources().getString(
											R.string.select));
							loanAccountCurrencies.clear();
							loanAccountCurrencies.add(0, "0");
							depositAccountNos.clear();
							depositAccountNos.add(0, context
									.getResources().getString(
											R.string.select));
							depositAccountCurrencies.clear();
							depositAccountCurrencies.add(0, "0");


							// A missing or non-numeric GRPACCOUNTCOUNT is swallowed and leaves the
							// count at 0. The lists then keep only their placeholders and
							// groupAccountCsv stays empty.
							int mGroupCount = 0;
							try {
								mGroupCount = Integer.parseInt(getTagValue(
										responseXml, "GRPACCOUNTCOUNT"));
							} catch (Exception e) {
							}
							try {
								groupAccountCsv = "";
								if (mGroupCount > 0) {
									int mCash = 1,
											mDeposit = 1, mLoan = 1;
									// Entries are numbered from 1 to match the tag suffixes
									// GRPACNO1, GRPACBASETYPE1 and so on. Example: three accounts
									// A, B and C with base types 2, 5 and 6. groupAccountCsv
									// becomes A,B,C, with no trailing comma because the last one
									// is added bare. groupAccountNos becomes [select, A, B, C],
									// operativeAccountNos [select, A], currencyLookupAccountNos
									// [select, A, B, C], loanAccountNos [select, B] and
									// depositAccountNos [select, C].
									for (int i = 1; i <= mGroupCount; i++) {
										groupAccountCsv = i == mGroupCount ? groupAccountCsv
												+ getTagValue(
												responseXml,
												"GRPACNO" + i)
												: groupAccountCsv
												+ getTagValue(
												responseXml,
												"GRPACNO" + i) + ",";
										groupAccountNos.add(
												i,
												getTagValue(
														responseXml,
														"GRPACNO" + i));
										// Base types 2, 3 and 4 go into the operative number and
										// currency lists. The next test admits 2 through 6 into
										// the currency-lookup lists, and the two after it take
										// only 5 and only 6.
										if (getTagValue(responseXml,
												"GRPACBASETYPE" + i)
												.equalsIgnoreCase("2")
												|| getTagValue(
												responseXml,
												"GRPACBASETYPE"
														+ i)
												.equalsIgnoreCase(
														"3")
												|| getTagValue(
												responseXml,
												"GRPACBASETYPE"
														+ i)
												.equalsIgnoreCase(
														"4")) {
											operativeAccountNos.add(
													getTagValue(
															responseXml,
															"GRPACNO"
																	+ i));
											accountCurrencyCodes.add(
													getTagValue(
															responseXml,
															"GRPACCURCODE"
																	+ i));


										}
										if (getTagValue(responseXml,
												"GRPACBASETYPE" + i)
												.equalsIgnoreCase("2")
												|| getTagValue(
												responseXml,
												"GRPACBASETYPE"
														+ i)
												.equalsIgnoreCase(
														"3")
												|| getTagValue(
												responseXml,
												"GRPACBASETYPE"
														+ i)
												.equalsIgnoreCase(
														"4")
												|| getTagValue(
												responseXml,
												"GRPACBASETYPE"
														+ i)
												.equalsIgnoreCase(
														"5")
												|| getTagValue(
												responseXml,
												"GRPACBASETYPE"
														+ i)
												.equalsIgnoreCase(
														"6")) {
											// mDeposit, mCash and mLoan each hold the next free
											// index in their own pair of lists, starting at 1
											// after the placeholder, which keeps number and
											// currency aligned. mDeposit serves the
											// currency-lookup lists, mCash the loan lists and
											// mLoan the deposit lists.
											currencyLookupAccountNos.add(mDeposit,
													getTagValue(
															responseXml,
															"GRPACNO"
																	+ i));
											currencyLookupCurrencies.add(mDeposit,
													getTagValue(
															responseXml,
															"GRPACCURCODE"
																	+ i));
											mDeposit++;
										}
										if (getTagValue(responseXml,
												"GRPACBASETYPE" + i)
												.equalsIgnoreCase("5")) {
											loanAccountNos.add(mCash,
													getTagValue(
															responseXml,
															"GRPACNO"
																	+ i));
											loanAccountCurrencies
													.add(mCash,
															getTagValue(
																	responseXml,
																	"GRPACCURCODE"
																			+ i));
											mCash++;
										}
										if (getTagValue(responseXml,
												"GRPACBASETYPE" + i)
												.equalsIgnoreCase("6")) {
											depositAccountNos.add(mLoan,
													getTagValue(
															responseXml,
															"GRPACNO"
																	+ i));
											depositAccountCurrencies
													.add(mLoan,
															getTagValue(
																	responseXml,
																	"GRPACCURCODE"
																			+ i));
											mLoan++;
										}

									}
								}
								// The beneficiary lists are rebuilt the same way, with
								// placeholders at index 0, but keep only base types 2, 3 and 4.
								// Each label reads name, a dash and the number: BENACNAME1 X and
								// BENACNO1 123 give "X - 123".
								beneficiaryAccountNos.clear();
								beneficiaryAccountNos.add(0, context.getResources()
										.getString(R.string.select));
								beneficiaryAccountLabels.clear();
								beneficiaryAccountLabels.add(0, "Select");

								beneficiaryAccountCurrencies.clear();
								beneficiaryAccountCurrencies.add(0, "Select");
								int mBenAcCount = 0;
								try {
									mBenAcCount = Integer.parseInt(getTagValue(
											responseXml, "BENACCOUNTCOUNT"));
								} catch (Exception e) {
								}
								if (mBenAcCount > 0) {
									for (int i = 1; i <= mBenAcCount; i++) {
										if (getTagValue(responseXml,
												"BENACBASETYPE" + i)
												.equalsIgnoreCase("2")
												|| getTagValue(
												responseXml,
												"BENACBASETYPE"
														+ i)
												.equalsIgnoreCase(
														"3")
												|| getTagValue(
												responseXml,
												"BENACBASETYPE"
														+ i)
												.equalsIgnoreCase(
														"4")) {
											beneficiaryAccountNos.add(
													getTagValue(
															responseXml,
															"BENACNO"
																	+ i));
											beneficiaryAccountLabels
													.add(
															getTagValue(
																	responseXml,
																	"BENACNAME"
																			+ i)
																	+ " - "
																	+ getTagValue(
																	responseXml,
																	"BENACNO"
																			+ i));

											beneficiaryAccountCurrencies
													.add(
															getTagValue(
																	responseXml,
																	"BENACCURCODE"
																			+ i));
										}
									}
								}

								// Runs only after every session field and sessionTags are set,
								// because the request sends them. A false result has already set
								// errorMessage. An IOException it throws lands in the catches just
								// below, which report errMsg5.
								if (!fetchMenuRights(context)) {
									handler.sendEmptyMessage(0);
									return;
								}
								progressDialog95.dismiss();

								PreferenceHelper.getString(context, pkeyKey, "");


								// Routing: a required PIN change or forced password change opens
								// ChangePasswordNew with the chgPwd extra set to 0. Otherwise
								// forceChangePasswordFlag "1" opens changepasswordMPin, and any
								// other case opens the index screen.
								if (pinChangeRequired.equals("1")
										|| forceChangePassword
										.equals("1")) {
									Intent browserIntent = new Intent(context,
											ChangePasswordNew.class);
									browserIntent.putExtra(
											"com.vstl.mwbanken.chgPwd", 0);
									context.startActivity(browserIntent);
								} else {
									if (forceChangePasswordFlag.equals("1")) {
										Intent intent = new Intent(context,
												changepasswordMPin.class);
										context.startActivity(intent);
									} else {
										Intent intent = new Intent(context,
												index.class);
										context.startActivity(intent);
									}
								}
								return;
							} catch (ClientProtocolException ex) {
								errorMessage = context
										.getResources()
										.getString(
												R.string.errMsg5);
								handler.sendEmptyMessage(0);
							} catch (IOException e1) {
								e1.printStackTrace();
								errorMessage = context
										.getResources()
										.getString(
												R.string.errMsg5);
								handler.sendEmptyMessage(0);
							}
						} else {
							errorMessage = getTagValue(responseXml,
									"RESULTDESC");
							handler.sendEmptyMessage(0);
						}
					} else {
						errorMessage = context
								.getResources()
								.getString(R.string.errMsg3);
						handler.sendEmptyMessage(0);
					}
				} catch (
						ClientProtocolException ex) {
					errorMessage = context
							.getResources()
							.getString(R.string.errMsg5);
					handler.sendEmptyMessage(0);
				} catch (IOException e1) {
					e1.printStackTrace();
					errorMessage = context
							.getResources()
							.getString(R.string.errMsg5);
					handler.sendEmptyMessage(0);
				} finally {
					if (httpClient != null)
						httpClient.getConnectionManager().shutdown();
				}
			}

		}.

				start();

	}

	/**
	 * Sets up a full-screen layout with no title bar, decides which login panels are visible from
	 * session and preference flags, creates the shared progress dialog and wires every control.
	 * The PIN and password buttons validate input on the UI thread, then run the network exchange
	 * on a new thread, reporting failures through a Handler created on the UI thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or the platform throws, so
		// it comes first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.loginnew);
		PreferenceHelper.getString(
				getApplicationContext(), stringHashKey, null);
		PreferenceHelper.getString(
				getApplicationContext(), userNumberKey, null);
		registerDate = PreferenceHelper.getString(
				getApplicationContext(), registerDateKey, null);
		final TableLayout securityImageLayout = (TableLayout) findViewById(R.id.tableLayout2);
		forgetPasswordView = findViewById(R.id.forgetpassword);
		forgetTransactionPinView = findViewById(R.id.forgetTransactionPin);
		welcomeUserNameText = findViewById(R.id.userName);
		forgetPasswordMpinView = findViewById(R.id.forgetpasswordMpin);
		welcomeMpinUserNameText = findViewById(R.id.userNameMpin);
		// Both welcome lines show the same device-bound name stored under deviceBindNameKey,
		// prefixed with WELCOME.
		welcomeUserNameText.setText("WELCOME " + PreferenceHelper.getString(this, deviceBindNameKey, ""));
		welcomeMpinUserNameText.setText("WELCOME " + PreferenceHelper.getString(this, deviceBindNameKey, ""));
		generateMPinButton = findViewById(R.id.generateMPin);
		showOptionsLayout = findViewById(R.id.showOptionsToLogin);
		fingerprintImage = findViewById(R.id.secuView1Login);
		// Assigned to the static field so the static autoLogin can take a window token from it.
		customerIdLayout = findViewById(R.id.mLayout);
		quickAccessLayout = findViewById(R.id.mLayoutmPin);
		customerIdText = findViewById(R.id.txtCustomerId);
		quickAccessText = findViewById(R.id.txtQuickAccess);
		mpinStatusText = findViewById(R.id.strMsgMPin);
		fingerprintLayout = findViewById(R.id.showFingerprint);
		customerIdUnderline = findViewById(R.id.mViewCustomerId);
		quickAccessUnderline = findViewById(R.id.mViewQuickAccess);
		Log.d("TAG", "mUserIdLogForLogin : " + loginAlphaCode);

		// The security image is shown only when defaultFlag is "0", verifiedImageCode parses to
		// more than 0 and verifiedImage is not empty; the image arrives as Base64 and is decoded
		// into a bitmap. When defaultFlag is "0" but the code is 0 or less, the panel's visibility
		// is left as the layout defines it. verifiedImageCode must be numeric.
		if (defaultFlag.equals("0")) {

			if (Integer.valueOf(verifiedImageCode).intValue() > 0) {
				if (!verifiedImage.equalsIgnoreCase("")) {
					byte[] decodedString = Base64.decode(verifiedImage, Base64.DEFAULT);
					Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0,
							decodedString.length);
					ImageView srcImage = (ImageView) findViewById(R.id.secuView1);
					srcImage.setImageBitmap(decodedByte);
					securityImageLayout.setVisibility(View.VISIBLE);
				} else {
					securityImageLayout.setVisibility(View.GONE);
					TextView strMsgEdit = (TextView) findViewById(R.id.strMsg);
					strMsgEdit.setText("");
				}
			}

		} else {
			securityImageLayout.setVisibility(View.GONE);
			TextView strMsgEdit = (TextView) findViewById(R.id.strMsg);
			strMsgEdit.setText("");
		}
		/**
		 * progressbar init
		 */
		progressDialog95 = new ProgressDialog(this);
		// A new dialog replaces the shared one on each onCreate. It is not cancelable, so the user
		// cannot close it while a worker thread is still talking to the server; the failure
		// Handlers or the success path close it.
		progressDialog95.setMessage(getResources().getString(
				R.string.waitMsg));
		progressDialog95.setTitle(R.string.bank_name);
		progressDialog95.setIndeterminate(true);
		progressDialog95.setIcon(R.drawable.icon);
		progressDialog95.setCancelable(false);
		// Fingerprint login is offered only when this preference is exactly "1". The default "0",
		// used when nothing is stored, hides it.
		String mFingerPrintEnableKey = PreferenceHelper.getString(this, "FINGERPRINTENABLE", "0");

		if (mFingerPrintEnableKey.equals("1")) {
			fingerprintLayout.setVisibility(View.VISIBLE);
		} else
			fingerprintLayout.setVisibility(View.GONE);

		// The two tabs toggle each other. The tapped tab is highlighted and becomes non-clickable,
		// the other becomes clickable again, and only the matching panel stays visible. Where
		// setBackground is called twice on the same view, the later call is the one that stays.
		customerIdText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				customerIdText.setBackground(null);
				customerIdUnderline.setBackground(getResources().getDrawable(R.color.grd11));
				quickAccessUnderline.setBackground(null);
				quickAccessText.setBackground(getResources().getDrawable(R.color.app_theme_background));

				customerIdText.setClickable(false);
				quickAccessText.setClickable(true);

				customerIdText.setBackground(getResources().getDrawable(R.color.grd3));


				customerIdLayout.setVisibility(View.VISIBLE);
				quickAccessLayout.setVisibility(View.GONE);
			}
		});

		quickAccessText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customerIdText.setBackground(getResources().getDrawable(R.color.app_theme_background));
				quickAccessText.setBackground(null);
				customerIdUnderline.setBackground(null);
				quickAccessUnderline.setBackground(getResources().getDrawable(R.color.grd11));


				quickAccessText.setClickable(false);
				quickAccessText.setBackground(getResources().getDrawable(R.color.grd3));
				customerIdText.setClickable(true);

				customerIdLayout.setVisibility(View.GONE);
				quickAccessLayout.setVisibility(View.VISIBLE);
			}
		});

		fingerprintImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFingerprintLogin();
			}
		});


		// One builder is reused for every validation message. Each use sets a new message and
		// shows a new dialog whose OK button only dismisses it.
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				this);
		alertDialog.setTitle(R.string.bank_name);
		alertDialog.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
					}
				});

		// With a PIN already set (mPinSet "1"), the quick-access panel opens by default and the
		// generate button is hidden. Otherwise the generate button shows and the tab options are
		// hidden, leaving the customer-id panel as the layout defines it.
		if (mPinSet.equals("1")) {

			generateMPinButton.setVisibility(View.GONE);
			showOptionsLayout.setVisibility(View.VISIBLE);
			customerIdLayout.setVisibility(View.GONE);
			quickAccessLayout.setVisibility(View.VISIBLE);
		} else {
			generateMPinButton.setVisibility(View.VISIBLE);
			showOptionsLayout.setVisibility(View.GONE);
		}


		EditText mEditTextUserId = (EditText) findViewById(R.id.txtUserId);
		// The user id field is filled from currentUserId, and the password field takes focus so
		// the user can type straight away.
		mEditTextUserId.setText(currentUserId);
		EditText mEditTextPassword = (EditText) findViewById(R.id.txtpassword);
		mEditTextPassword.setFocusableInTouchMode(true);
		mEditTextPassword.requestFocus();
		// Stored in the static field that autoLogin's Handler clears and refocuses after a failed
		// attempt.
		mpinEditText = (EditText) findViewById(R.id.txtpasswordMpin);
		mpinLoginButton = (Button) findViewById(R.id.button1Mpin);

		customerId = PreferenceHelper.getString(this, deviceBindCustIdKey, "");

		// Each forgotten-credential link opens ForgetPassword and differs only in PINTYPE: "1" for
		// the password link, "2" for the transaction-PIN link, and "12" for both the generate-PIN
		// button and the PIN panel's forgot link.
		forgetPasswordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(), ForgetPassword.class);
				intent.putExtra("PINTYPE", "1");
				startActivity(intent);
			}
		});

		generateMPinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ForgetPassword.class);
				intent.putExtra("PINTYPE", "12");
				startActivity(intent);
			}
		});

		// Forget Transaction PIN clicked
		forgetTransactionPinView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(), ForgetPassword.class);
				intent.putExtra("PINTYPE", "2");
				startActivity(intent);
			}
		});

		forgetPasswordMpinView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ForgetPassword.class);
				intent.putExtra("PINTYPE", "12");
				startActivity(intent);
			}
		});

		Button mButtonForceLogin = (Button) findViewById(R.id.button1);
		mpinLoginButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				// The checks run in order: empty PIN first, then network availability. Either
				// failure shows the shared alert, and no request is sent.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				if (mpinEditText.getText().toString().equals("")) {
					alertDialog.setMessage(R.string.plsentermpin);
					alertDialog.show();
					mpinEditText.requestFocus();
				} else {
					if (!isNetworkAvailable(loginnew.this)) {
						alertDialog.setMessage(R.string.connotavailable);
						alertDialog.show();
						return;
					}
					progressDialog95.show();
					// Created here on the UI thread, so handleMessage runs there even though the
					// worker calls sendEmptyMessage. It clears the PIN and shows errorMessage in
					// the PIN status text.
					final Handler handler = new Handler() {
						public void handleMessage(Message msg) {
							progressDialog95.dismiss();
							mpinEditText.setText("");
							mpinStatusText.setText(errorMessage);
							mpinEditText.requestFocus();
						}
					};
					new Thread() {
						public void run() {

							HttpClient httpClient = null;
							try {

								// The PIN is read from the field when the worker sends the request
								// and encoded inside buildMpinLoginRequest. From here the exchange
								// and reply checks mirror autoLogin.
								requestXml = buildMpinLoginRequest(currentUserId, mpinEditText.getText().toString());
								requestSignature = sha512Safe(requestXml);
								requestXml = appendChecksum(requestXml, requestSignature);
								errorMessage = "";
								responseXml = "";
								httpClient = new DefaultHttpClient();
								HttpParams httpParameters = httpClient.getParams();
								HttpConnectionParams.setConnectionTimeout(httpParameters,
										120000);
								// Set the default socket timeout (SO_TIMEOUT)
								// in milliseconds which is the timeout for waiting for data.
								HttpConnectionParams.setSoTimeout(httpParameters,
										120000);

								HttpPost httppost = new HttpPost("https://mobile.bank.example/cbsmwwebservice/Login.asmx/ValidateNetBankUser");
								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

								nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));

								httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

								HttpResponse httpresponse = httpClient.execute(httppost);
								HttpEntity entity = httpresponse.getEntity();
								if (entity != null) {
									// Upper-cased as in autoLogin, so the HTML markers, entity
									// names and tag lookups below are all matched in upper case.
									responseXml = EntityUtils.toString(entity).toUpperCase();
									if (responseXml.toUpperCase().startsWith("<!DOCTYPE")
											|| responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
										errorMessage = responseXml.toUpperCase().startsWith("<!DOCTYPE")
												? getResources().getString(R.string.errMsg1)
												: getResources().getString(R.string.errMsg2);
										handler.sendEmptyMessage(0);
										return;
									}
								}

								if (responseXml.indexOf("VSTLRESPONSE") > 0) {
									String mLoginResponseXmlDecryptedNew = replaceAllOccurrences(responseXml, "&LT;", "<");
									mLoginResponseXmlDecryptedNew = replaceAllOccurrences(mLoginResponseXmlDecryptedNew, "&GT;", ">");
									mLoginResponseXmlDecryptedNew = replaceAllOccurrences(mLoginResponseXmlDecryptedNew,
											"&AMP;", "&");
									// the response checksum is computed, read and compared
									String expectedChecksum = sha512Safe("<VSTLRESPONSE>"
											+ getXmlTagValue(
											mLoginResponseXmlDecryptedNew, "VSTLRESPONSE")
											+ "</VSTLRESPONSE>");
									String receivedChecksum = "0";
									// A reply without VSTLCHECKSUM is compared against the fixed
									// "0"; otherwise the value is read from the unescaped copy.
									if (responseXml.indexOf("VSTLCHECKSUM") > 0) {
										receivedChecksum = getXmlTagValue(
												mLoginResponseXmlDecryptedNew, "VSTLCHECKSUM");
									}
									if (!expectedChecksum.equalsIgnoreCase(receivedChecksum)) {
										errorMessage = getResources().getString(R.string.errMsg4);
										handler.sendEmptyMessage(0);
										return;
									}

									if (getTagValue(responseXml, "RESULTCODE").equals(
											"0")) {

										// Set from enteredUserId for now. The USERID value from
										// the reply overwrites it further down in this block.
										currentUserId = enteredUserId;
										loginUserType = PreferenceHelper.getString(loginnew.this, deviceBindUserTypeKey, "");
										if (containsTag(responseXml, "LASTLOGIN"))
											lastLoginTime = getTagValue(responseXml, "LASTLOGIN");
										if (containsTag(responseXml, "PINEXPIRY"))
											pinExpiry = getTagValue(responseXml, "PINEXPIRY");
										// Same conversion as in autoLogin: 0 becomes 120000, and
										// any other value is multiplied by 60, so 15 becomes 900.
										pinExpiryPeriod = Long.parseLong(pinExpiry);
										if (pinExpiryPeriod == 0) {
											pinExpiryPeriod = 120000;
										} else {
											pinExpiryPeriod = pinExpiryPeriod * 60L;

										}

										if (containsTag(responseXml, "WORKINGDATE"))
											workingDate = getTagValue(responseXml, "WORKINGDATE");
										if (containsTag(responseXml, "MOBILENO"))
											customerMobileNo = getTagValue(responseXml, "MOBILENO");
										if (containsTag(responseXml, "EMAILID"))
											customerEmailId = getTagValue(responseXml, "EMAILID");
										if (containsTag(responseXml, "BRANCHCODE"))
											customerBranchCode = getTagValue(responseXml, "BRANCHCODE");
										if (containsTag(responseXml, "BRANCHNAME"))
											customerBranchName = getTagValue(responseXml, "BRANCHNAME");

										if (containsTag(responseXml, "PINCHGREQ"))
											pinChangeRequired = getTagValue(responseXml, "PINCHGREQ");
										if (containsTag(responseXml, "TPINCHGREQ"))
											tpinChangeRequired = getTagValue(responseXml, "TPINCHGREQ");
										if (containsTag(responseXml, "FORCECHANGEPWD"))
											forceChangePassword = getTagValue(responseXml, "FORCECHANGEPWD");
										if (containsTag(responseXml, "CUSTGROUPNO"))
											customerGroupNo = getTagValue(responseXml,
													"CUSTGROUPNO");
										if (containsTag(responseXml, "CUSTOMERBASETYPE"))
											customerBaseType = getTagValue(responseXml,
													"CUSTOMERBASETYPE");
										if (containsTag(responseXml, "CELLPROVIDERID"))
											cellProviderId = getTagValue(responseXml,
													"CELLPROVIDERID");
										if (containsTag(responseXml, "SMSPWDREQUIRED"))
											smsPasswordRequired = getTagValue(responseXml,
													"SMSPWDREQUIRED");
										if (containsTag(responseXml, "EMAILPWDREQUIRED"))
											emailPasswordRequired = getTagValue(responseXml,
													"EMAILPWDREQUIRED");
										if (containsTag(responseXml, "CUSTEMAILID"))
											custEmailId = getTagValue(responseXml,
													"CUSTEMAILID");
										if (containsTag(responseXml, "CITYCODE"))
											customerCityCode = getTagValue(responseXml, "CITYCODE");
										if (containsTag(responseXml, "TAXID"))
											taxId = getTagValue(responseXml, "TAXID");
										if (containsTag(responseXml, "BDATE"))
											customerBirthDate = getTagValue(responseXml, "BDATE");
										if (containsTag(responseXml, "WALLETACNO"))
											walletAccountNo = getTagValue(responseXml,
													"WALLETACNO");
										if (containsTag(responseXml, "WALLETMOBNO"))
											walletMobileNo = getTagValue(responseXml,
													"WALLETMOBNO");
										if (containsTag(responseXml, "PRIMUSER"))
											primaryUser = getTagValue(responseXml,
													"PRIMUSER");
										readDematAccount(responseXml);
										if (containsTag(responseXml, "LOGINAUTO")) {
											loginAuto = getTagValue(responseXml, "LOGINAUTO");
											PreferenceHelper.putString(loginnew.this, "LOGINAUTO", getTagValue(responseXml, "LOGINAUTO"));

										}

										if (containsTag(responseXml, "FORCECHANGEPWD")) {
											forceChangePasswordFlag = getTagValue(responseXml, "FORCECHANGEPWD");
										}
										ppsImage = getTagValue(responseXml, "PPSIMAGE");
										if (containsTag(responseXml, "NAME")) {
											currentUserName = getTagValue(responseXml, "NAME");
										}
										if (containsTag(responseXml, "SMSNUMBER")) {
											sendNumberKey = getTagValue(responseXml, "SMSNUMBER");
										} else {
											sendNumberKey = "";
										}
										userIdLog = getTagValue(responseXml, "USERID");
										currentUserId = getTagValue(responseXml, "USERID");
										{
											if (containsTag(responseXml, "LOGINAUTO")) {
												loginAuto = getTagValue(responseXml,
														"LOGINAUTO");
											}
										}
										// The device name and id are gathered exactly as in
										// autoLogin, but through this activity's own content
										// resolver.
										String mDeviceName = Settings.Global.getString(getContentResolver(), Settings.Global.DEVICE_NAME);

										try {
											deviceId = Settings.Secure.getString(getBaseContext().getContentResolver(),
													Settings.Secure.ANDROID_ID);

										} catch (SecurityException e) {
											e.printStackTrace();
										}
										if (mDeviceName == null) {
											mDeviceName = Build.MANUFACTURER + " " + Build.MODEL;
										}

										// Rebuilt before the menu-rights request for the same
										// reason as in autoLogin: that request and every later one
										// send these tags.
										sessionTags = "<CLIENTIPLOG>"
												+ getLocalIpAddress()
												+ "</CLIENTIPLOG><SESSIONID>"
												+ sessionId
												+ "</SESSIONID><SESSIDLOG>"
												+ sessionId
												+ "</SESSIDLOG><LOGAUTO>"
												+ loginAuto
												+ "</LOGAUTO><USERIDLOG>"
												+ userIdLog
												+ "</USERIDLOG><CLIENTDEVICELOG>"
												+ mDeviceName + "|" + deviceId
												+ "|" + latitude + "|" + longitude + "|0|0</CLIENTDEVICELOG>";

										PreferenceHelper.putString(getApplicationContext(),
												sendNumberKey, sendNumberKey);

										groupAccountNos.clear();
										groupAccountNos.add(0, getResources().getString(R.string.select));
										operativeAccountNos.clear();
										// This flow also resets operativeAccountBaseTypes, which
										// the other two flows leave alone, and gives it the same
										// select placeholder.
										operativeAccountBaseTypes.clear();
										operativeAccountNos.add(0, getResources().getString(R.string.select));
										operativeAccountBaseTypes.add(0, getResources().getString(R.string.select));
										currencyLookupAccountNos.clear();
										currencyLookupAccountNos.add(0, getResources().getString(R.string.select));
										accountCurrencyCodes.clear();
										accountCurrencyCodes.add(0, "0");

										currencyLookupCurrencies.clear();
										currencyLookupCurrencies.add(0, "0");

										loanAccountNos.clear();
										loanAccountNos.add(0, getResources().getString(R.string.select));
										loanAccountCurrencies.clear();
										loanAccountCurrencies.add(0, "0");
										depositAccountNos.clear();
										depositAccountNos.add(0, getResources().getString(R.string.select));
										depositAccountCurrencies.clear();
										depositAccountCurrencies.add(0, "0");

										// As in autoLogin, a missing or malformed count is
										// swallowed and leaves only the placeholders.
										int mGroupCount = 0;
										try {
											mGroupCount = Integer.parseInt(getTagValue(responseXml, "GRPACCOUNTCOUNT"));
										} catch (Exception e) {
										}
										try {
											groupAccountCsv = "";
											if (mGroupCount > 0) {
												int mCash = 1, mDeposit = 1, mLoan = 1;
												for (int i = 1; i <= mGroupCount; i++) {
													groupAccountCsv = i == mGroupCount ? groupAccountCsv + getTagValue(responseXml, "GRPACNO" + i) : groupAccountCsv + getTagValue(responseXml, "GRPACNO" + i) + ",";
													groupAccountNos.add(i, getTagValue(responseXml, "GRPACNO" + i));
													if (getTagValue(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("2") || getTagValue(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("3") || getTagValue(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("4")) {
														// Here operative entries are inserted at index 1
														// instead of appended, so each new entry pushes the
														// earlier ones down. For operative accounts A then B
														// the list ends as [select, B, A]. The base-type and
														// currency lists are inserted at the same index, so
														// the three stay aligned.
														operativeAccountNos.add(1, getTagValue(responseXml, "GRPACNO" + i));
														operativeAccountBaseTypes.add(1, getTagValue(responseXml, "GRPACBASETYPE" + i));
														accountCurrencyCodes.add(1, getTagValue(responseXml, "GRPACCURCODE" + i));
													}
													if (getTagValue(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("2") || getTagValue(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("3") || getTagValue(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("4") || getTagValue(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("5") || getTagValue(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("6")) {
														currencyLookupAccountNos.add(mDeposit, getTagValue(responseXml, "GRPACNO" + i));
														currencyLookupCurrencies.add(mDeposit, getTagValue(responseXml, "GRPACCURCODE" + i));
														mDeposit++;
													}
													if (getTagValue(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("5")) {
														loanAccountNos.add(mCash, getTagValue(responseXml, "GRPACNO" + i));
														loanAccountCurrencies.add(mCash, getTagValue(responseXml, "GRPACCURCODE" + i));
														mCash++;
													}
													if (getTagValue(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("6")) {
														depositAccountNos.add(mLoan, getTagValue(responseXml, "GRPACNO" + i));
														depositAccountCurrencies.add(mLoan, getTagValue(responseXml, "GRPACCURCODE" + i));
														mLoan++;
													}
												}
											}

											// Beneficiary lists get the same placeholders and the
											// same 2, 3, 4 filter as in autoLogin.
											beneficiaryAccountNos.clear();
											beneficiaryAccountNos.add(0, getResources().getString(R.string.select));
											beneficiaryAccountLabels.clear();
											beneficiaryAccountBaseTypes.clear();
											beneficiaryAccountLabels.add(0, "Select");
											beneficiaryAccountBaseTypes.add(0, "Select");
											beneficiaryAccountCurrencies.clear();
											beneficiaryAccountCurrencies.add(0, "Select");
											int mBenAcCount = 0;
											try {
												mBenAcCount = Integer.parseInt(getTagValue(responseXml, "BENACCOUNTCOUNT"));
											} catch (Exception e) {
											}
											if (mBenAcCount > 0) {
												for (int i = 1; i <= mBenAcCount; i++) {
													if (getTagValue(responseXml, "BENACBASETYPE" + i).equalsIgnoreCase("2") || getTagValue(responseXml, "BENACBASETYPE" + i).equalsIgnoreCase("3") || getTagValue(responseXml, "BENACBASETYPE" + i).equalsIgnoreCase("4")) {
														beneficiaryAccountNos.add(getTagValue(responseXml, "BENACNO" + i));
														beneficiaryAccountLabels.add(getTagValue(responseXml, "BENACNAME" + i) + " - " + getTagValue(responseXml, "BENACNO" + i));

														beneficiaryAccountCurrencies.add(getTagValue(responseXml, "BENACCURCODE" + i));
													}
												}
											}

											// Runs with this activity as the source of its error
											// strings. It must come after the session rebuild
											// above, because its request sends those fields.
											if (!fetchMenuRights(loginnew.this)) {
												handler.sendEmptyMessage(0);
												return;
											}
											progressDialog95.dismiss();
											// finish is called before the next screen starts, so
											// leaving that screen does not return to this login
											// form. overridePendingTransition then applies the
											// fade and hold animations to the switch.
											finish();

											PreferenceHelper.getString(getApplicationContext(), pkeyKey, "");

											// Same three-way routing as autoLogin, with the fade
											// and hold transition after each startActivity.
											if (pinChangeRequired.equals("1") || forceChangePassword.equals("1")) {
												Intent browserIntent = new Intent(loginnew.this, ChangePasswordNew.class);
												browserIntent.putExtra("com.vstl.mwbanken.chgPwd", 0);
												startActivity(browserIntent);
												overridePendingTransition(R.anim.fade, R.anim.hold);
											} else {
												if (forceChangePasswordFlag.equals("1")) {
													Intent intent = new Intent(loginnew.this, changepasswordMPin.class);
													startActivity(intent);
													overridePendingTransition(R.anim.fade, R.anim.hold);
												} else {
													Intent intent = new Intent(loginnew.this, index.class);
													startActivity(intent);
													overridePendingTransition(R.anim.fade, R.anim.hold);
												}
											}
											return;

										} catch (ClientProtocolException ex) {
											errorMessage = getResources().getString(R.string.errMsg5);
											handler.sendEmptyMessage(0);
										} catch (IOException e1) {
											e1.printStackTrace();
											errorMessage = getResources().getString(R.string.errMsg5);
											handler.sendEmptyMessage(0);
										}
									} else {
										errorMessage = getTagValue(responseXml, "RESULTDESC");
										handler.sendEmptyMessage(0);
									}
								} else {
									errorMessage = getResources().getString(R.string.errMsg3);
									handler.sendEmptyMessage(0);
								}
							} catch (ClientProtocolException ex) {
								errorMessage = getResources().getString(R.string.errMsg5);
								handler.sendEmptyMessage(0);
							} catch (IOException e1) {
								e1.printStackTrace();
								errorMessage = getResources().getString(R.string.errMsg5);
								handler.sendEmptyMessage(0);
							} finally {
								if (httpClient != null)
									httpClient.getConnectionManager().shutdown();
							}
						}
					}.

							start();
				}
			}
		});

		mButtonForceLogin.setOnClickListener(new View.OnClickListener() {

			// The checks run in order: password present; then, if the security image is on screen,
			// its confirmation checkbox ticked; then network. The image test repeats the one
			// onCreate used to show the panel, so the checkbox is required only when the image is
			// visible. verifiedImageCode must be numeric.
			public void onClick(View view) {

				final EditText mEditTextUserId = (EditText) findViewById(R.id.txtUserId);
				EditText mEditTextPassword = (EditText) findViewById(R.id.txtpassword);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				final CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox1);
				if (mEditTextPassword.getText().toString().equals("")) {
					alertDialog.setMessage(R.string.plsenterpassword);
					alertDialog.show();
					mEditTextPassword.requestFocus();
				} else if (defaultFlag.equals("0")
						&& Integer.parseInt(verifiedImageCode) > 0
						&& !verifiedImage.equalsIgnoreCase("")
						&& !checkBox.isChecked()) {
					alertDialog.setMessage(R.string.plsconfirmimage);
					alertDialog.show();
					checkBox.requestFocus();
				} else {
					if (!isNetworkAvailable(loginnew.this)) {
						alertDialog.setMessage(R.string.connotavailable);
						alertDialog.show();
						return;
					}
					progressDialog95.show();
					// Runs on the UI thread. On failure it closes the dialog, clears the password,
					// shows errorMessage in strMsg and puts focus back on the password field.
					final Handler handler = new Handler() {
						public void handleMessage(Message msg) {
							progressDialog95.dismiss();
							EditText mEditTextUserId = (EditText) findViewById(R.id.txtUserId);
							EditText mEditTextPassword = (EditText) findViewById(R.id.txtpassword);
							TextView strMsgEdit = (TextView) findViewById(R.id.strMsg);
							mEditTextPassword.setText("");
							strMsgEdit.setText(errorMessage);
							mEditTextPassword.requestFocus();
						}
					};
					new Thread() {
						public void run() {

							HttpClient httpClient = null;
							try {
								EditText mEditTextUserId = (EditText) findViewById(R.id.txtUserId);
								EditText mEditTextPassword = (EditText) findViewById(R.id.txtpassword);
								// buildLoginRequest encodes the typed password. USERALPHACODE in
								// the request comes from loginAlphaCode, as the builder shows.
								requestXml = buildLoginRequest(mEditTextUserId
										.getText().toString(), mEditTextPassword
										.getText().toString());

								requestSignature = sha512Safe(requestXml);
								requestXml = appendChecksum(requestXml, requestSignature);
								errorMessage = "";
								responseXml = "";
								httpClient = new DefaultHttpClient();
								HttpParams httpParameters = httpClient.getParams();
								HttpConnectionParams.setConnectionTimeout(httpParameters,
										120000);
								// Set the default socket timeout (SO_TIMEOUT)
								// in milliseconds which is the timeout for waiting for data.
								HttpConnectionParams.setSoTimeout(httpParameters,
										120000);

								HttpPost httppost = new HttpPost("https://mobile.bank.example/cbsmwwebservice/Login.asmx/ValidateNetBankUser");
								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

								nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));

								httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

								HttpResponse httpresponse = httpClient.execute(httppost);
								HttpEntity entity = httpresponse.getEntity();
								if (entity != null) {
									// Upper-cased once, like the other flows, before the HTML
									// markers are tested.
									responseXml = EntityUtils.toString(entity).toUpperCase();
									if (responseXml.toUpperCase().startsWith("<!DOCTYPE")
											|| responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
										errorMessage = responseXml.toUpperCase().startsWith("<!DOCTYPE")
												? getResources().getString(R.string.errMsg1)
												: getResources().getString(R.string.errMsg2);
										handler.sendEmptyMessage(0);
										return;
									}
								}

								// From here the reply is handled as in the PIN flow: the checksum
								// test on the unescaped copy first, then RESULTCODE.
								if (responseXml.indexOf("VSTLRESPONSE") > 0) {
									String mLoginResponseXmlDecryptedNew = replaceAllOccurrences(responseXml, "&LT;", "<");
									mLoginResponseXmlDecryptedNew = replaceAllOccurrences(mLoginResponseXmlDecryptedNew, "&GT;", ">");
									mLoginResponseXmlDecryptedNew = replaceAllOccurrences(mLoginResponseXmlDecryptedNew,
											"&AMP;", "&");
									// the response checksum is computed, read and compared
									String expectedChecksum = sha512Safe("<VSTLRESPONSE>"
											+ getXmlTagValue(
											mLoginResponseXmlDecryptedNew, "VSTLRESPONSE")
											+ "</VSTLRESPONSE>");
									String receivedChecksum = "0";
									if (responseXml.indexOf("VSTLCHECKSUM") > 0) {
										receivedChecksum = getXmlTagValue(
												mLoginResponseXmlDecryptedNew, "VSTLCHECKSUM");
									}
									if (!expectedChecksum.equalsIgnoreCase(receivedChecksum)) {
										errorMessage = getResources().getString(R.string.errMsg4);
										handler.sendEmptyMessage(0);
										return;
									}
									if (getTagValue(responseXml, "RESULTCODE").equals(
											"0")) {

										// Set from enteredUserId for now and replaced by the
										// reply's USERID further down.
										currentUserId = enteredUserId;
										loginUserType = PreferenceHelper.getString(loginnew.this, deviceBindUserTypeKey, "");
										if (containsTag(responseXml, "LASTLOGIN"))
											lastLoginTime = getTagValue(responseXml, "LASTLOGIN");
										if (containsTag(responseXml, "PINEXPIRY"))
											pinExpiry = getTagValue(responseXml, "PINEXPIRY");
										// Same numeric precondition and conversion as the other
										// flows: 0 becomes 120000, and other values are multiplied
										// by 60.
										pinExpiryPeriod = Long.parseLong(pinExpiry);
										if (pinExpiryPeriod == 0) {
											pinExpiryPeriod = 120000;
										} else {
											pinExpiryPeriod = pinExpiryPeriod * 60L;

										}

										if (containsTag(responseXml, "WORKINGDATE"))
											workingDate = getTagValue(responseXml, "WORKINGDATE");
										if (containsTag(responseXml, "MOBILENO"))
											customerMobileNo = getTagValue(responseXml, "MOBILENO");
										if (containsTag(responseXml, "EMAILID"))
											customerEmailId = getTagValue(responseXml, "EMAILID");
										if (containsTag(responseXml, "BRANCHCODE"))
											customerBranchCode = getTagValue(responseXml, "BRANCHCODE");
										if (containsTag(responseXml, "BRANCHNAME"))
											customerBranchName = getTagValue(responseXml, "BRANCHNAME");

										if (containsTag(responseXml, "PINCHGREQ"))
											pinChangeRequired = getTagValue(responseXml, "PINCHGREQ");
										if (containsTag(responseXml, "TPINCHGREQ"))
											tpinChangeRequired = getTagValue(responseXml, "TPINCHGREQ");
										if (containsTag(responseXml, "FORCECHANGEPWD"))
											forceChangePassword = getTagValue(responseXml, "FORCECHANGEPWD");
										if (containsTag(responseXml, "CUSTGROUPNO"))
											customerGroupNo = getTagValue(responseXml,
													"CUSTGROUPNO");
										if (containsTag(responseXml, "CUSTOMERBASETYPE"))
											customerBaseType = getTagValue(responseXml,
													"CUSTOMERBASETYPE");
										if (containsTag(responseXml, "CELLPROVIDERID"))
											cellProviderId = getTagValue(responseXml,
													"CELLPROVIDERID");
										if (containsTag(responseXml, "SMSPWDREQUIRED"))
											smsPasswordRequired = getTagValue(responseXml,
													"SMSPWDREQUIRED");
										if (containsTag(responseXml, "EMAILPWDREQUIRED"))
											emailPasswordRequired = getTagValue(responseXml,
													"EMAILPWDREQUIRED");
										if (containsTag(responseXml, "CUSTEMAILID"))
											custEmailId = getTagValue(responseXml,
													"CUSTEMAILID");
										if (containsTag(responseXml, "CITYCODE"))
											customerCityCode = getTagValue(responseXml, "CITYCODE");
										if (containsTag(responseXml, "TAXID"))
											taxId = getTagValue(responseXml, "TAXID");
										if (containsTag(responseXml, "BDATE"))
											customerBirthDate = getTagValue(responseXml, "BDATE");
										if (containsTag(responseXml, "WALLETACNO"))
											walletAccountNo = getTagValue(responseXml,
													"WALLETACNO");
										if (containsTag(responseXml, "WALLETMOBNO"))
											walletMobileNo = getTagValue(responseXml,
													"WALLETMOBNO");
										if (containsTag(responseXml, "PRIMUSER"))
											primaryUser = getTagValue(responseXml,
													"PRIMUSER");
										readDematAccount(responseXml);
										// Unlike the PIN and auto-login flows, this flow does not
										// copy FORCECHANGEPWD into forceChangePasswordFlag, so
										// that field keeps whatever value it already had.
										if (containsTag(responseXml, "LOGINAUTO")) {
											loginAuto = getTagValue(responseXml, "LOGINAUTO");
											PreferenceHelper.putString(loginnew.this, "LOGINAUTO", getTagValue(responseXml, "LOGINAUTO"));

										}

										ppsImage = getTagValue(responseXml, "PPSIMAGE");
										if (containsTag(responseXml, "NAME")) {
											currentUserName = getTagValue(responseXml, "NAME");
										}
										if (containsTag(responseXml, "SMSNUMBER")) {
											sendNumberKey = getTagValue(responseXml, "SMSNUMBER");
										} else {
											sendNumberKey = "";
										}
										userIdLog = getTagValue(responseXml, "USERID");
										currentUserId = getTagValue(responseXml, "USERID");
										{
											if (containsTag(responseXml, "LOGINAUTO")) {
												loginAuto = getTagValue(responseXml,
														"LOGINAUTO");
											}
										}
										String mDeviceName = Settings.Global.getString(getContentResolver(), Settings.Global.DEVICE_NAME);

										try {
											deviceId = Settings.Secure.getString(getBaseContext().getContentResolver(),
													Settings.Secure.ANDROID_ID);

										} catch (SecurityException e) {
											e.printStackTrace();
										}
										if (mDeviceName == null) {
											mDeviceName = Build.MANUFACTURER + " " + Build.MODEL;
										}

										// Rebuilt from the same pieces as in the other flows
										// before fetchMenuRights sends it.
										sessionTags = "<CLIENTIPLOG>"
												+ getLocalIpAddress()
												+ "</CLIENTIPLOG><SESSIONID>"
												+ sessionId
												+ "</SESSIONID><SESSIDLOG>"
												+ sessionId
												+ "</SESSIDLOG><LOGAUTO>"
												+ loginAuto
												+ "</LOGAUTO><USERIDLOG>"
												+ userIdLog
												+ "</USERIDLOG><CLIENTDEVICELOG>"
												+ mDeviceName + "|" + deviceId
												+ "|" + latitude + "|" + longitude + "|0|0</CLIENTDEVICELOG>";

										PreferenceHelper.putString(getApplicationContext(),
												sendNumberKey, sendNumberKey);

										groupAccountNos.clear();
										groupAccountNos.add(0, getResources().getString(R.string.select));
										operativeAccountNos.clear();
										operativeAccountNos.add(0, getResources().getString(R.string.select));
										currencyLookupAccountNos.clear();
										currencyLookupAccountNos.add(0, getResources().getString(R.string.select));
										accountCurrencyCodes.clear();
										accountCurrencyCodes.add(0, "0");

										currencyLookupCurrencies.clear();
										currencyLookupCurrencies.add(0, "0");

										loanAccountNos.clear();
										loanAccountNos.add(0, getResources().getString(R.string.select));
										loanAccountCurrencies.clear();
										loanAccountCurrencies.add(0, "0");
										depositAccountNos.clear();
										depositAccountNos.add(0, getResources().getString(R.string.select));
										depositAccountCurrencies.clear();
										depositAccountCurrencies.add(0, "0");

										int mGroupCount = 0;
										try {
											mGroupCount = Integer.parseInt(getTagValue(responseXml, "GRPACCOUNTCOUNT"));
										} catch (Exception e) {
										}
										try {
											groupAccountCsv = "";
											if (mGroupCount > 0) {
												int mCash = 1, mDeposit = 1, mLoan = 1;
												for (int i = 1; i <= mGroupCount; i++) {
													groupAccountCsv = i == mGroupCount ? groupAccountCsv + getTagValue(responseXml, "GRPACNO" + i) : groupAccountCsv + getTagValue(responseXml, "GRPACNO" + i) + ",";
													groupAccountNos.add(i, getTagValue(responseXml, "GRPACNO" + i));
													if (getTagValue(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("2") || getTagValue(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("3") || getTagValue(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("4")) {
														// Operative accounts are appended here, as in
														// autoLogin, so they keep the reply's order.
														// operativeAccountBaseTypes is not touched in this
														// flow.
														operativeAccountNos.add(getTagValue(responseXml, "GRPACNO" + i));
														accountCurrencyCodes.add(getTagValue(responseXml, "GRPACCURCODE" + i));
													}
													if (getTagValue(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("2") || getTagValue(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("3") || getTagValue(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("4") || getTagValue(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("5") || getTagValue(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("6")) {
														currencyLookupAccountNos.add(mDeposit, getTagValue(responseXml, "GRPACNO" + i));
														currencyLookupCurrencies.add(mDeposit, getTagValue(responseXml, "GRPACCURCODE" + i));
														mDeposit++;
													}
													if (getTagValue(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("5")) {
														loanAccountNos.add(mCash, getTagValue(responseXml, "GRPACNO" + i));
														loanAccountCurrencies.add(mCash, getTagValue(responseXml, "GRPACCURCODE" + i));
														mCash++;
													}
													if (getTagValue(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("6")) {
														depositAccountNos.add(mLoan, getTagValue(responseXml, "GRPACNO" + i));
														depositAccountCurrencies.add(mLoan, getTagValue(responseXml, "GRPACCURCODE" + i));
														mLoan++;
													}
												}
											}

											beneficiaryAccountNos.clear();
											beneficiaryAccountNos.add(0, getResources().getString(R.string.select));
											beneficiaryAccountLabels.clear();
											beneficiaryAccountLabels.add(0, "Select");
											beneficiaryAccountCurrencies.clear();
											beneficiaryAccountCurrencies.add(0, "Select");
											int mBenAcCount = 0;
											try {
												mBenAcCount = Integer.parseInt(getTagValue(responseXml, "BENACCOUNTCOUNT"));
											} catch (Exception e) {
											}
											if (mBenAcCount > 0) {
												for (int i = 1; i <= mBenAcCount; i++) {
													if (getTagValue(responseXml, "BENACBASETYPE" + i).equalsIgnoreCase("2") || getTagValue(responseXml, "BENACBASETYPE" + i).equalsIgnoreCase("3") || getTagValue(responseXml, "BENACBASETYPE" + i).equalsIgnoreCase("4")) {
														beneficiaryAccountNos.add(getTagValue(responseXml, "BENACNO" + i));
														beneficiaryAccountLabels.add(getTagValue(responseXml, "BENACNAME" + i) + " - " + getTagValue(responseXml, "BENACNO" + i));
														beneficiaryAccountCurrencies.add(getTagValue(responseXml, "BENACCURCODE" + i));
													}
												}

											}

											// Must follow the session and sessionTags updates
											// above. A false result has already set errorMessage
											// for the Handler.
											if (!fetchMenuRights(loginnew.this)) {
												handler.sendEmptyMessage(0);
												return;
											}
											progressDialog95.dismiss();
											finish();

											PreferenceHelper.getString(getApplicationContext(), pkeyKey, "");

											// Only two destinations here. A required PIN change or
											// forced password change opens ChangePasswordNew;
											// anything else opens the index screen. This flow
											// never opens changepasswordMPin.
											if (pinChangeRequired.equals("1") || forceChangePassword.equals("1")) {
												Intent browserIntent = new Intent(loginnew.this, ChangePasswordNew.class);
												browserIntent.putExtra("com.vstl.mwbanken.chgPwd", 0);
												startActivity(browserIntent);
												overridePendingTransition(R.anim.fade, R.anim.hold);
											} else {
												Intent intent = new Intent(loginnew.this, index.class);
												startActivity(intent);
												overridePendingTransition(R.anim.fade, R.anim.hold);
											}
											return;

										} catch (ClientProtocolException ex) {
											errorMessage = getResources().getString(R.string.errMsg5);
											handler.sendEmptyMessage(0);
										} catch (IOException e1) {
											e1.printStackTrace();
											errorMessage = getResources().getString(R.string.errMsg5);
											handler.sendEmptyMessage(0);
										}
									} else {
										errorMessage = getTagValue(responseXml, "RESULTDESC");
										handler.sendEmptyMessage(0);
									}
								} else {
									errorMessage = getResources().getString(R.string.errMsg3);
									handler.sendEmptyMessage(0);
								}
							} catch (ClientProtocolException ex) {
								errorMessage = getResources().getString(R.string.errMsg5);
								handler.sendEmptyMessage(0);
							} catch (IOException e1) {
								e1.printStackTrace();
								errorMessage = getResources().getString(R.string.errMsg5);
								handler.sendEmptyMessage(0);
							} finally {
								if (httpClient != null)
									httpClient.getConnectionManager().shutdown();
							}
						}
					}.

							start();
				}
			}
		});
	}

	/**
	 * Creates or replaces the AES key under the fixed alias in the Android keystore. The key may
	 * be used only for encryption and decryption with CBC and PKCS7, and only after the user
	 * authenticates. It also sets the keyStore field that cipherInit reads, so it must run before
	 * cipherInit. Failure to get the keystore is only printed; generator and parameter failures
	 * are rethrown unchecked.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	protected void generateKey() {
		try {
			keyStore = KeyStore.getInstance("AndroidKeyStore");
		} catch (Exception e) {
			e.printStackTrace();
		}

		KeyGenerator keyGenerator;
		try {
			keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
		} catch (NoSuchAlgorithmException |
				NoSuchProviderException e) {
			throw new RuntimeException("Failed to get KeyGenerator instance", e);
		}

		try {
			// load(null) opens the keystore before the key is generated. The spec fixes the block
			// mode and padding that cipherInit later asks for, so the two must be changed
			// together.
			keyStore.load(null);
			keyGenerator.init(new
					KeyGenParameterSpec.Builder("gcbbank",
					KeyProperties.PURPOSE_ENCRYPT |
							KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
					.setUserAuthenticationRequired(true)
					.setEncryptionPaddings(
							KeyProperties.ENCRYPTION_PADDING_PKCS7)
					.build());
			keyGenerator.generateKey();
		} catch (NoSuchAlgorithmException |
				InvalidAlgorithmParameterException
				| CertificateException | IOException exc) {
			throw new RuntimeException(exc);
		}
	}

	/**
	 * Shows the exit prompt and then hands the key press to the default back handling.
	 */
	public void onBackPressed() {
		showExitDialog();
		super.onBackPressed();
	}


	/**
	 * Consumes the back key on its down event and shows the exit prompt instead of leaving. Every
	 * other key returns false, which reports it as not handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			showExitDialog();
			return true;
		}
		return false;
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
	public void onPause() {
		super.onPause();
	}
}

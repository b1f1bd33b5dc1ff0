/*
 * Drives the login screen: it checks the form, then on a worker thread posts a checksummed XML
 * request to ValidateNetBankUser and verifies the response's checksum and result code. It then
 * copies the profile and account lists into fields of SessionActivity and calls
 * GetMenuRightsForUser. Both requests share requestXml, checksum, responseXml and errorMessage.
 * Every failure sets errorMessage and messages a UI-thread Handler that shows it. Success finishes
 * this activity and opens either the change-password screen or index.
 */
package com.lanvilix;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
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
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The back key is taken over so that leaving this screen asks for confirmation and then ends the
 * whole process.
 */
public class login extends SessionActivity {
	/**
	 * Shown when a login starts. Dismissed by the failure Handler or by the worker thread on
	 * success.
	 */
	ProgressDialog progressDialog94;
	private TextView forgetPasswordLink;
	private TextView forgetPinLink;
	/**
	 * Reused for both requests. It holds the built XML, and appendChecksum later replaces it with
	 * the checksummed form.
	 */
	private String requestXml = "";
	private String checksum = "";
	/**
	 * Written by the worker thread and always uppercased, so every later tag lookup must use
	 * uppercase names.
	 */
	String responseXml = null;
	/**
	 * Set by the worker thread before each handler.sendEmptyMessage(0), so the Handler reads the
	 * message for the failure that just happened.
	 */
	String errorMessage = null;
	/**
	 * Only written into the debug log when LOGINAUTO is present.
	 */
	public static String autoLoginLogTag = "";


	/**
	 * "Yes" finishes the activity and kills the current process, so no other activity of the app
	 * stays alive. "No" has no listener and just closes the dialog.
	 */
	private void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setNegativeButton("No", null);
		builder.setMessage("Do you want to exit?");
		builder.setTitle(R.string.app_name);
		builder.show();
	}

	/**
	 * The tags are assembled in a fixed order, and sessionTags goes last before the closing tag.
	 * The caller hashes the finished string, so anything appended after that would not be covered
	 * by the checksum.
	 */
	private String buildValidateRequest(String userId, String password) {
		StringBuilder xml = new StringBuilder();
		xml.append("<VSTLREQUEST>");
		xml.append("<REQUESTTYPE>VALIDATENETBANKUSER</REQUESTTYPE>");
		// A fresh random UUID is used for each call, so a retried login never repeats UNIQUEREQNO.
		xml.append("<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>");
		xml.append("<PROGID>-1</PROGID>");
		xml.append("<CHANNEL>MB</CHANNEL>");
		xml.append("<SUBCHANNEL>MB</SUBCHANNEL>");
		xml.append("<APPSERVLOG>APP1</APPSERVLOG>");
		// htmlEncode escapes characters such as < and & in the user id, so the id cannot break the
		// XML structure.
		xml.append("<USERALPHACODE>" + TextUtils.htmlEncode(userId) + "</USERALPHACODE>");
		// The password is sent only after xorEncodeBase64, with surrounding whitespace trimmed
		// from that output.
		xml.append("<PASSWORD>" + xorEncodeBase64(password).trim() + "</PASSWORD>");
		xml.append("<CARDNODIGITS></CARDNODIGITS>");
		xml.append(sessionTags);
		xml.append("</VSTLREQUEST>");
		return xml.toString();
	}

	/**
	 * Runs on the login worker thread right after a successful validation. It relies on
	 * currentUserId, workingDate, customerEmailId, primaryUser and customerBaseType having already
	 * been filled from that response. It returns true only when RESULTCODE is "0"; otherwise
	 * errorMessage holds the reason. Network failures propagate as IOException.
	 */
	private boolean fetchMenuRights() throws IOException {
		requestXml = "<VSTLREQUEST><REQUESTTYPE>GETMENURIGHTSFORUSER</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString()
				+ "</UNIQUEREQNO><PROGID>-1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>"
				+ currentUserId + "</USERALPHACODE><USERTYPE>" + loginUserType + "</USERTYPE><TRNDATE>" + workingDate + "</TRNDATE><EMAILID>"
				+ customerEmailId + "</EMAILID><PRIMUSER>" + primaryUser + "</PRIMUSER><CUSTBASETYPE>" + customerBaseType
				+ "</CUSTBASETYPE><LOGINAUTO>0</LOGINAUTO><DATAMENULANG></DATAMENULANG>" + sessionTags + "</VSTLREQUEST>";
		// The checksum is taken over the complete request and then attached by appendChecksum, in
		// the same way as the validation request.
		checksum = sha512Safe(requestXml);
		requestXml = appendChecksum(requestXml, checksum);

		final HttpClient httpClient = new DefaultHttpClient();
		final HttpParams params = httpClient.getParams();
		// Both the connect and the read timeouts are 120000 ms, i.e. two minutes.
		HttpConnectionParams.setConnectionTimeout(params, 2 * 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 2 * 60 * 1000);

		final HttpPost httpRequest = new HttpPost(
				"https://ebanking.bank.example/cbsmwwebservice/Login.asmx/GetMenuRightsForUser");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
		httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		final HttpEntity httpEntity;
		// Reset first, so that a missing entity leaves an empty string and fails the VSTLRESPONSE
		// check below.
		responseXml = "";
		try {
			httpEntity = httpClient.execute(httpRequest).getEntity();
			if (httpEntity != null)
				responseXml = EntityUtils.toString(httpEntity).toUpperCase();
		} finally {
			// The connection manager is shut down even when execute or reading the body throws.
			httpClient.getConnectionManager().shutdown();
		}
		if (httpEntity != null) {
			// An HTML page instead of XML is treated as a server error: a body starting
			// "<!DOCTYPE" gives errMsg1 and the error-title page gives errMsg2.
			if (responseXml.startsWith("<!DOCTYPE") || responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
				errorMessage = getResources().getString(responseXml.startsWith("<!DOCTYPE") ? R.string.errMsg1 : R.string.errMsg2);
				return false;
			}
		}
		// The tag name must occur at an index above 0. A normal body starting with "<" passes,
		// while an empty body gives -1 and fails.
		if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
			errorMessage = getResources().getString(R.string.errMsg3);
			return false;
		}
		if (getTagValue(responseXml, "RESULTCODE").equals("0")) {
			// The leading "0" shifts the rights so that server position n lands at index n.
			menuRightsFlags = "0" + getTagValue(responseXml, "MENURIGHTS");
			// pad the rights string with zeros so every menu position exists
			if (menuRightsFlags.length() < 200) {
				// The loop runs up to 200 inclusive, which yields 201 characters. For example,
				// MENURIGHTS "1101" becomes "01101" (length 5), and lengths 5 through 200 each
				// append one "0", adding 196 zeros. A string already 200 or longer is left as is.
				for (int length = menuRightsFlags.length(); length <= 200; length++) {
					menuRightsFlags = menuRightsFlags + "0";
				}
			}
			keyChars = menuRightsFlags.trim().toCharArray();
			// A non-numeric IBSESSIONTIMEOUT makes Long.parseLong throw NumberFormatException. For
			// example, 300 becomes 300000 ms.
			long timeout = Long.parseLong(getTagValue(responseXml, "IBSESSIONTIMEOUT"));
			idleTimeout = timeout;
			// timeout is sent in seconds; 0 means the default of ten minutes
			idleTimeout = timeout == 0L ? 600000L : timeout * 1000L;
			return true;
		}
		errorMessage = getTagValue(responseXml, "RESULTDESC");
		return false;
	}

	/**
	 * Builds a full-screen, untitled login form, shows the security image when one was verified,
	 * and wires the recovery links and the login button.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.login);

        try {
            // Neither looked-up value is kept. A SecurityException from these calls is printed and
            // ignored.
            TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
			Settings.Secure.getString(this.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

		forgetPasswordLink = (TextView) findViewById(R.id.forgetpassword);
		forgetPinLink = (TextView) findViewById(R.id.forgetTransactionPin);

		PreferenceHelper.getString(getApplicationContext(),stringHashKey, null);
		PreferenceHelper.getString(getApplicationContext(),userNumberKey, null);
		registerDate = PreferenceHelper.getString(getApplicationContext(),registerDateKey, null);
		TableLayout securityImageTable = (TableLayout) findViewById(R.id.tableLayout2);

		// The image is shown only when verifiedImageCode parses above 0 and verifiedImage is
		// non-empty. In that case the Base64 text is decoded to a Bitmap for secuView1.
		if(Integer.valueOf(verifiedImageCode)>0 && !verifiedImage.equalsIgnoreCase(""))	{
			byte[] decodedString = Base64.decode(verifiedImage,Base64.DEFAULT);
			Bitmap bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			ImageView secuImg = (ImageView) findViewById(R.id.secuView1);
			secuImg.setImageBitmap(bmp);
			securityImageTable.setVisibility(View.VISIBLE);
		} else {
			// With no image, the status text is also cleared, so no leftover message is shown.
			securityImageTable.setVisibility(View.GONE);
			TextView strMsg = (TextView) findViewById(R.id.strMsg);
			strMsg.setText("");
		}

		progressDialog94 = new ProgressDialog(this);
		progressDialog94.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog94.setTitle(R.string.bank_name);
		progressDialog94.setIndeterminate(true);
		progressDialog94.setIcon(R.drawable.icon);
		// It cannot be cancelled, so the user cannot dismiss it while the worker thread is still
		// running.
		progressDialog94.setCancelable(false);

		// One builder is shared by every validation alert. Each check sets its own message before
		// showing it.
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.bank_name);
		alertDialog.setNeutralButton(R.string.ok,new DialogInterface.OnClickListener()	{
			public void onClick(DialogInterface dialog, int which)	{
				dialog.dismiss();
			}
		});


		final EditText userIdTxt = (EditText) findViewById(R.id.txtUserId);
		userIdTxt.setText(currentUserId);

		// Both links open ForgetPassword. The PINTYPE extra is "1" here and "2" for the
		// transaction-PIN link.
		forgetPasswordLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ForgetPassword.class);
				intent.putExtra("PINTYPE", "1");
				startActivity(intent);

			}
		});

		forgetPinLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ForgetPassword.class);
				intent.putExtra("PINTYPE", "2");
				startActivity(intent);
			}
		});

		final EditText passwordTxt = (EditText) findViewById(R.id.txtpassword);
        passwordTxt.setFocusableInTouchMode(true);
        passwordTxt.requestFocus();

		Button loginBtn = (Button) findViewById(R.id.button1);
		// Checks run in order: user id, password, image confirmation, then network. The first
		// failure shows an alert, focuses the field and returns before any request is made.
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText userIdTxt = (EditText) findViewById(R.id.txtUserId);
				EditText passwordTxt = (EditText) findViewById(R.id.txtpassword);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				CheckBox confirmImg = (CheckBox) findViewById(R.id.checkBox1);

				if(userIdTxt.getText().toString().equals("")) 			{
					alertDialog.setMessage(R.string.plsenteruseid);
					alertDialog.show();
					userIdTxt.requestFocus();
					return;
				} else if(passwordTxt.getText().toString().equals("")) 	{
					alertDialog.setMessage(R.string.plsenterpassword);
					alertDialog.show();
					passwordTxt.requestFocus();
					return;
				} else if(Integer.parseInt(verifiedImageCode)>0 && !verifiedImage.equalsIgnoreCase("") && !confirmImg.isChecked()) {
					alertDialog.setMessage(R.string.plsconfirmimage);
					alertDialog.show();
					confirmImg.requestFocus();
					return;
				} else if (!isNetworkAvailable(login.this)) {
					alertDialog.setMessage(R.string.connotavailable);
					alertDialog.show();
					return;
				}
				Log.d("TAG", "Date 1");

				progressDialog94.show();
				// It is created on the UI thread inside onClick, so handleMessage runs there and
				// can touch views. Only failure paths send to it. It clears the password field and
				// shows errorMessage in strMsg.
				final Handler handler =new Handler() {
					@Override
					public void handleMessage(Message msg) {
						progressDialog94.dismiss();

						EditText userIdTxt = (EditText) findViewById(R.id.txtUserId);
						EditText passwordTxt = (EditText)findViewById(R.id.txtpassword);
						TextView strMsg = (TextView) findViewById(R.id.strMsg);

						passwordTxt.setText("");
						strMsg.setText(errorMessage);
						passwordTxt.requestFocus();
					}
				};

				// The network work runs off the UI thread. The fields it writes are read later by
				// the Handler.
				Thread thread = new Thread()				{
					@Override public void run()					{
						HttpClient httpClient = null;
						try 							{
							EditText userIdTxt = (EditText) findViewById(R.id.txtUserId);
							EditText passwordTxt = (EditText) findViewById(R.id.txtpassword);

							// The text fields are read here on the worker thread, after validation
							// has already passed on the UI thread.
							requestXml = buildValidateRequest(userIdTxt.getText().toString(), passwordTxt.getText().toString());
							checksum = sha512Safe(requestXml);
							requestXml = appendChecksum(requestXml,checksum);

							errorMessage ="";
							responseXml = "";
							Log.d("TAG", "Date 2");

							httpClient = new DefaultHttpClient();
							final HttpParams params = httpClient.getParams();
							HttpConnectionParams.setConnectionTimeout(params, 2 * 60 * 1000);
							HttpConnectionParams.setSoTimeout(params, 2 * 60 * 1000);

							final HttpPost httpRequest = new HttpPost(
									"https://ebanking.bank.example/cbsmwwebservice/Login.asmx/ValidateNetBankUser");

							Log.d("TAG", "Date 3");

							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
							httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
							// If execute throws, the catches below set errMsg5, and the finally
							// block still shuts the client down.
							final HttpEntity httpEntity = httpClient.execute(httpRequest).getEntity();
							if (httpEntity != null)							{
								responseXml =EntityUtils.toString(httpEntity).toUpperCase();
								// These are the same HTML error-page checks as in fetchMenuRights,
								// giving errMsg1 or errMsg2.
								if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) 								{
									if(responseXml.toUpperCase().startsWith("<!DOCTYPE"))			{
										errorMessage = getResources().getString(R.string.errMsg1);
									}
									else {
										errorMessage =getResources().getString(R.string.errMsg2);
									}
									handler.sendEmptyMessage(0);
									return;
								}
							}

							if(!(responseXml.indexOf("VSTLRESPONSE")>0))							{
								errorMessage =getResources().getString(R.string.errMsg3);
								handler.sendEmptyMessage(0);
								return;
							}
							Log.d("TAG", "Date 4");

							// the checksum is computed over the entity-decoded response body
							String decodedXml = replaceAllOccurrences(replaceAllOccurrences(replaceAllOccurrences(responseXml, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");

							// The hash covers only the decoded VSTLRESPONSE element, rewrapped in
							// its tags. The &LT;/&GT;/&AMP; forms are uppercase because
							// responseXml was uppercased.
							String responseBody = "<VSTLRESPONSE>"+getXmlTagValue(decodedXml, "VSTLRESPONSE")+"</VSTLRESPONSE>";
							String computedChecksum = sha512Safe(responseBody);
							// When VSTLCHECKSUM is absent, the literal "0" is compared instead.
							// The comparison ignores case because the received value was
							// uppercased along with the rest of the body.
							String receivedChecksum = responseXml.indexOf("VSTLCHECKSUM")>0 ? getXmlTagValue(decodedXml, "VSTLCHECKSUM") : "0";

							// A checksum mismatch stops the login before any session field is
							// changed.
							if(!computedChecksum.equalsIgnoreCase(receivedChecksum))							{
								errorMessage = getTagValue(responseXml, "RESULTDESC");
								handler.sendEmptyMessage(0);
								return;
							}

							if(!getTagValue(responseXml,"RESULTCODE").equals("0")) 							{
								errorMessage = getTagValue(responseXml, "RESULTDESC");
								handler.sendEmptyMessage(0);
								return;
							}

							// This is set before fetchMenuRights, which embeds currentUserId in
							// its request.
							currentUserId = bankUserId;


							if(containsTag(responseXml, "LASTLOGIN")) lastLoginTime = getTagValue(responseXml, "LASTLOGIN");
							if(containsTag(responseXml, "WORKINGDATE")) workingDate = getTagValue(responseXml, "WORKINGDATE");
							if(containsTag(responseXml, "MOBILENO")) customerMobileNo = getTagValue(responseXml, "MOBILENO");
							if(containsTag(responseXml, "EMAILID")) customerEmailId = getTagValue(responseXml, "EMAILID");
							if(containsTag(responseXml, "BRANCHCODE")) customerBranchCode = getTagValue(responseXml, "BRANCHCODE");
							// LOGINAUTO is kept both in the session field and in preferences, so
							// it persists beyond this activity.
							if(containsTag(responseXml, "LOGINAUTO")) {
								loginAuto = getTagValue(responseXml, "LOGINAUTO");
								PreferenceHelper.putString(login.this, "LOGINAUTO", getTagValue(responseXml, "LOGINAUTO"));
								Log.d("TAG", "Login auto: " + autoLoginLogTag);
							}
							if(containsTag(responseXml, "MBTOKENID")) mbTokenId = getTagValue(responseXml, "MBTOKENID");
							if(containsTag(responseXml, "BRANCHNAME")) customerBranchName = getTagValue(responseXml, "BRANCHNAME");
							if(containsTag(responseXml, "FORCECHANGEPWD")) forceChangePassword = getTagValue(responseXml, "FORCECHANGEPWD");
							if(containsTag(responseXml, "CUSTGROUPNO")) customerGroupNo = getTagValue(responseXml, "CUSTGROUPNO");
							if(containsTag(responseXml, "CUSTOMERBASETYPE")) customerBaseType = getTagValue(responseXml, "CUSTOMERBASETYPE");
							if(containsTag(responseXml, "CELLPROVIDERID")) cellProviderId = getTagValue(responseXml, "CELLPROVIDERID");
							if(containsTag(responseXml, "SMSPWDREQUIRED")) smsPasswordRequired = getTagValue(responseXml, "SMSPWDREQUIRED");
							if(containsTag(responseXml, "EMAILPWDREQUIRED")) emailPasswordRequired = getTagValue(responseXml, "EMAILPWDREQUIRED");
							if(containsTag(responseXml, "CUSTEMAILID")) custEmailId = getTagValue(responseXml, "CUSTEMAILID");
							if(containsTag(responseXml, "CITYCODE")) customerCityCode = getTagValue(responseXml, "CITYCODE");
							if(containsTag(responseXml, "TAXID")) taxId = getTagValue(responseXml, "TAXID");
							if(containsTag(responseXml, "BDATE")) customerBirthDate = getTagValue(responseXml, "BDATE");
							if(containsTag(responseXml, "WALLETACNO")) walletAccountNo = getTagValue(responseXml, "WALLETACNO");
							if(containsTag(responseXml, "WALLETMOBNO")) walletMobileNo = getTagValue(responseXml, "WALLETMOBNO");
							if(containsTag(responseXml, "PRIMUSER"))	primaryUser = getTagValue(responseXml, "PRIMUSER");
							readDematAccount(responseXml);
							if(containsTag(responseXml, "NAME"))	currentUserName = getTagValue(responseXml, "NAME");
							// SMSNUMBER is cleared when absent, so a value from an earlier login
							// does not carry over.
							if(containsTag(responseXml, "SMSNUMBER"))	sendNumberKey = getTagValue(responseXml, "SMSNUMBER");	else sendNumberKey = "";

							kitsAccountNo = getTagValue(responseXml, "KITSACNO");
							kitsMobileNo = getTagValue(responseXml, "KITSMOBNO");

							// A blank or missing KITSACNO gives phoneLinkStatus "0"; anything else
							// gives "1".
							if(kitsAccountNo.trim().length()==0)	phoneLinkStatus="0";
							else phoneLinkStatus="1";
							PreferenceHelper.putString(getApplicationContext(), sendNumberKey, sendNumberKey);

							// Each list is cleared and given a placeholder at index 0 (the select
							// text, or "0" for currencies), so real entries start at index 1.
							groupAccountNos.clear();	groupAccountNos.add(0, getResources().getString(R.string.select));
							operativeAccountNos.clear();	operativeAccountNos.add(0, getResources().getString(R.string.select));
							accountCurrencyCodes.clear();	accountCurrencyCodes.add(0, "0");
							loanAccountNos.clear();	loanAccountNos.add(0, getResources().getString(R.string.select));
							loanAccountCurrencies.clear();	loanAccountCurrencies.add(0, "0");
							depositAccountNos.clear();	depositAccountNos.add(0, getResources().getString(R.string.select));
							depositAccountCurrencies.clear();	depositAccountCurrencies.add(0, "0");

							// A missing or non-numeric GRPACCOUNTCOUNT is swallowed and leaves 0,
							// which means no accounts are loaded and groupAccountCsv stays empty.
							int groupAccountCount = 0;
							try {
								groupAccountCount = Integer.parseInt(getTagValue(responseXml, "GRPACCOUNTCOUNT"));
							} catch (Exception e) {
							}
							groupAccountCsv = "";
							if (groupAccountCount > 0) {
								// Each counter starts at 1 and rises only when its list gets an
								// entry, so add(counter, …) always appends right after the
								// placeholder.
								int savingsCnt = 1, fdCnt = 1,  loanCnt = 1;
								for (int cnt=1; cnt<=groupAccountCount;cnt++)
								{
									// Entries are comma-joined with none after the last. For
									// example, with count 3 and base types 2, 5, 2,
									// groupAccountCsv is "ac1,ac2,ac3", operativeAccountNos is
									// [select, ac1, ac3] and loanAccountNos is [select, ac2].
									if(cnt==groupAccountCount)	groupAccountCsv = groupAccountCsv+getTagValue(responseXml, "GRPACNO"+cnt);
									else groupAccountCsv = groupAccountCsv+getTagValue(responseXml, "GRPACNO"+cnt) + ",";
									groupAccountNos.add(cnt, getTagValue(responseXml, "GRPACNO"+cnt));

									// Base types 2, 3 and 4 go to operativeAccountNos, 5 to
									// loanAccountNos and 6 to depositAccountNos. Other types
									// appear only in groupAccountNos.
									if(getTagValue(responseXml, "GRPACBASETYPE"+cnt).equalsIgnoreCase("2") || getTagValue(responseXml, "GRPACBASETYPE"+cnt).equalsIgnoreCase("3") || getTagValue(responseXml, "GRPACBASETYPE"+cnt).equalsIgnoreCase("4")) 	{
										operativeAccountNos.add(savingsCnt, getTagValue(responseXml, "GRPACNO"+cnt)); accountCurrencyCodes.add(savingsCnt, getTagValue(responseXml, "GRPACCURCODE"+cnt));
										savingsCnt++;
									}
									if(getTagValue(responseXml, "GRPACBASETYPE"+cnt).equalsIgnoreCase("5")) 	{
										loanAccountNos.add(fdCnt, getTagValue(responseXml, "GRPACNO"+cnt)); loanAccountCurrencies.add(fdCnt, getTagValue(responseXml, "GRPACCURCODE"+cnt));
										fdCnt++;
									}
									if(getTagValue(responseXml, "GRPACBASETYPE"+cnt).equalsIgnoreCase("6")) 	{
										depositAccountNos.add(loanCnt, getTagValue(responseXml, "GRPACNO"+cnt)); depositAccountCurrencies.add(loanCnt, getTagValue(responseXml, "GRPACCURCODE"+cnt));
										loanCnt++;
									}
								}
							}
							beneficiaryAccountNos.clear();	beneficiaryAccountNos.add(0, getResources().getString(R.string.select));
							beneficiaryAccountLabels.clear();	beneficiaryAccountLabels.add(0, "Select");
							beneficiaryAccountCurrencies.clear();	beneficiaryAccountCurrencies.add(0, "Select");

							// This uses the same lenient count parsing as above. Only
							// beneficiaries with base type 2, 3 or 4 are kept, in response order,
							// after the placeholder.
							int beneficiaryAccountCount = 0;
							try {
								beneficiaryAccountCount = Integer.parseInt(getTagValue(responseXml, "BENACCOUNTCOUNT"));
							} catch (Exception e) {
							}
							if (beneficiaryAccountCount > 0) 							{
								int benCnt = 1;
								for (int cnt=1; cnt<=beneficiaryAccountCount;cnt++) 								{
									if(getTagValue(responseXml, "BENACBASETYPE"+cnt).equalsIgnoreCase("2") || getTagValue(responseXml, "BENACBASETYPE"+cnt).equalsIgnoreCase("3") || getTagValue(responseXml, "BENACBASETYPE"+cnt).equalsIgnoreCase("4")) {
										beneficiaryAccountNos.add(benCnt, getTagValue(responseXml, "BENACNO"+cnt));
										beneficiaryAccountLabels.add(benCnt, getTagValue(responseXml, "BENACNAME"+cnt));
										beneficiaryAccountCurrencies.add(benCnt, getTagValue(responseXml, "BENACCURCODE"+cnt));
										benCnt++;
									}
								}
							}

							// Menu rights must load for the login to finish. A failure here
							// reports errorMessage and stays on this screen.
							if (!fetchMenuRights()) {
								handler.sendEmptyMessage(0);
								return;
							}
							// finish() runs before the next activity starts, so this screen is not
							// left behind it.
							progressDialog94.dismiss();
							finish();
							PreferenceHelper.getString(getApplicationContext(), passbookStatementKey, "");


							// An empty LASTLOGIN or FORCECHANGEPWD "1" sends the user to change
							// the password before reaching index.
							if(lastLoginTime.equals("") || lastLoginTime.equals(null) || forceChangePassword.equals("1"))							{
								Intent intent = new Intent(login.this, ChangePasswordNew.class);
								intent.putExtra("com.vstl.mwbanken.chgPwd", 0);
								startActivity(intent);
								overridePendingTransition(R.anim.fade, R.anim.hold);
							} else {
								Intent intent = new Intent(login.this, index.class);
								startActivity(intent);
								overridePendingTransition(R.anim.fade, R.anim.hold);
							}
						}
						catch(ClientProtocolException httpException)						{
							System.out.println(httpException.getMessage());
							errorMessage =getResources().getString(R.string.errMsg5);
							handler.sendEmptyMessage(0);
						} catch (IOException e1) {
							e1.printStackTrace();
							errorMessage =getResources().getString(R.string.errMsg5);
							handler.sendEmptyMessage(0);
						} finally {
							// This runs on every path, including the early returns.
							if (httpClient != null)
								httpClient.getConnectionManager().shutdown();
						}
					}
				};
				thread.start();
			}
		});


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Only the back key is consumed, and it opens the exit confirmation. All other keys go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			{
				confirmExit();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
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
}

/*
 * Base activity for the banking screens. It keeps app-wide session state in static fields, reads
 * tag values out of server replies, hashes and checksums requests, posts them to the web service
 * and ends the session. onCreate registers a receiver for the idle-logout broadcast, points
 * ControlApplication.appContext at the hosting activity, and builds the progress dialog and alert
 * builder that logout and the dialogs use, so onCreate must run before either is touched. Request
 * XML goes through sha512Safe and appendChecksum, then sendServerRequest or logout posts it as the
 * strRequest form field. Replies are upper-cased and read with getTagValue, whose upper-case
 * entity markers match that text; sendServerRequest reports failure through lastMessage, while
 * logout closes the app on each handled outcome.
 */
package com.lanvilix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

/**
 * Every screen extending this class shares the static fields below, which live for the whole
 * process and are shared by all instances, while the dialog fields and lastResponse belong to each
 * activity instance.
 */
@SuppressLint("NewApi")
public class SessionActivity extends Activity {
    /**
     * Cleared at the start of each sendServerRequest call. Left empty when the reply has
     * RESULTCODE 0 or the body is missing; otherwise it holds the reply's RESULTDESC or a
     * localized error string, so callers test it to tell success from failure.
     */
    public static String lastMessage = "";
    public static String loginUserType = "";
    public static String deviceId = "";
    public static String thumbRequired = "";
    public static String registerDate = "";
    public static String imageCaptchaRequired = "";
    /**
     * Appended verbatim inside the logout request just before the closing VSTLREQUEST tag, so it
     * must be empty or a well-formed run of XML elements, or the request is malformed.
     */
    public static String sessionTags = "";
    public static String verifiedImageCode = "";
    public static String userIdLog = "";
    public static String verifiedImageText = "";
    public static String deviceBind = "";
    public static String verifiedImage = "";
    public static String pinChangeRequired = "";
    public static String isDebitCard = "";
    public static String tpinChangeRequired = "";
    public static String securityQuestionRequired = "";
    public static String stringHashKey = "STRINGHASH";
    public static String lastLoginTime = "";
    public static String deviceBindMobNoKey = "DEVICEBINDMOBNO";
    public static String pinExpiry = "";
    public static String deviceBindCustIdKey = "DEVICEBINDCUSTID";
    public static String workingDate = "";
    public static String deviceBindUserTypeKey = "DEVICEBINDUSERTYPE";
    public static String customerMobileNo = "";
    public static String deviceBindUserIdKey = "DEVICEBINDUSERID";
    public static String customerEmailId = "";
    public static String deviceBindUserIdOldKey = "DEVICEBINDUSERIDOLD";
    public static String deviceBindCheck = "";
    public static String mPinEncryptedKey = "MPINENCRYPTED";
    public static String customerBranchCode = "";
    public static String sendNumberKey = "SENDNUMBER";
    public static String customerBranchName = "";
    public static String userNumberKey = "USERNUMBER";
    public static String forceChangePassword = "";
    public static String deviceBindNameKey = "DEVICEBINDNAME";
    public static String groupAccountCsv = "";
    public static String termsAcceptedKey = "TERMSANDCONDITIONSACCEPTED";
    public static String phoneLinkStatus = "";
    public static String imeiKey = "mIMEI";
    public static String kitsAccountNo = "";
    public static String registerDateKey = "mDATEREGISTER";
    public static String kitsMobileNo = "";
    public static String currentUserId = "";
    public static long sessionId = 0;
    public static String forceChangePasswordFlag = "";
    public static long pinExpiryPeriod = 0;
    public static String fingerprintMatched = "";
    public static String latitude = "";
    public static String ppsImage = "";
    public static String longitude = "";
    public static String bankUserId = "";
    public static String taxId = "";
    public static String primaryUser = "";
    public static String customerBirthDate = "";
    public static String loginAlphaCode = "";
    public static int retryCount = 0;
    public static String mPinSet = "";
    public static String dematClientId = "";
    public static String defaultFlag = "1";
    public static String currentUserName = "";
    public static String firstHolder = "";
    public static String menuRightsFlags = "";
    public static String secondHolder = "";
    public static String pkeyKey = "PKEY";
    /**
     * Null until some code assigns it; nothing in this class reads it.
     */
    public static char[] keyChars;
    public static String thirdHolder = "";
    public static String userIdKey = "USERID";
    public static long idleTimeout = 0;
    public static String dematDpId = "";
    public static String mPassbookPinKey = "MPASSBOOKPIN";
    public static String mPassbookWrongPinsKey = "MPASSBOOKWRONGPINS";
    public static String enteredUserId = "";
    public static String marketValue = "";
    public static String fromQuickLoginKey = "MFROMLOGINQUICK";
    public static String welcomeMessage = null;
    /**
     * Static lists keep their contents across screens until code clears them; appending without
     * clearing first would duplicate entries from an earlier reply.
     */
    public static ArrayList<String> groupAccountNos = new ArrayList();
    public static String quickAccessPinKey = "QUICKACCESSPIN";
    public static String pendingAccountType = null;
    public static ArrayList<String> operativeAccountNos = new ArrayList();
    public static String accessPinKey = "ACCESSPIN";
    public static String customerId = null;
    public static ArrayList<String> currencyLookupAccountNos = new ArrayList();
    public static String accessPasswordKey = "ACCESSPASSWORD";
    public static String pendingCustomerName = null;
    public static ArrayList<String> currencyLookupCurrencies = new ArrayList();
    public static String lastDateKey = "LASTDATE";
    public static String customerGroupNo = null;
    public static ArrayList<String> operativeAccountBaseTypes = new ArrayList();
    public static String passbookRegisterReplyKey = "MPASSBOOKREGIREPLY";
    public static String loginAuto = null;
    public static ArrayList<String> accountCurrencyCodes = new ArrayList();
    public static String passbookWorkingDateKey = "MPASSBOOKWORKINGDATE";
    public static String mbTokenId = null;
    public static ArrayList<String> beneficiaryAccountNos = new ArrayList();
    public static String passbookLastBalanceKey = "MPASSBOOKLASTACCOUNTBALANCE";
    public static String customerBaseType = null;
    public static ArrayList<String> beneficiaryAccountLabels = new ArrayList();
    public static String passbookLastAccountKey = "MPASSBOOKLASTACCOUNTUSED";
    public static String custEmailId = null;
    public static ArrayList<String> beneficiaryAccountBaseTypes = new ArrayList();
    public static String passbookUserTypeKey = "MPASSBOOKUSERTYPE";
    public static String customerCityCode = null;
    public static ArrayList<String> beneficiaryAccountCurrencies = new ArrayList();
    public static String passbookStatementKey = "MPASSBOOKSTATMENT";
    public static String cellProviderId = null;
    public static ArrayList<String> loanAccountNos = new ArrayList();
    public static String passbookUserIdKey = "MPASSBOOKUSERID";
    public static String smsPasswordRequired = null;
    public static ArrayList<String> loanAccountCurrencies = new ArrayList();
    public static String passbookLoginIdKey = "MPASSBOOKLOGINID";
    public static String emailPasswordRequired = null;
    public static ArrayList<String> depositAccountNos = new ArrayList();
    public static String registerCompleteKey = "REGISTERCOMPLETE";
    public static String walletAccountNo = "";
    public static ArrayList<String> depositAccountCurrencies = new ArrayList();
    public static String registerQuickAccessKey = "REGISTERCOMPLETEQUICKACCESS";
    public static String walletMobileNo = "";
    public static ArrayList<String> pickerLabels = new ArrayList();
    public static String passbookCustIdKey = "MPASSBOOKCUSTID";
    public static String mainTabOnly = "";
    public static ArrayList<String> pickerValues = new ArrayList();
    public static String quickAccessPreLoginResponseKey = "MQUICKACCESSRESPONSEPRELOGIN";
    public static String generatedMmid = "";
    public static ArrayList<String> chequeBookPageCounts = new ArrayList();
    public static String preLoginResponse = null;
    public static String appVersion;
    public static ArrayList<String> taxTypeNames = new ArrayList();
    public static ArrayList<String> taxTypeCodes = new ArrayList();
    public static ArrayList<String> billerNames = new ArrayList();
    public static ArrayList<String> billerCodes = new ArrayList();
    public static ArrayList<String> documentTypeNames = new ArrayList();
    public static ArrayList<String> documentTypeCodes = new ArrayList();
    public static ArrayList<String> rateListOptions = new ArrayList();
    public static ArrayList<String> stateNameList = new ArrayList();
    public static ArrayList<String> stateCodeList = new ArrayList();
    public static ArrayList<String> cityNameList = new ArrayList();
    public static ArrayList<String> cityCodeList = new ArrayList();
    public static ArrayList<String> loanTypeNameList = new ArrayList();
    public static ArrayList<String> loanTypeCodeList = new ArrayList();
    public static ArrayList<String> loanTypeRateList = new ArrayList();
    public static ArrayList<String> kitsBankNames = new ArrayList();
    public static ArrayList<String> kitsBankCodes = new ArrayList();
    public static ArrayList<String> branchNameList = new ArrayList();
    public static ArrayList<String> branchCodeList = new ArrayList();
    public static ArrayList<String> financialYearLabels = new ArrayList();
    public static ArrayList<String> financialYearCodes = new ArrayList();
    public static ArrayList<String> kitsBankAltCodes = new ArrayList();
    /**
     * Created in onCreate with the host context; its positive button logs out, and its message is
     * left for callers to set before showing it.
     */
    AlertDialog.Builder alertBuilder;
    /**
     * Built in onCreate and shown by logout; calling logout before onCreate has run throws a
     * NullPointerException here.
     */
    ProgressDialog progressDialog;
    /**
     * Unlike the value returned by sendServerRequest, this keeps the body in its original case,
     * which is what extractTagValue with its lower-case markers expects.
     */
    public String lastResponse = "";

    /**
     * Each live instance owns one receiver, so when several screens are alive each of them shows
     * its own idle dialog for a single broadcast.
     */
    private final BroadcastReceiver idleLogoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, ignoring case, so that only the idle-logout broadcast
            // raises the dialog whose OK button runs logout.
            if (intent.getAction().equalsIgnoreCase("com.vstl.mwbanken.idleLogout")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SessionActivity.this);
                builder.setTitle(R.string.bank_name);
                builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int arg1) {
                        logout();
                    }
                });
                builder.setMessage(R.string.idletimeoutmsg);
                builder.show();
            }
        }
    };

    /**
     * Returns "" for null-free input that is empty or only whitespace; a null argument throws a
     * NullPointerException from trim.
     */
    public static String xorEncodeBase64(String plainData) {
        if (plainData.trim().length() == 0) {
            return "";
        }
        // Each character is XORed with one character of the 11-character key string, the key
        // repeating every 11 positions.
        StringBuffer sb = new StringBuffer();
        // i runs from 1 so that i % 11 gives 1..10 and then 0, which is mapped to 11; subtracting
        // 1 below yields key indexes 0..10. For example, i = 11 gives j = 0, then 11, then index
        // 10, and i = 12 gives index 0 again.
        for (int i = 1; i <= plainData.length(); i++) {
            int j = i % 11;
            if (j == 0) {
                j = 11;
            }
            sb.append((char) ("LANVILIXMB1".charAt(j - 1) ^ plainData.charAt(i - 1)));
        }
        // getBytes uses the platform default charset, so an XOR result above 0x7F becomes more
        // than one byte before encoding.
        byte[] source = sb.toString().getBytes();
        // Base64.DEFAULT wraps its output into lines and ends it with a newline, so the result can
        // contain line breaks.
        return Base64.encodeToString(source, Base64.DEFAULT);
    }

    /**
     * Works on upper-cased, entity-escaped replies such as those from sendServerRequest, where
     * tags appear as &LT;NAME&GT;. Returns "" when containsTag says the tag is absent or empty.
     */
    public static String getTagValue(String xmlString, String tagName) {
        if (!containsTag(xmlString, tagName)) {
            return "";
        }
        int start = xmlString.indexOf("&LT;" + tagName.trim() + "&GT;");
        int end = xmlString.indexOf("&LT;/" + tagName.trim() + "&GT;");
        // The 8 skips the 4 characters of "&LT;" and the 4 of "&GT;". For example, with
        // "&LT;RESULTCODE&GT;0&LT;/RESULTCODE&GT;" at index s, the value starts at s + 10 + 8 and
        // ends before the closing marker, giving "0".
        return xmlString.substring(start + tagName.length() + 8, end);
    }

    // Returns the text between <tagName> and </tagName>.
    public static String getXmlTagValue(String xmlString, String tagName) {
        int start = xmlString.indexOf("<" + tagName.trim() + ">");
        int end = xmlString.indexOf("</" + tagName.trim() + ">");
        // The 2 skips "<" and ">". There is no containsTag check, so a tag missing from the text
        // makes substring throw StringIndexOutOfBoundsException.
        return xmlString.substring(start + tagName.length() + 2, end);
    }

    /**
     * Searches the escaped, upper-case form only, so lower-case or raw angle-bracket tags are not
     * recognised.
     */
    public static boolean containsTag(String xmlString, String tagName) {
        // A name found only at index 0, or not at all, counts as absent; replies normally begin
        // with their root tag, so real child tags sit later in the text.
        if (xmlString.indexOf(tagName.trim()) <= 0) {
            return false;
        }
        // An empty element written as an opening marker directly followed by its closing marker
        // makes this return false. For example, "&LT;DPID&GT;&LT;/DPID&GT;" is treated as absent,
        // so getTagValue returns "" and readDematAccount keeps the previous value.
        if (xmlString.indexOf("&LT;" + tagName.trim() + "&GT;&LT;/" + tagName.trim() + "&GT;") <= 0) {
            return true;
        }
        return false;
    }

    /** The customer's demat account in a sign-in reply: DP id, client id, the three holders and the market value, read by the demat screens. */
    public static void readDematAccount(String xmlString) {
        // Only fields whose tag is present and non-empty are overwritten; the rest keep whatever
        // value an earlier reply left in them.
        if (containsTag(xmlString, "DPID")) dematDpId = getTagValue(xmlString, "DPID");
        if (containsTag(xmlString, "CLIENTID")) dematClientId = getTagValue(xmlString, "CLIENTID");
        if (containsTag(xmlString, "FIRSTHOLDER")) firstHolder = getTagValue(xmlString, "FIRSTHOLDER");
        if (containsTag(xmlString, "SECONDHOLDER")) secondHolder = getTagValue(xmlString, "SECONDHOLDER");
        if (containsTag(xmlString, "THIRDHOLDER")) thirdHolder = getTagValue(xmlString, "THIRDHOLDER");
        if (containsTag(xmlString, "MARKETVALUE")) marketValue = getTagValue(xmlString, "MARKETVALUE");
    }

    /**
     * Same offsets as getTagValue, but it matches lower-case &lt; and &gt; markers, as found in
     * the original-case text in lastResponse. It runs no presence check, so a missing tag makes
     * substring throw.
     */
    public String extractTagValue(String xmlString, String tagName) {
        int start = xmlString.indexOf("&lt;" + tagName.trim() + "&gt;");
        int end = xmlString.indexOf("&lt;/" + tagName.trim() + "&gt;");
        return xmlString.substring(start + tagName.length() + 8, end);
    }

    /**
     * The digest covers the UTF-8 bytes of the text, and the result is 128 lower-case hex
     * characters, two for each of the 64 digest bytes.
     */
    public static String sha512Hex(String input) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-512");
        md.reset();

        // String concatenation turns a null input into the text "null" instead of throwing.
        input = input + "";
        byte[] mb = md.digest(input.getBytes("UTF-8"));

        StringBuffer hashString = new StringBuffer();
        for (int i = 0; i < mb.length; i++) {
            // Adding 256 forces a three-digit hex string, and dropping its first digit keeps a
            // leading zero. For example, byte 0x0A gives 266, then "10a", then "0a"; byte 0xFF
            // gives 511, then "1ff", then "ff".
            String hex = Integer.toString(256 + (mb[i] & 0xFF), 16).substring(1);
            hashString.append(hex);
        }
        return hashString.toString().toLowerCase();
    }

    /**
     * Wraps sha512Hex for callers that cannot handle checked exceptions; either failure yields "",
     * which appendChecksum would then embed as an empty checksum.
     */
    public static String sha512Safe(String input) {
        try {
            return sha512Hex(input);
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
            return "";
        } catch (UnsupportedEncodingException uee) {
        }
        return "";
    }

    /**
     * The checksum element is added after the closing root tag rather than inside it, and it is
     * computed over the XML exactly as it stood before this call.
     */
    public static String appendChecksum(String xml, String strChecksum) {
        return xml + "<VSTLCHECKSUM>" + strChecksum + "</VSTLCHECKSUM>";
    }

    /**
     * Walks every interface in the order the system lists them and returns the first IPv4 address
     * that is not loopback, or null if there is none or enumeration fails.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Checks Wi-Fi first, then mobile, then whatever network is active, and returns true as soon
     * as one reports connected.
     */
    public static boolean isNetworkAvailable(Context con) {
        ConnectivityManager cn = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nf = cn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (nf != null && nf.isConnected()) {
            return true;
        } else {
            nf = cn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (nf != null && nf.isConnected()) {
                return true;
            } else {
                nf = cn.getActiveNetworkInfo();
                if (nf != null && nf.isConnected()) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * The whole sequence must match Android's built-in email pattern; null is rejected before
     * matching.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Plain text replacement with no regular expressions, so characters such as "." or "$" in
     * oldText or newText are taken literally.
     */
    public static String replaceAllOccurrences(String sourceStr, String oldText, String newText) {
        // Collects the result of replacing each occurrence of oldText with newText.
        StringBuffer destbuffer = new StringBuffer();
        // location stands for the starting index of an occurrence of the pattern.
        int location = sourceStr.indexOf(oldText);
        int beginindex = 0;
        int endindex = oldText.length();
        // Now loop as long as there are instances of the matched pattern.
        while (location != -1) {
            destbuffer.append(sourceStr.substring(beginindex, location));
            destbuffer.append(newText);
            // Scanning resumes after the replaced occurrence, so matches never overlap. For
            // example, replacing "aa" with "b" in "aaa" gives "ba".
            beginindex = location + endindex;
            location = sourceStr.indexOf(oldText, beginindex);
        }
        // After the last match, the buffer needs to be appended with the remaining characters
        destbuffer.append(sourceStr.substring(beginindex, sourceStr.length()));
        return destbuffer.toString();
    }

    /**
     * Launches through ControlApplication.appContext, the activity set in the last onCreate to
     * run, so a viewer can be started from a static context.
     */
    public static void openPdf(String filePath) {
        File file = new File(filePath);
        Intent pdfintent = new Intent();
        pdfintent.setAction(Intent.ACTION_VIEW);
        pdfintent.setDataAndType(Uri.fromFile(file), "application/pdf");
        try {
            ControlApplication.appContext.startActivity(pdfintent);
        } catch (ActivityNotFoundException e) {
            // When no app can show PDFs, a short toast explains this instead of letting the
            // exception end the app.
            Toast.makeText(ControlApplication.appContext, ControlApplication.appContext.getResources().getString(R.string.PDFViewernotfound), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the thread that calls it, in practice the dialog click listeners on the main thread.
     * The spinner stays up, not cancelable, until the request thread posts a message.
     */
    public void logout() {
        progressDialog.show();
        // A Handler created without a Looper binds to the calling thread, so handleMessage runs on
        // the main thread, where dialogs can be dismissed.
        final Handler messageHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                // finishAffinity closes this activity and those below it in the task, and
                // System.exit then ends the process, which also discards every static session
                // field.
                finishAffinity();
                System.exit(0);
            }
        };

        // The network call runs on a separate thread because Android rejects network access on the
        // main thread.
        Thread t = new Thread() {
            @Override
            public void run() {
                String rawData = "";
                HttpResponse response = null;
                HttpClient httpClient = null;

                try {
                    // A fresh random UUID gives each logout request its own UNIQUEREQNO, and both
                    // user tags carry currentUserId.
                    String xml = "<VSTLREQUEST>" +
                            "<REQUESTTYPE>DOIBLOGOUT</REQUESTTYPE>" +
                            "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                            "<PROGID>-1</PROGID>" +
                            "<CHANNEL>MB</CHANNEL>" +
                            "<SUBCHANNEL>MB</SUBCHANNEL>" +
                            "<APPSERVLOG>APP1</APPSERVLOG>" +
                            "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
                            "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
                            "<LOGINAUTO>" + PreferenceHelper.getString(SessionActivity.this, "LOGINAUTO", "") + "</LOGINAUTO>" +
                            "<LOGOUTTYPE>99</LOGOUTTYPE>" + sessionTags +
                            "</VSTLREQUEST>";

                    // The checksum covers the whole request, including sessionTags, and is
                    // attached after the closing root tag.
                    String strChecksum = sha512Safe(xml);
                    xml = appendChecksum(xml, strChecksum);

                    httpClient = new DefaultHttpClient();
                    HttpParams httpParams = httpClient.getParams();
                    // Both waits are two minutes, so against an unreachable server the spinner can
                    // stay up for up to two minutes before the app exits.
                    int connectionTimeoutInMilliSec = 120000;
                    int socketTimeoutInMilliSec = 120000;

                    HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeoutInMilliSec);
                    HttpConnectionParams.setSoTimeout(httpParams, socketTimeoutInMilliSec);

                    HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Login.asmx/DoIBLogOut");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", xml));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    response = httpClient.execute(httpPost);

                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        // The body is upper-cased so getTagValue's upper-case markers can match.
                        rawData = EntityUtils.toString(entity).toUpperCase();

                        // An HTML error page from the server still leads to exit; the session ends
                        // on the device whatever the server replies.
                        if (rawData.startsWith("<!DOCTYPE") || rawData.startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            messageHandler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    // Success and failure result codes post the same message, so a refused logout
                    // still closes the app.
                    if (rawData.indexOf("VSTLRESPONSE") > 0) {
                        String resultCode = getTagValue(rawData, "RESULTCODE");
                        if (resultCode.equals("0")) {
                            messageHandler.sendEmptyMessage(0);
                        } else {
                            messageHandler.sendEmptyMessage(0);
                        }
                    } else {
                        messageHandler.sendEmptyMessage(0);
                    }
                    // Returning here skips the catch blocks; the finally block still shuts down
                    // the client's connections.
                    return;
                } catch (ClientProtocolException e) {
                    messageHandler.sendEmptyMessage(0);
                } catch (IOException e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(0);
                } finally {
                    // Runs on every exit from the try, including the early returns, releasing the
                    // client's connections.
                    if (httpClient != null)
                        httpClient.getConnectionManager().shutdown();
                }
            }
        };
        t.start();
    }

    /**
     * Hides the soft keyboard when a press or release falls outside the focused text field, then
     * lets normal dispatch go ahead.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getCurrentFocus() instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the screen coordinates of the touch into the field's parent coordinates,
            // the system getLeft and getTop use. For example, a field with left 20 drawn at screen
            // x 100, touched at raw x 90, gives 90 + 20 - 100 = 10, which is left of 20 and so
            // outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()) {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // Uses the window's focused view for the token; this is the same EditText
                    // found above.
                    imm.hideSoftInputFromWindow(this.getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }
        }
        // The event is passed on in every case, so hiding the keyboard never stops the touch
        // itself.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The table is hidden first and shown again only when the text view holds non-blank text,
     * which then takes the focus.
     */
    public void toggleTableVisibility(TextView textView, TableLayout tableLayout) {
        tableLayout.setVisibility(View.GONE);
        if (textView.getText().toString().trim().length() <= 0) {
            return;
        } else {
            tableLayout.setVisibility(View.VISIBLE);
            textView.requestFocus();
        }
    }

    /**
     * Posts the request to the server and returns the upper-cased response,
     * or an error message, which is also kept in lastMessage.
     *
     * @param activity    calling activity
     * @param ipconfig    server base address
     * @param method      service method appended to the address
     * @param xml         request XML
     * @param strEncCheck "1" to append a checksum to the request
     * @return the response or an error message
     */

    public String sendServerRequest(Activity activity, String ipconfig, String method, String xml, String strEncCheck) {
        // Performs the request synchronously on the calling thread, so it has to be called from a
        // worker thread.
        String rawData = "";
        HttpResponse response = null;
        HttpClient httpClient = null;

        try {
            // Reset first so that a value from an earlier call cannot be mistaken for this call's
            // outcome.
            lastMessage = "";

            // Only the exact value "1", in any case, adds the checksum; any other value sends the
            // XML unchanged. A null value throws a NullPointerException.
            if (strEncCheck.equalsIgnoreCase("1")) {
                String strChecksum = sha512Safe(xml);
                xml = appendChecksum(xml, strChecksum);
            }

            System.out.println(method + " , Request length :" + xml.length());

            httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            int connectionTimeoutInMilliSec = 120000;
            int socketTimeoutInMilliSec = 120000;

            HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeoutInMilliSec);
            HttpConnectionParams.setSoTimeout(httpParams, socketTimeoutInMilliSec);

            // For example, ipconfig "Login.asmx" and method "DoIBLogOut" give the same endpoint
            // that logout posts to.
            String strUrl = "https://ebanking.bank.example/cbsmwwebservice/" + ipconfig + "/" + method;

            System.out.println("URL : " + strUrl);

            HttpPost httpPost = new HttpPost(strUrl);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("strRequest", xml));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            response = httpClient.execute(httpPost);

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // The original-case body is kept in lastResponse before upper-casing, for callers
                // that need values as the server sent them.
                rawData = EntityUtils.toString(entity).toString();
                lastResponse = rawData;
                rawData = rawData.toUpperCase();

                System.out.println(method + " , Response length :" + rawData.length());

                // HTML pages mean the server failed before producing a reply; the two page shapes
                // get different localized messages, and that message is also the return value.
                if (rawData.startsWith("<!DOCTYPE") || rawData.startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (rawData.startsWith("<!DOCTYPE")) {
                        lastMessage = getResources().getString(R.string.errMsg1);
                    } else {
                        lastMessage = getResources().getString(R.string.errMsg2);
                    }

                    return lastMessage;
                } else {
                    // Requiring an index above 0 accepts a reply that begins with "<VSTLRESPONSE"
                    // (index 1) or with a declaration before the root tag.
                    if (rawData.indexOf("VSTLRESPONSE") > 0) {
                        String resultCode = getTagValue(rawData, "RESULTCODE");

                        // Only the exact text "0" counts as success. A reply without a RESULTCODE
                        // element yields "", which falls through to the failure branch.
                        if (resultCode.equals("0")) {
                            lastMessage = "";
                            return rawData;
                        }

                        // On a non-zero result code the full reply is still returned, so callers
                        // must test lastMessage, not the return value, to detect failure.
                        lastMessage = getTagValue(rawData, "RESULTDESC");
                        return rawData;
                    } else {
                        lastMessage = getResources().getString(R.string.errMsg3);
                        return lastMessage;
                    }
                }
            }
        } catch (MalformedURLException e) {
            // Every transport failure, timeouts included, maps to the same localized message; only
            // the console line tells them apart.
            System.out.println("MalformedURLException : " + method + ": " + e.getMessage());
            lastMessage = getResources().getString(R.string.errMsg5);
            return lastMessage;
        } catch (SocketTimeoutException ste) {
            System.out.println("SocketTimeoutException : " + method + ": " + ste.getMessage());
            lastMessage = getResources().getString(R.string.errMsg5);
            return lastMessage;
        } catch (UnsupportedEncodingException uee) {
            System.out.println("SocketTimeoutException : " + method + ": " + uee.getMessage());
            lastMessage = getResources().getString(R.string.errMsg5);
            return lastMessage;
        } catch (ClientProtocolException cpe) {
            System.out.println("SocketTimeoutException : " + method + ": " + cpe.getMessage());
            lastMessage = getResources().getString(R.string.errMsg5);
            return lastMessage;
        } catch (IOException ioe) {
            System.out.println("SocketTimeoutException : " + method + ": " + ioe.getMessage());
            lastMessage = getResources().getString(R.string.errMsg5);
            return lastMessage;
        } finally {
            // Closes the client's connections on every path, including each return inside the try.
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }

        // Reached only when the response had no entity; lastMessage is then still "", so such a
        // call looks like an empty success.
        return lastMessage;
    }

    /**
     * The context is passed in rather than taken from this activity, so the dialog can be attached
     * to a hosting group's window.
     */
    public void showExitDialog(Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        // Not cancelable, so the back key cannot close it; only Yes, which logs out and exits, or
        // No, which just closes the dialog.
        alert.setCancelable(false);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                logout();
            }
        });
        alert.setNegativeButton("No", null);
        alert.setMessage("Do you want to exit?");
        alert.setTitle(R.string.app_name);
        alert.show();
    }

    /** The activity group (ListViewGroupN) this screen runs in, or the screen itself where it is started on its own. */
    Activity host() {
        // getParent is non-null only when this activity is embedded in a parent activity, whose
        // window then holds the screen.
        return getParent() == null ? this : getParent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Android 13 and later a runtime receiver must say whether it is exported;
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
        IntentFilter intentFilter = new IntentFilter("com.vstl.mwbanken.idleLogout");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(idleLogoutReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(idleLogoutReceiver, intentFilter);
        }

        // Set before the dialogs are built because they use this context, and read later by
        // openPdf; each new screen replaces the value.
        ControlApplication.appContext = host();

        // Bound to the host's window so it appears over the visible screen even when this activity
        // runs inside a group.
        progressDialog = new ProgressDialog(ControlApplication.appContext);
        progressDialog.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog.setTitle(R.string.bank_name);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(R.drawable.icon);
        progressDialog.setCancelable(false);

        alertBuilder = new AlertDialog.Builder(ControlApplication.appContext);
        alertBuilder.setTitle(R.string.app_name);
        // Whatever text a caller gives the dialog, pressing its positive button logs out and ends
        // the app.
        alertBuilder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                logout();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Balances the registerReceiver call in onCreate; leaving the receiver registered would
        // leak this activity.
        unregisterReceiver(idleLogoutReceiver);
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch, key or trackball event reaching this activity pushes back
        // ControlApplication's inactivity timer.
        ControlApplication.resetInactivityTimer();
    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState().toString();
        // Returns true only when the state is exactly MEDIA_MOUNTED; a read-only mount or any
        // other state returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // We can only read the media
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

}

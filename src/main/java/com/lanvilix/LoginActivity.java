/*
 * Drives a mobile banking login screen that has two entry paths. With a typed customer id, the
 * continue button posts a VALIDATEONLYNETBANKUSER request; on success the screen closes and opens
 * the login activity. With a correct four-digit quick access PIN, three requests are chained in
 * order: the same user check using the stored user id, then VALIDATENETBANKUSER with the stored
 * password, then GETMENURIGHTSFORUSER, which ends on the change-password screen or on index. Each
 * request runs on a new worker thread, writes its reply into shared fields, and reports through a
 * main-thread Handler whose message code, 0 or 1, selects the outcome.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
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
 * Most session values written here are inherited through SessionActivity rather than declared in
 * this class, for example currentUserId, bankUserId, the account lists and idleTimeout. Helpers
 * such as getTagValue, sha512Safe, appendChecksum and PreferenceHelper calls are reached the same
 * way.
 */
public class LoginActivity extends SessionActivity {
    /**
     * Each endpoint takes one form field, strRequest, holding the checksummed XML. The continue
     * button posts to the same address as ONLY_NETBANK_USER_URL, written out in full at the place
     * where it is used.
     */
    private static final String NETBANK_USER_URL = "https://ebanking.bank.example/cbsmwwebservice/Login.asmx/ValidateNetBankUser";
    private static final String ONLY_NETBANK_USER_URL = "https://ebanking.bank.example/cbsmwwebservice/Login.asmx/ValidateOnlyNetBankUser";
    private static final String MENU_RIGHTS_URL = "https://ebanking.bank.example/cbsmwwebservice/Login.asmx/GetMenuRightsForUser";
    /**
     * Used as both the connect timeout and the socket read timeout. A request can wait up to
     * 120000 ms (two minutes) to connect, and up to two minutes between incoming data, before
     * failing with an IOException.
     */
    private static final int CONNECTION_TIMEOUT_MS = 120000;

    private ImageView branchLocatorImage;
    private ImageView atmLocatorImage;
    private ImageView passbookImage;
    private EditText userIdField;
    private TextView setPinLabel;
    private TextView forgotPinLabel;
    private EditText pinDigit1;
    private EditText pinDigit2;
    private EditText pinDigit3;
    private EditText pinDigit4;
    private Button loginButton;
    private Button continueButton;
    private TextView customerIdLabel;
    private TextView quickAccessLabel;
    private View customerIdIndicator;
    private View quickAccessIndicator;
    private LinearLayout customerIdLayout;
    private LinearLayout quickAccessPinLayout;
    /**
     * Shared by the three chained request handlers, the forgot-PIN link and the login button.
     * setMessage changes the text for every later show call, so a show without setMessage repeats
     * the last text any caller set, which starts as "Invalid Pin!" from onCreate.
     */
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * loadingDialog is shown only during the 2.5-second pause after a correct quick access PIN.
     * progressDialog, built later in onCreate, covers each network request.
     */
    private ProgressDialog loadingDialog;
    ProgressDialog progressDialog;
    /**
     * Scratch state for the request being built. requestXml first holds the bare XML and checksum
     * holds its sha512Safe digest; then requestXml is replaced by appendChecksum's combined form,
     * which is what gets posted. Every request path overwrites both fields, so they describe only
     * the latest request.
     */
    private String requestXml = "";
    private String checksum = "";
    /**
     * Written by the worker threads and read by the Handlers on the main thread. responseBody is
     * the whole reply in upper case. rawResponse is the same reply in its original case and is
     * filled only by the user-check paths. errorMessage is the text shown for code 1 or, in the
     * continue path, for every outcome.
     */
    String responseBody = null;
    String rawResponse = null;
    String errorMessage = null;

    /**
     * Second step of the PIN login, started from validateOnlyNetBankUser's handler once the user
     * check succeeds. It posts VALIDATENETBANKUSER for currentUserId with the stored password,
     * checks the reply, copies profile and account data into session fields, then sends 0. An HTML
     * error page, a missing body, a checksum mismatch or an I/O failure sends 1 with errorMessage
     * set. The handler continues to loadMenuRights only for code 0 with RESULTCODE 0; otherwise it
     * shows RESULTDESC or errorMessage.
     */
    private void validateNetBankUser() {
        final Handler validationHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Runs on the main thread because the Handler was created there. Dismissing first
                // clears the dialog before loadMenuRights reopens it or the alert appears.
                progressDialog.dismiss();
                String resultCode = getTagValue(responseBody, "RESULTCODE");
                // responseBody is read here from the shared field, not from the message. The
                // worker wrote it before sending, so for code 0 its RESULTCODE decides between
                // continuing and showing RESULTDESC.
                if(message.what == 0 && resultCode.equals("0")) {
                    loadMenuRights();
                } else {
                    alertDialogBuilder.setMessage(message.what == 0 ? getTagValue(responseBody, "RESULTDESC") : errorMessage);
                    alertDialogBuilder.show();
                }
            }
        };
        // Shown before the thread starts. The dialog is not cancelable, so only a handler's
        // dismiss call removes it.
        progressDialog.show();
        new Thread() {
            public void run() {
                // Each request gets a fresh client. The finally block shuts down its connection
                // manager on every exit, including the early returns after an error message is
                // sent.
                HttpClient client = new DefaultHttpClient();
                try {
                    // The password comes from preferences under accessPasswordKey, not from a
                    // field on this screen. A missing entry becomes the empty string and is still
                    // passed to buildNetBankUserRequest.
                    String password = PreferenceHelper.getString(getApplicationContext(), accessPasswordKey, "");
                    requestXml = buildNetBankUserRequest(currentUserId, password);
                    // The order matters: the digest is taken over the bare request XML first, and
                    // only then does appendChecksum attach it to form the posted body.
                    checksum = sha512Safe(requestXml);
                    requestXml = appendChecksum(requestXml, checksum);
                    // Both result fields are cleared before the call, so values from an earlier
                    // request are not reused if this one fails before writing them.
                    errorMessage = "";
                    responseBody = "";
                    Log.d("TAG", "Date 2");
                    HttpParams params = client.getParams();
                    HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_MS);
                    HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT_MS);
                    HttpPost post = new HttpPost(NETBANK_USER_URL);
                    Log.d("TAG", "Date 3");
                    // The XML travels as a single url-encoded form field named strRequest in
                    // UTF-8, so its angle brackets are percent-encoded in the form body.
                    List nameValuePairs = new ArrayList();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse response = client.execute(post);
                    HttpEntity entity = response.getEntity();
                    if(entity != null) {
                        // The reply is uppercased once, so every tag lookup below uses upper-case
                        // names and every value read from responseBody comes back in upper case.
                        // With no entity, responseBody stays empty and the VSTLRESPONSE check
                        // below fails.
                        responseBody = EntityUtils.toString(entity).toUpperCase();
                        // An HTML page in place of XML is treated as a failure. A page starting
                        // with DOCTYPE maps to errMsg1, a page starting with an error title maps
                        // to errMsg2, and code 1 makes the handler show that text.
                        if(responseBody.toUpperCase().startsWith("<!DOCTYPE") || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = responseBody.toUpperCase().startsWith("<!DOCTYPE") ? getResources().getString(R.string.errMsg1) : getResources().getString(R.string.errMsg2);
                            validationHandler.sendEmptyMessage(1);
                            return;
                        }
                    }
                    // indexOf returns -1 when the name is missing and 0 when the text starts with
                    // it, and both cases are rejected. A normal reply such as "<VSTLRESPONSE>..."
                    // has the name at index 1 and passes.
                    if(responseBody.indexOf("VSTLRESPONSE") <= 0) {
                        errorMessage = getResources().getString(R.string.errMsg3);
                        validationHandler.sendEmptyMessage(1);
                        return;
                    }
                    Log.d("TAG", "Date 4");
                    // The response must carry a checksum matching its VSTLRESPONSE body
                    String decodedResponse = replaceAllOccurrences(replaceAllOccurrences(replaceAllOccurrences(responseBody, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");
                    // Entities are decoded in their upper-case form because the body was
                    // uppercased. The order of the passes matters: "&AMP;LT;" becomes "&LT;", not
                    // "<", because &LT; is replaced before &AMP;. A reply without VSTLCHECKSUM
                    // gets "0" as its received value, which is then compared with the computed
                    // digest.
                    String receivedChecksum = responseBody.indexOf("VSTLCHECKSUM") <= 0 ? "0" : getXmlTagValue(decodedResponse, "VSTLCHECKSUM");
                    // The expected digest is recomputed over the decoded VSTLRESPONSE inner text,
                    // with its opening and closing tags rebuilt around it. It is compared ignoring
                    // case because the received value was uppercased along with the rest of the
                    // reply.
                    String expectedChecksum = sha512Safe("<VSTLRESPONSE>" + getXmlTagValue(decodedResponse, "VSTLRESPONSE") + "</VSTLRESPONSE>");
                    if(!expectedChecksum.equalsIgnoreCase(receivedChecksum)) {
                        errorMessage = getResources().getString(R.string.errMsg4);
                        validationHandler.sendEmptyMessage(1);
                        return;
                    }
                    // A valid reply with a non-zero RESULTCODE sends 0, not 1. The handler then
                    // reads the same RESULTCODE from responseBody and shows RESULTDESC itself.
                    if(!getTagValue(responseBody, "RESULTCODE").equals("0")) {
                        errorMessage = getTagValue(responseBody, "RESULTDESC");
                        validationHandler.sendEmptyMessage(0);
                        return;
                    }
                    // From here the login has succeeded. currentUserId switches to bankUserId, the
                    // USERID stored by the earlier user check, and loadMenuRights sends that value
                    // as USERALPHACODE.
                    currentUserId = bankUserId;
                    // Each optional profile tag overwrites its session field only when present, so
                    // a missing tag leaves whatever value the field already held.
                    if(containsTag(responseBody, "LASTLOGIN")) {
                        lastLoginTime = getTagValue(responseBody, "LASTLOGIN");
                    }

                    if(containsTag(responseBody, "WORKINGDATE")) {
                        workingDate = getTagValue(responseBody, "WORKINGDATE");
                    }

                    if(containsTag(responseBody, "MOBILENO")) {
                        customerMobileNo = getTagValue(responseBody, "MOBILENO");
                    }

                    if(containsTag(responseBody, "EMAILID")) {
                        customerEmailId = getTagValue(responseBody, "EMAILID");
                    }

                    if(containsTag(responseBody, "BRANCHCODE")) {
                        customerBranchCode = getTagValue(responseBody, "BRANCHCODE");
                    }

                    if(containsTag(responseBody, "BRANCHNAME")) {
                        customerBranchName = getTagValue(responseBody, "BRANCHNAME");
                    }

                    if(containsTag(responseBody, "FORCECHANGEPWD")) {
                        forceChangePassword = getTagValue(responseBody, "FORCECHANGEPWD");
                    }

                    int count;
                    if(containsTag(responseBody, "CUSTGROUPNO")) {
                        customerGroupNo = getTagValue(responseBody, "CUSTGROUPNO");
                    }

                    if(containsTag(responseBody, "CUSTOMERBASETYPE")) {
                        customerBaseType = getTagValue(responseBody, "CUSTOMERBASETYPE");
                    }

                    if(containsTag(responseBody, "CELLPROVIDERID")) {
                        cellProviderId = getTagValue(responseBody, "CELLPROVIDERID");
                    }

                    if(containsTag(responseBody, "SMSPWDREQUIRED")) {
                        smsPasswordRequired = getTagValue(responseBody, "SMSPWDREQUIRED");
                    }

                    if(containsTag(responseBody, "EMAILPWDREQUIRED")) {
                        emailPasswordRequired = getTagValue(responseBody, "EMAILPWDREQUIRED");
                    }

                    if(containsTag(responseBody, "CUSTEMAILID")) {
                        custEmailId = getTagValue(responseBody, "CUSTEMAILID");
                    }

                    if(containsTag(responseBody, "CITYCODE")) {
                        customerCityCode = getTagValue(responseBody, "CITYCODE");
                    }

                    if(containsTag(responseBody, "TAXID")) {
                        taxId = getTagValue(responseBody, "TAXID");
                    }

                    if(containsTag(responseBody, "BDATE")) {
                        customerBirthDate = getTagValue(responseBody, "BDATE");
                    }

                    if(containsTag(responseBody, "WALLETACNO")) {
                        walletAccountNo = getTagValue(responseBody, "WALLETACNO");
                    }

                    if(containsTag(responseBody, "WALLETMOBNO")) {
                        walletMobileNo = getTagValue(responseBody, "WALLETMOBNO");
                    }

                    if(containsTag(responseBody, "PRIMUSER")) {
                        primaryUser = getTagValue(responseBody, "PRIMUSER");
                    }

                    readDematAccount(responseBody);

                    // Unlike the optional tags above, LOGINAUTO is read unconditionally and also
                    // saved in preferences under the key "LOGINAUTO", whatever getTagValue yields
                    // for it.
                    loginAuto = getTagValue(responseBody, "LOGINAUTO");
                    PreferenceHelper.putString(LoginActivity.this, "LOGINAUTO", getTagValue(responseBody, "LOGINAUTO"));
                    Log.d("TAG", "Login auto: " + loginAuto);
                    if(containsTag(responseBody, "NAME")) {
                        currentUserName = getTagValue(responseBody, "NAME");
                    }

                    // SMSNUMBER falls back to the empty string when absent, so sendNumberKey is
                    // reset on every successful login rather than kept.
                    if(containsTag(responseBody, "SMSNUMBER")) {
                        sendNumberKey = getTagValue(responseBody, "SMSNUMBER");
                    } else {
                        sendNumberKey = "";
                    }

                    kitsAccountNo = getTagValue(responseBody, "KITSACNO");
                    kitsMobileNo = getTagValue(responseBody, "KITSMOBNO");
                    // phoneLinkStatus records whether KITSACNO has any non-blank text: blank or
                    // whitespace-only gives "0", anything else gives "1".
                    if(kitsAccountNo.trim().length() == 0) {
                        phoneLinkStatus = "0";
                    } else {
                        phoneLinkStatus = "1";
                    }

                    PreferenceHelper.putString(getApplicationContext(), sendNumberKey, sendNumberKey);
                    // Each list is rebuilt with a placeholder at index 0: the select label for
                    // number lists and "0" for currency lists. Position i in a number list
                    // therefore lines up with position i in its paired currency list.
                    groupAccountNos.clear();
                    groupAccountNos.add(0, getResources().getString(R.string.select));
                    operativeAccountNos.clear();
                    operativeAccountNos.add(0, getResources().getString(R.string.select));
                    accountCurrencyCodes.clear();
                    accountCurrencyCodes.add(0, "0");
                    loanAccountNos.clear();
                    loanAccountNos.add(0, getResources().getString(R.string.select));
                    loanAccountCurrencies.clear();
                    loanAccountCurrencies.add(0, "0");
                    depositAccountNos.clear();
                    depositAccountNos.add(0, getResources().getString(R.string.select));
                    depositAccountCurrencies.clear();
                    depositAccountCurrencies.add(0, "0");
                    int accountCount;
                    // A missing or non-numeric GRPACCOUNTCOUNT becomes zero. That skips the loop
                    // and leaves only the placeholders and an empty groupAccountCsv.
                    try {
                        accountCount = Integer.parseInt(getTagValue(responseBody, "GRPACCOUNTCOUNT"));
                    } catch(Exception e) {
                        accountCount = 0;
                    }

                    // groupAccountCsv joins the GRPACNO values with commas and no trailing comma.
                    // With a count of 3 and numbers A, B and C, the loop yields "A,B,C".
                    groupAccountCsv = "";
                    if(accountCount > 0) {
                        // type5Index and type6Index start at 1 so that inserts land after the
                        // placeholder, and each grows by one per match. Loans and deposits
                        // therefore keep reply order, matching the order of the appended operative
                        // accounts.
                        int type5Index = 1;
                        int type6Index = 1;

                        // Tags are numbered from 1 up to the count. Base type 2, 3 or 4 goes to
                        // operative accounts, 5 to loans and 6 to deposits. Every account,
                        // whatever its type, also goes into groupAccountNos at its own index.
                        for(count = 1; count <= accountCount; ++count) {
                            if(count == accountCount) {
                                groupAccountCsv += getTagValue(responseBody, "GRPACNO" + count);
                            } else {
                                groupAccountCsv += getTagValue(responseBody, "GRPACNO" + count) + ",";
                            }

                            groupAccountNos.add(count, getTagValue(responseBody, "GRPACNO" + count));
                            if(getTagValue(responseBody, "GRPACBASETYPE" + count).equalsIgnoreCase("2") || getTagValue(responseBody, "GRPACBASETYPE" + count).equalsIgnoreCase("3") || getTagValue(responseBody, "GRPACBASETYPE" + count).equalsIgnoreCase("4")) {
                                operativeAccountNos.add(getTagValue(responseBody, "GRPACNO" + count));
                                accountCurrencyCodes.add(getTagValue(responseBody, "GRPACCURCODE" + count));
                            }

                            if(getTagValue(responseBody, "GRPACBASETYPE" + count).equalsIgnoreCase("5")) {
                                loanAccountNos.add(type5Index, getTagValue(responseBody, "GRPACNO" + count));
                                loanAccountCurrencies.add(type5Index, getTagValue(responseBody, "GRPACCURCODE" + count));
                                ++type5Index;
                            }

                            if(getTagValue(responseBody, "GRPACBASETYPE" + count).equalsIgnoreCase("6")) {
                                depositAccountNos.add(type6Index, getTagValue(responseBody, "GRPACNO" + count));
                                depositAccountCurrencies.add(type6Index, getTagValue(responseBody, "GRPACCURCODE" + count));
                                ++type6Index;
                            }
                        }
                    }

                    // Beneficiaries use the same placeholder scheme, but the number and currency
                    // lists use the literal "Select" while the label list uses the string
                    // resource. Only base types 2, 3 and 4 are kept. Each label reads name, " - ",
                    // number, for example "X - 123".
                    beneficiaryAccountLabels.clear();
                    beneficiaryAccountLabels.add(0, getResources().getString(R.string.select));
                    beneficiaryAccountNos.clear();
                    beneficiaryAccountNos.add(0, "Select");
                    beneficiaryAccountCurrencies.clear();
                    beneficiaryAccountCurrencies.add(0, "Select");
                    try {
                        accountCount = Integer.parseInt(getTagValue(responseBody, "BENACCOUNTCOUNT"));
                    } catch(Exception e) {
                        accountCount = 0;
                    }

                    if(accountCount > 0) {
                        for(count = 1; count <= accountCount; ++count) {
                            if(getTagValue(responseBody, "BENACBASETYPE" + count).equalsIgnoreCase("2") || getTagValue(responseBody, "BENACBASETYPE" + count).equalsIgnoreCase("3") || getTagValue(responseBody, "BENACBASETYPE" + count).equalsIgnoreCase("4")) {
                                beneficiaryAccountNos.add(getTagValue(responseBody, "BENACNO" + count));
                                beneficiaryAccountLabels.add(getTagValue(responseBody, "BENACNAME" + count) + " - " + getTagValue(responseBody, "BENACNO" + count));
                                beneficiaryAccountCurrencies.add(getTagValue(responseBody, "BENACCURCODE" + count));
                            }
                        }
                    }

                    PreferenceHelper.getString(getApplicationContext(), passbookRegisterReplyKey, "");
                    // Every session field is filled before this message is sent, so
                    // loadMenuRights, started by the handler, can read currentUserId, workingDate
                    // and the rest.
                    validationHandler.sendEmptyMessage(0);
                } catch(ClientProtocolException e) {
                    System.out.println(e.getMessage());
                    errorMessage = getResources().getString(R.string.errMsg5);
                    validationHandler.sendEmptyMessage(1);
                } catch(IOException e) {
                    errorMessage = getResources().getString(R.string.errMsg5);
                    validationHandler.sendEmptyMessage(1);
                    e.printStackTrace();
                } finally {
                    client.getConnectionManager().shutdown();
                }

            }
        }.start();
    }

    /**
     * First step of the PIN login, run after the PIN matches. It reads the user id saved under
     * accessPinKey, posts VALIDATEONLYNETBANKUSER and verifies the reply the same way
     * validateNetBankUser does. On RESULTCODE 0 it stores the user-check results, including
     * bankUserId and loginUserType, which the next two steps use. Its handler starts
     * validateNetBankUser only for code 0 with RESULTCODE 0.
     */
    private void validateOnlyNetBankUser() {
        progressDialog.show();
        final Handler validationOnlyHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                progressDialog.dismiss();
                if(message.what == 0 && getTagValue(responseBody, "RESULTCODE").equals("0")) {
                    validateNetBankUser();
                } else {
                    alertDialogBuilder.setMessage(message.what == 0 ? getTagValue(responseBody, "RESULTDESC") : errorMessage);
                    alertDialogBuilder.show();
                }
            }
        };
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                try {
                    // enteredUserId and then currentUserId take the stored id. The request builder
                    // trims and escapes it, and an empty preference still produces a request with
                    // an empty USERALPHACODE.
                    String userId = enteredUserId = PreferenceHelper.getString(getApplicationContext(), accessPinKey, "");
                    requestXml = buildOnlyNetBankUserRequest(userId);
                    currentUserId = enteredUserId;

                    checksum = sha512Safe(requestXml);
                    requestXml = appendChecksum(requestXml, checksum);
                    errorMessage = "";
                    responseBody = "";
                    HttpParams params = client.getParams();
                    HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_MS);
                    HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT_MS);
                    HttpPost post = new HttpPost(ONLY_NETBANK_USER_URL);
                    System.out.println("URL " + ONLY_NETBANK_USER_URL);
                    List nameValuePairs = new ArrayList();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse response = client.execute(post);
                    HttpEntity entity = response.getEntity();
                    if(entity != null) {
                        // rawResponse keeps the reply's original case because VERIFIEDIMG is read
                        // from it below. Every other value is looked up in the uppercased
                        // responseBody.
                        rawResponse = EntityUtils.toString(entity).toString();
                        responseBody = rawResponse.toUpperCase();

                        // The checks run in the same order as in validateNetBankUser: HTML error
                        // page, then missing VSTLRESPONSE, then checksum comparison. Each failure
                        // sends code 1.
                        if(responseBody.toUpperCase().startsWith("<!DOCTYPE") || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = responseBody.toUpperCase().startsWith("<!DOCTYPE") ? getResources().getString(R.string.errMsg1) : getResources().getString(R.string.errMsg2);
                            validationOnlyHandler.sendEmptyMessage(1);
                            return;
                        }
                    }
                    if(responseBody.indexOf("VSTLRESPONSE") <= 0) {
                        errorMessage = getResources().getString(R.string.errMsg3);
                        validationOnlyHandler.sendEmptyMessage(1);
                        return;
                    }
                    String decodedResponse = replaceAllOccurrences(replaceAllOccurrences(replaceAllOccurrences(responseBody, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");
                    String receivedChecksum = responseBody.indexOf("VSTLCHECKSUM") <= 0 ? "0" : getXmlTagValue(decodedResponse, "VSTLCHECKSUM");
                    String expectedChecksum = sha512Safe("<VSTLRESPONSE>" + getXmlTagValue(decodedResponse, "VSTLRESPONSE") + "</VSTLRESPONSE>");
                    if(!expectedChecksum.equalsIgnoreCase(receivedChecksum)) {
                        errorMessage = getResources().getString(R.string.errMsg4);
                        validationOnlyHandler.sendEmptyMessage(1);
                        return;
                    }
                    if(getTagValue(responseBody, "RESULTCODE").equals("0")) {
                        if(currentUserId.equalsIgnoreCase(enteredUserId.toUpperCase())) {
                            currentUserId = enteredUserId;
                        }

                        // These four values are read whether or not their tags are present. The
                        // optional tags that follow change their fields only when present, except
                        // VERIFIEDIMAGECODE, which falls back to "0".
                        bankUserId = getTagValue(responseBody, "USERID");
                        customerId = getTagValue(responseBody, "CUSTNO");
                        pendingCustomerName = getTagValue(responseBody, "NAME");
                        loginUserType = getTagValue(responseBody, "USRTYPE");
                        if(containsTag(responseBody, "THUMBREQ")) {
                            thumbRequired = getTagValue(responseBody, "THUMBREQ");
                        }

                        if(containsTag(responseBody, "IMAGECAPTCHAREQ")) {
                            imageCaptchaRequired = getTagValue(responseBody, "IMAGECAPTCHAREQ");
                        }

                        if(containsTag(responseBody, "VERIFIEDIMAGECODE")) {
                            verifiedImageCode = getTagValue(responseBody, "VERIFIEDIMAGECODE");
                        } else {
                            verifiedImageCode = "0";
                        }

                        if(containsTag(responseBody, "VERIFIEDIMAGETEXT")) {
                            verifiedImageText = getTagValue(responseBody, "VERIFIEDIMAGETEXT");
                        }

                        if(containsTag(responseBody, "VERIFIEDIMG")) {
                            // The image value is extracted from rawResponse, so unlike every other
                            // value here its letters are not uppercased. The presence test still
                            // runs on responseBody.
                            verifiedImage = extractTagValue(rawResponse, "VERIFIEDIMG");
                        }

                        if(containsTag(responseBody, "ISDEBITCARD")) {
                            isDebitCard = getTagValue(responseBody, "ISDEBITCARD");
                        }

                        if(containsTag(responseBody, "SECURITYQUESTIONREQ")) {
                            securityQuestionRequired = getTagValue(responseBody, "SECURITYQUESTIONREQ");
                        }

                        // LOGINAUTO is read unconditionally here as well and saved under the
                        // "LOGINAUTO" preference before code 0 hands control to the handler.
                        loginAuto = getTagValue(responseBody, "LOGINAUTO");
                        PreferenceHelper.putString(LoginActivity.this, "LOGINAUTO", getTagValue(responseBody, "LOGINAUTO"));
                        Log.d("TAG", "Login auto: " + loginAuto);
                        validationOnlyHandler.sendEmptyMessage(0);
                        return;
                    }
                    // For a non-zero RESULTCODE, errorMessage gets RESULTDESC but code 0 is sent.
                    // The handler therefore re-reads RESULTCODE and shows RESULTDESC from
                    // responseBody.
                    errorMessage = getTagValue(responseBody, "RESULTDESC");
                    validationOnlyHandler.sendEmptyMessage(0);
                    return;
                } catch(ClientProtocolException e) {
                    errorMessage = getResources().getString(R.string.errMsg5);
                    validationOnlyHandler.sendEmptyMessage(1);
                } catch(IOException e) {
                    e.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    validationOnlyHandler.sendEmptyMessage(1);
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    /**
     * Builds the VALIDATENETBANKUSER XML. A random UUID as UNIQUEREQNO makes each request
     * distinct, the user id is entity-escaped, and the password is passed through xorEncodeBase64
     * and trimmed before going into PASSWORD. sessionTags is appended unchanged just before the
     * closing tag. The checksum is added later by the caller, not here.
     */
    private String buildNetBankUserRequest(String userId, String password) {
        StringBuilder request = new StringBuilder();
        request.append("<VSTLREQUEST>");
        request.append("<REQUESTTYPE>VALIDATENETBANKUSER</REQUESTTYPE>");
        request.append("<UNIQUEREQNO>");
        request.append(UUID.randomUUID().toString());
        request.append("</UNIQUEREQNO>");
        request.append("<PROGID>-1</PROGID>");
        request.append("<CHANNEL>MB</CHANNEL>");
        request.append("<SUBCHANNEL>MB</SUBCHANNEL>");
        request.append("<APPSERVLOG>APP1</APPSERVLOG>");
        request.append("<USERALPHACODE>").append(escapeXmlText(userId)).append("</USERALPHACODE>");
        request.append("<PASSWORD>").append(xorEncodeBase64(password).trim()).append("</PASSWORD>");
        request.append("<CARDNODIGITS></CARDNODIGITS>");
        request.append(sessionTags);
        request.append("</VSTLREQUEST>");
        return request.toString();
    }

    /**
     * Same envelope as buildNetBankUserRequest, but for VALIDATEONLYNETBANKUSER. It carries the
     * trimmed, escaped user id and VERIFIEDIMGREQ set to 1 in place of a password. userId must not
     * be null, because trim runs before escaping.
     */
    private String buildOnlyNetBankUserRequest(String userId) {
        StringBuilder request = new StringBuilder();
        request.append("<VSTLREQUEST>");
        request.append("<REQUESTTYPE>VALIDATEONLYNETBANKUSER</REQUESTTYPE>");
        request.append("<UNIQUEREQNO>");
        request.append(UUID.randomUUID().toString());
        request.append("</UNIQUEREQNO>");
        request.append("<PROGID>-1</PROGID>");
        request.append("<CHANNEL>MB</CHANNEL>");
        request.append("<SUBCHANNEL>MB</SUBCHANNEL>");
        request.append("<APPSERVLOG>APP1</APPSERVLOG>");
        request.append("<USERALPHACODE>").append(escapeXmlText(userId.trim())).append("</USERALPHACODE>");
        request.append("<VERIFIEDIMGREQ>1</VERIFIEDIMGREQ>");
        request.append(sessionTags);
        request.append("</VSTLREQUEST>");
        return request.toString();
    }

    /**
     * Replaces the five XML special characters with their entities and copies every other
     * character unchanged, so "a<b & c" becomes "a&lt;b &amp; c". Null comes back as null. The
     * builder starts at the input length and grows as entities lengthen the text.
     */
    private static String escapeXmlText(String value) {
        if(value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(value.length());
        for(int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch(c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&apos;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Third step: posts GETMENURIGHTSFORUSER built from the session fields filled by the two
     * earlier steps, then stores the menu flags and the idle timeout. On success the handler opens
     * ChangePasswordNew when lastLoginTime is empty or FORCECHANGEPWD was "1", and index
     * otherwise. Any failure shows RESULTDESC or errorMessage.
     */
    private void loadMenuRights() {
        final Handler menuRightsHandler = new Handler() {
            public void handleMessage(Message message) {
                progressDialog.dismiss();
                if(message.what == 0 && getTagValue(responseBody, "RESULTCODE").equalsIgnoreCase("0")) {
                    Intent intent;
                    // First login or forced change sends the user to change the password
                    if(lastLoginTime.equals("") || lastLoginTime.equals(null) || forceChangePassword.equals("1")) {
                        // Only one screen is started; the return that follows keeps the index
                        // intent from also running.
                        intent = new Intent(LoginActivity.this, ChangePasswordNew.class);
                        intent.putExtra("com.vstl.mwbanken.chgPwd", 0);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade, R.anim.hold);
                        return;
                    }

                    intent = new Intent(LoginActivity.this, index.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade, R.anim.hold);
                } else {
                    alertDialogBuilder.setMessage(message.what == 0 ? getTagValue(responseBody, "RESULTDESC") : errorMessage);
                    alertDialogBuilder.show();
                }

            }
        };
        progressDialog.show();
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                try {
                    // USERALPHACODE uses currentUserId, which validateNetBankUser set to
                    // bankUserId. USERTYPE, TRNDATE, EMAILID, PRIMUSER and CUSTBASETYPE come from
                    // the user-check and profile fields stored earlier. LOGINAUTO is sent as 0 and
                    // DATAMENULANG is left empty.
                    StringBuilder request = new StringBuilder();
                    request.append("<VSTLREQUEST>");
                    request.append("<REQUESTTYPE>GETMENURIGHTSFORUSER</REQUESTTYPE>");
                    request.append("<UNIQUEREQNO>");
                    request.append(UUID.randomUUID().toString());
                    request.append("</UNIQUEREQNO>");
                    request.append("<PROGID>-1</PROGID>");
                    request.append("<CHANNEL>MB</CHANNEL>");
                    request.append("<SUBCHANNEL>MB</SUBCHANNEL>");
                    request.append("<APPSERVLOG>APP1</APPSERVLOG>");
                    request.append("<USERALPHACODE>").append(escapeXmlText(currentUserId)).append("</USERALPHACODE>");
                    request.append("<USERTYPE>").append(loginUserType).append("</USERTYPE>");
                    request.append("<TRNDATE>").append(workingDate).append("</TRNDATE>");
                    request.append("<EMAILID>").append(customerEmailId).append("</EMAILID>");
                    request.append("<PRIMUSER>").append(primaryUser).append("</PRIMUSER>");
                    request.append("<CUSTBASETYPE>").append(customerBaseType).append("</CUSTBASETYPE>");
                    request.append("<LOGINAUTO>0</LOGINAUTO>");
                    request.append("<DATAMENULANG></DATAMENULANG>");
                    request.append(sessionTags);
                    request.append("</VSTLREQUEST>");
                    requestXml = request.toString();
                    checksum = sha512Safe(requestXml);
                    requestXml = appendChecksum(requestXml, checksum);
                    // Only responseBody is cleared here. errorMessage keeps its old text until a
                    // failure path below overwrites it before sending code 1.
                    responseBody = "";
                    HttpParams params = client.getParams();
                    HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_MS);
                    HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT_MS);
                    HttpPost post = new HttpPost(MENU_RIGHTS_URL);
                    List nameValuePairs = new ArrayList();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse response = client.execute(post);
                    HttpEntity entity = response.getEntity();
                    if(entity != null) {
                        responseBody = EntityUtils.toString(entity).toUpperCase();
                        if(responseBody.startsWith("<!DOCTYPE") || responseBody.startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = responseBody.startsWith("<!DOCTYPE") ? getResources().getString(R.string.errMsg1) : getResources().getString(R.string.errMsg2);
                            menuRightsHandler.sendEmptyMessage(1);
                            return;
                        }
                    }

                    if(responseBody.indexOf("VSTLRESPONSE") <= 0) {
                        errorMessage = getResources().getString(R.string.errMsg3);
                        menuRightsHandler.sendEmptyMessage(1);
                        return;
                    }

                    // Both outcomes send 0, and the handler tells them apart by RESULTCODE. Only
                    // RESULTCODE 0 fills menuRightsFlags, keyChars and idleTimeout.
                    if(getTagValue(responseBody, "RESULTCODE").equals("0")) {
                        // Menu rights are padded with "0" flags to a fixed length
                        menuRightsFlags = "0" + getTagValue(responseBody, "MENURIGHTS");
                        // Below 200 characters, the loop runs from the current length through 200
                        // inclusive, adding 201 minus length zeros. A MENURIGHTS value of "101"
                        // gives "0101", length 4, plus 197 zeros, for 201 characters in all. A
                        // string of 200 or more characters is left unchanged.
                        int length = menuRightsFlags.length();
                        if(length < 200) {
                            for(int index = length; index <= 200; ++index) {
                                menuRightsFlags += "0";
                            }
                        }

                        // keyChars holds one char per flag position, including the leading "0"
                        // added above, so the server's first flag is at index 1.
                        keyChars = menuRightsFlags.trim().toCharArray();
                        // Timeout arrives in seconds; 0 falls back to ten minutes
                        long timeout = Long.parseLong(getTagValue(responseBody, "IBSESSIONTIMEOUT"));
                        idleTimeout = timeout;
                        // Example: an IBSESSIONTIMEOUT of 300 gives 300000 ms. Text that is not a
                        // number makes parseLong throw, and the catch below turns that into
                        // errMsg5 with code 1.
                        if(idleTimeout == 0L) {
                            idleTimeout = 600000L;
                        } else {
                            idleTimeout *= 1000L;
                        }

                        menuRightsHandler.sendEmptyMessage(0);
                        return;
                    }

                    menuRightsHandler.sendEmptyMessage(0);
                    return;
                } catch(Exception e) {
                    e.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    menuRightsHandler.sendEmptyMessage(1);
                } finally {
                    client.getConnectionManager().shutdown();
                }

            }
        }.start();
    }

    /**
     * Builds the screen, its two progress dialogs and the shared alert builder, and wires the
     * listeners. No request starts until a button is pressed. requestWindowFeature has to run
     * before setContentView, or Android refuses the feature request once content exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.login_activity);
        this.loadingDialog = new ProgressDialog(this);
        this.loadingDialog.setMessage(this.getResources().getString(R.string.waitMsg));
        this.loadingDialog.setIndeterminate(true);
        this.loadingDialog.setCancelable(false);
        this.branchLocatorImage = (ImageView)this.findViewById(R.id.branchlocator);
        this.atmLocatorImage = (ImageView)this.findViewById(R.id.atmlocator);
        this.userIdField = (EditText)this.findViewById(R.id.etUserId);
        this.setPinLabel = (TextView)this.findViewById(R.id.txtSetPin);
        this.forgotPinLabel = (TextView)this.findViewById(R.id.txtForgotPin);
        this.pinDigit1 = (EditText)this.findViewById(R.id.edtPin1);
        this.pinDigit2 = (EditText)this.findViewById(R.id.edtPin2);
        this.pinDigit3 = (EditText)this.findViewById(R.id.edtPin3);
        this.pinDigit4 = (EditText)this.findViewById(R.id.edtPin4);
        this.passbookImage = (ImageView)this.findViewById(R.id.mPassbook);
        this.loginButton = (Button)this.findViewById(R.id.btnLogin);
        this.alertDialogBuilder = new AlertDialog.Builder(this);
        this.alertDialogBuilder.setTitle(R.string.app_name);
        this.alertDialogBuilder.setMessage("Invalid Pin!");
        this.alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        this.setPinLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, QuickAccessPinRegistration.class);
                startActivity(intent);
            }
        });
        // The branch and ATM images open the same branchlocator screen and differ only in the
        // branchLoc extra: "1" from the branch image, "0" from the ATM image.
        this.branchLocatorImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, branchlocator.class);
                intent.putExtra("com.vstl.mwbanken.branchLoc", "1");
                startActivity(intent);
            }
        });
        this.atmLocatorImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, branchlocator.class);
                intent.putExtra("com.vstl.mwbanken.branchLoc", "0");
                startActivity(intent);
            }
        });
        this.forgotPinLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ForgotQuickAccess opens only when the registerQuickAccessKey preference holds
                // exactly "true". A missing entry defaults to "false" and shows the register
                // prompt instead.
                if(PreferenceHelper.getString(getApplicationContext(), registerQuickAccessKey, "false").equals("true")) {
                    Intent intent = new Intent(LoginActivity.this, ForgotQuickAccess.class);
                    startActivity(intent);
                } else {
                    alertDialogBuilder.setMessage("Please Register With Quick Access Pin");
                    alertDialogBuilder.show();
                }

            }
        });
        this.passbookImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, mPassbook.class);
                startActivity(intent);
            }
        });
        // The four watchers move focus between boxes. Filling a box moves focus one box forward,
        // at once or after 250 ms, and emptying boxes two to four sends focus back one box. Boxes
        // two to four switch to password masking on any text change; the first box switches only
        // when it is non-empty.
        this.pinDigit1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() != 0) {
                    (new Handler()).postDelayed(new Runnable() {
                        // Requesting pinDigit1 and then pinDigit2 leaves focus on pinDigit2, 250
                        // ms after the first digit arrives.
                        public void run() {
                            pinDigit1.requestFocus();
                            pinDigit2.requestFocus();
                        }
                    }, 250L);
                    pinDigit1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

            }
        });
        this.pinDigit2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // afterTextChanged sees an empty box after a deletion, and also after setText("")
                // during a reset. In either case focus goes back to the previous box.
                if(s.length() == 0) {
                    pinDigit1.requestFocus();
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Focus moves to pinDigit3 at once. The two delayed runnables share one 250 ms
                // delay on the main looper, run in posting order and end on pinDigit3 again,
                // overriding a tap on another box made within that time.
                if(s.length() != 0) {
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            pinDigit1.requestFocus();
                        }
                    }, 250L);
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            pinDigit2.requestFocus();
                            pinDigit3.requestFocus();
                        }
                    }, 250L);
                    pinDigit3.requestFocus();
                }

                pinDigit2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
        this.pinDigit3.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() == 0) {
                    pinDigit2.requestFocus();
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same pattern one box further on: focus goes to pinDigit4 at once, and the last
                // of the three delayed runnables, run in posting order, ends on pinDigit4.
                if(s.length() != 0) {
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            pinDigit1.requestFocus();
                        }
                    }, 250L);
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            pinDigit2.requestFocus();
                        }
                    }, 250L);
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            pinDigit3.requestFocus();
                            pinDigit4.requestFocus();
                        }
                    }, 250L);
                    pinDigit4.requestFocus();
                }

                pinDigit3.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
        this.pinDigit4.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() == 0) {
                    pinDigit3.requestFocus();
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The last box has no next box. Its four delayed runnables walk focus through
                // every box and end on pinDigit4 itself.
                if(s.length() != 0) {
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            pinDigit1.requestFocus();
                        }
                    }, 250L);
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            pinDigit2.requestFocus();
                        }
                    }, 250L);
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            pinDigit3.requestFocus();
                        }
                    }, 250L);
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            pinDigit4.requestFocus();
                        }
                    }, 250L);
                }

                pinDigit4.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
        // Three cases. With no stored PIN, the user is prompted to register. With all four boxes
        // filled, the boxes are compared as one string with the stored PIN. With any box empty,
        // all four are reset and the shared alert is shown with its current text.
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(PreferenceHelper.getString(getApplicationContext(), quickAccessPinKey, "").equalsIgnoreCase("")) {
                    alertDialogBuilder.setMessage("Please Register for 4-Digits Pin");
                    alertDialogBuilder.show();
                    pinDigit1.setText("");
                    pinDigit2.setText("");
                    pinDigit3.setText("");
                    pinDigit4.setText("");
                    pinDigit1.requestFocus();
                } else if(!pinDigit1.getText().toString().equals("") && !pinDigit2.getText().toString().equals("") && !pinDigit3.getText().toString().equals("") && !pinDigit4.getText().toString().equals("")) {
                    // The boxes are concatenated in order to form the entered PIN, so 1, 2, 3, 4
                    // becomes "1234". It is compared with equals and must match the stored text
                    // exactly.
                    String pin = pinDigit1.getText().toString() + pinDigit2.getText().toString() + pinDigit3.getText().toString() + pinDigit4.getText().toString();
                    if(PreferenceHelper.getString(getApplicationContext(), quickAccessPinKey, "").equals(pin)) {
                        // A match shows loadingDialog for 2500 ms before the network chain begins.
                        // fromQuickLoginKey is set to "true" first; the customer id path stores
                        // "false" instead.
                        loadingDialog.show();
                        (new Handler()).postDelayed(new Runnable() {
                            public void run() {
                                loadingDialog.dismiss();

                                try {
                                    PreferenceHelper.putString(getApplicationContext(), fromQuickLoginKey, "true");
                                    validateOnlyNetBankUser();
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, 2500L);
                    } else {
                        // A wrong PIN clears the boxes and returns focus to the first one. The
                        // shared alert shows "Invalid Pin!" unless an earlier call changed its
                        // text.
                        pinDigit1.setText("");
                        pinDigit2.setText("");
                        pinDigit3.setText("");
                        pinDigit4.setText("");
                        pinDigit1.requestFocus();
                        alertDialogBuilder.show();
                    }
                } else {
                    pinDigit1.setText("");
                    pinDigit2.setText("");
                    pinDigit3.setText("");
                    pinDigit4.setText("");
                    alertDialogBuilder.show();
                    pinDigit1.requestFocus();
                }

            }
        });

        try {
            String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // progressDialog is built here, after the PIN listeners. Listeners only fire after
        // onCreate returns, and by then the dialog exists.
        this.continueButton = (Button)this.findViewById(R.id.btnContinue);
        this.customerIdLabel = (TextView)this.findViewById(R.id.txtCustomerId);
        this.quickAccessLabel = (TextView)this.findViewById(R.id.txtQuickAccess);
        this.customerIdIndicator = this.findViewById(R.id.mViewCustomerId);
        this.quickAccessIndicator = this.findViewById(R.id.mViewQuickAccess);
        this.quickAccessPinLayout = (LinearLayout)this.findViewById(R.id.mLinearDetailQuickQAccessPin);
        this.customerIdLayout = (LinearLayout)this.findViewById(R.id.mLinearDetailCustomerId);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(this.getResources().getString(R.string.waitMsg));
        this.progressDialog.setTitle(R.string.bank_name);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setIcon(R.drawable.icon);
        this.progressDialog.setCancelable(false);
        // messageBuilder serves only the continue button's messages. It is separate from
        // alertDialogBuilder, with its own title and a neutral OK button.
        final AlertDialog.Builder messageBuilder = new AlertDialog.Builder(this);
        messageBuilder.setTitle(R.string.bank_name);
        messageBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        this.continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((InputMethodManager)getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
                // The keyboard is hidden first ("input_method" is the value of
                // Context.INPUT_METHOD_SERVICE). The checks run in order: empty id, device
                // mapping, network. The request starts only when all three pass.
                if(userIdField.getText().toString().length() == 0) {
                    messageBuilder.setMessage(getResources().getString(R.string.plsenteruseid));
                    messageBuilder.show();
                } else if(!PreferenceHelper.getString(getApplicationContext(), userIdKey, "").equalsIgnoreCase(userIdField.getText().toString()) && PreferenceHelper.getString(getApplicationContext(), "SMSCHECK", "").equals("1")) {
                    // Reached when the SMSCHECK preference is "1" and the typed id differs from
                    // the stored userIdKey value, ignoring case. For example, "abc" matches a
                    // stored "ABC" and passes.
                    messageBuilder.setMessage("USER IS NOT MAPPED WITH CURRENT DEVICE");
                    messageBuilder.show();
                } else if(!isNetworkAvailable(LoginActivity.this)) {
                    messageBuilder.setMessage(R.string.connotavailable);
                    messageBuilder.show();
                } else {
                    progressDialog.show();
                    // This handler ignores the message code. Every outcome, success included,
                    // dismisses the dialog, clears the id field and shows errorMessage in strMsg.
                    // On success errorMessage is still the empty string set before the request, so
                    // the text is cleared.
                    final Handler responseHandler = new Handler() {
                        public void handleMessage(Message message) {
                            progressDialog.dismiss();
                            TextView mStrMsg = (TextView)findViewById(R.id.strMsg);
                            userIdField.setText("");
                            mStrMsg.setText(errorMessage);
                            userIdField.requestFocus();
                        }
                    };
                    (new Thread() {
                        public void run() {
                            HttpClient client = new DefaultHttpClient();
                            try {
                                // The typed id is read on the worker thread. enteredUserId and
                                // currentUserId keep it untrimmed, while the request itself
                                // carries the trimmed form.
                                enteredUserId = userIdField.getText().toString();
                                requestXml = buildOnlyNetBankUserRequest(userIdField.getText().toString());
                                currentUserId = userIdField.getText().toString();
                                checksum = sha512Safe(requestXml);
                                requestXml = appendChecksum(requestXml, checksum);
                                errorMessage = "";
                                responseBody = "";
                                HttpParams params = client.getParams();
                                HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_MS);
                                HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT_MS);
                                HttpPost post = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Login.asmx/ValidateOnlyNetBankUser");
                                System.out.println("URL https://ebanking.bank.example/cbsmwwebservice/Login.asmx/ValidateOnlyNetBankUser");
                                List nameValuePairs = new ArrayList();
                                nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                                post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                HttpResponse response = client.execute(post);
                                HttpEntity entity = response.getEntity();
                                if(entity != null) {
                                    rawResponse = EntityUtils.toString(entity).toString();
                                    responseBody = rawResponse.toUpperCase();
                                    // These are the same checks as validateOnlyNetBankUser, but
                                    // every failure here sends 0, since this handler treats all
                                    // codes alike.
                                    if(responseBody.toUpperCase().startsWith("<!DOCTYPE") || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                                        errorMessage = responseBody.toUpperCase().startsWith("<!DOCTYPE") ? getResources().getString(R.string.errMsg1) : getResources().getString(R.string.errMsg2);
                                        responseHandler.sendEmptyMessage(0);
                                        return;
                                    }
                                }

                                if(responseBody.indexOf("VSTLRESPONSE") <= 0) {
                                    errorMessage = getResources().getString(R.string.errMsg3);
                                    responseHandler.sendEmptyMessage(0);
                                    return;
                                }

                                String decodedResponse = replaceAllOccurrences(replaceAllOccurrences(replaceAllOccurrences(responseBody, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");
                                Log.d("TAG", "Json Response received");
                                String receivedChecksum = responseBody.indexOf("VSTLCHECKSUM") <= 0 ? "0" : getXmlTagValue(decodedResponse, "VSTLCHECKSUM");
                                String expectedChecksum = sha512Safe("<VSTLRESPONSE>" + getXmlTagValue(decodedResponse, "VSTLRESPONSE") + "</VSTLRESPONSE>");
                                if(!expectedChecksum.equalsIgnoreCase(receivedChecksum)) {
                                    errorMessage = getResources().getString(R.string.errMsg4);
                                    responseHandler.sendEmptyMessage(0);
                                    return;
                                }

                                // On RESULTCODE 0 the handler is signalled first and the worker
                                // keeps storing fields afterwards, so the dialog may close while
                                // the fields are still being written.
                                if(getTagValue(responseBody, "RESULTCODE").equals("0")) {
                                    responseHandler.sendEmptyMessage(0);
                                    if(currentUserId.equalsIgnoreCase(enteredUserId.toUpperCase())) {
                                        currentUserId = enteredUserId;
                                    }

                                    bankUserId = getTagValue(responseBody, "USERID");
                                    customerId = getTagValue(responseBody, "CUSTNO");
                                    pendingCustomerName = getTagValue(responseBody, "NAME");
                                    loginUserType = getTagValue(responseBody, "USRTYPE");
                                    if(containsTag(responseBody, "THUMBREQ")) {
                                        thumbRequired = getTagValue(responseBody, "THUMBREQ");
                                    }

                                    if(containsTag(responseBody, "IMAGECAPTCHAREQ")) {
                                        imageCaptchaRequired = getTagValue(responseBody, "IMAGECAPTCHAREQ");
                                    }

                                    if(containsTag(responseBody, "VERIFIEDIMAGECODE")) {
                                        verifiedImageCode = getTagValue(responseBody, "VERIFIEDIMAGECODE");
                                    } else {
                                        verifiedImageCode = "0";
                                    }

                                    if(containsTag(responseBody, "VERIFIEDIMAGETEXT")) {
                                        verifiedImageText = getTagValue(responseBody, "VERIFIEDIMAGETEXT");
                                    }

                                    if(containsTag(responseBody, "VERIFIEDIMG")) {
                                        verifiedImage = extractTagValue(rawResponse, "VERIFIEDIMG");
                                    }

                                    if(containsTag(responseBody, "ISDEBITCARD")) {
                                        isDebitCard = getTagValue(responseBody, "ISDEBITCARD");
                                    }

                                    if(containsTag(responseBody, "SECURITYQUESTIONREQ")) {
                                        securityQuestionRequired = getTagValue(responseBody, "SECURITYQUESTIONREQ");
                                    }

                                    // Unlike the PIN path, LOGINAUTO is read here only when
                                    // present, and MBTOKENID is stored only on this path.
                                    if(containsTag(responseBody, "LOGINAUTO")) {
                                        loginAuto = getTagValue(responseBody, "LOGINAUTO");
                                        PreferenceHelper.putString(LoginActivity.this, "LOGINAUTO", getTagValue(responseBody, "LOGINAUTO"));
                                        Log.d("TAG", "LOGIN AUTO ON LOGIN ACTIVITY: " + login.autoLoginLogTag);
                                    }

                                    if(containsTag(responseBody, "MBTOKENID")) {
                                        mbTokenId = getTagValue(responseBody, "MBTOKENID");
                                    }

                                    // fromQuickLoginKey is set to "false", the opposite of the PIN
                                    // path. This screen then finishes and the login activity opens
                                    // with the exit and enter animations.
                                    PreferenceHelper.putString(getApplicationContext(), fromQuickLoginKey, "false");
                                    finish();
                                    Intent intent = new Intent(LoginActivity.this, login.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.anim_exit, R.anim.anim_enter);
                                    return;
                                }

                                // For a non-zero RESULTCODE, RESULTDESC becomes the text shown
                                // under the cleared id field.
                                errorMessage = getTagValue(responseBody, "RESULTDESC");
                                responseHandler.sendEmptyMessage(0);
                                return;
                            } catch(ClientProtocolException e) {
                                errorMessage = getResources().getString(R.string.errMsg5);
                                responseHandler.sendEmptyMessage(0);
                            } catch(IOException e) {
                                e.printStackTrace();
                                errorMessage = getResources().getString(R.string.errMsg5);
                                responseHandler.sendEmptyMessage(0);
                            } finally {
                                client.getConnectionManager().shutdown();
                            }

                        }
                    }).start();
                }

            }
        });
        this.customerIdLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the customer id form and hides the PIN form, and clears the id field. This
                // tab becomes unclickable while the quick access tab becomes clickable, so only
                // the inactive tab responds to taps. This label's background is first cleared and
                // then set to grd3, and the later call wins.
                customerIdLabel.setBackground(null);
                customerIdIndicator.setBackground(getResources().getDrawable(R.color.grd1));
                quickAccessIndicator.setBackground(null);
                quickAccessLabel.setBackground(getResources().getDrawable(R.color.app_theme_background));
                customerIdLabel.setClickable(false);
                quickAccessLabel.setClickable(true);
                userIdField.setText("");
                customerIdLabel.setBackground(getResources().getDrawable(R.color.grd3));
                quickAccessPinLayout.setVisibility(View.GONE);
                customerIdLayout.setVisibility(View.VISIBLE);
            }
        });
        this.quickAccessLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Mirror of the customer id tab: shows the PIN form, clears all four digit boxes,
                // and leaves only the customer id tab clickable. Its own background ends as grd3.
                customerIdLabel.setBackground(getResources().getDrawable(R.color.app_theme_background));
                quickAccessLabel.setBackground(null);
                customerIdIndicator.setBackground(null);
                quickAccessIndicator.setBackground(getResources().getDrawable(R.color.grd1));
                quickAccessLabel.setClickable(false);
                quickAccessLabel.setBackground(getResources().getDrawable(R.color.grd3));
                pinDigit1.setText("");
                pinDigit2.setText("");
                pinDigit3.setText("");
                pinDigit4.setText("");
                customerIdLabel.setClickable(true);
                customerIdLayout.setVisibility(View.GONE);
                quickAccessPinLayout.setVisibility(View.VISIBLE);
            }
        });
    }
}

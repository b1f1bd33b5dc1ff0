/*
 * Runs a three-step registration of a quick-access app PIN. Step one sends the entered user id to
 * the server, step two sends that id with the password, and step three saves a four-digit PIN and
 * the login values to preferences. Each network step runs a blocking request on a worker thread,
 * which stores the reply in responseXml and posts to a UI-thread Handler. The handler dismisses
 * the shared progress dialog, then either toasts the inherited lastMessage (non-empty means
 * failure) or reveals the next step's layout. Confirming the final alert calls logout, which posts
 * a logout request and then closes the activity.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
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

import java.io.IOException;
import java.util.ArrayList;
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
 * Builds on SessionActivity, whose static request helpers and shared fields are used throughout:
 * progressDialog, lastMessage, loginAuto, the preference keys and the account lists.
 */
public class QuickAccessPinRegistration extends SessionActivity {
    private ImageView homeImageView, check1Image, check2Image;
    private LinearLayout custIdStep1Layout, custIdStep2Layout, appPinStep3Layout;
    private Button nextButtonStep2, nextButtonStep3, finishButton;
    private EditText custIdStep1Input, custIdStep2Input, passwordInput, appPinInput, confirmAppPinInput;
    /**
     * Written by each worker thread before it posts to its handler, so the handler reads the reply
     * to its own request.
     */
    private String responseXml;
    /**
     * A separate non-cancelable dialog for the registration steps; logout uses the inherited
     * progressDialog.
     */
    private ProgressDialog progressDialog21;
    /**
     * Used only for the final success alert; its OK button starts logout.
     */
    private AlertDialog.Builder alertBuilder;

    /**
     * Builds the VALIDATENETBANKUSER request. The user id is HTML-escaped so characters such as <
     * or & cannot break the XML. The password goes through xorEncodeBase64 and the encoded text is
     * trimmed. Each call draws a new UUID as the unique request number, and sessionTags are added
     * just before the closing tag.
     */
    private String buildValidateNetBankUserRequest(String strmatchId, String strCustPassword) {
        return "" + "<VSTLREQUEST><REQUESTTYPE>VALIDATENETBANKUSER</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>-1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>" + TextUtils.htmlEncode(strmatchId) + "</USERALPHACODE><PASSWORD>" + SessionActivity.xorEncodeBase64(strCustPassword).trim() + "</PASSWORD><CARDNODIGITS></CARDNODIGITS>" + SessionActivity.sessionTags + "</VSTLREQUEST>";
    }

    /**
     * Builds the id-only VALIDATEONLYNETBANKUSER request. It trims the id itself before escaping,
     * so " abc " is sent as abc.
     */
    private String buildValidateOnlyNetBankUserRequest(String strmatchId) {
        return "" + "<VSTLREQUEST><REQUESTTYPE>VALIDATEONLYNETBANKUSER</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>-1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>" + TextUtils.htmlEncode(strmatchId.trim()) + "</USERALPHACODE><VERIFIEDIMGREQ>1</VERIFIEDIMGREQ>" + SessionActivity.sessionTags + "</VSTLREQUEST>";
    }

    @Override
    public void logout() {
        // Shown on the UI thread before the worker starts; the handler below is the only place it
        // is dismissed.
        progressDialog.show();
        // Created on the UI thread, so dismiss and finish run there even though the worker thread
        // sends the message.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {

                progressDialog.dismiss();
                finish();
            }
        };
        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpClient link = null;
                HttpParams params;
                HttpPost httpPost;
                HttpEntity resEntity;
                String dataRes = "";
                try {
                    String strRequest;
                    // Uses the step-one id for both USERIDLOG and USERALPHACODE. LOGINAUTO is the
                    // static value that step two may have copied from the server reply.
                    strRequest = "" + "<VSTLREQUEST><REQUESTTYPE>DOIBLOGOUT</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>-1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" + TextUtils.htmlEncode(custIdStep1Input.getText().toString()) + "</USERIDLOG><USERALPHACODE>" + TextUtils.htmlEncode(custIdStep1Input.getText().toString()) + "</USERALPHACODE><LOGINAUTO>" + SessionActivity.loginAuto + "</LOGINAUTO><LOGOUTTYPE>99</LOGOUTTYPE>" + SessionActivity.sessionTags + "</VSTLREQUEST>";
                    // The checksum is computed over the finished request and appended to it, so
                    // the request must not change after this line.
                    strRequest = SessionActivity.appendChecksum(strRequest, SessionActivity.sha512Safe(strRequest));


                    link = new DefaultHttpClient();


                    params = link.getParams();
                    // connection and socket timeouts of 120 seconds
                    HttpConnectionParams.setConnectionTimeout(params,
                            (int) (1000 * (double) 120));
                    HttpConnectionParams.setSoTimeout(params,
                            (int) (1000 * (double) 120));


                    httpPost = new HttpPost(
                            "https://ebanking.bank.example/cbsmwwebservice/Login.asmx/DoIBLogOut");

                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // The whole XML goes in a single form field named strRequest, URL-encoded as
                    // UTF-8.
                    nameValuePairs.add(new BasicNameValuePair("strRequest", strRequest));

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    resEntity = link.execute(httpPost).getEntity();


                    if (resEntity != null) {

                        // Upper-casing makes the prefix and tag checks case-insensitive; for
                        // example, "<!doctype html>" matches "<!DOCTYPE".
                        dataRes = EntityUtils.toString(resEntity).toUpperCase();
                        if (dataRes.startsWith("<!DOCTYPE") || dataRes.startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    // When there is no entity, dataRes stays "" and indexOf gives -1, so this
                    // branch ends the logout. A reply starting "<VSTLRESPONSE>" has the tag at
                    // index 1 and passes.
                    if (dataRes.indexOf("VSTLRESPONSE") <= 0) {
                        handler.sendEmptyMessage(0);
                        return;
                    } else {
                        // Both RESULTCODE outcomes send the same message, so the activity closes
                        // whatever the server answers.
                        if (SessionActivity.getTagValue(dataRes, "RESULTCODE").equals("0")) {
                            handler.sendEmptyMessage(0);
                            return;
                        } else {
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }
                } catch (ClientProtocolException clientException) {
                    System.out.println(clientException.getMessage());
                    handler.sendEmptyMessage(0);
                    return;
                } catch (IOException e) {
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                    return;
                } finally {
                    // Runs on every exit, including the early returns, so the client's connections
                    // are released.
                    if (link != null) {
                        link.getConnectionManager().shutdown();
                    }
                }

            }
        };
        thread.start();
    }


    @Override
    public void onBackPressed() {

        // Cancelling asks first. YES finishes without a logout request, and NO only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to cancel Registration Process?");
        builder.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface usrprsnDialogInterface, int ID) {
                                finish();

                            }
                        }).setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface alertDialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws when the title feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_quick_access_pin_registration);
        // Reused by step one to report a user that is not mapped to this device; OK only
        // dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                QuickAccessPinRegistration.this);
        builder.setTitle(R.string.bank_name);
        builder.setNeutralButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        homeImageView = (ImageView) findViewById(R.id.imageViewHome);
        custIdStep1Layout = (LinearLayout) findViewById(R.id.verifyCustIdstep_1);
        custIdStep2Layout = (LinearLayout) findViewById(R.id.verifyCustIdstep_2);
        appPinStep3Layout = (LinearLayout) findViewById(R.id.verifyAppPinstep_3);

        custIdStep1Input = (EditText) findViewById(R.id.edtCustIdstep_1);
        custIdStep2Input = (EditText) findViewById(R.id.edtCustIdstep_2);
        passwordInput = (EditText) findViewById(R.id.edtCustPasswordstep_2);
        appPinInput = (EditText) findViewById(R.id.edtAppPin);
        confirmAppPinInput = (EditText) findViewById(R.id.edtCnfAppPin);

        check1Image = (ImageView) findViewById(R.id.check_1);
        check2Image = (ImageView) findViewById(R.id.check_2);

        nextButtonStep2 = (Button) findViewById(R.id.btnNextstep_2);
        nextButtonStep3 = (Button) findViewById(R.id.btnNextstep_3);

        finishButton = (Button) findViewById(R.id.btnFinish);

        // The home icon goes through the same cancel confirmation as the back key.
        homeImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        progressDialog21 = new ProgressDialog(QuickAccessPinRegistration.this);
        progressDialog21.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog21.setIndeterminate(true);
        progressDialog21.setCancelable(false);
        alertBuilder = (new AlertDialog.Builder(QuickAccessPinRegistration.this));
        alertBuilder.setTitle(R.string.app_name);
        // After a successful registration, OK closes this alert and then runs logout, which
        // finishes the activity.
        alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                logout();
            }
        });


        // step 1: verify the user id
        nextButtonStep2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final InputMethodManager in_manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard using the clicked button's window token.
                in_manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Only an exactly empty field is rejected here; a space-only id passes and is
                // trimmed to empty by the request builder.
                if (custIdStep1Input.getText().toString().equals("")) {
                    custIdStep1Input.setError(getResources().getString(R.string.plsenteruserid));
                } else if (!PreferenceHelper.getString(getApplicationContext(), userIdKey, "").equalsIgnoreCase(custIdStep1Input.getText().toString()) && PreferenceHelper.getString(getApplicationContext(), "SMSCHECK", "").equals("1")) {
                    builder.setMessage("USER IS NOT MAPPED WITH CURRENT DEVICE");
                    builder.show();
                } else {
                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(android.os.Message msg) {

                            progressDialog21.dismiss();
                            // A non-empty lastMessage after the request means failure: the message
                            // is toasted and the screen stays on step one.
                            if (lastMessage.length() > 0) {
                                Toast.makeText(getApplicationContext(), lastMessage, Toast.LENGTH_LONG).show();
                            } else {
                                // On success, saves the login id, the USRTYPE and CUSTID tags, and
                                // the whole reply for later quick-access use.
                                PreferenceHelper.putString(getApplicationContext(), passbookLoginIdKey, custIdStep1Input.getText().toString());
                                PreferenceHelper.putString(getApplicationContext(), passbookUserTypeKey, getTagValue(responseXml, "USRTYPE"));
                                PreferenceHelper.putString(getApplicationContext(), passbookCustIdKey, getTagValue(responseXml, "CUSTID"));
                                PreferenceHelper.putString(getApplicationContext(), quickAccessPreLoginResponseKey, responseXml);
                                check1Image.setImageDrawable(getResources().getDrawable(R.drawable.cilck));
                                custIdStep1Layout.setVisibility(View.GONE);
                                custIdStep2Layout.setVisibility(View.VISIBLE);
                                appPinStep3Layout.setVisibility(View.GONE);


                            }

                        }
                    };
                    progressDialog21.show();
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            // Blocking network call, so it runs off the UI thread; the reply is
                            // kept in responseXml for the handler.
                            responseXml = sendServerRequest(QuickAccessPinRegistration.this, "login.asmx", "ValidateOnlyNetBankUser", buildValidateOnlyNetBankUserRequest(custIdStep1Input.getText().toString()), "1");
                            if (lastMessage.length() <= 0) {
                                // Saved on the worker thread before the handler is messaged, and
                                // only when no error message was set.
                                PreferenceHelper.putString(getApplicationContext(), SessionActivity.passbookUserIdKey, custIdStep1Input.getText().toString());
                            }
                            handler.sendEmptyMessage(0);
                        }
                    };
                    thread.start();
                    // Runs right after the thread starts, before any reply, so the step-two id is
                    // filled in and locked even if validation later fails. Step two sends this
                    // field, so it must hold the step-one id.
                    custIdStep2Input.setText(custIdStep1Input.getText().toString());
                    custIdStep2Input.setEnabled(false);

                }


            }
        });

        // step 2: verify the password
        nextButtonStep3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final InputMethodManager in_manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                in_manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Only an empty password is rejected; surrounding spaces are kept and sent.
                if (passwordInput.getText().toString().equals("")) {
                    passwordInput.setError(getResources().getString(R.string.plsentpass));
                } else {
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(android.os.Message msg) {
                            progressDialog21.dismiss();
                            // Same failure rule as step one: any lastMessage text keeps the user
                            // on step two.
                            if (!lastMessage.equals("")) {
                                Toast.makeText(getApplicationContext(), lastMessage, Toast.LENGTH_LONG).show();
                            } else {
                                check2Image.setImageDrawable(getResources().getDrawable(R.drawable.cilck));
                                custIdStep1Layout.setVisibility(View.GONE);
                                custIdStep2Layout.setVisibility(View.GONE);
                                appPinStep3Layout.setVisibility(View.VISIBLE);
                                // build the account and currency lists from the stored reply
                                operativeAccountNos.clear();
                                // Index 0 of both lists is a placeholder pair: the "select" label
                                // with currency "0". This keeps account numbers and currency codes
                                // aligned by index.
                                operativeAccountNos.add(0, getResources().getString(R.string.select));

                                accountCurrencyCodes.clear();
                                accountCurrencyCodes.add(0, "0");
                                // LOGINAUTO is copied to the static field and to preferences;
                                // logout later sends the static value.
                                if (containsTag(responseXml, "LOGINAUTO")) {
                                    loginAuto = getTagValue(responseXml, "LOGINAUTO");
                                    PreferenceHelper.putString(QuickAccessPinRegistration.this, "LOGINAUTO", getTagValue(responseXml, "LOGINAUTO"));

                                }
                                // The account list is read from a reply stored in preferences
                                // under passbookRegisterReplyKey, not from this step's
                                // responseXml.
                                String manageList = PreferenceHelper.getString(getApplicationContext(), passbookRegisterReplyKey, "");
                                int count = 0;
                                // A missing or non-numeric GRPACCOUNTCOUNT throws, which the catch
                                // ignores, so count stays 0 and no accounts are added.
                                try {
                                    count = Integer.parseInt(getTagValue(manageList, "GRPACCOUNTCOUNT"));
                                } catch (Exception e) {
                                }
                                if (count != 0) {
                                    // Account tags are numbered from 1. With count 2,
                                    // GRPACBASETYPE1 and GRPACBASETYPE2 are checked, and only base
                                    // types 2, 3 or 4 are kept. Each kept account adds its number
                                    // and currency together so the lists stay aligned.
                                    for (int i = 1; i <= count; i++) {
                                        if (getTagValue(manageList, "GRPACBASETYPE" + i).equalsIgnoreCase("2") ||
                                                getTagValue(manageList, "GRPACBASETYPE" + i).equalsIgnoreCase("3") || getTagValue(manageList, "GRPACBASETYPE" + i).equalsIgnoreCase("4")) {
                                            operativeAccountNos.add(getTagValue(manageList, "GRPACNO" + i));
                                            accountCurrencyCodes.add(getTagValue(manageList, "GRPACCURCODE" + i));
                                        }
                                    }
                                }

                            }
                        }
                    };
                    progressDialog21.show();
                    Thread thread = new Thread() {
                        public void run() {
                            try {
                                String jsonData = xorEncodeBase64(passwordInput.getText().toString().trim());
                                if (jsonData.length() > 0) {
                                    jsonData = jsonData.replace("\n", "[VBLF]").replace("+", "[PLUS]");
                                }
                                // Sends the trimmed step-two id with the password as typed; the
                                // builder encodes the password and then trims it.
                                responseXml = sendServerRequest(QuickAccessPinRegistration.this, "login.asmx", "ValidateNetBankUser", buildValidateNetBankUserRequest(custIdStep2Input.getText().toString().trim(), passwordInput.getText().toString()), "1");
                                // The handler is messaged either way; it decides between success
                                // and failure by reading lastMessage.
                                if (lastMessage.length() <= 0)
                                    handler.sendEmptyMessage(0);
                                else {
                                    handler.sendEmptyMessage(0);

                                }
                            } catch (Exception e) {
                                // Any exception sets an error text, so the handler shows a toast
                                // and does not move on to step three.
                                lastMessage = getResources().getString(R.string.errMsg5);
                                handler.sendEmptyMessage(0);
                            }

                        }
                    };
                    thread.start();
                }
            }
        });

        // step 3: store the app pin
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the length is checked: exactly four characters. Which characters are
                // allowed depends on the layout's input type.
                if (appPinInput.getText().length() != 4) {
                    appPinInput.setError("Please Enter Proper APP Pin");
                } else if (confirmAppPinInput.getText().length() != 4) {
                    confirmAppPinInput.setError("Please Enter Confirm APP Pin");
                } else if (appPinInput.getText().toString().equals(confirmAppPinInput.getText().toString())) {
                    progressDialog21.show();
                    // The PIN, a "true" registration flag, the password and the step-one id are
                    // saved before the success alert. The id is saved under accessPinKey.
                    PreferenceHelper.putString(getApplicationContext(), quickAccessPinKey, appPinInput.getText().toString());
                    PreferenceHelper.putString(getApplicationContext(), registerQuickAccessKey, "true");
                    PreferenceHelper.putString(getApplicationContext(), accessPasswordKey, passwordInput.getText().toString());
                    PreferenceHelper.putString(getApplicationContext(), accessPinKey, custIdStep1Input.getText().toString());

                    final Handler handler = new Handler();
                    // Nothing runs during the delay. The progress dialog stays up for 2500 ms (2.5
                    // s), and then the success alert is shown.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog21.dismiss();
                            alertBuilder.setMessage("APP Pin is Mapped Successfully.");
                            alertBuilder.show();
                        }
                    }, 2500);
                } else {
                    // Both fields have four characters but differ, so the error is shown on the
                    // confirm field.
                    confirmAppPinInput.setError("App Pin and Confirm App Pin Must be Same");

                }
            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through the cancel confirmation. Returning true consumes the
        // event, so the default handling does not also finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Drives a recharge and payment screen. On creation it fills the debit-account and provider
 * spinners and starts a background request that loads providers from the server into the shared
 * pickerLabels and pickerValues lists. The screen moves between a form layout and a confirmation
 * layout; the confirm button hands off to ConfirmPaymentListener, whose worker calls
 * buildPaymentRequest. The String fields carry the chosen values and the last request, reply and
 * message between the UI thread and those workers, so onCreate sets them to "" before any request
 * reads them. ServiceSelectedListener relabels and limits the number field for each spinner
 * position.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

public class mobilerecharge extends SessionActivity {
    TextView textToChange;
    TextView textToChangeConfirm;
    /**
     * Shown before each background request and dismissed by the handler that receives the result.
     * onCreate makes it non-cancelable.
     */
    ProgressDialog progressDialog;
    /**
     * Upper-cased body of the last server reply, written by whichever worker ran last (provider
     * loading or payment).
     */
    String responseXml = null;
    /**
     * User-facing result text. The handlers read it with length() or setText, so onCreate sets it
     * to "" before any request runs.
     */
    String message = null;
    /**
     * Must be non-null whenever a request is built, because both builders call toString() on it.
     * onCreate and the cancel button reset it to "".
     */
    String debitAccount = null;
    String pendingAccountName = null;
    String providerName = null;
    String pendingProviderName = null;
    String serviceType = null;
    String pendingServiceType = null;
    String pendingMobileNumber = null;
    String mobileNumber = null;
    String amount = null;
    String pendingAmount = null;
    /**
     * Read by ConfirmPaymentHandler: false keeps the confirmation layout visible, true hides both
     * layouts.
     */
    Boolean success = Boolean.FALSE;
    /**
     * Sent as RECHARGEHOST in both the provider-list request and the payment request. It stays 0
     * in this class.
     */
    int rechargeHost = 0;
    String currencyCode = null;
    /**
     * Working copies of the outgoing XML and its checksum. Each worker overwrites both before
     * posting.
     */
    String requestXml = "";
    String requestChecksum = "";
    /**
     * Sent as TSCROLLID in the payment request. It starts empty.
     */
    String scrollId = "";
    Integer resultState;
    /**
     * Kept as a field because ConfirmPaymentListener, ConfirmPaymentThread and
     * ConfirmPaymentHandler read or clear the OTP through the activity.
     */
    EditText etOtp;
    /**
     * Created inside loadProviders on the UI thread, so its handleMessage runs there even though
     * the worker thread sends to it.
     */
    Handler providerHandler;

    /**
     * dataAdapterProvider wraps pickerLabels itself, so loadProviders can refill that list and
     * call notifyDataSetChanged to refresh the spinner.
     */
    ArrayAdapter<String> dataAdapterAccounts;
    ArrayAdapter<String> dataAdapterProvider;

    /**
     * Builds the payment request XML from the session fields, the chosen debit account, service,
     * amount and number, plus the PIN and OTP passed in. The caller appends the checksum.
     * debitAccount must be non-null because of its toString() call. Each call draws a fresh random
     * UUID as UNIQUEREQNO, so repeated builds carry different request numbers.
     */
    final String buildPaymentRequest (String tpin, String otp) {
        Calendar calNow01 =  Calendar.getInstance();
        String strCurrentDate="";
        String dayOfTheMonth="";
        String hourOfTheDay="";
        String minute="";
        String second="";
        String TrnRef="";
        String month = "";
        calNow01.setTime(new Date());
        strCurrentDate = "";
        strCurrentDate = strCurrentDate + String.valueOf(calNow01.get(Calendar.YEAR));
        if (calNow01.get(Calendar.MONTH) + 1 < 10) {
            month = "0" + Integer.toString(calNow01.get(Calendar.MONTH) + 1);
        } else {
            month =  Integer.toString(calNow01.get(Calendar.MONTH) + 1);
        }
        if (calNow01.get(Calendar.DAY_OF_MONTH) < 10) {
            dayOfTheMonth = "0" + Integer.toString(calNow01.get(Calendar.DAY_OF_MONTH));
        } else {
            dayOfTheMonth = Integer.toString(calNow01.get(Calendar.DAY_OF_MONTH));
        }
        if (calNow01.get(Calendar.HOUR_OF_DAY) < 10) {
            hourOfTheDay = "0" + Integer.toString(calNow01.get(Calendar.HOUR_OF_DAY));
        } else {
            hourOfTheDay = Integer.toString(calNow01.get(Calendar.HOUR_OF_DAY));
        }
        if (calNow01.get(Calendar.MINUTE)< 10) {
            minute = "0" + Integer.toString(calNow01.get(Calendar.MINUTE));
        } else {
            minute = Integer.toString(calNow01.get(Calendar.MINUTE));
        }
        if (calNow01.get(Calendar.SECOND)< 10) {
            second = "0" + Integer.toString(calNow01.get(Calendar.SECOND));
        } else {
            second = Integer.toString(calNow01.get(Calendar.SECOND));
        }
        TrnRef = "MBTRN" + strCurrentDate + month + dayOfTheMonth + hourOfTheDay + minute + second;

        String filledRequestXml = "";
        // Tags are joined by plain concatenation in a fixed order. The VSTLREQUEST wrapper opens
        // here and closes after sessionTags.
        filledRequestXml = "<VSTLREQUEST>";
        filledRequestXml = filledRequestXml + "<REQUESTTYPE>" + "MOBILECHARGEPAYMENT" + "</REQUESTTYPE>";
        filledRequestXml = filledRequestXml + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
        filledRequestXml = filledRequestXml + "<PROGID>" + "62" + "</PROGID>";
        filledRequestXml = filledRequestXml + "<CHANNEL>" + "MB" + "</CHANNEL>";
        filledRequestXml = filledRequestXml + "<SUBCHANNEL>" + "MB" + "</SUBCHANNEL>";
        filledRequestXml = filledRequestXml + "<APPSERVLOG>" + "APP1" + "</APPSERVLOG>";
        filledRequestXml = filledRequestXml + "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>";
        // The PIN and the OTP are passed through xorEncodeBase64 rather than placed in the XML as
        // typed.
        filledRequestXml = filledRequestXml + "<TPIN>" + xorEncodeBase64(tpin) + "</TPIN>";
        filledRequestXml = filledRequestXml + "<EMAILPIN>" + xorEncodeBase64(otp) + "</EMAILPIN>";
        filledRequestXml = filledRequestXml + "<TSCROLLID>" + scrollId + "</TSCROLLID>";
        filledRequestXml = filledRequestXml + "<USERTYPE>" + "P" + "</USERTYPE>";
        filledRequestXml = filledRequestXml + "<PRIMUSER>" + "" + "</PRIMUSER>";
        filledRequestXml = filledRequestXml + "<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>";
        filledRequestXml = filledRequestXml + "<TRNDATE>" + workingDate + "</TRNDATE>";
        filledRequestXml = filledRequestXml + "<MODULETYPE>" + "16" + "</MODULETYPE>";
        filledRequestXml = filledRequestXml + "<ATTEMPTNO>" + "0" + "</ATTEMPTNO>";
        filledRequestXml = filledRequestXml + "<CUSTID>" + customerId + "</CUSTID>";
        filledRequestXml = filledRequestXml + "<EMAILID>" + customerEmailId + "</EMAILID>";
        filledRequestXml = filledRequestXml + "<EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED>";
        filledRequestXml = filledRequestXml + "<SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ>";
        filledRequestXml = filledRequestXml + "<CELLNO>" + customerMobileNo + "</CELLNO>";
        filledRequestXml = filledRequestXml + "<PROVIDER>" + cellProviderId + "</PROVIDER>";
        filledRequestXml = filledRequestXml + "<BANKNAME>" + "" + "</BANKNAME>";
        filledRequestXml = filledRequestXml + "<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>";
        filledRequestXml = filledRequestXml + "<DRACNO>" + debitAccount.toString() + "</DRACNO>";
        // GENPIN 0 and GENTRN 1 here, the reverse of the GENPIN 1 and GENTRN 0 pair in
        // buildOtpRequest.
        filledRequestXml = filledRequestXml + "<GENPIN>" + "0" + "</GENPIN>";
        filledRequestXml = filledRequestXml + "<GENTRN>" + "1" + "</GENTRN>";
        // TextUtils.htmlEncode escapes characters such as & and <, so the typed amount and number
        // cannot break the XML. For example, an amount typed as 5&6 is sent as 5&amp;6.
        filledRequestXml = filledRequestXml + "<AMOUNT>" + TextUtils.htmlEncode(amount) + "</AMOUNT>";
        filledRequestXml = filledRequestXml + "<MOBILENO>" + TextUtils.htmlEncode(mobileNumber) + "</MOBILENO>";
        filledRequestXml = filledRequestXml + "<SERVICETYPE>" + serviceType + "</SERVICETYPE>";
        filledRequestXml = filledRequestXml + "<RECHARGEHOST>" + Integer.toString(rechargeHost) + "</RECHARGEHOST>";
        // PARTICULARS is one colon-separated line of provider name, number and amount. For
        // example, provider NAME, number 1234567890 and amount 100 give " : NAME : 1234567890 :
        // 100".
        filledRequestXml = filledRequestXml + "<PARTICULARS> : " + providerName + " : " + TextUtils.htmlEncode(mobileNumber) + " : " + TextUtils.htmlEncode(amount) + "</PARTICULARS>";
        // sessionTags comes from SessionActivity and is inserted as is, just before the closing
        // tag.
        filledRequestXml = filledRequestXml + sessionTags;
        filledRequestXml = filledRequestXml + "</VSTLREQUEST>";
        return filledRequestXml;
    }

    /**
     * Builds a second request of the same shape without a checksum. It takes no PIN or OTP
     * arguments, leaves EMAILPIN and TSCROLLID empty, adds a USERIDLOG tag, takes USERTYPE from
     * loginUserType, and sends GENPIN 1 with GENTRN 0. It reads the same amount, number, service
     * and debitAccount fields, so those must be set, with debitAccount non-null, before it is
     * called.
     */
    final String buildOtpRequest () {
        Calendar calNow01 =  Calendar.getInstance();
        String strCurrentDate="";
        String dayOfTheMonth="";
        String hourOfTheDay="";
        String minute="";
        String second="";
        String TrnRef="";
        String month = "";
        calNow01.setTime(new Date());
        strCurrentDate = "";
        strCurrentDate = strCurrentDate + String.valueOf(calNow01.get(Calendar.YEAR));
        if (calNow01.get(Calendar.MONTH) + 1 < 10) {
            month = "0" + Integer.toString(calNow01.get(Calendar.MONTH) + 1);
        } else {
            month =  Integer.toString(calNow01.get(Calendar.MONTH) + 1);
        }
        if (calNow01.get(Calendar.DAY_OF_MONTH) < 10) {
            dayOfTheMonth = "0" + Integer.toString(calNow01.get(Calendar.DAY_OF_MONTH));
        } else {
            dayOfTheMonth = Integer.toString(calNow01.get(Calendar.DAY_OF_MONTH));
        }
        if (calNow01.get(Calendar.HOUR_OF_DAY) < 10) {
            hourOfTheDay = "0" + Integer.toString(calNow01.get(Calendar.HOUR_OF_DAY));
        } else {
            hourOfTheDay = Integer.toString(calNow01.get(Calendar.HOUR_OF_DAY));
        }
        if (calNow01.get(Calendar.MINUTE)< 10) {
            minute = "0" + Integer.toString(calNow01.get(Calendar.MINUTE));
        } else {
            minute = Integer.toString(calNow01.get(Calendar.MINUTE));
        }
        if (calNow01.get(Calendar.SECOND)< 10) {
            second = "0" + Integer.toString(calNow01.get(Calendar.SECOND));
        } else {
            second = Integer.toString(calNow01.get(Calendar.SECOND));
        }
        TrnRef = "MBTRN" + strCurrentDate + month + dayOfTheMonth + hourOfTheDay + minute + second;
        String filledRequestXml = "";
        filledRequestXml = "<VSTLREQUEST>";
        filledRequestXml = filledRequestXml + "<REQUESTTYPE>" + "MOBILECHARGEPAYMENT" + "</REQUESTTYPE>";
        filledRequestXml = filledRequestXml + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
        filledRequestXml = filledRequestXml + "<PROGID>" + "62" + "</PROGID>";
        filledRequestXml = filledRequestXml + "<CHANNEL>" + "MB" + "</CHANNEL>";
        filledRequestXml = filledRequestXml + "<SUBCHANNEL>" + "MB" + "</SUBCHANNEL>";
        filledRequestXml = filledRequestXml + "<APPSERVLOG>" + "APP1" + "</APPSERVLOG>";
        filledRequestXml = filledRequestXml + "<USERIDLOG>" + currentUserId + "</USERIDLOG>";
        filledRequestXml = filledRequestXml + "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>";
        filledRequestXml = filledRequestXml + "<TPIN>" + currentUserId + "</TPIN>";
        filledRequestXml = filledRequestXml + "<EMAILPIN>" + "" + "</EMAILPIN>";
        filledRequestXml = filledRequestXml + "<TSCROLLID>" + "" + "</TSCROLLID>";
        filledRequestXml = filledRequestXml + "<USERTYPE>" + loginUserType + "</USERTYPE>";
        filledRequestXml = filledRequestXml + "<PRIMUSER>" + "" + "</PRIMUSER>";
        filledRequestXml = filledRequestXml + "<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>";
        filledRequestXml = filledRequestXml + "<TRNDATE>" + workingDate + "</TRNDATE>";
        filledRequestXml = filledRequestXml + "<MODULETYPE>" + "16" + "</MODULETYPE>";
        filledRequestXml = filledRequestXml + "<ATTEMPTNO>" + "0" + "</ATTEMPTNO>";
        filledRequestXml = filledRequestXml + "<CUSTID>" + customerId + "</CUSTID>";
        filledRequestXml = filledRequestXml + "<EMAILID>" + customerEmailId + "</EMAILID>";
        filledRequestXml = filledRequestXml + "<EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED>";
        filledRequestXml = filledRequestXml + "<SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ>";
        filledRequestXml = filledRequestXml + "<CELLNO>" + customerMobileNo + "</CELLNO>";
        filledRequestXml = filledRequestXml + "<PROVIDER>" + cellProviderId + "</PROVIDER>";
        filledRequestXml = filledRequestXml + "<BANKNAME>" + "" + "</BANKNAME>";
        filledRequestXml = filledRequestXml + "<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>";
        filledRequestXml = filledRequestXml + "<DRACNO>" + debitAccount.toString() + "</DRACNO>";
        filledRequestXml = filledRequestXml + "<GENPIN>" + "1" + "</GENPIN>";
        filledRequestXml = filledRequestXml + "<GENTRN>" + "0" + "</GENTRN>";
        filledRequestXml = filledRequestXml + "<AMOUNT>" + TextUtils.htmlEncode(amount) + "</AMOUNT>";
        filledRequestXml = filledRequestXml + "<MOBILENO>" + TextUtils.htmlEncode(mobileNumber) + "</MOBILENO>";
        filledRequestXml = filledRequestXml + "<SERVICETYPE>" + serviceType + "</SERVICETYPE>";
        filledRequestXml = filledRequestXml + "<RECHARGEHOST>" + Integer.toString(rechargeHost) + "</RECHARGEHOST>";
        filledRequestXml = filledRequestXml + "<PARTICULARS> : " + providerName + " : " + TextUtils.htmlEncode(mobileNumber) + " : " + TextUtils.htmlEncode(amount) + "</PARTICULARS>";
        filledRequestXml = filledRequestXml + sessionTags;
        filledRequestXml = filledRequestXml + "</VSTLREQUEST>";
        return filledRequestXml;
    }

    /**
     * Request To Server To Load Providers
     */
    private void loadProviders() {
        // Shown before the worker starts and dismissed in providerHandler. The worker signals that
        // handler on every path, exceptions included.
        progressDialog.show();

        // Local lists that the worker fills and the handler reads. Both closures capture them, so
        // each loadProviders call gets its own pair.
        final List<String> providerNames = new ArrayList<String>();
        final List<String> providerCodes = new ArrayList<String>();
        // Constructed on the calling UI thread, so it binds to that thread's looper and can update
        // the adapter and show dialogs.
        providerHandler = new Handler() {
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                progressDialog.dismiss();
                // The shared lists are replaced only when the worker added entries. After an error
                // page, a missing VSTLRESPONSE tag, a checksum mismatch, or an exception before
                // the placeholder is added, the spinner keeps its current contents.
                if (!providerNames.isEmpty()) {
                    pickerLabels.clear();
                    pickerLabels.addAll(providerNames);
                    pickerValues.clear();
                    pickerValues.addAll(providerCodes);
                }
                // pickerLabels is the adapter's backing list, so this refreshes the spinner with
                // whatever the list now holds.
                dataAdapterProvider.notifyDataSetChanged();
                // An alert appears only when message is non-empty. This worker sets it for a
                // checksum mismatch (errMsg4) or an exception (errMsg5), but not for the
                // error-page or missing-tag paths.
                if (message.length() > 0) {
                    new AlertDialog.Builder(mobilerecharge.this).setTitle(R.string.bank_name)
                            .setMessage(message).setNeutralButton(R.string.ok, null).show();
                }
            }
        };

        Thread providerWorkerThread;
        providerWorkerThread = new Thread() {
            @Override
            public void run() {
                // The provider-list request is built and checksummed on the worker thread,
                // overwriting the shared requestXml and requestChecksum fields.
                requestXml = "<VSTLREQUEST><REQUESTTYPE>" + "CPMOBILERECHARGEPROVIDERLIST" + "</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>" + "62" + "</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>" + currentUserId + "</USERALPHACODE>";
                requestXml = requestXml + "<CUSTID>" + customerId + "</CUSTID>";
                requestXml = requestXml + "<CUSTOMERGROUP>" + customerBaseType + "</CUSTOMERGROUP>";
                requestXml = requestXml + "<RECHARGEHOST>" + Integer.toString(rechargeHost) + "</RECHARGEHOST>";
                requestXml = requestXml + sessionTags;
                requestXml = requestXml + "</VSTLREQUEST>";
                requestChecksum = sha512Safe(requestXml);
                requestXml = appendChecksum(requestXml,requestChecksum);

                HttpClient httpClient = null;
                try {

                    httpClient = new DefaultHttpClient();
                    final HttpParams httpParameters = httpClient.getParams();
                    // The same two-minute connect and read timeouts as the payment request.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 120000);
                    final HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetCPMobileRechargeProviderList");
                    final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    final HttpEntity response = httpClient.execute(httpPost).getEntity();
                    if (response != null) {
                        // Upper-cased as in ConfirmPaymentThread, so every tag and entity below is
                        // matched in capitals.
                        responseXml = EntityUtils.toString(response).toUpperCase();
                        if ((responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
                            // Error pages signal without setting a message, so the handler shows
                            // neither new providers nor an alert.
                            resultState = 1;
                            providerHandler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    // A null entity leaves responseXml as it was. If that is still null, indexOf
                    // throws and the catch reports errMsg5.
                    if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
                        resultState = 1;
                        providerHandler.sendEmptyMessage(0);
                        return;
                    }
                    // The tag values below are read from the raw response; only the checksum uses the decoded text
                    String decodedXml = replaceAllOccurrences(responseXml, "&LT;", "<");
                    decodedXml = replaceAllOccurrences(decodedXml, "&GT;", ">");
                    decodedXml = replaceAllOccurrences(decodedXml, "&AMP;", "&");
                    // The same checksum rule as ConfirmPaymentThread: a hash over the rebuilt
                    // VSTLRESPONSE element is compared with VSTLCHECKSUM, or with "0" when that
                    // tag is absent.
                    String currentchecksum = sha512Safe("<VSTLRESPONSE>" + getXmlTagValue(decodedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");
                    String receivedChecksum = responseXml.indexOf("VSTLCHECKSUM") > 0 ? getXmlTagValue(decodedXml, "VSTLCHECKSUM") : "0";
                    if (!currentchecksum.equalsIgnoreCase(receivedChecksum)) {
                        message = getResources().getString(R.string.errMsg4);
                        resultState = 1;
                        providerHandler.sendEmptyMessage(0);
                        return;
                    }
                    // The placeholder is added at index 0 only after the checksum passes. So a
                    // verified reply with a non-zero RESULTCODE still replaces the spinner
                    // contents with just the select entry and code "0".
                    providerNames.add(0, getResources().getString(R.string.select));
                    providerCodes.add(0, "0");
                    if (getTagValue(responseXml, "RESULTCODE").equals("0")) {
                        int count = 0;
                        // COUNT must parse as an int. A non-numeric value makes parseInt throw,
                        // and the catch reports errMsg5 with the placeholder already added. Items
                        // are read as ITEMNAME1..ITEMNAMEn and CODE1..CODEn. With COUNT=2, the
                        // lists become [select, ITEMNAME1, ITEMNAME2] and ["0", CODE1, CODE2],
                        // which keeps names and codes aligned by spinner position.
                        count = Integer.parseInt(getTagValue(responseXml, "COUNT"));
                        for (int i = 1; i <= count; i++) {
                            providerNames.add(i, getTagValue(responseXml, "ITEMNAME" + i));
                            providerCodes.add(i, getTagValue(responseXml, "CODE" + i));
                        }
                    }
                    providerHandler.sendEmptyMessage(0);
                    resultState = 1;

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception yields errMsg5 and still signals the handler, which dismisses
                    // the progress dialog.
                    message = getResources().getString(R.string.errMsg5);
                    providerHandler.sendEmptyMessage(0);
                } finally {
                    if (httpClient != null) {
                        // Shuts the client down on every path once it exists.
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
        };
        providerWorkerThread.start();
    }

    /**
     * The Spinner Item Selection Listener.
     */
    public class ServiceSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * The number or ID input whose label, length limit and prefix change with the selected
         * service.
         */
        private final EditText mobile;

        ServiceSelectedListener(final EditText mobile) {
            this.mobile = mobile;
        }

        /**
         * Positions follow pickerLabels, where 0 is the select placeholder. Each branch relabels
         * both the form caption and the confirmation caption, replaces the field's filters with
         * one LengthFilter, and clears the text. Position 0 gives "Number / Id" with 10
         * characters, 1 gives "Meter Number" with 11, 2 gives "Consumer ID" with 9, and 3 and 4
         * give "Smart Card Number" with 11. For example, picking position 2 empties the field and
         * caps it at 9 characters.
         */
        public void onItemSelected(final AdapterView<?> arg0, final View arg1, final int pos, final long id) {
            if (pos == 0) {
                textToChange.setText("Number / Id");
                textToChangeConfirm.setText("Number / Id");
                mobile.setText("");
                mobile.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(10)
                });

            } else if (pos == 1) {
                textToChange.setText("Meter Number");
                textToChangeConfirm.setText("Meter Number");
                mobile.setText("");
                mobile.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(11)
                });
            } else if (pos == 2) {
                textToChange.setText("Consumer ID");
                textToChangeConfirm.setText("Consumer ID");
                mobile.setText("");
                mobile.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(9)
                });
            } else if (pos == 3) {
                textToChange.setText("Smart Card Number");
                textToChangeConfirm.setText("Smart Card Number");
                mobile.setText("");
                mobile.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(11)
                });
            }else if (pos == 3 || pos == 4) {
                textToChange.setText("Smart Card Number");
                textToChangeConfirm.setText("Smart Card Number");
                mobile.setText("");
                mobile.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(11)
                });
            }else {
                // Positions 5 and above use "Mobile Number" with a 10-character cap. setFilters
                // replaces any earlier cap, so moving here from position 1 (11) drops the limit
                // back to 10.
                textToChange.setText("Mobile Number");
                textToChangeConfirm.setText("Mobile Number");
                // set filter to 10 characters
                mobile.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(10) // maximum 10 characters
                });



                // Positions 5, 6 and 7 prefill a fixed three-digit prefix and move the cursor to
                // its end, so typing continues after it. The prefix counts toward the 10-character
                // limit, which leaves room for 7 more digits.
                if(pos ==5 ){

                    mobile.setText("078");

                    int position = mobile.length();
                    mobile.setSelection(position);
                }
                if(pos ==6 ){

                    mobile.setText("072");

                    int position = mobile.length();
                    mobile.setSelection(position);
                }
                if(pos ==7 ){

                    mobile.setText("073");

                    int position = mobile.length();
                    mobile.setSelection(position);
                }


            }

        }

        /**
         * Nothing happens when the selection is cleared; the labels and limit keep their last
         * values.
         */
        public void onNothingSelected(final AdapterView<?> arg0) {
        }
    }

    /**
     * Order matters here. The window feature is requested before setContentView, and the views and
     * adapters exist before loadProviders refills them. message and progressDialog are also set
     * before loadProviders uses them, since its handler calls message.length().
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android rejects it afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mobilerecharge);
        getIntent();
        TextView title = (TextView) findViewById(R.id.mobilerecharge);
        FrameLayout paymentLayout = (FrameLayout) findViewById(R.id.frameLayout1);
        FrameLayout confirmationLayout = (FrameLayout) findViewById(R.id.frameLayout2);
        final TextView strMsg = (TextView) this.findViewById(R.id.strMsg);
        // These local Spinner and EditText names shadow the String fields serviceType and amount,
        // which is why the field writes below use this.serviceType and this.amount.
        final Spinner serviceType = (Spinner) this.findViewById(R.id.provider);
        final Spinner accountType = (Spinner) this.findViewById(R.id.DebitAccNo);
        TextView textView = (TextView) findViewById(R.id.textToChange);
        TextView textView2 = (TextView) findViewById(R.id.textToChangeConfirm);
        etOtp = (EditText)findViewById(R.id.etOtp);
        final EditText trnpin = (EditText) this.findViewById(R.id.trnpin);
        final TextView dserviceType = (TextView) this.findViewById(R.id.dprovider);
        final TextView daccountType = (TextView) this.findViewById(R.id.dDebitAccNo);
        final TextView dmobile = (TextView) this.findViewById(R.id.dmobile);
        final TextView damount = (TextView) this.findViewById(R.id.damount);
        final EditText mobile = (EditText) this.findViewById(R.id.mobile);
        textToChange = textView;
        textToChangeConfirm = textView2;
        final EditText amount = (EditText) this.findViewById(R.id.amount);

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // The provider list starts with only the select placeholder and code "0", so the spinner
        // has an entry while the worker runs.
        pickerLabels.clear();
        pickerLabels.add(0, getResources().getString(R.string.select));
        pickerValues.clear();
        pickerValues.add(0, "0");
        // The account spinner reads operativeAccountNos directly.
        dataAdapterAccounts = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, operativeAccountNos);
        dataAdapterAccounts.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountType.setAdapter(dataAdapterAccounts);
        accountType.setClickable(true);
        accountType.requestFocus(0);
        // ArrayAdapter keeps a reference to pickerLabels, so a later clear and addAll on that
        // list, followed by notifyDataSetChanged, updates this spinner.
        dataAdapterProvider = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, pickerLabels);
        dataAdapterProvider.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serviceType.setAdapter(dataAdapterProvider);
        serviceType.setClickable(true);
        serviceType.requestFocus(0);
        // The form layout starts visible and the confirmation layout hidden. The cancel button and
        // ConfirmPaymentHandler change these later.
        paymentLayout.setVisibility(View.VISIBLE);
        confirmationLayout.setVisibility(View.GONE);
        // Set to "" rather than left null: buildPaymentRequest calls debitAccount.toString() and
        // the provider handler calls message.length(), and both throw on null.
        message = "";
        debitAccount = "";
        providerName = "";
        this.serviceType = "";
        this.amount = "";
        mobileNumber = "";
        currencyCode = "";
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog.setTitle(R.string.bank_name);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(R.drawable.icon);
        // Non-cancelable so the user cannot dismiss it while a worker runs. Each handler dismisses
        // it when its result arrives.
        progressDialog.setCancelable(false);
        // Starts the provider request at once; message and progressDialog are already set above,
        // as it requires.
        loadProviders();
        ((ImageView) findViewById(R.id.imageViewHome)).setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(final View v) {
                // The home icon closes this activity.
                finish();
            }
        });
        // One builder is shared by the confirm and button1 listeners. Each sets its own message
        // before show(), and the OK button only dismisses the dialog.
        dialogBuilder.setTitle(R.string.bank_name);
        dialogBuilder.setNeutralButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        dialog.dismiss();
                    }
                });

        ((ImageView) findViewById(R.id.imageViewSignOut)).setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(final View v) {
                // The sign-out icon passes this activity to the inherited showExitDialog.
                showExitDialog(mobilerecharge.this);
            }
        });

        ((Button) findViewById(R.id.btnconfirm)).setOnClickListener(new ConfirmPaymentListener(
                this,
                trnpin,
                dialogBuilder,
                paymentLayout,
                confirmationLayout,
                strMsg
        ));

        ((Button) findViewById(R.id.button1)).setOnClickListener(new RequestOtpListener2(
                this,
                accountType,
                dialogBuilder,
                serviceType,
                mobile,
                amount,
                daccountType,
                dserviceType,
                dmobile,
                damount,
                trnpin,
                paymentLayout,
                confirmationLayout,
                strMsg
        ));

        ((Button) findViewById(R.id.btncancel)).setOnClickListener(new View.OnClickListener() {
            // Cancel resets every selection and pending value to "", clears the PIN and the result
            // text, and returns to the form layout. The OTP field and both spinners keep their
            // current state.
            public void onClick(final View v) {
                message = "";
                debitAccount = "";
                providerName = "";
                mobilerecharge.this.serviceType = "";
                pendingServiceType = "";
                pendingMobileNumber = "";
                mobilerecharge.this.amount = "";
                mobileNumber = "";
                pendingAccountName = "";
                pendingProviderName = "";
                pendingAmount = "";
                currencyCode = "";
                trnpin.setText("");
                strMsg.setText("");
                paymentLayout.setVisibility(View.VISIBLE);
                confirmationLayout.setVisibility(View.GONE);
                accountType.requestFocus(0);
            }
        });

        // Attached after the adapter is set, so positions map to pickerLabels entries. The
        // listener edits the mobile field passed to it.
        serviceType.setOnItemSelectedListener(new ServiceSelectedListener(mobile));
    }


    /**
     * The lifecycle overrides below call through to SessionActivity and add no behaviour of their
     * own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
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

    @Override
    public void onStop() {
        super.onStop();
    }
}

/*
 * Requests an OTP for opening a virtual account in the chosen scheme and switches the screen to a
 * confirmation form. onClick checks the network, scheme and mobile number, then stores them on
 * owner. A worker thread signs the request XML, posts it, and records the outcome in owner fields.
 * It then sends one empty message to a UI-thread handler, which reads those fields to show either
 * the OTP form or the error.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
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
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

class SubmitClickListener16 implements View.OnClickListener {
   /* Outer class ... */
final openvirtualac owner;
    /**
     * The handler toggles schemeLayout and otpLayout to move between the entry form and the OTP
     * confirmation.
     */
    final AlertDialog.Builder alertBuilder;
    final Spinner spinner;
    final EditText mobileInput;
    final FrameLayout schemeLayout;
    final FrameLayout otpLayout;
    final TextView schemeText;
    final TextView mobileText;
    final EditText otpInput;
    final TableLayout otpTable;

    SubmitClickListener16( openvirtualac owner,
                         AlertDialog.Builder alertBuilder,
                         Spinner spinner,
                         EditText mobileInput,
                         FrameLayout schemeLayout,
                         FrameLayout otpLayout,
                         TextView schemeText,
                         TextView mobileText,
                         EditText otpInput,
                         TableLayout otpTable) {
        this.owner = owner;
        this.alertBuilder = alertBuilder;
        this.spinner = spinner;
        this.mobileInput = mobileInput;
        this.schemeLayout = schemeLayout;
        this.otpLayout = otpLayout;
        this.schemeText = schemeText;
        this.mobileText = mobileText;
        this.otpInput = otpInput;
        this.otpTable = otpTable;
    }

    @Override
    public void onClick(View v) {

        /* Check for network coverage */
        if (!SessionActivity.isNetworkAvailable(owner.host())) {
            // The network is checked first, with owner.host() as the context; an offline tap
            // leaves owner's fields untouched.
            alertBuilder.setMessage(R.string.connotavailable);
            alertBuilder.show();
            return;
        }

        /* Validate inputs */
        if (spinner.getSelectedItem().toString().equalsIgnoreCase(owner.getResources().getString(R.string.select))) {

            // The placeholder is matched by text against R.string.select, ignoring case, and
            // earlier scheme values are cleared.
            alertBuilder.setMessage(R.string.plzselectinscmp);
            alertBuilder.show();
            spinner.requestFocus(0);
            owner.schemeCode = "";
            owner.schemeName = "";
            return;
        }

        if (mobileInput.getText().toString().length() == 0) {

            alertBuilder.setMessage(R.string.plsentermobileno);
            alertBuilder.show();
            mobileInput.requestFocus();
            owner.mobileNo = "";
            return;
        }

        // One spinner position indexes both openvirtualac.accountCodes and accountNames, so both
        // lists must follow the spinner's item order; e.g. position 2 reads entry 2 of each.
        owner.schemeCode = openvirtualac.accountCodes.get(spinner.getSelectedItemPosition());
        owner.schemeName = openvirtualac.accountNames.get(spinner.getSelectedItemPosition());
        owner.mobileNo = mobileInput.getText().toString();

        /* Show progress dialog box */
        owner.progressDialog102.show();

        /* Prepare a handler. When this thread finishes executing a request,
         * it will invoke this handler
         */
        final Handler handler = new Handler() {

            // Runs on the UI thread after the worker has set requestSucceeded, statusMessage and
            // the OTP fields. The message is empty, so the outcome is read only from those fields.
            public void handleMessage(Message msg) {

                owner.progressDialog102.dismiss();
                if (owner.requestSucceeded == false) {

                    // Failure returns to the entry form, wipes every value of this attempt,
                    // including otpId and otpRequired, and shows the worker's statusMessage.
                    schemeLayout.setVisibility(View.VISIBLE);
                    otpLayout.setVisibility(View.GONE);
                    owner.schemeCode = "";
                    owner.schemeName = "";
                    owner.mobileNo = "";
                    owner.smsSent = "";
                    owner.emailSent = "";
                    owner.otpId = "";
                    owner.otpRequired = false;
                    owner.messageView.setText(owner.statusMessage);
                } else {

                    /* Display the OTP and confirm input field */
                    schemeText.setText(owner.schemeName);
                    // The confirmed values are shown read-only while the entry form is reset for
                    // the next request, with the mobile field back at
                    // SessionActivity.customerMobileNo.
                    mobileText.setText(owner.mobileNo);
                    spinner.setSelection(0);
                    mobileInput.setText(SessionActivity.customerMobileNo);
                    otpInput.setText("");
                    schemeLayout.setVisibility(View.GONE);
                    otpLayout.setVisibility(View.VISIBLE);
                    otpInput.requestFocus(0);

                    // A "1" in either SMSSENT or EMAILSENT shows the OTP table and sets
                    // otpRequired; otherwise the table is hidden and otpRequired cleared.
                    if (owner.smsSent.equalsIgnoreCase("1") || owner.emailSent.equalsIgnoreCase("1")) {

                        System.out.println("SMS/Email " + owner.smsSent + " : " + owner.emailSent);
                        // Lists the channels used, e.g. both flags "1" give "** OTP Sent To  : SMS
                        // : Email".
                        String alertMessage = "** OTP " + "Sent To " + "";
                        if (owner.smsSent.equalsIgnoreCase("1"))
                            alertMessage = alertMessage + " : SMS ";

                        if (owner.emailSent.equalsIgnoreCase("1"))
                            alertMessage = alertMessage + " : Email";

                        Toast.makeText(owner, alertMessage, Toast.LENGTH_SHORT).show();
                        otpTable.setVisibility(View.VISIBLE);
                        owner.otpRequired = true;
                        owner.messageView.setText(alertMessage);
                    } else {

                        System.out.println("SMS/Email " + owner.smsSent + " : " + owner.emailSent);
                        otpTable.setVisibility(View.GONE);
                        owner.otpRequired = false;
                        owner.messageView.setText("");
                    }
                    // Reset so a later run starts from failure; the worker also resets it before
                    // each request.
                    owner.requestSucceeded = false;
                }
            }
        };

        /* Start a thread to fetch the OTP */
        Thread otpThread = new Thread() {

            // Runs off the UI thread and only writes owner's fields. Each outcome, including each
            // catch, sends one empty message so the handler can dismiss the progress dialog.
            public void run() {

                HttpClient httpClient = null;
                try {

                    // Cleared first so values from a previous run can't pass for this one's
                    // result.
                    owner.statusMessage = "";
                    owner.requestSucceeded = false;
                    // Null, not "": with no reply the lookups below throw and the catch shows errMsg5.
                    owner.responseXml = null;

                    /* Get Request XML and signature and append the signature to the request XML */
                    owner.requestXml = owner.buildGeneralPinRequest();
                    // The signature is taken over the bare request XML before appendChecksum
                    // attaches it, so these two steps must stay in this order.
                    owner.requestSignature = SessionActivity.sha512Safe(owner.requestXml);
                    owner.requestXml = SessionActivity.appendChecksum(owner.requestXml, owner.requestSignature);

                    /* Post request to server for processing */
                    httpClient = new DefaultHttpClient();
                    HttpParams params = httpClient.getParams();
                    // Both the connect and the read timeout are 120000 ms, two minutes each.
                    HttpConnectionParams.setConnectionTimeout(params, 120000);
                    HttpConnectionParams.setSoTimeout(params, 120000);

                    HttpPost httpPost = new HttpPost("https://ebanking.example/cbsmwwebservice/Accounts.asmx/GeneralPinProcess");
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    // The whole signed XML travels as one UTF-8 URL-encoded form field,
                    // strRequest.
                    pairs.add(new BasicNameValuePair("strRequest", owner.requestXml));
                    httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

                    HttpResponse server_response = httpClient.execute(httpPost);
                    HttpEntity resEntity = server_response.getEntity();
                    if (resEntity != null) {

                        // The reply is upper-cased whole, so the tag reads and page checks below
                        // work on upper-case text.
                        owner.responseXml = EntityUtils.toString(resEntity).toUpperCase();

                        // An HTML page is not an XML answer: <!DOCTYPE maps to errMsg1, an ERROR
                        // title page to errMsg2, and the thread returns without reading tags.
                        if (owner.responseXml.toUpperCase().startsWith("<!DOCTYPE") || owner.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {

                            if (owner.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
                                owner.statusMessage = owner.getResources().getString(R.string.errMsg1);
                            else
                                owner.statusMessage = owner.getResources().getString(R.string.errMsg2);

                            /* Stop indeterminate progressbar and dismiss busy alert box */
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    /* Analyze the response and show the status to user */
                    if (SessionActivity.getTagValue(owner.responseXml, "RESULTCODE").equals("0")) {

                        // RESULTCODE "0" is success; the OTP fields are stored before
                        // requestSucceeded is set and the handler is signalled.
                        owner.statusMessage = "";
                        owner.otpId = SessionActivity.getTagValue(owner.responseXml, "OTPID");
                        owner.smsSent = SessionActivity.getTagValue(owner.responseXml, "SMSSENT");
                        owner.emailSent = SessionActivity.getTagValue(owner.responseXml, "EMAILSENT");
                        owner.requestSucceeded = true;

                        /* Stop indeterminate progressbar and dismiss busy alert box */
                        handler.sendEmptyMessage(0);
                    } else {

                        owner.requestSucceeded = false;
                        // Any other code shows the server's RESULTDESC as the status.
                        owner.statusMessage = SessionActivity.getTagValue(owner.responseXml, "RESULTDESC");

                        /* Stop indeterminate progressbar and dismiss busy alert box */
                        handler.sendEmptyMessage(0);
                    }
                } catch (ClientProtocolException e) {

                    e.printStackTrace();
                    // Protocol errors map to errMsg7 and connect timeouts to errMsg6. Anything
                    // else, socket read timeouts included, maps to errMsg5.
                    owner.statusMessage = owner.getResources().getString(R.string.errMsg7);

                    /* Stop indeterminate progressbar and dismiss busy alert box */
                    handler.sendEmptyMessage(0);
                } catch (ConnectTimeoutException e) {

                    e.printStackTrace();
                    owner.statusMessage = owner.getResources().getString(R.string.errMsg6);

                    /* Stop indeterminate progressbar and dismiss busy alert box */
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {

                    e.printStackTrace();
                    owner.statusMessage = owner.getResources().getString(R.string.errMsg5);

                    /* Stop indeterminate progressbar and dismiss busy alert box */
                    handler.sendEmptyMessage(0);
                } finally {
                    // Also runs after the early return; httpClient is still null if the failure
                    // came before the client was created.
                    if (httpClient != null)
                        httpClient.getConnectionManager().shutdown();
                }
            }
        };
        // onClick returns at once, and the progress dialog stays up until the handler runs.
        otpThread.start();
    }
}

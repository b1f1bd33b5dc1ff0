/*
 * Moves an amount from one of the customer's accounts to a mobile number in two requests: a
 * preview, then a confirmation that carries the user's PINs. onCreate binds the views and seeds a
 * set of parallel per-account lists with a placeholder at index 0. It then wires the buttons and
 * starts loadActiveAccounts. That method posts a GETACTIVEACNOLIST request on a worker thread and
 * fills the lists from the reply. The request builders read the selected spinner position and the
 * text fields. ConfirmScreenHandler and the listeners created here receive this activity and share
 * its package-visible fields, such as errorMessage, responseText and scrollId.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class TigoService
extends SessionActivity {

    EditText amountEdit;
    TextView amountText;
    private ArrayList<String> baseTypes = new ArrayList<>();
    Spinner accountSpinner;
    ScrollView confirmScroll;
    private Button confirmButton;
    ArrayAdapter<String> accountAdapter;
    /**
     * Each per-account list is parallel to accountLabels, so index i in any of them describes the
     * account at spinner position i.
     */
    private ArrayList<String> accountNumbers = new ArrayList<>();
    TextView accountText;
    private ArrayList<String> emails = new ArrayList<>();
    ScrollView mainScroll;
    EditText mobileEdit;
    TextView mobileText;
    EditText otpEdit;
    private ImageView signOutImage;
    TextView particularsText;
    private ImageView homeImage;
    private Button submitButton;

    /**
     * Stays null until a request fails. The account loader shows an alert only when this is
     * non-null.
     */
    String errorMessage = null;
    private ArrayList<String> accountNames = new ArrayList<>();
    /**
     * Both hold the latest request and its sha512Safe result, and the worker thread overwrites
     * them on each load.
     */
    String requestXml = "";
    String requestSignature = "";
    ProgressDialog progressDialog;
    EditText particularsEdit;
    /**
     * Keeps the last reply in upper case, so every tag name looked up in it must be upper case
     * too.
     */
    String responseText = null;
    /**
     * Empty until ConfirmScreenHandler parses a preview reply.
     */
    String scrollId = "";
    private ArrayList<String> currencyCodes = new ArrayList<>();
    EditText trnPinEdit;
    /**
     * The spinner adapter's backing list, so it should change only on the UI thread and be
     * followed by notifyDataSetChanged.
     */
    ArrayList<String> accountLabels = new ArrayList<>();
    private ArrayList<String> addresses = new ArrayList<>();
    private ArrayList<String> fvrs = new ArrayList<>();
    private ArrayList<String> wallets = new ArrayList<>();
    private ArrayList<String> mobiles = new ArrayList<>();
    private ArrayList<String> cities = new ArrayList<>();
    private ArrayList<String> countries = new ArrayList<>();

    /**
     * Shows the shared progress dialog and fetches the accounts on a background thread, then hands
     * control back through a Handler. Labels are collected into a local list and added to
     * accountLabels only inside the handler, so the adapter's list is touched on the UI thread
     * alone.
     */
    private void loadActiveAccounts() {
        this.progressDialog.show();
        final ArrayList<String> labels = new ArrayList<>();
        // A no-argument Handler binds to the calling thread's Looper. Because onCreate calls this
        // method, handleMessage runs on the UI thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                progressDialog.dismiss();
                // Each list already holds its placeholder, so appending one label per accepted
                // account keeps accountLabels aligned with the lists the worker filled.
                accountLabels.addAll(labels);
                accountAdapter.notifyDataSetChanged();
                if (errorMessage != null) {
                    new AlertDialog.Builder(TigoService.this).setTitle(R.string.bank_name)
                            .setMessage(errorMessage)
                            .setNeutralButton(R.string.ok, null).show();
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                // The signature is computed over the bare XML before appendChecksum runs, so these
                // three steps must stay in this order.
                requestXml = buildActiveAccountsRequest();
                requestSignature = sha512Safe(TigoService.this.requestXml);
                requestXml = appendChecksum(TigoService.this.requestXml, TigoService.this.requestSignature);
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpParams params = httpClient.getParams();
                    // Both limits are 120000 ms, which is two minutes for connecting and two
                    // minutes of socket inactivity while reading.
                    HttpConnectionParams.setConnectionTimeout(params, 120000);
                    HttpConnectionParams.setSoTimeout(params, 120000);
                    HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetActiveAcNoList");
                    ArrayList nameValuePairs = new ArrayList();
                    // The whole XML travels as the single form field strRequest, URL-encoded as
                    // UTF-8.
                    nameValuePairs.add(new BasicNameValuePair("strRequest", TigoService.this.requestXml));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpEntity entity = httpClient.execute(httpPost).getEntity();
                    if (entity != null) {
                        // Upper-casing the reply also upper-cases values such as account names and
                        // e-mails. It makes the HTML checks below effectively case-insensitive.
                        responseText = EntityUtils.toString(entity).toUpperCase();
                        // A reply starting with DOCTYPE or an HTML error title is not the expected
                        // XML, so the generic message is used. The early return skips the later
                        // sendEmptyMessage, so the handler still gets exactly one message, and
                        // finally still runs.
                        if (responseText.toUpperCase().startsWith("<!DOCTYPE") || responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = getResources().getString(R.string.errMsg5);
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    // A RESULTCODE of "0" means success. Any other code takes RESULTDESC as the
                    // error shown to the user.
                    if (getTagValue(TigoService.this.responseText, "RESULTCODE").equals("0")) {
                        // Accounts come as numbered tags from 1 to COUNT; for example, COUNT 2
                        // gives ACNO1 and ACNO2. A non-numeric COUNT makes parseInt throw, which
                        // lands in the catch block.
                        int numberOfAccounts = Integer.parseInt(getTagValue(TigoService.this.responseText, "COUNT"));
                        for (int i = 1; i <= numberOfAccounts; ++i) {
                            // Only accounts of base type 2, 3 or 4 can be debited here
                            if (getTagValue(TigoService.this.responseText, "BASETYPE" + i).toString().equalsIgnoreCase("2") || getTagValue(TigoService.this.responseText, "BASETYPE" + i).toString().equalsIgnoreCase("3") || getTagValue(TigoService.this.responseText, "BASETYPE" + i).toString().equalsIgnoreCase("4")) {
                                // Every list gets exactly one entry per accepted account, in the
                                // same order, which keeps all indexes aligned.
                                emails.add(getTagValue(TigoService.this.responseText, "EMAIL" + i));
                                accountNumbers.add(getTagValue(TigoService.this.responseText, "ACNO" + i));
                                labels.add(getTagValue(TigoService.this.responseText, "ACNO" + i) + " - " + getTagValue(TigoService.this.responseText, "ACNAME" + i));
                                baseTypes.add(getTagValue(TigoService.this.responseText, "BASETYPE" + i));
                                currencyCodes.add(getTagValue(TigoService.this.responseText, "CURRENCYCODE" + i));
                                wallets.add(getTagValue(TigoService.this.responseText, "WALLET" + i));
                                fvrs.add(getTagValue(TigoService.this.responseText, "FVR" + i));
                                accountNames.add(getTagValue(TigoService.this.responseText, "ACNAME" + i));
                                addresses.add(getTagValue(TigoService.this.responseText, "ADDRESS" + i));
                                cities.add(getTagValue(TigoService.this.responseText, "CITY" + i));
                                countries.add(getTagValue(TigoService.this.responseText, "COUNTRY" + i));
                                mobiles.add(getTagValue(TigoService.this.responseText, "MOBILE" + i));
                            }
                        }
                    } else {
                        errorMessage = getTagValue(TigoService.this.responseText, "RESULTDESC");
                    }
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    handler.sendEmptyMessage(0);
                } finally {
                    // Runs on every path, including the early return, and releases the client's
                    // connections.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    private String buildActiveAccountsRequest() {
        // A new UUID on each call gives every request its own UNIQUEREQNO. sessionTags is inserted
        // as-is just before the closing tag.
        return "<VSTLREQUEST><REQUESTTYPE>GETACTIVEACNOLIST</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>217</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" + SessionActivity.currentUserId + "</USERIDLOG><USERALPHACODE>" + SessionActivity.currentUserId + "</USERALPHACODE><CUSTID>" + SessionActivity.customerId + "</CUSTID>" + "<CUSTOMERGROUP>0</CUSTOMERGROUP>" + SessionActivity.sessionTags + "</VSTLREQUEST>";
    }

    private static String escapeXml(String value) {
        // The & must be replaced first. If it came later, the entities made by the other
        // replacements would be escaped again, so "<" would end up as "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Preview request with PREVIEW 1 and GENPIN 1 and an empty EMAILPIN. DRACNO comes from
     * accountNumbers at the spinner position, so position 0 sends the placeholder text. Only the
     * user-typed amount, particulars and mobile number are escaped.
     */
    final String buildPushRequest() {
        return "<VSTLREQUEST><REQUESTTYPE>TIGOPUSH</REQUESTTYPE><ISFOREX>1</ISFOREX><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>217</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" + SessionActivity.currentUserId + "</USERIDLOG><USERALPHACODE>" + SessionActivity.currentUserId + "</USERALPHACODE><CUSTID>" + SessionActivity.customerId + "</CUSTID><CUSTOMERGROUP>0</CUSTOMERGROUP><TPIN>" + SessionActivity.currentUserId + "</TPIN><EMAILPIN>" + "" + "</EMAILPIN><TRNDATE>" + SessionActivity.workingDate + "</TRNDATE><ATTEMPTNO>0</ATTEMPTNO><DRACNO>" + accountNumbers.get(accountSpinner.getSelectedItemPosition()) + "</DRACNO>" + "<AMOUNT>" + escapeXml(amountEdit.getText().toString()) + "</AMOUNT><PARTICULARS>" + escapeXml(particularsEdit.getText().toString()) + "</PARTICULARS>" + "<MOBNO>" + escapeXml(mobileEdit.getText().toString()) + "</MOBNO><PREVIEW>1</PREVIEW><GENERATE>0</GENERATE><GENPIN>1</GENPIN><GENTRN>0</GENTRN>" + SessionActivity.sessionTags + "</VSTLREQUEST>";
    }

    /**
     * Confirmation request with PREVIEW 0 and GENPIN 0. The transaction PIN and OTP pass through
     * SessionActivity.xorEncodeBase64, and TSCROLLID carries the scrollId from the preview. It is
     * only meaningful after a successful preview.
     */
    final String buildConfirmRequest() {
        return "<VSTLREQUEST><REQUESTTYPE>TIGOPUSH</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>217</PROGID><CHANNEL>MB</CHANNEL>" + "<SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" + SessionActivity.currentUserId + "</USERIDLOG><USERALPHACODE>" + SessionActivity.currentUserId + "</USERALPHACODE>" + "<CUSTID>" + SessionActivity.customerId + "</CUSTID><CUSTOMERGROUP>0</CUSTOMERGROUP><TPIN>" + SessionActivity.xorEncodeBase64(trnPinEdit.getText().toString()) + "</TPIN><EMAILPIN>" + SessionActivity.xorEncodeBase64(otpEdit.getText().toString()) + "</EMAILPIN><TRNDATE>" + SessionActivity.workingDate + "</TRNDATE>" + "<ATTEMPTNO>0</ATTEMPTNO><DRACNO>" + accountNumbers.get(accountSpinner.getSelectedItemPosition()) + "</DRACNO><AMOUNT>" + escapeXml(amountEdit.getText().toString()) + "</AMOUNT>" + "<PARTICULARS>" + escapeXml(particularsEdit.getText().toString()) + "</PARTICULARS><MOBNO>" + escapeXml(mobileEdit.getText().toString()) + "</MOBNO><PREVIEW>0</PREVIEW><GENERATE>0</GENERATE>" + "<GENPIN>0</GENPIN><GENTRN>0</GENTRN><TSCROLLID>" + escapeXml(scrollId) + "</TSCROLLID>" + SessionActivity.sessionTags + "</VSTLREQUEST>";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView. Otherwise Android throws at
        // runtime.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_tigo_service, null);
        setContentView(view);

        this.mainScroll = (ScrollView) this.findViewById(R.id.scrollMain);
        this.confirmScroll = (ScrollView) this.findViewById(R.id.scrollConfirm);
        this.accountSpinner = (Spinner) this.findViewById(R.id.balqueryacnospinner);
        this.mobileEdit = (EditText) this.findViewById(R.id.etMobileNo);
        this.amountEdit = (EditText) this.findViewById(R.id.etAmount);
        this.particularsEdit = (EditText) this.findViewById(R.id.etParticular);
        this.otpEdit = (EditText) this.findViewById(R.id.etOtpPin);
        this.trnPinEdit = (EditText) this.findViewById(R.id.etTrnPin);
        this.accountText = (TextView) this.findViewById(R.id.account_number);
        this.mobileText = (TextView) this.findViewById(R.id.mobile_number);
        this.amountText = (TextView) this.findViewById(R.id.amount);
        this.particularsText = (TextView) this.findViewById(R.id.particulars);
        this.submitButton = (Button) this.findViewById(R.id.btnSubmit);
        this.confirmButton = (Button) this.findViewById(R.id.btnConfirm);

        // A single dialog is shared by the account load and the click handlers. It is not
        // cancelable, so the user cannot dismiss it while a request runs.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(this.getResources().getString(R.string.waitMsg));
        this.progressDialog.setTitle(R.string.bank_name);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setIcon(R.drawable.icon);
        this.progressDialog.setCancelable(false);

        // Clearing first guarantees that each list holds only its placeholder before
        // loadActiveAccounts appends to it.
        this.accountNumbers.clear();
        this.accountLabels.clear();
        this.emails.clear();
        this.baseTypes.clear();
        this.currencyCodes.clear();
        this.wallets.clear();
        this.fvrs.clear();
        this.accountNames.clear();
        this.addresses.clear();
        this.cities.clear();
        this.countries.clear();
        this.mobiles.clear();

        // Index 0 of every list is the spinner's placeholder entry
        this.accountNumbers.add(0, this.getString(R.string.select));
        this.accountLabels.add(0, this.getString(R.string.select));
        // The "0" fillers keep every other list the same length as accountLabels, so a single
        // spinner position indexes all of them.
        this.emails.add(0, "0");
        this.baseTypes.add(0, "0");
        this.currencyCodes.add(0, "0");
        this.wallets.add(0, "0");
        this.fvrs.add(0, "0");
        this.accountNames.add(0, "0");
        this.addresses.add(0, "0");
        this.cities.add(0, "0");
        this.countries.add(0, "0");
        this.mobiles.add(0, "0");

        // The adapter wraps accountLabels itself, so entries added later appear after
        // notifyDataSetChanged.
        this.accountAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, this.accountLabels);
        this.accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.accountSpinner.setAdapter(accountAdapter);
        this.accountSpinner.setClickable(true);
        this.accountSpinner.requestFocus(0);

        this.signOutImage = (ImageView) this.findViewById(R.id.imageViewSignOut);
        this.homeImage = (ImageView) this.findViewById(R.id.imageViewHome);
        this.signOutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showExitDialog(TigoService.this);
            }
        });
        this.homeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Dialogs from errorBuilder only close. Dialogs from finishBuilder also finish the
        // activity, and only ConfirmClickListener3 receives that builder.
        AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);
        errorBuilder.setTitle(R.string.bank_name);
        errorBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog.Builder finishBuilder = new AlertDialog.Builder(this);
        finishBuilder.setTitle(R.string.bank_name);
        finishBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                finish();
            }
        });
        // Listeners are attached before the accounts arrive. Until the asynchronous load finishes,
        // the spinner holds only the placeholder.
        this.submitButton.setOnClickListener(new SubmitClickListener3(this, errorBuilder));
        this.confirmButton.setOnClickListener(new ConfirmClickListener3(this, errorBuilder, finishBuilder));
        // Called last so that progressDialog and accountAdapter, which its handler uses, already
        // exist.
        this.loadActiveAccounts();
    }
}

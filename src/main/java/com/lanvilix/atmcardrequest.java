/*
 * Screen for requesting an ATM card: the user picks an account and a card type, then submits. On
 * creation it wires the two spinners, the progress dialog and the alert builder, then loads the
 * card types from the server on a worker thread. The worker fills local lists, and a main-thread
 * handler copies them into the adapter's lists and refreshes the spinner. Submission is delegated
 * to CardRequestClickListener and CardRequestThread, which read and write this activity's shared
 * requestXml, checksum, responseXml, errorMessage and card type lists.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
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

/**
 * currentUserId, customerId, workingDate, sessionTags and groupAccountNos are not declared here
 * and come from SessionActivity.
 */
public class atmcardrequest extends SessionActivity {
    ArrayAdapter<String> accountAdapter;
    Spinner cardTypeSpinner;
    ArrayAdapter<String> cardTypeAdapter;
    private TextView withdrawLimitView;
    private TextView cardValidityView;
    /**
     * These request and response fields are shared by the card type loader and the card request
     * thread, and both overwrite them.
     */
    String requestXml = "";
    String checksum = "";

    ProgressDialog progressDialog38;
    String responseXml = null;
    String errorMessage = null;
    /**
     * The four lists run in parallel and are indexed by card type spinner position, with index 0
     * always a placeholder.
     */
    ArrayList<String> cardTypeLabels = new ArrayList<String>();
    ArrayList<String> cardLimits = new ArrayList<String>();
    ArrayList<String> cardValidityMonths = new ArrayList<String>();
    ArrayList<String> cardTypeCodes = new ArrayList<String>();
    /**
     * The branch code is characters 1 to 3 of the account number, for example "0123456789" gives
     * "123", so the account number must be at least four characters long. The card type code is
     * looked up at the spinner's current position, and each call makes a fresh UUID as the unique
     * request number.
     */
    final String buildRequestXml(String accountNo) {
        return "<VSTLREQUEST><REQUESTTYPE>ATMCARDREQUEST</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>59</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" + currentUserId + "</USERIDLOG><USERALPHACODE>" + currentUserId + "</USERALPHACODE><CUSTID>" + customerId + "</CUSTID><TRNDATE>" + workingDate + "</TRNDATE><BRANCHCODE>" + accountNo.substring(1, 4) + "</BRANCHCODE><ACNO>" + accountNo + "</ACNO><CARDTYPE>" + cardTypeCodes.get(cardTypeSpinner.getSelectedItemPosition()) + "</CARDTYPE>" + sessionTags + "</VSTLREQUEST>";
    }

    /**
     * Resets the lists to the placeholder, then fetches the card types and swaps them in once the
     * reply arrives.
     */
    private void loadCardTypes() {
        cardTypeLabels.clear();
        cardTypeCodes.clear();
        cardLimits.clear();
        cardValidityMonths.clear();
        cardTypeLabels.add(0, "Select");
        cardTypeCodes.add(0, "Select");
        cardLimits.add(0, "Select");
        cardValidityMonths.add(0, "Select");
        // The worker fills these, and the handler copies them into the lists the spinner shows.
        final List<String> labels = new ArrayList<String>();
        final List<String> codes = new ArrayList<String>();
        final List<String> limits = new ArrayList<String>();
        final List<String> months = new ArrayList<String>();
        // The handler is created on the thread calling loadCardTypes, here the main thread from
        // onCreate, so handleMessage may touch the views and the adapter.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The dialog is dismissed before anything else, so it closes on every outcome,
                // including a failure.
                progressDialog38.dismiss();
                // An empty labels list means the worker stopped before adding its placeholder, so
                // the lists keep the single placeholder set above.
                if (!labels.isEmpty()) {
                    cardTypeLabels.clear();
                    cardTypeLabels.addAll(labels);
                    cardTypeCodes.clear();
                    cardTypeCodes.addAll(codes);
                    cardLimits.clear();
                    cardLimits.addAll(limits);
                    cardValidityMonths.clear();
                    cardValidityMonths.addAll(months);
                }
                // The adapter is bound to cardTypeLabels itself, so refreshing it is what makes
                // the spinner show the copied entries.
                cardTypeAdapter.notifyDataSetChanged();
                // Within this loader only the catch block sets errorMessage.
                if (errorMessage != null) {
                    ((TextView) findViewById(R.id.strMsg)).setText(errorMessage);
                }
            }
        };
        // Shown before the worker starts and dismissed by the handler when the worker sends its
        // message.
        progressDialog38.show();
        new Thread() {
            @Override
            public void run() {
                HttpClient httpClient = null;
                try {
                    // Create a request object
                    requestXml = "<VSTLREQUEST><REQUESTTYPE>CARDTYPES</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>59</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><CUSTID>" + customerId + "</CUSTID><VALID>1</VALID>" + sessionTags + "</VSTLREQUEST>";
                    // As with the card request, the hash covers the XML before the checksum is
                    // appended to it.
                    checksum = sha512Safe(requestXml);
                    requestXml = appendChecksum(requestXml, checksum);
                    httpClient = new DefaultHttpClient();
                    HttpParams params = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(params, 120000);
                    // Connect and read timeouts are each two minutes.
                    HttpConnectionParams.setSoTimeout(params, 120000);
                    HttpPost request = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetCardTypeList");
                    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                    parameters.add(new BasicNameValuePair("strRequest", requestXml));
                    request.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
                    HttpEntity entity = httpClient.execute(request).getEntity();
                    if(entity != null) {
                        // The reply is upper-cased, so tag names such as COUNT and DESCR1 are
                        // matched in upper case.
                        responseXml = EntityUtils.toString(entity).toUpperCase();
                        if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            // An HTML error page sends the message with no entries and no error
                            // text, so the spinner keeps only its placeholder.
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    // Parse Response
                    if(responseXml.indexOf("VSTLRESPONSE") <= 0) {
                        // A reply where VSTLRESPONSE is absent, or found only at index 0, is
                        // treated like an error page.
                        handler.sendEmptyMessage(0);
                        return;
                    }
                    // Index 0 gets the placeholder, so entry i from the reply lands at spinner
                    // position i.
                    labels.add(0, getResources().getString(R.string.select1));
                    codes.add(0, "Select");
                    limits.add(0, "Select");
                    months.add(0, "Select");
                    // A nonzero result code leaves only the placeholder entry, and no error text
                    // is shown.
                    if(getTagValue(responseXml, "RESULTCODE").equals("0")) {
                        // With COUNT "2" the loop reads DESCR1, CODE1, LMTAMT1, EXPMNT1 and then
                        // the same tags with suffix 2, so each list ends with three items. A
                        // non-numeric COUNT throws after the placeholders were added, and the
                        // handler then copies just those.
                        int noCardTypes = Integer.parseInt(getTagValue(responseXml, "COUNT"));
                        for(int i = 1; i <= noCardTypes; i++) {
                            labels.add(i, getTagValue(responseXml, "DESCR"+i));
                            codes.add(i, getTagValue(responseXml, "CODE"+i));
                            limits.add(i, getTagValue(responseXml, "LMTAMT"+i));
                            months.add(i, getTagValue(responseXml, "EXPMNT"+i));
                        }
                    }
                    handler.sendEmptyMessage(0);
                    return;
                } catch(Exception e) {
                    e.printStackTrace();
                    // The placeholders may already be in the local lists when this runs, and the
                    // handler copies them if so.
                    errorMessage = getResources().getString(R.string.errMsg5);
                    handler.sendEmptyMessage(0);
                    return;
                } finally {
                    if (httpClient != null) {
                        // Runs on every exit path, so the connection manager is shut down once a
                        // client was made.
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
        }.start();
    }
    /** Called when the activity is first created. */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, so this call has to stay
        // above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.atmcardrequest, null);
        setContentView(contentView);
        Spinner accountnoSpinner = (Spinner) findViewById(R.id.accountno);
        accountAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, groupAccountNos);
        accountAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountnoSpinner.setAdapter(accountAdapter);
        accountnoSpinner.setClickable(true);
        accountnoSpinner.requestFocus(0);
        cardValidityView = (TextView)findViewById(R.id.cardvalidity);
        withdrawLimitView = (TextView)findViewById(R.id.withdrawlimit);
        // The placeholder is put in place before the adapter is built, so the spinner shows it
        // until the card types arrive.
        cardTypeLabels.clear();
        cardLimits.clear();
        cardValidityMonths.clear();
        cardTypeCodes.clear();
        cardTypeLabels.add(0, "Select");
        cardTypeCodes.add(0, "Select");
        cardLimits.add(0, "Select");
        cardValidityMonths.add(0, "Select");
        cardTypeSpinner = (Spinner) findViewById(R.id.cardtype);
        // Handing the adapter the cardTypeLabels list itself, not a copy, is what lets the
        // loader's handler change the spinner's entries.
        cardTypeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, cardTypeLabels);
        cardTypeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cardTypeSpinner.setAdapter(cardTypeAdapter);
        cardTypeSpinner.setClickable(true);
        cardTypeSpinner.requestFocus(0);
        cardTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Position 0 is the placeholder and blanks both fields. For example, position 1
                // with LMTAMT1 "5000" and EXPMNT1 "12" shows "5000" and "12 Months".
                withdrawLimitView.setText(position > 0 ? cardLimits.get(position) : "");
                cardValidityView.setText(position > 0 ? cardValidityMonths.get(position) + " Months" : "");
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        final TextView messageView = ((TextView) findViewById(R.id.strMsg));

        // The dialog must exist before loadCardTypes runs, because that method shows it straight
        // away.
        progressDialog38 = new ProgressDialog(this);
        progressDialog38.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog38.setTitle(R.string.bank_name);
        progressDialog38.setIndeterminate(true);
        progressDialog38.setIcon(R.drawable.icon);
        progressDialog38.setCancelable(false);
        // Starts the card type fetch only once the adapter, the list listener and the progress
        // dialog are ready.
        loadCardTypes();
        ImageView imageViewSignOff = (ImageView) findViewById(R.id.imageViewSignOut);
        imageViewSignOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // logout is inherited from SessionActivity.
                logout();
            }
        });
        ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
        imageViewHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home simply finishes this screen and returns to the previous one in the back
                // stack.
                finish();
            }
        });

        // A single builder is shared with the click listener, which sets a new message and calls
        // show for each validation failure.
        final AlertDialog.Builder messageDialogBuilder = new AlertDialog.Builder(this);
        messageDialogBuilder.setTitle(R.string.bank_name);
        messageDialogBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id){
                dialog.dismiss();
            }
        });

        final Button button = (Button) findViewById(R.id.button1);
        // The listener receives this activity to reach the card type spinner, the progress dialog
        // and the shared request fields.
        button.setOnClickListener(new CardRequestClickListener(this, accountnoSpinner, messageDialogBuilder, messageView));
    }

    /**
     * This and the lifecycle overrides below only delegate to the superclass.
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

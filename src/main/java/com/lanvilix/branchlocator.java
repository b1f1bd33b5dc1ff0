/*
 * Lets the user pick a state and then a city, and lists either bank branches or ATMs for that
 * city, depending on an integer passed in the launching intent. onCreate binds two spinners to
 * inherited name and code lists and fetches the states; picking a state fetches its cities, and
 * the submit button fetches the entries for the chosen city and draws each one as a block of table
 * rows. Each fetch builds an XML request on a new thread, appends a checksum, posts it as the form
 * field strRequest, and hands the result to the UI thread through a Handler created there. The
 * worker threads and handlers share requestXml, responseXml and errorMessage, and every code list
 * keeps a placeholder at index 0 so that spinner positions index it directly.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class branchlocator extends SessionActivity {
    /**
     * Overwritten by each worker thread: first the bare request, then the same request with its
     * checksum appended by appendChecksum.
     */
    private String requestXml = "";
    private String requestChecksum = "";
    /**
     * Written by worker threads and read by the handlers on the UI thread after the message
     * arrives. In the submit flow an empty string means success, and any text means the options
     * view stays up and shows that text.
     */
    String errorMessage;
    /**
     * Upper-cased copy of the last reply body. The submit handler reads COUNT and the numbered
     * entries from this field on the UI thread, so it must still hold the branch or ATM reply when
     * that handler runs.
     */
    String responseXml = null;
    TextView messageView;
    Spinner citySpinner;
    ArrayAdapter<String> stateAdapter;
    ArrayAdapter<String> cityAdapter;
    /**
     * Set on the UI thread before a fetch thread starts. The request builders read it on that
     * thread.
     */
    String selectedStateCode = "";
    String selectedCityCode = "";
    /**
     * Created in onCreate only when the network check passes. loadStates, loadCities and the
     * submit listener all call show() on it, so none of them may run before it exists.
     */
    ProgressDialog progressDialog;
    Integer stateLoadStatus;
    /**
     * Parsed from the intent extra in onCreate. 1 selects branches (request TYPE 1, branch
     * endpoint and title); any other value selects ATMs (TYPE 2, ATM endpoint).
     */
    Integer branchMode = 0;

    /**
     * Builds the ATMLIST request for selectedCityCode. A new random UUID makes UNIQUEREQNO differ
     * on every call, and currentUserId and sessionTags are inserted verbatim. The caller appends
     * the checksum.
     */
    private String buildAtmListRequest() {
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>ATMLIST</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<PROGID>88</PROGID>" +
                "<CHANNEL>IB</CHANNEL>" +
                "<SUBCHANNEL>IB</SUBCHANNEL>" +
                "<APPSERVLOG>APPHOST8</APPSERVLOG>" +
                "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
                "<CITYCODE>" + selectedCityCode + "</CITYCODE>" +
                sessionTags +
                "</VSTLREQUEST>";
    }

    /**
     * Same layout as the ATM request, differing only in REQUESTTYPE. The submit thread sends this
     * one when branchMode is 1.
     */
    private String buildBranchListRequest() {
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>BRANCHDETAILBYCITY</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<PROGID>88</PROGID>" +
                "<CHANNEL>IB</CHANNEL>" +
                "<SUBCHANNEL>IB</SUBCHANNEL>" +
                "<APPSERVLOG>APPHOST8</APPSERVLOG>" +
                "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
                "<CITYCODE>" + selectedCityCode + "</CITYCODE>" +
                sessionTags +
                "</VSTLREQUEST>";
    }

    /**
     * Builds the CITYLIST request for selectedStateCode. The two branches differ only in the TYPE
     * value, so the city list matches the mode the screen was opened in.
     */
    private String buildCityListRequest() {
        StringBuilder requestBuilder = new StringBuilder();
        // Read but not used; throws if the state list holds fewer than two codes
        final String firstStateCode = (stateCodeList.get(1));

        String accLocal;
        if (branchMode == 1) {
            accLocal = "1";

            requestBuilder.append(
                    "<VSTLREQUEST>" +
                            "<REQUESTTYPE>CITYLIST</REQUESTTYPE>" +
                            "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                            "<STATECODE>" + selectedStateCode + "</STATECODE>" +
                            "<PROGID>88</PROGID>" +
                            "<CHANNEL>IB</CHANNEL>" +
                            "<SUBCHANNEL>IB</SUBCHANNEL>" +
                            "<APPSERVLOG>APP1</APPSERVLOG>" +
                            "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
                            "<TYPE>" + accLocal + "</TYPE>" +
                            sessionTags +
                            "</VSTLREQUEST>"
            );
        }
        else
        {
            accLocal = "2";

            requestBuilder.append(
                    "<VSTLREQUEST>" +
                            "<REQUESTTYPE>CITYLIST</REQUESTTYPE>" +
                            "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                            "<STATECODE>" + selectedStateCode + "</STATECODE>" +
                            "<PROGID>88</PROGID>" +
                            "<CHANNEL>IB</CHANNEL>" +
                            "<SUBCHANNEL>IB</SUBCHANNEL>" +
                            "<APPSERVLOG>APP1</APPSERVLOG>" +
                            "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
                            "<TYPE>" + accLocal + "</TYPE>" +
                            sessionTags +
                            "</VSTLREQUEST>"
            );

        }

        return requestBuilder.toString();
    }

    /**
     * Fetches the cities of selectedStateCode into cityNameList (names) and cityCodeList (codes),
     * then rebinds the city spinner.
     */
    private void loadCities() {
        // Shown on the UI thread before the thread starts. Every exit path of the thread,
        // including the catch, sends exactly one message, and the handler for that message
        // dismisses the dialog.
        progressDialog.show();
        // The worker fills these local lists, and only the handler copies them into cityNameList
        // and cityCodeList on the UI thread, so the adapter's backing lists change only on that
        // thread.
        final List<String> cityNames = new ArrayList<String>();
        final List<String> cityCodes = new ArrayList<String>();
        final Handler fetchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                progressDialog.dismiss();
                // The lists stay empty when the thread returns before adding the placeholder: an
                // HTML page, a missing VSTLRESPONSE, a checksum mismatch or an exception. In those
                // cases the previous city list is kept and only the message changes.
                if (!cityNames.isEmpty()) {
                    cityNameList.clear();
                    cityNameList.addAll(cityNames);
                    cityCodeList.clear();
                    cityCodeList.addAll(cityCodes);
                }
                cityAdapter.notifyDataSetChanged();
                // Rebinding the adapter moves the spinner back to its first entry, the
                // placeholder, so a city picked under the previous state cannot stay selected.
                citySpinner.setAdapter(cityAdapter);
                // On success errorMessage is empty, which clears any earlier message.
                messageView.setText(errorMessage);
            }
        };
        final Thread fetchThread = new Thread() {
            @Override
            public void run() {
                HttpClient httpClient = null;
                try {
                    // Built on the worker thread, so it uses whatever selectedStateCode holds when
                    // the thread runs.
                    requestXml = buildCityListRequest();
                    // The checksum is taken over the request before appendChecksum adds it, and
                    // the next line attaches the result.
                    requestChecksum = sha512Safe(requestXml);
                    requestXml = appendChecksum(requestXml, requestChecksum);
                    // Null: with no reply the check below throws and the catch reports errMsg5.
                    responseXml = null;
                    httpClient = new DefaultHttpClient();
                    HttpParams httpParams = httpClient.getParams();
                    // Both limits are 120000 ms, which is two minutes for connecting and two
                    // minutes of read inactivity.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                    HttpConnectionParams.setSoTimeout(httpParams, 120000);
                    HttpPost httpPost = new HttpPost("https://mobile.bank.example/cbsmwwebservice/Accounts.asmx/GetCityList");
                    List<NameValuePair> paramList = new ArrayList<NameValuePair>();
                    paramList.add(new BasicNameValuePair("strRequest", requestXml));
                    // The XML is sent as one URL-encoded UTF-8 form field named strRequest.
                    httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    if (httpEntity != null) {
                        // The whole reply is upper-cased on arrival. Every tag name and entity
                        // matched below is therefore written in upper case, and the city names
                        // shown to the user come out in upper case as well.
                        responseXml = EntityUtils.toString(httpEntity).toUpperCase();



                        // A reply beginning with a DOCTYPE maps to errMsg1, and an HTML error page
                        // maps to errMsg2. Both stop before any parsing.
                        if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = responseXml.toUpperCase().startsWith("<!DOCTYPE") ? getResources().getString(R.string.errMsg1) : getResources().getString(R.string.errMsg2);
                            fetchHandler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    // indexOf returns -1 when the tag is absent, and this test also rejects a
                    // match at index 0. A normal reply such as "<VSTLRESPONSE>…" has the name at
                    // index 1 and passes.
                    if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
                        errorMessage = getResources().getString(R.string.errMsg3);
                        fetchHandler.sendEmptyMessage(0);
                        return;
                    }
                    // Escaped markup in the reply is turned back into real tags so that
                    // getXmlTagValue can find VSTLRESPONSE and VSTLCHECKSUM in the decoded text.
                    String decodedXml = replaceAllOccurrences(responseXml, "&LT;", "<");
                    decodedXml = replaceAllOccurrences(decodedXml, "&GT;", ">");
                    // &AMP; is decoded last so that an escaped sequence such as "&AMP;LT;" becomes
                    // the literal text "&LT;" and not a second "<". The entity names are upper
                    // case because the whole response was upper-cased on arrival.
                    decodedXml = replaceAllOccurrences(decodedXml, "&AMP;", "&");
                    // The expected checksum is recomputed over the VSTLRESPONSE element, rebuilt
                    // from its inner text, and compared case-insensitively with VSTLCHECKSUM. When
                    // that tag is absent the reply checksum is taken as "0", so such a reply fails
                    // unless sha512Safe itself returns "0".
                    String expectedChecksum = sha512Safe("<VSTLRESPONSE>" + getXmlTagValue(decodedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");
                    String actualChecksum = responseXml.indexOf("VSTLCHECKSUM") > 0
                            ? getXmlTagValue(decodedXml, "VSTLCHECKSUM") : "0";
                    if (!expectedChecksum.equalsIgnoreCase(actualChecksum)) {
                        errorMessage = getResources().getString(R.string.errMsg4);
                        fetchHandler.sendEmptyMessage(0);
                        return;
                    }

                    // The placeholder goes in first so that name i and code i land at index i.
                    // This keeps spinner positions aligned with cityCodeList.
                    cityNames.add(0, getResources().getString(R.string.select1));
                    cityCodes.add(0, "0");
                    // COUNT must parse as an int, otherwise NumberFormatException sends control to
                    // the catch and errMsg5. With COUNT 3 the lists become [select1, NAME1, NAME2,
                    // NAME3] and ["0", CODE1, CODE2, CODE3]. A COUNT of 0 leaves only the
                    // placeholder.
                    if (getTagValue(responseXml, "RESULTCODE").equals("0")) {
                        int count = Integer.parseInt(getTagValue(responseXml, "COUNT"));
                        for (int i = 1; i <= count; i++) {
                            cityNames.add(i, getTagValue(responseXml, "NAME" + i));
                            cityCodes.add(i, getTagValue(responseXml, "CODE" + i));
                        }
                        errorMessage = "";
                        fetchHandler.sendEmptyMessage(0);
                    } else {
                        // On a non-zero RESULTCODE the lists hold only the placeholder, so the
                        // handler replaces the city list with that single entry and shows the
                        // server's RESULTDESC.
                        errorMessage = getTagValue(responseXml, "RESULTDESC");
                        fetchHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    // Catches network errors, parse failures and the NullPointerException that a
                    // reply with no body causes.
                    e.printStackTrace();
                    errorMessage = getResources().getString(R.string.errMsg5);
                    fetchHandler.sendEmptyMessage(0);
                } finally {
                    // Each fetch creates its own client, and shutting down its connection manager
                    // releases that client's connections whichever path the thread took.
                    if (httpClient != null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
        };
        fetchThread.start();
    }
    /**
     * Loads states into stateNameList (names) and stateCodeList (codes), with the same
     * placeholder-at-0 layout as the cities. An HTML error page or a missing VSTLRESPONSE sets no
     * message, so messageView shows whatever errorMessage already held. A non-zero RESULTCODE
     * leaves only the placeholder.
     */
    private void loadStates() {
        progressDialog.show();
        final List<String> stateNames = new ArrayList<String>();
        final List<String> stateCodes = new ArrayList<String>();
        final Handler fetchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                if (!stateNames.isEmpty()) {
                    stateNameList.clear();
                    stateNameList.addAll(stateNames);
                    stateCodeList.clear();
                    stateCodeList.addAll(stateCodes);
                }
                stateAdapter.notifyDataSetChanged();
                messageView.setText(errorMessage);
            }
        };
        final Thread fetchThread = new Thread() {
            @Override
            public void run() {
                HttpClient httpClient = null;
                try {
                    // Like the city request, TYPE follows branchMode: 1 for branches, 2 otherwise.
                    // Unlike the city request, this one carries no USERIDLOG.
                    if (branchMode == 1) {
                        requestXml =
                                "<VSTLREQUEST>" +
                                        "<REQUESTTYPE>STATELIST</REQUESTTYPE>" +
                                        "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                                        "<PROGID>88</PROGID>" +
                                        "<CHANNEL>IB</CHANNEL>" +
                                        "<SUBCHANNEL>IB</SUBCHANNEL>" +
                                        "<APPSERVLOG>APP1</APPSERVLOG>" +
                                        "<TYPE>1</TYPE>" +
                                        sessionTags +
                                        "</VSTLREQUEST>";
                    }
                    else
                    {
                        requestXml =
                                "<VSTLREQUEST>" +
                                        "<REQUESTTYPE>STATELIST</REQUESTTYPE>" +
                                        "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                                        "<PROGID>88</PROGID>" +
                                        "<CHANNEL>IB</CHANNEL>" +
                                        "<SUBCHANNEL>IB</SUBCHANNEL>" +
                                        "<APPSERVLOG>APP1</APPSERVLOG>" +
                                        "<TYPE>2</TYPE>" +
                                        sessionTags +
                                        "</VSTLREQUEST>";
                    }
                    requestChecksum = sha512Safe(requestXml);
                    requestXml = appendChecksum(requestXml, requestChecksum);
                    pendingAccountType = "";
                    httpClient = new DefaultHttpClient();
                    HttpParams httpParams = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                    HttpConnectionParams.setSoTimeout(httpParams, 120000);
                    HttpPost httpPost = new HttpPost("https://mobile.bank.example/cbsmwwebservice/Accounts.asmx/GetStateList");
                    List<NameValuePair> paramList = new ArrayList<NameValuePair>();
                    paramList.add(new BasicNameValuePair("strRequest", requestXml));
                    httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    if (httpEntity != null) {
                        // Upper-cased like the other replies, so the tags read below are matched
                        // in upper case and the state names appear in upper case.
                        responseXml = EntityUtils.toString(httpEntity).toUpperCase();
                        if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            stateLoadStatus = 1;
                            fetchHandler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
                        stateLoadStatus = 1;
                        fetchHandler.sendEmptyMessage(0);
                        return;
                    }

                    // Same placeholder-at-0 layout as loadCities, so stateSpinner positions index
                    // stateCodeList directly. With COUNT 2 the codes become ["0", CODE1, CODE2].
                    stateNames.add(0, getResources().getString(R.string.select1));
                    stateCodes.add(0, "0");
                    if (getTagValue(responseXml, "RESULTCODE").equals("0")) {
                        int count = Integer.parseInt(getTagValue(responseXml, "COUNT"));
                        for (int i = 1; i <= count; i++) {
                            stateNames.add(i, getTagValue(responseXml, "NAME" + i));
                            stateCodes.add(i, getTagValue(responseXml, "CODE" + i));
                        }

                    }
                    // Sent on the success path and on a non-zero RESULTCODE alike. errorMessage is
                    // left as it was, so the handler shows whatever text it already held.
                    fetchHandler.sendEmptyMessage(0);
                    stateLoadStatus = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only this path sets a message for a failed state load. The handler keeps the
                    // old state list because stateNames is still empty at this point.
                    errorMessage = getResources().getString(R.string.errMsg5);
                    fetchHandler.sendEmptyMessage(0);
                } finally {
                    if (httpClient != null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
        };
        fetchThread.start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.branchlocator, null);
        setContentView(contentView);
        TextView titleLabel = (TextView) findViewById(R.id.strlabel);
        // The launching intent must carry this extra as a decimal string, because Integer.parseInt
        // throws on null or non-numeric text.
        String optionExtra = getIntent().getStringExtra("com.vstl.mwbanken.branchLoc");
        branchMode  = Integer.parseInt(optionExtra);
        Log.d("TAG", "OPTCAlled : " + optionExtra);
        titleLabel.setText(branchMode == 1 ? R.string.branchlocator : R.string.atm4);

        errorMessage = "";
        final FrameLayout resultView = (FrameLayout) findViewById(R.id.frameLayout1);
        final FrameLayout optionView = (FrameLayout) findViewById(R.id.frameLayout0);
        messageView = (TextView) findViewById(R.id.strMsg);
        final Spinner stateSpinner = (Spinner) findViewById(R.id.selectstate);
        // Backed by the inherited stateNameList, so the handler's clear and addAll on that list
        // appear in the spinner after notifyDataSetChanged.
        stateAdapter = new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_item, stateNameList);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(stateAdapter);
        stateSpinner.setClickable(true);
        stateSpinner.requestFocus(0);
        // The city list starts with only the placeholder, so no city can be picked until a state
        // has been chosen and its cities loaded.
        cityNameList.clear();
        cityNameList.add(0, getResources().getString(R.string.select1));
        cityCodeList.clear();
        cityCodeList.add(0, "0");
        citySpinner = (Spinner) findViewById(R.id.selectcity);
        cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cityNameList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);
        citySpinner.setClickable(true);
        citySpinner.requestFocus(0);
        // The selection view starts visible and the results view hidden. The submit handler swaps
        // them once a successful reply arrives.
        optionView.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
        ImageView btnLogout = (ImageView) findViewById(R.id.imageViewSignOut);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog(branchlocator.this);
            }
        });
        ImageView btnHome = (ImageView) findViewById(R.id.imageViewHome);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // With no network the method returns before the progress dialog, the state load, the state
        // listener and the submit listener are set up. Only the logout and home buttons then
        // respond.
        if (!isNetworkAvailable(branchlocator.this)) {
            errorMessage = getResources().getString(R.string.connotavailable);
            messageView.setText(errorMessage);
            return;
        }
        // The dialog is made non-cancelable, so the user waits until a handler dismisses it.
        progressDialog = new ProgressDialog(branchlocator.this);
        progressDialog.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog.setTitle(R.string.bank_name);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(R.drawable.icon);
        progressDialog.setCancelable(false);
        // Runs asynchronously: the state listener below is attached before the states arrive, and
        // the handler later refreshes stateAdapter on the UI thread.
        loadStates();
        // One builder is reused for every validation message. Each caller calls setMessage before
        // show, so the text always matches the current check.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(branchlocator.this);
        alertDialog.setTitle(R.string.bank_name);
        alertDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the placeholder. Choosing it resets the cities to the placeholder
                // alone instead of starting a fetch.
                if (position == 0) {
                    cityNameList.clear();
                    cityNameList.add(0, getResources().getString(R.string.select1));
                    cityCodeList.clear();
                    cityCodeList.add(0, "0");
                    cityAdapter.notifyDataSetChanged();
                    citySpinner.setAdapter(cityAdapter);
                } else {
                    // Spinner positions match stateCodeList indexes because both are built with the
                    // placeholder at 0.
                    selectedStateCode = stateCodeList.get(position);
                    loadCities();
                }
                // Any state selection returns to the options view and hides the previous results.
                optionView.setVisibility(View.VISIBLE);
                resultView.setVisibility(View.GONE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        Button submitBtn = (Button) findViewById(R.id.button1);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks compare the displayed text with the select1 string, ignoring case, so
                // the placeholder is detected by its label rather than by its position.
                if (stateSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select1))) {
                    alertDialog.setMessage(R.string.plsselectstate);
                    alertDialog.show();
                    stateSpinner.requestFocus(0);
                    return;
                }
                // Re-read from the current position because the listener may not have run for the
                // spinner's present selection.
                selectedStateCode = stateCodeList.get(stateSpinner.getSelectedItemPosition());
                if (citySpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select1))) {
                    alertDialog.setMessage(R.string.plsselectcity);
                    alertDialog.show();
                    citySpinner.requestFocus(0);
                    return;
                }
                // City positions index cityCodeList because loadCities keeps the placeholder at 0.
                // The request builders read this field on the worker thread.
                selectedCityCode = cityCodeList.get(citySpinner.getSelectedItemPosition());
                if (!isNetworkAvailable(branchlocator.this)) {
                    alertDialog.setMessage(R.string.connotavailable);
                    alertDialog.show();
                    return;
                }
                progressDialog.show();
                final Handler fetchHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        progressDialog.dismiss();
                        // The table is emptied on every reply so that results from an earlier
                        // submit never pile up, even when this reply is an error.
                        TableLayout table = (TableLayout) findViewById(R.id.accBalDetails);
                        table.removeAllViews();
                        // A non-empty errorMessage means a failure or a server RESULTDESC. The
                        // message is shown and the user stays on the selection view.
                        if (errorMessage.length() > 0) {
                            messageView.setText(errorMessage);
                            optionView.setVisibility(View.VISIBLE);
                            resultView.setVisibility(View.GONE);
                        } else {
                            resultView.setVisibility(View.VISIBLE);
                            optionView.setVisibility(View.GONE);
                            // COUNT is read on the UI thread from the reply the worker stored in
                            // responseXml. Entries are numbered from 1 up to this value.
                            int count = Integer.parseInt(getTagValue(responseXml, "COUNT".toUpperCase()));

                            // Each entry adds six rows: name, three address lines, phone and a
                            // blank separator, with grd1 and grd2 backgrounds alternating. Row ids
                            // are i times a per-row base and the label and value ids add 1 and 2,
                            // so for i = 2 the name row is 200 with ids 201 and 202.
                            for (int i = 1; i <= count; i++) {
                                TableRow row1 = new TableRow(branchlocator.this);
                                row1.setId(100 * i);
                                row1.setPadding(3, 3, 3, 3);
                                row1.setBackgroundColor(getResources().getColor(R.color.grd1));
                                TextView label1 = new TextView(branchlocator.this);
                                label1.setId(100 * i + 1);
                                label1.setText(R.string.Name);
                                label1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                label1.setTextColor(Color.parseColor("#000000"));
                                label1.setPadding(0, 0, 5, 0);
                                row1.addView(label1);
                                TextView value1 = new TextView(branchlocator.this);
                                value1.setId(100 * i + 2);
                                value1.setText(getTagValue(responseXml, "NAME" + i));
                                value1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                value1.setTextColor(Color.parseColor("#000000"));
                                row1.addView(value1);
                                table.addView(row1, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));

                                TableRow row2 = new TableRow(branchlocator.this);
                                row2.setId(1000 * i);
                                row2.setPadding(3, 3, 3, 3);
                                row2.setBackgroundColor(getResources().getColor(R.color.grd2));
                                TextView label2 = new TextView(branchlocator.this);
                                label2.setId(1000 * i + 1);
                                label2.setText(R.string.address1);
                                label2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                label2.setTextColor(Color.parseColor("#000000"));
                                label2.setPadding(0, 0, 5, 0);
                                row2.addView(label2);
                                TextView value2 = new TextView(branchlocator.this);
                                value2.setId(1000 * i + 2);
                                value2.setText(getTagValue(responseXml, "ADDRESS1" + i));
                                value2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                value2.setTextColor(Color.parseColor("#000000"));
                                row2.addView(value2);
                                table.addView(row2, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));

                                TableRow row3 = new TableRow(branchlocator.this);
                                row3.setId(10000 * i);
                                row3.setPadding(3, 3, 3, 3);
                                row3.setBackgroundColor(getResources().getColor(R.color.grd1));
                                TextView label3 = new TextView(branchlocator.this);
                                label3.setId(10000 * i + 1);
                                label3.setText(R.string.address2);
                                label3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                label3.setTextColor(Color.parseColor("#000000"));
                                label3.setPadding(0, 0, 5, 0);
                                row3.addView(label3);
                                TextView value3 = new TextView(branchlocator.this);
                                value3.setId(10000 * i + 2);
                                value3.setText(getTagValue(responseXml, "ADDRESS2" + i));
                                value3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                value3.setTextColor(Color.parseColor("#000000"));
                                row3.addView(value3);
                                table.addView(row3, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));

                                TableRow row4 = new TableRow(branchlocator.this);
                                row4.setId(100000 * i);
                                row4.setPadding(3, 3, 3, 3);
                                row4.setBackgroundColor(getResources().getColor(R.color.grd2));
                                TextView label4 = new TextView(branchlocator.this);
                                label4.setId(100000 * i + 1);
                                label4.setText(R.string.address3);
                                label4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                label4.setTextColor(Color.parseColor("#000000"));
                                label4.setPadding(0, 0, 5, 0);
                                row4.addView(label4);
                                TextView value4 = new TextView(branchlocator.this);
                                value4.setId(100000 * i + 2);
                                value4.setText(getTagValue(responseXml, "ADDRESS3" + i));
                                value4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                value4.setTextColor(Color.parseColor("#000000"));
                                row4.addView(value4);
                                table.addView(row4, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));

                                TableRow row5 = new TableRow(branchlocator.this);
                                row5.setId(750000 * i);
                                row5.setPadding(3, 3, 3, 3);
                                row5.setBackgroundColor(getResources().getColor(R.color.grd1));
                                TextView label5 = new TextView(branchlocator.this);
                                label5.setId(750000 * i + 1);
                                label5.setText(R.string.phoneno);
                                label5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                label5.setTextColor(Color.parseColor("#000000"));
                                label5.setPadding(0, 0, 5, 0);
                                row5.addView(label5);
                                TextView value5 = new TextView(branchlocator.this);
                                value5.setId(750000 * i + 2);
                                value5.setText(getTagValue(responseXml, "PHONEA" + i));
                                value5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                value5.setTextColor(Color.parseColor("#000000"));
                                row5.addView(value5);
                                table.addView(row5, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));

                                TableRow row6 = new TableRow(branchlocator.this);
                                row6.setId(850000 * i);
                                row6.setPadding(3, 3, 3, 3);
                                // The separator row uses white, empty text on a white background,
                                // which only adds space between entries.
                                row6.setBackgroundColor(Color.WHITE);
                                TextView label6 = new TextView(branchlocator.this);
                                label6.setId(850000 * i + 1);
                                label6.setText("");
                                label6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                label6.setTextColor(Color.WHITE);
                                label6.setPadding(0, 0, 5, 0);
                                row6.addView(label6);
                                TextView value6 = new TextView(branchlocator.this);
                                value6.setId(850000 * i + 2);
                                value6.setText("");
                                value6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                value6.setTextColor(Color.WHITE);
                                row6.addView(value6);
                                table.addView(row6, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                            }

                            // A successful render clears any earlier error text.
                            messageView.setText("");
                        }
                    }
                };
                final Thread fetchThread = new Thread() {
                    @Override
                    public void run() {
                        HttpClient httpClient = null;
                        try {
                            // The mode decides both the request type here and the endpoint below,
                            // so a branch request always goes to the branch endpoint and an ATM
                            // request to the ATM one.
                            requestXml = branchMode == 1 ? buildBranchListRequest() : buildAtmListRequest();
                            requestChecksum = sha512Safe(requestXml);
                            requestXml = appendChecksum(requestXml, requestChecksum);
                            // Cleared before sending so that a message left by an earlier fetch is
                            // not taken as a failure when this reply succeeds.
                            errorMessage = "";
                            // Null: with no reply the decoding below throws and the catch reports
                            // errMsg5.
                            responseXml = null;
                            httpClient = new DefaultHttpClient();
                            HttpParams httpParams = httpClient.getParams();
                            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                            HttpConnectionParams.setSoTimeout(httpParams, 120000);
                            String apiUrl = branchMode == 1
                                    ? "https://mobile.bank.example/cbsmwwebservice/Accounts.asmx/GetBranchDetailsByCity"
                                    : "https://mobile.bank.example/cbsmwwebservice/Accounts.asmx/GetAMTList";
                            HttpPost httpPost = new HttpPost(apiUrl);
                            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
                            paramList.add(new BasicNameValuePair("strRequest", requestXml));
                            httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
                            HttpResponse httpResponse = httpClient.execute(httpPost);
                            HttpEntity httpEntity = httpResponse.getEntity();
                            if (httpEntity != null) {
                                responseXml = EntityUtils.toString(httpEntity).toUpperCase();
                                if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                                    errorMessage = responseXml.toUpperCase().startsWith("<!DOCTYPE") ? getResources().getString(R.string.errMsg1) : getResources().getString(R.string.errMsg2);
                                    fetchHandler.sendEmptyMessage(0);
                                    return;
                                }
                            }
                            // Decoded in the same order as in loadCities, and only so the checksum
                            // check can find the element. The handler later reads its fields from
                            // the raw upper-cased responseXml.
                            String decodedXml = replaceAllOccurrences(responseXml, "&LT;", "<");
                            decodedXml = replaceAllOccurrences(decodedXml, "&GT;", ">");
                            // &AMP; stays last for the same reason as in loadCities: decoding it
                            // first would turn "&AMP;GT;" into ">".
                            decodedXml = replaceAllOccurrences(decodedXml, "&AMP;", "&");
                            String expectedChecksum = sha512Safe("<VSTLRESPONSE>" + getXmlTagValue(decodedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");
                            String actualChecksum = responseXml.indexOf("VSTLCHECKSUM") > 0
                                    ? getXmlTagValue(decodedXml, "VSTLCHECKSUM") : "0";
                            // A mismatch sets errMsg4, and the handler then stays on the selection
                            // view without building the table.
                            if (!expectedChecksum.equalsIgnoreCase(actualChecksum)) {
                                errorMessage = getResources().getString(R.string.errMsg4);
                                fetchHandler.sendEmptyMessage(0);
                                return;
                            }
                            // With RESULTCODE 0 errorMessage stays empty, which tells the handler
                            // to build the table from responseXml. Any other code shows
                            // RESULTDESC.
                            if (getTagValue(responseXml, "RESULTCODE").equals("0")) {
                                errorMessage = "";
                                fetchHandler.sendEmptyMessage(0);
                            } else {
                                errorMessage = getTagValue(responseXml, "RESULTDESC");
                                fetchHandler.sendEmptyMessage(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorMessage = getResources().getString(R.string.errMsg5);
                            fetchHandler.sendEmptyMessage(0);
                        } finally {
                            if (httpClient != null) {
                                httpClient.getConnectionManager().shutdown();
                            }
                        }
                    }
                };
                fetchThread.start();
            }
        });
    }
    /**
     * Like the other lifecycle overrides here, this one only calls the SessionActivity
     * implementation.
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

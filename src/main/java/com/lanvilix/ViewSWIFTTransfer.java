/*
 * Shows the customer's transfer request list, fetched once from the server each time the screen is
 * created. The request XML is built, run through sha512Safe, and the result is added with
 * appendChecksum before the XML is posted as the form field strRequest on a worker thread. A
 * successful reply is split into one map per numbered request and sent as the message object to
 * updateHandler, which runs on the UI thread and appends the rows to the list backing
 * swiftAdapter. Failures set errorDescription instead, which the Handler shows in an alert.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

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
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ViewSWIFTTransfer extends SessionActivity {

    private final static String logTag = ViewSWIFTTransfer.class.getSimpleName();

    private ListView swiftListView;
    private ProgressDialog progressDialog33;
    Handler updateHandler;
    AlertDialog.Builder alertBuilder;
    EftListAdapter swiftAdapter;
    /**
     * When non-null at the time updateHandler runs, its text is shown in an alert.
     */
    String errorDescription;
    /**
     * List backing swiftAdapter; rows are appended in place so the adapter sees them after
     * notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> requests = new ArrayList<HashMap<String, String>>();
    private String requestXml = "";
    private String requestHash = "";
    String responseXml = null;

    /**
     * CUSTID carries customerId, and USERIDLOG carries currentUserId.
     */
    private String buildRequestListXml(){

        // Each call gets a new random UNIQUEREQNO; USERIDLOG and CUSTID come from inherited fields
        // and sessionTags close the request.
        return "<VSTLREQUEST><REQUESTTYPE>GETOTTREQUESTLIST</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<PROGID>78</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" + currentUserId + "</USERIDLOG><CUSTID>" + customerId + "</CUSTID>" +
                "<TYPE>99</TYPE>" +
                sessionTags + "</VSTLREQUEST>";
    }

    private void fetchRequestList() {

        progressDialog33.show();

        // Created on the UI thread that calls fetchRequestList, so handleMessage may touch the
        // dialog, adapter and alert. Rows arrive only on success; every path dismisses the dialog
        // and refreshes the adapter.
        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                progressDialog33.dismiss();
                if (msg.obj != null) {
                    requests.addAll((ArrayList<HashMap<String, String>>) msg.obj);
                }
                swiftAdapter.notifyDataSetChanged();
                if (errorDescription != null) {
                    alertBuilder.setMessage(errorDescription);
                    alertBuilder.show();
                }
            }
        };

        new Thread() {
            public void run() {

                // The checksum is computed over the plain XML first and then appended, so it
                // covers the request as built.
                requestXml = buildRequestListXml();
                requestHash = sha512Safe(requestXml);
                requestXml = appendChecksum(requestXml, requestHash);

                HttpClient httpclient = null;
                try {
                    httpclient = new DefaultHttpClient();
                    HttpParams httpParams = httpclient.getParams();
                    // Both the connect and socket read timeouts are 120000 ms, two minutes.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                    HttpConnectionParams.setSoTimeout(httpParams, 120000);
                    HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetOTTRequestList");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    // The XML is sent form-encoded in UTF-8 under the single field strRequest.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();

                    if (entity != null) {
                        responseXml = EntityUtils.toString(entity);
                        // The whole reply is upper-cased, so the uppercase tag names looked up
                        // below match whatever case the server used.
                        responseXml = responseXml.toUpperCase();

                        // A reply that is an HTML page is treated as a server error with no rows.
                        if (responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
                                responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorDescription = getResources().getString(R.string.errMsg5);
                            updateHandler.sendEmptyMessage(0);
                            return;
                        }//end if
                    }//end if

                    // RESULTCODE 0 means success; anything else shows the server's RESULTDESC.
                    if(getTagValue(responseXml, "RESULTCODE").equals("0")){
                        int pendingIn = 0;
                        // A non-numeric COUNT throws here and the catch below turns it into the
                        // generic errMsg5 message.
                        pendingIn = Integer.parseInt(getTagValue(responseXml, "COUNT"));

                        // c runs from 1 while i runs from 0, so a COUNT of 3 reads tags suffixed
                        // 1, 2 and 3.
                        int c = 1;
                        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
                        for( int i = 0; i < pendingIn; i++) {
                            HashMap<String, String> tmp = new HashMap<String, String>();
                            tmp.put("REQUESTNO", getTagValue(responseXml, "REQUESTNO"+c));
                            tmp.put("REQUESTDATE", getTagValue(responseXml, "REQUESTDATE"+c));
                            tmp.put("REFNO", getTagValue(responseXml, "REFNO"+c));
                            tmp.put("ACNO", getTagValue(responseXml, "ACNO"+c));
                            tmp.put("CURRENCY", getTagValue(responseXml, "CURRENCY"+c));
                            tmp.put("AMOUNT", getTagValue(responseXml, "AMOUNT"+c));
                            tmp.put("REQSTATUS", getTagValue(responseXml, "REQSTATUS"+c));
                            c = c + 1;
                            rows.add(tmp);
                        }//end for

                        // The rows travel as msg.obj, which the Handler appends to requests.
                        updateHandler.obtainMessage(0, rows).sendToTarget();

                    }else{
                        errorDescription = getTagValue(responseXml, "RESULTDESC");
                        updateHandler.sendEmptyMessage(0);
                    }//end if

                } catch (Exception e) {
                    e.printStackTrace();
                    errorDescription = getResources().getString(R.string.errMsg5);
                    updateHandler.sendEmptyMessage(0);
                } finally {
                    // Runs on every path, including the early return for an HTML reply, releasing
                    // the client's connections.
                    if (httpclient != null) {
                        httpclient.getConnectionManager().shutdown();
                    }
                }//end try
            }//end run
        }.start();
    }//end fetchRequestList

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_view_transfer_swift);

        progressDialog33 = new ProgressDialog(this);
        progressDialog33.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog33.setIndeterminate(true);
        progressDialog33.setCancelable(false);


        //Alert Dialog
        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.app_name);
        alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Cleared before the adapter is attached, so the list starts empty on each onCreate.
        requests.clear();
        swiftListView = (ListView) findViewById(R.id.mListViewSwiftTransfer);
        swiftAdapter = new EftListAdapter(this, requests);
        swiftListView.setAdapter(swiftAdapter);

        ImageView signOut = (ImageView) findViewById(R.id.imageViewSignOut);
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog(ViewSWIFTTransfer.this);
            }
        });

        ImageView homeButton = (ImageView) findViewById(R.id.imageViewHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home closes this screen directly, with no confirmation.
                finish();
            }
        });

        fetchRequestList();
    }
}

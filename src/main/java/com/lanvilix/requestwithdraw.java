/*
 * Loads a list of authority-group members from a web service, shows them in a spinner, and hands
 * the spinner and the entered amount and reason to a submit listener. onCreate starts a background
 * thread running loadAuthorityGroups, then spins until that thread sets loadStatus to 1. After
 * that it binds the spinner to the shared static pickerLabels list the thread filled.
 * loadAuthorityGroups sends a signed XML request, checks the response's checksum, and parses
 * members into pickerLabels and pickerValues, which stay index-aligned. buildAddMemberRequest
 * composes a second request from the accountNo, groupCode and amount fields, escaping each value
 * first.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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

public class requestwithdraw extends SessionActivity {
    /**
     * Becomes 1 when loading ends, whether by success, rejection or exception. It is volatile so
     * that the waiting loop in onCreate sees the background thread's write.
     */
    volatile Integer loadStatus = 0;
    ArrayAdapter<String> spinnerAdapter;
    ProgressDialog waitDialog;

    String requestXml = "";
    String signature = "";
    String response = null;
    String statusMessage = null;
    String accountNo = null;
    String groupCode = null;
    String amount = null;

    /**
     * Escapes the three XML-special characters so that field values cannot break the request
     * markup. The & is replaced first, otherwise the & inside the later &lt; and &gt; would be
     * escaped again. Example: a<b&c becomes a&lt;b&amp;c. A null value passes through and then
     * concatenates as the text null.
     */
    private static String xmlText(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Each call embeds a freshly generated UUID as its request number. The currency is fixed to
     * INR, and the session tags go last inside the root element.
     */
    final String buildAddMemberRequest() {
        return "<VSTLREQUEST>" +
               "<REQUESTTYPE>ADDMEMBERCREDITREQUEST</REQUESTTYPE>" +
               "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
               "<ACNO>" + xmlText(accountNo) + "</ACNO>" +
               "<GROUPALPHACODE>" + xmlText(groupCode) + "</GROUPALPHACODE>" +
               "<AMOUNT>" + xmlText(amount) + "</AMOUNT>" +
               "<CURRENCY>INR</CURRENCY>" +
               sessionTags +
               "</VSTLREQUEST>";
    }

    private void loadAuthorityGroups() throws IOException {
        System.out.println("WC");
        requestXml = "<VSTLREQUEST>" +
                     "<REQUESTTYPE>GETCOUNTFORAUTHORITYTYPE</REQUESTTYPE>" +
                     "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                     "<CHANNEL>MB</CHANNEL>" +
                     "<SUBCHANNEL>MB</SUBCHANNEL>" +
                     "<CUSTID>" + SessionActivity.customerId + "</CUSTID>" +
                     "<OPTION>2</OPTION>" +
                     sessionTags +
                     "</VSTLREQUEST>";
        // The digest from sha512Safe is computed over the unsigned XML before appendChecksum
        // attaches it, so the digest does not cover itself.
        signature = SessionActivity.sha512Safe(requestXml);
        requestXml = SessionActivity.appendChecksum(requestXml, signature);

        HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        // Both the connect timeout and the read timeout are 120000 ms, which is two minutes, and
        // the UI thread in onCreate can wait that long.
        HttpConnectionParams.setConnectionTimeout(params, 120000);
        HttpConnectionParams.setSoTimeout(params, 120000);

        HttpPost post = new HttpPost(
                "https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/GetCountForAuthorityType");
        List parameters = new ArrayList();
        parameters.add(new BasicNameValuePair("strRequest", requestXml));
        // The whole signed XML travels as one UTF-8 URL-encoded form field named strRequest.
        post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

        HttpEntity entity;
        try {
            // The body is uppercased once here, so every later tag and entity lookup uses
            // uppercase names such as &LT;.
            entity = client.execute(post).getEntity();
            if (entity != null)
                response = EntityUtils.toString(entity).toUpperCase();
        } finally {
            // Shutting down the connection manager in finally releases the connection even when
            // execute throws. That exception still propagates to the caller's catch.
            client.getConnectionManager().shutdown();
        }
        // HTML error pages returned by the server are rejected before any XML parsing.
        if (entity != null) {
            if (response.toUpperCase().startsWith("<!DOCTYPE")
                || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                loadStatus = 1;
                return;
            }
        }
        // The tag must appear after the first character. A body starting with <VSTLRESPONSE> finds
        // it at index 1 and passes, while an absent tag gives -1 and stops loading here.
        if (response.indexOf("VSTLRESPONSE") <= 0) {
            loadStatus = 1;
            return;
        }

        // Unescaping &LT; and &GT; before &AMP; keeps an escaped sequence such as &AMP;LT; from
        // collapsing all the way to <; it ends as &LT; instead.
        String decoded = SessionActivity.replaceAllOccurrences(response, "&LT;", "<");
        decoded = SessionActivity.replaceAllOccurrences(decoded, "&GT;", ">");
        decoded = SessionActivity.replaceAllOccurrences(decoded, "&AMP;", "&");
        String responseBody = SessionActivity.getXmlTagValue(decoded, "VSTLRESPONSE");
        // The digest of the response is compared with the one received
        if (!SessionActivity.sha512Safe("<VSTLRESPONSE>" + responseBody + "</VSTLRESPONSE>")
                .equalsIgnoreCase(SessionActivity.getXmlTagValue(decoded, "VSTLCHECKSUM"))) {
            // A digest mismatch leaves the picker lists as they were and only ends loading.
            loadStatus = 1;
            return;
        }

        // Both lists are cleared and reseeded with a placeholder at index 0, the select1 label
        // paired with value 0. Real members therefore start at index 1, and labels and values stay
        // aligned by position.
        SessionActivity.pickerLabels.clear();
        SessionActivity.pickerLabels.add(0, getResources().getString(R.string.select1));
        SessionActivity.pickerValues.clear();
        SessionActivity.pickerValues.add(0, "0");

        // The result code and member fields are read from the uppercased response, not from the
        // decoded copy.
        String resultCode = SessionActivity.getTagValue(response, "RESULTCODE");
        // Any result code other than 0 leaves only the placeholder entry in both lists.
        if (resultCode.equals("0")) {
            int count = Integer.parseInt(SessionActivity.getTagValue(response, "MEMBERCOUNT"));
            String memberList = SessionActivity.getTagValue(response, "MEMBERLIST");
            if (count > 0) {
                // Entries are separated by '|', each one is "accountNo^name"
                String[] members = memberList.split("\\|");
                for (int i = 0; i <= members.length - 1; i++) {
                    // Example: the member list 123^ALPHA|456^BETA yields the labels select1,
                    // ALPHA, BETA and the values 0, 123, 456. The name goes to the label list and
                    // the account number to the value list.
                    String[] fields = members[i].split("\\^");
                    SessionActivity.pickerLabels.add(fields[1]);
                    SessionActivity.pickerValues.add(fields[0]);
                }
            }
        }
        // Set on the success path so that the waiting loop in onCreate can continue.
        loadStatus = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(host()).inflate(R.layout.requestwithdrawl, null);
        setContentView(view);

        // Reset before the thread starts, so the loop below waits for this load and not a previous
        // one.
        loadStatus = 0;

        final TextView statusText = (TextView)findViewById(R.id.strMsg);
        final EditText amountField = (EditText)findViewById(R.id.eAmount);
        final EditText reasonField = (EditText)findViewById(R.id.eReason);
        final Spinner groupSpinner = (Spinner)findViewById(R.id.egrpCode);

        Thread loadThread = new Thread() {
            @Override
            public void run() {
                try {
                    loadAuthorityGroups();
                } catch (Exception e) {
                    statusText.setText(R.string.errMsg5);
                    // Set here as well, because an exception skips the assignments inside
                    // loadAuthorityGroups and the loop below would otherwise never exit.
                    loadStatus = 1;
                }
            }
        };
        loadThread.start();

        // Wait until the member list has been loaded
        while (loadStatus < 1) { }

        // The adapter wraps the same static pickerLabels list the load filled, so each spinner
        // position lines up with the same index in pickerValues.
        spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SessionActivity.pickerLabels);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groupSpinner.setAdapter(spinnerAdapter);
        groupSpinner.setClickable(true);
        groupSpinner.requestFocus(0);

        // These fields start empty each time the screen is created.
        statusMessage = "";
        accountNo = "";
        groupCode = "";

        waitDialog = new ProgressDialog(host());
        waitDialog.setMessage(getResources().getString(R.string.waitMsg));
        waitDialog.setTitle(R.string.bank_name);
        waitDialog.setIndeterminate(true);
        waitDialog.setIcon(R.drawable.icon);
        // Not cancelable, so the user cannot dismiss it with back while it is showing.
        waitDialog.setCancelable(false);

        ImageView signOutButton = (ImageView)findViewById(R.id.imageViewSignOut);
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(requestwithdraw.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
                // Sleeps four times for 50 ms, 200 ms in all, so the toast can appear, then kills
                // the whole process. The kill sits in finally, so an interrupt still ends the
                // process.
                Thread timerThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            int waited = 0;
                            while (waited < 200) {
                                sleep(50);
                                waited += 50;
                            }
                        } catch (InterruptedException e) {
                        } finally {
                            Process.killProcess(Process.myPid());
                        }
                    }
                };
                timerThread.start();
            }
        });

        ImageView homeButton = (ImageView)findViewById(R.id.imageViewHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home goes through the host's back handling rather than starting another screen.
                host().onBackPressed();
            }
        });

        // Passed to the submit listener below. Its only button, OK, just dismisses the dialog.
        AlertDialog.Builder errDialog = new AlertDialog.Builder(host());
        errDialog.setTitle(R.string.bank_name);
        errDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Button submitBtn = (Button)findViewById(R.id.button1);
        // The listener gets this activity, the spinner, the dialog builder, both input fields and
        // the status view.
        submitBtn.setOnClickListener(new SubmitClickListener18(this, groupSpinner, errDialog, amountField, reasonField, statusText));
    }

    /**
     * The lifecycle overrides from here on add no behaviour of their own; each only calls the
     * SessionActivity version.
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

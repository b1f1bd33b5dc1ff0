/*
 * Runs a screen where a signed-in user changes either the login password or the transaction
 * password, chosen by an int extra in the starting intent. Tapping the button runs
 * ConfirmClickListener, which checks the three fields, shows a progress dialog and starts
 * RequestThread. That thread builds the request XML, adds a checksum, posts it and checks the
 * reply. It writes the outcome into the activity's statusMessage and succeeded fields, then posts
 * an empty message. ResultHandler handles that message on the UI thread: it dismisses the dialog,
 * shows the status and, on success, offers an OK button that logs out.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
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

public class changepassword extends SessionActivity {

    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    /**
     * Holds the outgoing request, replaced twice per attempt by RequestThread: first with the bare
     * XML, then with the version that has the checksum appended.
     */
    String requestXml = "";
    String checksum = "";
    String responseBody = null;
    /**
     * Written by the background thread and read by ResultHandler after the message arrives, so the
     * value is only complete once the handler runs.
     */
    String statusMessage = null;
    ProgressDialog progressDialog51;

    /**
     * Set to true only by RequestThread when the result code is "0"; ResultHandler reads it to
     * decide whether to show the success dialog.
     */
    Boolean succeeded = false;
    /**
     * Zero means the login password and any other value means the transaction password, both here
     * and when choosing the PINTYPE.
     */
    Integer passwordType = 0;

    /**
     * Builds the request by string concatenation, with a fresh random UUID as the request number
     * on each call. RequestThread hashes exactly this returned string before appending the
     * checksum, so it must not change between hashing and sending.
     */
    final String buildRequestXml(String oldPin, String newPin) {

        String reqXml = "";
        reqXml = "<VSTLREQUEST><REQUESTTYPE>CHANGEPASSWORD</REQUESTTYPE>";
        reqXml += "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
        reqXml += "<PROGID>1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>";
        reqXml += "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>";

        // PINTYPE 1 is the login password, 2 the transaction password
        if (passwordType == 0) {
            // Only a value of 0 takes this branch; an extra of 1, or any other non-zero value,
            // sends PINTYPE 2.
            reqXml += "<OLDPIN>" + xorEncodeBase64(oldPin) + "</OLDPIN>" + "<NEWPIN>" + xorEncodeBase64(newPin) + "</NEWPIN>" + "<PINTYPE>1</PINTYPE>";
        } else {
            reqXml += "<OLDPIN>" + xorEncodeBase64(oldPin) + "</OLDPIN>" + "<NEWPIN>" + xorEncodeBase64(newPin) + "</NEWPIN>" + "<PINTYPE>2</PINTYPE>";
        }

        reqXml += "<BANKNAME>" + customerBranchName + "</BANKNAME><EMAILID>" + custEmailId + "</EMAILID>";
        reqXml += "<CELLNO>" + customerMobileNo + "</CELLNO>";
        reqXml += "<PROVIDER>" + "1" + "</PROVIDER>";
        reqXml += "<CUSTID>" + customerId + "</CUSTID>";
        reqXml += sessionTags + "</VSTLREQUEST>";

        return reqXml;
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final LayoutInflater factory = LayoutInflater.from(this);
        final View changepasswordview = factory.inflate(R.layout.changepassword, null);
        setContentView(changepasswordview);

        final TextView strlabel = (TextView) findViewById(R.id.strlabel);
        final TextView strMsg = (TextView) findViewById(R.id.strMsg);
        final EditText oldpassword = (EditText) findViewById(R.id.oldpassword);
        final EditText newpassword = (EditText) findViewById(R.id.newpassword);
        final EditText confirmpassword = (EditText) findViewById(R.id.confirmpassword);
        Button button1 = (Button) findViewById(R.id.button1);

        Intent intent = getIntent();
        // A missing extra gives 0, so the screen defaults to the login password.
        passwordType = intent.getIntExtra("com.vstl.mwbanken.chgPwd", 0);

        if (passwordType == 0) {
            strlabel.setText(R.string.changeloginpassword);
        } else {
            strlabel.setText(R.string.changetransactionpassword);
        }

        // The dialog is indeterminate and cannot be cancelled. It closes only when ResultHandler
        // dismisses it, and every return in RequestThread.run is preceded by a message send.
        progressDialog51 = new ProgressDialog(this);
        progressDialog51.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog51.setTitle(R.string.bank_name);
        progressDialog51.setIndeterminate(true);
        progressDialog51.setIcon(R.drawable.icon);
        progressDialog51.setCancelable(false);


        ImageView signOutImage = (ImageView) findViewById(R.id.imageViewSignOut);
        signOutImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showExitDialog(changepassword.this);
            }
        });

        ImageView homeImage = (ImageView) findViewById(R.id.imageViewHome);
        homeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // One builder is shared by every validation message; setMessage overwrites the previous
        // text before each show, so only the current problem is displayed.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.bank_name);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // The listener receives the fields and the shared builder explicitly, because the nested
        // classes are static and have no implicit reference to this activity.
        button1.setOnClickListener(new ConfirmClickListener(this, oldpassword, builder, newpassword, confirmpassword, strMsg));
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
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * All nested classes reach the activity through chained owner fields. For example, owner.owner
     * from a handler is this listener's owner, the activity.
     */
    private static class ConfirmClickListener implements View.OnClickListener {

        final changepassword owner;
        final EditText oldPasswordField;
        final AlertDialog.Builder builder;
        final EditText newPasswordField;
        final EditText confirmPasswordField;
        final TextView statusView;

        ConfirmClickListener(changepassword owner, EditText oldPasswordField, AlertDialog.Builder builder, EditText newPasswordField, EditText confirmPasswordField, TextView statusView) {
            this.owner = owner;
            this.oldPasswordField = oldPasswordField;
            this.builder = builder;
            this.newPasswordField = newPasswordField;
            this.confirmPasswordField = confirmPasswordField;
            this.statusView = statusView;
        }

        /**
         * The checks run in order and only the first failure is reported. For example, old "abc",
         * new "ABC" and confirm "xyz" stops at the same-password check, because that comparison
         * ignores case, before the confirm mismatch is reached.
         */
        public void onClick(View view) {

            if (oldPasswordField.getText().toString().length() == 0) {
                builder.setMessage(R.string.plsenteroldpassword);
                builder.show();
                oldPasswordField.requestFocus();
                return;
            } else if (newPasswordField.getText().toString().length() == 0) {
                builder.setMessage(R.string.plsenternewpassword);
                builder.show();
                newPasswordField.requestFocus();
                return;
            } else if (confirmPasswordField.getText().toString().length() == 0) {
                builder.setMessage(R.string.plsenterconfirmpassword);
                builder.show();
                confirmPasswordField.requestFocus();
                return;
            } else if (oldPasswordField.getText().toString().equalsIgnoreCase(newPasswordField.getText().toString())) {
                builder.setMessage(R.string.oldnewpasswordcannotbesame);
                builder.show();
                confirmPasswordField.requestFocus();
                return;
            } else if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                builder.setMessage(R.string.newandconfirmpasswordsame);
                builder.show();
                confirmPasswordField.requestFocus();
                return;
            } else {
                if (!SessionActivity.isNetworkAvailable(owner)) {
                    builder.setMessage(R.string.connotavailable);
                    builder.show();
                } else {
                    // Shows whatever statusMessage held before the request starts; RequestThread
                    // clears it only after the thread begins.
                    statusView.setText(owner.statusMessage);
                    owner.progressDialog51.show();
                    // The handler is built here, on the UI thread, so it is bound to the main
                    // looper, and its handleMessage may safely touch views.
                    ResultHandler handler = new ResultHandler(this);
                    new RequestThread(this, handler).start();
                }
            }
        }
    }

    /**
     * handleMessage ignores the message's contents and takes everything from the activity's
     * fields, so those fields must be set before each send.
     */
    private static class ResultHandler extends Handler {

        final ConfirmClickListener owner;

        ResultHandler(ConfirmClickListener owner) {
            this.owner = owner;
        }

        public void handleMessage(Message msg) {

            owner.owner.progressDialog51.dismiss();
            owner.statusView.setText(owner.owner.statusMessage);
            if (owner.owner.succeeded) {
                // A new builder is used instead of the shared one so that this dialog's OK button
                // can end the session through OkDismissListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.owner);
                builder.setTitle(R.string.bank_name);
                builder.setNeutralButton(R.string.ok, new OkDismissListener(this));
                System.out.println("Pwd : 0");

                if (owner.owner.passwordType == 0) {
                    System.out.println("Pwd : 1");
                    // Stores the new login password in preferences under accessPasswordKey; a
                    // transaction password change skips this step.
                    PreferenceHelper.putString(owner.owner.getApplicationContext(), accessPasswordKey, owner.newPasswordField.getText().toString());
                    builder.setMessage(owner.owner.getResources().getText(R.string.passwordchg) + "\n" + owner.owner.getResources().getText(R.string.loginagain));
                    owner.owner.statusMessage = owner.owner.getResources().getString(R.string.passwordchg) + "\n" + owner.owner.getResources().getString(R.string.loginagain);
                } else {
                    System.out.println("Pwd : 2");
                    builder.setMessage(owner.owner.getResources().getText(R.string.trnpwdpasswordchg) + "\n" + owner.owner.getResources().getText(R.string.loginagain));
                    owner.owner.statusMessage = owner.owner.getResources().getString(R.string.trnpwdpasswordchg) + "\n" + owner.owner.getResources().getString(R.string.loginagain);
                }
                builder.show();
                System.out.println("Pwd : 3");
                // Prints the integer resource ids joined by a newline, not the string texts they
                // refer to.
                System.out.println(R.string.trnpwdpasswordchg + "\n" + R.string.loginagain);
                System.out.println(owner.owner.statusMessage);
                System.out.println("abc : " + owner.owner.getResources().getText(R.string.passwordchg) + "\n" + owner.owner.getResources().getText(R.string.loginagain));
            }
        }
    }

    private static class OkDismissListener implements DialogInterface.OnClickListener {

        final ResultHandler owner;

        OkDismissListener(ResultHandler owner) {
            this.owner = owner;
        }

        /**
         * Any press of OK on the success dialog calls the activity's logout, which is why both
         * success messages add the log-in-again text.
         */
        public void onClick(DialogInterface dialog, int id) {

            owner.owner.owner.logout();
        }
    }

    private static class RequestThread extends Thread {

        final ConfirmClickListener owner;
        final Handler handler;

        RequestThread(ConfirmClickListener owner, Handler handler) {
            this.owner = owner;
            this.handler = handler;
        }

        /**
         * Works on the request in this order: build, hash, append the hash, send, check. The
         * checksum is computed over the XML before the checksum is added.
         */
        public void run() {

            DefaultHttpClient httpclient = null;
            try {
                owner.owner.requestXml = owner.owner.buildRequestXml(owner.oldPasswordField.getText().toString(), owner.newPasswordField.getText().toString());

                owner.owner.checksum = sha512Safe(owner.owner.requestXml);

                owner.owner.requestXml = appendChecksum(owner.owner.requestXml, owner.owner.checksum);

                // Clears leftover values from a previous attempt so a stale message or body is not
                // reported for this one.
                owner.owner.statusMessage = "";
                owner.owner.responseBody = null;
                httpclient = new DefaultHttpClient();
                HttpParams httpParameters = httpclient.getParams();
                // 120000 ms is two minutes, used both for connecting and for waiting on socket
                // reads.
                int timeoutConnection = 120000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 120000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                HttpPost http = new HttpPost("https://ebanking.example/cbsmwwebservice/Login.asmx/ChangePassword");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The whole XML travels as one form field named strRequest, form-encoded as UTF-8.
                nameValuePairs.add(new BasicNameValuePair("strRequest", owner.owner.requestXml));
                http.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                HttpEntity entity = httpclient.execute(http).getEntity();
                if (entity != null) {
                    // The body is uppercased once, so all later prefix, entity and tag lookups use
                    // uppercase names such as "&LT;" and "RESULTCODE".
                    owner.owner.responseBody = EntityUtils.toString(entity).toUpperCase();
                    // An HTML page instead of XML means a server or gateway error: a DOCTYPE
                    // prefix gives errMsg1, and an error-titled HTML page gives errMsg2.
                    if (owner.owner.responseBody.toUpperCase().startsWith("<!DOCTYPE") || (owner.owner.responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
                        if (owner.owner.responseBody.toUpperCase().startsWith("<!DOCTYPE")) {
                            owner.owner.statusMessage = owner.owner.getResources().getString(R.string.errMsg1);
                        } else {
                            owner.owner.statusMessage = owner.owner.getResources().getString(R.string.errMsg2);
                        }
                        handler.sendEmptyMessage(0);
                        return;
                    }
                }

                // Unescaped copy used only for the checksum check; tag lookups below use the raw response
                String decodedResponse = SessionActivity.replaceAllOccurrences(owner.owner.responseBody, "&LT;", "<");
                decodedResponse = SessionActivity.replaceAllOccurrences(decodedResponse, "&GT;", ">");
                decodedResponse = SessionActivity.replaceAllOccurrences(decodedResponse, "&AMP;", "&");

                // Rewraps the inner text of VSTLRESPONSE in its tags and hashes it, to match how
                // the server is expected to have computed VSTLCHECKSUM.
                String checksumValue = SessionActivity.getXmlTagValue(decodedResponse, "VSTLRESPONSE");
                checksumValue = sha512Safe("<VSTLRESPONSE>" + checksumValue + "</VSTLRESPONSE>");

                // A response without VSTLCHECKSUM is compared against "0"
                boolean bChecksumFlag = checksumValue.equalsIgnoreCase(owner.owner.responseBody.indexOf("VSTLCHECKSUM") <= 0 ? "0" : SessionActivity.getXmlTagValue(decodedResponse, "VSTLCHECKSUM"));

                if (bChecksumFlag) {
                    // A RESULTCODE of exactly "0" means success; any other code shows the server's
                    // RESULTDESC text as the status, with succeeded left unchanged.
                    if (SessionActivity.getTagValue(owner.owner.responseBody, "RESULTCODE").equals("0")) {
                        owner.owner.succeeded = true;
                        if (owner.owner.passwordType == 0) {
                            owner.owner.statusMessage = owner.owner.getResources().getString(R.string.passwordchg);
                        } else {
                            owner.owner.statusMessage = owner.owner.getResources().getString(R.string.trnpwdpasswordchg);
                        }
                        handler.sendEmptyMessage(0);
                        return;
                    } else {
                        owner.owner.statusMessage = SessionActivity.getTagValue(owner.owner.responseBody, "RESULTDESC");
                    }
                } else {
                    // The checksum did not match, so the reply is not trusted and errMsg4 is shown
                    // regardless of its result code.
                    owner.owner.statusMessage = owner.owner.getResources().getString(R.string.errMsg4);
                }
                handler.sendEmptyMessage(0);
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                owner.owner.statusMessage = owner.owner.getResources().getString(R.string.errMsg5);
                handler.sendEmptyMessage(0);
                return;
            } finally {
                // Runs after every return above, including the early error and success returns, so
                // the client's connections are released each time.
                if (httpclient != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            }
        }
    }
}

/*
 * Full-screen change-PIN screen. onCreate inflates the layout and hands the old, new and confirm
 * fields, a message view and a shared OK alert builder to SubmitClickListener5 on the submit
 * button. It also prepares a progress dialog that cannot be cancelled. buildRequest assembles a
 * CHANGEPASSWORD XML request from the two PINs and from session fields that this class reads but
 * does not declare, such as currentUserId and customerId. The sign-out icon opens the exit dialog,
 * and the home icon just finishes this activity.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

public class changepasswordMPin extends SessionActivity {

    ProgressDialog progressDialog52;
    String requestXml = "";
    String checksum = "";
    String response = null;
    String message = null;

    Boolean passwordChanged = false;

    public changepasswordMPin() {
        new ArrayList<String>();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is removed and the fullscreen flag set before setContentView, because a window
        // feature must be requested before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);


        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.changepasswordmpin, null);
        setContentView(promptsView);

        TextView strlabel = (TextView) findViewById(R.id.strlabel);

        final TextView messageView = (TextView) findViewById(R.id.strMsg);

        final EditText oldPasswordField = (EditText) findViewById(R.id.oldpassword);
        final EditText newPasswordField = (EditText) findViewById(R.id.newpassword);
        final EditText confirmPasswordField = (EditText) findViewById(R.id.confirmpassword);


        Intent intent = getIntent();

        // Created once per activity. Because setCancelable is false, the user cannot dismiss it
        // with back while it is shown.
        this.progressDialog52 = new ProgressDialog(this);
        this.progressDialog52.setMessage(getResources().getString(R.string.waitMsg));
        this.progressDialog52.setTitle(R.string.bank_name);
        this.progressDialog52.setIndeterminate(true);
        this.progressDialog52.setIcon(R.drawable.icon);
        this.progressDialog52.setCancelable(false);

        ImageView imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
        imageViewSignOut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showExitDialog(changepasswordMPin.this);
            }
        });

        ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
        imageViewHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Passed to the submit listener so alerts can be built from it there. Its neutral OK
        // button only dismisses the dialog.
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(changepasswordMPin.this);
        alertBuilder.setTitle(R.string.bank_name);
        alertBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        Button submitButton = (Button) findViewById(R.id.button1);
        // The fields go in as view references, so the listener can read their text when the button
        // is clicked rather than now.
        submitButton.setOnClickListener(new SubmitClickListener5(this, oldPasswordField, alertBuilder, newPasswordField, confirmPasswordField, messageView));
    }

    /**
     * Builds the XML by plain string concatenation in a fixed element order. For example, with
     * currentUserId u1 the result begins with the VSTLREQUEST root, then REQUESTTYPE
     * CHANGEPASSWORD, a UNIQUEREQNO, and later USERALPHACODE u1.
     */
    final String buildRequest(String oldPin, String newPin) {
        String ret = "";

        String subChannel = "MB";
        String channel = "MB";

        ret = "<VSTLREQUEST>";
        ret += "<REQUESTTYPE>CHANGEPASSWORD</REQUESTTYPE>";
        // A fresh random UUID per call gives each request its own number, so two calls with the
        // same PINs still produce different XML.
        ret += "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
        ret += "<PROGID>1</PROGID>";
        ret += "<CHANNEL>" + channel + "</CHANNEL>";
        ret += "<SUBCHANNEL>" + subChannel + "</SUBCHANNEL>";
        ret += "<APPSERVLOG>APP1</APPSERVLOG>";
        ret += "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>";
        // Neither PIN is inserted as typed. Each passes through xorEncodeBase64 first.
        ret += "<OLDPIN>" + xorEncodeBase64(oldPin) + "</OLDPIN>";
        ret += "<NEWPIN>" + xorEncodeBase64(newPin) + "</NEWPIN>";
        ret += "<PINTYPE>12</PINTYPE>";
        ret += "<BANKNAME>" + customerBranchName + "</BANKNAME>";
        ret += "<EMAILID>" + custEmailId + "</EMAILID>";
        ret += "<CELLNO>" + customerMobileNo + "</CELLNO>";
        ret += "<PROVIDER>1</PROVIDER>";
        ret += "<CUSTID>" + customerId + "</CUSTID>" + sessionTags + sessionTags + sessionTags + "</VSTLREQUEST>";

        return ret;


    }


    /**
     * These lifecycle overrides only delegate to SessionActivity, so any lifecycle behaviour of
     * this screen comes from the base class.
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

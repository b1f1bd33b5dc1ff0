package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.UUID;

/**
 * Screen that lets the user pick one account from the session's cached list and shows its mini
 * statement. RequestThread4 fills the String fields below, and ResultHandler20 reads them back on the
 * UI thread.
 */
public class ministmt extends SessionActivity {
    
    ProgressDialog progressDialog97;
    String requestXml = "";
    String requestChecksum = "";
    String responseXml = null;
    String errorMessage = null;
    String accountNumber = null;
    String accountName = null;
    String glName = null;
    String accountStatus = null;
    String transactionCount = null;
    ArrayAdapter<String> spinnerAdapter;
    
    
    /**
     * Builds the request body before it is signed. RequestThread4 hashes this exact text and
     * appends the checksum, so anything added after this call is not covered by the hash. A fresh
     * UUID gives each UNIQUEREQNO a new value, even when the same account is queried twice.
     */
    final String buildMiniStatementRequest(String accountNumber) {
        String requestText = "";
        requestText += "<VSTLREQUEST>";
        requestText += "<REQUESTTYPE>MINISTATEMENT</REQUESTTYPE>";
        requestText += "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
        requestText += "<PROGID>" + "2" + "</PROGID>";
        requestText += "<CHANNEL>MB</CHANNEL>";
        requestText += "<SUBCHANNEL>MB</SUBCHANNEL>";
        requestText += "<APPSERVLOG>" + "APP1" + "</APPSERVLOG>";
        requestText += "<ACNO>" + accountNumber + "</ACNO>";
        requestText += "<CRDR>3" + "</CRDR>";
        requestText += sessionTags;
        requestText += "</VSTLREQUEST>";
        return requestText;
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        View view = mLayoutInflater.inflate(R.layout.ministmt, null);
        
        setContentView(view);
        
        ImageView signOutImage = (ImageView) findViewById(R.id.imageViewSignOut);
        signOutImage.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Toast.makeText(ministmt.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
                
                Thread timerThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Four 50 ms sleeps, about 200 ms in all, give the toast time to
                            // appear. The finally block kills the process even if a sleep is
                            // interrupted.
                            for (int i = 0; i < 200; i += 50) {
                                sleep(50);
                            }
                        }
                        catch (InterruptedException e) {
                        }
                        
                        finally {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                };
                timerThread.start();
            }
        });
        
        ImageView homeImage = (ImageView) findViewById(R.id.imageViewHome);
        homeImage.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Home is handled as the parent's back press: the ListViewGroup's, or this
                // screen's own when it was started on its own.
                host().onBackPressed();
            }
        });
        
        
        final Spinner accountNoSpinner = (Spinner) findViewById(R.id.balqueryacnospinner);
        
        final FrameLayout resultLayout = (FrameLayout) findViewById(R.id.frameLayout1);
        
        spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, groupAccountNos);
        
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        accountNoSpinner.setAdapter(spinnerAdapter);
        
        accountNoSpinner.setClickable(true);
        accountNoSpinner.requestFocus(0);
        // Results stay hidden until a successful reply arrives.
        resultLayout.setVisibility(View.INVISIBLE);
        
        // Empty strings, not null, so ResultHandler20 can call length() and setText on them.
        errorMessage = "";
        accountNumber = "";
        accountName = "";
        glName = "";
        accountStatus = "";
        transactionCount = "";
        
        final TextView msgView = (TextView) findViewById(R.id.strMsg);
        final TextView accountNoView = (TextView) findViewById(R.id.accountNo);
        final TextView accountNameView = (TextView) findViewById(R.id.accountName);
        final TextView accountTypeView = (TextView) findViewById(R.id.accountType);
        final TextView accountStatusView = (TextView) findViewById(R.id.accountStatus);
        final TextView listOfTrnView = (TextView) findViewById(R.id.listofTrn);
        
        
        
        progressDialog97 = new ProgressDialog(this);
        progressDialog97.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog97.setTitle(R.string.bank_name);
        progressDialog97.setIndeterminate(true);
        progressDialog97.setIcon(R.drawable.icon);
        // Not cancelable, so only ResultHandler20's dismiss closes it once the worker reports back.
        progressDialog97.setCancelable(false);
        
        // One builder is reused for every prompt. ButtonClickListener sets the message before each
        // show().
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.bank_name);
        alertDialog.setNeutralButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        
        Button submitButton = (Button) findViewById(R.id.button1);
        
        // Passes every result view to the listener so the worker and handler can reach them.
        submitButton.setOnClickListener(new ButtonClickListener(this, accountNoSpinner , alertDialog, msgView, resultLayout, accountNoView, accountNameView, accountTypeView, accountStatusView, listOfTrnView));
        
        
        
    }
    
    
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

/*
 * Shows a bank account's passbook: the available balance and a list of recent transactions for an
 * account chosen from those in the saved login reply. On start it fills the account picker,
 * chooses the last used or first listed account, then either fetches the balance from the server
 * or, when offline, shows the last saved balance. A successful balance fetch chains into
 * loadTransactions, which requests the transaction list on a worker thread and hands the reply
 * back to the UI thread through a Handler. The balance, the last account and the last statement
 * reply are saved through PreferenceHelper so they can be shown offline. The field balanceResponse
 * carries the balance reply and then the transaction reply, and both Handlers treat a non-empty
 * lastMessage as a failure.
 */
package com.lanvilix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

public class ViewPassbook extends SessionActivity {

    private ImageView homeButton, refreshButton;
    private LinearLayout accountSelectionLayout;
    private TextView accountNumberView, balanceView;
    /**
     * List backing passbookAdapter; it is cleared and refilled in place rather than replaced, so
     * the adapter keeps working on the same list object.
     */
    ArrayList<HashMap<String,String>> transactions;
    private PassbookAdapter passbookAdapter;
    private ListView mListView;
    /**
     * Raw reply of the latest server call, written by the worker threads and read in the Handlers,
     * first for the balance and then for the transaction list.
     */
    String balanceResponse = "";
    /**
     * Value sent as NOOFENTRIES; starts at 50 and grows by 50 on each refresh tap, so one tap asks
     * for 100 entries.
     */
    private int noOfEntries = 50;
    private String debugLabel;
    private ProgressDialog passbookProgressDialog;

    /**
     * Shared OK-only alert; each caller sets its message just before showing it.
     */
    AlertDialog.Builder alertBuilder;


    /**
     * A fresh random UNIQUEREQNO makes each request distinct, and the inherited sessionTags are
     * appended just before the closing tag.
     */
    private String buildBalanceRequest(String accNo){
        return "<VSTLREQUEST><REQUESTTYPE>GETBALANCE</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<PROGID>1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG><USERIDLOG></USERIDLOG><ACNO>" + accNo + "</ACNO>" +
                "<CUSTID></CUSTID><CUSTOMERGROUP>0</CUSTOMERGROUP>"
                + sessionTags + "</VSTLREQUEST>";
    }

    @SuppressLint("HandlerLeak")
    private void fetchBalance(){

        // Created without a Looper argument, so it binds to the thread calling fetchBalance, which
        // is the UI thread from onCreate and from the account picker; that is why handleMessage
        // may update views.
        final Handler balanceHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // On failure the balance shows 0.00, the message is shown and the transaction list
                // is not loaded.
                if(lastMessage.length() > 0){
                    passbookProgressDialog.dismiss();
                    balanceView.setText("0.00");
                    alertBuilder.setMessage(lastMessage);
                    alertBuilder.show();
                }else {
                    // AVAILABLEBAL is saved first and then read back for display, so the screen
                    // shows the same value the offline path in onCreate will later show.
                    PreferenceHelper.putString(getApplicationContext(), passbookLastBalanceKey, getTagValue(balanceResponse, "AVAILABLEBAL"));
                    passbookProgressDialog.dismiss();
                    balanceView.setText(PreferenceHelper.getString(getApplicationContext(), passbookLastBalanceKey, "0.00"));
                    // Transactions are requested only after the balance succeeded.
                    loadTransactions();
                }
            }
        };

        // The dialog is not cancelable (set in onCreate); the Handler dismisses it on both
        // outcomes.
        passbookProgressDialog.show();
        new Thread(){
            public void run(){

                try {
                    // The account number is read from accountNumberView at send time, so the
                    // request uses whatever the picker or onCreate last put there.
                    balanceResponse = sendServerRequest(ViewPassbook.this, "CoreAccounts.asmx", "GetBalance",
                            buildBalanceRequest(accountNumberView.getText().toString()), "1");

                    // Both branches send the same empty message; the Handler itself chooses
                    // failure or success by checking lastMessage.
                    if(lastMessage.length() > 0){
                        passbookProgressDialog.dismiss();
                        balanceHandler.sendEmptyMessage(0);
                    }else {
                        balanceHandler.sendEmptyMessage(0);
                    }

                }catch (Exception e) {
                    passbookProgressDialog.dismiss();
                    // Any exception is reduced to the generic errMsg5 text so the Handler takes
                    // its failure branch.
                    lastMessage = getResources().getString(R.string.errMsg5);
                    balanceHandler.sendEmptyMessage(0);
                }//end try
            }
        }.start();
    }

    /**
     * Builds the GETTRANSACTIONLIST request for accNo over a range chosen by ctype, with dates as
     * dd/MM/yyyy based on the saved working date; loadTransactions always passes ctype 2.
     */
    private String buildTransactionRequest(String accNo, int ctype){
        Calendar now;
        String fromDate = null, toDate = null;

        DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        // If the saved working date is empty or unparsable, the ParseException is only printed and
        // c keeps the device's current date, so types 1 and 2 count from today while toDate stays
        // the stored string.
        Calendar c = Calendar.getInstance();
        try {
            format.parse(PreferenceHelper.getString(getApplicationContext(), passbookWorkingDateKey, ""));
            c.setTime(format.parse(PreferenceHelper.getString(getApplicationContext(), passbookWorkingDateKey, "")));
        }catch (ParseException e){e.printStackTrace();}

        switch(ctype){

            // Type 0 asks for the working day alone: fromDate and toDate are the same stored
            // string.
            case 0:

                fromDate = PreferenceHelper.getString(getApplicationContext(), passbookWorkingDateKey, "");
                toDate = PreferenceHelper.getString(getApplicationContext(), passbookWorkingDateKey, "");
                break;

            // Type 1 starts up to 7 days before the working day and stays in the same month and
            // year. For example, day 15 gives 08, and any day up to 7 gives 01.
            case 1:

                now = c;
                int day = now.get(Calendar.DAY_OF_MONTH);
                if (day <= 7)
                    day = 1;
                else
                    day = day - 7;
                String dayString;
                // Pads to two digits, so day 8 becomes "08" and day 12 stays "12".
                if (day < 10)
                    dayString = "0" + String.valueOf(day);
                else
                    dayString = String.valueOf(day);

                // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12 before padding.
                int month = now.get(Calendar.MONTH) + 1;
                String monthString;
                if (month < 10)
                    monthString = "0" + String.valueOf(month);
                else
                    monthString = String.valueOf(month);

                fromDate = dayString + "/" + (monthString) + "/" + now.get(Calendar.YEAR);
                toDate = PreferenceHelper.getString(getApplicationContext(), passbookWorkingDateKey, "");
                break;

            // Type 2 starts on the first of the working date's month one year earlier, so a
            // working date of day 20, month 7 of year Y gives fromDate 01/07/(Y-1) and toDate the
            // stored working date.
            case 2:

                now = c;
                int year = now.get(Calendar.YEAR) - 1;
                month = now.get(Calendar.MONTH) + 1;
                if (month < 10)
                    monthString = "0" + String.valueOf(month);
                else
                    monthString = String.valueOf(month);

                fromDate = "01/" + (monthString)
                        + "/" + String.valueOf(year);
                Log.d("TAG", "From Date : " + fromDate);
                toDate = PreferenceHelper.getString(getApplicationContext(), passbookWorkingDateKey, "");
                Log.d("TAG", "From Date : "+toDate);

                break;
        }

        // USERIDLOG comes from the saved passbookUserIdKey and NOOFENTRIES from the current
        // noOfEntries, so a refresh widens only the entry count, not the date range.
        return "<VSTLREQUEST><REQUESTTYPE>GETTRANSACTIONLIST</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<PROGID>33</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"+PreferenceHelper.getString(getApplicationContext(), passbookUserIdKey, "")+"</USERIDLOG><ACNO>" + accNo + "</ACNO>" +
                "<FROMDATE>" + fromDate + "</FROMDATE>" +
                "<TODATE>" + toDate + "</TODATE>" +
                "<NOOFENTRIES>" + noOfEntries + "</NOOFENTRIES><ORDER>1</ORDER>" +
                sessionTags + "</VSTLREQUEST>";
    }

    /**
     * Offline, it replays the last saved statement reply after a 2000 ms delay, or alerts if none
     * was saved; online, it fetches the ctype 2 range, saves the reply and shows it. In both paths
     * a COUNT of 0 hides the list.
     */
    private void loadTransactions(){
        if(!isNetworkAvailable(this)){
            if(PreferenceHelper.getString(getApplicationContext(), passbookStatementKey, "").equals("")){
                alertBuilder.setMessage(getResources().getString(R.string.connotavailable));
                alertBuilder.show();
            } else {

                passbookProgressDialog.show();
                Handler connectionHandler = new Handler();
                connectionHandler.postDelayed(new Runnable() {
                    public void run() {
                        passbookProgressDialog.dismiss();
                        String stat = PreferenceHelper.getString(getApplicationContext(), passbookStatementKey, "");
                        ArrayList<HashMap<String, String>> txs = new ArrayList<HashMap<String, String>>();
                        int count = 0;

                        try {
                            // A missing or non-numeric COUNT leaves count at 0, which takes the
                            // branch that hides the list.
                            count = Integer.parseInt(getTagValue(stat, "COUNT"));
                        } catch (NumberFormatException e1) {
                        }//end try

                        // When count is positive but no rows come back, the list keeps its
                        // previous rows and visibility.
                        if (count > 0) {
                            txs = parseTransactions(stat, count);
                            if (txs != null) {
                                if (txs.size() > 0) {
                                    mListView.setVisibility(View.VISIBLE);
                                    transactions.clear();
                                    transactions.addAll(txs);
                                    // parseTransactions returns rows newest-numbered first, and
                                    // this reverse puts them back in tag order, entry 1 first.
                                    Collections.reverse(transactions);
                                    passbookAdapter.notifyDataSetChanged();
                                }//end if
                            }//end if
                        }else{
                            mListView.setVisibility(View.GONE);
                        }//end if
                    }
                }, 2000);
            }
        }else{
            // Bound to the UI thread like balanceHandler; on failure it shows lastMessage and
            // leaves the current list untouched.
            final Handler txHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (lastMessage.length() > 0) {
                        passbookProgressDialog.dismiss();
                        alertBuilder.setMessage(lastMessage);
                        alertBuilder.show();
                    } else {
                        passbookProgressDialog.dismiss();
                        // The raw transaction reply is saved as the statement that the offline
                        // branch above replays.
                        PreferenceHelper.putString(getApplicationContext(), passbookStatementKey, balanceResponse);
                        ArrayList<HashMap<String, String>> txs = new ArrayList<HashMap<String, String>>();
                        int count = 0;

                        try {
                            count = Integer.parseInt(getTagValue(balanceResponse, "COUNT"));
                            Log.d("TAG", "Count :"+count);
                        } catch (NumberFormatException e) {
                        }//end try

                        if (count > 0) {
                            txs = parseTransactions(balanceResponse, count);
                            if (txs != null) {
                                if (txs.size() > 0) {
                                    mListView.setVisibility(View.VISIBLE);
                                    transactions.clear();
                                    transactions.addAll(txs);
                                    Collections.reverse(transactions);
                                    passbookAdapter.notifyDataSetChanged();

                                }
                            }
                        } else {
                            mListView.setVisibility(View.GONE);
                        }//end if
                    }//end if
                }
            };

            passbookProgressDialog.show();
            new Thread() {
                public void run() {
                    try {
                        // The transaction reply overwrites balanceResponse, which the Handler then
                        // saves and parses.
                        balanceResponse = sendServerRequest(ViewPassbook.this, "Accounts.asmx", "GetTransactionList",
                                buildTransactionRequest(accountNumberView.getText().toString(), 2), "1");
                        txHandler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        // Failures only set the generic message; the Handler's failure branch
                        // keeps the old list.
                        lastMessage = getResources().getString(R.string.errMsg5);
                        txHandler.sendEmptyMessage(0);
                    }//end try
                }
            }.start();

        }
    }

    /**
     * Reads tags numbered 1 to count, so count 2 reads CRDR1 then CRDR2 and so on; the local list
     * shadows the field of the same name. A row that throws is skipped without stopping the loop,
     * and the result is reversed so entry count comes first.
     */
    private ArrayList<HashMap<String,String>> parseTransactions(String xML, int count){
        ArrayList<HashMap<String,String>> transactions = new ArrayList<HashMap<String,String>>();

        for (int i = 1; i <= count; i++) {
            HashMap<String, String> tx = new HashMap<String, String>();
            try {

                tx.put("CRDR", getTagValue(xML, "CRDR" + String.valueOf(i)));
                tx.put("AMOUNT", getTagValue(xML, "AMOUNT" + String.valueOf(i)));
                tx.put("TRNRENNO", getTagValue(xML, "TRNRENNO" + String.valueOf(i)));
                tx.put("PARTICULARS", getTagValue(xML, "PARTICULARS" + String.valueOf(i)));
                tx.put("VALUEDATE", getTagValue(xML, "VALUEDATE" + String.valueOf(i)));
                tx.put("RUNBAL", getTagValue(xML, "RUNBAL" + String.valueOf(i)));
                transactions.add(tx);
            } catch (Exception e) {
                //Nothing
            }//end try
        }//end for
        Collections.reverse(transactions);

        return transactions;
    }

    @Override
    public void onBackPressed() {

        // YES finishes the activity; NO only closes the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Do you want to logout from mPassbook?");
        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int id) {
                        dialog.dismiss();
                    }
                });

        alert.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_view_passbook);

        homeButton = (ImageView) findViewById(R.id.imageViewHome);
        mListView = (ListView) findViewById(R.id.listPassbook);

        transactions = new ArrayList<HashMap<String,String>>();

        refreshButton = (ImageView) findViewById(R.id.refresh);

        Log.d("TAG", "This is : "+debugLabel);

        //Set up the list view adapter
        passbookAdapter = new PassbookAdapter(this, transactions);
        mListView.setAdapter(passbookAdapter);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home goes through the same logout confirmation as the back key instead of
                // finishing directly.
                ViewPassbook.this.onBackPressed();
            }
        });

        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.app_name);
        alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        passbookProgressDialog = new ProgressDialog(this);
        passbookProgressDialog.setMessage(getResources().getString(R.string.waitMsg));
        passbookProgressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it while a request is running.
        passbookProgressDialog.setCancelable(false);

        accountNumberView = (TextView) findViewById(R.id.accountno);
        balanceView = (TextView) findViewById(R.id.balance);
        accountSelectionLayout = (LinearLayout) findViewById(R.id.accountSelection_passbook);
        String loginReply = PreferenceHelper.getString(getApplicationContext(),passbookRegisterReplyKey,"");
        // Copies WORKINGDATE from the saved login reply into passbookWorkingDateKey, which
        // buildTransactionRequest reads, so this must happen before any fetch starts.
        PreferenceHelper.putString(getApplicationContext(),passbookWorkingDateKey, getTagValue(loginReply, "WORKINGDATE"));

        int totalAccounts = 0;
        try {
            // A missing or non-numeric count leaves 0, so the picker holds only the placeholder.
            totalAccounts = Integer.parseInt(getTagValue(loginReply, "GRPACCOUNTCOUNT"));
        }catch (Exception e){}//end try

        // Index 0 of both inherited lists is a placeholder, so each kept account's number and
        // currency code sit at the same index in the two lists.
        operativeAccountNos.clear();
        operativeAccountNos.add(0, getResources().getString(R.string.select));
        accountCurrencyCodes.clear();
        accountCurrencyCodes.add(0, "0");

        for(int i = 1; i <= totalAccounts; i++){
            // Only accounts whose GRPACBASETYPE is 2, 3 or 4 are offered, compared ignoring case.
            if(getTagValue(loginReply, "GRPACBASETYPE"+i).equalsIgnoreCase("2") || getTagValue(loginReply, "GRPACBASETYPE"+i).equalsIgnoreCase("3") || getTagValue(loginReply, "GRPACBASETYPE"+i).equalsIgnoreCase("4")){
                operativeAccountNos.add(getTagValue(loginReply, "GRPACNO"+i));
                accountCurrencyCodes.add(getTagValue(loginReply, "GRPACCURCODE" + i));
            }//end if
        }//end for

        final CharSequence[] accountNumbers = operativeAccountNos.toArray(new CharSequence[operativeAccountNos.size()]);

        accountSelectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ViewPassbook.this, android.R.style.Theme_DeviceDefault_Dialog);

                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(),
                        android.R.layout.select_dialog_singlechoice, operativeAccountNos);
                // Index 0 is preselected; tapping a real account either alerts when offline,
                // leaving the dialog open, or saves and shows it and fetches its balance.
                builder.setSingleChoiceItems(arrayAdapter, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Index 0 is the placeholder select label, not an account.
                        if(which == 0){
                            return;
                        }
                        if(!isNetworkAvailable(ViewPassbook.this)){
                            //Show alert
                            alertBuilder.setMessage(getResources().getString(R.string.connotavailable));
                            alertBuilder.show();
                        }else{
                            dialog.dismiss();
                            // Saved so the next onCreate restores this account.
                            PreferenceHelper.putString(getApplicationContext(),passbookLastAccountKey, arrayAdapter.getItem(which));
                            accountNumberView.setText(arrayAdapter.getItem(which));
                            fetchBalance();
                        }
                    }
                });
                builder.show();
            }
        });

        // Starting account: the saved last account, else the first real account at index 1, else
        // empty.
        if(PreferenceHelper.getString(getApplicationContext(),passbookLastAccountKey,"").equals("")){
            if(operativeAccountNos.size()>1) {
                accountNumberView.setText(operativeAccountNos.get(1));
            }else{
                accountNumberView.setText("");
            }//end if
        }else{
            accountNumberView.setText(PreferenceHelper.getString(getApplicationContext(),passbookLastAccountKey,""));
        }//end if

        if(!isNetworkAvailable(this)){
            if(PreferenceHelper.getString(getApplicationContext(),passbookLastBalanceKey,"").equals("")){
                alertBuilder.setMessage(getResources().getString(R.string.connotavailable));
                alertBuilder.show();
                // Returning here also skips attaching the refresh listener below, so in this case
                // the refresh button has no click action.
                return;
            }else{
                balanceView.setText(PreferenceHelper.getString(getApplicationContext(),passbookLastBalanceKey,""));
                // Offline with a saved balance, loadTransactions takes its offline path and
                // replays the saved statement.
                loadTransactions();
            }
        }else{
            fetchBalance();
        }

        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(!isNetworkAvailable(ViewPassbook.this)){
                    //Show alert
                    alertBuilder.setMessage(getResources().getString(R.string.connotavailable));
                    alertBuilder.show();
                }else{
                    // The count grows before reloading, and only transactions are reloaded, not
                    // the balance.
                    noOfEntries = noOfEntries + 50;
                    loadTransactions();
                }
            }
        });
    }//end onCreate

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key goes to the same confirmation; returning true consumes the event.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            ViewPassbook.this.onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }//end onKeyDown
}//end ViewPassbook class

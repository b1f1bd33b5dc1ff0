/*
 * Shows a screen where the user picks one of the group's account numbers and asks for its
 * transactions. onCreate inflates the layout through the host activity, wires the sign-out, home
 * and query buttons, and fills the spinner from groupAccountNos. The query button's
 * QueryClickListener reads the spinner, writes selectedAccount and shows progressDialog127, both
 * held here. buildRequestXml turns an account number and the session working date into request
 * XML, using the same day as both start and end date. The lifecycle overrides only defer to the
 * superclass.
 */
package com.lanvilix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class viewimpstrn extends SessionActivity {

  /**
   * These hold the text of a query's request, checksum and response. Of them, onCreate resets only
   * errorMessage, to empty.
   */
  String requestXml = "";
  String requestChecksum = "";
  String rawResponse = null;
  String errorMessage = null;
  String decodedResponse = null;
  ArrayAdapter<String> spinnerAdapter;
  /**
   * Holds the account from the last query tap that passed the placeholder check;
   * QueryClickListener sets it.
   */
  String selectedAccount;
  ProgressDialog progressDialog127;

  /* (non-Javadoc)
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle icicle) {

    super.onCreate(icicle);
    final Activity host = host(); // the group inside ListViewGroup1, else this screen
    View view = LayoutInflater.from(
        host).inflate(R.layout.viewtptransaction,
        null);
    setContentView(view);
    ImageView signOutImage = (ImageView) findViewById(R.id.imageViewSignOut);
    signOutImage.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        Toast.makeText(viewimpstrn.this
            , " Logging Out ... "
            , Toast.LENGTH_SHORT).show();

        // Wait briefly, then kill the process to log out.
        Thread t = new Thread() {
          public void run() {

            try {
              // Four 50 ms sleeps give about 200 ms before the kill. An interrupt jumps straight
              // to finally, so the process is ended in either case.
              int waited = 0;
              while (waited < 200) {
                sleep(50);
                waited += 50;
              }
            } catch (InterruptedException e) {
              // do nothing
            } finally {
              android.os.Process.killProcess(android.os.Process.myPid());
            }
          }
        };
        t.start();
      }
    });


    ImageView homeImage = (ImageView) findViewById(R.id.imageViewHome);
    homeImage.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // Home goes through the host's back handling. Inside a group, this runs the group's back
        // action instead of this screen's.
        host.onBackPressed();
      }
    });

    final Spinner MobAccountList = (Spinner) findViewById(R.id.balqueryacnospinner);
    final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.
        frameLayout1);

    // The spinner entries come from groupAccountNos, and the query button reads the selected one.
    spinnerAdapter = new ArrayAdapter<String>(viewimpstrn
        .this
        ,
        android.R.
            layout
            .
            simple_spinner_item
        , groupAccountNos);

    spinnerAdapter.setDropDownViewResource(android.R.
        layout.
        simple_spinner_dropdown_item);
    MobAccountList.setAdapter(spinnerAdapter);
    MobAccountList.setClickable(true);
    MobAccountList.requestFocus(0);

    frameLayout.setVisibility(View.INVISIBLE);

    errorMessage = "";
    final TextView statMsg = (TextView) findViewById(R.id.strMsg);

    TextView heading = (TextView) findViewById(
        R.id.acc6);

    heading.setText(getResources().getString(
        R.string.tpt12));

    // The dialog is built on host, matching the inflater context. It is non-cancelable, so the
    // user cannot dismiss it while it is showing.
    progressDialog127 = new ProgressDialog(host);
    progressDialog127.setMessage(getResources().
        getString(R.string.waitMsg));
    progressDialog127.setTitle(R.
        string.bank_name);
    progressDialog127
        .setIndeterminate(true);
    progressDialog127.setIcon(
        R.drawable.icon);
    progressDialog127.setCancelable(
        false);

    final AlertDialog.Builder dialogBuild = new AlertDialog.Builder(host);
    dialogBuild.setTitle(R.string.bank_name);
    // The single OK button only dismisses the dialog. QueryClickListener reuses this builder and
    // sets a new message before each show.
    dialogBuild.setNeutralButton(R.string.ok,
        new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        }
    );

    Button queryBalancesButton = (Button) findViewById(R.id.button1);
    queryBalancesButton.setOnClickListener(
        new QueryClickListener(viewimpstrn.this
            , MobAccountList
            , dialogBuild
            , statMsg
            , frameLayout));

  }


  /**
   * Parses workingDate with the session pattern and reformats it with a short month name. For
   * example, 05/03/2024 becomes 05/Mar/2024 in an English default locale, and sDate and eDate both
   * get that value.
   */
  String buildRequestXml(String acno) {

    SimpleDateFormat sessionDateFormat = new SimpleDateFormat("dd/MM/yyy");
    SimpleDateFormat requestDateFormat = new SimpleDateFormat("dd/MMM/yyyy");
    String sDate = "";
    String eDate = "";
    Date date = null;
    try {
      date = sessionDateFormat.parse(workingDate);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    sDate = requestDateFormat.format(date);
    eDate = requestDateFormat.format(date);
    // UNIQUEREQNO is a new random UUID on every call. acno and currentUserId are inserted as
    // given, and sessionTags is appended unchanged just before the closing tag.
    return "<VSTLREQUEST><REQUESTTYPE>GETIMPSTRN</REQUESTTYPE>" +
        "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
        "<PROGID>11</PROGID>" +
        "<CHANNEL>MB</CHANNEL>" +
        "<SUBCHANNEL>MB</SUBCHANNEL>" +
        "<APPSERVLOG>APP1</APPSERVLOG>" +
        "<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
        "<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
        "<TPIN>AFYHSjBuc3B6</TPIN>" +
        "<ACNO>" + acno + "</ACNO>" +
        "<SDATE>" + sDate + "</SDATE>" +
        "<EDATE>" + eDate + "</EDATE>" +
        sessionTags +
        "</VSTLREQUEST>";
  }


  /**
   * These lifecycle overrides add nothing beyond calling the superclass.
   */
  @Override
  protected void onDestroy() {

    super.onDestroy();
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
  public void onPause() {

    super.onPause();
  }


  @Override
  public void onStop() {

    super.onStop();
  }
}

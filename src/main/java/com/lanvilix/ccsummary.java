/*
 * Runs the credit card summary screen. onCreate starts a thread that posts a CREDITCARDNOLIST
 * request and fills cardNumbers, and waits on the loaded flag until that thread ends. It then
 * binds the list to the spinner and wires the sign-out, home and summary buttons. The summary
 * button hands off to CardSummaryClickListener and SummaryFetchThread, which read and write the
 * request, response, error and amount fields of this object. Those fields are therefore shared
 * between the UI thread and the worker threads.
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
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ccsummary extends SessionActivity 
{
      /**
       * Built in onCreate and shown by CardSummaryClickListener just before each fetch starts. The
       * user cannot cancel it.
       */
      ProgressDialog progressDialog50;
      
      /**
       * Reused by the card list load and by each summary fetch, so each request overwrites the
       * previous one's text and checksum.
       */
      String requestXml = "";
      String checksum = "";
      String responseXml = null;
      String errorMessage = null;

      /**
       * Null until onCreate sets them to empty strings. SummaryFetchThread clears them again and
       * fills them only on result code 0.
       */
      String creditLimit = null;
      String availableCreditLimit = null;
      String availableCashLimit = null;
      String billedAmount = null;
      String minimumAmountDue = null;
      String paymentDueDate = null;

      /**
       * Filled by loadCardNumbers: index 0 holds the select1 text, and indices 1 to COUNT hold the
       * card numbers.
       */
      ArrayList<String> cardNumbers = new ArrayList<String>();
      // Volatile, so that onCreate's wait sees the card list thread's write.
      volatile Boolean loaded = false;
      ArrayAdapter<String> cardAdapter;

      /**
       * Each call puts a fresh UUID in UNIQUEREQNO, so two requests for the same card never share
       * a request number. The card number is inserted as given, and sessionTags goes just before
       * the closing tag.
       */
      final String buildSummaryRequest(String cardNo)
      {
         return "<VSTLREQUEST><REQUESTTYPE>CREDITCARDSUMMARY</REQUESTTYPE><CARDNO>" + cardNo + "</CARDNO><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + sessionTags + "</VSTLREQUEST>";
      }

      public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
        
         // Inside its ListViewGroup the group hosts the dialogs; started on its own, the screen itself does.
         final Activity host = host();
         LayoutInflater l = LayoutInflater.from(host);
         View view = l.inflate(R.layout.creditcardbalance, null);
         setContentView(view);

         // The card list is fetched off the UI thread. An IOException is dropped here, and loaded
         // is set once the fetch ends, whether or not it succeeded.
         new Thread()
         {
                public void run ()
                {
                   try
                   {
                      loadCardNumbers();
                   }
                   catch (IOException e)
                   {
                   }
                   finally
                   {
                      // loadCardNumbers also sets loaded when it returns normally. This finally
                      // covers IOException and unchecked exceptions such as a bad COUNT; without
                      // it the wait below would never end.
                      loaded = true;
                   }
                }
         }.start();
         // Block until the card list has been fetched
         while( ! loaded );

         Spinner accountNoSpinner = (Spinner) findViewById(R.id.balqueryacnospinner);
         // The adapter is built after the wait, so it sees the finished list. If the load failed,
         // the list is empty; a non-zero result code leaves only the select1 entry.
         cardAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cardNumbers);
         cardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         accountNoSpinner.setAdapter(cardAdapter);
         
         accountNoSpinner.setClickable(true);
         accountNoSpinner.requestFocus(0);
         
         // The amount fields are set to empty strings so they do not read as null before the first
         // fetch finishes.
         creditLimit = "";
         availableCreditLimit = "";
         availableCashLimit = "";
         billedAmount = "";
         minimumAmountDue = "";
         paymentDueDate = "";
          
            final FrameLayout balanceLayout = (FrameLayout)this.findViewById(R.id.frameLayout1);
            final TextView messageText = (TextView) findViewById(R.id.strMsg);

            final TextView dAvailcreditlimit = (TextView) findViewById(R.id.dAvailcreditlimit);
            final TextView dAvailCashLimit = (TextView) findViewById(R.id.dAvailCashLimit);
            final TextView dBilledAmount = (TextView) findViewById(R.id.dBilledAmount);
            final TextView dMiniAmtDue = (TextView) findViewById(R.id.dMiniAmtDue);
            final TextView dPayDueDate = (TextView) findViewById(R.id.dPayDueDate);
            final TextView dcreditlimit = (TextView) findViewById(R.id.dcreditlimit);
            
            // The amounts area starts hidden, and onCreate itself never makes it visible.
            balanceLayout.setVisibility(View.INVISIBLE);
            
            progressDialog50 = new ProgressDialog(host);
            progressDialog50.setMessage(getResources().getString(R.string.waitMsg));
            progressDialog50.setTitle(R.string.bank_name);
            progressDialog50.setIndeterminate(true);
            progressDialog50.setIcon(R.drawable.icon);
            progressDialog50.setCancelable(false);

            final ImageView imgSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
            View.OnClickListener signout = new View.OnClickListener() {
                 public void onClick(View v) {
                    Toast.makeText(ccsummary.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
                    Thread closelistsingle = new Thread(){
                        public void run(){
                           try{
                              // The loop sleeps four times for 50 ms (i = 0, 50, 100, 150), so
                              // about 200 ms pass after the toast before the process is killed.
                              for(int i=0;i<200;i+=50) {
                                 Thread.sleep(50);                                 
                              }
                        } catch(InterruptedException e) {
                         } finally {
                              // This sits in finally, so the process is killed even if the sleep
                              // is interrupted.
                              android.os.Process.killProcess(android.os.Process.myPid());                              
                          }
                        }
                    };
                   closelistsingle.start();

                 }
            }; imgSignOut.setOnClickListener(signout);

            final ImageView imgHome = (ImageView) findViewById(R.id.imageViewHome);
            View.OnClickListener home = new View.OnClickListener() {
                 public void onClick(View v) {
                    // Home only sends a back press to host.
                    host.onBackPressed();
                 }
            }; imgHome.setOnClickListener(home);

            // One builder is shared with the listener, which sets a new message before each show.
            // Each dialog gets the latest message along with this title and OK button.
            final AlertDialog.Builder builder = new AlertDialog.Builder(host);
            builder.setTitle(R.string.bank_name);
            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                   dialog.dismiss();
                }
            });
                          
            final ccsummary summary = this;
            final Button balanceButton = (Button) findViewById(R.id.button1);
            // The listener gets this screen, the spinner, the shared builder and the result views.
            // It passes itself on to its handler and fetch thread.
            balanceButton.setOnClickListener(new CardSummaryClickListener(summary, accountNoSpinner, builder, messageText, balanceLayout, dAvailcreditlimit, dAvailCashLimit, dBilledAmount, dMiniAmtDue,dPayDueDate,dcreditlimit));
    }

    /**
     * Runs on the loader thread started in onCreate and fills cardNumbers from the reply.
     */
    private void loadCardNumbers() throws IOException
    {
         // The CUSTID tag carries customerId. The checksum is computed over this XML before
         // appendChecksum adds it, so it does not cover itself.
         requestXml = "<VSTLREQUEST><REQUESTTYPE>CREDITCARDNOLIST</REQUESTTYPE><CUSTID>" + customerId + "</CUSTID><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + sessionTags + "</VSTLREQUEST>";
         checksum = sha512Safe(requestXml);
         requestXml = appendChecksum(requestXml, checksum);

         // Uses the same two-minute timeouts as the summary fetch. The finally below shuts the
         // client down whether execute succeeds or throws, and an IOException then leaves this
         // method.
         HttpClient client = new DefaultHttpClient();
         HttpParams params = client.getParams();
         HttpConnectionParams.setConnectionTimeout(params, 120000);
         HttpConnectionParams.setSoTimeout(params, 120000);

         HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetCreditCardNoList");

         List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
         nameValuePairs.add(new BasicNameValuePair("strRequest",requestXml));
         httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

         HttpResponse response;
         HttpEntity entity;
         try {
            response = client.execute(httpPost);
            entity = response.getEntity();

            // With no entity, responseXml keeps its earlier value, which is null on the first
            // load.
            if (entity != null)
               responseXml = EntityUtils.toString(entity).toUpperCase();
         } finally {
            client.getConnectionManager().shutdown();
         }
         // Error pages leave cardNumbers as it was, and the branch below is skipped too.
         if (entity != null && (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {}
         else
         if(responseXml != null && responseXml.indexOf("VSTLRESPONSE") > 0)
         {
            cardNumbers.clear();
            cardNumbers.add(0, getResources().getString(R.string.select1));
            String resultCode = getTagValue(responseXml, "RESULTCODE");
            if(resultCode.equals("0"))
            {
               // COUNT must parse as an int. For example, COUNT 2 adds CARDNUMBER1 and CARDNUMBER2
               // at indices 1 and 2, after the select1 entry. A non-numeric COUNT throws
               // NumberFormatException out of this method.
               int acctCount = Integer.parseInt(getTagValue(responseXml, "COUNT"));
               for(int i = 1; i <= acctCount; i++)
                   cardNumbers.add(i, getTagValue(responseXml, "CARDNUMBER" + i));                     
            }
         }
         // Reached on each normal return, and the loader thread's finally sets the flag again.
         loaded = true;
       }

       /**
        * These lifecycle overrides only call the superclass.
        */
       public void onStop() {
           super.onStop();
       }

       protected void onDestroy() {
           super.onDestroy();
       }
      
       public void onPause() {
           super.onPause();
       }
        
       protected void onRestart() {
           super.onRestart();
       }
        
       protected void onResume() {
           super.onResume();
       }      
}

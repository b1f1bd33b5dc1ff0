/*
 * Handles a tap on the card summary button. If the spinner still shows the select text or there is
 * no network, it shows a dialog and stops. Otherwise it shows the progress dialog and starts
 * SummaryFetchThread. The listener holds the summary screen, spinner, dialog builder and result
 * views, and gives itself to both the handler and the thread so they can reach them.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

class CardSummaryClickListener implements View.OnClickListener {
     final ccsummary summary;
     final Spinner spinner;
     final AlertDialog.Builder builder;
     final TextView messageText;
     final FrameLayout balanceLayout;
     final TextView dAvailcreditlimit;
     final TextView dAvailCashLimit;
     final TextView dBilledAmount;
     final TextView dMiniAmtDue;
     final TextView dPayDueDate;
     final TextView dcreditlimit;

     CardSummaryClickListener(ccsummary summary, Spinner spinner, AlertDialog.Builder builder, TextView messageText, FrameLayout balanceLayout, TextView dAvailcreditlimit, TextView dAvailCashLimit, TextView dBilledAmount, TextView dMiniAmtDue,TextView dPayDueDate, TextView dcreditlimit)
     {
          this.summary = summary;
          this.spinner = spinner;
          this.builder = builder;
          this.messageText = messageText;
          this.balanceLayout = balanceLayout;
          this.dAvailcreditlimit = dAvailcreditlimit;
          this.dAvailCashLimit = dAvailCashLimit;
          this.dBilledAmount = dBilledAmount;
          this.dMiniAmtDue = dMiniAmtDue;
          this.dPayDueDate = dPayDueDate;
          this.dcreditlimit = dcreditlimit;
     }

     public void onClick(View v) {

     // The chosen entry's text is compared to the select string, ignoring case. A match means no
     // card was picked, so focus goes back to the spinner.
     if( spinner.getSelectedItem().toString().equalsIgnoreCase(summary.getResources().getString(R.string.select)) )
     {
        builder.setMessage(R.string.plsselectcard);
        builder.show();
        spinner.requestFocus(0);
        return;
     }
     else            
     if ( ! SessionActivity.isNetworkAvailable(summary) )
     {
        builder.setMessage(R.string.connotavailable);
        builder.show();
        return;
     }
     // The previous error text is shown before the thread starts. The thread then clears
     // errorMessage on summary.
     messageText.setText(summary.errorMessage);
     summary.progressDialog50.show();

     ResultHandler9 handler = new ResultHandler9(this);

     new SummaryFetchThread(this, handler).start();
   }
}

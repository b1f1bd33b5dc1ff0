/*
 * Shows a card summary after the fetch ends; the Message carries nothing, and the result arrives
 * through string fields on listener.summary that must be written before the message is sent.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ResultHandler9 extends Handler
{
     final CardSummaryClickListener listener;

     ResultHandler9(CardSummaryClickListener listener)
     {
          this.listener = listener;
     }

     public void handleMessage(Message msg) 
     {
        // Dismiss progress dialog
        listener.summary.progressDialog50.dismiss();
        // A non-empty errorMessage counts as failure whatever the amount fields hold. The panel is
        // hidden, with INVISIBLE keeping its space, and every amount view is blanked so values
        // from an earlier query don't linger.
        if ( listener.summary.errorMessage.length() > 0 )
        {
           listener.messageText.setText(listener.summary.errorMessage);
           listener.balanceLayout.setVisibility(View.INVISIBLE);
           listener.dAvailcreditlimit.setText("");
           listener.dAvailCashLimit.setText("");
           listener.dBilledAmount.setText("");
           listener.dMiniAmtDue.setText("");
           listener.dPayDueDate.setText("");
           listener.dcreditlimit.setText("");
        }
        else  
        {
           // On success the six strings are shown exactly as stored, with no formatting.
           listener.balanceLayout.setVisibility(View.VISIBLE);
           listener.dAvailcreditlimit.setText(listener.summary.availableCreditLimit);
           listener.dAvailCashLimit.setText(listener.summary.availableCashLimit);
           listener.dBilledAmount.setText(listener.summary.billedAmount);
           listener.dMiniAmtDue.setText(listener.summary.minimumAmountDue);
           listener.dPayDueDate.setText(listener.summary.paymentDueDate);
           listener.dcreditlimit.setText(listener.summary.creditLimit);
        }
     }
}

/*
 * Checks the card request form when its button is pressed and, if the checks pass, starts the
 * request off the main thread. The checks run in order: account, then card type, then network. The
 * first failure shows the shared alert with its message and stops there. Only when all pass is the
 * progress dialog shown and a CardRequestThread started with a ResultHandler5 built from this
 * listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

class CardRequestClickListener implements View.OnClickListener {
    final atmcardrequest activity;
    final Spinner accountSpinner;
    final AlertDialog.Builder dialogBuilder;
    final TextView messageView;
    CardRequestClickListener(atmcardrequest activity, Spinner accountSpinner, AlertDialog.Builder dialogBuilder, TextView messageView) {
        this.activity = activity;
        this.accountSpinner = accountSpinner;
        this.dialogBuilder = dialogBuilder;
        this.messageView = messageView;
    }
    @Override
    public void onClick(View v) {
        // An account entry whose text matches the select string resource, ignoring case, counts as
        // no choice.
        if(accountSpinner.getSelectedItem().toString().equalsIgnoreCase(this.activity.getResources().getString(R.string.select))) {
            dialogBuilder.setMessage(R.string.plsselectacno);
            dialogBuilder.show();
            accountSpinner.requestFocus(0);
        }
        else if(activity.cardTypeSpinner.getSelectedItemPosition() == 0) {
            // Position 0 of the card type list always holds the placeholder entry, so it means no
            // card type was picked.
            dialogBuilder.setMessage(R.string.plsselectcard);
            dialogBuilder.show();
            activity.cardTypeSpinner.requestFocus(0);
        }
        else if(!SessionActivity.isNetworkAvailable(activity)) {
            dialogBuilder.setMessage(R.string.connotavailable);
            dialogBuilder.show();
        }
        else {
            activity.progressDialog38.show();
            final Handler handler = new ResultHandler5(this);
            (new CardRequestThread(this, handler)).start();
        }
    }
}

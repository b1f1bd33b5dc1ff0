/*
 * Handles the alerts button: with no network it shows the shared alert builder and stops,
 * otherwise it shows the activity's progress dialog and starts a background fetch.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

class AlertButtonListener implements View.OnClickListener {
    final AlertDialog.Builder alertBuilder;
    final TextView messageView;

    final viewalerts activity;

    AlertButtonListener(viewalerts myActivity, AlertDialog.Builder alertBuilder, TextView messageView) {
        activity = myActivity;
        this.alertBuilder = alertBuilder;
        this.messageView = messageView;
    }
        
    @Override 
    public void onClick(View v) {                    
        // Returns before the progress dialog is shown, so no thread is started and no dialog is
        // left open.
        if (! SessionActivity.isNetworkAvailable(activity)) {
            alertBuilder.setMessage(R.string.connotavailable);
            alertBuilder.show();
            return;
        }
        activity.progressDialog125.show();
                
        // A fresh handler per click is passed, with this listener, to that click's fetch thread.
        ResultHandler29 handler = new ResultHandler29(this);  
        new FetchAlertsThread(this, handler).start();
    }
}

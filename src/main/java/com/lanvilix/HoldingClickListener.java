/*
 * Handles a tap on the holding query button: it rejects the placeholder spinner entry and an
 * offline device with a dialog, and otherwise shows the activity's progress dialog and starts a
 * HoldingRequestThread whose outcome goes to a HoldingResultHandler built from this listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

class HoldingClickListener implements View.OnClickListener {

    final holdingquery activity;
    final Spinner spinner;
    final AlertDialog.Builder builder;
    final TextView messageView;
    final FrameLayout layout;

    HoldingClickListener( final holdingquery activity, final Spinner spinner,  AlertDialog.Builder builder, final TextView messageView, final FrameLayout layout ) {
        this.activity = activity;
        this.spinner = spinner;
        this.builder = builder;
        this.messageView = messageView;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // The first spinner item is the localized select placeholder, so a match (ignoring case)
        // means no account was chosen yet.
        if (this.spinner.getSelectedItem().toString().equalsIgnoreCase(this.activity.getResources().getString(R.string.select))) {
            this.builder.setMessage(R.string.plsselectdpid);
            this.builder.show();
            this.spinner.requestFocus(0); 
            return;
        }
        if (!SessionActivity.isNetworkAvailable(activity)) {
            this.builder.setMessage(R.string.connotavailable);
            this.builder.show();
            return;
        }		
        // The dialog is shown on the UI thread before the thread starts, so it is already up when
        // the background request finishes.
        this.activity.progressDialog.show();
        HoldingResultHandler handler = new HoldingResultHandler( this );
        HoldingRequestThread requestThread = new HoldingRequestThread( this, handler );
        requestThread.start();	
    }
}

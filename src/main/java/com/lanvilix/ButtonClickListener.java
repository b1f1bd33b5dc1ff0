/*
 * Handles the submit tap on the mini statement screen by either asking for an account or starting
 * the lookup. The dialog builder and result views that ministmt passes in are kept as final
 * fields, and ResultHandler20 and RequestThread4 each receive this listener, so they can reach
 * those fields through it.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

class ButtonClickListener implements OnClickListener {
    final ministmt activity;
    final Spinner accountSpinner;
    
    final AlertDialog.Builder dialogBuilder;
    final TextView msgView;
    final FrameLayout resultLayout;
    final TextView accountNoView;
    final TextView accountNameView;
    
    final TextView accountTypeView;
    final TextView accountStatusView;
    
    final TextView listOfTrnView;
    
    ButtonClickListener(ministmt activity,
            Spinner accountSpinner, AlertDialog.Builder dialogBuilder, TextView msgView,
            FrameLayout resultLayout, TextView accountNoView, TextView accountNameView,
            TextView accountTypeView, TextView accountStatusView, final TextView listOfTrnView) {
        this.activity = activity;
        this.accountSpinner = accountSpinner;
        this.dialogBuilder = dialogBuilder;
        this.msgView = msgView;
        this.resultLayout = resultLayout;
        this.accountNoView = accountNoView;
        this.accountNameView = accountNameView;
        this.accountTypeView = accountTypeView;
        this.accountStatusView = accountStatusView;
        this.listOfTrnView = listOfTrnView;
    }
    
    @Override
    public void onClick(View view) {
        
        // The placeholder entry is recognised by its text, compared without regard to case against
        // the localized select string. A spinner still showing it counts as no account chosen.
        if (        this.accountSpinner.getSelectedItem().toString()
            .equalsIgnoreCase(
                    activity.getResources().getString(R.string.select)) ) {
            
            this.dialogBuilder.setMessage(R.string.plsselectacno);
            // Each show() on the builder creates and displays a new dialog from the builder's
            // current settings, so the message set just above is the one shown.
            this.dialogBuilder.show();
            // Focus goes back to the spinner so the user can choose an account straight away.
            this.accountSpinner.requestFocus(0);
            
        } else {
            this.activity.progressDialog97.show();
            
            // Each accepted click makes its own handler and worker thread, and nothing is reused
            // between requests.
            Handler handler = new ResultHandler20(this);
            
            RequestThread4 requestThread = new RequestThread4(this, handler);
            requestThread.start();
            
        }
        
    }
}

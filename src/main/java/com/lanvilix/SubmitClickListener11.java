/*
 * Submits an account query for the fdtaxquery screen. It checks the account choice, stores it in
 * screen.accountNo and checks the network. It then runs QueryThread with a ResultHandler14 built
 * on the UI thread, and both reach the views through this listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

class SubmitClickListener11 implements View.OnClickListener {
    final fdtaxquery screen;
    final Spinner accountSpinner;
    final AlertDialog.Builder dialogBuilder;
    final TextView resultText;
    final FrameLayout resultLayout;

    SubmitClickListener11(fdtaxquery screen, Spinner accountSpinner, AlertDialog.Builder dialogBuilder, TextView resultText, FrameLayout resultLayout) {
        this.screen = screen;
        this.accountSpinner = accountSpinner;
        this.dialogBuilder = dialogBuilder;
        this.resultText = resultText;
        this.resultLayout = resultLayout;
    }

    @Override
    public void onClick(View v) {
        String accountNo = accountSpinner.getSelectedItem().toString();
        // The placeholder is recognised by its text, compared case-insensitively with
        // R.string.select, and not by its position in the spinner.
        if (accountNo.equalsIgnoreCase(screen.getResources().getString(R.string.select))) {
            dialogBuilder.setMessage(R.string.plsselectacno);
            dialogBuilder.show();
            accountSpinner.requestFocus(0);
            return;
        }
        // Stored before the network check, so accountNo changes even when the query is then
        // refused for lack of connection.
        screen.accountNo = accountSpinner.getSelectedItem().toString();

        if (!SessionActivity.isNetworkAvailable(screen)) {
            dialogBuilder.setMessage(R.string.connotavailable);
            dialogBuilder.show();
            return;
        }
        screen.progressDialog70.show();
        ResultHandler14 handler = new ResultHandler14(this);
        Thread thread = new QueryThread(this, handler);
        thread.start();
    }
}

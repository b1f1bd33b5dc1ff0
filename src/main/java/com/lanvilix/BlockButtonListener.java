/*
 * Checks the card-block form when the button is tapped and starts the background request once the
 * form passes. Checks run in this order: a card is selected, a password is entered, the network is
 * reachable. The first check that fails shows its message through the shared alert builder and
 * stops. When all pass, it shows the progress dialog and hands itself, with a new ResultHandler7,
 * to a BlockRequestThread, which reads the widgets and screen held here.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

class BlockButtonListener implements View.OnClickListener {

    final cardlost screen;
    final Spinner accountSpinner;
    final AlertDialog.Builder alertBuilder;
    final EditText pinEditText;
    final TextView messageView;

    BlockButtonListener(cardlost screen, Spinner accountSpinner, AlertDialog.Builder alertBuilder, EditText pinEditText, TextView messageView) {

        this.screen=screen;
        this.accountSpinner=accountSpinner;
        this.alertBuilder=alertBuilder;
        this.pinEditText=pinEditText;
        this.messageView=messageView;

    }

    @Override
    public void onClick(View v) {
        // Index 0 of the card list is the select1 placeholder, so matching it (ignoring case)
        // means no real card is chosen.
        if (accountSpinner.getSelectedItem().toString().equalsIgnoreCase(screen.getResources().getString(R.string.select1))) {

            alertBuilder.setMessage(R.string.plsselectcard);
            alertBuilder.show();
            accountSpinner.requestFocus(0);

        } else if (pinEditText.getText().toString().length() == 0) {

            alertBuilder.setMessage(R.string.plsenterpassword);
            alertBuilder.show();
            pinEditText.requestFocus();

        } else {

            if (!SessionActivity.isNetworkAvailable(screen)) {
                alertBuilder.setMessage(R.string.connotavailable);
                alertBuilder.show();
            } else {

                // Shows whatever resultMessage holds from the previous request before the new one
                // starts.
                messageView.setText(screen.resultMessage);
                screen.progressDialog46.show();
                ResultHandler7 resultHandler =new ResultHandler7(this);
                Thread blockRequestThread = new BlockRequestThread(this, resultHandler);
                blockRequestThread.start();
            }

        }


    }
}

/*
 * Handles a tap on the query button. It rejects the placeholder spinner entry or a missing network
 * with a message in the shared dialog. Otherwise it records the chosen account on the activity,
 * shows the activity's progress dialog, and starts a background request thread that is given this
 * listener and a result handler built from it.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

class QueryClickListener implements View.OnClickListener {

  final viewimpstrn activity;
  final Spinner spinner;
  final AlertDialog.Builder dialogBuilder;
  final TextView statusTextView;
  final FrameLayout frameLayout;

  QueryClickListener(viewimpstrn activity
      , Spinner spinner
      , AlertDialog.Builder dialogBuilder
      , TextView statusTextView
      , FrameLayout frameLayout) {

    this.activity = activity;
    this.spinner = spinner;
    this.dialogBuilder = dialogBuilder;
    this.statusTextView = statusTextView;
    this.frameLayout = frameLayout;
  }

  /* (non-Javadoc)
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View v) {

    // The placeholder is found by a case-insensitive match against the localized R.string.select
    // text, so the placeholder item must carry exactly that text.
    if (spinner.getSelectedItem().toString()
        .equalsIgnoreCase(activity.getResources().getString(R.string.select))) {
      dialogBuilder.setMessage(R.string.plsselectacno);
      dialogBuilder.show();
      spinner.requestFocus(0);
      return;
    }

    // The account is stored before the network check, so it stays set even when no request is
    // sent.
    activity.selectedAccount = spinner.getSelectedItem().toString();

    if (!SessionActivity.isNetworkAvailable(activity)) {
      dialogBuilder.setMessage(R.
          string.connotavailable);
      dialogBuilder.show();
      return;
    }

    // The dialog is shown here but not closed in this method.
    activity.progressDialog127.
        show();

    ResultHandler30 handler = new ResultHandler30(this);
    new RequestThread6(this, handler).start();
  }

}

/*
 * Handles the ATM search button. It checks that a state and a city other than the placeholder are
 * chosen, stores their codes on the activity from the shared code lists, and checks connectivity.
 * It then shows the activity's progress dialog and starts a ResultFetchThread. Each failed check
 * shows its message through the shared dialog builder, moves focus where needed, and starts
 * nothing.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

class StateSelectListener implements View.OnClickListener {
    final atmlocator activity;
    final Spinner stateSpinner;
    final AlertDialog.Builder dialogBuilder;
    final Spinner citySpinner;
    final TextView messageText;
    final FrameLayout layout;

    StateSelectListener(atmlocator activity, Spinner stateSpinner, AlertDialog.Builder dialogBuilder, Spinner citySpinner, TextView messageText, FrameLayout layout) {
        this.activity = activity;
        this.stateSpinner = stateSpinner;
        this.dialogBuilder = dialogBuilder;
        this.citySpinner = citySpinner;
        this.messageText = messageText;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // The placeholder entry is recognised by its text, compared without regard to case against
        // the select string resource.
        if (this.stateSpinner.getSelectedItem().toString().equalsIgnoreCase(this.activity.getResources().getString(R.string.select))) {
            this.dialogBuilder.setMessage(R.string.plsselectstate);
            this.dialogBuilder.show();
            this.stateSpinner.requestFocus(0);
            return;
        }
        // The spinner position indexes stateCodeList directly, so position 3 takes
        // stateCodeList.get(3); this only works while the names and codes stay in the same order.
        this.activity.selectedStateCode = SessionActivity.stateCodeList.get(this.stateSpinner.getSelectedItemPosition());
        if (this.citySpinner.getSelectedItem().toString().equalsIgnoreCase(this.activity.getResources().getString(R.string.select))) {
            this.dialogBuilder.setMessage(R.string.plsselectcity);
            this.dialogBuilder.show();
            this.citySpinner.requestFocus(0);
            return;
        }
        // The city position indexes cityCodeList, which the worker filled in step with
        // cityNameList.
        this.activity.selectedCityCode = SessionActivity.cityCodeList.get(this.citySpinner.getSelectedItemPosition());
        if (!SessionActivity.isNetworkAvailable(this.activity)) {
            this.dialogBuilder.setMessage(R.string.connotavailable);
            this.dialogBuilder.show();
            return;
        }
        this.activity.progressDialog39.show();
        // Each accepted click starts a new thread, paired with a new handler bound to this
        // listener.
        new ResultFetchThread(this, new ResultHandler6(this)).start();
    }
}

/*
 * Validates the demat transaction-statement form in a fixed order: demat id chosen, from date
 * entered, to date entered, network available. The first failure is shown in the shared dialog
 * with focus on the field at fault. When all pass, the activity's progress dialog is shown and a
 * TransactionRequestThread is started with a ResponseHandler, both given this listener.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

class SubmitClickListener21 implements View.OnClickListener {
	final AlertDialog.Builder dialogBuilder;
	final Spinner dematSpinner;
	final FrameLayout frameLayout2;
	final FrameLayout frameLayout1;
	final TextView messageView;
	final EditText isinEditText;
	final transactionstatement activity;

	/**
	 * The parameter order differs from the field order: formLayout is stored as frameLayout1 and
	 * resultLayout as frameLayout2.
	 */
	SubmitClickListener21(transactionstatement transactionstatement, Spinner spinner, AlertDialog.Builder builder, TextView textview, EditText edittext, FrameLayout formLayout,
			FrameLayout resultLayout) {
		activity = transactionstatement;
		dematSpinner = spinner;
		dialogBuilder = builder;
		messageView = textview;
		isinEditText = edittext;
		frameLayout1 = formLayout;
		frameLayout2 = resultLayout;
	}

	@Override
	public void onClick(View view) {
		if (dematSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select))) {
			dialogBuilder.setMessage(R.string.plsselectdpid);
			dialogBuilder.show();
			dematSpinner.requestFocus(0);
			return;
		}
		// The date fields live on the activity and are checked only for emptiness; their format
		// and order are not compared here.
		if (activity.fromDate.getText().toString().length() == 0) {
			dialogBuilder.setMessage(R.string.plsenterfrmdate);
			dialogBuilder.show();
			activity.fromDate.requestFocus(0);
			return;
		}
		if (activity.toDate.getText().toString().length() == 0) {
			dialogBuilder.setMessage(R.string.plsentertodate);
			dialogBuilder.show();
			activity.toDate.requestFocus(0);
			return;
		}
		// The network check goes through activity.host() rather than the activity itself, and it
		// is the last check before the request starts.
		if (!SessionActivity.isNetworkAvailable(activity.host())) {
			dialogBuilder.setMessage(R.string.connotavailable);
			dialogBuilder.show();
		} else {
			activity.progressDialog.show();
			new TransactionRequestThread(this, new ResponseHandler(this)).start();
		}
	}
}

package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Checks the input in a fixed order: account selected, cheque number entered, network available.
 * It shows only the first failure in the shared dialog and starts a lookup only when all three
 * pass.
 */
class SubmitClickListener6 implements View.OnClickListener
{
	final chequeStatus activity;
	final Spinner accountSpinner;
	final AlertDialog.Builder dialogBuilder;
	final EditText  chequeNoInput;
	final TextView accountNumberView;
	final TextView chequeNumberView;
	final TextView chequeStatusView;
	final TextView statusDateView;
	final TextView chequeAmountView;
	final TextView chequeDescriptionView;
	final FrameLayout detailsLayout;
	final TextView messageView;

    /**
     * Keeps the activity and views in package-visible fields so that ChequeStatusThread and
     * ResultHandler11 can reach them.
     */
    SubmitClickListener6(final chequeStatus activity, final Spinner accountSpinner, final AlertDialog.Builder dialogBuilder, final EditText chequeNoInput, final TextView accountNumberView, final TextView chequeNumberView, final TextView chequeStatusView, final TextView statusDateView, final TextView chequeAmountView, final TextView chequeDescriptionView, final FrameLayout detailsLayout, final TextView messageView) {
		this.activity = activity;
		this.accountSpinner = accountSpinner;
		this.dialogBuilder = dialogBuilder;
		this.chequeNoInput = chequeNoInput;
		this.accountNumberView = accountNumberView;
		this.chequeNumberView = chequeNumberView;
		this.chequeStatusView = chequeStatusView;
		this.statusDateView = statusDateView;
		this.chequeAmountView = chequeAmountView;
		this.chequeDescriptionView = chequeDescriptionView;
		this.detailsLayout = detailsLayout;
		this.messageView = messageView;
	}

	/**
	 * A spinner item equal to R.string.select, ignoring case, counts as no account chosen. A
	 * cheque number counts as entered once it is non-empty.
	 */
	@Override
	public void onClick(final View view)
	{
		// if the source account has not been selected...
		if (accountSpinner.
				getSelectedItem().
				toString().
				equalsIgnoreCase(activity.getResources().getString(R.string.select)))
		{
			// set the appropriate message to the dialog
			dialogBuilder.setMessage(R.string.plsselectacno);

			// display the dialog
			dialogBuilder.show();

			// and set the focus to the source account
			accountSpinner.requestFocus(0);
		}

		// else if the cheque number has not been entered...
		else if (chequeNoInput.getText().toString().length() == 0)
		{
			// set the appropriate message to the dialog
			dialogBuilder.setMessage(R.string.plsenterchequeno);

			// display the dialog
			dialogBuilder.show();

			// set the focus to the chequeNo
			chequeNoInput.requestFocus();
		}

		// else if the network is not available...
		else if (!SessionActivity.isNetworkAvailable(activity))
		{
			// set the appropriate message to the dialog
			dialogBuilder.setMessage(R.string.connotavailable);

			// display the dialog
			dialogBuilder.show();
		}

		// everything is OK
		else
		{
			// show a progress dialog to the user while we do the processing
			activity.progressDialog.show();

			// A new handler and thread are made for each click. The handler is created here on the
			// UI thread, so its message is handled there. The progress dialog shown above stays up
			// until that message arrives.
			ResultHandler11 handler = new ResultHandler11(this);
			ChequeStatusThread chequeStatusThread = new ChequeStatusThread(this, handler);
			chequeStatusThread.start();
		}
	}
}

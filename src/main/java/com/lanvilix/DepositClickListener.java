/*
 * Validates the deposit form when the calculate button is clicked. When every required field is
 * filled and a network is available, it copies the inputs into the shared calculator fields and
 * starts a background fetch. Checks run in the order amount, period, rate, date. The first empty
 * field shows an alert, takes focus and has its matching calculator field cleared, so each click
 * shows at most one message. On success the progress dialog appears before MaturityFetchThread
 * starts, and that thread reports back through the handler built here.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

/** Provides specific functionality to handle clicks of the deposit
 * calculation button. Uses state from depositcalculator. */
class DepositClickListener implements OnClickListener {
	/**
	 * The activity whose package-visible fields carry the inputs to the fetch thread and the
	 * result back to the handler.
	 */
	final depositcalculator calculator;
	final EditText amountField;
	/**
	 * A single builder is reused for every alert; setMessage replaces the previous text before
	 * each show.
	 */
	final AlertDialog.Builder dialogBuilder;
	final EditText periodMonthField, periodDayField, rateField;
	final TextView messageView;

	DepositClickListener(depositcalculator parent, EditText amtField,
			AlertDialog.Builder dialogBuilder, EditText depPeriodMon,
			EditText depPeriodDay, EditText intRate, TextView messageView) {
		calculator = parent;
		this.amountField = amtField;
		this.dialogBuilder = dialogBuilder;
		this.periodMonthField = depPeriodMon;
		this.periodDayField = depPeriodDay;
		this.rateField = intRate;
		this.messageView = messageView;
	}

	public void onClick(View v) {
		if (amountField.getText().toString().length() == 0) {
			dialogBuilder.setMessage(R.string.plsenteramout);
			dialogBuilder.show();
			amountField.requestFocus();
			calculator.depositAmount = "";
		} else if (periodMonthField.getText().toString().length() == 0
				&& periodDayField.getText().toString().length() == 0) {
			// The period counts as missing only when both month and day are empty. Months "6" with
			// days "" passes this check.
			dialogBuilder.setMessage(R.string.plsenterperiod);
			dialogBuilder.show();
			periodMonthField.requestFocus();
			calculator.periodMonths = "";
			calculator.periodDays = "";
		} else if (rateField.getText().toString().length() == 0) {
			dialogBuilder.setMessage(R.string.plsenterinterestrate);
			dialogBuilder.show();
			rateField.requestFocus();
			calculator.interestRate = "";
		} else if (calculator.depDateField.getText().toString().length() == 0) {
			dialogBuilder.setMessage(R.string.pleaseenterdepdate);
			dialogBuilder.show();
			calculator.depDateField.requestFocus();
			calculator.depositDate = "";
		} else {

			// Values are copied as raw text. buildMaturityRequest later HTML-encodes months, days,
			// rate and date, but inserts the amount and compound code unchanged.
			calculator.depositAmount = amountField.getText().toString();
			calculator.periodMonths = periodMonthField.getText().toString();
			calculator.periodDays = periodDayField.getText().toString();
			calculator.interestRate = rateField.getText().toString();
			calculator.depositDate = calculator.depDateField.getText()
					.toString();
			// The spinner position indexes compoundCodes, which onCreate fills so that position n
			// maps to code "n". For example, quarterly at position 2 sends "2".
			calculator.compoundFrequency = calculator.compoundCodes.get(((Spinner) calculator
					.findViewById(R.id.CompoundInt)).getSelectedItemPosition());
			// The request's MATURITYDATE tag is sent empty from this path.
			calculator.maturityDate = "";

			if (!SessionActivity.isNetworkAvailable(calculator)) { // Network
																	// is not
																	// available.
				dialogBuilder.setMessage(R.string.connotavailable);
				dialogBuilder.show();
			} else { // Network is available.
				// The dialog is shown on the click's thread before the worker exists, so it is
				// visible while the request runs.
				calculator.progressDialog59.show();
				// The handler is built before the thread starts and passed to it. Each path
				// through MaturityFetchThread.run ends by sending it empty message 0.
				final Handler handler = new ResultHandler13(DepositClickListener.this);

				// Start the calculation.
				new MaturityFetchThread(DepositClickListener.this, handler).start();

			}
		}

	}

}

/*
 * Checks that a deposit account is chosen on the deposit status screen and, if a network is
 * available, shows the screen's progress dialog and starts a background fetch. The fifteen
 * constructor arguments are kept so that the fetch thread and DepositDetailsHandler2 can reach the
 * activity and the result views through this listener. The handler then fills or clears those
 * views once the thread signals.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

class DepositClickListener2 implements OnClickListener {

	final depositstatus activity;
	final Spinner accountSpinner;
	final AlertDialog.Builder alertBuilder;
	final TextView strMsg;
	final FrameLayout frameLayout1;
	final TextView bReceiptNo;
	final TextView bDepositAmount;
	final TextView RateOfInt;
	final TextView bDepositDate;
	final TextView MaturityDate;
	final TextView MaturityAmount;
	final TextView currency;
	final TextView txtIntAmt;
	final TextView txtIntRate;
	final TextView lblIntRate;
	DepositClickListener2(depositstatus activity, Spinner accountSpinner,
                         AlertDialog.Builder alertBuilder, TextView strMsg,
                         FrameLayout frameLayout1, TextView bReceiptNo,
                         TextView bDepositAmount, TextView RateOfInt,
                         TextView bDepositDate, TextView MaturityDate,
                         TextView MaturityAmount, TextView currency,
                         TextView txtIntAmt, TextView txtIntRate,
                         TextView lblIntRate) {
		this.activity = activity;
		this.accountSpinner = accountSpinner;
		this.alertBuilder = alertBuilder;
		this.strMsg = strMsg;
		this.frameLayout1 = frameLayout1;
		this.bReceiptNo = bReceiptNo;
		this.bDepositAmount = bDepositAmount;
		this.RateOfInt = RateOfInt;
		this.bDepositDate = bDepositDate;
		this.MaturityDate = MaturityDate;
		this.MaturityAmount = MaturityAmount;
		this.currency = currency;
		this.txtIntAmt = txtIntAmt;
		this.txtIntRate = txtIntRate;
		this.lblIntRate = lblIntRate;
	}

	@Override
	public void onClick(View arg0) {

		// The spinner's placeholder entry is R.string.select. A case-insensitive match means no
		// real account is chosen, so the user is told and nothing is fetched.
		if (accountSpinner.getSelectedItem().toString()
				.equalsIgnoreCase(activity.getResources().getString(R.string.select))) {
			alertBuilder.setMessage(R.string.plsselectacno);
			alertBuilder.show();
			accountSpinner.requestFocus(0);
			return;
		}
		boolean networkAvailable = SessionActivity.isNetworkAvailable(activity);
		if (!networkAvailable) {
			alertBuilder.setMessage(R.string.connotavailable);
			alertBuilder.show();
			return;
		}
		// The dialog is shown before the thread starts. It is dismissed only when
		// DepositDetailsHandler2 receives a message, so it stays up until the fetch sends one.
		activity.progressDialog61.show();

		// The handler is built here in onClick on the UI thread, so it binds to the main looper.
		// That lets its handleMessage update views after the worker finishes.
		Handler updateHandler = new DepositDetailsHandler2(
				this);
		Thread splitThread = new DepositFetchThread(this,updateHandler);
		splitThread.start();
	}
}

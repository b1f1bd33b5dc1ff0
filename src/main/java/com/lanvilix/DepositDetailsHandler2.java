/*
 * Runs on the UI thread when the deposit fetch thread signals and first dismisses the progress
 * dialog. On error it shows the activity's error message, hides the details frame and blanks the
 * detail values. Otherwise it shows the frame, filled from the deposit fields that the fetch
 * stored on the activity. The message's contents are never read, so all data passes through the
 * shared activity fields.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.text.DecimalFormat;

class DepositDetailsHandler2 extends Handler {

	final DepositClickListener2 listener;

	DepositDetailsHandler2(
			DepositClickListener2 listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {

		// process incoming messages here
		listener.activity.progressDialog61.dismiss();
		
		// A non-empty errorMessage selects the failure view, so the fetch must leave it empty, not
		// null, on success.
		if (listener.activity.errorMessage.length() > 0) {
			listener.strMsg.setText(listener.activity.errorMessage);
			listener.frameLayout1.setVisibility(View.INVISIBLE);			
			listener.bReceiptNo.setText("");
			listener.bDepositAmount.setText("");			
			listener.RateOfInt.setText("");
			listener.bDepositDate.setText("");			
			listener.MaturityDate.setText("");
			listener.MaturityAmount.setText("");			
			listener.currency.setText("");
			listener.txtIntAmt.setText("");			
			listener.txtIntRate.setText("");
		} 
		else {
			
			listener.frameLayout1.setVisibility(View.VISIBLE);			
			listener.strMsg.setText("");
			listener.bReceiptNo.setText(listener.activity.receiptNumber);
			
			// parseDouble throws NumberFormatException unless depositAmount holds a plain number,
			// and the same holds for maturityAmount and interestAmount below.
			double depositAmount = Double.parseDouble(listener.activity.depositAmount);
			// Grouping is taken from the last comma, so 1234567.5 becomes 1,234,567.50 and 0
			// becomes 0.00. The separators follow the default locale.
			DecimalFormat decimalFormat = new DecimalFormat("#,###,##0.00");
			String formattedDepositAmount = decimalFormat.format(depositAmount);
			listener.bDepositAmount.setText(formattedDepositAmount);			
			listener.RateOfInt.setText(listener.activity.interestRate);
			listener.bDepositDate.setText(listener.activity.depositDate);			
			listener.MaturityDate.setText(listener.activity.maturityDate);
			
			double maturityAmount = Double.parseDouble(listener.activity.maturityAmount);
			String formattedMaturityAmount = decimalFormat.format(maturityAmount);
			listener.MaturityAmount.setText(formattedMaturityAmount);			
			listener.currency.setText(listener.activity.currencyCode);
			
			double interestAmount = Double.parseDouble(listener.activity.interestAmount);
			String formattedInterestAmount = decimalFormat.format(interestAmount);
			listener.txtIntAmt.setText(formattedInterestAmount);			
			listener.txtIntRate.setText(listener.activity.displayedRate);
			// The rate value is set, but in the success view both it and its label stay hidden.
			listener.txtIntRate.setVisibility(View.GONE);
			listener.lblIntRate.setVisibility(View.GONE);
			
		}
	}
}

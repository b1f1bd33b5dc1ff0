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
			
			double number1 = Double.parseDouble(listener.activity.depositAmount);
			DecimalFormat decimalFormat = new DecimalFormat("#,###,##0.00");
			String formattedNumber1 = decimalFormat.format(number1);
			listener.bDepositAmount.setText(formattedNumber1);			
			listener.RateOfInt.setText(listener.activity.interestRate);
			listener.bDepositDate.setText(listener.activity.depositDate);			
			listener.MaturityDate.setText(listener.activity.maturityDate);
			
			double number2 = Double.parseDouble(listener.activity.maturityAmount);
			String formattedNumber2 = decimalFormat.format(number2);
			listener.MaturityAmount.setText(formattedNumber2);			
			listener.currency.setText(listener.activity.currencyCode);
			
			double number3 = Double.parseDouble(listener.activity.interestAmount);
			String formattedNumber3 = decimalFormat.format(number3);
			listener.txtIntAmt.setText(formattedNumber3);			
			listener.txtIntRate.setText(listener.activity.displayedRate);
			listener.txtIntRate.setVisibility(View.GONE);
			listener.lblIntRate.setVisibility(View.GONE);
			
		}
	}
}

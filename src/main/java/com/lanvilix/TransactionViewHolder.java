/*
 * Keeps the eight TextViews of one transaction row, found once so the row can be refilled without
 * repeated lookups.
 */
package com.lanvilix;

import android.view.View;
import android.widget.TextView;

class TransactionViewHolder {
	TextView trnId,fromAccNo,toAccNo,transactionType,amount,remarks,trnDate,originator;
	/**
	 * v must contain every id used here; a missing one leaves its field null.
	 */
	public TransactionViewHolder(View v) {
		trnId=(TextView)v.findViewById(R.id.txtTrnId);
		fromAccNo=(TextView)v.findViewById(R.id.txtFromAccNo);
		toAccNo=(TextView)v.findViewById(R.id.txtToAccNo);
		transactionType=(TextView)v.findViewById(R.id.txtTransactionType);
		amount=(TextView)v.findViewById(R.id.txtAmount);
		remarks=(TextView)v.findViewById(R.id.txtRemarks);
		trnDate=(TextView)v.findViewById(R.id.txtTrnDate);
		originator=(TextView)v.findViewById(R.id.txtOriginator);
	}
}

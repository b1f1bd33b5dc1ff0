/*
 * Holds the five text views of one cheque row, each found once by resource id inside the given
 * view and kept in package-visible fields for callers to set.
 */
package com.lanvilix;

import android.view.View;
import android.widget.TextView;

class ChequeViewHolder {
	TextView chequeDate;
	TextView amount;
	TextView status;
	TextView chequeNumber;
	TextView particulars;

	public ChequeViewHolder(View view) {
		chequeDate = (TextView) view.findViewById(R.id.cheque_date);
		status = (TextView) view.findViewById(R.id.status);
		amount = (TextView) view.findViewById(R.id.amount);
		particulars = (TextView) view.findViewById(R.id.particulars);
		chequeNumber = (TextView) view.findViewById(R.id.cheque_number);
	}
}

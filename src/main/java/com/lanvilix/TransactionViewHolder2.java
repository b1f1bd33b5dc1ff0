/*
 * Holds four text views of one transaction row, found once by resource id in the given view and
 * kept in package-visible fields.
 */
package com.lanvilix;

import android.view.View;
import android.widget.TextView;

class TransactionViewHolder2 {

	TextView amount;
	TextView date;
	TextView particulars;
	TextView cheqNo;
	
	public TransactionViewHolder2(View view) {
		amount = (TextView) view.findViewById(R.id.amount);
		cheqNo = (TextView) view.findViewById(R.id.cheqno);
		particulars = (TextView) view.findViewById(R.id.particulars);
		date = (TextView) view.findViewById(R.id.date);
	}
}

/*
 * Keeps the ten TextViews of one receipt row, found once so the row can be refilled without
 * repeated lookups.
 */
package com.lanvilix;

import android.view.View;
import android.widget.TextView;

class ReceiptViewHolder {
	TextView recNo,accNo,amount,currency,date,refNo,bank,branch,beneficiaryName,status;
	/**
	 * v must come from a layout holding all ten ids; a missing id leaves that field null.
	 */
	public ReceiptViewHolder(View v) {
		recNo=(TextView)v.findViewById(R.id.txtRecNo);
		accNo=(TextView)v.findViewById(R.id.txtAccNo);
		amount=(TextView)v.findViewById(R.id.txtAmount);
		currency=(TextView)v.findViewById(R.id.txtCurrency);
		date=(TextView)v.findViewById(R.id.txtDate);
		refNo=(TextView)v.findViewById(R.id.txtRefNo);
		bank=(TextView)v.findViewById(R.id.txtBank);
		branch=(TextView)v.findViewById(R.id.txtBranch);
		beneficiaryName=(TextView)v.findViewById(R.id.txtBeneficiaryName);
		status=(TextView)v.findViewById(R.id.txtStatus);
	}
}

/*
 * Holds the text views and layout of one account row, looked up once from a given view so callers
 * can fill them without repeated findViewById calls.
 */
package com.lanvilix;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class AccountViewHolder {
	
	TextView accountNoLabel = null;
	TextView accountNoText = null;
	TextView accountNameText = null;
	TextView currencyText = null;
	TextView ifscLabel = null;
	TextView ifscText = null;
	LinearLayout tb5 = null;
	
	public AccountViewHolder (View initialFoundView) {
		accountNoLabel = (TextView)initialFoundView.findViewById(R.id.txtaccountNo);
		accountNoText = (TextView)initialFoundView.findViewById(R.id.accountNo);
		// The name and currency label views are kept only in locals, so just the value views and
		// the account-number and IFSC labels stay reachable.
		TextView accountNameLabel = (TextView)initialFoundView.findViewById(R.id.txtaccountName);
		accountNameText = (TextView)initialFoundView.findViewById(R.id.accountName);
		TextView currencyLabel = (TextView)initialFoundView.findViewById(R.id.txtcurrency);
		currencyText = (TextView)initialFoundView.findViewById(R.id.currency);
		ifscLabel = (TextView)initialFoundView.findViewById(R.id.txtifsccode);
		ifscText = (TextView)initialFoundView.findViewById(R.id.ifsccode);
		tb5 = (LinearLayout)initialFoundView.findViewById(R.id.tb5);
		}
}

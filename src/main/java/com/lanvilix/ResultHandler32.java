/*
 * Shows the records for the account held in selectedAccount, taken from responseXml, in the
 * accBalDetails table. The response lists COUNT numbered records. Each record whose ACNO tag
 * matches selectedAccount, ignoring case, becomes five labeled rows (scroll id, to-account,
 * amount, narration and status) plus a white spacer row. Every other record is skipped. The error
 * path shows errorMessage and hides layoutContainer without touching the table.
 */
package com.lanvilix;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

class ResultHandler32 extends Handler {
    /**
     * Holds the activity with the response state and the messageView and layoutContainer views
     * this handler uses.
     */
    final TransactionsClickListener listener;


	ResultHandler32 ( TransactionsClickListener listener ){

		this.listener = listener;
	} //ResultHandler

        public void handleMessage(final Message msg) {

			// Dismissed first so the progress dialog closes on both paths.
			listener.activity.progressDialog128.dismiss();
			// A non-empty errorMessage selects the error path; responseXml is not read there.
			if (listener.activity.errorMessage.length() > 0) {

				listener.messageView.setText(listener.activity.errorMessage);
				// INVISIBLE keeps the container's space in the layout while hiding its contents.
				listener.layoutContainer.setVisibility(View.INVISIBLE);
			} else {

				// Shown before the count is parsed, so a parse failure still leaves the container
				// visible.
				listener.layoutContainer.setVisibility(View.VISIBLE);
				// COUNT must parse as a decimal integer, or Integer.parseInt throws
				// NumberFormatException. A count of zero, or no matching record, leaves the table
				// empty and the message blank, with no not-found text.
				final int rowCount = Integer.parseInt(SessionActivity
						.getTagValue(listener.activity.responseXml, "COUNT".toUpperCase()));
				final TableLayout tl = (TableLayout) listener.activity.findViewById(R.id.accBalDetails);
				// Cleared here so rows from an earlier result never mix with this one.
				tl.removeAllViews();

				// Records are numbered from 1 in the tag names, so the first record reads ACNO1,
				// TSCROLLID1 and so on.
				for (int cursor = 1; cursor <= rowCount; cursor++) {

					// selectedAccount must be non-null, or equalsIgnoreCase throws; "ab12" matches
					// "AB12".
					if (!listener.activity.selectedAccount
							.equalsIgnoreCase(SessionActivity
									.getTagValue(listener.activity.responseXml, "ACNO" + cursor))) {

						// Skipped records keep their numbers, so ids of the shown rows can have
						// gaps, for example 100 then 300.
						continue;
					}
					// Scroll Id
					final TableRow tr3 = new TableRow(listener.activity);
					// Ids come from the record number. For record 3 this row gets 300 and its
					// label and value get 301 and 302. The rows below use 1000, 10000, 100000 and
					// 500000 the same way.
					tr3.setId(cursor * 100);
					tr3.setPadding(3, 3, 3, 3);
					tr3.setBackgroundColor(Color.parseColor("#b5e4ff"));
					final TextView labelID = new TextView(listener.activity);
					labelID.setId(cursor * 100 + 1);
					labelID.setText(R.string.scrollId);
					labelID.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					labelID.setTextColor(Color.parseColor("#065480"));
					labelID.setPadding(0, 0, 5, 0);
					tr3.addView(labelID);

					final TextView valueID = new TextView(listener.activity);
					valueID.setId(cursor * 100 + 2);
					valueID.setText(SessionActivity.getTagValue(
							listener.activity.responseXml, "TSCROLLID" + cursor));
					valueID.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					valueID.setTextColor(Color.parseColor("#242424"));
					// Value cells get no weighted layout params here, so they size to their text.
					tr3.addView(valueID);
					// FILL_PARENT makes each row span the table's width.
					tl.addView(tr3,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
										// To Account
					final TableRow tr4 = new TableRow(listener.activity);
					tr4.setId(cursor * 1000);
					tr4.setPadding(3, 3, 3, 3);
					tr4.setBackgroundColor(Color.parseColor("#e6f4ff"));
					final TextView labelOAcno = new TextView(listener.activity);
					labelOAcno.setId(cursor * 1000 + 1);
					labelOAcno.setText(R.string.toacno);
					labelOAcno.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					labelOAcno.setTextColor(Color.parseColor("#065480"));
					labelOAcno.setPadding(0, 0, 5, 0);
					tr4.addView(labelOAcno);

					final TextView valueOAcno = new TextView(listener.activity);
					valueOAcno.setId(cursor * 1000 + 2);
					valueOAcno.setText(SessionActivity.getTagValue(
							listener.activity.responseXml, "TOACNO" + cursor));
					valueOAcno.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					valueOAcno.setTextColor(Color.parseColor("#242424"));
					tr4.addView(valueOAcno);
					tl.addView(tr4,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

					// Amount
					final TableRow tr5 = new TableRow(listener.activity);
					tr5.setId(cursor * 10000);
					tr5.setPadding(3, 3, 3, 3);
					tr5.setBackgroundColor(Color.parseColor("#ccecff"));
					final TextView labelAmount = new TextView(listener.activity);
					labelAmount.setId(cursor * 10000 + 1);
					labelAmount.setText(R.string.amount);
					labelAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					labelAmount.setTextColor(Color.parseColor("#065480"));
					labelAmount.setPadding(0, 0, 5, 0);
					tr5.addView(labelAmount);

					final TextView valueAmount = new TextView(listener.activity);
					valueAmount.setId(cursor * 10000 + 2);
					valueAmount.setText(SessionActivity.getTagValue(
							listener.activity.responseXml, "AMOUNT" + cursor));
					valueAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					valueAmount.setTextColor(Color.parseColor("#242424"));
					tr5.addView(valueAmount);
					tl.addView(tr5,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

					// Narration
					final TableRow tr6 = new TableRow(listener.activity);
					tr6.setId(cursor * 100000);
					tr6.setPadding(3, 3, 3, 3);
					tr6.setBackgroundColor(Color.parseColor("#e6f4ff"));
					final TextView labelNarration = new TextView(
							listener.activity);
					labelNarration.setId(cursor * 100000 + 1);
					labelNarration.setText(R.string.Narration);
					labelNarration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					labelNarration.setTextColor(Color.parseColor("#065480"));
					labelNarration.setPadding(0, 0, 5, 0);
					tr6.addView(labelNarration);

					final TextView valueNarration = new TextView(
							listener.activity);
					valueNarration.setId(cursor * 100000 + 2);
					valueNarration.setText(SessionActivity.getTagValue(
							listener.activity.responseXml, "PARTICULARS" + cursor));
					valueNarration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					valueNarration.setTextColor(Color.parseColor("#242424"));
					tr6.addView(valueNarration);
					tl.addView(tr6,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

					// Status
					final TableRow tr7 = new TableRow(listener.activity);
					// Record 2's status row gets 1000000, and its cells get 1000001 and 1000002.
					tr7.setId(cursor * 500000 );
					tr7.setPadding(3, 3, 3, 3);
					tr7.setBackgroundColor(Color.parseColor("#ccecff"));
					final TextView labelstatus = new TextView(
							listener.activity);
					labelstatus.setId(cursor * 500000 + 1);
					labelstatus.setText(R.string.status);
					labelstatus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					labelstatus.setTextColor(Color.parseColor("#065480"));
					labelstatus.setPadding(0, 0, 5, 0);
					tr7.addView(labelstatus);

					final TextView valueStatus = new TextView(
							listener.activity);
					valueStatus.setId(cursor * 500000 + 2);
					valueStatus.setText(SessionActivity.getTagValue(
							listener.activity.responseXml, "STATUS" + cursor));
					valueStatus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					valueStatus.setTextColor(Color.parseColor("#242424"));
					tr7.addView(valueStatus);
					tl.addView(tr7,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

					// Blank separator row
					final TableRow trv = new TableRow(listener.activity);
					// Both the background and the text are white, so the row shows only as a gap
					// between records; record 1's spacer gets 750000, with cells 750001 and
					// 750002.
					trv.setId(cursor * 750000 );
					trv.setPadding(3, 3, 3, 3);
					trv.setBackgroundColor(Color.WHITE);
					final TextView space = new TextView(
							listener.activity);
					space.setId(cursor * 750000 + 1);
					space.setText("");
					space.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					space.setTextColor(Color.WHITE);
					space.setPadding(0, 0, 5, 0);
					trv.addView(space);

					final TextView valuespace = new TextView(
							listener.activity);
					valuespace.setId(cursor * 750000 + 2);
					valuespace.setText("");
					valuespace.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					valuespace.setTextColor(Color.WHITE);
					trv.addView(valuespace);
					tl.addView(trv,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
                                        
				} // for ends
				// Cleared after the loop, including when no record matched.
				listener.messageView.setText("");
			} //else ends here
                }//public void handleMessage(final Message msg)

}//class ends here

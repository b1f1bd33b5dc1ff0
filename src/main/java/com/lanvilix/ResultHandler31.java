/*
 * Shows a list of transaction records whose field set depends on the listener's spinner. Position
 * 0 reads the DRACNO, CRACNO, TRNDATE and TRANSACTIONPIN tags and shows date and PIN labels. Any
 * other position reads ACNO, TOACNO, USERID and ACKBY and shows user and acknowledged-by labels.
 * Each record becomes seven two-cell rows with alternating backgrounds, built from strError and
 * strResponse on listener.activity. FL1 is swapped for FL2 only when the count is above zero.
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

class ResultHandler31 extends Handler {

	/**
	 * Holds the activity with the response state and the strMsg and spinner views this handler
	 * uses.
	 */
	final FetchClickListener listener;

	ResultHandler31(FetchClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		// Dismissed first so the progress dialog closes on every path.
		listener.activity.progDialog.dismiss();
		// A non-empty strError selects the error path; the table is emptied only here, so on
		// success rows are appended to whatever tableDetails already holds.
		if (listener.activity.strError.length() > 0) {
			listener.strMsg.setText(listener.activity.strError);
			((TableLayout) listener.activity.findViewById(R.id.tableDetails)).removeAllViews();
		}
		else {
			// One params object is shared by every value cell; weight 1 with WRAP_CONTENT width
			// lets the value take the row's spare width beside its label.
			final TableRow.LayoutParams params = new TableRow.LayoutParams();
			params.weight = 1.0f;
			params.width = LayoutParams.WRAP_CONTENT;
			final TableLayout tl = (TableLayout) listener.activity.findViewById(R.id.tableDetails);
			// COUNT must parse as a decimal integer, or Integer.parseInt throws
			// NumberFormatException.
			int trnSz = Integer.parseInt(SessionActivity.getTagValue(listener.activity.strResponse,"COUNT".toUpperCase()));
			if (trnSz==0) {
				// With no records, FL1 stays visible and only the not-found text is shown.
				listener.strMsg.setText(R.string.recnotfound);
			}
			else {
				// The frames are swapped before the rows are built, hiding FL1 and showing FL2.
				listener.activity.FL1.setVisibility(View.GONE);
		   		listener.activity.FL2.setVisibility(View.VISIBLE);
				// Records are numbered from 1 in the tag names, so the first record reads
				// TSCROLLID1, AMOUNT1 and PARTICULARS1.
				for (int i = 1; i <= trnSz; i++) {
					TableRow tr1 = new TableRow(listener.activity);
					// Row ids are i times a factor from 101 to 107, and each cell adds 1 or 2. For
					// record 2 this row is 202 and its cells are 203 and 204.
					tr1.setId(i*101);
					tr1.setPadding(3,3,3,3);
					tr1.setBackgroundColor(Color.parseColor("#ccecff"));
					TextView tv11 = new TextView(listener.activity);
					// The cell is added before its id and text are set; the row holds the same
					// object, so the later setters still apply.
					tr1.addView(tv11);
					tv11.setId(i*101+1);
					tv11.setText(R.string.trnid);
					tv11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv11.setTextColor(Color.parseColor("#065480"));
					tv11.setPadding(0, 0, 5, 0);
					TextView tv12 = new TextView(listener.activity);
					tr1.addView(tv12);
					tv12.setId(i*101+2);
					tv12.setText(SessionActivity.getTagValue(listener.activity.strResponse,"TSCROLLID"+i));
					tv12.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv12.setTextColor(Color.parseColor("#242424"));
					tv12.setLayoutParams(params);
					tl.addView(tr1, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					
					TableRow tr2 = new TableRow(listener.activity);
					tr2.setId(i*102);
					tr2.setPadding(3,3,3,3);
					tr2.setBackgroundColor(Color.parseColor("#e6f4ff"));
					TextView tv21 = new TextView(listener.activity);
					tr2.addView(tv21);
					tv21.setId(i*102+1);
					tv21.setText(R.string.FromAcNo);
					tv21.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv21.setTextColor(Color.parseColor("#065480"));
					tv21.setPadding(0, 0, 5, 0);
					TextView tv22 = new TextView(listener.activity);
					tr2.addView(tv22);
					tv22.setId(i*102+2);
					// The spinner position is read when the message is handled, so the tag chosen
					// follows the current selection, not the one at request time. Position 0 reads
					// DRACNO2 for record 2; any other position reads ACNO2.
					tv22.setText(SessionActivity.getTagValue(listener.activity.strResponse,(listener.spinner.getSelectedItemPosition()==0)?("DRACNO"+i):("ACNO"+i)));
					tv22.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv22.setTextColor(Color.parseColor("#242424"));
					tv22.setLayoutParams(params);
					tl.addView(tr2, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT));
					
					TableRow tr3 = new TableRow(listener.activity);
					tr3.setId(i*103);
					tr3.setPadding(3,3,3,3);
					tr3.setBackgroundColor(Color.parseColor("#ccecff"));
					TextView tv31 = new TextView(listener.activity);
					tr3.addView(tv31);
					tv31.setId(i*103+1);
					tv31.setText(R.string.ToAcNo);
					tv31.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv31.setTextColor(Color.parseColor("#065480"));
					tv31.setPadding(0, 0, 5, 0);
					TextView tv32 = new TextView(listener.activity);
					tr3.addView(tv32);
					tv32.setId(i*103+2);
					// At position 0 the to-account comes from CRACNO, otherwise from TOACNO.
					tv32.setText(SessionActivity.getTagValue(listener.activity.strResponse,(listener.spinner.getSelectedItemPosition()==0)?("CRACNO"+i):("TOACNO"+i)));
					tv32.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv32.setTextColor(Color.parseColor("#242424"));
					tv32.setLayoutParams(params);
					tl.addView(tr3, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT));

					TableRow tr4 = new TableRow(listener.activity);
					tr4.setId(i*104);
					tr4.setPadding(3,3,3,3);
					tr4.setBackgroundColor(Color.parseColor("#e6f4ff"));
					TextView tv41 = new TextView(listener.activity);
					tr4.addView(tv41);
					tv41.setId(i*104+1);
					tv41.setText(R.string.amount);
					tv41.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv41.setTextColor(Color.parseColor("#065480"));
					tv41.setPadding(0, 0, 5, 0);
					TextView tv42 = new TextView(listener.activity);
					tr4.addView(tv42);
					tv42.setId(i*104+2);
					tv42.setText(SessionActivity.getTagValue(listener.activity.strResponse,"AMOUNT"+i));
					tv42.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv42.setTextColor(Color.parseColor("#242424"));
					tv42.setLayoutParams(params);
					tl.addView(tr4, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT));
					
					TableRow tr5 = new TableRow(listener.activity);
					tr5.setId(i*105);
					tr5.setPadding(3,3,3,3);
					tr5.setBackgroundColor(Color.parseColor("#ccecff"));
					TextView tv51 = new TextView(listener.activity);
					tr5.addView(tv51);
					tv51.setId(i*105+1);
					tv51.setText(R.string.remarks);
					tv51.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv51.setTextColor(Color.parseColor("#065480"));
					tv51.setPadding(0, 0, 5, 0);
					TextView tv52 = new TextView(listener.activity);
					tr5.addView(tv52);
					tv52.setId(i*105+2);
					tv52.setText(SessionActivity.getTagValue(listener.activity.strResponse,"PARTICULARS"+i));
					tv52.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv52.setTextColor(Color.parseColor("#242424"));
					tv52.setLayoutParams(params);
					tl.addView(tr5, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT));

					TableRow tr6 = new TableRow(listener.activity);
					tr6.setId(i*106);
					tr6.setPadding(3,3,3,3);
					tr6.setBackgroundColor(Color.parseColor("#e6f4ff"));
					TextView tv61 = new TextView(listener.activity);
					tr6.addView(tv61);
					tv61.setId(i*106+1);
					// The label and the value in this row must use the same spinner test, or the
					// date label would sit beside a user id.
					tv61.setText((listener.spinner.getSelectedItemPosition()==0)?R.string.TrnDate:R.string.userid);
					tv61.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv61.setTextColor(Color.parseColor("#065480"));
					tv61.setPadding(0, 0, 5, 0);
					TextView tv62 = new TextView(listener.activity);
					tr6.addView(tv62);
					tv62.setId(i*106+2);
					tv62.setText(SessionActivity.getTagValue(listener.activity.strResponse,(listener.spinner.getSelectedItemPosition()==0)?("TRNDATE"+i):("USERID"+i)));
					tv62.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv62.setTextColor(Color.parseColor("#242424"));
					tv62.setLayoutParams(params);
					tl.addView(tr6, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT));
					
					TableRow tr7 = new TableRow(listener.activity);
					tr7.setId(i*107);
					tr7.setPadding(3,3,3,3);
					tr7.setBackgroundColor(Color.parseColor("#ccecff"));
					TextView tv71 = new TextView(listener.activity);
					tr7.addView(tv71);
					tv71.setId(i*107+1);
					// The label switches between the transaction PIN and acknowledged-by, matching
					// the tag read for the value below.
					tv71.setText((listener.spinner.getSelectedItemPosition()==0)?R.string.TrnPin:R.string.ackby);
					tv71.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv71.setTextColor(Color.parseColor("#065480"));
					tv71.setPadding(0, 0, 5, 0);
					TextView tv72 = new TextView(listener.activity);
					tr7.addView(tv72);
					tv72.setId(i*107+2);
					tv72.setText(SessionActivity.getTagValue(listener.activity.strResponse,(listener.spinner.getSelectedItemPosition()==0)?("TRANSACTIONPIN"+i):("ACKBY"+i)));
					tv72.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv72.setTextColor(Color.parseColor("#242424"));
					tv72.setLayoutParams(params);
					tl.addView(tr7, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT));
				}
				
				// The message line is cleared only when rows were built.
				listener.strMsg.setText("");
				
			}
		}
	}
}

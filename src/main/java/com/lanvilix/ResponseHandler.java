/*
 * Turns the outcome of a transaction enquiry into screen state on the handler's thread. It reads
 * the errorMessage and responseXml fields that the request thread leaves on the activity, which it
 * reaches through the listener, so it must run only after those fields are written. Non-empty
 * error text switches the screen back to the cleared input form. Otherwise it rebuilds the results
 * table with one block of label and value rows for each numbered record in the response. The
 * progress dialog is dismissed in both cases.
 */
package com.lanvilix;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * The no-argument Handler constructor binds to the looper of the constructing thread, so
 * handleMessage runs there; every view and field touched is reached through the listener, and the
 * class keeps no state of its own.
 */
class ResponseHandler extends Handler {

	/**
	 * Gives access to the activity, the message view, the ISIN field and the two frame layouts
	 * that this handler updates.
	 */
	final SubmitClickListener21 listener;

	ResponseHandler(SubmitClickListener21 submitclicklistener) {
		super();
		listener = submitclicklistener;
	}

	@Override
	public void handleMessage(Message message) {
		// Dismissed first so the wait dialog goes away whichever branch follows; the message's
		// what and contents are never read, so any message posted here triggers the same work.
		listener.activity.progressDialog.dismiss();
		// Error text takes priority over the response: the dates and ISIN are cleared so the user
		// enters them again, and the input frame replaces the results frame.
		if (listener.activity.errorMessage.length() > 0) {
			listener.messageView.setText(listener.activity.errorMessage);
			listener.activity.fromDate.setText("");
			listener.activity.toDate.setText("");
			listener.isinEditText.setText("");
			listener.frameLayout1.setVisibility(View.VISIBLE);
			listener.frameLayout2.setVisibility(View.GONE);
		} else {
			// Success path: the input frame is hidden and the results frame shown before the table
			// is filled.
			listener.frameLayout1.setVisibility(View.GONE);
			listener.frameLayout2.setVisibility(View.VISIBLE);
			// One LayoutParams object is shared by every value cell; weight 1 lets the value
			// column take the row's leftover width beside the label, so a change to it here
			// changes all value cells at once.
			TableRow.LayoutParams layoutparams = new TableRow.LayoutParams();
			layoutparams.weight = 1.0F;
			layoutparams.width = TableRow.LayoutParams.WRAP_CONTENT;
			// COUNT gives how many numbered records the response holds; a value that is not a
			// plain integer makes Integer.parseInt throw NumberFormatException, and zero leaves
			// the table empty after the clear below.
			int count = Integer.parseInt(SessionActivity.getTagValue(listener.activity.responseXml, "COUNT".toUpperCase()));
			TableLayout detailsTable = (TableLayout) listener.activity.findViewById(R.id.accBalDetails);
			// Cleared so a second enquiry replaces the rows of the previous one instead of adding
			// to them.
			detailsTable.removeAllViews();
			// Records are numbered from 1 and each field tag is its base name plus the index, e.g.
			// for i = 3 the ISIN comes from tag ISIN3; each record adds eight rows: serial number,
			// ISIN, company name, script type, balance, market rate, trigger price and a blank
			// spacer.
			for (int i = 1; i <= count; i++) {
				TableRow row0 = new TableRow(listener.activity);
				// View ids follow one pattern: row id is i times a per-row base, the label is row
				// id + 1 and the value is row id + 2; for i = 2 this row gets 200 and its cells
				// 201 and 202.
				row0.setId(i * 100);
				row0.setPadding(3, 3, 3, 3);
				// Row backgrounds alternate between two colors down each block, and label text
				// uses a different color from value text.
				row0.setBackgroundColor(Color.parseColor("#ccecff"));
				TextView textview00 = new TextView(listener.activity);
				textview00.setId(i * 100 + 1);
				textview00.setText(R.string.srno);
				textview00.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
				textview00.setTextColor(Color.parseColor("#065480"));
				// Right padding keeps the label text apart from the value cell beside it.
				textview00.setPadding(0, 0, 5, 0);
				row0.addView(textview00);
				TextView textview01 = new TextView(listener.activity);
				textview01.setId(i * 100 + 2);
				// Unlike the rows below, the serial number is read without a containsTag check, so
				// the cell shows whatever getTagValue returns for SRNO plus the index.
				textview01.setText(SessionActivity.getTagValue(listener.activity.responseXml, (new StringBuilder()).append("SRNO").append(i).toString()));
				textview01.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
				textview01.setTextColor(Color.parseColor("#242424"));
				textview01.setLayoutParams(layoutparams);
				row0.addView(textview01);
				detailsTable.addView(row0, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
				TableRow row1 = new TableRow(listener.activity);
				row1.setId(i * 1000);
				row1.setPadding(3, 3, 3, 3);
				row1.setBackgroundColor(Color.parseColor("#e6f4ff"));
				TextView textview10 = new TextView(listener.activity);
				textview10.setId(i * 1000 + 1);
				textview10.setText(R.string.isin);
				textview10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
				textview10.setTextColor(Color.parseColor("#065480"));
				textview10.setPadding(0, 0, 5, 0);
				row1.addView(textview10);
				TextView textview11 = new TextView(listener.activity);
				textview11.setId(i * 1000 + 2);
				// Optional fields fall back to an empty string when their numbered tag is absent,
				// so a record with gaps still gets all its rows.
				if (SessionActivity.containsTag(listener.activity.responseXml, (new StringBuilder()).append("ISIN").append(i).toString()))
					textview11.setText(SessionActivity.getTagValue(listener.activity.responseXml, (new StringBuilder()).append("ISIN").append(i).toString()));
				else
					textview11.setText("");
				textview11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
				textview11.setTextColor(Color.parseColor("#242424"));
				textview11.setLayoutParams(layoutparams);
				row1.addView(textview11);
				detailsTable.addView(row1, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
				TableRow row2 = new TableRow(listener.activity);
				row2.setId(i * 10000);
				row2.setPadding(3, 3, 3, 3);
				row2.setBackgroundColor(Color.parseColor("#ccecff"));
				TextView textview20 = new TextView(listener.activity);
				textview20.setId(i * 10000 + 1);
				textview20.setText(R.string.companyname);
				textview20.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
				textview20.setTextColor(Color.parseColor("#065480"));
				textview20.setPadding(0, 0, 5, 0);
				row2.addView(textview20);
				TextView textview21 = new TextView(listener.activity);
				textview21.setId(i * 10000 + 2);
				if (SessionActivity.containsTag(listener.activity.responseXml, (new StringBuilder()).append("COMPANYNAME").append(i).toString()))
					textview21.setText(SessionActivity.getTagValue(listener.activity.responseXml, (new StringBuilder()).append("COMPANYNAME").append(i).toString()));
				else
					textview21.setText("");
				textview21.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
				textview21.setTextColor(Color.parseColor("#242424"));
				textview21.setLayoutParams(layoutparams);
				row2.addView(textview21);
				detailsTable.addView(row2, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
				TableRow row3 = new TableRow(listener.activity);
				row3.setId(i * 100000);
				row3.setPadding(3, 3, 3, 3);
				row3.setBackgroundColor(Color.parseColor("#e6f4ff"));
				TextView textview30 = new TextView(listener.activity);
				textview30.setId(i * 100000 + 1);
				textview30.setText(R.string.scripttype);
				textview30.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
				textview30.setTextColor(Color.parseColor("#065480"));
				textview30.setPadding(0, 0, 5, 0);
				row3.addView(textview30);
				TextView textview31 = new TextView(listener.activity);
				textview31.setId(i * 100000 + 2);
				if (SessionActivity.containsTag(listener.activity.responseXml, (new StringBuilder()).append("SCRIPTTYPE").append(i).toString()))
					textview31.setText(SessionActivity.getTagValue(listener.activity.responseXml, (new StringBuilder()).append("SCRIPTTYPE").append(i).toString()));
				else
					textview31.setText("");
				textview31.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
				textview31.setTextColor(Color.parseColor("#242424"));
				textview31.setLayoutParams(layoutparams);
				row3.addView(textview31);
				detailsTable.addView(row3, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
				TableRow row4 = new TableRow(listener.activity);
				row4.setId(i * 120000);
				row4.setPadding(3, 3, 3, 3);
				row4.setBackgroundColor(Color.parseColor("#ccecff"));
				TextView textview40 = new TextView(listener.activity);
				textview40.setId(i * 120000 + 1);
				textview40.setText(R.string.balance);
				textview40.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
				textview40.setTextColor(Color.parseColor("#065480"));
				textview40.setPadding(0, 0, 5, 0);
				row4.addView(textview40);
				TextView textview41 = new TextView(listener.activity);
				textview41.setId(i * 120000 + 2);
				// The row labeled balance takes its value from the QTY tag.
				if (SessionActivity.containsTag(listener.activity.responseXml, (new StringBuilder()).append("QTY").append(i).toString()))
					textview41.setText(SessionActivity.getTagValue(listener.activity.responseXml, (new StringBuilder()).append("QTY").append(i).toString()));
				else
					textview41.setText("");
				textview41.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
				textview41.setTextColor(Color.parseColor("#242424"));
				textview41.setLayoutParams(layoutparams);
				row4.addView(textview41);
				detailsTable.addView(row4, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
				TableRow row5 = new TableRow(listener.activity);
				row5.setId(i * 130000);
				row5.setPadding(3, 3, 3, 3);
				row5.setBackgroundColor(Color.parseColor("#e6f4ff"));
				TextView textview50 = new TextView(listener.activity);
				textview50.setId(i * 130000 + 1);
				textview50.setText(R.string.marketrate);
				textview50.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
				textview50.setTextColor(Color.parseColor("#065480"));
				textview50.setPadding(0, 0, 5, 0);
				row5.addView(textview50);
				TextView textview51 = new TextView(listener.activity);
				textview51.setId(i * 130000 + 2);
				if (SessionActivity.containsTag(listener.activity.responseXml, (new StringBuilder()).append("MARKETRATE").append(i).toString()))
					textview51.setText(SessionActivity.getTagValue(listener.activity.responseXml, (new StringBuilder()).append("MARKETRATE").append(i).toString()));
				else
					textview51.setText("");
				textview51.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
				textview51.setTextColor(Color.parseColor("#242424"));
				textview51.setLayoutParams(layoutparams);
				row5.addView(textview51);
				detailsTable.addView(row5, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
				TableRow row6 = new TableRow(listener.activity);
				row6.setId(i * 140000);
				row6.setPadding(3, 3, 3, 3);
				row6.setBackgroundColor(Color.parseColor("#ccecff"));
				TextView textview60 = new TextView(listener.activity);
				textview60.setId(i * 140000 + 1);
				textview60.setText(R.string.triggeredprice);
				textview60.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
				textview60.setTextColor(Color.parseColor("#065480"));
				textview60.setPadding(0, 0, 5, 0);
				row6.addView(textview60);
				TextView textview61 = new TextView(listener.activity);
				textview61.setId(i * 140000 + 2);
				// Trigger price defaults to a single space rather than the empty string used by
				// the other optional fields.
				String triggerPrice = " ";
				if (SessionActivity.containsTag(listener.activity.responseXml, (new StringBuilder()).append("TRIGGERPRICE").append(i).toString()))
					triggerPrice = SessionActivity.getTagValue(listener.activity.responseXml, (new StringBuilder()).append("TRIGGERPRICE").append(i).toString());
				textview61.setText(triggerPrice);
				textview61.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
				textview61.setTextColor(Color.parseColor("#242424"));
				textview61.setLayoutParams(layoutparams);
				row6.addView(textview61);
				detailsTable.addView(row6, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
				// Spacer row: empty white text on a white background, separating this record's
				// block from the next one.
				TableRow row7 = new TableRow(listener.activity);
				row7.setId(i * 900000);
				row7.setPadding(3, 3, 3, 3);
				row7.setBackgroundColor(Color.WHITE);
				TextView textview70 = new TextView(listener.activity);
				textview70.setId(i * 900000 + 1);
				textview70.setText("");
				textview70.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
				textview70.setTextColor(Color.WHITE);
				textview70.setPadding(0, 0, 5, 0);
				row7.addView(textview70);
				TextView textview71 = new TextView(listener.activity);
				textview71.setId(i * 900000 + 2);
				textview71.setText("");
				textview71.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
				textview71.setTextColor(Color.WHITE);
				textview71.setLayoutParams(layoutparams);
				row7.addView(textview71);
				detailsTable.addView(row7, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
			}

			// Clears any earlier message once the table is built.
			listener.messageView.setText("");
		}
	}
}

/*
 * Renders the stored reply into a table on the UI thread once the fetch thread posts its message.
 * It dismisses the progress dialog and empties the table. It then either shows errorMessage in the
 * status text, or reads COUNT and appends one block of rows per deposit. Each value is read from
 * responseXml by a tag name suffixed with the deposit's 1-based index, such as ACNO1 or NAME1.
 * Each block has ten label/value rows on alternating backgrounds followed by a white spacer row.
 * The status text is cleared only after every block is built.
 */
package com.lanvilix;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;

class DepositDetailsHandler extends Handler {

	/**
	 * Gives access to the activity's shared lookup fields and to the status TextView.
	 */
	final DepositDetailsClickListener listener;

	DepositDetailsHandler(DepositDetailsClickListener parent) {
		this.listener = parent;
	}

	/**
	 * msg.what is not read, because the thread always sends 0. The outcome comes from errorMessage
	 * and responseXml.
	 */
	@Override
	public void handleMessage(android.os.Message msg) {
		// Dismissing first closes the dialog on every path, including the early returns below.
		listener.activity.progressDialog58.dismiss();

		TableLayout tl = (TableLayout) listener.activity.findViewById(R.id.tableDetails);
		// Clears the rows of a previous lookup, so pressing the button again replaces the table
		// rather than extending it.
		tl.removeAllViews();

		// A non-empty message covers an HTML error page, a caught exception and a non-zero
		// RESULTCODE. In each of these cases the table stays empty.
		if (listener.activity.errorMessage.length() > 0) {
			listener.textView.setText(listener.activity.errorMessage);
			return;
		}

		// One params object is shared by every value cell. Weight 1 lets the value column take the
		// leftover width while labels keep their natural width.
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.weight = 1.0f;
		params.width = TableRow.LayoutParams.WRAP_CONTENT;
		// COUNT must be integer text, because Integer.parseInt throws NumberFormatException for
		// empty or non-numeric text.
		int DetailCount = Integer.parseInt(SessionActivity.getTagValue(listener.activity.responseXml, "COUNT".toUpperCase()));
		// Zero deposits shows the not-found message over an empty table. A negative count skips
		// the loop and only clears the status text.
		if (DetailCount == 0) {
			listener.textView.setText(R.string.recnotfound);
			return;
		}
		// Runs from 1 to DetailCount inclusive to match the server's 1-based tag suffixes. For
		// example, COUNT 2 reads ACNO1 and then ACNO2.
		for (int i = 1; i <= DetailCount; i++) {
			TableRow tr1 = new TableRow(listener.activity);
			// Row ids are i times 101 through 111 by row position, with the label at id+1 and the
			// value at id+2. For deposit 3, the account row is 303 with label 304 and value 305,
			// and the maturity-date row is 3*106 = 318.
			int trID = i * 101;
			tr1.setId(trID);
			tr1.setPadding(3, 3, 3, 3);
			// Backgrounds alternate grd1 and grd2 down the block, starting with grd1, and the
			// spacer row is white.
			tr1.setBackgroundColor(listener.activity.getResources().getColor(R.color.grd1));


			TextView labelDetName = new TextView(listener.activity);
			labelDetName.setId(trID + 1);
			// Label text comes from a string resource. The right padding of 5 px keeps it apart
			// from the value cell.
			labelDetName.setText(R.string.accountno);

			labelDetName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			labelDetName.setTextColor(Color.parseColor("#000000"));
			labelDetName.setPadding(0, 0, 5, 0);
			tr1.addView(labelDetName);

			TextView labelDetCos = new TextView(listener.activity);
			labelDetCos.setId(trID + 2);

			// The account number is shown exactly as returned under tag ACNO plus the index.
			labelDetCos.setText(SessionActivity.getTagValue(listener.activity.responseXml, "ACNO" + i));
			labelDetCos.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			labelDetCos.setTextColor(Color.parseColor("#000000"));

			labelDetCos.setLayoutParams(params);
			tr1.addView(labelDetCos);
			// Rows are added in display order, so the order of these blocks fixes the order on
			// screen.
			tl.addView(tr1, new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));


			TableRow tr2 = new TableRow(listener.activity);
			int trID1 = i * 102;
			tr2.setId(trID1);
			tr2.setPadding(3, 3, 3, 3);
			tr2.setBackgroundColor(listener.activity.getResources().getColor(R.color.grd2));
			TextView labelDetName1 = new TextView(listener.activity);
			labelDetName1.setId(trID1 + 1);

			labelDetName1.setText(R.string.accountname);

			labelDetName1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			labelDetName1.setTextColor(Color.parseColor("#000000"));
			labelDetName1.setPadding(0, 0, 5, 0);
			tr2.addView(labelDetName1);

			TextView labelDetCosName1 = new TextView(listener.activity);
			labelDetCosName1.setId(trID1 + 2);

			// Reads the account name from NAME plus the index.
			labelDetCosName1.setText(SessionActivity.getTagValue(listener.activity.responseXml, "NAME" + i));
			labelDetCosName1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			labelDetCosName1.setTextColor(Color.parseColor("#000000"));
			labelDetCosName1.setLayoutParams(params);
			tr2.addView(labelDetCosName1);
			tl.addView(tr2, new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));


			TableRow tr3 = new TableRow(listener.activity);
			int trID2 = i * 103;
			tr3.setId(trID2);
			tr3.setPadding(3, 3, 3, 3);
			tr3.setBackgroundColor(listener.activity.getResources().getColor(R.color.grd1));
			TextView labelDetName2 = new TextView(listener.activity);
			labelDetName2.setId(trID2 + 1);

			labelDetName2.setText(R.string.refno);

			labelDetName2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			labelDetName2.setTextColor(Color.parseColor("#000000"));
			labelDetName2.setPadding(0, 0, 5, 0);
			tr3.addView(labelDetName2);

			TextView labelDetCosName2 = new TextView(listener.activity);
			labelDetCosName2.setId(trID2 + 2);

			// The reference-number label shows the DEPOSITNUMBER tag.
			labelDetCosName2.setText(SessionActivity.getTagValue(listener.activity.responseXml, "DEPOSITNUMBER" + i));
			labelDetCosName2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			labelDetCosName2.setTextColor(Color.parseColor("#000000"));
			labelDetCosName2.setLayoutParams(params);
			tr3.addView(labelDetCosName2);
			tl.addView(tr3, new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));


			TableRow tr4 = new TableRow(listener.activity);
			int trID3 = i * 104;
			tr4.setId(trID3);
			tr4.setPadding(3, 3, 3, 3);
			tr4.setBackgroundColor(listener.activity.getResources().getColor(R.color.grd2));
			TextView labelDetName3 = new TextView(listener.activity);
			labelDetName3.setId(trID3 + 1);

			labelDetName3.setText(R.string.depositdate);

			labelDetName3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			labelDetName3.setTextColor(Color.parseColor("#000000"));
			labelDetName3.setPadding(0, 0, 5, 0);
			tr4.addView(labelDetName3);

			TextView labelDetCosName3 = new TextView(listener.activity);
			labelDetCosName3.setId(trID3 + 2);

			// The date text is shown as received, with no parsing or reformatting.
			labelDetCosName3.setText(SessionActivity.getTagValue(listener.activity.responseXml, "DEPOSITDATE" + i));
			labelDetCosName3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			labelDetCosName3.setTextColor(Color.parseColor("#000000"));
			labelDetCosName3.setLayoutParams(params);
			tr4.addView(labelDetCosName3);
			tl.addView(tr4, new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));


			TableRow tr5 = new TableRow(listener.activity);
			int trID4 = i * 105;
			tr5.setId(trID4);
			tr5.setPadding(3, 3, 3, 3);
			tr5.setBackgroundColor(listener.activity.getResources().getColor(R.color.grd1));
			TextView labelDetName4 = new TextView(listener.activity);
			labelDetName4.setId(trID4 + 1);

			labelDetName4.setText(R.string.principalamount);

			labelDetName4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			labelDetName4.setTextColor(Color.parseColor("#000000"));
			labelDetName4.setPadding(0, 0, 5, 0);
			tr5.addView(labelDetName4);


			TextView labelDetCosName4 = new TextView(listener.activity);
			labelDetCosName4.setId(trID4 + 2);

			// The tag must hold numeric text, because parseDouble throws on anything else before
			// the row is added.
			double principal = Double.parseDouble(SessionActivity.getTagValue(
					listener.activity.responseXml, "DEPOSITAMOUNT" + i));

			// DecimalFormat uses only the last grouping interval, so this groups in threes. It
			// keeps two fraction digits, rounding half-even, with the separator taken from the
			// default locale: 1234567.8 becomes "1,234,567.80".
			DecimalFormat df = new DecimalFormat("#,##,##0.00");
			String principalText = (df.format(principal));

			labelDetCosName4.setText(principalText);

			labelDetCosName4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			labelDetCosName4.setTextColor(Color.parseColor("#000000"));
			labelDetCosName4.setLayoutParams(params);
			tr5.addView(labelDetCosName4);
			tl.addView(tr5, new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));


			TableRow tr6 = new TableRow(listener.activity);
			int trID5 = i * 106;
			tr6.setId(trID5);
			tr6.setPadding(3, 3, 3, 3);
			tr6.setBackgroundColor(listener.activity.getResources().getColor(R.color.grd2));

			TextView labelDetName5 = new TextView(listener.activity);
			labelDetName5.setId(trID5 + 1);

			labelDetName5.setText(R.string.maturitydate);

			labelDetName5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			labelDetName5.setTextColor(Color.parseColor("#000000"));
			labelDetName5.setPadding(0, 0, 5, 0);
			tr6.addView(labelDetName5);

			TextView labelDetCosName5 = new TextView(listener.activity);
			labelDetCosName5.setId(trID5 + 2);

			// The maturity date is also shown as received.
			labelDetCosName5.setText(SessionActivity.getTagValue(listener.activity.responseXml, "MATURITYDATE"
					+ i));
			labelDetCosName5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			labelDetCosName5.setTextColor(Color.parseColor("#000000"));
			labelDetCosName5.setLayoutParams(params);
			tr6.addView(labelDetCosName5);
			tl.addView(tr6, new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));


			TableRow tr7 = new TableRow(listener.activity);
			int trID6 = i * 107;
			tr7.setId(trID6);
			tr7.setPadding(3, 3, 3, 3);
			tr7.setBackgroundColor(listener.activity.getResources().getColor(R.color.grd1));
			TextView labelDetName7 = new TextView(listener.activity);
			labelDetName7.setId(trID6 + 1);

			labelDetName7.setText(R.string.maturityamount);

			labelDetName7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			labelDetName7.setTextColor(Color.parseColor("#000000"));
			labelDetName7.setPadding(0, 0, 5, 0);
			tr7.addView(labelDetName7);

			TextView labelDetCosName7 = new TextView(listener.activity);
			labelDetCosName7.setId(trID6 + 2);

			// Follows the same numeric-text rule as the principal amount.
			double maturityAmount = Double.parseDouble(SessionActivity.getTagValue(
					listener.activity.responseXml, "MATURITYAMOUNT" + i));

			// Same pattern as the principal, so the maturity amount also shows two fraction
			// digits.
			DecimalFormat maturityFormat = new DecimalFormat("#,##,##0.00");
			String maturityAmountText = (maturityFormat.format(maturityAmount));

			labelDetCosName7.setText(maturityAmountText);

			labelDetCosName7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			labelDetCosName7.setTextColor(Color.parseColor("#000000"));
			labelDetCosName7.setLayoutParams(params);
			tr7.addView(labelDetCosName7);
			tl.addView(tr7, new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));


			TableRow tr8 = new TableRow(listener.activity);
			int trID7 = i * 108;
			tr8.setId(trID7);
			tr8.setPadding(3, 3, 3, 3);
			tr8.setBackgroundColor(listener.activity.getResources().getColor(R.color.grd2));
			TextView labelDetName8 = new TextView(listener.activity);
			labelDetName8.setId(trID7 + 1);

			labelDetName8.setText(R.string.currency);

			labelDetName8.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			labelDetName8.setTextColor(Color.parseColor("#000000"));
			labelDetName8.setPadding(0, 0, 5, 0);
			tr8.addView(labelDetName8);

			TextView labelDetCosName8 = new TextView(listener.activity);
			labelDetCosName8.setId(trID7 + 2);

			// The currency code is shown only as text. None of the amounts in this block is
			// formatted with a currency symbol.
			labelDetCosName8.setText(SessionActivity.getTagValue(listener.activity.responseXml, "CURRENCYCODE" + i));

			labelDetCosName8.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			labelDetCosName8.setTextColor(Color.parseColor("#000000"));
			labelDetCosName8.setLayoutParams(params);
			tr8.addView(labelDetCosName8);
			tl.addView(tr8, new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));


			TableRow tr9 = new TableRow(listener.activity);
			int trID8 = i * 109;
			tr9.setId(trID8);
			tr9.setPadding(3, 3, 3, 3);
			tr9.setBackgroundColor(listener.activity.getResources().getColor(R.color.grd1));
			TextView labelDetName9 = new TextView(listener.activity);
			labelDetName9.setId(trID8 + 1);

			labelDetName9.setText(R.string.interestamount);

			labelDetName9.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			labelDetName9.setTextColor(Color.parseColor("#000000"));
			labelDetName9.setPadding(0, 0, 5, 0);
			tr9.addView(labelDetName9);

			TextView labelDetCosName9 = new TextView(listener.activity);
			labelDetCosName9.setId(trID8 + 2);

			// The interest amount must also parse as a number.
			double interestamount = Double.parseDouble(SessionActivity.getTagValue(
					listener.activity.responseXml, "INTERESTAMOUNT" + i));

			// Two fixed decimals and one required integer digit: 1234.5 shows as "1,234.50" and 0.5
			// as "0.50".
			DecimalFormat interestFormat = new DecimalFormat("#,###,##0.00");
			String interestAmountText = (interestFormat.format(interestamount));

			labelDetCosName9.setText(interestAmountText);
			labelDetCosName9.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			labelDetCosName9.setTextColor(Color.parseColor("#000000"));
			labelDetCosName9.setLayoutParams(params);
			tr9.addView(labelDetCosName9);
			tl.addView(tr9, new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));


			TableRow tr10 = new TableRow(listener.activity);
			int trID9 = i * 110;
			tr10.setId(trID9);
			tr10.setPadding(3, 3, 3, 3);
			tr10.setBackgroundColor(listener.activity.getResources().getColor(R.color.grd2));

			TextView labelDetName10 = new TextView(listener.activity);
			labelDetName10.setId(trID9 + 1);

			labelDetName10.setText(R.string.interestrate);

			labelDetName10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			labelDetName10.setTextColor(Color.parseColor("#000000"));
			labelDetName10.setPadding(0, 0, 5, 0);
			tr10.addView(labelDetName10);

			TextView labelDetCosName10 = new TextView(listener.activity);
			labelDetCosName10.setId(trID9 + 2);


			// The interest rate is shown raw, without the two-decimal formatting applied to the
			// amounts.
			labelDetCosName10.setText(SessionActivity.getTagValue(listener.activity.responseXml, "INTERESTRATE" + i));
			labelDetCosName10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			labelDetCosName10.setTextColor(Color.parseColor("#000000"));
			labelDetCosName10.setLayoutParams(params);
			tr10.addView(labelDetCosName10);

			tl.addView(tr10, new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));


			// blank white row separating one deposit from the next
			TableRow tr11 = new TableRow(listener.activity);
			// The spacer row follows the id scheme with multiplier 111.
			int trID10 = i * 111;
			tr11.setId(trID10);
			tr11.setPadding(3, 3, 3, 3);
			tr11.setBackgroundColor(Color.parseColor("#FFFFFF"));
			TextView labelDetName11 = new TextView(listener.activity);
			labelDetName11.setId(trID10 + 1);
			labelDetName11.setText("");
			labelDetName11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			// White text on a white row keeps the spacer cell blank.
			labelDetName11.setTextColor(Color.parseColor("#FFFFFF"));


			labelDetName11.setLayoutParams(params);
			tr11.addView(labelDetName11);
			tl.addView(tr11, new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
		}

		// Reached only after every block has been built. Clearing here removes a message left by
		// an earlier failed lookup.
		listener.textView.setText("");
	};
};

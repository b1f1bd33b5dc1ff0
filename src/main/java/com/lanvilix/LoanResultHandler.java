/*
 * Shows the outcome of a loan query on the screen whose views the listener holds. The handler is
 * built in the click listener on the main thread, so handleMessage runs there after the worker
 * thread has filled the activity's fields and sent its empty message. An error blanks every
 * summary field and hides the details. Otherwise the summary values are copied in, three amounts
 * are formatted, and one block of table rows is built for each installment in the reply. The
 * schedule link it enables sends clicks back to the activity, which toggles the table.
 */
package com.lanvilix;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;

class LoanResultHandler extends Handler {
    LoanResultHandler(final LoanSearchClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // The dialog is dismissed first, on every path, so the non-cancelable dialog shown by the
        // click listener does not stay up.
        listener.activity.progressDialog87.dismiss();
        listener.activity.summaryTable.setVisibility(View.GONE);
        // Rows from a previous search are removed so each result starts from an empty schedule
        // table.
        listener.activity.scheduleTable.removeAllViews();

        // A non-empty errorMessage from the worker selects the error path: the message is shown,
        // the details frame becomes INVISIBLE (keeping its space) and every summary value is
        // blanked so no earlier figures remain.
        if (listener.activity.errorMessage.length() > 0) {
            listener.activity.summaryTable.setVisibility(View.VISIBLE);
            listener.messageView.setText(listener.activity.errorMessage);
            listener.activity.detailsFrame.setVisibility(View.INVISIBLE);
            listener.contractNoView.setText("");
            listener.issueDateView.setText("");
            listener.closeDateView.setText("");
            listener.loanAmountView.setText("");
            listener.periodView.setText("");
            listener.interestRateView.setText("");
            listener.balanceView.setText("");
            listener.overdueView.setText("");
            listener.accruedInterestView.setText("");
            listener.penaltyView.setText("");
            listener.currencyView.setText("");
            listener.activity.showMoreView.setText("");
            return;
        }

        // On success the summary table stays hidden by the earlier GONE call, and the details
        // frame carries the values.
        listener.messageView.setText("");
        listener.activity.detailsFrame.setVisibility(View.VISIBLE);
        listener.contractNoView.setText(listener.activity.accountNo);
        listener.issueDateView.setText(listener.activity.openingDate);
        listener.closeDateView.setText(listener.activity.maturityDate);

        // principalAmount must hold text that Double.parseDouble accepts; an empty or non-numeric
        // value throws NumberFormatException here, on the main thread, and nothing in this method
        // catches it.
        double dblAmount = Double.parseDouble(listener.activity.principalAmount);
        // The pattern groups digits by three and forces two decimals. For example, 1234567.5 shows
        // as "1,234,567.50". The integer part has one required digit, so 0.5 shows as "0.50" and 0
        // as "0.00".
        DecimalFormat dcmFormat = new DecimalFormat("#,###,##0.00");
        // A DecimalFormat built from a pattern uses the default locale's symbols, so the
        // separators on screen may differ from the comma and point in the pattern, for example
        // 1.234.567,50.
        listener.loanAmountView.setText(dcmFormat.format(dblAmount));

        listener.periodView.setText(listener.activity.noOfInstallments);
        listener.interestRateView.setText(listener.activity.interestRate);

        // Balance and overdue amounts go through the same pattern, while installment count, rate,
        // accrued interest and penalty are shown exactly as received.
        dblAmount = Double.parseDouble(listener.activity.balanceOutstanding);
        dcmFormat = new DecimalFormat("#,###,##0.00");
        listener.balanceView.setText(dcmFormat.format(dblAmount));

        dblAmount = Double.parseDouble(listener.activity.overdueAmount);
        dcmFormat = new DecimalFormat("#,###,##0.00");
        listener.overdueView.setText(dcmFormat.format(dblAmount));

        listener.accruedInterestView.setText(listener.activity.accruedInterest);
        listener.penaltyView.setText(listener.activity.penaltyAmount);
        listener.currencyView.setText(listener.activity.currency);

        // One LayoutParams object is shared by every value cell; weight 1 lets the value column
        // take the row's spare width while the label keeps its wrapped size.
        TableRow.LayoutParams rowLayoutParams = new TableRow.LayoutParams();
        rowLayoutParams.weight = (float) 1;
        rowLayoutParams.width = LayoutParams.WRAP_CONTENT;

        // COUNT gives the number of installments in the reply. It must parse as an int, and it
        // bounds the loop that looks up the tags with suffixes 1 to n.
        final int instCount = Integer.parseInt(SessionActivity.getTagValue(listener.activity.responseXml, "COUNT".toUpperCase()));
        // With no installments, the message view shows the not-found text and the link is emptied
        // and made unclickable, leaving no schedule to toggle.
        if (instCount == 0) {
            listener.messageView.setText(R.string.schedulenotfound);
            listener.activity.showMoreView.setText("");
            listener.activity.showMoreView.setOnClickListener(null);
            listener.activity.showMoreView.setClickable(false);
            return;
        }

        // The link text is underlined through Html.fromHtml, and a new ScheduleLinkClickListener
        // is attached on every successful result.
        listener.activity.showMoreView.setText(Html.fromHtml("<u>" + listener.activity.getResources().getString(R.string.showschedule) + "</u>"));
        listener.activity.showMoreView.setTag("REPAYMENTSCHEDULE");
        listener.activity.showMoreView.setClickable(true);
        listener.activity.showMoreView.setOnClickListener(new ScheduleLinkClickListener(this));

        // Each installment i becomes seven rows: serial number, date, principal, interest, total,
        // status and an empty spacer. The rows read tags with i as a suffix, such as SN2, ID2,
        // PAMT2, IAMT2, BPAMT2 and ACTUALSTATUS2 for i = 2.
        for (int i = 1; i <= instCount; i++) {
            TableRow dynamicRow = new TableRow(listener.activity);
            // Row ids are the bases 101 to 107 times i, label ids add 1 and value ids add 2; for i
            // = 3 the first row gets 303 with cells 304 and 305, and the spacer row gets 321.
            dynamicRow.setId(101 * i);
            dynamicRow.setPadding(3, 3, 3, 3);
            // Rows alternate between two background colours so the six data lines of one
            // installment stay readable.
            dynamicRow.setBackgroundColor(Color.parseColor("#ccecff"));

            TextView labelView = new TextView(listener.activity);
            labelView.setId((101 * i) + 1);
            labelView.setText(R.string.srno);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            labelView.setTextColor(Color.parseColor("#065480"));
            labelView.setPadding(0, 0, 5, 0);
            dynamicRow.addView(labelView);

            TextView valueView = new TextView(listener.activity);
            valueView.setId((101 * i) + 2);
            // Tag values reach the cells as getTagValue returns them, in uppercase because the
            // worker uppercased the reply.
            valueView.setText(SessionActivity.getTagValue(listener.activity.responseXml, "SN" + i));
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            valueView.setTextColor(Color.parseColor("#242424"));
            valueView.setLayoutParams(rowLayoutParams);
            dynamicRow.addView(valueView);
            // Each row is added right after it is built, so every installment keeps the order
            // serial, date, principal, interest, total, status, spacer.
            listener.activity.scheduleTable.addView(dynamicRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            TableRow detailRow = new TableRow(listener.activity);
            detailRow.setId(102 * i);
            detailRow.setPadding(3, 3, 3, 3);
            detailRow.setBackgroundColor(Color.parseColor("#e6f4ff"));

            labelView = new TextView(listener.activity);
            labelView.setId((102 * i) + 1);
            labelView.setText(R.string.installmentdate);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            labelView.setTextColor(Color.parseColor("#065480"));
            labelView.setPadding(0, 0, 5, 0);
            detailRow.addView(labelView);

            valueView = new TextView(listener.activity);
            valueView.setId((102 * i) + 2);
            valueView.setText(SessionActivity.getTagValue(listener.activity.responseXml, "ID" + i));
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            valueView.setTextColor(Color.parseColor("#242424"));
            valueView.setLayoutParams(rowLayoutParams);
            detailRow.addView(valueView);
            listener.activity.scheduleTable.addView(detailRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            detailRow = new TableRow(listener.activity);
            detailRow.setId(103 * i);
            detailRow.setPadding(3, 3, 3, 3);
            detailRow.setBackgroundColor(Color.parseColor("#ccecff"));

            labelView = new TextView(listener.activity);
            labelView.setId((103 * i) + 1);
            labelView.setText(R.string.principalamount);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            labelView.setTextColor(Color.parseColor("#065480"));
            labelView.setPadding(0, 0, 5, 0);
            detailRow.addView(labelView);

            valueView = new TextView(listener.activity);
            valueView.setId((103 * i) + 2);
            valueView.setText(SessionActivity.getTagValue(listener.activity.responseXml, "PAMT" + i));
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            valueView.setTextColor(Color.parseColor("#242424"));
            valueView.setLayoutParams(rowLayoutParams);
            detailRow.addView(valueView);
            listener.activity.scheduleTable.addView(detailRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            detailRow = new TableRow(listener.activity);
            detailRow.setId(104 * i);
            detailRow.setPadding(3, 3, 3, 3);
            detailRow.setBackgroundColor(Color.parseColor("#e6f4ff"));

            labelView = new TextView(listener.activity);
            labelView.setId((104 * i) + 1);
            labelView.setText(R.string.interestamount);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            labelView.setTextColor(Color.parseColor("#065480"));
            labelView.setPadding(0, 0, 5, 0);
            detailRow.addView(labelView);

            valueView = new TextView(listener.activity);
            valueView.setId((104 * i) + 2);
            valueView.setText(SessionActivity.getTagValue(listener.activity.responseXml, "IAMT" + i));
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            valueView.setTextColor(Color.parseColor("#242424"));
            valueView.setLayoutParams(rowLayoutParams);
            detailRow.addView(valueView);
            listener.activity.scheduleTable.addView(detailRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            detailRow = new TableRow(listener.activity);
            detailRow.setId(105 * i);
            detailRow.setPadding(3, 3, 3, 3);
            detailRow.setBackgroundColor(Color.parseColor("#ccecff"));

            labelView = new TextView(listener.activity);
            labelView.setId((105 * i) + 1);
            labelView.setText(R.string.total);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            labelView.setTextColor(Color.parseColor("#065480"));
            labelView.setPadding(0, 0, 5, 0);
            detailRow.addView(labelView);

            valueView = new TextView(listener.activity);
            valueView.setId((105 * i) + 2);
            valueView.setText(SessionActivity.getTagValue(listener.activity.responseXml, "BPAMT" + i));
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            valueView.setTextColor(Color.parseColor("#242424"));
            valueView.setLayoutParams(rowLayoutParams);
            detailRow.addView(valueView);
            listener.activity.scheduleTable.addView(detailRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            detailRow = new TableRow(listener.activity);
            detailRow.setId(106 * i);
            detailRow.setPadding(3, 3, 3, 3);
            detailRow.setBackgroundColor(Color.parseColor("#e6f4ff"));

            labelView = new TextView(listener.activity);
            labelView.setId((106 * i) + 1);
            labelView.setText(R.string.status);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            labelView.setTextColor(Color.parseColor("#065480"));
            labelView.setPadding(0, 0, 5, 0);
            detailRow.addView(labelView);

            valueView = new TextView(listener.activity);
            valueView.setId((106 * i) + 2);
            valueView.setText(SessionActivity.getTagValue(listener.activity.responseXml, "ACTUALSTATUS" + i));
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            valueView.setTextColor(Color.parseColor("#242424"));
            valueView.setLayoutParams(rowLayoutParams);
            detailRow.addView(valueView);
            listener.activity.scheduleTable.addView(detailRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            // The spacer has empty white text on a white background and fills the parent's width,
            // separating one installment's block from the next.
            detailRow = new TableRow(listener.activity);
            detailRow.setId(107 * i);
            detailRow.setPadding(3, 3, 3, 3);
            detailRow.setBackgroundColor(Color.WHITE);

            labelView = new TextView(listener.activity);
            labelView.setId((107 * i) + 1);
            labelView.setText("");
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            labelView.setTextColor(Color.WHITE);
            labelView.setPadding(0, 0, 5, 0);
            detailRow.addView(labelView);

            valueView = new TextView(listener.activity);
            valueView.setId((107 * i) + 2);
            valueView.setText("");
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            valueView.setTextColor(Color.WHITE);
            valueView.setLayoutParams(rowLayoutParams);
            detailRow.addView(valueView);
            listener.activity.scheduleTable.addView(detailRow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * This gives access to the activity and the summary views; ScheduleLinkClickListener also
     * reaches the activity through it.
     */
    final LoanSearchClickListener listener;
}

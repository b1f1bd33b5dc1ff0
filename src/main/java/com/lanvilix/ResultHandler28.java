/*
 * Turns a response of numbered records into a labeled table. Each record becomes three two-cell
 * rows, serial number, transaction date and interest amount, followed by a white spacer row. Data
 * comes from errorMessage and responseXml on listener.activity, not from the Message. Only a
 * non-empty result hides formLayout and shows resultLayout. The error and zero-count paths leave
 * the form in place and write to messageView instead.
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

class ResultHandler28 extends Handler {
    /**
     * Gives access to the activity holding the response state and to the messageView this handler
     * writes to.
     */
    final SubmitClickListener23 listener;

    ResultHandler28(SubmitClickListener23 submitListener) {
        this.listener = submitListener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Dismissed first so the progress dialog closes whichever path follows.
        this.listener.activity.progressDialog124.dismiss();
        TableLayout table = (TableLayout) this.listener.activity.findViewById(R.id.tableDetails);
        // Cleared before the error check, so the error path, the zero-count path and the results
        // path all start from an empty table.
        table.removeAllViews();
        // A non-empty errorMessage means the request failed; responseXml is not read on this path.
        if (this.listener.activity.errorMessage.length() > 0) {
            this.listener.messageView.setText(this.listener.activity.errorMessage);
            return;
        }
        // One params object is shared by every value cell. Weight 1 with width WRAP_CONTENT
        // lets the value take the row's remaining width beside its label.
        TableRow.LayoutParams attr = new TableRow.LayoutParams();
        attr.weight = 1.0f;
        attr.width = TableRow.LayoutParams.WRAP_CONTENT;
        // The count must parse as a decimal integer, or Integer.parseInt throws
        // NumberFormatException; the table is already empty by then.
        int nooftransactions = Integer.parseInt(SessionActivity.getTagValue(this.listener.activity.responseXml, "NUMBEROFTRANSACTIONS".toUpperCase()));
        if (nooftransactions == 0) {
            // With no records the form stays visible and only the not-found text is shown.
            this.listener.messageView.setText(R.string.recnotfound);
            return;
        }
        // Records are numbered from 1 in the tag names, so the first record reads TRNDATE1 and
        // INTAMOUNT1.
        int i = 1;
        while (i <= nooftransactions) {
            TableRow row1 = new TableRow(this.listener.activity);
            // Each row gets a base id of i times a fixed factor, and its label and value take the
            // next two numbers. For record 2 this row is 202 and its cells are 203 and 204; the
            // other rows use factors 102, 103 and 108 the same way.
            int j = i * 101;
            row1.setId(j);
            row1.setPadding(3, 3, 3, 3);
            // Data rows alternate between the two blue shades so neighbouring rows stand apart.
            row1.setBackgroundColor(Color.parseColor("#ccecff"));
            j++;
            TextView textVw1 = new TextView(this.listener.activity);
            textVw1.setId(j);
            textVw1.setText(R.string.srno);
            textVw1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            textVw1.setTextColor(Color.parseColor("#065480"));
            // Labels use a dark blue text color and 5 pixels of right padding to separate them
            // from their values.
            textVw1.setPadding(0, 0, 5, 0);
            row1.addView(textVw1);
            j++;
            TextView textVw2 = new TextView(this.listener.activity);
            textVw2.setId(j);
            // The serial number is the loop index, not a value from the response.
            textVw2.setText(Integer.toString(i));
            textVw2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            textVw2.setTextColor(Color.parseColor("#242424"));
            textVw2.setLayoutParams(attr);
            row1.addView(textVw2);
            table.addView(row1, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            TableRow row2 = new TableRow(this.listener.activity);
            j = i * 102;
            row2.setId(j);
            row2.setPadding(3, 3, 3, 3);
            row2.setBackgroundColor(Color.parseColor("#e6f4ff"));
            j++;
            TextView textVw3 = new TextView(this.listener.activity);
            textVw3.setId(j);
            textVw3.setText(R.string.TrnDate);
            textVw3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            textVw3.setTextColor(Color.parseColor("#065480"));
            textVw3.setPadding(0, 0, 5, 0);
            row2.addView(textVw3);
            j++;
            TextView textVw4 = new TextView(this.listener.activity);
            textVw4.setId(j);
            // A missing date tag gives whatever getTagValue returns for an absent tag; the row is
            // still added.
            textVw4.setText(SessionActivity.getTagValue(this.listener.activity.responseXml, "TRNDATE" + i));
            textVw4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            textVw4.setTextColor(Color.parseColor("#242424"));
            textVw4.setLayoutParams(attr);
            row2.addView(textVw4);
            table.addView(row2, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            TableRow row3 = new TableRow(this.listener.activity);
            j = i * 103;
            row3.setId(j);
            row3.setPadding(3, 3, 3, 3);
            row3.setBackgroundColor(Color.parseColor("#ccecff"));
            j++;
            TextView textVw5 = new TextView(this.listener.activity);
            textVw5.setId(j);
            textVw5.setText(R.string.interestamount);
            textVw5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            textVw5.setTextColor(Color.parseColor("#065480"));
            textVw5.setPadding(0, 0, 5, 0);
            row3.addView(textVw5);
            j++;
            TextView textVw6 = new TextView(this.listener.activity);
            textVw6.setId(j);
            textVw6.setText(SessionActivity.getTagValue(this.listener.activity.responseXml, "INTAMOUNT" + i));
            textVw6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            textVw6.setTextColor(Color.parseColor("#242424"));
            textVw6.setLayoutParams(attr);
            row3.addView(textVw6);
            table.addView(row3, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            // Blank separator row
            TableRow row = new TableRow(this.listener.activity);
            j = i * 108;
            row.setId(j);
            row.setPadding(3, 3, 3, 3);
            // Opaque white, and the text below uses it too, so this row shows only as white
            // space between records.
            row.setBackgroundColor(Color.WHITE);
            j++;
            TextView textVw19 = new TextView(this.listener.activity);
            textVw19.setId(j);
            textVw19.setText("");
            textVw19.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            textVw19.setTextColor(Color.WHITE);
            textVw19.setPadding(0, 0, 5, 0);
            row.addView(textVw19);
            j++;
            TextView textVw20 = new TextView(this.listener.activity);
            textVw20.setId(j);
            textVw20.setText("");
            textVw20.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            textVw20.setTextColor(Color.WHITE);
            textVw20.setLayoutParams(attr);
            row.addView(textVw20);
            // The separator row is MATCH_PARENT wide, while the data rows wrap their
            // content.
            table.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            // The loop stops after record nooftransactions, so a count of 2 builds 8 rows: three
            // data rows and one spacer per record.
            i++;
        }
        // The form is swapped for the results only after
        // rows were added.
        this.listener.activity.formLayout.setVisibility(View.GONE);
        this.listener.activity.resultLayout.setVisibility(View.VISIBLE);
        // Any earlier error or not-found text is cleared only on this path.
        this.listener.messageView.setText("");
    }
}

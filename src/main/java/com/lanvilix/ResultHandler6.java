/*
 * Fills a results table from the stored response once a background request signals it is done. It
 * dismisses the progress dialog and empties the table, then either shows the error text and hides
 * the frame, or shows the frame and adds one block of labelled rows for each item. All data comes
 * through the StateSelectListener it was built with: errorMessage and responseXml on its activity,
 * plus its message text and frame. Those fields must be set before the message arrives, because
 * the message itself is never read.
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
 * It is constructed in a click handler on the UI thread, so handleMessage runs on the UI thread.
 */
class ResultHandler6 extends Handler {
    /**
     * The listener gives access to the activity's fields and to the message text and frame that
     * show the outcome.
     */
    final StateSelectListener listener;

    ResultHandler6(StateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Dismissing first means the dialog closes on both paths, including the early return on
        // error.
        this.listener.activity.progressDialog39.dismiss();
        TableLayout table = (TableLayout) this.listener.activity.findViewById(R.id.tableLayoutdtl);
        // The table is cleared each time so repeated searches do not pile up rows.
        table.removeAllViews();
        // Any non-empty errorMessage counts as failure whatever responseXml holds, and the table
        // is left empty.
        if (this.listener.activity.errorMessage.length() > 0) {
            this.listener.messageText.setText(this.listener.activity.errorMessage);
            // On failure the frame is hidden but keeps its space, unlike the GONE used at start.
            this.listener.layout.setVisibility(View.INVISIBLE);
            return;
        }
        // The frame is made visible before COUNT is parsed. If COUNT is not a plain integer,
        // parseInt throws NumberFormatException and the frame stays visible with an empty table.
        this.listener.layout.setVisibility(View.VISIBLE);
        // COUNT n produces n blocks of five rows each. The tag names are uppercase because the
        // stored response was uppercased.
        int cnt = Integer.parseInt(SessionActivity.getTagValue(this.listener.activity.responseXml, "COUNT".toUpperCase()));
        // Items are numbered from 1, so a COUNT of 0 or less adds no rows. A COUNT of 3 reads the
        // tags for items 1, 2 and 3.
        for (int i = 1; i <= cnt; i++) {
            TableRow row1 = new TableRow(this.listener.activity);
            // View IDs are derived from the item index. For i = 2, row1 is 200, row2 is 2000, row3
            // is 20000 and the spacer is 1500000, and each row's label and text add 1 and 2.
            row1.setId(i * 100);
            row1.setPadding(3, 3, 3, 3);
            // Rows 2 and 4 share the lighter shade, so each block's four data rows alternate in
            // colour.
            row1.setBackgroundColor(Color.parseColor("#b5e4ff"));
            TextView label1 = new TextView(this.listener.activity);
            label1.setId((i * 100) + 1);
            // Each data row pairs a fixed label from the string resources with a value read from
            // the response.
            label1.setText(R.string.Name);
            label1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            label1.setTextColor(Color.parseColor("#065480"));
            label1.setPadding(0, 0, 5, 0);
            row1.addView(label1);
            TextView text1 = new TextView(this.listener.activity);
            text1.setId((i * 100) + 2);
            // The tag name is the field name followed by the item index. For i = 2 this reads
            // NAME2.
            text1.setText(SessionActivity.getTagValue(this.listener.activity.responseXml, "NAME" + i));
            text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            text1.setTextColor(Color.parseColor("#242424"));
            row1.addView(text1);
            // Each row spans the table's full width and is only as tall as its content.
            table.addView(row1, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            TableRow row2 = new TableRow(this.listener.activity);
            row2.setId(i * 1000);
            row2.setPadding(3, 3, 3, 3);
            row2.setBackgroundColor(Color.parseColor("#e6f4ff"));
            TextView label2 = new TextView(this.listener.activity);
            label2.setId((i * 1000) + 1);
            label2.setText(R.string.address1);
            label2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            label2.setTextColor(Color.parseColor("#065480"));
            label2.setPadding(0, 0, 5, 0);
            row2.addView(label2);
            TextView text2 = new TextView(this.listener.activity);
            text2.setId((i * 1000) + 2);
            // The index is appended after the field's own digit. Item 3 reads ADDRESS13, ADDRESS23
            // and ADDRESS33 for its three address rows.
            text2.setText(SessionActivity.getTagValue(this.listener.activity.responseXml, "ADDRESS1" + i));
            text2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            text2.setTextColor(Color.parseColor("#242424"));
            row2.addView(text2);
            table.addView(row2, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            TableRow row3 = new TableRow(this.listener.activity);
            row3.setId(i * 10000);
            row3.setPadding(3, 3, 3, 3);
            row3.setBackgroundColor(Color.parseColor("#ccecff"));
            TextView label3 = new TextView(this.listener.activity);
            label3.setId((i * 10000) + 1);
            label3.setText(R.string.address2);
            label3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            label3.setTextColor(Color.parseColor("#065480"));
            label3.setPadding(0, 0, 5, 0);
            row3.addView(label3);
            TextView text3 = new TextView(this.listener.activity);
            text3.setId((i * 10000) + 2);
            text3.setText(SessionActivity.getTagValue(this.listener.activity.responseXml, "ADDRESS2" + i));
            text3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            text3.setTextColor(Color.parseColor("#242424"));
            row3.addView(text3);
            table.addView(row3, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            TableRow row4 = new TableRow(this.listener.activity);
            row4.setId(i * 100000);
            row4.setPadding(3, 3, 3, 3);
            row4.setBackgroundColor(Color.parseColor("#e6f4ff"));
            TextView label4 = new TextView(this.listener.activity);
            label4.setId((i * 100000) + 1);
            label4.setText(R.string.address3);
            label4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            label4.setTextColor(Color.parseColor("#065480"));
            label4.setPadding(0, 0, 5, 0);
            row4.addView(label4);
            TextView text4 = new TextView(this.listener.activity);
            text4.setId((i * 100000) + 2);
            text4.setText(SessionActivity.getTagValue(this.listener.activity.responseXml, "ADDRESS3" + i));
            text4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            text4.setTextColor(Color.parseColor("#242424"));
            row4.addView(text4);
            table.addView(row4, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            // The fifth row is an empty white spacer: white is used for both the background
            // and the text. Its ID i * 750000 overflows int once i reaches 2864.
            TableRow row5 = new TableRow(this.listener.activity);
            // This spacer closes each item's block, so consecutive items are separated by a white
            // band.
            row5.setId(i * 750000);
            row5.setPadding(3, 3, 3, 3);
            row5.setBackgroundColor(Color.WHITE);
            TextView label5 = new TextView(this.listener.activity);
            label5.setId((i * 750000) + 1);
            // Both cells are kept with empty text, so the spacer has the same two-cell shape as
            // the rows above it.
            label5.setText("");
            label5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            label5.setTextColor(Color.WHITE);
            label5.setPadding(0, 0, 5, 0);
            row5.addView(label5);
            TextView text5 = new TextView(this.listener.activity);
            text5.setId((i * 750000) + 2);
            text5.setText("");
            text5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            text5.setTextColor(Color.WHITE);
            row5.addView(text5);
            table.addView(row5, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }
        // On success, any earlier message is cleared.
        this.listener.messageText.setText("");
    }
}

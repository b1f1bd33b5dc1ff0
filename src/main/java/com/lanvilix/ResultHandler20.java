/*
 * Shows an account's details and its transaction list once a background request has posted a
 * message. The handler reads everything from fields on the listener's activity and never reads the
 * Message itself. On error it shows the error text, hides the result area and blanks the five
 * account fields. Otherwise it fills those fields and rebuilds tableLayout2 with one four-cell row
 * per transaction: date, debit/credit marker, amount and particulars, each taken from numbered
 * tags in responseXml.
 */
package com.lanvilix;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

class ResultHandler20 extends Handler {
    /**
     * Gives access to both the activity that holds the response state and the views this handler
     * writes to.
     */
    private final ButtonClickListener listener;
    
    ResultHandler20(ButtonClickListener paramButtonClickListener) {
        this.listener = paramButtonClickListener;
    }
    
    @Override
    public void handleMessage(Message message) {
        // Dismissed before branching so the progress dialog closes on both the error and success
        // paths.
        this.listener.activity.progressDialog97.dismiss();
        // A non-empty errorMessage selects the error path; an empty one means responseXml is
        // expected to hold the result tags.
        if (this.listener.activity.errorMessage.length() > 0) {
            this.listener.msgView.setText(this.listener.activity.errorMessage);
            // INVISIBLE keeps the result area's space in the layout; rows already in tableLayout2
            // are not removed on this path.
            this.listener.resultLayout.setVisibility(View.INVISIBLE);
            this.listener.accountNoView.setText("");
            this.listener.accountNameView.setText("");
            this.listener.accountTypeView.setText("");
            this.listener.accountStatusView.setText("");
            this.listener.listOfTrnView.setText("");
        } else {
            this.listener.resultLayout.setVisibility(View.VISIBLE);

            this.listener.accountNoView
                    .setText(this.listener.activity.accountNumber);
            this.listener.accountNameView
                    .setText(this.listener.activity.accountName);
            this.listener.accountTypeView.setText(this.listener.activity.glName);
            this.listener.accountStatusView
                    .setText(this.listener.activity.accountStatus);
            this.listener.listOfTrnView.setText(this.listener.activity.transactionCount);



            // Set only on the particulars cell of each row; weight 1 with WRAP_CONTENT width lets
            // that column take the row's spare width.
            TableRow.LayoutParams params = new TableRow.LayoutParams();
            params.width = TableRow.LayoutParams.WRAP_CONTENT;
            params.weight = 1.0f;


            // The count must parse as a decimal integer, or Integer.parseInt throws
            // NumberFormatException before the old rows are cleared; a count of zero leaves the
            // table empty.
            int NUMBEROFTRANSACTIONS = Integer.parseInt(SessionActivity.getTagValue(this.listener.activity.responseXml, "NUMBEROFTRANSACTIONS".toUpperCase()));

            TableLayout tl = (TableLayout)this.listener.activity.findViewById(R.id.tableLayout2);
            // Cleared on every successful result so repeated lookups do not stack rows.
            tl.removeAllViews();

            // Tags are numbered from 1, so a count of 3 reads TRANSDATE1 to TRANSDATE3 and the
            // matching TRANSCRDR, TRANSAMOUNT and TRANSPARTICULARS tags.
            for ( int i = 1; i <= NUMBEROFTRANSACTIONS; i++ ) {
                TableRow tr = new TableRow(this.listener.activity);
                tr.setId(i);
                tr.setPadding(3, 3, 3, 3);

                TextView tv = new TextView(this.listener.activity);
                // For record 2 the row id is 2, these cells get 201, 202 and 203, and the
                // particulars cell gets 2*400+3 = 803.
                tv.setId(i * 100 + 1);
                tv.setText(SessionActivity.getTagValue(this.listener.activity.responseXml,"TRANSDATE"+ i) + " ");
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setTextColor(Color.parseColor("#242424"));
                tr.addView(tv);
                TextView dateView = tv;

                tv = new TextView(this.listener.activity);
                tv.setId(i * 100 + 2);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // The tag counts as a debit if it equals "DR" or the app's R.string.DR text,
                // ignoring case. For example, "dr" shows a red DR label, and any other value shows
                // CR in dark gray.
                if ( SessionActivity.getTagValue(this.listener.activity.responseXml, "TRANSCRDR" + i)
                    .equalsIgnoreCase("DR")
                    || SessionActivity.getTagValue(this.listener.activity.responseXml, "TRANSCRDR" + i)
                    .equalsIgnoreCase(
                                    this.listener.activity.getResources().getText(R.string.DR)
                                    .toString()) ) {
                    tv.setTextColor(Color.RED);
                    tv.setText(R.string.DR);
                } else {
                    tv.setTextColor(Color.parseColor("#242424"));
                    tv.setText(R.string.CR);
                }

                tr.addView(tv);

                tv = new TextView(this.listener.activity);
                tv.setId(i * 100 + 3);
                tv.setText(SessionActivity.getTagValue(this.listener.activity.responseXml, "TRANSAMOUNT" + i));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setTextColor(Color.parseColor("#242424"));
                // Amounts are right-aligned within their column.
                tv.setGravity(Gravity.RIGHT);
                tr.addView(tv);

                tv = new TextView(this.listener.activity);
                tv.setId(i *400 + 3);
                tv.setText(SessionActivity.getTagValue(this.listener.activity.responseXml, "TRANSPARTICULARS"+ i));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setTextColor(Color.parseColor("#242424"));
                tv.setLayoutParams(params);
                tr.addView(tv);

                tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }


            // Cleared only after the table is built, so any earlier message stays until this
            // point.
            this.listener.msgView.setText("");
        }
    }
}

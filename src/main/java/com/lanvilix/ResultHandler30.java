/*
 * Turns a query reply into a table of transfer records, or shows the failure text instead. The
 * listener supplies the activity, whose progressDialog127, errorMessage and decodedResponse are
 * read, along with the status text and the frame that holds the table. A non-empty errorMessage
 * selects the error path. Otherwise COUNT from decodedResponse sets how many numbered records are
 * read. Each record becomes five label/value rows and a white spacer row in accBalDetails.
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

class ResultHandler30 extends Handler {

  final QueryClickListener listener;


  ResultHandler30(QueryClickListener listener) {
    this.listener = listener;
  }


  @Override
  public void handleMessage(Message msg) {
    // Dismissed before the branch, so the dialog closes on both the error and the success path.
    listener.activity.progressDialog127.dismiss();
    if (listener.activity.errorMessage.length() > 0) {
      listener.statusTextView.setText(listener.activity.errorMessage);
      // INVISIBLE keeps the frame's space in the layout. The table is not cleared on this path, so
      // rows from an earlier reply stay inside the hidden frame.
      listener.frameLayout.setVisibility(View.INVISIBLE);

    } else {
      listener.frameLayout.setVisibility(View.VISIBLE);

      // COUNT must parse as a decimal integer. Otherwise parseInt throws before the table is
      // cleared, and earlier rows stay in place. A count of zero adds no rows and shows no
      // not-found text.
      int count = Integer.parseInt(SessionActivity.getXmlTagValue(listener.activity.decodedResponse
          , "COUNT".toUpperCase()));


      TableLayout rb = (TableLayout) listener.activity.findViewById(R.id.accBalDetails);

      // Clears earlier rows, so a repeated query replaces the table instead of appending to it.
      rb.removeAllViews();

      // Records are numbered from 1 to count inclusive. Each tag is its field name plus i, as in
      // TRNAMOUNT3 for the third record.
      for (int i = 1; i <= count; i++) {
        TableRow row = new TableRow(listener.activity);
        // Each row's id is i times its own factor, and its cells add 1 and 2. For i = 2 the first
        // four rows get 200, 2000, 20000 and 200000, and the last two rows get 200003 and 200006.
        row.setId(i * 100);
        row.setPadding(3, 3, 3, 3);
        row.setBackgroundColor(Color.parseColor("#b5e4ff"));

        //Adding first column - label.
        TextView tvA2 = new TextView(listener.activity);
        tvA2.setId((i * 100) + 1);
        tvA2.setText(R.string.auto);
        tvA2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvA2.setTextColor(Color.parseColor("#065480"));
        tvA2.setPadding(0, 0, 5, 0);
        row.addView(tvA2);

        //Adding Second column - value.
        TextView tvA21 = new TextView(listener.activity);
        tvA21.setId((i * 100) + 2);
        tvA21.setText(
            SessionActivity.getXmlTagValue(listener.activity.decodedResponse, "DAILYAUTO" + i));
        tvA21.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvA21.setTextColor(Color.parseColor("#242424"));
        // Value cells keep the default TableRow params and get no right padding, unlike the label
        // cells.
        row.addView(tvA21);

        // Every row is added at FILL_PARENT width, so it spans the table.
        rb.addView(
            row, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        TableRow row1 = new TableRow(listener.activity);
        row1.setId(i * 1000);
        row1.setPadding(3, 3, 3, 3);
        row1.setBackgroundColor(Color.parseColor("#e6f4ff"));

        //Adding first column - label.
        TextView tvA3 = new TextView(listener.activity);
        tvA3.setId((i * 1000) + 1);
        tvA3.setText(R.string.TrnDate);
        tvA3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvA3.setTextColor(Color.parseColor("#065480"));
        tvA3.setPadding(0, 0, 5, 0);
        row1.addView(tvA3);

        //Adding Second column - value.
        TextView tvA31 = new TextView(listener.activity);
        tvA31.setId((i * 1000) + 2);
        tvA31.setText(
            SessionActivity.getXmlTagValue(listener.activity.decodedResponse,
                "DAILYTRNDATE" + i));
        tvA31.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvA31.setTextColor(Color.parseColor("#242424"));
        row1.addView(tvA31);

        rb.addView(
            row1, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        TableRow row2 = new TableRow(listener.activity);
        row2.setId(i * 10000);
        row2.setPadding(3, 3, 3, 3);
        row2.setBackgroundColor(Color.parseColor("#ccecff"));

        //Adding first column - label.
        TextView tvA4 = new TextView(listener.activity);
        tvA4.setId((i * 10000) + 1);
        tvA4.setText(R.string.amount);
        tvA4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvA4.setTextColor(Color.parseColor("#065480"));
        tvA4.setPadding(0, 0, 5, 0);
        row2.addView(tvA4);

        //Adding Second column - value.
        TextView tvA41 = new TextView(listener.activity);
        tvA41.setId((i * 10000) + 2);
        tvA41.setText(
            SessionActivity.getXmlTagValue(listener.activity.decodedResponse, "TRNAMOUNT" + i));
        tvA41.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvA41.setTextColor(Color.parseColor("#242424"));
        row2.addView(tvA41);

        rb.addView(
            row2, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));


        TableRow row3 = new TableRow(listener.activity);
        row3.setId(i * 100000);
        row3.setPadding(3, 3, 3, 3);
        row3.setBackgroundColor(Color.parseColor("#e6f4ff"));

        //Adding first column - label.
        TextView tvA5 = new TextView(listener.activity);
        tvA5.setId((i * 100000) + 1);
        // An IMPSTRNTYPE of 1 selects the MMID label and the MMID value. Any other text selects
        // IFSC.
        String tr3val = SessionActivity.getXmlTagValue(listener.activity.decodedResponse,
            "IMPSTRNTYPE" + i);

        int strnType = R.string.ifsccode;
        if (tr3val.equalsIgnoreCase("1")) {
          strnType = R.string.mmid;
        }
        tvA5.setText(strnType);
        tvA5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvA5.setTextColor(Color.parseColor("#065480"));
        tvA5.setPadding(0, 0, 5, 0);
        row3.addView(tvA5);

        //Adding Second column - value.
        TextView tvA51 = new TextView(listener.activity);
        tvA51.setId((i * 100000) + 2);

        if (tr3val.equalsIgnoreCase("1")) {
          tvA51.setText(SessionActivity.getXmlTagValue(
              listener.activity.decodedResponse,
              "MMID" + i));
        } else {
          tvA51.setText(SessionActivity.getXmlTagValue(
              listener.activity.decodedResponse,
              "IFSC" + i));
        }
        tvA51.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvA51.setTextColor(Color.parseColor("#242424"));
        row3.addView(tvA51);

        rb.addView(
            row3, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));


        TableRow row4 = new TableRow(listener.activity);
        // This row and its cells use +3, +4 and +5 on the i * 100000 base, next to the +0, +1 and
        // +2 used by the IFSC row.
        row4.setId((i * 100000) + 3);
        row4.setPadding(3, 3, 3, 3);
        row4.setBackgroundColor(Color.parseColor("#ccecff"));

        //Adding first column - label.
        TextView tvA6 = new TextView(listener.
            activity);
        tvA6.setId((i * 100000) + 4);
        // The same IMPSTRNTYPE tag is read again. A value of 1 shows the mobile label and MOBNO,
        // and anything else shows the beneficiary account label and BENACNO.
        String tr4val = SessionActivity.getXmlTagValue(listener.
                activity.decodedResponse,
            "IMPSTRNTYPE" + i);

        int beneficiaryLabel = R.string.BeneficiaryAccNo;
        if (tr4val.equalsIgnoreCase("1")) {
          beneficiaryLabel = R.string.mobile;
        }
        tvA6.setText(beneficiaryLabel);
        tvA6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvA6.setTextColor(Color.parseColor("#065480"));
        tvA6.setPadding(0, 0, 5, 0);
        row4.addView(tvA6);

        //Adding Second column - value.
        TextView tvA61 = new TextView(listener.
            activity);
        tvA61.setId((i * 100000) + 5);

        if (tr4val.equalsIgnoreCase("1")) {
          tvA61.setText(SessionActivity.getXmlTagValue(
              listener.activity.decodedResponse,
              "MOBNO" + i));
        } else {
          tvA61.setText(SessionActivity.getXmlTagValue(
              listener.activity.decodedResponse,
              "BENACNO" + i));

        }
        tvA61.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvA61.setTextColor(Color.parseColor("#242424"));
        row4.addView(tvA61);

        rb.addView(
            row4, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));


        // Blank spacer row
        TableRow row5 = new TableRow(listener.activity);
        // The white background and white text make this row show only as a gap between records.
        row5.setId((i * 100000) + 6);
        row5.setPadding(3, 3, 3, 3);
        row5.setBackgroundColor(Color.WHITE);

        TextView tvA7 = new TextView(listener.activity);
        // The spacer cells use an i * 750000 base, so for i = 2 they are 1500001 and 1500002.
        tvA7.setId((i * 750000) + 1);
        tvA7.setText("");
        tvA7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvA7.setTextColor(Color.WHITE);
        tvA7.setPadding(0, 0, 5, 0);
        row5.addView(tvA7);

        TextView tvA71 = new TextView(listener.activity);
        tvA71.setId((i * 750000) + 2);
        tvA71.setText("");
        tvA71.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvA71.setTextColor(Color.WHITE);
        row5.addView(tvA71);

        rb.addView(
            row5, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));


      }
      // This runs even when count is zero, so a zero count leaves the frame visible with an empty
      // table and no message.
      listener.statusTextView.setText("");
    }

  }
}

/*
 * Turns a transaction-list reply into a table. The owner's input frame is hidden and the result
 * frame is shown. Then either the error message is shown over an empty table, or COUNT
 * transactions are read from the parsed response by numbered tags. Each transaction becomes seven
 * rows: six label-and-value rows with alternating grd1 and grd2 backgrounds, then a blank white
 * spacer.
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

import java.text.DecimalFormat;

class ResultHandler25 extends Handler {
	final SubmitClickListener19 listener;
	
	ResultHandler25 (SubmitClickListener19 listener) {
		this.listener = listener;
	}
	
	/**
	 * The Message is not read. A non-empty errorMessage selects the error path, so errorMessage
	 * must be non-null.
	 */
	public void handleMessage(Message msg) {
		listener.owner.progressDialog113.dismiss();
		// Hide input fields and show transaction result field.
		listener.owner.inputFrame.setVisibility(View.GONE);
		listener.owner.resultFrame.setVisibility(View.VISIBLE);
		
		// If error then display error message. Otherwise, output the elements from
		// the transaction list
		if (listener.owner.errorMessage.length() > 0) {
			listener.strMsgView.setText(listener.owner.errorMessage);
			// Clears rows left by an earlier query, so an error is never shown beside old
			// transactions.
			TableLayout tableLayout = (TableLayout) listener.owner.findViewById(R.id.tableDetails);
			tableLayout.removeAllViews();
		} else {
			// Any exception while reading or parsing COUNT is swallowed and leaves i at 0. That
			// skips the loop and shows the no-transactions string below.
			int i=0;
			try {
				i = Integer.parseInt(SessionActivity.getXmlTagValue(listener.owner.parsedResponse,("COUNT").toUpperCase())); 
			} catch (Exception e) {
				//Do Nothing
			}
			TableLayout tableLayout = (TableLayout) listener.owner.findViewById(R.id.tableDetails);
			// Rows are removed before the count check, so a count of zero also leaves an empty
			// table.
			tableLayout.removeAllViews();
			if(i>0){
			  // Tags are numbered from 1, so a count of 3 reads CRDR1 to CRDR3, AMOUNT1 to
			  // AMOUNT3, and so on for each field.
			  for(int j=1;j<=i;j++){
				  		//Crdr
						TableRow row1 = new TableRow(listener.owner);
						// Each row kind multiplies j by its own factor, and its label and value
						// cells add 1 and 2. For j = 2, the type row is 200 with cells 201 and
						// 202, and the amount row is 2000 with cells 2001 and 2002.
						row1.setId(j*100);
						row1.setPadding(3, 3, 3, 3);
						row1.setBackgroundColor(listener.owner.getResources().getColor(R.color.grd1));
						// Add column 1
						TextView textView1 = new TextView(listener.owner);
						textView1.setId(j*100+1);
						textView1.setText(R.string.crordr);
						textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						textView1.setTextColor(Color.parseColor("#000000"));
						textView1.setPadding(0, 0, 5, 0);
						row1.addView(textView1);
						//column 2
						TextView textView2 = new TextView(listener.owner);
						textView2.setId(j*100+2);
						// CRDR must hold an integer. Unlike the COUNT parse, this one is not
						// caught, so a missing or non-numeric value throws NumberFormatException
						// out of handleMessage.
						int iCrDr = Integer.valueOf(SessionActivity.getXmlTagValue(listener.owner.parsedResponse,"CRDR"+j));
						// Codes below 4 show CR and all others show DR: 3 gives CR, while 4 and 5
						// give DR.
						int crDrResId = (iCrDr<4)?R.string.CR:R.string.DR;
						textView2.setText(crDrResId);
						textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						textView2.setTextColor(Color.parseColor("#000000"));
						row1.addView(textView2);
						// Rows are added in the order built: type, amount, cheque, particulars,
						// value date, running balance, spacer.
						tableLayout.addView(row1, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						
						//Amount
						TableRow row2 = new TableRow(listener.owner);
						row2.setId(j*1000);
						row2.setPadding(3, 3, 3, 3);
						row2.setBackgroundColor(listener.owner.getResources().getColor(R.color.grd2));
						// Add column 1
						TextView textView3 = new TextView(listener.owner);
						textView3.setId(j*1000+1);
						textView3.setText(R.string.amount);
						textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						textView3.setTextColor(Color.parseColor("#000000"));
						textView3.setPadding(0, 0, 5, 0);
						row2.addView(textView3);
						//column 2
						TextView textView4 = new TextView(listener.owner);
						textView4.setId(j*1000+2);
						// AMOUNT is parsed as a double, so it must be numeric. The pattern groups
						// thousands and keeps two decimals, turning 1234567.5 into 1,234,567.50
						// and 5 into 5.00.
						double amount = Double.parseDouble(SessionActivity.getXmlTagValue(listener.owner.parsedResponse,"AMOUNT"+j));
						// A new formatter is created for each row, and the running balance uses
						// the same pattern.
						DecimalFormat formatter = new DecimalFormat("#,###,##0.00");
						textView4.setText(formatter.format(amount));
						textView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						textView4.setTextColor(Color.parseColor("#000000"));
						row2.addView(textView4);
						tableLayout.addView(row2, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						
						//Cheque No
						TableRow row3 = new TableRow(listener.owner);
						row3.setId(j*10000);
						row3.setPadding(3, 3, 3, 3);
						row3.setBackgroundColor(listener.owner.getResources().getColor(R.color.grd1));
						// Add column 1
						TextView textView5 = new TextView(listener.owner);
						textView5.setId(j*10000+1);
						textView5.setText(R.string.ChequeRefNo);
						textView5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						textView5.setTextColor(Color.parseColor("#000000"));
						textView5.setPadding(0, 0, 5, 0);
						row3.addView(textView5);
						//column 2
						TextView textView6 = new TextView(listener.owner);
						textView6.setId(j*10000+2);
						// Cheque number, particulars and value date are shown as returned, without
						// parsing.
						textView6.setText(SessionActivity.getXmlTagValue(listener.owner.parsedResponse,"CHEQUENUMBER"+j));
						textView6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						textView6.setTextColor(Color.parseColor("#000000"));
						row3.addView(textView6);
						tableLayout.addView(row3, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						
						
						//Particulars
						TableRow row4 = new TableRow(listener.owner);
						row4.setId(j*100000);
						row4.setPadding(3, 3, 3, 3);
						row4.setBackgroundColor(listener.owner.getResources().getColor(R.color.grd2));
						// Add column 1
						TextView textView7 = new TextView(listener.owner);
						textView7.setId(j*100000+1);
						textView7.setText(R.string.particular);
						textView7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						textView7.setTextColor(Color.parseColor("#000000"));
						textView7.setPadding(0, 0, 5, 0);
						row4.addView(textView7);
						//column 2
						TextView textView8 = new TextView(listener.owner);
						textView8.setId(j*100000+2);
						textView8.setText(SessionActivity.getXmlTagValue(listener.owner.parsedResponse,"PARTICULARS"+j));
						textView8.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						textView8.setTextColor(Color.parseColor("#000000"));
						row4.addView(textView8);
						tableLayout.addView(row4, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						
						//ValueDate
						TableRow row5 = new TableRow(listener.owner);
						row5.setId(j*500000);
						row5.setPadding(3, 3, 3, 3);
						row5.setBackgroundColor(listener.owner.getResources().getColor(R.color.grd1));
						// Add column 1
						TextView textView9 = new TextView(listener.owner);
						textView9.setId(j*500000+1);
						textView9.setText(R.string.valuedate);
						textView9.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						textView9.setTextColor(Color.parseColor("#000000"));
						textView9.setPadding(0, 0, 5, 0);
						row5.addView(textView9);
						//column 2
						TextView textView10 = new TextView(listener.owner);
						textView10.setId(j*500000+2);
						textView10.setText(SessionActivity.getXmlTagValue(listener.owner.parsedResponse,"VALUEDATE"+j));
						textView10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						textView10.setTextColor(Color.parseColor("#000000"));
						row5.addView(textView10);
						tableLayout.addView(row5, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						
						//Running Balance
						TableRow row6 = new TableRow(listener.owner);
						row6.setId(j*750000);
						row6.setPadding(3, 3, 3, 3);
						row6.setBackgroundColor(listener.owner.getResources().getColor(R.color.grd2));
						// Add column 1
						TextView textView11 = new TextView(listener.owner);
						textView11.setId(j*750000+1);
						textView11.setText(R.string.lblRunBal);
						textView11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						textView11.setTextColor(Color.parseColor("#000000"));
						textView11.setPadding(0, 0, 5, 0);
						row6.addView(textView11);
						//column 2
						TextView textView12 = new TextView(listener.owner);
						textView12.setId(j*750000+2);
						// The presence check looks in rawResponse for the bare tag name, while the
						// value is read from parsedResponse under the numbered tag. If the reply
						// has no RUNBAL, the cell stays empty and nothing is parsed.
						if(SessionActivity.containsTag(listener.owner.rawResponse,"RUNBAL")){						
							double dRunBal = Double.parseDouble(SessionActivity.getXmlTagValue(listener.owner.parsedResponse,"RUNBAL"+j));
							DecimalFormat df = new DecimalFormat("#,###,##0.00");
							textView12.setText(df.format(dRunBal));
						}
						else
							textView12.setText("");

						textView12.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						textView12.setTextColor(Color.parseColor("#000000"));
						row6.addView(textView12);
						tableLayout.addView(row6, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						
						//Space Between Two Transaction..
						TableRow row7 = new TableRow(listener.owner);
						// The spacer row has empty white cells and separates one transaction's six
						// rows from the next.
						row7.setId(100001*j);
						row7.setPadding(3, 3, 3, 3);
						row7.setBackgroundColor(Color.WHITE);
						// Add column 1
						TextView textView13 = new TextView(listener.owner);
						textView13.setId(j*750001+1);
						textView13.setText("");
						textView13.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						textView13.setTextColor(Color.WHITE);
						textView13.setPadding(0, 0, 5, 0);
						row7.addView(textView13);
						//column 2
						TextView textView14 = new TextView(listener.owner);
						textView14.setId(j*750001+2);
						textView14.setText("");
						textView14.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						textView14.setTextColor(Color.WHITE);
						row7.addView(textView14);
						tableLayout.addView(row7, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			  }
			}
			// The message view is cleared once rows are shown, so an earlier error or
			// no-transactions text does not remain.
			if(i==0) listener.strMsgView.setText(R.string.notranfound);
			else listener.strMsgView.setText("");
		}
	}
}

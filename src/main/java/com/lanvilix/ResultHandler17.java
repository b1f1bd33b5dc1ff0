/*
 * Renders a search result when any message arrives: it either shows errorMessage and hides the
 * result layout, or builds table rows from the activity's responseXml. The COUNT tag gives the
 * number of records, and record i reads tags suffixed with i, such as SRNO1 and ISIN1. Each record
 * adds five label/value rows and a white spacer row to accBalDetails. The table is cleared first,
 * and the status text is emptied once all rows are in.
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

class ResultHandler17 extends Handler {

			final SearchClickListener listener;

			ResultHandler17(SearchClickListener listener) {
				this.listener = listener;
			}

			@Override
			public void handleMessage(Message msg) {

				// Dismissed before the branch, so the dialog closes on both the error and the
				// success path.
				listener.activity.progressDialog78.dismiss();
				// A non-empty errorMessage marks failure. INVISIBLE hides the old table but keeps
				// its space in the layout.
				if (listener.activity.errorMessage.length() > 0) {
					listener.resultText.setText(listener.activity.errorMessage);
					listener.resultLayout.setVisibility(View.INVISIBLE);
				} else {

					listener.resultLayout.setVisibility(View.VISIBLE);

					// One params object is shared by every value cell and by the spacer's second
					// cell. Weight 1 lets those cells take the row's spare width, while label
					// cells keep their natural width.
					TableRow.LayoutParams params = new TableRow.LayoutParams();
					params.weight = 1.0f;
					params.width = LayoutParams.WRAP_CONTENT;

					// COUNT must parse as a decimal int, or parseInt throws here. A count of 0
					// adds no rows but still shows the empty layout and clears the status text.
					int count = Integer
							.parseInt(SessionActivity.getTagValue(listener.activity.responseXml, "COUNT".toUpperCase()));

					TableLayout accBalDetails = (TableLayout) listener.activity
							.findViewById(R.id.accBalDetails);
					// Old rows are removed first, so repeated searches replace the table rather
					// than stacking onto it.
					accBalDetails.removeAllViews();

					// Records run from 1 to count inclusive, matching the tag suffixes. Two
					// records give twelve rows.
					for (int i = 1; i <= count; i++) {

						TableRow rowSRNO = new TableRow(listener.activity);
						// Row ids are i times a per-kind base, and the label and value cells add 1
						// and 2. For i = 3 this row is 300 and its cells are 301 and 302.
						rowSRNO.setId(i * 100);
						rowSRNO.setPadding(3, 3, 3, 3);
						rowSRNO.setBackgroundColor(Color.parseColor("#ccecff"));

						TextView labelTxnDescSRNO = new TextView(
								listener.activity);
						labelTxnDescSRNO.setId(i * 100 + 1);
						// Labels come from string resources, while only the value cells carry
						// response text.
						labelTxnDescSRNO.setText(R.string.srno);
						labelTxnDescSRNO.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						labelTxnDescSRNO.setTextColor(Color.parseColor("#065480"));
						labelTxnDescSRNO.setPadding(0, 0, 5, 0);
						rowSRNO.addView(labelTxnDescSRNO);

						TextView valTxnDescSRNO = new TextView(
								listener.activity);
						valTxnDescSRNO.setId(i * 100 + 2);
						valTxnDescSRNO.setText(SessionActivity.getTagValue(listener.activity.responseXml, "SRNO" + i));
						valTxnDescSRNO.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						valTxnDescSRNO.setTextColor(Color.parseColor("#242424"));
						valTxnDescSRNO.setLayoutParams(params);
						rowSRNO.addView(valTxnDescSRNO);

						accBalDetails.addView(rowSRNO, new TableLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));

						TableRow rowISIN = new TableRow(listener.activity);
						// The ISIN row uses base 1000, so for i = 2 its id is 2000 and its cells
						// are 2001 and 2002.
						rowISIN.setId(i * 1000);
						rowISIN.setPadding(3, 3, 3, 3);
						rowISIN.setBackgroundColor(Color.parseColor("#e6f4ff"));

						TextView labelTxnDescISIN = new TextView(
								listener.activity);
						labelTxnDescISIN.setId(i * 1000 + 1);
						labelTxnDescISIN.setText(R.string.isin);
						labelTxnDescISIN.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						labelTxnDescISIN.setTextColor(Color.parseColor("#065480"));
						labelTxnDescISIN.setPadding(0, 0, 5, 0);
						rowISIN.addView(labelTxnDescISIN);

						TextView valTxnDescISIN = new TextView(
								listener.activity);
						valTxnDescISIN.setId(i * 1000 + 2);
						valTxnDescISIN.setText(SessionActivity.getTagValue(listener.activity.responseXml, "ISIN" + i));
						valTxnDescISIN.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						valTxnDescISIN.setTextColor(Color.parseColor("#242424"));
						valTxnDescISIN.setLayoutParams(params);
						rowISIN.addView(valTxnDescISIN);

						accBalDetails.addView(rowISIN, new TableLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));

						TableRow rowCompanyName = new TableRow(listener.activity);
						// The company-name row uses base 10000 and reads COMPANYNAMEi.
						rowCompanyName.setId(i * 10000);
						rowCompanyName.setPadding(3, 3, 3, 3);
						rowCompanyName.setBackgroundColor(Color
								.parseColor("#ccecff"));

						TextView labelTxnDescCompanyName = new TextView(
								listener.activity);
						labelTxnDescCompanyName.setId(i * 10000 + 1);
						labelTxnDescCompanyName.setText(R.string.companyname);
						labelTxnDescCompanyName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						labelTxnDescCompanyName.setTextColor(Color.parseColor("#065480"));
						labelTxnDescCompanyName.setPadding(0, 0, 5, 0);
						rowCompanyName.addView(labelTxnDescCompanyName);

						TextView valTxnDescCompanyName = new TextView(
								listener.activity);
						valTxnDescCompanyName.setId(i * 10000 + 2);
						valTxnDescCompanyName.setText(SessionActivity.getTagValue(listener.activity.responseXml, "COMPANYNAME" + i));
						valTxnDescCompanyName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						valTxnDescCompanyName.setTextColor(Color.parseColor("#242424"));
						valTxnDescCompanyName.setLayoutParams(params);
						rowCompanyName.addView(valTxnDescCompanyName);

						accBalDetails.addView(rowCompanyName,
								new TableLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT));

						TableRow rowFaceValue = new TableRow(listener.activity);
						rowFaceValue.setId(i * 100000);
						rowFaceValue.setPadding(3, 3, 3, 3);
						rowFaceValue.setBackgroundColor(Color
								.parseColor("#e6f4ff"));

						TextView labelTxnDescFaceValue = new TextView(
								listener.activity);
						labelTxnDescFaceValue.setId(i * 100000 + 1);
						labelTxnDescFaceValue.setText(R.string.facevalue);
						labelTxnDescFaceValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						labelTxnDescFaceValue.setTextColor(Color.parseColor("#065480"));
						labelTxnDescFaceValue.setPadding(0, 0, 5, 0);
						rowFaceValue.addView(labelTxnDescFaceValue);

						TextView valTxnDescFaceValue = new TextView(
								listener.activity);
						valTxnDescFaceValue.setId(i * 100000 + 2);
						// FACEVALUE is the only tag checked with containsTag first. When record i
						// has no such tag, the cell gets a single space instead of what
						// getTagValue would return.
						valTxnDescFaceValue
								.setText(SessionActivity.containsTag(listener.activity.responseXml, "FACEVALUE" + i) ? SessionActivity.getTagValue(listener.activity.responseXml, "FACEVALUE"
										+ i) : " ");
						valTxnDescFaceValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						valTxnDescFaceValue.setTextColor(Color.parseColor("#242424"));
						valTxnDescFaceValue.setLayoutParams(params);
						rowFaceValue.addView(valTxnDescFaceValue);

						accBalDetails.addView(rowFaceValue,
								new TableLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT));

						TableRow rowMarketRate = new TableRow(listener.activity);
						// The market-rate base is 120000 rather than a power of ten. For i = 1 the
						// row is 120000 and its cells are 120001 and 120002.
						rowMarketRate.setId(i * 120000);
						rowMarketRate.setPadding(3, 3, 3, 3);
						rowMarketRate.setBackgroundColor(Color
								.parseColor("#ccecff"));

						TextView labelTxnDescMarketRate = new TextView(
								listener.activity);
						labelTxnDescMarketRate.setId(i * 120000 + 1);
						labelTxnDescMarketRate.setText(R.string.marketrate);
						labelTxnDescMarketRate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						labelTxnDescMarketRate.setTextColor(Color.parseColor("#065480"));
						labelTxnDescMarketRate.setPadding(0, 0, 5, 0);
						rowMarketRate.addView(labelTxnDescMarketRate);

						TextView valTxnDescMarketRate = new TextView(
								listener.activity);
						valTxnDescMarketRate.setId(i * 120000 + 2);
						valTxnDescMarketRate.setText(SessionActivity.getTagValue(listener.activity.responseXml, "MARKETRATE" + i));
						valTxnDescMarketRate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						valTxnDescMarketRate.setTextColor(Color.parseColor("#242424"));
						valTxnDescMarketRate.setLayoutParams(params);
						rowMarketRate.addView(valTxnDescMarketRate);

						accBalDetails.addView(rowMarketRate,
								new TableLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT));

						// The spacer has empty cells with white text on a white background, so it
						// only adds a gap between records. Its base is 900000.
						TableRow rowGap = new TableRow(listener.activity);
						rowGap.setId(i * 900000);
						rowGap.setPadding(3, 3, 3, 3);
						rowGap.setBackgroundColor(Color.WHITE);

						TextView label01Desc = new TextView(listener.activity);
						label01Desc.setId(i * 900000 + 1);
						label01Desc.setText("");
						label01Desc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						label01Desc.setTextColor(Color.WHITE);
						label01Desc.setPadding(0, 0, 5, 0);
						rowGap.addView(label01Desc);

						TextView value01Desc = new TextView(listener.activity);
						value01Desc.setId(i * 900000 + 2);
						value01Desc.setText("");
						value01Desc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						value01Desc.setTextColor(Color.WHITE);
						value01Desc.setLayoutParams(params);
						rowGap.addView(value01Desc);

						accBalDetails.addView(rowGap, new TableLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));

					}

					// On success the status text is cleared, so an earlier error message does not
					// stay under fresh results.
					listener.resultText.setText("");

				}
			}

		}

/*
 * Turns a finished request into the screen's result table, or into one error line. A non-empty
 * errorMessage goes to resultText and hides resultLayout. Otherwise NOOFTRANSACTIONS gives a
 * record count N. For each record index i from 1 to N, eight label/value rows and one blank spacer
 * row are appended to tableLayout1. Each value is read from responseXml under the field's tag name
 * followed by i. All input comes from fields on listener.screen, not from the Message, and the
 * progress dialog is dismissed first on both paths.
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

class ResultHandler14 extends Handler {
    /**
     * Links to the screen, which holds progressDialog70, errorMessage and responseXml, and to the
     * result views resultText and resultLayout.
     */
    final SubmitClickListener11 listener;

    ResultHandler14(SubmitClickListener11 listener) {
        this.listener = listener;
    }

    /**
     * Neither msg.what nor any payload is read, so any message rebuilds the view from the screen's
     * current fields.
     */
    @Override
    public void handleMessage(Message msg) 
		{	
			 // ui should be updated from the UI thread
			listener.screen.progressDialog70.dismiss();
			// errorMessage must be non-null here, because length() is called on it. An empty
			// string selects the table path.
			if(listener.screen.errorMessage.length() > 0) {

				// tableLayout1 is not cleared on this path, so rows from an earlier success stay
				// in it until the next success runs removeAllViews.
				listener.resultText.setText(listener.screen.errorMessage);	
				listener.resultLayout.setVisibility(View.INVISIBLE);
			}
			
			else {	
				// The layout is made visible first, and the rows are then filled in during the
				// same call.
				listener.resultLayout.setVisibility(View.VISIBLE);
				
				int noOfAccounts = 0;
				// The count must be a decimal integer string, or parseInt throws
				// NumberFormatException. A value of 0 or less leaves the loop below unrun and the
				// table empty.
				noOfAccounts = Integer.parseInt((SessionActivity.getTagValue(listener.screen.responseXml, "NOOFTRANSACTIONS".toUpperCase())));
		
				// The table is looked up on the screen by id on each message and not kept in a
				// field.
				TableLayout tableLayout1 	= (TableLayout) listener.screen. findViewById (R.id.tableLayout1); //holds the result rows
				TableRow tableRow 			= null; //to fill data to "tableRow" dynamically
	            TextView labelView 		= null, valueView = null;  //to fill textview dynamically

	            // Clearing first stops a second successful message from appending its rows under
	            // the previous result.
	            tableLayout1.removeAllViews();
	            
	            // Record indices run from 1 to N inclusive, so the tags read are suffixed 1
	            // through N. With N = 2 the loop adds 18 rows: 9 for each record.
	            for (int i = 1; i <= noOfAccounts; i++) {	            				            				            	
	                // Each row and TextView is created with the screen as its context.
	                tableRow = new TableRow(listener.screen);
	                // Account rows use ids 100*i, label 100*i+1 and value 100*i+2. For i = 2 that
	                // gives 200, 201 and 202.
	                tableRow.setId(100 * i);
	                tableRow.setPadding(3,3,3,3);
	                // Color.parseColor takes a "#RRGGBB" string and throws
	                // IllegalArgumentException on a badly formed one.
	                tableRow.setBackgroundColor(Color.parseColor("#b5e4ff"));
	            	
	                // A fresh TextView is needed for each cell, because an Android view can have
	                // only one parent. Adding the same instance to a second row would throw
	                // IllegalStateException.
	                labelView	= new TextView(listener.screen);	                                                                                                                                 
	                labelView.setId(100 * i + 1);
	                // The int overload of setText loads the string resource, so the label follows
	                // the app's resources for the current locale.
	                labelView.setText(R.string.accountno);           
	           
	                // COMPLEX_UNIT_DIP sizes the text in density-independent pixels, so 14 looks
	                // about the same size on screens of any density.
	                labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
	                labelView.setTextColor(Color.parseColor("#065480"));       
	                // The 5-pixel right padding keeps the label column from touching the value
	                // column.
	                labelView.setPadding(0, 0, 5, 0);      	            
	                // The label is added first, so labels fill column 0 of the table and values
	                // fill column 1.
	                tableRow.addView(labelView);               		                

	                valueView	= new TextView(listener.screen);	                                                                                                                                 
	                valueView.setId(100 * i + 2);
	                // The tag name is the field plus the record index, so record 2 reads "ACNO2".
	                valueView.setText(SessionActivity.getTagValue(listener.screen.responseXml, "ACNO" + i));           
	           
	                valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
	                valueView.setTextColor(Color.parseColor("#242424"));       
	              	            
	                tableRow.addView(valueView);               		                
	                
	                //save tableRow to MainTableLayout                
	                tableLayout1.addView(tableRow, new TableLayout.LayoutParams(
	                       LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));  

	                //Add row for deposit number
	                tableRow = new TableRow(listener.screen);
	                // Deposit-number rows use base 1000. For i = 2 the row, label and value ids
	                // are 2000, 2001 and 2002.
	                tableRow.setId(1000 * i);
	                tableRow.setPadding(3,3,3,3);
	                tableRow.setBackgroundColor(Color.parseColor("#e6f4ff"));
	            	
	                labelView	= new TextView(listener.screen);	                                                                                                                                 
	                labelView.setId(1000 * i + 1);
	                // The label comes from the depositno resource, and its value comes from
	                // DEPOSITNUMBERi in the same response.
	                labelView.setText(R.string.depositno);           
	           
	                labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
	                labelView.setTextColor(Color.parseColor("#065480"));       
	                labelView.setPadding(0, 0, 5, 0);      	            
	                tableRow.addView(labelView);               		                

	                valueView	= new TextView(listener.screen);	                                                                                                                                 
	                valueView.setId(1000 * i + 2);
	                // For record 3 this reads "DEPOSITNUMBER3".
	                valueView.setText(SessionActivity.getTagValue(listener.screen.responseXml, "DEPOSITNUMBER" + i));           
	           
	                valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
	                valueView.setTextColor(Color.parseColor("#242424"));       
	              	            
	                tableRow.addView(valueView);               		                
	                
	                //save tableRow to MainTableLayout
	                tableLayout1.addView(tableRow, new TableLayout.LayoutParams(
	                       LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));        
	                
	                
	                //Add row for transaction date
	                 tableRow = new TableRow(listener.screen);
		                // Transaction-date rows use base 10000. For i = 2 that gives 20000, 20001
		                // and 20002.
		                tableRow.setId(10000 * i);
		                tableRow.setPadding(3,3,3,3);
		                tableRow.setBackgroundColor(Color.parseColor("#ccecff"));
		            	
		                labelView	= new TextView(listener.screen);	                                                                                                                                 
		                labelView.setId(10000 * i + 1);
		                // The label text comes from the TrnDate resource, and the value is read
		                // under TRNDATEi.
		                labelView.setText(R.string.TrnDate);           
		           
		                labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		                labelView.setTextColor(Color.parseColor("#065480"));       
		                labelView.setPadding(0, 0, 5, 0);      	            
		                tableRow.addView(labelView);               		                

		                valueView	= new TextView(listener.screen);	                                                                                                                                 
		                valueView.setId(10000 * i + 2);
		                // The date text is shown exactly as getTagValue returns it, with no
		                // parsing or reformatting.
		                valueView.setText(SessionActivity.getTagValue(listener.screen.responseXml, "TRNDATE" + i));           
		           
		                valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		                valueView.setTextColor(Color.parseColor("#242424"));       
		              	            
		                tableRow.addView(valueView);               		                
		                
		                //save tableRow to MainTableLayout
		                tableLayout1.addView(tableRow, new TableLayout.LayoutParams(
		                       LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));    
		                
		                 tableRow = new TableRow(listener.screen);
			                // Deposit-amount rows use base 100000. For i = 3 that gives 300000,
			                // 300001 and 300002.
			                tableRow.setId(100000 * i);
			                tableRow.setPadding(3,3,3,3);
			                tableRow.setBackgroundColor(Color.parseColor("#e6f4ff"));
			            	
			                labelView	= new TextView(listener.screen);	                                                                                                                                 
			                labelView.setId(100000 * i + 1);
			                labelView.setText(R.string.depositamount);           
			           
			                labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			                labelView.setTextColor(Color.parseColor("#065480"));       
			                labelView.setPadding(0, 0, 5, 0);      	            
			                tableRow.addView(labelView);               		                

			                valueView	= new TextView(listener.screen);	                                                                                                                                 
			                valueView.setId(100000 * i + 2);
			                // The amount is shown as returned, with no number formatting. For
			                // record 1 the tag is "DEPOSITAMOUNT1".
			                valueView.setText(SessionActivity.getTagValue(listener.screen.responseXml, "DEPOSITAMOUNT" + i));           
			           
			                valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			                valueView.setTextColor(Color.parseColor("#242424"));       
			              	            
			                tableRow.addView(valueView);               		                
			                
			                //save tableRow to MainTableLayout
			                tableLayout1.addView(tableRow, new TableLayout.LayoutParams(
			                       LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));    
			                
			          
			                
	               
	               
	                
	                //Add row for interest rate
	                 tableRow = new TableRow(listener.screen);
		                // The interest-rate row uses base 105000 and takes its value from INTERESTRATEi.
		                tableRow.setId(105000 * i);
		                tableRow.setPadding(3,3,3,3);
		                tableRow.setBackgroundColor(Color.parseColor("#ccecff"));
		            	
		                labelView	= new TextView(listener.screen);	                                                                                                                                 
		                // For i = 2 this label id is 210001 and the matching value id is 210002.
		                labelView.setId(105000 * i + 1);
		                labelView.setText(R.string.interestrate);           
		           
		                labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		                labelView.setTextColor(Color.parseColor("#065480"));       
		                labelView.setPadding(0, 0, 5, 0);      	            
		                tableRow.addView(labelView);               		                

		                valueView	= new TextView(listener.screen);	                                                                                                                                 
		                valueView.setId(105000 * i + 2);
		                // Record 4 reads "INTERESTRATE4".
		                valueView.setText(SessionActivity.getTagValue(listener.screen.responseXml, "INTERESTRATE" + i));           
		           
		                valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		                valueView.setTextColor(Color.parseColor("#242424"));       
		              	            
		                tableRow.addView(valueView);               		                
		                
		                //save tableRow to MainTableLayout
		                tableLayout1.addView(tableRow, new TableLayout.LayoutParams(
		                       LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));  
	                
		                 tableRow = new TableRow(listener.screen);
			                // Interest-amount rows use base 10600. For i = 2 that gives 21200,
			                // 21201 and 21202.
			                tableRow.setId(10600 * i);
			                tableRow.setPadding(3,3,3,3);
			                tableRow.setBackgroundColor(Color.parseColor("#ccecff"));
			            	
			                labelView	= new TextView(listener.screen);	                                                                                                                                 
			                labelView.setId(10600 * i + 1);
			                // The label comes from the interestamount resource, and its value
			                // comes from INTERESTAMOUNTi.
			                labelView.setText(R.string.interestamount);           
			           
			                labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			                labelView.setTextColor(Color.parseColor("#065480"));       
			                labelView.setPadding(0, 0, 5, 0);      	            
			                tableRow.addView(labelView);               		                

			                valueView	= new TextView(listener.screen);	                                                                                                                                 
			                valueView.setId(10600 * i + 2);
			                // Record 2 reads "INTERESTAMOUNT2".
			                valueView.setText(SessionActivity.getTagValue(listener.screen.responseXml, "INTERESTAMOUNT" + i));           
			           
			                valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			                valueView.setTextColor(Color.parseColor("#242424"));       
			              	            
			                tableRow.addView(valueView);               		                
			                
			                //save tableRow to MainTableLayout
			                tableLayout1.addView(tableRow, new TableLayout.LayoutParams(
			                       LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			                
			                 tableRow = new TableRow(listener.screen);
				                // Tax-rate rows use base 107000. For i = 1 that gives 107000,
				                // 107001 and 107002.
				                tableRow.setId(107000 * i);
				                tableRow.setPadding(3,3,3,3);
				                tableRow.setBackgroundColor(Color.parseColor("#e6f4ff"));
				            	
				                labelView	= new TextView(listener.screen);	                                                                                                                                 
				                labelView.setId(107000 * i + 1);
				                labelView.setText(R.string.taxrate);           
				           
				                labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				                labelView.setTextColor(Color.parseColor("#065480"));       
				                labelView.setPadding(0, 0, 5, 0);      	            
				                tableRow.addView(labelView);               		                

				                valueView	= new TextView(listener.screen);	                                                                                                                                 
				                valueView.setId(107000 * i + 2);
				                // The value comes from TAXRATEi, for example "TAXRATE1" for the
				                // first record.
				                valueView.setText(SessionActivity.getTagValue(listener.screen.responseXml, "TAXRATE" + i));           
				           
				                valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				                valueView.setTextColor(Color.parseColor("#242424"));       
				              	            
				                tableRow.addView(valueView);               		                
				                
				                //save tableRow to MainTableLayout
				                tableLayout1.addView(tableRow, new TableLayout.LayoutParams(
				                       LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				                
				                 tableRow = new TableRow(listener.screen);
					                // Tax-amount rows use base 108000. For i = 2 that gives
					                // 216000, 216001 and 216002. This is the last data row of each
					                // record.
					                tableRow.setId(108000 * i);
					                tableRow.setPadding(3,3,3,3);
					                tableRow.setBackgroundColor(Color.parseColor("#ccecff"));
					            	
					                labelView	= new TextView(listener.screen);	                                                                                                                                 
					                labelView.setId(108000 * i + 1);
					                labelView.setText(R.string.taxamount);           
					           
					                labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					                labelView.setTextColor(Color.parseColor("#065480"));       
					                labelView.setPadding(0, 0, 5, 0);      	            
					                tableRow.addView(labelView);               		                

					                valueView	= new TextView(listener.screen);	                                                                                                                                 
					                valueView.setId(108000 * i + 2);
					                // Record 3 reads "TAXAMOUNT3".
					                valueView.setText(SessionActivity.getTagValue(listener.screen.responseXml, "TAXAMOUNT" + i));           
					           
					                valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					                valueView.setTextColor(Color.parseColor("#242424"));       
					              	            
					                tableRow.addView(valueView);               		                
					                
					                //save tableRow to MainTableLayout
					                tableLayout1.addView(tableRow, new TableLayout.LayoutParams(
					                       LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					                
			                //Add dummy row for the space between records
	                tableRow	= new TableRow(listener.screen);	                                                                                                                                 
	                // The spacer row uses base 750000. For i = 2 the row is 1500000 and its two
	                // views are 1500001 and 1500002.
	                tableRow.setId(750000 * i);	            
	                tableRow.setPadding(3,3,3,3);
	                // A white background on this row, unlike the shaded data rows, makes it read
	                // as a gap between records.
	                tableRow.setBackgroundColor(Color.WHITE);
	            
	                valueView	= new TextView(listener.screen);	                                                                                                                                 
	                valueView.setId(750000 * i + 1);
	                // The empty text at 14 dip still gives the row about one line of height, plus
	                // the 3-pixel row padding.
	                valueView.setText("");           
	           
	                valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
	                // The white text on the white row keeps the spacer blank even if some text
	                // were set.
	                valueView.setTextColor(Color.WHITE);       
	                valueView.setPadding(0, 0, 5, 0);      	            
	                
	                // The spacer keeps two cells, like the data rows, so it spans both columns.
	                tableRow.addView(valueView);               		                   
  
	                labelView	= new TextView(listener.screen);	                                                                                                                                 
	                labelView.setId(750000 * i + 2);
	                labelView.setText("");           
	           
	                labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
	                labelView.setTextColor(Color.WHITE);       
	              	            
	                tableRow.addView(labelView);            
	                
	                // Each row fills the table's width and wraps its content in height, the same
	                // as the data rows.
	                tableLayout1.addView(tableRow, new TableLayout.LayoutParams(
                       LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));          
	            }
				// Clears any earlier error text once the table has been built.
				listener.resultText.setText("");
			}	   
		}
}

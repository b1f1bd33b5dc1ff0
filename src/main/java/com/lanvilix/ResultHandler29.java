/*
 * Lists alert messages from the response held by the viewalerts activity. After dismissing the
 * progress dialog, it either shows the error text and empties tableDetails, or rebuilds
 * tableDetails with one row per message. Each row holds a fixed label beside the text of the
 * numbered MESSAGE tag. The Message argument itself is never read.
 */
package com.lanvilix;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

class ResultHandler29 extends Handler {

    private final AlertButtonListener listener;

    ResultHandler29(AlertButtonListener listener) { this.listener = listener; }
    
    @Override 
    public void handleMessage(Message msg) { 
    	
        viewalerts activity = listener.activity;
        activity.progressDialog125.dismiss();
        	
	    if (activity.errorMessage.length() > 0) {	   
	     	listener.messageView.setText(activity.errorMessage);	    	
			
			//remove rows
			TableLayout tableLayoutCtrl = (TableLayout)activity.findViewById(R.id.tableDetails);
			// Emptied on error so alerts from an earlier request are not shown beside the error
			// text.
			tableLayoutCtrl.removeAllViews();	   
			
	    } else {    

	    	TableRow.LayoutParams param= new TableRow.LayoutParams();
	    	param.weight=1f;
	    	param.width=TableRow.LayoutParams.WRAP_CONTENT;	        

	
	    	//find connected TableLayout Item
	    	TableLayout tableLayoutCtrl = (TableLayout)activity.findViewById(R.id.tableDetails);
	    	//remove rows
	    	tableLayoutCtrl.removeAllViews();
	
	    	// COUNT must parse as a decimal integer, or Integer.parseInt throws
	    	// NumberFormatException; zero shows the not-found text and leaves the table empty.
	    	int Cnt = Integer.parseInt(SessionActivity.getTagValue(activity.responseXml, "COUNT".toUpperCase()));

	    	if (Cnt == 0) 
	    	{
	     		listener.messageView.setText(R.string.recnotfound);
	    	}
	    	else 
	    	{

		    	for (int i=1; i<=Cnt; i++){			    	

		    		TableRow tableRow = new TableRow(activity);
		    		// Record 3 gets row id 303, and its label and value get 304 and 305.
		    		tableRow.setId(i*101);
		    		tableRow.setPadding(3,3,3,3);
		    		// The row background comes from the grd2 color resource, not from a hard-coded
		    		// value.
		    		tableRow.setBackgroundColor(activity.getResources().getColor(R.color.grd2));
	
	            	// Create a new TextView for each item to add to row	
	            	TextView tv1 = new TextView(activity);
	            	tv1.setId(i*101+1);
	            	tv1.setText(R.string.message);	            	
	            	tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
	            	tv1.setTextColor(Color.parseColor("#000000"));
	            	tv1.setPadding(0, 0, 5, 0);	            	
	            	tableRow.addView(tv1);
	            	
	            	TextView tv2 = new TextView(activity);
	            	tv2.setId(i*101+2);
	            	tv2.setText(SessionActivity.getTagValue(activity.responseXml, "MESSAGE" + i));	            	
	            	tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
	            	tv2.setTextColor(Color.parseColor("#000000"));
	            	// The shared weighted params let the message text take the width left after
	            	// the label.
	            	tv2.setLayoutParams(param);
	            	tableRow.addView(tv2);	            	
		    		
	            	tableLayoutCtrl.addView(tableRow,new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
		    	}
		    	// Cleared only once rows exist; the zero-count branch sets its own text instead.
		    	listener.messageView.setText("");
	    	}
	    }	    
    }
}

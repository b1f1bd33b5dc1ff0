/*
 * Binds a list of passbook transaction rows, each a map of string fields, to inflated row views
 * for a list. Each row's amount is coloured and tagged Cr or Dr from its CRDR code. Its date
 * header shows only where the date changes from the row above. Each bound row's date is also
 * written to a shared preference under lastDateKey.
 */
package com.lanvilix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class PassbookAdapter extends BaseAdapter {

	Context context;
	/**
	 * Rows keyed by CRDR, AMOUNT, VALUEDATE, TRNRENNO and PARTICULARS; read by position on every
	 * getView call.
	 */
	ArrayList<HashMap<String, String>> items;
	
	private LayoutInflater inflater = null;
	
	public PassbookAdapter(Context context, ArrayList<HashMap<String, String>> items){
		this.items = items;
		this.context = context;
		
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than identifying a
		// transaction.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		HashMap<String, String> item = this.items.get(position);
	    TransactionViewHolder2 viewHolder = null;

	    // New row views are inflated once and their holder is stored in the tag; recycled views
	    // reuse the tagged holder instead of looking up child views again.
	    if (convertView == null) {
	        convertView = inflater.inflate(R.layout.passbookview, null);
	        viewHolder = new TransactionViewHolder2(convertView);
	        convertView.setTag(viewHolder);
	    } else{
	        viewHolder = (TransactionViewHolder2) convertView.getTag();
	    }

	    // CRDR must parse as an integer or a NumberFormatException is thrown; e.g. "2" gives 2 <
	    // 4, a green "Cr" amount, while "5" gives a red "Dr" amount.
	    if(Integer.parseInt(item.get("CRDR"))<4) { //CR
	    	viewHolder.amount.setTextColor(this.context.getResources().getColor(R.color.green));
	    	viewHolder.amount.setText(item.get("AMOUNT") + " Cr");
	    } else {
	    	viewHolder.amount.setTextColor(this.context.getResources().getColor(R.color.red));
	    	viewHolder.amount.setText(item.get("AMOUNT") + " Dr");
	    }
	    
	    // Row 0 has no previous date, so its header is always visible; later rows hide it when the
	    // row above has an equal VALUEDATE.
	    String prevDate = position > 0 ? items.get(position - 1).get("VALUEDATE") : null;
	    viewHolder.date.setVisibility(prevDate != null && prevDate.equals(item.get("VALUEDATE")) ? View.GONE : View.VISIBLE);
	    // Both branches leave lastDateKey holding this row's VALUEDATE, skipping the write only
	    // when it already matches, so the stored date follows the most recently drawn row in
	    // scroll order.
	    if(!PreferenceHelper.getString(context, SessionActivity.lastDateKey,"").equals("")){
	    	if(!PreferenceHelper.getString(context, SessionActivity.lastDateKey,"").equals(item.get("VALUEDATE"))){
	    		PreferenceHelper.putString(context, SessionActivity.lastDateKey,item.get("VALUEDATE"));
	    	}
	    } else {
	    	PreferenceHelper.putString(context, SessionActivity.lastDateKey,item.get("VALUEDATE"));
	    }
	    viewHolder.cheqNo.setText("Reference No : "+item.get("TRNRENNO"));
	    viewHolder.particulars.setText(item.get("PARTICULARS"));
	    viewHolder.date.setText(item.get("VALUEDATE"));
		return convertView;
	}

}

/*
 * Binds a list of string maps to cheque rows. Each row view is inflated once, and a
 * ChequeViewHolder built from it is stored as the view's tag. Later getView calls that pass a
 * recycled view reuse that holder and only reset the five texts from the map at that position.
 */
package com.lanvilix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the cheque list display. The widgets of each row
 * are cached in a ChequeViewHolder.
 */
public class ChequeListAdapter extends BaseAdapter {
	
	private ArrayList<HashMap<String, String>> mList;
	private LayoutInflater mInflater;
	
	/**
	 * The caller's list is held rather than copied, so the adapter shows whatever that list holds
	 * when the list view next asks for rows.
	 */
	public ChequeListAdapter( ArrayList<HashMap<String, String>> data, Context context){
    	 this.mList = data;
    	 mInflater = LayoutInflater.from(context);
     }
	 
	public int getCount() {
		return mList.size();
	}
 
	public Object getItem(int position) {
		return mList.get(position);
	}
 
	public long getItemId(int position) {
		return position;
	}
 
	/**
	 * A key missing from the row's map yields null, so the two prefixed labels would read, for
	 * example, "Cheque No : null".
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String,String> currentData = mList.get(position);
 
		ChequeViewHolder holder;
      
		if (convertView == null) {
         //Inflate the row layout
         convertView = mInflater.inflate(R.layout.layout_cheque_adapter, null);
         holder = new ChequeViewHolder(convertView);
         //Save references to all the widgets in the row
         convertView.setTag(holder);
      } else {
         holder = (ChequeViewHolder) convertView.getTag();
      }

      holder.chequeNumber.setText("Cheque No : " + currentData.get("CHQNO"));
      holder.chequeDate.setText("Account No : " + currentData.get("ACNO"));
      holder.amount.setText(currentData.get("AMOUNT"));
      holder.status.setText(currentData.get("STS"));
      holder.particulars.setText(currentData.get("PART"));
      return convertView;
	}
}

/*
 * Binds a list of string maps to rows built from the eftitem layout, one map per row. Each row's
 * view holder is stored in the row's tag so that recycled rows skip the lookup of their text
 * views. Rows are looked up by position in the list that was passed in.
 */
package com.lanvilix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class EftListAdapter extends BaseAdapter {
	/**
	 * Held by reference, so the adapter shows the caller's list as it is when the list view next
	 * asks for rows.
	 */
	ArrayList<HashMap<String, String>> items;	
	private LayoutInflater inflater;

   public  EftListAdapter(Context context, ArrayList<HashMap<String, String>> dataItems) {
	   items = dataItems;
	   inflater = LayoutInflater.from(context);
   }
   public int getCount() {
      return items.size();
   }
   public Object getItem(int position) {
      return items.get(position);
   }
   public long getItemId(int position) {
      // The position doubles as the id, so ids are only stable while the list order is unchanged.
      return position;
   }
   public View getView(int position, View convertView, ViewGroup parent) {
	   HashMap<String, String> dataItem = items.get(position);
      UserRequestRowHolder viewHolder;
      // A null convertView means there is no recycled row, so a row is inflated and its holder is
      // created once and cached in the tag.
      if (convertView == null) {
         convertView = inflater.inflate(R.layout.eftitem, null);
         viewHolder = new UserRequestRowHolder(convertView);
         convertView.setTag(viewHolder);
      }
      else {
         viewHolder = (UserRequestRowHolder)convertView.getTag();         
      }
      // Each map key fills one text view; a map without a key passes null from HashMap.get.
      viewHolder.requestNoText.setText(dataItem.get("REQUESTNO"));
      viewHolder.requestDateText.setText(dataItem.get("REQUESTDATE"));
      viewHolder.accountNoText.setText(dataItem.get("ACNO"));
      viewHolder.referenceNoText.setText(dataItem.get("REFNO")); 
      viewHolder.currencyText.setText(dataItem.get("CURRENCY"));
      viewHolder.amountText.setText(dataItem.get("AMOUNT"));
      viewHolder.statusText.setText(dataItem.get("REQSTATUS"));
      return convertView;
   }
}

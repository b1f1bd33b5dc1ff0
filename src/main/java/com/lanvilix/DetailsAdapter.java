/*
 * Binds a list of string maps to a list view, one row per map, showing each map's REMK, RES and
 * TDT values in the details row layout. Each inflated row carries a DetailsViewHolder as its tag,
 * so a recycled row reuses its cached text views.
 */
package com.lanvilix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailsAdapter extends BaseAdapter {

	/**
	 * Kept by reference, so count and row contents follow whatever this list holds when the list
	 * view next asks.
	 */
	private ArrayList<HashMap<String, String>> items;
	 private LayoutInflater inflater;

	public DetailsAdapter(ArrayList<HashMap<String, String>> items, Context c)
	{
		this.items = items;
	  this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position serves as the id, so an id names a slot in the list rather than a
		// particular map.
		return position;
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent)
	{
		

	  HashMap<String, String> item = items.get(position);
	  

	  DetailsViewHolder holder = null;
	  // A null convertView means there is no row to recycle; otherwise the holder stored by the
	  // first branch is read back from the tag.
	  if (convertView == null)
	  {
	   convertView = inflater.inflate(R.layout.details, null);
	   holder = new DetailsViewHolder(convertView);
	   convertView.setTag(holder); 
	  } 
	  else 
	  {
	   holder = (DetailsViewHolder) convertView.getTag();
	  }

	  
	  holder.remarksView.setText(item.get("REMK"));
	  holder.reasonView.setText(item.get("RES"));
	  holder.dateView.setText(item.get("TDT"));
	    
	  return convertView;
	 }

}

/*
 * Turns a list of string maps into rows of the ifsccode layout, writing each map's PACKNM value
 * into branchNameView and its PACKAMT value into ifscCodeView.
 */
package com.lanvilix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class IfscCodeAdapter extends BaseAdapter {

	ArrayList<HashMap<String, String>> items;
	private LayoutInflater inflater;

	public IfscCodeAdapter(Context context,
			ArrayList<HashMap<String, String>> items) {
		super();
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {

		BranchViewHolder branchViewHolder;
		HashMap<String, String> details = items
				.get(position);
		// A holder is built only for a newly inflated row; a recycled row brings its holder back
		// through its tag.
		if (view == null) {
			view = inflater.inflate(R.layout.ifsccode, null);
			branchViewHolder = new BranchViewHolder(view);
			view.setTag(branchViewHolder);
		} else {
			branchViewHolder = (BranchViewHolder) view.getTag();
		}
		branchViewHolder.branchNameView.setText(details.get("PACKNM"));
		branchViewHolder.ifscCodeView.setText(details.get("PACKAMT"));
		return view;
	}

}

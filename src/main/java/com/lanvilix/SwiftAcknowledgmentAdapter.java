/*
 * Binds a list of string maps to rows of a list view, one map per row, and fills six text fields
 * of the swiftacknowledgmentitem layout from fixed keys. getView inflates a row only when no
 * recycled view is passed in. It caches the row's view lookups in a ViewHolder stored as the
 * view's tag, so recycled rows skip findViewById.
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

public class SwiftAcknowledgmentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference and not copied, so getCount and getView always read the caller's current
     * list.
     */
    ArrayList<HashMap<String, String>> items;

    public SwiftAcknowledgmentAdapter(Context context,
            ArrayList<HashMap<String, String>> data) {
        items = data;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Caches the six TextView lookups for one inflated row, so they run once per row view rather
     * than on every bind.
     */
    class ViewHolder {
        TextView requestNoView;
        TextView requestDateView;
        TextView accountView;
        TextView referenceView;
        TextView currencyView;
        TextView amountView;

        public ViewHolder(View convertView) {
            requestNoView = (TextView) convertView
                    .findViewById(R.id.txtRequestNo);
            requestDateView = (TextView) convertView
                    .findViewById(R.id.txtRequestDate);
            accountView = (TextView) convertView
                    .findViewById(R.id.txtAccountNumber);
            referenceView = (TextView) convertView
                    .findViewById(R.id.txtReferenceNumber);
            currencyView = (TextView) convertView
                    .findViewById(R.id.txtCurrency);
            amountView = (TextView) convertView.findViewById(R.id.txtAmount);
        }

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
        // The position doubles as the id, so an id follows the slot rather than the item when the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        HashMap<String, String> item = items.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.swiftacknowledgmentitem,
                    null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The keys must match the ones the caller put into each map exactly, because a missing key
        // yields null from the map.
        holder.requestNoView.setText(item.get("REQUESTNO"));
        holder.requestDateView.setText(item.get("REQUESTDATE"));
        holder.accountView.setText(item.get("ACNO"));
        holder.referenceView.setText(item.get("REFNO"));
        holder.currencyView.setText(item.get("CURRENCY"));
        holder.amountView.setText(item.get("AMOUNT"));

        return convertView;
    }
}

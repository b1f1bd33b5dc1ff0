/*
 * Turns a list of string maps into rows of the eftacknowledgementitem layout, one row per map in
 * list order. getView inflates a row only when no recycled view is passed in and keeps a
 * TransactionViewHolder in the row's tag. On every call it copies the map's values into the
 * holder's fields.
 */
package com.lanvilix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class EftAcknowledgementAdapter extends BaseAdapter {
    private LayoutInflater myInflater;
    ArrayList<HashMap<String, String>> items;

    public EftAcknowledgementAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.items = items;
        this.myInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The ID is simply the position, so a row's ID changes if items are inserted or removed
        // before it.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        TransactionViewHolder holder = null;
        HashMap<String, String> transactionItem =items.get(position);
        // A recycled row already carries its holder in the tag, so only new rows pay for inflation
        // and view lookups.
        if (convertView == null) {
            rowView = myInflater.inflate(R.layout.eftacknowledgementitem, null);
            holder = new TransactionViewHolder(rowView);
            rowView.setTag(holder);

        } else {
            holder = (TransactionViewHolder) rowView.getTag();
        }
        holder.trnId.setText(transactionItem.get("TSCROLLID"));
        // Joined fields show the text "null" for a missing key, because string concatenation turns
        // a null value into that word.
        holder.fromAccNo.setText(transactionItem.get("FROMAC") + " - " + transactionItem.get("FROMACNAME"));
        holder.toAccNo.setText(transactionItem.get("TOACNO") + " - " + transactionItem.get("TOACNAME"));
        holder.transactionType.setText(transactionItem.get("TRNTYPE"));
        holder.amount.setText(transactionItem.get("AMOUNT") + " - KES");
        holder.remarks.setText(transactionItem.get("PARTICULARS"));
        holder.trnDate.setText(transactionItem.get("TRNDATE"));
        holder.originator.setText(transactionItem.get("USERID"));
        return rowView;
    }
}

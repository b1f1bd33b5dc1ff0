/*
 * Binds a list of string-map records to rows inflated from the eftstatusitem layout, one row per
 * list entry. getView reuses a recycled row and its cached ReceiptViewHolder when one is passed
 * in; otherwise it inflates a new row and stores a new holder as the row's tag. Then it copies ten
 * map values, such as TSCROLLID, AMOUNT and STATUS, into the holder's text views.
 */
package com.lanvilix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class EftStatusAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The adapter holds this same list, not a copy, so later changes to it show up after
     * notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> items;

    public EftStatusAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids are not stable when entries are inserted or
        // removed.
        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, String> item = items.get(position);
        

        ReceiptViewHolder receiptViewHolder;

        // The tag set here is what the else branch casts back, so every row this adapter hands out
        // must carry a ReceiptViewHolder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.eftstatusitem, null);
            receiptViewHolder = new ReceiptViewHolder(convertView);
            convertView.setTag(receiptViewHolder);
        } else
            receiptViewHolder = (ReceiptViewHolder) convertView.getTag();




        receiptViewHolder.recNo.setText(item.get("TSCROLLID"));
        receiptViewHolder.accNo.setText(item.get("DRACCOUNT"));
        receiptViewHolder.amount.setText(item.get("AMOUNT"));
        receiptViewHolder.currency.setText(item.get("CURRENCY"));
        receiptViewHolder.date.setText(item.get("TRNDATE"));
        receiptViewHolder.refNo.setText(item.get("ORGREF"));
        receiptViewHolder.bank.setText(item.get("BANKNAME"));
        receiptViewHolder.branch.setText(item.get("BRANCHNAME"));
        receiptViewHolder.beneficiaryName.setText(item.get("BENNAME"));
        receiptViewHolder.status.setText(item.get("STATUS"));
        
        

        return convertView;
    }

}

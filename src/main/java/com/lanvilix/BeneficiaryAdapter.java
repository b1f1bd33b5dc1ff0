/*
 * Turns a list of string maps into rows of the beneficiaryadapter layout, keeping an
 * AccountViewHolder in each inflated view's tag so recycled rows skip the view lookups. The "RT"
 * value of a row picks its two labels and whether tb5 shows; the other fields come straight from
 * "ACNO", "ACNAME" and "RECBICNAME", and the currency is fixed.
 */
package com.lanvilix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class BeneficiaryAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> items;
    private Context context;
    private LayoutInflater inflater;

    public BeneficiaryAdapter(ArrayList<HashMap<String, String>> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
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
        // The position doubles as the id, so an id stays with a row only while the list order is
        // unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HashMap<String, String> itemMap = items.get(i);
        AccountViewHolder viewHolder;
        // A view is inflated only when the list has none to recycle; a recycled view brings its
        // holder back through its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.beneficiaryadapter, null);
            viewHolder = new AccountViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (AccountViewHolder) view.getTag();
        }
        // Every map must hold "RT", since a missing value makes this equals call throw; "6" swaps
        // both labels, while "5" or "6" shows tb5.
        if (itemMap.get("RT").equals("6")) {
            viewHolder.accountNoLabel.setText(this.context.getResources().getString(R.string.mmid));
            viewHolder.ifscLabel.setText(this.context.getResources().getString(R.string.mobileno));
        } else {
            viewHolder.accountNoLabel.setText(this.context.getResources().getString(R.string.accountno));
            viewHolder.ifscLabel.setText(this.context.getResources().getString(R.string.ifsccode));
        }
        viewHolder.tb5.setVisibility(itemMap.get("RT").equals("5") || (itemMap.get("RT").equals("6")) ? View.VISIBLE : View.GONE);
        viewHolder.accountNoText.setText(itemMap.get("ACNO"));
        viewHolder.accountNameText.setText(itemMap.get("ACNAME"));
        viewHolder.currencyText.setText("RWF");
        viewHolder.ifscText.setText(itemMap.get("RECBICNAME"));
        return view;
    }
}

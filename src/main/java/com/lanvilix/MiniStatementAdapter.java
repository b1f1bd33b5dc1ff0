/*
 * Shows mini-statement entries, each a string map, as rows inflated fresh from newministmtdet for
 * every position, without reusing convertView. Each row shows the date, the amount with its
 * credit/debit marker, and the remark, with the cheque number appended when that number isn't "0".
 */
package com.lanvilix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class MiniStatementAdapter extends ArrayAdapter<HashMap<String, String>> {
    List<HashMap<String, String>> items;    
    
        private final Activity activity;
        public MiniStatementAdapter(Context context, int resource, List<HashMap<String, String>> objects) {
            super(context, resource, objects);               
            
            // The cast requires an Activity context, whose layout inflater getView uses.
            activity=(Activity) context;
            items = objects;            
        }
        public HashMap<String, String> getItem(int position) {            
            return items.get(position);
        }        
        
        public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, String> item = items.get(position);        
        
            View vi = activity.getLayoutInflater().inflate(R.layout.newministmtdet, null, true);

            TextView txt_date = (TextView) vi.findViewById(R.id.txtDate);
            TextView txt_amount = (TextView) vi.findViewById(R.id.txtAmount);
            TextView txt_remark = (TextView) vi.findViewById(R.id.txtRemark);           
            

            txt_date.setText(item.get("Date"));
            // An Amount of 500.00 with CrDr of DR shows as "500.00 (DR)". The CrDr and ChequeNo
            // keys must be present, because equalsIgnoreCase is called on their values.
            txt_amount.setText(item.get("Amount") + " (" + item.get("CrDr") + ")");
            // Each row is newly inflated, so the red debit colour cannot carry over to a credit
            // row.
            if(item.get("CrDr").equalsIgnoreCase("DR"))
            	txt_amount.setTextColor(Color.parseColor("#962000"));
                      
            if(item.get("ChequeNo").equalsIgnoreCase("0"))                
            	txt_remark.setText(item.get("Remark"));
            else
            	txt_remark.setText(item.get("Remark") + " (CHQ NO : " + item.get("ChequeNo") + ")");
        return vi;

        }        

}

/*
 * Builds the list of menu entries the session has switched on and shows it in a list with group
 * headings. onCreateView only inflates the layout. onActivityCreated pairs each menu label with a
 * numeric id and keeps the pairs whose flag in SessionActivity.keyChars reads "1". It stores each
 * kept pair as a name/id map in favouriteItems and binds that list to FavouriteAdapter. The
 * adapter recycles rows through FavouriteViewHolder and adds a heading above the rows whose ids
 * start a group.
 */
package com.lanvilix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ManageFavouriteFragment extends Fragment {
    
    
    private ListView favouriteListView;
    /**
     * Holds one map per enabled entry, under the keys "name" and "id". The adapter is given this
     * same list object, not a copy.
     */
    private ArrayList<HashMap<String, String>> favouriteItems = new ArrayList<HashMap<String, String>>();
    
    
    /**
     * Android needs an empty public constructor so it can recreate the fragment by itself.
     */
    public ManageFavouriteFragment() {
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The false argument leaves attaching the view to the container to the fragment framework.
        return inflater.inflate(R.layout.fragment_manage_favourite, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Labels are listed in the same order as menuItemId below, and the two arrays are read in
        // step by index. Both hold 58 entries, so adding an entry to one without adding it to the
        // other breaks the pairing.
        String menuItemText[] = {
            getResources().getString(R.string.acc1),
            getResources().getString(R.string.acc2),
            getResources().getString(R.string.acc3),
            getResources().getString(R.string.acc4),
            getResources().getString(R.string.acc5),
            getResources().getString(R.string.stoppayreversal),
            getResources().getString(R.string.viewtransactionslist),
            getResources().getString(R.string.ViewAccountInterestInformation),
            getResources().getString(R.string.tpt1),
            
            getResources().getString(R.string.acc6),
            getResources().getString(R.string.thirdpartytrf), getResources().getString(R.string.tpt4),
            getResources().getString(R.string.tpt7),
            getResources().getString(R.string.transfertoMPesa),
            getResources().getString(R.string.standinginstruction),
            getResources().getString(R.string.siedit),
            getResources().getString(R.string.CashWithdrawal),
            getResources().getString(R.string.transctionsack),
            getResources().getString(R.string.transctionspass),
            getResources().getString(R.string.cardlesscashwithdrawal),
            getResources().getString(R.string.Beneficiarymapping),
            getResources().getString(R.string.lblEFTTransfer),
            getResources().getString(R.string.tpt10),
            getResources().getString(R.string.tpt11),
            getResources().getString(R.string.tpt13),
            getResources().getString(R.string.impstrn),
            getResources().getString(R.string.tpt12),
            getResources().getString(R.string.DepositAccountInfo),
            getResources().getString(R.string.dep2), getResources().getString(R.string.dep3),
            getResources().getString(R.string.dep4), getResources().getString(R.string.dep12),
            getResources().getString(R.string.dep14),
            getResources().getString(R.string.depositcalculator),
            getResources().getString(R.string.form15_16),
            getResources().getString(R.string.LoanAccountInfo),
            getResources().getString(R.string.loan1), getResources().getString(R.string.req3),
            getResources().getString(R.string.loan3),
            getResources().getString(R.string.loan5),
            
            getResources().getString(R.string.downloadloanform),
            getResources().getString(R.string.req1),
            getResources().getString(R.string.req4),
            getResources().getString(R.string.req5),
            getResources().getString(R.string.CashWithdrawalCashDepositRequest),
            getResources().getString(R.string.req9),
            getResources().getString(R.string.req10),
            getResources().getString(R.string.req11),
            getResources().getString(R.string.requestforcard),
            getResources().getString(R.string.u1),
            getResources().getString(R.string.u6), getResources().getString(R.string.u2),
            getResources().getString(R.string.u3), getResources().getString(R.string.atm4),
            getResources().getString(R.string.subusermaintenance),
            getResources().getString(R.string.contactus),
            getResources().getString(R.string.blockmyservice),
            getResources().getString(R.string.querybymerchant)
        };
        
        // Menu ids matching menuItemText by position
        int [] menuItemId = new int []  {
            2,3,4,5,6,7,8,9,
            26,27,28,29,30,31,32,33,34,35,36,37,38,
            88,97,98,99,101,100,
            40,41,42,43,44,45,46,
            96,
            48,49,50,51,52,53,
            65,66,67,68,69,70,71,72,
            77,78,79,80,81,82,83,84,85
        };
        // Clearing first stops entries from being added twice if this callback runs again on the
        // same instance.
        favouriteItems.clear();
        // The loop bound comes from the id array, so menuItemText must be at least as long.
        for (int i = 0; i < menuItemId.length; i++) {
            
            // Each id is used as an index into keyChars, and only a "1" there keeps the entry. For
            // example, with i = 8 the id is 26, so keyChars[26] decides whether the tpt1 label
            // appears.
            if (String.valueOf(SessionActivity.keyChars[menuItemId[i]])
                    .equalsIgnoreCase("1")) {
                // The map is raw, so the id goes in as a boxed int rather than as text. The
                // adapter turns it back into text with String.valueOf before comparing it.
                HashMap map = new HashMap();
                map.put("name", menuItemText[i]);
                map.put("id", menuItemId[i]);
                
                favouriteItems.add(map);
                
            }
        }
        
        // The list is looked up through the activity, which relies on the inflated fragment layout
        // already being part of the activity's view hierarchy at this point.
        favouriteListView = (ListView) getActivity().findViewById(R.id.mListViewMangeFavourite);
        
        // Handing over favouriteItems itself means that later changes to that list show up after
        // the adapter is told the data changed.
        FavouriteAdapter adapter = new FavouriteAdapter(getActivity(), favouriteItems);
        favouriteListView.setAdapter(adapter);
        
        
        
    }
    
    
    
    /**
     * Caches the row's child views once per inflated row, so rebinding a recycled row skips the
     * repeated lookups.
     */
    class FavouriteViewHolder {
        TextView titleView;
        TextView menuTitleView;
        
        public FavouriteViewHolder(View row) {
            titleView = (TextView) row.findViewById(R.id.txtTitle);
            final CheckBox chkMenu = (CheckBox) row.findViewById(R.id.chkMenu);
            
            menuTitleView = (TextView) row
            .findViewById(R.id.mainmenutitle);
        }
    }
    
    
    
    /**
     * Binds name/id maps to list rows. getView sets the label and decides per row whether a group
     * heading is shown.
     */
    private class FavouriteAdapter extends BaseAdapter {
        
        /**
         * This initial list is replaced by the constructor argument.
         */
        ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();
        
        LayoutInflater inflater;
        
        public FavouriteAdapter(FragmentActivity ctx, ArrayList<HashMap<String, String>> arr) {
            this.arr = arr;
            inflater = LayoutInflater.from(ctx);
            
        }
        
        @Override
        public int getCount() {
            return arr.size();
        }
        
        @Override
        public Object getItem(int position) {
            return arr.get(position);
            
        }
        
        @Override
        public long getItemId(int position) {
            // The position serves as the row id, so ids stay fixed only while the list is
            // unchanged.
            return position;
            
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            View row = convertView;
            
            HashMap<String, String> rowData = arr.get(position);
            
            FavouriteViewHolder viewholder;
            // A null convertView means there is no row to recycle. A new row is inflated and its
            // holder is stored as its tag, and the else branch reads that tag back from recycled
            // rows.
            if (row == null) {
                row = inflater.inflate(R.layout.favrourite_list_item, null);
                viewholder = new FavouriteViewHolder(row);
                row.setTag(viewholder);
                
            } else {
                viewholder = (FavouriteViewHolder) row.getTag();
            }
            
            viewholder.titleView.setText(rowData.get("name"));
            
            // Hiding the heading first matters because a recycled row may still show a heading
            // from the item it last displayed.
            viewholder.menuTitleView.setVisibility(View.GONE);
            // Headings are tied to the first id of each group (2, 26, 40, 48, 65, 77). If that
            // entry is switched off, its group shows no heading. Ids 88 to 101 follow 38 in list
            // order, so those rows sit under the Transaction Menu heading. Id 96 follows 46, so
            // its row sits under the deposits heading.
            if (String.valueOf(rowData.get("id")).equalsIgnoreCase("2")) {
                viewholder.menuTitleView.setVisibility(View.VISIBLE);
                viewholder.menuTitleView.setText("Account Menu");
                
            }
            if (String.valueOf(rowData.get("id")).equalsIgnoreCase("26")) {
                viewholder.menuTitleView.setVisibility(View.VISIBLE);
                viewholder.menuTitleView.setText("Transaction Menu");
                
            }
            if (String.valueOf(rowData.get("id")).equalsIgnoreCase("40")) {
                viewholder.menuTitleView.setVisibility(View.VISIBLE);
                viewholder.menuTitleView.setText("deposits Menu");
                
            }
            if (String.valueOf(rowData.get("id")).equalsIgnoreCase("48")) {
                viewholder.menuTitleView.setVisibility(View.VISIBLE);
                viewholder.menuTitleView.setText("Loan Advance Menu");
                
            }
            if (String.valueOf(rowData.get("id")).equalsIgnoreCase("65")) {
                viewholder.menuTitleView.setVisibility(View.VISIBLE);
                viewholder.menuTitleView.setText("Request Menu");
                
            }
            
            if (String.valueOf(rowData.get("id")).equalsIgnoreCase("77")) {
                viewholder.menuTitleView.setVisibility(View.VISIBLE);
                viewholder.menuTitleView.setText("User Menu");
                
            }
            
            return row;
            
        }
        
    }
    
    
}

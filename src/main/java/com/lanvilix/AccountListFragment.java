/*
 * Builds the account-services menu: onActivityCreated turns nine parallel entries (label, icon,
 * arrow, menu id) into row maps, keeps only the rows whose flag in SessionActivity.keyChars is
 * "1", and shows them through a SimpleAdapter in the host activity's list. A click reads the menu
 * id back out of the clicked row's map and starts the matching activity. The fragment reads the
 * static SessionActivity.welcomeMessage and keyChars, and sets ListViewGroup.isActive to true
 * after each click.
 */
package com.lanvilix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountListFragment extends Fragment {

    private ListView accountList;
    /**
     * Id of the last clicked row, copied from that row's "menuid" entry rather than from its
     * position.
     */
    String selectedMenuId;
    /**
     * Kept as a field so the click handler can get the map behind a clicked position.
     */
    ListAdapter adapter;
    /**
     * Parallel to menucodes and keyIds below: entry i of each array describes the same row, so all
     * four arrays must keep the same length (9) and the same order.
     */
    int[] rowIcons = {R.drawable.act_accountsummary, R.drawable.act_account_balance, R.drawable.act_viewacstatement
            , R.drawable.act_viewchequestatus, R.drawable.act_stoppaymentchq, R.drawable.act_viewchequestatus, R.drawable.requestchqbook, R.drawable.act_viewacstatement, R.drawable.act_accountsummary};
    /**
     * One arrow per row, all the same drawable; the array only has to match the others in length.
     */
    int[] rowArrows = {R.drawable.rarrow, R.drawable.rarrow, R.drawable.rarrow, R.drawable.rarrow, R.drawable.rarrow, R.drawable.rarrow, R.drawable.rarrow, R.drawable.rarrow, R.drawable.rarrow};

    // Inflates the fragment layout
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without attaching to the container; onActivityCreated finds the list through
        // the activity, which works only once this view is part of the activity's hierarchy.
        return inflater.inflate(R.layout.accountlist, container, false);
    }

    // Fills the menu list once the host activity is available
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up through the activity rather than this fragment's own view, so the first view
        // with the accList id anywhere in the host layout is used.
        accountList = (ListView) getActivity().findViewById(R.id.accList);
        // Row labels from string resources, in the same order as rowIcons and keyIds.
        final String[] menucodes = {getResources().getString(R.string.acc1), getResources().getString(R.string.acc2), getResources().getString(R.string.acc3), getResources().getString(R.string.acc4), getResources().getString(R.string.acc5), getResources().getString(R.string.stoppayreversal), getResources().getString(R.string.viewtransactionslist), getResources().getString(R.string.ViewAccountInterestInformation), getResources().getString(R.string.openvirtualac)};
        // Each id is used twice: as the index into SessionActivity.keyChars that enables the row,
        // and as the menu id the click handler dispatches on. This means keyChars needs at least
        // 11 entries.
        final int[] keyIds = {2,3,4,5,6,7,8,9,10};

        TextView welcomeTitle = (TextView) getActivity().findViewById(R.id.welcometitle);
        welcomeTitle.setText(SessionActivity.welcomeMessage);

        ArrayList<HashMap<String,String>> keys = new ArrayList<>();
        for (int i = 0 ; i < menucodes.length ; i++) {
            int keyIndex = keyIds[i];
            // A row appears only when the character at its key index is 1. For example, if
            // keyChars[4] is 0, the third entry is skipped and every later row moves up one
            // position, so list positions stop matching array indices.
            boolean isActive = String.valueOf(SessionActivity.keyChars[keyIndex]).equalsIgnoreCase("1");
            if (isActive) {
                HashMap<String, String> map = new HashMap<String,String>();
                // Drawable ids go in as decimal strings; SimpleAdapter turns a String bound to an
                // ImageView back into a resource id, so the icons still load.
                map.put("main", Integer.toString(rowIcons[i]));
                map.put("desc", menucodes[i]);
                map.put("down", Integer.toString(rowArrows[i]));
                // The menu id travels inside the map because, after filtering, the clicked
                // position no longer identifies the array entry.
                map.put("menuid", Integer.toString(keyIds[i]));

                keys.add(map);
            }
        }

        String[] itemKey = new String[]{"main","desc", "down", "menuid"};
        // Only the first three keys get a target view, since SimpleAdapter binds as many pairs as
        // there are view ids; "menuid" stays in the map but is never displayed.
        adapter = new SimpleAdapter(getActivity(), keys,
                R.layout.listitemlayout, itemKey, new int[] {R.id.list_image, R.id.title, R.id.list_image1});
        accountList.setAdapter(adapter);
        accountList.setOnItemClickListener(new ListView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
                Intent localintent;
                // getItem returns the same HashMap that was added to keys, so this cast holds for
                // every row.
                @SuppressWarnings("unchecked")
                HashMap<String,String> itemMap = (HashMap<String,String>) adapter.getItem(i);
                selectedMenuId = itemMap.get("menuid");

                if (selectedMenuId.equalsIgnoreCase("2")) {
                    localintent = new Intent(getActivity(), accsummary.class);
                    // Only the summary screen receives this extra.
                    localintent.putExtra("com.vstl.mbank.menuposition", "0");
                } else if (selectedMenuId.equalsIgnoreCase("3")) {
                    localintent = new Intent(getActivity(), balquery.class);
                } else if (selectedMenuId.equalsIgnoreCase("4")) {
                    localintent = new Intent(getActivity(), stmtgivenperiod.class);
                } else if (selectedMenuId.equalsIgnoreCase("5")) {
                    localintent = new Intent(getActivity(), chequeStatus.class);
                } else if (selectedMenuId.equalsIgnoreCase("6")) {
                    localintent = new Intent(getActivity(), stoppayment.class);
                } else if (selectedMenuId.equalsIgnoreCase("7")) {
                    localintent = new Intent(getActivity(), stoppayreversal.class);
                } else if (selectedMenuId.equalsIgnoreCase("8")) {
                    localintent = new Intent(getActivity(), viewtransactionlist.class);
                } else if (selectedMenuId.equalsIgnoreCase("9")) {
                    localintent = new Intent(getActivity(), viewaccintinfo.class);
                } else if (selectedMenuId.equalsIgnoreCase("10")) {
                    localintent = new Intent(getActivity(), openvirtualac.class);
                } else {
                    // Reached only for a menu id with no branch above; no activity starts, yet the
                    // flag is still set before returning.
                    Toast.makeText(getActivity(), "Invalid Selection - " + selectedMenuId, Toast.LENGTH_LONG).show();
                    ListViewGroup.isActive = true;
                    return;
                }
                AccountListFragment.this.startActivity(localintent);
                // Set after every click that starts an activity, just as in the toast branch.
                ListViewGroup.isActive = true;
            }
        });
    }
}

/*
 * Builds a loan menu as a list, shows only the entries whose flag in SessionActivity.keyChars is
 * "1", and opens the matching screen when an entry is tapped. onCreateView inflates the layout.
 * onActivityCreated then finds the list and title in the host activity, fills one map per enabled
 * entry and binds the maps through a SimpleAdapter. The click listener reads each map's menu ID to
 * pick an activity class. onSelected is a separate path that hands a file name to
 * SessionActivity.openPdf when the request code is 0.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import java.util.List;

public class AccountListFragment2 extends Fragment implements SelectionListener {

    // View instances.
    private ListView listView;

    /**
     * Parallel with arrowIds, menuIds and menuMessages: entry i of each array describes the same
     * menu item, so all four must keep six elements in the same order.
     */
    int[] iconIds = {R.drawable.loanadv_int_ceti,
            R.drawable.loanadv_repayment,
            R.drawable.loan_request,
            R.drawable.loanadv_calc,
            R.drawable.loan_interest_rate,
            R.drawable.download_loan_form};

    int[] arrowIds = {R.drawable.rarrow,
            R.drawable.rarrow,
            R.drawable.rarrow,
            R.drawable.rarrow,
            R.drawable.rarrow,
            R.drawable.rarrow};

    // The listAdapter instance.
    ListAdapter listAdapter;

    // Selected Menu ID.
    String selectedMenuId;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // Return the layout resource.
        return layoutInflater.inflate(R.layout.accountlist, viewGroup, false);

    }

    /**
     * Only request code 0 opens the named PDF; other codes are ignored. The Integer is unboxed for
     * the comparison, so it must not be null.
     */
    @Override
    public void onSelected(Integer requestCode, String pdfName) {
        if (requestCode == 0) {
            SessionActivity.openPdf(pdfName);
        }
    }

    /**
     * The list and title are looked up through getActivity(), so these IDs must already be in the
     * host activity's view hierarchy when this runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The View instance of the ListView.
        listView = getActivity().findViewById(R.id.accList);

        /**
         * Setup the list view.
         */
        // String Array.
        String[] menuMessages = {
                getResources().getString(R.string.LoanAccountInfo),
                getResources().getString(R.string.loan1),
                getResources().getString(R.string.req3),
                getResources().getString(R.string.loan3),
                getResources().getString(R.string.loan5),
                getResources().getString(R.string.downloadloanform)
        };

        // Menu IDs.
        int[] menuIds = {48, 49, 50, 51, 52, 53};

        // The TextView instance.
        TextView tvAccountNo = getActivity().findViewById(R.id.welcometitle);
        // The title shows the session's welcome message rather than a fixed string.
        tvAccountNo.setText(SessionActivity.welcomeMessage);

        // Build the menu list items.
        List<HashMap<String, String>> fillMaps = new ArrayList<>();

        // Index i walks the parallel arrays, while the menu ID picks the flag to test. For
        // example, if only keyChars[50] is '1', fillMaps ends up with one map whose desc is the
        // req3 string and whose menuid is "50".
        for (int i = 0; i < 6; i++) {
            if (String.valueOf(SessionActivity.keyChars[menuIds[i]]).equalsIgnoreCase("1")) { // Menu enabled.
                HashMap<String, String> map = new HashMap<>();
                // Drawable IDs are stored as strings; SimpleAdapter parses a string bound to an
                // ImageView as a resource ID.
                map.put("main", Integer.toString(iconIds[i]));
                map.put("desc", menuMessages[i]);
                map.put("down", Integer.toString(arrowIds[i]));
                // The menu ID stays in the map even though SimpleAdapter binds only as many keys
                // as there are views in to, which is three. So "menuid" is never displayed, but it
                // travels with the row for the click handler.
                map.put("menuid", Integer.toString(menuIds[i]));
                fillMaps.add(map);
            }
        }

        // Keys for the list.
        String[] from = {"main", "desc", "down", "menuid"};

        // View IDs for the list.
        int[] to = {R.id.list_image, R.id.title, R.id.list_image1};

        // Instantiate the adapter.
        listAdapter = new SimpleAdapter(getActivity(), fillMaps, R.layout.listitemlayout, from, to);
        listView.setAdapter(listAdapter);

        // Assign the listener.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(R.string.bank_name);
                dialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                Intent intent;
                // Position counts only the enabled rows, so it cannot index the original arrays;
                // the map returned by the adapter carries the menu ID instead.
                HashMap<?, ?> selectedMenu = (HashMap<?, ?>) listAdapter.getItem(position);
                selectedMenuId = (String) selectedMenu.get("menuid");

                // Each menu ID from 48 to 53 maps to one activity class. Any other value falls
                // through to a toast and returns early, so intent is assigned on every path that
                // reaches startActivity.
                if (selectedMenuId.equalsIgnoreCase("48")) { // View.
                    intent = new Intent(getActivity(), loanaccountinformation.class);
                } else if (selectedMenuId.equalsIgnoreCase("49")) { // Repayment.
                    intent = new Intent(getActivity(), loanrepayment.class);
                } else if (selectedMenuId.equalsIgnoreCase("50")) { // Request.
                    intent = new Intent(getActivity(), loanrequest.class);
                } else if (selectedMenuId.equalsIgnoreCase("51")) { // Calculator.
                    intent = new Intent(getActivity(), loancalulator.class);
                } else if (selectedMenuId.equalsIgnoreCase("52")) { // Interest Rate.
                    intent = new Intent(getActivity(), loaninterestratelist.class);
                } else if (selectedMenuId.equalsIgnoreCase("53")) { // Loan Download.
                    intent = new Intent(getActivity(), loanformdownload.class);
                } else {// Invalid menu.
                    Toast.makeText(getActivity(), "Invalid Selection - " + selectedMenuId, Toast.LENGTH_LONG).show();
                    return;
                }
                startActivity(intent);// Start the Activity.
            }
        });

    }
}

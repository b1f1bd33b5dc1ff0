/*
 * Shows the signed-in user's name and a list of account-service menu rows built from four
 * index-aligned arrays, filtered by per-menu enable flags in SessionActivity.keyChars. Only rows
 * whose flag is "1" go into the adapter, and each row carries its menu id, so a tap reads the id
 * from the row map rather than the position and starts the matching screen. Views are looked up on
 * the host activity in onActivityCreated, once the layout inflated in onCreateView has been
 * attached.
 */
package com.lanvilix;

import android.content.Intent;
import android.os.Bundle;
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

import android.support.v4.app.Fragment;

public class AccountListFragment3 extends Fragment {

	private ListView accountList;
	ListAdapter listAdapter;
	String selectedMenuId;

	/**
	 * Index-aligned with menuItems, arrowIcons and menuids in onActivityCreated. The loop there
	 * runs to menuItems.length, so each of these arrays needs at least that many entries or
	 * building the list throws ArrayIndexOutOfBoundsException.
	 */
	int iconIds[] = { R.drawable.changepassword, R.drawable.changetrnpassword,
			R.drawable.changetrnpassword,
			R.drawable.card_atm_card_statement,
			R.drawable.branchlocator, R.drawable.atmlocator,
			R.drawable.main_other, R.drawable.reqst_contact_detail,
			R.drawable.blockmyservice, R.drawable.main_other };

	int arrowIcons[] = { R.drawable.rarrow, R.drawable.rarrow,
			R.drawable.rarrow, R.drawable.rarrow, R.drawable.rarrow,
			R.drawable.rarrow, R.drawable.rarrow, R.drawable.rarrow,
			R.drawable.rarrow, R.drawable.rarrow, };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.accountlist, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Looked up through the activity rather than the fragment's own view, which works because
		// by onActivityCreated the inflated layout is part of the activity's hierarchy.
		accountList = (ListView) getActivity().findViewById(R.id.accList);
																										
		String[] menuItems = { getResources().getString(R.string.u1),
				getResources().getString(R.string.u6),
				getResources().getString(R.string.u61),
                getResources().getString(R.string.u2),
				getResources().getString(R.string.u3),
				getResources().getString(R.string.atm4),
				getResources().getString(R.string.subusermaintenance),
				getResources().getString(R.string.contactus),
				getResources().getString(R.string.blockmyservice),
			getResources().getString(R.string.querybymerchant), };

		// Menu ids, also the indexes of their enable flags in SessionActivity.keyChars
		int[] menuids={ 77, 78,
				116,
				79, 80,
				81,
				82,
				83, 84,
			85 };

		TextView welcomeTitle = (TextView) getActivity().findViewById(R.id.welcometitle);
		welcomeTitle.setText(SessionActivity.currentUserName);

		List<HashMap<String, String>> menuList = new ArrayList<HashMap<String, String>>();

		for (int index = 0; index < menuItems.length; index++) {
			// A row is added only when the flag at its menu id reads "1" (case is ignored), and
			// any other value hides it. The list can therefore be shorter than menuItems, and list
			// positions then stop matching array indexes.
			if(String.valueOf(SessionActivity.keyChars[menuids[index]]).equalsIgnoreCase("1"))
			{
			HashMap<String, String> menuItem = new HashMap<String, String>();
			menuItem.put("main", Integer.toString(iconIds[index]));
			menuItem.put("desc", menuItems[index]);
			menuItem.put("down", Integer.toString(arrowIcons[index]));
			menuItem.put("menuid", Integer.toString(menuids[index]));
			menuList.add(menuItem);
			}
		}

		// SimpleAdapter binds only as many keys as there are view ids, so the three ids in to take
		// main, desc and down. menuid rides along in the row map only for the click listener.
		String[] menuKeys = { "main", "desc", "down","menuid" };

		int[] to = { R.id.list_image, R.id.title,
				R.id.list_image1, };

		listAdapter = new SimpleAdapter(getActivity(), menuList, R.layout.listitemlayout,
				menuKeys, to);

		accountList.setAdapter(listAdapter);

		accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {

				Intent intent;

				@SuppressWarnings("unchecked")
				HashMap<String, String> itemMap = (HashMap<String, String>) listAdapter
						.getItem(position);

				// Positions refer to the filtered list, so the menu id is read from the tapped
				// row. For example, with flag 78 off, position 1 holds the row for id 116, not 78.
				selectedMenuId = itemMap.get("menuid");
								
				// 77 and 78 open the same screen and differ only in the chgPwd extra, 0 or 1.
				// Likewise 80 and 81 share branchlocator and differ only in branchLoc, "1" or "0".
				if (selectedMenuId.equalsIgnoreCase("77")) {
					intent = new Intent(getActivity(), changepassword.class);
					intent.putExtra("com.vstl.mwbanken.chgPwd",
							0);
				} else if (selectedMenuId
						.equalsIgnoreCase("78")) {
					intent = new Intent(getActivity(), changepassword.class);
					intent.putExtra("com.vstl.mwbanken.chgPwd",
							1);

				} else if (selectedMenuId
						.equalsIgnoreCase("116")) {
					intent = new Intent(getActivity(), changepasswordMPin.class);

				} else if (selectedMenuId
						.equalsIgnoreCase("79")) {

					intent = new Intent(getActivity(), viewalerts.class);

				} else if (selectedMenuId
						.equalsIgnoreCase("80")) {

					intent = new Intent(getActivity(), branchlocator.class);
					intent.putExtra("com.vstl.mwbanken.branchLoc",
							"1");

				} else if (selectedMenuId
						.equalsIgnoreCase("81")) {

					intent = new Intent(getActivity(), branchlocator.class);
					intent.putExtra("com.vstl.mwbanken.branchLoc",
							"0");

				} else if (selectedMenuId
						.equalsIgnoreCase("82")) {

							intent = new Intent(getActivity(), subusermaintenance.class);

				} 
				else if (selectedMenuId
                        .equalsIgnoreCase("83")) {

                    intent = new Intent(getActivity(), contactus.class);
				}
							
				else if (selectedMenuId
				                        .equalsIgnoreCase("84")) {

				                    intent = new Intent(getActivity(), blockmyservice.class);
				}
                else {
                    // Any id without a branch, including 85 for the last menu entry, shows a toast
                    // and returns before startActivity, so intent is never used unassigned.
                    Toast.makeText(getActivity(), "Invalid Selection - " + selectedMenuId, Toast.LENGTH_LONG).show();
                    return;
                }

				startActivity(intent);

			}
		});
	}

}

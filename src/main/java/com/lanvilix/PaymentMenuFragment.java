/*
 * Shows the payment menu as a list built from parallel arrays of icons, arrows, titles and ids,
 * keeping only the entries whose permission flag in SessionActivity.keyChars is 1. Each row map
 * carries its menu id, and a tap maps that id to the activity to start, so a row's list position
 * need not match its array index.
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
import java.util.List;

public class PaymentMenuFragment extends Fragment {
	String selectedMenuId;
	ListAdapter listAdapter;
	private ListView accountListView;
	/**
	 * Icons, arrows, titles and ids are matched by index, so all four arrays must keep the same
	 * order and length.
	 */
	int menuIcons [] = {
			R.drawable.link_phone,
            R.drawable.pay_phone,
            R.drawable.pay_account,
            R.drawable.pay_card,
            R.drawable.pay_utility,
            R.drawable.buy_goods
			};
	int menuArrows [] = {
            R.drawable.rarrow,
            R.drawable.rarrow,
            R.drawable.rarrow,
            R.drawable.rarrow,
            R.drawable.rarrow,
            R.drawable.rarrow
			};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.accountlist, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		accountListView = (ListView) getActivity().findViewById(R.id.accList);
		String menuTitles[] = {
				(SessionActivity.phoneLinkStatus.equalsIgnoreCase("0")? getResources().getString(R.string.linkyourphone): getResources().getString(R.string.changeyourphone)),
                getResources().getString(R.string.paytophone),
				getResources().getString(R.string.paytoaccount),
				getResources().getString(R.string.paytocard),
				getResources().getString(R.string.paytoutility),
                getResources().getString(R.string.buygoods)
				};
		// Ids double as indexes into keyChars, so that array needs at least 96 entries.
		int menuIds [] = {90, 91, 92, 93, 94, 95};
		TextView welcomeTitle = (TextView) getActivity().findViewById(R.id.welcometitle);
		welcomeTitle.setText(SessionActivity.welcomeMessage);
		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		// Only menu entries enabled in the permission flags are listed.
		for (int i = 0; i < menuTitles.length; i++) {
			// For example, if only keyChars[90] and keyChars[92] are '1', the list has two rows
			// and pay to account sits at position 1, not 2.
			if (String.valueOf(SessionActivity.keyChars[menuIds[i]]).equalsIgnoreCase("1"))
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("main", Integer.toString(menuIcons[i]));
				map.put("desc", menuTitles[i]);
				map.put("down", Integer.toString(menuArrows[i]));
				map.put("menuid", Integer.toString(menuIds[i]));
				fillMaps.add(map);
			}
		}
		String[] from = { "main", "desc", "down", "menuid" };
		// Only the first three keys are bound to views; menuid has no target and is only carried
		// in the row map for the click handler.
		int[] to = { R.id.list_image, R.id.title, R.id.list_image1};
		listAdapter = new SimpleAdapter(getActivity(), fillMaps,
				R.layout.listitemlayout, from, to);
		accountListView.setAdapter(listAdapter);
		accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        // The adapter returns the same HashMap that was added to fillMaps, so the id read
		        // here is the one stored for the tapped row.
		        HashMap<String, String> targetMenu = (HashMap<String, String>) listAdapter.getItem(position);
				selectedMenuId = targetMenu.get("menuid");
				if (selectedMenuId.equalsIgnoreCase("90"))
				{
					Intent showActivity = new Intent(getActivity(), kitslinkyourphone.class);
					startActivity(showActivity);
				}
				else if (selectedMenuId.equalsIgnoreCase("91"))
				{
					Intent showActivity = new Intent(getActivity(), kitspaytophone.class);
					startActivity(showActivity);
				}
				else if (selectedMenuId.equalsIgnoreCase("92"))
				{
					Intent showActivity = new Intent(getActivity(), kitspaytoaccount.class);
					startActivity(showActivity);
				}
				else if (selectedMenuId.equalsIgnoreCase("93"))
				{
					Intent showActivity = new Intent(getActivity(), kitspaytocard.class);
					startActivity(showActivity);
				}
				else if (selectedMenuId.equalsIgnoreCase("94"))
				{
					Intent showActivity = new Intent(getActivity(), kitspayutility.class);
					startActivity(showActivity);
				}
				else if (selectedMenuId.equalsIgnoreCase("95"))
				{
					Intent showActivity = new Intent(getActivity(), kitsbuygoods.class);
					startActivity(showActivity);
				}
				else 
				{
				    // Ids outside 90 to 95 cannot come from the list as built, but would show a
				    // toast naming the id.
				    Toast.makeText(getActivity(), "Invalid Selection - " + selectedMenuId, Toast.LENGTH_LONG).show();
				}
				// The flag is set after every tap, including the invalid-id case.
				ListViewGroup.isActive = true;
			}
		});
	}

}

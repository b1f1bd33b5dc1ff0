/*
 * Builds the request menu from a fixed table of nine entries, keeps only those whose flag in
 * SessionActivity.keyChars is "1", and opens a matching activity when a row is tapped. Icons,
 * descriptions and numeric ids sit in parallel arrays that share one index, so the loop in
 * onActivityCreated reads entry i from each of them. Each kept row stores its numeric id under
 * "menuid", and the click handler reads that id back to choose the target screen.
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

public class RequestMenuFragment extends Fragment {
	ListAdapter listAdapter;
	private ListView accountList;
	String selectedMenuId;
	/**
	 * Each position lines up with the same position in arrowIcons, menuDesc and menuquickid. All
	 * four hold nine entries, and changing one without the others misaligns the menu.
	 */
	int[] menuIcons = { 
			R.drawable.requestchqbook, 
			R.drawable.reqst_regist_email_statement, 
			R.drawable.reqst_deregist_email_statement, 
			R.drawable.payment,
			R.drawable.reqst_contact_detail,
			R.drawable.reqst_demand_draft, 
			R.drawable.requestchqbook, 
			R.drawable.reqst_contact_detail,
			R.drawable.main_card
			};

	int[] arrowIcons = {
	        R.drawable.rarrow, 
	        R.drawable.rarrow, 
	        R.drawable.rarrow, 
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

		// Views are looked up through the activity, so this relies on the layout inflated in
		// onCreateView already being part of the activity's view tree at this point.
		accountList = (ListView) getActivity().findViewById(R.id.accList);

		TextView tv = (TextView) getActivity().findViewById(R.id.welcometitle);
		tv.setText(SessionActivity.welcomeMessage);
		String[] menuDesc = { 
				getResources().getString(R.string.req1),
				getResources().getString(R.string.req4), 
				getResources().getString(R.string.req5),
				getResources().getString(R.string.oth3),
				getResources().getString(R.string.CashWithdrawalCashDepositRequest),
				getResources().getString(R.string.req9),
				getResources().getString(R.string.req10),
				getResources().getString(R.string.req11),
				getResources().getString(R.string.requestforcard)
				};
		// Each value is both an index into SessionActivity.keyChars and the id the click handler
		// compares against, so the two uses must stay in step.
		int menuquickid[] = { 
				65, 
				66, 
				67, 
				56,
				68,
				69,
				70,
				71,
				72
				};

		// Only menu entries whose flag is set to "1" in the session are listed
		List<HashMap<String, String>> menuList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hm;
		// The bound of 9 matches the array lengths. For example, if the element at index 65 is "1"
		// and the one at 66 is not, the first row uses menuIcons[0] and menuDesc[0], and the next
		// row comes from the first later entry whose flag is set.
		for (int i = 0; i < 9; i++) {
			if (String.valueOf(SessionActivity.keyChars[menuquickid[i]]).equalsIgnoreCase("1")) {
				hm = new HashMap<String, String>();
				hm.put("main", Integer.toString(menuIcons[i]));
				hm.put("desc", menuDesc[i]);
				hm.put("down", Integer.toString(arrowIcons[i]));
				hm.put("menuid", Integer.toString(menuquickid[i]));
				menuList.add(hm);
			} 
		}
		String[] from = { "main", "desc", "down", "menuid" };
		// Only three target views are given, so the adapter binds main, desc and down to them, and
		// menuid stays in the row map for the click handler.
		int[] to = { R.id.list_image, R.id.title, R.id.list_image1, };
		listAdapter = new SimpleAdapter(getActivity(), menuList,
				R.layout.listitemlayout, from, to);
		accountList.setAdapter(listAdapter);
		accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
				Intent activityIntent;
				@SuppressWarnings("unchecked")
				HashMap<String, String> itemMap = (HashMap<String, String>) listAdapter.getItem(i);
				selectedMenuId = itemMap.get("menuid");
				if (selectedMenuId.equalsIgnoreCase("65")) {
					activityIntent = new Intent(getActivity(), chequebookrequest.class);
				} else if (selectedMenuId.equalsIgnoreCase("66")) {
					activityIntent = new Intent(getActivity(), emailstmtregist.class);
					// Ids 66 and 67 open the same activity and differ only in the menuposition
					// extra, 0 or 1.
					activityIntent.putExtra("com.vstl.mbank.menuposition", 0);
				} else if (selectedMenuId.equalsIgnoreCase("67")) {
					activityIntent = new Intent(getActivity(), emailstmtregist.class);
					activityIntent.putExtra("com.vstl.mbank.menuposition", 1);
				} else if (selectedMenuId.equalsIgnoreCase("68")) {
					activityIntent = new Intent(getActivity(), cashwdcashdeptreq.class);
				}else if (selectedMenuId.equalsIgnoreCase("56")) {
					activityIntent = new Intent(getActivity(), BillPaymentsCopedu.class);
				}else if (selectedMenuId.equalsIgnoreCase("69")) {
					activityIntent = new Intent(getActivity(), demanddraftorder.class);
				}else if (selectedMenuId.equalsIgnoreCase("70")) {
					activityIntent = new Intent(getActivity(), requestgenerate.class);
				}else if (selectedMenuId.equalsIgnoreCase("71")) {
					activityIntent = new Intent(getActivity(), requeststatusview.class);
				}else if (selectedMenuId.equalsIgnoreCase("72")) {
					activityIntent = new Intent(getActivity(), atmcardrequest.class);
				}  
				else {
					// Any id without a branch returns here, before startActivity is reached. This keeps
					// activityIntent from being used unassigned.
					Toast.makeText(getActivity(),
							"Invalid Selection - " + selectedMenuId,
							Toast.LENGTH_LONG).show();
					return;
				}
				startActivity(activityIntent);
			}
		});
	}
}

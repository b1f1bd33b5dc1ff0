/*
 * Shows a list of extra service entries, each only when its flag in SessionActivity.keyChars reads
 * "1", and opens the screen for a tapped entry. onCreate filters nine parallel entries into maps
 * and binds them with a SimpleAdapter. onListItemClick reads the menu id back from the tapped map
 * and starts the matching activity through pushActivity, which defers to a ListViewGroup4 parent
 * when present. The logout icon ends the process and the home icon returns to index.
 */
package com.lanvilix;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class othmenu extends ListActivity {
	String selectedMenuId;
	ListAdapter adapter;
	/**
	 * menuIcons, arrowIcons, menuDesc and menuId are parallel: index i of each describes the same
	 * entry, so all four need nine items in the same order.
	 */
	int menuIcons[]={R.drawable.other_mobile_recharge,R.drawable.other_bill_payment,R.drawable.demat_trans_statement,R.drawable.other_bill_payment,R.drawable.demat_list_account,R.drawable.demat_list_account,
			R.drawable.demat_list_account,R.drawable.demat_list_account,R.drawable.demat_list_account};
	int arrowIcons[]={R.drawable.rarrow,R.drawable.rarrow,R.drawable.rarrow,R.drawable.rarrow,R.drawable.rarrow,R.drawable.rarrow,R.drawable.rarrow,R.drawable.rarrow,R.drawable.rarrow};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.accountlist);
		
		String menuDesc[]={getResources().getString(R.string.tpt15),getResources().getString(R.string.oth3),getResources().getString(R.string.cardlostmarking),getResources().getString(R.string.CreditCardBalance)
				,getResources().getString(R.string.InviteAccountOpening),getResources().getString(R.string.PremiumPayment),getResources().getString(R.string.dthrecharge)
				,getResources().getString(R.string.schoolfeecollection),getResources().getString(R.string.otherfees)};

		
		int menuId[]={55,56,57
				,58,59,60,61
				,62,63};
		
		TextView heading=(TextView) findViewById(R.id.welcometitle);
		// Header text comes from the session-wide SessionActivity.welcomeMessage.
		heading.setText(SessionActivity.welcomeMessage);
		
		ImageView logout =(ImageView) findViewById(R.id.imageViewSignOut);
		logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Toast.makeText(othmenu.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
				Runnable runnable = new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// Four 50 ms sleeps, about 200 ms, then finally kills the whole
							// process even if interrupted.
							for(int i=0; i<200; i=i+50)
							{
								Thread.sleep(50);
							}
						} 
						catch (InterruptedException t)
						{
							// just end
						} finally
						{
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				};
				 
				Thread mythread = new Thread(runnable);
				mythread.start();

			}
		});
		
		
		ImageView home =(ImageView) findViewById(R.id.imageViewHome);
		home.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) 
			{
				// Finishes the hosting parent as well when there is one, then starts index with
				// the custom transition.
				if (getParent() != null) getParent().finish();
				finish();
				Intent intent = new Intent(othmenu.this,index.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_exit, R.anim.anim_enter);
			}
		});

		// use SimpleAdapter to bind ListView to array
		List<HashMap<String,String>> aList = new ArrayList<HashMap<String,String>>();

	
		// Keeps entry i only when the character at keyChars[menuId[i]] reads "1": entry 0 appears
		// when keyChars[55] is 1, so the list can hold fewer than nine rows.
		for(int i=0;i<9;i++){
			if((String.valueOf(SessionActivity.keyChars[menuId[i]])).equalsIgnoreCase("1")){
			HashMap<String, String> hm = new HashMap<String,String>();
			// Resource ids are stored as strings; SimpleAdapter turns a numeric string bound to an
			// ImageView into that image resource.
			hm.put("main", Integer.toString(menuIcons[i]));
			hm.put("desc", menuDesc[i]);
			hm.put("down", Integer.toString(arrowIcons[i]));
			// SimpleAdapter binds only as many keys as there are view ids, three here, so menuid
			// is shown nowhere but stays in the map for onListItemClick.
			hm.put("menuid", Integer.toString(menuId[i]));
			
			
			aList.add(hm);
			}
		}

		// keys used in Hashmap
		String[] from = {  "main", "desc", "down","menuid"};

		// Ids of views in listitemlayout
		int[] to = { R.id.list_image,R.id.title,R.id.list_image1 };

		// instantiating our adapter
		adapter = new SimpleAdapter(getBaseContext(), aList, R.layout.listitemlayout, from,to);

		// matching the adapter to the listview
		setListAdapter(adapter);
	}

	// Inside ListViewGroup4 the screen opens in the group; started on its own, it opens as an activity.
	private void pushActivity(String id, Intent intent) {
		if (getParent() instanceof ListViewGroup4) ((ListViewGroup4) getParent()).pushActivity(id, intent);
		else startActivity(intent);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		
		super.onListItemClick(l, v, position, id);
		// Positions refer to the filtered list, so the menu id is read from the row's map rather
		// than from menuId[position].
		HashMap<String, String> listItemDescription = (HashMap<String, String>) adapter.getItem(position);
		selectedMenuId = listItemDescription.get("menuid");
		// Ids 56 and 63 have no branch and fall through to the invalid-selection toast.
		if(selectedMenuId.equalsIgnoreCase("55") )
		{
			Intent intent = new Intent(this, mobilerecharge.class);
			pushActivity("Mobile Recharge", intent);

		}
		else if(selectedMenuId.equalsIgnoreCase("57") )
		{
			Intent intent = new Intent(this, cardlost.class);
			pushActivity("Card Lost Marking", intent);

		}
		else if(selectedMenuId.equalsIgnoreCase("58") )
		{
			Intent intent = new Intent(this, ccsummary.class);
			pushActivity("Credit Card ", intent);

		}
		else if(selectedMenuId.equalsIgnoreCase("59") )
		{
			Intent intent = new Intent(this, inviteaccount.class);
			pushActivity("Invite Account Opening", intent);

		}
		else if(selectedMenuId.equalsIgnoreCase("60") )
		{
			Intent intent = new Intent(this, premiumpayment.class);
			pushActivity("Premium Payment", intent);

		}
		else if(selectedMenuId.equalsIgnoreCase("61") )
		{
			Intent intent = new Intent(this, dthrecharge.class);
			pushActivity("DTH Recharge", intent);

		}
		else if(selectedMenuId.equalsIgnoreCase("62") )
		{
			Intent intent = new Intent(this, schoolfeecollection.class);
			pushActivity("School Fees", intent);

		}
		else
		{
			Toast.makeText(this, "Invalid Selection - "+ selectedMenuId, Toast.LENGTH_LONG).show();
		}
		
		
	}
}

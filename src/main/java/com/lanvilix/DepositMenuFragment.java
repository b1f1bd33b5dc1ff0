/*
 * Builds the deposit menu from eight parallel entries, each an icon, a title, an arrow and a
 * numeric menu id. Only entries whose flag in SessionActivity.keyChars at that id is '1' are kept,
 * and they are shown through a SimpleAdapter on the accList view. A tap reads the menu id back
 * from the tapped row's map and starts the activity tied to that id. onActivityCreated finds the
 * list and title views in the activity's view hierarchy, which by then holds the layout inflated
 * in onCreateView.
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

public class DepositMenuFragment extends Fragment {

    /**
     * Index i of menuIcons, arrowIcons, menuArray and menuId describes one entry, so all four must
     * keep eight items in the same order; the loop below walks exactly eight.
     */
    int[] menuIcons = {
        R.drawable.depo_fixeddepositsummary,
        R.drawable.depo_new_deposit,               
        R.drawable.depo_recurringdepositsummary,             
        R.drawable.depo_deposit_status,          
        R.drawable.interest_rate, 
        R.drawable.depo_new_deposit,  
        R.drawable.depo_int_calculator,
        R.drawable.iconah  
    };
    
    int[] arrowIcons = {
        R.drawable.rarrow,
        R.drawable.rarrow,               
        R.drawable.rarrow,             
        R.drawable.rarrow,          
        R.drawable.rarrow,
        R.drawable.rarrow,  
        R.drawable.rarrow,
        R.drawable.rarrow
    };

    private ListView listView;
    ListAdapter listAdapter;
    String selectedMenuId;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    
    return inflater.inflate(R.layout.accountlist, container, false);
    
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        listView = (ListView)getActivity().findViewById(R.id.accList);

 		String[] menuArray = {getResources().getString(R.string.DepositAccountInfo),
 							  getResources().getString(R.string.dep2),
 							  getResources().getString(R.string.dep3),
 							  getResources().getString(R.string.dep4),
 							  getResources().getString(R.string.dep12),
 							  getResources().getString(R.string.dep14),
 							  getResources().getString(R.string.depositcalculator),
 							  getResources().getString(R.string.form15_16),
							  };
 		
 	     // These ids index SessionActivity.keyChars, so that array must be longer than the largest
 	     // id, 96; they are also the codes the click handler switches on.
 	     int[] menuId = { 40,
			 			   41,
			 			   42,
			 			   43,
			 			   44,
			 			   45,
			 			   46,
						   96
			 			};
 	     
 	     // Keys used in Hashmap
 	     final String[] keySymbol = { "main", "desc", "down", "menuid" };
		 
		TextView tvAccountDesc = (TextView)getActivity().findViewById(R.id.welcometitle);
     	tvAccountDesc.setText(SessionActivity.welcomeMessage);
     	
         List<HashMap<String,String>> aList = new ArrayList<HashMap<String,String>>();
         HashMap<String, String> hm = null ;
     	
     	// Filtering shifts positions: with keyChars[40] '1', keyChars[41] '0' and keyChars[42]
     	// '1', row 1 holds menu 42, which is why each map stores its id instead of the id being
     	// read from menuId by position.
     	for (int i = 0; i < 8; i++) {
     		if(String.valueOf(SessionActivity.keyChars[menuId[i]]).equalsIgnoreCase("1")){
			hm = new HashMap<String,String>();
			// SimpleAdapter receives the drawable ids as decimal strings and binds them to the
			// row's ImageViews as resource ids.
			hm.put("main", Integer.toString(menuIcons[i]));
			hm.put("desc", menuArray[i] );
			hm.put("down", Integer.toString(arrowIcons[i]) );
			hm.put("menuid", Integer.toString(menuId[i] ) );
			aList.add(hm);
     		}
     	}
        
        // Ids of views in listitemlayout
        int[] listId = { R.id.list_image,
        		         R.id.title,
        		         R.id.list_image1  };
 
         // Instantiating an adapter to store each items
         // R.layout.listitemlayout defines the layout of each item
         listAdapter = new SimpleAdapter(getActivity(), aList, R.layout.listitemlayout, keySymbol, listId);
         
         // Setting the adapter to the listView
         listView.setAdapter(listAdapter);
 		
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
               int position, long id) {
               // SimpleAdapter.getItem returns the map from aList at that position, so the cast
               // recovers the row's menuid.
               HashMap<String,String> current = (HashMap<String,String>)listAdapter.getItem(position);
               selectedMenuId=current.get("menuid");
               
               Intent intent;
               // Ids are compared as strings; an id with no branch here shows a toast and returns
               // before startActivity, so intent is never used unassigned.
               if(selectedMenuId.equalsIgnoreCase("40")){
            	   intent = new Intent(getActivity(), depositaccountinformation.class);
               } else if(selectedMenuId.equalsIgnoreCase("41")){
            	   intent = new Intent(getActivity(), fdsummary.class);
               } else if(selectedMenuId.equalsIgnoreCase("42")){
            	   intent = new Intent(getActivity(), rdsummary.class);
               } else if(selectedMenuId.equalsIgnoreCase("43")){
            	   intent = new Intent(getActivity(), depositstatus.class);
               } else if(selectedMenuId.equalsIgnoreCase("44")){
            	   intent = new Intent(getActivity(), getratelist.class);
               } else if(selectedMenuId.equalsIgnoreCase("45")){
            	   intent = new Intent(getActivity(), opennewdeposit.class);
               } else if(selectedMenuId.equalsIgnoreCase("46")){
            	   intent = new Intent(getActivity(), depositcalculator.class);
               } else if(selectedMenuId.equalsIgnoreCase("96")){
            	   intent = new Intent(getActivity(), Form15hg.class);
               } else {
            	   Toast.makeText(getActivity(),"Invalid Selection - "+selectedMenuId,Toast.LENGTH_LONG).show();
            	   return;
               }
               startActivity(intent);
            } 
         });
    }
    
}

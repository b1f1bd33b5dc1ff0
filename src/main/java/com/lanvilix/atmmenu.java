/*
 * Shows an ATM menu list of two rows, each with an icon, a label and an arrow, plus sign-out and
 * home icons. Picking row 0 or 1 starts a FileDownloadTask for a PDF, with this activity as its
 * selection listener. onSelected opens the PDF only when it is given index 0.
 */
package com.lanvilix;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class atmmenu extends ListActivity implements SelectionListener 
{

	/**
	 * These arrays run parallel to menuDescription by index, and the list reads indices 0 and 1 of
	 * each.
	 */
	int[] menuIcons = new int[] { 
			R.drawable.card_atm_card_req,
			R.drawable.card_atm_card_statement,
			R.drawable.card_atm_card_block,
			R.drawable.card_atm_locator
	};

	int[] menuArrows = new int[] { 
			R.drawable.rarrow,
			R.drawable.rarrow,
			R.drawable.rarrow,
			R.drawable.rarrow
	};	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// openPdf starts the viewer from appContext: this screen (or its group) stands in, as in SessionActivity.onCreate.
		ControlApplication.appContext = getParent() == null ? this : getParent();
		setContentView(R.layout.accountlist);

		final String[] menuDescription =
			{
				getResources().getString(R.string.atmtariff),	
				getResources().getString(R.string.atmhandbook),	
				getResources().getString(R.string.atm3),
				getResources().getString(R.string.atm1),
				getResources().getString(R.string.atm2),
				getResources().getString(R.string.atm4)
			};
		TextView welcome =(TextView) findViewById(R.id.welcometitle);
		welcome.setText(SessionActivity.welcomeMessage);


		ImageView signout = (ImageView) findViewById(R.id.imageViewSignOut);
		signout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				Toast.makeText(atmmenu.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();

				// Kill the application process after a short delay
				new Thread() {
					public void run() {
						// Sleeps four times for 50 ms, 200 ms in all, and kills the process in
						// finally even when interrupted.
						int timer = 0;
						try {
							while (timer < 200) {
								sleep(50);
								timer = timer + 50;
							}
						} catch (InterruptedException e) {
						} finally {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				}.start();	
			}
		});		
		ImageView home = (ImageView) findViewById(R.id.imageViewHome);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Closes this menu and opens index with a custom transition, instead of returning
				// through the back stack.
				finish();
				Intent intent = new Intent(atmmenu.this, index.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_exit, R.anim.anim_enter);
			}
		});		

		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < 2; i++) 
		{
			HashMap<String, String> map = new HashMap<String, String>();
			// Drawable ids are stored as text; when binding an ImageView, SimpleAdapter parses a
			// numeric string as a resource id.
			map.put("main", Integer.toString(menuIcons[i]));
			map.put("desc", menuDescription[i]);				
			map.put("down", Integer.toString(menuArrows[i]));				
			fillMaps.add(map);
		}

		String[] from = new String[] { "main", "desc", "down" };
		int[] to = new int[] { R.id.list_image, R.id.title, R.id.list_image1 };

		// fill in the list item layout
		SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), fillMaps, R.layout.listitemlayout, from, to);
		setListAdapter(adapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);

		// Row 0 fetches tariff.pdf and row 1 fetches atmmap.pdf; each task receives the remote
		// address and then the local file name.
		if(position == 0)
		{			
			// The second this is the SelectionListener whose onSelected method follows.
			FileDownloadTask task = new FileDownloadTask(this, this);
			task.execute(new String[] {
				"https://ebanking.bank.example/cbsmwwebservice/tariff.pdf",
				"tariff.pdf"
			});
		}
		if(position == 1)
		{			
			FileDownloadTask task = new FileDownloadTask(this, this);
			task.execute(new String[] {
				"https://ebanking.bank.example/cbsmwwebservice/atmmap.pdf",
				"atmmap.pdf"
			});
		}
	}

	@Override
	public void onSelected(Integer selIndex, String selectedValue) 
	{		
		// selIndex is unboxed for this comparison, and only index 0 passes selectedValue to
		// SessionActivity.openPdf.
		if(selIndex == 0)
			SessionActivity.openPdf(selectedValue);	
	}
}

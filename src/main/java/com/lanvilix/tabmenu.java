/*
 * Builds a full-screen tabbed menu whose tabs are chosen at startup from "1" flags in
 * SessionActivity.keyChars, and each tab hosts an activity group started with a clear-top intent.
 * onCreate reads the requested tab index from the launching intent, adds the enabled tabs in a
 * fixed order, attaches a touch listener to every tab view, and then selects the requested tab.
 * onTabChanged keeps currentTag and previousView up to date. The touch listeners compare the
 * touched tab with currentTag, so tapping the already selected tab again sends a reset broadcast.
 */
package com.lanvilix;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

/**
 * The activity registers itself as the tab-change listener, so every switch passes through
 * onTabChanged.
 */
public class tabmenu extends TabActivity implements TabHost.OnTabChangeListener {
	TabHost tabHost;   //declare tabs in the tab layout
	/**
	 * A spec and its intent are assigned only when that tab's flag is set; the others stay null.
	 */
	TabHost.TabSpec groupTabSpec, mainTabSpec, kitsTabSpec, secondTabSpec,
	group1TabSpec, group2TabSpec, group3TabSpec,
	group4TabSpec, group6TabSpec, group7TabSpec,
	group10TabSpec;
	Intent kitsIntent, mainIntent, groupIntent,
	secondIntent, group1Intent, group2Intent,
	group3Intent, group4Intent, group6Intent,group7Intent,
	group10Intent;
	/**
	 * previousView stays null until the first tab change, and that null is what skips the slide
	 * animation the first time.
	 */
	private View previousView, currentView;
	/**
	 * Tag of the last selected tab, which the touch listeners use to spot a repeat tap on the same
	 * tab.
	 */
	private String currentTag;
	/**
	 * Moves a view from one full parent width to the right (1.0) to its own place (0.0), with no
	 * vertical movement, over 700 ms and speeding up as it goes.
	 */
	public Animation createSlideInAnimation() {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(700);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
	/**
	 * The reverse motion, from 0.0 to one parent width to the right, over 600 ms, so the outgoing
	 * view is gone 100 ms before the incoming one settles.
	 */
	public Animation createSlideOutAnimation() {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(600);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		Intent i = getIntent();
		// Defaults to 0 when the extra is missing; the value is an index into the tabs actually
		// added, not a tab tag.
		int tabPosition = i.getIntExtra("com.vstl.mbank.menuposition", 0); 
		Log.d("TAG", "tab position: " + tabPosition);
		// Window features must be requested before setContentView, so these two calls have to stay
		// ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tabe);

		// The listener is registered before any tab is added, so tab selections made while the
		// tabs are being added also reach onTabChanged.
		tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);
		// Any exception thrown below is caught and dropped, which also skips the listener setup
		// and the tab selection that come after it.
		try{

			// When mainTabOnly is "1", only tab "9" can appear, and only if keyChars[10] is "1".
			if (SessionActivity.mainTabOnly.equalsIgnoreCase("1")){
			// Each keyChars entry is turned into a string, so only the single character "1" (or
			// its case-insensitive equal) enables a tab.
			if (String.valueOf(SessionActivity.keyChars[10]).equalsIgnoreCase("1")) {
				mainTabSpec = tabHost.newTabSpec("9");
				mainTabSpec.setIndicator("", getResources().getDrawable(R.drawable.main_account));
				mainIntent = new Intent().setClass(this, ActivityStackGroup.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainTabSpec.setContent(mainIntent);
				tabHost.addTab(mainTabSpec);
			}
		}else{
			// Tabs are added in this order, and that order sets their indexes, which do not follow
			// their tags. For example, with only the flags at 10 and 89 set, tag "9" is index 0
			// and tag "0" is index 1.
			if (String.valueOf(SessionActivity.keyChars[1]).equalsIgnoreCase("1")) {
				groupTabSpec = tabHost.newTabSpec("1");
				groupTabSpec.setIndicator("",getResources().getDrawable(R.drawable.main_account));
				groupIntent = new Intent().setClass(this, ListViewGroup.class);								
				groupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				groupTabSpec.setContent(groupIntent);
				tabHost.addTab(groupTabSpec);
			}
			if (String.valueOf(SessionActivity.keyChars[10]).equalsIgnoreCase("1")) {
				mainTabSpec = tabHost.newTabSpec("9");
				mainTabSpec.setIndicator("", getResources().getDrawable(R.drawable.main_account));
				mainIntent = new Intent().setClass(this, ActivityStackGroup.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainTabSpec.setContent(mainIntent);
				tabHost.addTab(mainTabSpec);
				
			}
			// keyChars must have at least 90 entries for this branch to reach the last check at
			// index 89.
			if (String.valueOf(SessionActivity.keyChars[17]).equalsIgnoreCase("1")){
				secondTabSpec = tabHost.newTabSpec("10");
				secondTabSpec.setIndicator("", getResources().getDrawable(R.drawable.main_account));
				secondIntent = new Intent().setClass(this, StackActivityGroup.class);
				secondIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				secondTabSpec.setContent(secondIntent);
				tabHost.addTab(secondTabSpec);
			}
			if (String.valueOf(SessionActivity.keyChars[25]).equalsIgnoreCase("1")) {
				group1TabSpec = tabHost.newTabSpec("2");
				group1TabSpec.setIndicator("", getResources().getDrawable(R.drawable.main_account));
				group1Intent = new Intent().setClass(this, ListViewGroup1.class);
				group1Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				group1TabSpec.setContent(group1Intent);
				tabHost.addTab(group1TabSpec);
			}
			if (String.valueOf(SessionActivity.keyChars[39]).equalsIgnoreCase("1")) {
				group2TabSpec = tabHost.newTabSpec("3");
				group2TabSpec.setIndicator("", getResources().getDrawable(R.drawable.main_account));
				group2Intent = new Intent().setClass(this, ListViewGroup2.class);
				group2Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				group2TabSpec.setContent(group2Intent);
				tabHost.addTab(group2TabSpec);
			}
			if (String.valueOf(SessionActivity.keyChars[47]).equalsIgnoreCase("1")) {
				group3TabSpec = tabHost.newTabSpec("4");
				group3TabSpec.setIndicator("",getResources().getDrawable(R.drawable.main_account));
				group3Intent = new Intent().setClass(this, ListViewGroup3.class);								
				group3Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				group3TabSpec.setContent(group3Intent);
				tabHost.addTab(group3TabSpec);
			}
			if (String.valueOf(SessionActivity.keyChars[54]).equalsIgnoreCase("1")){
				group4TabSpec = tabHost.newTabSpec("5");
				group4TabSpec.setIndicator("", getResources().getDrawable(R.drawable.main_account));
				group4Intent = new Intent().setClass(this, ListViewGroup4.class);
				group4Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				group4TabSpec.setContent(group4Intent);
				tabHost.addTab(group4TabSpec);
			}
			if (String.valueOf(SessionActivity.keyChars[64]).equalsIgnoreCase("1")){
				group6TabSpec = tabHost.newTabSpec("7");
				group6TabSpec.setIndicator("", getResources().getDrawable(R.drawable.main_account));
				group6Intent = new Intent().setClass(this, ListViewGroup6.class);
				group6Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				group6TabSpec.setContent(group6Intent);
				tabHost.addTab(group6TabSpec);
			}
			if (String.valueOf(SessionActivity.keyChars[76]).equalsIgnoreCase("1")){
				group7TabSpec = tabHost.newTabSpec("8");
				group7TabSpec.setIndicator("", getResources().getDrawable(R.drawable.main_account));
				group7Intent = new Intent().setClass(this, ListViewGroup7.class);
				group7Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				group7TabSpec.setContent(group7Intent);
				tabHost.addTab(group7TabSpec);
			}
			if (String.valueOf(SessionActivity.keyChars[77]).equalsIgnoreCase("1")){
				group10TabSpec = tabHost.newTabSpec("11");
				group10TabSpec.setIndicator("", getResources().getDrawable(R.drawable.main_account));
				group10Intent = new Intent().setClass(this, ListViewGroup10.class);
				group10Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				group10TabSpec.setContent(group10Intent);
				tabHost.addTab(group10TabSpec);
			}
			if (String.valueOf(SessionActivity.keyChars[89]).equalsIgnoreCase("1")) {
				// Tag "0" uses the same ActivityStackGroup class as tag "9" but shows a different
				// icon.
				kitsTabSpec = tabHost.newTabSpec("0");
				kitsTabSpec.setIndicator("", getResources().getDrawable(R.drawable.kits_icons));
				kitsIntent = new Intent().setClass(this, ActivityStackGroup.class);
				kitsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				kitsTabSpec.setContent(kitsIntent);
				tabHost.addTab(kitsTabSpec);

			}
		}

			// tapping the already selected tab again broadcasts a reset to that tab's group
			int cnt = tabHost.getTabWidget().getChildCount();
			// The child count is read after all tabs are added, so exactly one listener is
			// attached to each visible tab.
			for(int tabIndex=0;tabIndex<cnt;tabIndex++)
			{
	
				tabHost.getTabWidget().getChildAt(tabIndex).setOnTouchListener(new View.OnTouchListener(){

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only ACTION_UP is examined. Every path returns false, so the event still
						// reaches the tab's normal selection handling.
						switch(event.getAction())
						{

						case MotionEvent.ACTION_UP:

							String tab = tabHost.getCurrentTabTag();
							// The touch listener runs before the tab's own click handling on
							// ACTION_UP, so the current tag still shows the earlier selection. A
							// touched view equal to the current tab view therefore means the user
							// tapped the tab that is already selected.
							if (tab.equals(currentTag) && v == tabHost.getCurrentTabView()){
								System.out.println("FF : "+currentTag);
								// Only tags "1" and "2" have a reset action, each sent as a
								// broadcast with no extras; any other re-tapped tab does nothing.
								if (tab.equals("1")){
									Intent broadcastIntent;
									System.out.println("FF INNN");
									broadcastIntent = new Intent();
									broadcastIntent.setAction("com.vstl.mwbanken.First");
									tabmenu.this.sendBroadcast(broadcastIntent);
								} else if (tab.equals("2")){
									Intent broadcastIntent;
									broadcastIntent = new Intent();
									broadcastIntent.setAction("com.vstl.mwbanken.Second");
									tabmenu.this.sendBroadcast(broadcastIntent);
								}  else {
									return false;
								}
							}

							break;

						}

						return false;
					}
					
				});
			}


			// TabHost ignores an index outside the range of added tabs, so an oversized position
			// leaves the tab that the addTab calls selected.
			tabHost.setCurrentTab(tabPosition);
			// Runs after setCurrentTab, so this stores the tag of the tab actually selected,
			// whether or not onTabChanged ran.
			currentTag = tabHost.getCurrentTabTag();
		} catch(Exception e){}
	}

	@Override
	public void onTabChanged(String tabId) {
		// Keeping currentTag here lets the touch listeners see the latest selection before the
		// next ACTION_UP.
		currentTag = tabId;
		// This returns the content view of the tab that was just selected.
		currentView = tabHost.getCurrentView();					
		// On a later change both animations are set, so the old view slides out to the right while
		// the new one slides in from the right.
		if (previousView != null) {
			previousView.setAnimation(createSlideOutAnimation());
			currentView.setAnimation(createSlideInAnimation());
		}
		previousView = currentView;
		// Whenever tag "1" becomes the selected tab, the static ListViewGroup.isActive flag is
		// cleared.
		if (tabId.equalsIgnoreCase("1") && ListViewGroup.isActive){
			ListViewGroup.isActive = false;
		}
	}
}

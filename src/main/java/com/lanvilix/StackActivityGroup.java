/*
 * Hosts child activities as a stack of LocalActivityManager ids and shows only the top child's
 * window. A back key press is swallowed on key down and handled on key up by finishing the top
 * child. That finish reaches finishFromChild, which destroys the child, pops its id and restarts
 * the entry below it with a slide animation. Both paths read the same id list, and neither acts
 * unless it holds at least two ids.
 */
package com.lanvilix;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

public class StackActivityGroup extends ActivityGroup {
	private ArrayList<String> activityStack;

	/**
	 * Moves the view from its place to one full parent width to the right, with no vertical
	 * motion, over 600 ms, speeding up as it goes.
	 */
	public Animation createSlideAnimation(){
		//Create a translate animation sliding out to the right
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
		Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

		slide.setDuration(600);//Set the duration
		slide.setInterpolator(new AccelerateInterpolator());
		return slide;	
	}

	@Override
	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		int index = activityStack.size()-1;

		// With one id the root child stays shown and nothing is popped; with zero ids, get(index)
		// below would otherwise be called with -1.
		if (index < 1) {
			return;
		}

		manager.destroyActivity(activityStack.get(index), true);
		activityStack.remove(index);
		index--;
		// Example: ids [a, b, c] → c is destroyed, the list becomes [a, b], and b is restarted
		// with its own stored intent.
		String lastId = activityStack.get(index);
		Activity lastActivity = manager.getActivity(lastId);
		Intent lastIntent = lastActivity.getIntent();
		// Restarting under the existing id returns that child's window, whose decor view then
		// replaces the group's content and slides on the animation.
		Window newWindow = manager.startActivity(lastId, lastIntent);
		newWindow.getDecorView().setAnimation(createSlideAnimation());
		setContentView(newWindow.getDecorView());
	}	
	
	@Override
	public void onBackPressed() {
		int length = activityStack.size();
		
		// Finishes the top child only when an entry below exists to return to; at the root the
		// back press is dropped.
		if (length > 1) {
			Activity current = getLocalActivityManager().getActivity(activityStack.get(length-1));
			current.finish();
		}
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (activityStack == null) {
			activityStack = new ArrayList<String>();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming BACK on key down stops the default back handling, so the pop happens only
		// through onKeyUp.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
        }
		
		return super.onKeyUp(keyCode, event);
	}
}

/*
 * Hosts a stack of child activities inside one ActivityGroup and shows only the top child's window
 * as this activity's content. activityStack keeps child ids in start order. pushActivity adds an
 * id and slides the new window in; finishFromChild pops the top id and brings back the previous
 * window. The back key is swallowed on press and handled on release, where finishing the top child
 * makes the framework call finishFromChild. onCreate creates the list before the first push, which
 * starts MainActivity under the id "ReqMenu".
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

public class ListViewGroup6 extends ActivityGroup {

	/**
	 * Child ids in start order, with the shown child last; finishFromChild never pops the final
	 * entry.
	 */
	private ArrayList<String> activityStack;

	public Animation createEnterAnimation() {
		// Starts one full parent width to the right and ends in place, so the window slides in
		// over 700 ms, speeding up as it goes.
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, // Start and end - slide in
													// right to left (infront of
													// the current
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(700);
		anim.setInterpolator(new AccelerateInterpolator());
		return anim;
	}

	/**
	 * Moves the window from its place to one parent width right over 600 ms; it is set on the
	 * window being revealed.
	 */
	public Animation createExitAnimation() {
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f, // Start and end - slide from
													// left to right (the
													// current is removed to
													// reveal the previous)
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		

		anim.setDuration(600);
		anim.setInterpolator(new AccelerateInterpolator());

		return anim;
	}

	/**
	 * The id is pushed only if the manager returned a window, so a failed start leaves the stack
	 * unchanged.
	 */
	public void pushActivity(String id, Intent intent) {

		Window window = getLocalActivityManager().// contains all the child
													// activities
				startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		if (window == null)
			return;

		activityStack.add(id);
		window.getDecorView().setAnimation(createEnterAnimation());
		setContentView(window.getDecorView());
	}

	@Override
	public void finishFromChild(Activity child) {

		LocalActivityManager manager = getLocalActivityManager();

		// Pop from the Activity stack
		int size = activityStack.size() - 1;

		// With stack [A, B, C], size is 2: C is destroyed and removed, size drops to 1 and B is
		// started again; with only [A], size is 0 and nothing changes.
		if (size < 1)
			return; // If only one activity) return

		manager.destroyActivity(activityStack.get(size), true);
		activityStack.remove(size);
		size--;

		// Start activity and pass the intent
		String id = activityStack.get(size);
		// B is started again with the intent it was first started with, and the returned window
		// becomes the content.
		Window newWindow = manager.startActivity(id, manager.getActivity(id)
				.getIntent());

		newWindow.getDecorView().setAnimation(createExitAnimation());
		setContentView(newWindow.getDecorView());
	}

	@Override
	public void onBackPressed() {

		int length = activityStack.size();
		// Finishing a child of an ActivityGroup routes to finishFromChild, which does the pop; the
		// root child is never finished here.
		if (length > 1) {
			getLocalActivityManager().getActivity(
					activityStack.get(length - 1)).finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (activityStack == null)
			activityStack = new ArrayList<String>();

		// The root child carries menu position 4 as an extra.
		pushActivity("ReqMenu", new Intent(this,  com.lanvilix.MainActivity.class).putExtra("com.vstl.mbank.menuposition", 4));
	}
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) 
	    {  
	        // Consuming back on key down stops the default handling, so the action happens only on
	        // key up.
	        if ((keyCode == KeyEvent.KEYCODE_BACK)) 
	        { 
	        	return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    } 
	    @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event)      
	    {  
	            if ((keyCode == KeyEvent.KEYCODE_BACK ) ) 
	            {  
	                    onBackPressed();  
	                    
	                    return true;  
	            }  
	            return super.onKeyUp(keyCode, event);  
	    }
}

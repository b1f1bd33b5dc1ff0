/*
 * Hosts a stack of child activities inside one container, tracked as string ids in activityStack
 * and run by the LocalActivityManager. pushActivity starts a child and shows its decor view
 * sliding in. When a child finishes, finishFromChild destroys it and shows the one below sliding
 * out. The root entry "AccMenu", a MainActivity opened at menu position 0, is never popped, and a
 * broadcast with action "com.vstl.mwbanken.First" finishes the top child just as the back key
 * does.
 */
package com.lanvilix;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

public class ListViewGroup extends ActivityGroup {
	/**
	 * Ids of the started children, oldest first: index 0 is the root and the last entry is the
	 * child on screen.
	 */
	private ArrayList<String> activityStack;
	public static boolean isActive;

	/**
	 * Finishing the top child from here goes through finishFromChild, the same as a back press.
	 */
	private final BroadcastReceiver switchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(
					"com.vstl.mwbanken.First")) {
				System.out.println("Broad Received");
				finishTopActivity();
			}
		}
	};

	/**
	 * With one entry or none it does nothing, so the root survives. Finishing the child makes the
	 * framework call finishFromChild on this group, and that call does the actual pop.
	 */
	void finishTopActivity() {
		int size = activityStack.size();
		if (size > 1) {
			LocalActivityManager mLocalActivityManager = getLocalActivityManager();
			String lastId = activityStack.get(size - 1);
			Activity lastActivity = mLocalActivityManager.getActivity(lastId);
			lastActivity.finish();
		}
	}

	/**
	 * Moves the view from one full parent width to the right (1.0) back to its place (0.0) over
	 * 700 ms, starting slowly and speeding up; y stays at 0.
	 */
	public Animation slideInAnimation() {
		Animation slideInFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		slideInFromRight.setDuration(700);
		slideInFromRight.setInterpolator(new AccelerateInterpolator());
		return slideInFromRight;
	}

	/**
	 * The reverse path, from its place to one parent width right, over a slightly shorter 600 ms.
	 */
	public Animation slideOutAnimation() {
		Animation slideOutToRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		slideOutToRight.setDuration(600);
		slideOutToRight.setInterpolator(new AccelerateInterpolator());
		return slideOutToRight;
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP is added to the caller's intent. The id is pushed only when a window
	 * comes back, so the stack and the screen stay in step.
	 */
	public void pushActivity(String id, Intent intent) {
		Window window = getLocalActivityManager().startActivity(id,
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		if (window != null) {
			activityStack.add(id);
			window.getDecorView().setAnimation(slideInAnimation());
			setContentView(window.getDecorView());
		}
	}

	/**
	 * Example: the stack [AccMenu, Details] gives index 1, so Details is destroyed and removed.
	 * The index drops to 0, and AccMenu is started again with its own stored intent and shown.
	 * With only the root left the index is 0 and the method returns at once.
	 */
	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		int index = activityStack.size() - 1;
		if (index < 1) {
			return;
		}
		manager.destroyActivity(activityStack.get(index), true);
		activityStack.remove(index);
		index--;
		String lastId = activityStack.get(index);
		Window newWindow = manager.startActivity(lastId, manager.getActivity(
				lastId).getIntent());
		newWindow.getDecorView().setAnimation(slideOutAnimation());
		setContentView(newWindow.getDecorView());
	}

	/**
	 * Only finishes the top child and never calls the default, so a back press at the root does
	 * nothing.
	 */
	@Override
	public void onBackPressed() {
		int size = activityStack.size();
		if (size > 1) {
			LocalActivityManager mLocalActivityManager = getLocalActivityManager();
			String lastId = activityStack.get(size - 1);
			Activity lastActivity = mLocalActivityManager.getActivity(lastId);
			lastActivity.finish();
		}
	}

	/**
	 * Back is consumed on key down and acted on at key up, so one press pops exactly one child.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(
				"com.vstl.mwbanken.First");
		// The overload that takes RECEIVER_NOT_EXPORTED exists only from API 33; it keeps the
		// receiver from getting broadcasts sent by other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(switchReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(switchReceiver, filter);
		}
		// The list must exist before pushActivity records the root id.
		if (activityStack == null) {
			activityStack = new ArrayList<String>();
		}
		pushActivity(
				"AccMenu",
				new Intent(this,
						com.lanvilix.MainActivity.class).putExtra("com.vstl.mbank.menuposition", 0));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the receiver does not outlive the group.
		unregisterReceiver(switchReceiver);
		super.onDestroy();

	}
}

/*
 * Keeps a stack of child activities in one container, using ids in activityStack and the
 * LocalActivityManager. The root is "TrnMenu", a MainActivity started with menu position 1. New
 * children slide in from the right, and a finished child is destroyed so the one beneath slides
 * back into view. The back key pops the top child but never the root.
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

public class ListViewGroup1 extends ActivityGroup {
	/**
	 * Ordered ids of running children; the last one is on screen and the first is the root.
	 */
	private ArrayList<String> activityStack;
	public static boolean isActive;

	/**
	 * Moves the view in from a full parent width to the right over 700 ms, accelerating.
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
	 * Moves the view out to a full parent width to the right over 600 ms.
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
	 * The id is stored only if the manager returned a window, so a failed start leaves the stack
	 * unchanged.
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
	 * Example: for [TrnMenu, A, B], B is destroyed and removed, and A is restarted from its stored
	 * intent and becomes the content. At [TrnMenu] the guard returns and nothing is destroyed.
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
		Window newWindow = manager.startActivity(lastId, manager.getActivity(lastId).getIntent());
		newWindow.getDecorView().setAnimation(slideOutAnimation());
		setContentView(newWindow.getDecorView());
	}

	/**
	 * Finishing the top child leads to finishFromChild; the group itself is never finished here.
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
	 * The down event is swallowed so that only the key-up below reacts to back.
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
		// Created before the root is pushed, since pushActivity appends to it.
		if (activityStack == null) {
			activityStack = new ArrayList<String>();
		}
		pushActivity("TrnMenu",
				new Intent(this, com.lanvilix.MainActivity.class).putExtra("com.vstl.mbank.menuposition", 1));
	}
}

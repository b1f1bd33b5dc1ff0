/*
 * Runs a background loop that, every 5 seconds, measures the time since updateLastActivity last
 * ran and, once that passes SessionActivity.idleTimeout, sends one broadcast with a fixed action
 * through the given context and ends. Callers keep the session alive by calling updateLastActivity
 * from other threads.
 */
package com.lanvilix;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IdleTimeoutThread extends Thread 
{
	private static final String TAG = IdleTimeoutThread.class.getName();
	private Context context ;
	/**
	 * Volatile so the loop sees times written by other threads.
	 */
	private volatile long lastActivityTime;
	private boolean stopped;

	public IdleTimeoutThread (Context context,long timeout) {
		this.context = context; 
		stopped = false;
	}

	public synchronized void updateLastActivity() {
		lastActivityTime = System.currentTimeMillis();
	}

	@Override
	public void run() {
		updateLastActivity ();
		do {
			long now = System.currentTimeMillis();
			long idleTime = now - lastActivityTime;

				Log.d(TAG, "Application is idle for " + idleTime +" ms "+ "Idle TimeOut Period is : " + SessionActivity.idleTimeout);

				try {
					Thread.sleep(5000);
				}
				catch (InterruptedException e) {
					Log.d(TAG, "Waiter interrupted!");
				}
	
				// idleTime was taken before the 5 s sleep, so the broadcast can come up to about
				// one sleep after the limit.
				if (idleTime > SessionActivity.idleTimeout) {
					stopped = true;
					Log.d(TAG, "Starting New Intent");
                    
					Intent intent = new Intent();
					intent.setAction("com.vstl.mwbanken.idleLogout");
					context.sendBroadcast(intent);	  
				}
		} 
		while (!stopped);
		Log.d(TAG, "Finishing Waiter thread");
	     	
	}
}

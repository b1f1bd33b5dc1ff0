/*
 * On process start, this sets SessionActivity.idleTimeout to 30 * 60 * 1000 = 1800000 ms. It then
 * creates and starts one IdleTimeoutThread with 60 * 60 * 1000 = 3600000 ms and keeps it in a
 * static field. resetInactivityTimer forwards to that thread, so it depends on onCreate having run
 * first, because until then inactivityTimer is null.
 */
package com.lanvilix;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

public class ControlApplication extends Application {

    public static IdleTimeoutThread inactivityTimer;
    
    public static void resetInactivityTimer() {
    
        ControlApplication.inactivityTimer.updateLastActivity();
    
    }
    
    public static Context appContext;
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Inactivity control
        
        SessionActivity.idleTimeout = 30 * 60 * 1000;
        ControlApplication.inactivityTimer = new IdleTimeoutThread(getApplicationContext(), 60 * 60 * 1000);
        ControlApplication.inactivityTimer.start(); 
    }
    
    @Override
    @SuppressLint("Override")
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        
    }
}

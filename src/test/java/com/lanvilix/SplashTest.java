package com.lanvilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import bankservice.BankService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(AppTestRunner.class)
public class SplashTest {
    private Application app;
    private BankService bank;

    @Before
    public void setUp() throws Exception {
        bank = TestBank.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(new Splash().requiredPermissions);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** Starts Splash as a phone does and returns the screen it goes on to after the bank's reply and a location fix. */
    private Intent startSplash() throws Exception {
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        Splash splash = controller.get();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        TestBank.await(() -> !shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty() );
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-1.2864);
        fix.setLongitude(36.8172);
        shadowOf(locations).simulateLocation(fix);
        TestBank.await(() -> splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void anUnboundDeviceGoesToDeviceBinding() throws Exception {
        Intent next = startSplash();
        assertEquals(LoginActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("1", PreferenceHelper.getString2(app, "SMSCHECK", ""));
    }

    @Test
    public void aDeviceBoundToItsUserGoesToSignIn() throws Exception {
        Map<String, String> user = bank.bank().find("user", "loginid", "JWANJIRU");
        user.put("device", "5a1b2c3d4e5f607115/12/2026");
        PreferenceHelper.putString2(app, SessionActivity.deviceBindUserIdOldKey, user.get("userid"));
        PreferenceHelper.putString2(app, SessionActivity.deviceBindMobNoKey, user.get("mobile"));
        Intent next = startSplash();
        assertEquals(loginnew.class.getName(), next.getComponent().getClassName());
        assertEquals("JWANJIRU", PreferenceHelper.getString2(app, SessionActivity.deviceBindUserIdKey, ""));
        assertEquals("10001", SessionActivity.currentUserId);
    }

    @Test
    public void anOlderAppVersionIsAskedToUpdate() throws Exception {
        bank.bank().all("bank").get(0).put("latestversion", "1.1");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        TestBank.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(update).getMessage().toString().contains("update to version 1.1"));
        update.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestBank.await(() -> splash.isFinishing());
    }
}

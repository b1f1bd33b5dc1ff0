package com.lanvilix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import androidkeystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.security.Security;

/** Sign-in with a fingerprint on a bound device whose MPIN was stored for it. */
@RunWith(AppTestRunner.class)
public class FingerprintSignInTest {

    @Test
    public void aMatchingFingerprintSignsInWithTheStoredMpin() throws Exception {
        TestBank.start();
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        Application app = RuntimeEnvironment.getApplication();
        TestBank.bindDevice("JWANJIRU");
        PreferenceHelper.putString2(app, "FINGERPRINTENABLE", "1");
        PreferenceHelper.putString2(app, SessionActivity.mPinEncryptedKey, SessionActivity.xorEncodeBase64("1234"));
        FingerprintManager fingerprints = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);

        loginnew screen = Robolectric.buildActivity(loginnew.class, TestBank.startSplash()).setup().get();
        screen.findViewById(R.id.secuView1Login).performClick();
        sensor.authenticationSucceeds();
        TestBank.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(index.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}

package com.lanvilix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Sign-in with a fingerprint on a bound device whose MPIN was stored for it. */
@RunWith(AppTestRunner.class)
public class FingerprintSignInTest {

    @Test
    public void aMatchingFingerprintSignsInWithTheStoredMpin() throws Exception {
        TestBank.start();
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), SessionActivity.mPinEncryptedKey, SessionActivity.xorEncodeBase64("1234"));
        assertEquals(true, TestBank.fingerprintSignsIn());
    }
}

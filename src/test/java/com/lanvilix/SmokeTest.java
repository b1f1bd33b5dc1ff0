package com.lanvilix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        assertEquals("Bank name", RuntimeEnvironment.getApplication().getString(R.string.bank_name));
        assertEquals(ControlApplication.class, RuntimeEnvironment.getApplication().getClass());
    }
}

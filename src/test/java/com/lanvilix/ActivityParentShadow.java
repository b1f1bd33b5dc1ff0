package com.lanvilix;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's Activity shadow, except that getParent() also returns the parent that a real
 * launch recorded: the ActivityGroup (ListViewGroupN) whose LocalActivityManager started the
 * screen. Robolectric's own getParent() knows only a parent set through setParent.
 */
@Implements(Activity.class)
public class ActivityParentShadow extends ShadowActivity {

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : ReflectionHelpers.getField(realActivity, "mParent");
    }
}

/*
 * Saves SharedPreferences edits with Editor.apply when reflection finds it, and with commit
 * otherwise. The lookup runs once at class load and is cached in a static field.
 */
package com.lanvilix;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EditorApplier {

    private static final Method applyMethod = findApplyMethod();

    /**
     * calls editor.apply if available
     */
    public static void applyEditor(SharedPreferences.Editor editor) {
        if (applyMethod != null) {
            try {
                applyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException e) {
                // ignore
            } catch (IllegalAccessException e) {
                // ignore
            }
        }
        // Reached when apply is missing or its invocation threw, so the edit is still written.
        editor.commit();
    }

    private static Method findApplyMethod() {
        try {
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}

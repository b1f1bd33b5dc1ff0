package com.lanvilix;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
	public static final String PREFERENCE_FILE_NAME = "PEOPLE_PREFERENCES";

    public static String getString2(Context cxt, String key, String defaultValue)
    {
        SharedPreferences settings = getPrefs(cxt);
        return settings.getString(key, defaultValue);
    }
    public static void putString2(Context cxt, String key, String value)
    {
        SharedPreferences.Editor editor = getEditor (cxt);
        EditorApplier.applyEditor(editor.putString(key, value));
    }

    public static SharedPreferences.Editor getEditor(Context cxt) 
    {
        SharedPreferences settings = getPrefs(cxt);
        return settings.edit();
    }

    /**
     * Returns null for a null context, so getString2 and getEditor then throw
     * NullPointerException.
     */
    public static SharedPreferences getPrefs(Context cxt) 
    {
		if (cxt != null)
		{
			// Every value goes to one app-private file, "PEOPLE_PREFERENCES".
			SharedPreferences settings = cxt.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
			return settings;
		}
		else
			return null;
       
    }
}

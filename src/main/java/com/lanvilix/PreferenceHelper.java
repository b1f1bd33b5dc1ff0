package com.lanvilix;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
	public static final String PREFERENCE_FILE_NAME = "PEOPLE_PREFERENCES";

    public static String getString(Context cxt, String key, String defaultValue)
    {
        SharedPreferences settings = getPrefs(cxt);
        return settings.getString(key, defaultValue);
    }
    public static void putString(Context cxt, String key, String value)
    {
        SharedPreferences.Editor editor = getEditor (cxt);
        EditorApplier.applyEditor(editor.putString(key, value));
    }

    /** The setting that points the services the code gives a fixed address for at another machine. */
    public static final String SERVICE_ADDRESS_KEY = "SERVICEADDRESS";

    /**
     * The address that the code gives for a service ("https://203.0.113.13/..."), with its scheme
     * and host replaced by the SERVICEADDRESS setting where one is stored: the address of the
     * bank's service on the machine the app runs against. Without it, the code's own address.
     */
    public static String serviceUrl(Context cxt, String url)
    {
        int hostEnd = url.indexOf('/', url.indexOf("//") + 2);
        return getString(cxt, SERVICE_ADDRESS_KEY, url.substring(0, hostEnd)) + url.substring(hostEnd);
    }

    public static SharedPreferences.Editor getEditor(Context cxt) 
    {
        SharedPreferences settings = getPrefs(cxt);
        return settings.edit();
    }

    /**
     * Returns null for a null context, so getString and getEditor then throw
     * NullPointerException.
     */
    public static SharedPreferences getPrefs(Context cxt) 
    {
		if (cxt != null)
		{
			// Every value goes to one app-private file, "PEOPLE_PREFERENCES".
			return cxt.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		}
		else
			return null;
       
    }
}

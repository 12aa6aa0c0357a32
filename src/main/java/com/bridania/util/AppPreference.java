/*
 * Static access to one private SharedPreferences file named Constant.PROJECT_NAME. Every method
 * goes through the static field, which stays null until SetPref, so earlier calls throw
 * NullPointerException. Writes use apply: readable at once, saved to disk in the background.
 */
package com.bridania.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridania.constant.Constant;

/**
 * The app's preferences; SetPref must run before any other call.
 */
public class AppPreference {

    private static SharedPreferences preferences;

    public static void SetPref(Context context) {
        preferences = context.getSharedPreferences(Constant.PROJECT_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Any int under any key; the name does not limit its use.
     */
    public static int getVersion(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static void setVersion(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Same as setBoolean, so getBoolean reads the value back.
     */
    public static void setUpdated(String key, boolean value) {
        setBoolean(key, value);
    }
}

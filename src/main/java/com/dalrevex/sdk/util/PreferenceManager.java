/*
 * Stores settings in the private SharedPreferences file "settings" of the application context,
 * looked up anew on every call and reached through one eager shared instance. setValue picks the
 * typed put from the value's runtime class and removes the key for null. getValue reads the whole
 * map and casts the entry to whatever the caller expects.
 */
package com.dalrevex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarero.otdr.MyApplication;

/** Key-value settings in the app's SharedPreferences; values come back with the type they were stored with. */
public class PreferenceManager {
    private static final PreferenceManager instance = new PreferenceManager();

    public static PreferenceManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return MyApplication.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** The stored value, or "" when the key is unset. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(String key) {
        // An unset or null key yields the String "" whatever T is. The cast to T is unchecked, so
        // a type mismatch surfaces as ClassCastException where the caller assigns the result.
        Object value = key == null ? null : prefs().getAll().get(key);
        return (T) (value == null ? "" : value);
    }

    public void setValue(String key, Object value) {
        if (key == null) return;
        SharedPreferences.Editor editor = prefs().edit();
        // Types not listed fall to putString, so a Double 1.5 is stored as the String "1.5" and
        // later read back as a String.
        if (value == null) editor.remove(key);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, value.toString());
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following getValue already sees the new value.
        editor.apply();
    }
}

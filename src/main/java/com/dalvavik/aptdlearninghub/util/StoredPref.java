/*
 * Wraps the default shared preferences to read the stored user id as an int; getInstance builds a
 * new wrapper on every call.
 */
package com.dalvavik.aptdlearninghub.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Reads the signed-in user's id from the default shared preferences. */
public class StoredPref {

    private final SharedPreferences preferences;

    private StoredPref(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static StoredPref getInstance(Context context) {
        return new StoredPref(context);
    }

    public int getUserID() {
        // The id is stored as a string. When it is absent this yields -1, and a stored non-numeric
        // string makes parseInt throw NumberFormatException.
        return Integer.parseInt(preferences.getString("USERID", "-1"));
    }
}

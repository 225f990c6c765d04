/*
 * Keeps session values as strings in the private "session" shared-preferences file. Writes are
 * synchronous through commit, and reads return an empty string for a missing key.
 */
package com.qualaren.dt02.jungleeapp;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    public SharedPreferences.Editor editor;

    public void setPreferences(Context context, String key, String value) {
        editor = context.getSharedPreferences("session", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void setUser(Context context, String key, String value) {
        setPreferences(context, key, value);
    }

    public String getUser(Context context, String key) {
        return context.getSharedPreferences("session", Context.MODE_PRIVATE).getString(key, "");
    }
}

/*
 * Persists an ordered list of string keys as one JSON array string in a private SharedPreferences
 * file, through a lazily created process-wide singleton. Saving null removes the stored value, so
 * the next load returns null again. Otherwise loading rebuilds the list in its saved order.
 */
package com.bravimex.smartassist.features.upgrade.core.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app keys last served by /jwt/apk, in order, in the preferences "upgrade_app_keys".
 */
public class AppKeyStore {
    private static AppKeyStore instance;
    private SharedPreferences prefs;

    private AppKeyStore(Context context) {
        // The application context is used, so the singleton holds no reference to the caller's
        // activity.
        prefs = context.getApplicationContext().getSharedPreferences("upgrade_app_keys", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context of any
     * later call is ignored.
     */
    public static synchronized AppKeyStore getInstance(Context context) {
        if (instance == null) {
            instance = new AppKeyStore(context);
        }
        return instance;
    }

    public void saveAppKeys(List<String> keys) {
        // apply writes asynchronously and returns before the data reaches disk; an empty list is
        // stored as [].
        prefs.edit().putString("app_keys", keys == null ? null : new JSONArray(keys).toString()).apply();
    }

    /**
     * Null when nothing was saved yet.
     */
    public List<String> loadAppKeys() {
        String saved = prefs.getString("app_keys", null);
        if (saved == null) {
            return null;
        }
        List<String> keys = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                keys.add(array.getString(i));
            }
        } catch (JSONException e) {
            // On malformed JSON, the keys parsed before the failure are still returned, not null.
            e.printStackTrace();
        }
        return keys;
    }
}

/*
 * Process-wide holder for one private SharedPreferences file. The constructor registers the object
 * as the static instance and init opens the file, so both must run, in that order, before any read
 * or write. Building a new one replaces the instance, and AppTest does this for every test. Writes
 * use apply, so a value can be read back at once while the disk write finishes in the background.
 */
package com.zenrerex.nuovosmarthome.Utills;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store kept in SharedPreferences, so values outlive the app. SplashScreenActivity
 * creates and inits it; every other class calls getInstance(). A key never stored reads as "".
 */
public class SharedStorage {
    private static SharedStorage instance;
    private SharedPreferences preferences;

    public SharedStorage(Context context) {
        instance = this;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("iot_storage", Context.MODE_PRIVATE);
    }

    public static SharedStorage getInstance() {
        return instance;
    }

    public String getStorage(String key) {
        return preferences.getString(key, "");
    }

    public void postStorage(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}

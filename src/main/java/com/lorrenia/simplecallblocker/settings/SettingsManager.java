/*
 * Reads and writes two boolean switches in a private preferences file named "settings", with one
 * getter and setter per switch.
 */
package com.lorrenia.simplecallblocker.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's two switches, kept in the app's shared preferences; both are on until turned off.
 */
public class SettingsManager {
    private static final String PREFERENCES_NAME = "settings";
    private static final String KEY_ENABLE_BLOCKING = "enable_blocking";
    private static final String KEY_SHOW_NOTIFICATION = "show_notification";
    private final SharedPreferences preferences;

    public SettingsManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean isEnableBlocking() {
        return preferences.getBoolean(KEY_ENABLE_BLOCKING, true);
    }

    public void setEnableBlocking(boolean enable) {
        // apply updates the in-memory values at once and writes to disk in the background. A read
        // straight after it already sees the new value.
        preferences.edit().putBoolean(KEY_ENABLE_BLOCKING, enable).apply();
    }

    public boolean isShowNotification() {
        return preferences.getBoolean(KEY_SHOW_NOTIFICATION, true);
    }

    public void setShowNotification(boolean show) {
        preferences.edit().putBoolean(KEY_SHOW_NOTIFICATION, show).apply();
    }
}

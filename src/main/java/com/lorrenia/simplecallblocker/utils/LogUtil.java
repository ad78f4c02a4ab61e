/*
 * Forwards a tag and message to Android's error log.
 */
package com.lorrenia.simplecallblocker.utils;

import android.util.Log;

public class LogUtil {
    public static void LogError(String tag, String message) {
        Log.e(tag, message);
    }
}

/*
 * Writes debug and error messages to logcat under the single tag "otdr". String.valueOf turns a
 * null message into the text "null".
 */
package com.dalrevex.sdk.util;

import android.util.Log;

public class LogcatUtil {
    private static final String TAG = "otdr";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

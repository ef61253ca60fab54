package com.dalrevex.sdk;

import android.content.Context;
import android.widget.Toast;

import java.util.regex.Pattern;

public class Utils {
    private static final Pattern FILE_NAME_ILLEGAL = Pattern.compile("[\\\\/:*?\"<>|\\x00-\\x1F]");

    /** True when the text holds a character that a file name may not contain. */
    public static boolean compileExChar(String text) {
        return FILE_NAME_ILLEGAL.matcher(text).find();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}

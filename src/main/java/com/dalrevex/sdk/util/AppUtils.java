/*
 * Reads the app's versionName from the PackageManager entry for its own package. Returns an empty
 * string when the name is null or the lookup throws.
 */
package com.dalrevex.sdk.util;

import android.content.Context;

public class AppUtils {
    /** The app's versionName, "" when unknown. */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}

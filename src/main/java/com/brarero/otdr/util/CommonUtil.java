/*
 * Thin text checks: three of them forward to the SDK's CommonUtil, and the String isEmpty is done
 * here.
 */
package com.brarero.otdr.util;

import android.widget.EditText;

public class CommonUtil {
    public static boolean isEmpty(EditText editText) {
        return com.dalrevex.sdk.util.CommonUtil.isEmpty(editText);
    }

    public static boolean isEmpty(String text) {
        // Null, "" and whitespace-only text such as "  " all count as empty.
        return text == null || text.trim().isEmpty();
    }

    public static boolean isIpAddress(String text) {
        return com.dalrevex.sdk.util.CommonUtil.isIpAddress(text);
    }

    public static boolean isNetworkDomain(String text) {
        return com.dalrevex.sdk.util.CommonUtil.isDomainName(text);
    }
}

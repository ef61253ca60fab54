/*
 * Checks text from address fields: IPv4 dotted quads, DNS-style host names, either of the two, and
 * blank EditText boxes. Each String check trims surrounding whitespace first and returns false for
 * null.
 */
package com.dalrevex.sdk.util;

import android.widget.EditText;

import java.util.regex.Pattern;

public class CommonUtil {
    /**
     * Each octet alternative matches 0 to 255 with no leading zero, so "10" and "250" pass while
     * "010" and "256" fail.
     */
    private static final Pattern IP = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    /**
     * Requires one or more dot-ended labels of 1 to 63 letters, digits or inner hyphens, then a
     * final label of 2 to 63 letters. So "a-b.com" passes, while "localhost" (no dot) and
     * "host.123" fail.
     */
    private static final Pattern DOMAIN = Pattern.compile(
            "^([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,63}$");

    public static boolean isIpAddress(String text) {
        return text != null && IP.matcher(text.trim()).matches();
    }

    public static boolean isDomainName(String text) {
        return text != null && !isIpAddress(text) && DOMAIN.matcher(text.trim()).matches();
    }

    public static boolean isIpAddressOrDomainName(String text) {
        return isIpAddress(text) || isDomainName(text);
    }

    /** True when the box holds nothing but blanks. */
    public static boolean isEmpty(EditText editText) {
        return editText.getText() == null || editText.getText().toString().trim().isEmpty();
    }
}

package com.dalrevex.sdk.constant;

import com.dalrevex.sdk.util.PreferenceManager;

/**
 * Setting keys of the network module link and the firmware list, with their defaults, in one place.
 */
public class SettingKeys {
    public static final String SERVICE_HOST = "service_host";
    public static final String DEFAULT_SERVICE_HOST = "127.0.0.1";
    public static final String SERVICE_PORT = "service_port";
    public static final String DEFAULT_SERVICE_PORT = "6000";
    public static final String FIRMWARE_URL = "firmware_url";
    public static final String DEFAULT_FIRMWARE_URL = "https://firmware.example/firmware/raw/master//device_firmware.xml";

    /** The stored value, or def when it is unset (""). */
    public static String get(String key, String def) {
        Object value = PreferenceManager.getInstance().getValue(key);
        return value == null || "".equals(value.toString()) ? def : value.toString();
    }
}

package com.brarero.otdr.module.wifi.list;

import android.content.Context;

/** Helper kept by WifiActivity; the Wi-Fi work itself goes through WifiOperation. */
public class WifiUtils {
    private final Context context;

    public WifiUtils(Context context) {
        this.context = context;
    }
}

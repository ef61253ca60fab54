package com.brarero.otdr.module.wifi.list;

import android.content.Context;

/** Kept by WifiActivity; the Wi-Fi work itself goes through WifiOperation. */
public class WifiUtils {

    public WifiUtils(Context context) {
    }
}

package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.service.Wire;
import com.dalrevex.sdk.service.signal.BaseSignal;

/**
 * Joins a Wi-Fi network (key NONE / WPA / EAP). Code 103; reply OK,<address>, AUTHFAIL, DHCPFAIL or
 * FAIL,<reason>.
 */
public class WifiConnectSignal extends BaseSignal {
    public static final int CODE = 103;
    private String ssid;
    private String password;
    private String key;

    public WifiConnectSignal(String ssid, String password, String key) {
        this.ssid = ssid;
        this.password = password;
        this.key = key;
    }

    @Override
    public int getCode() {
        return CODE;
    }

    @Override
    public String getArgs() {
        return Wire.encode(this);
    }
}

/*
 * Sends a static IPv4 setup under code 113. getArgs hands the whole signal to Wire.encode, so the
 * five private strings become "ip=...;mask=..." pairs while the static CODE is skipped and a null
 * field is left out of the line.
 */
package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.service.Wire;
import com.dalrevex.sdk.service.signal.BaseSignal;

/** Sets a static IPv4 configuration on the wired port. Code 113; reply OK or FAIL,<reason>. */
public class StaticIpSignal extends BaseSignal {
    public static final int CODE = 113;
    private String ip;
    private String mask;
    private String gateway;
    private String dns;
    private String dns2;

    public StaticIpSignal(String ip, String mask, String gateway, String dns, String dns2) {
        this.ip = ip;
        this.mask = mask;
        this.gateway = gateway;
        this.dns = dns;
        this.dns2 = dns2;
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

/*
 * Carries the DeviceInfo that GetDeviceInfoSignal.parseReply decodes from the reply payload; set
 * once, read via the getter.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.pojo.onutest.DeviceInfo;

/** Reply to GetDeviceInfoSignal. */
public class GetDeviceInfoReply {
    private final DeviceInfo deviceInfo;

    public GetDeviceInfoReply(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}

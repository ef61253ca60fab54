/*
 * Asks under code 60 with no arguments, since getArgs keeps BaseSignal's empty text. parseReply
 * strips the "CMD:60," prefix and decodes the remaining pairs into a DeviceInfo wrapped in
 * GetDeviceInfoReply.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.pojo.onutest.DeviceInfo;
import com.dalrevex.sdk.service.Wire;
import com.dalrevex.sdk.service.replys.cmd.GetDeviceInfoReply;
import com.dalrevex.sdk.service.signal.BaseSignal;

/** Reads the ONU's identity; reply payload: a DeviceInfo. */
public class GetDeviceInfoSignal extends BaseSignal {
    public static final int CODE = 60;

    @Override
    public int getCode() {
        return CODE;
    }

    @Override
    public Object parseReply(String line) {
        return new GetDeviceInfoReply(Wire.decode(Wire.payload(line), DeviceInfo.class));
    }
}

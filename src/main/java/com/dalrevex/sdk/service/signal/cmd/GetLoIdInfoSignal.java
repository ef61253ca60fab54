/*
 * Asks under code 62 with no arguments. parseReply strips the "CMD:62," prefix and decodes the
 * remaining pairs into a LoIdInfo wrapped in GetLoIdInfoReply.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.pojo.onutest.LoIdInfo;
import com.dalrevex.sdk.service.Wire;
import com.dalrevex.sdk.service.replys.cmd.GetLoIdInfoReply;
import com.dalrevex.sdk.service.signal.BaseSignal;

/** Reads the ONU's LOID, SN and MAC; reply payload: a LoIdInfo. */
public class GetLoIdInfoSignal extends BaseSignal {
    public static final int CODE = 62;

    @Override
    public int getCode() {
        return CODE;
    }

    @Override
    public Object parseReply(String line) {
        return new GetLoIdInfoReply(Wire.decode(Wire.payload(line), LoIdInfo.class));
    }
}

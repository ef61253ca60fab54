/*
 * Requests the WAN configs under code 66 with no arguments. parseReply splits the payload on "|"
 * and decodes each item into a WanConfigInfo, wrapped in NewGetWanConfigInfoReply.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.service.Wire;
import com.dalrevex.sdk.service.replys.news.NewGetWanConfigInfoReply;
import com.dalrevex.sdk.service.signal.BaseSignal;

/** Reads the ONU's WAN configs; reply payload: a list of WanConfigInfo. */
public class GetWanConfigInfoSignal extends BaseSignal {
    public static final int CODE = 66;

    @Override
    public int getCode() {
        return CODE;
    }

    @Override
    public Object parseReply(String line) {
        return new NewGetWanConfigInfoReply(Wire.decodeList(Wire.payload(line), WanConfigInfo.class));
    }
}

package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.pojo.onutest.ConnectWanInfo;
import com.dalrevex.sdk.pojo.onutest.WanInfo;
import com.dalrevex.sdk.service.Wire;
import com.dalrevex.sdk.service.replys.cmd.GetWanStatusReply;
import com.dalrevex.sdk.service.signal.BaseSignal;

/** Reads the status of the ONU's WAN connections; reply payload: a list of ConnectWanInfo. */
public class GetWanStatusSignal extends BaseSignal {
    public static final int CODE = 64;

    @Override
    public int getCode() {
        return CODE;
    }

    @Override
    public Object parseReply(String line) {
        return new GetWanStatusReply(new WanInfo(Wire.decodeList(Wire.payload(line), ConnectWanInfo.class)));
    }
}

package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.service.Wire;
import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.signal.BaseSignal;

/** Fetches the routing table: one "CMD:44,<row>" per row; each a StringReply of the row and its line end (RouteTestActivity shows it as is). */
public class GetRouteSignal extends BaseSignal {
    @Override
    public int getCode() {
        return CmdMessage.MSG_ROUTE_GET.getValue();
    }

    @Override
    public Object parseReply(String line) {
        return new StringReply(Wire.payload(line) + "\n");
    }
}

package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.signal.BaseSignal;

/** Fetches the traceroute output gathered since the last get: lines "CMD:41,<line>", the last "CMD:41,END"; each a StringReply with its line end. */
public class GetTraceRouteSignal extends BaseSignal {
    @Override
    public int getCode() {
        return CmdMessage.MSG_TRACEROUTE_GET.getValue();
    }

    @Override
    public Object parseReply(String line) {
        return new StringReply(line + "\n");
    }
}

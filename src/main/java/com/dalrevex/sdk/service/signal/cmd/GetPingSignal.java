package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.signal.BaseSignal;

/** Fetches the ping output gathered since the last get: lines "CMD:39,<line>", each a StringReply with its line end; the summary line holds "max". */
public class GetPingSignal extends BaseSignal {
    @Override
    public int getCode() {
        return CmdMessage.MSG_PING_GET.getValue();
    }

    @Override
    public Object parseReply(String line) {
        return new StringReply(line + "\n");
    }
}

package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.signal.BaseSignal;

/** Fetches the ifconfig output: lines "CMD:46,<line>", the last "CMD:46,END"; each a StringReply with its line end. */
public class GetIfConfigSignal extends BaseSignal {
    @Override
    public int getCode() {
        return CmdMessage.MSG_IFCONFIG_GET.getValue();
    }

    @Override
    public Object parseReply(String line) {
        return new StringReply(line + "\n");
    }
}

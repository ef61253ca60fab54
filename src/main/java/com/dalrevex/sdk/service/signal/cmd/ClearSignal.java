package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.service.signal.BaseSignal;

/** Drops the output the module still holds for this client and stops its running ping / traceroute; no reply. */
public class ClearSignal extends BaseSignal {
    @Override
    public int getCode() {
        return CmdMessage.MSG_CLEAR.getValue();
    }
}

/*
 * Asks the instrument to start an ifconfig run under the CmdMessage.MSG_IFCONFIG_START code, and
 * getArgs is not overridden here. parseReply ignores the line and returns a new
 * StartIfConfigReply, so the INFO value is not checked.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.service.replys.cmd.StartIfConfigReply;
import com.dalrevex.sdk.service.signal.BaseSignal;

/** Starts ifconfig; reply "CMD:43,INFO:0". Output comes with GetIfConfigSignal. */
public class StartIfConfigSignal extends BaseSignal {
    @Override
    public int getCode() {
        return CmdMessage.MSG_IFCONFIG_START.getValue();
    }

    @Override
    public Object parseReply(String line) {
        return new StartIfConfigReply();
    }
}

/*
 * Sends the CmdMessage.MSG_TRACEROUTE_START command with the host string as its whole argument.
 * parseReply discards the line and returns a new StartTraceRouteReply.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.service.replys.cmd.StartTraceRouteReply;
import com.dalrevex.sdk.service.signal.BaseSignal;

/** Starts a traceroute: args the host; reply "CMD:40,INFO:0". Output comes with GetTraceRouteSignal. */
public class StartTraceRouteSignal extends BaseSignal {
    private final String host;

    public StartTraceRouteSignal(String host) {
        this.host = host;
    }

    @Override
    public int getCode() {
        return CmdMessage.MSG_TRACEROUTE_START.getValue();
    }

    @Override
    public String getArgs() {
        // The host is sent as given, because no trimming or checking happens here.
        return host;
    }

    @Override
    public Object parseReply(String line) {
        return new StartTraceRouteReply();
    }
}

/*
 * Holds a ping target, a repeat count and an optional WAN interface name, and joins them into the
 * argument string for the CmdMessage.MSG_PING_START command. parseReply does not read the line and
 * returns a new StartPingReply each time.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.service.replys.cmd.StartPingReply;
import com.dalrevex.sdk.service.signal.BaseSignal;

/** Starts a ping run: args "ip,count[,interface]"; reply "CMD:38,INFO:0". Output comes with GetPingSignal. */
public class StartPingSignal extends BaseSignal {
    private final String ip;
    private final String wan;
    private final int count;

    public StartPingSignal(String ip, int count) {
        // The two-argument form leaves wan null, so no interface field is sent.
        this(ip, null, count);
    }

    public StartPingSignal(String ip, String wan, int count) {
        this.ip = ip;
        this.wan = wan;
        this.count = count;
    }

    @Override
    public int getCode() {
        return CmdMessage.MSG_PING_START.getValue();
    }

    @Override
    public String getArgs() {
        return ip + "," + count + (wan == null || wan.isEmpty() ? "" : "," + wan);
    }

    @Override
    public Object parseReply(String line) {
        return new StartPingReply();
    }
}

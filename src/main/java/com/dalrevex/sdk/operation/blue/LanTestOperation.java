/*
 * Pings one address from the network module with a fixed count of 10 through PollingOperation,
 * forwarding each output piece to backMsg.
 */
package com.dalrevex.sdk.operation.blue;

import com.dalrevex.sdk.service.replys.cmd.StartPingReply;
import com.dalrevex.sdk.service.signal.BaseSignal;
import com.dalrevex.sdk.service.signal.cmd.GetPingSignal;
import com.dalrevex.sdk.service.signal.cmd.StartPingSignal;

/** Ping through the network module (38 start, 39 get); output goes to backMsg line by line. */
public class LanTestOperation extends PollingOperation {
    private static final int COUNT = 10;
    private LanTestBackCall backCall;

    public void setLanTestBackCall(LanTestBackCall backCall) {
        this.backCall = backCall;
    }

    public void start(Ping ping) {
        // The end mark "max" makes polling stop at the first piece that contains that text, as
        // well as at END.
        begin(new StartPingSignal(ping.address, COUNT), StartPingReply.class, "max");
    }

    @Override
    protected BaseSignal newGetSignal() {
        // PollingOperation takes its code to match "CMD:<code>," lines, and sends a fresh one on
        // each poll.
        return new GetPingSignal();
    }

    @Override
    protected void output(String text) {
        if (backCall != null) {
            backCall.backMsg(text);
        }
    }

    public static class Ping {
        public String address;
    }

    public interface LanTestBackCall {
        void backMsg(String str);
    }
}

/*
 * Starts a traceroute to an address through PollingOperation.begin with the start signal and its
 * reply class, and returns a new GetTraceRouteSignal each time newGetSignal is called. Text handed
 * to output goes to the callback's backMsg, or is dropped while no callback is set.
 */
package com.dalrevex.sdk.operation.blue;

import com.dalrevex.sdk.service.replys.cmd.StartTraceRouteReply;
import com.dalrevex.sdk.service.signal.BaseSignal;
import com.dalrevex.sdk.service.signal.cmd.GetTraceRouteSignal;
import com.dalrevex.sdk.service.signal.cmd.StartTraceRouteSignal;

/** Traceroute through the network module (40 start, 41 get); output goes to backMsg. */
public class TracerouteOperation extends PollingOperation {
    private TracerouteCallBack callBack;

    public void setTracerouteCallBack(TracerouteCallBack callBack) {
        this.callBack = callBack;
    }

    public void tracerouteOperation(String address) {
        begin(new StartTraceRouteSignal(address), StartTraceRouteReply.class, null);
    }

    @Override
    protected BaseSignal newGetSignal() {
        return new GetTraceRouteSignal();
    }

    @Override
    protected void output(String text) {
        if (callBack != null) {
            callBack.backMsg(text);
        }
    }

    public interface TracerouteCallBack {
        void backMsg(String msg);
    }
}

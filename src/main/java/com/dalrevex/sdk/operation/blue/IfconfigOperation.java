/*
 * Runs ifconfig on the network module through PollingOperation: the start signal goes out once,
 * then GetIfConfigSignal is polled and each output piece goes to backMsg.
 */
package com.dalrevex.sdk.operation.blue;

import com.dalrevex.sdk.service.replys.cmd.StartIfConfigReply;
import com.dalrevex.sdk.service.signal.BaseSignal;
import com.dalrevex.sdk.service.signal.cmd.GetIfConfigSignal;
import com.dalrevex.sdk.service.signal.cmd.StartIfConfigSignal;

/** ifconfig on the network module (43 start, 46 get); output goes to backMsg. */
public class IfconfigOperation extends PollingOperation {
    private IfconfigCallBack callBack;

    public void setIfconfigCallBack(IfconfigCallBack callBack) {
        this.callBack = callBack;
    }

    public void ifconfig() {
        // With no end mark, polling stops only when a piece ends with END, or on stop() or
        // close().
        begin(new StartIfConfigSignal(), StartIfConfigReply.class, null);
    }

    @Override
    protected BaseSignal newGetSignal() {
        return new GetIfConfigSignal();
    }

    @Override
    protected void output(String text) {
        if (callBack != null) {
            callBack.backMsg(text);
        }
    }

    public interface IfconfigCallBack {
        void backMsg(String msg);
    }
}

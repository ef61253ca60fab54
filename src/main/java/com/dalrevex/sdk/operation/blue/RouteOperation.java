/*
 * Asks the module for its routing table and forwards each text reply to backMsg.
 */
package com.dalrevex.sdk.operation.blue;

import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.signal.cmd.GetRouteSignal;

/**
 * The module's routing table (code 44); each row GetRouteSignal hands over goes to backMsg.
 */
public class RouteOperation extends ServiceOperation {
    private RouteCallBack callBack;

    public void setRouteCallBack(RouteCallBack callBack) {
        this.callBack = callBack;
    }

    public void route() {
        send(new GetRouteSignal());
    }

    @Override
    protected void onReply(Object reply) {
        // Overrides the Object form, so every StringReply reaching this handler is passed on
        // whole, without ServiceOperation's "CMD:<code>," parsing.
        if (callBack == null || !(reply instanceof StringReply)) {
            return;
        }
        // Trailing whitespace is cut and one line break added; blank replies are dropped.
        String text = ((StringReply) reply).getData().replaceAll("\\s+$", "");
        if (!text.isEmpty()) {
            callBack.backMsg(text + "\n");
        }
    }

    public interface RouteCallBack {
        void backMsg(String msg);
    }
}

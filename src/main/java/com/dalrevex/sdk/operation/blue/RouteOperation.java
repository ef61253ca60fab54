package com.dalrevex.sdk.operation.blue;

import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.signal.cmd.GetRouteSignal;

/**
 * The module's routing table (code 44); each reply's text goes to backMsg, prefix and END removed
 * (GetRouteSignal already hands its rows over without the "CMD:44," prefix).
 */
public class RouteOperation extends ServiceOperation {
    private RouteCallBack callBack;
    private String prefix;

    public void setRouteCallBack(RouteCallBack callBack) {
        this.callBack = callBack;
    }

    public void route() {
        GetRouteSignal signal = new GetRouteSignal();
        prefix = "CMD:" + signal.getCode() + ",";
        send(signal);
    }

    @Override
    protected void onReply(Object reply) {
        if (callBack == null || prefix == null || !(reply instanceof StringReply)) {
            return;
        }
        String data = ((StringReply) reply).getData();
        if (data == null || data.startsWith("CMD:") && !data.startsWith(prefix)) {
            return;
        }
        String text = data.replace(prefix, "").replace("INFO:0", "").replaceAll("\\s+$", "");
        if (text.endsWith("END")) {
            text = text.substring(0, text.length() - 3).replaceAll("\\s+$", "");
        }
        if (!text.trim().isEmpty()) {
            callBack.backMsg(text + "\n");
        }
    }

    public interface RouteCallBack {
        void backMsg(String msg);
    }
}

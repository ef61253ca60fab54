/*
 * Asks under code 68 to remove one WAN config and turns the answer into a
 * NewDeleteWanConfigInfoReply.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.service.Wire;
import com.dalrevex.sdk.service.replys.news.NewDeleteWanConfigInfoReply;
import com.dalrevex.sdk.service.signal.BaseSignal;

/** Deletes the WAN config of the given name; reply payload: a RetObject. */
public class DeleteWanConfigInfoSignal extends BaseSignal {
    public static final int CODE = 68;
    private final WanConfigInfo wanConfigInfo;

    public DeleteWanConfigInfoSignal(WanConfigInfo wanConfigInfo) {
        this.wanConfigInfo = wanConfigInfo;
    }

    @Override
    public String getArgs() {
        // Only the name is sent, as a single scalar value: for a String name, "wan 1" goes out as
        // "wan+1". A null wanConfigInfo throws NullPointerException here.
        return Wire.encode(wanConfigInfo.getName());
    }

    @Override
    public int getCode() {
        return CODE;
    }

    @Override
    public Object parseReply(String line) {
        return new NewDeleteWanConfigInfoReply(Wire.decode(Wire.payload(line), RetObject.class));
    }
}

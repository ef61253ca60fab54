/*
 * Holds the RetObject carried back for a SetLoIdInfoSignal; set once at construction and read
 * through the getter.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.pojo.socket.RetObject;

/** Reply to SetLoIdInfoSignal. */
public class SetLoIdInfoReply {
    private final RetObject retObject;

    public SetLoIdInfoReply(RetObject retObject) {
        this.retObject = retObject;
    }

    public RetObject getRetObject() {
        return retObject;
    }
}

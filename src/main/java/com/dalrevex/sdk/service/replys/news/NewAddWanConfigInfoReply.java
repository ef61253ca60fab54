/*
 * Carries the RetObject that AddWanConfigInfoSignal.parseReply decodes from the reply payload,
 * fixed at construction and read via getRetObject.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.pojo.socket.RetObject;

/** Reply to AddWanConfigInfoSignal. */
public class NewAddWanConfigInfoReply {
    private final RetObject retObject;

    public NewAddWanConfigInfoReply(RetObject retObject) {
        this.retObject = retObject;
    }

    public RetObject getRetObject() {
        return retObject;
    }
}

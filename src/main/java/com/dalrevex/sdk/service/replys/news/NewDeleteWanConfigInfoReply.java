/*
 * Carries the RetObject that DeleteWanConfigInfoSignal.parseReply decodes from the reply payload,
 * fixed at construction and read via getRetObject.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.pojo.socket.RetObject;

/** Reply to DeleteWanConfigInfoSignal. */
public class NewDeleteWanConfigInfoReply {
    private final RetObject retObject;

    public NewDeleteWanConfigInfoReply(RetObject retObject) {
        this.retObject = retObject;
    }

    public RetObject getRetObject() {
        return retObject;
    }
}

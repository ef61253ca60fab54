package com.dalrevex.sdk.service.replys.blue;

/**
 * A chunk that failed its check, or an error frame sent by the instrument.
 */
public class FailReply extends BlueReplyBase {
    public String msg;

    public FailReply(String msg) {
        this.msg = msg;
    }
}

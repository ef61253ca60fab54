package com.dalrevex.sdk.service.replys.otdr;

import com.dalrevex.sdk.service.replys.blue.BlueReplyBase;

/**
 * One chunk of a framed transfer (OTDR result or SOR file): chunk index (from 0), chunk count and
 * the chunk's bytes.
 */
public class GetOtdrResultRawDataReply extends BlueReplyBase {
    public int index;
    public int total;
    public byte[] data;

    public GetOtdrResultRawDataReply(int index, int total, byte[] data) {
        this.index = index;
        this.total = total;
        this.data = data;
    }
}

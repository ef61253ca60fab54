/*
 * Holds the RemoteConfigInfo built by GetRemoteConfigInfoSignal.parseReply, whose three code
 * fields have already been replaced by their OnuDict lookups.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.pojo.onutest.RemoteConfigInfo;

/** Reply to GetRemoteConfigInfoSignal. */
public class GetRemoteConfigInfoReply {
    private final RemoteConfigInfo remoteConfigInfo;

    public GetRemoteConfigInfoReply(RemoteConfigInfo remoteConfigInfo) {
        this.remoteConfigInfo = remoteConfigInfo;
    }

    public RemoteConfigInfo getRemoteConfigInfo() {
        return remoteConfigInfo;
    }
}

/*
 * Asks under code 65 with no arguments and decodes the reply into a RemoteConfigInfo. Before
 * wrapping it, parseReply rewrites three of its fields through OnuDict.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.brarero.otdr.module.onutest.OnuDict;
import com.dalrevex.sdk.pojo.onutest.RemoteConfigInfo;
import com.dalrevex.sdk.service.Wire;
import com.dalrevex.sdk.service.replys.cmd.GetRemoteConfigInfoReply;
import com.dalrevex.sdk.service.signal.BaseSignal;

/** Reads the ONU's remote-management state; reply payload: a RemoteConfigInfo of OnuDict codes, shown as text. */
public class GetRemoteConfigInfoSignal extends BaseSignal {
    public static final int CODE = 65;

    @Override
    public int getCode() {
        return CODE;
    }

    @Override
    public Object parseReply(String line) {
        // decode returns a fresh instance rather than null, even for an empty payload, so the
        // getters below always have an object to read.
        RemoteConfigInfo info = Wire.decode(Wire.payload(line), RemoteConfigInfo.class);
        // Each raw field goes through GetXPonInfoSignal.code, then the OnuDict lookup, and the
        // result is written back into the same field, so the reply holds the looked-up values, not
        // the raw codes.
        info.setServiceConfigType(OnuDict.getSERVICECONFIGTYPE(GetXPonInfoSignal.code(info.getServiceConfigType())));
        info.setInfoReport(OnuDict.getINFOREPORT(GetXPonInfoSignal.code(info.getInfoReport())));
        info.setItmsConnectType(OnuDict.getITMSCONNECTTYPE(GetXPonInfoSignal.code(info.getItmsConnectType())));
        return new GetRemoteConfigInfoReply(info);
    }
}

package com.dalrevex.sdk.service.signal.cmd;

import com.brarero.otdr.module.onutest.OnuDict;
import com.dalrevex.sdk.pojo.onutest.XPonInfo;
import com.dalrevex.sdk.service.Wire;
import com.dalrevex.sdk.service.replys.cmd.GetXPonInfoReply;
import com.dalrevex.sdk.service.signal.BaseSignal;

/** Reads the ONU's PON state; reply payload: an XPonInfo whose alarmInfo is an OnuDict alarm code. */
public class GetXPonInfoSignal extends BaseSignal {
    public static final int CODE = 61;

    @Override
    public int getCode() {
        return CODE;
    }

    @Override
    public Object parseReply(String line) {
        return new GetXPonInfoReply(toXPonInfo(Wire.payload(line)));
    }

    /** Decodes an XPonInfo payload (module or CAT) and turns its alarm code into text. */
    public static XPonInfo toXPonInfo(String payload) {
        XPonInfo info = Wire.decode(payload, XPonInfo.class);
        info.setAlarmInfo(OnuDict.getAlarmInfo(code(info.getAlarmInfo())));
        return info;
    }

    static int code(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}

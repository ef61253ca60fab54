/*
 * Asks under code 69 for the ONU's link list, sending "EPON" or "GPON" as its text, and decodes
 * the "|"-separated reply items into a GetLLidReply.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.OnuEverionment;
import com.dalrevex.sdk.pojo.onutest.LLidInfo;
import com.dalrevex.sdk.pojo.onutest.TCout;
import com.dalrevex.sdk.service.Wire;
import com.dalrevex.sdk.service.replys.cmd.GetLLidReply;
import com.dalrevex.sdk.service.signal.BaseSignal;

/** Reads the ONU's EPON LLIDs (ponType 2) or GPON T-CONTs (else); reply payload: a list of LLidInfo / TCout. */
public class GetLLidSignal extends BaseSignal {
    public static final int CODE = 69;
    private final boolean epon;

    public GetLLidSignal(int ponType) {
        // The ponType is reduced to one flag, so any value other than EPON is treated as GPON;
        // parseReply uses this same flag to choose LLidInfo or TCout.
        this.epon = ponType == OnuEverionment.EPON;
    }

    @Override
    public String getArgs() {
        return epon ? "EPON" : "GPON";
    }

    @Override
    public int getCode() {
        return CODE;
    }

    @Override
    public Object parseReply(String line) {
        // An empty payload gives an empty list; each "|"-separated item is decoded as a separate
        // pojo.
        return new GetLLidReply(Wire.decodeList(Wire.payload(line), epon ? LLidInfo.class : TCout.class));
    }
}

package com.dalrevex.sdk.service.signal;

import com.dalrevex.sdk.service.replys.blue.StringReply;

/**
 * A request to the network module: one line "code,args" (stubs/README.md). The reply lines "CMD:code,..." are
 * turned into reply objects by the latest sent signal with that code.
 */
public abstract class BaseSignal {
    public abstract int getCode();

    /** The payload text (Wire.encode for objects). */
    public String getArgs() {
        return "";
    }

    public String toLine() {
        return getCode() + "," + getArgs();
    }

    /** Turns a whole reply line (incl. "CMD:code,") into its reply object. */
    public Object parseReply(String line) {
        return new StringReply(line);
    }
}

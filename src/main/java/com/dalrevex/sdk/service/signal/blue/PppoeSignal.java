package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.service.Wire;
import com.dalrevex.sdk.service.signal.BaseSignal;

/** Dials PPPoE on the wired port. Code 111; replies MSG,<text> while dialling, then OK,<address> or FAIL,<reason>. */
public class PppoeSignal extends BaseSignal {
    public static final int CODE = 111;
    private String user;
    private String password;

    public PppoeSignal(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    public int getCode() {
        return CODE;
    }

    @Override
    public String getArgs() {
        return Wire.encode(this);
    }
}

package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.service.signal.BaseSignal;

/** DHCP on the wired port; reply OK,<address> or FAIL. Code 110. */
public class DhcpSignal extends BaseSignal {
    public static final int CODE = 110;

    @Override
    public int getCode() {
        return CODE;
    }
}

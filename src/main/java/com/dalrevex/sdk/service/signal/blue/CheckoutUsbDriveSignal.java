package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.service.signal.BaseSignal;

/** Checks for a USB drive on the module; reply OK,<mount dir> or FAIL. Code 121. */
public class CheckoutUsbDriveSignal extends BaseSignal {
    public static final int CODE = 121;

    @Override
    public int getCode() {
        return CODE;
    }
}

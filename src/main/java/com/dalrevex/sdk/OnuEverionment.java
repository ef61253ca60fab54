package com.dalrevex.sdk;

/** What is known of the ONU under test. */
public class OnuEverionment {
    public static final int GPON = 1;
    public static final int EPON = 2;

    /** 2 = EPON, 1 = GPON, 0 = not known yet; set when CAT mode opens (Brarero.switchMode). */
    public static int ponType;
}

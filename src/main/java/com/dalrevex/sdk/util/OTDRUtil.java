package com.dalrevex.sdk.util;

/**
 * OTDR distance helpers.
 */
public class OTDRUtil {

    /**
     * Distance in km between two trace points: light speed (m/s) / group index / 2 / f, where
     * groupIndex is the index x 10000 and halfRateMHz = 100000000 / (data spacing x 2), i.e. half
     * the sampling rate in MHz.
     */
    public static float getDSP(long lightSpeed, int groupIndex, int halfRateMHz) {
        return (float) (lightSpeed / (groupIndex / 10000d) / 2 / (halfRateMHz * 1e6) / 1000);
    }
}

package com.dalrevex.sdk.util;

public class CalculationUtil {
    /** The IEEE-754 float in the first four bytes, little-endian. */
    public static float byteTofloat(byte[] b) {
        int bits = (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
        return Float.intBitsToFloat(bits);
    }
}

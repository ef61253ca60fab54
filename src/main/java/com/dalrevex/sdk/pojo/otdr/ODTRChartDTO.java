package com.dalrevex.sdk.pojo.otdr;

/**
 * One trace point (distance, level); only named as a type by the app.
 */
public class ODTRChartDTO {
    public float x;
    public float y;
}

package com.dalrevex.sdk.pojo.otdr;

/**
 * A trace point; only named as a type by the app.
 */
public class ODTRChartDTO {
}

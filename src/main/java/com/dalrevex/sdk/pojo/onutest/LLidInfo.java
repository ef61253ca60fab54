/*
 * Wraps one text value, info, with a getter and setter; it is null until set.
 */
package com.dalrevex.sdk.pojo.onutest;

/** One EPON LLID row. */
public class LLidInfo {
    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}

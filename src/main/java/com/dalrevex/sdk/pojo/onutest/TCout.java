/*
 * Three strings per T-CONT row with plain getters and setters, each null until set.
 */
package com.dalrevex.sdk.pojo.onutest;

/** One GPON T-CONT row. */
public class TCout {
    private String tcont;
    private String allocid;
    /**
     * valid is text rather than a boolean, so it carries whatever the source reported.
     */
    private String valid;

    public String getTcont() {
        return tcont;
    }

    public void setTcont(String tcont) {
        this.tcont = tcont;
    }

    public String getAllocid() {
        return allocid;
    }

    public void setAllocid(String allocid) {
        this.allocid = allocid;
    }

    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }
}

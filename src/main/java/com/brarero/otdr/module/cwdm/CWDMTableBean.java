/*
 * Holds one CWDM channel's reading: a state code, wavelength label and power. Power starts at
 * -999, which CWDMTableAdapter shows as an empty row.
 */
package com.brarero.otdr.module.cwdm;

public class CWDMTableBean {
    private int state;
    private String wave;
    private float power = -999;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getWave() {
        return wave;
    }

    public void setWave(String wave) {
        this.wave = wave;
    }

    public float getPower() {
        return power;
    }

    public void setPower(float power) {
        this.power = power;
    }
}

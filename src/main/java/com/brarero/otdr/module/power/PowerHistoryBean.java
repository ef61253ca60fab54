package com.brarero.otdr.module.power;

/**
 * Holds one power-meter history record as parsed by PowerHistoryActivity. index is the one-based
 * record number that was requested, and the text fields are kept as the device sent them. unit is
 * a code that the list and the export read as 0 mw, 1 db, 2 dbm and -1 blank.
 */
public class PowerHistoryBean {

    private int index;
    private String wavelength;
    private String power;
    private String reference;
    /**
     * Defaults to 0 when never set, which the list and the export show as mw.
     */
    private int unit;
    private String frequency;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getWavelength() {
        return wavelength;
    }

    public void setWavelength(String wavelength) {
        this.wavelength = wavelength;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }
}

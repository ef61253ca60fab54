package com.brarero.otdr.model.otdr;

/**
 * One row of the OTDR event table (texts as shown); isSelected marks the highlighted row.
 */
public class OTDREvents {
    public String num;
    public String type;
    public String distance;
    public String loss;
    public String atten;
    public String reflectance;
    public String tLoss;
    public boolean isSelected;

    public OTDREvents(String num, String type, String distance, String loss, String atten, String reflectance, String tLoss) {
        this.num = num;
        this.type = type;
        this.distance = distance;
        this.loss = loss;
        this.atten = atten;
        this.reflectance = reflectance;
        this.tLoss = tLoss;
    }
}

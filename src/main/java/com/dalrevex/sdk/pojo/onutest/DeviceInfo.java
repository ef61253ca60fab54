/*
 * Plain holder for five identity strings of the ONU with getter and setter pairs. The fields start
 * null, and the setters store values as given.
 */
package com.dalrevex.sdk.pojo.onutest;

/** The ONU's identity (module reply to GetDeviceInfoSignal). */
public class DeviceInfo {
    private String productClass;
    /**
     * Kept as text, so the OUI is not checked for length or hex form.
     */
    private String manufacturerOUI;
    /**
     * The versions are plain strings, so any format is kept unchanged and no ordering between
     * versions is defined here.
     */
    private String hardwareVersion;
    private String softwareVersion;
    private String additionalsoftwareVersion;

    public String getProductClass() {
        return productClass;
    }

    public void setProductClass(String productClass) {
        this.productClass = productClass;
    }

    public String getManufacturerOUI() {
        return manufacturerOUI;
    }

    public void setManufacturerOUI(String manufacturerOUI) {
        this.manufacturerOUI = manufacturerOUI;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getAdditionalsoftwareVersion() {
        return additionalsoftwareVersion;
    }

    public void setAdditionalsoftwareVersion(String additionalsoftwareVersion) {
        this.additionalsoftwareVersion = additionalsoftwareVersion;
    }
}

/*
 * Holds the type, name and version strings of one firmware entry as plain properties; each field
 * stays null until its setter is called.
 */
package com.brarero.otdr.model.upgrade;

/** One firmware entry of the firmware list XML. */
public class FirmwareInfo {
    private String type;
    private String name;
    private String version;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}

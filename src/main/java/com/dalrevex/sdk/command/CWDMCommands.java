package com.dalrevex.sdk.command;

import com.dalrevex.sdk.service.signal.blue.BlueBaseSignal;

/**
 * Command line for the CWDM side of the device ("at get pow", "at get wav", "at set wav 1550.00",
 * "otdr version"): type, then params after one space when given.
 */
public class CWDMCommands extends BlueBaseSignal {

    private final String type;

    private final String params;

    public CWDMCommands(String type) {
        this(type, null);
    }

    public CWDMCommands(String type, String params) {
        this.type = type;
        this.params = params;
    }

    @Override
    public String getSignal() {
        return params == null ? type : type + " " + params;
    }
}

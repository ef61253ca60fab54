package com.dalrevex.sdk.command;

import com.dalrevex.sdk.service.signal.blue.BlueBaseSignal;

/**
 * Command line for the power meter and the device system ("get power", "set wavelength 1310nm",
 * "cal point 1 -3.5", "*idn", "sys buzzer 0"): type, then each given param after one space.
 */
public class FHP2Commands extends BlueBaseSignal {

    private final String type;

    private final String[] params;

    public FHP2Commands(String type) {
        this.type = type;
        this.params = new String[0];
    }

    public FHP2Commands(String type, String param) {
        this.type = type;
        this.params = new String[]{param};
    }

    public FHP2Commands(String type, String param, String param2) {
        this.type = type;
        this.params = new String[]{param, param2};
    }

    @Override
    public String getSignal() {
        StringBuilder builder = new StringBuilder(type);
        for (String param : params) {
            if (param != null) {
                builder.append(' ').append(param);
            }
        }
        return builder.toString();
    }
}

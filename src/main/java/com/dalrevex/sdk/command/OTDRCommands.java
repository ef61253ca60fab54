/*
 * Builds the text of an OTDR command for the device: a command word, such as one of the constants
 * here, optionally followed by a space and a parameter string, joined anew each time getSignal is
 * called.
 */
package com.dalrevex.sdk.command;

import com.dalrevex.sdk.service.signal.blue.BlueBaseSignal;

public class OTDRCommands extends BlueBaseSignal {

    private String type;

    private String params;

    public final static String OTDR_SOR = "otdr get sor";

    public final static String OTDR_TEST = "otdr start";

    public final static String OTDR_TEST_STOP = "otdr test stop";

    public final static String OTDR_CHART = "otdr get data";

    public final static String OTDR_GET_CALULATION = "otdr get calulation";

    public final static String OTDR_FILE = "otdr get file";

    public final static String OTDR_SYS_INFO = "at sysinfo";

    public final static String OTDR_SET_REG = "otdr set reg";

    public final static String OTDR_SN = "at sn";

    public OTDRCommands(String type){

        this.type = type;

    }

    public OTDRCommands(String type, String params){

        this.type = type;

        this.params = params;

    }

    /**
     * 获取下发指令
     */
    @Override
    public String getSignal() {


        // Example: type "otdr get sor" with params "1" gives "otdr get sor 1", and null params
        // return the type alone; an empty params string still adds a trailing space.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(type);
            if (params != null){

            stringBuilder.append(" ");

            stringBuilder.append(params);

        }


        return stringBuilder.toString();
    }


}

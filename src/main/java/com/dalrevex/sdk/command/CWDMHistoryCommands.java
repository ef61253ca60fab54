package com.dalrevex.sdk.command;

import com.dalrevex.sdk.service.signal.blue.BlueBaseSignal;

/**
 * "at get wdm history" asks for the number of stored CWDM records; "at get wdm history n" for
 * record n (1-based).
 */
public class CWDMHistoryCommands extends BlueBaseSignal {

    public final static String WDM_HISTORY = "at get wdm history";

    private final Integer number;

    public CWDMHistoryCommands() {
        this.number = null;
    }

    public CWDMHistoryCommands(int number) {
        this.number = number;
    }

    @Override
    public String getSignal() {
        return number == null ? WDM_HISTORY : WDM_HISTORY + " " + number;
    }
}

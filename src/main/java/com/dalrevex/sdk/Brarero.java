package com.dalrevex.sdk;

import com.dalrevex.sdk.command.CatCommands;

/**
 * Switches the instrument into a mode for the ONU test. CAT: the instrument opens the ONU's console and
 * answers "cat open ok epon|gpon" (which sets OnuEverionment.ponType) or "cat open fail".
 */
public class Brarero {
    private static Brarero instance;

    private SwitchModeListener switchModeListener;
    private CatRequest request;

    public enum Mode {
        CAT
    }

    public static synchronized Brarero getInstance() {
        if (instance == null) {
            instance = new Brarero();
        }
        return instance;
    }

    public void setSwitchModeListener(SwitchModeListener listener) {
        this.switchModeListener = listener;
    }

    /** The result reaches the listener later on the main looper (also "not connected"). */
    public void switchMode(Mode mode) {
        closeRequest();
        request = new CatRequest("cat open") {
            @Override
            void reply(String text) {
                boolean ok = text != null && text.startsWith("ok");
                if (ok) {
                    OnuEverionment.ponType = text.endsWith("epon") ? OnuEverionment.EPON : OnuEverionment.GPON;
                }
                if (switchModeListener != null) {
                    switchModeListener.switchResult(ok);
                }
            }

            @Override
            void disconnected() {
                if (switchModeListener != null) {
                    switchModeListener.bluetoothDisconnect();
                }
            }
        };
        request.send(new CatCommands(CatCommands.OPEN), 5000);
    }

    public void closeSwitchModeListener() {
        switchModeListener = null;
        closeRequest();
    }

    private void closeRequest() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    public interface SwitchModeListener {
        void switchResult(boolean onSuccess);

        void bluetoothDisconnect();
    }
}

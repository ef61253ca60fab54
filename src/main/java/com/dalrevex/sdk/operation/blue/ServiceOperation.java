package com.dalrevex.sdk.operation.blue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrevex.sdk.operation.BaseOperation;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.Wire;
import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.signal.BaseSignal;

/**
 * Base of the operations that talk to the network module over ServiceEngine. The handler is added
 * on the first send (again after close) and removed by close(); replies arrive on the main looper.
 */
public abstract class ServiceOperation extends BaseOperation {
    private boolean listening;

    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ServiceEngine.WHAT_REPLY && msg.obj != null) {
                onReply(msg.obj);
            }
        }
    };

    protected void send(BaseSignal signal) {
        if (!listening) {
            ServiceEngine.getServiceEngine().addHandler(handler);
            listening = true;
        }
        ServiceEngine.getServiceEngine().sendDataToService(signal);
    }

    /** Reply objects; a StringReply "CMD:<code>,<payload>" goes on to onReply(code, payload). */
    protected void onReply(Object reply) {
        if (reply instanceof StringReply) {
            String line = ((StringReply) reply).getData();
            int comma = line == null ? -1 : line.indexOf(',');
            if (comma > 4 && line.startsWith("CMD:")) {
                try {
                    int code = Integer.parseInt(line.substring(4, comma).trim());
                    onReply(code, Wire.payload(line).trim());
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }

    protected void onReply(int code, String payload) {
    }

    /** The text after the first comma ("OK,10.0.0.2" gives "10.0.0.2"), "" when there is none. */
    protected static String rest(String payload) {
        int i = payload.indexOf(',');
        return i < 0 ? "" : payload.substring(i + 1);
    }

    @Override
    public void close() {
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
        listening = false;
    }
}

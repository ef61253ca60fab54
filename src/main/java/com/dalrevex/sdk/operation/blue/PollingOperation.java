package com.dalrevex.sdk.operation.blue;

import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.signal.BaseSignal;
import com.dalrevex.sdk.service.signal.cmd.ClearSignal;

/**
 * A module test that is started once and then read back by polling: after the start reply, the get
 * signal goes out every second until the output ends (END, or endMark) or stop()/close().
 */
public abstract class PollingOperation extends ServiceOperation {
    private static final long POLL_PERIOD = 1000;
    private boolean running;
    private boolean polling;
    private int getCode;
    private Class<?> startReply;
    private String endMark;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                send(newGetSignal());
                handler.postDelayed(this, POLL_PERIOD);
            }
        }
    };

    protected abstract BaseSignal newGetSignal();

    /** One piece of output, prefix and markers removed, ending with a line break. */
    protected abstract void output(String text);

    protected void begin(BaseSignal startSignal, Class<?> startReply, String endMark) {
        stop();
        this.getCode = newGetSignal().getCode();
        this.startReply = startReply;
        this.endMark = endMark;
        running = true;
        send(startSignal);
    }

    /** Stops polling; a run still going is cleared on the module (ClearSignal). */
    public void stop() {
        if (running) {
            send(new ClearSignal());
        }
        running = false;
        polling = false;
        handler.removeCallbacks(pollTask);
    }

    @Override
    public void close() {
        stop();
        super.close();
    }

    @Override
    protected void onReply(Object reply) {
        if (!running) {
            return;
        }
        String data = reply instanceof StringReply ? ((StringReply) reply).getData() : null;
        if (data != null && data.startsWith("CMD:" + getCode + ",")) {
            show(data);
        } else if (startReply.isInstance(reply)) {
            if (running && !polling) {
                polling = true;
                handler.postDelayed(pollTask, POLL_PERIOD);
            }
        }
    }

    private void show(String data) {
        String text = data.replace("CMD:" + getCode + ",", "")
                .replace(",INFO:0", "").replace("INFO:0", "");
        String body = text.replaceAll("\\s+$", "");
        boolean end = body.endsWith("END") || endMark != null && body.contains(endMark);
        if (body.endsWith("END")) {
            body = body.substring(0, body.length() - 3).replaceAll("\\s+$", "");
        }
        if (!body.trim().isEmpty()) {
            output(body + "\n");
        }
        if (end) {
            running = false;
            stop();
        }
    }
}

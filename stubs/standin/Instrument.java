package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the handheld instrument (OTDR / CWDM / power meter) at the far end of the Bluetooth
 * link. Plain Java: it gets the bytes the app writes (onBytes), splits CR LF lines, lets the command
 * groups answer from its state and its properties, and writes the answers to the output given by
 * setOutput. All writes go through one long-lived thread (pipes break when their writing thread
 * dies). With the property silent=true it answers nothing.
 */
public class Instrument {

    private final Properties props;
    private final Map<String, Object> state = new ConcurrentHashMap<>();
    private final List<InstrumentCommands> groups = new ArrayList<>();
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "instrument-out");
        t.setDaemon(true);
        return t;
    });
    private volatile OutputStream out;

    public Instrument(Properties p) {
        this.props = p;
        groups.add(new CoreCommands());
        groups.add(new OtdrCommands());
        groups.add(new CatCommands());
        groups.add(new ModeCommands());
    }

    /** Reads -Dinstrument.props=<file> when set, else /standin/instrument.properties from the class path. */
    public static Instrument load() {
        Properties p = new Properties();
        String file = System.getProperty("instrument.props");
        try (InputStream in = file != null && !file.isEmpty() ? new FileInputStream(file)
                : Instrument.class.getResourceAsStream("/standin/instrument.properties")) {
            if (in == null) {
                throw new IllegalStateException("no /standin/instrument.properties on the class path");
            }
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Instrument(p);
    }

    public void setOutput(OutputStream out) {
        this.out = out;
    }

    /** What the app wrote: every complete line is handled in order. */
    public synchronized void onBytes(byte[] data) {
        for (byte b : data) {
            if (b != '\n') {
                line.write(b);
                continue;
            }
            String command = new String(line.toByteArray(), StandardCharsets.UTF_8).replace("\r", "").trim();
            line.reset();
            if (!command.isEmpty()) {
                handle(command);
            }
        }
    }

    private void handle(String command) {
        try {
            for (InstrumentCommands group : groups) {
                if (group.handle(command, this)) {
                    return;
                }
            }
            send("error unknown command: " + command + "\r\n");
        } catch (IOException | RuntimeException e) {
            send("error " + e.getMessage() + "\r\n");
        }
    }

    public void send(String text) {
        sendBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    public void sendBytes(byte[] b) {
        if (Boolean.parseBoolean(prop("silent", "false"))) {
            return;
        }
        writer.execute(() -> {
            OutputStream o = out;
            if (o == null) {
                return;
            }
            try {
                o.write(b);
                o.flush();
            } catch (IOException e) {
                // the link is gone: the answer is lost, as over the air
            }
        });
    }

    /** Ends the link from the instrument's side (as when it is switched off): the app reads end of stream. */
    public void hangUp() {
        writer.execute(() -> {
            OutputStream o = out;
            out = null;
            try {
                if (o != null) {
                    o.close();
                }
            } catch (IOException ignored) {
                // already closed
            }
        });
    }

    public String prop(String key, String def) {
        String v = props.getProperty(key, def);
        return v == null ? null : v.trim();
    }

    public Properties props() {
        return props;
    }

    public Map<String, Object> state() {
        return state;
    }
}

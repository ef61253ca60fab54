// Stand-in for the instrument's OTDR side: answers "otdr set reg / start / test stop / get data / get file /
// get sor" from its own state and the fibre described in /standin/otdr.properties (any key may be overridden by
// the Instrument's properties). A test builds a real SR-4731 file (SorWriter) from the "set reg" values and the
// fibre; results and the card's files go out in the frames ByteManager2 reads.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.zip.CRC32;

public class OtdrCommands implements InstrumentCommands {

    private static final double C = 299792458d;
    /** The largest payload ByteManager2 takes in one frame. */
    private static final int MAX_PAYLOAD = 4096;
    /** Register order of "otdr set reg": pulse ns (0 = auto), wavelength nm, range 0.1 m (0 = auto), sample
     *  points, test time s, group index x 10000, end threshold dB, mode (6666 = real time). */
    private int[] regs = {0, 1650, 500000, 50000, 30, 14685, 3, 4444};
    private final Properties defaults = new Properties();
    private final Map<String, byte[]> card = new LinkedHashMap<>();
    private Instrument dev;
    private boolean running;
    private long startedAt;
    private int generation, fileIndex;
    private byte[] result;

    public OtdrCommands() {
        try (InputStream in = OtdrCommands.class.getResourceAsStream("/standin/otdr.properties")) {
            if (in != null) defaults.load(in);
        } catch (IOException ignored) {
            // no file: built-in defaults below
        }
    }

    private String prop(String key, String def) {
        return dev.prop(key, defaults.getProperty(key, def)).trim();
    }

    private double num(String key, double def) {
        return Double.parseDouble(prop(key, String.valueOf(def)));
    }

    /** All state is guarded by the Instrument's monitor (also taken by the timed finish). */
    @Override
    public boolean handle(String line, Instrument dev) throws IOException {
        String cmd = line.trim();
        if (!cmd.toLowerCase(Locale.ROOT).startsWith("otdr ") || cmd.equalsIgnoreCase("otdr version")) {
            return false;
        }
        synchronized (dev) {
            return doHandle(cmd, dev);
        }
    }

    private boolean doHandle(String cmd, Instrument dev) throws IOException {
        if (this.dev == null) {
            this.dev = dev;
            loadCard();
        }
        String[] w = cmd.split("\\s+");
        String op = w.length > 2 ? w[1] + " " + w[2] : w[1];
        boolean sd = Boolean.parseBoolean(prop("otdr.sd", "true"));
        switch (op) {
            case "set reg":
                if (running) { text("start wrong"); break; }
                if (!sd) { text("error no sd"); break; }
                if (w.length != 11) { text("error params"); break; }
                int[] r = new int[8];
                try {
                    for (int i = 0; i < 8; i++) r[i] = Integer.parseInt(w[3 + i]);
                } catch (NumberFormatException e) {
                    text("error params");
                    break;
                }
                regs = r;
                text("ok");
                break;
            case "start":
                if (running) { text("start wrong"); break; }
                if (!sd) { text("error no sd"); break; }
                running = true;
                startedAt = System.currentTimeMillis();
                int gen = ++generation;
                text("start");
                if (regs[7] != 6666) {
                    long ms = Math.max(1, regs[4]) * 1000L;
                    Thread t = new Thread(() -> {
                        try {
                            Thread.sleep(ms);
                            synchronized (dev) {
                                if (running && generation == gen) finish();
                            }
                        } catch (InterruptedException | IOException ignored) {
                            // device gone
                        }
                    }, "otdr-test");
                    t.setDaemon(true);
                    t.start();
                }
                break;
            case "test stop":
                if (running) finish();
                break;
            case "get data":
                send(result, "no test result");
                break;
            case "get file":
                String path = w.length > 3 ? w[3].replaceAll("^/+|/+$", "") : "";
                StringBuilder sb = new StringBuilder();
                for (String name : card.keySet()) {
                    if (path.isEmpty() || name.startsWith(path + "/")) sb.append(name).append(',');
                }
                text(sb + "end");
                break;
            case "get sor":
                send(card.get(cmd.replaceFirst("(?i)^otdr\\s+get\\s+sor\\s*", "")), "no such file");
                break;
            default:
                text("error unknown command");
        }
        return true;
    }

    private void text(String s) throws IOException {
        dev.send(s + "\r\n");
    }

    /** The bytes as frames of otdr.frame.size; otdr.frame.corrupt = a chunk index sent with one byte flipped. */
    private void send(byte[] data, String error) throws IOException {
        if (data == null) {
            dev.sendBytes(frame(0, 0, error.getBytes(StandardCharsets.UTF_8)));
            return;
        }
        int size = (int) Math.max(16, Math.min(MAX_PAYLOAD, num("otdr.frame.size", 1024)));
        int total = (data.length + size - 1) / size, corrupt = (int) num("otdr.frame.corrupt", -1);
        for (int i = 0; i < total; i++) {
            byte[] f = frame(i, total, Arrays.copyOfRange(data, i * size, Math.min(data.length, (i + 1) * size)));
            if (i == corrupt) f[9] ^= 0x40;
            dev.sendBytes(f);
        }
    }

    /**
     * One frame, big-endian: 0xA5 0x5A | index u16 | total u16 | length u16 | payload | CRC32 u32 of index..payload;
     * total 0 makes an error frame carrying a message.
     */
    private static byte[] frame(int index, int total, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xA5);
        out.write(0x5A);
        for (int v : new int[]{index, total, payload.length}) {
            out.write(v >> 8);
            out.write(v);
        }
        out.write(payload, 0, payload.length);
        CRC32 crc = new CRC32();
        byte[] b = out.toByteArray();
        crc.update(b, 2, b.length - 2);
        for (int shift = 24; shift >= 0; shift -= 8) {
            out.write((int) (crc.getValue() >> shift));
        }
        return out.toByteArray();
    }

    private void finish() throws IOException {
        running = false;
        int seconds = (int) Math.max(1, (System.currentTimeMillis() - startedAt) / 1000);
        SorWriter sor = buildSor(regs, seconds, generation);
        result = sor.toBytes();
        card.put(fileName(sor), result);
        text("finish");
    }

    /** Files in otdr.card.dir, or else one generated test per "wavelength:pulse" in otdr.card.files. */
    private void loadCard() {
        File dir = new File(prop("otdr.card.dir", ""));
        File[] files = dir.isDirectory() ? dir.listFiles((d, n) -> n.toLowerCase(Locale.ROOT).endsWith(".sor")) : null;
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                try {
                    card.put(f.getName(), Files.readAllBytes(f.toPath()));
                } catch (IOException ignored) {
                    // unreadable file: not listed
                }
            }
            return;
        }
        for (String spec : prop("otdr.card.files", "").split(",")) {
            String[] p = spec.trim().split(":");
            if (p.length != 2) continue;
            int[] r = regs.clone();
            r[1] = Integer.parseInt(p[0].trim());
            r[0] = Integer.parseInt(p[1].trim());
            SorWriter sor = buildSor(r, r[4], card.size() + 1000);
            card.put(fileName(sor), sor.toBytes());
        }
    }

    /** sor_<wavelength>_<pulse>_<range><unit>_<index>.sor, as the app names its saved files. */
    private String fileName(SorWriter w) {
        int pw = w.pulseWidth;
        return String.format(Locale.ROOT, "sor_%d_%s_%d%s_%04d.sor", w.wavelength / 10,
                pw >= 1000 ? pw / 1000 + "us" : pw + "ns", w.rangeDistance, w.unit, ++fileIndex);
    }

    private static class FiberEvent {
        double m, loss, refl;
    }

    /** Computes the trace and key events of one test, ready to be written as a SOR file. */
    SorWriter buildSor(int[] r, int seconds, long seed) {
        double n = (r[5] > 0 ? r[5] : 14685) / 10000d;
        double lengthM = num("otdr.fiber.length.km", 20) * 1000;
        double rangeM = r[2] > 0 ? r[2] / 10d : autoRange(lengthM);
        int pulse = r[0] > 0 ? r[0] : rangeM <= 5000 ? 30 : rangeM <= 20000 ? 100 : rangeM <= 40000 ? 300 : rangeM <= 80000 ? 1000 : 3000;
        int samples = Math.max(100, Math.min(64000, r[3] > 0 ? r[3] : 16000));
        // half the sampling rate in MHz must divide 5e7 so the app's integer 1e8 / (2 * spacing) is exact
        double wantX = C / n / (rangeM / samples) / 2e6;
        int halfRate = 1;
        for (int a = 1; a <= 128; a *= 2) {
            for (int b = 1; b <= 390625; b *= 5) {
                if (a * b <= wantX && a * b > halfRate) halfRate = a * b;
            }
        }
        int ds = 50000000 / halfRate;
        double stepM = C * ds * 1e-14 / n;
        int count = (int) Math.min(samples, Math.ceil(rangeM / stepM) + 1);
        double alpha = num("otdr.fiber.atten." + r[1], num("otdr.fiber.atten.default", 0.25));
        double floor = num("otdr.noise.floor.db", 2), start = num("otdr.level.start.db", 30) + 5 * Math.log10(pulse / 100d);
        double sigma = num("otdr.noise.db", 0.8) / Math.sqrt(Math.max(1, seconds));
        double pulseM = C * pulse * 1e-9 / n / 2;

        List<FiberEvent> events = new ArrayList<>();
        for (String spec : prop("otdr.fiber.events", "").split(";")) {
            String[] p = spec.trim().split(":");
            if (p.length < 2) continue;
            FiberEvent e = new FiberEvent();
            e.m = Double.parseDouble(p[0].trim()) * 1000;
            e.loss = Double.parseDouble(p[1].trim());
            e.refl = p.length > 2 ? Double.parseDouble(p[2].trim()) : 0;
            if (e.m > 0 && e.m < lengthM) events.add(e);
        }
        events.sort((a, b) -> Double.compare(a.m, b.m));
        FiberEvent endEvent = new FiberEvent();
        endEvent.m = lengthM;
        endEvent.refl = num("otdr.fiber.end.reflectance", -14);
        events.add(endEvent);

        // trace: backscatter falling with attenuation and event losses, reflection peaks, noise floor
        Random rnd = new Random(seed * 31 + Arrays.hashCode(r));
        double launch = num("otdr.fiber.launch.reflectance", -45);
        int[] points = new int[count];
        for (int i = 0; i < count; i++) {
            double d = i * stepM, y = d > lengthM ? -99 : start - alpha * d / 1000;
            for (FiberEvent e : events) if (e.m < d) y -= e.loss;
            double peak = peak(d, 0, launch, pulseM, stepM, start), before = 0;
            for (FiberEvent e : events) {
                peak = Math.max(peak, peak(d, e.m, e.refl, pulseM, stepM, start - alpha * e.m / 1000 - before));
                before += e.loss;
            }
            y = Math.max(Math.max(y, peak), floor);
            y += rnd.nextGaussian() * sigma * (1 + 2 * Math.exp(-(y - floor) / 3));
            points[i] = (int) Math.max(0, Math.min(65535, Math.round(65536 - y * 1000)));
        }

        // key events: launch (S), events in range up to the first whose loss reaches the end threshold (E)
        SorWriter w = new SorWriter();
        w.events.add(new SorWriter.Event(0, 0, 0, (int) Math.round(launch * 1000), "1S9999"));
        double total = 0, prev = 0, orl = Math.pow(10, -5);
        for (FiberEvent e : events) {
            if (e.m > (count - 2) * stepM) break;
            boolean end = e == endEvent || (r[6] > 0 && e.loss >= r[6]);
            total += alpha * (e.m - prev) / 1000 + e.loss;
            prev = e.m;
            orl += e.refl < 0 ? Math.pow(10, e.refl / 10) * Math.pow(10, -2 * alpha * e.m / 10000) : 0;
            String code = (e.refl < 0 ? "1" : "0") + (end ? "E" : "F") + "9999";
            w.events.add(new SorWriter.Event((int) Math.round(e.m * n / C * 1e10), (int) Math.round(alpha * 1000),
                    (int) Math.round(e.loss * 1000), (int) Math.round(e.refl * 1000), code));
            if (end) break;
        }
        w.endToEndLoss = (int) Math.round(total * 1000);
        w.orl = (int) Math.round(-10 * Math.log10(orl + Math.pow(10, launch / 10)) * 1000);
        w.cableId = prop("otdr.cable.id", "");
        w.fiberId = prop("otdr.fiber.id", "");
        w.origin = prop("otdr.location.a", "");
        w.terminus = prop("otdr.location.b", "");
        w.operator = prop("otdr.operator", "");
        w.supplier = prop("otdr.supplier", "");
        w.model = prop("otdr.model", "");
        w.serial = prop("otdr.serial", "");
        w.module = prop("otdr.module", "");
        w.software = prop("otdr.software", "");
        w.dateTime = System.currentTimeMillis() / 1000;
        w.wavelength = r[1] * 10;
        w.pulseWidth = pulse;
        w.dataSpacing = ds;
        w.groupIndex = (int) Math.round(n * 100000);
        w.averages = seconds * 1000;
        w.averagingTime = seconds * 10;
        w.range = (int) Math.round(rangeM * n / C * 1e10);
        w.unit = rangeM >= 1000 ? "km" : "mt";
        w.rangeDistance = (int) Math.round(rangeM >= 1000 ? rangeM / 1000 : rangeM);
        w.noiseFloor = (int) Math.round(floor * 1000);
        w.lossThreshold = 20;
        w.reflectanceThreshold = 40000;
        w.endThreshold = r[6] * 1000;
        w.points = points;
        return w;
    }

    /** Level of a reflection at m (reflectance dB, 0 = none) seen at d: flat for one pulse, then falling. */
    private static double peak(double d, double m, double refl, double pulseM, double stepM, double level) {
        if (refl >= 0 || d < m || d > m + 2 * pulseM + stepM) return -99;
        double h = Math.max(0, (60 + refl) * 0.45);
        return d <= m + pulseM + stepM ? level + h : level + h * (m + 2 * pulseM + stepM - d) / pulseM;
    }

    private static double autoRange(double lengthM) {
        for (double km : new double[]{1, 2, 5, 10, 20, 40, 80, 120, 160}) {
            if (km * 1000 >= lengthM * 1.5) return km * 1000;
        }
        return 240000;
    }
}

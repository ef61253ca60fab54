/*
 * Answers identity, system, CWDM, calibration and power-meter lines by matching the trimmed,
 * lower-cased line on exact text or a prefix, and returns false for anything else so that
 * Instrument offers the line to its next command group. Replies are built from Instrument
 * properties, and every change goes into the shared dev.state() map. Defaults such as the CWDM
 * wavelength, the power-meter wavelength and the power-meter history are copied from the
 * properties into state on first use, so later property changes do not reach them. Calibration
 * points are stored under "wavelength:argument:level" keys, which "set linear reset" removes for
 * the current power-meter wavelength.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in instrument: identity, system and measurement commands (the rest of the OTDR, CAT and
 * mode commands are other groups). Answers come from the instrument's state and properties:
 * <ul>
 * <li>at sn, at sysinfo (MCU / DRV / ARI / FPGA lines), otdr version (model + version), *idn, *ver,
 *     *rst, sys buzzer / off / upgrade — LF-terminated lines;</li>
 * <li>CWDM: at get pow, at get wav, at set wav n.00, at get wdm history [n] — the command echoed,
 *     then CR LF lines (with cwdm.shell=true, off the OPM module: the echo and the shell prompt "msh >");</li>
 * <li>power meter: get/set wavelength, get power, get history [n], set power, set history / linear
 *     / coeff reset, cal start / stop / level / point — LF-terminated lines, "error ..." on a bad
 *     value.</li>
 * </ul>
 */
public class CoreCommands implements InstrumentCommands {

    static final int CHANNELS = 18;

    @Override
    public boolean handle(String line, Instrument dev) {
        String[] t = line.trim().split("\\s+");
        String c = line.trim().toLowerCase(Locale.ROOT);
        Map<String, Object> s = dev.state();
        if (c.equals("at sn")) {
            dev.send(dev.prop("serial", "") + "\n");
        } else if (c.equals("at sysinfo")) {
            StringBuilder b = new StringBuilder();
            for (String part : new String[]{"mcu", "drv", "ari", "fpga"}) {
                b.append(dev.prop("sysinfo." + part, "")).append('\n');
            }
            dev.send(b.toString());
        } else if (c.equals("otdr version")) {
            dev.send(dev.prop("model", "") + " " + dev.prop("version.otdr", "") + "\r\n");
        } else if (c.equals("*idn")) {
            dev.send(dev.prop("vendor", "") + "," + dev.prop("model", "") + "," + dev.prop("serial", "") + "\n");
        } else if (c.equals("*ver")) {
            dev.send(dev.prop("version.software", "") + "\n");
        } else if (c.equals("*rst")) {
            s.keySet().removeIf(k -> k.startsWith("cwdm.") || k.startsWith("pm.wavelength") || k.startsWith("cal.") || k.startsWith("sys."));
            dev.send("ok\n");
        } else if (c.startsWith("sys ")) {
            sys(t, dev);
        } else if (c.startsWith("at get ") || c.startsWith("at set ")) {
            return cwdm(line.trim(), t, dev);
        } else if (c.startsWith("cal ")) {
            cal(t, dev);
        } else if (c.startsWith("get ") || c.startsWith("set ")) {
            return powerMeter(t, dev);
        } else {
            return false;
        }
        return true;
    }

    private void sys(String[] t, Instrument dev) {
        String what = t[1].toLowerCase(Locale.ROOT);
        String arg = t.length > 2 ? t[2] : "";
        if (what.equals("buzzer") && (arg.equals("0") || arg.equals("1"))) {
            dev.state().put("sys.buzzer", arg.equals("0"));
            dev.send("buzzer " + (arg.equals("0") ? "on" : "off") + "\n");
        } else if (what.equals("off") && arg.matches("\\d+")) {
            dev.state().put("sys.autooff", Integer.parseInt(arg));
            dev.send("ok\n");
        } else if (what.equals("upgrade")) {
            dev.state().put("sys.upgrade", true);
            dev.send("ok upgrade mode\n");
        } else {
            dev.send("error bad value\n");
        }
    }

    // ---- CWDM: 18 channels, 1270 .. 1610 nm in steps of 20 ----

    private boolean cwdm(String line, String[] t, Instrument dev) {
        String c = line.toLowerCase(Locale.ROOT);
        StringBuilder b = new StringBuilder(line).append("\r\n");
        if (Boolean.parseBoolean(dev.prop("cwdm.shell", "false"))) {
            b.append("msh >");
        } else if (c.equals("at get pow")) {
            String[] powers = list(dev, "cwdm.power", CHANNELS);
            String[] directions = list(dev, "cwdm.direction", CHANNELS);
            for (int i = 0; i < CHANNELS; i++) {
                b.append(fmt(num(powers[i], -70))).append("\r\n").append((int) num(directions[i], 0)).append("\r\n");
            }
            b.append(fmt(num(dev.prop("cwdm.threshold.max", "0"), 0))).append("\r\n");
            b.append(fmt(num(dev.prop("cwdm.threshold.min", "-40"), -40))).append("\r\n");
        } else if (c.equals("at get wav")) {
            b.append(fmt(cwdmWavelength(dev))).append("\r\n");
        } else if (c.startsWith("at set wav ") && t.length == 4) {
            float w = num(t[3], 0);
            boolean ok = w >= 1270 && w <= 1610 && (w - 1270) % 20 == 0;
            if (ok) {
                dev.state().put("cwdm.wavelength", w);
            }
            b.append(ok ? "ok" : "error bad wavelength").append("\r\n");
        } else if (c.equals("at get wdm history")) {
            b.append(records(dev, "cwdm.history.").size()).append("\r\n");
        } else if (c.startsWith("at get wdm history ") && t.length == 5) {
            List<String> records = records(dev, "cwdm.history.");
            int n = (int) num(t[4], 0);
            if (n < 1 || n > records.size()) {
                b.append("error no record\r\n");
            } else {
                b.append("record[").append(n).append("]\r\n");
                for (String v : records.get(n - 1).split(",")) {
                    b.append(fmt(num(v, -70))).append("\r\n");
                }
            }
        } else {
            return false;
        }
        dev.send(b.toString());
        return true;
    }

    private static float cwdmWavelength(Instrument dev) {
        return (Float) dev.state().computeIfAbsent("cwdm.wavelength", k -> num(dev.prop("cwdm.wavelength", "1550"), 1550));
    }

    // ---- calibration (power meter and CWDM share it) ----

    @SuppressWarnings("unchecked")
    private void cal(String[] t, Instrument dev) {
        Map<String, Object> s = dev.state();
        boolean on = Boolean.TRUE.equals(s.get("cal.on"));
        String what = t[1].toLowerCase(Locale.ROOT);
        String reply;
        if (what.equals("start")) {
            s.put("cal.on", true);
            reply = "ok";
        } else if (what.equals("stop")) {
            s.put("cal.on", false);
            reply = on ? "ok" : "error not calibrating";
        } else if (what.equals("level") && t.length == 3 && t[2].matches("\\d+")
                && Integer.parseInt(t[2]) < (int) num(dev.prop("cal.levels", "8"), 8)) {
            s.put("cal.level", Integer.parseInt(t[2]));
            reply = "level " + t[2] + " ok";
        } else if (what.equals("point") && t.length == 4 && on && !Float.isNaN(num(t[3], Float.NaN))) {
            Map<String, Float> points = (Map<String, Float>) s.computeIfAbsent("cal.points", k -> new HashMap<String, Float>());
            points.put(pmWavelength(dev) + ":" + t[2] + ":" + s.getOrDefault("cal.level", 0), num(t[3], 0));
            reply = "ok";
        } else {
            reply = on || !what.equals("point") ? "error bad value" : "error not calibrating";
        }
        dev.send(reply + "\n");
    }

    // ---- optical power meter ----

    @SuppressWarnings("unchecked")
    private boolean powerMeter(String[] t, Instrument dev) {
        Map<String, Object> s = dev.state();
        String c = String.join(" ", t).toLowerCase(Locale.ROOT);
        String wl = pmWavelength(dev);
        Map<String, Float> correction = (Map<String, Float>) s.computeIfAbsent("pm.correction", k -> new HashMap<String, Float>());
        List<String> history = (List<String>) s.computeIfAbsent("pm.history", k -> new ArrayList<>(records(dev, "pm.history.")));
        String reply;
        if (c.equals("get wavelength")) {
            reply = wl + "nm";
        } else if (c.startsWith("set wavelength ") && t.length == 3) {
            String w = t[2].toLowerCase(Locale.ROOT).replace("nm", "");
            boolean ok = (("," + dev.prop("pm.wavelengths", "") + ",").replace(" ", "")).contains("," + w + ",");
            if (ok) {
                s.put("pm.wavelength", w);
            }
            reply = ok ? w + "nm" : "error bad wavelength";
        } else if (c.equals("get power")) {
            float dbm = num(dev.prop("pm.power." + wl, "-70"), -70) + correction.getOrDefault(wl, 0f);
            reply = inUnit(dev, dbm);
        } else if (c.equals("get history")) {
            reply = String.valueOf(history.size());
        } else if (c.startsWith("get history ") && t.length == 3) {
            int n = (int) num(t[2], 0);
            reply = n < 1 || n > history.size() ? "error no record" : history.get(n - 1).replace(",", "\n");
        } else if (c.startsWith("set power ") && t.length == 3) {
            float v = num(t[2], Float.NaN);
            boolean ok = Math.abs(v) <= 10;
            if (ok) {
                correction.put(wl, v);
            }
            reply = ok ? "ok" : "error bad value";
        } else if (c.equals("set history reset")) {
            history.clear();
            reply = "ok";
        } else if (c.equals("set linear reset")) {
            Map<String, Float> points = (Map<String, Float>) s.get("cal.points");
            if (points != null) {
                points.keySet().removeIf(k -> k.startsWith(wl + ":"));
            }
            reply = "ok";
        } else if (c.equals("set coeff reset")) {
            correction.clear();
            reply = "ok";
        } else {
            return false;
        }
        dev.send(reply + "\n");
        return true;
    }

    private static String pmWavelength(Instrument dev) {
        return (String) dev.state().computeIfAbsent("pm.wavelength", k -> dev.prop("pm.wavelength", "1310"));
    }

    /** pm.unit: 0 mW, 1 dB against pm.reference, 2 dBm. */
    private static String inUnit(Instrument dev, float dbm) {
        int unit = (int) num(dev.prop("pm.unit", "2"), 2);
        if (unit == 0) {
            return String.format(Locale.ROOT, "%.4f", Math.pow(10, dbm / 10));
        }
        return fmt(unit == 1 ? dbm - num(dev.prop("pm.reference", "0"), 0) : dbm);
    }

    // ---- helpers ----

    /** prefix1, prefix2, ... while present. */
    static List<String> records(Instrument dev, String prefix) {
        List<String> list = new ArrayList<>();
        for (int i = 1; dev.prop(prefix + i, null) != null; i++) {
            list.add(dev.prop(prefix + i, null).replace(" ", ""));
        }
        return list;
    }

    /** A comma list of n values (missing ones empty). */
    private static String[] list(Instrument dev, String key, int n) {
        String[] v = dev.prop(key, "").split(",");
        String[] out = new String[n];
        for (int i = 0; i < n; i++) {
            out[i] = i < v.length ? v[i].trim() : "";
        }
        return out;
    }

    static float num(String s, float def) {
        try {
            return Float.parseFloat(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static String fmt(float v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }
}

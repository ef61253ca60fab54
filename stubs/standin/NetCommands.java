/*
 * Dispatches each module code to a helper and writes the answer to the client. Most answers go out
 * at once, while a scan and a speed test run on daemon threads and answer later. Cancelling works
 * by tokens: an interrupt bumps scanEpoch so a pending scan stays silent, and the speed loop runs
 * only while speedRun still holds the object it was started with. The Wi-Fi link, wired mode and
 * address, running capture and per-pool lease counters are kept in fields across calls, and the
 * one instance a ModuleServer holds serves all of its clients; codes it does not know return false
 * so the next group can try them.
 */
package standin;

import com.dalrevex.sdk.pojo.WifiDTO;
import com.dalrevex.sdk.service.Wire;
import com.dalrevex.sdk.service.signal.blue.CheckoutUsbDriveSignal;
import com.dalrevex.sdk.service.signal.blue.DhcpSignal;
import com.dalrevex.sdk.service.signal.blue.InterruptSpeedSignal;
import com.dalrevex.sdk.service.signal.blue.IwconfigSignal;
import com.dalrevex.sdk.service.signal.blue.PppoeSignal;
import com.dalrevex.sdk.service.signal.blue.StartCaptureSignal;
import com.dalrevex.sdk.service.signal.blue.StartSpeedTest105Signal;
import com.dalrevex.sdk.service.signal.blue.StaticIpSignal;
import com.dalrevex.sdk.service.signal.blue.StopCaptureSignal;
import com.dalrevex.sdk.service.signal.blue.StopPppoeSignal;
import com.dalrevex.sdk.service.signal.blue.WifiConnectSignal;
import com.dalrevex.sdk.service.signal.blue.WifiDisconnectSignal;
import com.dalrevex.sdk.service.signal.blue.WifiExitSignal;
import com.dalrevex.sdk.service.signal.blue.WifiInitSignal;
import com.dalrevex.sdk.service.signal.blue.WifiInterruptSignal;
import com.dalrevex.sdk.service.signal.blue.WifiScanSignal;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * Stand-in for the network test module's Wi-Fi, speed test, packet capture, DHCP, PPPoE and static
 * address commands (codes 100-122, see the signals in com.dalrevex.sdk.service.signal.blue). Networks,
 * passwords, address pools and accounts come from net.properties (class path /standin/net.properties,
 * or -Dnet.props=<file>); the speed test really downloads from the URL it is given.
 */
public class NetCommands implements ModuleCommands {
    private final Properties p = load();
    private final Random random = new Random();
    private final Map<String, Integer> leases = new HashMap<>();

    private Map<String, String> connected;
    private String wifiAddress;
    private volatile Object speedRun;
    private volatile int scanEpoch;
    private String captureFile;
    private long captureStart;
    private String wiredMode = "none";
    private String wiredAddress;

    private static Properties load() {
        Properties p = new Properties();
        String file = System.getProperty("net.props");
        try (InputStream in = file != null && !file.isEmpty() ? new FileInputStream(file)
                : NetCommands.class.getResourceAsStream("/standin/net.properties")) {
            if (in != null) {
                p.load(in);
            } else if (Files.exists(Paths.get("stubs/standin/net.properties"))) {
                try (InputStream f = new FileInputStream("stubs/standin/net.properties")) {
                    p.load(f);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return p;
    }

    private String prop(String key, String def) {
        return p.getProperty(key, def).trim();
    }

    @Override
    public boolean handle(int code, String args, ModuleServer.Client out) throws IOException {
        args = args.trim();
        switch (code) {
            case WifiInitSignal.CODE:
                out.reply(code, "present".equals(prop("wifi.module", "present")) ? "OK" : "FAIL,no Wi-Fi module");
                break;
            case WifiScanSignal.CODE:
                scan(out);
                break;
            case WifiInterruptSignal.CODE:
                scanEpoch++;
                out.reply(code, "OK");
                break;
            case WifiConnectSignal.CODE:
                out.reply(code, connect(kv(args)));
                break;
            case WifiDisconnectSignal.CODE:
                out.reply(code, connected != null ? "OK" : "FAIL,not connected");
                connected = null;
                wifiAddress = null;
                break;
            case StartSpeedTest105Signal.CODE:
                speed(kv(args), out);
                break;
            case InterruptSpeedSignal.CODE:
                speedRun = null;
                break;
            case WifiExitSignal.CODE:
                connected = null;
                wifiAddress = null;
                out.reply(code, "OK");
                break;
            case IwconfigSignal.CODE:
                out.reply(code, URLEncoder.encode(iwconfig(), "UTF-8"));
                break;
            case DhcpSignal.CODE:
                if (Boolean.parseBoolean(prop("dhcp.fail", "false"))) {
                    out.reply(code, "FAIL");
                } else {
                    wiredMode = "dhcp";
                    wiredAddress = lease("dhcp.pool");
                    out.reply(code, "OK," + wiredAddress);
                }
                break;
            case PppoeSignal.CODE:
                pppoe(kv(args), out);
                break;
            case StopPppoeSignal.CODE:
                out.reply(code, "pppoe".equals(wiredMode) ? "OK" : "FAIL,no PPPoE session");
                if ("pppoe".equals(wiredMode)) {
                    wiredMode = "none";
                    wiredAddress = null;
                }
                break;
            case StaticIpSignal.CODE:
                out.reply(code, staticIp(kv(args)));
                break;
            case StartCaptureSignal.CODE:
                out.reply(code, capture(args));
                break;
            case CheckoutUsbDriveSignal.CODE:
                out.reply(code, usb() ? "OK," + prop("usb.mount", "/tmp/U") : "FAIL,no USB drive");
                break;
            case StopCaptureSignal.CODE:
                if (captureFile == null) {
                    out.reply(code, "FAIL,no capture running");
                } else {
                    out.reply(code, "OK," + captureFile + "," + (System.currentTimeMillis() - captureStart) / 1000);
                    captureFile = null;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    // ---- Wi-Fi ----

    /** The networks wifi.1.* .. wifi.N.* of the properties file, as key -> value maps. */
    private List<Map<String, String>> networks() {
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 1; p.getProperty("wifi." + i + ".essid") != null; i++) {
            Map<String, String> n = new HashMap<>();
            for (String k : new String[]{"essid", "mac", "channel", "frequency", "dbm", "rates", "protocol",
                    "encryption", "password", "dhcp"}) {
                n.put(k, prop("wifi." + i + "." + k, ""));
            }
            list.add(n);
        }
        return list;
    }

    /** Answers after wifi.scan.ms, as a real scan takes a while; an interrupt (102) drops it. */
    private void scan(ModuleServer.Client out) {
        int epoch = scanEpoch;
        long ms = parseInt(prop("wifi.scan.ms", "0"), 0);
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                return;
            }
            if (epoch == scanEpoch) {
                out.reply(WifiScanSignal.CODE, Wire.encodeList(scan()));
            }
        }, "NetCommands-scan");
        t.setDaemon(true);
        t.start();
    }

    private List<WifiDTO> scan() {
        List<WifiDTO> list = new ArrayList<>();
        for (Map<String, String> n : networks()) {
            WifiDTO d = new WifiDTO();
            d.ESSID = n.get("essid");
            d.dBm = n.get("dbm").isEmpty() ? null : Integer.parseInt(n.get("dbm")) + random.nextInt(5) - 2;
            d.db = d.dBm == null ? null : d.dBm + " dBm";
            d.mac = n.get("mac");
            d.channel = n.get("channel");
            d.bitRates = n.get("rates");
            d.Frequency = n.get("frequency");
            d.Protocol = n.get("protocol");
            d.encryption = n.get("encryption");
            d.security = d.encryption.replace('_', '-').replace("EAP", "WPA2-EAP");
            list.add(d);
        }
        return list;
    }

    private String connect(Map<String, String> a) {
        for (Map<String, String> n : networks()) {
            if (!n.get("essid").equals(a.get("ssid"))) {
                continue;
            }
            if ("EAP".equals(n.get("encryption"))) {
                return "FAIL,EAP is not supported";
            }
            if (!"NONE".equals(n.get("encryption")) && !n.get("password").equals(a.get("password"))) {
                return "AUTHFAIL";
            }
            if ("fail".equals(n.get("dhcp"))) {
                return "DHCPFAIL";
            }
            connected = n;
            wifiAddress = lease("wifi.pool");
            return "OK," + wifiAddress;
        }
        return "FAIL," + a.get("ssid") + " not found";
    }

    private String iwconfig() {
        if (connected == null) {
            return "wlan0     IEEE 802.11  ESSID:off/any\n          Mode:Managed  Access Point: Not-Associated";
        }
        int dbm = Integer.parseInt(connected.get("dbm")) + random.nextInt(5) - 2;
        int quality = Math.max(0, Math.min(70, dbm + 110));
        return "wlan0     IEEE 802.11  ESSID:\"" + connected.get("essid") + "\"\n"
                + "          Mode:Managed  Frequency:" + connected.get("frequency") + "  Access Point: "
                + connected.get("mac") + "\n"
                + "          Bit Rate=" + connected.get("rates") + "\n"
                + "          Link Quality=" + quality + "/70  Signal level=" + dbm + " dBm";
    }

    // ---- speed test ----

    /** Downloads the URL again and again for speed.seconds, one line a second, then AVERAGESPEED. */
    private void speed(Map<String, String> a, ModuleServer.Client out) {
        String ip = a.getOrDefault("ip", "");
        String url = ip.contains("://") ? ip : "http://" + ip + (ip.contains("/") ? "" : "/");
        int buffer = parseInt(a.get("bufferSize"), parseInt(prop("speed.buffer", "8192"), 8192));
        long seconds = parseInt(prop("speed.seconds", "10"), 10);
        Object run = new Object();
        speedRun = run;
        Thread t = new Thread(() -> {
            long start = System.currentTimeMillis();
            long total = 0;
            long second = 0;
            long inSecond = 0;
            out.reply(StartSpeedTest105Signal.CODE, "SPEEDTEST " + url + "  buffer " + Math.max(buffer, 1) + " bytes");
            byte[] buf = new byte[Math.max(buffer, 1)];
            try {
                while (speedRun == run && System.currentTimeMillis() - start < seconds * 1000) {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setConnectTimeout(3000);
                    c.setReadTimeout(3000);
                    try (InputStream in = c.getInputStream()) {
                        int n;
                        while (speedRun == run && (n = in.read(buf)) > 0) {
                            total += n;
                            inSecond += n;
                            long now = (System.currentTimeMillis() - start) / 1000;
                            if (now > second) {
                                out.reply(StartSpeedTest105Signal.CODE, String.format(Locale.US, "%3ds  %10d bytes  %.2f Mbit/s", now,
                                        inSecond, inSecond * 8 / 1e6 / (now - second)));
                                second = now;
                                inSecond = 0;
                            }
                            if (now >= seconds) {
                                break;
                            }
                        }
                    } finally {
                        c.disconnect();
                    }
                }
            } catch (IOException e) {
                out.reply(StartSpeedTest105Signal.CODE, "ERROR: " + e);
            }
            double time = Math.max(1, System.currentTimeMillis() - start) / 1000.0;
            out.reply(StartSpeedTest105Signal.CODE, String.format(Locale.US, "AVERAGESPEED: %.2f Mbit/s  (%d bytes in %.1f s)",
                    total * 8 / 1e6 / time, total, time));
        }, "NetCommands-speed");
        t.setDaemon(true);
        t.start();
    }

    // ---- capture ----

    private boolean usb() {
        return Boolean.parseBoolean(prop("usb.present", "true"));
    }

    /** args: "tcpdump -i <iface> -w <file>" */
    private String capture(String args) {
        List<String> w = Arrays.asList(args.split("\\s+"));
        int i = w.indexOf("-i");
        int f = w.indexOf("-w");
        if (!w.get(0).equals("tcpdump") || i < 0 || f < 0 || i + 1 >= w.size() || f + 1 >= w.size()) {
            return "FAIL,usage: tcpdump -i <iface> -w <file>";
        }
        String iface = w.get(i + 1);
        String file = w.get(f + 1);
        if (!Arrays.asList(prop("capture.ifaces", "eth0,wlan0").split("\\s*,\\s*")).contains(iface)) {
            return "FAIL,no interface " + iface;
        }
        if (!usb() || !file.startsWith(prop("usb.mount", "/tmp/U") + "/")) {
            return "FAIL,no USB drive for " + file;
        }
        captureFile = file;
        captureStart = System.currentTimeMillis();
        return "OK";
    }

    // ---- wired port ----

    private void pppoe(Map<String, String> a, ModuleServer.Client out) {
        String ac = prop("pppoe.ac", "");
        if (ac.isEmpty()) {
            out.reply(PppoeSignal.CODE, "FAIL,no PADO: no access concentrator");
            return;
        }
        out.reply(PppoeSignal.CODE, "MSG,PADO from " + ac + ", session " + (1 + random.nextInt(65534)));
        if (!prop("pppoe.user", "").equals(a.get("user")) || !prop("pppoe.password", "").equals(a.get("password"))) {
            out.reply(PppoeSignal.CODE, "FAIL,authentication failed for " + a.get("user"));
            return;
        }
        wiredMode = "pppoe";
        wiredAddress = lease("pppoe.pool");
        out.reply(PppoeSignal.CODE, "OK," + wiredAddress);
    }

    private String staticIp(Map<String, String> a) {
        long ip = ipv4(a.get("ip"));
        long mask = ipv4(a.get("mask"));
        long gw = ipv4(a.get("gateway"));
        if (ip < 0 || gw < 0) {
            return "FAIL,bad address";
        }
        if (mask <= 0 || ((~mask & 0xffffffffL) + 1 & ~mask & 0xffffffffL) != 0) {
            return "FAIL,bad mask";
        }
        if ((ip & mask) != (gw & mask) || ip == gw) {
            return "FAIL,gateway not in the subnet";
        }
        for (String k : new String[]{"dns", "dns2"}) {
            String v = a.getOrDefault(k, "");
            if (v.matches(".*\\d.*") && ipv4(v) < 0) {
                return "FAIL,bad " + k;
            }
        }
        wiredMode = "static";
        wiredAddress = a.get("ip");
        return "OK";
    }

    // ---- helpers ----

    /** Next address of a pool "a.b.c.d-a.b.c.e", round robin. */
    private String lease(String poolKey) {
        String[] r = prop(poolKey, "").split("-");
        long first = ipv4(r[0]);
        long last = r.length > 1 ? ipv4(r[1]) : first;
        if (first < 0 || last < first) {
            throw new IllegalStateException("net.properties: bad " + poolKey);
        }
        int n = leases.merge(poolKey, 1, Integer::sum) - 1;
        long a = first + n % (last - first + 1);
        return (a >> 24) + "." + (a >> 16 & 255) + "." + (a >> 8 & 255) + "." + (a & 255);
    }

    /** Dotted IPv4 as a number, -1 when it is not one. */
    private static long ipv4(String s) {
        if (s == null || !s.trim().matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return -1;
        }
        long v = 0;
        for (String part : s.trim().split("\\.")) {
            int b = Integer.parseInt(part);
            if (b > 255) {
                return -1;
            }
            v = v << 8 | b;
        }
        return v;
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** "k=v;k=v" with URL-encoded values (Wire.encode's form). */
    private static Map<String, String> kv(String args) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        for (String pair : args.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(pair.substring(0, eq).trim(), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return m;
    }
}

/*
 * Each start code stores a new Run for its client and get code, marks any earlier Run there as
 * stopped, replies "INFO:0" and fills the Run's queue from a daemon thread. A get code sends what
 * is queued and forgets the Run once it is done and empty, while CLEAR marks all of a client's
 * runs as stopped and forgets them. Route and text requests reply at once without a Run.
 */
package standin;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the network module's LAN tools, done for real on this machine: ping (InetAddress.isReachable,
 * timed), traceroute (isReachable with rising TTL: the hop that answers and the silent ones before it), ifconfig
 * (NetworkInterface), route (/proc/net/route), clear, and free text from the web page. Start commands reply
 * "CMD:<start>,INFO:0"; the output gathers per client and each get sends what came since the last get.
 */
public class LanCommands implements ModuleCommands {
    static final int PING_START = 38, PING_GET = 39, TRACE_START = 40, TRACE_GET = 41, CLEAR = 42,
            IFCONFIG_START = 43, ROUTE = 44, TEXT = 45, IFCONFIG_GET = 46;

    /** Output of one running (or finished, not yet fetched) command. */
    static class Run {
        final Queue<String> lines = new ConcurrentLinkedQueue<>();
        volatile boolean stopped;
        volatile boolean done;
    }

    private final Map<ModuleServer.Client, Map<Integer, Run>> runs = new ConcurrentHashMap<>();

    @Override
    public boolean handle(int code, String args, ModuleServer.Client out) throws IOException {
        switch (code) {
            case PING_START:
                start(out, PING_START, PING_GET, run -> ping(args, run, out));
                return true;
            case TRACE_START:
                start(out, TRACE_START, TRACE_GET, run -> traceroute(args.trim(), run, out));
                return true;
            case IFCONFIG_START:
                start(out, IFCONFIG_START, IFCONFIG_GET, this::ifconfig);
                return true;
            case PING_GET:
            case TRACE_GET:
            case IFCONFIG_GET:
                drain(out, code);
                return true;
            case ROUTE:
                for (String row : route()) {
                    out.reply(ROUTE, row);
                }
                return true;
            case CLEAR:
                Map<Integer, Run> mine = runs.remove(out);
                if (mine != null) {
                    mine.values().forEach(r -> r.stopped = true);
                }
                return true;
            case TEXT:
                String text = args.trim();
                out.reply(TEXT, "OK " + text.getBytes(java.nio.charset.StandardCharsets.UTF_8).length + " bytes: " + text);
                return true;
            default:
                return false;
        }
    }

    private interface Work {
        void run(Run run) throws Exception;
    }

    private void start(ModuleServer.Client out, int startCode, int getCode, Work work) {
        Run run = new Run();
        Run old = runs.computeIfAbsent(out, k -> new ConcurrentHashMap<>()).put(getCode, run);
        if (old != null) {
            old.stopped = true;
        }
        out.reply(startCode, "INFO:0");
        Thread t = new Thread(() -> {
            try {
                work.run(run);
            } catch (Exception e) {
                run.lines.add(String.valueOf(e));
            } finally {
                run.done = true;
            }
        }, "LanCommands-" + startCode);
        t.setDaemon(true);
        t.start();
    }

    private void drain(ModuleServer.Client out, int getCode) {
        Map<Integer, Run> mine = runs.get(out);
        Run run = mine == null ? null : mine.get(getCode);
        if (run == null) {
            return;
        }
        boolean done = run.done;
        String line;
        while ((line = run.lines.poll()) != null) {
            out.reply(getCode, line);
        }
        if (done && run.lines.isEmpty()) {
            mine.remove(getCode, run);
        }
    }

    /** args "host,count[,interface]"; the last line is the summary, which holds "max". */
    private void ping(String args, Run run, ModuleServer.Client out) throws IOException, InterruptedException {
        String[] a = args.split(",", -1);
        String host = a[0].trim();
        int count = a.length > 1 && a[1].trim().matches("\\d+") ? Integer.parseInt(a[1].trim()) : 4;
        String iface = a.length > 2 ? a[2].trim() : "";
        InetAddress addr;
        try {
            addr = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            run.lines.add("ping: unknown host " + host);
            run.lines.add(summary(0, 0, Collections.emptyList()));
            return;
        }
        NetworkInterface nif = iface.isEmpty() ? null : NetworkInterface.getByName(iface);
        run.lines.add("PING " + host + " (" + addr.getHostAddress() + ")"
                + (iface.isEmpty() ? "" : " via " + iface + (nif == null ? " (not on this machine: any interface)" : "")));
        List<Double> times = new ArrayList<>();
        int sent = 0;
        for (int seq = 1; seq <= count && !run.stopped && out.isOpen(); seq++) {
            long t0 = System.nanoTime();
            // InetAddress.isReachable typically sends an ICMP echo only when the process has the
            // privilege for it and otherwise tries a TCP connection to port 7, so the times may
            // differ from a real ICMP ping.
            boolean ok = addr.isReachable(nif, 0, 1000);
            double ms = (System.nanoTime() - t0) / 1e6;
            sent++;
            if (ok) {
                times.add(ms);
                run.lines.add(String.format(Locale.US, "reply from %s: seq=%d time=%.3f ms", addr.getHostAddress(), seq, ms));
            } else {
                run.lines.add("request timeout for seq=" + seq);
            }
            if (seq < count) {
                Thread.sleep(Math.max(0, 1000 - (long) ms));
            }
        }
        run.lines.add("--- " + addr.getHostAddress() + " ping statistics ---");
        run.lines.add(summary(sent, times.size(), times));
    }

    private static String summary(int sent, int received, List<Double> times) {
        double min = times.isEmpty() ? 0 : Collections.min(times), max = times.isEmpty() ? 0 : Collections.max(times);
        double avg = times.stream().mapToDouble(Double::doubleValue).average().orElse(0);
        int loss = sent == 0 ? 100 : (sent - received) * 100 / sent;
        return String.format(Locale.US, "%d packets transmitted, %d received, %d%% packet loss, rtt min/avg/max = %.3f/%.3f/%.3f ms",
                sent, received, loss, min, avg, max);
    }

    /** One probe per TTL until the host answers; ends with END. */
    private void traceroute(String host, Run run, ModuleServer.Client out) throws IOException {
        try {
            InetAddress addr = InetAddress.getByName(host);
            run.lines.add("traceroute to " + host + " (" + addr.getHostAddress() + "), 30 hops max");
            for (int ttl = 1; ttl <= 30 && !run.stopped && out.isOpen(); ttl++) {
                long t0 = System.nanoTime();
                // isReachable gives only true or false and no hop address, so the answering line
                // always shows the target and earlier TTLs print "*". A real traceroute instead
                // names the router that answers at each hop.
                if (addr.isReachable(null, ttl, 1000)) {
                    run.lines.add(String.format(Locale.US, "%2d  %s  %.3f ms", ttl, addr.getHostAddress(), (System.nanoTime() - t0) / 1e6));
                    break;
                }
                run.lines.add(String.format(Locale.US, "%2d  *", ttl));
            }
        } catch (UnknownHostException e) {
            run.lines.add("traceroute: unknown host " + host);
        }
        run.lines.add("END");
    }

    private void ifconfig(Run run) throws IOException {
        List<NetworkInterface> list = Collections.list(NetworkInterface.getNetworkInterfaces());
        list.sort((x, y) -> Integer.compare(x.getIndex(), y.getIndex()));
        for (NetworkInterface nif : list) {
            List<String> flags = new ArrayList<>();
            if (nif.isUp()) flags.add("UP");
            if (nif.isLoopback()) flags.add("LOOPBACK");
            if (nif.isPointToPoint()) flags.add("POINTOPOINT");
            if (nif.supportsMulticast()) flags.add("MULTICAST");
            run.lines.add(nif.getName() + ": flags=<" + String.join(",", flags) + ">  mtu " + nif.getMTU());
            for (InterfaceAddress ia : nif.getInterfaceAddresses()) {
                InetAddress a = ia.getAddress();
                if (a instanceof Inet4Address) {
                    run.lines.add("        inet " + a.getHostAddress() + "  netmask " + mask(ia.getNetworkPrefixLength())
                            + (ia.getBroadcast() == null ? "" : "  broadcast " + ia.getBroadcast().getHostAddress()));
                } else {
                    run.lines.add("        inet6 " + a.getHostAddress().replaceAll("%.*$", "") + "  prefixlen " + ia.getNetworkPrefixLength());
                }
            }
            byte[] mac = nif.getHardwareAddress();
            if (mac != null && mac.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
                }
                run.lines.add("        ether " + sb);
            }
            run.lines.add("");
        }
        run.lines.add("END");
    }

    private static String mask(int prefix) {
        long m = prefix == 0 ? 0 : (0xffffffffL << (32 - prefix)) & 0xffffffffL;
        return (m >> 24) + "." + ((m >> 16) & 255) + "." + ((m >> 8) & 255) + "." + (m & 255);
    }

    /** /proc/net/route decoded (addresses are little-endian hex). */
    private static List<String> route() {
        List<String> rows = new ArrayList<>();
        List<String> lines;
        try {
            // /proc/net/route exists only on Linux, so on other systems the reply is the single
            // not-readable line.
            lines = Files.readAllLines(Paths.get("/proc/net/route"));
        } catch (IOException e) {
            rows.add("route: /proc/net/route not readable");
            return rows;
        }
        rows.add("Kernel IP routing table");
        rows.add(String.format("%-15s %-15s %-15s %-5s %-6s %s", "Destination", "Gateway", "Genmask", "Flags", "Metric", "Iface"));
        for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 8) {
                continue;
            }
            int flags = Integer.parseInt(f[3], 16);
            String fl = ((flags & 1) != 0 ? "U" : "") + ((flags & 2) != 0 ? "G" : "") + ((flags & 4) != 0 ? "H" : "");
            rows.add(String.format("%-15s %-15s %-15s %-5s %-6s %s", ip(f[1]), ip(f[2]), ip(f[7]), fl, f[6], f[0]));
        }
        return rows;
    }

    private static String ip(String hex) {
        long v = Long.parseLong(hex, 16);
        return (v & 255) + "." + ((v >> 8) & 255) + "." + ((v >> 16) & 255) + "." + ((v >> 24) & 255);
    }
}

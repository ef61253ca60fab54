package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the network test module (the app's ServiceEngine talks to it): a TCP server on 127.0.0.1 that
 * reads lines "code,args" (a line with no leading code is free text: code 45) and lets the registered
 * ModuleCommands answer with "CMD:code,payload" lines (stubs/README.md). It also serves the firmware list XML
 * (stubs/standin/firmware.xml, or -Dfirmware.xml=<file>) at /firmware.xml and
 * /bytes/<n> (n bytes) for speed tests; -Dmodule.http.port=<port> fixes its port.
 * Runs in-process (launcher, tests) or alone: java standin.ModuleServer [port].
 */
public class ModuleServer {
    private final List<ModuleCommands> groups = List.of(new LanCommands(), new OnuCommands(), new NetCommands());
    private final Set<Client> clients = ConcurrentHashMap.newKeySet();
    private ServerSocket server;
    private HttpServer http;

    /** Listens on port (0 = a free one) and starts the HTTP server on a free port (or -Dmodule.http.port). */
    public void start(int port) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        server = new ServerSocket(port, 50, local);
        http = HttpServer.create(new InetSocketAddress(local, Integer.getInteger("module.http.port", 0)), 0);
        http.createContext("/", this::serveHttp);
        http.start();
        Thread accept = new Thread(this::acceptLoop, "ModuleServer-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Base URL of the HTTP server, e.g. http://127.0.0.1:40123 (no trailing slash). */
    public String getHttpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        for (Client c : clients) {
            c.close();
        }
        if (http != null) {
            http.stop(0);
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Client c = new Client(server.accept());
                clients.add(c);
                Thread t = new Thread(() -> serve(c), "ModuleServer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Client c) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                Matcher m = Pattern.compile("^(\\d{1,9}),(.*)$", Pattern.DOTALL).matcher(line);
                int code = m.matches() ? Integer.parseInt(m.group(1)) : LanCommands.TEXT;
                String args = m.matches() ? m.group(2) : line;
                boolean handled = false;
                for (ModuleCommands g : groups) {
                    if (g.handle(code, args, c)) {
                        handled = true;
                        break;
                    }
                }
                if (!handled) {
                    System.err.println("ModuleServer: no command group handles " + line);
                }
            }
        } catch (IOException ignored) {
        } finally {
            clients.remove(c);
            c.close();
        }
    }

    /** One connected app; reply lines are written whole (from any thread). */
    public static class Client {
        private final Socket socket;
        private final OutputStream out;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        /** Writes "CMD:code,payload\n". */
        public void reply(int code, String payload) {
            raw("CMD:" + code + "," + payload);
        }

        /** Writes a line as is (lost when the app has gone). */
        public synchronized void raw(String line) {
            try {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        public boolean isOpen() {
            return !socket.isClosed();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- firmware list over HTTP ----

    private String firmwareXml() throws IOException {
        String file = System.getProperty("firmware.xml");
        if (file != null && !file.isEmpty()) {
            return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        }
        try (InputStream in = ModuleServer.class.getResourceAsStream("firmware.xml")) {
            if (in == null) {
                throw new IOException("standin/firmware.xml not on the class path");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void serveHttp(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.matches("/bytes/\\d{1,10}")) {
            // a body of that many bytes, for the speed test
            long n = Long.parseLong(path.substring(7));
            ex.sendResponseHeaders(200, n);
            try (OutputStream out = ex.getResponseBody()) {
                byte[] buf = new byte[65536];
                for (long left = n; left > 0; left -= buf.length) {
                    out.write(buf, 0, (int) Math.min(left, buf.length));
                }
            } catch (IOException ignored) {
                // the reader stopped early
            }
            ex.close();
            return;
        }
        byte[] body = null;
        try {
            if (path.equals("/firmware.xml")) {
                body = firmwareXml().getBytes(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            body = null;
        }
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    public static void main(String[] args) throws Exception {
        ModuleServer s = new ModuleServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 6000);
        System.out.println("module stand-in on 127.0.0.1:" + s.getPort() + ", firmware list " + s.getHttpUrl() + "/firmware.xml");
        Thread.currentThread().join();
    }
}

/*
 * Stands in for the app's server: the more-apps pages, their icons, the caller's address lookup
 * (/ip) and the error-log records (/log). Apps come from apps.json beside this file, one object a
 * line. Port from env GLOB_SERVER_URL (default 18080). Tests call start(); a script runs main().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StubServer {
    public static final int PAGE = 16;
    /** Every error report received (the decoded form body), oldest first. */
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());
    /** Every page and icon request received (path and query), oldest first. */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    static final List<String> APPS = new ArrayList<>();
    static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null)
            return;
        String base = System.getenv("GLOB_SERVER_URL");
        int port = base == null || base.isEmpty() ? 18080 : URI.create(base).getPort();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            System.err.println("StubServer: port " + port + " is taken, using the server there");
            return;
        }
        InputStream in = StubServer.class.getResourceAsStream("apps.json");
        if (in == null)
            in = new FileInputStream("stubs/server/stubserver/apps.json");
        for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
            line = line.trim();
            if (line.startsWith("{"))
                APPS.add(line.endsWith(",") ? line.substring(0, line.length() - 1) : line);
        }
        in.close();
        server.createContext("/moreapps", StubServer::page);
        server.createContext("/icons/", StubServer::icon);
        server.createContext("/ip", ex -> send(ex, 200, "{\"query\": \"" + ex.getRemoteAddress().getAddress().getHostAddress() + "\"}"));
        server.createContext("/log", StubServer::log);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        start();
        if (server != null)
            System.out.println("StubServer: " + APPS.size() + " apps on port " + server.getAddress().getPort());
    }

    /** ?offset=N gives apps N..N+PAGE-1 as a JSON array; past the end "no record found". */
    static void page(HttpExchange ex) throws IOException {
        REQUESTS.add(ex.getRequestURI().toString());
        if (!ex.getRequestMethod().equals("GET") && !ex.getRequestMethod().equals("POST")) {
            send(ex, 405, "method not allowed");
            return;
        }
        int offset = -1;
        String query = ex.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&"))
            if (pair.startsWith("offset=") && pair.substring(7).matches("\\d{1,9}"))
                offset = Integer.parseInt(pair.substring(7));
        if (offset < 0)
            send(ex, 400, "offset missing or bad");
        else if (offset >= APPS.size())
            send(ex, 200, "\"no record found\"");
        else
            send(ex, 200, "[" + String.join(",", APPS.subList(offset, Math.min(offset + PAGE, APPS.size()))) + "]");
    }

    /** /icons/<App_Icon of an app>: a 64 px PNG in a colour of its own. */
    static void icon(HttpExchange ex) throws IOException {
        REQUESTS.add(ex.getRequestURI().toString());
        String file = ex.getRequestURI().getPath().substring("/icons/".length());
        for (int i = 0; i < APPS.size(); i++) {
            if (APPS.get(i).contains("\"App_Icon\":\"" + file + "\"")) {
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.HSBtoRGB(i / (float) APPS.size(), 0.6f, 0.85f);
                for (int p = 0; p < 64 * 64; p++)
                    img.setRGB(p % 64, p / 64, rgb);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                ex.getResponseHeaders().set("Content-Type", "image/png");
                send(ex, 200, png.toByteArray());
                return;
            }
        }
        send(ex, 404, "no such icon");
    }

    /** POST keeps a report; GET lists the reports, one a line. */
    static void log(HttpExchange ex) throws IOException {
        if (ex.getRequestMethod().equals("POST")) {
            LOG.add(URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8));
            send(ex, 200, "\"record added\"");
        } else {
            send(ex, 200, String.join("\n", LOG));
        }
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
